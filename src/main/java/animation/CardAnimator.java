package animation;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import app.truco.cards.TrucoRules;
import app.truco.game.Card;
import app.truco.game.TableView;

/**
 * Places the seats' played-card spots around the table's centre and moves card views between the
 * deck, the hands and those spots.
 */
public class CardAnimator {

    /**
     * Each seat's spot as {centre x, centre y, width, height} in the table layout, sized like the
     * seat's card view and shifted from the centre towards the seat.
     */
    private static int[] computeSpot(ImageView card, int towardsX, int towardsY) {
        // The spot is measured inside the card's parent. Before layout every size is 0, so each
        // spot comes out as {0, 0, 0, 0}.
        View table = (View) card.getParent();
        int w = card.getWidth();
        int h = card.getHeight();
        // The horizontal shift is one card width and the vertical shift is 3/5 of a card height.
        // E.g. a 1000x800 table with a 100x150 card puts the bottom centre at (500, 490), the top
        // at (500, 310) and the right at (600, 400).
        return new int[]{table.getWidth() / 2 + towardsX * w, table.getHeight() / 2 + towardsY * h * 3 / 5, w, h};
    }

    public static int[] computeBottomPositions(Activity activity, ImageView card) {
        return computeSpot(card, 0, 1);
    }

    public static int[] computeRightPositions(Activity activity, ImageView card) {
        return computeSpot(card, 1, 0);
    }

    public static int[] computeTopPositions(Activity activity, ImageView card) {
        return computeSpot(card, 0, -1);
    }

    public static int[] computeLeftPositions(Activity activity, ImageView card) {
        return computeSpot(card, -1, 0);
    }

    /**
     * How far the deck lies from the view, in window pixels.
     */
    private static int[] offsetToDeck(View view, View deck) {
        int[] from = new int[2];
        int[] to = new int[2];
        view.getLocationInWindow(from);
        deck.getLocationInWindow(to);
        // Window coordinates are used, so the view and the deck may sit in different parents.
        return new int[]{to[0] - from[0], to[1] - from[1]};
    }

    /**
     * Hides a view that has flown away and puts it back where the layout placed it.
     */
    private static void hideInPlace(View view) {
        // Translation is reset so the next deal measures its flight from the layout position
        // again.
        view.setVisibility(View.GONE);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    /**
     * The card's view shows and flies from the deck to its place in the hand.
     */
    public static void dealCardAnimation(Activity activity, TableView tableView, Card card, int ms, View deck) {
        ImageView view = card.getView();
        int[] offset = offsetToDeck(view, deck);
        // The view first jumps onto the deck and then animates back to translation 0, which is its
        // place in the hand.
        view.setTranslationX(offset[0]);
        view.setTranslationY(offset[1]);
        // The view is shown only once it sits over the deck, so it never appears in the hand
        // first.
        view.setVisibility(View.VISIBLE);
        view.animate().translationX(0).translationY(0).setDuration(ms);
    }

    /**
     * The card's view flies from the hand back to the deck and hides.
     */
    public static void collectCardAnimation(Activity activity, TableView tableView, Card card, int ms, View deck) {
        final ImageView view = card.getView();
        int[] offset = offsetToDeck(view, deck);
        // Hiding waits for the end action, because hiding at once would cut the flight short.
        view.animate().translationX(offset[0]).translationY(offset[1]).setDuration(ms)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hideInPlace(view);
                    }
                });
    }

    /**
     * A card played by the computer or the other seat goes to (x, y), then shows face up in the
     * seat's spot and leaves the hand.
     */
    public static void playCardAnimation(final Activity activity, final TableView tableView, final Card card, int ms, int x, int y) {
        final ImageView view = card.getView();
        // Translation counts from the layout position, so the target centre minus the view's
        // centre is the move. E.g. left 100, width 80, x 500 gives 360.
        view.animate()
                .translationX(x - (view.getLeft() + view.getWidth() / 2f))
                .translationY(y - (view.getTop() + view.getHeight() / 2f))
                .setDuration(ms)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        hideInPlace(view);
                        int drawableId = TrucoRules.getResourceId(card.getName(), activity, "drawable");
                        // The face-up image goes into the seat's spot view, while the view that
                        // flew stays hidden in the hand.
                        tableView.getSelfView().setImageDrawable(TrucoRules.loadCardDrawable(drawableId, activity));
                        // Two covered cards share a name, so the slot is found by the card itself.
                        if (tableView.getFirstCard() == card) tableView.setFirstCard(null);
                        else if (tableView.getSecondCard() == card) tableView.setSecondCard(null);
                        else if (tableView.getThirdCard() == card) tableView.setThirdCard(null);
                    }
                });
    }

    /**
     * The person's tapped card: the same moves as playCardAnimation.
     */
    public static void moveCardFromHand(Activity activity, TableView tableView, Card card, int ms, int x, int y) {
        playCardAnimation(activity, tableView, card, ms, x, y);
    }
}
