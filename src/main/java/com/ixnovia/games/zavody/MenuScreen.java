/*
 * Runs the menu around a race. While menuActive is set it paints and handles keys for a chain of
 * screens; otherwise painting, the run loop, keys and show/hide callbacks go to RaceCanvas. The
 * static screen, selection and optionCount hold menu state: showScreen sets them, and LEFT and
 * RIGHT move selection with wrap-around. A key press after the player's car finishes switches into
 * the menu, and FIRE writes choices into RaceLevel's static fields before startRace resumes
 * racing. In a championship, addRacePoints and the standings screens carry points across races
 * until raceIndex passes the last championship track.
 */
package com.ixnovia.games.zavody;

import app.game.GameMidlet;
import app.tiles.ResourceLoader;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen
        extends RaceCanvas {
    /**
     * Loaded on the first paint of the track screen. It is cleared whenever selection moves or a
     * race starts, so the next paint loads the image for the current track.
     */
    Image trackImage;
    Image menuBackground;
    /**
     * Chooses between the menu and the RaceCanvas race view for painting, the run loop, keys and
     * show/hide callbacks.
     */
    public static boolean menuActive;
    /**
     * Set when the standings follow a finished championship race, so FIRE on screen 4 goes on to
     * screen 5 instead of the track screen.
     */
    public static boolean showStandings = false;
    public static short screen;
    /**
     * Index of the highlighted option, kept between 0 and optionCount - 1 by the LEFT and RIGHT
     * handling.
     */
    public static short selection;
    public static short optionCount;
    /**
     * Text keys passed to game.getText. An option's position in its array is the selection value
     * that FIRE stores.
     */
    String[] gameTypes;
    String[] teams;
    String[] tracks;
    String[] yesNo;
    String[] drivers;
    /**
     * run adds scrollSpeed to both scroll offsets on each 10 ms tick.
     */
    int scrollX;
    int scrollY;
    int scrollSpeed;
    Image carsImage;

    public MenuScreen(GameMidlet midlet, ResourceLoader loader) {
        super(midlet, loader);
        this.gameTypes = new String[]{"type.1", "type.2"};
        this.teams = new String[]{"team.1", "team.2", "team.3", "team.4", "team.5", "team.6", "team.7", "team.8", "team.9"};
        this.tracks = new String[]{"track.1", "track.2", "track.3", "track.4", "track.5", "track.6"};
        this.yesNo = new String[]{"yes", "no"};
        this.drivers = new String[]{"driver.1", "driver.2", "driver3", "driver4"};
        // Sets optionCount for screen 0 while the static screen is still 0; if another screen is
        // already current, that state is kept.
        if (screen == 0) {
            this.showScreen((short)0);
        }
    }

    // Screens: 0 game type, 1 team, 2 track, 3 play again, 4 and 5 standings, 6 end
    public final void showScreen(short screenId) {
        // In a championship the track is preset from raceIndex and locked, because left and right
        // are ignored on screen 2. In state 1, raceIndex must index championshipTracks.
        if (RaceLevel.championship && screenId == 2) {
            if (RaceLevel.state == 1) {
                // championshipTracks holds 1-based track numbers, so subtracting one gives the
                // tracks index; e.g. an entry of 3 selects tracks[2].
                selection = (short)(RaceLevel.championshipTracks[RaceLevel.raceIndex] - 1);
            } else {
                // Outside state 1, for example in state 2 with its random raceIndex, raceIndex is
                // used directly as the track index.
                selection = RaceLevel.raceIndex;
            }
        } else {
            selection = 0;
        }

        // Each case sets optionCount to the length of the array shown on that screen, which bounds
        // the wrap in LEFT and RIGHT. Screen 6 has no options, and unknown ids fall back to screen
        // 0.
        switch(screenId) {
            case 0:
                screen = 0;
                optionCount = (short)this.gameTypes.length;
                break;
            case 1:
                screen = 1;
                optionCount = (short)this.teams.length;
                break;
            case 2:
                screen = 2;
                optionCount = (short)this.tracks.length;
                break;
            case 3:
                screen = 3;
                optionCount = (short)this.yesNo.length;
                break;
            case 4:
                screen = 4;
                optionCount = (short)this.drivers.length;
                break;
            case 5:
                screen = 5;
                optionCount = (short)this.drivers.length;
                break;
            case 6:
                screen = 6;
                optionCount = 0;
                break;
            default:
                screen = 0;
                optionCount = (short)this.gameTypes.length;
        }

    }

    public final void paint(Graphics g) {
        if (!menuActive) {
            super.paint(g);
        } else {
            // The background loads lazily and is kept until startRace clears it; if loading
            // throws, it stays null.
            if (this.menuBackground == null) {
                try {
                    this.menuBackground = Image.createImage("/menu.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            g.drawImage(this.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            // Screens 4 and 5 share one painter, which tells them apart by reading screen.
            if (screen == 0) {
                this.drawGameTypeScreen(g);
            } else if (screen == 1) {
                this.drawTeamScreen(g);
            } else if (screen == 2) {
                this.drawTrackScreen(g);
            } else if (screen == 3) {
                this.drawPlayAgainScreen(g);
            } else if (screen == 5) {
                this.drawStandingsScreen(g);
            } else if (screen == 4) {
                this.drawStandingsScreen(g);
            } else if (screen == 6) {
                this.drawEndScreen(g);
            }

        }
    }

    public final void run() {
        if (!menuActive) {
            super.run();
        } else {
            try {
                // Repaints every 10 ms and steps both scroll offsets. The loop ends when
                // animationThread no longer names this thread or when scrollX lands exactly on 0.
                while(Thread.currentThread() == this.animationThread) {
                    this.repaint();
                    Thread.sleep(10L);
                    this.scrollX += this.scrollSpeed;
                    this.scrollY += this.scrollSpeed;
                    if (this.scrollX == 0) {
                        break;
                    }
                }

                // A final repaint after the loop ends.
                this.repaint();
            } catch (Exception e) {
            }

        }
    }

    public final void drawGameTypeScreen(Graphics g) {
        g.setFont(this.font);
        g.setColor(16777215);
        g.drawString(game.getText("title.game"), this.getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0);
        // The option is centred at mid-height, shifted down by half the font size because it is
        // drawn on its baseline.
        g.drawString(game.getText(this.gameTypes[selection]), this.getWidth() / 2, this.getHeight() / 2 + this.font.getSize() / 2, Graphics.BASELINE | Graphics.HCENTER);
        this.drawContinueHint(g);
    }

    public final void drawTeamScreen(Graphics g) {
        g.setFont(this.font);
        g.setColor(16777215);
        g.drawString(game.getText("title.car"), this.getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0);
        g.drawString(game.getText(this.teams[selection]), this.getWidth() / 2, this.getHeight() / 2 + this.font.getSize() / 2, Graphics.BASELINE | Graphics.HCENTER);
        if (this.carsImage == null) {
            try {
                this.carsImage = Image.createImage("/auta-menu.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Show only the 20x20 cell of the selected car
        g.setClip(this.getWidth() / 2 - 10, this.getHeight() / 2 + this.font.getSize(), 20, 20);
        // Cars sit side by side 20 pixels apart, so shifting left by selection * 20 brings the
        // chosen car into the clip; e.g. selection 2 shifts the image 40 pixels.
        g.drawImage(this.carsImage, this.getWidth() / 2 - 10 - selection * 20, this.getHeight() / 2 + this.font.getSize(), Graphics.TOP | Graphics.LEFT);
        // Restores the full-screen clip so later drawing is not cut to the car cell.
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        this.drawContinueHint(g);
    }

    public final void drawTrackScreen(Graphics g) {
        g.setFont(this.font);
        g.setColor(0);
        g.drawString(game.getText("title.cir"), this.getWidth() / 2, 5, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16777215);
        g.drawString(game.getText(this.tracks[selection]), this.getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
        // The image name is the translated track name up to its first space, in lower case, with
        // .png added. A name with no space, or one that starts with a space, is used whole.
        String trackName = game.getText(this.tracks[selection]);
        if (trackName.indexOf(" ") > 0) {
            trackName = trackName.substring(0, trackName.indexOf(" "));
        }

        // Loads once per selection, since LEFT and RIGHT clear trackImage.
        if (this.trackImage == null) {
            try {
                this.trackImage = Image.createImage("/" + trackName.toLowerCase() + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        g.drawImage(this.trackImage, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        this.drawContinueHint(g);
    }

    public final void drawPlayAgainScreen(Graphics g) {
        int lineHeight = this.font.getHeight();
        g.setFont(this.font);
        g.setColor(0);
        g.drawString(game.getText("again"), this.getWidth() / 2, this.getHeight() / 2 + lineHeight / 2, Graphics.BASELINE | Graphics.HCENTER);
        // The highlighted choice is drawn in colour 255, which is pure blue, and the other choice
        // in black.
        if (selection == 0) {
            g.setColor(255);
        }

        g.drawString(game.getText(this.yesNo[0]), this.getWidth() / 4, this.getHeight() / 2 + 2 * lineHeight, Graphics.BASELINE | Graphics.HCENTER);
        if (selection == 1) {
            g.setColor(255);
        } else {
            g.setColor(0);
        }

        g.drawString(game.getText(this.yesNo[1]), this.getWidth() * 3 / 4, this.getHeight() / 2 + 2 * lineHeight, Graphics.BASELINE | Graphics.HCENTER);
        this.drawContinueHint(g);
    }

    /**
     * Driver 0 is the player. In state 1 on screen 5, ranks come from points; otherwise they
     * come from finishOrder.
     */
    public final void drawStandingsScreen(Graphics g) {
        int lineHeight = this.font.getHeight();
        int top = this.getHeight() / 3;
        g.setFont(this.font);
        g.setColor(0);
        // The title depends only on whether state is 2. The subtitle checks below overwrite each
        // other in order, so the last matching rule wins.
        String title = RaceLevel.state == 2 ? game.getText("type.3") : game.getText("type.2");
        String subtitle = screen == 5 ? game.getText("subtitle.3") : game.getText("subtitle.2");
        if (RaceLevel.state == 2) {
            if (screen == 5) {
                subtitle = game.getText("subtitle.2");
            } else {
                subtitle = game.getText("subtitle.1");
            }
        }

        // State 1 with raceIndex 0 on screen 4 is the point before the first state 1 race, and it
        // uses subtitle.1.
        if (RaceLevel.state == 1 && RaceLevel.raceIndex == 0 && screen == 4) {
            subtitle = game.getText("subtitle.1");
        }

        g.drawString(title, this.getWidth() / 2, 3, Graphics.TOP | Graphics.HCENTER);
        g.setColor(16777215);
        g.drawString(subtitle, this.getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0);
        int driver;
        int rank;
        int other;
        if (RaceLevel.state == 1 && screen == 5) {
            for(driver = 0; driver < RaceLevel.points.length; ++driver) {
                // Rank is one plus the drivers ranked above. E.g. points {10, 15, 10} give driver
                // 1 first place, driver 0 second and driver 2 third.
                rank = 1;

                // Rank by points; ties go to the lower index
                for(other = 0; other < RaceLevel.points.length; ++other) {
                    if (driver != other) {
                        if (RaceLevel.points[driver] == RaceLevel.points[other]) {
                            if (driver > other) {
                                ++rank;
                            }
                        } else if (RaceLevel.points[driver] < RaceLevel.points[other]) {
                            ++rank;
                        }
                    }
                }

                if (driver == 0) {
                    // The row's y position comes from rank, so lines appear in rank order whatever
                    // the driver index.
                    g.drawString(rank + ". " + DriverNameForm.getPlayerName() + " " + RaceLevel.points[driver], 6, top + rank * lineHeight, Graphics.BASELINE | Graphics.LEFT);
                } else {
                    // Computer drivers are named through carOffsets, so the text key driver.N uses
                    // that car's offset and not its index.
                    g.drawString(rank + ". " + game.getText("driver." + RaceLevel.carOffsets[driver]) + " " + RaceLevel.points[driver], 6, top + rank * lineHeight, Graphics.BASELINE | Graphics.LEFT);
                }
            }
        } else {
            for(driver = 0; driver < RaceLevel.finishOrder.length; ++driver) {
                // finishOrder holds each driver's 1-based place, which is used both as the label
                // and as the row.
                rank = RaceLevel.finishOrder[driver];
                if (driver == 0) {
                    g.drawString(rank + ". " + DriverNameForm.getPlayerName(), 6, top + rank * lineHeight, Graphics.BASELINE | Graphics.LEFT);
                } else {
                    g.drawString(rank + ". " + game.getText("driver." + RaceLevel.carOffsets[driver]), 6, top + rank * lineHeight, Graphics.BASELINE | Graphics.LEFT);
                }
            }
        }

        this.drawContinueHint(g);
    }

    public final void drawEndScreen(Graphics g) {
        int centerX = this.getWidth() / 2;
        int top = this.getHeight() / 4;
        g.setFont(this.font);
        g.setColor(0);
        String[] lines = RaceLevel.split(game.getText("end"));

        for(int line = 0; line < lines.length; ++line) {
            // Lines are 10 pixels apart, with the block moved 5 pixels right of centerX and 5
            // pixels below top.
            int lineStep = 10;
            g.drawString(lines[line], centerX + lineStep / 2, top + lineStep / 2 + lineStep * line, Graphics.TOP | Graphics.HCENTER);
        }

        this.drawContinueHint(g);
    }

    public final void drawContinueHint(Graphics g) {
        g.setColor(0);
        g.setFont(this.font);
        // Drawn 28 pixels above the bottom edge.
        g.drawString(game.getText("cont"), this.getWidth() / 2, this.getHeight() - 28, Graphics.TOP | Graphics.HCENTER);
    }

    public final void keyPressed(int keyCode) {
        if (!menuActive) {
            // Once the player car has finished, any key leaves the race. In a championship this
            // happens only after every car has finished.
            if (((PlayerCar)loader.level.getSprite(0)).finished) {
                if (RaceLevel.championship && !RaceLevel.allFinished()) {
                    return;
                }

                // Clearing animationThread ends the race loop, which runs only while the current thread
                // is animationThread.
                this.animationThread = null;
                // Yielding gives the race thread a chance to run and see that animationThread was
                // cleared before the menu takes over.
                Thread.yield();
                menuActive = true;
                if (RaceLevel.championship) {
                    if (RaceLevel.state == 2) {
                        // In state 2 the player must finish first. Otherwise the first key press
                        // sets isError and returns to the race view, and the next one ends the
                        // game.
                        if (RaceLevel.finishOrder[0] != 1) {
                            if (isError) {
                                isError = false;
                                game.endGame();
                            } else {
                                menuActive = false;
                                isError = true;
                                this.repaint();
                            }
                        } else {
                            // Winning state 2 restarts raceIndex at the first championship race
                            // and goes straight to the overall standings.
                            RaceLevel.raceIndex = 0;
                            showStandings = true;
                            this.showScreen((short)5);
                        }
                    } else {
                        // raceIndex moves to the next race, and points from finishOrder are added
                        // before the standings show.
                        RaceLevel.raceIndex++;
                        // Runs while finishOrder still holds the places from the race that just
                        // ended.
                        this.addRacePoints();
                        showStandings = true;
                        this.showScreen((short)4);
                    }
                } else {
                    // Outside a championship, a finished race leads to the play-again screen.
                    this.showScreen((short)3);
                }

                this.repaint();
            } else {
                super.keyPressed(keyCode);
            }
        } else {
            // In the menu, only the LEFT, RIGHT and FIRE game actions have an effect.
            switch(this.getGameAction(keyCode)) {
                case LEFT:
                    if (screen != 2 || !RaceLevel.championship) {
                        --selection;
                        // Clearing trackImage makes the track screen load the image for the new
                        // selection.
                        this.trackImage = null;
                        // Below 0, selection wraps to the last option.
                        selection = (short)(selection < 0 ? optionCount - 1 : selection);
                        this.repaint();
                    }
                    break;
                case RIGHT:
                    if (screen != 2 || !RaceLevel.championship) {
                        ++selection;
                        this.trackImage = null;
                        // At optionCount or above, selection wraps back to 0.
                        selection = (short)(selection >= optionCount ? 0 : selection);
                        this.repaint();
                    }
                    break;
                case FIRE:
                    if (screen == 0) {
                        if (selection == 1) {
                            RaceLevel.championship = true;
                            RaceLevel.state = 2;
                            // Shifting left and then unsigned right clears the sign bit, giving a
                            // value of zero or more. Modulo 6 then picks one of the six tracks as
                            // the state 2 race.
                            RaceLevel.raceIndex = (short)(Math.abs(random.nextInt() << 1 >>> 1) % 6);
                        } else {
                            RaceLevel.state = 0;
                            RaceLevel.championship = false;
                        }

                        // Points are cleared whichever game type is chosen, so each new game
                        // starts from zero.
                        for(int i = 0; i < RaceLevel.points.length; ++i) {
                            RaceLevel.points[i] = 0;
                        }

                        this.showScreen((short)1);
                        this.repaint();
                    } else if (screen == 1) {
                        // The player's car kind is the chosen team index.
                        RaceLevel.carKinds[0] = selection;
                        if (RaceLevel.championship) {
                            // A championship skips the track screen. It reshuffles car kinds,
                            // resets finishOrder to 1..n and shows the standings first.
                            RaceLevel.shuffleCarKinds();
                            this.resetFinishOrder();
                            this.showScreen((short)4);
                        } else {
                            this.showScreen((short)2);
                        }

                        this.repaint();
                    } else if (screen == 2) {
                        // In a championship raceIndex already holds the preset track.
                        if (!RaceLevel.championship) {
                            RaceLevel.raceIndex = selection;
                        }

                        this.startRace();
                    } else if (screen == 3) {
                        if (selection == 0) {
                            this.startRace();
                        } else {
                            game.endGame();
                        }
                    } else if (screen == 4) {
                        // Only after a race does FIRE here go on to the overall standings; before
                        // a race it goes to the track screen.
                        if (showStandings) {
                            this.showScreen((short)5);
                        } else {
                            this.showScreen((short)2);
                        }

                        this.repaint();
                    } else if (screen == 5) {
                        showStandings = false;
                        // Once raceIndex passes the last championshipTracks entry, either the high
                        // score is recorded or the end screen is shown.
                        if (RaceLevel.raceIndex >= RaceLevel.championshipTracks.length) {
                            // If isLeading returns false, the score is submitted and points are
                            // cleared here. If it returns true, the end screen is shown, and FIRE
                            // there submits the score.
                            if (!RaceLevel.isLeading()) {
                                game.submitScore(RaceLevel.points[0], DriverNameForm.getPlayerName() + " " + RaceLevel.points[0]);

                                for(int i = 0; i < RaceLevel.points.length; ++i) {
                                    RaceLevel.points[i] = 0;
                                }
                            } else {
                                this.showScreen((short)6);
                                this.repaint();
                            }
                        } else if (RaceLevel.state == 2) {
                            // After winning state 2, the championship proper starts in state 1
                            // with fresh places and car kinds, and shows screen 4 while raceIndex
                            // is still 0.
                            RaceLevel.state = 1;
                            this.showScreen((short)4);
                            this.resetFinishOrder();
                            RaceLevel.shuffleCarKinds();
                            this.repaint();
                        } else {
                            // Mid-championship, the next preset track follows.
                            this.showScreen((short)2);
                            this.repaint();
                        }
                    } else if (screen == 6) {
                        game.submitScore(RaceLevel.points[0], DriverNameForm.getPlayerName() + " " + RaceLevel.points[0]);

                        for(int i = 0; i < RaceLevel.points.length; ++i) {
                            RaceLevel.points[i] = 0;
                        }
                    }
            }

        }
    }

    public final void resetFinishOrder() {
        for(int i = 0; i < RaceLevel.finishOrder.length; ++i) {
            // Places become 1, 2, 3, ... in index order, so driver i shows in place i + 1 until a
            // race sets real places.
            RaceLevel.finishOrder[i] = (short)(i + 1);
        }

    }

    public final void addRacePoints() {
        for(int i = 0; i < RaceLevel.finishOrder.length; ++i) {
            // rankPoints is indexed by place minus one, so the winner gets rankPoints[0]. Each new
            // total is also printed to standard output.
            RaceLevel.points[i] += RaceLevel.rankPoints[RaceLevel.finishOrder[i] - 1];
            System.out.print(RaceLevel.points[i] + ", ");
        }

    }

    public final void startRace() {
        // Clearing menuActive first makes the paint, run, key and show handlers take the race
        // path. The menu images are dropped and load again on the next menu visit.
        menuActive = false;
        this.menuBackground = null;
        this.trackImage = null;
        this.carsImage = null;
        super.reset();
        super.showNotify();
    }

    /**
     * While the menu is active, RaceCanvas's show and hide handling is skipped.
     */
    protected final void showNotify() {
        if (!menuActive) {
            super.showNotify();
        }

    }

    protected final void hideNotify() {
        if (!menuActive) {
            super.hideNotify();
        }

    }

    /**
     * Goes back to the first menu screen and switches to the menu view.
     */
    public final void reset() {
        this.showScreen((short)0);
        menuActive = true;
    }
}
