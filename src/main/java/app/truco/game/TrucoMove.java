/*
 * Five fixed move constants; their declaration order sets each ordinal.
 */
package app.truco.game;

public enum TrucoMove {

    Truco,
    Aumenta,
    Aceita,
    Foge,
    Nada

}
