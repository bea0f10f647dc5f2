/*
 * Runs each terminal job through TSUIModel against the terminal that StandInTerminals.start
 * serves. That terminal is started once for the class, on the port kept in port. Before each test
 * the model is initialised and connected, which also reads every application's settings, and after
 * each test it disconnects. Settings are reached by aid, then by group and setting index. payment
 * picks them from aid 40961. The terminal is shared by every test, so a value one test sends may
 * be seen by tests that run after it.
 */
package com.dravefen.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravefen.tapi.exception.TerminalInfException;
import com.dravefen.tapi.generated.Setting;
import com.dravefen.tapi.generated.Versions;
import com.dravefen.util.EfrFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The terminal jobs through TSUIModel, against a stand-in terminal.
 */
public class TSUIModelTest {

	/**
	 * The aid whose settings payment reads.
	 */
	private static final long PAYMENT = 40961;

	private static int port;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final TSUIModel model = TSUIModel.INSTANCE;

	@BeforeClass
	public static void startTerminal() throws Exception {
		port = StandInTerminals.start();
	}

	@Before
	public void connect() throws Exception {
		model.initModel(true);
		StandInTerminals.connect(port);
	}

	@After
	public void disconnect() throws Exception {
		model.disconnect();
	}

	private static Setting payment(int group, int setting) {
		// Reads the settings the model holds, not the terminal. The indexes are the group's
		// position in the aid's settings and the setting's position in that group.
		return TSUIModel.INSTANCE.getTerminalSettings(PAYMENT).getSettingsGroup().get(group).getSetting().get(setting);
	}

	@Test
	public void connectReadsVersionAndEverySettings() {
		Versions version = model.getTerminalVersion();
		assertTrue(model.isConnected());
		assertEquals("P45", version.getProduct().getType());
		// The terminal reports three applications. Each of them got settings with a matching aid
		// when StandInTerminals.connect retrieved them.
		assertEquals(3, version.getApplications().getApplication().size());
		for (Versions.Applications.Application app : version.getApplications().getApplication()) {
			assertEquals(app.getAid().longValue(), model.getTerminalSettings(app.getAid()).getAid());
		}
		assertEquals("Port", payment(0, 1).getName());
	}

	@Test
	public void sentSettingIsRetrievedAgain() throws Exception {
		// The value is changed in the model, sent, then overwritten locally, so only a real
		// retrieve can bring 9000 back.
		payment(0, 1).setValue("9000");
		model.sendSettings(PAYMENT);
		payment(0, 1).setValue("1");
		model.retrieveSettings(PAYMENT);
		assertEquals("9000", payment(0, 1).getValue());
	}

	@Test
	public void unknownApplicationIsRefused() {
		try {
			// 1 is not among the terminal's aids, and the refusal's message must name that aid.
			model.retrieveSettings(1);
			fail("no such application");
		} catch (TerminalInfException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("No application with aid 1"));
		}
	}

	@Test
	public void savedSettingsLoadAgainAndOtherProductsAreRefused() throws Exception {
		File saved = folder.newFile("saved.tsf");
		payment(1, 0).setValue("Saved header");
		// The file holds the model's settings. The local change made after saving must be undone
		// by loading it.
		model.saveAllSettingsToFile(saved);
		payment(1, 0).setValue("Changed");
		model.loadAllSettingsFromFile(saved);
		assertEquals("Saved header", payment(1, 0).getValue());

		// Replacing the quoted product type makes the saved file one for a P10, which loading must
		// refuse because the connected terminal is a P45.
		String p10 = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).replace("\"P45\"", "\"P10\"");
		File other = folder.newFile("p10.tsf");
		Files.write(other.toPath(), p10.getBytes(StandardCharsets.UTF_8));
		try {
			model.loadAllSettingsFromFile(other);
			fail("a P10 file loaded on a P45");
		} catch (WrongFileException e) {
			assertEquals("Loaded settings are for a P10", e.getMessage());
		}
	}

	/**
	 * Get Log, waiting at most 10 s for the log viewer's text to hold the given text.
	 */
	private String logHolding(String text) throws Exception {
		// retrieveLog runs once a second (every 10th step of 100 ms), and the log viewer's text is
		// checked at every step. Once the text is found, cancelLogLoader stops the loading that
		// retrieveLog started.
		for (int i = 0; i < 100; i++) {
			if (i % 10 == 0) {
				model.retrieveLog();
			}
			Thread.sleep(100);
			String log = model.getTerminalLogModel().getText(0, model.getTerminalLogModel().getLength());
			if (log.contains(text)) {
				model.cancelLogLoader();
				return log;
			}
		}
		fail("log never held " + text);
		return null;
	}

	@Test
	public void logIsReadPageByPageAndAfreshEachTime() throws Exception {
		String log = logHolding(" : Get log : ");
		String[] lines = log.split("\n");
		// more than one page of 5, every id in order
		assertTrue(log, lines.length > 5);
		// Each line must start with its 1-based position, so a page read twice or skipped breaks
		// the order.
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], lines[i].startsWith((i + 1) + " : "));
		}

		// A new log entry made after the first read must show up when Get Log runs again.
		model.setSerialAndMac("ABC12345678901", "00-11-22-33-44-55");
		logHolding("Set serial number to ABC12345678901");
	}

	@Test
	public void serialAndMacAreSetAndReadBack() throws Exception {
		// The values are sent first. retrieveVersion then reads the product again, so
		// getTerminalVersion shows what the terminal now holds.
		model.setSerialAndMac("XYZ00000000042", "0A-0B-0C-0D-0E-0F");
		model.retrieveVersion();
		assertEquals("XYZ00000000042", model.getTerminalVersion().getProduct().getSerialnr());
		assertEquals("0A-0B-0C-0D-0E-0F", model.getTerminalVersion().getProduct().getMacaddr());
		try {
			// A MAC with placeholder pairs is refused, and the message must quote the MAC as it
			// was given.
			model.setSerialAndMac("XYZ00000000042", "0A-0B-__-__-__-__");
			fail("a MAC with placeholders was sent");
		} catch (TerminalInfException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("0A-0B-__-__-__-__"));
		}
	}

	@Test
	public void dateTimeSetsTheTerminalsLogTimes() throws Exception {
		model.setDateTime(new Date(981173106000L)); // 2001-02-03 04:05:06 UTC
		// Matching only up to the tens digit of the minute leaves room for time to pass between
		// setting the clock and writing the log entries.
		logHolding(" : 2001-02-03 04:0");
	}

	private File firmware(String type) throws Exception {
		File file = folder.newFile(type + ".efr");
		OutputStream out = new FileOutputStream(file);
		// The header holds EFR1, the type, a time in seconds and the body length 2500, ended by a
		// newline. 2500 zero bytes follow, so the file is valid.
		out.write(("EFR1 " + type + " 1767225600 2500\n").getBytes(StandardCharsets.US_ASCII));
		out.write(new byte[2500]);
		out.close();
		return file;
	}

	@Test
	public void firmwareIsUploadedAndLeavesDisconnected() throws Exception {
		model.setFirmwareFile(new EfrFile(firmware("P45").getPath()));
		model.uploadFirmware();
		// A completed upload leaves the model disconnected with its status set, so the test
		// connects again before the second case.
		assertFalse(model.isConnected());
		assertEquals("Firmware Upgrade Complete", model.getProgressStatus());

		StandInTerminals.connect(port);
		model.setFirmwareFile(new EfrFile(firmware("P10").getPath()));
		try {
			model.uploadFirmware();
			fail("P10 firmware manifested on a P45");
		} catch (TerminalInfException e) {
			// Firmware for another product is refused, and the message names both the firmware's
			// product and the terminal's.
			assertTrue(e.getMessage(), e.getMessage().contains("Firmware for P10 does not fit a P45"));
		}
	}
}
