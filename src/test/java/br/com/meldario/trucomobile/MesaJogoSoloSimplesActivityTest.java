/*
 * Robolectric tests of the two-player table against the computer. They open
 * MesaJogoSoloSimplesActivity with saved preferences, play hands through taps and long presses,
 * and check cards, sounds, round markers, scores, truco answers, and the game-over and pause
 * dialogs. Other tests set fields such as the team scores, roundIndex and roundStakes directly,
 * then call scoreRound and adjustStakes to check tie rules and the stake ladder without playing.
 * Helpers wrap view lookups and read drawables through Robolectric shadows. acceptAsked taps
 * accept whenever it shows, so waits get past a truco the computer calls. Several tests play on to
 * the person's turn before ending, so no computer move is left running.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.truco.cards.GameConstants;
import app.truco.cards.TrucoRules;
import app.truco.game.Card;

@RunWith(RobolectricTestRunner.class)
public class MesaJogoSoloSimplesActivityTest {

    /**
     * The bottom card views in slot order; HAND[slot - 1] maps a slot number to its view.
     */
    private static final int[] HAND = {R.id.viewCartaRodape1, R.id.viewCartaRodape2, R.id.viewCartaRodape3};
    /**
     * The table under test, set by open or by the test itself; every helper reads views from it.
     */
    private MesaJogoSoloSimplesActivity a;

    /** Opens the table with volume 7, character 3 and deck back 2 saved. */
    private void open(Intent it) {
        // commit writes synchronously, so the values are saved before the activity is built on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("1", 7).putInt("2", 3).putInt("3", 2).commit();
        // A null intent builds the table without any extras from the menu.
        a = Robolectric.buildActivity(MesaJogoSoloSimplesActivity.class, it).setup().get();
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private int resId(int id) {
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    /** The card a view shows, as "drawable/name ", or null. */
    private String face(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        // A shadow bitmap is described by the resource it was decoded from. Tests match "/name "
        // against it, and the trailing space stops one card name from matching a longer one.
        return d == null ? null : shadowOf(((BitmapDrawable) d).getBitmap()).getDescription();
    }

    private int colour(View view) {
        // Reads 0 for any background that is not a ColorDrawable, so marker checks always compare
        // ints.
        return view.getBackground() instanceof ColorDrawable ? ((ColorDrawable) view.getBackground()).getColor() : 0;
    }

    private int colourRes(int id) {
        return a.getResources().getColor(id);
    }

    /** A card of the person's hand that a tap may play now. */
    private ImageView playable() {
        for (int id : HAND) {
            // Returns the first shown and enabled view in slot order, or null while the computer
            // holds the move or an answer is pending.
            if (v(id).isShown() && v(id).isEnabled()) return (ImageView) v(id);
        }
        return null;
    }

    /** Taps accept when the computer has called truco; always true, for use in waits. */
    private boolean acceptAsked() {
        // Taps only if accept is on screen, so it can run on every poll of a wait.
        if (v(R.id.viewAceitar).isShown()) v(R.id.viewAceitar).performClick();
        return true;
    }

    private void toPersonTurn() throws InterruptedException {
        // Accepts any truco along the way and needs a playable card within the 15000 limit.
        assertTrue(Waits.until(() -> acceptAsked() && playable() != null, 15000));
    }

    /** The sound last loaded plays, once loaded, at the saved volume 7 → 0.7. */
    private void heard(int raw) {
        ShadowSoundPool pool = shadowOf(a.soundPool);
        // Reports the raw resource as loaded so the pool's load callback fires; the newest
        // playback of that resource must have left volume 0.7.
        pool.notifyResourceLoaded(raw, true);
        List<ShadowSoundPool.Playback> p = pool.getResourcePlaybacks(raw);
        assertEquals(0.7f, p.get(p.size() - 1).leftVolume, 0.001f);
    }

    /** Gives the computer cards of these values, in place of its hand. */
    private void computerHolds(int... values) {
        // Needs at least three values. get() fails if no deck card has a value.
        for (int i = 0; i < 3; i++) {
            int value = values[i];
            Card old = a.topPlayer.cardAt(i + 1);
            // Borrows the name of the first deck card with the wanted value.
            Card c = new Card(TrucoRules.deck.stream().filter(d -> d.getValue() == value).findFirst().get().getName(), value);
            // The new card takes the old card's view and replaces it by the old card's name, so
            // the computer's backs on screen are unchanged.
            c.setView(old.getView());
            a.topPlayer.setCard(old.getName(), c);
        }
    }

    private Dialog gameOver() throws InterruptedException {
        // Only a showing dialog with the restart button counts, which tells the game-over dialog
        // apart from any other.
        assertTrue(Waits.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnReiniciar) != null, 8000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void playsAHandThroughTapsToAScoredHandThenDealsTheNext() throws Exception {
        PrincipalActivity menu = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        menu.onJogoMultiPlayerSimpleClick(null);
        // Reuses the intent the menu started, so the table opens as it would from the menu.
        open(shadowOf(menu).getNextStartedActivity());
        // Saved deck back 2 and character 3 show as baralho_2 and personIds[3]; the computer's
        // photo must differ from the person's.
        assertEquals(R.drawable.baralho_2, resId(R.id.viewMonte));
        assertEquals(GameConstants.personIds[3], resId(R.id.viewFotoRodape));
        assertNotEquals(GameConstants.personIds[3], resId(R.id.viewFotoTopo));
        // No card is shown before the deal.
        assertFalse(v(R.id.viewCartaRodape1).isShown());
        assertTrue(Waits.until(() -> playable() != null, 4000));
        heard(R.raw.dar_cartas_simples);
        for (int i = 1; i <= 3; i++) {
            Card mine = a.bottomPlayer.cardAt(i);
            View theirs = a.topPlayer.cardAt(i).getView();
            assertTrue(mine.getView().isShown() && mine.getView().isEnabled());
            assertTrue(face(mine.getView()).contains("/" + mine.getName() + " "));
            assertTrue(theirs.isShown());
            // The computer's cards show the back chosen by the saved deck, carta_limpa_2.
            assertEquals(R.drawable.carta_limpa_2, shadowOf(((ImageView) theirs).getDrawable()).getCreatedFromResId());
        }
        // A long press covers the first card: the theme's blank, worth 0.
        ImageView tap = (ImageView) v(R.id.viewCartaRodape1);
        // A long press swaps in a covered card of value 0 drawn with that same back.
        tap.performLongClick();
        assertEquals(0, a.bottomPlayer.getFirstCard().getValue());
        assertTrue(face(tap).contains("/carta_limpa_2 "));

        View mySpot = v(R.id.viewMesaRodape), theirSpot = v(R.id.viewMesaTopo);
        List<Integer> won = new ArrayList<>(); // 1 the person, 2 the computer, 0 a tie
        int stake = 0;
        while (a.team1Score + a.team2Score == 0) {
            // The slot is recovered from the tapped view, since after round one tap may be any
            // hand view.
            int r = a.roundIndex, slot = 1;
            while (HAND[slot - 1] != tap.getId()) slot++;
            Card mine = a.bottomPlayer.cardAt(slot);
            // An effectively final copy of tap for the lambda below.
            View shown = tap;
            tap.performClick();
            // The card sound is checked on round 1 only.
            if (r == 1) heard(R.raw.jogar_carta);
            assertTrue(Waits.until(() -> !shown.isShown(), 1500));
            assertNull(a.bottomPlayer.cardAt(slot));
            assertTrue(face(mySpot).contains("/" + mine.getName() + " "));
            // Marker ids come from the round number, so round 2 reads viewDupla1Rodada2 and
            // viewDupla2Rodada2.
            View m1 = a.findViewById(TrucoRules.getResourceId("viewDupla1Rodada" + r, a, "id"));
            View m2 = a.findViewById(TrucoRules.getResourceId("viewDupla2Rodada" + r, a, "id"));
            // A marker leaving cinza together with a face in the computer's spot means the round
            // has been scored.
            assertTrue(Waits.until(() -> acceptAsked() && colour(m1) != colourRes(R.color.cinza) && face(theirSpot) != null, 9000));
            Card theirs = a.topPlayer.getFourthCard();
            assertTrue(face(theirSpot).contains("/" + theirs.getName() + " "));
            // The computer plays one card per round, so after round r it holds 3 - r.
            assertEquals(3 - r, a.topPlayer.countCards());
            int d = Integer.compare(mine.getValue(), theirs.getValue());
            won.add(d > 0 ? 1 : d < 0 ? 2 : 0);
            // Example: mine 10 against theirs 8 gives d = 1, so the person's marker is verde, the
            // computer's is vermelho, and only the person's spot is lit. Equal values make both
            // markers amarelo and light both spots.
            assertEquals(colourRes(d > 0 ? R.color.verde : d < 0 ? R.color.vermelho : R.color.amarelo), colour(m1));
            assertEquals(colourRes(d < 0 ? R.color.verde : d > 0 ? R.color.vermelho : R.color.amarelo), colour(m2));
            assertEquals(d >= 0, colour(mySpot) == colourRes(R.color.amarelo_transparente));
            assertEquals(d <= 0, colour(theirSpot) == colourRes(R.color.amarelo_transparente));
            // Read every round, so the value kept is the stake of the round that ended the hand,
            // after any accepted truco.
            stake = a.roundStakes;
            // Both spots must clear before the next round.
            assertTrue(Waits.until(() -> face(mySpot) == null && face(theirSpot) == null, 6000));
            if (a.team1Score + a.team2Score == 0) {
                toPersonTurn();
                tap = playable();
            }
        }
        // One side takes the hand's stake; with no ties, the side with more rounds.
        int winner = a.team1Score > 0 ? 1 : 2;
        assertEquals(stake, a.team1Score + a.team2Score);
        assertEquals(String.valueOf(stake), text(winner == 1 ? R.id.txtDupla1PontuacaoAtual : R.id.txtDupla2PontuacaoAtual));
        int n1 = Collections.frequency(won, 1), n2 = Collections.frequency(won, 2);
        // Round counts alone decide only without a tie, so this is skipped when n1 equals n2; for
        // example won [1, 0] gives n1 1 and n2 0, so the person must win.
        if (n1 != n2) assertEquals(n1 > n2 ? 1 : 2, winner);
        // The cards left go back to the deck; a new hand is dealt and the computer opens it.
        List<View> left = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            if (a.bottomPlayer.cardAt(i) != null) left.add(a.bottomPlayer.cardAt(i).getView());
            if (a.topPlayer.cardAt(i) != null) left.add(a.topPlayer.cardAt(i).getView());
        }
        // Cards left unplayed must leave the screen.
        assertTrue(Waits.until(() -> left.stream().noneMatch(View::isShown), 4000));
        // startingPlayer 2 means the computer opens, so none of the person's cards may be playable
        // yet.
        assertTrue(Waits.until(() -> a.startingPlayer == 2, 4000));
        assertNull(playable());
        // The computer opens with a card in its spot. On the person's turn that follows, it holds
        // 2 cards to the person's 3.
        assertTrue(Waits.until(() -> acceptAsked() && face(theirSpot) != null, 10000));
        toPersonTurn();
        assertEquals(3, a.bottomPlayer.countCards());
        assertEquals(2, a.topPlayer.countCards());
    }

    @Test
    public void twoCoveredCardsLeaveTheHandOneAtATime() throws Exception {
        open(null);
        assertTrue(Waits.until(() -> playable() != null, 4000));
        v(R.id.viewCartaRodape1).performLongClick();
        v(R.id.viewCartaRodape2).performLongClick();
        // Keeps references to slots 1 and 3 so the checks below can tell which slot emptied.
        Card other = a.bottomPlayer.cardAt(1), third = a.bottomPlayer.cardAt(3);
        // Slot 2 is played first, then slot 1 on the person's next turn.
        for (int slot : new int[]{2, 1}) {
            View tap = v(HAND[slot - 1]);
            if (slot == 1) {
                toPersonTurn();
                assertTrue(tap.isShown() && tap.isEnabled());
            }
            tap.performClick();
            assertTrue(Waits.until(() -> !tap.isShown(), 1500));
            // Either covered card shows in the spot as carta_limpa_2.
            assertTrue(face(v(R.id.viewMesaRodape)).contains("/carta_limpa_2 "));
            assertNull(a.bottomPlayer.cardAt(slot));
            // Only the tapped slot becomes null; the other slots keep the very same Card objects.
            assertSame(slot == 2 ? other : null, a.bottomPlayer.cardAt(1));
            assertSame(third, a.bottomPlayer.cardAt(3));
        }
        // Two covered cards lose the hand; played on to the next hand's person turn, so no
        // computer move is left pending to reach the next test's table through the shared deck.
        assertTrue(Waits.until(() -> acceptAsked() && playable() != null && a.bottomPlayer.countCards() == 3, 25000));
        assertTrue(a.team2Score > 0);
    }

    @Test
    public void trucoRaisesAlongTheLadderWithTheComputersAnswers() throws Exception {
        open(null);
        assertTrue(Waits.until(() -> playable() != null, 4000));
        // Gives the computer values 14, 13 and 12, the hand with which it answers the truco below
        // by raising.
        computerHolds(14, 13, 12);
        v(R.id.btnTruco).performClick();
        heard(R.raw.aumentar);
        // 2 → 4, and the computer raises to 6: the person may accept, raise or flee.
        assertEquals("6", text(R.id.txtPontosRodada));
        assertTrue(v(R.id.viewAceitar).isShown() && v(R.id.viewAumentar).isShown() && v(R.id.viewFugir).isShown());
        assertNull(playable());
        v(R.id.viewFugir).performClick();
        // Fleeing pays the stake before the raise.
        assertEquals("4", text(R.id.txtDupla2PontuacaoAtual));

        // The next hand: the computer opens and, with fair cards, calls truco before it plays.
        assertTrue(Waits.until(() -> a.startingPlayer == 2, 7000));
        // Swapped in only after the computer has become the opener, and before its truco shows.
        computerHolds(10, 8, 1);
        assertTrue(Waits.until(() -> v(R.id.viewAumentar).isShown(), 7000));
        assertEquals(4, a.roundStakes);
        assertEquals(R.drawable.truco, resId(R.id.viewApostaTopo));
        // Its spot is still empty: the computer calls truco before it plays a card.
        assertNull(a.topPlayer.getFourthCard());
        v(R.id.viewAumentar).performClick();
        assertEquals("6", text(R.id.txtPontosRodada));
        // It accepts the raise, then plays the card it held back; no truco is left to call.
        assertTrue(Waits.until(() -> playable() != null, 7000));
        assertEquals(6, a.roundStakes);
        // Of 10, 8 and 1, the card it played after accepting has value 1.
        assertEquals(1, a.topPlayer.getFourthCard().getValue());
        assertFalse(v(R.id.btnTruco).isShown());
    }

    @Test
    public void trucoAtTenTenLosesAndTheGameOverDialogRanksRestartsAndExits() throws Exception {
        open(null);
        assertTrue(Waits.until(() -> playable() != null, 4000));
        // Both scores are set to 10 directly; after the truco call, team two's score reads 12 and
        // the game-over dialog must follow.
        a.team1Score = 10;
        a.team2Score = 10;
        v(R.id.btnTruco).performClick();
        assertEquals("12", text(R.id.txtDupla2PontuacaoAtual));
        Dialog d = gameOver();
        assertEquals(a.getString(R.string.lbl_jogo_perdeu), ((TextView) d.findViewById(R.id.lblTituloEncerra)).getText().toString());
        View ranking = d.findViewById(R.id.btnRanking);
        // The first ranking tap only sets preference key "4" and starts nothing; the second tap
        // opens FormRankingActivity.
        ranking.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("4", false));
        assertNull(shadowOf(a).getNextStartedActivity());
        ranking.performClick();
        assertEquals(FormRankingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Restart closes the dialog, shows both scores as 0 and deals three new cards to the
        // person.
        d.findViewById(R.id.btnReiniciar).performClick();
        assertFalse(d.isShowing());
        assertEquals("0", text(R.id.txtDupla1PontuacaoAtual));
        assertEquals("0", text(R.id.txtDupla2PontuacaoAtual));
        assertEquals(3, a.bottomPlayer.countCards());
        // At 8-8 the new game's computer opens with truco; the person raises to 6, and the computer,
        // now weak, flees (paying 4, so the person wins) or, one time in twenty, bluffs a raise.
        computerHolds(14, 13, 12);
        // Scores are set after the computer's cards are swapped, while the new game's opening
        // truco is still pending.
        a.team1Score = a.team2Score = 8;
        assertTrue(Waits.until(() -> v(R.id.viewAumentar).isShown(), 7000));
        v(R.id.viewAumentar).performClick();
        // The computer is given the weakest values before answering the person's raise.
        computerHolds(4, 2, 1);
        assertTrue(Waits.until(() -> a.team1Score == 12 || v(R.id.viewFugir).isShown(), 4000));
        // A score of 12 means the computer fled; otherwise it raised, and the person flees and
        // loses.
        boolean fled = a.team1Score == 12;
        if (!fled) v(R.id.viewFugir).performClick();
        d = gameOver();
        assertEquals(a.getString(fled ? R.string.lbl_jogo_ganhou : R.string.lbl_jogo_perdeu), ((TextView) d.findViewById(R.id.lblTituloEncerra)).getText().toString());
        d.findViewById(R.id.btnSair).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOpensThePauseMenu() throws Exception {
        open(null);
        assertTrue(Waits.until(() -> playable() != null, 4000));
        // Back opens the pause dialog; continue closes it, and back opens a new dialog again.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnContinuar).performClick();
        assertFalse(d.isShowing());
        a.onBackPressed();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btnControles).performClick();
        // Controls and rules both start an activity with an HTML extra; rules must open
        // WebViewActivity.
        assertEquals("CONTROLES", shadowOf(a).getNextStartedActivity().getStringExtra("HTML"));
        d.findViewById(R.id.btnRegras).performClick();
        Intent rules = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("REGRAS", rules.getStringExtra("HTML"));
        d.findViewById(R.id.btnSair).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leavingMidDealStopsTheDeal() throws Exception {
        ActivityController<MesaJogoSoloSimplesActivity> table = Robolectric.buildActivity(MesaJogoSoloSimplesActivity.class).setup();
        a = table.get();
        // The table is finished and destroyed right after setup, then the test waits past the
        // deal; the first card view must still be GONE.
        a.finish();
        table.pause().stop().destroy();
        Waits.pass(2500);
        assertEquals(View.GONE, v(R.id.viewCartaRodape1).getVisibility());
    }

    /** Scores rounds 1, 2, … (1 the person wins, 2 the computer, 0 a tie); returns the hand's winner or 0. */
    private int hand(int opener, int... rounds) {
        // Each entry tells scoreRound who won: 1 only the person, 2 only the computer, 0 both. A
        // decision may come only on the last entry, and a decided hand pays roundStakes, here 4.
        a.startingPlayer = opener;
        a.team1Score = a.team2Score = 0;
        boolean decided = false;
        for (int i = 0; i < rounds.length; i++) {
            assertFalse(decided);
            a.roundIndex = i + 1;
            decided = a.scoreRound(rounds[i] != 2, rounds[i] != 1);
        }
        assertEquals(decided ? 4 : 0, a.team1Score + a.team2Score);
        return a.team1Score > 0 ? 1 : a.team2Score > 0 ? 2 : 0;
    }

    @Test
    public void handsAreScoredByTheTieRulesAndStakesFollowTheLadder() {
        // Built with create() and no setup(), so the test drives scoring directly.
        a = Robolectric.buildActivity(MesaJogoSoloSimplesActivity.class).create().get();
        a.roundStakes = 4;
        assertEquals(1, hand(1, 1, 1));
        // Example: opener 1, round 1 tied, round 2 won by the computer, so the computer takes the
        // hand; the markers and the score text below show it.
        assertEquals(2, hand(1, 0, 2));
        assertEquals(colourRes(R.color.vermelho), colour(v(R.id.viewDupla1Rodada2)));
        assertEquals(colourRes(R.color.amarelo), colour(v(R.id.viewDupla2Rodada1)));
        assertEquals("4", text(R.id.txtDupla2PontuacaoAtual));
        // A tie after a won first round goes to the round-one winner.
        assertEquals(1, hand(2, 1, 0));
        // One round each decides nothing, so nothing is paid.
        assertEquals(0, hand(1, 1, 2));
        assertEquals(0, hand(1, 0, 0));
        assertEquals(2, hand(1, 1, 2, 2));
        assertEquals(1, hand(2, 1, 2, 0));
        // Three ties go to the player who did not open: 2 when player 1 opens, 1 when player 2
        // opens.
        assertEquals(1, hand(1, 0, 0, 1));
        assertEquals(2, hand(1, 0, 0, 0));
        assertEquals(1, hand(2, 0, 0, 0));

        a.roundStakes = 2;
        // From 2 the ladder climbs 4, 6, 10, 12 and then stays at 12.
        for (int s : new int[]{4, 6, 10, 12, 12}) {
            a.adjustStakes(true);
            assertEquals(s, a.roundStakes);
        }
        // At 12, showing the truco buttons leaves raise GONE while accept shows.
        a.setTrucoButtonsVisibility(View.VISIBLE);
        assertEquals(View.GONE, v(R.id.viewAumentar).getVisibility());
        assertEquals(View.VISIBLE, v(R.id.viewAceitar).getVisibility());
        // Downward the ladder steps 10, 6, 4, 2 and stops at 2.
        for (int s : new int[]{10, 6, 4, 2, 2}) {
            a.adjustStakes(false);
            assertEquals(s, a.roundStakes);
        }
    }
}
