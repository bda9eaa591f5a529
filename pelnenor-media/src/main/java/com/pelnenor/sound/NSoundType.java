/*
 * Maps sound channel layouts to integer codes, looks codes back up through a static table, and
 * asks the native media library whether a layout is valid.
 */
package com.pelnenor.sound;

import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum NSoundType {

	UNDEFINED(0),
	MONO(1),
	STEREO(2);

	private static native boolean NSoundTypeIsValid(int soundType);

	public static boolean isValid(NSoundType soundType) {
		// A null argument throws NullPointerException before the native call.
		return NSoundTypeIsValid(soundType.getValue());
	}

	private static final Map<Integer, NSoundType> lookup = new HashMap<>();

	static {
		// Binds this enum's native methods to the media library through JNA.
		Native.register(NMedia.NATIVE_LIBRARY);
		for (NSoundType s : EnumSet.allOf(NSoundType.class)) {
			lookup.put(s.getValue(), s);
		}
	}

	public static NSoundType get(int value) {
		// Returns null for codes without a constant, such as 3.
		return lookup.get(value);
	}

	private int value;

	private NSoundType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
