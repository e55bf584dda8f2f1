/*
 * Checks the heading convention three ways. PlayerCar takes one animate step at speed 5 from
 * 100,100 on a 20 by 20 road. AiCar.updateTargetAngle aims from 290,290 at a zone in each
 * quadrant. FixedMath is checked at its boundary values.
 */
package com.ixnovia.games.zavody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.tiles.Sprite2;
import org.junit.Test;

/**
 * Headings are whole degrees: 0 down the screen, 90 right, 180 up, 270 left.
 */
public class HeadingTest {

    private PlayerCar drive(int heading) {
        PlayerCar car = new PlayerCar();
        // build replaces the static map on each call, so every drive starts on a fresh track.
        // heading is static on PlayerCar and angle belongs to the sprite; both get the same value.
        SmallTrack.build(SmallTrack.road(20, 20), new Sprite2[] {car}, new short[][][] {SmallTrack.zone(0, 300, 40, 320)});
        car.translate((short) 100, (short) 100);
        PlayerCar.heading = (short) heading;
        car.angle = (short) heading;
        // One animate at speed 5 moves 5 px: at 90 cos is 1000 and sin 0, so x goes from 100 to
        // 105 and y stays at 100.
        PlayerCar.speed = 5;
        car.animate();
        return car;
    }

    @Test
    public void playerCarMovesAlongItsHeading() {
        PlayerCar right = drive(90);
        assertEquals(105, right.getPosX());
        assertEquals(100, right.getPosY());
        PlayerCar down = drive(0);
        assertEquals(100, down.getPosX());
        assertEquals(105, down.getPosY());
        PlayerCar up = drive(180);
        assertEquals(95, up.getPosY());
        PlayerCar left = drive(270);
        assertEquals(95, left.getPosX());
    }

    private short aimAt(int x0, int y0, int x1, int y1) {
        AiCar car = new AiCar();
        // Sprite 0 is a PlayerCar and the AiCar is sprite 1. The first zone's centre, 530,410, is
        // 240 right of and 120 below 290,290, so its angle falls between 0 and 90.
        SmallTrack.build(SmallTrack.road(40, 40), new Sprite2[] {new PlayerCar(), car}, new short[][][] {SmallTrack.zone(x0, y0, x1, y1)});
        car.translate((short) 290, (short) 290);
        car.updateTargetAngle();
        return car.targetAngle;
    }

    @Test
    public void aiCarAimsAtTheCheckpointInEachQuadrant() {
        short rightDown = aimAt(500, 380, 560, 440);
        assertTrue("right and down " + rightDown, rightDown > 0 && rightDown < 90);
        short rightUp = aimAt(500, 100, 560, 160);
        assertTrue("right and up " + rightUp, rightUp > 90 && rightUp < 180);
        short leftUp = aimAt(20, 100, 80, 160);
        assertTrue("left and up " + leftUp, leftUp > 180 && leftUp < 270);
        short leftDown = aimAt(20, 380, 80, 440);
        assertTrue("left and down " + leftDown, leftDown > 270 && leftDown < 360);
    }

    @Test
    public void fixedMathFollowsTheHeadingConvention() {
        assertEquals(1000, FixedMath.cos(90));
        assertEquals(-1000, FixedMath.cos(270));
        assertEquals(0, FixedMath.cos(0));
        assertEquals(1000, FixedMath.sin(0));
        assertEquals(-1000, FixedMath.sin(180));
        // asin uses the magnitude, so -500 gives 30 like 500. sqrt truncates, so 145 gives 12.
        assertEquals(30, FixedMath.asin(500));
        assertEquals(30, FixedMath.asin(-500));
        assertEquals(90, FixedMath.asin(1000));
        assertEquals(12, FixedMath.sqrt(145));
    }
}
