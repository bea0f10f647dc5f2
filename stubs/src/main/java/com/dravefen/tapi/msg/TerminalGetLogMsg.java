// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class.
package com.dravefen.tapi.msg;

import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.tapi.generated.Log;

/**
 * Reply to a log request: a page of entries, empty when the status is not OK.
 */
public class TerminalGetLogMsg extends TerminalMsg {

	private final Log log;

	public TerminalGetLogMsg(final TerminalMsgStatus msgStatus, final String xmlString)
			throws TerminalInfException {
		super(msgStatus, xmlString);
		log = msgStatus == TerminalMsgStatus.OK ? (Log) unmarshal() : new Log();
	}

	public Log getLog() {
		return log;
	}
}
