/*
 * Stand-in for the native NMedia library, which can't be had here: media formats, sources and the
 * media reader. It stands in for the platform media back-end too, none of which is here: it reads
 * two plain file formats itself, WAV as audio and Y4M (YUV4MPEG2, 8-bit) as video. Capture devices
 * are the media files named in the environment variable NMEDIA_DEVICES (paths separated by ':').
 */
#include "nmedia.h"

#include <ctype.h>
#include <errno.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define N_TIME_UNITS 10000000LL /* 100 ns units per second */

#define N_AUDIO_PCM 1
#define N_AUDIO_FLOAT 3
#define N_VIDEO_RGB24 20
#define N_VIDEO_L8 50

#define N_STATE_STOPPED 0
#define N_STATE_PAUSED 1
#define N_STATE_RUNNING 2

#define N_FLAG_ALLOW_DUPLICATE_DEVICES 8

typedef struct NRational {
	int numerator;
	int denominator;
} NRational;

typedef struct MediaFormat {
	NObject header;
	int mediaType;
	int subtype;
	int channelCount;
	int sampleRate;
	int bitsPerChannel;
	int width;
	int height;
	int interlaceMode;
	NRational frameRate;
	NRational pixelAspectRatio;
} MediaFormat;

typedef struct MediaSource {
	NObject header;
	char *id;
	char *displayName;
	int mediaType;
	int fd;
	MediaFormat *formats[2];
	int formatCount;
	int current;
	/* audio: sound format, first data byte and sample count */
	int soundFormat;
	off_t dataOffset;
	int64_t sampleCount;
	/* video: chroma planes (0 none, 1 subsampled 4:2:0, 2 full 4:4:4), frame data offsets */
	int chroma;
	off_t *frameOffsets;
	int64_t frameCount;
} MediaSource;

typedef struct MediaReader {
	NObject header;
	MediaSource *source;
	int mediaTypes;
	int isLive;
	int state;
	int64_t position; /* in samples or frames */
} MediaReader;

static void SourceDispose(NObject *object)
{
	MediaSource *source = (MediaSource *)object;
	int i;
	for (i = 0; i < source->formatCount; i++) NObjectUnref(&source->formats[i]->header);
	if (source->fd >= 0) close(source->fd);
	free(source->id);
	free(source->displayName);
	free(source->frameOffsets);
}

static void ReaderDispose(NObject *object)
{
	NObjectUnref(&((MediaReader *)object)->source->header);
}

N_DEFINE_TYPE(NMediaFormatType, "NMediaFormat", &NObjectType, NULL);
N_DEFINE_TYPE(NAudioFormatType, "NAudioFormat", &NMediaFormatType, NULL);
N_DEFINE_TYPE(NVideoFormatType, "NVideoFormat", &NMediaFormatType, NULL);
N_DEFINE_TYPE(NMediaSourceType, "NMediaSource", &NObjectType, SourceDispose);
N_DEFINE_TYPE(NMediaReaderType, "NMediaReader", &NObjectType, ReaderDispose);

N_DEFINE_GETTER(NMediaFormatTypeOf, NMediaFormatType)
N_DEFINE_GETTER(NAudioFormatTypeOf, NAudioFormatType)
N_DEFINE_GETTER(NVideoFormatTypeOf, NVideoFormatType)
N_DEFINE_GETTER(NMediaSourceTypeOf, NMediaSourceType)
N_DEFINE_GETTER(NMediaReaderTypeOf, NMediaReaderType)

/* ---- Media formats ---- */

static MediaFormat *FormatCreate(const NType *type)
{
	MediaFormat *format = NObjectCreate(type, sizeof(MediaFormat));
	if (format) format->mediaType = type == &NAudioFormatType ? N_MEDIA_TYPE_AUDIO : N_MEDIA_TYPE_VIDEO;
	return format;
}

static int FormatCreateTo(const NType *type, HNObject *rhFormat)
{
	MediaFormat *format;
	if (!rhFormat) return N_E_ARGUMENT_NULL;
	if (!(format = FormatCreate(type))) return N_E_OUT_OF_MEMORY;
	*rhFormat = &format->header;
	return N_OK;
}

int NAudioFormatCreate(HNObject *rhFormat) { return FormatCreateTo(&NAudioFormatType, rhFormat); }
int NVideoFormatCreate(HNObject *rhFormat) { return FormatCreateTo(&NVideoFormatType, rhFormat); }

/* Gives the format behind a handle if it is of the type, for a getter (value) or a setter. */
static int FormatCheck(HNObject hFormat, const NType *type, const void *value, MediaFormat **rFormat)
{
	if (!hFormat || !value) return N_E_ARGUMENT_NULL;
	if (!NObjectIsInstanceOf(hFormat, type)) return N_E_ARGUMENT;
	*rFormat = (MediaFormat *)hFormat;
	return N_OK;
}

/* Defines the getter and setter of an int field of a format type; setters take no negative. */
#define FORMAT_INT_PROPERTY(getter, setter, type, field, isValid) \
	int getter(HNObject hFormat, int *rValue) \
	{ \
		MediaFormat *format; \
		int result = FormatCheck(hFormat, type, rValue, &format); \
		if (result == N_OK) *rValue = format->field; \
		return result; \
	} \
	int setter(HNObject hFormat, int value) \
	{ \
		MediaFormat *format; \
		int result = FormatCheck(hFormat, type, &value, &format); \
		if (result != N_OK) return result; \
		if (value < 0 || !(isValid)) return N_E_ARGUMENT; \
		format->field = value; \
		return N_OK; \
	}

FORMAT_INT_PROPERTY(NMediaFormatGetMediaSubtype, NMediaFormatSetMediaSubtype, &NMediaFormatType, subtype, 1)
FORMAT_INT_PROPERTY(NAudioFormatGetChannelCount, NAudioFormatSetChannelCount, &NAudioFormatType, channelCount, 1)
FORMAT_INT_PROPERTY(NAudioFormatGetSampleRate, NAudioFormatSetSampleRate, &NAudioFormatType, sampleRate, 1)
FORMAT_INT_PROPERTY(NAudioFormatGetBitsPerChannel, NAudioFormatSetBitsPerChannel, &NAudioFormatType, bitsPerChannel, 1)
FORMAT_INT_PROPERTY(NVideoFormatGetWidth, NVideoFormatSetWidth, &NVideoFormatType, width, 1)
FORMAT_INT_PROPERTY(NVideoFormatGetHeight, NVideoFormatSetHeight, &NVideoFormatType, height, 1)
FORMAT_INT_PROPERTY(NVideoFormatGetInterlaceMode, NVideoFormatSetInterlaceMode, &NVideoFormatType, interlaceMode, value <= 2)

#define FORMAT_RATIONAL_PROPERTY(getter, setter, field) \
	int getter(HNObject hFormat, NRational *pValue) \
	{ \
		MediaFormat *format; \
		int result = FormatCheck(hFormat, &NVideoFormatType, pValue, &format); \
		if (result == N_OK) *pValue = format->field; \
		return result; \
	} \
	int setter(HNObject hFormat, const NRational *pValue) \
	{ \
		MediaFormat *format; \
		int result = FormatCheck(hFormat, &NVideoFormatType, pValue, &format); \
		if (result != N_OK) return result; \
		if (pValue->numerator < 0 || pValue->denominator < 0) return N_E_ARGUMENT; \
		format->field = *pValue; \
		return N_OK; \
	}

FORMAT_RATIONAL_PROPERTY(NVideoFormatGetFrameRate, NVideoFormatSetFrameRate, frameRate)
FORMAT_RATIONAL_PROPERTY(NVideoFormatGetPixelAspectRatio, NVideoFormatSetPixelAspectRatio, pixelAspectRatio)

int NMediaFormatGetMediaType(HNObject hFormat, int *rValue)
{
	MediaFormat *format;
	int result = FormatCheck(hFormat, &NMediaFormatType, rValue, &format);
	if (result == N_OK) *rValue = format->mediaType;
	return result;
}

/* Same media type and subtype, and the same channels, rate and bits, or the same frame size. */
static int IsCompatible(const MediaFormat *a, const MediaFormat *b)
{
	if (a->mediaType != b->mediaType || a->subtype != b->subtype) return 0;
	if (a->mediaType == N_MEDIA_TYPE_AUDIO) {
		return a->channelCount == b->channelCount && a->sampleRate == b->sampleRate && a->bitsPerChannel == b->bitsPerChannel;
	}
	return a->width == b->width && a->height == b->height;
}

int NMediaFormatIsCompatibleWith(HNObject hFormat, HNObject hTarget, int *rResult)
{
	MediaFormat *format, *target;
	int result = FormatCheck(hFormat, &NMediaFormatType, rResult, &format);
	if (result == N_OK) result = FormatCheck(hTarget, &NMediaFormatType, rResult, &target);
	if (result == N_OK) *rResult = IsCompatible(format, target);
	return result;
}

typedef struct SubtypeName {
	int value;
	const char *name;
} SubtypeName;

static const SubtypeName AudioSubtypes[] = {
	{ 0, "UNKNOWN" }, { 1, "PCM" }, { 3, "FLOAT" }, { 8, "DTS" }, { 9, "DRM" }, { 10, "MSP1" }, { 80, "MPEG" },
	{ 85, "MP3" }, { 146, "DOLBY_AC3_SPDIF" }, { 255, "RAW_AAC1" }, { 353, "WM_AUDIO_V8" }, { 354, "WM_AUDIO_V9" },
	{ 355, "WM_AUDIO_LOSSLESS" }, { 356, "WMA_SPDIF" }, { 0x1600, "ADTS" }, { 0x1610, "AAC" }, { -1, NULL }
};

static const SubtypeName VideoSubtypes[] = {
	{ 0, "UNKNOWN" }, { 20, "RGB24" }, { 21, "ARGB32" }, { 22, "RGB32" }, { 23, "RGB565" }, { 24, "RGB555" },
	{ 41, "RGB8" }, { 50, "L8" }, { 81, "L16" }, { -1, NULL }
};

/* The small codes by their constant's name, a FOURCC as its four characters, else the number. */
static int SubtypeToString(const SubtypeName *names, int value, char *buffer, int size)
{
	char text[16];
	for (; names->name; names++) {
		if (names->value == value) return NStringToBuffer(names->name, buffer, size);
	}
	if ((unsigned)value > 0xFFFF) {
		memcpy(text, &value, 4);
		text[4] = '\0';
	} else {
		snprintf(text, sizeof(text), "%d", value);
	}
	return NStringToBuffer(text, buffer, size);
}

int NAudioFormatMediaSubtypeToString(int value, const char *format, char *buffer, int size)
{
	return SubtypeToString(AudioSubtypes, value, buffer, size);
}

int NVideoFormatMediaSubtypeToString(int value, const char *format, char *buffer, int size)
{
	return SubtypeToString(VideoSubtypes, value, buffer, size);
}

/* ---- Media files ---- */

static uint16_t U16(const uint8_t *p) { return p[0] | p[1] << 8; }
static uint32_t U32(const uint8_t *p) { return U16(p) | (uint32_t)U16(p + 2) << 16; }

static int ReadAt(int fd, void *buffer, size_t size, off_t offset)
{
	return pread(fd, buffer, size, offset) == (ssize_t)size ? N_OK : N_E_IO;
}

/* Reads a WAV file: PCM 8/16/32-bit or float 32/64-bit, mono or stereo, extensible too. */
static int OpenWav(MediaSource *source, off_t fileSize)
{
	uint8_t chunk[40];
	off_t offset = 12;
	uint32_t dataSize = 0;
	int tag = 0, channels = 0, rate = 0, bits = 0, format, kind, log2;
	MediaFormat *audio;
	while (ReadAt(source->fd, chunk, 8, offset) == N_OK) {
		uint32_t size = U32(chunk + 4);
		if (!memcmp(chunk, "fmt ", 4) && size >= 16 && ReadAt(source->fd, chunk, size < 40 ? size : 40, offset + 8) == N_OK) {
			tag = U16(chunk);
			channels = U16(chunk + 2);
			rate = (int)U32(chunk + 4);
			bits = U16(chunk + 14);
			if (tag == 0xFFFE && size >= 40) tag = U16(chunk + 24);
		} else if (!memcmp(chunk, "data", 4)) {
			source->dataOffset = offset + 8;
			dataSize = size > fileSize - source->dataOffset ? fileSize - source->dataOffset : size;
			break;
		}
		offset += 8 + size + (size & 1);
	}
	if (!source->dataOffset || (channels != 1 && channels != 2) || rate <= 0) return N_E_IO;
	if (tag == N_AUDIO_PCM && (bits == 8 || bits == 16 || bits == 32)) format = bits == 8 ? NSF_UNSIGNED : NSF_SIGNED;
	else if (tag == N_AUDIO_FLOAT && (bits == 32 || bits == 64)) format = NSF_FLOAT;
	else return N_E_IO;
	kind = channels == 1 ? NSF_KIND_MONO_OR_GRAYSCALE : NSF_KIND_STEREO;
	for (log2 = 3; 1 << log2 != bits; log2++);
	source->soundFormat = NSF_MAKE(kind, 0, channels, format, log2, 0);
	source->sampleCount = dataSize / (channels * bits / 8);
	if (!(audio = FormatCreate(&NAudioFormatType))) return N_E_OUT_OF_MEMORY;
	audio->subtype = tag;
	audio->channelCount = channels;
	audio->sampleRate = rate;
	audio->bitsPerChannel = bits;
	source->formats[source->formatCount++] = audio;
	source->mediaType = N_MEDIA_TYPE_AUDIO;
	return N_OK;
}

static size_t FrameSize(const MediaSource *source)
{
	const MediaFormat *f = source->formats[0];
	size_t lumaSize = (size_t)f->width * f->height;
	if (source->chroma == 2) return 3 * lumaSize;
	return lumaSize + (source->chroma ? 2 * (size_t)((f->width + 1) / 2) * ((f->height + 1) / 2) : 0);
}

/* Reads a Y4M file: 8-bit 4:2:0, 4:4:4 or mono frames, each after its FRAME line. */
static int OpenY4m(MediaSource *source, off_t fileSize)
{
	char header[512], *token, *end;
	MediaFormat video = { { NULL, 0 }, N_MEDIA_TYPE_VIDEO, 0, 0, 0, 0, 0, 0, 0, { 0, 0 }, { 0, 0 } };
	off_t offset, *offsets;
	ssize_t n = pread(source->fd, header, sizeof(header) - 1, 0);
	int i;
	if (n <= 0) return N_E_IO;
	header[n] = '\0';
	if (!(end = strchr(header, '\n'))) return N_E_IO;
	*end = '\0';
	offset = end - header + 1;
	source->chroma = 1;
	for (token = strtok(header + 9, " "); token; token = strtok(NULL, " ")) {
		switch (token[0]) {
		case 'W': video.width = atoi(token + 1); break;
		case 'H': video.height = atoi(token + 1); break;
		case 'F': sscanf(token + 1, "%d:%d", &video.frameRate.numerator, &video.frameRate.denominator); break;
		case 'A': sscanf(token + 1, "%d:%d", &video.pixelAspectRatio.numerator, &video.pixelAspectRatio.denominator); break;
		case 'I': video.interlaceMode = token[1] == 'p' ? 2 : token[1] == '?' ? 0 : 1; break;
		case 'C':
			if (!strcmp(token, "C444")) source->chroma = 2;
			else if (!strcmp(token, "Cmono")) source->chroma = 0;
			else if (strncmp(token, "C420", 4) || (token[4] && strcmp(token + 4, "jpeg") && strcmp(token + 4, "paldv")
				&& strcmp(token + 4, "mpeg2"))) return N_E_IO;
			break;
		}
	}
	if (video.width <= 0 || video.height <= 0 || video.frameRate.numerator <= 0 || video.frameRate.denominator <= 0) return N_E_IO;
	for (i = 0; i < 2; i++) {
		MediaFormat *format = FormatCreate(&NVideoFormatType);
		if (!format) return N_E_OUT_OF_MEMORY;
		video.header = format->header;
		*format = video;
		format->subtype = i ? N_VIDEO_L8 : N_VIDEO_RGB24;
		source->formats[source->formatCount++] = format;
	}
	source->current = source->chroma ? 0 : 1;
	source->mediaType = N_MEDIA_TYPE_VIDEO;
	while (offset < fileSize) {
		char line[64];
		n = pread(source->fd, line, sizeof(line), offset);
		if (n < 6 || memcmp(line, "FRAME", 5) || !(end = memchr(line, '\n', n))) return N_E_IO;
		offset += end - line + 1;
		if (offset + (off_t)FrameSize(source) > fileSize) break;
		if (!(source->frameCount & 63)) {
			if (!(offsets = realloc(source->frameOffsets, (source->frameCount + 64) * sizeof(off_t)))) return N_E_OUT_OF_MEMORY;
			source->frameOffsets = offsets;
		}
		source->frameOffsets[source->frameCount++] = offset;
		offset += FrameSize(source);
	}
	return N_OK;
}

static int SourceOpen(const char *path, const char *id, HNObject *rhSource)
{
	MediaSource *source;
	const char *name = strrchr(path, '/');
	char magic[12];
	off_t fileSize;
	int result;
	if (!(source = NObjectCreate(&NMediaSourceType, sizeof(MediaSource)))) return N_E_OUT_OF_MEMORY;
	source->fd = open(path, O_RDONLY);
	source->id = strdup(id);
	source->displayName = strdup(name ? name + 1 : path);
	if (source->fd < 0) result = errno == ENOENT ? N_E_FILE_NOT_FOUND : N_E_IO;
	else if (!source->id || !source->displayName) result = N_E_OUT_OF_MEMORY;
	else if ((fileSize = lseek(source->fd, 0, SEEK_END)) < 0 || ReadAt(source->fd, magic, 12, 0) != N_OK) result = N_E_IO;
	else if (!memcmp(magic, "RIFF", 4) && !memcmp(magic + 8, "WAVE", 4)) result = OpenWav(source, fileSize);
	else if (!memcmp(magic, "YUV4MPEG2 ", 10)) result = OpenY4m(source, fileSize);
	else result = N_E_IO;
	if (result != N_OK) {
		NObjectUnref(&source->header);
		return result;
	}
	*rhSource = &source->header;
	return N_OK;
}

int NMediaSourceCreateFromFile(const char *fileName, int flags, HNObject *rhSource)
{
	if (!fileName || !rhSource) return N_E_ARGUMENT_NULL;
	return SourceOpen(fileName, fileName, rhSource);
}

/* Only file: URLs, with an empty or localhost authority and %-escapes. */
int NMediaSourceCreateFromUrl(const char *url, int flags, HNObject *rhSource)
{
	const char *p = url;
	char *path, *q;
	int result;
	if (!url || !rhSource) return N_E_ARGUMENT_NULL;
	while (isalnum((unsigned char)*p) || *p == '+' || *p == '-' || *p == '.') p++;
	if (p == url || *p != ':') return N_E_ARGUMENT;
	if (p - url != 4 || strncasecmp(url, "file", 4)) return N_E_NOT_SUPPORTED;
	p++;
	if (!strncmp(p, "//", 2)) {
		p += 2;
		if (!strncmp(p, "localhost", 9)) p += 9;
		if (*p != '/') return N_E_NOT_SUPPORTED;
	}
	if (!(path = q = malloc(strlen(p) + 1))) return N_E_OUT_OF_MEMORY;
	for (; *p; q++) {
		unsigned int c;
		if (*p == '%' && sscanf(p + 1, "%2x", &c) == 1 && isxdigit((unsigned char)p[2])) {
			*q = (char)c;
			p += 3;
		} else {
			*q = *p++;
		}
	}
	*q = '\0';
	result = SourceOpen(path, url, rhSource);
	free(path);
	return result;
}

int NMediaSourceEnumDevices(int mediaTypes, int flags, HNObject **rarhDevices, int *rDeviceCount)
{
	const char *list = getenv("NMEDIA_DEVICES");
	char *paths, *path, *next;
	HNObject *devices = NULL, *grown, hSource;
	int count = 0, i;
	if (!rarhDevices || !rDeviceCount) return N_E_ARGUMENT_NULL;
	if (!NMediaTypeIsValid(mediaTypes)) return N_E_ARGUMENT;
	if (!(paths = strdup(list ? list : ""))) return N_E_OUT_OF_MEMORY;
	for (path = paths; path; path = next) {
		if ((next = strchr(path, ':'))) *next++ = '\0';
		if (!*path) continue;
		for (i = 0; i < count && ((flags & N_FLAG_ALLOW_DUPLICATE_DEVICES) || strcmp(((MediaSource *)devices[i])->id, path)); i++);
		if (i < count || SourceOpen(path, path, &hSource) != N_OK) continue;
		if (!(((MediaSource *)hSource)->mediaType & mediaTypes) || !(grown = realloc(devices, (count + 1) * sizeof(HNObject)))) {
			NObjectUnref(hSource);
			continue;
		}
		devices = grown;
		devices[count++] = hSource;
	}
	free(paths);
	*rarhDevices = devices;
	*rDeviceCount = count;
	return N_OK;
}

static int SourceCheck(HNObject hSource, const void *value, MediaSource **rSource)
{
	if (!hSource || !value) return N_E_ARGUMENT_NULL;
	if (!NObjectIsInstanceOf(hSource, &NMediaSourceType)) return N_E_ARGUMENT;
	*rSource = (MediaSource *)hSource;
	return N_OK;
}

int NMediaSourceGetFormats(HNObject hSource, int mediaType, HNObject **rarhFormats, int *rFormatCount)
{
	MediaSource *source;
	int result = SourceCheck(hSource, rarhFormats, &source), i;
	if (result != N_OK) return result;
	if (!rFormatCount) return N_E_ARGUMENT_NULL;
	if (!NMediaTypeIsValidSingle(mediaType)) return N_E_ARGUMENT;
	if (mediaType != source->mediaType) {
		*rarhFormats = NULL;
		*rFormatCount = 0;
		return N_OK;
	}
	if (!(*rarhFormats = malloc(source->formatCount * sizeof(HNObject)))) return N_E_OUT_OF_MEMORY;
	for (i = 0; i < source->formatCount; i++) {
		NObjectRef(&source->formats[i]->header);
		(*rarhFormats)[i] = &source->formats[i]->header;
	}
	*rFormatCount = source->formatCount;
	return N_OK;
}

/* A source without formats of the media type has no current one: the handle given is null. */
int NMediaSourceGetCurrentFormat(HNObject hSource, int mediaType, HNObject *rhFormat)
{
	MediaSource *source;
	int result = SourceCheck(hSource, rhFormat, &source);
	if (result != N_OK) return result;
	if (!NMediaTypeIsValidSingle(mediaType)) return N_E_ARGUMENT;
	*rhFormat = NULL;
	if (mediaType == source->mediaType) {
		*rhFormat = &source->formats[source->current]->header;
		NObjectRef(*rhFormat);
	}
	return N_OK;
}

int NMediaSourceSetCurrentFormat(HNObject hSource, int mediaType, HNObject hFormat)
{
	MediaSource *source;
	int result = SourceCheck(hSource, hFormat, &source), i;
	if (result != N_OK) return result;
	if (!NMediaTypeIsValidSingle(mediaType) || !NObjectIsInstanceOf(hFormat, &NMediaFormatType)) return N_E_ARGUMENT;
	for (i = 0; i < source->formatCount; i++) {
		if (source->formats[i]->mediaType == mediaType && IsCompatible(source->formats[i], (MediaFormat *)hFormat)) {
			source->current = i;
			return N_OK;
		}
	}
	return N_E_ARGUMENT;
}

int NMediaSourceGetId(HNObject hSource, char *buffer, int size)
{
	MediaSource *source;
	int result = SourceCheck(hSource, &size, &source);
	return result == N_OK ? NStringToBuffer(source->id, buffer, size) : result;
}

int NMediaSourceGetDisplayName(HNObject hSource, char *buffer, int size)
{
	MediaSource *source;
	int result = SourceCheck(hSource, &size, &source);
	return result == N_OK ? NStringToBuffer(source->displayName, buffer, size) : result;
}

int NMediaSourceGetMediaType(HNObject hSource, int *rMediaType)
{
	MediaSource *source;
	int result = SourceCheck(hSource, rMediaType, &source);
	if (result == N_OK) *rMediaType = source->mediaType;
	return result;
}

/* ---- Media reader ---- */

int NMediaReaderCreate(HNObject hSource, int mediaTypes, int isLive, int flags, HNObject *rhReader)
{
	MediaSource *source;
	MediaReader *reader;
	int result = SourceCheck(hSource, rhReader, &source);
	if (result != N_OK) return result;
	if (!NMediaTypeIsValid(mediaTypes)) return N_E_ARGUMENT;
	if (!(reader = NObjectCreate(&NMediaReaderType, sizeof(MediaReader)))) return N_E_OUT_OF_MEMORY;
	NObjectRef(hSource);
	reader->source = source;
	reader->mediaTypes = mediaTypes;
	reader->isLive = isLive != 0;
	*rhReader = &reader->header;
	return N_OK;
}

static int ReaderCreateFrom(int isUrl, const char *fileNameOrUrl, int mediaTypes, int isLive, int flags, HNObject *rhReader)
{
	HNObject hSource;
	int result;
	if (!rhReader) return N_E_ARGUMENT_NULL;
	result = isUrl ? NMediaSourceCreateFromUrl(fileNameOrUrl, flags, &hSource) : NMediaSourceCreateFromFile(fileNameOrUrl, flags, &hSource);
	if (result != N_OK) return result;
	result = NMediaReaderCreate(hSource, mediaTypes, isLive, flags, rhReader);
	NObjectUnref(hSource);
	return result;
}

int NMediaReaderCreateFromFile(const char *fileName, int mediaTypes, int isLive, int flags, HNObject *rhReader)
{
	return ReaderCreateFrom(0, fileName, mediaTypes, isLive, flags, rhReader);
}

int NMediaReaderCreateFromUrl(const char *url, int mediaTypes, int isLive, int flags, HNObject *rhReader)
{
	return ReaderCreateFrom(1, url, mediaTypes, isLive, flags, rhReader);
}

static int ReaderCheck(HNObject hReader, const void *value, MediaReader **rReader)
{
	if (!hReader || !value) return N_E_ARGUMENT_NULL;
	if (!NObjectIsInstanceOf(hReader, &NMediaReaderType)) return N_E_ARGUMENT;
	*rReader = (MediaReader *)hReader;
	return N_OK;
}

static int ReaderSetState(HNObject hReader, int state)
{
	MediaReader *reader;
	int result = ReaderCheck(hReader, &state, &reader);
	if (result != N_OK) return result;
	reader->state = state;
	if (state == N_STATE_STOPPED) reader->position = 0;
	return N_OK;
}

int NMediaReaderStart(HNObject hReader) { return ReaderSetState(hReader, N_STATE_RUNNING); }
int NMediaReaderPause(HNObject hReader) { return ReaderSetState(hReader, N_STATE_PAUSED); }
int NMediaReaderStop(HNObject hReader) { return ReaderSetState(hReader, N_STATE_STOPPED); }

/* Sample or frame count of the source, and the time of n of them in 100 ns units. */
static int64_t ReaderCount(const MediaSource *source)
{
	return source->mediaType == N_MEDIA_TYPE_AUDIO ? source->sampleCount : source->frameCount;
}

static int64_t ReaderTime(const MediaSource *source, int64_t n)
{
	const MediaFormat *f = source->formats[0];
	if (source->mediaType == N_MEDIA_TYPE_AUDIO) return n * N_TIME_UNITS / f->sampleRate;
	return n * N_TIME_UNITS * f->frameRate.denominator / f->frameRate.numerator;
}

/* Checks that the reader runs and reads the media type, then gives how many samples (blocks of
 * 1/10 s) or frames (one) to read next at its position: 0 past the end. */
static int ReaderNext(HNObject hReader, int mediaType, int64_t *rTimeSpan, int64_t *rDuration, HNObject *rhValue,
	MediaReader **rReader, int64_t *rCount)
{
	MediaReader *reader;
	int result = ReaderCheck(hReader, rhValue, &reader);
	int64_t left, blockSize = 1;
	if (result != N_OK) return result;
	if (!rTimeSpan || !rDuration) return N_E_ARGUMENT_NULL;
	if (reader->state != N_STATE_RUNNING || !(reader->mediaTypes & mediaType) || reader->source->mediaType != mediaType) {
		return N_E_INVALID_OPERATION;
	}
	if (mediaType == N_MEDIA_TYPE_AUDIO && reader->source->formats[0]->sampleRate >= 10) blockSize = reader->source->formats[0]->sampleRate / 10;
	left = ReaderCount(reader->source) - reader->position;
	*rCount = left < blockSize ? left : blockSize;
	*rhValue = NULL;
	*rTimeSpan = ReaderTime(reader->source, reader->position);
	*rDuration = ReaderTime(reader->source, *rCount);
	*rReader = reader;
	return N_OK;
}

int NMediaReaderReadAudioSample(HNObject hReader, int64_t *rTimeSpan, int64_t *rDuration, HNObject *rhSoundBuffer)
{
	MediaReader *reader;
	MediaSource *source;
	int64_t count;
	size_t sampleSize, size;
	void *samples;
	int result = ReaderNext(hReader, N_MEDIA_TYPE_AUDIO, rTimeSpan, rDuration, rhSoundBuffer, &reader, &count);
	if (result != N_OK || !count) return result;
	source = reader->source;
	sampleSize = NSampleFormatGetBytesPerSample(source->soundFormat);
	size = (size_t)count * sampleSize;
	if (!(samples = malloc(size))) return N_E_OUT_OF_MEMORY;
	result = ReadAt(source->fd, samples, size, source->dataOffset + (off_t)(reader->position * sampleSize));
	if (result == N_OK) result = NSoundBufferCreateFromData(source->soundFormat, source->formats[0]->sampleRate, (int)count, samples, size, 0, rhSoundBuffer);
	free(samples);
	if (result == N_OK) reader->position += count;
	return result;
}

static uint8_t Clamp(double value)
{
	return value <= 0 ? 0 : value >= 255 ? 255 : (uint8_t)(value + 0.5);
}

/* Fills an image with a frame: RGB24 through full-range BT.601, L8 from the Y plane. */
static void FrameToImage(const MediaSource *source, const uint8_t *frame, NImageObject *image)
{
	int width = image->width, height = image->height, x, y;
	int chromaWidth = source->chroma == 2 ? width : (width + 1) / 2;
	size_t chromaSize = (size_t)chromaWidth * (source->chroma == 2 ? height : (height + 1) / 2);
	const uint8_t *cb = frame + (size_t)width * height, *cr = cb + chromaSize;
	for (y = 0; y < height; y++) {
		uint8_t *row = N_IMAGE_ROW(image, y);
		for (x = 0; x < width; x++) {
			double luma = frame[(size_t)y * width + x], u = 0, v = 0;
			size_t c = source->chroma == 2 ? (size_t)y * width + x : (size_t)(y / 2) * chromaWidth + x / 2;
			if (image->format == N_GRAYSCALE_8U) {
				row[x] = (uint8_t)luma;
				continue;
			}
			if (source->chroma) {
				u = cb[c] - 128.0;
				v = cr[c] - 128.0;
			}
			row[3 * x] = Clamp(luma + 1.402 * v);
			row[3 * x + 1] = Clamp(luma - 0.344136 * u - 0.714136 * v);
			row[3 * x + 2] = Clamp(luma + 1.772 * u);
		}
	}
}

int NMediaReaderReadVideoSample(HNObject hReader, int64_t *rTimeSpan, int64_t *rDuration, HNObject *rhImage)
{
	MediaReader *reader;
	MediaSource *source;
	NImageObject *image;
	int64_t count;
	uint8_t *frame;
	int result = ReaderNext(hReader, N_MEDIA_TYPE_VIDEO, rTimeSpan, rDuration, rhImage, &reader, &count);
	if (result != N_OK || !count) return result;
	source = reader->source;
	if (!(frame = malloc(FrameSize(source)))) return N_E_OUT_OF_MEMORY;
	result = ReadAt(source->fd, frame, FrameSize(source), source->frameOffsets[reader->position]);
	if (result == N_OK) {
		result = NImageCreate(source->formats[source->current]->subtype == N_VIDEO_L8 ? N_GRAYSCALE_8U : N_RGB_8U,
			source->formats[0]->width, source->formats[0]->height, 0, rhImage);
	}
	if (result == N_OK) {
		NImageCheck(*rhImage, 0, &image);
		FrameToImage(source, frame, image);
		reader->position++;
	}
	free(frame);
	return result;
}

int NMediaReaderGetSource(HNObject hReader, HNObject *rhSource)
{
	MediaReader *reader;
	int result = ReaderCheck(hReader, rhSource, &reader);
	if (result == N_OK) *rhSource = &reader->source->header;
	return result;
}

int NMediaReaderIsLive(HNObject hReader, int *rValue)
{
	MediaReader *reader;
	int result = ReaderCheck(hReader, rValue, &reader);
	if (result == N_OK) *rValue = reader->isLive;
	return result;
}

int NMediaReaderGetState(HNObject hReader, int *rValue)
{
	MediaReader *reader;
	int result = ReaderCheck(hReader, rValue, &reader);
	if (result == N_OK) *rValue = reader->state;
	return result;
}

int NMediaReaderGetLength(HNObject hReader, int64_t *rValue)
{
	MediaReader *reader;
	int result = ReaderCheck(hReader, rValue, &reader);
	if (result == N_OK) *rValue = reader->isLive ? 0 : ReaderTime(reader->source, ReaderCount(reader->source));
	return result;
}

int NMediaReaderGetPosition(HNObject hReader, int64_t *rValue)
{
	MediaReader *reader;
	int result = ReaderCheck(hReader, rValue, &reader);
	if (result == N_OK) *rValue = ReaderTime(reader->source, reader->position);
	return result;
}

int NMediaReaderSetPosition(HNObject hReader, int64_t value)
{
	MediaReader *reader;
	const MediaFormat *f;
	int result = ReaderCheck(hReader, &value, &reader);
	if (result != N_OK) return result;
	if (reader->isLive) return N_E_INVALID_OPERATION;
	if (value < 0) return N_E_ARGUMENT;
	if (value > ReaderTime(reader->source, ReaderCount(reader->source))) return N_E_OUT_OF_RANGE;
	f = reader->source->formats[0];
	if (reader->source->mediaType == N_MEDIA_TYPE_AUDIO) reader->position = value * f->sampleRate / N_TIME_UNITS;
	else reader->position = value * f->frameRate.numerator / (N_TIME_UNITS * f->frameRate.denominator);
	return N_OK;
}
