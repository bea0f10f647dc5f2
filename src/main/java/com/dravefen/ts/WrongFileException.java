/*
 * Checked exception with an optional message and cause; each constructor passes its arguments
 * unchanged to Exception.
 */
package com.dravefen.ts;

public class WrongFileException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public WrongFileException(){
		super();
	}
	
	public WrongFileException(String message) {
		super(message);
	}
	
	public WrongFileException(Throwable cause) {
		super(cause);
	}
	
	public WrongFileException(String message, Throwable cause){
		super(message, cause);
	}

}
