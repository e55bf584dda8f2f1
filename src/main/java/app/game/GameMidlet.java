/*
 * Runs the application. startApp loads the text table and the menu labels and icons, then shows a
 * splash screen whose thread calls boot. boot loads options, the game model and high scores from
 * the record store and then shows the menu. Menu choices come back through handleAction and are
 * matched by their localized label. canContinue decides whether a continue item is built into the
 * menu and whether destroyApp saves or clears the saved game. The subclass supplies the game model
 * and overlay, and the default createOptionsScreen throws.
 */
package app.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public abstract class GameMidlet extends MIDlet implements CommandListener {
    /**
     * Created in startApp before any screen exists. The BaseCanvas and OptionsScreen constructors
     * add this command, so screens must be built after startApp has set it.
     */
    public Command exitCommand;

    private String continueLabel;
    private String newGameLabel;
    private String optionsLabel;
    private String highScoresLabel;
    private String instructionsLabel;
    private String aboutLabel;
    private String exitLabel;
    private Image continueIcon;
    private Image newGameIcon;
    private Image optionsIcon;
    private Image highScoresIcon;
    private Image instructionsIcon;
    private Image aboutIcon;
    private Image exitIcon;
    /**
     * Maps keys to texts and is filled by loadTexts. A key with no entry falls back to the key
     * itself.
     */
    private Hashtable texts;
    protected OptionsScreen optionsScreen;
    protected SplashScreen splashScreen;
    protected GameModel gameModel;
    protected Overlay overlay;
    protected HighScoresScreen highScoresScreen;
    protected MenuList menuList;
    protected Display display;
    /**
     * True while a game is in progress or was restored from record 2. It controls the continue
     * menu item and whether destroyApp keeps the saved game.
     */
    protected boolean canContinue;

    /**
     * Never returns null. An unknown key comes back unchanged, so getText("menu.exit") returns
     * "menu.exit" when the table has no such entry.
     */
    public final String getText(String key) {
        String text = (String) texts.get(key);
        return text == null ? key : text;
    }

    /**
     * Returns null instead of throwing when the resource can't be read, and callers then simply
     * skip drawing the image.
     */
    public final Image loadImage(String resourceName) {
        try {
            return Image.createImage(resourceName);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The key is first mapped through the text table to a resource name. Because getText never
     * returns null, an unmapped key is tried as the resource name itself.
     */
    public final Image loadLocalizedImage(String imageKey) {
        String resourceName = getText(imageKey);
        if (resourceName == null) {
            return null;
        }
        return loadImage(resourceName);
    }

    public final String getAppName() {
        return getAppProperty("MIDlet-Name");
    }

    private void addMenuItem(String label, Image icon) {
        this.menuList.addItem(label, icon);
    }

    /**
     * Rebuilds the list from scratch, so the continue item appears only while canContinue holds;
     * callers set canContinue first and then call this. The new list is not on screen until
     * showMenu sets it.
     */
    public final void buildMenu() {
        this.menuList = new MenuList(this);
        if (this.canContinue) {
            addMenuItem(this.continueLabel, this.continueIcon);
        }
        addMenuItem(this.newGameLabel, this.newGameIcon);
        addMenuItem(this.optionsLabel, this.optionsIcon);
        addMenuItem(this.highScoresLabel, this.highScoresIcon);
        addMenuItem(this.instructionsLabel, this.instructionsIcon);
        addMenuItem(this.aboutLabel, this.aboutIcon);
        addMenuItem(this.exitLabel, this.exitIcon);
    }

    public final SplashScreen createSplashScreen() {
        return new SplashScreen(this);
    }

    /**
     * The default throws, and boot's catch-all then cuts the boot short at this step, so a
     * subclass has to override it.
     */
    public OptionsScreen createOptionsScreen() {
        throw new RuntimeException("Define  initOptions() in MIDlet");
    }

    public abstract GameModel createGameModel(GameState gameState);

    public abstract Overlay createOverlay(GameModel gameModel);

    public final HighScoresScreen createHighScoresScreen() {
        return new HighScoresScreen(this);
    }

    private Form createForm(String title, String bodyText) {
        Form form = new Form(title);
        form.append(bodyText);
        form.addCommand(this.exitCommand);
        form.setCommandListener(this);
        return form;
    }

    private Form createLocalizedForm(String titleKey, String bodyKey) {
        return createForm(getText(titleKey), getText(bodyKey));
    }

    public final Form createInstructionsScreen() {
        return createLocalizedForm("instructions.title", "instructions.text");
    }

    public final Form createAboutScreen() {
        // The about text is followed by a blank line, then a '#' sign and the BN text.
        return createForm(getText("about.title"), getText("about.text") + "\n\n#" + getText("BN"));
    }

    public final MenuList createMenuList() {
        return new MenuList(this);
    }

    public void initGame() {
    }

    /**
     * Forwards to the splash screen, so it only works once startApp has created splashScreen.
     */
    public final void setSplashProgress(int value, int max) {
        this.splashScreen.setProgress(value, max);
    }

    public final void boot() {
        // Unless the "Boot" store is missing and can be created, the saved game is dropped;
        // the store is removed again once booting has finished.
        boolean isFirstRun = false;
        // Opening without create succeeds only when the marker store was left behind. Any store
        // error other than not-found leaves isFirstRun false, so that case also drops the saved
        // game.
        try {
            RecordStore.openRecordStore("Boot", false).closeRecordStore();
        } catch (RecordStoreNotFoundException e) {
            isFirstRun = true;
        } catch (RecordStoreException e2) {
        }
        if (isFirstRun) {
            try {
                RecordStore.openRecordStore("Boot", true).closeRecordStore();
            } catch (Throwable th) {
                GameStore.deleteGameStore();
            }
        } else {
            GameStore.deleteGameStore();
        }
        GameStore gameStore = null;
        try {
            // Stages 1 to 9 mark each step, and the first call uses a total of 11 so the bar
            // starts empty. The order matters: options must be loaded before createGameModel
            // receives them, and the model must exist before record 2 is read into it.
            int boot_stages = 9;
            setSplashProgress(0, boot_stages + 2);
            initGame();
            setSplashProgress(1, boot_stages);
            gameStore = new GameStore(this);
            setSplashProgress(2, boot_stages);
            gameStore.openGameStore();
            setSplashProgress(3, boot_stages);
            this.optionsScreen = createOptionsScreen();
            gameStore.loadRecord(1, this.optionsScreen);
            setSplashProgress(4, boot_stages);
            this.gameModel = createGameModel(this.optionsScreen);
            setSplashProgress(5, boot_stages);
            // loadRecord returns false for an empty or unreadable record 2, so a fresh or cleared
            // store gives no continue item.
            this.canContinue = gameStore.loadRecord(2, this.gameModel);
            setSplashProgress(6, boot_stages);
            this.overlay = createOverlay(this.gameModel);
            setSplashProgress(7, boot_stages);
            this.highScoresScreen = createHighScoresScreen();
            setSplashProgress(8, boot_stages);
            gameStore.loadRecord(3, this.highScoresScreen);
            setSplashProgress(9, boot_stages);
            this.menuList = createMenuList();
            buildMenu();
            // Making the overlay the model's listener means every model notification repaints the
            // overlay.
            if (this.gameModel != null) {
                this.gameModel.setListener(this.overlay);
            }
            // Removing the marker is the last step. If any earlier step throws, the outer catch
            // skips this, and the next boot drops the saved game.
            try {
                RecordStore.deleteRecordStore("Boot");
            } catch (Throwable th2) {
            }
        } catch (Throwable th3) {
        }
        // The store is closed whether or not boot succeeded. Records are only read here;
        // destroyApp writes them.
        if (gameStore != null) {
            gameStore.close();
        }
        showMenu();
    }

    public final Displayable getCurrentDisplayable() {
        return this.display.getCurrent();
    }

    /**
     * Skips setCurrent when the screen is already shown. The check compares identity, so a freshly
     * built menu or form is always set.
     */
    public final void showDisplayable(Displayable newScreen) {
        if (getCurrentDisplayable() == newScreen) {
            return;
        }
        this.display.setCurrent(newScreen);
    }

    public final void showMenu() {
        showDisplayable(this.menuList);
    }

    public final void showInstructions() {
        showDisplayable(createInstructionsScreen());
    }

    public final void showAbout() {
        showDisplayable(createAboutScreen());
    }

    public final void showHighScores() {
        showDisplayable(this.highScoresScreen);
    }

    /**
     * Called on first start and on every resume. A null display marks the first call, which builds
     * labels and icons and starts the splash thread, while a resume only returns to the menu.
     * Texts are reloaded on each call.
     */
    public final void startApp() {
        this.texts = new Hashtable();
        try {
            // On failure the table stays empty or partial, and each getText then falls back to its
            // key.
            loadTexts();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.display == null) {
            this.display = Display.getDisplay(this);
            this.exitCommand = new Command(getText("cmd.close"), Command.BACK, 0);
            this.continueLabel = getText("menu.continue");
            this.continueIcon = loadImage("/continue.png");
            this.newGameLabel = getText("menu.new_game");
            this.newGameIcon = loadImage("/new.png");
            this.optionsLabel = getText("menu.options");
            this.optionsIcon = loadImage("/option.png");
            this.highScoresLabel = getText("menu.high_scores");
            this.highScoresIcon = loadImage("/score.png");
            this.instructionsLabel = getText("menu.instructions");
            this.instructionsIcon = loadImage("/instr.png");
            this.aboutLabel = getText("menu.about");
            this.aboutIcon = loadImage("/about.png");
            this.exitLabel = getText("menu.exit");
            this.exitIcon = loadImage("/exit.png");
            this.splashScreen = createSplashScreen();
            showDisplayable(this.splashScreen);
            // The splash thread ends by calling boot, so boot runs off the event thread while the
            // splash screen repaints its progress bar.
            new Thread(this.splashScreen).start();
            return;
        }
        showMenu();
    }

    public final void pauseApp() {
    }

    /**
     * Writes options to record 1 and high scores to record 3. The model goes to record 2 only
     * while canContinue holds; otherwise record 2 is cleared so the next boot offers no continue.
     * A failure stops the remaining saves, but the store is still closed and the MIDlet still
     * ends.
     */
    public final void destroyApp(boolean force) {
        GameStore gameStore = null;
        try {
            gameStore = new GameStore(this);
            gameStore.openGameStore();
            if (this.canContinue) {
                gameStore.saveRecord(2, this.gameModel);
            } else {
                gameStore.clearRecord(2);
            }
            gameStore.saveRecord(1, this.optionsScreen);
            gameStore.saveRecord(3, this.highScoresScreen);
        } catch (Throwable th) {
        }
        if (gameStore != null) {
            gameStore.close();
        }
        notifyDestroyed();
    }

    public final void setCanContinue(boolean canContinue) {
        this.canContinue = canContinue;
        buildMenu();
    }

    /**
     * A finished game inserts and shows the score, and the saved game stops being continuable.
     */
    public final void submitScore(long score, String playerName) {
        this.highScoresScreen.addScore(score, playerName);
        showHighScores();
        setCanContinue(false);
    }

    public final void endGame() {
        setCanContinue(false);
        showMenu();
    }

    public final void showOverlay() {
        showDisplayable(this.overlay);
    }

    /**
     * Marks a game as in progress and rebuilds the menu so it gains the continue item.
     */
    public final void startGame() {
        if (this.overlay != null) {
            this.overlay.reset();
        }
        showDisplayable(this.overlay);
        this.canContinue = true;
        buildMenu();
    }

    public final void handleUnknownAction(int commandIndex, String commandLabel) {
    }

    public final void commandAction(Command command, Displayable displayable) {
        showMenu();
    }

    /**
     * Items are matched by label text rather than index, because the continue item shifts the
     * other indices. If two labels have the same text, the first matching branch wins.
     */
    public final void handleAction(int commandIndex, String commandLabel) {
        if (commandLabel.equals(this.continueLabel)) {
            showOverlay();
        } else if (commandLabel.equals(this.newGameLabel)) {
            startGame();
        } else if (commandLabel.equals(this.optionsLabel)) {
            showDisplayable(this.optionsScreen);
        } else if (commandLabel.equals(this.highScoresLabel)) {
            showHighScores();
        } else if (commandLabel.equals(this.instructionsLabel)) {
            showInstructions();
        } else if (commandLabel.equals(this.aboutLabel)) {
            showAbout();
        } else if (commandLabel.equals(this.exitLabel)) {
            showEnding();
        } else {
            handleUnknownAction(commandIndex, commandLabel);
        }
    }

    /**
     * The ending thread calls destroyApp when it finishes, so choosing exit saves and quits only
     * after the end images.
     */
    public final void showEnding() {
        EndingScreen endingScreen = createEndingScreen();
        showDisplayable(endingScreen);
        new Thread(endingScreen).start();
    }

    public final EndingScreen createEndingScreen() {
        return new EndingScreen(this);
    }

    /**
     * The resource holds a short count followed by that many UTF key and value pairs. A later
     * duplicate key replaces the earlier one.
     */
    private void loadTexts() throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/texts.bin"));
        short numTexts = in.readShort();
        for (int i = 0; i < numTexts; i++) {
            String key = in.readUTF();
            String value = in.readUTF();
            this.texts.put(key, value);
        }
        in.close();
    }
}
