package ua.raldaria.isadandroid.configuration.exceptions;

/**
 * The configuration service's answer could not be read.
 */
public class ConfigParserException extends Exception {
	/**
	 * Exceptions are serializable; a fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public ConfigParserException(Throwable t) {
		super(t);
	}
}
