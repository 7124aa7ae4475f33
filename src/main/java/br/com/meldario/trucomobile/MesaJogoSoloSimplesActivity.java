/*
 * Runs a two-player truco table against the computer: the bottom TableView is the human (player
 * index 1, team 1) and the top one is the computer (index 2, team 2). Each step of play is a
 * TimerTask on a new Timer that re-posts its work to the UI thread, and every scheduling call
 * stores its task in pendingTask, so that field holds the most recently scheduled step. A hand
 * runs startRound (take six cards from the shared deck), then startNewHand (deal animation), then
 * startTurn and playCard for each trick, then RoundEndRunnable and scoreRound. clearTableAndRedeal
 * then either clears the table for the next trick or collects the cards and starts a new hand
 * through RedealRunnable. A truco call pauses play: the caller moves roundStakes up a 2-4-6-10-12
 * ladder, and the other side answers by keeping the stakes, raising them, or conceding.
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

import animation.CardAnimator;

import app.truco.cards.GameConstants;
import app.truco.cards.TrucoRules;

import app.truco.game.Card;
import app.truco.game.TableView;

import com.google.android.gms.ads.AdRequest;

public class MesaJogoSoloSimplesActivity extends Activity {
	/**
	 * Player who leads the hand: 0 until the first startRound, then alternating 1, 2, 1 on each
	 * startRound.
	 */
	int startingPlayer;
	/**
	 * Both TableViews are created once by startRound and refilled every hand; top is the computer
	 * (index 2) and bottom is the human (index 1).
	 */
	TableView topPlayer;
	TableView bottomPlayer;
	/**
	 * Trick within the hand, 1 to 3. scoreRound uses it to pick the result slot and indicator
	 * views; RoundEndRunnable advances it and RedealRunnable resets it to 1.
	 */
	int roundIndex;
	/**
	 * Points the hand is worth. It moves only along 2, 4, 6, 10, 12 through adjustStakes and goes
	 * back to 2 in RedealRunnable.
	 */
	int roundStakes;
	/**
	 * Team 1 is the bottom player and team 2 the top; a score of 12 or more ends the game at the
	 * next redeal.
	 */
	int team1Score;
	int team2Score;
	SharedPreferences preferences;
	/**
	 * Images of the human's three cards; a long press on a card reloads its image.
	 */
	private Drawable cardDrawable1;
	private Drawable cardDrawable2;
	private Drawable cardDrawable3;
	final int firstDelayMs = 5000;
	final int secondDelayMs = 5001;
	/**
	 * Theme number from preference key "3". It becomes the suffix of drawable names, so theme 0
	 * gives "baralho_0" and "carta_limpa_0".
	 */
	private int deckTheme = 0;
	/**
	 * Number of deck cards not yet dealt. startRound deals from the end of the list with
	 * --cardsLeft, and RedealRunnable resets the count to the deck size.
	 */
	int cardsLeft;
	private int deckBackDrawable;
	/**
	 * The open pause or game-over dialog. While it is non-null, onPause and onStop do not open
	 * another one; only Continue and Restart set it back to null.
	 */
	private Dialog dialog;
	private AdRequest adRequest;
	/**
	 * True only until the first startRound, which skips startNewHand because onCreate posts that
	 * first deal itself.
	 */
	private boolean isFirstHand;
	private int blankCardDrawable;
	/**
	 * Index into GameConstants.personIds for the bottom photo, read from preference key "2".
	 */
	private int savedPhotoIndex;
	/**
	 * Copy of preference key "4"; it decides what the game-over ranking button does.
	 */
	private boolean rankingJoined;
	/**
	 * Result of each trick as "E", "D1G" or "D2G", or "" when neither side was flagged; written by
	 * scoreRound.
	 */
	private String roundOneResult;
	private String roundTwoResult;
	private String roundThreeResult;
	TimerTask pendingTask;
	private boolean wonGame;
	/**
	 * While true, onPause and onStop do not open the pause dialog.
	 */
	private boolean gameOverShown;
	/**
	 * Set only when the computer calls truco in playCard. Together with trucoCaller it tells
	 * resumeTurnAfterTruco who plays next, and playCard clears both.
	 */
	private boolean trucoCalled;
	/**
	 * 0 for no caller, 1 after the human's truco button, or the computer's index when it calls.
	 */
	private int trucoCaller;
	SoundPool soundPool;
	/**
	 * Sample loaded by the last playSound call; the next call unloads it.
	 */
	int soundId;
	final boolean usesSoundPool = true;
	/**
	 * Stream of the last sound started; stays -1 until the first sample finishes loading.
	 */
	int playingStreamId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Game state is reset before super.onCreate, so each new activity starts at 0-0 with
		// stakes 2 and the first hand pending.
		roundOneResult = "";
		roundTwoResult = "";
		roundThreeResult = "";
		trucoCalled = false;
        trucoCaller = 0;
		startingPlayer = 0;
		roundIndex = 1;
		roundStakes = 2;
		team1Score = 0;
		team2Score = 0;
		isFirstHand = true;

        super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mesa_jogo_solo_simples);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		adRequest = new AdRequest.Builder().build();
		AdView mAdView = this.findViewById(R.id.adView1);
		mAdView.loadAd(adRequest);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.rankingJoined = preferences.getBoolean("4", false);

		// Up to 16 streams on the music stream. playSound only loads a sample, and the listener
		// below plays each one as soon as it has loaded.
		soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 100);

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Volume is preference "1" times 0.1, so the default of 5 plays at 0.5 on both
				// channels.
				float vol = preferences.getInt("1", 5) * 0.1f;
				// The stream id lets the next playSound stop this sound.
				playingStreamId = soundPool.play(sampleId, vol, vol, 1, 0, 1);
			}
		});

		// Hardware volume keys then adjust the music stream, which is the one these sounds use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		this.deckTheme = preferences.getInt("3", 0);
		final String packName = "baralho_" + deckTheme;
		this.deckBackDrawable = TrucoRules.getResourceId(packName, this, "drawable");

		final String blankName = "carta_limpa_" + deckTheme;
		this.blankCardDrawable = TrucoRules.getResourceId(blankName, this, "drawable");

		// Photo slot 0 uses the saved choice; loadRandomPhotos picks a different photo for the top
		// player.
		this.savedPhotoIndex = preferences.getInt("2", 0);
		loadRandomPhotos();

		((ImageView) this.findViewById(R.id.viewMonte)).setImageDrawable(this.getResources().getDrawable(deckBackDrawable));
		
		// TrucoRules.deck is a class-level field shared by every instance of this activity, so a
		// later game only reshuffles it.
		if (TrucoRules.deck == null) {
			TrucoRules.buildDeck(this);
		} else {
			long seed = System.nanoTime();
			Collections.shuffle(TrucoRules.deck, new Random(seed));
		}
		this.cardsLeft = TrucoRules.deck.size();
		
		((Button) this.findViewById(R.id.btnTruco)).setVisibility(View.GONE);

		// Sets up the first hand's cards and views. isFirstHand makes startRound skip the
		// animation, which runs from the runnable posted below.
		startRound(null);
		RelativeLayout mainLayout = findViewById(R.id.relativeMesaJogoSolo);
		// Queued on the UI thread so the deal starts after onCreate returns; startNewHand reads
		// the positions of the card views.
		mainLayout.post(new Runnable() {
			@Override
			public void run() {
				startNewHand(new Runnable() {
					@Override
					public void run() {
						// After the first deal the human always leads, because the first
						// startRound moved startingPlayer from 0 to 1.
						setCardsEnabled(true);
						final Button btnTruco = findViewById(R.id.btnTruco);
						btnTruco.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**
	 * Sets GameConstants.enabled to true whenever this activity closes through finish().
	 */
	public void finish() {
		GameConstants.enabled = true;
		super.finish();
	}

	/**
	 * Opens the pause dialog unless the activity is closing, gameOverShown is set, or a dialog is
	 * already open. onStop runs the same check, and dialog != null keeps it from opening a second
	 * copy.
	 */
	protected void onPause() {
		super.onPause();
		if (!isFinishing() && !gameOverShown && dialog==null) {
			showPauseDialog();
		}
	}

	protected void onStop() {
		super.onStop();
		if (!isFinishing() && !gameOverShown && dialog==null) {
			showPauseDialog();
		}
	}

	protected void onDestroy() {
		// The next step of the game waits in pendingTask: it must not run on a closed table.
		if (pendingTask != null) pendingTask.cancel();
		// Frees every loaded sample, so playSound must not be called after this.
		soundPool.release();
		super.onDestroy();
	}
	
	/**
	 * Back never leaves the screen directly; it opens the pause dialog, and that dialog's exit
	 * button calls finish.
	 */
	public void onBackPressed() {
		showPauseDialog();
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Builds a full-screen dialog that cannot be cancelled and stores it in dialog. Only Continue
	 * sets the field back to null; exit dismisses it and finishes, and the other two buttons open
	 * WebViewActivity with "CONTROLES" or "REGRAS" while the dialog stays open.
	 */
	public void showPauseDialog() {
		dialog = new Dialog(this, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_pause_jogo);

		AdView mAdView = dialog.findViewById(R.id.adView1);
		mAdView.loadAd(adRequest);

		Button btnSair = dialog.findViewById(R.id.btnSair);
		btnSair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so a second tap cannot run finish again.
				v.setEnabled(false);
				dialog.dismiss();
				finish();
			}
		});

		Button btnContinuar = dialog.findViewById(R.id.btnContinuar);
		btnContinuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog!=null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		Button btnControles = dialog.findViewById(R.id.btnControles);
		btnControles.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				v.setEnabled(false);
				Intent it = new Intent(MesaJogoSoloSimplesActivity.this, WebViewActivity.class);
				Bundle b = new Bundle();
				b.putString("HTML", "CONTROLES");
				it.putExtras(b);
				MesaJogoSoloSimplesActivity.this.startActivity(it);
			}
		});

		Button btnRegras = dialog.findViewById(R.id.btnRegras);
		btnRegras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				v.setEnabled(false);
				Intent it = new Intent(MesaJogoSoloSimplesActivity.this, WebViewActivity.class);
				Bundle b = new Bundle();
				b.putString("HTML", "REGRAS");
				it.putExtras(b);
				MesaJogoSoloSimplesActivity.this.startActivity(it);
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Shows the win or loss title and offers restart, ranking and exit; r is the next-hand action,
	 * and only Restart runs it.
	 */
	public void showGameOverDialog(final boolean win, final Runnable r) {
		dialog = new Dialog(this, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_encerra_jogo);

		AdView mAdView = dialog.findViewById(R.id.adView1);
		mAdView.loadAd(adRequest);

		TextView lblTituloEncerra = dialog.findViewById(R.id.lblTituloEncerra);
		lblTituloEncerra.setText(getString(win ? R.string.lbl_jogo_ganhou : R.string.lbl_jogo_perdeu));

		Button btnReiniciar = dialog.findViewById(R.id.btnReiniciar);
		btnReiniciar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restart clears gameOverShown and runs r before dismissing; RedealRunnable passes
				// a NextRoundRunnable, which starts a fresh hand.
				gameOverShown = false;
				r.run();
				v.setEnabled(false);
				if (dialog!=null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});

		final Button btnRanking = dialog.findViewById(R.id.btnRanking);
		btnRanking.setText(getString(this.rankingJoined ? R.string.btn_ranking : R.string.btn_participar_ranking));
		btnRanking.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap while not joined only saves the join in preference "4" and changes
				// the button label; later taps open FormRankingActivity.
				if (!rankingJoined) {
					if (win) wonGame = true;
					gameOverShown = true;
					preferences.edit().putBoolean("4", true).commit();
					rankingJoined = true;
					btnRanking.setText(getString(R.string.btn_ranking));
				} else {
					Intent it = new Intent(MesaJogoSoloSimplesActivity.this, FormRankingActivity.class);
					MesaJogoSoloSimplesActivity.this.startActivity(it);
				}
			}
		});

		Button btnSair = dialog.findViewById(R.id.btnSair);
		btnSair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				dialog.dismiss();
				finish();
			}
		});

		dialog.show();
	}
	
	/**
	 * Deals are spaced 150 ms per order, so orders 1 to 6 fire from 150 to 900 ms after the call;
	 * each call replaces pendingTask.
	 */
	public void scheduleDeal(TableView side, Card card, int order) {
		pendingTask = new DealTask(this, side, card);
		new Timer().schedule(pendingTask, 150 * order);
	}
	
	/**
	 * Animates the deal of the hands that startRound already set up. Positions are read from the
	 * first card views and all six cards are hidden. After 500 ms, six deal steps alternate bottom
	 * and top, and finished runs on the UI thread 1950 ms after that, well past the last deal at
	 * 900 ms.
	 */
	public void startNewHand(final Runnable finished) {
		// store positions of cards
		bottomPlayer.setPositions(CardAnimator.computeBottomPositions(this, bottomPlayer.getFirstCard().getView()));
		topPlayer.setPositions(CardAnimator.computeTopPositions(this, topPlayer.getFirstCard().getView()));
		
		bottomPlayer.positionSelfView(this);
		topPlayer.positionSelfView(this);
		
		bottomPlayer.positionView(this, findViewById(R.id.viewFotoRodape));
		topPlayer.positionView(this, findViewById(R.id.linearLayout1));
		
		// hide cards
		bottomPlayer.getFirstCard().getView().setVisibility(View.GONE);
		bottomPlayer.getSecondCard().getView().setVisibility(View.GONE);
		bottomPlayer.getThirdCard().getView().setVisibility(View.GONE);
		// The human's cards stay disabled until the caller's finished action enables them.
		setCardsEnabled(false);
		
		topPlayer.getFirstCard().getView().setVisibility(View.GONE);
		topPlayer.getSecondCard().getView().setVisibility(View.GONE);
		topPlayer.getThirdCard().getView().setVisibility(View.GONE);
		
		// start distribution
		pendingTask = new TimerTask() {
			@Override
			public void run() {
				MesaJogoSoloSimplesActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						playSound(R.raw.dar_cartas_simples);
						scheduleDeal(bottomPlayer, bottomPlayer.getFirstCard(), 1);
						scheduleDeal(topPlayer, topPlayer.getFirstCard(), 2);
						scheduleDeal(bottomPlayer, bottomPlayer.getSecondCard(), 3);
						scheduleDeal(topPlayer, topPlayer.getSecondCard(), 4);
						scheduleDeal(bottomPlayer, bottomPlayer.getThirdCard(), 5);
						scheduleDeal(topPlayer, topPlayer.getThirdCard(), 6);
						
						pendingTask = new TimerTask() {
							public void run() {
								MesaJogoSoloSimplesActivity.this.runOnUiThread(new Runnable() { 
									public void run() {
										if (finished != null) finished.run();	
									};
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
	 * Uses the same 150 ms spacing as scheduleDeal, but for the animation that collects cards back
	 * to the deck.
	 */
	public void scheduleCollect(TableView side, Card card, int order) {
		pendingTask = new CollectTask(this, card, side);
		new Timer().schedule(pendingTask, 150 * order);
	}

	/**
	 * Clears both played-card slots and their highlights. With doRedeal it collects the six hand
	 * cards over 900 ms, and at 1950 ms a RedealTask reshuffles and starts a new hand, passing
	 * finished on to startRound. Without doRedeal, finished runs at once on the calling thread.
	 */
	public void clearTableAndRedeal(final boolean doRedeal, final Runnable finished) {
		bottomPlayer.getSelfView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
		topPlayer.getSelfView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
		bottomPlayer.getSelfView().setImageDrawable(null);
		topPlayer.getSelfView().setImageDrawable(null);
		bottomPlayer.setFourthCard(null);
		topPlayer.setFourthCard(null);

		if (doRedeal) {
			// collect the cards back to the deck
			if (hasCardsRemaining() > 0) {
				// The collect sound plays only when at least one hand slot still holds a card.
				playSound(R.raw.dar_cartas_simples);	
			}
			scheduleCollect(bottomPlayer, bottomPlayer.getFirstCard(), 1);
			scheduleCollect(topPlayer, topPlayer.getFirstCard(), 2);
			scheduleCollect(bottomPlayer, bottomPlayer.getSecondCard(), 3);
			scheduleCollect(topPlayer, topPlayer.getSecondCard(), 4);
			scheduleCollect(bottomPlayer, bottomPlayer.getThirdCard(), 5);
			scheduleCollect(topPlayer, topPlayer.getThirdCard(), 6);
			pendingTask = new RedealTask(this, finished);
			new Timer().schedule(pendingTask, 1950);
		} else if (finished != null) {
			finished.run();
		}
	}
	
	/**
	 * Shows or hides the controls for keeping the stakes, raising and conceding together. The
	 * raise control stays hidden at stakes 12, where adjustStakes cannot go higher.
	 */
	public void setTrucoButtonsVisibility(final int visibility) {
		View view = findViewById(R.id.viewAumentar);
		if (roundStakes >= 12) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(visibility);
		}
		LinearLayout layout = findViewById(R.id.linearAceitarFugir);
		layout.setVisibility(visibility);
		view = findViewById(R.id.viewAceitar);
		view.setVisibility(visibility);
		view = findViewById(R.id.viewFugir);
		view.setVisibility(visibility);
	}
	
	/**
	 * Moves one step along 2, 4, 6, 10, 12: raising from 6 gives 10, lowering from 10 gives 6.
	 * Raising at 12, lowering at 2, or any value off the ladder leaves roundStakes unchanged.
	 */
	public void adjustStakes(final boolean increase) {
		if (increase) {
			if (roundStakes == 2) {
				roundStakes = 4;
			} else if (roundStakes == 4) {
				roundStakes = 6;
			} else if (roundStakes == 6) {
				roundStakes = 10;
			} else if (roundStakes == 10) {
				roundStakes = 12;
			}
		} else {
			// Lowering is used when a side concedes, so the winner gets the stake from before the
			// last raise, for example 4 back to 2.
			if (roundStakes == 4) {
				roundStakes = 2;
			} else if (roundStakes == 6) {
				roundStakes = 4;
			} else if (roundStakes == 10) {
				roundStakes = 6;
			} else if (roundStakes == 12) {
				roundStakes = 10;
			}
		}
	}
	
	/**
	 * The human's raise in answer to the computer: stakes move up one step and the label updates.
	 * At 12 the computer cannot answer, so play resumes. Otherwise the computer answers through
	 * handleOpponentTruco after 2000 ms, once its earlier icon is cleared.
	 */
	public void raiseTruco() {
		adjustStakes(true);
		TextView txtPontosRodada = this.findViewById(R.id.txtPontosRodada);
		txtPontosRodada.setText(String.valueOf(roundStakes));
		if (roundStakes >= 12) {
			resumeTurnAfterTruco();
		} else {
			pendingTask = new TimerTask() {
				public void run() {
					MesaJogoSoloSimplesActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							topPlayer.getOpponentView().setImageDrawable(null);
							handleOpponentTruco();
						}
					});
				}
			};
			new Timer().schedule(pendingTask, 2000);
		}
	}

	/**
	 * Click handler for the human's card views. It plays the card as player 1, then disables the
	 * hand and hides the truco button so neither can be used again this turn.
	 */
	public void OnClickCarta(View v) {
		playSound(R.raw.jogar_carta);
		playCard(1, v);
		setCardsEnabled(false);

		Button btnTruco = this.findViewById(R.id.btnTruco);
		if (btnTruco.getVisibility() == View.VISIBLE) {
			btnTruco.setVisibility(View.GONE);
		}
	}

	/**
	 * Plays one card for playerIndex and then moves the game on. The computer (index 2) may call
	 * truco instead of playing, while the human (index 1) plays the tapped view. Afterwards the
	 * trick ends if both players have played; otherwise the other player's turn starts.
	 */
	public void playCard(final int playerIndex, View v) {
		// Any truco exchange ends once a card is played.
		trucoCalled = false;
		trucoCaller = 0;
		TableView player;
		
		if (playerIndex > 1) {
			player = getPlayer(playerIndex);
			Card[] ownPlayerCards = player.getCards();

			// The cards already on the table this trick (0 or 1 at this point) and an empty
			// removed list feed the computer's choices.
			Card[] tableCards = this.collectPlayedCards(this.countTableCards());
			Card[] removedCards = new Card[0];
			
			// should play or call truco?
			if (roundStakes == 2 && (team1Score != 10 || team2Score != 10)) {
				// At stakes 2 the computer first asks chooseResponse. "AC" or "AU" makes it call
				// truco instead of playing: the stakes rise to 4, and the game waits for the human
				// to answer with the buttons.
				String opponentPlay = TrucoRules.chooseResponse(ownPlayerCards, tableCards, removedCards);
				if (opponentPlay.equals("AC") || opponentPlay.equals("AU")) {
					trucoCaller = playerIndex;

					trucoCalled = true;
					player.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.truco));

					this.adjustStakes(true);

					setTrucoButtonsVisibility(View.VISIBLE);
					pendingTask = new TimerTask() {
						public void run() {
							MesaJogoSoloSimplesActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									topPlayer.getOpponentView().setImageDrawable(null);
								}
							});
						}
					};
					new Timer().schedule(pendingTask, 2000);
					// No card is played now; resumeTurnAfterTruco calls playCard again for this
					// player once the call is accepted.
					return;
				}
			}
			
			Card card = TrucoRules.chooseCard(ownPlayerCards, tableCards, removedCards);
			// if no card was chosen, fall back to the card at the hand's count
			if (card == null) card = player.cardAt(player.countCards());
			// The fourth-card slot holds this trick's played card; countTableCards,
			// collectPlayedCards and RoundEndRunnable read it.
			player.setFourthCard(card);
				
			playSound(R.raw.jogar_carta);
			CardAnimator.playCardAnimation(this, player, card, 500, player.getPositions()[0], player.getPositions()[1]);
			
		} else {
			// Stays 0 if the view matches none of the three card ids.
			int playedCardIndex = 0;

			// find which card was tapped
			if (v.getId() == R.id.viewCartaRodape1) {
				playedCardIndex = 1;
			}
			else if (v.getId() == R.id.viewCartaRodape2) {
				playedCardIndex = 2;
			}
			else if (v.getId() == R.id.viewCartaRodape3) {
				playedCardIndex = 3;
			}
			player = bottomPlayer;
			Card card = player.cardAt(playedCardIndex);
			player.setFourthCard(card);
			
			CardAnimator.moveCardFromHand(this, player, player.cardAt(playedCardIndex), 500, player.getPositions()[0], player.getPositions()[1]);
		}
		
		// The trick is over once the second player has played: the human after a computer lead
		// (startingPlayer 2, playerIndex 1) or the computer after a human lead (startingPlayer 1,
		// playerIndex 2). For example, startingPlayer 1 and playerIndex 1 match neither case, so
		// startTurn(2) runs.
		if (startingPlayer == playerIndex +1 || startingPlayer == 1 && (playerIndex >= 2)) {
			pendingTask = new RoundEndTask(this); 
			new Timer().schedule(pendingTask, 500);
		} else {
			// Any index of 2 or more passes the turn back to the human.
			if (playerIndex >= 2) { 
				startTurn(1);
			} else {
				startTurn(playerIndex + 1);
			}
		}
	}

	/**
	 * Highlights the photo of the player to move. The computer plays through a TurnTask after 2000
	 * ms; the human gets enabled cards, the truco button while stakes are still 2, and the turn
	 * sound.
	 */
	public void startTurn(int playerIndex) {
		this.bottomPlayer.getPartnerView().setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
		this.topPlayer.getPartnerView().setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
		
		View partnerView = this.getPlayer(playerIndex).getPartnerView();
		partnerView.setBackgroundColor(this.getResources().getColor(R.color.amarelo_transparente));
		
		if (playerIndex > 1) {
			pendingTask = new TurnTask(this, playerIndex);
			new Timer().schedule(pendingTask, 2000);
		} else {
			setCardsEnabled(true);
			Button btnTruco = findViewById(R.id.btnTruco);
			if (roundStakes == 2 && (team1Score != 10 || team2Score != 10)) {
				btnTruco.setVisibility(View.VISIBLE);
			}
			playSound(R.raw.sua_vez);
		}
	}

	/**
	 * Enables or disables only the human's three card views, skipping any TableView or card that
	 * is missing.
	 */
	public void setCardsEnabled(boolean enable) {
		if (bottomPlayer != null && bottomPlayer.getFirstCard() != null) 
			bottomPlayer.getFirstCard().getView().setEnabled(enable);
		if (bottomPlayer != null && bottomPlayer.getSecondCard() != null) 
			bottomPlayer.getSecondCard().getView().setEnabled(enable);
		if (bottomPlayer != null && bottomPlayer.getThirdCard() != null) 
			bottomPlayer.getThirdCard().getView().setEnabled(enable);
	}

	/**
	 * The computer's answer to a human truco or raise. chooseResponse returns "AU" (raise one
	 * step), "AC" (keep the stakes), or anything else, which is handled as "FU" (concede); the
	 * matching icon shows for 2000 ms. Conceding lowers the stakes one step, credits team 1 and
	 * deals a new hand 3000 ms later. "AC" resumes play, and "AU" hands the choice back to the
	 * human unless the stakes reached 12.
	 */
	public void handleOpponentTruco() {

		TableView opPlayer = topPlayer;
		Card[] ownPlayerCards = opPlayer.getCards();

		Card[] tableCards = this.collectPlayedCards(this.countTableCards());
		Card[] removedCards = new Card[0];
		
		String opponentPlay = TrucoRules.chooseResponse(ownPlayerCards, tableCards, removedCards);

		if (opponentPlay.equals("AU")) {
			opPlayer.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aumentar));
		}
		else if (opponentPlay.equals("AC")) {
			opPlayer.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.aceitar));
		}
		else {
			opPlayer.getOpponentView().setImageDrawable(getResources().getDrawable(R.drawable.fugir));
		}

		if (opponentPlay.equals("AU")) {
			opponentPlay = "AU";
		}
		else if (opponentPlay.equals("AC")) {
			opponentPlay = "AC"; 
		}
		else {
			opponentPlay = "FU";
		}
		
		pendingTask = new TimerTask() {
			public void run() {
				MesaJogoSoloSimplesActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						topPlayer.getOpponentView().setImageDrawable(null);
					}
				});
			}
		};
		new Timer().schedule(pendingTask, 2000);
		if (opponentPlay.equals("FU")) {
			this.adjustStakes(false);
			// Example: the human raised to 6 and the computer concedes, so the stakes drop to 4
			// and team 1 gains 4.
			team1Score += roundStakes;
			TextView txtDupla1PontuacaoAtual = findViewById(R.id.txtDupla1PontuacaoAtual);
			txtDupla1PontuacaoAtual.setText(String.valueOf(team1Score));
			// This first call only clears the played cards and highlights. The delayed second call
			// collects and redeals, and its startTurn then uses the leader chosen by the new
			// startRound.
			clearTableAndRedeal(false, null);
			pendingTask = new TimerTask() {
				public void run() {
					MesaJogoSoloSimplesActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							clearTableAndRedeal(true, new Runnable() {
								public void run() {
									startTurn(startingPlayer);
								}
							});
						}
					});
				}
			};
			new Timer().schedule(pendingTask, 3000);
			
		} else if (opponentPlay.equals("AC")) {
			TextView txtPontosRodada = this.findViewById(R.id.txtPontosRodada);
			txtPontosRodada.setText(String.valueOf(roundStakes));
			resumeTurnAfterTruco();
		} else if (opponentPlay.equals("AU")) {
			this.adjustStakes(true);
			TextView txtPontosRodada = this.findViewById(R.id.txtPontosRodada);
			txtPontosRodada.setText(String.valueOf(roundStakes));
			if (roundStakes < 12) {
				this.setTrucoButtonsVisibility(View.VISIBLE);
			} else {
				resumeTurnAfterTruco();
			}
		} 
	}

	public void resumeTurnAfterTruco() {
		// if last caller is the player, just wait for card
		// otherwise allow opponent play and stop
		if (trucoCalled && trucoCaller != 1) { 
			pendingTask = new TimerTask() {
				public void run() {
					MesaJogoSoloSimplesActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							playCard(trucoCaller, null);
						} 
					});				
				}
			};
			new Timer().schedule(pendingTask, 2000);
		} else if (trucoCaller == 1) {
			// trucoCaller 1 comes only from onClickTruco, which had disabled the hand.
			this.setCardsEnabled(true);
		}
	}
	
	public int countTableCards() {
		return (this.bottomPlayer.getFourthCard() != null ? 1 : 0) + (this.topPlayer.getFourthCard() != null ? 1 : 0);
	}
	
	/**
	 * Any index other than 1 or 2 gives null.
	 */
	public TableView getPlayer(int playerIndex) {
		return playerIndex == 1 ? bottomPlayer : playerIndex == 2 ? topPlayer : null;
	}
	
	/**
	 * Returns 1 if any of the six hand slots holds a card, otherwise 0.
	 */
	public int hasCardsRemaining() {
		return bottomPlayer.getFirstCard() != null || topPlayer.getFirstCard() != null
				|| bottomPlayer.getSecondCard() != null || topPlayer.getSecondCard() != null
				|| bottomPlayer.getThirdCard() != null || topPlayer.getThirdCard() != null ? 1 : 0;
	}
	
	/**
	 * Fills the two photo views from GameConstants.personIds. Slot 0 is savedPhotoIndex, and slot
	 * 1 is drawn at random until it differs from slot 0.
	 */
	public void loadRandomPhotos() {
		final int photoCount = 2;
		int[] randomPersonIds;
		int i, nextRandom;

		randomPersonIds = new int[photoCount];
		randomPersonIds[0] = savedPhotoIndex;
		
		for (i = 1; i < photoCount; i++) {
			while (randomPersonIds[i] == 0) {
				// The (int) cast truncates toward zero, so with n ids the value runs from 1 to n-1
				// and index 0 is never drawn; for example, n = 5 gives 1 to 4.
				nextRandom = (int) (Math.random() * GameConstants.personIds.length - 1) + 1;
				if (nextRandom > 0) {
					if (nextRandom == randomPersonIds[0] || nextRandom == randomPersonIds[1]) {
						randomPersonIds[i] = 0;
					} else {
						randomPersonIds[i] = nextRandom;
					}
				}
			}
		}
		ImageView viewFotoRodape = this.findViewById(R.id.viewFotoRodape);
		viewFotoRodape.setImageDrawable(this.getResources().getDrawable(GameConstants.personIds[randomPersonIds[0]]));
		ImageView viewFotoTopo = this.findViewById(R.id.viewFotoTopo);
		viewFotoTopo.setImageDrawable(this.getResources().getDrawable(GameConstants.personIds[randomPersonIds[1]]));
	}

	/**
	 * Records the trick result and colours the two indicators for roundIndex. It decides whether
	 * the hand is settled and, if so, adds roundStakes to the winner's score; it returns true when
	 * the hand is settled.
	 */
	public boolean scoreRound(boolean won1, boolean won2) {
		boolean roundScored;
		boolean roundIsTied;
		// "E" marks a tied round, "D1G"/"D2G" a round won by team 1/team 2
		String result = "";
		// The indicator views are found by name, so roundIndex 2 gives viewDupla1Rodada2 and
		// viewDupla2Rodada2.
		final View viewDupla1Rodada = this.findViewById(TrucoRules.getResourceId("viewDupla1Rodada" + String.valueOf(roundIndex), this, "id"));
		final View viewDupla2Rodada = this.findViewById(TrucoRules.getResourceId("viewDupla2Rodada" + String.valueOf(roundIndex), this, "id"));
		// Both flags set means both cards tied as strongest; neither flag set leaves result as "".
		roundIsTied = won1 && won2;
		if (roundIsTied) {
			viewDupla1Rodada.setBackgroundColor(getResources().getColor(R.color.amarelo));
			viewDupla2Rodada.setBackgroundColor(getResources().getColor(R.color.amarelo));
			result = "E";
		} else if (won1) { 
			viewDupla1Rodada.setBackgroundColor(getResources().getColor(R.color.verde));
			viewDupla2Rodada.setBackgroundColor(getResources().getColor(R.color.vermelho));
			result = "D1G";
		} else if (won2){
			viewDupla1Rodada.setBackgroundColor(getResources().getColor(R.color.vermelho));
			viewDupla2Rodada.setBackgroundColor(getResources().getColor(R.color.verde));
			result = "D2G";
		}
		roundScored = false;
		// Round 1 never settles the hand.
		if (this.roundIndex == 1) {
			this.roundOneResult = result;
		} else if (this.roundIndex == 2) {
			this.roundTwoResult = result;
			// Round 2 settles the hand when the same team won both tricks, or when exactly one of
			// the two tricks tied; for example, round 1 "D1G" and round 2 "E" give "D1G". Two ties
			// or a split go on to round 3.
			if (this.roundOneResult == result && this.roundOneResult != "E") {
				roundScored = true;
			} else if (this.roundOneResult != result && (this.roundOneResult == "E" || result == "E")) {
				if (this.roundOneResult != "E") {
					roundScored = true;
					result = this.roundOneResult;
				} else {
					roundScored = true;
				}
			}
		} else if (this.roundIndex == 3) {
			this.roundThreeResult = result;
			// Round 3 always decides. All three tied goes to team 2 when startingPlayer is 1, and
			// to team 1 otherwise. Ties in rounds 2 and 3 go to round 1's winner, and so does a tie
			// in round 3 alone.
			if (this.roundOneResult == "E" && this.roundTwoResult == "E" && result == "E") {
				result = startingPlayer == 1 || startingPlayer == 3 ? "D2G" : "D1G";
			} else if (this.roundTwoResult == "E" && result == "E") {
				result = this.roundOneResult;
			} else if (result == "E") {
				result = this.roundOneResult;
			}
			this.roundThreeResult = result;
			roundScored = true;
		}
		// Example: result "D2G" at stakes 4 adds 4 to team2Score.
		if (roundScored) {
			if (result == "D1G") {
				team1Score += roundStakes;
				TextView txtDupla1PontuacaoAtual = findViewById(R.id.txtDupla1PontuacaoAtual);
				txtDupla1PontuacaoAtual.setText(String.valueOf(team1Score));
			}
			else if (result == "D2G") {
				team2Score += roundStakes;
				TextView txtDupla2PontuacaoAtual = findViewById(R.id.txtDupla2PontuacaoAtual);
				txtDupla2PontuacaoAtual.setText(String.valueOf(team2Score));
			}
		}
		return roundScored;
	}

	public Card[] collectPlayedCards(int tableCardCount) {
		int auxIndex = 0;
		// tableCardCount must equal countTableCards; a smaller count overflows the array and a
		// larger one leaves null slots at the end.
		Card tableCards[] = new Card[tableCardCount];
		if (this.bottomPlayer.getFourthCard() != null) {
			tableCards[auxIndex++] = this.bottomPlayer.getFourthCard();
		}
		if (this.topPlayer.getFourthCard() != null) {
			tableCards[auxIndex++] = this.topPlayer.getFourthCard();
		}
		return tableCards;
	}
	
	/**
	 * Starts a hand. It passes the lead to the other player, resets the indicators, shows the
	 * stakes, disables the hand and hides the truco controls, then deals three cards to each side
	 * from the end of the shared deck. After the first hand it also runs startNewHand, and
	 * finished runs after that animation.
	 */
	public void startRound(final Runnable finished) {

		// startingPlayer goes from 0 to 1, from 1 to 2 and from 2 to 1.
		if (this.startingPlayer == 2) {
			this.startingPlayer = 1;
		} else {
			this.startingPlayer++;
		}

		findViewById(R.id.viewDupla1Rodada1).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla1Rodada2).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla1Rodada3).setBackgroundColor(getResources().getColor(R.color.cinza));
		
		findViewById(R.id.viewDupla2Rodada1).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla2Rodada2).setBackgroundColor(getResources().getColor(R.color.cinza));
		findViewById(R.id.viewDupla2Rodada3).setBackgroundColor(getResources().getColor(R.color.cinza));
		
		final TextView txtPontosRodada = this.findViewById(R.id.txtPontosRodada);
		txtPontosRodada.setText(String.valueOf(roundStakes));
		
		setCardsEnabled(false);
		
		setTrucoButtonsVisibility(View.GONE);

		// The TableViews are built only once; later hands overwrite their cards and views.
		if (bottomPlayer == null) bottomPlayer = new TableView();
		bottomPlayer.setLayoutMode(1);
		// Pre-decrement deals from the end of the list: with cardsLeft at 40, bottom takes indices
		// 39, 38 and 37, and top takes 36, 35 and 34.
		bottomPlayer.setFirstCard(TrucoRules.deck.get(--this.cardsLeft));
		bottomPlayer.getFirstCard().setView((ImageView) this.findViewById(R.id.viewCartaRodape1));
		bottomPlayer.setSecondCard(TrucoRules.deck.get(--this.cardsLeft));
		bottomPlayer.getSecondCard().setView((ImageView) this.findViewById(R.id.viewCartaRodape2));
		bottomPlayer.setThirdCard(TrucoRules.deck.get(--this.cardsLeft));
		bottomPlayer.getThirdCard().setView((ImageView) this.findViewById(R.id.viewCartaRodape3));
		bottomPlayer.setSelfView((ImageView) findViewById(R.id.viewMesaRodape));
		bottomPlayer.setPartnerView((ImageView) findViewById(R.id.viewFotoRodape));
		bottomPlayer.setHandLayout((LinearLayout) findViewById(R.id.linearTruco));
		
		if (topPlayer == null) topPlayer = new TableView();
		topPlayer.setLayoutMode(3);
		topPlayer.setFirstCard(TrucoRules.deck.get(--this.cardsLeft));
		topPlayer.getFirstCard().setView((ImageView) this.findViewById(R.id.viewCartaTopo1));
		// The computer's cards are shown with the theme's blank card drawable.
		topPlayer.getFirstCard().getView().setImageDrawable(getResources().getDrawable(blankCardDrawable));
		topPlayer.setSecondCard(TrucoRules.deck.get(--this.cardsLeft));
		topPlayer.getSecondCard().setView((ImageView) this.findViewById(R.id.viewCartaTopo2));
		topPlayer.getSecondCard().getView().setImageDrawable(getResources().getDrawable(blankCardDrawable));
		topPlayer.setThirdCard(TrucoRules.deck.get(--this.cardsLeft));
		topPlayer.getThirdCard().setView((ImageView) this.findViewById(R.id.viewCartaTopo3));
		topPlayer.getThirdCard().getView().setImageDrawable(getResources().getDrawable(blankCardDrawable));
		topPlayer.setSelfView((ImageView) findViewById(R.id.viewMesaTopo));
		topPlayer.setPartnerView((ImageView) findViewById(R.id.viewFotoTopo));
		topPlayer.setOpponentView((ImageView) findViewById(R.id.viewApostaTopo));

		// show the player's cards and add long-press listeners
		int cardResourceId = 0;

		cardResourceId = TrucoRules.getResourceId(bottomPlayer.getFirstCard().getName(), this, "drawable");
		cardDrawable1 = TrucoRules.loadCardDrawable(cardResourceId, this);
		bottomPlayer.getFirstCard().getView().setImageDrawable(cardDrawable1);
		// A long press replaces this card with a new Card named "carta_limpa_" plus the theme,
		// built with 0, and redraws it. Returning false reports the long press as not consumed.
		bottomPlayer.getFirstCard().getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				bottomPlayer.setFirstCard(new Card("carta_limpa_" + deckTheme, 0));
				bottomPlayer.getFirstCard().setView((ImageView) findViewById(R.id.viewCartaRodape1));
				int cardResourceId1 = TrucoRules.getResourceId(bottomPlayer.getFirstCard().getName(), MesaJogoSoloSimplesActivity.this, "drawable");
				cardDrawable1 = TrucoRules.loadCardDrawable(cardResourceId1, MesaJogoSoloSimplesActivity.this);
				bottomPlayer.getFirstCard().getView().setImageDrawable(cardDrawable1);
				return false;
			}
		});

		cardResourceId = TrucoRules.getResourceId(bottomPlayer.getSecondCard().getName(), this, "drawable");
		cardDrawable2 = TrucoRules.loadCardDrawable(cardResourceId, this);
		bottomPlayer.getSecondCard().getView().setImageDrawable(cardDrawable2);
		bottomPlayer.getSecondCard().getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				bottomPlayer.setSecondCard(new Card("carta_limpa_" + deckTheme, 0));
				bottomPlayer.getSecondCard().setView((ImageView) findViewById(R.id.viewCartaRodape2));
				int cardResourceId2 = TrucoRules.getResourceId(bottomPlayer.getSecondCard().getName(), MesaJogoSoloSimplesActivity.this, "drawable");
				cardDrawable2 = TrucoRules.loadCardDrawable(cardResourceId2, MesaJogoSoloSimplesActivity.this);
				bottomPlayer.getSecondCard().getView().setImageDrawable(cardDrawable2);
				return false;
			}
		});

		cardResourceId = TrucoRules.getResourceId(bottomPlayer.getThirdCard().getName(), this, "drawable");
		cardDrawable3 = TrucoRules.loadCardDrawable(cardResourceId, this);
		bottomPlayer.getThirdCard().getView().setImageDrawable(cardDrawable3);
		bottomPlayer.getThirdCard().getView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				bottomPlayer.setThirdCard(new Card("carta_limpa_" + deckTheme, 0));
				bottomPlayer.getThirdCard().setView((ImageView) findViewById(R.id.viewCartaRodape3));
				int cardResourceId3 = TrucoRules.getResourceId(bottomPlayer.getThirdCard().getName(), MesaJogoSoloSimplesActivity.this, "drawable");
				cardDrawable3 = TrucoRules.loadCardDrawable(cardResourceId3, MesaJogoSoloSimplesActivity.this);
				bottomPlayer.getThirdCard().getView().setImageDrawable(cardDrawable3);
				return false;
			}
		});
		
		bottomPlayer.getPartnerView().setBackgroundColor(getResources().getColor(R.color.amarelo_transparente));

		// The first hand's animation is started by the runnable that onCreate posts.
		if (isFirstHand) {
			isFirstHand = false;
		} else {
			startNewHand(new Runnable() {
				public void run() {
					if (finished != null) finished.run();
					// Only a human lead enables the hand here; with a computer lead, the next move
					// comes from finished, such as the startTurn in RoundRestartRunnable.
					if (startingPlayer == 1) {
						setCardsEnabled(true);
						Button btnTruco = findViewById(R.id.btnTruco);
						btnTruco.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * The human raises in answer to a computer truco; the controls hide before raiseTruco runs.
	 */
	public void onClickAumentar(View v) {
		this.setTrucoButtonsVisibility(View.GONE);
		playSound(R.raw.aumentar);
		raiseTruco();
	}
	
	/**
	 * The human keeps the current stakes, and resumeTurnAfterTruco continues play.
	 */
	public void onClickAceitar(View v) {
		this.setTrucoButtonsVisibility(View.GONE);
		playSound(R.raw.aceitar);
		TextView txtPontosRodada = this.findViewById(R.id.txtPontosRodada);
		txtPontosRodada.setText(String.valueOf(roundStakes));
		resumeTurnAfterTruco();
	}
	
	/**
	 * The human concedes: the stakes step back once and team 2 receives them, so a computer truco
	 * at 4 gives team 2 two points. The table clears now, and a new hand is dealt after 3000 ms.
	 */
	public void onClickFugir(View v) {
		this.setTrucoButtonsVisibility(View.GONE);
		playSound(R.raw.fugir);
		this.adjustStakes(false);
		team2Score += roundStakes;
		TextView txtDupla2PontuacaoAtual = findViewById(R.id.txtDupla2PontuacaoAtual);
		txtDupla2PontuacaoAtual.setText(String.valueOf(team2Score));
		
		clearTableAndRedeal(false, null);
		pendingTask = new TimerTask() {
			public void run() {
				MesaJogoSoloSimplesActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						clearTableAndRedeal(true, new Runnable() {
							public void run() {
								startTurn(startingPlayer);
							}
						});
					}
				});
			}
		};
		new Timer().schedule(pendingTask, 3000);
	}
	
	/**
	 * The human's truco. At 10-10, calling it sets team 2 to 12, so the next redeal shows the
	 * game-over dialog as a loss. Otherwise the stakes rise one step and the computer answers at
	 * once.
	 */
	public void onClickTruco(View v) {
		trucoCaller = 1;
		v.setVisibility(View.GONE);
		setCardsEnabled(false);
		playSound(R.raw.aumentar);
		if (team1Score == 10 && team2Score == 10) {
			team2Score = 12;
			TextView txtDupla2PontuacaoAtual = findViewById(R.id.txtDupla2PontuacaoAtual);
			txtDupla2PontuacaoAtual.setText(String.valueOf(team2Score));
			clearTableAndRedeal(false, null);
			pendingTask = new TimerTask() {
				public void run() {
					MesaJogoSoloSimplesActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							clearTableAndRedeal(true, new Runnable() {
								public void run() {
									startTurn(startingPlayer);
								}
							});
						}
					});
				}
			};
			new Timer().schedule(pendingTask, 3000);
			
		} else {
			adjustStakes(true);
			handleOpponentTruco();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Loading is asynchronous, and the sound plays from the load-complete listener set in
	 * onCreate. The last stream started is stopped and its sample unloaded first, so a new sound
	 * cuts off the previous one.
	 */
	public void playSound(int rawId) {
		if (usesSoundPool) {
			if (playingStreamId > 0) {
				soundPool.stop(playingStreamId);
				soundPool.unload(soundId);
			}
			soundId = soundPool.load(this, rawId, 1);
		}
	}
	
}
