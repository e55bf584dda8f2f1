/*
 * Runs the race screen by drawing the track, handling keys and timing the race loop. reset loads
 * the level for the current race, and the "DCIL" state event places the cars on that level's start
 * grid. Key handlers only set static `PlayerCar` controls (turn rate, acceleration, boost), which
 * the level update reads. A background thread calls loader.updateLevel about every 100 ms while
 * the level state is 1 and repaints otherwise. paint draws the heads-up display over the
 * superclass output. hideNotify and showNotify stop and restart that thread and pause the race
 * clock while the screen is hidden.
 */
package com.ixnovia.games.zavody;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.GameMidlet;
import app.tiles.GameCanvas;
import app.tiles.ResourceLoader;
import app.tiles.Sprite2;

/**
 * Game canvas
 */
public class RaceCanvas extends GameCanvas implements Runnable {
    /**
     * run keeps looping only while this field refers to the running thread, so hideNotify stops
     * the loop by setting it to null.
     */
    Thread animationThread;
    /**
     * Current game level
     *
     */
    RaceLevel track;
    /**
     * When true, drawTimerPanel shows the lines of the "bad.q" text instead of the race time.
     */
    boolean isError;

    Random random = new Random();
    /**
     * The images below are loaded on first use and stay null until then or if loading fails.
     */
    Image topImage;
    Image bottomImage;
    Image semaforImage;
    Image fontImage;
    Image nitroImage;

    /**
     * Constructor
     *
     * @param midlet
     * @param model
     */
    public RaceCanvas(GameMidlet midlet, ResourceLoader model) {
        super(midlet, model);
        // Calls the `GameCanvas` version explicitly, so this class's own reset is not run from the
        // constructor.
        super.reset();
    }

    /**
     * Initialize level
     */
    public void reset() {
        short level;
        // In a championship race the level comes from championshipTracks[raceIndex], which holds
        // the level index plus one. onStateChanged repeats this choice and must stay in step with it.
        if (RaceLevel.championship == true && RaceLevel.state == 1) {
            level = (short) (RaceLevel.championshipTracks[RaceLevel.raceIndex] - 1);
        } else {
            level = RaceLevel.raceIndex;
        }
        // The level has to be selected before loader.level refers to it.
        loader.selectLevel(level);
        // level object of the loaded resources
        track = (RaceLevel) loader.level;
        track.resetRace();
        track.spawnObstacles();

        // load the start semaphore image
        try {
            if (semaforImage == null) {
                semaforImage = Image.createImage("/semafor.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // In a race state, the start time is placed 4999 ms ahead, so the countdown first reads 5.
        // The level state is then forced to 0, which blocks keys until drawCountdown raises it at
        // the start moment.
        if (RaceLevel.state != 0) {
            track.spawnBonus();
            PlayerCar.raceStartTime = System.currentTimeMillis() + 4999L;
            loader.level.state = 0x0;
        }
        // Cleared so that a later showNotify does not add the current time onto a start time just
        // set here.
        timeFrozen = false;
    }

    /**
     * Event handler
     *
     * @param item
     */
    public final void onStateChanged(Object item) {
        // Compares by reference, so it matches only when the caller passes the same string
        // instance, such as the same literal constant.
        if (item == "DCIL") {
            short level;
            if (RaceLevel.championship == true  && RaceLevel.state == 1) {
                level = (short) (RaceLevel.championshipTracks[RaceLevel.raceIndex] - 1);
            } else {
                level = RaceLevel.raceIndex;
            }

            // Sprite 0 is always the player car; sprites from index 1 are opponents.
            PlayerCar player = (PlayerCar) loader.level.getSprite(0);
            // Row 0 of the start grid places the player and row i places sprite i. The table
            // needs at least getSpriteCount() rows.
            short[][] grid = (short[][]) RaceLevel.startGrids.get(new Integer(level));
            player.translate(grid[0][0], grid[0][1]);
            PlayerCar.heading = RaceLevel.rotations[level];
            player.angle = PlayerCar.heading;
            player.updateSpriteIndex();

            player.setFrame(player.spriteIndex);

            // Opponents are placed and the finish order is cleared only in race states 1 and 2.
            // The superclass still gets the event in every case.
            if (RaceLevel.state == 1 || RaceLevel.state == 2) {
                for (int i = 1; i < loader.level.getSpriteCount(); i++) {
                    AiCar oponent = (AiCar) loader.level.getSprite(i);
                    oponent.translate(grid[i][0], grid[i][1]);
                    oponent.heading = RaceLevel.rotations[level];
                    oponent.updateHeadingIndex();
                    oponent.setFrame(oponent.headingIndex);
                }
                for (int i = 0; i < RaceLevel.finishOrder.length; i++) {
                    RaceLevel.finishOrder[i] = 0;
                }
            }
        }
        super.onStateChanged(item);
    }

    /**
     * Controls handler
     *
     * @param code
     */
    public void keyPressed(int code) {
        super.keyPressed(code);
        // Before the start, keys reach the superclass but change no car controls.
        if (loader.level.state == 0x0) {
            return;
        }
        PlayerCar player = (PlayerCar) loader.level.getSprite(0);

        if (loader.level.state == 0x0) {
            return;
        }

        int action = getGameAction(code);
        switch (action) {
            case Canvas.LEFT:
                // Steering is reversed while driving backwards. For example, LEFT at speed -3 sets
                // turnRate to -18 instead of 18.
                if (PlayerCar.speed < 0) {
                    PlayerCar.turnRate = -18;
                } else {
                    PlayerCar.turnRate = 18;
                }
                break;

            case Canvas.RIGHT:
                if (PlayerCar.speed < 0) {
                    PlayerCar.turnRate = 18;
                } else {
                    PlayerCar.turnRate = -18;
                }
                break;

            case Canvas.UP:
                // Acceleration stays set until keyReleased clears it, so holding the key keeps it
                // applied.
                PlayerCar.acceleration = 2;
                break;

            case Canvas.DOWN:
                PlayerCar.acceleration = -2;
                break;

            case FIRE:

                // A boost is used up even after the car has finished, but the 2000 ms timer is
                // started only while the car is still racing.
                if (PlayerCar.boostCount > 0) {
                    PlayerCar.boostCount--;
                    if (!player.finished) {
                        PlayerCar.boostTimer = 2000;
                    }
                }

                break;
        }
    }

    /**
     * Controls handler
     *
     * @param action
     */
    protected final void keyReleased(int action) {
        super.keyReleased(action);
        // FIRE has no release action; the boost ends through its timer.
        switch (getGameAction(action)) {
            case Canvas.LEFT:
                PlayerCar.turnRate = 0;
                break;

            case Canvas.RIGHT:
                PlayerCar.turnRate = 0;
                break;

            case Canvas.UP:
                PlayerCar.acceleration = 0;
                break;

            case Canvas.DOWN:
                PlayerCar.acceleration = 0;
                break;
        }
    }

    /**
     * (non-Javadoc)
     *
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    public void paint(Graphics g) {
        // The superclass draws first so the panels and counters below are painted over it.
        super.paint(g);
        drawBackground(g);
        drawLapCounter(g);
        if (RaceLevel.state != 0) {
            drawPositionCounter(g);
        }
        drawBoostCount(g);
        drawCountdown(g);

        // The result panel appears only once the player has a finish time.
        if (PlayerCar.raceStartTime > 0 && PlayerCar.finishTime > 0) {

            drawTimerPanel(g);
        }

    }

    /**
     * Draw top and bottom panel images
     *
     * @param g
     */
    public final void drawBackground(Graphics g) {
        try {
            if (topImage == null) topImage = Image.createImage("/vrch.png");
            if (bottomImage == null) bottomImage = Image.createImage("/spodek.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        g.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The bottom panel is anchored by its bottom edge to the canvas height, so it fits any
        // screen height.
        g.drawImage(bottomImage, 0, getHeight(), Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * draw text with the bitmap font
     */
    public final void drawText(Graphics g, short x, short y, String s) {
        // The font strip holds 5×7 glyphs side by side: digits 0–9 at their own index, ':' at 10
        // and '/' at 11.
        if (fontImage == null) {
            try {
                fontImage = Image.createImage("/fonty2.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < s.length(); i++) {
            String a = s.substring(i, i + 1);
            int index = 0;

            if (a.endsWith("/")) {
                index = 11;
            } else if (a.equals(":")) {
                index = 10;
            } else {
                // Any other character makes parseInt throw NumberFormatException, so callers pass
                // only digits, ':' and '/'.
                index = Integer.parseInt(a);
            }

            // The clip exposes one 5-pixel cell, and the whole strip is shifted left by index×5.
            // For '3' at i=2 with x=59, the clip covers 69–73 and the strip starts at 54, showing
            // strip pixels 15–19.
            g.setClip(x + (i * 5), y, 5, 7);
            g.drawImage(fontImage, x + (i * 5) - (index * 5), y, Graphics.LEFT | Graphics.TOP);
        }

        // Restores the full-screen clip so later drawing is not confined to the last glyph cell.
        g.setClip(0, 0, getWidth(), getHeight());

    }


    /**
     * draw damage bars and nitro indicator
     *
     * @param g
     */
    public final void drawOverlay(Graphics g) {
        for (int i = 1; i < loader.level.getSpriteCount(); i++) {
            AiCar opponent = (AiCar) loader.level.getSprite(i);
            if (opponent.bumpTimer > 0) {
                drawProgressBar(g, opponent);
            }
        }
        if (PlayerCar.bumpTimer > 0) {
            drawProgressBar(g, loader.level.getSprite(0));
        }

        if (PlayerCar.boostTimer > 0) {
            drawNitroIcon(g);
        }
    }

    public final void drawProgressBar(Graphics g, Sprite2 car) {
        short left = car.getPosX();
        int top = car.getPosY() + car.attributes[2];
        short width = car.attributes[1];
        int size = 8;
        g.setColor(0xFFFFFF);
        g.fillRect(left, top, width, size);
        g.setColor(0x000000);
        g.fillRect(left + 1, top + 1, width - 2, size - 2);
        g.setColor(0xFF0000);
        // Every bar is scaled by PlayerCar.durability as a percentage of the inner width. For
        // example, width 20 with durability 50 fills (18×50)/100 = 9 pixels.
        g.fillRect(left + 1, top + 1, ((width - 2) * PlayerCar.durability / 100), size - 2);
    }

    /**
     * Draw state text
     *
     * @param g
     */
    public final void drawTimerPanel(Graphics g) {
        int xPos = 20;
        int yPos = 20;
        int width = getWidth() - (2 * xPos);
        int height = getHeight() - (2 * xPos);
        g.setColor(0x000000);
        g.drawRect(xPos, yPos, width, height);

        int alpha = 0x7f;
        int i = 0;
        int v = 0;

        // Every pixel is black with alpha 0x7f. Drawing the array twice darkens the area more than
        // one pass would. The array is allocated again on each paint.
        int[] shade = new int[width * height];

        for (i = 0; i < shade.length; i++) {
            shade[i] = (alpha << 24);
        }

        g.drawRGB(shade, 0, width, xPos, yPos, width, height, true);
        g.drawRGB(shade, 0, width, xPos, yPos, width, height, true);
        g.drawRect(xPos, yPos, width, height);

        g.setColor(0xffffff);
        g.setFont(font);

        if (isError) {
            String[] info = RaceLevel.split(game.getText("bad.q"));
            for (i = 0, v = 0; i < info.length; i++) {
                g.drawString(info[i], xPos + 5, yPos + 5 + v, Graphics.TOP | Graphics.LEFT);
                v += 15;
            }
        } else {

            String timeText = formatTime(PlayerCar.finishTime - PlayerCar.raceStartTime);
            g.drawString(game.getText("time"), getWidth() / 2, getHeight() / 2 - 15, Graphics.BASELINE | Graphics.HCENTER);
            g.drawString(timeText, getWidth() / 2, getHeight() / 2, Graphics.BASELINE | Graphics.HCENTER);
            if (RaceLevel.championship == true ) {
                // In a championship, the first finishOrder slot is shown as the player's position.
                g.drawString(game.getText("pos") + " " + RaceLevel.finishOrder[0], getWidth() / 2, getHeight() / 2 + 15, Graphics.BASELINE | Graphics.HCENTER);
            }
        }
    }

    /**
     * Draw lap count
     *
     * @param g
     */
    public final void drawLapCounter(Graphics g) {
        PlayerCar player = (PlayerCar) loader.level.getSprite(0);
        short progress = player.getLap();
        drawText(g, (short) 59, (short) 4, "" + progress + "/1");
    }

    /**
     * Draw current race position
     *
     * @param g
     */
    public final void drawPositionCounter(Graphics g) {
        PlayerCar player = (PlayerCar) loader.level.getSprite(0);
        short progress = player.getRank();
        // After finishing, the stored finish position replaces the live rank.
        if (player.finished) {
            progress = RaceLevel.finishOrder[0];
        }
        drawText(g, (short) 17, (short) 4, (progress) + "/4");
    }

    /**
     * Draw start semaphore and race time
     *
     * @param g
     */
    public final void drawCountdown(Graphics g) {
        long currentTime = 0;
        // The clock is frozen once a finish time exists and runs live after a start time is set.
        // It stays 0 when neither is set.
        if (PlayerCar.finishTime > 0) {
            currentTime = PlayerCar.finishTime - PlayerCar.raceStartTime;
        } else if (PlayerCar.raceStartTime > 0) {
            currentTime = System.currentTimeMillis() - PlayerCar.raceStartTime;
        }
        // The semaphore is drawn before the start and for 500 ms after it. Outside championships,
        // the negative time is shown instead as countdown digits by formatTime.
        if (PlayerCar.raceStartTime > System.currentTimeMillis() || System.currentTimeMillis() - PlayerCar.raceStartTime < 500) {
            if (RaceLevel.championship == true) {
                long sinceStart = System.currentTimeMillis() - PlayerCar.raceStartTime;
                String timeText = formatTime(sinceStart);
                // The first frame at or past the start raises state from 0 to 1 once. That enables
                // keyPressed, and run calls loader.updateLevel instead of repaint while state is 1.
                if (System.currentTimeMillis() - PlayerCar.raceStartTime > 0) {
                    if (loader.level.state == 0x0) {
                        loader.level.state = 0x1;
                    }
                    timeText = "START";
                }

                int h = font.getHeight();
                if (semaforImage == null) {
                    try {
                        semaforImage = Image.createImage("/semafor.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Five lights sit at -2 to +2 image widths from the centre. Light k (0–4) turns
                // red once sinceStart passes -(5-k)×1000. The lights come on left to right one per
                // second, all five are lit in the last second, and all go off at 0.
                g.drawImage(semaforImage, getWidth() / 2 - semaforImage.getWidth() * 2, getHeight() / 4, Graphics.HCENTER | Graphics.VCENTER);

                if (sinceStart > -5000 && sinceStart < 0) {
                    g.setColor(0xff0000);
                    g.fillArc(getWidth() / 2 - semaforImage.getWidth() * 2 - 3, getHeight() / 4 - 6, 5, 5, 0, 360);
                    g.fillArc(getWidth() / 2 - semaforImage.getWidth() * 2 - 3, getHeight() / 4, 5, 5, 0, 360);
                }

                g.drawImage(semaforImage, getWidth() / 2 - semaforImage.getWidth(), getHeight() / 4, Graphics.HCENTER | Graphics.VCENTER);
                if (sinceStart > -4000 && sinceStart < 0) {
                    g.setColor(0xff0000);
                    g.fillArc(getWidth() / 2 - semaforImage.getWidth() - 3, getHeight() / 4 - 6, 5, 5, 0, 360);
                    g.fillArc(getWidth() / 2 - semaforImage.getWidth() - 3, getHeight() / 4, 5, 5, 0, 360);
                }
                g.drawImage(semaforImage, getWidth() / 2, getHeight() / 4, Graphics.HCENTER | Graphics.VCENTER);
                if (sinceStart > -3000 && sinceStart < 0) {
                    g.setColor(0xff0000);
                    g.fillArc(getWidth() / 2 - 3, getHeight() / 4 - 6, 5, 5, 0, 360);
                    g.fillArc(getWidth() / 2 - 3, getHeight() / 4, 5, 5, 0, 360);
                }
                g.drawImage(semaforImage, getWidth() / 2 + semaforImage.getWidth(), getHeight() / 4, Graphics.HCENTER | Graphics.VCENTER);
                if (sinceStart > -2000 && sinceStart < 0) {
                    g.setColor(0xff0000);
                    g.fillArc(getWidth() / 2 + semaforImage.getWidth() - 3, getHeight() / 4 - 6, 5, 5, 0, 360);
                    g.fillArc(getWidth() / 2 + semaforImage.getWidth() - 3, getHeight() / 4, 5, 5, 0, 360);
                }
                g.drawImage(semaforImage, getWidth() / 2 + semaforImage.getWidth() * 2, getHeight() / 4, Graphics.HCENTER | Graphics.VCENTER);
                if (sinceStart > -1000 && sinceStart < 0) {
                    g.setColor(0xff0000);
                    g.fillArc(getWidth() / 2 + semaforImage.getWidth() * 2 - 3, getHeight() / 4 - 6, 5, 5, 0, 360);
                    g.fillArc(getWidth() / 2 + semaforImage.getWidth() * 2 - 3, getHeight() / 4, 5, 5, 0, 360);
                }
                // Zeroing makes the clock read 0:00:00 during the championship countdown instead
                // of the seconds left.
                currentTime = 0;
            }
        }

        String timeText = formatTime(currentTime);
        drawText(g, (short) 97, (short) 4, timeText);

    }

    /**
     * Draw current nytro count
     *
     * @param g
     */
    public final void drawBoostCount(Graphics g) {
        drawText(g, (short) 14, (short) (getHeight() - 9), "" + PlayerCar.boostCount);
    }

    /**
     * Draw nytro indicator
     *
     * @param g
     */
    public final void drawNitroIcon(Graphics g) {
        // Nitro offsets are added to the screen position of layer 1.
        int x = layers[1].getScreenX();
        int y = layers[1].getScreenY();
        int nitroX = 0;
        int nitroY = 0;
        if (nitroImage == null) {
            try {
                nitroImage = Image.createImage("/nitro.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        PlayerCar player = (PlayerCar) loader.level.getSprite(0);
        short f = player.getFrame();
        // Frames 0-19 form four groups of five, one per quarter turn. Each group reuses
        // nitroOffsets row f mod 5, with the axes swapped or mirrored. Frames outside 0-19 draw no
        // icon.
        if (f >= 0 && f <= 4) {
            // attributes[1] and attributes[2] are the same fields drawProgressBar uses as the
            // car's width and height offset. In this group the icon is placed from the far edges.
            nitroX = player.attributes[1] - (PlayerCar.nitroOffsets[f][0] + nitroImage.getWidth());
            nitroY = player.attributes[2] - (PlayerCar.nitroOffsets[f][1] + nitroImage.getHeight());
        } else if (f >= 5 && f <= 9) {
            f = (short) (f - 5);
            nitroY = PlayerCar.nitroOffsets[f][0];
            nitroX = player.attributes[2] - (PlayerCar.nitroOffsets[f][1] + nitroImage.getHeight());
        } else if (f >= 10 && f <= 14) {
            f = (short) (f - 10);
            nitroX = PlayerCar.nitroOffsets[f][0];
            nitroY = PlayerCar.nitroOffsets[f][1];
        } else if (f >= 15 && f <= 19) {
            f = (short) (f - 15);
            nitroX = PlayerCar.nitroOffsets[f][1];
            nitroY = player.attributes[1] - (PlayerCar.nitroOffsets[f][0] + nitroImage.getWidth());
        } else {
            return;
        }
        g.drawImage(nitroImage, x + nitroX, y + nitroY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Animation support main loop
     */
    public void run() {

        while (animationThread != null) {
            // A newer thread started by showNotify takes over the field, so an older loop still
            // running exits here.
            if (Thread.currentThread() != animationThread) {
                break;
            }
            long start = System.currentTimeMillis();
            if (loader.level.state == 0x1) {
                loader.updateLevel();
            } else {
                repaint();
            }
            long elapsed = System.currentTimeMillis() - start;

            try {
                // Aims for a 100 ms frame but sleeps at least 20 ms. For example, 30 ms of work
                // sleeps 70 ms, and 95 ms of work sleeps 20 ms.
                Thread.sleep(Math.max(100L - elapsed, 20));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Format time
     *
     * @param ms
     * @return countdown seconds for negative values, otherwise minutes:seconds:hundredths
     */
    private String formatTime(long ms) {
        if (ms < 0) {
            // Counts down in whole seconds rounded up. For example, -4999 gives 5, -1 gives 1, and
            // exactly -1000 gives 2.
            int c = (int) (-ms / 1000L) + 1;
            return "" + c;
        } else {
            // For example, 83456 ms gives dec 8345, which becomes 45 after the modulo below, and
            // sec 83, which splits into 1 minute and 23 seconds, so "1:23:45". A single-digit
            // value gets a leading zero.
            int dec = (int) (ms / 10L);
            int sec = (int) (ms / 1000L);
            int minutes = sec / 60;
            sec = sec % 60;
            String secText = "0";
            if (sec < 10) {
                secText += sec;
            } else {
                secText = "" + sec;
            }
            dec = dec % 100;
            String decText = "0";
            if (dec < 10) {
                decText += dec;
            } else {
                decText = "" + dec;
            }
            return "" + minutes + ":" + secText + ":" + decText;
        }
    }

    /**
     * Set while the race clock is paused by hideNotify, so that showNotify knows to shift the
     * start time.
     */
    boolean timeFrozen;

    /**
     * (non-Javadoc)
     *
     * @see javax.microedition.lcdui.Canvas#hideNotify()
     */
    protected void hideNotify() {

        if (!timeFrozen && PlayerCar.finishTime == 0l) {
            timeFrozen = true;
            // While hidden, raceStartTime holds start minus hide time. showNotify adds the new
            // current time, so time spent hidden is left out of the race clock. The flag stops a
            // second hide from subtracting again. A finished race's time is already fixed.
            PlayerCar.raceStartTime -= System.currentTimeMillis();
        }
        animationThread = null;
        // Yields so the animation thread can see the null field and leave its loop.
        Thread.yield();
    }

    /**
     * (non-Javadoc)
     *
     * @see javax.microedition.lcdui.Canvas#showNotify()
     */
    protected void showNotify() {
        animationThread = new Thread(this);
        animationThread.start();
        // For example, start S and hide time H leave S−H. Showing again at T gives S+(T−H), so the
        // start moves later by the hidden time.
        if (timeFrozen) {
            PlayerCar.raceStartTime += System.currentTimeMillis();
        }
        timeFrozen = false;
    }

}
