package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Image of any pixel format. Grayscale 8-bit images wrap as {@link NGrayscaleImage}, RGB 8-bit
 * images as {@link NRGBImage}.
 */
public class NImage extends NObject {

	private static native int NImageTypeOf(HNObjectByReference rhValue);

	private static native int NImageCreate(int pixelFormat, int width, int height, NativeSize stride, HNObjectByReference rhValue);

	private static native int NImageGetWidth(HNObject handle, IntByReference rValue);

	private static native int NImageGetHeight(HNObject handle, IntByReference rValue);

	static {
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageTypeOf(rhValue));
		// The dependents register their own types, so that handles of their types wrap as them.
		registerType(rhValue.getValue(), new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NImage(handle, false);
			}
		}, NGrayscaleImage.class, NRGBImage.class);
	}

	// ==========================================================
	// Public static  Methods
	// ==========================================================

	/**
	 * Creates an image with all pixels zero.
	 * @param pixelFormat Pixel format of the image.
	 * @param width Width in pixels.
	 * @param height Height in pixels.
	 * @param stride Size of a row in bytes, or 0 for packed rows.
	 * @return The new image.
	 */
	public static NImage create(NPixelFormat pixelFormat, int width, int height, int stride) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// A null pixelFormat fails with NullPointerException before the native call.
		NResult.check(NImageCreate(pixelFormat.getValue(), width, height, new NativeSize(stride), rhValue));
		HNObject hValue = rhValue.getValue();
		NImage value = null;
		try {
			value = fromHandle(hValue, NImage.class);
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	// ==========================================================
	// Protected  Constructors
	// ==========================================================

	protected NImage(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	// ==========================================================
	// Public  Methods
	// ==========================================================

	public int getWidth() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageGetWidth(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getHeight() {
		IntByReference rValue = new IntByReference();
		NResult.check(NImageGetHeight(getHandle(), rValue));
		return rValue.getValue();
	}

}
