// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class.
package com.dravefen.tapi.msg;

/**
 * Reply to a request that sets one application's settings.
 */
public class TerminalSetSettingsMsg extends TerminalMsg {

	public TerminalSetSettingsMsg(final TerminalMsgStatus msgStatus, final String message) {
		super(msgStatus, message);
	}
}
