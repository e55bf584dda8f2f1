/*
 * Boots the MIDlet once and keeps its race menu overlay. Each test drives it with game action
 * keys, then clears animationThread to stop the race loop and steps loader.updateLevel by hand.
 * lap moves the player through every zone, and finishComputerCars steps until allFinished is true.
 */
package com.ixnovia.games.zavody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.HighScoresScreen;
import app.game.Phone;
import java.lang.reflect.Method;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Races started from the race menu's own keys; the test stops the race loop and steps it itself.
 */
public class RaceTest {
    /**
     * Shared by all tests, like the MenuScreen and RaceLevel statics, so each test's state carries
     * into the next.
     */
    static MenuScreen menu;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
        menu = (MenuScreen) Phone.overlay();
    }

    /** Ends a race loop that an earlier test left running, as Close does. */
    @Before
    public void stopRace() throws Exception {
        // The 150 ms sleep gives a loop that is still running time to end before the test changes
        // shared state.
        menu.animationThread = null;
        MenuScreen.showStandings = false;
        Thread.sleep(150);
    }

    static void press(int gameAction) {
        // The game action is turned into the device key code so keyPressed gets a real key.
        menu.keyPressed(menu.getKeyCode(gameAction));
    }

    /** Moves the player into each zone in turn, one loop step each, up to and through zone 0 again. */
    static void lap(PlayerCar player) {
        // i runs up to zones.length, so with three zones the player visits 0, 1, 2 and 0 again.
        for (int i = 0; i <= RaceLevel.zones.length; i++) {
            short[][] zone = RaceLevel.zones[i % RaceLevel.zones.length];
            // translate is relative, so the current position is subtracted. The car's top-left
            // lands 10 px up and left of the zone centre, found from the opposite corners 0 and 2.
            player.translate((short) ((zone[0][0] + zone[2][0]) / 2 - 10 - player.getPosX()),
                    (short) ((zone[0][1] + zone[2][1]) / 2 - 10 - player.getPosY()));
            menu.loader.updateLevel();
        }
    }

    static void finishComputerCars() {
        // Capped at 1000 frames so a car that never finishes cannot hang the test.
        for (int frames = 0; frames < 1000 && !RaceLevel.allFinished(); frames++) {
            menu.loader.updateLevel();
        }
    }

    static PlayerCar player() {
        return (PlayerCar) menu.loader.level.getSprite(0);
    }

    @Test
    public void singleRaceFinishesAndOffersAgain() {
        Phone.midlet.startGame();
        // Two FIREs lead to screen 2, where RIGHT and FIRE start a single race.
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertEquals(2, MenuScreen.screen);
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        menu.animationThread = null;
        assertFalse(MenuScreen.menuActive);
        // Computer car 1 is expected to be hidden in a single race.
        assertFalse(menu.loader.level.getSprite(1).isVisible());
        lap(player());
        assertTrue(player().finished);
        assertTrue(PlayerCar.raceStartTime > 0 && PlayerCar.finishTime >= PlayerCar.raceStartTime);
        // After the finish, UP brings back the menu on screen 3. There FIRE answers yes and
        // restarts the same track: raceIndex stays 1 and finished is cleared.
        press(Canvas.UP);
        assertTrue(MenuScreen.menuActive);
        assertEquals(3, MenuScreen.screen);
        // yes: the same track again
        press(Canvas.FIRE);
        assertEquals(1, RaceLevel.raceIndex);
        assertFalse(player().finished);
    }

    @Test
    public void lostQualificationEndsTheGame() throws Exception {
        Phone.midlet.startGame();
        // RIGHT before the FIREs leads to screen 4 and the race this test loses.
        press(Canvas.RIGHT);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        assertEquals(4, MenuScreen.screen);
        press(Canvas.FIRE);
        press(Canvas.FIRE);
        menu.animationThread = null;
        assertEquals(0, menu.loader.level.state);
        // The computer cars finish before the player moves, so finishOrder[0], the player's place,
        // is 4. One FIRE then sets isError and a second returns to the main menu, with no Continue
        // item.
        finishComputerCars();
        lap(player());
        assertEquals(4, RaceLevel.finishOrder[0]);
        press(Canvas.FIRE);
        assertTrue(menu.isError);
        press(Canvas.FIRE);
        List mainMenu = (List) Phone.awaitMenu();
        assertEquals("New game", mainMenu.getString(0));
    }

    @Test
    public void championshipRaceAddsPointsByFinishingOrder() {
        Phone.midlet.startGame();
        RaceLevel.championship = true;
        RaceLevel.state = 1;
        RaceLevel.raceIndex = 2;
        // All points start at 1, so each car ends with 1 plus the rankPoints for its place.
        RaceLevel.points = new short[] {1, 1, 1, 1};
        menu.startRace();
        menu.animationThread = null;
        // championshipTracks holds numbers from 1 while levelId counts from 0: raceIndex 2 loads
        // championshipTracks[2] - 1.
        assertEquals(RaceLevel.championshipTracks[2] - 1, menu.loader.levelId);
        finishComputerCars();
        lap(player());
        // FIRE after the finish adds the points and moves raceIndex on to 3.
        press(Canvas.FIRE);
        assertEquals(3, RaceLevel.raceIndex);
        for (int i = 0; i < 4; i++) {
            assertEquals(1 + RaceLevel.rankPoints[RaceLevel.finishOrder[i] - 1], RaceLevel.points[i]);
        }
        assertEquals(4, MenuScreen.screen);
        press(Canvas.FIRE);
        assertEquals(5, MenuScreen.screen);
    }

    @Test
    public void pointsGoToHighScoresAfterTheLastRace() throws Exception {
        // raceIndex 8 with screen 5 is the step after the last race. Trailing 12 with 7, the
        // player goes straight to high scores and the points are reset.
        MenuScreen.menuActive = true;
        RaceLevel.championship = true;
        RaceLevel.state = 1;
        RaceLevel.raceIndex = 8;
        RaceLevel.points = new short[] {7, 12, 9, 4};
        menu.showScreen((short) 5);
        press(Canvas.FIRE);
        assertTrue(Phone.await(d -> d instanceof HighScoresScreen) instanceof HighScoresScreen);
        assertEquals(0, RaceLevel.points[0]);
        // The leader sees the end screen first.
        RaceLevel.points = new short[] {12, 7, 9, 4};
        menu.showScreen((short) 5);
        press(Canvas.FIRE);
        assertEquals(6, MenuScreen.screen);
        press(Canvas.FIRE);
        assertEquals(0, RaceLevel.points[0]);
    }

    @Test
    public void formatTimeCountsDownThenShowsMinutes() throws Exception {
        // formatTime is private on RaceCanvas, so it is called by reflection on the menu. Negative
        // times show whole seconds dropped toward zero plus one: -4999 gives 4 + 1 = 5 and -1000
        // gives 1 + 1 = 2. Positive times show minutes, seconds and hundredths: 83456 ms is 1 min
        // 23 s 456 ms, "1:23:45".
        Method format = RaceCanvas.class.getDeclaredMethod("formatTime", long.class);
        format.setAccessible(true);
        assertEquals("5", format.invoke(menu, -4999L));
        assertEquals("2", format.invoke(menu, -1000L));
        assertEquals("1:23:45", format.invoke(menu, 83456L));
        assertEquals("0:05:07", format.invoke(menu, 5070L));
    }
}
