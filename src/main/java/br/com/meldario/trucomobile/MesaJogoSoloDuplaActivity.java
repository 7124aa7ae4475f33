/*
 * Runs a four-seat truco table on Android, with the user in seat 1 (bottom) and bots in seats 2 to
 * 4, and drives the whole game through TimerTasks that post each next step back onto the UI
 * thread. A hand flows like this: startNewHand takes twelve cards from the shared TrucoRules.deck,
 * dealHands animates them, and highlightTurn hands each turn either to a bot (playCard after 2 s)
 * or to the user (card taps). After the fourth card of a trick, playCard resolves it with
 * TrucoRules.strongestCards and scoreRound, and then clearTable either clears the table or
 * collects, reshuffles and starts the next hand or the end-game dialog. Truco calls move
 * stakePoints along a fixed ladder and are answered through showTrucoReplies, answerTruco and the
 * button handlers, and trucoPending and trucoCaller tell continueAfterTruco who plays next. The
 * seats, the scores, currentTurn, roundNumber, stakePoints and pendingTask are shared by every one
 * of these steps.
 */
package br.com.meldario.trucomobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.gms.ads.AdRequest;

import app.truco.cards.GameConstants;
import app.truco.cards.TrucoRules;
import app.truco.game.Card;
import app.truco.game.TableView;

import animation.CardAnimator;

/**
 * Seats 1 and 3 (bottom and top) form pair one, the user's pair. Seats 2 and 4 (right and left)
 * form pair two. playCard's trick scoring and the score fields follow this split.
 */
public class MesaJogoSoloDuplaActivity extends Activity {

	/**
	 * Every scheduling site overwrites this field with its newest task, so onDestroy can cancel
	 * only the one created most recently.
	 */
	TimerTask pendingTask;
	/**
	 * Count of deck cards not yet handed out in the current hand. It is set to the deck size
	 * before each hand, and startNewHand takes cards with --deckIndex, so a deck of N cards deals
	 * indices N-1 down to N-12.
	 */
	int deckIndex;
	/**
	 * Face images of the user's three cards. The long-press handlers in startNewHand overwrite
	 * them when a card is swapped.
	 */
	private Drawable bottomCardDrawable1;
	private Drawable bottomCardDrawable2;
	private Drawable bottomCardDrawable3;

	private Dialog dialog;
	/**
	 * Default shared preferences. This class reads int key "1" as a volume factor, "2" as the
	 * user's photo index, "3" as the card-back theme, and boolean key "4" as rankingJoined.
	 */
	SharedPreferences preferences;
	/**
	 * Created in onCreate with 16 streams on the music stream, and released in onDestroy.
	 */
	SoundPool soundPool;
	/**
	 * Sample id from the most recent load. The next playSound call unloads it once a stream has
	 * played.
	 */
	int soundId;

	final int rankingCode = 5000;
	final int rankingCodeAlt = 5001;
	/**
	 * When true, onCreate adds FLAG_KEEP_SCREEN_ON to the window.
	 */
	final boolean keepScreenOn = true;

	/**
	 * Stays -1 until the first sample finishes loading and is played by the load-complete
	 * listener. playSound stops a stream only while this is above zero.
	 */
	int playingStreamId = -1;
	/**
	 * Theme number from key "3". It picks the deck image "baralho_<n>" and the blank card
	 * "carta_limpa_<n>" by drawable name. blankCardRes covers the bots' cards, and the same name
	 * is used for long-press swaps.
	 */
	private int cardBackTheme = 0;
    private int cardBackRes = 0;
    private int blankCardRes = 0;
    private int savedPhotoIndex = 0;
    /**
     * Loaded from key "4". It switches the end dialog's ranking button between joining and opening
     * the ranking form.
     */
    private boolean rankingJoined = false;
	/**
	 * Set only when the user joins the ranking from a dialog for a game they won.
	 */
	private boolean rankingWon = false;
	/**
	 * While true, onPause and onStop skip the pause dialog. The restart button sets it back to
	 * false.
	 */
	private boolean rankingSubmitted = false;
	/**
	 * Seat (1 bottom, 2 right, 3 top, 4 left) that leads every trick of the current hand.
	 * startNewHand rotates it 1→2→3→4→1. Because it starts at 0, the first hand is led by the
	 * user.
	 */
	int currentTurn = 0;
	/**
	 * Trick number within the hand, 1 to 3. It is reset to 1 when a hand is collected and
	 * reshuffled.
	 */
	int roundNumber = 1;
    /**
     * Points the current hand is worth, on the ladder 2, 4, 6, 10, 12 that changeStake walks. 2
     * means no truco has been made in this hand.
     */
    int stakePoints = 2;
    /**
     * Game scores of pair one (the user's) and pair two. Reaching 12 ends the game in clearTable.
     */
    int pairOneScore = 0;
    int pairTwoScore = 0;
    /**
     * Per-round results: "" (no winner), "E" (tie), "D1G" or "D2G". Round 3's slot is overwritten
     * with the overall hand result.
     */
    private String handResult1 = "";
    private String handResult2 = "";
    private String handResult3 = "";
    /**
     * True while a bot's truco call is waiting for its answer. playCard clears it, and
     * continueAfterTruco reads it.
     */
    private boolean trucoPending = false;
    /**
     * Seat that made the last truco call: 1 for the user, 2 to 4 for a bot, 0 for none.
     */
    private int trucoCaller = 0;
    /**
     * True only until the first startNewHand call, which skips dealing because onCreate deals
     * after the views are laid out.
     */
    private boolean firstDeal = true;

    /**
     * Created on the first startNewHand call and reused for every later hand, with new cards and
     * views assigned each time.
     */
    TableView seatBottom;
    TableView seatRight;
    TableView seatTop;
    TableView seatLeft;

    /**
     * Built once in onCreate and reused by the main banner and by the ads in both dialogs.
     */
    private AdRequest adRequest = null;

    /**
     * Scores one round (trick) of the current hand and reports whether the hand is over. Both
     * flags true means a tie ("E"), one flag gives "D1G" or "D2G", and neither leaves an empty
     * result that scores nothing. roundNumber must be 1 to 3, because the round-indicator views are
     * looked up by name as viewDupla1Rodada1..3 and viewDupla2Rodada1..3.
     */
    public boolean scoreRound(boolean pairOneWon, boolean pairTwoWon)
    {
    	String handResult = "";
    	boolean handFinished = false;
    	// The indicator ids are built from roundNumber, e.g. round 2 reads viewDupla1Rodada2 and
    	// viewDupla2Rodada2. A roundNumber outside 1 to 3 would find no view.
    	int viewId1 = TrucoRules.getResourceId("viewDupla1Rodada" + String.valueOf(roundNumber), this, "id");
		View v1 = findViewById(viewId1);
		int viewId2 = TrucoRules.getResourceId("viewDupla2Rodada" + String.valueOf(roundNumber), this, "id");
		View v2 = findViewById(viewId2);
		
    	if(pairOneWon && pairTwoWon)
    	{
    		handResult = "E";
    		v1.setBackgroundColor(this.getResources().getColor(R.color.amarelo));
    		v2.setBackgroundColor(this.getResources().getColor(R.color.amarelo));
    	}
    	else if(pairOneWon)
    	{
    		handResult = "D1G";
    		v1.setBackgroundColor(this.getResources().getColor(R.color.verde));
    		v2.setBackgroundColor(this.getResources().getColor(R.color.vermelho));
    	}
    	else if(pairTwoWon)
    	{
    		handResult = "D2G";
    		v1.setBackgroundColor(this.getResources().getColor(R.color.vermelho));
    		v2.setBackgroundColor(this.getResources().getColor(R.color.verde));
    	}

    	// Each round's result is stored before the hand is judged, because rounds 2 and 3 look
    	// back at the earlier ones.
    	if(roundNumber == 1)
    	{
    		handResult1 = handResult;
    	}
    	else if(roundNumber == 2)
    	{
    		// The comparisons below use ==. Every value here comes from the string literals "",
    		// "E", "D1G" and "D2G", which Java interns, so equal values are the same reference.
    		handResult2 = handResult;

    		// handResult1     = result2       result
    	    //     "D1G"       =  "D1G"    ->    "D1G"
        	//     "D2G"       =  "D2G"    ->    "D2G"
        	//     "D1G"       != "D2G"    ->     --
        	//     "D2G"       != "D1G"    ->     --
        	//     "E"         != "D1G"    ->   "D1G"
        	//     "D1G"       != "E"      ->   "D1G"
        	//     "E"         != "D2G"    ->   "D2G"
        	//     "D2G"       != "E"      ->   "D2G"
        	//     "E"         == "E"      ->     --

        	if(handResult1 == handResult && handResult1 != "E")
        	{
        		// The same pair won both rounds, e.g. D1G then D1G, so the hand ends with that
        		// pair as winner.
        		handFinished = true;
        	}
        	else if(handResult1 != handResult && (handResult1 == "E" || handResult == "E"))
        	{
        		// One round tied and the other was won, so the won round decides. E then D2G keeps
        		// D2G in handResult, and D1G then E copies D1G over the tie.
        		if(handResult1 != "E")
        		{
        			handResult = handResult1;
        			handFinished = true;
        		}
        		else
        		{
        			handFinished = true;
        		}
        	}

    	}
    	else if(roundNumber == 3)
    	{
    		// The third round closes the hand in every case.
    		handResult3 = handResult;

        	if(handResult1 == "E" && handResult2 == "E" && handResult3 == "E")
        	{
        		// All three rounds tied: the pair that did not lead the hand wins. With
        		// currentTurn 3 (top, pair one), the result is D2G.
        		if(currentTurn == 1 || currentTurn == 3)
        			handResult = "D2G";
        		else
        			handResult = "D1G";
        	}
        	else if(handResult2 == "E" && handResult3 == "E")
        	{
        		// Rounds 2 and 3 tied while round 1 was decided (the all-tied case is handled
        		// above), so round 1's winner takes the hand.
        		handResult = handResult1;
        	}
        	else if(handResult3 == "E")
        	{
        		// Only round 3 tied, so round 1 decides. D1G, D2G, E gives D1G. With no tie in
        		// round 3, round 3's own winner stands: D1G, D2G, D2G gives D2G.
        		handResult = handResult1;
        	}

        	// handResult3 now holds the hand's overall result rather than the raw result of the
        	// third trick.
        	handResult3 = handResult;
        	handFinished = true;
    	}

    	if(handFinished)
    	{
    		if(handResult == "D1G")
    		{
    			// The winning pair gains the current stake, e.g. 4 after an accepted truco, and
    			// its score label is refreshed.
    			pairOneScore += stakePoints;
            	((TextView)findViewById(R.id.txtDupla1PontuacaoAtual)).setText(String.valueOf(pairOneScore));
    		}
    		else if(handResult == "D2G")
    		{
    			pairTwoScore += stakePoints;
            	((TextView)findViewById(R.id.txtDupla2PontuacaoAtual)).setText(String.valueOf(pairTwoScore));
    		}
    	}

    	return handFinished;
    }

    /**
     * Resumes play once a truco is settled. A bot that called gets to play its held-back card
     * after 2 s, the user as caller gets the cards back, and with no pending call and no caller
     * nothing happens.
     */
    public void continueAfterTruco()
    {
    	// Continue after truco (if they accept)
    	if (trucoPending && trucoCaller != 1)
    	{
    		// The stake was already raised above 2 when the bot called, so its repeated playCard
    		// skips the truco branch and plays a card this time.
    		pendingTask = new TimerTask() {
    			@Override
    			public void run() {
    				runOnUiThread(new Runnable() {
    					@Override
	    					public void run() {
    						// The bot that called truco plays its card now
	    					playCard(trucoCaller, null);
    					}
    				});
    			}
    		};

		    new Timer().schedule(pendingTask, 2 * 1000);
    	}
    	else if(trucoCaller == 1)
    	{
    		setCardsEnabled(true);
    	}
    }

	/**
	 * Schedules one deal animation from the deck view (viewMonte) to the seat, taking 500 ms.
	 * Numbers 1 to 12 delay the cards by 150 to 1800 ms, so they fly out one after another.
	 */
	public void dealCard(final TableView tableView, final Card card, int cardNumber)
	{
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
						public void run() {
						CardAnimator.dealCardAnimation(MesaJogoSoloDuplaActivity.this,
								tableView,
								card,
								500,
								findViewById(R.id.viewMonte));
					}
				});
			}
			};

		// Each call creates its own Timer, so the twelve deals run independently of one another.
		new Timer().schedule(pendingTask, cardNumber * 150);
	}
	
	/**
	 * Sets the four player photos. Slot 0 is the user's saved index, and slots 1 to 3 (left, top
	 * and right images) get distinct random indices into GameConstants.personIds.
	 */
	public void loadRandomPhotos()
	{
		// A zero marks a slot that has no photo yet. This works because the random draw below
		// cannot produce 0.
		int[] randomPersonIds = new int[] {0, 0, 0, 0};
		randomPersonIds[0] = savedPhotoIndex;

		for (int i = 1; i < 4; i++)
	    {
	        // Draws until it finds a photo not yet used, including the player's own photo in
	        // randomPersonIds[0]. personIds needs at least four entries other than randomPersonIds[0],
	        // or this loop never ends.
	        while (randomPersonIds[i] == 0)
	        {
	    		// Math.random() * length - 1 lies in [-1, length - 1). The int cast truncates
	    		// toward zero, giving 0 to length - 2, and adding 1 gives 1 to length - 1. Photo 0
	    		// is therefore never picked for a bot, and nextRandom > 0 always holds.
	    		int nextRandom = (int)(Math.random() * GameConstants.personIds.length-1)+1;
	    		
	    		if (nextRandom > 0)
	    		{
	    		    boolean exists = false;
	    
	    		    // Every slot is checked, including unfilled zeros, which cannot match a draw
	    		    // of 1 or more.
	    		    for (int usedIndex : randomPersonIds)
	    		    {
	    		        if (nextRandom == usedIndex)
	    		        {
	    		            exists = true;
	    		            break;
	    		        }
	    		    }
	    		    if (!exists)
	    		    {
	    		        randomPersonIds[i] = nextRandom;
	    		    }
	    		}
	        }
	    }
		
		((ImageView)findViewById(R.id.viewFotoRodape)).setImageDrawable(
    			getResources().getDrawable(GameConstants.personIds[randomPersonIds[0]]));
		((ImageView)findViewById(R.id.viewFotoEsquerda)).setImageDrawable(
    			getResources().getDrawable(GameConstants.personIds[randomPersonIds[1]]));
		((ImageView)findViewById(R.id.viewFotoTopo)).setImageDrawable(
    			getResources().getDrawable(GameConstants.personIds[randomPersonIds[2]]));
		((ImageView)findViewById(R.id.viewFotoDireita)).setImageDrawable(
    			getResources().getDrawable(GameConstants.personIds[randomPersonIds[3]]));
	}
	
	/**
	 * Lays out and animates a fresh deal. Seat positions are computed from each seat's first card
	 * view, all twelve hand cards are hidden, and after 500 ms the deal sound plays and twelve
	 * staggered dealCard calls go out. The callback runs after that.
	 */
	public void dealHands(final Runnable callback)
	{
		// Load and set corner positions
		seatBottom.setPositions(CardAnimator.computeBottomPositions(this, seatBottom.getFirstCard().getView()));
		seatRight.setPositions(CardAnimator.computeRightPositions(this, seatRight.getFirstCard().getView()));
		seatTop.setPositions(CardAnimator.computeTopPositions(this, seatTop.getFirstCard().getView()));
		seatLeft.setPositions(CardAnimator.computeLeftPositions(this, seatLeft.getFirstCard().getView()));

		// Run self view positions
		seatBottom.positionSelfView(this);
		seatRight.positionSelfView(this);
		seatTop.positionSelfView(this);
		seatLeft.positionSelfView(this);

		// Run partner view positions
		seatBottom.positionView(this, findViewById(R.id.viewFotoRodape));
		seatRight.positionView(this, findViewById(R.id.linearLayout1));
		seatTop.positionView(this, findViewById(R.id.viewApostaTopo));
		seatLeft.positionView(this, findViewById(R.id.linearLayout2));
		
		// Hide the hand cards before dealing
		seatBottom.getFirstCard().getView().setVisibility(View.GONE);
		seatBottom.getSecondCard().getView().setVisibility(View.GONE);
		seatBottom.getThirdCard().getView().setVisibility(View.GONE);

		// The user's cards stay disabled during the deal, so no tap lands mid-animation. The
		// callback passed in decides when they come back.
		setCardsEnabled(false);

		seatRight.getFirstCard().getView().setVisibility(View.GONE);
		seatRight.getSecondCard().getView().setVisibility(View.GONE);
		seatRight.getThirdCard().getView().setVisibility(View.GONE);

		seatTop.getFirstCard().getView().setVisibility(View.GONE);
		seatTop.getSecondCard().getView().setVisibility(View.GONE);
		seatTop.getThirdCard().getView().setVisibility(View.GONE);
		
		seatLeft.getFirstCard().getView().setVisibility(View.GONE);
		seatLeft.getSecondCard().getView().setVisibility(View.GONE);
		seatLeft.getThirdCard().getView().setVisibility(View.GONE);
		
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
						public void run() {

					    playSound(R.raw.dar_cartas);

						// Three passes in seat order bottom, right, top, left, numbered 1 to 12
						// for the 150 ms stagger.
						dealCard(seatBottom, seatBottom.getFirstCard(), 1);
						dealCard(seatRight, seatRight.getFirstCard(), 2);
						dealCard(seatTop, seatTop.getFirstCard(), 3);
						dealCard(seatLeft, seatLeft.getFirstCard(), 4);

						dealCard(seatBottom, seatBottom.getSecondCard(), 5);
						dealCard(seatRight, seatRight.getSecondCard(), 6);
						dealCard(seatTop, seatTop.getSecondCard(), 7);
						dealCard(seatLeft, seatLeft.getSecondCard(), 8);

						dealCard(seatBottom, seatBottom.getThirdCard(), 9);
						dealCard(seatRight, seatRight.getThirdCard(), 10);
						dealCard(seatTop, seatTop.getThirdCard(), 11);
						dealCard(seatLeft, seatLeft.getThirdCard(), 12);
						
						// This timer starts when the deals are scheduled, so 13 × 150 = 1950 ms
						// fires one step after the twelfth card's 1800 ms start.
						pendingTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
										public void run() {
										if(callback != null)
											callback.run();
									}
								});
							}
			        	};
			    
					    new Timer().schedule(pendingTask, 13 * 150);
					}
				});
			}
        };
    
	    new Timer().schedule(pendingTask, 500);
	}

    /**
     * Maps a turn number to its seat. Any value outside 1 to 4 gives null, and callers such as
     * highlightTurn call methods on the result, so turns must stay in that range.
     */
    public TableView getSeat(int turn)
    {
        switch (turn)
        {
        case 1:
            return seatBottom;
        case 2:
            return seatRight;
        case 3:
            return seatTop;
        case 4:
            return seatLeft;
        default:
            return null;
        }
    }

    /**
     * Returns the card the seat's partner has already put on the table (its fourth card), or null
     * if the partner has not played. Right pairs with left and top with bottom, and bottom falls
     * to the default, so the user's seat gets null.
     */
    public Card getPartnerCard(TableView seat)
    {
        switch (seat.getLayoutMode())
        {
        case 2:  // right
            return seatLeft.getFourthCard();
        case 3:  // top
            return seatBottom.getFourthCard();
        case 4:  // left
            return seatRight.getFourthCard();
        default: // bottom
            return null;
        }
    }

    /**
     * Returns 0 when all twelve hand slots of the four seats are null, and 1 otherwise. clearTable
     * uses it to skip the deal sound when nothing is left to collect.
     */
    public int hasCardsLeft()
    {
        if (seatBottom.getFirstCard() == null
	     && seatRight.getFirstCard() == null
	     && seatTop.getFirstCard() == null
	     && seatLeft.getFirstCard() == null
	     && seatBottom.getSecondCard() == null
	     && seatRight.getSecondCard() == null
	     && seatTop.getSecondCard() == null
	     && seatLeft.getSecondCard() == null
	     && seatBottom.getThirdCard() == null
	     && seatRight.getThirdCard() == null
	     && seatTop.getThirdCard() == null
	     && seatLeft.getThirdCard() == null)
            return 0;
        return 1;
    }

    /**
     * Counts the seats that have a card on the table, 0 to 4. The result sizes getTableCards'
     * array.
     */
    public int countPlayedCards()
    {
        int boardCardsPlayed = 0;
        if (seatBottom.getFourthCard() != null)
            boardCardsPlayed++;
        if (seatRight.getFourthCard() != null)
            boardCardsPlayed++;
        if (seatTop.getFourthCard() != null)
            boardCardsPlayed++;
        if (seatLeft.getFourthCard() != null)
            boardCardsPlayed++;
        return boardCardsPlayed;
    }

    /**
     * Packs the table cards into an array of the given length in seat order bottom, right, top,
     * left, skipping empty seats. With only top and left played, the result is [top, left]. count
     * must be at least the number of table cards, so callers pass countPlayedCards().
     */
    public Card[] getTableCards(int count)
    {
        Card[] currentCards = new Card[count];
        int boardCardNumber = 0;

        if (seatBottom.getFourthCard() != null)
        {
            currentCards[boardCardNumber] = seatBottom.getFourthCard();
            boardCardNumber++;
        }
        if (seatRight.getFourthCard() != null)
        {
            currentCards[boardCardNumber] = seatRight.getFourthCard();
            boardCardNumber++;
        }
        if (seatTop.getFourthCard() != null)
        {
            currentCards[boardCardNumber] = seatTop.getFourthCard();
            boardCardNumber++;
        }
        if (seatLeft.getFourthCard() != null)
        {
            currentCards[boardCardNumber] = seatLeft.getFourthCard();
            boardCardNumber++;
        }

        return currentCards;
    }

    /**
     * Marks and starts the given seat's turn. All four photo highlights are cleared first, so only
     * one seat is highlighted. Seats 2 to 4 make a bot play after 2 s, and seat 1 gives control to
     * the user.
     */
    public void highlightTurn(final int turnNumber)
    {
    	seatBottom.getPartnerView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
    	seatRight.getPartnerView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
    	seatTop.getPartnerView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
    	seatLeft.getPartnerView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
		getSeat(turnNumber).getPartnerView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));

		// Bots play after a short delay
		if(turnNumber > 1)
		{
			pendingTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
							public void run() {
							// Let the bot at this seat play its card
							playCard(turnNumber, null);
						}
					});
				}
	        };

		    new Timer().schedule(pendingTask, 2 * 1000);
		}
		else
		{
			// The truco button appears only while the stake is still 2, that is, before any truco
			// in this hand.
			setCardsEnabled(true);
			final Button btnTruco = findViewById(R.id.btnTruco);

			if(stakePoints == 2)
				btnTruco.setVisibility(View.VISIBLE);
			
			playSound(R.raw.sua_vez);
		}
    }
	
	/**
	 * Tap handler that receives one of the user's card views. After the card is played, the cards
	 * are disabled and the truco button hidden until highlightTurn returns the turn to seat 1.
	 */
	public void OnClickCarta(View v)
	{
		playSound(R.raw.jogar_carta);

		// Call play card function
		playCard(1, v);

		setCardsEnabled(false);

    	Button btnTruco = this.findViewById(R.id.btnTruco);
    	if(btnTruco.getVisibility() == View.VISIBLE)
    		btnTruco.setVisibility(View.GONE);
	}

	/**
	 * Plays one card for a seat: 1 is the user, using the tapped view v, and 2 to 4 is a bot,
	 * which ignores v. Afterwards it passes the turn on or, after the trick's fourth card,
	 * resolves the trick. A bot may call truco instead and return without playing, and
	 * continueAfterTruco calls this again for that seat later.
	 */
	public void playCard(int turnNumber, View v)
	{
	    // Any earlier truco state is dropped here, so a bot replaying after an accepted call
	    // starts clean.
	    trucoPending = false;
	    trucoCaller = 0;
        Card current;

        if (turnNumber > 1) // Robot cards
        {
            TableView seat = getSeat(turnNumber);
            Card[] cardsAtHand = seat.getCards();

            // No discard history is kept, so the rules always receive an empty array.
            Card[] discards = new Card[0];
            Card[] currentCards = getTableCards(countPlayedCards());

            // Try to use partner hand cards if available
            Card partnerCard = getPartnerCard(seat);

            // The bot may call truco instead of playing a card
            if (stakePoints == 2 && !(pairOneScore == 10 && pairTwoScore == 10))
            {
                // A bot calls truco only while the stake is 2 and the score is not 10–10. It uses
                // the accept or raise answer it would give against a truco as its signal to call
                // one.
                String botResponse = TrucoRules.chooseResponseAgainst(cardsAtHand, currentCards, discards, partnerCard);

                if (botResponse.equals("AC") || botResponse.equals("AU")) // Accept or Raise
                {
                    trucoPending = true;
                    trucoCaller = turnNumber;
                    seat.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.truco));

                    // Layout mode 3 is the user's partner, so the opposing bots answer
                    // automatically. A call from the right or left bot is answered by the user
                    // through the truco controls.
                    int layoutMode = seat.getLayoutMode();

                    if(layoutMode == 3)
                    {
                        // Our partner called truco, the opponents answer automatically
                    	changeStake(true);
                        showTrucoReplies();
                    }
                    else
                    {
                        // Show truco buttons for the player
                        changeStake(true);
                        setTrucoButtonsVisibility(View.VISIBLE);
                    }

                    // The truco image stays on the caller's seat for 2 s.
                    pendingTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clear the truco images after a while
                                    seatRight.getOpponentView().setImageDrawable(null);
                                    seatTop.getOpponentView().setImageDrawable(null);
                                    seatLeft.getOpponentView().setImageDrawable(null);
                                }
                            });
                        }
                    };

                    new Timer().schedule(pendingTask, 2 * 1000);

                    return; // Don't play the card, wait for the answer for truco call on main thread
                }
            }

            // If available, try to use partner hand cards
            current = TrucoRules.chooseCardAgainst(cardsAtHand, currentCards, discards, partnerCard);

            // If our robot is out of options, play the last card at hand
            if (current == null)
                current = seat.cardAt(seat.countCards());

            // The card becomes the seat's table card before its animation starts, so getTableCards
            // and the trick resolution see it at once.
            seat.setFourthCard(current);

            playSound(R.raw.jogar_carta);
            CardAnimator.playCardAnimation(this, seat, current, 500, seat.getPositions()[0], seat.getPositions()[1]);
        }
        else // We are playing a card
        {
        	// Maps the tapped view to hand slot 1, 2 or 3. Any other view leaves 0.
        	int realCardNumber = 0;
    		
        	if (v.getId() == R.id.viewCartaRodape1)
    			realCardNumber = 1;
    		else if (v.getId() == R.id.viewCartaRodape2)
    			realCardNumber = 2;
    		else if (v.getId() == R.id.viewCartaRodape3)
    			realCardNumber = 3;
    		
    		seatBottom.setFourthCard(seatBottom.cardAt(realCardNumber));
    		CardAnimator.moveCardFromHand(this, seatBottom, seatBottom.cardAt(realCardNumber), 500, seatBottom.getPositions()[0], seatBottom.getPositions()[1]);
        }

	    // Finished playing card - Change turn or check who won the hand
	    if (currentTurn == turnNumber + 1 || (turnNumber >= 4 && currentTurn == 1))
	    {
	    	// The trick is complete when the next seat would be the leader. With currentTurn 3 the
	    	// order is 3, 4, 1, 2 and this fires after seat 2, and with currentTurn 1 it fires
	    	// after seat 4. The table is checked 500 ms later, the length of the play animation.
	    	pendingTask = new TimerTask() {
    			@Override
    			public void run() {
    				runOnUiThread(new Runnable() {
    					@Override
	    					public void run() {
	    					// Check all played cards and which one is stronger
            	        	Card[] cardsPlayed = new Card[4];
            	        	cardsPlayed[0] = seatBottom.getFourthCard();
            	        	cardsPlayed[1] = seatRight.getFourthCard();
            	        	cardsPlayed[2] = seatTop.getFourthCard();
            	        	cardsPlayed[3] = seatLeft.getFourthCard();

            	        	// Each strongest card is matched by name against the seats in bottom,
            	        	// right, top, left order. If both pairs hold a strongest card, both
            	        	// flags are set and scoreRound records a tie.
            	        	Card[] strongestCards = TrucoRules.strongestCards(cardsPlayed);

            	        	boolean pairOneWon = false;
            	        	boolean pairTwoWon = false;
            	    		
            	    		for(int i = 0; i < strongestCards.length; i++)
            	    		{
            	    			if(seatBottom.getFourthCard().getName().equals(strongestCards[i].getName()))
            	    			{
        	    					seatBottom.getSelfView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));
            	    				pairOneWon = true;
            	    			}
            	    			else if(seatRight.getFourthCard().getName().equals(strongestCards[i].getName()))
            	    			{
        	    					seatRight.getSelfView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));
            	    				pairTwoWon = true;
            	    			}
            	    			else if(seatTop.getFourthCard().getName().equals(strongestCards[i].getName()))
            	    			{
        	    					seatTop.getSelfView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));
            	    				pairOneWon = true;
            	    			}
            	    			else if(seatLeft.getFourthCard().getName().equals(strongestCards[i].getName()))
            	    			{
        	    					seatLeft.getSelfView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));
            	    				pairTwoWon = true;
            	    			}
            	    		}
            	    		
            	    		boolean handEnded = scoreRound(pairOneWon, pairTwoWon);
            	    		// roundNumber moves on even when the hand ended. The reshuffle in
            	    		// clearTable resets it to 1 before the next hand's rounds are
            	    		// resolved.
            	    		roundNumber++;
	    					
	    					// The winning cards stay highlighted for 4 s. Then the table is
	    					// cleared, or the hand collected, and the turn goes back to
	    					// currentTurn, so every trick of a hand starts at the same seat.
	    					pendingTask = new TimerTask() {
				    			@Override
				    			public void run() {
				    				runOnUiThread(new Runnable() {
				    					@Override
					    					public void run() {
							    			// Continue the game so the next player enters the turn
        	    							clearTable(handEnded, new Runnable() {
        									    @Override
						                        public void run() {
						                            // Highlight the player whose turn it is
						                            highlightTurn(currentTurn);
                    						     }
                    				        });
				    					}
				    				});
				    			}
				    		};

				    	    new Timer().schedule(pendingTask, 4 * 1000);
	    				}
	    			});
	    		}
        	};

    	    new Timer().schedule(pendingTask, 500);
	    }
	    else if(turnNumber < 4)
		{
			// Mid-trick the turn moves to the next seat in the order 1→2→3→4.
			highlightTurn(turnNumber + 1);
		}
	    else
		{
			// After seat 4 the turn wraps around to seat 1.
			highlightTurn(1);
		}
	}

	/**
	 * Reverse of dealCard: it animates a hand card back to the deck after cardNumber × 150 ms.
	 * Null slots are skipped, so seats whose cards are already gone animate nothing.
	 */
	public void collectCard(final TableView tableView, final Card card, int cardNumber)
	{
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
						public void run() {
						if(card != null)
							CardAnimator.collectCardAnimation(MesaJogoSoloDuplaActivity.this,
									tableView,
									card,
									500,
									findViewById(R.id.viewMonte));
					}
				});
			}
			};

		new Timer().schedule(pendingTask, cardNumber * 150);
	}

    /**
     * Shows the full-screen, non-cancelable end-of-game dialog. won selects the title, restart
     * runs callback (from clearTable, it starts the next hand), ranking joins or opens the ranking
     * form, and exit finishes the activity.
     */
    public void showEndGameDialog(final boolean won, final Runnable callback)
    {
    	dialog = new Dialog(this, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
    	dialog.setCancelable(false);
    	dialog.setContentView(R.layout.dialog_encerra_jogo);

		// Load an ad
     	AdView adView = dialog.findViewById(R.id.adView1);
        adView.loadAd(adRequest);

    	TextView txtTitle = dialog.findViewById(R.id.lblTituloEncerra);
    	txtTitle.setText(getString(won ? R.string.lbl_jogo_ganhou : R.string.lbl_jogo_perdeu));

        Button btnReiniciar = dialog.findViewById(R.id.btnReiniciar);
        btnReiniciar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting the flag and nulling dialog let onPause and onStop show the pause
				// dialog again during the next game.
				rankingSubmitted = false;
				callback.run();
				v.setEnabled(false);
				dialog.dismiss();
				dialog = null;
			}
		});
    	
        Button btnRanking = dialog.findViewById(R.id.btnRanking);

		btnRanking.setText(getString(rankingJoined ? R.string.btn_ranking : R.string.btn_participar_ranking));
		
		btnRanking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The first tap joins the ranking and saves that under key "4", and later taps
				// open FormRankingActivity. rankingSubmitted is set so that leaving for the form
				// does not bring up the pause dialog.
				if(rankingJoined == false)
				{
					if(won)
						rankingWon = true;
						
					rankingSubmitted = true;
					preferences.edit().putBoolean("4", true).commit();
					rankingJoined = true;
					((Button)v).setText(getString(R.string.btn_ranking));
				}
				else
				{
	        		Intent it = new Intent(MesaJogoSoloDuplaActivity.this, FormRankingActivity.class);
	        		MesaJogoSoloDuplaActivity.this.startActivity(it);					
				}
			}
		});

        // Exit disables itself first, so a second tap cannot repeat the dismiss and finish.
        Button btnSair = dialog.findViewById(R.id.btnSair);
        btnSair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				dialog.dismiss();
				MesaJogoSoloDuplaActivity.this.finish();
			}
		});

		dialog.show();
    }

    /**
     * Pause dialog, opened by the back key, onPause and onStop. Continue dismisses it and clears
     * dialog so it can open again, exit finishes the activity, and controls and rules open
     * WebViewActivity with extra "HTML" set to "CONTROLES" or "REGRAS".
     */
    public void showPauseDialog()
    {
    	dialog = new Dialog(this, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
    	dialog.setCancelable(false);
    	dialog.setContentView(R.layout.dialog_pause_jogo);

		// Load an ad
     	AdView adView = dialog.findViewById(R.id.adView1);
        adView.loadAd(adRequest);
    	
        Button btnSair = dialog.findViewById(R.id.btnSair);
        btnSair.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				dialog.dismiss();
				MesaJogoSoloDuplaActivity.this.finish();
			}
		});
		
        Button btnContinuar = dialog.findViewById(R.id.btnContinuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});

        Button btnControles = dialog.findViewById(R.id.btnControles);
        btnControles.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled after one tap, so it cannot open a second copy of the
				// page while the dialog stays up.
				v.setEnabled(false);
				Intent it = new Intent(MesaJogoSoloDuplaActivity.this, WebViewActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("HTML", "CONTROLES");
        		it.putExtras(bundle);
				MesaJogoSoloDuplaActivity.this.startActivity(it);
			}
		});

        Button btnRegras = dialog.findViewById(R.id.btnRegras);
        btnRegras.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				Intent it = new Intent(MesaJogoSoloDuplaActivity.this, WebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("HTML", "REGRAS");
        		it.putExtras(bundle);
				MesaJogoSoloDuplaActivity.this.startActivity(it);
			}
		});

		dialog.show();
    }
	
	/**
	 * Sounds are played asynchronously: load() returns a sample id, and the load-complete listener
	 * in onCreate plays the sample that finished loading. Only one stream is tracked, and it is
	 * stopped, and its sample unloaded, before the next load.
	 */
	public void playSound(final int soundToPlay)
	{
		// An id of zero or less means nothing has played yet (-1) or SoundPool.play failed (0), so
		// there is no stream to stop.
		if(playingStreamId > 0)
		{
			soundPool.stop(playingStreamId);
			soundPool.unload(soundId);
		}

        // The new sample id is kept so the following call can unload it. Playback itself starts in
        // the load-complete listener.
        soundId = soundPool.load(MesaJogoSoloDuplaActivity.this, soundToPlay, 1);
	}

    /**
     * Answers a truco for pair two. The right and left bots each pick a reply and show its image,
     * and the strongest reply wins (raise over accept over flee), so right fleeing and left
     * accepting gives AC. The images clear after 2 s, while the result is applied straight away.
     */
    public void showTrucoReplies()
    {
        // The opponents at the right and at the left answer the truco
        Card[] rightCards = seatRight.getCards();

        Card[] discards = new Card[0];
        Card[] currentCards = getTableCards(countPlayedCards());

        // See if we can use our partner cards
        Card partnerCard = getPartnerCard(seatRight);

        // Find right response against truco
        String rightResponse = TrucoRules.chooseResponseAgainst(rightCards, currentCards, discards, partnerCard);
        // Each bot's partner card is the one its partner has on the table, if any. For the left
        // seat this is the right seat's table card.
        if (rightResponse.equals("AU"))
            seatRight.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aumentar));
        else if (rightResponse.equals("AC"))
        	seatRight.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aceitar));
        else
        	seatRight.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.fugir));

        // Try to use partner hand cards if available
        partnerCard = getPartnerCard(seatLeft);

        // Find right response against truco
        Card[] leftCards = seatLeft.getCards();
        String leftResponse = TrucoRules.chooseResponseAgainst(leftCards, currentCards, discards, partnerCard);
        if (leftResponse.equals("AU"))
        	seatLeft.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aumentar));
        else if (leftResponse.equals("AC"))
        	seatLeft.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aceitar));
        else
        	seatLeft.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.fugir));

        String answer;
        // The priority means a single raising bot commits its pair to the raise.
        if (rightResponse.equals("AU") || leftResponse.equals("AU"))
            answer = "AU";
        else if (rightResponse.equals("AC") || leftResponse.equals("AC"))
            answer = "AC";
        else
            answer = "FU";

        // Right, top and left images are all cleared together, which also removes any truco image
        // still shown by the caller.
        pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
						public void run() {
						// this period is just to show the result inside the player image, then remove it
            	        seatRight.getOpponentView().setImageDrawable(null);
    		    		seatTop.getOpponentView().setImageDrawable(null);
    		    		seatLeft.getOpponentView().setImageDrawable(null);

					}
				});
			}
        };

	    new Timer().schedule(pendingTask, 2 * 1000);

        // Finally, check the answer and what happened
        if (answer.equals("AC"))      // truco accepted by the opponents
        {
            // Game accepted, change points
        	((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(stakePoints));

        	// The raised stake was already set before these replies were gathered, so acceptance
        	// only updates the label and resumes.
        	continueAfterTruco();
        }
        else if (answer.equals("FU")) // truco refused by the opponents
        {
            // Truco refused: lower the stake back, score it for our pair and clear the table
        	changeStake(false);
        	pairOneScore += stakePoints;
        	((TextView)findViewById(R.id.txtDupla1PontuacaoAtual)).setText(String.valueOf(pairOneScore));

            // The hand is over! Now clear the table and adjust the score
	    	clearTable(false, null);

	    	pendingTask = new TimerTask() {
    			@Override
    			public void run() {
    				runOnUiThread(new Runnable() {
    					@Override
	    					public void run() {
							// Continue the game so the next player enters the turn
							clearTable(true, new Runnable() {
							    @Override
		                        public void run() {
		                            // Highlight the player whose turn it is
		                            highlightTurn(currentTurn);
		                        }
		                     });
	    					}
	    				});
	    			}
	    		};

		    new Timer().schedule(pendingTask, 3 * 1000);
        }
        else if (answer.equals("AU")) // truco raised by the opponents
        {
            // Game raised, increase stake and show options again
        	changeStake(true);
        	((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(stakePoints));
        	// At 12 the stake cannot rise further, so play resumes without asking the user to
        	// answer the raise.
        	if(stakePoints >= 12)
        	{
        		continueAfterTruco();
        	}
        	else
        	{
        		setTrucoButtonsVisibility(View.VISIBLE);
        	}
        }
    }

    /**
     * Combines the user's answer with the top bot's, the user's partner, giving raise over accept
     * over flee. The partner can therefore override: user FU with bot AC gives AC. The bot's reply
     * image is cleared after 2 s.
     */
    public String answerTruco(String answerFromPlayer)
    {
        Card[] cardsAtHand = seatTop.getCards();
        String answer;

        Card[] discards = new Card[0];
        Card[] currentCards = getTableCards(countPlayedCards());

        // Try to use partner hand cards if available
        Card partnerCard = getPartnerCard(seatTop);

        // Find right response against truco
        String answerFromRobot = TrucoRules.chooseResponseAgainst(cardsAtHand, currentCards, discards, partnerCard);

        if (answerFromRobot.equals("AU"))
        	seatTop.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aumentar));
        else if (answerFromRobot.equals("AC"))
        	seatTop.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aceitar));
        else
        	seatTop.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.fugir));

        pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
						public void run() {
						// this period is just to show the result inside the player image, then remove it
            	        seatRight.getOpponentView().setImageDrawable(null);
    		    		seatTop.getOpponentView().setImageDrawable(null);
    		    		seatLeft.getOpponentView().setImageDrawable(null);
					}
				});
			}
        };

	    new Timer().schedule(pendingTask, 2 * 1000);

        // Same priority as showTrucoReplies, so either member of the pair raising decides the
        // answer.
        if (answerFromRobot.equals("AU") || answerFromPlayer.equals("AU"))
            answer = "AU";
        else if (answerFromRobot.equals("AC") || answerFromPlayer.equals("AC"))
            answer = "AC";
        else
            answer = "FU";

        return answer;
    }

    /**
     * Shows or hides the user's accept, flee and raise controls together. At stake 12 raise is
     * hidden even when VISIBLE is requested.
     */
    public void setTrucoButtonsVisibility(int visibility)
    {
    	View viewAu = findViewById(R.id.viewAumentar);
    	
    	if(stakePoints >= 12) // The stake cannot be raised any more, we should only flee or accept
    	{
    		viewAu.setVisibility(View.GONE);
    	}
    	else
    	{
    		viewAu.setVisibility(visibility);
        }

    	// Set visibility of the accept/flee layout
    	LinearLayout lnTruco = findViewById(R.id.linearAceitarFugir);
        lnTruco.setVisibility(visibility);

    	View viewAc = findViewById(R.id.viewAceitar);
        viewAc.setVisibility(visibility);

        View viewFu = findViewById(R.id.viewFugir);
        viewFu.setVisibility(visibility);
    }

    /**
     * handEnded means "the hand is over": true clears the board, collects all
     * cards, reshuffles, resets the round and stake, and then starts a new hand or ends the game.
     * False only clears the played cards and runs the callback straight away.
     */
    public void clearTable(boolean handEnded, final Runnable callback)
    {
    	// Removes the trick-winner highlights and the table-card images left by the last
    	// resolution.
    	seatBottom.getSelfView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
    	seatRight.getSelfView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
    	seatTop.getSelfView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
    	seatLeft.getSelfView().setBackgroundColor(getResources().getColor(android.R.color.transparent));

    	seatBottom.getSelfView().setImageDrawable(null);
    	seatRight.getSelfView().setImageDrawable(null);
    	seatTop.getSelfView().setImageDrawable(null);
    	seatLeft.getSelfView().setImageDrawable(null);

    	// Empty table slots make countPlayedCards start from 0 for the next trick.
    	seatBottom.setFourthCard(null);
    	seatRight.setFourthCard(null);
    	seatTop.setFourthCard(null);
    	seatLeft.setFourthCard(null);
    	
    	// Collect the cards back to the deck and start a new hand
    	if(handEnded)
    	{
    		// The collect sound plays only when at least one hand card is still out.
    		if(hasCardsLeft() > 0)
    			playSound(R.raw.dar_cartas);

    		// Collection uses the deal's seat order and its 150 ms stagger, so it spans up to 1.8
    		// s.
    		collectCard(seatBottom, seatBottom.getFirstCard(), 1);
    		collectCard(seatRight, seatRight.getFirstCard(), 2);
    		collectCard(seatTop, seatTop.getFirstCard(), 3);
    		collectCard(seatLeft, seatLeft.getFirstCard(), 4);
		
    		collectCard(seatBottom, seatBottom.getSecondCard(), 5);
    		collectCard(seatRight, seatRight.getSecondCard(), 6);
    		collectCard(seatTop, seatTop.getSecondCard(), 7);
    		collectCard(seatLeft, seatLeft.getSecondCard(), 8);
		
    		collectCard(seatBottom, seatBottom.getThirdCard(), 9);
    		collectCard(seatRight, seatRight.getThirdCard(), 10);
    		collectCard(seatTop, seatTop.getThirdCard(), 11);
    		collectCard(seatLeft, seatLeft.getThirdCard(), 12);

    		// Runs 13 × 150 ms later, one step after the last collect animation starts.
    		pendingTask = new TimerTask() {
    			@Override
    			public void run() {
    				runOnUiThread(new Runnable() {
    					@Override
	    					public void run() {
	            	        // Shuffle new deck
	            	        long seed = System.nanoTime();
	            	        Collections.shuffle(TrucoRules.deck, new Random(seed));
	            	        // Resetting deckIndex, roundNumber and stakePoints before startNewHand
	            	        // gives the new hand a full deck, round 1 and stake 2.
	            	        deckIndex = TrucoRules.deck.size();
	            	        roundNumber = 1;
	            	        stakePoints = 2;

	            	        // See if one of the pairs reached 12 points
	            	        if(pairOneScore >= 12 || pairTwoScore >= 12)
	            	        {
            	        		// Show dialog end game
            	        		boolean won = pairOneScore < 12 ? false : true;

                    			// won is read before the scores are zeroed. Dialog.show does not
                    			// block, so the reset below runs at once, and the restart button
                    			// later starts the next hand at 0–0.
                    			showEndGameDialog(won, new Runnable() {
    								@Override
    								public void run()
    								{
    									startNewHand(callback);      		
    								}
    							});
            	                
            	        		// Reset score
            	                pairOneScore = 0;
            	                ((TextView)findViewById(R.id.txtDupla1PontuacaoAtual)).setText(String.valueOf(pairOneScore));            	        		
            	                pairTwoScore = 0;
            	                ((TextView)findViewById(R.id.txtDupla2PontuacaoAtual)).setText(String.valueOf(pairTwoScore));            	        		

            	        	}
            	        	else
            	        	{
                    			// Start new hand here
                    			startNewHand(callback);      		
            	        	}
	    				}
	    			});
	    		}
    		};

    	    new Timer().schedule(pendingTask, 13 * 150);
    	}
    	else
    	{
    		// Mid-hand path: nothing is collected or reshuffled, and callback runs straight away.
    		if(callback != null)
                callback.run();
    	}
    }

    /**
     * Moves the stake one step along 2, 4, 6, 10, 12. Raising at 12 and lowering at 2 leave it as
     * it is, and so does any value off the ladder. For example, a truco from 2 gives 4, and a
     * raise on that gives 6.
     */
    public void changeStake(boolean increase)
    {
        if (increase)
        {
            if (stakePoints == 2)
                stakePoints = 4;
            else if (stakePoints == 4)
                stakePoints = 6;
            else if (stakePoints == 6)
                stakePoints = 10;
            else if (stakePoints == 10)
                stakePoints = 12;
        }
        else
        {
            if (stakePoints == 4)
                stakePoints = 2;
            else if (stakePoints == 6)
                stakePoints = 4;
            else if (stakePoints == 10)
                stakePoints = 6;
            else if (stakePoints == 12)
                stakePoints = 10;
        }
    }

    /**
     * Raises the stake and shows it. At 12 play resumes, and otherwise the opposing bots answer
     * the raise through showTrucoReplies after 2 s, the time the truco images stay shown.
     */
    public void raiseStakeAndAnnounce()
    {
    	changeStake(true);
    	((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(stakePoints));
    	// No one may raise past 12, so no further answer is asked for.
    	if(stakePoints >= 12)
    	{
    		continueAfterTruco();
    	}
    	else
    	{
	    	pendingTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
							public void run() {
							// this period is just to show the result inside the player image, then remove it
		        	        seatRight.getOpponentView().setImageDrawable(null);
				    		seatTop.getOpponentView().setImageDrawable(null);
				    		seatLeft.getOpponentView().setImageDrawable(null);

				    		// Start logic for our bots to check truco
				    		showTrucoReplies();
						}
					});
				}
	        };
	
		    new Timer().schedule(pendingTask, 2 * 1000);
    	}
    }

    /**
     * The null checks let this run before seatBottom exists, since the first startNewHand calls it
     * early, and when one of the user's hand slots is empty.
     */
    public void setCardsEnabled(boolean enabled)
    {
    	// Enables or disable the cards (usually depends on what turn is it)
    	if(seatBottom != null && seatBottom.getFirstCard() != null)
    		seatBottom.getFirstCard().getView().setEnabled(enabled);

    	if(seatBottom != null && seatBottom.getSecondCard() != null)
    		seatBottom.getSecondCard().getView().setEnabled(enabled);
    	
    	if(seatBottom != null && seatBottom.getThirdCard() != null)
    		seatBottom.getThirdCard().getView().setEnabled(enabled);
    }

    /**
     * Sets up the next hand. It rotates currentTurn, greys the six round indicators, shows the
     * stake, takes twelve cards off the deck for the seats and wires their views, then deals. The
     * very first call skips the deal, which onCreate then runs after layout.
     */
    public void startNewHand(final Runnable callback)
    {
	    // Set current turn player
	    if (currentTurn == 4)
            currentTurn = 1;
	    else
            currentTurn++;
		
		// Grey means no result yet. scoreRound recolours one pair of indicators per trick.
		findViewById(R.id.viewDupla1Rodada1).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla1Rodada2).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla1Rodada3).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla2Rodada1).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla2Rodada2).setBackgroundColor(getResources().getColor(R.color.cinza));
    	findViewById(R.id.viewDupla2Rodada3).setBackgroundColor(getResources().getColor(R.color.cinza));
    	((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(stakePoints));

		setCardsEnabled(false);
	    setTrucoButtonsVisibility(View.GONE);

        // Deal card again
        if(seatBottom == null)
        	seatBottom = new TableView();
        // Layout modes 1 to 4 match the turn numbers, and getPartnerCard and playCard rely on
        // them.
        seatBottom.setLayoutMode(1);
        // Cards come off the deck from its end. The bottom seat gets the first three, then right,
        // top and left in that order.
        seatBottom.setFirstCard(TrucoRules.deck.get(--deckIndex));
        seatBottom.getFirstCard().setView((ImageView)findViewById(R.id.viewCartaRodape1));
        seatBottom.setSecondCard(TrucoRules.deck.get(--deckIndex));
        seatBottom.getSecondCard().setView((ImageView)findViewById(R.id.viewCartaRodape2));        
        seatBottom.setThirdCard(TrucoRules.deck.get(--deckIndex));
        seatBottom.getThirdCard().setView((ImageView)findViewById(R.id.viewCartaRodape3));
        seatBottom.setSelfView((ImageView)findViewById(R.id.viewMesaRodape));
        seatBottom.setPartnerView((ImageView)findViewById(R.id.viewFotoRodape));
        seatBottom.setHandLayout((LinearLayout)findViewById(R.id.linearTruco));

        if(seatRight == null)
        	seatRight = new TableView();
        seatRight.setLayoutMode(2);
        seatRight.setFirstCard(TrucoRules.deck.get(--deckIndex));
        seatRight.getFirstCard().setView((ImageView)findViewById(R.id.viewCartaDireita1));
        // The bots' cards show the theme's blank card, so their faces stay hidden.
        seatRight.getFirstCard().getView().setImageDrawable(getResources().getDrawable(blankCardRes));
        seatRight.setSecondCard(TrucoRules.deck.get(--deckIndex));
        seatRight.getSecondCard().setView((ImageView)findViewById(R.id.viewCartaDireita2));
        seatRight.getSecondCard().getView().setImageDrawable(getResources().getDrawable(blankCardRes));
        seatRight.setThirdCard(TrucoRules.deck.get(--deckIndex));
        seatRight.getThirdCard().setView((ImageView)findViewById(R.id.viewCartaDireita3));
        seatRight.getThirdCard().getView().setImageDrawable(getResources().getDrawable(blankCardRes));
        seatRight.setSelfView((ImageView)findViewById(R.id.viewMesaDireita));
        seatRight.setPartnerView((ImageView)findViewById(R.id.viewFotoDireita));
        seatRight.setOpponentView((ImageView)findViewById(R.id.viewApostaDireita));

        if(seatTop == null)
        	seatTop = new TableView();
        seatTop.setLayoutMode(3);
        seatTop.setFirstCard(TrucoRules.deck.get(--deckIndex));
        seatTop.getFirstCard().setView((ImageView)findViewById(R.id.viewCartaTopo1));
        seatTop.getFirstCard().getView().setImageDrawable(getResources().getDrawable(blankCardRes));
        seatTop.setSecondCard(TrucoRules.deck.get(--deckIndex));
        seatTop.getSecondCard().setView((ImageView)findViewById(R.id.viewCartaTopo2));
        seatTop.getSecondCard().getView().setImageDrawable(getResources().getDrawable(blankCardRes));
        seatTop.setThirdCard(TrucoRules.deck.get(--deckIndex));
        seatTop.getThirdCard().setView((ImageView)findViewById(R.id.viewCartaTopo3));
        seatTop.getThirdCard().getView().setImageDrawable(getResources().getDrawable(blankCardRes));
        seatTop.setSelfView((ImageView)findViewById(R.id.viewMesaTopo));
        seatTop.setPartnerView((ImageView)findViewById(R.id.viewFotoTopo));
        seatTop.setOpponentView((ImageView)findViewById(R.id.viewApostaTopo));

        if(seatLeft == null)
        	seatLeft = new TableView();
        seatLeft.setLayoutMode(4);
        seatLeft.setFirstCard(TrucoRules.deck.get(--deckIndex));
        seatLeft.getFirstCard().setView((ImageView)findViewById(R.id.viewCartaEsquerda1));
        seatLeft.getFirstCard().getView().setImageDrawable(getResources().getDrawable(blankCardRes));
        seatLeft.setSecondCard(TrucoRules.deck.get(--deckIndex));
        seatLeft.getSecondCard().setView((ImageView)findViewById(R.id.viewCartaEsquerda2));
        seatLeft.getSecondCard().getView().setImageDrawable(getResources().getDrawable(blankCardRes));
        seatLeft.setThirdCard(TrucoRules.deck.get(--deckIndex));
        seatLeft.getThirdCard().setView((ImageView)findViewById(R.id.viewCartaEsquerda3));
        seatLeft.getThirdCard().getView().setImageDrawable(getResources().getDrawable(blankCardRes));
        seatLeft.setSelfView((ImageView)findViewById(R.id.viewMesaEsquerda));
        seatLeft.setPartnerView((ImageView)findViewById(R.id.viewFotoEsquerda));
        seatLeft.setOpponentView((ImageView)findViewById(R.id.viewApostaEsquerda));

        // Set card 1
        bottomCardDrawable1 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(seatBottom.getFirstCard().getName(), this, "drawable"), this);
        seatBottom.getFirstCard().getView().setImageDrawable(bottomCardDrawable1);
        // Long-press swaps the card in this slot for a new Card named after the theme's blank
        // card, with 0 as its second argument, and shows that image. Returning false leaves the
        // event unconsumed.
        seatBottom.getFirstCard().getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				seatBottom.setFirstCard(new Card("carta_limpa_" + String.valueOf(cardBackTheme), 0));
				seatBottom.getFirstCard().setView((ImageView)findViewById(R.id.viewCartaRodape1));
				bottomCardDrawable1 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(seatBottom.getFirstCard().getName(), MesaJogoSoloDuplaActivity.this, "drawable"), MesaJogoSoloDuplaActivity.this);
				seatBottom.getFirstCard().getView().setImageDrawable(bottomCardDrawable1);
				return false;
			}
        });

        // Set card 2
        bottomCardDrawable2 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(seatBottom.getSecondCard().getName(), this, "drawable"), this);
        seatBottom.getSecondCard().getView().setImageDrawable(bottomCardDrawable2);
        seatBottom.getSecondCard().getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				seatBottom.setSecondCard(new Card("carta_limpa_" + String.valueOf(cardBackTheme), 0));
				seatBottom.getSecondCard().setView((ImageView)findViewById(R.id.viewCartaRodape2));
				bottomCardDrawable2 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(seatBottom.getSecondCard().getName(), MesaJogoSoloDuplaActivity.this, "drawable"), MesaJogoSoloDuplaActivity.this);
				seatBottom.getSecondCard().getView().setImageDrawable(bottomCardDrawable2);
				return false;
			}
        });

        // Set card 3
        bottomCardDrawable3 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(seatBottom.getThirdCard().getName(), this, "drawable"), this);
        seatBottom.getThirdCard().getView().setImageDrawable(bottomCardDrawable3);
        seatBottom.getThirdCard().getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				seatBottom.setThirdCard(new Card("carta_limpa_" + String.valueOf(cardBackTheme), 0));
				seatBottom.getThirdCard().setView((ImageView)findViewById(R.id.viewCartaRodape3));
				bottomCardDrawable3 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(seatBottom.getThirdCard().getName(), MesaJogoSoloDuplaActivity.this, "drawable"), MesaJogoSoloDuplaActivity.this);
				seatBottom.getThirdCard().getView().setImageDrawable(bottomCardDrawable3);
				return false;
			}
        });

        // Higlight player
        seatBottom.getPartnerView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));
        
		// On the first call the seat views are not laid out yet, so only the flag flips and
		// onCreate's posted dealHands does the deal.
		if(firstDeal)
			firstDeal = false;
		else
			dealHands(new Runnable() {
				
				@Override
				public void run() {
					if(callback != null)
						callback.run();
					
					// Only enable cards and call truco if it is our turn
					if(currentTurn == 1)
					{
						// When the user leads, the cards and the truco button come back here as
						// well as in highlightTurn(1) from callback.
						setCardsEnabled(true);
						
						Button btnTruco = findViewById(R.id.btnTruco);
						btnTruco.setVisibility(View.VISIBLE);
					}
				}
			});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The back key opens the pause dialog rather than leaving, and its exit button is the way out.
     */
    @Override
	public void onBackPressed()
    {
       	showPauseDialog();
    }

    @Override
	public void finish() {
        // The static flag is set to true whenever finish() is called on this activity, including
        // from the dialogs' exit buttons.
        GameConstants.enabled = true;
        super.finish();
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesa_jogo_solo_dupla);
        
        // keepScreenOn is a true constant, so the screen stays on during every game.
        if (keepScreenOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Create an ad request and load an ad
        adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView1);
        adView.loadAd(adRequest);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Key "4" defaults to false, so a user who never joined sees the join label.
        rankingJoined = preferences.getBoolean("4", false);

        // The 100 is SoundPool's source-quality argument, which does not affect playback here.
        soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
        	   @Override
        	   public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        	      // Play the sound as soon as it is loaded
        	   	float volume = preferences.getInt("1", 5) * 0.1f;
        	    playingStreamId = soundPool.play(sampleId, volume, volume, 1, 0, 1f);

        	   }

		});
        // The hardware volume keys adjust the music stream that the sounds play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        // Set correct back image and back card image id from his theme
        cardBackTheme = preferences.getInt("3", 0);
        cardBackRes = TrucoRules.getResourceId("baralho_" + String.valueOf(cardBackTheme), this, "drawable");
        blankCardRes = TrucoRules.getResourceId("carta_limpa_" + String.valueOf(cardBackTheme), this, "drawable");
        // Index into GameConstants.personIds used by loadRandomPhotos for the user's own photo.
        savedPhotoIndex = preferences.getInt("2", 0);
        
        // Pick random photos for the players
        loadRandomPhotos();
        
        // Show the deck and build it
        ImageView monte = this.findViewById(R.id.viewMonte);
        monte.setImageDrawable(getResources().getDrawable(cardBackRes));
    	
        // The deck is kept in the static TrucoRules.deck, so a later instance in the same process
        // finds it already built and only reshuffles it.
        if (TrucoRules.deck == null)
        {
            TrucoRules.buildDeck(this);
        }
        else
        {
            // Shuffle deck if we already have it
            long seed = System.nanoTime();
            Collections.shuffle(TrucoRules.deck, new Random(seed));
        }

        // Current deck index from the remaining cards
        deckIndex = TrucoRules.deck.size();

        // Hide truco button
    	final Button btnTruco = findViewById(R.id.btnTruco);
    	btnTruco.setVisibility(View.GONE);

        // Prepare the first hand; its cards are dealt once the layout is ready
        startNewHand(null);
        
		// post runs the deal later on the UI thread, after onCreate returns. The callback gives
		// the user control because currentTurn is 1 on the first hand.
		RelativeLayout relativeLayout = findViewById(R.id.relativeMesaJogoSolo);
		relativeLayout.post(new Runnable() {
			
			@Override
			public void run() {
				dealHands(new Runnable() {
					
					@Override
					public void run() {
						setCardsEnabled(true);
						btnTruco.setVisibility(View.VISIBLE);
					}
				});
			}
		});
    }

    @Override
    protected void onDestroy() {
        // The next step of the game waits in pendingTask: it must not run on a closed table.
        if (pendingTask != null) pendingTask.cancel();
        // Releasing the pool frees all loaded samples. Sound callbacks after this point have no
        // pool to play on.
        soundPool.release();
    	super.onDestroy();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the game with the pause dialog unless the activity is finishing, the user went to
		// the ranking form, or a dialog is already open. showPauseDialog sets dialog at once, so
		// onStop after onPause does not open a second copy.
		if(this.isFinishing() == false && rankingSubmitted == false && dialog == null)
			showPauseDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
		
	@Override
	protected void onStop() {
		super.onStop();
		// Same guard as onPause. A stop that was not preceded by a dialog still brings the pause
		// dialog up.
		if(this.isFinishing() == false && rankingSubmitted == false && dialog == null)
			showPauseDialog();
	}
	
	
	/**
	 * The user accepts a truco or a raise. Because the user answers AC, answerTruco can return
	 * only AU or AC, so the else branch is acceptance.
	 */
	public void onClickAceitar(View v)
	{
		// Hide truco buttons
		setTrucoButtonsVisibility(View.GONE);

		playSound(R.raw.aceitar);

        String answer = answerTruco("AC");

        // The top partner raised even though the user accepted, so the stake goes up again and the
        // opponents answer.
        if (answer.equals("AU")) // they or the teammate raised
        {
            // Raise stakes (if possible) and show truco replies again
            raiseStakeAndAnnounce();
        }
        else // accepted
        {
        	// Game accepted, so just change the information and keep playing
        	((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(stakePoints));
        	continueAfterTruco();
        }
	}
	
	/**
	 * The user flees, but the top partner's reply can still turn the answer into acceptance or a
	 * raise.
	 */
	public void onClickFugir(View v)
	{
		// Hide truco buttons
		setTrucoButtonsVisibility(View.GONE);

		playSound(R.raw.fugir);

        String answer = answerTruco("FU");

        // Accepting keeps the stake the bot's call already set, so the user's pair plays on for
        // it.
        if (answer.equals("AC")) // they or the teammate accepted
        {
            // Game accepted, so just change the information and keep playing
        	((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(stakePoints));
        	continueAfterTruco();
        }
        else if (answer.equals("AU")) // they or the teammate raised
        {
            // Raise stakes (if possible) and show truco replies again
        	raiseStakeAndAnnounce();
        }
        else if (answer.equals("FU")) // they or the teammate flee
        {
            // Truco refused: lower the stake back, score it for the opponents and clear the table
        	changeStake(false);
        	// The stake drops back one step and pair two scores it. A bot truco from 2 that was
        	// refused gives pair two 2 points.
        	pairTwoScore += stakePoints;
        	((TextView)findViewById(R.id.txtDupla2PontuacaoAtual)).setText(String.valueOf(pairTwoScore));

            // The hand is over! Now clear the table and adjust the score
	    	clearTable(false, null);
                        
	    	pendingTask = new TimerTask() {
    			@Override
    			public void run() {
    				runOnUiThread(new Runnable() {
    					@Override
	    					public void run() {
    							// Continue the game so the next player enters the turn
			    				clearTable(true, new Runnable() {
								    @Override
			                        public void run() {
			                            // Highlight the player whose turn it is
			                            highlightTurn(currentTurn);
			                        }
			                    });
    						}
    				});
    			}
    		};

		    new Timer().schedule(pendingTask, 3 * 1000);	    	
       }
	}
	
    /**
     * Handler for the raise control, which setTrucoButtonsVisibility hides at stake 12, so this
     * runs only below that.
     */
    public void onClickAumentar(View v)
    {
		// Hide truco buttons
		setTrucoButtonsVisibility(View.GONE);

		playSound(R.raw.aumentar);

        // Our raise always stands, so the stake goes up and the bots answer again
        answerTruco("AU");
        raiseStakeAndAnnounce();
    }

	/**
	 * The user calls truco. The button hides itself and the cards are disabled until the
	 * opponents' answer is settled.
	 */
	public void onClickTruco(View v)
    {
        // Disable cards and ask the opponents for an answer
    	v.setVisibility(View.GONE);
		setCardsEnabled(false);

		// Caller 1 makes continueAfterTruco give the cards back to the user once the opponents
		// accept.
		trucoCaller = 1;

		playSound(R.raw.aumentar);

        // At 10–10 the call is not put to the bots. Pair two is set to 12 and the hand is wound
        // up, so the next clearTable(true, ...) ends the game as a loss.
        if(pairOneScore == 10 && pairTwoScore == 10)
        {
            // The hand is over! Now clear the table and adjust the score
        	pairTwoScore = 12;
        	((TextView)findViewById(R.id.txtDupla2PontuacaoAtual)).setText(String.valueOf(pairTwoScore));
	    	clearTable(false, null);
                        
	    	pendingTask = new TimerTask() {
    			@Override
    			public void run() {
    				runOnUiThread(new Runnable() {
    					@Override
	    					public void run() {
			    				// Continue the game so the next player enters the turn
			    				clearTable(true, new Runnable() {
								    @Override
			                        public void run() {
			                            // Highlight the player whose turn it is
			                            highlightTurn(currentTurn);
			                        }
			                    });
    						}
    					});
    				}
    		};

		    new Timer().schedule(pendingTask, 3 * 1000);		    
        }
        else
        {
        	// Ask for the opponent to raise, accept or flee
        	changeStake(true);
    		// Start logic for our bots to check truco
    		showTrucoReplies();
        }
    }
}
