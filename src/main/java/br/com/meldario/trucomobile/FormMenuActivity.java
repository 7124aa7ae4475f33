/*
 * Menu screen whose help and about buttons both start TextoMenuActivity with the same TIPO_MENU
 * integer extra, differing only in its value, which picks the text that screen shows.
 */
package br.com.meldario.trucomobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Menu with the help and about pages, both shown by TextoMenuActivity.
 */
public class FormMenuActivity extends Activity {

    private void openTexto(int tipoMenu) {
        Intent it = new Intent(this, TextoMenuActivity.class);
        it.putExtra("TIPO_MENU", tipoMenu);
        startActivity(it);
    }

    public void onClickAjuda(View v) {
        openTexto(0);
    }

    public void onClickSobre(View v) {
        openTexto(6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
    }
}
