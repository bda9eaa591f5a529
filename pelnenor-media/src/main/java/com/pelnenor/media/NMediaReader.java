package com.pelnenor.media;

import com.pelnenor.images.NImage;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.sound.NSoundBuffer;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;

/**
 * Enables reading samples from any media source.
 * 
 * @see NMediaSource
 */
public final class NMediaReader extends NObject {

	static {
		Native.register(NMedia.NATIVE_LIBRARY);
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderTypeOf(rhValue));
		registerType(rhValue.getValue(), new FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NMediaReader(handle, false);
			}
		});
	}

	/**
	 * Exactly one of soundBuffer or image is set, depending on the constructor used; the other
	 * stays null. Times are in milliseconds.
	 */
	public final static class ReadResult {

		private NSoundBuffer soundBuffer;
		private NImage image;
		private long timeStamp;
		private long duration;

		private ReadResult(NSoundBuffer soundBuffer, long timeStamp, long duration) {
			this.soundBuffer = soundBuffer;
			this.timeStamp = timeStamp;
			this.duration = duration;
		}

		private ReadResult(NImage image, long timeStamp, long duration) {
			this.image = image;
			this.timeStamp = timeStamp;
			this.duration = duration;
		}

		public NSoundBuffer getSoundBuffer() {
			return soundBuffer;
		}

		public NImage getImage() {
			return image;
		}

		public long getTimeStamp() {
			return timeStamp;
		}

		public long getDuration() {
			return duration;
		}

	}

	private static native int NMediaReaderTypeOf(HNObjectByReference rhType);

	private static native int NMediaReaderCreate(HNObject hSource, int mediaTypes, boolean isLive,
			int flags, HNObjectByReference rhValue);

	private static native int NMediaReaderCreateFromFile(String fileName, int mediaTypes,
			boolean isLive, int flags, HNObjectByReference rhValue);

	private static native int NMediaReaderCreateFromUrl(String url, int mediaTypes,
			boolean isLive, int flags, HNObjectByReference rhValue);

	private static native int NMediaReaderStart(HNObject hMediaReader);

	private static native int NMediaReaderStop(HNObject hMediaReader);

	private static native int NMediaReaderPause(HNObject hMediaReader);

	private static native int NMediaReaderReadAudioSample(HNObject hMediaReader,
			LongByReference rTimeSpan, LongByReference rDuration, HNObjectByReference rhSoundBuffer);

	private static native int NMediaReaderReadAudioSample(HNObject hMediaReader, HNObject hTimeSpan,
			HNObject hDuration, HNObjectByReference rhSoundBuffer);

	private static native int NMediaReaderReadVideoSample(HNObject hMediaReader,
			LongByReference rTimeSpan, LongByReference rDuration, HNObjectByReference rhImage);

	private static native int NMediaReaderReadVideoSample(HNObject hMediaReader, HNObject hTimeSpan,
			HNObject hDuration, HNObjectByReference rhImage);

	private static native int NMediaReaderGetSource(HNObject hMediaReader,
			HNObjectByReference rhValue);

	private static native int NMediaReaderIsLive(HNObject hMediaReader, BooleanByReference rValue);

	private static native int NMediaReaderGetState(HNObject hMediaReader, IntByReference rValue);

	private static native int NMediaReaderGetLength(HNObject hMediaReader, LongByReference rValue);

	private static native int NMediaReaderGetPosition(HNObject hMediaReader, LongByReference rValue);

	private static native int NMediaReaderSetPosition(HNObject hMediaReader, long value);

	/**
	 * Retrieves the most derived type of this class.
	 * 
	 * @return The most derived type.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderTypeOf(rhValue));
		return fromHandle(rhValue.getValue(), false, NType.class);
	}

	/**
	 * A null source fails here with NullPointerException before any native call. The media type
	 * set is passed to the native side as a single int.
	 */
	private static HNObject create(NMediaSource source, EnumSet<NMediaType> mediaTypes,
			boolean isLive, int flags) {
		if (source == null) {
			throw new NullPointerException("source");
		}
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderCreate(source.getHandle(), NMediaType.getValue(mediaTypes),
				isLive, flags, rhValue));
		return rhValue.getValue();
	}

	/**
	 * Unlike the source overload, the result goes through checkIO, which matches the IOException
	 * these constructors declare.
	 */
	private static HNObject create(String fileNameOrUrl, boolean isUrl, EnumSet<NMediaType> mediaTypes,
			boolean isLive, int flags) throws IOException {
		HNObjectByReference rhValue = new HNObjectByReference();
		// isUrl only selects the native entry point; the string is passed on unchanged and is not
		// checked for null here.
		if (isUrl) {
			NResult.checkAll(NResult.checkIO(NResult
					.checkUnchecked(NMediaReaderCreateFromUrl(fileNameOrUrl, NMediaType.getValue(mediaTypes),
							isLive, flags, rhValue))));
		} else {
			NResult.checkAll(NResult
					.checkIO(NResult.checkUnchecked(NMediaReaderCreateFromFile(fileNameOrUrl, NMediaType.getValue(mediaTypes),
							isLive, flags, rhValue))));
		}
		return rhValue.getValue();
	}

	/**
	 * A null URL fails with NullPointerException before any native call.
	 */
	private static String urlToString(URI url) {
		if (url == null) {
			throw new NullPointerException("url");
		}
		return url.toString();
	}

	private NMediaReader(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Creates new instance by using specified media source and enables media streams defined by
	 * {@code NMediaType} values.
	 * 
	 * @param source The source for reading.
	 * @param mediaTypes The media types defined by {@code NMediaType} values.
	 * @param isLive Indicates whether a source is live.
	 * @param flags A set of flags that specify actions on the source.
	 * @see NMediaType
	 */
	public NMediaReader(NMediaSource source, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) {
		this(create(source, mediaTypes, isLive, flags), true);
	}

	/**
	 * Creates new instance by using specified file and enable media streams defined by
	 * {@code NMediaType} values.
	 * 
	 * @param fileName The file name for reading.
	 * @param mediaTypes The media types defined by {@code NMediaType} values.
	 * @param isLive Indicates whether a reader is live.
	 * @param flags A set of flags that specify actions on the source.
	 * @throws IOException If the file cannot be opened.
	 * @see NMediaType
	 */
	public NMediaReader(String fileName, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) throws IOException {
		this(create(fileName, false, mediaTypes, isLive, flags), true);
	}

	/**
	 * Creates new instance by using specified URL and enable media streams defined by
	 * {@code NMediaType} values.
	 * 
	 * @param url The URL for reading.
	 * @param mediaTypes The media types defined by {@code NMediaType} values.
	 * @param isLive Indicates whether a source is live.
	 * @param flags A set of flags that specify actions on the source.
	 * @throws IOException If the URL cannot be opened.
	 * @see NMediaType
	 */
	public NMediaReader(URI url, EnumSet<NMediaType> mediaTypes, boolean isLive, int flags) throws IOException {
		this(create(urlToString(url), true, mediaTypes, isLive, flags), true);
	}

	/**
	 * Creates new instance by using specified file or URL and enable media streams defined by
	 * {@code NMediaType} values.
	 * 
	 * @param fileNameOrUrl The file name or URL for reading
	 * @param isUrl Indicates whether the string must be parsed as URL or treat it as file name.
	 * @param mediaTypes The media types defined by {@code NMediaType} values.
	 * @param isLive Indicates whether a source is live.
	 * @param flags A set of flags that specify actions on the source.
	 * @throws IOException If the file or URL cannot be opened.
	 * @see NMediaType
	 */
	public NMediaReader(String fileNameOrUrl, EnumSet<NMediaType> mediaTypes, boolean isLive, boolean isUrl, int flags)
			throws IOException {
		// The public signature takes isLive before isUrl, but create takes isUrl first. Swapping
		// two booleans here still compiles.
		this(create(fileNameOrUrl, isUrl, mediaTypes, isLive, flags), true);
	}

	/**
	 * Creates new instance by using specified media source and enables media streams defined by
	 * {@code NMediaType} values.
	 * 
	 * @param source The source for reading.
	 * @param mediaTypes The media types defined by {@code NMediaType} values.
	 * @param isLive Indicates whether a source is live.
	 * @see NMediaType
	 */
	public NMediaReader(NMediaSource source, EnumSet<NMediaType> mediaTypes, boolean isLive) {
		// Overloads without a flags argument pass 0.
		this(create(source, mediaTypes, isLive, 0), true);
	}

	/**
	 * Creates new instance by using specified file and enable media streams defined by
	 * {@code NMediaType} values.
	 * 
	 * @param fileName The file name for reading.
	 * @param mediaTypes The media types defined by {@code NMediaType} values.
	 * @param isLive Indicates whether a reader is live.
	 * @throws IOException If the file cannot be opened.
	 * @see NMediaType
	 */
	public NMediaReader(String fileName, EnumSet<NMediaType> mediaTypes, boolean isLive) throws IOException {
		this(create(fileName, false, mediaTypes, isLive, 0), true);
	}

	/**
	 * Creates new instance by using specified URL and enable media streams defined by
	 * {@code NMediaType} values.
	 * 
	 * @param url The URL for reading.
	 * @param mediaTypes The media types defined by {@code NMediaType} values.
	 * @param isLive Indicates whether a source is live.
	 * @throws IOException If the URL cannot be opened.
	 * @see NMediaType
	 */
	public NMediaReader(URI url, EnumSet<NMediaType> mediaTypes, boolean isLive) throws IOException {
		this(create(urlToString(url), true, mediaTypes, isLive, 0), true);
	}

	/**
	 * Creates new instance by using specified file or URL and enable media streams defined by
	 * {@code NMediaType} values.
	 * 
	 * @param fileNameOrUrl The file name or URL for reading.
	 * @param isUrl Indicates whether the string must be parsed as URL or treat it as file name.
	 * @param mediaTypes The media types defined by {@code NMediaType} values.
	 * @param isLive Indicates whether a source is live.
	 * @throws IOException If the file or URL cannot be opened.
	 * @see NMediaType
	 */
	public NMediaReader(String fileNameOrUrl, EnumSet<NMediaType> mediaTypes, boolean isLive, boolean isUrl) throws IOException {
		this(create(fileNameOrUrl, isUrl, mediaTypes, isLive, 0), true);
	}

	/**
	 * Starts sample reading.
	 */
	public void start() {
		NResult.check(NMediaReaderStart(getHandle()));
	}

	/**
	 * Stops sample reading.
	 */
	public void stop() {
		NResult.check(NMediaReaderStop(getHandle()));
	}

	/**
	 * Pauses sample reading.
	 */
	public void pause() {
		NResult.check(NMediaReaderPause(getHandle()));
	}

	/**
	 * Reads next audio sample.
	 * 
	 * @return The {@code ReadResult} containing audio buffer sample.
	 * @see ReadResult
	 * @see NSoundBuffer
	 */
	public ReadResult readAudioSample() {
		HNObjectByReference rhSoundBuffer = new HNObjectByReference();
		LongByReference rTimeSpan = new LongByReference();
		LongByReference rDuration = new LongByReference();
		// Native times are in 100-nanosecond units. Dividing by 10000 gives milliseconds,
		// truncated: 15_000_000 becomes 1500 and 12_345 becomes 1.
		NResult.check(NMediaReaderReadAudioSample(getHandle(), rTimeSpan, rDuration, rhSoundBuffer));

		HNObject hSoundBuffer = rhSoundBuffer.getValue();
		NSoundBuffer soundBuffer = null;
		ReadResult result = null;
		// If wrapping or building the result throws, the finally block releases the handle, or its
		// wrapper if one was created. On success, ownership passes to the returned ReadResult.
		try {
			// Reads the same handle as hSoundBuffer.
			soundBuffer = fromHandle(rhSoundBuffer.getValue(), NSoundBuffer.class);
			result = new ReadResult(soundBuffer, rTimeSpan.getValue() / 10000, rDuration.getValue() / 10000);
		} finally {
			if (result == null) {
				unrefOrDispose(hSoundBuffer, soundBuffer);
			}
		}
		return result;
	}

	/**
	 * Reads next video sample.
	 * 
	 * @return The {@code ReadResult} containing video sample image buffer.
	 * @see ReadResult
	 * @see NImage
	 */
	public ReadResult readVideoSample() {
		HNObjectByReference rhImage = new HNObjectByReference();
		LongByReference rTimeSpan = new LongByReference();
		LongByReference rDuration = new LongByReference();
		// Follows the same unit conversion and cleanup rules as readAudioSample.
		NResult.check(NMediaReaderReadVideoSample(getHandle(), rTimeSpan, rDuration, rhImage));
		HNObject hImage = rhImage.getValue();
		NImage image = null;
		ReadResult result = null;
		try {
			image = fromHandle(rhImage.getValue(), NImage.class);
			result = new ReadResult(image, rTimeSpan.getValue() / 10000, rDuration.getValue() / 10000);
		} finally {
			if (result == null) {
				unrefOrDispose(hImage, image);
			}
		}
		return result;
	}

	/** 
	 * Gets associated media source.
	 * 
	 * @return Associated media source.
	 */
	public NMediaSource getSource() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NMediaReaderGetSource(getHandle(), rhValue));
		// false means the returned wrapper does not add a reference to the handle it receives.
		return fromHandle(rhValue.getValue(), false, NMediaSource.class);
	}

	/**
	 * Indicates whether source is live.
	 * @return <code>true</code> if media reader source is live.
	 */
	public boolean isLive() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NMediaReaderIsLive(getHandle(), rValue));
		return rValue.getValue();
	}

	/** 
	 * Gets current media state.
	 * 
	 * @return Current state.
	 * @see NMediaState
	 */
	public NMediaState getState() {
		IntByReference rValue = new IntByReference();
		NResult.check(NMediaReaderGetState(getHandle(), rValue));
		return NMediaState.get(rValue.getValue());
	}

	/**
	 * Gets media length in milliseconds.
	 * 
	 * @return Media length in milliseconds.
	 */
	public long getLength() {
		LongByReference rValue = new LongByReference();
		NResult.check(NMediaReaderGetLength(getHandle(), rValue));
		// 100-nanosecond units to milliseconds, truncated; for example, 9_999 native units read as
		// 0.
		return rValue.getValue() / 10000;
	}

	/**
	 * Gets current media position in milliseconds.
	 * 
	 * @return Media position in milliseconds.
	 */
	public long getPosition() {
		LongByReference rValue = new LongByReference();
		NResult.check(NMediaReaderGetPosition(getHandle(), rValue));
		return rValue.getValue() / 10000;
	}

	/**
	 * Sets current media position in milliseconds.
	 * 
	 * @param value Media position in milliseconds to set.
	 */
	public void setPosition(long value) {
		// Zero is allowed; only negative positions are rejected before the native call.
		if (value < 0L) {
			throw new IllegalArgumentException("value is less than zero");
		}
		// Converts milliseconds to 100-nanosecond units, so setPosition(1500) sends 15_000_000.
		// Values above Long.MAX_VALUE / 10000 wrap when multiplied.
		NResult.check(NMediaReaderSetPosition(getHandle(), value * 10000L));
	}

}
