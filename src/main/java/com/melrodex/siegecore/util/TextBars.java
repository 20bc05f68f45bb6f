/*
 * Draws a bar of width filled and empty glyphs for value out of max, with value clamped to 0..max.
 * For example, 3 of 10 at width 8 rounds 2.4 to 2 filled glyphs.
 */
package com.melrodex.siegecore.util;

public final class TextBars {
	private TextBars() {
	}

	public static String progress(double value, double max, int width) {
		double clamped = Math.max(0.0D, Math.min(max, value));
		int filled = (int) Math.round((clamped / max) * width);

		StringBuilder builder = new StringBuilder(width);
		for (int i = 0; i < width; i++) {
			builder.append(i < filled ? '█' : '░');
		}

		return builder.toString();
	}
}
