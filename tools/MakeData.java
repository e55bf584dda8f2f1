/*
 * Generates the game's data files into the directory named by the first argument. It writes a
 * key/value text table (texts.bin), a "resources" bundle and single-colour PNG placeholders. The
 * bundle holds six ring-track levels, a tile sheet, nine car images and nine car definitions. main
 * sets the shared static dir first, because every writer resolves its file name against it. texts
 * and resources build their bytes in memory with DataOutputStream and write them in one go; track
 * lays out each level's tile grid and zones, and zone turns two pixel corners into a four-point
 * polygon.
 */
import app.game.ShortArrayIo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes the game's data files in their plainest working form: /texts.bin, /resources (nine car
 * kinds, six ring tracks) and plain single-colour placeholder images.
 *
 * mvn -q compile && java -cp target/classes tools/MakeData.java src/main/resources
 */
public class MakeData {
    /**
     * Tile codes. The tile sheet puts code n at x = 16*(n-1), so ROAD (13) fills x 192..207, the
     * last cell of the 13-cell sheet.
     */
    static final int ROAD = 13, GRASS = 8, WALL = 1, OIL = 10, BONUS = 11;
    /**
     * One colour per car kind, index 0..8, used in this order for both the menu strip and the
     * bundled car images.
     */
    static final int[] TEAM_COLOURS = {0xd01010, 0x1040d0, 0x10a010, 0xe0c000, 0xe07000, 0x9010c0, 0x10c0c0, 0xffffff, 0x000000};
    /**
     * Order matters: it gives the track.1..6 keys, the lowercase preview image names and the level
     * order inside resources.
     */
    static final String[] TRACKS = {"Oval", "Harbour", "Valley", "Forest", "Desert", "Canyon"};

    /**
     * Must be set before texts, resources, png or write run, since they all create files under it.
     */
    static File dir;

    public static void main(String[] args) throws IOException {
        // With no argument this throws ArrayIndexOutOfBoundsException before anything is written.
        dir = new File(args[0]);
        texts();
        resources();
        String[] icons = {"continue", "new", "option", "score", "instr", "about", "exit"};
        for (String icon : icons) {
            png(icon, 16, 16, 0x2060a0);
        }
        png("menu", 176, 220, 0xa0a0a0);
        png("semafor", 12, 16, 0x303030);
        png("vrch", 176, 15, 0x404040);
        png("spodek", 176, 12, 0x404040);
        png("fonty2", 60, 7, 0xffffff);
        png("nitro", 6, 6, 0xff8000);
        png("pub", 100, 40, 0x204080);
        png("dev", 100, 40, 0x208040);
        png("splash", 176, 120, 0x802020);
        png("end", 176, 220, 0x204080);
        png("end1", 176, 220, 0x208040);
        png("end2", 176, 220, 0x802020);
        png("scores", 176, 16, 0x2060a0);
        for (int t = 0; t < TRACKS.length; t++) {
            // The grey lightens by 0x101010 per track: track 0 is 0x606060 and track 5 is
            // 0xb0b0b0, so no channel carries into the next.
            png(TRACKS[t].toLowerCase(), 64, 64, 0x606060 + 0x101010 * t);
        }
        // A strip of nine 20x20 cells side by side; car kind k fills x 20k..20k+19.
        BufferedImage cars = new BufferedImage(20 * 9, 20, BufferedImage.TYPE_INT_RGB);
        for (int k = 0; k < 9; k++) {
            fill(cars, 20 * k, 0, 20, 20, TEAM_COLOURS[k]);
        }
        ImageIO.write(cars, "png", new File(dir, "auta-menu.png"));
    }

    static void texts() throws IOException {
        String[] pairs = {
            "menu.continue", "Continue", "menu.new_game", "New game", "menu.options", "Options",
            "menu.high_scores", "High scores", "menu.instructions", "Instructions", "menu.about", "About",
            "menu.exit", "Exit", "cmd.close", "Close", "options.title", "Options", "player.name", "Driver's name",
            "instructions.title", "Instructions",
            "instructions.text", "Up accelerates, down brakes and reverses, left and right steer. FIRE spends a nitro. "
                + "Pick up nitro bonuses, keep off the grass and the oil. A lap is one pass through the start.",
            "about.title", "About", "about.text", "A car racing game.", "BN", "1.0.0",
            "high_scores.title", "High scores", "time", "Time", "pos", "Place",
            "bad.q", "Bad qualification.|Only the winner|goes on.", "title.game", "Game type", "title.car", "Car",
            "title.cir", "Track", "type.1", "Single race", "type.2", "Championship", "type.3", "Qualification",
            "again", "Race again?", "yes", "Yes", "no", "No", "subtitle.1", "Drivers", "subtitle.2", "Results",
            "subtitle.3", "Points", "end", "Congratulations!|You have won|the championship.", "cont", "FIRE: continue",
            "pub.logo", "/pub.png", "dev.logo", "/dev.png", "splash.screen", "/splash.png", "end.screen", "/end.png",
            "end1.screen", "/end1.png", "end2.screen", "/end2.png", "high_scores.img", "/scores.png",
        };
        String[] teams = {"Red", "Blue", "Green", "Yellow", "Orange", "Purple", "Cyan", "White", "Black"};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The count must match the entries written below: pairs.length/2 keys, then 9 teams, 6
        // tracks and 20 drivers.
        out.writeShort(pairs.length / 2 + teams.length + TRACKS.length + 20);
        for (int i = 0; i < pairs.length; i += 2) {
            out.writeUTF(pairs[i]);
            out.writeUTF(pairs[i + 1]);
        }
        for (int i = 0; i < teams.length; i++) {
            // Team keys are 1-based, so team.1 is Red.
            out.writeUTF("team." + (i + 1));
            out.writeUTF(teams[i]);
        }
        for (int i = 0; i < TRACKS.length; i++) {
            out.writeUTF("track." + (i + 1));
            out.writeUTF(TRACKS[i]);
        }
        // Driver keys are 0-based; the names run from Driver A (i=0) to Driver T (i=19).
        for (int i = 0; i < 20; i++) {
            out.writeUTF("driver." + i);
            out.writeUTF("Driver " + (char) ('A' + i));
        }
        write("texts.bin", bytes.toByteArray());
    }

    /**
     * A ring of road 4 tiles wide whose outer rectangle (tiles) ends at the map's right and bottom
     * edges, grass around and inside it, a wall in the middle of the infield; the grid of RaceLevel.startGrids lies on one straight.
     * corners lists the corner zones in driving order (0 top left, 1 top right, 2 bottom right, 3
     * bottom left); gate is zone 0 in pixels, just ahead of the grid.
     */
    static byte[] track(String title, int x0, int y0, int x1, int y1, int[] gate, int[] corners) throws IOException {
        int w = 4;
        // Sized so the outer rectangle ends at the last row and column; cells with x < x0 or y <
        // y0 stay grass.
        short[][] tiles = new short[y1 + 1][x1 + 1];
        for (int y = 0; y <= y1; y++) {
            for (int x = 0; x <= x1; x++) {
                // Example for Oval (0,2)-(25,13): road is the 4-wide ring, inner covers x 4..21, y
                // 6..9, and wall covers x 5..20, y 7..8. The result is a one-tile grass border
                // inside the road. wall is tested first because inner contains it.
                boolean outer = x >= x0 && x <= x1 && y >= y0 && y <= y1;
                boolean inner = x >= x0 + w && x <= x1 - w && y >= y0 + w && y <= y1 - w;
                boolean wall = x >= x0 + w + 1 && x <= x1 - w - 1 && y >= y0 + w + 1 && y <= y1 - w - 1;
                tiles[y][x] = (short) (wall ? WALL : outer && !inner ? ROAD : GRASS);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeShort(1);
        ShortArrayIo.writeShortMatrix(out, tiles, true);
        out.writeShort(4);
        // Four entries are written: the first flagged 0 and named "player", the other three
        // flagged 1 and named "car".
        for (int s = 0; s < 4; s++) {
            out.writeByte(s == 0 ? 0 : 1);
            out.writeShort(0);
            out.writeBoolean(true);
            out.writeShort(0);
            out.writeShort(0);
            ShortArrayIo.writeShortArray(out, new short[] {0}, true);
            out.writeByte(0);
            out.writeByte(0);
            out.writeByte(0);
            out.writeUTF(s == 0 ? "player" : "car");
        }
        out.writeUTF(title);
        out.writeUTF("");
        // The zone count is the gate plus one per listed corner, so five for every track here.
        out.writeShort(1 + corners.length);
        ShortArrayIo.writeShortMatrix(out, zone(gate[0], gate[1], gate[2], gate[3]), false);
        // Top-left tile of each 4x4 corner square, indexed as in the doc above. For Oval, corner 1
        // is tile (22,2), giving the zone (352,32)-(416,96) in pixels.
        int[][] corner = {{x0, y0}, {x1 - w + 1, y0}, {x1 - w + 1, y1 - w + 1}, {x0, y1 - w + 1}};
        for (int c : corners) {
            int cx = corner[c][0] * 16, cy = corner[c][1] * 16;
            ShortArrayIo.writeShortMatrix(out, zone(cx, cy, cx + w * 16, cy + w * 16), false);
        }
        return bytes.toByteArray();
    }

    /**
     * Points go (x0,y0), (x0,y1), (x1,y1), (x1,y0), so the rectangle is traced round its edge.
     */
    static short[][] zone(int x0, int y0, int x1, int y1) {
        return new short[][] {{(short) x0, (short) y0}, {(short) x0, (short) y1}, {(short) x1, (short) y1}, {(short) x1, (short) y0}};
    }

    static void resources() throws IOException {
        byte[][] levels = {
            // heading right on the top straight, clockwise
            track(TRACKS[0], 0, 2, 25, 13, new int[] {280, 32, 312, 96}, new int[] {1, 2, 3, 0}),
            // heading left on the bottom straight, clockwise
            track(TRACKS[1], 0, 15, 26, 28, new int[] {264, 400, 296, 464}, new int[] {3, 0, 1, 2}),
            track(TRACKS[2], 0, 7, 21, 20, new int[] {168, 272, 200, 336}, new int[] {3, 0, 1, 2}),
            // heading right on the bottom straight, counter-clockwise
            track(TRACKS[3], 0, 6, 25, 19, new int[] {304, 256, 336, 320}, new int[] {2, 1, 0, 3}),
            track(TRACKS[4], 0, 0, 31, 14, new int[] {400, 176, 432, 240}, new int[] {2, 1, 0, 3}),
            track(TRACKS[5], 0, 0, 23, 15, new int[] {272, 192, 304, 256}, new int[] {2, 1, 0, 3}),
        };
        // Slot 0 is the tile sheet and slots 1..9 are cars; the image tag k+1 in each car
        // definition points to these slots.
        byte[][] images = new byte[10][];
        BufferedImage sheet = new BufferedImage(16 * 13, 16, BufferedImage.TYPE_INT_RGB);
        // The whole sheet starts grey; only the five named tile codes get their own colour.
        fill(sheet, 0, 0, 16 * 13, 16, 0x808080);
        fill(sheet, 16 * (WALL - 1), 0, 16, 16, 0x803020);
        fill(sheet, 16 * (GRASS - 1), 0, 16, 16, 0x30a030);
        fill(sheet, 16 * (OIL - 1), 0, 16, 16, 0x101010);
        fill(sheet, 16 * (BONUS - 1), 0, 16, 16, 0xffe000);
        fill(sheet, 16 * (ROAD - 1), 0, 16, 16, 0x606060);
        images[0] = pngBytes(sheet);
        for (int k = 0; k < 9; k++) {
            BufferedImage car = new BufferedImage(100, 20, BufferedImage.TYPE_INT_RGB);
            fill(car, 0, 0, 100, 20, TEAM_COLOURS[k]);
            images[k + 1] = pngBytes(car);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // After this header come all entry lengths and then all entry bodies, in the same order:
        // six levels, then ten images. Each entry's offset is the sum of the lengths before it,
        // and writeShort caps each entry at 65535 bytes.
        out.writeByte(3);
        out.writeByte(0);
        out.writeByte(levels.length);
        out.writeByte(levels.length + images.length);
        for (byte[] entry : levels) {
            out.writeShort(entry.length);
        }
        for (byte[] entry : images) {
            out.writeShort(entry.length);
        }
        for (byte[] entry : levels) {
            out.write(entry);
        }
        for (byte[] entry : images) {
            out.write(entry);
        }
        out.writeByte(16);
        out.writeByte(16);
        // One car definition per kind follows, matching TEAM_COLOURS and images 1..9.
        out.writeByte(9);
        for (int k = 0; k < 9; k++) {
            // image tag, drawn size, frame size, hit box offset and growth, draw offset
            ShortArrayIo.writeShortArray(out, new short[] {(short) (k + 1), 20, 20, 20, 20, 2, 2, -4, -4, 0, 0}, true);
            out.writeByte(1);
            ShortArrayIo.writeShortMatrix(out, new short[][] {{0, 0, 0}}, true);
            // Fourteen flags cover tile codes 0..13, ROAD being the highest; the flag is true only
            // for WALL.
            out.writeByte(14);
            for (int tile = 0; tile < 14; tile++) {
                out.writeBoolean(tile == WALL);
            }
            out.writeUTF("car" + (k + 1));
        }
        write("resources", bytes.toByteArray());
    }

    /**
     * Fills the half-open area [x, x+w) by [y, y+h). A cell outside the image makes setRGB throw.
     */
    static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                image.setRGB(i, j, rgb);
            }
        }
    }

    /**
     * Encodes to memory rather than a file, so the bytes can be bundled and their length written
     * first.
     */
    static byte[] pngBytes(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /**
     * Writes name.png under dir as a solid w by h block.
     */
    static void png(String name, int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        fill(image, 0, 0, w, h, rgb);
        ImageIO.write(image, "png", new File(dir, name + ".png"));
    }

    /**
     * try-with-resources closes the stream even when the write fails.
     */
    static void write(String name, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
        }
    }
}
