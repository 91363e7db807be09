/*
 * Checked exception for distribution parsing failures; both constructors log an error under the
 * DISTRIBUTION category as soon as the exception is created, even if it is never thrown.
 */
package ua.raldaria.isadandroid.distribution;

import ua.raldaria.isadandroid.debug.log.DpsLog;
import ua.raldaria.isadandroid.debug.log.DpsLogCategory;

public class DistributionParserException extends Exception {
	private static final long serialVersionUID = 3086534210562855238L;

	public DistributionParserException(String message) {
		super(message);
		DpsLog.e(DpsLogCategory.DISTRIBUTION, message);
	}

	public DistributionParserException(Throwable t) {
		super(t);
		DpsLog.e(DpsLogCategory.DISTRIBUTION, t);
	}
}
