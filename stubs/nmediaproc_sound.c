/*
 * Stand-in for the native NMediaProc library, which can't be had here: the sound level of a sound
 * buffer.
 */
#include "nmedia.h"

#include <math.h>
#include <stdlib.h>

/* RMS over all samples and channels, full scale = 1; an empty buffer gives 0. */
int NspGetSoundLevel(HNObject hSoundBuffer, double *pValue)
{
	NSoundBufferObject *buffer = (NSoundBufferObject *)hSoundBuffer;
	size_t count, i;
	double sum = 0, *values;
	if (!hSoundBuffer || !pValue) return N_E_ARGUMENT_NULL;
	if (!NObjectIsInstanceOf(hSoundBuffer, &NSoundBufferType)) return N_E_ARGUMENT;
	count = (size_t)buffer->length * NSF_COUNT(buffer->format);
	values = malloc(count ? count * sizeof(double) : 1);
	if (!values) return N_E_OUT_OF_MEMORY;
	NSoundFormatConvert(buffer->format, buffer->samples, NSF_MAKE(NSF_KIND(buffer->format), 0, NSF_COUNT(buffer->format), NSF_FLOAT, 6, 0),
		values, buffer->length);
	for (i = 0; i < count; i++) sum += values[i] * values[i];
	*pValue = count ? sqrt(sum / count) : 0;
	free(values);
	return N_OK;
}
