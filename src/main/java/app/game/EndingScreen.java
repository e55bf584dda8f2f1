/*
 * Shows up to three localized end images one after another on its own thread. Each image stays for
 * about three seconds or until a key is pressed. After the last one, it saves and exits the
 * application through destroyApp.
 */
package app.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class EndingScreen extends BaseCanvas implements Runnable {
    public static final String[] endImageNames = {"end.screen", "end1.screen", "end2.screen"};

    private Image endImage = null;
    private boolean skipRequested = false;

    public EndingScreen(GameMidlet game) {
        super(game);
    }

    protected final void paint(Graphics graphics) {
        if (this.endImage != null) {
            graphics.drawImage(this.endImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected final void keyPressed(int key) {
        this.skipRequested = true;
    }

    public final void run() {
        for (int i = 0; i < endImageNames.length; i++) {
            this.endImage = this.game.loadLocalizedImage(endImageNames[i]);
            // A key whose text gives no loadable resource yields null, and that image is skipped
            // without any wait.
            if (this.endImage != null) {
                repaint();
                // Thirty sleeps of 100 ms give about 3 s per image, and a key press ends the wait
                // early. The flag is cleared afterwards so that one press skips only one image.
                for (int j = 0; j < 30 && !this.skipRequested; j++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                }
                this.skipRequested = false;
            }
        }
        this.game.destroyApp(true);
    }
}
