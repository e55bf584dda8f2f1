/*
 * Draws either a grid of tiles or a single animated sprite frame, depending on which constructor
 * built it. The grid constructor keeps a cell index grid and a lookup table, and draw maps each
 * visible cell through both to paint the matching cut-out tile image, limited to the clip
 * rectangle. The sprite constructor instead follows the owning Sprite2, copying its frame and
 * adding its position to this map's offset on each draw. Both loaders cache results in static
 * arrays indexed by resource tag, so maps built from the same tag share images and Sprite objects.
 */
package app.tiles;

import app.game.BaseCanvas;
import app.game.GameMidlet;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class TileMap {

    /**
     * Offset of the map. In grid mode it is the top-left pixel of cell (0,0); in sprite mode it is
     * added to the sprite's position.
     */
    public short x;
    public short y;
    /**
     * Total size in pixels: the frame size in sprite mode, or column count times cellWidth and row
     * count times cellHeight in grid mode.
     */
    public short pixelWidth;
    public short pixelHeight;
    protected Image[] tileImages;
    protected Sprite displaySprite;
    private short cellWidth;
    private short cellHeight;
    public int tintColor = 0xff0000;
    private Sprite2 sprite;
    /**
     * Rows of cell indices. Each entry indexes lookup and is not itself a tile number. Non-null
     * only in grid mode, which is how draw picks its mode.
     */
    short[][] indices;
    /**
     * Maps a cell index to a 1-based tile number, where 0 marks an empty cell that draw skips.
     */
    short[] lookup;
    // Sprite frame index and transform for each animation frame of the owning sprite
    public static final int[][] frameTable = {
        {0, Sprite.TRANS_ROT180}, {1, Sprite.TRANS_ROT180}, {2, Sprite.TRANS_ROT180}, {3, Sprite.TRANS_ROT180}, {4, Sprite.TRANS_ROT180},
        {0, Sprite.TRANS_ROT90}, {1, Sprite.TRANS_ROT90}, {2, Sprite.TRANS_ROT90}, {3, Sprite.TRANS_ROT90}, {4, Sprite.TRANS_ROT90},
        {0, Sprite.TRANS_NONE}, {1, Sprite.TRANS_NONE}, {2, Sprite.TRANS_NONE}, {3, Sprite.TRANS_NONE}, {4, Sprite.TRANS_NONE},
        {0, Sprite.TRANS_ROT270}, {1, Sprite.TRANS_ROT270}, {2, Sprite.TRANS_ROT270}, {3, Sprite.TRANS_ROT270}, {4, Sprite.TRANS_ROT270}
    };
    /**
     * Per-tag caches, sized by ResourceLoader.getLevelCount() on first use, so a resource tag must
     * lie below that count.
     */
    static Image[][] imageCache;
    static Sprite[] spriteCache;

    public TileMap(Sprite2 sprite, GameMidlet midlet, short resourceTag, short frameWidth, short frameHeight) {
        this.sprite = sprite;
        this.pixelWidth = frameWidth;
        this.pixelHeight = frameHeight;
        this.displaySprite = loadSprite(midlet, resourceTag, frameWidth, frameHeight);
    }

    public TileMap(short[][] indices, short[] lookup, GameMidlet midlet, short resourceTag, short cellWidth, short cellHeight) {
        this.indices = indices;
        this.lookup = lookup;
        // Width comes from the first row, so every row is expected to have the same length; e.g.
        // 20 columns of 16-pixel cells give 320. The short cast wraps above 32767.
        this.pixelWidth = (short) (indices[0].length * cellWidth);
        this.pixelHeight = (short) (indices.length * cellHeight);
        this.tileImages = loadImages(midlet, resourceTag, cellWidth, cellHeight);
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
    }

    /**
     * Column and row are swapped relative to array order because indices is stored row by row.
     */
    public final int tileAt(int col, int row) {
        return this.lookup[this.indices[row][col]];
    }

    public final void setPosition(short x, short y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Reads the owning sprite, so it works only for maps built with the sprite constructor.
     */
    public final int getScreenX() {
        return this.x + this.sprite.getPosX();
    }

    public final int getScreenY() {
        return this.y + this.sprite.getPosY();
    }

    public final void draw(Graphics g) {
        int col;
        if (this.indices != null) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();

            // Skip the tiles left of and above the clip rectangle
            int startCol = 0;
            int drawX = this.x;
            // Skips only when the map starts more than one cell before the clip. E.g. x = -50,
            // clipX = 0, cellWidth 16 gives startCol 3 and drawX -2, so the first drawn column
            // still covers the clip edge.
            if (drawX < clipX - this.cellWidth) {
                startCol = (clipX - drawX) / this.cellWidth;
                drawX += startCol * this.cellWidth;
            }
            int totalCols = this.indices[0].length;
            int colCount = 0;
            if (totalCols > startCol) {
                // Columns needed to reach the clip's right edge from drawX, rounded up, capped by
                // the columns left. With clipW 176, clipX 0, drawX -2 and cellWidth 16: (176 + 15
                // + 2) / 16 = 12 columns.
                colCount = Math.min((clipW + this.cellWidth - 1 - drawX + clipX) / this.cellWidth, totalCols - startCol);
            }

            int startRow = 0;
            int drawYi = this.y;
            if (drawYi < clipY - this.cellHeight) {
                startRow = (clipY - drawYi) / this.cellHeight;
                drawYi += startRow * this.cellHeight;
            }
            int totalRows = this.indices.length;
            int rowCount = 0;
            if (totalRows > startRow) {
                // Same rule for rows: enough rows to cover the clip's bottom edge, capped by the
                // rows remaining after startRow.
                rowCount = Math.min((clipH + this.cellHeight - 1 - drawYi + clipY) / this.cellHeight, totalRows - startRow);
            }

            int dy = drawYi;
            int row = startRow;
            for (int r = 0; r < rowCount; r++) {
                int dx = drawX;
                col = startCol;
                for (int c = 0; c < colCount; c++) {
                    // Subtracting one makes tile number 1 use tileImages[0]; tile number 0 becomes
                    // -1 and leaves the cell blank.
                    int tile = tileAt(col, row) - 1;
                    if (tile >= 0) {
                        g.drawImage(this.tileImages[tile], dx, dy, Graphics.TOP | Graphics.LEFT);
                    }
                    col++;
                    dx += this.cellWidth;
                }
                row++;
                dy += this.cellHeight;
            }
        } else if (this.sprite.isVisible()) {
            int screenX = getScreenX();
            int screenY = getScreenY();
            // The owning sprite's frame must be below frameTable.length, which is 20.
            short frameIdx = this.sprite.getFrame();
            this.displaySprite.setFrame(frameTable[frameIdx][0]);
            // The five source frames appear in four rotations.
            this.displaySprite.setTransform(frameTable[frameIdx][1]);
            this.displaySprite.setPosition(screenX, screenY);
            this.displaySprite.paint(g);
        }
    }

    /**
     * Cuts the tag's image into cellWidth by cellHeight tiles, numbered left to right and then top
     * to bottom; pixels past the last whole cell are dropped. E.g. a 64x32 image with 16x16 cells
     * gives 8 tiles, with index 5 at column 1, row 1.
     */
    public static final Image[] loadImages(GameMidlet midlet, int resourceTag, int cellWidth, int cellHeight) {
        if (imageCache == null) {
            imageCache = new Image[ResourceLoader.getLevelCount()][];
        }
        Image[] images = imageCache[resourceTag];
        if (images == null) {
            byte[] resourceData = ResourceLoader.loadLevelBytes(resourceTag);
            Image sourceImage = Image.createImage(resourceData, 0, resourceData.length);

            int cols = sourceImage.getWidth() / cellWidth;
            int rows = sourceImage.getHeight() / cellHeight;
            int total = cols * rows;
            images = new Image[total];
            midlet.setSplashProgress(0, total);

            int srcY = 0;
            int frameIdx = 0;
            for (int row = 0; row < rows; row++) {
                int srcX = 0;
                for (int col = 0; col < cols; col++) {
                    images[frameIdx] = BaseCanvas.createBlankImage(cellWidth, cellHeight);
                    // Drawing the source shifted left and up by the cell's offset leaves only that
                    // cell inside the blank image.
                    images[frameIdx].getGraphics().drawImage(sourceImage, -srcX, -srcY, Graphics.LEFT | Graphics.TOP);
                    midlet.setSplashProgress(frameIdx, total);
                    srcX += cellWidth;
                    frameIdx++;
                }
                srcY += cellHeight;
            }

            // Once cached, later calls for this tag return the same array whatever cell size they
            // pass.
            imageCache[resourceTag] = images;
            sourceImage = null;
            // Drops the reference to the decoded source image and requests a collection, since
            // only the cut tiles are kept.
            System.gc();
        }
        return images;
    }

    /**
     * Wraps the tag's whole image in a Sprite split into frameWidth by frameHeight frames, cached
     * per tag like loadImages, so later calls ignore the frame size arguments.
     */
    public static final Sprite loadSprite(GameMidlet midlet, int resourceTag, int frameWidth, int frameHeight) {
        if (spriteCache == null) {
            spriteCache = new Sprite[ResourceLoader.getLevelCount()];
        }
        Sprite sprite = spriteCache[resourceTag];
        if (sprite == null) {
            byte[] resourceData = ResourceLoader.loadLevelBytes(resourceTag);
            Image sourceImage = Image.createImage(resourceData, 0, resourceData.length);

            sprite = new Sprite(sourceImage, frameWidth, frameHeight);
            spriteCache[resourceTag] = sprite;
            sourceImage = null;
            System.gc();
        }
        return sprite;
    }
}
