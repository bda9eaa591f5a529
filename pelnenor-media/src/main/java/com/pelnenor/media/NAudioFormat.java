package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NLibrary;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * Represents an audio format.
 */
public final class NAudioFormat extends NMediaFormat {

	/**
	 * Interface mapping used only for the subtype-to-string call; every other native in this class
	 * is bound through Native.register in the static block.
	 */
	private interface Library extends NLibrary {
		int NAudioFormatMediaSubtypeToString(int mediaSubtype, String format, Pointer buf, int cchBuf);
	}

	/**
	 * Loads the library that NMedia.DLL_NAME names, with the shared NCore.API_OPTIONS.
	 */
	private static final Library LIBRARY = Native.loadLibrary(NMedia.DLL_NAME, Library.class, NCore.API_OPTIONS);

	/**
	 * Audio media subtype codes, for use with setMediaSubtype and mediaSubtypeToString.
	 */
	public static final int UNKNOWN = 0;
	public static final int PCM = 1;
	public static final int FLOAT = 3;
	public static final int DTS = 8;
	public static final int DRM = 9;
	public static final int MSP1 = 10;
	public static final int MPEG = 80;
	public static final int MP3 = 85;
	public static final int DOLBY_AC3_SPDIF = 146;
	public static final int RAW_AAC1 = 255;
	public static final int WM_AUDIO_V8 = 353;
	public static final int WM_AUDIO_V9 = 354;
	public static final int WM_AUDIO_LOSSLESS = 355;
	public static final int WMA_SPDIF = 356;
	public static final int ADTS = 0x1600;
	public static final int AAC = 0x1610;

	static {
		// Must run before NAudioFormatTypeOf below, which is one of the natives this call binds.
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAudioFormatTypeOf(rhValue));
		// Makes handles of the native audio format type wrap as NAudioFormat; false means the
		// wrapper adds no reference of its own to the handle.
		registerType(rhValue.getValue(), new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NAudioFormat(handle, false);
			}
		});
	}

	private static native int NAudioFormatTypeOf(HNObjectByReference rhType);

	private static native int NAudioFormatCreate(HNObjectByReference rhFormat);

	private static native int NAudioFormatGetChannelCount(HNObject audioFormat, IntByReference rValue);

	private static native int NAudioFormatSetChannelCount(HNObject audioFormat, int value);

	private static native int NAudioFormatGetSampleRate(HNObject audioFormat, IntByReference rValue);

	private static native int NAudioFormatSetSampleRate(HNObject audioFormat, int value);

	private static native int NAudioFormatGetBitsPerChannel(HNObject audioFormat, IntByReference rValue);

	private static native int NAudioFormatSetBitsPerChannel(HNObject audioFormat, int value);

	/**
	 * Retrieves the most derived type of this class.
	 * 
	 * @return The most derived type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NAudioFormatTypeOf(rhValue));
		return NObject.fromHandle(rhValue.getValue(), false, NType.class);
	}

	private NAudioFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Constructs default audio format.
	 */
	public NAudioFormat() {
		this(create(), true);
	}

	private static HNObject create() {
		HNObjectByReference rHandle = new HNObjectByReference();
		NResult.check(NAudioFormatCreate(rHandle));
		return rHandle.getValue();
	}

	/**
	 * Converts a media subtype into a string.
	 *
	 * @param mediaSubtype The media subtype.
	 * @return String representation of the media subtype.
	 */
	public static String mediaSubtypeToString(int mediaSubtype) {
		// The first call, with no buffer and zero capacity, returns the length needed. The second
		// call passes len + 1 to leave room for the terminating null, so a 3-character name is
		// read into a 4-slot buffer.
		int len = LIBRARY.NAudioFormatMediaSubtypeToString(mediaSubtype, null, null, 0);
		Pointer pValue = NCore.getNativeStringWithCheck(len);
		try {
			return NCore.getStringWithCheck(pValue,
					LIBRARY.NAudioFormatMediaSubtypeToString(mediaSubtype, null, pValue, len + 1));
		} finally {
			// Frees the native buffer on every path, including when getStringWithCheck throws.
			NCore.free(pValue);
		}
	}

	/**
	 * Gets a value that specifies the number of independent audio channels.
	 * 
	 * @return channel count.
	 */
	public int getChannelCount() {
		IntByReference rValue = new IntByReference();
		NResult.check(NAudioFormatGetChannelCount(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets a value that specifies the number of independent audio channels.
	 * 
	 * @param value The channel count to set.
	 */
	public void setChannelCount(int value) {
		// Negative counts are rejected here and never reach the native call; zero is passed
		// through.
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NAudioFormatSetChannelCount(getHandle(), value));
	}

	/**
	 * Gets a value that specifies the number of audio samples per second.
	 * 
	 * @return sample rate in hertz.
	 */
	public int getSampleRate() {
		IntByReference rValue = new IntByReference();
		NResult.check(NAudioFormatGetSampleRate(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets a value that specifies the number of audio samples per second.
	 * 
	 * @param value The sample rate to set in hertz.
	 */
	public void setSampleRate(int value) {
		// Same rule as the other setters: only negative values are rejected in Java.
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NAudioFormatSetSampleRate(getHandle(), value));
	}

	/**
	 * Gets a value that specifies the number of bits per audio channel.
	 * 
	 * @return bits per channel.
	 */
	public int getBitsPerChannel() {
		IntByReference rValue = new IntByReference();
		NResult.check(NAudioFormatGetBitsPerChannel(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets a value that specifies the number of bits per audio channel.
	 * 
	 * @param value The bits per channel to set.
	 */
	public void setBitsPerChannel(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NAudioFormatSetBitsPerChannel(getHandle(), value));
	}
}
