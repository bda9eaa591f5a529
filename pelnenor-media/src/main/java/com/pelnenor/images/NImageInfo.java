/*
 * Registers the native image info type in NObject's factory map, so handles of that type, or of a
 * type derived from it with no registration of its own, wrap as NImageInfo.
 */
package com.pelnenor.images;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;

/**
 * Information about an image file of some format, such as {@link TIFFInfo}.
 */
public class NImageInfo extends NObject {

	private static native int NImageInfoTypeOf(HNObjectByReference rhValue);

	static {
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NImageInfoTypeOf(rhValue));
		registerType(rhValue.getValue(), new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NImageInfo(handle, false);
			}
		});
	}

	/**
	 * Protected so that subclasses can pass their handle through; claimHandle decides whether
	 * dispose releases a reference.
	 */
	protected NImageInfo(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

}
