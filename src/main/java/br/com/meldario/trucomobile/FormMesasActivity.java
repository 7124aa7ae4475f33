/*
 * Lets a player log in under a name, then create or join a multiplayer mesa kept in Firebase
 * Realtime Database, and opens MesaJogoMultiSimplesActivity once the mesa is being watched.
 * onCreate restores a saved name from shared preferences, registers it under "jogadores/<name>"
 * and starts listening to the "mesas" node, whose child keys fill the list. Creating writes the
 * player as jogador1 of a mesa keyed by their own name, while tapping a list row writes them as
 * jogador2 of that mesa. Both paths reset gameStarted and call watchMesaStart, whose listener
 * reads mesaId, playerSlot and playerName from the fields when it fires rather than when it is
 * registered.
 */
package br.com.meldario.trucomobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import adapter.MesaListAdapter;

public class FormMesasActivity extends Activity {

    /**
     * Reset to false just before each watchMesaStart call so the new listener may open the game
     * once; the first data event sets it true.
     */
    boolean gameStarted = false;
    SharedPreferences prefs;
    ListView listMesas;
    /**
     * Filled by loadMesas in the same order the adapter shows, so a row position in onItemClick
     * indexes straight into it.
     */
    private List<String> mesaNames;
    private String playerName = "";
    /**
     * 1 after creating a mesa, 2 after joining one; it travels to the game screen as an extra.
     */
    private int playerSlot;
    /**
     * Key of the mesa under "mesas": the player's own name when creating, the tapped row's key
     * when joining.
     */
    private String mesaId = "";
    DatabaseReference jogadorRef;
    DatabaseReference mesaRef;
    DatabaseReference mesasRef;
    FirebaseDatabase database;

    /**
     * Adds a lasting listener on jogadorRef; on every data event it decides on the playerName
     * field, not on the snapshot, so a non-empty name is saved and shows the mesa list, and an
     * empty one shows the login button.
     */
    private void checkLogin() {
        jogadorRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                // A cancelled listen is treated as a failed login: the login button comes back and
                // the list is hidden.
                LinearLayout linearBtnLogin = findViewById(R.id.linearBtnLogin);
                LinearLayout linearListMesas = findViewById(R.id.linearListMesas);
                linearBtnLogin.setVisibility(View.VISIBLE);
                linearListMesas.setVisibility(View.GONE);
                Toast.makeText(FormMesasActivity.this, "Error!", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                LinearLayout linearBtnLogin = findViewById(R.id.linearBtnLogin);
                LinearLayout linearListMesas = findViewById(R.id.linearListMesas);
                if (!playerName.equals("")) {
                    // commit() writes synchronously; onCreate reads this same key back so the next
                    // launch skips the login.
                    prefs.edit().putString("5", playerName).commit();

                    linearBtnLogin.setVisibility(View.GONE);
                    linearListMesas.setVisibility(View.VISIBLE);
                } else {
                    linearBtnLogin.setVisibility(View.VISIBLE);
                    linearListMesas.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The guard makes sure only the first data event from the table opens the game screen; the
     * listener then removes itself, so later updates from either player reach it no more.
     */
    private void watchMesaStart() {
        final DatabaseReference watchedRef = mesaRef;
        watchedRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Toast.makeText(FormMesasActivity.this, "Error!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (!gameStarted) {
                    gameStarted = true;
                    Intent goToMesa;
                    // The extras carry mesaId under "6", playerSlot under "7" and playerName under
                    // "5", read from the fields at the moment the event arrives.
                    goToMesa = new Intent(getApplicationContext(),
                            MesaJogoMultiSimplesActivity.class);
                    goToMesa.putExtra("6", mesaId);
                    goToMesa.putExtra("7", playerSlot);
                    goToMesa.putExtra("5", playerName);
                    startActivity(goToMesa);
                    watchedRef.removeEventListener(this);
                }
            }
        });
    }

    /**
     * Listens on the whole "mesas" node; each change clears mesaNames, refills it with the child
     * keys only and sets a new adapter, so children "ana" and "bia" give two rows at positions 0
     * and 1.
     */
    private void loadMesas() {
        mesasRef = database.getReference("mesas");
        mesasRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Toast.makeText(FormMesasActivity.this, "Error!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                mesaNames.clear();
                for (DataSnapshot data : snapshot.getChildren()) {
                    mesaNames.add(data.getKey());
                }
                listMesas.setAdapter(new MesaListAdapter(FormMesasActivity.this, mesaNames));
            }
        });

    }

    public void onClickCriarMesas(View view) {
        // cria a mesa
        mesaId = playerName;
        // With playerName "ana" this points at "mesas/ana", and the write below sets
        // mesas/ana/jogador1/nome to "ana".
        mesaRef = database.getReference("mesas/" + mesaId);
        gameStarted = false;
        // A value listener fires once with the current data, so the creator reaches the game
        // screen on that first event without waiting for a second player to join.
        watchMesaStart();
        // adiciona o jogador 1 na mesa
        mesaRef.child("jogador1").child("nome").setValue(playerName);
        playerSlot = 1;

    }

    /**
     * Reads and clears the name field, points jogadorRef at the player's node and registers it
     * with an empty string value only when a name was typed.
     */
    public void onClickLogin(View view) {
        EditText txtLogin = findViewById(R.id.txtLogin);
        playerName = txtLogin.getText().toString();
        txtLogin.setText("");
        // An empty name makes the path just "jogadores/", the whole players node: nothing is
        // written there, and checkLogin then keeps the login button showing.
        jogadorRef = database.getReference("jogadores/" + playerName);
        checkLogin();
        if (!playerName.equals(""))
            jogadorRef.setValue("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mesas);

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView mAdView = findViewById(R.id.adView1);
        mAdView.loadAd(adRequest);

        // Must exist before loadMesas and the row click listener touch it.
        mesaNames = new ArrayList<String>();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        database = FirebaseDatabase.getInstance();
        listMesas = findViewById(R.id.listMesas);
        listMesas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i matches mesaNames because the adapter was built from that list in
                // loadMesas.
                mesaId = mesaNames.get(i);
                mesaRef = database.getReference("mesas/" + mesaId);
                gameStarted = false;

                watchMesaStart();

                // adiciona o jogador 2 na mesa
                mesaRef.child("jogador2").child("nome").setValue(playerName);
                playerSlot = 2;
            }
        });
        // get the preference for player name
        playerName = prefs.getString("5", "");
        LinearLayout linearBtnLogin = findViewById(R.id.linearBtnLogin);
        LinearLayout linearListMesas = findViewById(R.id.linearListMesas);
        // A saved name skips the login step: the list shows at once and the player node is
        // registered again.
        if (!playerName.equals("")) {
            linearBtnLogin.setVisibility(View.GONE);
            linearListMesas.setVisibility(View.VISIBLE);
            jogadorRef = database.getReference("jogadores/" + playerName);
            checkLogin();
            jogadorRef.setValue("");

        } else {
            linearBtnLogin.setVisibility(View.VISIBLE);
            linearListMesas.setVisibility(View.GONE);
        }

        // Runs whether or not a name is saved, so the list is already filled when it is shown
        // after login.
        loadMesas();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
