package com.pelnenor.media;

import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the interlace mode of the video stream.
 *
 */
public enum NVideoInterlaceMode {

	/** Interlacing information is not specified. */
	UNKNOWN(0),
	/** The video is entirely interlaced. */
	INTERLACED(1),
	/** The video is entirely progressive. */
	PROGRESSIVE(2);

	/**
	 * The static block fills this map from all constants. get returns null for any other int, such
	 * as 3.
	 */
	private static final Map<Integer, NVideoInterlaceMode> lookup = new HashMap<Integer, NVideoInterlaceMode>();

	public static NVideoInterlaceMode get(int value) {
		return lookup.get(value);
	}

	static {
		// The binding is needed before isValid's native method can be called. The lookup is filled
		// in the same block.
		Native.register(NMedia.NATIVE_LIBRARY);
		for (NVideoInterlaceMode s : EnumSet.allOf(NVideoInterlaceMode.class)) {
			lookup.put(s.getValue(), s);
		}
	}

	private static native boolean NVideoInterlaceModeIsValid(int interlaceMode);

	private int value;

	private NVideoInterlaceMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public boolean isValid() {
		return NVideoInterlaceModeIsValid(value);
	}

}
