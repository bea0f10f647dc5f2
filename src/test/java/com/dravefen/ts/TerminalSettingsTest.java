/*
 * Runs TerminalSettings.main with given arguments and checks what it prints. --help prints the
 * usage, and each argument mistake prints a message followed by the usage. -s and -u set the
 * connection type, -r prints fifteen random keys, and firmware files are checked before any
 * connection. A settings file is also sent to a running terminal. run captures standard output by
 * swapping System.out, and puts the old stream back even when main throws.
 */
package com.dravefen.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInTerminal;

/**
 * The command line, as TerminalSettings.main runs it.
 */
public class TerminalSettingsTest {

	private static final String USAGE = "usage: terminalSettings";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * What main prints for these arguments.
	 */
	private static String run(String... args) {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			TerminalSettings.main(args);
		} finally {
			System.setOut(stdout);
		}
		return out.toString();
	}

	@Test
	public void helpPrintsUsage() {
		String out = run("--help");
		assertTrue(out, out.startsWith(USAGE));
		assertTrue(out, out.contains("-u,--upload <interface>"));
	}

	@Test
	public void argumentMistakesPrintMessageAndUsage() {
		// In each case the first item is the expected message and the rest are the arguments. The
		// copy below drops the message before main is called.
		String[][] cases = {
				{ "interface must be one of Network, USB or Serial", "-u", "Ethernet", "-f", "x.efr" },
				{ "must pass hostname and port when using Network interface", "-s", "Network", "-f", "x.tsf" },
				{ "port must be a number", "-u", "Network", "-h", "localhost", "-p", "80a", "-f", "x.efr" },
				{ "must pass file for settings on CLI", "-s", "USB" } };
		for (String[] c : cases) {
			String[] args = new String[c.length - 1];
			System.arraycopy(c, 1, args, 0, args.length);
			String out = run(args);
			// The message must be followed directly by the line separator and then the usage.
			assertTrue(out, out.startsWith("Invalid arguments: " + c[0] + System.lineSeparator() + USAGE));
		}
	}

	@Test
	public void serialIsTheInterfaceConnectedOn() throws Exception {
		TSUIModel.INSTANCE.initModel(true);
		for (String mode : new String[] { "-s", "-u" }) {
			// Each mode resets the type to Network first. A SERIAL read afterwards can then only
			// come from parsing Serial, even though main stops for the missing file.
			TSUIModel.INSTANCE.setConnectionType(TSUIModel.ConnectionType.NETWORK);
			String out = run(mode, "Serial");
			assertTrue(out, out.startsWith("Invalid arguments: must pass file"));
			assertEquals(mode, TSUIModel.ConnectionType.SERIAL, TSUIModel.INSTANCE.getConnectionType());
		}
	}

	@Test
	public void randomKeysPrintsFifteenDifferentKeys() {
		// Each match is a line "Key n: " followed by 16 hex pairs joined by dashes. \R accepts any
		// line ending.
		Matcher keys = Pattern.compile("Key (\\d+): (\\p{XDigit}{2}(-\\p{XDigit}{2}){15})\\R").matcher(run("-r"));
		Set<String> distinct = new HashSet<String>();
		int id = 0;
		while (keys.find()) {
			// Ids must count up from 0 with no gaps. The set drops repeats, so a size of 15 means
			// fifteen different keys.
			assertEquals(Integer.toString(id++), keys.group(1));
			distinct.add(keys.group(2));
		}
		assertEquals(15, distinct.size());
	}

	@Test
	public void firmwareUploadRefusesMissingAndInvalidFilesBeforeConnecting() throws Exception {
		File invalid = folder.newFile("invalid.efr");
		// The header declares 100 bytes, but only the 9 bytes of "too short" follow it.
		Files.write(invalid.toPath(), "EFR1 P45 1767225600 100\ntoo short".getBytes(StandardCharsets.US_ASCII));
		String[][] cases = { { "cannot open firmware file", folder.getRoot() + "/missing.efr" },
				{ "firmware file is invalid", invalid.getPath() } };
		for (String[] c : cases) {
			// The run targets port 1 on 127.0.0.1. No "Connecting" in the output shows the file
			// was refused before any connection was tried.
			String out = run("-u", "Network", "-h", "127.0.0.1", "-p", "1", "-f", c[1]);
			assertTrue(out, out.startsWith("Invalid arguments: " + c[0]));
			assertFalse(out, out.contains("Connecting"));
		}
	}

	@Test
	public void settingsUploadSendsTheFilesSettings() throws Exception {
		int port = StandInTerminals.start();
		InputStream shipped = StandInTerminal.class.getResourceAsStream("p45.tsf");
		// The shipped p45.tsf with 8443 replaced by 9443, so the sent value can be told apart from
		// the terminal's own.
		String tsf = new String(shipped.readAllBytes(), StandardCharsets.UTF_8).replace("\"8443\"", "\"9443\"");
		File file = folder.newFile("changed.tsf");
		Files.write(file.toPath(), tsf.getBytes(StandardCharsets.UTF_8));

		String out = run("-s", "Network", "-h", "127.0.0.1", "-p", Integer.toString(port), "-f", file.getPath());
		// The output is checked only for aid 45057's send. The changed value belongs to aid 40961
		// and is read back below by connecting again.
		assertTrue(out, out.contains("Sending settings to terminal for aid 45057"));

		StandInTerminals.connect(port);
		assertEquals("9443", TSUIModel.INSTANCE.getTerminalSettings(40961).getSettingsGroup().get(0).getSetting().get(1).getValue());
		TSUIModel.INSTANCE.disconnect();
	}
}
