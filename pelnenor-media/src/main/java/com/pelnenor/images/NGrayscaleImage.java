/*
 * Wraps native GRAYSCALE_8U images and reads or writes one pixel per native call, passing each
 * result code to NResult.check. The static block registers the native type, so NObject.fromHandle
 * wraps handles of that type, such as those from NImage.create, as NGrayscaleImage.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.ptr.ByteByReference;

/**
 * Image of pixel format {@link NPixelFormat#GRAYSCALE_8U}.
 */
public final class NGrayscaleImage extends NImage {

	/**
	 * Writes the handle of the native type, which becomes the key in NObject's factory map.
	 */
	private static native int NGrayscaleImageTypeOf(HNObjectByReference rhValue);

	private static native int NGrayscaleImageGetPixel(HNObject handle, int x, int y, ByteByReference rValue);

	private static native int NGrayscaleImageSetPixel(HNObject handle, int x, int y, byte value);

	static {
		// The natives must be bound to NMedia's library before the type lookup that follows.
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NGrayscaleImageTypeOf(rhValue));
		registerType(rhValue.getValue(), new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				// The factory's wrapper does not claim the handle; NObject.fromHandle sets the
				// ownership afterwards.
				return new NGrayscaleImage(handle, false);
			}
		});
	}

	// ==========================================================
	// Public  Methods
	// ==========================================================

	public byte get(int x, int y) {
		ByteByReference rValue = new ByteByReference();
		NResult.check(NGrayscaleImageGetPixel(getHandle(), x, y, rValue));
		// The byte is signed; callers mask it with 0xFF to get 0..255.
		return rValue.getValue();
	}

	public void set(int x, int y, byte value) {
		NResult.check(NGrayscaleImageSetPixel(getHandle(), x, y, value));
	}

	// ==========================================================
	// Private  Constructors
	// ==========================================================

	private NGrayscaleImage(HNObject handle, boolean claimHandle) {
		// The constructor is private, so only the registered factory creates instances.
		super(handle, claimHandle);
	}

}
