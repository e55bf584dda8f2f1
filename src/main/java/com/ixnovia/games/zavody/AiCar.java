/*
 * An AI-driven car sprite. Each animate call raises its speed toward 7 and aims at a random point
 * inside the current zone of RaceLevel.zones. It then turns heading in 18- or 36-degree steps
 * toward that aim and moves along smoothHeading, which lags behind heading. Entering the current
 * zone advances to the next zone, and entering zone 0 counts a lap. Once the lap count passes
 * RaceLevel.lapsToWin, the car takes a place in RaceLevel.finishOrder and pauses after ten more
 * ticks. Checkpoints are cached per zone, so the X getter must run before the Y getter, which
 * records the cached zone.
 */
package com.ixnovia.games.zavody;

import app.tiles.Level;
import app.tiles.Sprite2;

import java.util.Random;

public class AiCar extends Sprite2 {

	/**
	 * Wanted heading in degrees, taken from the checkpoint direction or turned 45 after a blocked
	 * move.
	 */
	short targetAngle = 0;

	short speed = 0;

	/**
	 * Current heading in degrees, kept in 0..359 by steerTowardHeading.
	 */
	short heading = 0;

	/**
	 * Frame for the heading: five frames per 90-degree quadrant, so 0..19.
	 */
	short headingIndex;

	short finishDelay = 10;
	boolean finished;
	/**
	 * Direction actually used for movement; at speed it closes only part of the gap to heading
	 * each tick.
	 */
	short smoothHeading = heading;

	short durability;
	short bumpTimer;
	short slowTimer;
	short boostCount;

	private short zoneIndex = 0;
	/**
	 * Zone whose checkpoint is cached; -1 forces a fresh draw on first use.
	 */
	private short lastZone = -1;
	private short checkpointX;
	private short checkpointY;
	private short lapCount = 0;
	/**
	 * Shared by all AI cars and cycled through 0..2 in attachLevel, so successive cars take
	 * carKinds slots 1, 2, 3 and then wrap.
	 */
	static int carKindCounter = 0;
	private short kindIndex;
	/**
	 * Shared seed; each constructor adds 1000 before seeding its own Random, so cars built in the
	 * same millisecond get different sequences.
	 */
	static long seed = System.currentTimeMillis();

	Random random = null;

	public AiCar() {
		super();
		nextSeed();
		random = new Random(seed);

		durability = 100;
		bumpTimer = 0;
		slowTimer = 0;
		boostCount = 4;
		finished = false;

	}

	public final void animate() {
		if (!isPaused()) {
			// A finished car keeps driving for ten ticks and then pauses itself.
			if (finished) {
				if (finishDelay > 0)
					finishDelay--;
				else
					setPaused(true);
			}

			if (speed < 7)
				speed++;

			updateTargetAngle();
			steerTowardHeading();

		}

		// Timers fall by 100 per call even while paused, so the 2000 from takeDamage lasts 20
		// calls.
		bumpTimer = (short) (bumpTimer > 0 ? bumpTimer - 100 : bumpTimer);
		slowTimer = (short) (slowTimer > 0 ? slowTimer - 100 : slowTimer);
	}

	/**
	 * Loses half the absolute speed, truncated: at speed 7 durability drops by 3.
	 */
	public final void takeDamage() {
		bumpTimer = 2000;
		durability -= (Math.abs(speed) / 2);
	}

	public final void steerTowardHeading() {
		int stepAngle = 18;
		// Quadrants are 90-degree bands 0..3. Within a band the heading moves 18 per tick, and
		// across bands it moves 36.
		int quadrant = targetAngle / 90;

		if (quadrant == heading / 90) {
			if (targetAngle != heading) {
				if (targetAngle > heading) {
					heading = (short) (heading + stepAngle);
				} else {
					heading = (short) (heading - stepAngle);
				}
			}
		} else {
			// Cases 0 and 1 turn up unless heading lies within the 180 degrees above the target.
			// Heading 300 with target 30 satisfies 300 >= 210, so it goes to 336 and wraps through
			// 360. Cases 2 and 3 mirror this: target 270 with heading 45 turns down through 0.
			switch (quadrant) {
			case 0:
				if (heading < targetAngle) {
					heading = (short) (heading + 2 * stepAngle);
				} else if (heading >= targetAngle + 180) {
					heading = (short) (heading + 2 * stepAngle);
				} else {
					heading = (short) (heading - 2 * stepAngle);
				}
				break;
			case 1:
				if (heading < targetAngle) {
					heading = (short) (heading + 2 * stepAngle);
				} else if (heading >= targetAngle + 180) {
					heading = (short) (heading + 2 * stepAngle);
				} else {
					heading = (short) (heading - 2 * stepAngle);
				}
				break;
			case 2:
				if (heading > targetAngle) {
					heading = (short) (heading - 2 * stepAngle);
				} else if (heading >= targetAngle - 180) {
					heading = (short) (heading + 2 * stepAngle);
				} else {
					heading = (short) (heading - 2 * stepAngle);
				}
				break;
			case 3:
				if (heading > targetAngle) {
					heading = (short) (heading - 2 * stepAngle);
				} else if (heading >= targetAngle - 180) {
					heading = (short) (heading + 2 * stepAngle);
				} else {
					heading = (short) (heading - 2 * stepAngle);
				}
				break;

			}

		}

		// One wrap is enough because a step is at most 36.
		if (heading >= 360)
			heading -= 360;
		else if (heading < 0)
			heading += 360;

		// Below speed 3, or during a slow, the movement direction snaps to heading. Otherwise the
		// divisor is |speed|*8/10: speed 7 gives 5, so a 90-degree gap closes by 18.
		if (speed > 2 || speed < -2) {
			if (slowTimer <= 0) {
				// The gap crosses 0, so heading is raised by 360. With smoothHeading 340, heading
				// 20 and speed 7, the result is 340 + 40/5 = 348.
				if (heading >= 0 && heading < 90 && smoothHeading >= 270) {
					smoothHeading += (360 + heading - smoothHeading)
							/ ((Math.abs(speed) * 8) / 10);
					smoothHeading %= 360;
				} else if (heading > 270 && heading <= 360
						&& smoothHeading <= 90) {
					// Mirror case: heading is lowered by 360, and a negative result is wrapped
					// back.
					smoothHeading += ((-360 + heading) - smoothHeading)
							/ ((Math.abs(speed) * 8) / 10);
					if (smoothHeading < 0)
						smoothHeading += 360;
				} else {
					smoothHeading += (heading - smoothHeading)
							/ ((Math.abs(speed) * 8) / 10);
					if (smoothHeading < 0)
						smoothHeading += 360;
				}
			} else {
				smoothHeading = heading;
			}

		} else {
			smoothHeading = heading;
		}

		short dx = (short) ((FixedMath.cos(smoothHeading) * speed) / 1000);
		short dy = (short) ((FixedMath.sin(smoothHeading) * speed) / 1000);

		// The frame is computed before the move but is applied only when the move succeeds.
		updateHeadingIndex();
		if (mover.moveAndCheck(dx, dy, true)) {
			setFrame(headingIndex);

			// Reaching zone 0 counts a lap before the zone index moves on.
			if (((RaceLevel) level).isInZone(this, getZoneIndex())){
				if (getZoneIndex() == 0)
					recordLap();
				advanceZone();
			}

			translate(dx, dy);

		} else {
			// On a blocked move the target turns 45 degrees and the sprite steps back.
			targetAngle += 45;
			targetAngle %= 360;

			System.out.println("collision");

			stepBack();
		}
	}

	/**
	 * Aims from the sprite centre at the cached checkpoint. diffX is positive when the checkpoint
	 * lies to the right, and diffY when it lies above, since Y grows downward. Each sign pair adds
	 * an asin term to a quadrant base, and equal legs take the exact diagonal. When either
	 * difference is zero, no branch runs and targetAngle stays as it was.
	 */
	public final void updateTargetAngle() {

		short width = attributes[1];
		short height = attributes[2];

		int diffX = getCheckpointX() - (getPosX() + width / 2);
		int diffY = ((getPosY() + height / 2) - getCheckpointY());

		if (diffX > 0 && diffY > 0) {
			if (diffX == diffY) {

				targetAngle = 90 + (45);
			} else {
				targetAngle = (short) (90 + FixedMath.asin((diffY * 1000)
						/ distance(diffX, diffY)));
				snapTargetAngle();
			}

		}
		if (diffX < 0 && diffY > 0) {
			if (diffY == Math.abs(diffX)) {

				targetAngle = 180 + (45);
			} else {
				targetAngle = (short) (180 + FixedMath.asin((diffX * 1000)
						/ distance(diffX, diffY)));
				snapTargetAngle();
			}
		}

		if (diffX < 0 && diffY < 0) {
			if (diffX == diffY) {

				targetAngle = 270 + (45);
			} else {
				targetAngle = (short) (270 + FixedMath.asin((diffY * 1000)
						/ distance(diffX, diffY)));
				snapTargetAngle();
			}
		}

		if (diffX > 0 && diffY < 0) {
			if (diffX == Math.abs(diffY)) {

				targetAngle = 45;
			} else {
				targetAngle = (short) (FixedMath.asin((diffX * 1000)
						/ distance(diffX, diffY)));
				snapTargetAngle();
			}
		}
	}

	public final int distance(int x, int y) {
		return FixedMath.sqrt(x * x + y * y);
	}

	public final void snapTargetAngle() {
		// Snap to the nearest multiple of 18
		short rem = (short) (targetAngle % 18);
		// Remainders 1..9 round down and 10..17 round up: 95 becomes 90 and 100 becomes 108.
		// Negative remainders are left alone.
		if (rem > 0) {
			if (rem > 9) {
				targetAngle = (short) (targetAngle + (18 - rem));
			} else {
				targetAngle = (short) (targetAngle - rem);
			}
		}
	}

	/**
	 * Because heading is below 360, heading % (90*quadrant) is heading minus the quadrant base.
	 * Heading 126 gives quadrant 1 and remainder 36, so frame 2 + 5 = 7. Values that are not
	 * multiples of 18 get modifier 0.
	 */
	public final void updateHeadingIndex() {
		int frameModifier = 0;
		int quadrant = heading / 90;
		int headingNorm;
		if (heading >= 90) {
			headingNorm = heading % (90 * quadrant);
		} else {
			headingNorm = heading;
		}

		if (headingNorm == 0)
			frameModifier = 0;
		else if (headingNorm == 18)
			frameModifier = 1;
		else if (headingNorm == 36)
			frameModifier = 2;
		else if (headingNorm == 54)
			frameModifier = 3;
		else if (headingNorm == 72)
			frameModifier = 4;
		else if (headingNorm == 90)
			frameModifier = 5;

		headingIndex = (short) (frameModifier + 5 * quadrant);
	}

	public final short getZoneIndex() {
		return zoneIndex;
	}

	public final void advanceZone() {
		zoneIndex++;
		zoneIndex = (short) (zoneIndex >= RaceLevel.zones.length ? 0
				: zoneIndex);
	}

	/**
	 * Laps count from the first zone-0 entry. With lapsToWin 1, the second zone-0 entry finishes
	 * the race.
	 */
	public final void recordLap() {
		lapCount++;
		if (lapCount > RaceLevel.lapsToWin) {
			finished = true;
			assignFinishPlace();
		}
	}

	/**
	 * Takes one more than the highest place stored, written to this car's slot 1..3; slot 0 is the
	 * player's.
	 */
	public final void assignFinishPlace() {
		short largest = 0;
		for (int i = 0; i < RaceLevel.finishOrder.length; i++) {
			if (RaceLevel.finishOrder[i] >= largest) {
				largest = RaceLevel.finishOrder[i];
			}
		}
		RaceLevel.finishOrder[kindIndex] = (short) (largest + 1);
	}

	public final short getLapCount() {
		return lapCount;
	}

	/**
	 * Draws an offset in l[0][0]+10 .. l[3][0]-10 and mirrors it inside the zone. For a zone
	 * spanning 0..100, the offset is 10..89 and X runs from 90 down to 11.
	 */
	public final short getCheckpointX() {
		if (lastZone == zoneIndex) {
			return checkpointX;
		} else {

			short[][] l = RaceLevel.zones[getZoneIndex()];

			int offset = randomBetween(l[0][0] + 10, l[3][0] - 10);
			checkpointX = (short) (l[3][0] - offset + l[0][0]);
			return checkpointX;
		}
	}

	public final short getCheckpointY() {
		if (lastZone == zoneIndex) {
			return checkpointY;
		} else {
			short[][] l = RaceLevel.zones[getZoneIndex()];

			int offset = randomBetween(l[0][1] + 10, l[1][1] - 10);
			checkpointY = (short) (l[1][1] - offset + l[0][1]);
			// Only this getter updates lastZone, so getCheckpointX must be called first after a
			// segment change or it returns the old value.
			lastZone = getZoneIndex();
			return checkpointY;
		}
	}

	public final void updateReadyAt(int type, int side, int tx, int ty,
			int tile, boolean step) {
		super.updateReadyAt(type, side, tx, ty, tile, step);

		// Readiness returns as soon as no slow is running.
		if (ready == false && slowTimer <= 0) {
			ready = true;

		}

		if (tile == 10) {
			slowTimer = 1000;
		}

		// The pickup becomes tile 13, boostCount rises, and the level tries to place a new pickup.
		if (tile == 11) {
			level.tiles[ty][tx] = 13; // Empty tile
			boostCount++;
			((RaceLevel) level).spawnBonus();
		}
	}

	/**
	 * Counter values 0, 1, 2 map to slots 1, 2, 3, and the fourth car wraps back to slot 1.
	 */
	public final void attachLevel(Level l) {
		carKindCounter %= 3;
		resourceIndex = RaceLevel.carKinds[carKindCounter + 1];

		kindIndex = (short) (carKindCounter + 1);
		carKindCounter++;
		super.attachLevel(l);

	}

	private static final long nextSeed() {
		seed += 1000l;
		return seed;
	}

	/**
	 * Returns a plus a value in 0..|b-a|-1, so when b < a the range still extends upward from a.
	 * Equal bounds divide by zero and throw ArithmeticException.
	 */
	public final int randomBetween(int a, int b) {
		int diff = b - a;
		if (diff < 0) {
			diff = Math.abs(diff);

		}
		return Math.abs((random.nextInt() << 1 >>> 1) % diff) + a;
	}
}
