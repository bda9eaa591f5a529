package com.pelnenor.images;

import com.sun.jna.Structure;

import java.util.List;

/**
 * An RGB colour, 8 bits per channel.
 */
public final class NRGB {

	/**
	 * The native form: red, green and blue bytes in that order.
	 */
	public static final class Data extends Structure {
		public byte red;
		public byte green;
		public byte blue;

		@Override
		protected List<String> getFieldOrder() {
			return List.of("red", "green", "blue");
		}
	}

	private final Data data = new Data();

	public NRGB() {
	}

	/**
	 * Each channel takes the low 8 bits of its value.
	 */
	public NRGB(int red, int green, int blue) {
		data.red = (byte) red;
		data.green = (byte) green;
		data.blue = (byte) blue;
	}

	public int getRed() {
		return data.red & 0xFF;
	}

	public int getGreen() {
		return data.green & 0xFF;
	}

	public int getBlue() {
		return data.blue & 0xFF;
	}

	public Data getData() {
		return data;
	}

}
