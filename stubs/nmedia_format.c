/*
 * Stand-in for the native NMedia library, which can't be had here: its module, the enumerations'
 * checks and the sample, pixel and sound format codes (layout in nmedia.h).
 */
#include "nmedia.h"

#include <stdio.h>

N_DEFINE_MODULE(NMediaModule, "NMedia");
N_DEFINE_GETTER(NMediaModuleOf, NMediaModule)

/* ---- Enumerations ---- */

int NPixelTypeIsValid(int value) { return value == 1 || value == 2; }
int NPixelTypeCanBeIndexed(int value) { return value == 2; }
int NChannelFormatIsValid(int value) { return value >= NSF_UNSIGNED && value <= NSF_FLOAT; }
int NExtraChannelIsValid(int value) { return value >= 0 && value <= 2; }
int NMediaTypeIsValid(int value) { return value && !(value & ~(N_MEDIA_TYPE_AUDIO | N_MEDIA_TYPE_VIDEO)); }
int NMediaTypeIsValidSingle(int value) { return value == N_MEDIA_TYPE_AUDIO || value == N_MEDIA_TYPE_VIDEO; }
int NVideoInterlaceModeIsValid(int value) { return value >= 0 && value <= 2; }
int NSoundTypeIsValid(int value) { return value == 1 || value == 2; }

/* ---- Sample formats: plain reads of the code ---- */

int NSampleFormatGetExtraChannel(int value) { return NSF_EXTRA(value); }
int NSampleFormatGetChannelCount(int value) { return NSF_COUNT(value); }
int NSampleFormatGetChannelFormat(int value) { return NSF_FORMAT(value); }
int NSampleFormatGetBitsPerChannel(int value) { return value ? 1 << NSF_BPC_LOG2(value) : 0; }
int NSampleFormatIsIndexed(int value) { return NSF_BPI_CODE(value) != 0; }
int NSampleFormatGetBitsPerIndex(int value) { return NSF_BPI_CODE(value) ? 1 << (NSF_BPI_CODE(value) - 1) : 0; }
int NSampleFormatIsSeparated(int value) { return (value & NSF_SEPARATED) != 0; }
int NSampleFormatGetPlaneCount(int value) { return NSampleFormatIsSeparated(value) ? NSF_COUNT(value) : value != 0; }

int NSampleFormatGetMaxPaletteLength(int value)
{
	return NSampleFormatIsIndexed(value) ? 1 << NSampleFormatGetBitsPerIndex(value) : 0;
}

int NSampleFormatGetBitsPerSample(int value)
{
	if (NSampleFormatIsIndexed(value)) return NSampleFormatGetBitsPerIndex(value);
	return NSampleFormatGetBitsPerChannel(value) * NSF_COUNT(value);
}

/* A value is what one plane holds for a pixel: one channel when separated. */
int NSampleFormatGetBitsPerValue(int value)
{
	if (NSampleFormatIsSeparated(value) && !NSampleFormatIsIndexed(value)) return NSampleFormatGetBitsPerChannel(value);
	return NSampleFormatGetBitsPerSample(value);
}

int NSampleFormatGetBitsPerPaletteEntry(int value) { return NSampleFormatIsIndexed(value) ? 8 * NSF_COUNT(value) : 0; }

static size_t BytesOf(int bits) { return ((size_t)bits + 7) / 8; }

size_t NSampleFormatGetBytesPerChannel(int value) { return BytesOf(NSampleFormatGetBitsPerChannel(value)); }
size_t NSampleFormatGetBytesPerValue(int value) { return BytesOf(NSampleFormatGetBitsPerValue(value)); }
size_t NSampleFormatGetBytesPerSample(int value) { return BytesOf(NSampleFormatGetBitsPerSample(value)); }
size_t NSampleFormatGetBytesPerPaletteEntry(int value) { return BytesOf(NSampleFormatGetBitsPerPaletteEntry(value)); }

/* Whether the channel format and bits per channel go together: float only at 32 and 64 bits. */
static int IsChannelValid(int format, int bpcLog2)
{
	if (format > NSF_FLOAT || bpcLog2 > 6) return 0;
	return format != NSF_FLOAT || bpcLog2 >= 5;
}

/* Power of two exponent of bits, or -1 when bits is not 1, 2, 4 ... 64. */
static int Log2Of(int bits)
{
	int i;
	for (i = 0; i <= 6; i++) {
		if (bits == 1 << i) return i;
	}
	return -1;
}

/* Writes a name such as RGB_A_8U, MONO_16S or RGB_8U_INDEXED_4: the constant's own. */
static int FormatToString(int value, const char *kindName, char *buffer, int size)
{
	static const char *extras[] = { "", "_A", "_PA" };
	static const char formats[] = "USF";
	char text[64];
	int n = snprintf(text, sizeof(text), "%s%s_%d%c", kindName, extras[NSF_EXTRA(value)],
		NSampleFormatGetBitsPerChannel(value), formats[NSF_FORMAT(value)]);
	if (NSampleFormatIsIndexed(value)) n += snprintf(text + n, sizeof(text) - n, "_INDEXED_%d", NSampleFormatGetBitsPerIndex(value));
	if (NSampleFormatIsSeparated(value)) snprintf(text + n, sizeof(text) - n, "_SEPARATED");
	return NStringToBuffer(text, buffer, size);
}

static int InvalidToString(int value, char *buffer, int size)
{
	char text[16];
	if (!value) return NStringToBuffer("UNDEFINED", buffer, size);
	snprintf(text, sizeof(text), "0x%08X", (unsigned)value);
	return NStringToBuffer(text, buffer, size);
}

static int CalcSize(int bits, int length, size_t alignment, size_t *rSize)
{
	size_t size;
	if (!rSize) return N_E_ARGUMENT_NULL;
	if (bits <= 0 || length < 0 || !alignment) return N_E_ARGUMENT;
	size = ((uint64_t)bits * (uint64_t)length + 7) / 8;
	*rSize = (size + alignment - 1) / alignment * alignment;
	return N_OK;
}

/* ---- Pixel formats ---- */

int NPixelFormatIsValid(int value)
{
	int kind = NSF_KIND(value), extra = NSF_EXTRA(value), format = NSF_FORMAT(value), bpcLog2 = NSF_BPC_LOG2(value);
	int bpiCode = NSF_BPI_CODE(value);
	if (value & ~(0x0FFFFFFF | NSF_SEPARATED)) return 0;
	if (kind != NSF_KIND_MONO_OR_GRAYSCALE && kind != NSF_KIND_RGB) return 0;
	if (extra > 2 || NSF_COUNT(value) != (kind == NSF_KIND_RGB ? 3 : 1) + (extra != 0)) return 0;
	if (!IsChannelValid(format, bpcLog2)) return 0;
	/* 1, 2 and 4 bits only for unsigned grayscale */
	if (bpcLog2 < 3 && (kind != NSF_KIND_MONO_OR_GRAYSCALE || format != NSF_UNSIGNED)) return 0;
	/* only RGB 8-bit unsigned formats can be indexed */
	if (bpiCode > 4 || (bpiCode && (kind != NSF_KIND_RGB || format != NSF_UNSIGNED || bpcLog2 != 3))) return 0;
	return !(value & NSF_SEPARATED) || (!bpiCode && bpcLog2 >= 3);
}

static int PixelFormatResult(int value, int *rValue)
{
	if (!rValue) return N_E_ARGUMENT_NULL;
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	*rValue = value;
	return N_OK;
}

/* Bits per index code: 0 none, 1..4 for 1, 2, 4 and 8 bits; -1 for any other number of bits. */
static int BitsPerIndexCode(int bitsPerIndex)
{
	int log2 = Log2Of(bitsPerIndex);
	if (!bitsPerIndex) return 0;
	return log2 >= 0 && log2 <= 3 ? log2 + 1 : -1;
}

int NPixelFormatCreate(int pixelType, int extraChannel, int channelCount, int channelFormat, int bitsPerChannel,
	int bitsPerIndex, int isSeparated, int *rValue)
{
	int bpcLog2 = Log2Of(bitsPerChannel), bpiCode = BitsPerIndexCode(bitsPerIndex);
	if (!NPixelTypeIsValid(pixelType) || !NExtraChannelIsValid(extraChannel) || channelCount < 0 || channelCount > 15
		|| !NChannelFormatIsValid(channelFormat) || bpcLog2 < 0 || bpiCode < 0) return N_E_ARGUMENT;
	return PixelFormatResult(NSF_MAKE(pixelType == 2 ? NSF_KIND_RGB : NSF_KIND_MONO_OR_GRAYSCALE, extraChannel,
		channelCount, channelFormat, bpcLog2, bpiCode) | (isSeparated ? NSF_SEPARATED : 0), rValue);
}

int NPixelFormatGetIndexed(int value, int bitsPerIndex, int *rValue)
{
	int bpiCode = BitsPerIndexCode(bitsPerIndex);
	if (!NPixelFormatIsValid(value) || bpiCode <= 0) return N_E_ARGUMENT;
	return PixelFormatResult((value & ~(0xF << 24)) | (bpiCode << 24), rValue);
}

int NPixelFormatGetNonIndexed(int value, int *rValue)
{
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	return PixelFormatResult(value & ~(0xF << 24), rValue);
}

int NPixelFormatGetSeparated(int value, int *rValue)
{
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	return PixelFormatResult(value | NSF_SEPARATED, rValue);
}

int NPixelFormatGetNonSeparated(int value, int *rValue)
{
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	return PixelFormatResult(value & ~NSF_SEPARATED, rValue);
}

int NPixelFormatGetWithExtraChannel(int value, int extraChannel, int *rValue)
{
	int count;
	if (!NPixelFormatIsValid(value) || !NExtraChannelIsValid(extraChannel)) return N_E_ARGUMENT;
	count = (NSF_KIND(value) == NSF_KIND_RGB ? 3 : 1) + (extraChannel != 0);
	return PixelFormatResult((value & ~0xFF00) | (extraChannel << 8) | (count << 12), rValue);
}

int NPixelFormatCalcRowSize(int bitsPerPixel, int length, size_t alignment, size_t *rSize)
{
	return CalcSize(bitsPerPixel, length, alignment, rSize);
}

int NPixelFormatGetRowSize(int value, int length, size_t alignment, size_t *rSize)
{
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	return CalcSize(NSampleFormatGetBitsPerValue(value), length, alignment, rSize);
}

int NPixelFormatGetPaletteSize(int value, int length, size_t *rSize)
{
	if (!rSize) return N_E_ARGUMENT_NULL;
	if (!NPixelFormatIsValid(value)) return N_E_ARGUMENT;
	if (!NSampleFormatIsIndexed(value)) return N_E_INVALID_OPERATION;
	if (length < 0 || length > NSampleFormatGetMaxPaletteLength(value)) return N_E_OUT_OF_RANGE;
	*rSize = (size_t)length * NSampleFormatGetBytesPerPaletteEntry(value);
	return N_OK;
}

int NPixelFormatToString(int value, const char *format, char *buffer, int size)
{
	if (!NPixelFormatIsValid(value)) return InvalidToString(value, buffer, size);
	return FormatToString(value, NSF_KIND(value) == NSF_KIND_RGB ? "RGB" : "GRAYSCALE", buffer, size);
}

int NPixelFormatGetPixelType(int value)
{
	switch (NSF_KIND(value)) {
	case NSF_KIND_MONO_OR_GRAYSCALE: return 1;
	case NSF_KIND_RGB: return 2;
	default: return 0;
	}
}

int NPixelFormatGetBitsPerPixel(int value) { return NSampleFormatGetBitsPerSample(value); }
size_t NPixelFormatGetBytesPerPixel(int value) { return NSampleFormatGetBytesPerSample(value); }

/* ---- Sound formats ---- */

int NSoundFormatIsValid(int value)
{
	int kind = NSF_KIND(value);
	if (value & ~0x00FFF0FF) return 0;
	if (kind != NSF_KIND_MONO_OR_GRAYSCALE && kind != NSF_KIND_STEREO) return 0;
	return NSF_COUNT(value) == kind && NSF_BPC_LOG2(value) >= 3 && IsChannelValid(NSF_FORMAT(value), NSF_BPC_LOG2(value));
}

int NSoundFormatCreate(int soundType, int channelCount, int channelFormat, int bitsPerChannel, int *rValue)
{
	int bpcLog2 = Log2Of(bitsPerChannel), value;
	if (!rValue) return N_E_ARGUMENT_NULL;
	if (!NSoundTypeIsValid(soundType) || channelCount < 0 || channelCount > 15 || !NChannelFormatIsValid(channelFormat)
		|| bpcLog2 < 0) return N_E_ARGUMENT;
	value = NSF_MAKE(soundType, 0, channelCount, channelFormat, bpcLog2, 0);
	if (!NSoundFormatIsValid(value)) return N_E_ARGUMENT;
	*rValue = value;
	return N_OK;
}

int NSoundFormatCalcBlockSize(int bitsPerSample, int length, size_t *rValue)
{
	return CalcSize(bitsPerSample, length, 1, rValue);
}

int NSoundFormatGetBlockSize(int value, int length, size_t *rValue)
{
	if (!NSoundFormatIsValid(value)) return N_E_ARGUMENT;
	return CalcSize(NSampleFormatGetBitsPerSample(value), length, 1, rValue);
}

int NSoundFormatToString(int value, const char *format, char *buffer, int size)
{
	if (!NSoundFormatIsValid(value)) return InvalidToString(value, buffer, size);
	return FormatToString(value, NSF_KIND(value) == NSF_KIND_STEREO ? "STEREO" : "MONO", buffer, size);
}

int NSoundFormatGetSoundType(int value) { return NSoundFormatIsValid(value) ? NSF_KIND(value) : 0; }
