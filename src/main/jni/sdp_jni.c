/*
 * JNI bridge of mrm.SDP: converts the arguments of each native method, calls the SDP C API
 * and fills the caller's out-arrays and mrm.define objects.
 */
#define CLS SDP
#include "jni_util.h"
#include "sdp.h"

SET1(sdpToggledebugLogNative, sdp_toggle_debug_log, jboolean)
CALL0(sdpInitNative, sdp_init)
CALL0(sdpDeinitNative, sdp_deinit)
STR(sdpGetVersionNative, sdp_get_version)
STR(sdpGetPlatformNameNative, sdp_get_platform_name)
