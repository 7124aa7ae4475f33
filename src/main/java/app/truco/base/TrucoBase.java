/*
 * Abstract subclass of Base that adds no members of its own.
 */
package app.truco.base;

import core.Base;

public abstract class TrucoBase extends Base {

}
