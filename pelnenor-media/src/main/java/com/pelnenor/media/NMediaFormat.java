package com.pelnenor.media;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;

/**
 * Base media format class.
 * 
 * @see NAudioFormat
 * @see NVideoFormat
 */
public class NMediaFormat extends NObject implements Cloneable {

	static {
		// Must come before the NMediaFormatTypeOf call, which needs the natives bound.
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaFormatTypeOf(rhValue));
		// Handles of the base media format type wrap as NMediaFormat without adding a reference.
		// The two subclasses are named alongside it.
		registerType(rhValue.getValue(), new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMediaFormat(handle, false);
			}
		}, new Class<?>[] { NAudioFormat.class, NVideoFormat.class });
	}

	private static native int NMediaFormatTypeOf(HNObjectByReference rhType);

	private static native int NMediaFormatGetMediaType(HNObject mediaFormat, IntByReference rValue);

	private static native int NMediaFormatGetMediaSubtype(HNObject mediaFormat, IntByReference rValue);

	private static native int NMediaFormatSetMediaSubtype(HNObject mediaFormat, int value);

	private static native int NMediaFormatIsCompatibleWith(HNObject mediaFormat, HNObject targetFormat,
			BooleanByReference rResult);

	/**
	 * Retrieves the most derived type of this class.
	 * 
	 * @return The most derived type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaFormatTypeOf(rhValue));
		return fromHandle(rhValue.getValue(), false, NType.class);
	}

	/**
	 * Package-private, so only classes in this package can construct or subclass it.
	 */
	NMediaFormat(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Determines whether format is compatible with another format.
	 * 
	 * @param format Another format.
	 * @return <code>true</code> if compatible.
	 */
	public final boolean isCompatibleWith(NMediaFormat format) {
		BooleanByReference rResult = new BooleanByReference();
		NResult.check(NMediaFormatIsCompatibleWith(getHandle(), toHandle(format), rResult));
		return rResult.getValue();
	}

	/**
	 * Gets value from {@code NMediaType} that specifies the type of format.
	 * 
	 * @return media type.
	 */
	public final NMediaType getMediaType() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaFormatGetMediaType(getHandle(), rValue));
		return NMediaType.get(rValue.getValue());
	}

	/**
	 * Gets a value that specifies the format subtype.
	 * 
	 * @return media subtype.
	 * @see NAudioFormat
	 * @see NVideoFormat
	 */
	public final int getMediaSubtype() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaFormatGetMediaSubtype(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * Sets a value that specifies the format subtype.
	 * 
	 * @param value The media subtype to set.
	 * @see NAudioFormat
	 * @see NVideoFormat
	 */
	public final void setMediaSubtype(int value) {
		// Only negative subtypes are rejected here. All subtype constants in NAudioFormat are
		// non-negative.
		if (value < 0) {
			throw new IllegalArgumentException("value is less than zero");
		}
		NResult.check(NMediaFormatSetMediaSubtype(getHandle(), value));
	}

}
