/*
 * Runs a two-player online truco table, kept in step through the Firebase Realtime Database node
 * "mesas/<tableId>". Seat 1 deals each hand by writing a new Trick. The value listener replaces
 * gameState on each change, rebuilds both hands via loadTableState when the deal number grows,
 * shows the opponent's truco moves via showActionResult and plays the opponent's card via
 * playCard(2, null). A local tap goes through playCard(1, view), which writes the played card and
 * last seat back. When both table slots hold a card, applyRoundWinner scores the round and
 * clearTable collects and redeals; delays run as Timer tasks that post their work to the UI
 * thread.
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
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import com.google.android.gms.ads.AdRequest;

import animation.CardAnimator;

import app.truco.game.Card;
import app.truco.game.Player;
import app.truco.game.TableView;
import app.truco.game.Trick;
import app.truco.game.TrucoMove;

import app.truco.cards.GameConstants;
import app.truco.cards.TrucoRules;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class MesaJogoMultiSimplesActivity extends Activity {

	/**
	 * Registered in setupTableListener and removed in onDestroy, so snapshots stop reaching this
	 * screen once it is destroyed.
	 */
	private ValueEventListener tableListener;
	private FirebaseDatabase database;
	private DatabaseReference tableRef;
	private String tableId;
	private long seat;
	/**
	 * Last table state read from the database, in stored order, with player one as seat 1. Local
	 * actions change it and write the whole object back with setValue, so every write carries both
	 * players' fields.
	 */
	Trick gameState;
	private Drawable cardImage1;
	private Drawable cardImage2;
	private Drawable cardImage3;
	private String playerName;
	/**
	 * Counts down from the deck size. dealNewRound takes the six cards below it, and onCreate and
	 * clearTable set it back to the size after shuffling.
	 */
	private int deckIndex;
	/**
	 * This device's hand and table slot, whatever its seat; topSide holds the opponent's. Side ids
	 * 1 and 2 in getSideById map to these two.
	 */
	TableView bottomSide;
	TableView topSide;
	/**
	 * Latest scheduled step. Each new schedule replaces this reference, so onDestroy cancels the
	 * task scheduled last.
	 */
	TimerTask pendingTask;
	/**
	 * The dialog now on screen, or null; onPause and onStop open the pause dialog only while this
	 * is null.
	 */
	private Dialog dialog;
	SoundPool soundPool;
	/**
	 * Sample id of the last loaded sound, unloaded by the next playSound call.
	 */
	int soundId;
	final int requestCodeFirst = 5000;
	final int requestCodeSecond = 5001;
	final boolean enabled = true;
	SharedPreferences prefs;
	/**
	 * Stream of the sound last played. It is -1 until onLoadComplete plays the first one, so
	 * playSound skips the stop and unload on its first call.
	 */
	int streamId = -1;
	/**
	 * Style index read from preferences; it picks the deck-back and blank-card drawables by name
	 * suffix, e.g. style 2 gives "baralho_2" and "carta_limpa_2".
	 */
	private int cardStyle = 0;
	private int cardBackId = 0;
	private int blankCardId = 0;
	private int savedPhotoIndex = 0;
	/**
	 * Mirrors the boolean preference "4"; it decides whether the game-over ranking button joins
	 * the ranking or opens the ranking form.
	 */
	private boolean rankingJoined = false;
	private boolean playerWon = false;
	/**
	 * True between joining the ranking and pressing restart, so leaving for the ranking form does
	 * not pop up the pause dialog.
	 */
	private boolean rankingPending = false;
	/**
	 * Round within the current hand, 1 to 3. applyRoundWinner uses it to pick the marker views and
	 * result slot, and clearTable resets it to 1.
	 */
	int roundNumber = 1;
	/**
	 * Stake of the current hand, moved along 2, 4, 6, 10, 12 by adjustStake and reset to 2 by
	 * clearTable.
	 */
	private int roundPoints = 2;
	/**
	 * On both devices, team one is this device's side (bottomSide) and team two is the opponent;
	 * the game ends when either reaches 12.
	 */
	private int teamOneScore = 0;
	private int teamTwoScore = 0;
	/**
	 * Round outcomes of the current hand: "E" for a tie, "D1G" when team one took the round, "D2G"
	 * for team two, empty before the round is played.
	 */
	private String roundResult1 = "";
	private String roundResult2 = "";
	private String roundResult3 = "";
	private boolean roundEnded = false;
	/**
	 * Set to 1 when this device calls truco and cleared when any card is played; afterRoundDelay
	 * reads it to re-enable the cards.
	 */
	private int trucoState = 0;
	/**
	 * The first loadTableState defers startRound through a post on the main layout; later calls
	 * run it directly.
	 */
	private boolean firstRound = true;
	private AdRequest adRequest = null;

	/**
	 * Builds the table listener and registers it on tableRef. Every write replaces the whole node,
	 * so each snapshot is compared with the previous gameState to find what the other device
	 * changed.
	 */
	private void setupTableListener() {

		this.tableListener = new ValueEventListener() {

			// Compares a deck card with the played card stored for player one; the next method
			// does the same for player two.
			private boolean matchesFirst(Card card) {
				return card.getName().equals(MesaJogoMultiSimplesActivity.this.gameState.getPlayerOne().getPlayedCard());
			}

			private boolean matchesSecond(Card card) {
				return card.getName().equals(MesaJogoMultiSimplesActivity.this.gameState.getPlayerTwo().getPlayedCard());
			}

			// A cancelled listener is only reported with a short toast.
			public void onCancelled(DatabaseError databaseError) {
				Toast.makeText(MesaJogoMultiSimplesActivity.this, "Error!", Toast.LENGTH_SHORT).show();
			}

			public void onDataChange(DataSnapshot dataSnapshot) {
				// Kept to diff against. On the first snapshot it is the empty Trick created in
				// onCreate.
				Trick previousState = MesaJogoMultiSimplesActivity.this.gameState;
				MesaJogoMultiSimplesActivity.this.gameState = dataSnapshot.getValue(Trick.class);
				// A removed node, as after onDestroy on either device, reads as null; gameState
				// then stays null until the next snapshot.
				if (MesaJogoMultiSimplesActivity.this.gameState == null) {
					return;
				}
				// Deal number 0 means nothing has been dealt. Only a larger deal number rebuilds
				// the hands, e.g. 3 then 4; played cards and moves keep the number, so they do not
				// trigger a redeal.
				if (MesaJogoMultiSimplesActivity.this.gameState.getDealNumber() != 0L && previousState.getDealNumber() < MesaJogoMultiSimplesActivity.this.gameState.getDealNumber()) {
					MesaJogoMultiSimplesActivity.this.loadTableState(dataSnapshot, null);
				}
				boolean hasNewAction;
				// Seat 1's opponent is stored as player two, and seat 2's as player one. A move
				// counts only if it is not Nada and differs from the previous snapshot's, so the
				// same move twice in a row is seen once unless it was cleared in between.
				if (MesaJogoMultiSimplesActivity.this.seat == 1L) {
					hasNewAction = MesaJogoMultiSimplesActivity.this.gameState.getPlayerTwo() != null
							&& MesaJogoMultiSimplesActivity.this.gameState.getPlayerTwo().getMove() != TrucoMove.Nada
							&& MesaJogoMultiSimplesActivity.this.gameState.getPlayerTwo().getMove() != previousState.getPlayerTwo().getMove();
				} else {
					hasNewAction = MesaJogoMultiSimplesActivity.this.gameState.getPlayerOne() != null
							&& MesaJogoMultiSimplesActivity.this.gameState.getPlayerOne().getMove() != TrucoMove.Nada
							&& MesaJogoMultiSimplesActivity.this.gameState.getPlayerOne().getMove() != previousState.getPlayerOne().getMove();
				}
				if (hasNewAction) {
					MesaJogoMultiSimplesActivity.this.showActionResult();
				}
				// A non-zero last seat that is not ours, and that changed since the previous
				// snapshot, means the opponent just played. Seat above 1 means the opponent is
				// player one in the stored state, so their played card is looked up there.
				if (MesaJogoMultiSimplesActivity.this.gameState.getLastSeat() != 0L
						&& MesaJogoMultiSimplesActivity.this.seat != MesaJogoMultiSimplesActivity.this.gameState.getLastSeat()
						&& previousState.getLastSeat() != MesaJogoMultiSimplesActivity.this.gameState.getLastSeat()) {
					if (MesaJogoMultiSimplesActivity.this.seat > 1L) {
						// A covered card's name is not in the deck; playCard sets the card then.
						MesaJogoMultiSimplesActivity.this.topSide.setFourthCard(TrucoRules.deck.stream()
								.filter(card -> this.matchesFirst(card)).findFirst().orElse(null));
					} else {
						MesaJogoMultiSimplesActivity.this.topSide.setFourthCard(TrucoRules.deck.stream()
								.filter(card -> this.matchesSecond(card)).findFirst().orElse(null));
					}
					// Side 2 is topSide. playCard finds the card in the opponent's hand, puts it
					// in the table slot and checks whether the round is complete.
					MesaJogoMultiSimplesActivity.this.playCard(2, null);
				}
			}
		};

		this.tableRef.addValueEventListener(this.tableListener);
	}

	/**
	 * These match deck cards against player one's three dealt names, and the isOtherCard methods
	 * do the same for player two. loadTableState calls them after its swap, so player one there is
	 * always this device.
	 */
	private static boolean isSeatCard1(Trick gameState, Card card) {
		return card.getName().equals(gameState.getPlayerOne().getFirstCard());
	}

	private static boolean isSeatCard2(Trick gameState, Card card) {
		return card.getName().equals(gameState.getPlayerOne().getSecondCard());
	}

	private static boolean isSeatCard3(Trick gameState, Card card) {
		return card.getName().equals(gameState.getPlayerOne().getThirdCard());
	}

	private static boolean isOtherCard1(Trick gameState, Card card) {
		return card.getName().equals(gameState.getPlayerTwo().getFirstCard());
	}

	private static boolean isOtherCard2(Trick gameState, Card card) {
		return card.getName().equals(gameState.getPlayerTwo().getSecondCard());
	}

	private static boolean isOtherCard3(Trick gameState, Card card) {
		return card.getName().equals(gameState.getPlayerTwo().getThirdCard());
	}

	/**
	 * Used by playCard to find the opponent's played card among topSide's copies by name. Seat 1
	 * looks at player two, other seats at player one.
	 */
	private boolean matchesSecondHand(Card card) {
		return card.getName().equals(MesaJogoMultiSimplesActivity.this.gameState.getPlayerTwo().getPlayedCard());
	}

	private boolean matchesFirstHand(Card card) {
		return card.getName().equals(MesaJogoMultiSimplesActivity.this.gameState.getPlayerOne().getPlayedCard());
	}

	/**
	 * Takes cards from the end of the shuffled deck. With deckIndex 40, indexes 39 to 37 go to
	 * player one and 36 to 34 to player two, leaving 34. The new Trick starts both moves at Nada,
	 * raises the deal number by one and moves the starting seat 1 to 2, 2 to 1, and 0 to 1.
	 */
	private void dealNewRound() {
		// Only seat 1 deals; the other seat gets each hand through the listener.
		if (this.seat != 1L)
			return;
		Player playerOne = new Player();
		Player playerTwo = new Player();

		playerOne.setFirstCard(TrucoRules.deck.get(--this.deckIndex).getName());
		playerOne.setSecondCard(TrucoRules.deck.get(--this.deckIndex).getName());
		playerOne.setThirdCard(TrucoRules.deck.get(--this.deckIndex).getName());

		playerTwo.setFirstCard(TrucoRules.deck.get(--this.deckIndex).getName());
		playerTwo.setSecondCard(TrucoRules.deck.get(--this.deckIndex).getName());
		playerTwo.setThirdCard(TrucoRules.deck.get(--this.deckIndex).getName());

		Trick freshState = new Trick();
		TrucoMove noAction = TrucoMove.Nada;

		playerOne.setMove(noAction);
		playerTwo.setMove(noAction);

		freshState.setPlayerOne(playerOne);
		freshState.setPlayerTwo(playerTwo);
		freshState.setDealNumber(MesaJogoMultiSimplesActivity.this.gameState.getDealNumber() + 1L);

		if (MesaJogoMultiSimplesActivity.this.gameState.getStartingSeat() == 2L)
			freshState.setStartingSeat(1L);
		else
			freshState.setStartingSeat(MesaJogoMultiSimplesActivity.this.gameState.getStartingSeat() + 1L);

		// setValue replaces the whole table node with the new Trick's values. Both devices'
		// listeners then see the higher deal number and call loadTableState.
		tableRef.setValue(freshState);
	}

	/**
	 * Click handler for this device's three card views. The cards are disabled right after
	 * playCard, so a second tap cannot play another card before highlightTurn returns the turn.
	 */
	public void OnClickCarta(View view) {

		playSound(R.raw.jogar_carta);
		playCard(1, view);
		setCardsEnabled(false);

		Button btnTruco = findViewById(R.id.btnTruco);
		if (btnTruco.getVisibility() == View.VISIBLE)
			btnTruco.setVisibility(View.GONE);

	}

	/**
	 * Colours the round's two marker views (e.g. viewDupla1Rodada2 for round 2) green, red or
	 * yellow and stores the outcome. It returns true when the hand is decided, adding roundPoints
	 * to the winner. When both flags are true the round is a tie.
	 */
	public boolean applyRoundWinner(boolean teamOneWins, boolean teamTwoWins) {

		boolean roundDecided = false;

		View notificationPaneHand1 = findViewById(TrucoRules.getResourceId("viewDupla1Rodada"+String.valueOf(this.roundNumber), this, "id"));
		View notificationPaneHand2 = findViewById(TrucoRules.getResourceId("viewDupla2Rodada"+String.valueOf(this.roundNumber), this, "id"));

		String outcome = "";

		if (teamOneWins && teamTwoWins)
		{
			notificationPaneHand1.setBackgroundColor(getResources().getColor(R.color.amarelo));
			notificationPaneHand2.setBackgroundColor(getResources().getColor(R.color.amarelo));
			outcome = "E";
		}

		else if (teamOneWins)
		{
			notificationPaneHand1.setBackgroundColor(getResources().getColor(R.color.verde));
			notificationPaneHand2.setBackgroundColor(getResources().getColor(R.color.vermelho));
			outcome = "D1G";
		}

		else if (teamTwoWins)
		{
			notificationPaneHand1.setBackgroundColor(getResources().getColor(R.color.vermelho));
			notificationPaneHand2.setBackgroundColor(getResources().getColor(R.color.verde));
			outcome = "D2G";
		}

		// Round 1 never decides the hand on its own.
		if (this.roundNumber == 1)
		{
			roundResult1 = outcome;
		}
		else if (this.roundNumber == 2)
		{
			roundResult2 = outcome;

			// Round 2 decides the hand in three cases: both rounds went to the same team; round 1
			// tied, so round 2's winner takes it; or round 2 tied after a win, so round 1's winner
			// takes it. Two ties, or one round each, go to round 3.
			if (roundResult1 == outcome || roundResult1 != outcome && (roundResult1 == "E" || outcome == "E"))
			{

				if (roundResult1 == outcome && roundResult1 != "E") {
					roundDecided = true;
				}
				else if (roundResult1 != outcome && roundResult1 == "E")
				{
					roundDecided = true;
				}
				else if (roundResult1 != outcome && outcome == "E")
				{
					outcome = roundResult1;
					roundDecided = true;
				}
			}

		}
		else if (this.roundNumber == 3)
		{
			roundResult3 = outcome;

			// Round three always decides the hand. If all three rounds tie, the starting seat
			// picks the winner: this device's seat (or 3) gives "D2G", the other seat "D1G".
			if (roundResult1 == "E" && roundResult2 == "E" && outcome == "E")
			{
				if (gameState.getStartingSeat() == seat || gameState.getStartingSeat() == 3L)
					outcome = "D2G";
				else
					outcome = "D1G";
			}
			else if (roundResult2 == "E" && outcome == "E")
				outcome = roundResult1;
			else if (outcome == "E")
				outcome = roundResult1;
			// Any tied round 3 falls back to round 1's winner: D1G, D2G, E gives D1G. The resolved
			// value replaces the stored "E".
			roundResult3 = outcome;

			roundDecided = true;
		}

		// Example: with stake 4, a D2G result moves team two from 6 to 10 and updates its score
		// label.
		if (roundDecided)
		{
			if (outcome == "D1G")
			{
				teamOneScore += roundPoints;
				((TextView)findViewById(R.id.txtDupla1PontuacaoAtual)).setText(String.valueOf(teamOneScore));
			}
			else if (outcome == "D2G")
			{
				teamTwoScore += roundPoints;
				((TextView)findViewById(R.id.txtDupla2PontuacaoAtual)).setText(String.valueOf(teamTwoScore));
			}

		}

		return roundDecided;

	}

	public void afterRoundDelay() {
		if (roundEnded && trucoState != 1)
		{
			pendingTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});

				}
			};

			new Timer().schedule(pendingTask, 2000);
		}
		else if (trucoState == 1) {
			// After this device's own truco call (trucoState 1) is answered, the cards disabled in
			// onClickTruco are enabled again here.
			setCardsEnabled(true);
		}

	}

	/**
	 * Runs one deal animation after dealIndex × 150 ms. startRound passes 1 to 6, so cards fly
	 * from the deck view at 150, 300, … 900 ms, alternating bottom and top, and each animation
	 * lasts 500 ms.
	 */
	public void animateDeal(TableView side, Card card, int dealIndex)
	{
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						CardAnimator.dealCardAnimation(MesaJogoMultiSimplesActivity.this, side, card, 500, findViewById(R.id.viewMonte));

					}
				});

			}
		};
		new Timer().schedule(pendingTask, dealIndex * 150);
	}

	//Intervals animate at 150ms

	public void pickRandomTableImages() {
		// Slot 0 is the saved photo index from preferences. Slot 1, the opponent's photo, is
		// redrawn until it is non-zero and differs from slot 0.
		int[] usedPersons = new int[2];
		usedPersons[0] = savedPhotoIndex;

		for (int index = 1; index < 2; index++)
		{
			while(usedPersons[index] == 0)
			{
				// The cast truncates toward zero, so with 10 ids the result is 1 to 9, with 1
				// covering twice the range of each other value. Only a random value of exactly 0
				// gives 0, which the next check rejects.
				int nextRandom = (int)(Math.random() * GameConstants.personIds.length-1)+1;

				if (nextRandom > 0) {
					if (nextRandom == usedPersons[0] || nextRandom == usedPersons[1])
						usedPersons[index] = 0;
					else
						usedPersons[index] = nextRandom;
				}
			}

		}

		ImageView imgPhoto = findViewById(R.id.viewFotoRodape);
		imgPhoto.setImageDrawable(getResources().getDrawable(GameConstants.personIds[usedPersons[0]]));

		imgPhoto = findViewById(R.id.viewFotoTopo);
		imgPhoto.setImageDrawable(getResources().getDrawable(GameConstants.personIds[usedPersons[1]]));

	}

	/**
	 * Lays out both sides from the first card views, hides all six cards and disables input. After
	 * 500 ms it plays the deal sound, schedules the six deal animations, and runs onDelayEnd 1950
	 * ms later. The last deal ends 900 + 500 ms into that window, so onDelayEnd, about 2450 ms
	 * after the call, sees a finished deal.
	 */
	public void startRound(Runnable onDelayEnd) {

		this.bottomSide.setPositions(CardAnimator.computeBottomPositions(this, this.bottomSide.getFirstCard().getView()));
		this.topSide.setPositions(CardAnimator.computeTopPositions(this, this.topSide.getFirstCard().getView()));

		this.bottomSide.positionSelfView(this);
		this.topSide.positionSelfView(this);

		this.bottomSide.positionView(this, findViewById(R.id.viewFotoRodape));
		this.topSide.positionView(this, findViewById(R.id.linearLayout1));

		bottomSide.getFirstCard().getView().setVisibility(View.GONE);
		bottomSide.getSecondCard().getView().setVisibility(View.GONE);
		bottomSide.getThirdCard().getView().setVisibility(View.GONE);
		setCardsEnabled(false);
		topSide.getFirstCard().getView().setVisibility(View.GONE);
		topSide.getSecondCard().getView().setVisibility(View.GONE);
		topSide.getThirdCard().getView().setVisibility(View.GONE);

		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						playSound(R.raw.dar_cartas_simples);

						animateDeal(bottomSide, bottomSide.getFirstCard(), 1);
						animateDeal(topSide, topSide.getFirstCard(), 2);
						animateDeal(bottomSide, bottomSide.getSecondCard(), 3);
						animateDeal(topSide, topSide.getSecondCard(), 4);
						animateDeal(bottomSide, bottomSide.getThirdCard(), 5);
						animateDeal(topSide, topSide.getThirdCard(), 6);

						pendingTask = new TimerTask() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (onDelayEnd != null)
										{
											onDelayEnd.run();
										}
									}
								});

							}
						};

						new Timer().schedule(pendingTask, 1950);
					}
				});

			}
		};

		new Timer().schedule(pendingTask, 500);

	}

	/**
	 * Fills in bottom's table card first, then top's. With cardCount taken from countCardsOnTable
	 * the array is exactly full; e.g. if only top has played, the result is a one-element array
	 * holding top's card.
	 */
	public Card[] getPlayedCards(int cardCount)
	{
		Card[] playedCards = new Card[cardCount];

		int currentCard = 0;

		if (bottomSide.getFourthCard() != null)
		{
			playedCards[currentCard] = bottomSide.getFourthCard();
			currentCard++;
		}
		if (topSide.getFourthCard() != null)
		{
			playedCards[currentCard] = topSide.getFourthCard();
		}

		return playedCards;

	}

	/**
	 * Takes side ids, not seats: 1 is this device's bottomSide and 2 is the opponent's topSide.
	 * Any other id gives null.
	 */
	public TableView getSideById(long id)
	{
		if (id == 1L)
			return bottomSide;
		else if (id == 2L)
			return topSide;
		else
			return null;
	}

	/**
	 * Returns 0 only when all six hand slots are null, otherwise 1. clearTable uses it to skip the
	 * deal sound for an empty table.
	 */
	public int getHandsState()
	{

		//0 = no cards
		//1 = at least one card in a hand

		if (bottomSide.getFirstCard() == null && topSide.getFirstCard() == null &&
				bottomSide.getSecondCard() == null && topSide.getSecondCard() == null &&
				bottomSide.getThirdCard() == null && topSide.getThirdCard() == null)
			return 0;

		return 1;
	}

	public int countCardsOnTable()
	{
		int count = 0;

		if (bottomSide.getFourthCard() != null)
			count++;
		if (topSide.getFourthCard() != null)
			count++;

		return count;
	}

	/**
	 * Exits through the pause and game-over dialogs come here, setting GameConstants.enabled back
	 * to true before the activity closes.
	 */
	public void finish() {
		GameConstants.enabled = true;

		super.finish();
	}

	/**
	 * The raise option disappears once the stake reaches 12, the top of the ladder in adjustStake;
	 * accept and fold follow the requested visibility.
	 */
	public void setAcceptPanelVisibility(int visibility)
	{
		View pnlAumentar = findViewById(R.id.viewAumentar);

		if (roundPoints >= 12)
			pnlAumentar.setVisibility(View.GONE);
		else
			pnlAumentar.setVisibility(visibility);

		((LinearLayout)findViewById(R.id.linearAceitarFugir)).setVisibility(visibility);

		findViewById(R.id.viewAceitar).setVisibility(visibility);
		findViewById(R.id.viewFugir).setVisibility(visibility);
	}

	public void highlightTurn(long side)
	{
		// Both partner views are cleared first, so only the side whose turn it is stays
		// highlighted.
		bottomSide.getPartnerView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
		topSide.getPartnerView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
		getSideById(side).getPartnerView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));

		// Side 1 is this device. Its cards are enabled, and the truco button shows while the stake
		// is still 2 unless both scores are 10: at 10–8 it shows, at 10–10 it does not.
		if (side <= 1L)
		{
			setCardsEnabled(true);
			Button btnTruco = findViewById(R.id.btnTruco);
			if (roundPoints == 2)
			{
				if (teamOneScore != 10 || teamTwoScore != 10)
					btnTruco.setVisibility(View.VISIBLE);
			}
			playSound(R.raw.sua_vez);
		}
	}

	/**
	 * Moves the stake one rung up or down along 2, 4, 6, 10, 12; a value at the end of the ladder,
	 * or off it, stays unchanged. Folding uses the step down: after truco raised 2 to 4, the
	 * folder's opponent gets 2.
	 */
	public void adjustStake(boolean increase)
	{
		if (increase)
		{
			if (roundPoints == 2)
				roundPoints = 4;
			else if (roundPoints == 4)
				roundPoints = 6;
			else if (roundPoints == 6)
				roundPoints = 10;
			else if (roundPoints == 10)
				roundPoints = 12;
		}
		else
		{
			if (roundPoints == 12)
				roundPoints = 10;
			else if (roundPoints == 10)
				roundPoints = 6;
			else if (roundPoints == 6)
				roundPoints = 4;
			else if (roundPoints == 4)
				roundPoints = 2;
		}
	}

	/**
	 * Resets roundEnded and trucoState, then plays a card for a side. For side 2 that is the
	 * opponent's card named in gameState; for side 1 it is the card tapped on this device, which
	 * is written back to the database. If both table slots are then full, the round is scored
	 * after 500 ms; otherwise the turn passes to the other side.
	 */
	public void playCard(int activeSide, View view)
	{
		roundEnded = false;
		trucoState = 0;

		if (activeSide > 1) {
			TableView player = getSideById(activeSide);

			Card nextCard;

			// Seat 1 reads the opponent's played card from player two, and seat 2 from player one,
			// in gameState's stored order.
			if (this.seat == 1L) {
				nextCard = Arrays.stream(player.getCards())
						.filter(card -> this.matchesSecondHand(card)).findFirst().orElse(null);
			} else {
				nextCard = Arrays.stream(player.getCards())
						.filter(card -> this.matchesFirstHand(card)).findFirst().orElse(null);
			}
			// A covered card, or one whose place a covered card took, is not in the hand by name:
			// it takes the place of the first card left, worth the deck card the listener found
			// (none for a covered card: 0).
			if (nextCard == null) {
				Card placeOf = player.getCards()[0];
				Card inDeck = player.getFourthCard();
				String name = (this.seat == 1L ? gameState.getPlayerTwo() : gameState.getPlayerOne()).getPlayedCard();
				nextCard = new Card(name, inDeck == null ? 0 : inDeck.getValue());
				nextCard.setView(placeOf.getView());
				player.setCard(placeOf.getName(), nextCard);
			}
			playSound(R.raw.jogar_carta);

			player.setFourthCard(nextCard);

			// Animates between the side's stored positions, which startRound set from the card
			// views.
			CardAnimator.playCardAnimation(this, player, nextCard, 500, player.getPositions()[0], player.getPositions()[1]);
		}
		else {

			int selectedCardId;
			// Maps the tapped view to hand slot 1, 2 or 3, which cardAt then reads.
			if (view.getId() == R.id.viewCartaRodape1)
				selectedCardId = 1;
			else if (view.getId() == R.id.viewCartaRodape2)
				selectedCardId = 2;
			else if (view.getId() == R.id.viewCartaRodape3)
				selectedCardId = 3;
			else
				selectedCardId = 0;

			// Writing the last seat lets the other device's listener see a new play; the card name
			// goes into this seat's stored player slot.
			this.gameState.setLastSeat(seat);
			if (seat == 1L)
				gameState.getPlayerOne().setPlayedCard(bottomSide.cardAt(selectedCardId).getName());
			else
				gameState.getPlayerTwo().setPlayedCard(bottomSide.cardAt(selectedCardId).getName());

			tableRef.setValue(this.gameState);

			// The card is put in the table slot before the check below, so the second card of a
			// round triggers scoring.
			bottomSide.setFourthCard(bottomSide.cardAt(selectedCardId));

			CardAnimator.moveCardFromHand(this, bottomSide, bottomSide.cardAt(selectedCardId), 500,
					bottomSide.getPositions()[0], bottomSide.getPositions()[1]);
		}

		if (bottomSide.getFourthCard() != null && topSide.getFourthCard() != null)
		{

			pendingTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// Checked again because a fold during the 500 ms wait empties both
							// slots through clearTable.
							if (bottomSide.getFourthCard() != null && topSide.getFourthCard() != null) {

								boolean bottomWinsRound = false;
								boolean topWinsRound = false;

								// Winners are matched by reference, so the returned array must
								// hold the same Card objects. If both cards come back, both flags
								// are set and applyRoundWinner records a tie.
								Card[] winningCards = TrucoRules.strongestCards(new Card[] { bottomSide.getFourthCard(), topSide.getFourthCard() });

								for (int index = 0; index < winningCards.length; index++) {

									if (bottomSide.getFourthCard() == winningCards[index]) {
										bottomSide.getSelfView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));
										bottomWinsRound = true;
									} else if (topSide.getFourthCard() == winningCards[index]) {
										topSide.getSelfView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));
										topWinsRound = true;
									}
								}


								// Slots are emptied before scoring, so the next round starts with
								// an empty table.
								bottomSide.setFourthCard(null);
								topSide.setFourthCard(null);

								final boolean roundDecided = applyRoundWinner(bottomWinsRound, topWinsRound);

								// Incremented after scoring, which needed the number of the round
								// just played; a decided hand resets it to 1 in clearTable.
								roundNumber++;

								pendingTask = new TimerTask() {
									@Override
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {

												// A decided hand is collected and redealt. Otherwise
												// only the table is cleared, and the callback gives
												// the next round to the starting seat, which leads
												// every round of the hand.
												clearTable(roundDecided, new Runnable() {
													@Override
													public void run() {
														highlightTurn(gameState.getStartingSeat() == seat ? 1L : 2L);
													}
												});

											}
										});

									}
								};

								// The two seconds keep the winning card's highlight on screen.
								new Timer().schedule(pendingTask, 2000);
							}
						}
					});

				}
			};

			new Timer().schedule(pendingTask, 500);

		}
		else
		{
			// No round is complete yet. After the opponent's card this device plays next; after
			// this device's card the opponent's side is highlighted.
			if (activeSide >= 2)
				highlightTurn(1L);
			else
				highlightTurn(activeSide+1);
		}

	}

	/**
	 * Same timing as animateDeal, but moves the card back onto the deck view; a null card still
	 * keeps its time slot.
	 */
	public void scheduleCollect(TableView side, Card card, int cardNumber)
	{
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (card != null) {
							CardAnimator.collectCardAnimation(MesaJogoMultiSimplesActivity.this, side, card, 500, findViewById(R.id.viewMonte));
						}
					}
				});

			}
		};

		new Timer().schedule(pendingTask, cardNumber * 150);
	}

	/**
	 * Raises the stake locally and shows it at once. The network message goes out two seconds
	 * later, when the opponent's move image is cleared.
	 */
	public void raiseBet()
	{
		adjustStake(true);
		((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(roundPoints));

		// The raise is sent at every step; at 12 the other seat takes it as accepted.
		{

			pendingTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							topSide.getOpponentView().setImageDrawable(null);

							if (seat == 1L)
								gameState.getPlayerOne().setMove(TrucoMove.Aumenta);
							else
								gameState.getPlayerTwo().setMove(TrucoMove.Aumenta);
							// The other seat's move is cleared, so its next raise counts as new.
							(seat == 1L ? gameState.getPlayerTwo() : gameState.getPlayerOne()).setMove(TrucoMove.Nada);

							// The whole state is sent, so the opponent's listener sees Aumenta as
							// a new move and raises its own stake to match.
							tableRef.setValue(gameState);
						}
					});

				}
			};

			new Timer().schedule(pendingTask, 2000);
		}
	}

	/**
	 * Full-screen dialog that cannot be cancelled by back or an outside touch; its three buttons
	 * handle the end of the game. onDialogClose, passed in by clearTable, deals the next hand.
	 */
	public void showGameOverDialog(final boolean playerWon, final Runnable onDialogClose) {

		dialog = new Dialog(this, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_encerra_jogo);

		AdView mAdView;

		mAdView = dialog.findViewById(R.id.adView1);
		mAdView.loadAd(adRequest);

		TextView lblTitulo = dialog.findViewById(R.id.lblTituloEncerra);
		lblTitulo.setText(getString(playerWon == true ? R.string.lbl_jogo_ganhou : R.string.lbl_jogo_perdeu));

		Button btnAcao = dialog.findViewById(R.id.btnReiniciar);
		btnAcao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Restart clears rankingPending so the pause dialog works again, and disables the
				// button so a quick second tap does not run onDialogClose twice.
				rankingPending = false;
				onDialogClose.run();
				v.setEnabled(false);
				dialog.dismiss();
				dialog = null;
			}
		});

		Button btnRanking = dialog.findViewById(R.id.btnRanking);
		btnRanking.setText(getString(rankingJoined == false ? R.string.btn_participar_ranking : R.string.btn_ranking));
		btnRanking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first tap joins the ranking. The choice is saved with commit, which writes
				// before returning, and rankingPending keeps onPause and onStop from opening the
				// pause dialog. Later taps open the ranking form.
				if (!rankingJoined)
				{
					if (playerWon)
						MesaJogoMultiSimplesActivity.this.playerWon = true;
					rankingPending = true;
					prefs.edit().putBoolean("4", true).commit();
					rankingJoined = true;
					((Button)v).setText(getString(R.string.btn_ranking));
				}
				else {
					Intent intentForm = new Intent(MesaJogoMultiSimplesActivity.this, FormRankingActivity.class);
					MesaJogoMultiSimplesActivity.this.startActivity(intentForm);
				}

			}

		});

		// Exit dismisses the dialog without clearing the field, then finishes; onPause and onStop
		// skip the pause dialog while finishing.
		btnAcao = dialog.findViewById(R.id.btnSair);
		btnAcao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				dialog.dismiss();
				MesaJogoMultiSimplesActivity.this.finish();
			}
		});

		dialog.show();

	}

	/**
	 * Touches only this device's hand. The null checks matter because loadTableState calls this
	 * before bottomSide exists on its first run.
	 */
	public void setCardsEnabled(boolean enable)
	{
		if (bottomSide != null && bottomSide.getFirstCard() != null)
			this.bottomSide.getFirstCard().getView().setEnabled(enable);
		if (bottomSide != null && bottomSide.getSecondCard() != null)
			this.bottomSide.getSecondCard().getView().setEnabled(enable);

		if (bottomSide != null && bottomSide.getThirdCard() != null)
			this.bottomSide.getThirdCard().getView().setEnabled(enable);
	}

	/**
	 * Pause dialog opened by back, onPause or onStop. Continue dismisses it and clears the dialog
	 * field so it can open again; exit finishes the activity.
	 */
	public void showPauseDialog() {

		dialog = new Dialog(this, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_pause_jogo);

		AdView mAdView;

		mAdView = dialog.findViewById(R.id.adView1);
		mAdView.loadAd(adRequest);

		Button btnAcao = dialog.findViewById(R.id.btnSair);
		btnAcao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				dialog.dismiss();
				MesaJogoMultiSimplesActivity.this.finish();
			}
		});

		btnAcao = dialog.findViewById(R.id.btnContinuar);
		btnAcao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog = null;
			}
		});

		// Controls and rules open the same web view screen, which is told which page to show by
		// the "HTML" extra.
		btnAcao = dialog.findViewById(R.id.btnControles);
		btnAcao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				Intent intent = new Intent(MesaJogoMultiSimplesActivity.this, WebViewActivity.class);

				//Create a bundle object
				Bundle b = new Bundle();
				b.putString("HTML", "CONTROLES");

				//Add the bundle to the intent.
				intent.putExtras(b);

				MesaJogoMultiSimplesActivity.this.startActivity(intent);
			}
		});

		btnAcao = dialog.findViewById(R.id.btnRegras);
		btnAcao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				Intent intent = new Intent(MesaJogoMultiSimplesActivity.this, WebViewActivity.class);

				//Create a bundle object
				Bundle b = new Bundle();
				b.putString("HTML", "REGRAS");

				//Add the bundle to the intent.
				intent.putExtras(b);

				MesaJogoMultiSimplesActivity.this.startActivity(intent);
			}
		});

		dialog.show();

	}

	/**
	 * Rebuilds the table for a new hand. It resets the six round markers to gray, shows the stake,
	 * builds both hands from the snapshot and starts the deal animation. When the deal ends, the
	 * starting seat gets its cards and the truco button.
	 */
	public void loadTableState(DataSnapshot dataSnapshot, Runnable callback)
	{

		findViewById(R.id.viewDupla1Rodada1).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla1Rodada2).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla1Rodada3).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla2Rodada1).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla2Rodada2).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla2Rodada3).setBackgroundColor(getResources().getColor(R.color.cinza));

		((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(roundPoints));

		setCardsEnabled(false);

		setAcceptPanelVisibility(View.GONE);

		if (this.bottomSide == null)
			this.bottomSide = new TableView();

		bottomSide.setLastUpdate(this.seat);
		bottomSide.setLayoutMode(1);

		// A separate copy read from the snapshot, so the swap below leaves gameState in stored
		// order. Each dealt name must be found in the deck, or the get() calls below throw.
		Trick trick = dataSnapshot.getValue(Trick.class);

		// For seat 2 the players are swapped, so player one, which is read into bottomSide, is
		// always this device.
		if (this.seat > 1L)
		{
			Player temp = trick.getPlayerTwo();
			trick.setPlayerTwo(trick.getPlayerOne());
			trick.setPlayerOne(temp);
		}

		// Each table holds copies of the deck's cards, so their views (and the other seat's played
		// card, found in topSide) belong to this screen.
		bottomSide.setFirstCard(TrucoRules.deck.stream()
				.filter(card -> MesaJogoMultiSimplesActivity.isSeatCard1(trick, card)).map(card -> new Card(card.getName(), card.getValue())).findFirst().get());
		bottomSide.getFirstCard().setView((ImageView) findViewById(R.id.viewCartaRodape1));

		bottomSide.setSecondCard(TrucoRules.deck.stream()
				.filter(card -> MesaJogoMultiSimplesActivity.isSeatCard2(trick, card)).map(card -> new Card(card.getName(), card.getValue())).findFirst().get());
		bottomSide.getSecondCard().setView((ImageView) findViewById(R.id.viewCartaRodape2));

		bottomSide.setThirdCard(TrucoRules.deck.stream()
				.filter(card -> MesaJogoMultiSimplesActivity.isSeatCard3(trick, card)).map(card -> new Card(card.getName(), card.getValue())).findFirst().get());
		bottomSide.getThirdCard().setView((ImageView) findViewById(R.id.viewCartaRodape3));

		bottomSide.setSelfView((ImageView) findViewById(R.id.viewMesaRodape));
		bottomSide.setPartnerView((ImageView) findViewById(R.id.viewFotoRodape));
		bottomSide.setHandLayout((LinearLayout) findViewById(R.id.linearTruco));

		if (this.topSide == null)
			this.topSide = new TableView();

		if (this.seat == 1L)
			topSide.setLastUpdate(2L);
		else
			topSide.setLastUpdate(1L);
		topSide.setLayoutMode(3);

		topSide.setFirstCard(TrucoRules.deck.stream()
				.filter(card -> MesaJogoMultiSimplesActivity.isOtherCard1(trick, card)).map(card -> new Card(card.getName(), card.getValue())).findFirst().get());
		topSide.getFirstCard().setView((ImageView) findViewById(R.id.viewCartaTopo1));
		// The opponent's cards are shown as the blank card of the chosen style.
		topSide.getFirstCard().getView().setImageDrawable(getResources().getDrawable(blankCardId));

		topSide.setSecondCard(TrucoRules.deck.stream()
				.filter(card -> MesaJogoMultiSimplesActivity.isOtherCard2(trick, card)).map(card -> new Card(card.getName(), card.getValue())).findFirst().get());
		topSide.getSecondCard().setView((ImageView) findViewById(R.id.viewCartaTopo2));
		topSide.getSecondCard().getView().setImageDrawable(getResources().getDrawable(blankCardId));

		topSide.setThirdCard(TrucoRules.deck.stream()
				.filter(card -> MesaJogoMultiSimplesActivity.isOtherCard3(trick, card)).map(card -> new Card(card.getName(), card.getValue())).findFirst().get());
		topSide.getThirdCard().setView((ImageView) findViewById(R.id.viewCartaTopo3));
		topSide.getThirdCard().getView().setImageDrawable(getResources().getDrawable(blankCardId));

		topSide.setSelfView((ImageView) findViewById(R.id.viewMesaTopo));
		topSide.setPartnerView((ImageView) findViewById(R.id.viewFotoTopo));
		topSide.setOpponentView((ImageView) findViewById(R.id.viewApostaTopo));

		// This device's cards show their faces, loaded from the drawable resource whose name
		// equals the card name.
		cardImage1 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(bottomSide.getFirstCard().getName(), this, "drawable"), this);
		bottomSide.getFirstCard().getView().setImageDrawable(cardImage1);

		// A long press swaps the card for a blank card of value 0 in the same view. Returning
		// false leaves the press unconsumed, so lifting the finger still triggers the click that
		// plays the now blank card.
		bottomSide.getFirstCard().getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				bottomSide.setFirstCard(new Card("carta_limpa_" + cardStyle, 0));
				bottomSide.getFirstCard().setView((ImageView) findViewById(R.id.viewCartaRodape1));
				cardImage1 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(bottomSide.getFirstCard().getName(), MesaJogoMultiSimplesActivity.this, "drawable"), MesaJogoMultiSimplesActivity.this);
				bottomSide.getFirstCard().getView().setImageDrawable(cardImage1);

				return false;
			}
		});

		cardImage2 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(bottomSide.getSecondCard().getName(), this, "drawable"), this);
		bottomSide.getSecondCard().getView().setImageDrawable(cardImage2);

		bottomSide.getSecondCard().getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				bottomSide.setSecondCard(new Card("carta_limpa_" + cardStyle, 0));
				bottomSide.getSecondCard().setView((ImageView) findViewById(R.id.viewCartaRodape2));
				cardImage2 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(bottomSide.getSecondCard().getName(), MesaJogoMultiSimplesActivity.this, "drawable"), MesaJogoMultiSimplesActivity.this);
				bottomSide.getSecondCard().getView().setImageDrawable(cardImage2);

				return false;
			}
		});

		cardImage3 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(bottomSide.getThirdCard().getName(), this, "drawable"), this);
		bottomSide.getThirdCard().getView().setImageDrawable(cardImage3);

		bottomSide.getThirdCard().getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {

				bottomSide.setThirdCard(new Card("carta_limpa_" + cardStyle, 0));
				bottomSide.getThirdCard().setView((ImageView) findViewById(R.id.viewCartaRodape3));
				cardImage3 = TrucoRules.loadCardDrawable(TrucoRules.getResourceId(bottomSide.getThirdCard().getName(), MesaJogoMultiSimplesActivity.this, "drawable"), MesaJogoMultiSimplesActivity.this);
				bottomSide.getThirdCard().getView().setImageDrawable(cardImage3);

				return false;
			}
		});

		bottomSide.getPartnerView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));

		if (this.firstRound)
		{
			firstRound = false;

			// Posted so that startRound runs after the layout pass and can read the card views'
			// positions.
			RelativeLayout mainLayout = ((RelativeLayout)findViewById(R.id.relativeMesaJogoSolo));
			mainLayout.post(new Runnable() {
				@Override
				public void run() {
					startRound(new Runnable() {
						@Override
						public void run() {
							// Only the seat that starts the hand gets its cards and the truco
							// button here. The other seat waits for highlightTurn after the first
							// card is played.
							if (gameState.getStartingSeat() == seat) {
								setCardsEnabled(true);
								findViewById(R.id.btnTruco).setVisibility(View.VISIBLE);
							}
						}
					});
				}
			});
		}
		else
		{
			startRound(new Runnable() {
				@Override
				public void run() {
					// callback runs before the starting seat's cards are enabled; the listener
					// passes null.
					if (callback != null)
						callback.run();

					if (gameState.getStartingSeat() == seat)
					{
						setCardsEnabled(true);
						findViewById(R.id.btnTruco).setVisibility(View.VISIBLE);
					}

				}
			});
		}
	}

	/**
	 * Back opens the pause dialog instead of closing the table.
	 */
	public void onBackPressed() {
		showPauseDialog();

		return;
	}

	/**
	 * Accepts a raise. The stake already rose in showActionResult, so only its label is refreshed
	 * before the Aceita move is sent.
	 */
	public void onClickAceitar(View view) {
		setAcceptPanelVisibility(View.GONE);
		playSound(R.raw.aceitar);
		((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(roundPoints));

		if (seat == 1L)
			gameState.getPlayerOne().setMove(TrucoMove.Aceita);
		else
			gameState.getPlayerTwo().setMove(TrucoMove.Aceita);

		tableRef.setValue(gameState);
		afterRoundDelay();
	}

	/**
	 * Counter-raises: raiseBet moves the stake up and sends Aumenta.
	 */
	public void onClickAumentar(View view) {
		setAcceptPanelVisibility(View.GONE);
		playSound(R.raw.aumentar);
		raiseBet();
	}

	/**
	 * This device folds. The stake steps back one rung and goes to the opponent (team two), and
	 * after 3 s the hand is collected and redealt. The Foge move is sent so the other device
	 * credits the same amount to its own team one.
	 */
	public void onClickFugir(View view) {
		setAcceptPanelVisibility(View.GONE);
		playSound(R.raw.fugir);

		adjustStake(false);
		teamTwoScore += roundPoints;
		((TextView)findViewById(R.id.txtDupla2PontuacaoAtual)).setText(String.valueOf(teamTwoScore));

		clearTable(false, null);

		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						clearTable(true, new Runnable() {
							@Override
							public void run() {
								highlightTurn(gameState.getStartingSeat());
							}
						});

					}
				});
			}
		};

		new Timer().schedule(pendingTask, 3000);

		if (seat == 1L)
			gameState.getPlayerOne().setMove(TrucoMove.Foge);
		else
			gameState.getPlayerTwo().setMove(TrucoMove.Foge);

		tableRef.setValue(gameState);
	}

	/**
	 * Calls truco. At 10–10 the opponent is given 12, ending the game through clearTable.
	 * Otherwise the stake rises from 2 to 4 and Truco is sent, leaving the cards disabled until
	 * the call is answered.
	 */
	public void onClickTruco(View view) {
		trucoState = 1;
		view.setVisibility(View.GONE);
		setCardsEnabled(false);
		playSound(R.raw.aumentar);

		if (teamOneScore == 10 && teamTwoScore == 10)
		{
			teamTwoScore = 12;
			((TextView)findViewById(R.id.txtDupla2PontuacaoAtual)).setText(String.valueOf(teamTwoScore));
			clearTable(false, null);

			pendingTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clearTable(true,  new Runnable() {
								@Override
								public void run() {
									highlightTurn(gameState.getStartingSeat());
								}
							});
						}
					});
				}
			};

			new Timer().schedule(pendingTask, 3000);

		}
		else {
			adjustStake(true);

			if (seat == 1L)
				gameState.getPlayerOne().setMove(TrucoMove.Truco);
			else
				gameState.getPlayerTwo().setMove(TrucoMove.Truco);

			tableRef.setValue(gameState);
		}
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

	}
	/**
	 * Sets up the table in this order: screen, ads, preferences, sounds, card style and photos;
	 * then the table reference and listener from the intent extras; then the deck; and, for seat
	 * 1, the first deal.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mesa_jogo_solo_simples);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Kept so the dialogs' ad views reuse the same request.
		adRequest = new AdRequest.Builder().build();
		AdView mAdView;

		mAdView = findViewById(R.id.adView1);
		mAdView.loadAd(adRequest);

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		rankingJoined = this.prefs.getBoolean("4", false);

		// Allows up to 16 streams. Each sample plays once its load completes, at the volume stored
		// under "1" times 0.1, so the default 5 gives 0.5.
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				float volume = MesaJogoMultiSimplesActivity.this.prefs.getInt("1", 5) * 0.1f;

				streamId = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
			}
		});

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		cardStyle = prefs.getInt("3", 0);
		cardBackId = TrucoRules.getResourceId("baralho_" + cardStyle, this, "drawable");
		blankCardId = TrucoRules.getResourceId("carta_limpa_" + cardStyle, this, "drawable");

		savedPhotoIndex = prefs.getInt("2", 0);

		pickRandomTableImages();

		ImageView imgDeck = findViewById(R.id.viewMonte);
		imgDeck.setImageDrawable(getResources().getDrawable(cardBackId));
		Bundle b = getIntent().getExtras();
		// Extras "6", "7" and "5" carry the table id, seat number and player name.
		tableId = b.getString("6");
		seat = b.getInt("7");
		playerName = b.getString("5");

		// An empty Trick gives the listener a previous state to compare against on its first
		// snapshot.
		this.gameState = new Trick();
		this.database = FirebaseDatabase.getInstance();
		this.tableRef = this.database.getReference("mesas/" + tableId);
		// Firebase delivers snapshots on the main thread, so none arrives before onCreate returns
		// and the deck is ready.
		setupTableListener();

		// Only seat 1's shuffle decides the cards; the other seat uses the deck only to look cards
		// up by name.
		if (TrucoRules.deck == null)
			TrucoRules.buildDeck(this);
		else
		{
			long seed = System.nanoTime();
			Collections.shuffle(TrucoRules.deck, new Random(seed));
		}

		// Dealing starts from the end of the deck.
		this.deckIndex = TrucoRules.deck.size();

		((Button)findViewById(R.id.btnTruco)).setVisibility(View.GONE);

		DatabaseReference playerRef;

		// Seat 1 deals the first hand and writes its name under jogador1; any other seat writes
		// its name under jogador2.
		if(this.seat == 1L)
		{
			dealNewRound();
			playerRef = this.tableRef.child("jogador1");
		}
		else
			playerRef = this.tableRef.child("jogador2");

		playerRef.child("nome").setValue(playerName);
	}

	/**
	 * Removing the node ends the table for both devices; the other device's listener then reads
	 * null and returns early.
	 */
	protected void onDestroy() {
		// The next step of the game waits in pendingTask: it must not run on a closed table.
		if (pendingTask != null) pendingTask.cancel();
		soundPool.release();

		this.tableRef.removeEventListener(this.tableListener);
		this.tableRef.removeValue();
		super.onDestroy();
	}

	/**
	 * Leaving the app opens the pause dialog unless the screen is closing, the ranking flow is
	 * pending, or a dialog is already tracked.
	 */
	protected void onPause() {
		super.onPause();

		if (!isFinishing() && !rankingPending && dialog == null)
			showPauseDialog();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();

		if (!isFinishing() && !rankingPending && dialog == null)
			showPauseDialog();
	}

	/**
	 * Clears both table slots and their highlights. With newRound false it only runs callback.
	 * With newRound true it collects all six hand cards; 1950 ms later it reshuffles, resets round
	 * and stake, and either ends the game at 12 or deals. In that case the callback is not run.
	 */
	public void clearTable(boolean newRound, Runnable callback) {
		bottomSide.getSelfView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
		topSide.getSelfView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
		bottomSide.getSelfView().setImageDrawable(null);
		topSide.getSelfView().setImageDrawable(null);
		bottomSide.setFourthCard(null);
		topSide.setFourthCard(null);

		if (newRound)
		{
			if (getHandsState() > 0)
				playSound(R.raw.dar_cartas_simples);

			// Cards are returned in the same alternating 150 ms steps. Null cards are skipped
			// inside scheduleCollect but keep their time slot.
			scheduleCollect(bottomSide, bottomSide.getFirstCard(), 1);
			scheduleCollect(topSide, topSide.getFirstCard(), 2);
			scheduleCollect(bottomSide, bottomSide.getSecondCard(), 3);
			scheduleCollect(topSide, topSide.getSecondCard(), 4);
			scheduleCollect(bottomSide, bottomSide.getThirdCard(), 5);
			scheduleCollect(topSide, topSide.getThirdCard(), 6);


			pendingTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// A fresh shuffle for each hand. Since dealNewRound returns on any
							// seat but 1, only seat 1's shuffle reaches the table.
							long seed = System.nanoTime();
							Collections.shuffle(TrucoRules.deck, new Random(seed));
							deckIndex = TrucoRules.deck.size();

							roundNumber = 1;
							roundPoints = 2;
							((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(roundPoints));

							// Example: team one at 10 winning a 2-point hand reaches 12, so the
							// dialog shows a win. The scores reset at once, and the next deal
							// waits for restart.
							if (teamOneScore >= 12 || teamTwoScore >= 12)
							{

								showGameOverDialog(teamOneScore < 12 ? false : true, new Runnable() {

									@Override
									public void run() {

										dealNewRound();

									}

								});

								teamOneScore = 0;
								((TextView)findViewById(R.id.txtDupla1PontuacaoAtual)).setText(String.valueOf(teamOneScore));
								teamTwoScore = 0;
								((TextView)findViewById(R.id.txtDupla2PontuacaoAtual)).setText(String.valueOf(teamTwoScore));

							}
							else {
								dealNewRound();
							}

						}
					});

				}
			};

			new Timer().schedule(pendingTask, 1950);
		}
		else
		{
			if (callback != null)
				callback.run();
		}
	}

	public void playSound(int soundResId)
	{
		// Only one sound is tracked: the previous stream is stopped, and its sample unloaded,
		// before the next load. Playback itself starts in onLoadComplete.
		if (streamId > 0)
		{
			soundPool.stop(streamId);
			soundPool.unload(soundId);
		}
		// The returned id is kept so the next call can unload this sample.
		soundId = soundPool.load(this, soundResId, 1);

	}

	/**
	 * Reacts to the opponent's stored move: it shows the move's image for two seconds, then
	 * handles the fold, accept or raise below. Any move other than Truco, Aumenta or Aceita shows
	 * the fold image.
	 */
	public void showActionResult() {

		topSide.getCards();
		getPlayedCards(countCardsOnTable());

		// Seat 1 reads player two's move; any other seat reads player one's.
		TrucoMove opponent = gameState.getPlayerOne().getMove();

		if (seat == 1L)
			opponent = gameState.getPlayerTwo().getMove();

		if (opponent.equals(TrucoMove.Truco)) {
			topSide.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.truco));
		} else if (opponent.equals(TrucoMove.Aumenta)) {
			topSide.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aumentar));
		} else if (opponent.equals(TrucoMove.Aceita)) {
			topSide.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aceitar));
		} else {
			topSide.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.fugir));
		}

		pendingTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						topSide.getOpponentView().setImageDrawable(null);
					}
				});

			}
		};

		new Timer().schedule(pendingTask, 2000);

		// Mirror of onClickFugir: the stake steps back one rung and goes to this device's team
		// one, and the hand is redealt after 3 s.
		if (opponent.equals(TrucoMove.Foge)) {
			adjustStake(false);
			teamOneScore += roundPoints;
			((TextView)findViewById(R.id.txtDupla1PontuacaoAtual)).setText(String.valueOf(teamOneScore));
			clearTable(false, null);

			pendingTask = new TimerTask() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							clearTable(true, new Runnable() {
								@Override
								public void run() {
									highlightTurn(gameState.getStartingSeat());
								}
							});

						}
					});

				}
			};

			new Timer().schedule(pendingTask, 3000);


		} else if (opponent.equals(TrucoMove.Aceita)) {
			((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(roundPoints));

			// If this device had called truco, afterRoundDelay re-enables its cards.
			afterRoundDelay();

		} else if (opponent.equals(TrucoMove.Aumenta) || opponent.equals(TrucoMove.Truco)) {
			// Truco or a raise moves the stake up one rung, matching the sender's own step. At 12
			// nothing is left to raise, so the call is taken as accepted; below 12 the accept,
			// raise and fold panel opens. Example: truco at 2 gives 4 and opens the panel.
			adjustStake(true);
			((TextView)findViewById(R.id.txtPontosRodada)).setText(String.valueOf(roundPoints));

			if (roundPoints >= 12)
				afterRoundDelay();
			else
				setAcceptPanelVisibility(View.VISIBLE);

		}
	}
}
