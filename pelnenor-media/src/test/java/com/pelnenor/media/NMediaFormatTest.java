/*
 * Tests the audio and video format objects: each reports its media type, keeps the values set on
 * it, rejects out-of-range ones, and compares with another format, while the subtype constants
 * print as names. A last test checks that each format and media class reports its native type by
 * name, and that a new format object wraps as its own subclass.
 */
package com.pelnenor.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnenor.lang.NRational;
import org.junit.jupiter.api.Test;

class NMediaFormatTest {

	@Test
	void audioFormats() {
		NAudioFormat format = new NAudioFormat();
		assertEquals(NMediaType.AUDIO, format.getMediaType());
		// A new audio format starts with the UNKNOWN subtype.
		assertEquals(NAudioFormat.UNKNOWN, format.getMediaSubtype());
		format.setMediaSubtype(NAudioFormat.PCM);
		format.setChannelCount(2);
		format.setSampleRate(44100);
		format.setBitsPerChannel(16);
		assertEquals(NAudioFormat.PCM, format.getMediaSubtype());
		assertEquals(2, format.getChannelCount());
		assertEquals(44100, format.getSampleRate());
		assertEquals(16, format.getBitsPerChannel());
		// A negative bit count is rejected.
		assertThrows(IllegalArgumentException.class, () -> format.setBitsPerChannel(-1));
		NAudioFormat other = new NAudioFormat();
		other.setMediaSubtype(NAudioFormat.PCM);
		other.setChannelCount(2);
		other.setSampleRate(44100);
		other.setBitsPerChannel(16);
		// Formats with the same subtype, channels, rate and bits are compatible, and changing only
		// the sample rate is enough to break it.
		assertTrue(format.isCompatibleWith(other));
		other.setSampleRate(8000);
		assertFalse(format.isCompatibleWith(other));
		// A format of another media type is simply incompatible, but a null one throws.
		assertFalse(format.isCompatibleWith(new NVideoFormat()));
		assertThrows(NullPointerException.class, () -> format.isCompatibleWith(null));
		assertEquals("PCM", NAudioFormat.mediaSubtypeToString(NAudioFormat.PCM));
		assertEquals("FLOAT", NAudioFormat.mediaSubtypeToString(NAudioFormat.FLOAT));
		assertEquals("MP3", NAudioFormat.mediaSubtypeToString(NAudioFormat.MP3));
		assertEquals("AAC", NAudioFormat.mediaSubtypeToString(NAudioFormat.AAC));
		// A subtype value with no name prints as its decimal number.
		assertEquals("7", NAudioFormat.mediaSubtypeToString(7));
	}

	@Test
	void videoFormats() {
		NVideoFormat format = new NVideoFormat();
		assertEquals(NMediaType.VIDEO, format.getMediaType());
		format.setWidth(640);
		format.setHeight(480);
		// 30000/1001 is the rational form of about 29.97 frames a second.
		format.setFrameRate(new NRational(30000, 1001));
		format.setInterlaceMode(NVideoInterlaceMode.PROGRESSIVE);
		format.setPixelAspectRatio(new NRational(4, 3));
		assertEquals(640, format.getWidth());
		assertEquals(480, format.getHeight());
		assertEquals(30000, format.getFrameRate().getNumerator());
		assertEquals(1001, format.getFrameRate().getDenominator());
		assertEquals(NVideoInterlaceMode.PROGRESSIVE, format.getInterlaceMode());
		assertEquals(4, format.getPixelAspectRatio().getNumerator());
		assertEquals(3, format.getPixelAspectRatio().getDenominator());
		// A frame rate with a negative numerator is rejected.
		assertThrows(IllegalArgumentException.class, () -> format.setFrameRate(new NRational(-1, 1)));
		assertEquals("RGB24", NVideoFormat.mediaSubtypeToString(NVideoFormat.RGB24));
		assertEquals("L8", NVideoFormat.mediaSubtypeToString(NVideoFormat.L8));
		assertEquals("H264", NVideoFormat.mediaSubtypeToString(NVideoFormat.H264));
		// The name of DVC keeps its trailing space, so it is four characters long.
		assertEquals("dvc ", NVideoFormat.mediaSubtypeToString(NVideoFormat.DVC));
	}

	@Test
	void nativeTypesReadAsTheirNames() {
		// nativeTypeOf gives an NType, whose toString is the native type name.
		assertEquals("NMediaFormat", NMediaFormat.nativeTypeOf().toString());
		assertEquals("NAudioFormat", NAudioFormat.nativeTypeOf().toString());
		assertEquals("NVideoFormat", NVideoFormat.nativeTypeOf().toString());
		assertEquals("NMediaSource", NMediaSource.nativeTypeOf().toString());
		assertEquals("NMediaReader", NMediaReader.nativeTypeOf().toString());
		// a new format wraps as the subclass of its native type
		assertEquals("NVideoFormat", new NVideoFormat().toString());
	}

}
