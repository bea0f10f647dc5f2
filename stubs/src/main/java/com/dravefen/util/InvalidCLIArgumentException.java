// Stand-in for the maker's utility library (com.dravefen.util): not the real class.
package com.dravefen.util;

/**
 * An argument on the command line is missing or wrong.
 */
public class InvalidCLIArgumentException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidCLIArgumentException(final String message) {
		super(message);
	}
}
