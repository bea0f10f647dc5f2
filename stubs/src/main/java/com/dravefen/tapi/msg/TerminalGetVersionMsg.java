// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class.
package com.dravefen.tapi.msg;

import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.tapi.generated.Versions;

/**
 * Reply to a version request.
 */
public class TerminalGetVersionMsg extends TerminalMsg {

	private final Versions versions;

	public TerminalGetVersionMsg(final TerminalMsgStatus msgStatus, final String xmlString)
			throws TerminalInfException {
		super(msgStatus, xmlString);
		versions = (Versions) unmarshal();
	}

	public Versions getVersions() {
		return versions;
	}
}
