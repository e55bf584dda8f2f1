/*
 * Boots the MIDlet once on the headless emulator and checks the main menu's title and six items.
 * It then opens Instructions and About through the select command and closes each with the exit
 * command, back to the menu. Texts are compared with GameMidlet.getText, so the test holds
 * whatever the resource texts say.
 */
package com.ixnovia.games.zavody;

import static org.junit.Assert.assertEquals;

import app.game.GameMidlet;
import app.game.Phone;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class BootTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    @Test
    public void bootsToTheMainMenu() throws Exception {
        List menu = (List) Phone.current();
        assertEquals("Zavody", menu.getTitle());
        String[] items = {"New game", "Options", "High scores", "Instructions", "About", "Exit"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
        }
    }

    /** Selects a main menu item as the device's select key does, and returns the form it opens. */
    static Form open(int item) throws Exception {
        // Waits for the menu first, because the previous exit command's setCurrent takes effect
        // later, on the event thread.
        List menu = (List) Phone.awaitMenu();
        menu.setSelectedIndex(item, true);
        // Sent through the emulator's DisplayAccess, so the list's command listener gets
        // SELECT_COMMAND as it would from the select key.
        display().commandAction(List.SELECT_COMMAND, menu);
        return (Form) Phone.await(d -> d instanceof Form);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Phone.midlet).getDisplayAccess();
    }

    @Test
    public void instructionsAndAboutOpenTheirTextsAndCloseToTheMenu() throws Exception {
        GameMidlet midlet = Phone.midlet;
        Form instructions = open(3);
        assertEquals(midlet.getText("instructions.title"), instructions.getTitle());
        assertEquals(midlet.getText("instructions.text"), ((StringItem) instructions.get(0)).getText());
        display().commandAction(midlet.exitCommand, instructions);
        assertEquals("Zavody", Phone.awaitMenu().getTitle());

        Form about = open(4);
        // About shows its text, a blank line, '#' and the BN text.
        assertEquals(midlet.getText("about.text") + "\n\n#" + midlet.getText("BN"), ((StringItem) about.get(0)).getText());
        display().commandAction(midlet.exitCommand, about);
        assertEquals("Zavody", Phone.awaitMenu().getTitle());
    }
}
