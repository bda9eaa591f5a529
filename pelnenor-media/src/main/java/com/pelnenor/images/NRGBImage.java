/*
 * Wraps a native RGB image and reads or writes one pixel at a time through the media library.
 * Loading the class binds its native methods and registers a factory for the native RGB image
 * type, so matching handles come back as NRGBImage objects. Instances come only from that factory,
 * since the constructor is private. get and set hand an NRGB's data structure to the native call
 * and pass the result code to NResult.check.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public final class NRGBImage extends NImage {

	private static native int NRgbImageTypeOf(HNObjectByReference rhValue);

	private static native int NRgbImageGetPixel(HNObject handle, int x, int y, NRGB.Data data);

	private static native int NRgbImageSetPixel(HNObject handle, int x, int y, NRGB.Data data);

	static {
		// Has to come before the type query below, because NRgbImageTypeOf is one of the natives
		// this call binds.
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRgbImageTypeOf(rhValue));
		registerType(rhValue.getValue(), new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				// Handles reaching this factory are wrapped with claimHandle set to false.
				return new NRGBImage(handle, false);
			}
		});
	}

	// ==========================================================
	// Public static  Methods
	// ==========================================================

	/**
	 * Returns the native type of the NRGBImage object family.
	 * @return {@code com.pelnenor.lang.NType}
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NRgbImageTypeOf(rhValue));
		return fromHandle(rhValue.getValue(), false, NType.class);
	}

	// ==========================================================
	// Public  Methods
	// ==========================================================

	public NRGB get(int x, int y) {
		NRGB value = new NRGB();
		// The native call writes into value's data in place, and its result code goes through
		// NResult.check before value is returned.
		NResult.check(NRgbImageGetPixel(getHandle(), x, y, value.getData()));
		return value;
	}

	public void set(int x, int y, NRGB value) {
		NResult.check(NRgbImageSetPixel(getHandle(), x, y, value.getData()));
	}

	// ==========================================================
	// Private  Constructors
	// ==========================================================

	private NRGBImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
