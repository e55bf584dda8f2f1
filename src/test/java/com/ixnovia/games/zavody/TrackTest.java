/*
 * Starts a qualification race on track indexes 0 to 5 and stops its loop. It then checks that the
 * corners of all four cars start on road, oil or bonus tiles, and that stepping updateLevel by
 * hand makes allFinished true within 1000 frames.
 */
package com.ixnovia.games.zavody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game.Phone;
import app.tiles.Sprite2;
import org.junit.BeforeClass;
import org.junit.Test;

public class TrackTest {
    static MenuScreen menu;

    @BeforeClass
    public static void boot() throws Exception {
        Phone.start();
        menu = (MenuScreen) Phone.overlay();
    }

    /** Starts a qualification race on the track and ends its loop, as a finished race does: the test steps it. */
    static RaceLevel qualify(int track) {
        // Championship with state 2 starts a qualification race at the given raceIndex.
        RaceLevel.championship = true;
        RaceLevel.state = 2;
        RaceLevel.raceIndex = (short) track;
        menu.startRace();
        // Clearing animationThread stops the loop so the test can step the race itself.
        menu.animationThread = null;
        return menu.track;
    }

    @Test
    public void everyTrackHoldsItsGridOnRoad() {
        for (int t = 0; t < 6; t++) {
            RaceLevel level = qualify(t);
            assertEquals(4, level.getSpriteCount());
            for (int i = 0; i < 4; i++) {
                Sprite2 car = level.getSprite(i);
                for (int corner = 0; corner < 4; corner++) {
                    // Corners sit at offsets 0 and 19 on each axis, so corner 3 is posX + 19, posY
                    // + 19. Dividing by 16 gives the tile cell.
                    int x = car.getPosX() + (corner % 2) * 19;
                    int y = car.getPosY() + (corner / 2) * 19;
                    // Road, or the oil and bonus that a race start scatters on road.
                    int tile = level.tileAt(x / 16, y / 16);
                    assertTrue("track " + t + " car " + i + " on " + tile, tile == 13 || tile == 10 || tile == 11);
                }
            }
        }
    }

    @Test
    public void computerCarsFinishEveryTrack() {
        for (int t = 0; t < 6; t++) {
            qualify(t);
            int frames = 0;
            // Bounded at 1000 frames, and the message reports how many ran on a track that fails.
            while (!RaceLevel.allFinished() && frames < 1000) {
                menu.loader.updateLevel();
                frames++;
            }
            assertTrue("track " + t + " after " + frames + " frames", RaceLevel.allFinished());
        }
    }
}
