package ua.raldaria.isadandroid.foliomodel;

/**
 * Where content narrower than its window is placed.
 */
public enum HorizontalJustification {
    /**
     * The constant names are the values, so valueOf only accepts them exactly as written.
     */
    LEFT, CENTER, RIGHT
}
