/*
 * Represents a sound sample format as an int code held in the inherited value field, with the
 * meaning of the code handled by the native media library through JNA. Mono and stereo constants
 * wrap fixed codes, and the public constructor asks the library to build a code from sound type,
 * channel count, channel format and bits per channel. Validity, block sizes, sound type and the
 * text form are all computed natively from the code on each call.
 */
package com.pelnenor.sound;

import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NChannelFormat;
import com.pelnenor.media.NMedia;
import com.pelnenor.media.NSampleFormat;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * Extends NSampleFormat, whose value field holds the code that each instance method here passes to
 * the library.
 */
public final class NSoundFormat extends NSampleFormat {

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Binds this class's native methods; the constants below wrap literal codes through the
		// package-private constructor without any native call.
		Native.register(NMedia.NATIVE_LIBRARY);
	}

	// ===========================================================
	// Public static fields
	// ===========================================================

	public static final NSoundFormat UNDEFINED = new NSoundFormat(0);

	/**
	 * Each constant wraps a fixed code that the native library interprets; nothing in Java checks
	 * these codes.
	 */
	public static final NSoundFormat MONO_8U = new NSoundFormat(3149825);
	public static final NSoundFormat MONO_8S = new NSoundFormat(3215361);
	public static final NSoundFormat MONO_16U = new NSoundFormat(4198401);
	public static final NSoundFormat MONO_16S = new NSoundFormat(4263937);
	public static final NSoundFormat MONO_32U = new NSoundFormat(5246977);
	public static final NSoundFormat MONO_32S = new NSoundFormat(5312513);
	public static final NSoundFormat MONO_64U = new NSoundFormat(6295553);
	public static final NSoundFormat MONO_64S = new NSoundFormat(6361089);
	public static final NSoundFormat MONO_32F = new NSoundFormat(5378049);
	public static final NSoundFormat MONO_64F = new NSoundFormat(6426625);

	public static final NSoundFormat STEREO_8U = new NSoundFormat(3153922);
	public static final NSoundFormat STEREO_8S = new NSoundFormat(3219458);
	public static final NSoundFormat STEREO_16U = new NSoundFormat(4202498);
	public static final NSoundFormat STEREO_16S = new NSoundFormat(4268034);
	public static final NSoundFormat STEREO_32U = new NSoundFormat(5251074);
	public static final NSoundFormat STEREO_32S = new NSoundFormat(5316610);
	public static final NSoundFormat STEREO_64U = new NSoundFormat(6299650);
	public static final NSoundFormat STEREO_64S = new NSoundFormat(6365186);
	public static final NSoundFormat STEREO_32F = new NSoundFormat(5382146);
	public static final NSoundFormat STEREO_64F = new NSoundFormat(6430722);

	// ===========================================================
	// Static native methods
	// ===========================================================

	private static native int NSoundFormatCalcBlockSize(int bitsPerSample, int length, NativeSizeByReference rValue);

	private static native int NSoundFormatCreate(int soundType, int channelCount, int channelFormat, int bitsPerChannel, IntByReference rValue);
	private static native boolean NSoundFormatIsValid(int soundFormat);
	private static native int NSoundFormatGetBlockSize(int soundFormat, int length, NativeSizeByReference rValue);
	private static native int NSoundFormatToString(int soundFormat, String buffer, Pointer pValue, int size);
	private static native int NSoundFormatGetSoundType(int soundFormat);

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static int calcBlockSize(int bitsPerSample, int length) {
		// The static form takes bits per sample rather than a format and narrows the native size
		// to int.
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSoundFormatCalcBlockSize(bitsPerSample, length, rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Makes the same native call as calcBlockSize but returns the full size as a long.
	 */
	public static long calcBlockLongSize(int bitsPerSample, int length) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSoundFormatCalcBlockSize(bitsPerSample, length, rValue));
		return rValue.getValue().longValue();
	}

	// ===========================================================
	// Constructor
	// ===========================================================

	NSoundFormat(int value) {
		// Package-private; used for the constants and by NSoundBuffer.getSoundFormat to wrap a
		// code returned by the library.
		super(value);
	}

	public NSoundFormat(NSoundType soundType, int channelCount, NChannelFormat channelFormat, int bitsPerChannel) {
		IntByReference rValue = new IntByReference();
		// A failing result code makes NResult.check throw before value is assigned; on success the
		// code built natively is stored in value.
		NResult.check(NSoundFormatCreate(soundType.getValue(), channelCount, channelFormat.getValue(), bitsPerChannel, rValue));
		value = rValue.getValue();
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public int getBlockSize(int length) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSoundFormatGetBlockSize(value, length, rValue));
		return rValue.getValue().intValue();
	}

	public long getBlockLongSize(int length) {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSoundFormatGetBlockSize(value, length, rValue));
		return rValue.getValue().longValue();
	}

	public NSoundType getSoundType() {
		// Gets the sound type code natively and maps it through NSoundType.get.
		return NSoundType.get(NSoundFormatGetSoundType(value));
	}

	public boolean isValid() {
		// Checked natively on each call; the NSoundBuffer factories call this before creating a
		// buffer.
		return NSoundFormatIsValid(value);
	}

	@Override
	public String toString() {
		// The first call, given no buffer, returns the text length; a native string is then
		// allocated for it, and the second call fills it, passing len + 1 as the size. The finally
		// block frees the native string even if reading it fails.
		int len = NSoundFormatToString(value, null, null, 0);
		Pointer pValue = NCore.getNativeStringWithCheck(len);
		try {
			return NCore.getStringWithCheck(pValue, NSoundFormatToString(value, null, pValue, len + 1));
		} finally {
			NCore.free(pValue);
		}
	}
}
