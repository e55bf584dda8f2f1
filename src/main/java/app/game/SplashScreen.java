/*
 * Shows up to three localized logo images on its own thread, each for about three seconds or until
 * a key press, then calls boot on that same thread. boot reports progress through setProgress,
 * which draws a bar below a fixed two-word label.
 */
package app.game;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseCanvas implements Runnable {
    public static final String[] logoNames = {"pub.logo", "dev.logo", "splash.screen"};
    public static final Font logoFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Image logoImage = null;
    private String label = "";
    int progress;
    int total;
    private boolean skipRequested = false;

    public SplashScreen(GameMidlet game) {
        super(game);
    }

    public final void paint(Graphics graphics) {
        int width = getWidth();
        int height = getHeight();
        if (this.logoImage != null) {
            graphics.setColor(348293);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            graphics.drawImage(this.logoImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        graphics.setFont(logoFont);
        String text1 = new String(new byte[]{97, 109, 97, 105, 111});
        String text2 = "mobile";
        int width1 = logoFont.stringWidth(text1);
        int width2 = logoFont.stringWidth(text2);
        int fontHeight = logoFont.getHeight();
        // Centres both words plus a 3-pixel gap. On a 240-pixel screen with words 40 and 50 wide,
        // textX = (240 - 90 - 3) / 2 = 73, then 73 + 41 = 114 for the divider. The first word ends
        // at 113 and the second starts at 116.
        int textX = ((getWidth() - (width1 + width2)) - 3) / 2;
        textX += width1 + 1;
        int textY = getHeight() - 1;
        graphics.setColor(16225309);
        // The words sit on the bottom row, on either side of the line.
        graphics.drawString(text1, textX - 1, textY, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setColor(7566195);
        graphics.drawLine(textX, textY, textX, textY - fontHeight);
        graphics.drawString(text2, textX + 2, textY, Graphics.BOTTOM | Graphics.LEFT);
        // The bar is centred, half the screen wide and 3 pixels high at three quarters of the
        // height. On a 240-pixel screen it starts at 60 and spans 120, and progress 4 of 9 fills
        // 480 / 9 = 53 pixels.
        if (this.total > 0) {
            int screenHeight = height;
            int barX = width / 4;
            width -= barX * 2;
            height = 3;
            int barY = (screenHeight * 3) / 4;
            int barFillWidth = (this.progress * width) / this.total;
            graphics.setColor(0);
            graphics.drawRect(barX - 1, barY - 1, width + 1, height + 1);
            graphics.setColor(16225309);
            graphics.fillRect(barX, barY, barFillWidth, height);
            graphics.setColor(7566195);
            graphics.fillRect(barX + barFillWidth, barY, width - barFillWidth, height);
        }
    }

    /**
     * Called from boot's thread; repaint only requests a paint and returns at once.
     */
    public final void setProgress(int progress, int total) {
        this.progress = progress;
        this.total = total;
        repaint();
    }

    public final void keyPressed(int keyCode) {
        this.skipRequested = true;
    }

    public final void run() {
        for (int i = 0; i < logoNames.length; i++) {
            this.logoImage = this.game.loadLocalizedImage(logoNames[i]);
            if (this.logoImage != null) {
                repaint();
                for (int j = 0; j < 30 && !this.skipRequested; j++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                this.skipRequested = false;
            }
        }
        // The logo is dropped before boot so the progress bar shows without it and the image can
        // be collected.
        this.logoImage = null;
        System.gc();
        this.game.boot();
    }
}
