/*
 * Wraps an int sample format code and offers package-level static helpers, each passing a code
 * straight to a native query bound to the media library in the static block. Subclasses keep their
 * code in value. Equality and hashing look only at that int, so instances of different subclasses
 * holding the same code compare equal.
 */
package com.pelnenor.media;

import com.pelnenor.jna.NativeSize;
import com.sun.jna.Native;

public abstract class NSampleFormat {

	static {
		Native.register(NMedia.NATIVE_LIBRARY);
	}

	private static native int NSampleFormatGetExtraChannel(int fmt);
	private static native int NSampleFormatGetChannelCount(int fmt);
	private static native int NSampleFormatGetChannelFormat(int fmt);
	private static native int NSampleFormatGetBitsPerChannel(int fmt);
	private static native boolean NSampleFormatIsIndexed(int fmt);
	private static native int NSampleFormatGetBitsPerIndex(int fmt);
	private static native int NSampleFormatGetMaxPaletteLength(int fmt);
	private static native boolean NSampleFormatIsSeparated(int fmt);
	private static native int NSampleFormatGetPlaneCount(int fmt);
	private static native int NSampleFormatGetBitsPerValue(int fmt);
	private static native int NSampleFormatGetBitsPerSample(int fmt);
	private static native int NSampleFormatGetBitsPerPaletteEntry(int fmt);
	private static native NativeSize NSampleFormatGetBytesPerChannel(int fmt);
	private static native NativeSize NSampleFormatGetBytesPerValue(int fmt);
	private static native NativeSize NSampleFormatGetBytesPerSample(int fmt);
	private static native NativeSize NSampleFormatGetBytesPerPaletteEntry(int fmt);

	/**
	 * The native result is turned into an enum constant through NExtraChannel.get.
	 */
	static NExtraChannel getExtraChannel(int sampleFormat) {
		return NExtraChannel.get(NSampleFormatGetExtraChannel(sampleFormat));
	}

	static int getChannelCount(int sampleFormat) {
		return NSampleFormatGetChannelCount(sampleFormat);
	}

	/**
	 * The native result is turned into an enum constant through NChannelFormat.get.
	 */
	static NChannelFormat getChannelFormat(int sampleFormat) {
		return NChannelFormat.get(NSampleFormatGetChannelFormat(sampleFormat));
	}

	static int getBitsPerChannel(int sampleFormat) {
		return NSampleFormatGetBitsPerChannel(sampleFormat);
	}

	static boolean isIndexed(int sampleFormat) {
		return NSampleFormatIsIndexed(sampleFormat);
	}

	static int getBitsPerIndex(int sampleFormat) {
		return NSampleFormatGetBitsPerIndex(sampleFormat);
	}

	static int getMaxPaletteLength(int sampleFormat) {
		return NSampleFormatGetMaxPaletteLength(sampleFormat);
	}

	static boolean isSeparated(int sampleFormat) {
		return NSampleFormatIsSeparated(sampleFormat);
	}

	static int getPlaneCount(int sampleFormat) {
		return NSampleFormatGetPlaneCount(sampleFormat);
	}

	static int getBitsPerValue(int sampleFormat) {
		return NSampleFormatGetBitsPerValue(sampleFormat);
	}

	static int getBitsPerSample(int sampleFormat) {
		return NSampleFormatGetBitsPerSample(sampleFormat);
	}

	static int getBitsPerPaletteEntry(int sampleFormat) {
		return NSampleFormatGetBitsPerPaletteEntry(sampleFormat);
	}

	/**
	 * These byte-size queries return the pointer-sized NativeSize type natively, and each one is
	 * narrowed to int with intValue before returning.
	 */
	static int getBytesPerChannel(int sampleFormat) {
		return NSampleFormatGetBytesPerChannel(sampleFormat).intValue();
	}

	static int getBytesPerValue(int sampleFormat) {
		return NSampleFormatGetBytesPerValue(sampleFormat).intValue();
	}

	static int getBytesPerSample(int sampleFormat) {
		return NSampleFormatGetBytesPerSample(sampleFormat).intValue();
	}

	static int getBytesPerPaletteEntry(int sampleFormat) {
		return NSampleFormatGetBytesPerPaletteEntry(sampleFormat).intValue();
	}

	final int MAX_CHANNEL_COUNT = 15;

	protected int value;

	/**
	 * Leaves value at 0 until a subclass assigns it.
	 */
	protected NSampleFormat() {

	}

	protected NSampleFormat(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	/**
	 * Returns the raw code, which keeps hashCode consistent with equals since both depend only on
	 * value.
	 */
	@Override
	public final int hashCode() {
		return value;
	}

	/**
	 * Uses instanceof rather than an exact class check, so any NSampleFormat subclass with the
	 * same code is equal; null and other types return false.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof NSampleFormat) {
			NSampleFormat other = (NSampleFormat) obj;
			if (value == other.value) {
				return true;
			}
		}
		return false;
	}

}
