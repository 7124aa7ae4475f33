/*
 * Overrides the base factory so that each createScreen call returns a new GameScreen.
 */
package app.screen.factory;

import base.AbstractScreenFactory;
import screen.Screen;
import game.GameScreen;

public class ScreenFactory extends AbstractScreenFactory {
	@Override
	public Screen createScreen() {
		return new GameScreen();
	}

}
