/*
 * Checks NSoundBuffer: creating, copying from and wrapping raw native-order bytes, converting
 * between sample formats, cropping and copying ranges, appending, the length and capacity rules,
 * and WAV output. The private helpers build byte buffers of 16-bit or float samples and read a
 * buffer's samples back through copyTo, so most assertions compare plain arrays. Sample counts
 * here are frames: a stereo frame holds two channel values, which sets the byte sizes the tests
 * expect.
 */
package com.pelnenor.sound;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import org.junit.jupiter.api.Test;

class NSoundBufferTest {

	/**
	 * All test data uses native order, the same order the short and float views below read with.
	 */
	private static ByteBuffer allocate(int size, boolean direct) {
		return (direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size)).order(ByteOrder.nativeOrder());
	}

	private static ByteBuffer shorts(int... values) {
		ByteBuffer data = allocate(2 * values.length, false);
		for (int value : values) {
			data.putShort((short) value);
		}
		// flip sets the limit to the bytes written and rewinds to 0, since each putShort advanced
		// the position.
		return data.flip();
	}

	private static ByteBuffer floats(float... values) {
		ByteBuffer data = allocate(4 * values.length, false);
		// Writing through the float view leaves the byte buffer's own position at 0 and its limit
		// at capacity, so no flip is needed.
		data.asFloatBuffer().put(values);
		return data;
	}

	private static ByteBuffer samplesOf(NSoundBuffer buffer) {
		// getSize is the byte size of the current length; the views below read from position 0, so
		// copyTo is expected to leave the position there.
		ByteBuffer samples = allocate(buffer.getSize(), false);
		buffer.copyTo(buffer.getSoundFormat(), buffer.getLength(), samples, 0);
		return samples;
	}

	private static short[] shortsOf(NSoundBuffer buffer) {
		ShortBuffer samples = samplesOf(buffer).asShortBuffer();
		short[] values = new short[samples.remaining()];
		samples.get(values);
		return values;
	}

	private static float[] floatsOf(NSoundBuffer buffer) {
		FloatBuffer samples = samplesOf(buffer).asFloatBuffer();
		float[] values = new float[samples.remaining()];
		samples.get(values);
		return values;
	}

	@Test
	void createMakesZeroedSamples() {
		assertEquals("NSoundBuffer", NSoundBuffer.nativeTypeOf().toString());
		// STEREO_16S with 3 frames is 3 × 2 channels × 2 bytes = 12 bytes, read back as 6 zero
		// shorts.
		NSoundBuffer buffer = NSoundBuffer.create(NSoundFormat.STEREO_16S, 8000, 3);
		assertEquals(NSoundFormat.STEREO_16S, buffer.getSoundFormat());
		assertEquals(8000, buffer.getSampleRate());
		assertEquals(3, buffer.getLength());
		assertEquals(3, buffer.getCapacity());
		assertEquals(12, buffer.getSize());
		assertArrayEquals(new short[6], shortsOf(buffer));
		// An undefined format, a zero rate and a negative length are all argument errors.
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.create(NSoundFormat.UNDEFINED, 8000, 1));
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.create(NSoundFormat.MONO_8U, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.create(NSoundFormat.MONO_8U, 8000, -1));
	}

	@Test
	void fromDataCopiesTheWholeOrAPart() {
		// Position 2 skips the first short, 9, so the 4 samples start at 1.
		ByteBuffer data = shorts(9, 1, 2, 3, 4).position(2);
		NSoundBuffer whole = NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 4, data);
		// Offset 1 and count 2 select the values 2 and 3 inside the 4-sample region.
		NSoundBuffer part = NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 4, data, 1, 2);
		// Byte 4 is the short holding 2; both buffers keep the old value, showing fromData copies.
		data.putShort(4, (short) 7);
		assertArrayEquals(new short[] {1, 2, 3, 4}, shortsOf(whole));
		assertArrayEquals(new short[] {2, 3}, shortsOf(part));
		// too few bytes for the count, a part past the end or before the start, no data
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 5, data));
		assertThrows(IndexOutOfBoundsException.class, () -> NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 4, data, 3, 2));
		assertThrows(IndexOutOfBoundsException.class, () -> NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 4, data, -1, 1));
		assertThrows(NullPointerException.class, () -> NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 1, null));
	}

	@Test
	void wrappersShareTheMemoryTheyWrapAndCannotGrow() {
		// 10 direct bytes from position 2 leave 8 bytes, the 4 samples every wrapper here views.
		ByteBuffer data = allocate(10, true).position(2);
		NSoundBuffer whole = NSoundBuffer.getWrapper(NSoundFormat.MONO_16S, 8000, 4, data);
		NSoundBuffer part = NSoundBuffer.getWrapper(NSoundFormat.MONO_16S, 8000, 4, data, 1, 2);
		// inner views samples 2 and 3 of whole, that is bytes 6 to 9 of data.
		NSoundBuffer inner = NSoundBuffer.getWrapper(whole, 2, 2);
		// Byte 4 is sample 1 of whole and sample 0 of part, so both see the 7.
		data.putShort(4, (short) 7);
		// The 5 goes into sample 1 of inner, which is sample 3 of whole and bytes 8 to 9 of data.
		NSoundBuffer.copy(NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 1, shorts(5)), 0, 1, inner, 1, 0);
		assertArrayEquals(new short[] {0, 7, 0, 5}, shortsOf(whole));
		assertArrayEquals(new short[] {7, 0}, shortsOf(part));
		assertEquals(5, data.getShort(8));
		// Wrappers have a fixed capacity: growing or appending is a state error, not an argument
		// error.
		assertThrows(IllegalStateException.class, () -> part.setCapacity(3));
		assertThrows(IllegalStateException.class, () -> whole.append(inner));
		// Offset plus count must fit the wrapped length: 3 + 2 and 4 + 1 both exceed 4.
		assertThrows(IndexOutOfBoundsException.class, () -> NSoundBuffer.getWrapper(whole, 3, 2));
		assertThrows(IndexOutOfBoundsException.class, () -> NSoundBuffer.getWrapper(NSoundFormat.MONO_16S, 8000, 4, data, 4, 1));
		assertThrows(NullPointerException.class, () -> NSoundBuffer.getWrapper(null, 0, 0));
		// a part wrapper keeps its source alive
		NSoundBuffer source = NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 8, shorts(1, 2, 3, 4, 5, 6, 7, 8));
		NSoundBuffer view = NSoundBuffer.getWrapper(source, 0, 8);
		source.dispose();
		assertArrayEquals(new short[] {1, 2, 3, 4, 5, 6, 7, 8}, shortsOf(view));
	}

	@Test
	void fromSoundBufferConvertsBetweenFormats() {
		// -32768, 16384 and 32767 divided by 32768 give -1, 0.5 and 32767/32768.
		NSoundBuffer mono = NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 3, shorts(-32768, 16384, 32767));
		// Mono to stereo copies each value into both channels and keeps the rate.
		NSoundBuffer stereo = NSoundBuffer.fromSoundBuffer(NSoundFormat.STEREO_32F, mono);
		assertEquals(8000, stereo.getSampleRate());
		float top = 32767 / 32768f;
		assertArrayEquals(new float[] {-1, -1, 0.5f, 0.5f, top, top}, floatsOf(stereo));
		// Averaging two equal channels and scaling by 32768 restores the original shorts exactly.
		assertArrayEquals(new short[] {-32768, 16384, 32767}, shortsOf(NSoundBuffer.fromSoundBuffer(NSoundFormat.MONO_16S, stereo)));
		// Offset 1 and count 1 convert only the middle frame.
		assertArrayEquals(new short[] {16384}, shortsOf(NSoundBuffer.fromSoundBuffer(NSoundFormat.MONO_16S, stereo, 1, 1)));
		// stereo to mono averages; integers are rounded, clamped, and 8-bit unsigned is offset
		NSoundBuffer wide = NSoundBuffer.fromData(NSoundFormat.STEREO_32F, 8000, 3, floats(1, 0, -2, -2, 3 / 65536f, 3 / 65536f));
		// The averages 0.5, -2 and 3/65536 scale to 16384, to -65536 clamped to -32768, and to 1.5
		// rounded to 2.
		assertArrayEquals(new short[] {16384, -32768, 2}, shortsOf(NSoundBuffer.fromSoundBuffer(NSoundFormat.MONO_16S, wide)));
		// 8-bit unsigned scales by 128 and adds 128: 64 + 128 = 192, -256 clamps to -128 giving 0,
		// and 0.006 rounds to 0 giving 128. array() works because samplesOf uses a heap buffer.
		assertArrayEquals(new byte[] {(byte) 192, 0, (byte) 128}, samplesOf(NSoundBuffer.fromSoundBuffer(NSoundFormat.MONO_8U, wide)).array());
		// 2 + 2 exceeds the 3 frames of mono.
		assertThrows(IndexOutOfBoundsException.class, () -> NSoundBuffer.fromSoundBuffer(NSoundFormat.MONO_16S, mono, 2, 2));
		assertThrows(NullPointerException.class, () -> NSoundBuffer.fromSoundBuffer(NSoundFormat.MONO_16S, null));
	}

	@Test
	void cropAndCopiesWriteTheRange() {
		NSoundBuffer src = NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 4, shorts(1, 2, 3, 4));
		// crop(1, 2) takes 2 samples from index 1 and keeps the source format.
		NSoundBuffer crop = src.crop(1, 2);
		assertEquals(NSoundFormat.MONO_16S, crop.getSoundFormat());
		assertArrayEquals(new short[] {2, 3}, shortsOf(crop));
		NSoundBuffer dst = NSoundBuffer.create(NSoundFormat.MONO_16S, 8000, 5);
		// Copies samples 2 and 3, values 3 and 4, to the start of dst.
		NSoundBuffer.copy(src, 2, 2, dst, 0, 0);
		// Writes the cropped 2 and 3 at index 3, filling dst up to its length of 5.
		crop.copyTo(dst, 3);
		assertArrayEquals(new short[] {3, 4, 0, 2, 3}, shortsOf(dst));
		// Position 2 leaves 10 bytes, five samples, as the destination region.
		ByteBuffer data = shorts(0, 0, 0, 0, 0, 0).position(2);
		// 5 is the region length in samples and 3 the start, so 2 and 3 land in the last two
		// shorts of the whole buffer.
		crop.copyTo(NSoundFormat.MONO_16S, 5, data, 3);
		// position(0) rereads all six shorts, including the one before the region.
		assertArrayEquals(new short[] {0, 0, 0, 0, 2, 3}, shortsOf(NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 6, data.position(0))));
		// the range must fit the source and the destination's length; the rates must match
		assertThrows(IndexOutOfBoundsException.class, () -> src.crop(3, 2));
		// Copying all 4 samples from index 2 would need 6 slots in dst, whose length is 5.
		assertThrows(IndexOutOfBoundsException.class, () -> src.copyTo(dst, 2));
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.copy(src, 0, -1, dst, 0, 0));
		// 4 + 2 exceeds the region length 5, an index error, while a length of 7 needs 14 of the
		// 10 bytes left, an argument error.
		assertThrows(IndexOutOfBoundsException.class, () -> crop.copyTo(NSoundFormat.MONO_16S, 5, data, 4));
		assertThrows(IllegalArgumentException.class, () -> crop.copyTo(NSoundFormat.MONO_16S, 7, data, 0));
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.copy(src, 0, 1, NSoundBuffer.create(NSoundFormat.MONO_16S, 44100, 1), 0, 0));
		// A null destination here is an argument error, unlike the NullPointerException other
		// methods give for null.
		assertThrows(IllegalArgumentException.class, () -> NSoundBuffer.copy(src, 0, 1, null, 0, 0));
	}

	@Test
	void appendConvertsAndGrows() {
		NSoundBuffer buffer = NSoundBuffer.create(NSoundFormat.MONO_16S, 8000, 1);
		// Appending a buffer to itself doubles it to two zeros, growing past the initial capacity
		// of 1.
		buffer.append(buffer);
		// 8-bit unsigned 192 is (192 - 128) / 128 = 0.5, stored as 16384.
		buffer.append(NSoundBuffer.fromData(NSoundFormat.MONO_8U, 8000, 1, ByteBuffer.wrap(new byte[] {(byte) 192})));
		// Stereo (-1, 0) averages to -0.5, stored as -16384; this overload takes format, rate,
		// count and raw bytes.
		buffer.append(NSoundFormat.STEREO_32F, 8000, 1, floats(-1, 0));
		assertArrayEquals(new short[] {0, 0, 16384, -16384}, shortsOf(buffer));
		assertThrows(IllegalArgumentException.class, () -> buffer.append(NSoundBuffer.create(NSoundFormat.MONO_16S, 44100, 1)));
		// 2 samples need 4 bytes but only 2 are given.
		assertThrows(IllegalArgumentException.class, () -> buffer.append(NSoundFormat.MONO_16S, 8000, 2, shorts(1)));
		assertThrows(NullPointerException.class, () -> buffer.append(null));
	}

	@Test
	void lengthAndCapacityBoundEachOther() {
		NSoundBuffer buffer = NSoundBuffer.fromData(NSoundFormat.MONO_16S, 8000, 4, shorts(1, 2, 3, 4));
		// samples dropped with the capacity come back zeroed
		buffer.setLength(2);
		buffer.setCapacity(2);
		buffer.setCapacity(4);
		buffer.setLength(4);
		assertArrayEquals(new short[] {1, 2, 0, 0}, shortsOf(buffer));
		// Length cannot exceed capacity 4, and capacity cannot drop below length 4.
		assertThrows(IndexOutOfBoundsException.class, () -> buffer.setLength(5));
		assertThrows(IndexOutOfBoundsException.class, () -> buffer.setCapacity(3));
		// clear sets the length to 0, which then lets the capacity go to 0.
		buffer.clear();
		assertEquals(0, buffer.getSize());
		buffer.setCapacity(0);
		assertEquals(0, buffer.getCapacity());
	}

	@Test
	void wavHoldsTheSamplesAsPcmOrFloat() {
		// Two 8-bit samples give a 44-byte header plus 2 data bytes; WAV header fields are
		// little-endian.
		ByteBuffer wav = NSoundBuffer.fromData(NSoundFormat.MONO_8S, 8000, 2, ByteBuffer.wrap(new byte[] {-128, 127})).saveWav().order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(46, wav.remaining());
		// The RIFF size excludes its own 8-byte chunk header: 46 - 8 = 38. Offset 20 holds the
		// format tag (1 is PCM), 24 the rate, 34 the bits per sample and 40 the data size.
		assertEquals(38, wav.getInt(4));
		assertEquals(1, wav.getShort(20));
		assertEquals(8000, wav.getInt(24));
		assertEquals(8, wav.getShort(34));
		assertEquals(2, wav.getInt(40));
		// WAV stores 8-bit PCM unsigned, so -128 and 127 shift by 128 to 0 and 255.
		assertEquals(0, wav.get(44));
		assertEquals((byte) 255, wav.get(45));
		wav = NSoundBuffer.create(NSoundFormat.STEREO_32F, 8000, 1).saveWav().order(ByteOrder.LITTLE_ENDIAN);
		// Float samples use format tag 3; the byte rate at offset 28 is 8000 × 2 channels × 4
		// bytes = 64000.
		assertEquals(3, wav.getShort(20));
		assertEquals(2, wav.getShort(22));
		assertEquals(64000, wav.getInt(28));
		assertEquals(32, wav.getShort(34));
	}

}
