/*
 * Declares an empty class with no fields, constructors or methods.
 */
package ua.raldaria.isadandroid.utils;

public class ModificationKey {
}
