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

/* Firmware */
STR(sdpFirmwareGetVersionNative, sdp_firmware_get_version)
CALL0(sdpFirmwareLoadDefaultNative, sdp_firmware_load_default)
CALL0(sdpFirmwareSaveDefaultNative, sdp_firmware_save_default)
CALL0(sdpFirmwareResetNative, sdp_firmware_reset)

/* Backlight: Java bytes are signed, the panel's levels unsigned */
GETB(sdpBacklightGetLevelNative, sdp_backlight_get_level)
SET1(sdpBacklightSetLevelNative, sdp_backlight_set_level, jbyte)
JNI(sdpBacklightGetBrightnessNative, jbyte level, jbyteArray per)
{
	uint8_t v = 0;
	int ret = per ? sdp_backlight_get_brightness((uint8_t)level, &v) : BAD_ARG;

	if (ret == 0)
		(*env)->SetByteArrayRegion(env, per, 0, 1, &(jbyte){ v });
	return ret;
}

JNI(sdpBacklightSetBrightnessNative, jbyte level, jbyte per)
{
	return sdp_backlight_set_brightness((uint8_t)level, (uint8_t)per);
}

/* Puts what get(&max, &min) gives into max[0] and min[0] */
static int level_range(JNIEnv *env, jbyteArray max, jbyteArray min, int (*get)(uint8_t *, uint8_t *))
{
	uint8_t hi = 0, lo = 0;
	int ret = max && min ? get(&hi, &lo) : BAD_ARG;

	if (ret == 0) {
		(*env)->SetByteArrayRegion(env, max, 0, 1, &(jbyte){ hi });
		(*env)->SetByteArrayRegion(env, min, 0, 1, &(jbyte){ lo });
	}
	return ret;
}

JNI(sdpBacklightGetLevelRangeNative, jbyteArray max, jbyteArray min)
{
	return level_range(env, max, min, sdp_backlight_get_level_range);
}

JNI(sdpBacklightGetMaxLevelRangeNative, jbyteArray max, jbyteArray min)
{
	return level_range(env, max, min, sdp_backlight_get_max_level_range);
}

JNI(sdpBacklightSetLevelRangeNative, jbyte max, jbyte min)
{
	return sdp_backlight_set_level_range((uint8_t)max, (uint8_t)min);
}

/* Hotkeys */
GETI(sdpHotkeyGetNumberNative, sdp_hotkey_get_number)
CALL0(sdpHotkeyEnableHandlerNative, sdp_hotkey_enable_handler)
CALL0(sdpHotkeyDisableHandlerNative, sdp_hotkey_disable_handler)
GETB(sdpHotkeyGetBrightnessNative, sdp_hotkey_get_brightness)
SET1(sdpHotkeySetBrightnessNative, sdp_hotkey_set_brightness, jbyte)

JNI(sdpHotkeyReadNative, jobject o)
{
	int keys = 0;
	int ret = o ? sdp_hotkey_read(&keys) : BAD_ARG;

	if (ret == 0)
		SET_INT(o, "keys", keys);
	return ret;
}

/* The SDP that registered for hotkey events, and SDP_KEYS_VALUE, found while Java called in */
static struct callback hotkey_callback;
static jclass keys_class;

static void on_hotkeys(int keys)
{
	bool attached;
	JNIEnv *env = callback_env(&hotkey_callback, &attached);
	jobject value;

	if (!env)
		return;
	value = (*env)->AllocObject(env, keys_class);
	if (value) {
		SET_INT(value, "keys", keys);
		(*env)->CallVoidMethod(env, hotkey_callback.obj, hotkey_callback.method, value);
		(*env)->DeleteLocalRef(env, value);
	}
	callback_done(&hotkey_callback, env, attached);
}

JNI(sdpHotkeySetEventHandlerNative)
{
	sdp_hotkey_clear_event_handler();
	if (!keys_class)
		keys_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "mrm/define/SDP$SDP_KEYS_VALUE"));
	callback_set(env, &hotkey_callback, obj, "onNativeEventHotkeyStatusChanged", "(Lmrm/define/SDP$SDP_KEYS_VALUE;)V");
	return sdp_hotkey_set_event_handler(on_hotkeys);
}

JNI(sdpHotkeyClearEventHandlerNative)
{
	int ret = sdp_hotkey_clear_event_handler();

	callback_set(env, &hotkey_callback, NULL, NULL, NULL);
	return ret;
}

/* Speaker, USB, light sensor */
CALL0(sdpSpeakerEnableNative, sdp_speaker_enable)
CALL0(sdpSpeakerDisableNative, sdp_speaker_disable)
GETZ(sdpSpeakerGetStatusNative, sdp_speaker_get_status)
CALL0(sdpUsbEnableNative, sdp_usb_enable)
CALL0(sdpUsbDisableNative, sdp_usb_disable)
GETZ(sdpUsbGetStatusNative, sdp_usb_get_status)
GETI(sdpSensorGetLuxNative, sdp_sensor_get_lux)
