package com.pelnenor.media;

import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Specifies extra channel.
 */
public enum NExtraChannel {

	/**
	 * None.
	 */
	NONE(0),

	/**
	 * Alpha.
	 */
	ALPHA(1),

	/**
	 * Premultiplied alpha.
	 */
	PALPHA(2);

	/**
	 * Holds every constant by native value; get returns null for an unknown value.
	 */
	private static final Map<Integer, NExtraChannel> lookup = new HashMap<Integer, NExtraChannel>();

	private int value;

	private static native boolean NExtraChannelIsValid(int value);

	NExtraChannel(int value) {
		this.value = value;
	}

	/**
	 * Gets value by native enum value.
	 *
	 * @param value Native enum value.
	 * @return value of NExtraChannel.
	 */
	public static NExtraChannel get(int value) {
		return lookup.get(value);
	}

	/**
	 * Determines whether {@code NExtraChannel} value is valid.
	 *
	 * @param value {@code NExtraChannel} value to check.
	 */
	public static boolean isValid(NExtraChannel value) {
		// A null argument throws NullPointerException before the native check.
		return NExtraChannelIsValid(value.getValue());
	}

	/**
	 * Gets native enum value.
	 * 
	 * @return Native enum value.
	 */
	public int getValue() {
		return value;
	}

	static {
		// Relies on lookup being declared above this block, so the map already exists when the
		// constants are added.
		Native.register(NMedia.NATIVE_LIBRARY);
		for (NExtraChannel s : EnumSet.allOf(NExtraChannel.class)) {
			lookup.put(s.getValue(), s);
		}
	}

}
