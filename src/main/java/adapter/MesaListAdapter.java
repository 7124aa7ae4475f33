package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows the names of the open multiplayer tables, one per row.
 */
public class MesaListAdapter extends ArrayAdapter<String> {

    public MesaListAdapter(Context context, List<String> mesaNames) {
        // Each name fills one built-in single-text row, and the adapter works on this same list.
        super(context, android.R.layout.simple_list_item_1, mesaNames);
    }
}
