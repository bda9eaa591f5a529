package com.pelnenor.media;

import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Specifies channel format.
 */
public enum NChannelFormat {

	/**
	 * Unsigned integer.
	 */
	UNSIGNED_INTEGER(0),

	/**
	 * Signed integer.
	 */
	SIGNED_INTEGER(1),

	/**
	 * Float.
	 */
	FLOATING_POINT(2);

	/**
	 * Filled by the static block at the end of the enum; get returns null for a value with no
	 * constant.
	 */
	private static final Map<Integer, NChannelFormat> lookup = new HashMap<Integer, NChannelFormat>();

	private int value;

	private static native boolean NChannelFormatIsValid(int value);

	/**
	 * Determines whether {@code NChannelFormat} value is valid.
	 *
	 * @param channelFormat {@code NChannelFormat} value to check.
	 */
	public static boolean isValid(NChannelFormat channelFormat) {
		// Throws NullPointerException for a null argument. The native side decides validity.
		return NChannelFormatIsValid(channelFormat.getValue());
	}

	NChannelFormat(int value) {
		this.value = value;
	}

	/**
	 * Gets native enum value.
	 * 
	 * @return Native enum value.
	 */
	public int getValue() {
		return value;
	}

	/**
	 * Gets value by native enum value.
	 * 
	 * @param value Native enum value.
	 * @return value of NChannelFormat.
	 */
	public static NChannelFormat get(int value) {
		return lookup.get(value);
	}

	static {
		// Enum constants and the lookup map are initialized before this block because they come
		// earlier in the text. If the map were declared below this block, it would still be null
		// here.
		Native.register(NMedia.NATIVE_LIBRARY);
		for (NChannelFormat s : EnumSet.allOf(NChannelFormat.class)) {
			lookup.put(s.getValue(), s);
		}
	}
}
