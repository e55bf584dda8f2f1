/*
 * Runs track rules on SmallTrack maps, without the MIDlet. aheadOfPlayer drives a player right for
 * three frames at speed 5 into tiles placed in column 8. From there the tests cover nitro, grass,
 * a wrecked car, a wall, car contacts, the car kind shuffle, championship leading and finishing,
 * and race ranking. PlayerCar keeps speed, maxSpeed, durability and timers in static fields, so
 * their values carry over unless a test sets them.
 */
package com.ixnovia.games.zavody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.tiles.Sprite2;
import org.junit.Test;

public class RulesTest {

    /** A player driving right from 100,100 into the two cells of column 8 that it covers. */
    private RaceLevel aheadOfPlayer(PlayerCar player, int upper, int lower) {
        // With 16 px tiles a car at 100,100 covers rows 6 and 7, pixels 100 to 119. Three 5 px
        // steps take its right side from 119 to 134, into column 8 from x 128.
        short[][] tiles = SmallTrack.road(20, 20);
        tiles[6][8] = (short) upper;
        tiles[7][8] = (short) lower;
        RaceLevel level = SmallTrack.build(tiles, new Sprite2[] {player}, new short[][][] {SmallTrack.zone(0, 280, 40, 300)});
        player.translate((short) 100, (short) 100);
        PlayerCar.heading = 90;
        player.angle = 90;
        PlayerCar.speed = 5;
        for (int frame = 0; frame < 3; frame++) {
            player.animate();
        }
        return level;
    }

    @Test
    public void nitroBonusIsTakenAndTurnsToRoad() {
        PlayerCar player = new PlayerCar();
        RaceLevel level = aheadOfPlayer(player, 11, 12);
        // Tiles 11 and 12 ahead: the player collects five boosts and the cell of tile 11 turns
        // into road tile 13.
        assertEquals(5, PlayerCar.boostCount);
        assertEquals(13, level.tiles[6][8]);
    }

    @Test
    public void grassLowersTopSpeed() {
        aheadOfPlayer(new PlayerCar(), 8, 8);
        // Grass tile 8 in both cells pushes maxSpeed below 7.
        assertTrue(PlayerCar.maxSpeed < 7);
    }

    @Test
    public void aWreckedCarKeepsNoTopSpeedOnRoad() {
        PlayerCar player = new PlayerCar();
        // One hit costs 3 durability, as 100 falling to 97 below shows, so a single damage call
        // takes durability 1 below zero.
        PlayerCar.speed = 4;
        PlayerCar.durability = 1;
        player.damage();
        // A nitro still moves it one pixel a frame, across a cell edge.
        PlayerCar.boostTimer = 2000;
        aheadOfPlayer(player, 13, 13);
        for (int frame = 0; frame < 15; frame++) {
            player.animate();
        }
        assertTrue(player.getPosX() > 110);
        assertEquals(0, PlayerCar.maxSpeed);
    }

    @Test
    public void wallStopsTheCar() {
        PlayerCar player = new PlayerCar();
        aheadOfPlayer(player, 1, 13);
        assertEquals(0, PlayerCar.speed);
        // Tile 1 is flagged blocked in SmallTrack, so the car stops with posX + 18 at or before
        // pixel 128, where column 8 begins.
        assertTrue(player.getPosX() + 18 <= 8 * 16);
    }

    @Test
    public void carsThatTouchAreDamagedAndStopped() {
        PlayerCar player = new PlayerCar();
        AiCar first = new AiCar();
        AiCar second = new AiCar();
        RaceLevel level = SmallTrack.build(SmallTrack.road(20, 20), new Sprite2[] {player, first, second}, new short[][][] {SmallTrack.zone(0, 280, 40, 300)});
        player.translate((short) 100, (short) 100);
        // first at 104,102 overlaps the player and second at 200,200 does not. The player loses 3
        // durability, its speed drops to 0 and bumpTimer is set to 2000.
        first.translate((short) 104, (short) 102);
        second.translate((short) 200, (short) 200);
        PlayerCar.speed = 6;
        level.checkOverlaps();
        assertEquals(0, PlayerCar.speed);
        assertEquals(97, PlayerCar.durability);
        assertEquals(2000, PlayerCar.bumpTimer);
        // Between two computer cars the second one takes it.
        second.translate((short) -96, (short) -98);
        player.translate((short) 100, (short) 0);
        second.speed = 7;
        level.checkOverlaps();
        assertEquals(0, second.speed);
        assertEquals(97, second.durability);
        assertEquals(100, first.durability);
    }

    @Test
    public void shuffleGivesDistinctKindsAndDriversOfThatTeam() {
        // Fifty rounds with the player's kind cycling from 0 to 8. The other three kinds must
        // differ from one another and from the player's. Each carOffsets entry must fall in its
        // team's slice, which for kind k starts at the sum of teamSizes below k.
        for (int round = 0; round < 50; round++) {
            RaceLevel.carKinds[0] = (short) (round % 9);
            RaceLevel.shuffleCarKinds();
            for (int i = 1; i < 4; i++) {
                for (int j = 0; j < i; j++) {
                    assertNotEquals(RaceLevel.carKinds[j], RaceLevel.carKinds[i]);
                }
                int first = 0;
                for (int k = 0; k < RaceLevel.carKinds[i]; k++) {
                    first += RaceLevel.teamSizes[k];
                }
                assertTrue(RaceLevel.carOffsets[i] >= first);
                assertTrue(RaceLevel.carOffsets[i] < first + RaceLevel.teamSizes[RaceLevel.carKinds[i]]);
            }
        }
    }

    @Test
    public void leadingAndFinishing() {
        // A tie at 8 still counts as leading, while 9 against 8 does not.
        RaceLevel.points = new short[] {8, 8, 3, 0};
        assertTrue(RaceLevel.isLeading());
        RaceLevel.points = new short[] {8, 3, 9, 0};
        assertFalse(RaceLevel.isLeading());
        RaceLevel.finishOrder = new short[] {0, 1, 2, 3};
        assertTrue(RaceLevel.allFinished());
        RaceLevel.finishOrder = new short[] {1, 2, 0, 3};
        assertFalse(RaceLevel.allFinished());
    }

    @Test
    public void rankCountsLapsThenSegmentsThenDistance() {
        PlayerCar player = new PlayerCar();
        AiCar[] cars = {new AiCar(), new AiCar(), new AiCar()};
        short[][][] zones = {SmallTrack.zone(0, 0, 64, 64), SmallTrack.zone(200, 0, 264, 64), SmallTrack.zone(200, 200, 264, 264)};
        SmallTrack.build(SmallTrack.road(20, 20), new Sprite2[] {player, cars[0], cars[1], cars[2]}, zones);
        RaceLevel.lapsToWin = 5;
        // The player on lap 1, segment 1; one car a lap ahead, one on segment 2, one on segment 1
        // but nearer to its zone.
        player.recordLap();
        player.advanceZone();
        cars[0].recordLap();
        cars[0].recordLap();
        cars[1].recordLap();
        cars[1].advanceZone();
        cars[1].advanceZone();
        cars[2].recordLap();
        cars[2].advanceZone();
        player.translate((short) 100, (short) 150);
        cars[2].translate((short) 200, (short) 40);
        // cars[0] is a lap ahead and cars[1] two segments on, so both lead the player. cars[2] at
        // 200,40 also ranks ahead, making the player fourth; moved to 0,240 it falls behind,
        // making the player third.
        assertEquals(4, player.computeRank());
        cars[2].translate((short) -200, (short) 200);
        assertEquals(3, player.computeRank());
        // A car on segment 0 of the same lap is about to finish it, so it is ahead.
        cars[1].advanceZone();
        assertEquals(3, player.computeRank());
        // Another lap for cars[0] leaves the rank at 3, since it was already ahead.
        cars[0].recordLap();
        assertEquals(3, player.computeRank());
    }
}
