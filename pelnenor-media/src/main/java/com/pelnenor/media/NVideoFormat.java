package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NRational;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

/**
 * Represents video media format.
 *
 */
public final class NVideoFormat extends NMediaFormat {

	static {
		// Binds the natives, then registers a factory so handles of this native type are wrapped
		// as NVideoFormat.
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVideoFormatTypeOf(rhValue));
		registerType(rhValue.getValue(), new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NVideoFormat(handle, false);
			}
		});
	}

	private static native int NVideoFormatTypeOf(HNObjectByReference rhType);
	private static native int NVideoFormatCreate(HNObjectByReference rhFormat);
	private static native int NVideoFormatGetWidth(HNObject hFormat, IntByReference rValue);
	private static native int NVideoFormatSetWidth(HNObject hFormat, int value);
	private static native int NVideoFormatGetHeight(HNObject hFormat, IntByReference rValue);
	private static native int NVideoFormatSetHeight(HNObject hFormat, int value);
	private static native int NVideoFormatGetFrameRate(HNObject hFormat, NRational.Data value);
	private static native int NVideoFormatSetFrameRate(HNObject hFormat, NRational.Data value);
	private static native int NVideoFormatGetInterlaceMode(HNObject hFormat, IntByReference rValue);
	private static native int NVideoFormatSetInterlaceMode(HNObject hFormat, int value);
	private static native int NVideoFormatGetPixelAspectRatio(HNObject hFormat, NRational.Data value);
	private static native int NVideoFormatSetPixelAspectRatio(HNObject hFormat, NRational.Data value);
	private static native int NVideoFormatMediaSubtypeToString(int value, String sDest, Pointer sValue, int valueLength);

	/**
	 * These are subtype codes accepted by mediaSubtypeToString. The codes are not all in one
	 * range: some are small integers and others are large 32-bit values.
	 */
	public static final int UNKNOWN = 0;
	public static final int RGB24 = 20;
	public static final int ARGB32 = 21;
	public static final int RGB32 = 22;
	public static final int RGB555 = 24;
	public static final int RGB565 = 23;
	public static final int RGB8 = 41;
	public static final int L8 = 50;
	public static final int L16 = 81;
	public static final int AI44 = 0x34344941;
	public static final int AYUV = 0x56555941;
	public static final int YUY2 = 0x32595559;
	public static final int YVYU = 0x55595659;
	public static final int YVU9 = 0x39555659;
	public static final int UYVY = 0x59565955;
	public static final int NV11 = 0x3131564E;
	public static final int NV12 = 0x3231564E;
	public static final int YV12 = 0x32315659;
	public static final int I420 = 0x30323449;
	public static final int IYUV = 0x56555949;
	public static final int Y210 = 0x30313259;
	public static final int Y216 = 0x36313259;
	public static final int Y410 = 0x30313459;
	public static final int Y416 = 0x36313459;
	public static final int Y41P = 0x50313459;
	public static final int Y41T = 0x54313459;
	public static final int Y42T = 0x54323459;
	public static final int P210 = 0x30313250;
	public static final int P216 = 0x36313250;
	public static final int P010 = 0x30313050;
	public static final int P016 = 0x36313050;
	public static final int V210 = 0x30313276;
	public static final int V216 = 0x36313276;
	public static final int V410 = 0x30313476;
	public static final int MP43 = 0x3334504D;
	public static final int MP4S = 0x5334504D;
	public static final int M4S2 = 0x3253344D;
	public static final int MP4V = 0x5634504D;
	public static final int WMV1 = 0x31564D57;
	public static final int WMV2 = 0x32564D57;
	public static final int WMV3 = 0x33564D57;
	public static final int WVC1 = 0x31435657;
	public static final int MSS1 = 0x3153534D;
	public static final int MSS2 = 0x3253534D;
	public static final int MPG1 = 0x3147504D;
	public static final int DVSL = 0x6C737664;
	public static final int DVSD = 0x64737664;
	public static final int DVHD = 0x64687664;
	public static final int DV25 = 0x35327664;
	public static final int DV50 = 0x30357664;
	public static final int DVH1 = 0x31687664;
	public static final int DVC = 0x20637664;
	public static final int H264 = 0x34363248;
	public static final int MJPG = 0x47504A4D;
	public static final int DX50 = 0x30355844;

	/**
	 * Returns native type for associated Neurotechnology SDK object.
	 *
	 * @return The native type for associated Neurotechnology SDK object.
	 * @see NType
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NVideoFormatTypeOf(rhValue));
		return fromHandle(rhValue.getValue(), false, NType.class);
	}

	/**
	 * Converts media subtype to its string representation.
	 *
	 * @param value Subtype value to convert.
	 * @return String representation of the subtype.
	 */
	public static String mediaSubtypeToString(int value) {
		// The first call asks only for the length. The second fills a buffer of len + 1; null is
		// passed as sDest both times.
		int len = NVideoFormatMediaSubtypeToString(value, null, null, 0);
		Pointer pValue = NCore.getNativeStringWithCheck(len);
		try {
			return NCore.getStringWithCheck(pValue, NVideoFormatMediaSubtypeToString(value, null, pValue, len + 1));
		} finally {
			NCore.free(pValue);
		}
	}

	private NVideoFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Java requires this(...) to be the first statement, so the native handle must come from a
	 * static method evaluated as its argument. This constructor passes claimHandle true, while the
	 * registered factory passes false.
	 */
	private static HNObject create() {
		HNObjectByReference rHandle = new HNObjectByReference();
		NResult.check(NVideoFormatCreate(rHandle));
		return rHandle.getValue();
	}

	/**
	 * Creates a new instance of NVideoFormat type.
	 */
	public NVideoFormat() {
		this(create(), true);
	}

	/**
	 * Gets width of the video stream.
	 *
	 * @return Width of the video stream.
	 */
	public int getWidth() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVideoFormatGetWidth(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets width of the video stream.
	 *
	 * @param value Width of the video stream.
	 */
	public void setWidth(int value) {
		// Negative widths are rejected here before the native call; zero is accepted.
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NVideoFormatSetWidth(getHandle(), value));
	}

	/**
	 * Gets height of the video stream.
	 *
	 * @return Height of the video stream.
	 */
	public int getHeight() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVideoFormatGetHeight(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets height of the video stream.
	 *
	 * @param value Height of the video stream.
	 */
	public void setHeight(int value) {
		// Negative heights are rejected here before the native call; zero is accepted.
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NVideoFormatSetHeight(getHandle(), value));
	}

	/**
	 * Gets frame rate of the video stream in frames per second.
	 *
	 * @return Frame rate of the video stream in frames per second.
	 */
	public NRational getFrameRate() {
		// The native call writes straight into the data of a new NRational, so each call returns a
		// separate object.
		NRational value = new NRational();
		NResult.check(NVideoFormatGetFrameRate(getHandle(), value.getData()));
		return value;
	}

	/**
	 * Sets frame rate of the video stream in frames per second.
	 *
	 * @param value Frame rate of the video stream in frames per second.
	 */
	public void setFrameRate(NRational value) {
		// A null value throws NullPointerException at getData, before the native call.
		NResult.check(NVideoFormatSetFrameRate(getHandle(), value.getData()));
	}

	/**
	 * Gets interlace mode of the video stream.
	 *
	 * @return Interlace mode of the video stream.
	 */
	public NVideoInterlaceMode getInterlaceMode() {
		IntByReference rValue = new IntByReference();
		NResult.check(NVideoFormatGetInterlaceMode(getHandle(), rValue));
		// Returns null if the native value is not 0, 1 or 2.
		return NVideoInterlaceMode.get(rValue.getValue());
	}

	/**
	 * Sets interlace mode of the video stream.
	 *
	 * @param value Interlace mode of the video stream.
	 */
	public void setInterlaceMode(NVideoInterlaceMode value) {
		// A null mode throws NullPointerException at getValue.
		NResult.check(NVideoFormatSetInterlaceMode(getHandle(), value.getValue()));
	}

	/**
	 * Gets pixel aspect ratio of the video stream.
	 *
	 * @return Pixel aspect ratio of the video stream.
	 */
	public NRational getPixelAspectRatio() {
		NRational value = new NRational();
		NResult.check(NVideoFormatGetPixelAspectRatio(getHandle(), value.getData()));
		return value;
	}

	/**
	 * Sets pixel aspect ratio of the video stream.
	 *
	 * @param value Pixel aspect ratio of the video stream.
	 */
	public void setPixelAspectRatio(NRational value) {
		NResult.check(NVideoFormatSetPixelAspectRatio(getHandle(), value.getData()));
	}

}
