/*
 * Shows a text screen whose content depends on the int extra "TIPO_MENU": the value 6 sets a white
 * background, a bottom drawable, dark text and the Sobre string, while 0 and any other value leave
 * the inflated layout unchanged.
 */
package br.com.meldario.trucomobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class TextoMenuActivity extends Activity {

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_texto_ajuda);
        TextView textoPadrao = findViewById(R.id.text_padrao);
        View controlAjuda = findViewById(R.id.layoutAjuda);

        Intent it = getIntent();
        // Bundle.getInt yields 0 for a missing key, so an absent TIPO_MENU takes this empty first
        // branch.
        if (it.getExtras().getInt("TIPO_MENU") == 0) {


        } else if (it.getExtras().getInt("TIPO_MENU") == 6) {
            int color = getResources().getColor(R.color.branco);
            controlAjuda.setBackgroundColor(color);
            textoPadrao.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.logo_distribuidora);
            textoPadrao.setTextColor(getResources().getColor(R.color.texto_escuro));
            textoPadrao.setText(R.string.Sobre);
        }


    }

}
