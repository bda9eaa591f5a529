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
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;

/**
 * Represents an object that provides media samples. For example, an audio capture device or a video file.
 *
 */
public final class NMediaSource extends NObject implements Cloneable {

	/**
	 * The two factory functions that create sources from a file or URL are called through this
	 * interface proxy. All other native calls in this class are direct-mapped static methods,
	 * which the static block binds.
	 */
	private static final Library LIBRARY = Native.loadLibrary(NMedia.DLL_NAME, Library.class, NCore.API_OPTIONS);

	static {
		// This binds this class's static native methods to the library. It runs before
		// NMediaSourceTypeOf is called just below, which needs the binding in place.
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaSourceTypeOf(rhValue));
		// From here on, the base class can wrap handles of this native type as NMediaSource, for
		// example the elements returned by enumDevices.
		registerType(rhValue.getValue(), new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMediaSource(handle, false);
			}
		});
	}

	private interface Library extends NLibrary {
		int NMediaSourceCreateFromFile(String fileName, int flags, HNObjectByReference rhHandle);
		int NMediaSourceCreateFromUrl(String url, int flags, HNObjectByReference rhHandle);
	}

	private static native int NMediaSourceTypeOf(HNObjectByReference rhType);
	private static native int NMediaSourceEnumDevices(int mediaType, int flags, PointerByReference rarhDevices, IntByReference rDeviceCount);
	private static native int NMediaSourceGetFormats(HNObject hSource, int mediaType, PointerByReference rarhFormats,
			IntByReference rFormatCount);
	private static native int NMediaSourceGetCurrentFormat(HNObject hSource, int mediaType, HNObjectByReference rhFormat);
	private static native int NMediaSourceSetCurrentFormat(HNObject hSource, int mediaType, HNObject hFormat);
	private static native int NMediaSourceGetId(HNObject hSource, Pointer sId, int idLength);
	private static native int NMediaSourceGetDisplayName(HNObject hSource, Pointer sDisplayName, int displayNameLength);
	private static native int NMediaSourceGetMediaType(HNObject hSource, IntByReference rMediaType);

	/**
	 * The values are distinct powers of two, so they combine with bitwise OR without collision.
	 * For example, FLAG_PREFER_DIRECT_SHOW | FLAG_ALLOW_DUPLICATE_DEVICES is 12.
	 */
	public static final int FLAG_DO_NOT_USE_DIRECT_SHOW = 1;
	public static final int FLAG_DO_NOT_USE_WINDOWS_MEDIA_FOUNDATION = 2;
	public static final int FLAG_PREFER_DIRECT_SHOW = 4;
	public static final int FLAG_ALLOW_DUPLICATE_DEVICES = 8;

	/**
	 * Returns native type for associated Neurotechnology SDK object.
	 *
	 * @return The native type for associated Neurotechnology SDK object.
	 * @see NType
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaSourceTypeOf(rhValue));
		return fromHandle(rhValue.getValue(), false, NType.class);
	}

	/**
	 * Enumerates media source devices.
	 *
	 * @param mediaType Media types of devices to search for. Must be BIT_OR combination of {@link NMediaType}.
	 * @return Array of media source objects.
	 */
	public static NMediaSource[] enumDevices(EnumSet<NMediaType> mediaType) {
		// Passing 0 selects no FLAG_* options.
		return enumDevices(mediaType, 0);
	}

	/**
	 * Enumerates media source devices.
	 *
	 * @param mediaType Media types of devices to search for. Must be BIT_OR combination of {@link NMediaType}.
	 * @param flags Flags that specify how enumeration is executed. Must be a BIT_OR combination of {@link NMediaSource}.
	 *              FLAG_* constants.
	 * @return Array of media source objects.
	 */
	public static NMediaSource[] enumDevices(EnumSet<NMediaType> mediaType, int flags) {
		PointerByReference rarhDevices = new PointerByReference();
		IntByReference rDeviceCount = new IntByReference();
		NResult.check(NMediaSourceEnumDevices(NMediaType.getValue(mediaType), flags,
				rarhDevices, rDeviceCount));
		Pointer arhDevices = rarhDevices.getValue();
		int deviceCount = rDeviceCount.getValue();
		NMediaSource[] devices = null;
		// ok stays false if allocating or wrapping throws. The finally block then releases the
		// device handles that were already received, so none are left behind.
		boolean ok = false;
		try {
			devices = new NMediaSource[deviceCount];
			fromHandleArray(arhDevices, deviceCount, NMediaSource.class, devices);
			ok = true;
		} finally {
			if (!ok) {
				unrefElementsOrDisposeArray(arhDevices, deviceCount, devices);
			}
			// The native pointer array is freed on both paths. On success only this buffer goes;
			// the handles stay with the returned NMediaSource elements.
			NCore.free(arhDevices);
		}
		return devices;
	}

	/**
	 * Creates media source from media file.
	 *
	 * @param fileName Name of media file.
	 * @return Created media source object.
	 * @throws IOException If file cannot be opened.
	 */
	public static NMediaSource fromFile(String fileName) throws IOException {
		return fromFile(fileName, 0);
	}

	/**
	 * Creates media source from media file.
	 *
	 * @param fileName Name of media file.
	 * @param flags Creation flags.
	 * @return Created media source object.
	 * @throws IOException If file cannot be opened.
	 */
	public static NMediaSource fromFile(String fileName, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The result passes through checkUnchecked, then checkIO, then checkAll. This chain lets a
		// failure to open the file reach the caller as the declared IOException.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(LIBRARY.NMediaSourceCreateFromFile(fileName, flags, rhValue))));
		HNObject hValue = rhValue.getValue();
		NMediaSource value = null;
		try {
			// If wrapping throws, value stays null and the new handle is released in the finally
			// block. On success the returned object keeps it.
			value = fromHandle(rhValue.getValue(), NMediaSource.class);
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
		return value;
	}

	/**
	 * Creates media source from media URL.
	 *
	 * @param url URL of media file.
	 * @return Created media source object.
	 * @throws IOException If URL cannot be opened.
	 */
	public static NMediaSource fromUrl(String url) throws IOException {
		return fromUrl(url, 0);
	}

	/**
	 * Creates media source from media URL.
	 *
	 * @param url URL of media file.
	 * @param flags Creation flags.
	 * @return Created media source object.
	 * @throws IOException If URL cannot be opened.
	 */
	public static NMediaSource fromUrl(String url, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The error chain and release-on-failure handling here match fromFile.
		NResult.checkAll(NResult.checkIO(NResult.checkUnchecked(LIBRARY.NMediaSourceCreateFromUrl(url, flags, rhValue))));
		HNObject hValue = rhValue.getValue();
		NMediaSource value = null;
		try {
			value = fromHandle(rhValue.getValue(), NMediaSource.class);
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
		return value;
	}

	/**
	 * Creates media source from media file.
	 *
	 * @param url URL of media file.
	 * @return Created media source object.
	 * @throws IOException If URL cannot be opened.
	 */
	public static NMediaSource fromUrl(URI url) throws IOException {
		return fromUrl(url, 0);
	}

	/**
	 * Creates media source from media file.
	 *
	 * @param url URL of media file.
	 * @param flags Creation flags.
	 * @return Created media source object.
	 * @throws IOException If URL cannot be opened.
	 */
	public static NMediaSource fromUrl(URI url, int flags) throws IOException {
		// The explicit check makes a null URI fail with a message that names the parameter.
		if (url == null) {
			throw new NullPointerException("url");
		}
		return fromUrl(url.toString(), flags);
	}

	private NMediaSource(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Gets formats available from this media source.
	 *
	 * @param mediaType Media type of stream. When this parameter is {@link NMediaType#AUDIO AUDIO}
	 *                  or {@link NMediaType#VIDEO VIDEO}, this method returns all formats that
	 *                  are included in these groups.
	 * @return Array of NMediaFormat objects.
	 */
	public NMediaFormat[] getFormats(NMediaType mediaType) {
		PointerByReference rarhFormats = new PointerByReference();
		IntByReference rFormatCount = new IntByReference();
		// A null mediaType throws NullPointerException at getValue, before any native call.
		NResult.check(NMediaSourceGetFormats(getHandle(), mediaType.getValue(), rarhFormats, rFormatCount));
		Pointer arhFormats = rarhFormats.getValue();
		int formatCount = rFormatCount.getValue();
		NMediaFormat[] formats = null;
		boolean ok = false;
		try {
			formats = new NMediaFormat[formatCount];
			NObject.fromHandleArray(arhFormats, formatCount, NMediaFormat.class, formats);
			ok = true;
		} finally {
			if (!ok) {
				// The cleanup follows the same pattern as enumDevices. Element handles are
				// released only when wrapping fails, and the pointer array is always freed.
				unrefElementsOrDisposeArray(arhFormats, formatCount, formats);
			}
			NCore.free(arhFormats);
		}
		return formats;
	}

	/**
	 * Gets current format for a specified media type.
	 *
	 * @param mediaType Media type must be {@link NMediaType#AUDIO AUDIO} or {@link NMediaType#VIDEO VIDEO}.
	 * @return Current format.
	 */
	public NMediaFormat getCurrentFormat(NMediaType mediaType) {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaSourceGetCurrentFormat(getHandle(), mediaType.getValue(), rhValue));
		HNObject hValue = rhValue.getValue();
		NMediaFormat value = null;
		try {
			// If wrapping throws, the format handle is released. Otherwise the returned
			// NMediaFormat keeps it.
			value = NMediaFormat.fromHandle(rhValue.getValue(), NMediaFormat.class);
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
		return value;
	}

	/**
	 * Sets current format.
	 *
	 * @param mediaType Media type must be {@link NMediaType#AUDIO AUDIO} or {@link NMediaType#VIDEO VIDEO}.
	 * @param format Format to set as current.
	 */
	public void setCurrentFormat(NMediaType mediaType, NMediaFormat format) {
		NResult.check(NMediaSourceSetCurrentFormat(getHandle(), mediaType.getValue(), toHandle(format)));
	}

	/**
	 * Gets media source identifier.
	 *
	 * @return Media source identifier.
	 */
	public String getId() {
		// The first call, with a null buffer and length 0, only returns the needed length. The
		// second call fills a buffer of len + 1, so a reported 5 becomes 6, leaving room for the
		// terminating null.
		int len = NMediaSourceGetId(getHandle(), null, 0);
		Pointer pValue = NCore.getNativeStringWithCheck(len);
		try {
			return NCore.getStringWithCheck(pValue, NMediaSourceGetId(getHandle(), pValue, len + 1));
		} finally {
			// The native buffer is freed even when the string conversion throws.
			NCore.free(pValue);
		}
	}

	/**
	 * Gets media source name.
	 *
	 * @return Name of media source.
	 */
	public String getDisplayName() {
		// This uses the same length-then-fill pattern as getId.
		int len = NMediaSourceGetDisplayName(getHandle(), null, 0);
		Pointer pValue = NCore.getNativeStringWithCheck(len);
		try {
			return NCore.getStringWithCheck(pValue, NMediaSourceGetDisplayName(getHandle(), pValue, len + 1));
		} finally {
			NCore.free(pValue);
		}
	}

	/**
	 * Gets type of media this source provides.
	 *
	 * @return Media type.
	 */
	public EnumSet<NMediaType> getMediaType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaSourceGetMediaType(getHandle(), rValue));
		// getSet throws IllegalArgumentException if the native value has a bit outside AUDIO and
		// VIDEO.
		return NMediaType.getSet(rValue.getValue());
	}

}
