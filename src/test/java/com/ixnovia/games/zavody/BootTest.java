package com.ixnovia.games.zavody;

import static org.junit.Assert.assertEquals;

import app.game.Phone;
import javax.microedition.lcdui.List;
import org.junit.Test;

public class BootTest {

    @Test
    public void bootsToTheMainMenu() throws Exception {
        Phone.start();
        List menu = (List) Phone.current();
        assertEquals("Zavody", menu.getTitle());
        String[] items = {"New game", "Options", "High scores", "Instructions", "About", "Exit"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
        }
    }
}
