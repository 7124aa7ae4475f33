/*
 * Runs the multiplayer lobby against the shared database from start to end. A click with no name
 * keeps the login row. A named login hides that row, shows the table area and stores the name
 * under preference "5". A tap then opens a table named after the player, as seat 1. A second lobby
 * starts already logged in, finds that table in its list and joins it as seat 2. Last, an empty
 * name is tried again, and the jogadores node must still hold the earlier player.
 */
package br.com.meldario.trucomobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormMesasActivityTest {

    /**
     * Takes the lobby's next started intent and checks that it targets the multiplayer table with
     * the expected table, seat and name extras. getIntExtra defaults to 0, so a missing seat fails
     * the check instead of passing.
     */
    private static void assertOpensTable(FormMesasActivity lobby, String table, int seat, String name) {
        Intent intent = shadowOf(lobby).getNextStartedActivity();
        assertEquals(MesaJogoMultiSimplesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(table, intent.getStringExtra("6"));
        assertEquals(seat, intent.getIntExtra("7", 0));
        assertEquals(name, intent.getStringExtra("5"));
    }

    @Test
    public void loginListsTablesAndOpensThemAsSeatOneOrTwo() {
        FormMesasActivity lobby = Robolectric.buildActivity(FormMesasActivity.class).setup().get();
        View login = lobby.findViewById(R.id.linearBtnLogin);
        ViewGroup tables = lobby.findViewById(R.id.linearListMesas);
        assertEquals(View.GONE, tables.getVisibility());

        ((ViewGroup) login).getChildAt(1).performClick();
        // Idling the main looper lets the work the click posted run before the visibilities are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, tables.getVisibility());

        ((EditText) lobby.findViewById(R.id.txtLogin)).setText("lobbyAna");
        ((ViewGroup) login).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, login.getVisibility());
        assertEquals(View.VISIBLE, tables.getVisibility());
        assertEquals("lobbyAna", PreferenceManager.getDefaultSharedPreferences(lobby).getString("5", ""));

        // The first child of the table area is expected to open a new table named after the
        // logged-in player, with that player in seat 1.
        tables.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensTable(lobby, "lobbyAna", 1, "lobbyAna");

        // the next start skips the login; the table just made is listed and a tap joins it
        FormMesasActivity other = Robolectric.buildActivity(FormMesasActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, other.findViewById(R.id.linearBtnLogin).getVisibility());
        ListView list = other.findViewById(R.id.listMesas);
        // Scans the whole adapter instead of assuming a row, because other tables may be listed
        // too; position stays -1 when the name is absent.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals("lobbyAna")) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // performItemClick needs a row view, so one is built from the adapter for that position,
        // and the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpensTable(other, "lobbyAna", 2, "lobbyAna");

        // an empty name keeps the login button and the players already registered
        ((EditText) lobby.findViewById(R.id.txtLogin)).setText("");
        ((ViewGroup) login).getChildAt(1).performClick();
        List<String> players = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference("jogadores").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot player : snapshot.getChildren()) players.add(player.getKey());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // After the empty-name click the login row must stay visible, while the listener on
        // jogadores still finds lobbyAna among the node's keys.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.getVisibility());
        assertTrue(players.contains("lobbyAna"));
    }
}
