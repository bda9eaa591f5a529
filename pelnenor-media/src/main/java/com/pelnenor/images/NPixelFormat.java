package com.pelnenor.images;

import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NChannelFormat;
import com.pelnenor.media.NExtraChannel;
import com.pelnenor.media.NMedia;
import com.pelnenor.media.NSampleFormat;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * This class is responsible for image bitmap format manipulation.
 */
public final class NPixelFormat extends NSampleFormat {

	/** Undefined pixel format. */
	public static final NPixelFormat UNDEFINED;
	/** 1 bit per pixel grey scale format. */
	public static final NPixelFormat GRAYSCALE_1U;
	/** 2 bit per pixel grey scale format. */
	public static final NPixelFormat GRAYSCALE_2U;
	/** 4 bit per pixel grey scale format. */
	public static final NPixelFormat GRAYSCALE_4U;
	/** Grey scale unsigned 8-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_8U;
	/** Grey scale signed 8-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_8S;
	/** Grey scale with unpremultiplied alpha channel unsigned 8-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_8U;
	/** Grey scale with unpremultiplied alpha channel signed 8-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_8S;
	/** Grey scale with premultiplied alpha channel unsigned 8-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_8U;
	/** Grey scale with premultiplied alpha channel signed 8-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_8S;
	/** Grey scale unsigned 16-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_16U;
	/** Grey scale signed 16-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_16S;
	/** Grey scale with unpremultiplied alpha channel unsigned 16-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_16U;
	/** Grey scale with unpremultiplied alpha channel signed 16-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_16S;
	/** Grey scale with premultiplied alpha channel unsigned 16-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_16U;
	/** Grey scale with premultiplied alpha channel signed 16-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_16S;
	/** Grey scale unsigned 32-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_32U;
	/** Grey scale signed 32-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_32S;
	/** Grey scale with unpremultiplied alpha channel unsigned 32-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_32U;
	/** Grey scale with unpremultiplied alpha channel signed 32-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_32S;
	/**  Grey scale with premultiplied alpha channel unsigned 32-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_32U;
	/** Grey scale with premultiplied alpha channel signed 32-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_32S;
	/** Grey scale unsigned 64-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_64U;
	/** Grey scale signed 64-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_64S;
	/** Grey scale with unpremultiplied alpha channel unsigned 64-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_64U;
	/** Grey scale with unpremultiplied alpha channel signed 64-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_64S;
	/** Grey scale with premultiplied alpha channel unsigned 64-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_64U;
	/** Grey scale with premultiplied alpha channel signed 64-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_64S;
	/** Grey scale floating point 32-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_32F;
	/** Grey scale with unpremultiplied alpha channel floating point 32-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_32F;
	/** Grey scale with premultiplied alpha channel floating point 32-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_32F;
	/** Grey scale floating point 64-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_64F;
	/** Grey scale with unpremultiplied alpha channel floating point 64-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_A_64F;
	/** Grey scale with premultiplied alpha channel floating point 64-bit per channel format. */
	public static final NPixelFormat GRAYSCALE_PA_64F;

	/** RGB unsigned 8-bit per channel format. */
	public static final NPixelFormat RGB_8U;
	/** RGB signed 8-bit per channel format. */
	public static final NPixelFormat RGB_8S;
	/** RGB with unpremultiplied alpha channel unsigned 8-bit per channel format. */
	public static final NPixelFormat RGB_A_8U;
	/** RGB with unpremultiplied alpha channel signed 8-bit per channel format. */
	public static final NPixelFormat RGB_A_8S;
	/** RGB with premultiplied alpha channel unsigned 8-bit per channel format. */
	public static final NPixelFormat RGB_PA_8U;
	/** RGB with premultiplied alpha channel signed 8-bit per channel format. */
	public static final NPixelFormat RGB_PA_8S;
	/** RGB unsigned 16-bit per channel format. */
	public static final NPixelFormat RGB_16U;
	/** RGB signed 16-bit per channel format. */
	public static final NPixelFormat RGB_16S;
	/** RGB with unpremultiplied alpha channel unsigned 16-bit per channel format. */
	public static final NPixelFormat RGB_A_16U;
	/** RGB with unpremultiplied alpha channel signed 16-bit per channel format. */
	public static final NPixelFormat RGB_A_16S;
	/** RGB with premultiplied alpha channel unsigned 16-bit per channel format. */
	public static final NPixelFormat RGB_PA_16U;
	/** RGB with premultiplied alpha channel signed 16-bit per channel format. */
	public static final NPixelFormat RGB_PA_16S;
	/** RGB unsigned 32-bit per channel format. */
	public static final NPixelFormat RGB_32U;
	/** RGB signed 32-bit per channel format. */
	public static final NPixelFormat RGB_32S;
	/** RGB with unpremultiplied alpha channel unsigned 32-bit per channel format. */
	public static final NPixelFormat RGB_A_32U;
	/** RGB with unpremultiplied alpha channel signed 32-bit per channel format. */
	public static final NPixelFormat RGB_A_32S;
	/** RGB with premultiplied alpha channel unsigned 32-bit per channel format. */
	public static final NPixelFormat RGB_PA_32U;
	/** RGB with premultiplied alpha channel signed 32-bit per channel format. */
	public static final NPixelFormat RGB_PA_32S;
	/** RGB unsigned 64-bit per channel format. */
	public static final NPixelFormat RGB_64U;
	/** RGB signed 64-bit per channel format. */
	public static final NPixelFormat RGB_64S;
	/** RGB unpremultiplied with alpha channel unsigned 64-bit per channel format. */
	public static final NPixelFormat RGB_A_64U;
	/** RGB unpremultiplied with alpha channel signed 64-bit per channel format. */
	public static final NPixelFormat RGB_A_64S;
	/** RGB with premultiplied alpha channel unsigned 64-bit per channel format. */
	public static final NPixelFormat RGB_PA_64U;
	/** RGB with premultiplied alpha channel signed 64-bit per channel format. */
	public static final NPixelFormat RGB_PA_64S;
	/** RGB floating point 32-bit per channel format. */
	public static final NPixelFormat RGB_32F;
	/** RGB unpremultiplied with alpha channel floating point 32-bit per channel format. */
	public static final NPixelFormat RGB_A_32F;
	/** RGB with premultiplied alpha channel floating point 32-bit per channel format. */
	public static final NPixelFormat RGB_PA_32F;
	/** RGB floating point 64-bit per channel format. */
	public static final NPixelFormat RGB_64F;
	/** RGB unpremultiplied with alpha channel floating point 64-bit per channel format. */
	public static final NPixelFormat RGB_A_64F;
	/** RGB with premultiplied alpha channel floating point 64-bit per channel format. */
	public static final NPixelFormat RGB_PA_64F;

	/** 1bit-per-pixel indexed RGB format. */
	public static final NPixelFormat RGB_8U_INDEXED_1;
	/** 2bit-per-pixel indexed RGB format. */
	public static final NPixelFormat RGB_8U_INDEXED_2;
	/** 4bit-per-pixel indexed RGB format. */
	public static final NPixelFormat RGB_8U_INDEXED_4;
	/** 8bit-per-pixel indexed RGB format. */
	public static final NPixelFormat RGB_8U_INDEXED_8;
	/** 1bit-per-pixel indexed RGBA format. */
	public static final NPixelFormat RGB_A_8U_INDEXED_1;
	/** 2bit-per-pixel indexed RGBA format. */
	public static final NPixelFormat RGB_A_8U_INDEXED_2;
	/** 4bit-per-pixel indexed RGBA format. */
	public static final NPixelFormat RGB_A_8U_INDEXED_4;
	/** 8bit-per-pixel indexed RGBA format. */
	public static final NPixelFormat RGB_A_8U_INDEXED_8;

	/**
	 * Native entry points. Those returning an int result code are passed to NResult.check by their
	 * callers. Those returning a boolean, a plain int or a NativeSize have their result used
	 * directly.
	 */
	private static native int NPixelFormatCalcRowSize(int bitsPerPixel, int length, NativeSize alignment, NativeSizeByReference rSize);

	private static native int NPixelFormatCreate(int pixelType, int extraChannel, int channelCount, int channelFormat, int bitsPerChannel, int bitsPerIndex, boolean isSeparated, IntByReference rValue);

	private static native boolean NPixelFormatIsValid(int value);

	private static native int NPixelFormatGetIndexed(int value, int bitsPerIndex, IntByReference rValue);

	private static native int NPixelFormatGetNonIndexed(int value, IntByReference rValue);

	private static native int NPixelFormatGetSeparated(int value, IntByReference rValue);

	private static native int NPixelFormatGetNonSeparated(int value, IntByReference rValue);

	private static native int NPixelFormatGetWithExtraChannel(int value, int extraChannel, IntByReference rValue);

	private static native int NPixelFormatGetRowSize(int value, int length, NativeSize alignment, NativeSizeByReference rSize);

	private static native int NPixelFormatGetPaletteSize(int value, int length, NativeSizeByReference rSize);

	/**
	 * toString calls this twice: first with no buffer to learn the length, then with an allocated
	 * buffer to receive the text.
	 */
	private static native int NPixelFormatToString(int value, String cValue, Pointer pValue, int size);

	private static native int NPixelFormatGetPixelType(int value);

	private static native int NPixelFormatGetBitsPerPixel(int value);

	private static native NativeSize NPixelFormatGetBytesPerPixel(int value);

	static {
		// Binds this class's native methods to the media library. It runs first so that every
		// native call in this class resolves. The final constants must be assigned exactly once,
		// which is why they follow in this same block.
		Native.register(NMedia.NATIVE_LIBRARY);
		UNDEFINED = new NPixelFormat(0);
		// Each constant wraps a fixed code through NPixelFormat(int), which calls no native
		// function and checks nothing. isValid can confirm a code against the native library.
		GRAYSCALE_1U = new NPixelFormat(0x00001001);
		GRAYSCALE_2U = new NPixelFormat(0x00101001);
		GRAYSCALE_4U = new NPixelFormat(0x00201001);
		GRAYSCALE_8U = new NPixelFormat(0x00301001);
		GRAYSCALE_8S = new NPixelFormat(0x00311001);
		GRAYSCALE_A_8U = new NPixelFormat(0x00302101);
		GRAYSCALE_A_8S = new NPixelFormat(0x00312101);
		GRAYSCALE_PA_8U = new NPixelFormat(0x00302201);
		GRAYSCALE_PA_8S = new NPixelFormat(0x00312201);
		GRAYSCALE_16U = new NPixelFormat(0x00401001);
		GRAYSCALE_16S = new NPixelFormat(0x00411001);
		GRAYSCALE_A_16U = new NPixelFormat(0x00402101);
		GRAYSCALE_A_16S = new NPixelFormat(0x00412101);
		GRAYSCALE_PA_16U = new NPixelFormat(0x00402201);
		GRAYSCALE_PA_16S = new NPixelFormat(0x00412201);
		GRAYSCALE_32U = new NPixelFormat(0x00501001);
		GRAYSCALE_32S = new NPixelFormat(0x00511001);
		GRAYSCALE_A_32U = new NPixelFormat(0x00502101);
		GRAYSCALE_A_32S = new NPixelFormat(0x00512101);
		GRAYSCALE_PA_32U = new NPixelFormat(0x00502201);
		GRAYSCALE_PA_32S = new NPixelFormat(0x00512201);
		GRAYSCALE_64U = new NPixelFormat(0x00601001);
		GRAYSCALE_64S = new NPixelFormat(0x00611001);
		GRAYSCALE_A_64U = new NPixelFormat(0x00602101);
		GRAYSCALE_A_64S = new NPixelFormat(0x00612101);
		GRAYSCALE_PA_64U = new NPixelFormat(0x00602201);
		GRAYSCALE_PA_64S = new NPixelFormat(0x00612201);
		GRAYSCALE_32F = new NPixelFormat(0x00521001);
		GRAYSCALE_A_32F = new NPixelFormat(0x00522101);
		GRAYSCALE_PA_32F = new NPixelFormat(0x00522201);
		GRAYSCALE_64F = new NPixelFormat(0x00621001);
		GRAYSCALE_A_64F = new NPixelFormat(0x00622101);
		GRAYSCALE_PA_64F = new NPixelFormat(0x00622201);
		RGB_8U = new NPixelFormat(0x00303003);
		RGB_8S = new NPixelFormat(0x00313003);
		RGB_A_8U = new NPixelFormat(0x00304103);
		RGB_A_8S = new NPixelFormat(0x00314103);
		RGB_PA_8U = new NPixelFormat(0x00304203);
		RGB_PA_8S = new NPixelFormat(0x00314203);
		RGB_16U = new NPixelFormat(0x00403003);
		RGB_16S = new NPixelFormat(0x00413003);
		RGB_A_16U = new NPixelFormat(0x00404103);
		RGB_A_16S = new NPixelFormat(0x00414103);
		RGB_PA_16U = new NPixelFormat(0x00404203);
		RGB_PA_16S = new NPixelFormat(0x00414203);
		RGB_32U = new NPixelFormat(0x00503003);
		RGB_32S = new NPixelFormat(0x00513003);
		RGB_A_32U = new NPixelFormat(0x00504103);
		RGB_A_32S = new NPixelFormat(0x00514103);
		RGB_PA_32U = new NPixelFormat(0x00504203);
		RGB_PA_32S = new NPixelFormat(0x00514203);
		RGB_64U = new NPixelFormat(0x00603003);
		RGB_64S = new NPixelFormat(0x00613003);
		RGB_A_64U = new NPixelFormat(0x00604103);
		RGB_A_64S = new NPixelFormat(0x00614103);
		RGB_PA_64U = new NPixelFormat(0x00604203);
		RGB_PA_64S = new NPixelFormat(0x00614203);
		RGB_32F = new NPixelFormat(0x00523003);
		RGB_A_32F = new NPixelFormat(0x00524103);
		RGB_PA_32F = new NPixelFormat(0x00524203);
		RGB_64F = new NPixelFormat(0x00623003);
		RGB_A_64F = new NPixelFormat(0x00624103);
		RGB_PA_64F = new NPixelFormat(0x00624203);
		RGB_8U_INDEXED_1 = new NPixelFormat(0x01303003);
		RGB_8U_INDEXED_2 = new NPixelFormat(0x02303003);
		RGB_8U_INDEXED_4 = new NPixelFormat(0x03303003);
		RGB_8U_INDEXED_8 = new NPixelFormat(0x04303003);
		RGB_A_8U_INDEXED_1 = new NPixelFormat(0x01304103);
		RGB_A_8U_INDEXED_2 = new NPixelFormat(0x02304103);
		RGB_A_8U_INDEXED_4 = new NPixelFormat(0x03304103);
		RGB_A_8U_INDEXED_8 = new NPixelFormat(0x04304103);
	}

	/**
	 * Returns row size that is aligned a provided amount of bytes.
	 * @param bitsPerPixel The amount of bits required for each pixel.
	 * @param length The length of a row in pixels.
	 * @param alignment The amount of bytes at which alignment takes place.
	 * @return Aligned row size in bytes.
	 */
	public static int calcRowSize(int bitsPerPixel, int length, int alignment) {
		// Only a negative alignment is rejected here. Zero reaches the native call and is left to
		// its result check. The overloads without an alignment pass 1.
		if (alignment < 0) {
			throw new IllegalArgumentException("alignment is less than zero");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		// For example, 24 bits per pixel over 10 pixels is 240 bits, or 30 bytes, and an alignment
		// of 4 gives 32 bytes.
		NResult.check(NPixelFormatCalcRowSize(bitsPerPixel, length, new NativeSize(alignment), rValue));
		// intValue narrows the native size, so a row larger than Integer.MAX_VALUE bytes does not
		// fit. calcRowLongSize returns the full value.
		return rValue.getValue().intValue();
	}

	/**
	 * Returns row size that is aligned a provided amount of bytes.
	 * @param bitsPerPixel The amount of bits required for each pixel.
	 * @param length The length of a row in pixels.
	 * @param alignment The amount of bytes at which alignment takes place.
	 * @return Aligned row size in bytes.
	 */
	public static long calcRowLongSize(int bitsPerPixel, int length, int alignment) {
		// This is the same check as in calcRowSize. This variant keeps the native size as a long
		// instead of narrowing it.
		if (alignment < 0) {
			throw new IllegalArgumentException("alignment is less than zero");
		}
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatCalcRowSize(bitsPerPixel, length, new NativeSize(alignment), rValue));
		return rValue.getValue().longValue();
	}

	/**
	 * Returns aligned row size, with an alignment equal to 1 byte.
	 * @param bitsPerPixel The amount of bits required for each pixel.
	 * @param length The length of a row in pixels.
	 * @return Aligned row size in bytes.
	 */
	public static int calcRowSize(int bitsPerPixel, int length) {
		// An alignment of 1 adds no padding, so the result is the packed row size. For example, 1
		// bit per pixel over 10 pixels needs 2 bytes.
		return calcRowSize(bitsPerPixel, length, 1);
	}

	/**
	 * Returns aligned row size, with an alignment equal to 1 byte.
	 * @param bitsPerPixel The amount of bits required for each pixel.
	 * @param length The length of a row in pixels.
	 * @return Aligned row size in bytes.
	 */
	public static long calcRowLongSize(int bitsPerPixel, int length) {
		return calcRowLongSize(bitsPerPixel, length, 1);
	}

	/**
	 * Constructs new primitive image pixel format.
	 * @param pixelType Pixel type.
	 * @param extraChannel Extra channel.
	 * @param channelCount Number of channels per pixel.
	 * @param channelFormat Channel format.
	 * @param bitsPerChannel Bits per channel.
	 * @param bitsPerIndex Bits per index if the pixels are indexed.
	 * @param isSeparate Separation mode.
	 */
	public NPixelFormat(NPixelType pixelType, NExtraChannel extraChannel, int channelCount, NChannelFormat channelFormat, int bitsPerChannel, int bitsPerIndex, boolean isSeparate) {
		// A null enum argument fails with NullPointerException before the native call. The value
		// field is assigned only after NResult.check accepts the result, so a rejected combination
		// of parts yields no instance.
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatCreate(pixelType.getValue(), extraChannel.getValue(), channelCount, channelFormat.getValue(), bitsPerChannel, bitsPerIndex, isSeparate, rValue));
		value = rValue.getValue();
	}

	/**
	 * Wraps a raw code as given, without a native call or any check. Use isValid when the code
	 * comes from outside.
	 */
	public NPixelFormat(int value) {
		super(value);
	}

	/**
	 * Converts current non-indexed pixel format to indexed pixel format.
	 * @param bitsPerIndex Bits per index value for indexed pixels.
	 * @return A new indexed pixel format.
	 */
	public NPixelFormat getIndexed(int bitsPerIndex) {
		// Like the other conversions below, this returns a new instance and leaves this one
		// unchanged. The native result is checked before the new code is wrapped.
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetIndexed(value, bitsPerIndex, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Converts current indexed pixel format to non-indexed pixel format.
	 * @return A new non-indexed pixel format.
	 */
	public NPixelFormat getNonIndexed() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetNonIndexed(value, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Converts current non-separated pixel format to separated pixel format.
	 * @return A new separated pixel format.
	 */
	public NPixelFormat getSeparated() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetSeparated(value, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Converts current separated pixel format to non-separated pixel format.
	 * @return A new non-separated pixel format.
	 */
	public NPixelFormat getNonSeparated() {
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetNonSeparated(value, rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Converts current pixel format to a pixel format with specified extra channel.
	 * @return A new pixel format with specified extra channel.
	 */
	public NPixelFormat getWithExtraChannel(NExtraChannel extraChannel) {
		// A null extraChannel fails with NullPointerException before the native call.
		IntByReference rValue = new IntByReference();
		NResult.check(NPixelFormatGetWithExtraChannel(value, extraChannel.getValue(), rValue));
		return new NPixelFormat(rValue.getValue());
	}

	/**
	 * Returns row size for a bitmap with specified byte alignment.
	 * @param length Length of the row.
	 * @param alignment Row alignment in bytes.
	 * @return Row size.
	 */
	public int getRowSize(int length, int alignment) {
		// The bits per pixel come from this format's own code. The result is narrowed to int, so
		// use getRowLongSize for rows that may exceed int range.
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatGetRowSize(value, length, new NativeSize(alignment), rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Returns row size for a bitmap with specified byte alignment.
	 * @param length Length of the row.
	 * @param alignment Row alignment in bytes.
	 * @return Row size.
	 */
	public long getRowLongSize(int length, int alignment) {
		// This makes the same native call as getRowSize but keeps the full size as a long.
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatGetRowSize(value, length, new NativeSize(alignment), rValue));
		return rValue.getValue().longValue();
	}

	/**
	 * Returns row size for a bitmap with byte alignment of 1.
	 * @param length Length of the row.
	 * @return Row size.
	 */
	public int getRowSize(int length) {
		return getRowSize(length, 1);
	}

	/**
	 * Returns row size for a bitmap with byte alignment of 1.
	 * @param length Length of the row.
	 * @return Row size.
	 */
	public long getRowLongSize(int length) {
		return getRowLongSize(length, 1);
	}

	/**
	 * Returns required bitmap palette size for this format.
	 * @param length Palette length.
	 * @return Palette size.
	 */
	public int getPaletteSize(int length) {
		// The native size is narrowed to int here, as in getRowSize.
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NPixelFormatGetPaletteSize(value, length, rValue));
		return rValue.getValue().intValue();
	}

	/**
	 * Checks whether this image pixel format is valid.
	 */
	public boolean isValid() {
		// Returns the native answer directly. No result code is checked, so an unknown code yields
		// false rather than an exception.
		return NPixelFormatIsValid(value);
	}

	/**
	 * Returns the pixel type of the provided sample format.
	 * @param sampleFormat Sample format value.
	 * @return Pixel type of the sample format.
	 */
	public NPixelType getPixelType(int sampleFormat) {
		// NPixelType.get returns null for any code that is not among its constants, so callers
		// must allow for null.
		return NPixelType.get(NPixelFormatGetPixelType(sampleFormat));
	}

	/**
	 * Returns the amount of bits taken to hold each pixel.
	 * @return Amount of bits per pixel.
	 */
	public int getBitsPerPixel() {
		// The native value is returned directly, with no result check.
		return NPixelFormatGetBitsPerPixel(value);
	}

	/**
	 * Returns the amount of bytes taken to hold each pixel.
	 * @return Amount of bytes per pixel.
	 */
	public int getBytesPerPixel() {
		// The native size is narrowed to int.
		return NPixelFormatGetBytesPerPixel(value).intValue();
	}

	@Override
	public String toString() {
		// The first call passes no buffer and a size of zero, and its result is used as the
		// length. The second call fills a buffer of that length and is given len + 1 as its size.
		// NCore.getStringWithCheck receives the second call's result.
		int len = NPixelFormatToString(value, null, null, 0);
		Pointer pValue = NCore.getNativeStringWithCheck(len);
		try {
			return NCore.getStringWithCheck(pValue, NPixelFormatToString(value, null, pValue, len + 1));
		} finally {
			// The buffer is freed in finally, so it is released even when the check or the
			// conversion throws.
			NCore.free(pValue);
		}
	}

}
