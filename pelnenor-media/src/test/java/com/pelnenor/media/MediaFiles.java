package com.pelnenor.media;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the WAV and Y4M files the media tests read.
 */
final class MediaFiles {

	/**
	 * Writes a PCM WAV file of 16-bit mono samples.
	 */
	static Path wav(Path file, int sampleRate, short[] samples) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples.length).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(2 * sampleRate).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples.length);
		for (short sample : samples) {
			b.putShort(sample);
		}
		return Files.write(file, b.array());
	}

	/**
	 * Writes a 4:4:4 Y4M file at 25 frames a second; each frame is its Y, Cb and Cr planes.
	 */
	static Path y4m(Path file, int width, int height, String chroma, byte[]... frames) throws IOException {
		StringBuilder header = new StringBuilder("YUV4MPEG2 W" + width + " H" + height + " F25:1 It A4:3 " + chroma + "\n");
		ByteBuffer b = ByteBuffer.allocate(header.length() + frames.length * (6 + frames[0].length));
		b.put(header.toString().getBytes(StandardCharsets.US_ASCII));
		for (byte[] frame : frames) {
			b.put("FRAME\n".getBytes(StandardCharsets.US_ASCII)).put(frame);
		}
		return Files.write(file, b.array());
	}

	private MediaFiles() {
	}

}
