package ua.raldaria.isadandroid.foliomodel;

/**
 * How an article's pages follow each other: side by side or one below the other.
 */
public enum LayoutType {
    /**
     * The constant names are the values, so valueOf only accepts them exactly as written.
     */
    HORIZONTAL, VERTICAL
}
