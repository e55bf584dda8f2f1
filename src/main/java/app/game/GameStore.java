/*
 * Wraps the "game" record store, whose records 1, 2 and 3 hold options, the game model and high
 * scores. A caller opens the store, loads or saves records through Persistable objects, then
 * closes it. Failures are swallowed and reported as false or ignored.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameStore {
    private RecordStore store = null;
    protected GameMidlet game;

    GameStore(GameMidlet game) {
        this.game = game;
    }

    /**
     * Adds empty records from 'from' to 'to' inclusive. On a new store this adds four records with
     * ids 1 to 4, so getRecord and setRecord on ids 1 to 3 find existing records.
     */
    private void padRecords(int from, int to) throws RecordStoreException {
        byte[] empty = new byte[0];
        for (int i = from; i <= to; i++) {
            this.store.addRecord(empty, 0, empty.length);
        }
    }

    public static final void deleteGameStore() {
        try {
            RecordStore.deleteRecordStore("game");
        } catch (Throwable th) {
        }
    }

    /**
     * A failure while opening or padding deletes the store, so the next open starts from a fresh,
     * empty one.
     */
    public final boolean openGameStore() {
        this.store = null;
        try {
            this.store = RecordStore.openRecordStore("game", true);
            int numRecords = this.store.getNumRecords();
            if (numRecords < 3) {
                padRecords(numRecords, 3);
            }
            return true;
        } catch (Throwable th) {
            try {
                RecordStore.deleteRecordStore("game");
            } catch (Throwable th2) {
            }
            return false;
        }
    }

    public final boolean loadRecord(int recordId, Persistable target) {
        if (target == null || this.store == null) {
            return false;
        }
        try {
            byte[] data = this.store.getRecord(recordId);
            // An empty record means nothing was saved, and callers read the false result as, for
            // example, no game to continue.
            if (data == null || data.length == 0) {
                return false;
            }
            DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
            target.readState(dataIn);
            dataIn.close();
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    public final void clearRecord(int recordId) {
        try {
            byte[] empty = new byte[0];
            if (this.store != null) {
                this.store.setRecord(recordId, empty, 0, empty.length);
            }
        } catch (Throwable th) {
        }
    }

    public final boolean saveRecord(int recordId, Persistable source) {
        if (source == null || this.store == null) {
            return false;
        }
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            source.writeState(dataOut);
            byte[] data = byteOut.toByteArray();
            // setRecord replaces an existing id, so the record must already exist; the padding in
            // openGameStore ensures this for ids 1 to 3.
            this.store.setRecord(recordId, data, 0, data.length);
            dataOut.close();
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    public final void close() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (Throwable th) {
            }
            this.store = null;
        }
    }
}
