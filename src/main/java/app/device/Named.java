/*
 * Gives an enum one string name; every device enum here implements it.
 */
package app.device;

public interface Named {
    String getName();
}
