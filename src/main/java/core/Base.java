package core;

/**
 * Root type of the app's own base classes.
 */
public abstract class Base {

}
