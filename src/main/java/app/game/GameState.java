package app.game;

/**
 * The options screen as handed to createGameScreen, which passes it on to the game model.
 */
public interface GameState {
}
