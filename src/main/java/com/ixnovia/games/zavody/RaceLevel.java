/*
 * A Level that keeps race-wide static state: laps to win, AI car kinds and offsets, finish places,
 * points, zone rectangles and six start grids. read and write extend the parent's stream with a
 * zone count followed by one short matrix per zone, so the two must stay in step. checkOverlaps
 * tests visible sprite pairs and passes hits to resolveCollision, which refines them with
 * per-frame hit boxes and damages and stops a car. spawnBonus and spawnObstacles place tiles 11
 * and 10 on empty tile-13 cells, and the cars react to these tiles in updateReadyAt.
 */
package com.ixnovia.games.zavody;

import app.game.ShortArrayIo;
import app.tiles.Level;
import app.tiles.Sprite2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

public class RaceLevel extends Level {

	/**
	 * In state 0, resetRace hides every sprite after the first.
	 */
	public static short state = 0;

	public static short raceIndex = 0;
	public static short lapsToWin;

	public static boolean championship = false;
	
	/**
	 * Maps Integer keys 0..5 to gridA..gridF, each holding four x,y start positions.
	 */
	public static Hashtable startGrids = new Hashtable();
	
	public static final short[] rotations = { 90, 90 + 180, 180 + 90, 90,
			90, 90 };

	/**
	 * Slot 0 belongs to the player and slots 1..3 to the AI cars; shuffleCarKinds redraws slots
	 * 1..3.
	 */
	public static short[] carKinds = { 1, 2, 3, 4 };
	public static short[] carOffsets = { 1, 2, 3, 4 };
	/**
	 * Finish place per slot, where 0 means not finished.
	 */
	public static short[] finishOrder = { 0, 0, 0, 0 };
	public static short[] points = { 0, 0, 0, 0 };

	public static final short[] rankPoints = { 4, 2, 1, 0 };

	public static final short[] championshipTracks = { 3, 2, 4, 1, 3, 2, 6, 5 };

	/**
	 * One entry per car kind, nine in all. They sum to 20, the size of the offset range that
	 * shuffleCarKinds draws from.
	 */
	public static final short[] teamSizes = { 1, 2, 6, 2, 2, 1, 1, 4, 1 };

	public static final short[][] gridA = new short[][] { { 240 + 6, 48 },
			{ 240, 48 + 28 }, { 240 - 16, 48 }, { 240 - 32, 48 + 28 } };

	public static final short[][] gridB = new short[][] {
			{ 160 + 176, 8 + 432 }, { 160 + 192, 8 + 400 },
			{ 160 + 208, 8 + 432 }, { 160 + 224, 8 + 400 } };

	public static final short[][] gridC = new short[][] {
			{ 240, 8 + 304 }, { 240 + 16, 8 + 272 }, { 240 + 32, 8 + 304 },
			{ 240 + 48, 8 + 272 } };

	public static final short[][] gridD = new short[][] {
			{ 240 + 32, 8 + 288 }, { 240 + 16, 8 + 256 }, { 240, 8 + 288 },
			{ 240 - 16, 8 + 256 } };

	public static final short[][] gridE = new short[][] {
			{ 160 + 208, 216 }, { 160 + 192, 184 }, { 160 + 176, 216 },
			{ 160 + 160, 184 } };

	public static final short[][] gridF = new short[][] {
			{ 240, 232 }, { 240 - 16, 200 }, { 240 - 32, 232 },
			{ 240 - 48, 200 } };

	static {
		int key = 0;
		startGrids.put(new Integer(key++), gridA);
		startGrids.put(new Integer(key++), gridB);
		startGrids.put(new Integer(key++), gridC);
		startGrids.put(new Integer(key++), gridD);
		startGrids.put(new Integer(key++), gridE);
		startGrids.put(new Integer(key++), gridF);
	}

	public static long startTime = 0l;
	/**
	 * Zone corner points: [0] and [2] bound the zone test, and [3][0] and [1][1] give the far X
	 * and Y for AI checkpoints.
	 */
	public static short[][][] zones;

	/**
	 * Hit boxes given as x, y, width, height relative to the sprite position, chosen by shapeFor.
	 */
	public static short[][] tallBlock = { { 5, 2, 10, 16 } };
	public static short[][] pairBlockA = { { 3, 2, 10, 9 }, { 7, 9, 10, 9 } };
	public static short[][] pairBlockB = { { 2, 3, 10, 9 }, { 8, 8, 10, 9 } };
	public static short[][] longBlock = { { 2, 5, 16, 10 } };
	public static short[][] pairBlockC = { { 8, 3, 10, 9 }, { 2, 8, 10, 9 } };
	public static short[][] pairBlockD = { { 7, 2, 10, 9 }, { 3, 9, 10, 9 } };

	static Random random = new Random();

	/**
	 * Slot 0 is never redrawn. Slots 1..3 each get a kind from 0..8 that no lower slot holds. The
	 * offset is the sum of teamSizes before that kind plus a random part below its own step: kind
	 * 2 gives 1 + 2 plus 0..5, so 3..8.
	 */
	public static final void shuffleCarKinds() {
		short offset;
		for (int i = 1; i < carKinds.length; i++) {
			// Redraws until no lower slot, including the player's slot 0, holds the same kind.
			do {
				// Shifting left then unsigned right by one clears the sign bit, so the modulo
				// yields 0..8, one index per teamSizes entry.
				carKinds[i] = (short) (Math.abs(random.nextInt() << 1 >>> 1) % 9);
			} while (isKindTaken((short) i));

			// The team size becomes the bound for the random part within the kind.
			short width = teamSizes[carKinds[i]];
			width = (short) (Math.abs(random.nextInt() << 1 >>> 1) % width);

			offset = 0;
			for (int j = 0; j < carKinds[i]; j++)
				offset += teamSizes[j];
			offset += width;

			carOffsets[i] = offset;
		}
	}

	/**
	 * The argument is a slot index; that slot's kind is compared with every lower slot.
	 */
	public static final boolean isKindTaken(short kind) {
		for (int i = 0; i < kind; i++) {
			if (carKinds[i] == carKinds[kind])
				return true;
		}
		return false;
	}

	/**
	 * Strict overlap, so touching edges do not count: a sprite at x 0 with width 20 against a zone
	 * starting at x 20 fails, since 20 > 20 is false.
	 */
	public final boolean isInZone(Sprite2 s, short index) {
		short[][] lev = RaceLevel.zones[index];
		short posX = s.getPosX();
		short posY = s.getPosY();
		short width = s.attributes[1];
		short height = s.attributes[2];

		if (posX + width > lev[0][0] && posY + height > lev[0][1]
				&& posX < lev[2][0] && posY < lev[2][1])
			return true;

		return false;
	}

	/**
	 * Visits each pair of visible sprites once. A colliding pair goes to resolveCollision;
	 * otherwise the later sprite is unpaused, unless it is a finished AI car.
	 */
	public final void checkOverlaps() {
		Sprite2 r1;
		Sprite2 r2;
		int spriteCount = getSpriteCount();
		for (int i = 0; i < spriteCount; i++) {
			r1 = getSprite(i);
			if (!r1.isVisible())
				continue;

			for (int j = i + 1; j < spriteCount; j++) {
				r2 = getSprite(j);
				if (!r2.isVisible())
					continue;

				if (r1.collidesWith(r2))
					resolveCollision(r1, r2);
				else if (r2 instanceof AiCar) {
					if (((AiCar) r2).finished == false)
						r2.setPaused(false);
				} else
					r2.setPaused(false);
			}
		}
	}

	/**
	 * True once all three AI slots hold a place; the player's slot 0 is not checked.
	 */
	public static final boolean allFinished() {
		if (finishOrder[1] != 0 && finishOrder[2] != 0 && finishOrder[3] != 0)
			return true;
		return false;
	}

	/**
	 * Tests every box of one frame shape against every box of the other. On an overlap it damages
	 * and stops r1 if r1 is the player, and otherwise r2, which must then be an AiCar. The break
	 * leaves only the inner loop, so another box of r1 can hit again.
	 */
	public final void resolveCollision(Sprite2 r1, Sprite2 r2) {
		short fa[][], fb[][];
		fa = shapeFor(r1.getFrame());
		fb = shapeFor(r2.getFrame());

		short r1x = r1.getPosX();
		short r1y = r1.getPosY();
		short r2x = r2.getPosX();
		short r2y = r2.getPosY();
		for (int a = 0; a < fa.length; a++) {
			for (int b = 0; b < fb.length; b++) {
				if (r1x + fa[a][0] + fa[a][2] > r2x + fb[b][0]
						&& r1y + fa[a][1] + fa[a][3] > r2y + fb[b][1]
						&& r1x + fa[a][0] < r2x + fb[b][0] + fb[b][2]
						&& r1y + fa[a][1] < r2y + fb[b][1] + fb[b][3]) {

					if (r1 instanceof PlayerCar) {
						((PlayerCar) r1).damage();
						PlayerCar.speed = 0;

					} else {
						AiCar car = (AiCar) r2;
						car.takeDamage();

						car.speed = 0;
					}
					break;
				}
			}
		}
	}

	/**
	 * Ties count as leading.
	 */
	public static final boolean isLeading() {
		for (int i = 1; i < RaceLevel.points.length; i++) {
			if (points[0] < points[i])
				return false;
		}
		return true;
	}


	/**
	 * Chooses hit boxes by the frame's last digit: 0, 1 and 9 are tall, 4..6 are long, and the
	 * rest are pairs. Frame 12 gives 2 and so pairBlockA.
	 */
	public final short[][] shapeFor(short frame) {
		short gap = (short) (frame % 10);

		if ((gap >= 0 && gap <= 1) || gap == 9)
			return tallBlock;
		else if (gap == 2)
			return pairBlockA;
		else if (gap == 3)
			return pairBlockB;
		else if (gap >= 4 && gap <= 6)
			return longBlock;
		else if (gap == 7)
			return pairBlockC;
		else
			return pairBlockD;
	}

	/**
	 * Tries up to 20 random cells and turns the first empty one into tile 11; if all 20 miss, no
	 * bonus appears. tileAt takes the column first, while tiles is indexed row first.
	 */
	public final void spawnBonus() {
		short row, col;
		for (int i = 0; i < 20; i++) {
			row = (short) Math.abs((random.nextInt() << 1 >>> 1)
					% tiles.length);
			col = (short) Math.abs((random.nextInt() << 1 >>> 1)
					% tiles[0].length);
			if (tileAt(col, row) == 13) { // empty
				tiles[row][col] = 11;
				return;
			}
		}
	}

	/**
	 * Same sampling, placing tile 10 on at most three empty cells within 20 tries.
	 */
	public final void spawnObstacles() {
		short row, col;
		short count = 0;
		for (int i = 0; i < 20; i++) {
			row = (short) Math.abs((random.nextInt() << 1 >>> 1)
					% tiles.length);
			col = (short) Math.abs((random.nextInt() << 1 >>> 1)
					% tiles[0].length);
			if (tileAt(col, row) == 13) { // empty
				tiles[row][col] = 10;
				if (++count >= 3)
					return;
			}
		}
	}

	public final void read(DataInputStream dis) throws IOException {
		super.read(dis);

		// The zone count follows the parent's data, matching the order used by write.
		short c = dis.readShort();
		zones = new short[c][][];

		for (int i = 0; i < zones.length; i++) {
			zones[i] = ShortArrayIo.readShortMatrix(dis, false);
		}
	}

	/**
	 * Both states set lapsToWin to 1.
	 */
	public final void resetRace() {
		if (RaceLevel.state == 0) {
			lapsToWin = 1;
			for (int i = 1; i < getSpriteCount(); i++)
				getSprite(i).setVisible(false);

		} else {
			lapsToWin = 1;
		}
	}

	public final void write(DataOutputStream dos) throws IOException {
		super.write(dos);

		dos.writeShort(zones.length);
		for (int i = 0; i < zones.length; i++) {
			ShortArrayIo.writeShortMatrix(dos, zones[i], false);
		}
	}
}
