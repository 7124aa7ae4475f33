/*
 * Picks a card to play and a reply code for a computer hand, builds and shuffles the shared
 * 40-card deck, and loads scaled card bitmaps. Both choosers compare cards only by getValue. They
 * take the top table card as the threat and the top and bottom hand cards from strongestCards and
 * weakestCards, then branch on the table and hand sizes. chooseCard and chooseCardAgainst need a
 * non-empty hand, because both helpers read cards[0] before looping.
 */
package app.truco.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.truco.game.Card;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class TrucoRules {

    /**
     * Null until buildDeck runs; each call replaces it with a fresh shuffled list of 40 cards.
     */
    public static List<Card> deck;

    /**
     * Same as chooseCardAgainst with no card played, which then ties no card on the table.
     */
    public static Card chooseCard(Card[] me, Card[] onTable, Card[] discards) {
        return chooseCardAgainst(me, onTable, discards, null);
    }

    /**
     * Plays the strongest hand card when the branch for the current table and hand sizes allows
     * it, and otherwise falls through to the weakest. Paths that reach return choice give null,
     * because choice is never assigned.
     */
    public static Card chooseCardAgainst(Card[] me, Card[] onTable, Card[] discards, Card cardPlayed) {
        Card threat = null, strongest, weakest, choice = null;
        int h = me.length, t = onTable.length;
        // No card played ties nothing: no card is worth -1.
        int played = cardPlayed == null ? -1 : cardPlayed.getValue();

        // On an empty table threat stays null, and only the t == 0 branch runs, which never reads
        // it.
        if (onTable.length > 0)
            threat = strongestCards(onTable)[0];

        // Index 0 is the last card in hand order with the extreme value, because both helpers fill
        // their result from the back.
        strongest = strongestCards(me)[0];
        weakest = weakestCards(me)[0];

        // Leading: one or two cards lead the strongest, and three cards lead it only below value
        // 10, so a hand of 3, 7 and 10 keeps the 10 and leads the 3.
        if (t == 0) {
            if (h == 1) {
                return strongest;
            } else if (h == 2) {
                return strongest;
            } else if (h == 3) {
                if (strongest.getValue() < 10) {
                    return strongest;
                }
            } else {
                return choice;
            }
        } else if (t == 1) {
            if (h == 1) {
                return strongest;
            } else if (h == 2) {
                // The strongest is played only if it at least ties: a 9 against a 9 plays the 9,
                // while an 8 against a 9 plays the weakest.
                if (strongest.getValue() >= threat.getValue()) {
                    return strongest;
                }
            } else if (h == 3) {
                if (strongest.getValue() >= threat.getValue() && strongest.getValue() >= threat.getValue()) {
                    return strongest;
                }
            } else {
                return choice;
            }
        } else if (t == 2) {
            if (h == 2 || h == 3) {
                // All three clauses must hold: the strongest reaches the threat, and when
                // cardPlayed's value equals the threat's, the threat is below 11 and the strongest
                // differs from it. Example: played 9, threat 9, strongest 10 plays the 10,
                // strongest 9 plays the weakest, and with no card played only the tie test counts.
                if ((played != threat.getValue() || threat.getValue() < 11)
                        && (played != threat.getValue() || strongest.getValue() != played)
                        && (strongest.getValue() >= threat.getValue())) {
                    return strongest;
                }
            } else if (h == 1) {
                return strongest;
            } else {
                return choice;
            }
        } else if (t == 3) {
            // A table of three needs the strongest to reach the threat and cardPlayed's value to
            // differ from the threat's.
            if (played != threat.getValue()
                    && (strongest.getValue() >= threat.getValue())) {
                return strongest;
            }
        } else {
            return choice;
        }

        // no better play found: throw away the weakest card
        return weakest;
    }

    public static String chooseResponse(Card[] me, Card[] table, Card[] discards){
        return chooseResponseAgainst(me, table, discards, null);
    }

    /**
     * Returns "AU", "AC" or "FU" from the hand's strength, and also from whether the strongest
     * reaches the threat when cards are on the table. An empty hand or more than three cards
     * returns an empty string.
     */
    public static String chooseResponseAgainst(Card[] me, Card[] table, Card[] discards, Card cardPlayed) {
        Card threat = null, c1 = null, c2 = null, weakest = null;

        if (table.length > 0)
            threat = strongestCards(table)[0];

        // For an empty hand c1, c2 and weakest stay null, and no branch below reads them, because
        // h is 0.
        if (me.length > 0) {
            c1 = strongestCards(me)[0];
            weakest = weakestCards(me)[0];

            // Second card for judging hand strength: the first card that is neither the strongest
            // nor the weakest. With two cards this falls back to the last card, so two cards are
            // judged by the weakest.
            c2 = findFirstOther(c1, weakest, me);
        }

        int h = me.length, t = table.length;

        // Three cards judge c1 with c2, two cards judge c1 with the weakest. Values 13, 9 and 2
        // give c1 = 13, c2 = 9 and "AU"; values 10, 8 and 1 give c2 = 8 and "AC".
        if (t == 0) {
            if (h == 3) {
                if (c1.getValue() >= 11 && c2.getValue() >= 9) {
                    return "AU";
                } else if (c1.getValue() >= 10 && c2.getValue() >= 8) {
                    return "AC"; //average
                } else {
                    // (int)(Math.random() * 20) is uniform over 0 to 19, so this bluff fires about
                    // once in 20 calls.
                    if ((int)(Math.random() * 20) == 10) {
                        return "AU";//some bluffs
                    }

                    return "FU";
                }
            } else if (h == 2) {
                if (c1.getValue() >= 11 && weakest.getValue() >= 9) {
                    return "AU";
                } else if (c1.getValue() >= 10 && weakest.getValue() >= 8) {
                    return "AC"; //average
                } else {
                    if ((int)(Math.random() * 20) == 10) {
                        return "AU";//some bluffs
                    }

                    return "FU";
                }
            } else if (h == 1) {
                // A single card needs value 9 for "AC" here, but only 8 once cards are on the
                // table.
                if (c1.getValue() >= 11) {
                    return "AU";
                } else if (c1.getValue() >= 9) {
                    return "AC"; //average
                } else {
                    if ((int)(Math.random() * 20) == 10) {
                        return "AU";//some bluffs
                    }

                    return "FU";
                }
            }
        } else {
            // The same thresholds apply, and c1 must also reach the threat, so 13, 9 and 2 against
            // a 14 end in the bluff roll or "FU".
            if (h == 3) {
                if (c1.getValue() >= 11 && c2.getValue() >= 9 && c1.getValue() >= threat.getValue()) {
                    return "AU";
                } else if (c1.getValue() >= 10 && c2.getValue() >= 8 && c1.getValue() >= threat.getValue()) {
                    return "AC"; //average
                } else {
                    if ((int)(Math.random() * 20) == 10) {
                        return "AU";//some bluffs
                    }

                    return "FU";
                }
            } else if (h == 2) {
                if (c1.getValue() >= 11 && weakest.getValue() >= 9 && c1.getValue() >= threat.getValue()) {
                    return "AU";
                } else if (c1.getValue() >= 10 && weakest.getValue() >= 8 && c1.getValue() >= threat.getValue()) {
                    return "AC"; //average
                } else {
                    if ((int)(Math.random() * 20) == 10) {
                        return "AU";//some bluffs
                    }

                    return "FU";
                }
            } else if (h == 1) {
                if (c1.getValue() >= 11 && c1.getValue() >= threat.getValue()) {
                    return "AU";
                } else if (c1.getValue() >= 8 && c1.getValue() >= threat.getValue()) {
                    return "AC"; //average
                } else {
                    if ((int)(Math.random() * 20) == 10) {
                        return "AU"; //some bluffs
                    }

                    return "FU";
                }
            }
        }

        return "";
    }

    /**
     * Resolves a resource name and type within the app's own package; Resources.getIdentifier
     * returns 0 when no match exists.
     */
    public static int getResourceId(String name, Context context, String type) {
        String packageName = context.getPackageName();

        return context.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * Most ranks share one value across suits, while copas_7 (13), ouros_7 (11), paus_4 (14) and
     * espadas_a (12) each hold a value no other card has, so equal values occur only at 10 and
     * below.
     */
    public static void buildDeck(Context context) {
        deck = new ArrayList<Card>();

        deck.add(new Card("copas_4", 1));
        deck.add(new Card("copas_5", 2));
        deck.add(new Card("copas_6", 3));
        deck.add(new Card("copas_7", 13));
        deck.add(new Card("copas_q", 5));
        deck.add(new Card("copas_j", 6));
        deck.add(new Card("copas_k", 7));
        deck.add(new Card("copas_a", 8));
        deck.add(new Card("copas_2", 9));
        deck.add(new Card("copas_3", 10));

        deck.add(new Card("ouros_4", 1));
        deck.add(new Card("ouros_5", 2));
        deck.add(new Card("ouros_6", 3));
        deck.add(new Card("ouros_7", 11));
        deck.add(new Card("ouros_q", 5));
        deck.add(new Card("ouros_j", 6));
        deck.add(new Card("ouros_k", 7));
        deck.add(new Card("ouros_a", 8));
        deck.add(new Card("ouros_2", 9));
        deck.add(new Card("ouros_3", 10));

        deck.add(new Card("paus_4", 14));
        deck.add(new Card("paus_5", 2));
        deck.add(new Card("paus_6", 3));
        deck.add(new Card("paus_7", 4));
        deck.add(new Card("paus_q", 5));
        deck.add(new Card("paus_j", 6));
        deck.add(new Card("paus_k", 7));
        deck.add(new Card("paus_a", 8));
        deck.add(new Card("paus_2", 9));
        deck.add(new Card("paus_3", 10));

        deck.add(new Card("espadas_4", 1));
        deck.add(new Card("espadas_5", 2));
        deck.add(new Card("espadas_6", 3));
        deck.add(new Card("espadas_7", 4));
        deck.add(new Card("espadas_q", 5));
        deck.add(new Card("espadas_j", 6));
        deck.add(new Card("espadas_k", 7));
        deck.add(new Card("espadas_a", 12));
        deck.add(new Card("espadas_2", 9));
        deck.add(new Card("espadas_3", 10));

        // The seed changes with every call, so each deal gets a new order; reusing a seed would
        // repeat the shuffle.
        long seed = System.nanoTime();

        Collections.shuffle(deck, new Random(seed));
    }

    /**
     * Scales to 70 by 100 density-independent pixels, for example 140 by 200 px at density 2.0,
     * and the int casts truncate fractions. The cast throws ClassCastException if the resource is
     * not a BitmapDrawable.
     */
    public static Drawable loadCardDrawable(int drawableId, Context context) {
        BitmapDrawable bd = (BitmapDrawable) context.getResources().getDrawable(drawableId);
        Bitmap bitmap = bd.getBitmap();
        double w = (70 * context.getResources().getDisplayMetrics().density);
        double h = (100 * context.getResources().getDisplayMetrics().density);
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, (int)w, (int)h, true));
    }

    /**
     * Returns the first card that is neither of the two given cards, or the last card if there is none.
     */
    public static Card findFirstOther(Card cardOne, Card cardTwo, Card[] cards) {
        // Cards are matched by name, not by identity; an empty array returns null.
        Card c = null;

        for (int i = 0; i < cards.length; ++i) {
            if (cardOne.getName().equals(cards[i].getName())
                    || cardTwo.getName().equals(cards[i].getName())) {
                c = cards[i];
            } else {
                c = cards[i];
                break;
            }
        }

        return c;
    }

    /**
     * Returns every card that has the highest value in the array.
     */
    public static Card[] strongestCards(Card[] cards) {
        // The first pass finds the maximum and counts it, and the second fills the result from the
        // last index down, so values 5, 9, 9 give {third card, second card}.
        int maxValue = cards[0].getValue();

        int repeated = 1;

        for (int i = 1; i < cards.length; ++i) {
            if (maxValue < cards[i].getValue()) {
                maxValue = cards[i].getValue(); repeated = 1;
            } else if (maxValue == cards[i].getValue()) {
                repeated++;
            }
        }

        Card[] greatest = new Card[repeated];

        for (int i = 0; i < cards.length; ++i) {
            if (maxValue == cards[i].getValue()) {
                greatest[repeated - 1] = cards[i];
                repeated--;
            }
        }

        return greatest;
    }

    /**
     * Returns every card that has the lowest value in the array.
     */
    public static Card[] weakestCards(Card[] cards) {
        // This mirrors strongestCards with the minimum, so values 2, 7, 2 give {third card, first
        // card}.
        int minValue = cards[0].getValue();

        int repeated = 1;

        for (int i = 1; i < cards.length; ++i) {
            if (minValue > cards[i].getValue()) {
                minValue = cards[i].getValue(); repeated = 1;
            } else if (minValue == cards[i].getValue()) {
                repeated++;
            }
        }

        Card[] weakest = new Card[repeated];

        for (int i = 0; i < cards.length; ++i) {
            if (minValue == cards[i].getValue()) {
                weakest[repeated - 1] = cards[i];
                repeated--;
            }
        }

        return weakest;
    }
}
