/*
 * Maps native media type bit values to enum constants and back, treating an EnumSet as a bit mask.
 * The static block registers the native library and fills the lookup map that get and getSet read.
 */
package com.pelnenor.media;

import com.sun.jna.Native;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents type of media.
 *
 */
public enum NMediaType {

	/** Represents audio data. */
	AUDIO(1),
	/** Represents video data. */
	VIDEO(2);

	private static final Map<Integer, NMediaType> lookup = new HashMap<Integer, NMediaType>();

	public static NMediaType get(int value) {
		return lookup.get(value);
	}

	/**
	 * ORs each member's bit together, so an empty set gives 0 and {AUDIO, VIDEO} gives 3.
	 */
	public static int getValue(EnumSet<NMediaType> values) {
		int value = 0;
		for (NMediaType v : values) {
			value |= v.getValue();
		}
		return value;
	}

	/**
	 * Recombining the found bits detects leftovers: value 3 yields AUDIO and VIDEO, 0 yields an
	 * empty set, while 4 matches nothing, recombines to 0 and throws.
	 */
	public static EnumSet<NMediaType> getSet(int value) {
		EnumSet<NMediaType> values = EnumSet.noneOf(NMediaType.class);
		for (Map.Entry<Integer, NMediaType> entry : lookup.entrySet()) {
			if ((entry.getKey() & value) == entry.getKey()) {
				values.add(entry.getValue());
			}
		}
		if (value != NMediaType.getValue(values)) {
			throw new IllegalArgumentException("value contains unknown bit");
		}
		return values;
	}

	static {
		Native.register(NMedia.NATIVE_LIBRARY);
		for (NMediaType s : EnumSet.allOf(NMediaType.class)) {
			lookup.put(s.getValue(), s);
		}
	}

	private static native boolean NMediaTypeIsValid(int mediaTypes);
	private static native boolean NMediaTypeIsValidSingle(int mediaType);

	private int value;

	private NMediaType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public boolean isValid() {
		return NMediaTypeIsValidSingle(value);
	}

	public static boolean isValid(EnumSet<NMediaType> value) {
		return NMediaTypeIsValid(getValue(value));
	}

}
