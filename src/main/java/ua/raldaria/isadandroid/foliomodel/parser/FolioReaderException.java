package ua.raldaria.isadandroid.foliomodel.parser;

/**
 * Thrown when a Folio.xml manifest is malformed or cannot be read.
 */
public class FolioReaderException extends Exception {
    /**
     * Used for missing attributes, missing pages and unsupported versions.
     */
    public FolioReaderException(String message) {
        super(message);
    }

    /**
     * Wraps parser, I/O and number or name failures, so callers handle one exception type.
     */
    public FolioReaderException(Throwable cause) {
        super(cause);
    }
}
