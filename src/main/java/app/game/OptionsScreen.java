package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Saved as record 1 and passed to createGameModel as the game state, so it must be loaded before
 * the game model.
 */
public abstract class OptionsScreen extends Form implements CommandListener, Persistable, GameState {
    private GameMidlet game;

    public abstract void readState(DataInputStream dataInputStream);

    public abstract void writeState(DataOutputStream dataOutputStream);

    public OptionsScreen(GameMidlet game) {
        super(game.getText("options.title"));
        this.game = game;
        addCommand(this.game.exitCommand);
        setCommandListener(this);
    }

    /**
     * Any command returns to the menu.
     */
    public final void commandAction(Command command, Displayable displayable) {
        this.game.showMenu();
    }
}
