/*
 * Implicit list titled with the MIDlet-Name property. Selecting an item fires its select command,
 * and commandAction hands the selected index and label to the MIDlet's handleAction.
 */
package app.game;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MenuList extends List implements CommandListener {
    private GameMidlet game;

    public MenuList(GameMidlet game) {
        super(game.getAppName(), List.IMPLICIT);
        this.game = game;
        setCommandListener(this);
    }

    public final void addItem(String label, Image icon) {
        append(label, icon);
    }

    public final void commandAction(Command command, Displayable displayable) {
        int index = getSelectedIndex();
        this.game.handleAction(index, getString(index));
    }
}
