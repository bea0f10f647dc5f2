// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class.
package com.dravefen.tapi.msg;

import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.util.JAXBHelper;

import java.io.StringReader;

import javax.xml.bind.JAXBException;

/**
 * A terminal's reply: its status, and its XML (or, for a status that is not OK, its message).
 */
public class TerminalMsg {

	private final TerminalMsgStatus msgStatus;
	private final String xmlString;

	protected TerminalMsg(final TerminalMsgStatus msgStatus, final String xmlString) {
		this.msgStatus = msgStatus;
		this.xmlString = xmlString;
	}

	public TerminalMsgStatus getMsgStatus() {
		return msgStatus;
	}

	public String getXmlString() {
		return xmlString;
	}

	/**
	 * The generated object that the reply's XML holds.
	 */
	protected Object unmarshal() throws TerminalInfException {
		try {
			return JAXBHelper.getInstance().getUnmarshaller().unmarshal(new StringReader(xmlString));
		} catch (JAXBException e) {
			throw new TerminalInfException("Invalid reply from terminal", e);
		}
	}
}
