/*
 * JNI bridge of mrm.VCIL: converts the arguments of each native method, calls the VCIL C API,
 * copies messages, masks and configs between the mrm.define objects and their C structs, and
 * calls VCIL.onNativeEventRecevedMsg when a bus receives a message.
 */
#define CLS VCIL
#include "jni_util.h"
#include "vcil.h"

SET1(vcilToggledebugLogNative, vcil_toggle_debug_log, jboolean)
CALL0(vcilDeinitNative, vcil_deinit)
STR(vcilGetVersionNative, vcil_get_version)

JNI(vcilInitNative, jstring port)
{
	const char *name = port ? (*env)->GetStringUTFChars(env, port, NULL) : NULL;
	int ret = vcil_init(name);

	if (name)
		(*env)->ReleaseStringUTFChars(env, port, name);
	return ret;
}
