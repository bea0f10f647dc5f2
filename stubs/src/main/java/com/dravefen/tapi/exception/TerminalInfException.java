// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class.
package com.dravefen.tapi.exception;

/**
 * A request to the terminal, or the link to it, failed.
 */
public class TerminalInfException extends Exception {

	private static final long serialVersionUID = 1L;

	public TerminalInfException(final String message) {
		super(message);
	}

	public TerminalInfException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
