/*
 * Checks the key store that TSUIModel loads. A key put for an id is read back after the model is
 * initialised again, and a malformed key is refused when it is put. A malformed key file makes
 * initModel(false) fail with InvalidCLIArgumentException. removeKeyFile deletes
 * FileKeyStore.DEFAULT_KEY_FILE after each test, so a file one test writes does not reach the
 * next.
 */
package com.dravefen.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dravefen.tapi.crypto.FileKeyStore;
import com.dravefen.util.InvalidCLIArgumentException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/**
 * The key store that the model loads at start and Edit Keys changes.
 */
public class KeyStoreTest {

	private static final String KEY = "00-11-22-33-44-55-66-77-88-99-AA-BB-CC-DD-EE-FF";

	private final File keyFile = new File(FileKeyStore.DEFAULT_KEY_FILE);

	@After
	public void removeKeyFile() {
		keyFile.delete();
	}

	@Test
	public void putKeyIsLoadedAgainAndMalformedKeysAreRefused() throws Exception {
		TSUIModel.INSTANCE.initModel(true);
		TSUIModel.INSTANCE.getKeyStore().putKeyForId(3, KEY);
		try {
			TSUIModel.INSTANCE.getKeyStore().putKeyForId(4, "00-11-__-__-__-__-__-__-__-__-__-__-__-__-__-__");
			fail("a half key was stored");
		} catch (IllegalArgumentException e) {
			// refused
		}
		// Initialising the model again reloads the key store. Id 3's key must therefore come from
		// what putKeyForId stored, and id 4, refused above, must read back as empty.
		TSUIModel.INSTANCE.initModel(true);
		assertEquals(KEY, TSUIModel.INSTANCE.getKeyStore().getKeyForIdAsString(3));
		assertEquals("", TSUIModel.INSTANCE.getKeyStore().getKeyForIdAsString(4));
	}

	@Test
	public void malformedKeyFileStopsStart() throws Exception {
		// One line id=key whose value parseKey can't read. FileKeyStore turns that failure into an
		// IOException, and the model reports it with the key file's path.
		Files.write(keyFile.toPath(), "3=not a key\n".getBytes(StandardCharsets.US_ASCII));
		try {
			TSUIModel.INSTANCE.initModel(false);
			fail("a malformed key file was loaded");
		} catch (InvalidCLIArgumentException e) {
			assertEquals("Failed to load key store from " + keyFile, e.getMessage());
		}
	}
}
