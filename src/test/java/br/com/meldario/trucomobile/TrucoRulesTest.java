/*
 * Tests the card rules behind the computer player: the forty-card deck with its strength values
 * and drawables, picking strongest and weakest cards with ties, which card the computer plays, and
 * how it answers a truco call. c gives each card a unique name from the made counter, so cards of
 * equal value stay distinct objects that assertSame can tell apart. hand only packs cards into an
 * array. chooseCard and chooseResponse take the computer's hand, the cards already down, and a
 * third array that is empty in every call here.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.truco.cards.TrucoRules;
import app.truco.game.Card;

@RunWith(RobolectricTestRunner.class)
public class TrucoRulesTest {

    /**
     * JUnit creates a new instance for each test, so this counter starts at zero in every test.
     */
    private int made;

    private Card c(int value) {
        return new Card("card" + made++, value);
    }

    private Card[] hand(Card... cards) {
        return cards;
    }

    @Test
    public void deckHoldsFortyFacesRankedForTruco() {
        Context ctx = RuntimeEnvironment.getApplication();
        TrucoRules.buildDeck(ctx);
        String ranks = "4567qjka23"; // weakest to strongest
        Map<String, Integer> top = Map.of("paus_4", 14, "copas_7", 13, "espadas_a", 12, "ouros_7", 11);
        Set<String> names = new HashSet<>();
        for (Card card : TrucoRules.deck) {
            String name = card.getName();
            // For a plain card, the expected value is the position of the text after the first '_'
            // in ranks, plus one. For example, "copas_q" gives index 4 and so 5, and "ouros_3"
            // gives index 9 and so 10. The four names in top override this with 11 to 14. An
            // unknown suffix gives -1 + 1 = 0.
            int expected = top.getOrDefault(name, ranks.indexOf(name.substring(name.indexOf('_') + 1)) + 1);
            assertEquals(name, expected, card.getValue());
            int id = TrucoRules.getResourceId(name, ctx, "drawable");
            // A zero id means no drawable of that name exists. Loading it then checks that the
            // drawable loads without throwing.
            assertNotEquals(name, 0, id);
            TrucoRules.loadCardDrawable(id, ctx);
            names.add(name);
        }
        // Counting distinct names means a repeated face would leave fewer than 40.
        assertEquals(40, names.size());
    }

    @Test
    public void strongestAndWeakestKeepTiesLastFirst() {
        Card x = c(10), y = c(4), z = c(10), w = c(4);
        // x and z tie at 10, and y and w tie at 4; each result lists the later card first, so z
        // comes before x and w before y.
        assertArrayEquals(hand(z, x), TrucoRules.strongestCards(hand(x, y, z, w)));
        assertArrayEquals(hand(w, y), TrucoRules.weakestCards(hand(x, y, z, w)));
        assertArrayEquals(hand(x), TrucoRules.strongestCards(hand(y, x)));
        assertArrayEquals(hand(y), TrucoRules.weakestCards(hand(x, y)));
    }

    @Test
    public void computerLeadsAndAnswersWithItsCards() {
        Card none[] = new Card[0];
        Card nine = c(9), two = c(2), king = c(7), zap = c(14);
        // Leading with three: its best below 10, else its weakest; with fewer, its best.
        assertSame(nine, TrucoRules.chooseCard(hand(two, nine, king), none, none));
        assertSame(two, TrucoRules.chooseCard(hand(two, zap, king), none, none));
        assertSame(zap, TrucoRules.chooseCard(hand(two, zap), none, none));
        // Answering a card: its best when that at least ties, else its weakest.
        assertSame(nine, TrucoRules.chooseCard(hand(two, nine, king), hand(c(9)), none));
        assertSame(two, TrucoRules.chooseCard(hand(two, nine, king), hand(c(10)), none));
        assertSame(two, TrucoRules.chooseCard(hand(nine, two), hand(c(13)), none));
        // With two or three cards down and no partner's card.
        assertSame(zap, TrucoRules.chooseCard(hand(two, zap), hand(c(9), c(10)), none));
        assertSame(two, TrucoRules.chooseCard(hand(two, king), hand(c(9), c(10), c(3)), none));
    }

    @Test
    public void computerAnswersTrucoByItsTopTwoCards() {
        Card none[] = new Card[0];
        // Three cards: the best and the middle one.
        assertEquals("AU", TrucoRules.chooseResponse(hand(c(1), c(11), c(9)), none, none));
        assertEquals("AC", TrucoRules.chooseResponse(hand(c(10), c(1), c(8)), none, none));
        // Two cards: the best and the weakest.
        assertEquals("AU", TrucoRules.chooseResponse(hand(c(9), c(12)), none, none));
        assertEquals("AC", TrucoRules.chooseResponse(hand(c(10), c(8)), none, none));
        assertEquals("AC", TrucoRules.chooseResponse(hand(c(8), c(12)), hand(c(5)), none));
        // One card, and a card on the table it must at least tie.
        assertEquals("AU", TrucoRules.chooseResponse(hand(c(11)), none, none));
        assertEquals("AC", TrucoRules.chooseResponse(hand(c(9)), none, none));
        assertEquals("AC", TrucoRules.chooseResponse(hand(c(8)), hand(c(8)), none));
        // With 12 down, the best card 12 ties it, and this hand gives "AU".
        assertEquals("AU", TrucoRules.chooseResponse(hand(c(12), c(9), c(2)), hand(c(12)), none));
        // Weak cards, or a stronger card on the table: it flees, bluffing a raise now and then.
        Set<String> weak = new HashSet<>(), beaten = new HashSet<>();
        // The answer is random, so 200 calls are sampled. The check passes when "FU" appears at
        // least once and nothing other than "FU" and "AU" ever does.
        for (int i = 0; i < 200; i++) {
            weak.add(TrucoRules.chooseResponse(hand(c(9), c(7), c(1)), none, none));
            beaten.add(TrucoRules.chooseResponse(hand(c(13), c(10), c(1)), hand(c(14)), none));
        }
        assertTrue(weak.contains("FU") && Set.of("FU", "AU").containsAll(weak));
        assertTrue(beaten.contains("FU") && Set.of("FU", "AU").containsAll(beaten));
    }
}
