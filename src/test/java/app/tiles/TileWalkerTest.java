package app.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileWalkerTest {

    @Test
    public void fixedPointCarriesAcrossCells() {
        FixedPoint p = new FixedPoint();
        p.set(1, 14);
        p.add(5, 16);
        assertEquals("2:3(+)", p.toString());
        p.add(-4, 16);
        assertEquals("1:15(-)", p.toString());
        p.add(-1, 16);
        assertEquals("1:14", p.toString());
    }

    /** A 3x3 map whose middle right cell is the blocked tile 1; the sprite is a 16 px box. */
    private TileWalker walker(Sprite2 sprite) {
        Level level = new Level();
        level.init(new short[][] {{0, 0, 0}, {0, 0, 1}, {0, 0, 0}}, new Sprite2[0]);
        sprite.frameBlocked = new boolean[] {false, true};
        TileWalker walker = new TileWalker(level, sprite, 16, 16);
        walker.setBounds(16, 16, 16, 16);
        return walker;
    }

    /** Cells and offsets of the box, without the signs of the last step. */
    private static String cells(TileWalker walker) {
        String text = walker.toString();
        return text.substring(0, text.indexOf(' ')).replace("(+)", "").replace("(-)", "");
    }

    @Test
    public void walkerStopsAtBlockedCellsAndTheMapEdge() {
        Sprite2 sprite = new Sprite2();
        TileWalker walker = walker(sprite);
        assertTrue(walker.moveAndCheck(0, 5, false));
        assertEquals("{[1:0;1:5][1:15;2:4]}", cells(walker));
        assertTrue(walker.moveAndCheck(0, -5, false));
        // Into the blocked cell on the right: refused and undone.
        assertFalse(walker.moveAndCheck(3, 0, false));
        assertEquals("{[1:0;1:0][1:15;1:15]}", cells(walker));
        // Up to row 0 is free, past it is the map's edge.
        assertTrue(walker.moveAndCheck(0, -16, false));
        assertFalse(walker.moveAndCheck(0, -1, false));
        // A restored check leaves the walker where it was.
        assertTrue(walker.moveAndCheck(-16, 0, true));
        assertEquals("{[1:0;0:0][1:15;0:15]}", cells(walker));
    }
}
