// Stand-in for the maker's Terminal API (com.dravefen.tapi.crypto): not the real class.
package com.dravefen.tapi.crypto;

import java.util.Map;
import java.util.TreeMap;

/**
 * The keys a link uses, by id. A key is 16 bytes, written as 16 hex pairs joined by '-'.
 */
public abstract class TapiKeyStore {

	public static final int KEY_LENGTH = 16;

	private final Map<Integer, byte[]> keys = new TreeMap<Integer, byte[]>();

	/**
	 * The key's text, or "" when the id has no key.
	 */
	public String getKeyForIdAsString(final int id) {
		byte[] key = keys.get(id);
		if (key == null) {
			return "";
		}
		StringBuilder text = new StringBuilder();
		for (byte b : key) {
			if (text.length() > 0) {
				text.append('-');
			}
			text.append(String.format("%02X", b & 0xff));
		}
		return text.toString();
	}

	/**
	 * Sets a key from its text, and stores the keys. A text with no digit at all, such as an
	 * empty mask, leaves the id without a key; any other text must be 16 hex pairs.
	 */
	public void putKeyForId(final int id, final String keyText) {
		if (keyText.replaceAll("[-_\\s]", "").isEmpty()) {
			keys.remove(id);
		} else {
			keys.put(id, parseKey(keyText));
		}
		keysChanged();
	}

	protected static byte[] parseKey(final String keyText) {
		if (!keyText.matches("\\p{XDigit}{2}(-\\p{XDigit}{2}){" + (KEY_LENGTH - 1) + "}")) {
			throw new IllegalArgumentException("Invalid key '" + keyText + "': " + KEY_LENGTH
					+ " hex pairs joined by '-' are needed");
		}
		byte[] key = new byte[KEY_LENGTH];
		for (int i = 0; i < KEY_LENGTH; i++) {
			key[i] = (byte) Integer.parseInt(keyText.substring(i * 3, i * 3 + 2), 16);
		}
		return key;
	}

	protected void setKey(final int id, final byte[] key) {
		keys.put(id, key);
	}

	/**
	 * The ids that have a key, in order.
	 */
	protected Iterable<Integer> getIds() {
		return keys.keySet();
	}

	/**
	 * Called after a put; a store that keeps its keys somewhere writes them here.
	 */
	protected void keysChanged() {
	}
}
