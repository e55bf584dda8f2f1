package app.game;

/**
 * The options screen as handed to createGameModel, which passes it on to the game model.
 */
public interface GameState {
}
