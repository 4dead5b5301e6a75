/*
 * JNI bridge of mrm.IVCP: converts the arguments of each native method, calls the IVCP C API
 * and fills the caller's out-arrays and mrm.define objects.
 */
#define CLS IVCP
#include "jni_util.h"
#include "ivcp.h"

SET1(ivcpToggledebugLogNative, ivcp_toggle_debug_log, jboolean)
CALL0(ivcpInitNative, ivcp_init)
CALL0(ivcpDeinitNative, ivcp_deinit)
STR(ivcpGetVersionNative, ivcp_get_version)
STR(ivcpGetPlatformNameNative, ivcp_get_platform_name)
STR(ivcpGetDeviceSerialNumberNative, ivcp_get_device_serial_number)
