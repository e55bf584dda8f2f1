package app.game;

/**
 * Told by a GameModel when its state changes.
 */
public interface StateListener {
    void onStateChanged(Object notification);
}
