/*
 * Robolectric tests of the main menu screen: its buttons start the expected activities, the rate
 * button starts the store or web intent depending on which scheme the package manager can resolve,
 * and an interstitial is shown on return from a game no more than once per delay. viewWithText and
 * opened find a view by its displayed string, click it and read the class of the activity it
 * started. The interstitial test shares static state in GameConstants (enabled, date, delayMillis)
 * with the screen, so it sets that state before building the menu. returnFromGame moves the menu
 * to the background and back around a game table that is created and finished.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.truco.cards.GameConstants;

@RunWith(RobolectricTestRunner.class)
public class PrincipalActivityTest {

    /**
     * Collects every view in the window's tree that findViewsWithText matches against the resource
     * string and returns the first; with no match get(0) throws IndexOutOfBoundsException, failing
     * the test.
     */
    static View viewWithText(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private static String opened(Activity from, View tapped) {
        tapped.performClick();
        // getNextStartedActivity takes the oldest recorded start intent off the shadow's queue, so
        // successive calls read starts in order. If the click started nothing, it returns null and
        // the chained call throws.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        PrincipalActivity menu = Robolectric.buildActivity(PrincipalActivity.class).setup().get();

        assertEquals(MesaJogoSoloDuplaActivity.class.getName(), opened(menu, viewWithText(menu, R.string.btn_jogar_dupla)));
        assertEquals(MesaJogoSoloSimplesActivity.class.getName(), opened(menu, viewWithText(menu, R.string.btn_jogar_simples)));
        assertEquals(FormOpcoesActivity.class.getName(), opened(menu, viewWithText(menu, R.string.btn_opcoes)));
        assertEquals(FormMenuActivity.class.getName(), opened(menu, viewWithText(menu, R.string.btn_menu)));

        // These two views are GONE, yet performClick still runs their click listeners, so the test
        // checks both that they stay hidden and that they are wired.
        View ranking = menu.findViewById(R.id.btnRanking);
        View multiPlayer = menu.findViewById(R.id.btnMultiPlayer);
        assertEquals(View.GONE, ranking.getVisibility());
        assertEquals(View.GONE, multiPlayer.getVisibility());
        assertEquals(FormRankingActivity.class.getName(), opened(menu, ranking));
        assertEquals(FormMesasActivity.class.getName(), opened(menu, multiPlayer));
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebAddress() throws Exception {
        // With checkActivities on, startActivity throws ActivityNotFoundException when no
        // registered activity resolves the intent, so which intent succeeds depends on the
        // handlers added by handle.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PrincipalActivity menu = Robolectric.buildActivity(PrincipalActivity.class).setup().get();
        View rate = menu.findViewById(R.id.btnAvalie);
        // Only http resolves here, so the click ends with the web address.
        handle(menu, "http", new ComponentName("com.browser", "com.browser.Page"));

        rate.performClick();
        assertEquals("http://play.google.com/store/apps/details?id=br.com.meldario.trucomobile",
                shadowOf(menu).getNextStartedActivity().getDataString());

        // Once market also resolves, the same click starts the market intent instead.
        handle(menu, "market", new ComponentName("com.store", "com.store.Details"));
        rate.performClick();
        assertEquals("market://details?id=br.com.meldario.trucomobile",
                shadowOf(menu).getNextStartedActivity().getDataString());
    }

    /**
     * The DEFAULT category is added because implicit startActivity intents resolve only to filters
     * that declare it. The activity is registered before its filter so the filter has an activity
     * to attach to.
     */
    private static void handle(Activity activity, String scheme, ComponentName handler) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    @Test
    public void interstitialShowsOnReturnFromAGameAtMostOncePerDelay() {
        // Enabled turns the interstitial path on, and a null date means none has been shown yet.
        GameConstants.enabled = true;
        GameConstants.date = null;
        ActivityController<PrincipalActivity> controller = Robolectric.buildActivity(PrincipalActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Creating the menu and running the looper leaves date null, so a first launch shows no
        // ad.
        assertNull(GameConstants.date);

        returnFromGame(controller);
        Date shown = GameConstants.date;
        assertNotNull(shown);

        returnFromGame(controller);
        assertEquals(shown, GameConstants.date);

        // Date is moved to delayMillis plus one second before now, so the delay has passed. Since
        // that is earlier than shown, the final assertion holds only if this return showed a new
        // ad and stored a newer date.
        GameConstants.date = new Date(System.currentTimeMillis() - GameConstants.delayMillis - 1000);
        returnFromGame(controller);
        assertEquals(false, GameConstants.date.before(shown));
    }

    /** The game's table closes (its finish allows the next ad) and the menu comes back. */
    private static void returnFromGame(ActivityController<PrincipalActivity> controller) {
        controller.pause().stop();
        Robolectric.buildActivity(MesaJogoSoloSimplesActivity.class).create().get().finish();
        controller.restart().start().resume();
        // Runs tasks posted to the main looper, such as a deferred ad load answer, before the
        // caller reads GameConstants.date.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
