/*
 * Plays one shared table from both seats at once, each seat being a MesaJogoMultiSimplesActivity
 * built from the lobby's intent. The tests check that the two screens always agree: the same deal
 * mirrored top and bottom, plays and trick colours crossing seats, mirrored scores, truco, raises
 * and flees with their stakes, covered cards worth 0, and tied rounds. Only seat 1 deals the next
 * hand. Card images are told apart by sampled bitmap pixels. Each update from the other seat is
 * awaited with Waits.until instead of asserted at once.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.truco.cards.TrucoRules;
import app.truco.game.TableView;

/** Two seats of one shared table: two table screens in one process, as two players. */
@RunWith(RobolectricTestRunner.class)
public class MesaJogoMultiSimplesActivityTest {

    /**
     * View ids of the bottom hand's three cards and of the top row's three covered cards, indexed
     * 0 to 2.
     */
    private static final int[] HAND = {R.id.viewCartaRodape1, R.id.viewCartaRodape2, R.id.viewCartaRodape3};
    private static final int[] TOP = {R.id.viewCartaTopo1, R.id.viewCartaTopo2, R.id.viewCartaTopo3};
    /**
     * Every controller the test opens, kept so that leave can tear each one down afterwards.
     */
    private final List<ActivityController<MesaJogoMultiSimplesActivity>> seats = new ArrayList<>();

    /** Opens the table as the lobby does (extras "6" table, "7" seat, "5" name) and waits for the deal. */
    private MesaJogoMultiSimplesActivity open(String table, int seat) throws Exception {
        Intent intent = new Intent().putExtra("6", table).putExtra("7", seat).putExtra("5", "p" + seat);
        seats.add(Robolectric.buildActivity(MesaJogoMultiSimplesActivity.class, intent).setup());
        MesaJogoMultiSimplesActivity s = seats.get(seats.size() - 1).get();
        View last = s.findViewById(R.id.viewCartaTopo3);
        // dealCardAnimation flies each card from a deck offset back to translation 0, so the third
        // top card being visible at 0 marks the end of the deal.
        assertTrue(Waits.until(() -> last.getVisibility() == View.VISIBLE && last.getTranslationY() == 0, 5000));
        return s;
    }

    @After
    public void leave() {
        // Skips seats a test has already destroyed, as the leaving test does with seat 1, so no
        // controller is driven through destroy twice.
        for (ActivityController<MesaJogoMultiSimplesActivity> seat : seats) {
            if (!seat.get().isDestroyed()) {
                seat.get().finish();
                seat.pause().stop().destroy();
            }
        }
    }

    /**
     * Samples pixel (1,1) of the view's bitmap, or returns 0 when the view holds no drawable; the
     * result is matched against art for a named card.
     */
    private static int pixel(Activity a, int id) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
        return d == null ? 0 : d.getBitmap().getPixel(1, 1);
    }

    /**
     * Decodes the named card's drawable and samples the same pixel, giving the value pixel reports
     * when a view shows that card.
     */
    private static int art(Activity a, String name) {
        return BitmapFactory.decodeResource(a.getResources(), TrucoRules.getResourceId(name, a, "drawable")).getPixel(1, 1);
    }

    private static int colour(Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Score as this screen's pair-1 total, a slash, then pair 2's total, such as "2/0".
     */
    private static String score(Activity a) {
        return ((TextView) a.findViewById(R.id.txtDupla1PontuacaoAtual)).getText() + "/"
                + ((TextView) a.findViewById(R.id.txtDupla2PontuacaoAtual)).getText();
    }

    /**
     * Swaps the two sides of the slash, so "4/0" becomes "0/4"; each seat shows itself as pair 1,
     * so the other seat's score, mirrored, must equal this one.
     */
    private static String mirror(String score) {
        int slash = score.indexOf('/');
        return score.substring(slash + 1) + "/" + score.substring(0, slash);
    }

    private static String stake(Activity a) {
        return ((TextView) a.findViewById(R.id.txtPontosRodada)).getText().toString();
    }

    /** Both seats hold the same six cards: their own face up below, the other's covered on top. */
    private static void assertSameDeal(MesaJogoMultiSimplesActivity s1, MesaJogoMultiSimplesActivity s2) {
        // carta_limpa_0 is the art of a covered card: every top card must show it, while each
        // bottom card shows its own face.
        int blank = art(s1, "carta_limpa_0");
        for (MesaJogoMultiSimplesActivity[] pair : new MesaJogoMultiSimplesActivity[][]{{s1, s2}, {s2, s1}}) {
            // cardAt counts from 1, while the view-id arrays count from 0.
            TableView own = pair[0].bottomSide, seen = pair[1].topSide;
            for (int i = 0; i < 3; i++) {
                String name = own.cardAt(i + 1).getName();
                assertEquals(name, seen.cardAt(i + 1).getName());
                assertEquals(art(pair[0], name), pixel(pair[0], HAND[i]));
                assertEquals(blank, pixel(pair[1], TOP[i]));
            }
        }
    }

    /** The hand's starter leads trick k with its k-th card and the other answers with its own. */
    private static void playTrick(MesaJogoMultiSimplesActivity lead, MesaJogoMultiSimplesActivity other, int k)
            throws Exception {
        // Both names are read before any click, because a played card's slot is cleared once its
        // animation ends.
        String led = lead.bottomSide.cardAt(k + 1).getName(), answer = other.bottomSide.cardAt(k + 1).getName();
        lead.findViewById(HAND[k]).performClick();
        assertTrue(Waits.until(() -> pixel(other, R.id.viewMesaTopo) == art(other, led), 2000));
        assertEquals(art(lead, led), pixel(lead, R.id.viewMesaRodape));
        // Half-transparent yellow behind a photo marks the turn: the answering seat sees it under
        // its own photo, and the leader sees it under the top one.
        int turn = other.getResources().getColor(R.color.amarelo_transparente);
        assertEquals(turn, colour(other, R.id.viewFotoRodape));
        assertEquals(turn, colour(lead, R.id.viewFotoTopo));
        other.findViewById(HAND[k]).performClick();
        assertTrue(Waits.until(() -> pixel(lead, R.id.viewMesaTopo) == art(lead, answer), 2000));
        int grey = lead.getResources().getColor(R.color.cinza);
        // Trick markers are looked up by name: viewDupla1RodadaN for this screen's pair and
        // viewDupla2RodadaN for the other pair, with grey meaning not yet decided.
        int mine = TrucoRules.getResourceId("viewDupla1Rodada" + (k + 1), lead, "id");
        int theirs = TrucoRules.getResourceId("viewDupla2Rodada" + (k + 1), lead, "id");
        // Waits until both screens colour the trick, then checks that they agree crosswise: each
        // seat's own marker matches the other seat's opposing one.
        assertTrue(Waits.until(() -> colour(lead, mine) != grey && colour(other, mine) != grey, 2000));
        assertEquals(colour(lead, mine), colour(other, theirs));
        assertEquals(colour(lead, theirs), colour(other, mine));
    }

    /** Plays tricks from k on until the hand is scored; returns the leader's score. */
    private static String playHand(MesaJogoMultiSimplesActivity lead, MesaJogoMultiSimplesActivity other, int k)
            throws Exception {
        int turn = lead.getResources().getColor(R.color.amarelo_transparente);
        String before = score(lead);
        // Keeps playing tricks while the leader's score is unchanged; a hand still unscored after
        // the third trick fails the k < 3 check.
        for (; score(lead).equals(before); k++) {
            assertTrue(k < 3);
            playTrick(lead, other, k);
            // Waits until either the hand is scored or the leader's photo takes the turn colour
            // again, so the next trick is not started too early.
            assertTrue(Waits.until(() -> !score(lead).equals(before) || colour(lead, R.id.viewFotoRodape) == turn, 3000));
        }
        assertEquals(mirror(score(other)), score(lead));
        return score(lead);
    }

    @Test
    public void twoSeatsPlayAHandAndLeavingRemovesTheTable() throws Exception {
        // With a name already stored, the lobby opens logged in and lists the tables.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("5", "ana").commit();
        FormMesasActivity lobby = Robolectric.buildActivity(FormMesasActivity.class).setup().get();
        MesaJogoMultiSimplesActivity s1 = open("mesaMao", 1);
        // Only the seat that starts the hand is offered truco: seat 1 at first, and seat 2 on the
        // next hand.
        assertTrue(Waits.until(() -> shown(s1, R.id.btnTruco), 2000));
        MesaJogoMultiSimplesActivity s2 = open("mesaMao", 2);
        assertFalse(shown(s2, R.id.btnTruco));
        assertSameDeal(s1, s2);

        String result = playHand(s1, s2, 0);
        // A hand played without truco is worth 2, won by either seat.
        assertTrue(result.equals("2/0") || result.equals("0/2"));

        // seat 1 deals the next hand into the node; seat 2 starts it
        assertTrue(Waits.until(() -> shown(s2, R.id.btnTruco), 9000));
        assertFalse(shown(s1, R.id.btnTruco));
        assertEquals(2, s1.gameState.getDealNumber());
        assertEquals(2, s2.gameState.getDealNumber());
        assertSameDeal(s1, s2);

        // leaving through the pause menu removes the table: the lobby's list drops it
        assertTrue(tables(lobby).contains("mesaMao"));
        s1.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSair).performClick();
        assertTrue(s1.isFinishing());
        // Once the leave button has finished seat 1, its controller is taken through destroy, and
        // the lobby's list must drop the table within a second.
        seats.get(0).pause().stop().destroy();
        assertTrue(Waits.until(() -> !tables(lobby).contains("mesaMao"), 1000));
    }

    @Test
    public void trucoAcceptRaiseAndFleeReachTheOtherSeat() throws Exception {
        MesaJogoMultiSimplesActivity s1 = open("mesaTruco", 1);
        assertTrue(Waits.until(() -> shown(s1, R.id.btnTruco), 2000));
        MesaJogoMultiSimplesActivity s2 = open("mesaTruco", 2);
        playTrick(s1, s2, 0);
        assertTrue(Waits.until(() -> shown(s1, R.id.btnTruco), 3000));

        // Seat 1 calls truco, so seat 2 gets the accept and flee row, the truco art on its top bet
        // spot and a stake of 4.
        s1.findViewById(R.id.btnTruco).performClick();
        assertTrue(Waits.until(() -> shown(s2, R.id.linearAceitarFugir), 1000));
        assertEquals(art(s2, "truco"), pixel(s2, R.id.viewApostaTopo));
        assertEquals("4", stake(s2));
        // the truco write still carries seat 2's last card: seat 1 must not play it again
        Waits.pass(600);
        // Seat 1's top table spot stays empty and its next card stays disabled until an answer
        // arrives.
        assertEquals(0, pixel(s1, R.id.viewMesaTopo));
        assertFalse(s1.findViewById(HAND[1]).isEnabled());

        // The accept reaches seat 1 as the aceitar art, enables its hand again and leaves the
        // stake at 4.
        s2.findViewById(R.id.viewAceitar).performClick();
        assertTrue(Waits.until(() -> pixel(s1, R.id.viewApostaTopo) == art(s1, "aceitar"), 1000));
        assertTrue(s1.findViewById(HAND[1]).isEnabled());
        assertEquals("4", stake(s1));
        // Play resumes at index 1, because the first cards are already gone; the accepted hand
        // pays 4 to one seat.
        String first = playHand(s1, s2, 1);
        assertTrue(first.equals("4/0") || first.equals("0/4"));

        // next hand, seat 2 starts: truco, raise to 6, flee (the stake drops back to 4)
        assertTrue(Waits.until(() -> shown(s2, R.id.btnTruco), 9000));
        s2.findViewById(R.id.btnTruco).performClick();
        assertTrue(Waits.until(() -> shown(s1, R.id.linearAceitarFugir), 1000));
        s1.findViewById(R.id.viewAumentar).performClick();
        assertTrue(Waits.until(() -> shown(s2, R.id.linearAceitarFugir), 3000));
        assertEquals(art(s2, "aumentar"), pixel(s2, R.id.viewApostaTopo));
        assertEquals("6", stake(s1));
        assertEquals("6", stake(s2));
        s2.findViewById(R.id.viewFugir).performClick();
        assertTrue(Waits.until(() -> pixel(s1, R.id.viewApostaTopo) == art(s1, "fugir"), 1000));
        // The flee pays 4 to seat 1, the raiser, so seat 1's result from the first hand either
        // grows from 4 to 8 or evens the score at 4 each.
        String expected = first.equals("4/0") ? "8/0" : "4/4";
        assertEquals(expected, score(s1));
        assertEquals(mirror(expected), score(s2));
        assertTrue(Waits.until(() -> shown(s1, R.id.btnTruco), 9000));
    }

    @Test
    public void seatsAgreeOnTiedHandsAndRaisesToTwelveAndOnlySeatOneDeals() throws Exception {
        MesaJogoMultiSimplesActivity s1 = open("mesaRegras", 1);
        assertTrue(Waits.until(() -> shown(s1, R.id.btnTruco), 2000));
        MesaJogoMultiSimplesActivity s2 = open("mesaRegras", 2);

        // three tied rounds: both seats give the hand to the seat that did not start it
        for (int round = 1; round <= 3; round++) {
            for (MesaJogoMultiSimplesActivity s : new MesaJogoMultiSimplesActivity[]{s1, s2}) {
                // Rounds are set directly, without any play. applyRoundWinner takes this seat's
                // result and then the other seat's, and true on both means a tie.
                s.roundNumber = round;
                s.applyRoundWinner(true, true);
            }
        }
        // Seat 2 did not start the hand, so it gets the 2 points: seat 1 shows 0/2 and seat 2
        // shows 2/0.
        assertEquals("0/2", score(s1));
        assertEquals("2/0", score(s2));
        // rounds split, then a tie: both seats give the hand to round one's winner, seat 1
        boolean[][] won = {{true, false}, {false, true}, {true, true}};
        for (int round = 1; round <= 3; round++) {
            s1.roundNumber = s2.roundNumber = round;
            s1.applyRoundWinner(won[round - 1][0], won[round - 1][1]);
            // Seat 2 receives each pair swapped, because for it the first flag is its own result.
            s2.applyRoundWinner(won[round - 1][1], won[round - 1][0]);
        }
        // Seat 1 wins this hand's 2 points, which evens the earlier 0/2 to 2/2 on both screens.
        assertEquals("2/2", score(s1));
        assertEquals("2/2", score(s2));

        // seat 2 closing a hand on its own deals nothing: the node keeps seat 1's deal
        s2.clearTable(true, null);
        // Gives any deal time to reach the node, then checks that both seats still count deal 1.
        Waits.pass(2500);
        assertEquals(1, s1.gameState.getDealNumber());
        assertEquals(1, s2.gameState.getDealNumber());

        // truco 4, raise 6, raise 10, raise 12: each reaches the other seat, and 12 needs no answer
        s1.findViewById(R.id.btnTruco).performClick();
        // The answers alternate: seat 2 raises to 6, seat 1 to 10 and seat 2 to 12, each once its
        // accept and flee row has shown.
        MesaJogoMultiSimplesActivity[] answer = {s2, s1, s2};
        for (MesaJogoMultiSimplesActivity s : answer) {
            assertTrue(Waits.until(() -> shown(s, R.id.linearAceitarFugir), 3000));
            s.findViewById(R.id.viewAumentar).performClick();
        }
        assertTrue(Waits.until(() -> stake(s1).equals("12"), 3000));
        assertEquals("12", stake(s2));
        // Nothing is higher than 12, so seat 1 gets no answer row and its hand stays playable.
        assertFalse(shown(s1, R.id.linearAceitarFugir));
        assertTrue(s1.findViewById(HAND[0]).isEnabled());
    }

    @Test
    public void aCoveredCardReachesTheOtherSeatFaceDownAndLaterCardsStillDo() throws Exception {
        MesaJogoMultiSimplesActivity s1 = open("mesaCoberta", 1);
        assertTrue(Waits.until(() -> shown(s1, R.id.btnTruco), 2000));
        MesaJogoMultiSimplesActivity s2 = open("mesaCoberta", 2);
        // A long press covers the card, and the tap that follows plays it.
        s1.findViewById(HAND[2]).performLongClick();
        s1.findViewById(HAND[2]).performClick();
        assertTrue(Waits.until(() -> pixel(s2, R.id.viewMesaTopo) == art(s2, "carta_limpa_0"), 2000));
        // On seat 2 the covered card arrives as the table's fourth card, worth 0, and the top row
        // drops to two cards.
        assertEquals(0, s2.topSide.getFourthCard().getValue());
        assertEquals(2, s2.topSide.countCards());
        assertEquals(2, Arrays.stream(TOP).filter(id -> shown(s2, id)).count());
        // worth 0, the covered card loses the round on both seats
        s2.findViewById(HAND[2]).performClick();
        // Any open card beats 0, so seat 2's pair-1 marker and seat 1's pair-2 marker both turn
        // green for seat 2.
        int won = s2.getResources().getColor(R.color.verde);
        assertTrue(Waits.until(() -> colour(s2, R.id.viewDupla1Rodada1) == won && colour(s1, R.id.viewDupla2Rodada1) == won, 2000));
        // playHand restarts at index 0 because only the third card was played, so the first two
        // cards remain.
        assertTrue(Waits.until(() -> s1.findViewById(HAND[0]).isEnabled(), 3000));
        playHand(s1, s2, 0);
    }

    @Test
    public void coveredCardsOnBothSeatsTieTheRoundOnBothScreens() throws Exception {
        MesaJogoMultiSimplesActivity s1 = open("mesaEmpate", 1);
        assertTrue(Waits.until(() -> shown(s1, R.id.btnTruco), 2000));
        MesaJogoMultiSimplesActivity s2 = open("mesaEmpate", 2);
        s1.findViewById(HAND[0]).performLongClick();
        s1.findViewById(HAND[0]).performClick();
        assertTrue(Waits.until(() -> pixel(s2, R.id.viewMesaTopo) == art(s2, "carta_limpa_0"), 2000));
        s2.findViewById(HAND[0]).performLongClick();
        s2.findViewById(HAND[0]).performClick();
        // Both covered cards are worth 0, so each screen paints both first-round markers yellow,
        // the tie colour.
        int tie = s1.getResources().getColor(R.color.amarelo);
        for (MesaJogoMultiSimplesActivity s : new MesaJogoMultiSimplesActivity[]{s1, s2}) {
            assertTrue(Waits.until(() -> colour(s, R.id.viewDupla1Rodada1) == tie && colour(s, R.id.viewDupla2Rodada1) == tie, 2000));
        }
        assertTrue(Waits.until(() -> s1.findViewById(HAND[1]).isEnabled(), 3000));
        // Play continues from index 1, and after the tied first round the hand still ends 2 to 0
        // for one seat.
        String result = playHand(s1, s2, 1);
        assertTrue(result.equals("2/0") || result.equals("0/2"));
    }

    @Test
    public void seatTwoShowsStakeTwoWhenSeatOneDealsBeforeItClosesTheHand() throws Exception {
        MesaJogoMultiSimplesActivity s1 = open("mesaVale", 1);
        assertTrue(Waits.until(() -> shown(s1, R.id.btnTruco), 2000));
        MesaJogoMultiSimplesActivity s2 = open("mesaVale", 2);
        // Truco, a raise by seat 2, then a flee by seat 1, which closes this hand on seat 1's
        // side.
        s1.findViewById(R.id.btnTruco).performClick();
        assertTrue(Waits.until(() -> shown(s2, R.id.linearAceitarFugir), 1000));
        s2.findViewById(R.id.viewAumentar).performClick();
        assertTrue(Waits.until(() -> shown(s1, R.id.linearAceitarFugir), 3000));
        s1.findViewById(R.id.viewFugir).performClick();
        // the flee reaches seat 2 late, so seat 1 deals the next hand before seat 2 closes this one
        Thread.sleep(600);
        // Seat 2 must still reach deal 2 and show its truco button, even though seat 1's new deal
        // arrived before the flee.
        assertTrue(Waits.until(() -> s2.gameState.getDealNumber() == 2 && shown(s2, R.id.btnTruco), 9000));
        Waits.pass(1000);
        // Both seats must then show the new hand's stake of 2, not the raised stake of the hand
        // that ended.
        assertEquals("2", stake(s1));
        assertEquals("2", stake(s2));
    }

    /**
     * Reads the names from the lobby's current list adapter on each call, so repeated Waits.until
     * checks see list changes.
     */
    private static List<String> tables(FormMesasActivity lobby) {
        ListAdapter adapter = ((ListView) lobby.findViewById(R.id.listMesas)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add((String) adapter.getItem(i));
        }
        return names;
    }
}
