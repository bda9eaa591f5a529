/*
 * Stand-in for the native NCore library, which can't be had here: a small object model of
 * reference counted objects, types with bases and modules, as the Java package com.pelnenor.lang
 * uses it. The NMedia and NMediaProc stand-ins build their objects on it.
 */
#ifndef NCORE_H
#define NCORE_H

#include <stddef.h>
#include <stdint.h>

/* Result codes: zero or more is success (a length where a function gives one). */
#define N_OK 0
#define N_E_FAILED (-1)
#define N_E_ARGUMENT (-2)
#define N_E_ARGUMENT_NULL (-3)
#define N_E_OUT_OF_RANGE (-4)
#define N_E_INVALID_OPERATION (-5)
#define N_E_NOT_SUPPORTED (-6)
#define N_E_OUT_OF_MEMORY (-7)
#define N_E_IO (-8)
#define N_E_FILE_NOT_FOUND (-9)

typedef struct NType NType;

/* Header of every object. Static objects (types, modules) have a reference count of 0 and are
 * never freed. */
typedef struct NObject {
	const NType *type;
	int refCount;
} NObject;

typedef NObject *HNObject;

struct NType {
	NObject header;
	const char *name;
	const NType *base;
	/* Releases what an object of this type holds; the object itself is freed by the core. */
	void (*dispose)(NObject *object);
};

typedef struct NModule {
	NObject header;
	const char *name;
} NModule;

extern const NType NObjectType, NTypeType, NModuleType;

#define N_DEFINE_TYPE(var, name, base, dispose) const NType var = { { &NTypeType, 0 }, name, base, dispose }
#define N_DEFINE_MODULE(var, name) const NModule var = { { &NModuleType, 0 }, name }
/* Defines the exported function that gives a static object's handle. */
#define N_DEFINE_GETTER(fn, var) \
	int fn(HNObject *rhValue) \
	{ \
		if (!rhValue) return N_E_ARGUMENT_NULL; \
		*rhValue = (HNObject)&(var); \
		return N_OK; \
	}

/* Allocates a zeroed object of the given size with one reference; NULL when out of memory. */
void *NObjectCreate(const NType *type, size_t size);
int NObjectRef(HNObject hObject);
int NObjectUnref(HNObject hObject);
/* Whether the object is of the type or of a type derived from it. NULL is of no type. */
int NObjectIsInstanceOf(HNObject hObject, const NType *type);
/* The two-call text pattern: with no buffer gives the length of the text without its
 * terminator; with a buffer of size bytes writes the text and its terminator. */
int NStringToBuffer(const char *value, char *buffer, int size);

#endif
