package ua.raldaria.isadandroid.persistence;

/**
 * This interface marks class to have database representation.
 */
public interface Persistable {
}
