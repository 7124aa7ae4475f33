package screen;

/**
 * A screen handed out by a screen factory.
 */
public interface Screen {

}
