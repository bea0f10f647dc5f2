// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real interface.
package com.dravefen.tapi.phy;

import com.dravefen.tapi.exception.TerminalInfException;

import java.io.IOException;

/**
 * An open link to a terminal, over which frames go both ways.
 */
public interface PhysicalInf {

	void writeFrame(Frame frame) throws IOException;

	Frame readFrame() throws IOException;

	/**
	 * Closes the link; a failure carries its IOException as cause.
	 */
	void closeInterface() throws TerminalInfException;
}
