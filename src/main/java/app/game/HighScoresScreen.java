/*
 * Keeps a descending table of scores and names, sized to fit the screen, and is saved as record 3.
 * It draws the table under a title and an optional image, with the newest entry highlighted.
 * submitScore inserts entries through addScore, and a key press returns to the menu.
 */
package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighScoresScreen extends BaseCanvas implements Persistable {
    private static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int backgroundColor = 16777215;
    public static int foregroundColor = 0;
    private int count = 0;
    /**
     * Holds the row of the last inserted score, or -1 when the last score was too low to enter.
     */
    public int highlightedRow = -1;
    private long[] scores = null;
    private String[] names = null;
    private int width = 0;
    private int height = 0;
    private int lineHeight = 0;
    private int capacity = 0;
    /**
     * Written and read with the table but never used for drawing, because paint fetches the title
     * text each time.
     */
    String title = "";

    public HighScoresScreen(GameMidlet game) {
        super(game);
        String title = game.getText("high_scores.title");
        Image image = game.loadLocalizedImage("high_scores.img");
        this.width = getWidth();
        this.height = getHeight();
        this.lineHeight = font.getHeight();
        int headerHeight = 0;
        if (title != null) {
            headerHeight = this.lineHeight;
        }
        if (image != null) {
            headerHeight += image.getHeight() + 1;
        } else {
            headerHeight += 2;
        }
        // Counts the rows that fit under the header. With height 320, a 16-pixel line and no
        // image, the header is 16 + 2 = 18 and the capacity is (320 - 18) / 16 = 18.
        this.capacity = (this.height - headerHeight) / this.lineHeight;
        this.scores = new long[this.capacity];
        this.names = new String[this.capacity];
    }

    public final void writeState(DataOutputStream out) {
        try {
            out.writeUTF(this.title);
            out.writeInt(this.count);
            for (int i = 0; i < this.count; i++) {
                out.writeLong(this.scores[i]);
                out.writeUTF(this.names[i]);
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void readState(DataInputStream in) {
        try {
            this.title = in.readUTF();
            // Clamped to capacity, so a table saved on a taller screen fills only this screen's
            // rows, and the extra entries are left unread.
            this.count = Math.min(in.readInt(), this.capacity);
            for (int i = 0; i < this.count; i++) {
                this.scores[i] = in.readLong();
                this.names[i] = in.readUTF();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    public final void paint(Graphics graphics) {
        String title = this.game.getText("high_scores.title");
        Image image = this.game.loadLocalizedImage("high_scores.img");
        int y = 0;
        graphics.setFont(font);
        graphics.setColor(backgroundColor);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(foregroundColor);
        if (title != null) {
            graphics.drawString(title, this.width / 2, 0, Graphics.HCENTER | Graphics.TOP);
            y = this.lineHeight;
        }
        if (image != null) {
            graphics.drawImage(image, 0, y, Graphics.LEFT | Graphics.TOP);
            y += image.getHeight() + 1;
        } else {
            graphics.drawLine(5, y, this.width - 5, y);
            y += 2;
        }
        // Each row shows its rank and its name, and the highlighted row is drawn with foreground
        // and background swapped.
        for (int i = 0; i < this.count; i++) {
            graphics.setColor(foregroundColor);
            if (i == this.highlightedRow) {
                graphics.fillRect(5, y, this.width - 10, this.lineHeight);
                graphics.setColor(backgroundColor);
            }
            graphics.drawString((i + 1) + ".", 5, y, Graphics.LEFT | Graphics.TOP);
            graphics.drawString(this.names[i], this.width - 5, y, Graphics.RIGHT | Graphics.TOP);
            y += this.lineHeight;
        }
    }

    protected final void keyPressed(int keyCode) {
        this.game.showMenu();
    }

    /**
     * One insertion-sort step. When the table is full, a score below the last entry is dropped;
     * otherwise the last slot is freed or reused and lower scores shift down. Example with
     * capacity 3, scores 50, 30, 10 and a new 40: position starts at 2, 30 moves down, and the
     * loop stops at 1 because 50 is not below 40, giving 50, 40, 30. Equal scores stay above the
     * newcomer.
     */
    public final void addScore(long score, String playerName) {
        int position;
        if (this.count < this.capacity) {
            this.count++;
        } else if (score < this.scores[this.capacity - 1]) {
            this.highlightedRow = -1;
            repaint();
            return;
        }
        for (position = this.count - 1; position > 0 && this.scores[position - 1] < score; position--) {
            this.scores[position] = this.scores[position - 1];
            this.names[position] = this.names[position - 1];
        }
        this.scores[position] = score;
        this.names[position] = playerName;
        this.highlightedRow = position;
        repaint();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased and unchecked, so the throwable leaves unchanged. The return type
        // only lets callers write throw, so the compiler sees the branch end.
        throw (T) thrown;
    }
}
