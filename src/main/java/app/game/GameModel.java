/*
 * Base for the game state that boot loads from record 2 and destroyApp saves there. It holds one
 * listener, which boot sets to the overlay, and notifyListener passes any notification on when a
 * listener is set.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class GameModel implements Persistable {
    private StateListener stateListener;

    public abstract void readState(DataInputStream dataInputStream);

    public abstract void writeState(DataOutputStream dataOutputStream) throws IOException;

    public final void setListener(StateListener listener) {
        this.stateListener = listener;
    }

    protected final void notifyListener(Object notification) {
        if (this.stateListener != null) {
            this.stateListener.onStateChanged(notification);
        }
    }
}
