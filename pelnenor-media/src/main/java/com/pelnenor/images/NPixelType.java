package com.pelnenor.images;

import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration that specifies the pixel data format. For example grayscale, RGB.
 */
public enum NPixelType {

	UNDEFINED(0),
	GRAYSCALE(1),
	RGB(2);

	/**
	 * Maps each numeric value to its constant. It is filled once in the static block, which runs
	 * after all enum constants exist.
	 */
	private static final Map<Integer, NPixelType> lookup = new HashMap<Integer, NPixelType>();

	private static native boolean NPixelTypeIsValid(int pixelType);

	private static native boolean NPixelTypeCanBeIndexed(int pixelType);

	static {
		Native.register(NMedia.NATIVE_LIBRARY);
		for (NPixelType s : EnumSet.allOf(NPixelType.class))
			lookup.put(s.getValue(), s);
	}

	/**
	 * Converts int value to NPixelType.
	 * @param value Integer value to convert.
	 * @return Found value or null.
	 */
	public static NPixelType get(int value) {
		// Returns null for any value that is not among the constants, for example 3.
		return lookup.get(value);
	}

	/**
	 * Checks the validity of the provided pixel type.
	 * @param value Pixel type.
	 * @return {@code true} if the pixel type is valid; otherwise, {@code false}.
	 */
	public static boolean isValid(NPixelType value) {
		// A null argument fails with NullPointerException before the native call. The same holds
		// for canBeIndexed.
		return NPixelTypeIsValid(value.getValue());
	}

	/**
	 * Checks whether it is possible to create an indexed pixel format for the provided pixel type.
	 * @param value Pixel type.
	 * @return {@code true} if the pixel type can be indexed; otherwise, {@code false}.
	 */
	public static boolean canBeIndexed(NPixelType value) {
		return NPixelTypeCanBeIndexed(value.getValue());
	}

	private int value;

	private NPixelType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
