/*
 * Checks that the launch screen, after its timed wait, starts the main menu and finishes, and that
 * a menu built from the intent it sent shows its rate button.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashInicialActivityTest {

    @Test
    public void launcherOpensMainMenuAndFinishes() throws Exception {
        ActivityController<SplashInicialActivity> controller = Robolectric.buildActivity(SplashInicialActivity.class).setup();
        SplashInicialActivity splash = controller.get();

        // The splash works on real time, so Waits.until runs the looper while real time passes.
        // The 5000 ms limit is tripled by Waits' slack to 15000 ms.
        assertTrue(Waits.until(splash::isFinishing, 5000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PrincipalActivity.class.getName(), next.getComponent().getClassName());
        PrincipalActivity menu = Robolectric.buildActivity(PrincipalActivity.class, next).setup().get();
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(menu.findViewById(R.id.btnAvalie).isShown());
    }
}
