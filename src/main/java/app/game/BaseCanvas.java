/*
 * Base for the game's full-screen canvases. Each one keeps the MIDlet and registers a single
 * command, which is the MIDlet's close command unless another command or null is given. Any
 * command on the canvas sends the player back to the main menu.
 */
package app.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas implements CommandListener {
    protected GameMidlet game;

    public BaseCanvas(GameMidlet game) {
        this(game, game.exitCommand);
    }

    /**
     * A null command leaves the canvas with no command and no listener, so commandAction is never
     * reached from it.
     */
    public BaseCanvas(GameMidlet game, Command cmd) {
        this.game = game;
        if (cmd != null) {
            addCommand(cmd);
            setCommandListener(this);
        }
        setFullScreenMode(true);
    }

    public final void commandAction(Command command, Displayable displayable) {
        this.game.showMenu();
    }

    protected final boolean isKeyConsumed(int keyCode) {
        return false;
    }

    public static final Image createBlankImage(int width, int height) {
        return Image.createImage(width, height);
    }
}
