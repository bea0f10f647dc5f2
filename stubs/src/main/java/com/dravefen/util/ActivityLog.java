// Stand-in for the maker's utility library (com.dravefen.util): not the real ActivityLog.
package com.dravefen.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logger for one class, written to java.util.logging under the class's name.
 */
public class ActivityLog {

	private final Logger logger;

	private ActivityLog(final Logger logger) {
		this.logger = logger;
	}

	public static ActivityLog getLogger(final Class<?> cls) {
		return new ActivityLog(Logger.getLogger(cls.getName()));
	}

	public void trace(final String message) {
		log(Level.FINEST, message, null);
	}

	public void debug(final String message) {
		log(Level.FINE, message, null);
	}

	public void info(final String message) {
		log(Level.INFO, message, null);
	}

	public void warn(final String message) {
		log(Level.WARNING, message, null);
	}

	public void error(final String message) {
		log(Level.SEVERE, message, null);
	}

	public void error(final String message, final Throwable cause) {
		log(Level.SEVERE, message, cause);
	}

	/**
	 * Logs under the class's name, which is also shown as the record's source.
	 */
	private void log(final Level level, final String message, final Throwable cause) {
		logger.logp(level, logger.getName(), null, message, cause);
	}
}
