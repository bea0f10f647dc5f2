/*
 * Checks that TSUIActionFactory's actions follow the model's state once bindToModel has linked
 * them. Edit Keys is enabled only while no terminal is connected. Confirm firmware upload is
 * enabled only for a firmware file that EfrFile accepts. Before each test the model is initialised
 * and the actions are bound again.
 */
package com.dravefen.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravefen.util.EfrFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Which actions the model's state enables.
 */
public class TSUIActionFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void bind() throws Exception {
		TSUIModel.INSTANCE.initModel(true);
		TSUIActionFactory.INSTANCE.bindToModel();
	}

	@Test
	public void editKeysOnlyWhileDisconnected() throws Exception {
		assertTrue(TSUIActionFactory.INSTANCE.getEditKeysAction().isEnabled());
		StandInTerminals.connect(StandInTerminals.start());
		assertFalse(TSUIActionFactory.INSTANCE.getEditKeysAction().isEnabled());
		TSUIModel.INSTANCE.disconnect();
		assertTrue(TSUIActionFactory.INSTANCE.getEditKeysAction().isEnabled());
	}

	@Test
	public void startUploadOnlyForAValidFirmwareFile() throws Exception {
		// Each case is a file's text and the hardware version EfrFile should report. Only the
		// first is valid: its last header number, 4, matches the 4 bytes after the newline. The
		// second has 3 bytes for a declared 4 but still names P65, and the last two have an
		// unknown type or no header.
		String[][] cases = { { "EFR1 P65 1767225600 4\n1234", "P65" }, { "EFR1 P65 1767225600 4\n123", "P65" },
				{ "EFR1 X99 1767225600 4\n1234", "UNKNOWN" }, { "not firmware", "UNKNOWN" } };
		for (String[] c : cases) {
			File file = folder.newFile();
			Files.write(file.toPath(), c[0].getBytes(StandardCharsets.US_ASCII));
			EfrFile efr = new EfrFile(file.getPath());
			TSUIModel.INSTANCE.setFirmwareFile(efr);
			// c == cases[0] compares references, so only the first case expects the action to be
			// enabled.
			assertEquals(c[0], c == cases[0], TSUIActionFactory.INSTANCE.getConfirmFWUploadAction().isEnabled());
			// what the firmware dialog shows
			assertEquals(c[1], efr.getHardwareVersion().name());
			// The header's time is in seconds: 1767225600 comes back from getTime as 1767225600000
			// ms, and as 0 where the type is not recognised.
			assertEquals(c[1].equals("P65") ? 1767225600000L : 0L, efr.getCreationDate().getTime());
		}
	}
}
