/*
 * Stand-in for the native NMedia library, which can't be had here: what its source files share,
 * and what the NMediaProc stand-in uses of it.
 */
#ifndef NMEDIA_H
#define NMEDIA_H

#include "ncore.h"

/* Sample format code: bits 0-7 kind, 8-11 extra channel, 12-15 channel count, 16-19 channel
 * format, 20-23 bits per channel as a power of two, 24-27 bits per index (0 none, 1..4 = 1, 2,
 * 4, 8 bits), bit 28 separated. */
#define NSF_KIND(v) ((v) & 0xFF)
#define NSF_EXTRA(v) (((v) >> 8) & 0xF)
#define NSF_COUNT(v) (((v) >> 12) & 0xF)
#define NSF_FORMAT(v) (((v) >> 16) & 0xF)
#define NSF_BPC_LOG2(v) (((v) >> 20) & 0xF)
#define NSF_BPI_CODE(v) (((v) >> 24) & 0xF)
#define NSF_SEPARATED 0x10000000
#define NSF_MAKE(kind, extra, count, format, bpcLog2, bpiCode) \
	((kind) | ((extra) << 8) | ((count) << 12) | ((format) << 16) | ((bpcLog2) << 20) | ((bpiCode) << 24))

#define NSF_KIND_MONO_OR_GRAYSCALE 1
#define NSF_KIND_STEREO 2
#define NSF_KIND_RGB 3
#define NSF_UNSIGNED 0
#define NSF_SIGNED 1
#define NSF_FLOAT 2

#define N_GRAYSCALE_8U 0x00301001
#define N_GRAYSCALE_64F 0x00621001
#define N_RGB_8U 0x00303003

#define N_MEDIA_TYPE_AUDIO 1
#define N_MEDIA_TYPE_VIDEO 2

int NMediaTypeIsValid(int value);
int NMediaTypeIsValidSingle(int value);
int NPixelFormatIsValid(int value);
int NSoundFormatIsValid(int value);
int NSampleFormatIsIndexed(int value);
int NSampleFormatIsSeparated(int value);
int NSampleFormatGetBitsPerChannel(int value);
size_t NSampleFormatGetBytesPerChannel(int value);
int NSampleFormatGetBitsPerSample(int value);
size_t NSampleFormatGetBytesPerSample(int value);
int NPixelFormatGetRowSize(int value, int length, size_t alignment, size_t *rSize);

/* Images: pixels row after row, stride bytes apart. */
typedef struct NImageObject {
	NObject header;
	int format;
	int width;
	int height;
	size_t stride;
	uint8_t *pixels;
} NImageObject;

extern const NType NImageType, NGrayscaleImageType, NRgbImageType;

#define N_IMAGE_ROW(image, y) ((image)->pixels + (size_t)(y) * (image)->stride)

/* Creates a zeroed image; a stride of 0 gives packed rows. Its type follows its format. */
int NImageCreate(int pixelFormat, int width, int height, size_t stride, HNObject *rhValue);
/* Gives the image behind a handle if it has the format (0: any format): N_E_ARGUMENT_NULL for
 * a null handle, N_E_ARGUMENT for anything else. */
int NImageCheck(HNObject hImage, int format, NImageObject **rImage);

/* Sound buffers: length and capacity count samples, one value per channel each. */
typedef struct NSoundBufferObject {
	NObject header;
	int format;
	int sampleRate;
	int length;
	int capacity;
	uint8_t *samples;
	/* A wrapper keeps someone else's memory and can't grow; wrapped is the buffer it keeps
	 * alive, if any. */
	int isWrapper;
	HNObject wrapped;
} NSoundBufferObject;

extern const NType NSoundBufferType;

int NSoundBufferCreateFromData(int soundFormat, int sampleRate, int sampleCount, const void *samples, size_t samplesSize,
	int flags, HNObject *rhValue);
/* The one converter between any two sound formats. */
void NSoundFormatConvert(int srcFormat, const void *src, int dstFormat, void *dst, int sampleCount);

#endif
