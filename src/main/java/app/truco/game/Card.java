package app.truco.game;

import android.widget.ImageView;

/**
 * A playing card: its drawable name, its strength (higher beats lower) and the view that shows it.
 */
public class Card {

    private final String name;

    private final int value;

    /**
     * This field is null until setView is called; the animators read it through getView.
     */
    private ImageView view;

    public Card(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public ImageView getView() {
        return view;
    }

    public void setView(ImageView view) {
        this.view = view;
    }
}
