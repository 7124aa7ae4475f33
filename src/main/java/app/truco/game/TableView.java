/*
 * Holds one seat's three hand slots, a fourth card, the self, partner and opponent image views, a
 * layout mode and a four-int position array, and places views on screen from them. Both
 * positioning methods use the RelativeLayout parent of firstCard's view and compare the display
 * height with that layout's measured height. They therefore need firstCard set, its view attached
 * and the layout measured first. getCards and countCards look only at the three slots, except that
 * an empty hand yields the fourth card.
 */
package app.truco.game;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class TableView {

    private LinearLayout handLayout;
    private ImageView selfView;
    private ImageView partnerView;
    private ImageView opponentView;

    private Card firstCard;

    private Card secondCard;

    private Card thirdCard;

    private Card fourthCard;

    private long lastUpdate;

    private int layoutMode;

    /**
     * positionSelfView reads these as centre x, centre y, width and height in pixels.
     */
    private int[] positions = new int[4];

    public void positionSelfView(Activity activity) {
        RelativeLayout layout = (RelativeLayout) firstCard.getView().getParent();

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // The display height minus the layout's measured height; it is added to the top margin
        // below.
        int heightMargin = (metrics.heightPixels) - layout.getMeasuredHeight();

        float w = positions[2];
        float h = positions[3];

        // The centre becomes a top-left corner: positions {300, 500, 80, 120} with heightMargin 50
        // give leftMargin 260 and topMargin 500 - 60 + 50 = 490.
        int leftMargin = positions[0] - (int) (w / 2);
        int topMargin = positions[1] - (int) (h / 2) + heightMargin;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getSelfView().getLayoutParams();

        lp.leftMargin = leftMargin;
        lp.topMargin = topMargin;
        lp.width = positions[2];
        lp.height = positions[3];

        getSelfView().setLayoutParams(lp);
    }

    public void positionView(Activity activity, View view) {
        RelativeLayout layout = (RelativeLayout) firstCard.getView().getParent();

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        int heightMargin = (metrics.heightPixels) - layout.getMeasuredHeight();

        // layout modes 1 and 3 centre the row horizontally, the others vertically
        if (this.layoutMode == 1
                || this.layoutMode == 3) {
            // Every measured width is read, so the three hand slots and partnerView must be set.
            // Mode 1 adds handLayout and mode 3 adds opponentView; a total of 600 on a 1080-pixel
            // screen gives leftMargin 240.
            float w = firstCard.getView().getMeasuredWidth()
                    + secondCard.getView().getMeasuredWidth()
                    + thirdCard.getView().getMeasuredWidth()
                    + partnerView.getMeasuredWidth();
            View extraView = (this.layoutMode == 1) ? handLayout : opponentView;

            w += extraView.getMeasuredWidth();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lp.leftMargin = (int) ((metrics.widthPixels / 2) - (w / 2));
            view.setLayoutParams(lp);
        } else {
            float h = firstCard.getView().getMeasuredHeight()
                    + secondCard.getView().getMeasuredHeight()
                    + thirdCard.getView().getMeasuredHeight()
                    + partnerView.getMeasuredHeight();

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // heightPixels - heightMargin equals the layout's measured height, and dividing by 2.2
            // sets the row above centre: layout 1000 and h 400 give 454.5 - 200, truncated to 254.
            lp.topMargin = (int) (((metrics.heightPixels - heightMargin) / 2.2) - (h / 2));
            view.setLayoutParams(lp);
        }
    }

    /**
     * Returns the stored array itself, so writes through it change this table's positions, and
     * setPositions likewise keeps the caller's array.
     */
    public int[] getPositions() {
        return positions;
    }

    /**
     * Slots are numbered 1 to 3, and any other id, including 4, gives null.
     */
    public Card cardAt(int handId) {
        if (handId == 1) {
            return getFirstCard();
        } else if (handId == 2) {
            return getSecondCard();
        } else if (handId == 3) {
            return getThirdCard();
        }
        return null;
    }

    public Card getFirstCard() {
        return firstCard;
    }

    public Card getSecondCard() {
        return secondCard;
    }

    public Card getThirdCard() {
        return thirdCard;
    }

    public Card getFourthCard() {
        return fourthCard;
    }

    /**
     * With no hand cards the result is {fourthCard}, which may hold null; otherwise it lists the
     * non-null slots in slot order, so slots null, X, Y give {X, Y}.
     */
    public Card[] getCards() {
        Card[] cards;

        if (countCards() == 0) {
            cards = new Card[]{fourthCard};
        } else {
            int j = 0;
            cards = new Card[countCards()];
            // i advances inside cardAt(++i), so the loop visits slots 1, 2 and 3.
            for (int i = 0; i < 3; ) {
                if (cardAt(++i) != null)
                    cards[j++] = cardAt(i);
            }
        }

        return cards;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /**
     * fourthCard is never counted.
     */
    public int countCards() {
        int count = 0;

        if (firstCard != null) count++;
        if (secondCard != null) count++;
        if (thirdCard != null) count++;

        return count;
    }

    public ImageView getOpponentView() {
        return opponentView;
    }

    public ImageView getSelfView() {
        return selfView;
    }

    public ImageView getPartnerView() {
        return partnerView;
    }

    public void setPositions(int[] positions) {
        this.positions = positions;
    }

    /**
     * Replaces the first slot, checked from one to three, whose current card is named key; empty
     * slots are skipped, and with no match nothing changes. Passing null empties that slot.
     */
    public void setCard(String key, Card card) {
        if (firstCard != null
                && key.equals(firstCard.getName())) {
            setFirstCard(card);
        } else if (secondCard != null
                && key.equals(secondCard.getName())) {
            setSecondCard(card);
        } else if (thirdCard != null
                && key.equals(thirdCard.getName())) {
            setThirdCard(card);
        }
    }

    public void setFirstCard(Card firstCard) {
        this.firstCard = firstCard;
    }

    public void setSecondCard(Card secondCard) {
        this.secondCard = secondCard;
    }

    public void setThirdCard(Card thirdCard) {
        this.thirdCard = thirdCard;
    }

    public void setFourthCard(Card fourthCard) {
        this.fourthCard = fourthCard;
    }

    public void setHandLayout(LinearLayout handLayout) {
        this.handLayout = handLayout;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setOpponentView(ImageView opponentView) {
        this.opponentView = opponentView;
    }

    public void setSelfView(ImageView selfView) {
        this.selfView = selfView;
    }

    public void setPartnerView(ImageView partnerView) {
        this.partnerView = partnerView;
    }
}
