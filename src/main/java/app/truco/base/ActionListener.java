/*
 * Callback that receives a move as a key string and a turn string.
 */
package app.truco.base;

public interface ActionListener {

    void onMove(String key, String turn);
}
