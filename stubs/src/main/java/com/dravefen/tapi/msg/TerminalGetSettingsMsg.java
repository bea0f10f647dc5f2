// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class.
package com.dravefen.tapi.msg;

import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.tapi.generated.Settings;

/**
 * Reply to a request for one application's settings.
 */
public class TerminalGetSettingsMsg extends TerminalMsg {

	private final Settings settings;

	public TerminalGetSettingsMsg(final TerminalMsgStatus msgStatus, final String xmlString)
			throws TerminalInfException {
		super(msgStatus, xmlString);
		settings = (Settings) unmarshal();
	}

	public Settings getSettings() {
		return settings;
	}
}
