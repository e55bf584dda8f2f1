/*
 * Abstract game canvas that the MIDlet shows for new and continued games. startGame calls reset
 * before showing it, and as the model's listener it repaints on every state change.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

public abstract class Overlay extends BaseCanvas implements StateListener {
    private boolean dirty = false;
    private int tickCount = 0;

    private static final int[] keyCodes = {KEY_NUM1, KEY_NUM3, KEY_NUM7, KEY_NUM9, KEY_NUM4, KEY_NUM6, KEY_NUM2, KEY_NUM8};

    private int[] keyStates;

    public abstract void paint(Graphics graphics);

    public abstract void reset();

    public Overlay(GameMidlet midlet) {
        super(midlet);
        this.keyStates = new int[keyCodes.length];
    }

    public void onStateChanged(Object arg) {
        repaint();
    }

    public void keyPressed(int keyCode) {
        if (isKeyConsumed(keyCode)) {
            return;
        }
    }
}
