// Stand-in for the maker's Terminal API (com.dravefen.tapi): not the real class, and not the real
// protocol. Each request is one frame (see phy.Frame) with a command head such as
// "GET_SETTINGS 4660"; the terminal answers with one frame whose head is a TerminalMsgStatus and
// whose body is XML, or the terminal's message when the status is not OK.
package com.dravefen.tapi;

import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.tapi.generated.Settings;
import com.dravefen.tapi.msg.TerminalGetLogMsg;
import com.dravefen.tapi.msg.TerminalGetSettingsMsg;
import com.dravefen.tapi.msg.TerminalGetVersionMsg;
import com.dravefen.tapi.msg.TerminalMsgStatus;
import com.dravefen.tapi.msg.TerminalSetSettingsMsg;
import com.dravefen.tapi.phy.Frame;
import com.dravefen.tapi.phy.PhysicalInf;
import com.dravefen.util.JAXBHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.bind.JAXBException;

/**
 * The terminal's requests over a link, one request and its reply at a time.
 */
public class SyncGenericTerminalInf {

	private static final byte[] NO_BODY = new byte[0];

	private final PhysicalInf physicalInf;

	public SyncGenericTerminalInf(final PhysicalInf physicalInf) {
		this.physicalInf = physicalInf;
	}

	/**
	 * Sends a request and waits for its reply.
	 */
	private synchronized Frame request(final String command, final byte[] body)
			throws TerminalInfException {
		try {
			physicalInf.writeFrame(new Frame(command, body));
			return physicalInf.readFrame();
		} catch (IOException e) {
			throw new TerminalInfException("Link to terminal failed during " + command, e);
		}
	}

	private static TerminalMsgStatus statusOf(final Frame reply) throws TerminalInfException {
		try {
			return TerminalMsgStatus.valueOf(reply.getHead());
		} catch (IllegalArgumentException e) {
			throw new TerminalInfException("Invalid reply from terminal: " + reply.getHead(), e);
		}
	}

	private static String textOf(final Frame reply) {
		return new String(reply.getBody(), StandardCharsets.UTF_8);
	}

	/**
	 * Sends a request whose reply must be OK, and gives the reply's text.
	 */
	private String requestOk(final String command, final byte[] body) throws TerminalInfException {
		Frame reply = request(command, body);
		if (statusOf(reply) != TerminalMsgStatus.OK) {
			throw new TerminalInfException("Terminal refused " + command + ": " + textOf(reply));
		}
		return textOf(reply);
	}

	public TerminalGetVersionMsg getTerminalVersion() throws TerminalInfException {
		return new TerminalGetVersionMsg(TerminalMsgStatus.OK, requestOk("GET_VERSION", NO_BODY));
	}

	public TerminalGetSettingsMsg getTerminalSettings(final long aid) throws TerminalInfException {
		return new TerminalGetSettingsMsg(TerminalMsgStatus.OK, requestOk("GET_SETTINGS " + aid, NO_BODY));
	}

	public TerminalSetSettingsMsg setTerminalSettings(final Settings settings) throws TerminalInfException {
		StringWriter xml = new StringWriter();
		try {
			JAXBHelper.getInstance().getMarshaller().marshal(settings, xml);
		} catch (JAXBException e) {
			throw new TerminalInfException("Failed to encode settings", e);
		}
		Frame reply = request("SET_SETTINGS", xml.toString().getBytes(StandardCharsets.UTF_8));
		return new TerminalSetSettingsMsg(statusOf(reply), textOf(reply));
	}

	/**
	 * The log entries after fromId, a page at a time; an empty page when there are no more.
	 * application, level, source, count and newestFirst are filters that this replacement does not
	 * send.
	 */
	public TerminalGetLogMsg getLog(final int application, final int level, final int source,
			final long fromId, final short count, final boolean newestFirst) throws TerminalInfException {
		Frame reply = request("GET_LOG " + fromId, NO_BODY);
		return new TerminalGetLogMsg(statusOf(reply), textOf(reply));
	}

	public void setSerialNumber(final String serialNumber) throws TerminalInfException {
		requestOk("SET_SERIAL", serialNumber.getBytes(StandardCharsets.UTF_8));
	}

	public void setMacAddress(final byte[] macAddress) throws TerminalInfException {
		requestOk("SET_MAC", macAddress);
	}

	/**
	 * Sets the terminal's clock, in seconds since 1970 (UTC).
	 */
	public void setTimestamp(final long seconds) throws TerminalInfException {
		requestOk("SET_TIME " + seconds, NO_BODY);
	}

	public void sendFwBlock(final int offset, final byte[] buffer, final int length) throws TerminalInfException {
		requestOk("FW_BLOCK " + offset, Arrays.copyOf(buffer, length));
	}

	/**
	 * Has the terminal check and install the firmware blocks it was sent.
	 */
	public void manifestFw() throws TerminalInfException {
		requestOk("FW_MANIFEST", NO_BODY);
	}

	public void restart() throws TerminalInfException {
		requestOk("RESTART", NO_BODY);
	}
}
