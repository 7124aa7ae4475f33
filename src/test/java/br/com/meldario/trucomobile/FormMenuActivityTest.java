/*
 * Drives the menu through its button labels and checks the text screen each one opens. Help must
 * show the help string. About must show the Sobre text in the dark text colour, on a white layout
 * background, with the logo drawable.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormMenuActivityTest {

    /**
     * Clicks the button found by its label and checks that the started intent targets
     * TextoMenuActivity. It then builds that activity from the same intent, so the extra the
     * intent carries decides which text appears.
     */
    private static TextoMenuActivity open(FormMenuActivity menu, int buttonText) {
        PrincipalActivityTest.viewWithText(menu, buttonText).performClick();
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(TextoMenuActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TextoMenuActivity.class, started).setup().get();
    }

    @Test
    public void helpAndAboutOpenTheirTexts() {
        FormMenuActivity menu = Robolectric.buildActivity(FormMenuActivity.class).setup().get();

        TextoMenuActivity help = open(menu, R.string.btn_ajuda);
        assertEquals(help.getString(R.string.texto_ajuda), ((TextView) help.findViewById(R.id.text_padrao)).getText().toString());

        TextoMenuActivity about = open(menu, R.string.btn_sobre);
        TextView text = about.findViewById(R.id.text_padrao);
        assertEquals(about.getText(R.string.Sobre).toString(), text.getText().toString());
        assertEquals(about.getColor(R.color.texto_escuro), text.getCurrentTextColor());
        assertEquals(about.getColor(R.color.branco), ((ColorDrawable) about.findViewById(R.id.layoutAjuda).getBackground()).getColor());
        // getCompoundDrawables returns left, top, right and bottom, so index 3 is the drawable
        // below the text.
        assertEquals(R.drawable.logo_distribuidora, shadowOf(text.getCompoundDrawables()[3]).getCreatedFromResId());
    }
}
