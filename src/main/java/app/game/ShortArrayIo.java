/*
 * Writes short arrays, and arrays of them, to data streams as a short length followed by the
 * values, with length -1 standing for null. Each read method undoes the matching write.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShortArrayIo {
    /**
     * With asByte, only the low 8 bits are written and they are read back sign-extended, so values
     * outside -128 to 127 change: 200 comes back as -56. Lengths above 32767 don't fit the short
     * length field.
     */
    public static final void writeShortArray(DataOutputStream out, short[] arr, boolean asByte) throws IOException {
        if (arr == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(arr.length);
        for (int i = 0; i < arr.length; i++) {
            if (asByte) {
                out.writeByte(arr[i]);
            } else {
                out.writeShort(arr[i]);
            }
        }
    }

    public static final short[] readShortArray(DataInputStream in, boolean asByte) throws IOException {
        short len = in.readShort();
        if (len < 0) {
            return null;
        }
        short[] arr = new short[len];
        for (int i = 0; i < arr.length; i++) {
            if (asByte) {
                arr[i] = in.readByte();
            } else {
                arr[i] = in.readShort();
            }
        }
        return arr;
    }

    /**
     * Each row carries its own length, so rows may differ in size or be null.
     */
    public static final void writeShortMatrix(DataOutputStream out, short[][] mat, boolean asByte) throws IOException {
        if (mat == null) {
            out.writeShort(-1);
            return;
        }
        out.writeShort(mat.length);
        for (int i = 0; i < mat.length; i++) {
            writeShortArray(out, mat[i], asByte);
        }
    }

    public static final short[][] readShortMatrix(DataInputStream in, boolean asByte) throws IOException {
        short len = in.readShort();
        if (len < 0) {
            return null;
        }
        short[][] mat = new short[len][];
        for (int i = 0; i < mat.length; i++) {
            mat[i] = readShortArray(in, asByte);
        }
        return mat;
    }
}
