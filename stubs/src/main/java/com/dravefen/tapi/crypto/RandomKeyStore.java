// Stand-in for the maker's Terminal API (com.dravefen.tapi.crypto): not the real class.
package com.dravefen.tapi.crypto;

import java.security.SecureRandom;

/**
 * A key store with 15 new random keys, ids 0 to 14, kept in memory only.
 */
public class RandomKeyStore extends TapiKeyStore {

	public RandomKeyStore() {
		SecureRandom random = new SecureRandom();
		for (int id = 0; id < 15; id++) {
			byte[] key = new byte[KEY_LENGTH];
			random.nextBytes(key);
			setKey(id, key);
		}
	}
}
