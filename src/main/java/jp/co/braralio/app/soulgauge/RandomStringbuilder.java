/*
 * Builds strings of a fixed length from the 62 ASCII letters and digits, using SecureRandom.
 */
package jp.co.braralio.app.soulgauge;

import java.security.SecureRandom;

/**
 * 英数字のランダム文字列を作る(state, nonce用)
 */
class RandomStringbuilder {

	private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	private final SecureRandom random = new SecureRandom();
	private final int length;

	RandomStringbuilder(int length) {
		this.length = length;
	}

	String nextString() {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// Each position independently takes an index from 0 to 61; a length of 0 gives an
			// empty string.
			sb.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
		}
		return sb.toString();
	}
}
