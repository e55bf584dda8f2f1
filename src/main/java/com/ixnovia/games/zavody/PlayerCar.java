/*
 * The player's car. Each animate call applies acceleration and turnRate to speed and heading,
 * clamps speed, lets angle lag behind heading at speed, and moves through the mover. Most driving
 * state is static: every constructor resets it, and RaceLevel writes it directly, for example
 * stopping the car on a collision. Zone entries drive lap counting and the race clock. Rank is
 * recomputed after each successful move by comparing against the sprites after index 0, which must
 * all be AiCar. Tiles touched while moving change maxSpeed, start slows or collect boosts.
 */
package com.ixnovia.games.zavody;

import app.tiles.Level;
import app.tiles.Sprite2;

public class PlayerCar extends Sprite2 {
	/**
	 * Wrapped into 0..359 by steer.
	 */
	public static short heading; // 360 degrees
	public static short speed;
	public static short acceleration;
	public static short turnRate;
	/**
	 * Speed cap: 7 normally, lowered to as little as 3 on tile 8, and 0 once durability is gone.
	 */
	public static short maxSpeed;
	public static short bumpTimer;
	public static short slowTimer;
	public static short durability;
	public static int lastCheckpoint;
	public static short boostCount;
	/**
	 * While positive, speed gains one after clamping, so a boosted car runs at up to maxSpeed + 1.
	 */
	public static short boostTimer;

	/**
	 * Direction actually moved along; it lags behind heading.
	 */
	short angle;
	short collisionCount = 0;

	short spriteIndex;
	boolean finished = false;
	short finishDelay = 10;

	private short lap = 0;
	private short zoneIndex = 0;
	/**
	 * Race position starting at 1, from computeRank.
	 */
	private short rank;

	/**
	 * Stays 0 until the clock starts in recordLap.
	 */
	public static long raceStartTime;
	public static long finishTime;

	public static short[][] nitroOffsets = { { 7, 17 }, { 10, 16 }, { 13, 15 },
			{ 15, 13 }, { 16, 11 }, };

	public PlayerCar() {
		super();

		heading = 180;
		speed = 0;
		acceleration = 0;
		turnRate = 0;
		maxSpeed = 7;
		lastCheckpoint = -1;
		collisionCount = 0;
		bumpTimer = 0;
		slowTimer = 0;
		angle = heading;
		durability = 100;
		boostCount = 4;
		boostTimer = 0;
		finishDelay = 10;
		finished = false;
		raceStartTime = 0l;
		finishTime = 0l;
	}

	/**
	 * Input is applied and clamped before the boost. Smoothing runs even while paused, but the
	 * early return skips both the move and the timers.
	 */
	public final void animate() {
		steer();
		clampSpeed();

		// Negotiate level exit with late stopping
		if (finished) {
			if (finishDelay > 0)
				finishDelay--;
			else
				setPaused(true);
		}

		if (boostTimer > 0) {
			if (speed < 10)
				speed++;
		}

		// Same smoothing as the AI car, except that a running slow freezes angle instead of
		// snapping it, so the car keeps its old direction.
		if (speed > 2 || speed < -2) {
			if (slowTimer <= 0) {
				if (heading >= 0 && heading < 90 && angle >= 270) {
					angle += (360 + heading - angle) / ((Math.abs(speed) * 8) / 10);
					angle %= 360;
				} else if (heading > 270 && heading <= 360 && angle <= 90) {
					angle += ((-360 + heading) - angle) / ((Math.abs(speed) * 8) / 10);
					if (angle < 0)
						angle += 360;
				} else {
					angle += (heading - angle) / ((Math.abs(speed) * 8) / 10);
					if (angle < 0)
						angle += 360;
				}
			}

		} else {
			angle = heading;
		}

		if (isPaused())
			return;

		int dx = (FixedMath.cos(angle) * speed) / 1000;
		int dy = (FixedMath.sin(angle) * speed) / 1000;

		// Diagonal HACK
		if ((speed <= 4 && speed >= 2) || (speed >= -4 && speed <= -2)) {
			// At |speed| 2..4 an off-diagonal heading can leave one axis at 0. That axis then gets
			// one unit in the quadrant's direction, signed like speed.
			if (dx == 0 || dy == 0) {
				if (heading % 45 != 0) {
					// |speed| is at least 2 here, so this never divides by zero.
					short step = (short) (speed / (Math.abs(speed)));

					short fm = (short) (heading / 90);
					if (fm == 0) {
						if (dx == 0) {
							dx = 1 * step;
						} else {
							dy = 1 * step;
						}
					} else if (fm == 1) {
						if (dx == 0) {
							dx = 1 * step;
						} else {
							dy = -1 * step;
						}
					} else if (fm == 2) {
						if (dx == 0) {
							dx = -1 * step;
						} else {
							dy = -1 * step;
						}
					} else if (fm == 3) {
						if (dx == 0) {
							dx = -1 * step;
						} else {
							dy = 1 * step;
						}
					}
				}
			}
		}

		// The wanted frame is computed first, and steerTowardTarget then sets it.
		updateSpriteIndex();
		steerTowardTarget();

		if (mover.moveAndCheck(dx, dy, true)) {
			translate((short) dx, (short) dy);

			if (inZone()) {
				if (getZoneIndex() == 0)
					recordLap();
				advanceZone();
			}
			// Rank changes only after a successful move.
			rank = computeRank();

		} else {

			// A blocked move steps back and stops the car dead.
			stepBack();
			speed = 0;
		}

		bumpTimer = (short) (bumpTimer > 0 ? bumpTimer - 100 : bumpTimer);
		slowTimer = (short) (slowTimer > 0 ? slowTimer - 100 : slowTimer);
		boostTimer = (short) (boostTimer > 0 ? boostTimer - 100 : boostTimer);

	}

	/**
	 * The player always uses carKinds slot 0.
	 */
	public final void attachLevel(Level l) {
		resourceIndex = RaceLevel.carKinds[0];
		super.attachLevel(l);
	}

	/**
	 * Adds one for each AI car judged ahead. A car counts if it is on a higher lap, or on the same
	 * lap and in a later zone (only when the player is past zone 0). It also counts if it is in
	 * zone 0 while the player is past it, or in the same zone and no farther from the zone point.
	 */
	public final short computeRank() {
		short r = 1;
		for (int i = 1; i < level.getSpriteCount(); i++) {
			AiCar c2 = (AiCar) level.getSprite(i);
			if (c2.getLapCount() == lap) {
				if (c2.getZoneIndex() > zoneIndex && zoneIndex != 0)
					r++;

				if (c2.getZoneIndex() == 0 && zoneIndex > 0)
					r++;

				if (c2.getZoneIndex() == zoneIndex && !isBehind(c2))
					r++;

			} else if (c2.getLapCount() > lap)
				r++;
		}
		return r;
	}

	/**
	 * Compares squared distances from a point built from the zone's corners, using 10 as a centre
	 * offset. Returns false only when the player is farther than c2; ties return true.
	 */
	public final boolean isBehind(AiCar c2) {
		short[][] l = RaceLevel.zones[getZoneIndex()];
		short checkX = (short) (l[0][0] + (l[3][0] - l[0][0]) / 2);
		short checkY = (short) (l[0][1] + (l[2][1] - l[3][1]) / 2);
		short ax = (short) Math.abs((c2.getPosX() + 10) - checkX);
		short ay = (short) Math.abs((c2.getPosY() + 10) - checkY);
		short bx = (short) Math.abs((getPosX() + 10) - checkX);
		short by = (short) Math.abs((getPosY() + 10) - checkY);
		if (bx * bx + by * by > ax * ax + ay * ay) // b further away from
			// checkpoint than a
			return false;
		return true;
	}

	/**
	 * Strict overlap of the sprite box with the rectangle from corner 0 to corner 2, the same test
	 * as RaceLevel.isInZone.
	 */
	public final boolean inZone() {
		short[][] c = RaceLevel.zones[getZoneIndex()];
		short posX = getPosX();
		short posY = getPosY();
		short width = attributes[1];
		short height = attributes[2];

		if (posX + width > c[0][0] && posY + height > c[0][1]
				&& posX < c[2][0] && posY < c[2][1])
			return true;
		return false;
	}


	/**
	 * Heading is wrapped only once, so turnRate must stay within -360..360.
	 */
	public final void steer() {
		speed += acceleration;
		heading += turnRate;
		if (heading >= 360)
			heading -= 360;
		else if (heading < 0)
			heading += 360;
	}

	/**
	 * The cap applies to forward and reverse alike; a cap of 0 holds the car still.
	 */
	public final void clampSpeed() {
		if (speed < -maxSpeed)
			speed = (short) -maxSpeed;
		if (speed > maxSpeed)
			speed = maxSpeed;
	}

	/**
	 * Same mapping as AiCar: heading 270 gives quadrant 3, remainder 0, frame 15.
	 */
	public final void updateSpriteIndex() {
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

		spriteIndex = (short) ((frameModifier) + 5 * quadrant);

	}

	public static final void setMaxSpeed(short amount) {
		maxSpeed = amount;
	}

	public final void steerTowardTarget() {
		// 360 degrees in 20 frames

		short face = getFrame();
		int phase = 0;
		if (face >= 20) {
			phase = 20;
		}

		if (face > spriteIndex) {
			if (face > 15 && spriteIndex < 5) {
				face++;
			} else {
				face--;
			}
		}
		if (face < spriteIndex) {
			if (face < 6 && spriteIndex > 15) {
				face--;
			} else {
				face++;
			}
		}

		if (face < 0)
			face += 20;

		short rf = (short) ((face % 20) + phase);
		setFrame(spriteIndex);
	}

	/**
	 * Durability is pinned at 0 once it runs out and maxSpeed is set to 0. updateReadyAt then
	 * leaves the cap alone, since it restores 7 only while durability is positive.
	 */
	public final void damage() {
		bumpTimer = 2000;
		durability -= (Math.abs(speed) / 2);

		if (durability <= 0) {
			durability = 0;
			setMaxSpeed((short) 0);
		}
	}

	public final short getLap() {
		return lap;
	}

	public final void recordLap() {
		// The clock starts on the first crossing, except in a championship.
		if (raceStartTime == 0l && !RaceLevel.championship)
			raceStartTime = System.currentTimeMillis();

		// The finish comes on the lap after lapsToWin; lap is stepped back so getLap reports
		// lapsToWin.
		lap++;
		if (lap > RaceLevel.lapsToWin) {
			finishTime = System.currentTimeMillis();
			finished = true;
			assignFinishPlace();
			lap--;
		}
	}

	/**
	 * The player's place goes into slot 0, one past the highest place already taken.
	 */
	public final void assignFinishPlace() {
		short largest = 0;
		for (int i = 0; i < RaceLevel.finishOrder.length; i++) {
			if (RaceLevel.finishOrder[i] >= largest) {
				largest = RaceLevel.finishOrder[i];
			}
		}
		RaceLevel.finishOrder[0] = (short) (largest + 1);
	}

	public final short getZoneIndex() {
		return zoneIndex;
	}

	public final void advanceZone() {
		zoneIndex++;
		zoneIndex %= RaceLevel.zones.length;

	}

	public final short getRank() {
		return rank;
	}

	public final void updateReadyAt(int type, int side, int tx, int ty,
			int tile, boolean step) {
		super.updateReadyAt(type, side, tx, ty, tile, step);
		if (tile == 8 && slowTimer <= 0) {
			// Each step onto tile 8 outside a slow lowers maxSpeed by one, down to 3; any other
			// tile restores 7, unless damage has wrecked the car.
			if (maxSpeed > 3)
				maxSpeed--;
		} else if (durability > 0) {
			// This branch also runs for tile 8 while a slow is active.
			maxSpeed = 7;
		}

		// Starts a slow lasting 10 ticks at 100 per tick.
		if (tile == 10) {
			slowTimer = 1000;
		}

		if (tile == 11) {
			level.tiles[ty][tx] = 13; // Empty tile
			boostCount++;
			((RaceLevel) level).spawnBonus();
		}

	}
}
