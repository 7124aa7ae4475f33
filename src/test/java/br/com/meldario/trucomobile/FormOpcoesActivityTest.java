/*
 * Checks that the options screen stores the chosen volume, card back and character as preferences
 * "1", "3" and "2" when save is pressed. Choices dropped without saving leave those values as they
 * were. A reopened screen reselects the saved values, and a solo table then shows the saved back
 * on its deck and the saved character in its bottom photo.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.truco.cards.GameConstants;

@RunWith(RobolectricTestRunner.class)
public class FormOpcoesActivityTest {

    /**
     * Sets the three controls without saving; the gallery positions index each gallery's items, so
     * those positions must exist in them.
     */
    private static void choose(FormOpcoesActivity options, int volume, int back, int person) {
        ((SeekBar) options.findViewById(R.id.skbVolumeEfeitosSonoros)).setProgress(volume);
        ((Gallery) options.findViewById(R.id.galBaralho)).setSelection(back);
        ((Gallery) options.findViewById(R.id.galPersonagem)).setSelection(person);
    }

    @Test
    public void savedChoicesAreKeptReselectedAndUsedByTheTables() {
        FormOpcoesActivity options = Robolectric.buildActivity(FormOpcoesActivity.class).setup().get();
        choose(options, 8, 2, 5);
        PrincipalActivityTest.viewWithText(options, R.string.btn_salvar).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(options);
        assertEquals(8, prefs.getInt("1", -1));
        assertEquals(2, prefs.getInt("3", -1));
        assertEquals(5, prefs.getInt("2", -1));

        // These choices are abandoned by finishing without a save, so the next screen must still
        // show 8, 2 and 5.
        FormOpcoesActivity unsaved = Robolectric.buildActivity(FormOpcoesActivity.class).setup().get();
        choose(unsaved, 1, 4, 9);
        unsaved.finish();

        FormOpcoesActivity again = Robolectric.buildActivity(FormOpcoesActivity.class).setup().get();
        assertEquals(8, ((SeekBar) again.findViewById(R.id.skbVolumeEfeitosSonoros)).getProgress());
        assertEquals(2, ((Gallery) again.findViewById(R.id.galBaralho)).getSelectedItemPosition());
        assertEquals(5, ((Gallery) again.findViewById(R.id.galPersonagem)).getSelectedItemPosition());

        // Only create runs on the table, which is enough for its layout to show the saved choices:
        // back 2 appears as baralho_2 and character 5 as entry 5 of personIds.
        MesaJogoSoloSimplesActivity table = Robolectric.buildActivity(MesaJogoSoloSimplesActivity.class).create().get();
        assertEquals(R.drawable.baralho_2, shadowOf(((ImageView) table.findViewById(R.id.viewMonte)).getDrawable()).getCreatedFromResId());
        assertEquals(GameConstants.personIds[5], shadowOf(((ImageView) table.findViewById(R.id.viewFotoRodape)).getDrawable()).getCreatedFromResId());
    }
}
