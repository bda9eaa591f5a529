/*
 * Stand-in for the native NMediaProc library, which can't be had here: its module.
 */
#include "nmedia.h"

N_DEFINE_MODULE(NMediaProcModule, "NMediaProc");

HNObject NMediaProcModuleOf(void)
{
	return (HNObject)&NMediaProcModule;
}
