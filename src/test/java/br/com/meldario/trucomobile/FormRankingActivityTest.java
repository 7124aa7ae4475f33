/*
 * Checks the ranking screen. Joining swaps the join row for the list and stores true under
 * preference "4" at once. The simple and pair tabs swap their pressed and normal backgrounds. A
 * fresh screen opens on the list, and leaving brings the join row back and stores false.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormRankingActivityTest {

    /**
     * Reads the drawable resource a view's background was built from, which tells a pressed tab
     * from a normal one.
     */
    private static int backgroundOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void joinAndLeaveAreSavedAtOnceAndTabsSwapBackgrounds() {
        FormRankingActivity ranking = Robolectric.buildActivity(FormRankingActivity.class).setup().get();
        View joinPart = ranking.findViewById(R.id.linearBtnRanking);
        View listPart = ranking.findViewById(R.id.linearListRanking);
        // isShown also requires every ancestor to be visible, so it checks what is actually on
        // screen, not just one view's own flag.
        assertTrue(joinPart.isShown());

        PrincipalActivityTest.viewWithText(ranking, R.string.btn_participar_ranking).performClick();
        assertTrue(listPart.isShown());
        assertFalse(joinPart.isShown());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ranking).getBoolean("4", false));

        View simples = ranking.findViewById(R.id.btnRankingSimples);
        View dupla = ranking.findViewById(R.id.btnRankingDupla);
        dupla.performClick();
        assertEquals(R.drawable.button_tab_normal, backgroundOf(simples));
        assertEquals(R.drawable.button_tab_pressed, backgroundOf(dupla));
        simples.performClick();
        assertEquals(R.drawable.button_tab_pressed, backgroundOf(simples));
        assertEquals(R.drawable.button_tab_normal, backgroundOf(dupla));

        FormRankingActivity reopened = Robolectric.buildActivity(FormRankingActivity.class).setup().get();
        assertTrue(reopened.findViewById(R.id.linearListRanking).isShown());
        PrincipalActivityTest.viewWithText(reopened, R.string.btn_sair_ranking).performClick();
        assertTrue(reopened.findViewById(R.id.linearBtnRanking).isShown());
        // With a default of true, this check also fails if the key were removed instead of set to
        // false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(ranking).getBoolean("4", true));
    }
}
