/*
 * Checks NMediaSource against small WAV and Y4M files that the MediaFiles helper writes into a
 * JUnit temporary directory. The tests cover opening by path and by URL, the formats a source
 * lists and which one is current, the errors for unreadable or unsupported input, and device
 * enumeration. Each test writes its file first, opens a source on it, then compares the reported
 * media types, identifiers and formats with what was written. The device test instead writes files
 * at paths taken from an environment variable and reads one sample from each enumerated device
 * through NMediaReader.
 */
package com.pelnenor.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NMediaSourceTest {

	/**
	 * JUnit injects a fresh directory for each test and deletes it afterwards, so files written in
	 * one test never collide with another.
	 */
	@TempDir
	Path dir;

	@Test
	void wavSourceHasOneAudioFormat() throws IOException {
		// 100 zero samples at 8000 Hz; the assertions below expect the helper to have written mono
		// 16-bit PCM.
		Path file = MediaFiles.wav(dir.resolve("tone.wav"), 8000, new short[100]);
		NMediaSource source = NMediaSource.fromFile(file.toString());
		assertEquals(EnumSet.of(NMediaType.AUDIO), source.getMediaType());
		assertEquals(file.toString(), source.getId());
		assertEquals("tone.wav", source.getDisplayName());
		NMediaFormat[] formats = source.getFormats(NMediaType.AUDIO);
		assertEquals(1, formats.length);
		NAudioFormat format = (NAudioFormat) formats[0];
		assertEquals(NAudioFormat.PCM, format.getMediaSubtype());
		assertEquals(1, format.getChannelCount());
		assertEquals(8000, format.getSampleRate());
		assertEquals(16, format.getBitsPerChannel());
		assertTrue(format.isCompatibleWith(source.getCurrentFormat(NMediaType.AUDIO)));
		assertEquals(0, source.getFormats(NMediaType.VIDEO).length);
		assertNull(source.getCurrentFormat(NMediaType.VIDEO));
		// A bare NAudioFormat is not among the listed formats, so setting it is expected to be
		// refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> source.setCurrentFormat(NMediaType.AUDIO, new NAudioFormat()));
		source.dispose();
	}

	@Test
	void y4mSourceListsRgb24AndL8() throws IOException {
		// A 2 by 2 frame with C444 chroma: 12 bytes fill exactly three 2x2 planes.
		Path file = MediaFiles.y4m(dir.resolve("clip.y4m"), 2, 2, "C444", new byte[12]);
		NMediaSource source = NMediaSource.fromFile(file.toString());
		assertEquals(EnumSet.of(NMediaType.VIDEO), source.getMediaType());
		NMediaFormat[] formats = source.getFormats(NMediaType.VIDEO);
		// Two video formats are expected, RGB24 before L8, and the first listed entry is current
		// until setCurrentFormat changes it.
		assertEquals(2, formats.length);
		NVideoFormat rgb = (NVideoFormat) formats[0];
		assertEquals(NVideoFormat.RGB24, rgb.getMediaSubtype());
		assertEquals(NVideoFormat.L8, formats[1].getMediaSubtype());
		assertEquals(2, rgb.getWidth());
		assertEquals(2, rgb.getHeight());
		// Only size and colour space are passed to the helper, so frame rate 25/1, interlacing and
		// the aspect numerator 4 are expected from the header it writes.
		assertEquals(25, rgb.getFrameRate().getNumerator());
		assertEquals(1, rgb.getFrameRate().getDenominator());
		assertEquals(NVideoInterlaceMode.INTERLACED, rgb.getInterlaceMode());
		assertEquals(4, rgb.getPixelAspectRatio().getNumerator());
		assertEquals(NVideoFormat.RGB24, source.getCurrentFormat(NMediaType.VIDEO).getMediaSubtype());
		source.setCurrentFormat(NMediaType.VIDEO, formats[1]);
		assertEquals(NVideoFormat.L8, source.getCurrentFormat(NMediaType.VIDEO).getMediaSubtype());
		// An unlisted format gives IllegalArgumentException, while null gives
		// NullPointerException.
		assertThrows(IllegalArgumentException.class, () -> source.setCurrentFormat(NMediaType.VIDEO, new NVideoFormat()));
		assertThrows(NullPointerException.class, () -> source.setCurrentFormat(NMediaType.VIDEO, null));
		// a grayscale file reads as L8 first
		Path mono = MediaFiles.y4m(dir.resolve("mono.y4m"), 2, 2, "Cmono", new byte[4]);
		// Cmono carries only a luma plane, so 4 bytes fill one 2x2 frame.
		assertEquals(NVideoFormat.L8, NMediaSource.fromFile(mono.toString()).getCurrentFormat(NMediaType.VIDEO).getMediaSubtype());
	}

	@Test
	void urlsOfFiles() throws IOException {
		// toUri percent-encodes the space in the name, so the display name check shows it comes
		// back decoded.
		Path file = MediaFiles.wav(dir.resolve("a b.wav"), 8000, new short[10]);
		URI uri = file.toUri();
		assertEquals("a b.wav", NMediaSource.fromUrl(uri).getDisplayName());
		assertEquals(uri.toString(), NMediaSource.fromUrl(uri.toString()).getId());
		// getRawPath keeps the encoding, and the explicit localhost host is expected to be read as
		// a local file.
		assertEquals(EnumSet.of(NMediaType.AUDIO), NMediaSource.fromUrl("file://localhost" + uri.getRawPath()).getMediaType());
		// Non-file schemes are refused as unsupported, while a string with no scheme is an
		// argument error.
		assertThrows(UnsupportedOperationException.class, () -> NMediaSource.fromUrl("http://localhost/a.wav"));
		assertThrows(IllegalArgumentException.class, () -> NMediaSource.fromUrl("no scheme"));
		// The casts pick between the URI and String overloads, which a bare null could not do.
		assertThrows(NullPointerException.class, () -> NMediaSource.fromUrl((URI) null));
		assertThrows(NullPointerException.class, () -> NMediaSource.fromUrl((String) null));
	}

	@Test
	void filesThatCanNotBeRead() throws IOException {
		// A missing path must give the narrower FileNotFoundException, while content that is
		// neither container, or a Y4M colour space such as C420p10, only needs a general
		// IOException.
		assertThrows(FileNotFoundException.class, () -> NMediaSource.fromFile(dir.resolve("missing.wav").toString()));
		Path text = Files.writeString(dir.resolve("notes.txt"), "neither WAV nor Y4M");
		assertThrows(IOException.class, () -> NMediaSource.fromFile(text.toString()));
		Path y4m = Files.writeString(dir.resolve("deep.y4m"), "YUV4MPEG2 W2 H2 F25:1 C420p10\n");
		assertThrows(IOException.class, () -> NMediaSource.fromFile(y4m.toString()));
		assertThrows(NullPointerException.class, () -> NMediaSource.fromFile(null));
	}

	@Test
	void devicesAreTheFilesNamedInTheEnvironment() throws IOException {
		// NMEDIA_DEVICES, set by the build, names a WAV twice and a Y4M once
		String[] paths = System.getenv("NMEDIA_DEVICES").split(":");
		// Paths are split on colons, so no single path may contain one.
		for (String path : paths) {
			// Parent directories are created because the named paths need not exist yet.
			Files.createDirectories(Paths.get(path).getParent());
			if (path.endsWith(".wav")) {
				// 1600 samples at 8000 Hz is 0.2 seconds of audio for the reader to take a sample
				// from.
				MediaFiles.wav(Paths.get(path), 8000, new short[1600]);
			} else {
				MediaFiles.y4m(Paths.get(path), 2, 2, "C444", new byte[12]);
			}
		}
		// With the WAV named twice, the default drops the repeated path and
		// FLAG_ALLOW_DUPLICATE_DEVICES keeps it.
		assertEquals(1, NMediaSource.enumDevices(EnumSet.of(NMediaType.AUDIO)).length);
		assertEquals(2, NMediaSource.enumDevices(EnumSet.of(NMediaType.AUDIO), NMediaSource.FLAG_ALLOW_DUPLICATE_DEVICES).length);
		NMediaSource[] cameras = NMediaSource.enumDevices(EnumSet.of(NMediaType.VIDEO));
		assertEquals(1, cameras.length);
		NMediaSource[] all = NMediaSource.enumDevices(EnumSet.allOf(NMediaType.class));
		// Devices are expected in environment order with the repeat removed, so the first two
		// entries of the variable must name different files.
		assertArrayEquals(new String[] { paths[0], paths[1] }, new String[] { all[0].getId(), all[1].getId() });
		assertThrows(IllegalArgumentException.class, () -> NMediaSource.enumDevices(EnumSet.noneOf(NMediaType.class)));
		for (NMediaSource device : all) {
			// Each reader asks for all media types of its device.
			NMediaReader reader = new NMediaReader(device, device.getMediaType(), true);
			reader.start();
			assertTrue(reader.isLive());
			// A live reader reports length 0 and refuses seeking with IllegalStateException.
			assertEquals(0, reader.getLength());
			NMediaReader.ReadResult result = device.getMediaType().contains(NMediaType.AUDIO) ? reader.readAudioSample() : reader.readVideoSample();
			// Whichever result the device type yields must be present; the sound buffer is tested
			// first and the image only when it is null.
			assertNotNull(result.getSoundBuffer() != null ? result.getSoundBuffer() : result.getImage());
			assertThrows(IllegalStateException.class, () -> reader.setPosition(0));
		}
	}

}
