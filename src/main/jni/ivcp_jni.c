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

/* Firmware */
STR(ivcpFirmwareGetVersionNative, ivcp_firmware_get_version)
STR(ivcpFirmwareGetBootloaderVersionNative, ivcp_firmware_get_bootloader_version)
CALL0(ivcpFirmwareLoadDefaultNative, ivcp_firmware_load_default)
CALL0(ivcpFirmwareSaveDefaultNative, ivcp_firmware_save_default)

/* Power management */
CALL0(ivcpPmPowerOffNative, ivcp_pm_power_off)
GETZ(ivcpPmGetIgnitionStatusNative, ivcp_pm_get_ignition_status)
GETZ(ivcpPmGetPowerStatusNative, ivcp_pm_get_power_status)
GETF(ivcpPmGetVoltageNative, ivcp_pm_get_voltage)
GETX(ivcpPmGetEventDelayNative, ivcp_pm_get_event_delay, int, Int, jint)
SETX(ivcpPmSetEventDelayNative, ivcp_pm_set_event_delay, jint)
SET1(ivcpPmSetPowerModeNative, ivcp_pm_set_power_mode, jbyte)
GETB(ivcpPmGetPowerModeNative, ivcp_pm_get_power_mode)
GETZ(ivcpPmGetAliveModeNative, ivcp_pm_get_alive_mode)
SET1(ivcpPmSetAliveModeNative, ivcp_pm_set_alive_mode, jboolean)
GETZ(ivcpPmGetATModeNative, ivcp_pm_get_at_mode)
SET1(ivcpPmSetATModeNative, ivcp_pm_set_at_mode, jboolean)
GETI(ivcpPmGetLastWakeupSourceNative, ivcp_pm_get_last_wakeup_source)
CALL0(ivcpPmIgnitionWakeupEnableNative, ivcp_pm_ignition_wakeup_enable)
CALL0(ivcpPmIgnitionWakeupDisableNative, ivcp_pm_ignition_wakeup_disable)
GETZ(ivcpPmGetIgnitionWakeupStatusNative, ivcp_pm_get_ignition_wakeup_status)
CALL0(ivcpPmResetLvpThresholdNative, ivcp_pm_reset_lvp_threshold)
GETZ(ivcpPmLVPPrebootGetStatusNative, ivcp_pm_lvp_preboot_get_status)
CALL0(ivcpPmLVPPrebootEnableNative, ivcp_pm_lvp_preboot_enable)
CALL0(ivcpPmLVPPrebootDisableNative, ivcp_pm_lvp_preboot_disable)
GETZ(ivcpPmLVPPostbootGetStatusNative, ivcp_pm_lvp_postboot_get_status)
CALL0(ivcpPmLVPPostbootEnableNative, ivcp_pm_lvp_postboot_enable)
CALL0(ivcpPmLVPPostbootDisableNative, ivcp_pm_lvp_postboot_disable)
GETF(ivcpPmGetLVPPrebootThresholdNative, ivcp_pm_get_lvp_preboot_threshold)
SET1(ivcpPmSetLVPPrebootThresholdNative, ivcp_pm_set_lvp_preboot_threshold, jfloat)
GETF(ivcpPmGetLVPPostbootThresholdNative, ivcp_pm_get_lvp_postboot_threshold)
SET1(ivcpPmSetLVPPostbootThresholdNative, ivcp_pm_set_lvp_postboot_threshold, jfloat)
GETX(ivcpPmGetShutdownMaskNative, ivcp_pm_get_shutdown_mask, bool, Boolean, jboolean)
SETX(ivcpPmSetShutdownMaskNative, ivcp_pm_set_shutdown_mask, jboolean)
CALL0(ivcpPmForceShutdownEnableNative, ivcp_pm_force_shutdown_enable)
CALL0(ivcpPmForceShutdownDisableNative, ivcp_pm_force_shutdown_disable)
GETZ(ivcpPmGetForceShutdownStatusNative, ivcp_pm_get_force_shutdown_status)
GETI(ivcpPmGetForceShutdownDelayNative, ivcp_pm_get_force_shutdown_delay)
SET1(ivcpPmSetForceShutdownDelayNative, ivcp_pm_set_force_shutdown_delay, jint)
CALL0(ivcpPmClearIgnitionLogNative, ivcp_pm_clear_ignition_log)

JNI(ivcpPmGetLvpRangeNative, jfloatArray min, jfloatArray max, jfloatArray def)
{
	float v[3];
	int ret = min && max && def ? ivcp_pm_get_lvp_range(&v[0], &v[1], &v[2]) : BAD_ARG;

	if (ret == 0) {
		(*env)->SetFloatArrayRegion(env, min, 0, 1, &v[0]);
		(*env)->SetFloatArrayRegion(env, max, 0, 1, &v[1]);
		(*env)->SetFloatArrayRegion(env, def, 0, 1, &v[2]);
	}
	return ret;
}

JNI(ivcpPmInitIgnitionLogNative, jobject ts)
{
	jmethodID get_time;

	if (!ts)
		return BAD_ARG;
	get_time = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, ts), "getTime", "()J");
	return ivcp_pm_init_ignition_log_time((*env)->CallLongMethod(env, ts, get_time));
}

JNI(ivcpPmReadIgnitionLogNative, jint size, jlongArray timestamp, jintArray event_type, jintArray return_number)
{
	int64_t ts[IVCP_IGNITION_LOG_SIZE];
	int types[IVCP_IGNITION_LOG_SIZE], ret, n = 0;

	if (!timestamp || !event_type || !return_number || size < 0)
		return BAD_ARG;
	if (size > IVCP_IGNITION_LOG_SIZE)
		size = IVCP_IGNITION_LOG_SIZE;
	if (size > (*env)->GetArrayLength(env, timestamp))
		size = (*env)->GetArrayLength(env, timestamp);
	if (size > (*env)->GetArrayLength(env, event_type))
		size = (*env)->GetArrayLength(env, event_type);
	ret = ivcp_pm_read_ignition_log(size, ts, types, &n);
	if (ret == 0) {
		for (int i = 0; i < n; i++)
			(*env)->SetLongArrayRegion(env, timestamp, i, 1, &(jlong){ ts[i] });
		(*env)->SetIntArrayRegion(env, event_type, 0, n, types);
		(*env)->SetIntArrayRegion(env, return_number, 0, 1, &n);
	}
	return ret;
}

/* RTC alarm wake-up */
GETZ(ivcpAlarmGetWakeupStatusNative, ivcp_alarm_get_wakeup_status)
CALL0(ivcpAlarmWakeupEnableNative, ivcp_alarm_wakeup_enable)
CALL0(ivcpAlarmWakeupDisableNative, ivcp_alarm_wakeup_disable)
GETI(ivcpAlarmGetWakeupModeNative, ivcp_alarm_get_wakeup_mode)
SET1(ivcpAlarmSetWakeupModeNative, ivcp_alarm_set_wakeup_mode, jint)

static void real_time(JNIEnv *env, jobject o, struct ivcp_real_time *m, bool to_java)
{
	COPY_INT(year);
	COPY_INT(month);
	COPY_INT(day);
	COPY_INT(hour);
	COPY_INT(minute);
	COPY_INT(second);
}

static void wakeup_time(JNIEnv *env, jobject o, struct ivcp_wakeup_time *m, bool to_java)
{
	COPY_INT(day);
	COPY_INT(hour);
	COPY_INT(minute);
	COPY_INT(second);
}

GET_STRUCT(ivcpAlarmGetRealTimeNative, ivcp_alarm_get_real_time, ivcp_real_time, real_time)
SET_STRUCT(ivcpAlarmSetRealTimeNative, ivcp_alarm_set_real_time, ivcp_real_time, real_time)
GET_STRUCT(ivcpAlarmGetWakeupTimeNative, ivcp_alarm_get_wakeup_time, ivcp_wakeup_time, wakeup_time)
SET_STRUCT(ivcpAlarmSetWakeupTimeNative, ivcp_alarm_set_wakeup_time, ivcp_wakeup_time, wakeup_time)

/* Watchdog */
CALL0(ivcpWatchdogEnableNative, ivcp_watchdog_enable)
CALL0(ivcpWatchdogDisableNative, ivcp_watchdog_disable)
GETI(ivcpWatchdogGetTimeNative, ivcp_watchdog_get_time)
SET1(ivcpWatchdogSetTimeNative, ivcp_watchdog_set_time, jint)
GETI(ivcpWatchdogGetCurrentTimeNative, ivcp_watchdog_get_current_time)
CALL0(ivcpWatchdogTriggerNative, ivcp_watchdog_trigger)

/* Peripherals */
GETX(ivcpPeripheralControlAvailableNative, ivcp_peripheral_control_available, bool, Boolean, jboolean)
SET1(ivcpPeripheralPowerOnNative, ivcp_peripheral_power_on, jint)
SET1(ivcpPeripheralPowerOffNative, ivcp_peripheral_power_off, jint)
GETX(ivcpPeripheralGetPowerStatusNative, ivcp_peripheral_get_power_status, bool, Boolean, jboolean)
CALL0(ivcpPeripheralWwanWakeupEnableNative, ivcp_peripheral_wwan_wakeup_enable)
CALL0(ivcpPeripheralWwanWakeupDisableNative, ivcp_peripheral_wwan_wakeup_disable)
GETZ(ivcpPeripheralGetWwanWakeupStatusNative, ivcp_peripheral_get_wwan_wakeup_status)
GETI(ivcpPeripheralGetSimNative, ivcp_peripheral_get_sim)
SET1(ivcpPeripheralSetSimNative, ivcp_peripheral_set_sim, jint)
CALL0(ivcpPeripheralAutoRearviewEnableNative, ivcp_peripheral_auto_rearview_enable)
CALL0(ivcpPeripheralAutoRearviewDisableNative, ivcp_peripheral_auto_rearview_disable)
GETZ(ivcpPeripheralGetAutoRearviewStatusNative, ivcp_peripheral_get_auto_rearview_status)
GETI(ivcpPeripheralGetRearViewNative, ivcp_peripheral_get_rearview)
SET1(ivcpPeripheralSetRearViewNative, ivcp_peripheral_set_rearview, jint)
SETX(ivcpPeripheralSetComportModeNative, ivcp_peripheral_set_comport_mode, jboolean)
GETI(ivcpPeripheralGetAudioInputNative, ivcp_peripheral_get_audio_input)
SET1(ivcpPeripheralSetAudioInputNative, ivcp_peripheral_set_audio_input, jint)
GETB(ivcpPeripheralGetGPSAntennaStatusNative, ivcp_peripheral_get_gps_antenna_status)
CALL0(ivcpPeripheralGPSLnaEnableNative, ivcp_peripheral_gps_lna_enable)
CALL0(ivcpPeripheralGPSLnaDisableNative, ivcp_peripheral_gps_lna_disable)
GETZ(ivcpPeripheralGetGPSLnaStatusNative, ivcp_peripheral_get_gps_lna_status)
CALL0(ivcpPeripheralCANTerminationEnableNative, ivcp_peripheral_can_termination_enable)
CALL0(ivcpPeripheralCANTerminationDisableNative, ivcp_peripheral_can_termination_disable)
GETZ(ivcpPeripheralGetCANTerminationStatusNative, ivcp_peripheral_get_can_termination_status)
GETX(ivcpPeripheralGetAudioNative, ivcp_peripheral_get_audio, bool, Boolean, jboolean)
SETX(ivcpPeripheralSetAudioNative, ivcp_peripheral_set_audio, jboolean)

JNI(ivcpPeripheralGetComportModeNative, jintArray mode, jbooleanArray termination)
{
	int m = 0;
	bool t = false;
	int ret = mode && termination ? ivcp_peripheral_get_comport_mode(&m, &t) : BAD_ARG;

	if (ret == 0) {
		(*env)->SetIntArrayRegion(env, mode, 0, 1, &m);
		(*env)->SetBooleanArrayRegion(env, termination, 0, 1, &(jboolean){ t });
	}
	return ret;
}

/* Digital I/O */
GETB(ivcpDioGetInputNumberNative, ivcp_dio_get_input_number)
GETB(ivcpDioGetOutputNumberNative, ivcp_dio_get_output_number)
GETX(ivcpDioGetDiWakeupStatusNative, ivcp_dio_get_di_wakeup_status, bool, Boolean, jboolean)
SET1(ivcpDioDiWakeupEnableNative, ivcp_dio_di_wakeup_enable, jint)
SET1(ivcpDioDiWakeupDisableNative, ivcp_dio_di_wakeup_disable, jint)
GETX(ivcpDioReadInputNative, ivcp_dio_read_input, bool, Boolean, jboolean)
GETI(ivcpDioReadInputMultipleNative, ivcp_dio_read_input_multiple)
SETX(ivcpDioWriteOutputNative, ivcp_dio_write_output, jboolean)
GETX(ivcpDioReadOutputNative, ivcp_dio_read_output, bool, Boolean, jboolean)
GETI(ivcpDioGetInputTypeNative, ivcp_dio_get_input_type)
SET1(ivcpDioSetInputTypeNative, ivcp_dio_set_input_type, jint)
GETF(ivcpDioGetReferenceVoltageNative, ivcp_dio_get_reference_voltage)
SET1(ivcpDioSetReferenceVoltageNative, ivcp_dio_set_reference_voltage, jfloat)
GETX(ivcpDioGetPinInputTypeNative, ivcp_dio_get_pin_input_type, int, Int, jint)
SETX(ivcpDioSetPinInputTypeNative, ivcp_dio_set_pin_input_type, jint)

/* Battery */
GETZ(ivcpBatteryGetStatusNative, ivcp_battery_get_status)
GETF(ivcpBatteryGetStartChargeThresholdNative, ivcp_battery_get_start_charge_threshold)
SET1(ivcpBatterySetStartChargeThresholdNative, ivcp_battery_set_start_charge_threshold, jfloat)
GETI(ivcpBatteryGetStateOfChargeNative, ivcp_battery_get_state_of_charge)
GETI(ivcpBatteryGetTimeToEmptyNative, ivcp_battery_get_time_to_empty)
GETF(ivcpBatteryGetTemperatureNative, ivcp_battery_get_temperature)
GETI(ivcpBatteryGetVoltageNative, ivcp_battery_get_voltage)
GETI(ivcpBatteryGetAverageCurrentNative, ivcp_battery_get_average_current)

/* Speed pulses */
GETI(ivcpSpeedcounterGetCounterNative, ivcp_speedcounter_get_counter)
CALL0(ivcpSpeedcounterResetCounterNative, ivcp_speedcounter_reset_counter)
GETI(ivcpSpeedcounterGetAndResetCounterNative, ivcp_speedcounter_get_and_reset_counter)
GETF(ivcpSpeedcounterGetThresholdNative, ivcp_speedcounter_get_threshold)
SET1(ivcpSpeedcounterSetThresholdNative, ivcp_speedcounter_set_threshold, jfloat)

/* Storage */
GETI(ivcpStorageGetSizeNative, ivcp_storage_get_size)
GETX(ivcpStorageReadByteNative, ivcp_storage_read_byte, uint8_t, Byte, jbyte)
SETX(ivcpStorageWriteByteNative, ivcp_storage_write_byte, jbyte)

/* Reads (write false) or writes a block between the storage and data[0..size) */
static int storage_block(JNIEnv *env, jint address, jbyteArray data, jint size, jintArray done, bool write)
{
	jbyte *bytes;
	int n = 0, ret;

	if (!data || !done)
		return BAD_ARG;
	if (size > (*env)->GetArrayLength(env, data))
		size = (*env)->GetArrayLength(env, data);
	bytes = (*env)->GetByteArrayElements(env, data, NULL);
	ret = write ? ivcp_storage_write(address, (uint8_t *)bytes, size, &n) : ivcp_storage_read(address, (uint8_t *)bytes, size, &n);
	(*env)->ReleaseByteArrayElements(env, data, bytes, write ? JNI_ABORT : 0);
	if (ret == 0)
		(*env)->SetIntArrayRegion(env, done, 0, 1, &n);
	return ret;
}

JNI(ivcpStorageReadNative, jint address, jbyteArray data, jint size, jintArray readbyte)
{
	return storage_block(env, address, data, size, readbyte, false);
}

JNI(ivcpStorageWriteNative, jint address, jbyteArray data, jint size, jintArray writebyte)
{
	return storage_block(env, address, data, size, writebyte, true);
}

/* Cradle */
CALL0(ivcpCradleSetDetachEventNative, ivcp_cradle_set_detach_event)
CALL0(ivcpCradleSetAttachEventNative, ivcp_cradle_set_attach_event)
GETZ(ivcpCradleGetStatusNative, ivcp_cradle_get_status)
SET1(ivcpCradleSetLedBrightnessNative, ivcp_cradle_set_led_brightness, jint)
GETI(ivcpCradleGetLedBrightnessNative, ivcp_cradle_get_led_brightness)
SETX(ivcpCradleSetKeycodeUSNative, ivcp_cradle_set_keycode_us, jint)
GETX(ivcpCradleGetKeycodeUSNative, ivcp_cradle_get_keycode_us, int, Int, jint)
SETX(ivcpCradleSetKeycodeHidNative, ivcp_cradle_set_keycode_hid, jint)
GETX(ivcpCradleGetKeycodeHidNative, ivcp_cradle_get_keycode_hid, int, Int, jint)

/* G-sensor */
GETZ(ivcpGsensorAvailableNative, ivcp_gsensor_available)
CALL0(ivcpGsensorEnableNative, ivcp_gsensor_enable)
CALL0(ivcpGsensorDisableNative, ivcp_gsensor_disable)
GETZ(ivcpGsensorGetStatusNative, ivcp_gsensor_get_status)
GETI(ivcpGsensorGetResolutionNative, ivcp_gsensor_get_resolution)
SET1(ivcpGsensorSetResolutionNative, ivcp_gsensor_set_resolution, jint)
CALL0(ivcpGsensorWakeupEnableNative, ivcp_gsensor_wakeup_enable)
CALL0(ivcpGsensorWakeupDisableNative, ivcp_gsensor_wakeup_disable)
GETZ(ivcpGsensorGetWakeupStatusNative, ivcp_gsensor_get_wakeup_status)
GETI(ivcpGsensorGetWakeupThresholdNative, ivcp_gsensor_get_wakeup_threshold)
SET1(ivcpGsensorSetWakeupThresholdNative, ivcp_gsensor_set_wakeup_threshold, jint)
GETZ(ivcpGsensorGetAlarmNative, ivcp_gsensor_get_alarm)
SET1(ivcpGsensorSetAlarmNative, ivcp_gsensor_set_alarm, jboolean)
GETI(ivcpGsensorGetAlarmThresholdNative, ivcp_gsensor_get_alarm_threshold)
SET1(ivcpGsensorSetAlarmThresholdNative, ivcp_gsensor_set_alarm_threshold, jint)

static void gsensor_value(JNIEnv *env, jobject o, struct ivcp_gsensor_value *m, bool to_java)
{
	COPY_INT(x);
	COPY_INT(y);
	COPY_INT(z);
}

GET_STRUCT(ivcpGsensorReadNative, ivcp_gsensor_read, ivcp_gsensor_value, gsensor_value)
GET_STRUCT(ivcpGsensorGetAlarmDataNative, ivcp_gsensor_get_alarm_data, ivcp_gsensor_value, gsensor_value)
GET_STRUCT(ivcpGsensorGetOffsetNative, ivcp_gsensor_get_offset, ivcp_gsensor_value, gsensor_value)
SET_STRUCT(ivcpGsensorSetOffsetNative, ivcp_gsensor_set_offset, ivcp_gsensor_value, gsensor_value)

/* The IVCP that registered for the alarm, called from the device's thread */
static struct callback alarm_callback;

static void on_alarm(void)
{
	bool attached;
	JNIEnv *env = callback_env(&alarm_callback, &attached);

	if (!env)
		return;
	(*env)->CallVoidMethod(env, alarm_callback.obj, alarm_callback.method);
	callback_done(&alarm_callback, env, attached);
}

JNI(ivcpGsensorSetAlarmEventNative)
{
	ivcp_gsensor_unset_alarm_event_handler();
	callback_set(env, &alarm_callback, obj, "onNativeEventGsensorAlarm", "()V");
	return ivcp_gsensor_set_alarm_event_handler(on_alarm);
}

JNI(ivcpGsensorUnsetAlarmEventNative)
{
	int ret = ivcp_gsensor_unset_alarm_event_handler();

	callback_set(env, &alarm_callback, NULL, NULL, NULL);
	return ret;
}

/* P-sensor */
GETZ(ivcpPsensorAvailableNative, ivcp_psensor_available)
CALL0(ivcpPsensorEnableNative, ivcp_psensor_enable)
CALL0(ivcpPsensorDisableNative, ivcp_psensor_disable)
GETZ(ivcpPsensorGetStatusNative, ivcp_psensor_get_status)
GETI(ivcpPsensorGetPressureNative, ivcp_psensor_get_pressure)

/* Hotkeys */
SETX(ivcpHotkeySetKeycodeNative, ivcp_hotkey_set_keycode, jint)
GETX(ivcpHotkeyGetKeycodeNative, ivcp_hotkey_get_keycode, int, Int, jint)
SET1(ivcpHotkeySetBrightnessNative, ivcp_hotkey_set_brightness, jint)
GETI(ivcpHotkeyGetBrightnessNative, ivcp_hotkey_get_brightness)
