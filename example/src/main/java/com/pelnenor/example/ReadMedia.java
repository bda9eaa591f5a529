/*
 * Opens the media file given as the only argument, prints its media types and each type's formats,
 * then reads samples through an NMediaReader until a read result holds no buffer or image. If the
 * source has audio, only audio is read and each block's sound level is printed. Otherwise video
 * frames are read, and each frame's mean channel value is printed before and after the frame is
 * inverted in place. Each buffer or image is disposed after use, then the reader, then the source.
 */
package com.pelnenor.example;

import com.pelnenor.images.NGrayscaleImage;
import com.pelnenor.images.NImage;
import com.pelnenor.images.NRGB;
import com.pelnenor.images.NRGBImage;
import com.pelnenor.images.processing.NGIP;
import com.pelnenor.images.processing.NRGBIP;
import com.pelnenor.media.NAudioFormat;
import com.pelnenor.media.NMediaFormat;
import com.pelnenor.media.NMediaReader;
import com.pelnenor.media.NMediaSource;
import com.pelnenor.media.NMediaType;
import com.pelnenor.media.NVideoFormat;
import com.pelnenor.sound.processing.NSoundProc;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Opens the media file named on the command line, prints its formats and reads it: for audio the
 * sound level of each block, for video each frame's size and the mean of its pixels before and
 * after inverting them.
 */
public final class ReadMedia {

	public static void main(String[] args) throws IOException {
		// Exactly one argument is accepted; exit code 2 marks a usage error before any file is
		// opened.
		if (args.length != 1) {
			System.err.println("usage: ReadMedia <file.wav | file.y4m>");
			System.exit(2);
		}
		NMediaSource source = NMediaSource.fromFile(args[0]);
		EnumSet<NMediaType> mediaTypes = source.getMediaType();
		System.out.println(source.getDisplayName() + ": " + mediaTypes);
		for (NMediaType mediaType : mediaTypes) {
			for (NMediaFormat format : source.getFormats(mediaType)) {
				System.out.println("  format " + describe(format));
			}
		}
		// The reader takes every media type the source reported; start must run before the first
		// read call.
		NMediaReader reader = new NMediaReader(source, mediaTypes, false);
		reader.start();
		if (mediaTypes.contains(NMediaType.AUDIO)) {
			// The loop ends when a result carries a null sound buffer, and each iteration fetches
			// the next result only after the current block is printed and disposed.
			for (NMediaReader.ReadResult result = reader.readAudioSample(); result.getSoundBuffer() != null; result = reader.readAudioSample()) {
				System.out.printf("  %6d ms  sound level %.3f%n", result.getTimeStamp(), NSoundProc.getSoundLevel(result.getSoundBuffer()));
				// Each buffer is disposed as soon as its level is printed, so only one block is
				// held at a time.
				result.getSoundBuffer().dispose();
			}
		} else {
			for (NMediaReader.ReadResult result = reader.readVideoSample(); result.getImage() != null; result = reader.readVideoSample()) {
				NImage image = result.getImage();
				// The mean is taken before inverting because invertSame overwrites the pixels;
				// with 8-bit channels the second mean is 255 minus the first, e.g. 100.0 then
				// 155.0.
				double before = mean(image);
				if (image instanceof NRGBImage) {
					NRGBIP.invertSame((NRGBImage) image);
				} else {
					// Any image that is not an NRGBImage is cast to NGrayscaleImage, so a frame of
					// another pixel format would throw ClassCastException here.
					NGIP.invertSame((NGrayscaleImage) image);
				}
				System.out.printf("  %6d ms  %dx%d  mean %.1f, inverted %.1f%n", result.getTimeStamp(), image.getWidth(), image.getHeight(), before, mean(image));
				image.dispose();
			}
		}
		// The reader is disposed before the source it reads from.
		reader.dispose();
		source.dispose();
	}

	/**
	 * Any format that is not an NAudioFormat is cast to NVideoFormat; the frame rate prints as
	 * numerator/denominator, e.g. 30000/1001.
	 */
	private static String describe(NMediaFormat format) {
		if (format instanceof NAudioFormat) {
			NAudioFormat audio = (NAudioFormat) format;
			return String.format("%s, %d channels, %d Hz, %d bits", NAudioFormat.mediaSubtypeToString(audio.getMediaSubtype()),
					audio.getChannelCount(), audio.getSampleRate(), audio.getBitsPerChannel());
		}
		NVideoFormat video = (NVideoFormat) format;
		return String.format("%s, %dx%d, %d/%d frames/s, %s", NVideoFormat.mediaSubtypeToString(video.getMediaSubtype()), video.getWidth(),
				video.getHeight(), video.getFrameRate().getNumerator(), video.getFrameRate().getDenominator(), video.getInterlaceMode());
	}

	/** Mean of all channel values of an 8-bit grayscale or RGB image. */
	private static double mean(NImage image) {
		// The sum is kept in a long because each pixel adds up to 3 * 255 = 765, which would
		// overflow an int past about 2.8 million pixels.
		long sum = 0;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image instanceof NRGBImage) {
					NRGB pixel = ((NRGBImage) image).get(x, y);
					sum += pixel.getRed() + pixel.getGreen() + pixel.getBlue();
				} else {
					// The signed byte is masked to 0..255 and counted three times, so a grayscale
					// pixel weighs the same as an RGB one: gray 200 adds 600, and the division by
					// 3 brings it back to 200.
					sum += 3 * (((NGrayscaleImage) image).get(x, y) & 0xFF);
				}
			}
		}
		// The division is done in double; an image of zero width or height gives 0 / 0.0, which is
		// NaN.
		return sum / (3.0 * image.getWidth() * image.getHeight());
	}

}
