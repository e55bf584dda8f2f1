package app.game;

import java.util.function.Predicate;
import javax.microedition.lcdui.Displayable;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the README does, on MicroEmulator's headless device with in-memory
 * record stores, and lets tests reach the screens GameMidlet holds.
 */
public final class Phone {
    public static GameMidlet midlet;

    public static GameMidlet start() throws InterruptedException {
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad", "Zavody.jad", "com.ixnovia.games.zavody.Zavody"});
        return boot();
    }

    /** Starts the MIDlet again in the same emulator, which keeps its record stores. */
    public static GameMidlet restart() throws InterruptedException {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return boot();
    }

    private static GameMidlet boot() throws InterruptedException {
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        // A key skips each splash logo.
        for (int i = 0; i < 400 && (midlet.menuList == null || current() != midlet.menuList); i++) {
            midlet.splashScreen.keyPressed(0);
            Thread.sleep(50);
        }
        return midlet;
    }

    public static Displayable current() {
        return midlet.getCurrentDisplayable();
    }

    /** Display.setCurrent takes effect on the emulator's event thread, so the test waits for it. */
    public static Displayable await(Predicate<Displayable> shown) throws InterruptedException {
        for (int i = 0; i < 100 && !shown.test(current()); i++) {
            Thread.sleep(50);
        }
        return current();
    }

    public static Displayable awaitMenu() throws InterruptedException {
        return await(d -> d == midlet.menuList);
    }

    public static Overlay overlay() {
        return midlet.overlay;
    }
}
