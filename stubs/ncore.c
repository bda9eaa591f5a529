/*
 * Stand-in for the native NCore library, which can't be had here (see ncore.h).
 */
#include "ncore.h"

#include <stdlib.h>
#include <string.h>

const NType NObjectType = { { &NTypeType, 0 }, "NObject", NULL, NULL };
const NType NTypeType = { { &NTypeType, 0 }, "NType", &NObjectType, NULL };
const NType NModuleType = { { &NTypeType, 0 }, "NModule", &NObjectType, NULL };

N_DEFINE_GETTER(NObjectTypeOf, NObjectType)
N_DEFINE_GETTER(NTypeTypeOf, NTypeType)
N_DEFINE_GETTER(NModuleTypeOf, NModuleType)

void *NObjectCreate(const NType *type, size_t size)
{
	NObject *object = calloc(1, size);
	if (object) {
		object->type = type;
		object->refCount = 1;
	}
	return object;
}

int NObjectRef(HNObject hObject)
{
	if (!hObject) return N_E_ARGUMENT_NULL;
	if (hObject->refCount) __atomic_add_fetch(&hObject->refCount, 1, __ATOMIC_SEQ_CST);
	return N_OK;
}

int NObjectUnref(HNObject hObject)
{
	const NType *type;
	if (!hObject) return N_E_ARGUMENT_NULL;
	if (!hObject->refCount || __atomic_sub_fetch(&hObject->refCount, 1, __ATOMIC_SEQ_CST)) return N_OK;
	for (type = hObject->type; type; type = type->base) {
		if (type->dispose) {
			type->dispose(hObject);
			break;
		}
	}
	free(hObject);
	return N_OK;
}

int NObjectIsInstanceOf(HNObject hObject, const NType *type)
{
	const NType *t;
	if (!hObject) return 0;
	for (t = hObject->type; t; t = t->base) {
		if (t == type) return 1;
	}
	return 0;
}

int NObjectGetType(HNObject hObject, HNObject *rhType)
{
	if (!hObject || !rhType) return N_E_ARGUMENT_NULL;
	*rhType = (HNObject)hObject->type;
	return N_OK;
}

int NTypeGetBase(HNObject hType, HNObject *rhBase)
{
	if (!hType || !rhBase) return N_E_ARGUMENT_NULL;
	if (!NObjectIsInstanceOf(hType, &NTypeType)) return N_E_ARGUMENT;
	*rhBase = (HNObject)((const NType *)hType)->base;
	return N_OK;
}

int NStringToBuffer(const char *value, char *buffer, int size)
{
	int length = (int)strlen(value);
	if (!buffer) return length;
	if (size < length + 1) return N_E_ARGUMENT;
	memcpy(buffer, value, length + 1);
	return length;
}

int NObjectToString(HNObject hObject, char *buffer, int size)
{
	const char *name;
	if (!hObject) return N_E_ARGUMENT_NULL;
	if (NObjectIsInstanceOf(hObject, &NTypeType)) name = ((const NType *)hObject)->name;
	else if (NObjectIsInstanceOf(hObject, &NModuleType)) name = ((const NModule *)hObject)->name;
	else name = hObject->type->name;
	return NStringToBuffer(name, buffer, size);
}
