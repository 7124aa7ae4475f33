package base;

import screen.Screen;

/**
 * Factory whose subclasses decide which screen to build.
 */
public abstract class AbstractScreenFactory {

    /**
     * The subclass picks the concrete Screen. ScreenFactoryTest expects a new GameScreen on every
     * call.
     */
    public abstract Screen createScreen();
}
