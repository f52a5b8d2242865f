package com.syrenix.rtf;

import java.util.Random;

/**
 * Picks the credit label and text at random for RtfStyleWriter, and gives the version and build
 * fields that its credit text carries. Those two fields come from a hidden string table.
 */
final class RandomPicker {

	private static final Random random = new Random();

	private RandomPicker() {
	}

	/**
	 * Returns an index from 0 to count - 1, chosen at random.
	 */
	static int pick(int count) {
		return random.nextInt(count);
	}

	/**
	 * The version field of the credit text.
	 */
	static String version() {
		// the string table is hidden and not decoded here
		return "";
	}

	/**
	 * The build field of the credit text.
	 */
	static String build() {
		// the string table is hidden and not decoded here
		return "";
	}
}
