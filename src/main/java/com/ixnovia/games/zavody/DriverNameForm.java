/*
 * Keeps the driver's name in a text field and saves or restores the race and menu state with it.
 * writeState writes the name, then `RaceLevel` fields, then `MenuScreen` fields, and readState
 * reads them back in exactly that order. Adding, removing or reordering a field in one method
 * without the other misaligns every value after it. Stream errors leave both methods as unchecked
 * throws through rethrow.
 */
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

    /**
     * Static, so each new form replaces the field for the whole program, and getPlayerName only
     * works after a form has been built.
     */
    public static TextField nameField;
    public String playerName;

    /**
     * Constructor
     * @param midlet
     */
    public DriverNameForm(GameMidlet midlet) {
        super(midlet);
        // Starts with the text "driver", allows up to 10 characters and takes any input.
        nameField = new TextField(midlet.getText("player.name"), "driver", 10, TextField.ANY);
        append(nameField);
    }

    /**
     * Restore saved state
     * @param input
     */
    public final void readState(DataInputStream input) {
        try {
            // playerName is set only here; getPlayerName and writeState read the text field
            // instead.
            playerName = input.readUTF();
            nameField.setString(playerName);
            // Every numeric value is read as a short, and each four-slot array is read in index
            // order 0 to 3, as writeState writes it.
            RaceLevel.raceIndex = input.readShort();
            RaceLevel.lapsToWin = input.readShort();
            RaceLevel.state = input.readShort();
            RaceLevel.championship = input.readBoolean();
            RaceLevel.carKinds[0] = input.readShort();
            RaceLevel.carKinds[1] = input.readShort();
            RaceLevel.carKinds[2] = input.readShort();
            RaceLevel.carKinds[3] = input.readShort();
            RaceLevel.carOffsets[0] = input.readShort();
            RaceLevel.carOffsets[1] = input.readShort();
            RaceLevel.carOffsets[2] = input.readShort();
            RaceLevel.carOffsets[3] = input.readShort();
            RaceLevel.finishOrder[0] = input.readShort();
            RaceLevel.finishOrder[1] = input.readShort();
            RaceLevel.finishOrder[2] = input.readShort();
            RaceLevel.finishOrder[3] = input.readShort();
            RaceLevel.points[0] = input.readShort();
            RaceLevel.points[1] = input.readShort();
            RaceLevel.points[2] = input.readShort();
            RaceLevel.points[3] = input.readShort();
            // writeState always stores true here, so restoring a state it wrote always sets
            // menuActive.
            MenuScreen.menuActive = input.readBoolean();
            MenuScreen.showStandings = input.readBoolean();
            MenuScreen.screen = input.readShort();
            MenuScreen.selection = input.readShort();
            MenuScreen.optionCount = input.readShort();

        } catch (Throwable e) {
            // rethrow throws inside its own body and never returns, so this throw exists only so
            // the compiler sees the block end; the original exception reaches the caller.
            throw rethrow(e);
        }
    }

    /**
     * Store current state
     * @param output
     */
    public final void writeState(DataOutputStream output) {
        try {
            // The name is taken from the text field, so whatever is in the field at save time is
            // written.
            output.writeUTF(getPlayerName());
            output.writeShort(RaceLevel.raceIndex);
            output.writeShort(RaceLevel.lapsToWin);
            output.writeShort(RaceLevel.state);
            output.writeBoolean(RaceLevel.championship);
            output.writeShort(RaceLevel.carKinds[0]);
            output.writeShort(RaceLevel.carKinds[1]);
            output.writeShort(RaceLevel.carKinds[2]);
            output.writeShort(RaceLevel.carKinds[3]);
            output.writeShort(RaceLevel.carOffsets[0]);
            output.writeShort(RaceLevel.carOffsets[1]);
            output.writeShort(RaceLevel.carOffsets[2]);
            output.writeShort(RaceLevel.carOffsets[3]);
            output.writeShort(RaceLevel.finishOrder[0]);
            output.writeShort(RaceLevel.finishOrder[1]);
            output.writeShort(RaceLevel.finishOrder[2]);
            output.writeShort(RaceLevel.finishOrder[3]);
            output.writeShort(RaceLevel.points[0]);
            output.writeShort(RaceLevel.points[1]);
            output.writeShort(RaceLevel.points[2]);
            output.writeShort(RaceLevel.points[3]);

            // the race flag is always stored as set
            output.writeBoolean(true);
            output.writeBoolean(MenuScreen.showStandings);
            output.writeShort(MenuScreen.screen);
            output.writeShort(MenuScreen.selection);
            output.writeShort(MenuScreen.optionCount);

        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Return name of driver
     * @return playerName
     */
    public static final String getPlayerName() {
        return nameField.getString();
    }

    /**
     * Passes any exception on to the caller without declaring it
     */
    private static <E extends Throwable> RuntimeException rethrow(Throwable error) throws E {
        // The cast to the type variable is unchecked and erased, so checked exceptions such as
        // IOException pass out without being declared.
        throw (E) error;
    }
}
