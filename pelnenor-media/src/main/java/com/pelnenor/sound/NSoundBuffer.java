/*
 * Wraps a sound sample buffer that lives in the native media library, with calls bound through
 * JNA. Static factories make a buffer in one of three ways: with a given format and sample count,
 * as a copy of raw bytes or of another buffer, or as a wrapper over caller bytes or over part of
 * another buffer. Each factory calls a native constructor, checks the result code with
 * NResult.check, and turns the returned handle into an NSoundBuffer through fromHandle, releasing
 * the handle if that step throws. Instance methods pass this object's handle to native editing,
 * copying, WAV export and property calls. Wrappers keep their source ByteBuffer or NSoundBuffer in
 * a field until dispose clears it.
 */
package com.pelnenor.sound;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.media.NMedia;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A final NObject subclass whose sample data sits behind its native handle; the only Java-side
 * state is the two fields that keep a wrapper's source reachable.
 */
public final class NSoundBuffer extends NObject implements Cloneable {
	// ===========================================================
	// Static fields
	// ===========================================================

	static final int FLAG_ALL_DST = 0xF00;
	static final int FLAG_ALL_SRC = 0xF000;
	/**
	 * Gives the mask 0xFF00; the two masks share no bits, so the OR covers both nibbles at once.
	 */
	static final int FLAG_ALL_DST_AND_SRC = FLAG_ALL_DST | FLAG_ALL_SRC;

	// ===========================================================
	// Static initializer
	// ===========================================================

	static {
		// Binds every native method declared in this class to the media library; it must run
		// before any of them is called, so it comes first in the initializer.
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		// Fetches this type's native type handle; a failing result code makes NResult.check throw,
		// which fails class initialization.
		NResult.check(NSoundBufferTypeOf(rhValue));
		// Registers a factory for this native type, so the NObject handle machinery can build an
		// NSoundBuffer for such a handle, passing false for claimHandle.
		registerType(rhValue.getValue(), new FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NSoundBuffer(handle, false);
			}
		});
	}

	// ===========================================================
	// Private fields
	// ===========================================================

	private NSoundBuffer wrappedSoundBuffer;
	/**
	 * Both fields are set only by the getWrapper factories and cleared in dispose; they hold a
	 * wrapper's source so it stays reachable from Java while this object lives.
	 */
	private ByteBuffer wrappedSamples;

	// ===========================================================
	// Static native methods
	// ===========================================================

	private static native int NSoundBufferTypeOf(HNObjectByReference rhValue);

	/**
	 * Each native entry point returns an int result code that callers pass to NResult.check;
	 * outputs come back through the ByReference arguments.
	 */
	private static native int NSoundBufferCreate(int soundFormat, int sampleRate, int sampleCount, int flags, HNObjectByReference rhValue);
	/**
	 * Its only caller in this class passes useCopy as false.
	 */
	private static native int NSoundBufferCreateWrapper(int soundFormat, int sampleRate, int sampleCount, Buffer samples, NativeSize samplesSize,
			boolean useCopy, int flags, HNObjectByReference rhValue);
	private static native int NSoundBufferCreateWrapperForPart(int soundFormat, int sampleRate, int srcSampleCount, Buffer samples, NativeSize samplesSize,
			int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);
	private static native int NSoundBufferCreateWrapperForSoundBufferPart(HNObject srcSoundBuffer, int sampleIndex, int sampleCount, int flags, HNObjectByReference rhValue);
	private static native int NSoundBufferCreateFromData(int soundFormat, int sampleRate, int sampleCount, Buffer samples, NativeSize samplesSize, int flags,
			HNObjectByReference rhValue);
	private static native int NSoundBufferCreateFromDataPart(int soundFormat, int sampleRate, int srcSampleCount, Buffer samples, NativeSize samplesSize, int sampleIndex,
			int sampleCount, int flags, HNObjectByReference rhValue);
	private static native int NSoundBufferCreateFromSoundBuffer(int soundFormat, HNObject srcSoundBuffer, int flags, HNObjectByReference rhValue);
	private static native int NSoundBufferCreateFromSoundBufferPart(int soundFormat, HNObject srcSoundBuffer, int sampleIndex, int sampleCount, int flags,
			HNObjectByReference rhValue);

	private static native int NSoundBufferAppend(HNObject dstSoundBuffer, HNObject srcSoundBuffer);
	private static native int NSoundBufferAppendData(HNObject soundBuffer, int soundFormat, int sampleRate, int sampleCount, Buffer samples, NativeSize samplesSize,
			int flags);
	private static native int NSoundBufferClear(HNObject soundBuffer);
	private static native int NSoundBufferCopy(HNObject srcSoundBuffer, int sampleIndex, int sampleCount, HNObject dstSoundBuffer, int dstSampleIndex);
	private static native int NSoundBufferCopyTo(HNObject srcSoundBuffer, HNObject dstSoundBuffer, int dstSampleIndex);
	private static native int NSoundBufferCopyToData(HNObject srcSoundBuffer, int dstSoundFormat, int dstSampleCount, Buffer dstSamples, NativeSize dstSamplesSize,
			int dstSampleIndex, int flags);
	private static native int NSoundBufferCrop(HNObject soundBuffer, int sampleIndex, int sampleCount, HNObjectByReference rhValue);
	private static native int NSoundBufferGetSample(HNObject soundBuffer, int sampleIndex, Pointer sample, NativeSize sampleSize);
	private static native int NSoundBufferSetSample(HNObject soundBuffer, int sampleIndex, Pointer sample, NativeSize sampleSize);
	private static native int NSoundBufferGetWavSize(HNObject soundBuffer, NativeSizeByReference rWavSize);
	private static native int NSoundBufferSaveWavToBuffer(HNObject soundBuffer, Buffer buffer, NativeSize bufferSize, int flags, NativeSizeByReference rBytesWritten);

	private static native int NSoundBufferGetSoundFormat(HNObject soundBuffer, IntByReference rValue);
	private static native int NSoundBufferGetSampleRate(HNObject soundBuffer, IntByReference rValue);
	private static native int NSoundBufferGetLength(HNObject soundBuffer, IntByReference rValue);
	private static native int NSoundBufferSetLength(HNObject soundBuffer, int value);
	private static native int NSoundBufferGetCapacity(HNObject soundBuffer, IntByReference rValue);
	private static native int NSoundBufferSetCapacity(HNObject soundBuffer, int value);
	private static native int NSoundBufferGetSize(HNObject soundBuffer, NativeSizeByReference rValue);

	// ===========================================================
	// Public static properties
	// ===========================================================

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferTypeOf(rhValue));
		// Returns the same type handle the static initializer registered, wrapped as an NType with
		// claimHandle false.
		return fromHandle(rhValue.getValue(), false, NType.class);
	}

	// ===========================================================
	// Public static methods
	// ===========================================================

	public static void copy(NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount, NSoundBuffer dstSoundBuffer, int dstSampleIndex, int dstTop) {
		// Only the two buffers are checked here; sampleIndex, sampleCount and dstSampleIndex go
		// straight to the native copy, and a failure surfaces through NResult.check.
		if (srcSoundBuffer == null) {
			throw new IllegalArgumentException("srcSoundBuffer");
		}
		if (dstSoundBuffer == null) {
			throw new IllegalArgumentException("dstSoundBuffer");
		}
		NResult.check(NSoundBufferCopy(srcSoundBuffer.getHandle(), sampleIndex, sampleCount, dstSoundBuffer.getHandle(), dstSampleIndex));
	}

	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples) {
		// Delegates with flags 0.
		return getWrapper(soundFormat, sampleRate, sampleCount, samples, 0);
	}

	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, int flags) {
		// soundFormat itself is not null-checked, so a null format throws NullPointerException at
		// isValid before any native call.
		if (!soundFormat.isValid()) {
			throw new IllegalArgumentException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// slice() passes a view from the buffer's current position to its limit without moving the
		// caller's position, and remaining() gives its byte size; for position 4 and limit 20, the
		// native side gets 16 bytes starting at byte 4.
		NResult.check(NSoundBufferCreateWrapper(soundFormat.getValue(), sampleRate, sampleCount, samples.slice(), new NativeSize(samples.remaining()), false, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		NSoundBuffer value = null;
		// If fromHandle throws, value stays null and the finally block releases the new native
		// reference so it does not leak; on success the returned object owns the reference.
		try {
			value = fromHandle(hValue, NSoundBuffer.class);
			// Keeps the caller's ByteBuffer reachable for as long as the wrapper lives, because
			// the wrapper was created with useCopy false.
			value.wrappedSamples = samples;
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, int sampleIndex, int sampleCount) {
		return getWrapper(soundFormat, sampleRate, srcSampleCount, samples, sampleIndex, sampleCount, 0);
	}

	public static NSoundBuffer getWrapper(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, int sampleIndex, int sampleCount, int flags) {
		if (!soundFormat.isValid()) {
			throw new IllegalArgumentException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native call gets the whole byte range plus srcSampleCount, and sampleIndex and
		// sampleCount pick the part; range checks happen natively and fail through NResult.check.
		NResult.check(NSoundBufferCreateWrapperForPart(soundFormat.getValue(), sampleRate, srcSampleCount, samples.slice(), new NativeSize(samples.remaining()), sampleIndex,
				sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		NSoundBuffer value = null;
		try {
			value = fromHandle(hValue, NSoundBuffer.class);
			// Keeps the source ByteBuffer reachable, as in the whole-buffer overload.
			value.wrappedSamples = samples;
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	public static NSoundBuffer getWrapper(NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount) {
		return getWrapper(srcSoundBuffer, sampleIndex, sampleCount, 0);
	}

	public static NSoundBuffer getWrapper(NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount, int flags) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// srcSoundBuffer is not null-checked here, so null fails with NullPointerException at
		// getHandle.
		NResult.check(NSoundBufferCreateWrapperForSoundBufferPart(srcSoundBuffer.getHandle(), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		NSoundBuffer value = null;
		try {
			value = fromHandle(hValue, NSoundBuffer.class);
			// Holds the source NSoundBuffer so it stays reachable while this wrapper over part of
			// it is alive.
			value.wrappedSoundBuffer = srcSoundBuffer;
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	public static NSoundBuffer create(NSoundFormat soundFormat, int sampleRate, int sampleCount) {
		return create(soundFormat, sampleRate, sampleCount, 0);
	}

	public static NSoundBuffer create(NSoundFormat soundFormat, int sampleRate, int sampleCount, int flags) {
		if (!soundFormat.isValid()) {
			throw new IllegalArgumentException("soundFormat");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// Creates a native buffer for sampleCount samples; no Java memory is attached, so neither
		// wrapped field is set.
		NResult.check(NSoundBufferCreate(soundFormat.getValue(), sampleRate, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		NSoundBuffer value = null;
		try {
			value = fromHandle(hValue, NSoundBuffer.class);
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples) {
		return fromData(soundFormat, sampleRate, sampleCount, samples, 0);
	}

	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, int flags) {
		if (!soundFormat.isValid()) {
			throw new IllegalArgumentException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// Unlike getWrapper, the returned object keeps no reference to the samples ByteBuffer
		// afterwards.
		NResult.check(NSoundBufferCreateFromData(soundFormat.getValue(), sampleRate, sampleCount, samples.slice(), new NativeSize(samples.remaining()), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		NSoundBuffer value = null;
		try {
			value = fromHandle(hValue, NSoundBuffer.class);
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, int sampleIndex, int sampleCount) {
		return fromData(soundFormat, sampleRate, srcSampleCount, samples, sampleIndex, sampleCount, 0);
	}

	public static NSoundBuffer fromData(NSoundFormat soundFormat, int sampleRate, int srcSampleCount, ByteBuffer samples, int sampleIndex, int sampleCount, int flags) {
		if (!soundFormat.isValid()) {
			throw new IllegalArgumentException("soundFormat");
		}
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// Also passes srcSampleCount, sampleIndex and sampleCount so the native side selects the
		// part from the full byte range.
		NResult.check(NSoundBufferCreateFromDataPart(soundFormat.getValue(), sampleRate, srcSampleCount, samples.slice(), new NativeSize(samples.remaining()), sampleIndex,
				sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		NSoundBuffer value = null;
		try {
			value = fromHandle(hValue, NSoundBuffer.class);
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer) {
		return fromSoundBuffer(soundFormat, srcSoundBuffer, 0);
	}

	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer, int flags) {
		if (!soundFormat.isValid()) {
			throw new IllegalArgumentException("soundFormat");
		}
		if (srcSoundBuffer == null) {
			throw new NullPointerException("srcSoundBuffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		// The source buffer is passed by handle only; the result keeps no reference to it.
		NResult.check(NSoundBufferCreateFromSoundBuffer(soundFormat.getValue(), srcSoundBuffer.getHandle(), flags, rhValue));
		HNObject hValue = rhValue.getValue();
		NSoundBuffer value = null;
		try {
			value = fromHandle(hValue, NSoundBuffer.class);
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount) {
		return fromSoundBuffer(soundFormat, srcSoundBuffer, sampleIndex, sampleCount, 0);
	}

	public static NSoundBuffer fromSoundBuffer(NSoundFormat soundFormat, NSoundBuffer srcSoundBuffer, int sampleIndex, int sampleCount, int flags) {
		if (!soundFormat.isValid()) {
			throw new IllegalArgumentException("soundFormat");
		}
		if (srcSoundBuffer == null) {
			throw new NullPointerException("srcSoundBuffer");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NSoundBufferCreateFromSoundBufferPart(soundFormat.getValue(), srcSoundBuffer.getHandle(), sampleIndex, sampleCount, flags, rhValue));
		HNObject hValue = rhValue.getValue();
		NSoundBuffer value = null;
		try {
			value = fromHandle(hValue, NSoundBuffer.class);
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	// ===========================================================
	// Constructor
	// ===========================================================

	private NSoundBuffer(HNObject handle, boolean claimHandle) {
		// Private; in the shown code only the FromHandle callback in the static initializer calls
		// it.
		super(handle, claimHandle);
	}

	// ===========================================================
	// Protected methods
	// ===========================================================

	@Override
	protected void dispose(boolean disposing) {
		// Dropping both references lets a wrapper's source ByteBuffer or NSoundBuffer become
		// collectible once this object is disposed; super.dispose runs after that.
		if (wrappedSoundBuffer != null) {
			wrappedSoundBuffer = null;
		}
		if (wrappedSamples != null) {
			wrappedSamples = null;
		}
		super.dispose(disposing);
	}

	// ===========================================================
	// Public methods
	// ===========================================================

	public void append(NSoundBuffer soundBuffer) {
		if (soundBuffer == null) {
			throw new NullPointerException("soundBuffer");
		}
		// Appends the whole of soundBuffer to this buffer in the native call.
		NResult.check(NSoundBufferAppend(getHandle(), soundBuffer.getHandle()));
	}

	public void append(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples) {
		append(soundFormat, sampleRate, sampleCount, samples, 0);
	}

	public void append(NSoundFormat soundFormat, int sampleRate, int sampleCount, ByteBuffer samples, int flags) {
		// Only samples is null-checked; soundFormat is not validated here, and a null one throws
		// NullPointerException at getValue.
		if (samples == null) {
			throw new NullPointerException("samples");
		}
		// As in the factories, only the bytes from the current position to the limit are passed.
		NResult.check(NSoundBufferAppendData(getHandle(), soundFormat.getValue(), sampleRate, sampleCount, samples.slice(), new NativeSize(samples.remaining()), flags));
	}

	public void clear() {
		NResult.check(NSoundBufferClear(getHandle()));
	}

	public void copyTo(NSoundBuffer dstSoundBuffer, int dstSampleIndex) {
		if (dstSoundBuffer == null) {
			throw new NullPointerException("dstSoundBuffer");
		}
		NResult.check(NSoundBufferCopyTo(getHandle(), dstSoundBuffer.getHandle(), dstSampleIndex));
	}

	public void copyTo(NSoundFormat dstSoundFormat, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex) {
		copyTo(dstSoundFormat, dstSampleCount, dstSamples, dstSampleIndex, 0);
	}

	public void copyTo(NSoundFormat dstSoundFormat, int dstSampleCount, ByteBuffer dstSamples, int dstSampleIndex, int flags) {
		if (dstSamples == null) {
			throw new NullPointerException("dstSamples");
		}
		// The slice shares storage with dstSamples, so writing starts at the caller's current
		// position and the caller's position is not advanced.
		NResult.check(NSoundBufferCopyToData(getHandle(), dstSoundFormat.getValue(), dstSampleCount, dstSamples.slice(), new NativeSize(dstSamples.remaining()), dstSampleIndex, flags));
	}

	public NSoundBuffer crop(int sampleIndex, int sampleCount) {
		HNObjectByReference rhValue = new HNObjectByReference();
		// The native crop returns a new handle through rhValue, and it is wrapped with the same
		// failure cleanup as the factories.
		NResult.check(NSoundBufferCrop(getHandle(), sampleIndex, sampleCount, rhValue));
		HNObject hValue = rhValue.getValue();
		NSoundBuffer value = null;
		try {
			value = fromHandle(hValue, NSoundBuffer.class);
			return value;
		} finally {
			if (value == null) {
				unref(hValue);
			}
		}
	}

	/**
	 * Package-private; flags default to 0.
	 */
	ByteBuffer saveWav() {
		return saveWav(0);
	}

	ByteBuffer saveWav(int flags) {
		boolean ok = false;
		NativeSizeByReference rWavSize = new NativeSizeByReference();
		// The export takes two native steps: the first reports the WAV size in bytes, then a
		// buffer of that size receives the data and the byte count written comes back through
		// rBytesWritten.
		NResult.check(NSoundBufferGetWavSize(getHandle(), rWavSize));
		int wavSize = rWavSize.getValue().intValue();
		NativeSizeByReference rBytesWritten = new NativeSizeByReference();
		// A direct buffer lets the native side write into it in place.
		ByteBuffer buffer = ByteBuffer.allocateDirect(wavSize);
		buffer.limit(wavSize);
		try {
			NResult.check(NSoundBufferSaveWavToBuffer(getHandle(), buffer.slice(), new NativeSize(buffer.remaining()), flags, rBytesWritten));
			int writtenBytes = rBytesWritten.getValue().intValue();
			// position(written) followed by flip() leaves position 0 and limit equal to the bytes
			// written; with wavSize 1044 and 1000 bytes written, the readable range is bytes 0 to
			// 1000.
			buffer.position(writtenBytes);
			buffer.flip();
			ok = true;
		} finally {
			// If the native write fails, the exception propagates and the buffer reference is
			// dropped.
			if (!ok) {
				buffer = null;
			}
		}
		return buffer;
	}

	// ===========================================================
	// Public properties
	// ===========================================================

	public NSoundFormat getSoundFormat() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetSoundFormat(getHandle(), rValue));
		// Each call builds a new NSoundFormat, so an identity comparison with a constant such as
		// MONO_16S is false; the two share only the code.
		return new NSoundFormat(rValue.getValue());
	}

	public int getSampleRate() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetSampleRate(getHandle(), rValue));
		return rValue.getValue();
	}

	public int getLength() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetLength(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setLength(int value) {
		// Length and capacity are read and written through the native object on every call;
		// nothing is cached on the Java side.
		NResult.check(NSoundBufferSetLength(getHandle(), value));
	}

	public int getCapacity() {
		IntByReference rValue = new IntByReference();
		NResult.check(NSoundBufferGetCapacity(getHandle(), rValue));
		return rValue.getValue();
	}

	public void setCapacity(int value) {
		NResult.check(NSoundBufferSetCapacity(getHandle(), value));
	}

	public int getSize() {
		// intValue narrows the native size to int; getLongSize keeps the full value for sizes
		// above Integer.MAX_VALUE.
		return getNativeSize().intValue();
	}

	public long getLongSize() {
		return getNativeSize().longValue();
	}

	public NativeSize getNativeSize() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NSoundBufferGetSize(getHandle(), rValue));
		return rValue.getValue();
	}
}
