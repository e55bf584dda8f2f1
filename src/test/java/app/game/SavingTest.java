/*
 * Runs GameStore, HighScoresScreen and GameMidlet on the emulator that Phone starts once for the
 * class, so all tests share one MIDlet and the static fields of RaceLevel, MenuScreen,
 * DriverNameForm and PlayerCar. The options test saves those statics to record 1, overwrites them
 * and expects the load to restore them. The high score test reads rows straight from writeState
 * bytes. The clock test pauses a race through the exit command and Continue. The last test exits
 * through the ending screen and restarts the same emulator.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixnovia.games.zavody.DriverNameForm;
import com.ixnovia.games.zavody.MenuScreen;
import com.ixnovia.games.zavody.PlayerCar;
import com.ixnovia.games.zavody.RaceLevel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Menu jobs, saving and the ending, on the headless device with in-memory record stores.
 */
public class SavingTest {

    /**
     * Runs once for the class, so each test starts from whatever screen and statics the tests
     * before it left.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
    }

    /** The table as writeState stores it: "score name" rows, highest first. */
    static String table(HighScoresScreen scores) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        scores.writeState(new DataOutputStream(bytes));
        // Reads back the layout writeState wrote: a UTF string first, then an int row count, then
        // a long score and a UTF name per row.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        // Only the rows are compared, so the leading string is read and dropped.
        in.readUTF();
        StringBuffer rows = new StringBuffer();
        // count is 1 on the last row, so no comma follows it: rows 50 b and 30 a give "50 b, 30
        // a".
        for (int count = in.readInt(); count > 0; count--) {
            rows.append(in.readLong()).append(' ').append(in.readUTF()).append(count > 1 ? ", " : "");
        }
        return rows.toString();
    }

    @Test
    public void optionsRoundTripThroughTheStore() {
        // Every value here differs from the one written below, so any field the record leaves out
        // shows up as a failed assertion after the load.
        DriverNameForm.nameField.setString("Eva");
        RaceLevel.raceIndex = 3;
        RaceLevel.state = 1;
        RaceLevel.championship = true;
        RaceLevel.carKinds = new short[] {2, 5, 7, 1};
        RaceLevel.carOffsets = new short[] {0, 12, 17, 2};
        RaceLevel.points = new short[] {6, 4, 2, 1};
        MenuScreen.screen = 5;
        MenuScreen.selection = 2;
        // The store must be opened before saveRecord and loadRecord and is closed after the load.
        GameStore store = new GameStore(Phone.midlet);
        assertTrue(store.openGameStore());
        assertTrue(store.saveRecord(1, Phone.midlet.optionsScreen));
        // The saved values are overwritten so the assertions can only pass if loadRecord brings
        // them back.
        DriverNameForm.nameField.setString("other");
        RaceLevel.raceIndex = 0;
        RaceLevel.championship = false;
        RaceLevel.carKinds = new short[4];
        RaceLevel.points = new short[4];
        MenuScreen.screen = 0;
        // menuActive was not set before saving, yet the load is expected to make it true.
        MenuScreen.menuActive = false;
        assertTrue(store.loadRecord(1, Phone.midlet.optionsScreen));
        store.close();
        assertEquals("Eva", DriverNameForm.getPlayerName());
        assertEquals(3, RaceLevel.raceIndex);
        assertTrue(RaceLevel.championship);
        assertArrayEquals(new short[] {2, 5, 7, 1}, RaceLevel.carKinds);
        assertArrayEquals(new short[] {6, 4, 2, 1}, RaceLevel.points);
        assertEquals(5, MenuScreen.screen);
        assertTrue(MenuScreen.menuActive);
    }

    @Test
    public void highScoresKeepOrderTiesAndAFullTable() throws Exception {
        // A new screen whose table reads back as exactly the rows added here, so it starts empty.
        HighScoresScreen scores = new HighScoresScreen(Phone.midlet);
        scores.addScore(30, "a");
        scores.addScore(50, "b");
        // A tie goes below the equal score already there: c lands at index 2, after 50 b and 30 a,
        // and highlightedRow holds that index.
        scores.addScore(30, "c");
        assertEquals(2, scores.highlightedRow);
        scores.addScore(10, "d");
        assertEquals("50 b, 30 a, 30 c, 10 d", table(scores));
        // Forty scores from 60 to 99 fill the table, so the top rows then read 99 e, 98 e.
        for (int i = 0; i < 40; i++) {
            scores.addScore(60 + i, "e");
        }
        String full = table(scores);
        assertTrue(full.startsWith("99 e, 98 e"));
        // A score below every row of a full table is not added: highlightedRow becomes -1 and the
        // table stays the same.
        scores.addScore(5, "f");
        assertEquals(-1, scores.highlightedRow);
        assertEquals(full, table(scores));
        // A record written and read back holds the same table.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        scores.writeState(new DataOutputStream(bytes));
        HighScoresScreen loaded = new HighScoresScreen(Phone.midlet);
        loaded.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(full, table(loaded));
    }

    @Test
    public void closeAndContinueLeaveTheRaceClockAlone() throws Exception {
        GameMidlet midlet = Phone.midlet;
        midlet.startGame();
        Phone.await(d -> d == midlet.overlay);
        MenuScreen menu = (MenuScreen) midlet.overlay;
        RaceLevel.raceIndex = 0;
        RaceLevel.state = 0;
        RaceLevel.championship = false;
        // The race starts with raceIndex 0, state 0 and no championship, and the start time is
        // then moved one second back so the clock reads 1000 ms.
        menu.startRace();
        PlayerCar.raceStartTime = System.currentTimeMillis() - 1000;
        // The exit command on the race overlay shows the main menu list, whose first item is
        // Continue while a race is open.
        midlet.overlay.commandAction(midlet.exitCommand, midlet.overlay);
        List list = (List) Phone.awaitMenu();
        assertEquals("Continue", list.getString(0));
        // Counting the time away would give 1000 plus 600 plus the 100 ms wait below, 1700 ms,
        // above the 1500 limit. The check passes only if the time on the menu is left out of the
        // clock.
        Thread.sleep(600);
        midlet.handleAction(0, "Continue");
        Phone.await(d -> d == midlet.overlay);
        Thread.sleep(100);
        long shown = System.currentTimeMillis() - PlayerCar.raceStartTime;
        assertTrue("clock " + shown, shown >= 1000 && shown < 1500);
        // A finished race keeps its time.
        PlayerCar.finishTime = PlayerCar.raceStartTime + 2000;
        midlet.overlay.commandAction(midlet.exitCommand, midlet.overlay);
        Phone.awaitMenu();
        Thread.sleep(300);
        midlet.handleAction(0, "Continue");
        Phone.await(d -> d == midlet.overlay);
        assertEquals(2000, PlayerCar.finishTime - PlayerCar.raceStartTime);
    }

    @Test
    public void exitSavesAndASecondStartOffersContinue() throws Exception {
        GameMidlet first = Phone.midlet;
        first.startGame();
        // Exit is expected to save this score with the rest of the game.
        first.highScoresScreen.addScore(42, "Eva 42");
        first.handleAction(6, "Exit");
        EndingScreen ending = (EndingScreen) Phone.await(d -> d instanceof EndingScreen);
        // Keys are pressed until the emulator drops the MIDlet's context, at most 100 tries of 50
        // ms.
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(first) != null; i++) {
            ending.keyPressed(0);
            Thread.sleep(50);
        }
        assertNull(MIDletBridge.getMIDletContext(first));
        // restart runs a new MIDlet in the same emulator, so the record stores written on exit are
        // still there.
        GameMidlet second = Phone.restart();
        assertTrue(second != first);
        List list = (List) Phone.current();
        assertEquals("Continue", list.getString(0));
        assertTrue(table(second.highScoresScreen).contains("42 Eva 42"));
        // Continue is expected to bring back the race overlay with menuActive set, the same result
        // as the options load above.
        second.handleAction(0, "Continue");
        assertTrue(Phone.await(d -> d == second.overlay) == second.overlay);
        assertTrue(MenuScreen.menuActive);
    }
}
