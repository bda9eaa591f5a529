/*
 * Reads WAV and Y4M files made by MediaFiles through NMediaReader. It checks that a reader only
 * reads while running, that audio comes back in blocks whose time stamps, durations and length are
 * in milliseconds, that video frames decode to RGB or grayscale images depending on the current
 * format, and that every constructor reaches the same source.
 */
package com.pelnenor.media;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NRGB;
import com.pelnenor.images.NRGBImage;
import com.pelnenor.sound.NSoundBuffer;
import com.pelnenor.sound.NSoundFormat;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Path;
import java.util.EnumSet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NMediaReaderTest {

	/**
	 * These sets choose which streams a reader opens.
	 */
	private static final EnumSet<NMediaType> AUDIO = EnumSet.of(NMediaType.AUDIO);
	private static final EnumSet<NMediaType> VIDEO = EnumSet.of(NMediaType.VIDEO);

	/**
	 * JUnit gives each test a fresh directory, so the generated files don't clash.
	 */
	@TempDir
	Path dir;

	@Test
	void audioComesBackInTenthsOfASecond() throws IOException {
		// Sample i is i × 13 − 16000, from −16000 up to 16487, so every sample differs and blocks
		// read out of order would fail.
		short[] samples = new short[2500];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) (i * 13 - 16000);
		}
		Path file = MediaFiles.wav(dir.resolve("ramp.wav"), 8000, samples);
		NMediaReader reader = new NMediaReader(file.toString(), AUDIO, false);
		// A new reader is STOPPED and refuses reads until start.
		assertEquals(NMediaState.STOPPED, reader.getState());
		assertThrows(IllegalStateException.class, reader::readAudioSample);
		reader.start();
		assertEquals(NMediaState.RUNNING, reader.getState());
		// 2500 samples at 8000 Hz last 312.5 ms, reported as 312.
		assertEquals(312, reader.getLength());
		// A reader opened for audio only refuses video reads.
		assertThrows(IllegalStateException.class, reader::readVideoSample);
		// Blocks of 100 ms hold 800 samples; the last holds the 2500 − 2400 = 100 left, 12.5 ms,
		// reported as 12.
		long[] timeStamps = { 0, 100, 200, 300 };
		long[] durations = { 100, 100, 100, 12 };
		int read = 0;
		for (int block = 0; block < timeStamps.length; block++) {
			NMediaReader.ReadResult result = reader.readAudioSample();
			assertEquals(timeStamps[block], result.getTimeStamp());
			assertEquals(durations[block], result.getDuration());
			read = assertSamples(result.getSoundBuffer(), samples, read);
		}
		// Together the blocks return every sample, in order.
		assertEquals(samples.length, read);
		// Past the end, the read gives a null buffer rather than throwing.
		assertNull(reader.readAudioSample().getSoundBuffer());
		reader.setPosition(200);
		assertEquals(200, reader.getPosition());
		// 200 ms at 8000 Hz is sample 1600, where the read must resume.
		assertSamples(reader.readAudioSample().getSoundBuffer(), samples, 1600);
		reader.pause();
		assertEquals(NMediaState.PAUSED, reader.getState());
		assertThrows(IllegalStateException.class, reader::readAudioSample);
		reader.stop();
		// stop rewinds the position to 0.
		assertEquals(0, reader.getPosition());
		// 400 ms lies past the 312 ms length.
		assertThrows(IndexOutOfBoundsException.class, () -> reader.setPosition(400));
	}

	/** Checks that a buffer holds the samples from index on, and gives the index after them. */
	private static int assertSamples(NSoundBuffer buffer, short[] samples, int index) {
		// Every block keeps the file's mono 16-bit format and 8000 Hz rate.
		assertEquals(NSoundFormat.MONO_16S, buffer.getSoundFormat());
		assertEquals(8000, buffer.getSampleRate());
		// getSize is in bytes; copyTo writes the samples as little-endian shorts, 2 bytes each,
		// read back at 2 × i.
		ByteBuffer bytes = ByteBuffer.allocateDirect(buffer.getSize()).order(ByteOrder.LITTLE_ENDIAN);
		buffer.copyTo(NSoundFormat.MONO_16S, buffer.getLength(), bytes, 0);
		for (int i = 0; i < buffer.getLength(); i++) {
			assertEquals(samples[index++], bytes.getShort(2 * i));
		}
		return index;
	}

	@Test
	void videoComesBackFrameByFrame() throws IOException {
		// 2x1 pixels: one red pixel (Y 76, Cb 85, Cr 255) and one gray (Y 200), then a dark frame
		byte[] first = { 76, (byte) 200, 85, (byte) 128, (byte) 255, (byte) 128 };
		byte[] second = { 10, 20, (byte) 128, (byte) 128, (byte) 128, (byte) 128 };
		Path file = MediaFiles.y4m(dir.resolve("clip.y4m"), 2, 1, "C444", first, second);
		NMediaReader reader = new NMediaReader(file.toString(), VIDEO, false);
		reader.start();
		// Two frames at 25 frames a second last 40 ms each, 80 ms in all.
		assertEquals(80, reader.getLength());
		NMediaReader.ReadResult result = reader.readVideoSample();
		assertEquals(0, result.getTimeStamp());
		assertEquals(40, result.getDuration());
		// With the first format current, the frames come back as RGB images.
		NRGBImage image = assertInstanceOf(NRGBImage.class, result.getImage());
		NRGB red = image.get(0, 0);
		assertArrayEquals(new int[] { 254, 0, 0 }, new int[] { red.getRed(), red.getGreen(), red.getBlue() });
		// The gray pixel has Y 200 and neutral chroma, so its green is 200.
		assertEquals(200, image.get(1, 0).getGreen());
		assertEquals(40, reader.readVideoSample().getTimeStamp());
		// After both frames, the third read gives a null image.
		assertNull(reader.readVideoSample().getImage());
		// with L8 current, the frames come as the Y plane
		NMediaSource source = reader.getSource();
		source.setCurrentFormat(NMediaType.VIDEO, source.getFormats(NMediaType.VIDEO)[1]);
		// Seeking back to 40 ms re-reads the second frame in the new format; its Y plane is 10,
		// 20, so pixel (1, 0) reads 20.
		reader.setPosition(40);
		NGrayscaleImage gray = assertInstanceOf(NGrayscaleImage.class, reader.readVideoSample().getImage());
		assertEquals(20, gray.get(1, 0));
	}

	@Test
	void everyConstructorReadsTheSameSource() throws IOException {
		// Eight silent samples at 8000 Hz, shorter than one block.
		Path file = MediaFiles.wav(dir.resolve("tone.wav"), 8000, new short[8]);
		URI url = file.toUri();
		NMediaSource source = NMediaSource.fromFile(file.toString());
		// The readers cover every constructor: from a source, a path, a URI and a URL string, with
		// and without a trailing 0 or an extra flag.
		NMediaReader[] readers = {
			new NMediaReader(source, AUDIO, false),
			new NMediaReader(source, AUDIO, false, 0),
			new NMediaReader(file.toString(), AUDIO, false),
			new NMediaReader(file.toString(), AUDIO, false, 0),
			new NMediaReader(url, AUDIO, false),
			new NMediaReader(url, AUDIO, false, 0),
			new NMediaReader(url.toString(), AUDIO, false, true),
			new NMediaReader(file.toString(), AUDIO, true, false, 0),
		};
		for (NMediaReader reader : readers) {
			reader.start();
			// Each reader returns all 8 samples in its first block.
			assertEquals(8, reader.readAudioSample().getSoundBuffer().getLength());
		}
		// A reader built on a source keeps that source's handle.
		assertEquals(source.getHandle(), readers[0].getSource().getHandle());
		// A source opened from a URL string keeps that string as its id.
		assertEquals(url.toString(), readers[6].getSource().getId());
		// The reader made with true as its third argument reports a length of 0, though it read
		// the same 8 samples.
		assertEquals(0, readers[7].getLength());
		assertThrows(NullPointerException.class, () -> new NMediaReader((NMediaSource) null, AUDIO, false));
		assertThrows(NullPointerException.class, () -> new NMediaReader((URI) null, AUDIO, false));
		// An empty set of media types is rejected.
		assertThrows(IllegalArgumentException.class, () -> new NMediaReader(source, EnumSet.noneOf(NMediaType.class), false));
		// A missing file surfaces as the checked FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> new NMediaReader(dir.resolve("none.wav").toString(), AUDIO, false));
		// a reader made for video only can't read the audio of its source
		NMediaReader videoReader = new NMediaReader(source, VIDEO, false);
		videoReader.start();
		assertThrows(IllegalStateException.class, videoReader::readAudioSample);
	}

}
