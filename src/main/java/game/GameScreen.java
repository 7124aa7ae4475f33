package game;

import screen.Screen;

/**
 * The game's screen.
 */
public class GameScreen implements Screen {

}
