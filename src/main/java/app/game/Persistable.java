package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * State that GameStore saves to and loads from one record.
 */
public interface Persistable {
    void readState(DataInputStream dataInputStream);

    void writeState(DataOutputStream dataOutputStream) throws IOException;
}
