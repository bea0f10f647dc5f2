// Stand-in for a terminal (the device itself): not the real terminal's software. It speaks this
// replacement's link protocol (see com.dravefen.tapi.SyncGenericTerminalInf) on 127.0.0.1, one
// link at a time, and keeps its state in memory, loaded at start from a saved settings (.tsf)
// file.
package standin;

import com.dravefen.tapi.generated.Entry;
import com.dravefen.tapi.generated.Log;
import com.dravefen.tapi.generated.SavedSettings;
import com.dravefen.tapi.generated.Settings;
import com.dravefen.tapi.generated.Versions;
import com.dravefen.tapi.msg.TerminalMsgStatus;
import com.dravefen.tapi.phy.AbstractStreamInf;
import com.dravefen.tapi.phy.Frame;
import com.dravefen.util.EfrFile;
import com.dravefen.util.JAXBHelper;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

/**
 * A terminal on this machine. Usage: StandInTerminal [port [settings.tsf]]; port 3183 and the
 * P45 of stubs/src/main/resources/standin/p45.tsf by default.
 */
public class StandInTerminal {

	/** Log entries in one page of a log reply. */
	private static final int LOG_PAGE = 5;

	private final Versions versions;
	private final Map<Long, Settings> settings = new LinkedHashMap<Long, Settings>();
	private final List<Entry> log = new ArrayList<Entry>();
	private long clockOffset;
	private byte[] firmware = new byte[0];

	/**
	 * A terminal whose version and settings are those of a saved settings file.
	 */
	public StandInTerminal(final InputStream savedSettingsXml) throws JAXBException {
		SavedSettings saved = (SavedSettings) JAXBHelper.getInstance().getUnmarshaller().unmarshal(savedSettingsXml);
		versions = saved.getVersions();
		for (Settings s : saved.getSettings()) {
			settings.put(s.getAid(), s);
		}
		addLog(0, "Terminal started", "SYSTEM");
	}

	public static void main(final String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 3183;
		InputStream in = args.length > 1 ? new FileInputStream(args[1])
				: StandInTerminal.class.getResourceAsStream("p45.tsf");
		StandInTerminal terminal = new StandInTerminal(in);
		in.close();
		ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
		System.out.println("Stand-in " + terminal.versions.getProduct().getType() + " terminal on 127.0.0.1:"
				+ server.getLocalPort());
		terminal.serve(server);
	}

	/**
	 * Serves one link after another, until the server socket is closed.
	 */
	public void serve(final ServerSocket server) throws IOException {
		while (true) {
			final Socket socket = server.accept();
			AbstractStreamInf link = new AbstractStreamInf(socket.getInputStream(), socket.getOutputStream()) {
				@Override
				protected void closeLink() throws IOException {
					socket.close();
				}
			};
			try {
				Frame request;
				do {
					request = link.readFrame();
					link.writeFrame(answer(request));
				} while (!"RESTART".equals(request.getHead()));
			} catch (IOException e) {
				// the link was closed
			} finally {
				socket.close();
			}
		}
	}

	/**
	 * Carries out one request and gives its reply.
	 */
	synchronized Frame answer(final Frame request) {
		String[] command = request.getHead().split(" ");
		byte[] body = request.getBody();
		try {
			switch (command[0]) {
			case "GET_VERSION":
				return ok("Get version", xml(versions));
			case "GET_SETTINGS":
				Settings appSettings = settings.get(Long.parseLong(command[1]));
				if (appSettings == null) {
					return error("No application with aid " + command[1]);
				}
				return ok("Get settings of aid " + command[1], xml(appSettings));
			case "SET_SETTINGS":
				Settings newSettings = (Settings) JAXBHelper.getInstance().getUnmarshaller()
						.unmarshal(new ByteArrayInputStream(body));
				if (!settings.containsKey(newSettings.getAid())) {
					return error("No application with aid " + newSettings.getAid());
				}
				settings.put(newSettings.getAid(), newSettings);
				return ok("Set settings of aid " + newSettings.getAid(), "");
			case "GET_LOG":
				return logPage(Long.parseLong(command[1]));
			case "SET_SERIAL":
				String serial = new String(body, StandardCharsets.UTF_8);
				if (!serial.matches("[A-Za-z0-9]{3}[0-9]{11}")) {
					return error("Invalid serial number '" + serial + "'");
				}
				versions.getProduct().setSerialnr(serial);
				return ok("Set serial number to " + serial, "");
			case "SET_MAC":
				if (body.length != 6) {
					return error("Invalid MAC address of " + body.length + " bytes");
				}
				String mac = String.format("%02X-%02X-%02X-%02X-%02X-%02X", body[0], body[1], body[2], body[3],
						body[4], body[5]);
				versions.getProduct().setMacaddr(mac);
				return ok("Set MAC address to " + mac, "");
			case "SET_TIME":
				clockOffset = Long.parseLong(command[1]) - System.currentTimeMillis() / 1000L;
				return ok("Set date/time", "");
			case "FW_BLOCK":
				int offset = Integer.parseInt(command[1]);
				if (firmware.length < offset + body.length) {
					firmware = Arrays.copyOf(firmware, offset + body.length);
				}
				System.arraycopy(body, 0, firmware, offset, body.length);
				return new Frame(TerminalMsgStatus.OK.name(), new byte[0]);
			case "FW_MANIFEST":
				return manifest();
			case "RESTART":
				return ok("Restart", "");
			default:
				return error("Unknown command " + command[0]);
			}
		} catch (Exception e) {
			return error("Failed " + request.getHead() + ": " + e);
		}
	}

	/**
	 * The entries after fromId, a page at a time. Reading the log from the start is itself
	 * logged; the pages after it are not, so that the reading ends.
	 */
	private Frame logPage(final long fromId) throws JAXBException {
		if (fromId == 0) {
			addLog(0, "Get log", "GET_LOG");
		}
		Log page = new Log();
		for (Entry entry : log) {
			if (entry.getId() > fromId && page.getEntry().size() < LOG_PAGE) {
				page.getEntry().add(entry);
			}
		}
		return new Frame(TerminalMsgStatus.OK.name(), xml(page).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Checks the firmware blocks received as one image for this terminal's hardware.
	 */
	private Frame manifest() throws IOException {
		Path file = Files.createTempFile("firmware", ".efr");
		try {
			Files.write(file, firmware);
			EfrFile efr = new EfrFile(file.toString());
			if (!efr.isValidEfr()) {
				return error("Invalid firmware image of " + firmware.length + " bytes");
			}
			if (!efr.getHardwareVersion().name().equals(versions.getProduct().getType())) {
				return error("Firmware for " + efr.getHardwareVersion() + " does not fit a "
						+ versions.getProduct().getType());
			}
			return ok("Firmware manifested: " + efr.getApplicationSize() + " bytes", "");
		} finally {
			firmware = new byte[0];
			Files.delete(file);
		}
	}

	private Frame ok(final String logMessage, final String replyBody) {
		addLog(0, logMessage, "LINK");
		return new Frame(TerminalMsgStatus.OK.name(), replyBody.getBytes(StandardCharsets.UTF_8));
	}

	private Frame error(final String message) {
		addLog(1, message, "LINK");
		return new Frame(TerminalMsgStatus.ERROR.name(), message.getBytes(StandardCharsets.UTF_8));
	}

	private void addLog(final int ret, final String message, final String source) {
		Entry entry = new Entry();
		entry.setId(log.size() + 1);
		entry.setTim(System.currentTimeMillis() / 1000L + clockOffset);
		entry.setRet(ret);
		entry.setLvl(ret == 0 ? "INFO" : "ERROR");
		entry.setMsg(message);
		entry.setApp(versions.getProduct().getType());
		entry.setSrc(source);
		log.add(entry);
	}

	private static String xml(final Object generated) throws JAXBException {
		StringWriter text = new StringWriter();
		JAXBHelper.getInstance().getMarshaller().marshal(generated, text);
		return text.toString();
	}
}
