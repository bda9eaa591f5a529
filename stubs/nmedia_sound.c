/*
 * Stand-in for the native NMedia library, which can't be had here: sound buffers, and the one
 * converter between any two sound formats through which every copy of samples goes.
 */
#include "nmedia.h"

#include <math.h>
#include <stdlib.h>
#include <string.h>

#define WAV_HEADER_SIZE 44

static void SoundBufferDispose(NObject *object)
{
	NSoundBufferObject *buffer = (NSoundBufferObject *)object;
	if (!buffer->isWrapper) free(buffer->samples);
	if (buffer->wrapped) NObjectUnref(buffer->wrapped);
}

N_DEFINE_TYPE(NSoundBufferType, "NSoundBuffer", &NObjectType, SoundBufferDispose);
N_DEFINE_GETTER(NSoundBufferTypeOf, NSoundBufferType)

/* ---- The converter ---- */

/* Reads one channel value as a double in [-1, 1]; floats are taken as they are. Integers are
 * little-endian, the byte order of the hosts this stand-in runs on. */
static double ReadValue(int format, const uint8_t *p)
{
	int bits = NSampleFormatGetBitsPerChannel(format);
	uint64_t raw = 0;
	float f;
	double d;
	if (NSF_FORMAT(format) == NSF_FLOAT && bits == 32) {
		memcpy(&f, p, 4);
		return f;
	}
	if (NSF_FORMAT(format) == NSF_FLOAT) {
		memcpy(&d, p, 8);
		return d;
	}
	memcpy(&raw, p, bits / 8);
	/* an unsigned v less 2^(N-1) is v with its top bit flipped, read as signed */
	if (NSF_FORMAT(format) == NSF_UNSIGNED) raw ^= UINT64_C(1) << (bits - 1);
	return (double)((int64_t)(raw << (64 - bits)) >> (64 - bits)) / ldexp(1, bits - 1);
}

/* Writes one channel value given in [-1, 1]; integers are rounded and clamped to their range. */
static void WriteValue(int format, uint8_t *p, double value)
{
	int bits = NSampleFormatGetBitsPerChannel(format);
	double half = ldexp(1, bits - 1), scaled = round(value * half);
	int64_t max = (int64_t)((UINT64_C(1) << (bits - 1)) - 1);
	uint64_t raw;
	float f = (float)value;
	if (NSF_FORMAT(format) == NSF_FLOAT && bits == 32) memcpy(p, &f, 4);
	else if (NSF_FORMAT(format) == NSF_FLOAT) memcpy(p, &value, 8);
	else {
		raw = (uint64_t)(scaled >= half ? max : scaled < -half ? -max - 1 : (int64_t)scaled);
		if (NSF_FORMAT(format) == NSF_UNSIGNED) raw ^= UINT64_C(1) << (bits - 1);
		memcpy(p, &raw, bits / 8);
	}
}

void NSoundFormatConvert(int srcFormat, const void *src, int dstFormat, void *dst, int sampleCount)
{
	int srcCount = NSF_COUNT(srcFormat), dstCount = NSF_COUNT(dstFormat), i, c;
	size_t srcBpc = NSampleFormatGetBytesPerChannel(srcFormat), dstBpc = NSampleFormatGetBytesPerChannel(dstFormat);
	const uint8_t *s = src;
	uint8_t *d = dst;
	double values[2], sum;
	/* memmove, as a copy within one buffer may overlap */
	if (srcFormat == dstFormat) {
		memmove(dst, src, (size_t)sampleCount * srcCount * srcBpc);
		return;
	}
	for (i = 0; i < sampleCount; i++, s += srcCount * srcBpc, d += dstCount * dstBpc) {
		for (c = 0, sum = 0; c < srcCount; c++) sum += values[c] = ReadValue(srcFormat, s + c * srcBpc);
		/* the same channels as they are; mono to stereo duplicates, stereo to mono averages */
		for (c = 0; c < dstCount; c++) {
			WriteValue(dstFormat, d + c * dstBpc, srcCount == dstCount ? values[c] : dstCount == 1 ? sum / srcCount : values[0]);
		}
	}
}

/* ---- Checks and helpers ---- */

static int SoundBufferCheck(HNObject hSoundBuffer, NSoundBufferObject **rBuffer)
{
	if (!hSoundBuffer) return N_E_ARGUMENT_NULL;
	if (!NObjectIsInstanceOf(hSoundBuffer, &NSoundBufferType)) return N_E_ARGUMENT;
	*rBuffer = (NSoundBufferObject *)hSoundBuffer;
	return N_OK;
}

/* Gives two sound buffers of the same sample rate. */
static int SoundBufferCheckPair(HNObject hSrc, HNObject hDst, NSoundBufferObject **rSrc, NSoundBufferObject **rDst)
{
	int result = SoundBufferCheck(hSrc, rSrc);
	if (result == N_OK) result = SoundBufferCheck(hDst, rDst);
	if (result == N_OK && (*rSrc)->sampleRate != (*rDst)->sampleRate) result = N_E_ARGUMENT;
	return result;
}

/* Length and format of a sound buffer, 0 for any other handle (which the callee then rejects). */
static int LengthOf(HNObject hSoundBuffer)
{
	return NObjectIsInstanceOf(hSoundBuffer, &NSoundBufferType) ? ((NSoundBufferObject *)hSoundBuffer)->length : 0;
}

static int FormatOf(HNObject hSoundBuffer)
{
	return NObjectIsInstanceOf(hSoundBuffer, &NSoundBufferType) ? ((NSoundBufferObject *)hSoundBuffer)->format : 0;
}

static size_t SizeOf(const NSoundBufferObject *buffer)
{
	return (size_t)buffer->length * NSampleFormatGetBytesPerSample(buffer->format);
}

static uint8_t *SampleAt(int format, const void *samples, int sampleIndex)
{
	return (uint8_t *)samples + (size_t)sampleIndex * NSampleFormatGetBytesPerSample(format);
}

/* A range of count samples from index within length; a negative count is an argument error. */
static int CheckRange(int index, int count, int length)
{
	if (count < 0) return N_E_ARGUMENT;
	return index < 0 || index > length - count ? N_E_OUT_OF_RANGE : N_OK;
}

/* Checks samples that hold srcSampleCount samples of the format, and a range of them. */
static int CheckData(int format, int srcSampleCount, const void *samples, size_t samplesSize, int sampleIndex, int sampleCount)
{
	if (!samples) return N_E_ARGUMENT_NULL;
	if (!NSoundFormatIsValid(format) || srcSampleCount < 0
		|| samplesSize / NSampleFormatGetBytesPerSample(format) < (size_t)srcSampleCount) return N_E_ARGUMENT;
	return CheckRange(sampleIndex, sampleCount, srcSampleCount);
}

/* Creates a buffer of sampleCount samples, all in use: over the given memory (a wrapper, which
 * can't grow) or, with none given, over zeroed memory of its own. */
static int NewBuffer(int format, int sampleRate, int sampleCount, uint8_t *samples, HNObject *rhValue)
{
	NSoundBufferObject *buffer;
	if (!rhValue) return N_E_ARGUMENT_NULL;
	if (!NSoundFormatIsValid(format) || sampleRate <= 0 || sampleCount < 0) return N_E_ARGUMENT;
	buffer = NObjectCreate(&NSoundBufferType, sizeof(NSoundBufferObject));
	if (!buffer) return N_E_OUT_OF_MEMORY;
	buffer->isWrapper = samples != NULL;
	buffer->samples = samples ? samples : calloc(sampleCount ? sampleCount : 1, NSampleFormatGetBytesPerSample(format));
	if (!buffer->samples) {
		free(buffer);
		return N_E_OUT_OF_MEMORY;
	}
	buffer->format = format;
	buffer->sampleRate = sampleRate;
	buffer->length = buffer->capacity = sampleCount;
	*rhValue = &buffer->header;
	return N_OK;
}

/* Creates a buffer of its own holding sampleCount samples converted from src, of srcFormat. */
static int NewCopy(int format, int sampleRate, int sampleCount, int srcFormat, const void *src, HNObject *rhValue)
{
	int result = NewBuffer(format, sampleRate, sampleCount, NULL, rhValue);
	if (result == N_OK) NSoundFormatConvert(srcFormat, src, format, ((NSoundBufferObject *)*rhValue)->samples, sampleCount);
	return result;
}

/* Sets the capacity, not below the length. A buffer of its own moves its samples to new memory
 * (zeroed past the old capacity): any part wrapper over it must not be in use by then. */
static int Resize(NSoundBufferObject *buffer, int capacity)
{
	size_t bps = NSampleFormatGetBytesPerSample(buffer->format);
	uint8_t *samples = buffer->samples;
	if (buffer->isWrapper && capacity > buffer->capacity) return N_E_INVALID_OPERATION;
	if (!buffer->isWrapper) samples = realloc(samples, capacity ? (size_t)capacity * bps : 1);
	if (!samples) return N_E_OUT_OF_MEMORY;
	if (capacity > buffer->capacity) {
		memset(SampleAt(buffer->format, samples, buffer->capacity), 0, (size_t)(capacity - buffer->capacity) * bps);
	}
	buffer->samples = samples;
	buffer->capacity = capacity;
	return N_OK;
}

/* Makes room for sampleCount more samples. */
static int Reserve(NSoundBufferObject *buffer, int sampleCount)
{
	return sampleCount > buffer->capacity - buffer->length ? Resize(buffer, buffer->length + sampleCount) : N_OK;
}

/* Appends samples of the format, converted to the buffer's, into room already made. */
static void AppendSamples(NSoundBufferObject *buffer, int format, const void *samples, int sampleCount)
{
	NSoundFormatConvert(format, samples, buffer->format, SampleAt(buffer->format, buffer->samples, buffer->length), sampleCount);
	buffer->length += sampleCount;
}

/* ---- Creation ---- */

int NSoundBufferCreate(int soundFormat, int sampleRate, int sampleCount, int flags, HNObject *rhValue)
{
	return NewBuffer(soundFormat, sampleRate, sampleCount, NULL, rhValue);
}

int NSoundBufferCreateWrapperForPart(int soundFormat, int sampleRate, int srcSampleCount, void *samples, size_t samplesSize,
	int sampleIndex, int sampleCount, int flags, HNObject *rhValue)
{
	int result = CheckData(soundFormat, srcSampleCount, samples, samplesSize, sampleIndex, sampleCount);
	if (result != N_OK) return result;
	return NewBuffer(soundFormat, sampleRate, sampleCount, SampleAt(soundFormat, samples, sampleIndex), rhValue);
}

int NSoundBufferCreateWrapper(int soundFormat, int sampleRate, int sampleCount, void *samples, size_t samplesSize, int useCopy,
	int flags, HNObject *rhValue)
{
	if (useCopy) return NSoundBufferCreateFromData(soundFormat, sampleRate, sampleCount, samples, samplesSize, flags, rhValue);
	return NSoundBufferCreateWrapperForPart(soundFormat, sampleRate, sampleCount, samples, samplesSize, 0, sampleCount, flags, rhValue);
}

int NSoundBufferCreateWrapperForSoundBufferPart(HNObject hSrcSoundBuffer, int sampleIndex, int sampleCount, int flags, HNObject *rhValue)
{
	NSoundBufferObject *src;
	int result = SoundBufferCheck(hSrcSoundBuffer, &src);
	if (result == N_OK) result = CheckRange(sampleIndex, sampleCount, src->length);
	if (result == N_OK) {
		result = NewBuffer(src->format, src->sampleRate, sampleCount, SampleAt(src->format, src->samples, sampleIndex), rhValue);
	}
	if (result == N_OK) {
		NObjectRef(hSrcSoundBuffer);
		((NSoundBufferObject *)*rhValue)->wrapped = hSrcSoundBuffer;
	}
	return result;
}

int NSoundBufferCreateFromDataPart(int soundFormat, int sampleRate, int srcSampleCount, const void *samples, size_t samplesSize,
	int sampleIndex, int sampleCount, int flags, HNObject *rhValue)
{
	int result = CheckData(soundFormat, srcSampleCount, samples, samplesSize, sampleIndex, sampleCount);
	if (result != N_OK) return result;
	return NewCopy(soundFormat, sampleRate, sampleCount, soundFormat, SampleAt(soundFormat, samples, sampleIndex), rhValue);
}

int NSoundBufferCreateFromData(int soundFormat, int sampleRate, int sampleCount, const void *samples, size_t samplesSize,
	int flags, HNObject *rhValue)
{
	return NSoundBufferCreateFromDataPart(soundFormat, sampleRate, sampleCount, samples, samplesSize, 0, sampleCount, flags, rhValue);
}

int NSoundBufferCreateFromSoundBufferPart(int soundFormat, HNObject hSrcSoundBuffer, int sampleIndex, int sampleCount, int flags,
	HNObject *rhValue)
{
	NSoundBufferObject *src;
	int result = SoundBufferCheck(hSrcSoundBuffer, &src);
	if (result == N_OK) result = CheckRange(sampleIndex, sampleCount, src->length);
	if (result != N_OK) return result;
	return NewCopy(soundFormat, src->sampleRate, sampleCount, src->format, SampleAt(src->format, src->samples, sampleIndex), rhValue);
}

int NSoundBufferCreateFromSoundBuffer(int soundFormat, HNObject hSrcSoundBuffer, int flags, HNObject *rhValue)
{
	return NSoundBufferCreateFromSoundBufferPart(soundFormat, hSrcSoundBuffer, 0, LengthOf(hSrcSoundBuffer), flags, rhValue);
}

/* A new buffer holding a copy of the range, in the same format and at the same rate. */
int NSoundBufferCrop(HNObject hSoundBuffer, int sampleIndex, int sampleCount, HNObject *rhValue)
{
	return NSoundBufferCreateFromSoundBufferPart(FormatOf(hSoundBuffer), hSoundBuffer, sampleIndex, sampleCount, 0, rhValue);
}

/* ---- Changes ---- */

int NSoundBufferAppend(HNObject hDstSoundBuffer, HNObject hSrcSoundBuffer)
{
	NSoundBufferObject *dst, *src;
	int result = SoundBufferCheckPair(hSrcSoundBuffer, hDstSoundBuffer, &src, &dst), count;
	if (result != N_OK) return result;
	count = src->length;
	/* the source's samples are read after the room is made: it may be the buffer itself */
	result = Reserve(dst, count);
	if (result == N_OK) AppendSamples(dst, src->format, src->samples, count);
	return result;
}

int NSoundBufferAppendData(HNObject hSoundBuffer, int soundFormat, int sampleRate, int sampleCount, const void *samples, size_t samplesSize,
	int flags)
{
	NSoundBufferObject *buffer;
	int result = SoundBufferCheck(hSoundBuffer, &buffer);
	if (result == N_OK) result = CheckData(soundFormat, sampleCount, samples, samplesSize, 0, sampleCount);
	if (result == N_OK && sampleRate != buffer->sampleRate) result = N_E_ARGUMENT;
	if (result == N_OK) result = Reserve(buffer, sampleCount);
	if (result == N_OK) AppendSamples(buffer, soundFormat, samples, sampleCount);
	return result;
}

/* Copies into the destination's samples in use: dstSampleIndex + sampleCount must fit its length. */
int NSoundBufferCopy(HNObject hSrcSoundBuffer, int sampleIndex, int sampleCount, HNObject hDstSoundBuffer, int dstSampleIndex)
{
	NSoundBufferObject *src, *dst;
	int result = SoundBufferCheckPair(hSrcSoundBuffer, hDstSoundBuffer, &src, &dst);
	if (result == N_OK) result = CheckRange(sampleIndex, sampleCount, src->length);
	if (result == N_OK) result = CheckRange(dstSampleIndex, sampleCount, dst->length);
	if (result == N_OK) {
		NSoundFormatConvert(src->format, SampleAt(src->format, src->samples, sampleIndex), dst->format,
			SampleAt(dst->format, dst->samples, dstSampleIndex), sampleCount);
	}
	return result;
}

int NSoundBufferCopyTo(HNObject hSrcSoundBuffer, HNObject hDstSoundBuffer, int dstSampleIndex)
{
	return NSoundBufferCopy(hSrcSoundBuffer, 0, LengthOf(hSrcSoundBuffer), hDstSoundBuffer, dstSampleIndex);
}

int NSoundBufferCopyToData(HNObject hSrcSoundBuffer, int dstSoundFormat, int dstSampleCount, void *dstSamples, size_t dstSamplesSize,
	int dstSampleIndex, int flags)
{
	NSoundBufferObject *src;
	int result = SoundBufferCheck(hSrcSoundBuffer, &src);
	if (result == N_OK) result = CheckData(dstSoundFormat, dstSampleCount, dstSamples, dstSamplesSize, dstSampleIndex, src->length);
	if (result == N_OK) {
		NSoundFormatConvert(src->format, src->samples, dstSoundFormat, SampleAt(dstSoundFormat, dstSamples, dstSampleIndex), src->length);
	}
	return result;
}

int NSoundBufferSetLength(HNObject hSoundBuffer, int value)
{
	NSoundBufferObject *buffer;
	int result = SoundBufferCheck(hSoundBuffer, &buffer);
	if (result == N_OK && (value < 0 || value > buffer->capacity)) result = N_E_OUT_OF_RANGE;
	if (result == N_OK) buffer->length = value;
	return result;
}

int NSoundBufferClear(HNObject hSoundBuffer)
{
	return NSoundBufferSetLength(hSoundBuffer, 0);
}

int NSoundBufferSetCapacity(HNObject hSoundBuffer, int value)
{
	NSoundBufferObject *buffer;
	int result = SoundBufferCheck(hSoundBuffer, &buffer);
	if (result == N_OK && value < buffer->length) result = N_E_OUT_OF_RANGE;
	return result == N_OK ? Resize(buffer, value) : result;
}

/* ---- One sample's bytes ---- */

/* Gives the address of a sample in use, whose bytes fit in sampleSize. */
static int GetSampleAddress(HNObject hSoundBuffer, int sampleIndex, const void *sample, size_t sampleSize, uint8_t **rSample)
{
	NSoundBufferObject *buffer;
	int result = SoundBufferCheck(hSoundBuffer, &buffer);
	if (result != N_OK) return result;
	if (!sample) return N_E_ARGUMENT_NULL;
	if (sampleSize < NSampleFormatGetBytesPerSample(buffer->format)) return N_E_ARGUMENT;
	if (CheckRange(sampleIndex, 1, buffer->length) != N_OK) return N_E_OUT_OF_RANGE;
	*rSample = SampleAt(buffer->format, buffer->samples, sampleIndex);
	return N_OK;
}

int NSoundBufferGetSample(HNObject hSoundBuffer, int sampleIndex, void *sample, size_t sampleSize)
{
	uint8_t *p;
	int result = GetSampleAddress(hSoundBuffer, sampleIndex, sample, sampleSize, &p);
	if (result == N_OK) memcpy(sample, p, NSampleFormatGetBytesPerSample(FormatOf(hSoundBuffer)));
	return result;
}

int NSoundBufferSetSample(HNObject hSoundBuffer, int sampleIndex, const void *sample, size_t sampleSize)
{
	uint8_t *p;
	int result = GetSampleAddress(hSoundBuffer, sampleIndex, sample, sampleSize, &p);
	if (result == N_OK) memcpy(p, sample, NSampleFormatGetBytesPerSample(FormatOf(hSoundBuffer)));
	return result;
}

/* ---- WAV ---- */

/* The format a WAV holds the samples in: integers 8-bit unsigned and wider signed, floats as they
 * are. It has as many bytes a sample as the buffer's format. */
static int WavFormat(int format)
{
	if (NSF_FORMAT(format) == NSF_FLOAT) return format;
	return (format & ~(0xF << 16)) | ((NSampleFormatGetBitsPerChannel(format) == 8 ? NSF_UNSIGNED : NSF_SIGNED) << 16);
}

static uint8_t *PutLittleEndian(uint8_t *p, uint32_t value, int bytes)
{
	for (; bytes; bytes--, value >>= 8) *p++ = (uint8_t)value;
	return p;
}

int NSoundBufferSaveWavToBuffer(HNObject hSoundBuffer, void *buffer, size_t bufferSize, int flags, size_t *rBytesWritten)
{
	NSoundBufferObject *sound;
	int result = SoundBufferCheck(hSoundBuffer, &sound), format;
	size_t dataSize, bps;
	uint8_t *p = buffer;
	if (result != N_OK) return result;
	if (!buffer || !rBytesWritten) return N_E_ARGUMENT_NULL;
	format = WavFormat(sound->format);
	bps = NSampleFormatGetBytesPerSample(format);
	dataSize = SizeOf(sound);
	if (bufferSize < WAV_HEADER_SIZE + dataSize) return N_E_ARGUMENT;
	memcpy(p, "RIFF", 4);
	PutLittleEndian(p + 4, WAV_HEADER_SIZE - 8 + dataSize, 4);
	memcpy(p + 8, "WAVEfmt ", 8);
	p = PutLittleEndian(p + 16, 16, 4);
	p = PutLittleEndian(p, NSF_FORMAT(format) == NSF_FLOAT ? 3 : 1, 2);
	p = PutLittleEndian(p, NSF_COUNT(format), 2);
	p = PutLittleEndian(p, sound->sampleRate, 4);
	p = PutLittleEndian(p, sound->sampleRate * bps, 4);
	p = PutLittleEndian(p, bps, 2);
	p = PutLittleEndian(p, NSampleFormatGetBitsPerChannel(format), 2);
	memcpy(p, "data", 4);
	PutLittleEndian(p + 4, dataSize, 4);
	NSoundFormatConvert(sound->format, sound->samples, format, p + 8, sound->length);
	*rBytesWritten = WAV_HEADER_SIZE + dataSize;
	return N_OK;
}

/* ---- Properties ---- */

/* Defines the exported function that gives a value of a sound buffer. */
#define SOUND_BUFFER_GETTER(fn, type, value) \
	int fn(HNObject hSoundBuffer, type *rValue) \
	{ \
		NSoundBufferObject *buffer; \
		int result = SoundBufferCheck(hSoundBuffer, &buffer); \
		if (result == N_OK && !rValue) result = N_E_ARGUMENT_NULL; \
		if (result == N_OK) *rValue = (value); \
		return result; \
	}

SOUND_BUFFER_GETTER(NSoundBufferGetSoundFormat, int, buffer->format)
SOUND_BUFFER_GETTER(NSoundBufferGetSampleRate, int, buffer->sampleRate)
SOUND_BUFFER_GETTER(NSoundBufferGetLength, int, buffer->length)
SOUND_BUFFER_GETTER(NSoundBufferGetCapacity, int, buffer->capacity)
SOUND_BUFFER_GETTER(NSoundBufferGetSize, size_t, SizeOf(buffer))
SOUND_BUFFER_GETTER(NSoundBufferGetWavSize, size_t, WAV_HEADER_SIZE + SizeOf(buffer))
