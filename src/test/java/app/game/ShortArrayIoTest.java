/*
 * Writes ShortArrayIo arrays and matrices into one byte stream and reads them back in the same
 * order, and checks how Level.split cuts a string at '|'.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import app.tiles.Level;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;

public class ShortArrayIoTest {

    @Test
    public void arraysAndMatricesRoundTripInBothModes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Each read below mirrors a write call for call, with the same flag, or the stream falls
        // out of step. A null row and an empty row must come back as null and empty.
        ShortArrayIo.writeShortMatrix(out, new short[][] {{1, -128, 127}, null, {}}, true);
        // These values fall outside -128..127, unlike the matrix rows above.
        ShortArrayIo.writeShortArray(out, new short[] {300, -2000}, false);
        ShortArrayIo.writeShortArray(out, null, false);
        ShortArrayIo.writeShortMatrix(out, null, true);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        short[][] matrix = ShortArrayIo.readShortMatrix(in, true);
        assertArrayEquals(new short[] {1, -128, 127}, matrix[0]);
        assertNull(matrix[1]);
        assertArrayEquals(new short[0], matrix[2]);
        assertArrayEquals(new short[] {300, -2000}, ShortArrayIo.readShortArray(in, false));
        assertNull(ShortArrayIo.readShortArray(in, false));
        assertNull(ShortArrayIo.readShortMatrix(in, true));
    }

    @Test
    public void splitKeepsEmptyPieces() {
        // Empty pieces between separators and after a trailing one are kept. A string with no '|'
        // gives one piece.
        assertArrayEquals(new String[] {"a", "", "b"}, Level.split("a||b"));
        assertArrayEquals(new String[] {"plain"}, Level.split("plain"));
        assertArrayEquals(new String[] {"end", ""}, Level.split("end|"));
    }
}
