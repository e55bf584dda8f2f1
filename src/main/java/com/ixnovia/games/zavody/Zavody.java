package com.ixnovia.games.zavody;

import app.game.GameMidlet;
import app.game.GameModel;
import app.game.GameState;
import app.game.OptionsScreen;
import app.game.Overlay;
import app.tiles.ResourceLoader;

/**
 * Racing game MIDlet
 */
public class Zavody extends GameMidlet {


    /**
     * Level classes
     */
    public static final Class levelClasses[] = {
            new RaceLevel().getClass()
    };

    /**
     * Resource loader
     */
    private ResourceLoader resourceLoader;

    /**
     * Game sprite type class
     */
    public static final Class spriteClasses[] = {
            new PlayerCar().getClass(),
            new AiCar().getClass()
    };


    /**
     * load resource images
     *
     * @see GameMidlet#initGame()
     */
    public final void initGame() {
        // This loader is kept in a field, while createGameModel builds a separate one on each
        // call.
        this.resourceLoader = new ResourceLoader(levelClasses, spriteClasses);
        // Image set 0 is loaded at 16x16 and the others at 20x20. Set 4 is not loaded here.
        RaceCanvas.loadImages(this, 0, 16, 16);
        RaceCanvas.loadImages(this, 1, 20, 20);
        RaceCanvas.loadImages(this, 2, 20, 20);
        RaceCanvas.loadImages(this, 3, 20, 20);
        RaceCanvas.loadImages(this, 5, 20, 20);
        RaceCanvas.loadImages(this, 6, 20, 20);
        RaceCanvas.loadImages(this, 7, 20, 20);
        RaceCanvas.loadImages(this, 8, 20, 20);
        RaceCanvas.loadImages(this, 9, 20, 20);

    }

    /**
     * @see GameMidlet#createOptionsScreen()
     */
    public final OptionsScreen createOptionsScreen() {
        return new DriverNameForm(this);
    }

    /**
     * @see GameMidlet#createGameModel(GameState)
     */
    public final GameModel createGameModel(GameState gameState) {
        ResourceLoader resources = new ResourceLoader(levelClasses, spriteClasses);
        // The options screen is handed to the newly built loader as its game state.
        resources.setGameState(gameState);
        return resources;
    }

    /**
     * @see GameMidlet#createOverlay(GameModel)
     */
    public final Overlay createOverlay(GameModel gameModel) {
        // The model must be a ResourceLoader, such as one from createGameModel, or the cast
        // throws ClassCastException.
        return new MenuScreen(this, (ResourceLoader) gameModel);
    }
}
