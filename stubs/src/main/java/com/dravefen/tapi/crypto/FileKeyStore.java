// Stand-in for the maker's Terminal API (com.dravefen.tapi.crypto): not the real class, and not
// the real key file format.
package com.dravefen.tapi.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * A key store kept in a file: one line "id=key" a key. A missing file is an empty store, which
 * the first put creates.
 */
public class FileKeyStore extends TapiKeyStore {

	/** The key file: the system property tapi.keyfile, else .tapi/keys.properties in the home folder. */
	public static final String DEFAULT_KEY_FILE = System.getProperty("tapi.keyfile",
			System.getProperty("user.home") + File.separator + ".tapi" + File.separator + "keys.properties");

	private final File keyFile;

	/**
	 * Loads the default key file.
	 * @throws IOException the file can't be read, or isn't a key file
	 */
	public FileKeyStore() throws IOException {
		keyFile = new File(DEFAULT_KEY_FILE);
		if (!keyFile.exists()) {
			return;
		}
		Properties properties = new Properties();
		InputStream in = new FileInputStream(keyFile);
		try {
			properties.load(in);
			for (String id : properties.stringPropertyNames()) {
				setKey(Integer.parseInt(id), parseKey(properties.getProperty(id)));
			}
		} catch (IllegalArgumentException e) {
			throw new IOException("Malformed key file " + keyFile + ": " + e.getMessage(), e);
		} finally {
			in.close();
		}
	}

	@Override
	protected void keysChanged() {
		Properties properties = new Properties();
		for (Integer id : getIds()) {
			properties.setProperty(id.toString(), getKeyForIdAsString(id));
		}
		try {
			keyFile.getAbsoluteFile().getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(keyFile);
			try {
				properties.store(out, "Terminal link keys");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to write key file " + keyFile, e);
		}
	}
}
