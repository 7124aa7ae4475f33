/*
 * Checks that createScreen returns a GameScreen and that two successive calls give two distinct
 * objects, not one shared instance.
 */
package app.screen.factory;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import game.GameScreen;
import screen.Screen;

import org.junit.Test;

public class ScreenFactoryTest {

    @Test
    public void eachCallBuildsANewGameScreen() {
        ScreenFactory factory = new ScreenFactory();

        Screen first = factory.createScreen();
        Screen second = factory.createScreen();

        assertTrue(first instanceof GameScreen);
        assertTrue(second instanceof GameScreen);
        assertNotSame(first, second);
    }
}
