package com.ixnovia.games.zavody;

import app.game.GameMidlet;
import app.game.OptionsScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.TextField;

/**
 * Options screen with the driver name; also stores and restores the game state
 */
public class DriverNameForm extends OptionsScreen {

    public static TextField nameField;
    public String playerName;

    /**
     * Constructor
     * @param midlet
     */
    public DriverNameForm(GameMidlet midlet) {
        super(midlet);
        // The field is static, so getPlayerName always reads the field of the most recently built
        // form. It starts as "driver" and accepts at most 10 characters of any kind.
        nameField = new TextField(midlet.getText("player.name"), "driver", 10, TextField.ANY);
        append(nameField);
    }

    /**
     * Restore saved state
     * @param input
     */
    public final void readState(DataInputStream input) {
        try {
            // Fields are read in exactly the order writeState writes them. Any field added,
            // removed or reordered must change in both methods, or every later value is misread.
            playerName = input.readUTF();
            // The name goes back into the field because writeState saves the field's text, not
            // playerName.
            nameField.setString(playerName);
            RaceLevel.altTick = input.readShort();
            RaceLevel.bestTime = input.readShort();
            RaceLevel.lapNumber = input.readShort();
            RaceLevel.raceMode = input.readBoolean();
            RaceLevel.shapeOffsets[0] = input.readShort();
            RaceLevel.shapeOffsets[1] = input.readShort();
            RaceLevel.shapeOffsets[2] = input.readShort();
            RaceLevel.shapeOffsets[3] = input.readShort();
            RaceLevel.trackResults[0] = input.readShort();
            RaceLevel.trackResults[1] = input.readShort();
            RaceLevel.trackResults[2] = input.readShort();
            RaceLevel.trackResults[3] = input.readShort();
            RaceLevel.finishers[0] = input.readShort();
            RaceLevel.finishers[1] = input.readShort();
            RaceLevel.finishers[2] = input.readShort();
            RaceLevel.finishers[3] = input.readShort();
            RaceLevel.repairTimers[0] = input.readShort();
            RaceLevel.repairTimers[1] = input.readShort();
            RaceLevel.repairTimers[2] = input.readShort();
            RaceLevel.repairTimers[3] = input.readShort();
            // writeState always stores true here, so restoring a state it wrote always sets
            // onRace.
            MenuScreen.onRace = input.readBoolean();
            MenuScreen.completed = input.readBoolean();
            MenuScreen.menuAlpha = input.readShort();
            MenuScreen.currentTopScoreIndex = input.readShort();
            MenuScreen.updateFlag = input.readShort();

        } catch (Throwable e) {
            // Checked exceptions such as EOFException on short data reach the caller undeclared.
            // Fields read before the failure keep their new values.
            throw rethrow(e);
        }
    }

    /**
     * Store current state
     * @param output
     */
    public final void writeState(DataOutputStream output) {
        try {
            output.writeUTF(getPlayerName());
            // Each value is stored with writeShort, so only its low 16 bits survive a save and
            // restore.
            output.writeShort(RaceLevel.altTick);
            output.writeShort(RaceLevel.bestTime);
            output.writeShort(RaceLevel.lapNumber);
            output.writeBoolean(RaceLevel.raceMode);
            output.writeShort(RaceLevel.shapeOffsets[0]);
            output.writeShort(RaceLevel.shapeOffsets[1]);
            output.writeShort(RaceLevel.shapeOffsets[2]);
            output.writeShort(RaceLevel.shapeOffsets[3]);
            output.writeShort(RaceLevel.trackResults[0]);
            output.writeShort(RaceLevel.trackResults[1]);
            output.writeShort(RaceLevel.trackResults[2]);
            output.writeShort(RaceLevel.trackResults[3]);
            output.writeShort(RaceLevel.finishers[0]);
            output.writeShort(RaceLevel.finishers[1]);
            output.writeShort(RaceLevel.finishers[2]);
            output.writeShort(RaceLevel.finishers[3]);
            output.writeShort(RaceLevel.repairTimers[0]);
            output.writeShort(RaceLevel.repairTimers[1]);
            output.writeShort(RaceLevel.repairTimers[2]);
            output.writeShort(RaceLevel.repairTimers[3]);

            // the race flag is always stored as set
            output.writeBoolean(true);
            output.writeBoolean(MenuScreen.completed);
            output.writeShort(MenuScreen.menuAlpha);
            output.writeShort(MenuScreen.currentTopScoreIndex);
            output.writeShort(MenuScreen.updateFlag);

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Return name of driver
     * @return playerName
     */
    public static final String getPlayerName() {
        // This returns the live field text, so edits not yet saved are included.
        return nameField.getString();
    }

    /**
     * Passes any exception on to the caller without declaring it
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable error) throws E {
        // The cast is erased and the method never returns. The RuntimeException return type only
        // lets callers write "throw rethrow(e)".
        throw (E) error;
    }
}
