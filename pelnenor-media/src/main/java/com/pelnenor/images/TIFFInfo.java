/*
 * Registers the native TIFF info type with a factory at class load, so handles of that type are
 * wrapped as TIFFInfo objects with claimHandle false, and nativeTypeOf returns the same type
 * handle as an NType.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

public class TIFFInfo extends NImageInfo {

	private static native int TiffInfoTypeOf(HNObjectByReference rhValue);

	static {
		// Binding must come first, since TiffInfoTypeOf below is one of the natives it registers.
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(TiffInfoTypeOf(rhValue));
		registerType(rhValue.getValue(), new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new TIFFInfo(handle, false);
			}
		});
	}

	// ==========================================================
	// Public static  Methods
	// ==========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(TiffInfoTypeOf(rhValue));
		// Queries the type handle afresh on each call, as the static block does, rather than
		// keeping it.
		return fromHandle(rhValue.getValue(), false, NType.class);
	}


	// ==========================================================
	// Private  Constructors
	// ==========================================================

	private TIFFInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
