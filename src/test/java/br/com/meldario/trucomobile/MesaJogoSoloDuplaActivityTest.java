/*
 * Robolectric tests of the four-seat pair table. They drive MesaJogoSoloDuplaActivity through
 * taps, or by setting its seats' cards directly, and then check the lit spots, round markers,
 * scores and truco answers it shows. Seats are always listed bottom, right, top, left, so even
 * indices (bottom and top) are pair one and odd indices are pair two; checkRound relies on that
 * order. Each test starts from dealt(), which waits until the truco button appears before any card
 * is touched.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.truco.game.Card;
import app.truco.game.TableView;

@RunWith(RobolectricTestRunner.class)
public class MesaJogoSoloDuplaActivityTest {

    /**
     * Returns the same activity once its truco button is shown, so it can wrap the built activity
     * inline; the test fails if Waits.until gives up at its 5000 limit.
     */
    private static MesaJogoSoloDuplaActivity dealt(MesaJogoSoloDuplaActivity a) throws Exception {
        assertTrue(Waits.until(() -> a.findViewById(R.id.btnTruco).isShown(), 5000));
        return a;
    }

    private static int color(MesaJogoSoloDuplaActivity a, int id) {
        // Resolves a colour resource to its int so it can be compared with a ColorDrawable's
        // colour.
        return a.getResources().getColor(id);
    }

    private static int background(View v) {
        // Any background that is not a plain ColorDrawable, including none, reads as 0, so callers
        // always get an int to compare.
        return v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
    }

    private static int marker(MesaJogoSoloDuplaActivity a, int pair, int round) {
        // The id is looked up by a built name, so pair 1, round 2 reads viewDupla1Rodada2; a pair
        // or round with no such id finds no view and fails inside background.
        return background(a.findViewById(a.getResources().getIdentifier("viewDupla" + pair + "Rodada" + round, "id", a.getPackageName())));
    }

    private static int resId(View v) {
        // Reads the drawable resource the ImageView was created from through its Robolectric
        // shadow; the cast fails on a view that is not an ImageView.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static View enabledCard(MesaJogoSoloDuplaActivity a) {
        // Scans the bottom seat's slots 1 to 3 in order and returns the first card view that is
        // both enabled and shown, or null; slots already played are null and are skipped.
        for (int i = 1; i <= 3; i++) {
            Card c = a.seatBottom.cardAt(i);
            if (c != null && c.getView().isEnabled() && c.getView().isShown())
                return c.getView();
        }
        return null;
    }

    /** The person's turn, or an answer asked of them: no computer move is pending. */
    private static boolean personToAct(MesaJogoSoloDuplaActivity a) {
        // Either condition means a tap is possible, so a wait on this ends only when the person
        // holds the move.
        return enabledCard(a) != null || a.findViewById(R.id.linearAceitarFugir).isShown();
    }

    /** Taps restart when a hand raised to 12 has ended the game; always true, for use in waits. */
    private static boolean restartAsked() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing dialog that has the restart button is tapped, so no dialog, or any other
        // dialog, is left alone.
        if (d != null && d.isShowing() && d.findViewById(R.id.btnReiniciar) != null)
            d.findViewById(R.id.btnReiniciar).performClick();
        return true;
    }

    /** Each played card shows in its seat's spot and is out of the hand. */
    private static boolean cardsInSpots(MesaJogoSoloDuplaActivity a) {
        // A seat fails if its table spot has no drawable, or if any of slots 1 to 3 still holds
        // the same object as its fourth card, which would be a played card still in the hand.
        for (TableView s : new TableView[]{a.seatBottom, a.seatRight, a.seatTop, a.seatLeft})
            if (s.getSelfView().getDrawable() == null || s.cardAt(1) == s.getFourthCard()
                    || s.cardAt(2) == s.getFourthCard() || s.cardAt(3) == s.getFourthCard())
                return false;
        return true;
    }

    /** The strongest cards are lit, and the round marker goes to their pair, or to both on a tie. */
    private static void checkRound(MesaJogoSoloDuplaActivity a, int round) {
        TableView[] seats = {a.seatBottom, a.seatRight, a.seatTop, a.seatLeft};
        int max = 0;
        // max starts at 0, so this works for card values of 0 or more.
        for (TableView s : seats)
            max = Math.max(max, s.getFourthCard().getValue());
        boolean one = false, two = false;
        for (int i = 0; i < 4; i++) {
            boolean strongest = seats[i].getFourthCard().getValue() == max;
            // A spot must be amarelo_transparente exactly when its card equals the maximum, so a
            // weaker seat's spot must not be lit.
            assertEquals(strongest, background(seats[i].getSelfView()) == color(a, R.color.amarelo_transparente));
            one |= strongest && i % 2 == 0;
            two |= strongest && i % 2 == 1;
        }
        // Example: bottom 10, right 9, top 10, left 5 gives max 10, one true and two false, so
        // pair one's marker must be verde. If right also held 10, both flags would be set and the
        // marker must be amarelo.
        assertEquals(color(a, one && two ? R.color.amarelo : one ? R.color.verde : R.color.vermelho), marker(a, 1, round));
    }

    @Test
    public void handPlayedThroughTapsIsScoredAndTheNextOpenerDeals() throws Exception {
        PrincipalActivity menu = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        menu.onJogoSoloClick(null);
        // Builds the table from the intent the menu started, so it opens the way the menu opens
        // it.
        MesaJogoSoloDuplaActivity a = dealt(Robolectric.buildActivity(MesaJogoSoloDuplaActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get());
        Set<String> cards = new HashSet<>();
        for (TableView s : new TableView[]{a.seatRight, a.seatTop, a.seatLeft, a.seatBottom})
            for (int i = 1; i <= 3; i++) {
                View v = s.cardAt(i).getView();
                // add returning false would mean the same card name was dealt to two slots.
                assertTrue(v.isShown() && cards.add(s.cardAt(i).getName()));
                // Only the person's bottom cards show a face; every other seat shows
                // carta_limpa_0.
                assertEquals(s == a.seatBottom, resId(v) != R.drawable.carta_limpa_0);
            }
        Set<Integer> photos = new HashSet<>();
        for (int id : new int[]{R.id.viewFotoRodape, R.id.viewFotoDireita, R.id.viewFotoTopo, R.id.viewFotoEsquerda})
            photos.add(resId(a.findViewById(id)));
        // Four distinct photo resources means no two seats share a picture.
        assertEquals(4, photos.size());

        // Caps the loop at 70 seconds of wall time, so a hand that never scores fails on the
        // assertion below instead of hanging.
        long end = System.currentTimeMillis() + 70000;
        int round = 1;
        do {
            Waits.pass(100);
            // roundNumber passing the local counter means a round has just closed. The spots are
            // checked then, and round is advanced so each round is checked only once.
            if (a.roundNumber > round) {
                assertTrue(Waits.until(() -> cardsInSpots(a), 1500));
                checkRound(a, round++);
            }
            // Accept is tried before playing, so any truco a computer seat raises is taken and the
            // hand goes on.
            if (a.findViewById(R.id.linearAceitarFugir).isShown())
                a.findViewById(R.id.viewAceitar).performClick();
            else if (enabledCard(a) != null)
                enabledCard(a).performClick();
        } while (a.pairOneScore + a.pairTwoScore == 0 && System.currentTimeMillis() < end);
        // Only one side scored, and by the stake in force when the hand ended.
        assertEquals(a.stakePoints, a.pairOneScore + a.pairTwoScore);

        // the next hand (a new game's, if the hand was raised to 12) is dealt and opened by the
        // right seat, the person's cards held back
        assertTrue(Waits.until(() -> restartAsked() && a.currentTurn == 2 && a.seatBottom.countCards() == 3
                && background(a.seatRight.getPartnerView()) == color(a, R.color.amarelo_transparente), 10000));
        // Pair one's round-one marker is back to cinza, so the markers were reset for the new
        // hand.
        assertEquals(color(a, R.color.cinza), marker(a, 1, 1));
        // No card is playable yet because the right seat opens this hand.
        assertEquals(null, enabledCard(a));
        // played on to the person's turn, so no computer move is left pending
        assertTrue(Waits.until(() -> personToAct(a), 25000));
    }

    /** Bottom, right and top have played; the left seat plays its one card and the round ends. */
    private static void round(MesaJogoSoloDuplaActivity a, Card b, Card r, Card t, Card l, int pairOne, int pairTwo) throws Exception {
        // Read first so the wait below can tell when this round has been scored.
        int round = a.roundNumber;
        a.seatBottom.setFourthCard(b);
        a.seatRight.setFourthCard(r);
        a.seatTop.setFourthCard(t);
        // The left seat is left holding only l, placed in its first card view, so playCard(4,
        // null) plays it and leaves the seat empty.
        a.seatLeft.setFirstCard(l);
        l.setView((ImageView) a.findViewById(R.id.viewCartaEsquerda1));
        a.seatLeft.setSecondCard(null);
        a.seatLeft.setThirdCard(null);
        a.playCard(4, null);
        assertTrue(Waits.until(() -> a.roundNumber > round && a.seatLeft.countCards() == 0, 3000));
        // Cancels what the activity queued after the round, so the test controls the table while
        // it checks markers and clears it.
        a.pendingTask.cancel();
        checkRound(a, round);
        assertEquals(color(a, pairOne), marker(a, 1, round));
        assertEquals(color(a, pairTwo), marker(a, 2, round));
        // Clears the table so the next staged round starts from empty spots.
        a.clearTable(false, null);
    }

    @Test
    public void roundGoesToThePairOfTheStrongestAndTiesOnlyAcrossPairs() throws Exception {
        MesaJogoSoloDuplaActivity a = dealt(Robolectric.buildActivity(MesaJogoSoloDuplaActivity.class).setup().get());
        // Sets the stake directly so the hand's winner should be paid 4, as asserted at the end.
        a.stakePoints = 4;
        // bottom and top both hold the strongest: pair one, not a tie
        round(a, new Card("copas_3", 10), new Card("copas_2", 9), new Card("ouros_3", 10), new Card("copas_q", 5),
                R.color.verde, R.color.vermelho);
        // right and left both hold it: pair two
        round(a, new Card("ouros_q", 5), new Card("paus_3", 10), new Card("paus_7", 4), new Card("espadas_3", 10),
                R.color.vermelho, R.color.verde);
        // top and left: a tie, and the hand goes to round one's winner
        round(a, new Card("espadas_7", 4), new Card("ouros_2", 9), new Card("copas_3", 10), new Card("ouros_3", 10),
                R.color.amarelo, R.color.amarelo);
        // Pair one took round 1 and round 3 tied, so the stake of 4 goes to pair one.
        assertEquals(4, a.pairOneScore);
        assertEquals(0, a.pairTwoScore);
    }

    private static void hand(TableView s, Card c1, Card c2, Card c3) {
        // Sets all three slots, so the seat's answer to truco depends only on these card values.
        s.setFirstCard(c1);
        s.setSecondCard(c2);
        s.setThirdCard(c3);
    }

    @Test
    public void eachPairAnswersTrucoAsOneRaiseOverAcceptOverFlee() throws Exception {
        MesaJogoSoloDuplaActivity a = dealt(Robolectric.buildActivity(MesaJogoSoloDuplaActivity.class).setup().get());
        hand(a.seatRight, new Card("copas_3", 10), new Card("copas_a", 8), new Card("copas_4", 1));  // accepts
        hand(a.seatLeft, new Card("paus_4", 14), new Card("ouros_2", 9), new Card("ouros_4", 1));   // raises
        hand(a.seatTop, new Card("espadas_3", 10), new Card("paus_a", 8), new Card("espadas_4", 1)); // accepts

        // The person calls truco; the pair's answer must be its strongest seat's answer, raise
        // over accept.
        a.findViewById(R.id.btnTruco).performClick();
        assertEquals(R.drawable.aceitar, resId(a.seatRight.getOpponentView()));
        assertEquals(R.drawable.aumentar, resId(a.seatLeft.getOpponentView()));
        // The raise lifts the stake past truco's 4 to 6.
        assertEquals(6, a.stakePoints);
        assertTrue(a.findViewById(R.id.linearAceitarFugir).isShown());
        // While an answer is pending, none of the person's cards can be played.
        assertEquals(null, enabledCard(a));

        // the person flees, the partner accepts: the pair plays on at 6
        a.findViewById(R.id.viewFugir).performClick();
        // The partner's accept outranks the person's flee, so nothing is scored, the stake stays 6
        // and play resumes.
        assertEquals(R.drawable.aceitar, resId(a.seatTop.getOpponentView()));
        assertEquals(6, a.stakePoints);
        assertEquals(0, a.pairOneScore + a.pairTwoScore);
        assertNotNull(enabledCard(a));
    }
}
