/*
 * Checks that the page screen loads a bundled asset chosen by the "HTML" extra and leaves other
 * values unloaded, and that both asset files exist and mention Truco. loaded builds the activity
 * with that extra and reads, through the Robolectric shadow, the last URL its WebView was given.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static String loaded(String html) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("HTML", html);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, it).setup().get();
        // getLastLoadedUrl stays null when loadUrl was never called, so an unrecognised extra
        // shows up as null.
        return shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void rulesAndControlsLoadTheirPagesAndOtherValuesNothing() throws Exception {
        assertEquals("file:///android_asset/regras.html", loaded("REGRAS"));
        assertEquals("file:///android_asset/controles.html", loaded("CONTROLES"));
        assertNull(loaded("AJUDA"));

        for (String page : new String[]{"regras.html", "controles.html"}) {
            // open throws IOException if the asset is not packaged, failing the test.
            // Try-with-resources closes the stream whether or not the assertion passes.
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(page)) {
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("Truco"));
            }
        }
    }
}
