/*
 * JNI bridge of mrm.VCIL: converts the arguments of each native method, calls the VCIL C API,
 * copies messages, masks and configs between the mrm.define objects and their C structs, and
 * calls VCIL.onNativeEventReceivedMsg when a bus receives a message.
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

JNI(vcilSetModeNative, jint can_port0, jint can_port1, jint j1708_port0)
{
	return vcil_set_mode(can_port0, can_port1, j1708_port0);
}

JNI(vcilGetModeNative, jintArray can_port0, jintArray can_port1, jintArray j1708_port0)
{
	int m[3];
	int ret = can_port0 && can_port1 && j1708_port0 ? vcil_get_mode(&m[0], &m[1], &m[2]) : BAD_ARG;

	if (ret == 0) {
		(*env)->SetIntArrayRegion(env, can_port0, 0, 1, &m[0]);
		(*env)->SetIntArrayRegion(env, can_port1, 0, 1, &m[1]);
		(*env)->SetIntArrayRegion(env, j1708_port0, 0, 1, &m[2]);
	}
	return ret;
}

STR(vcilFirmwareGetVersionNative, vcil_firmware_get_version)
CALL0(vcilFirmwareResetNative, vcil_firmware_reset)

/* Copies the data of a message, at most n bytes */
#define COPY_DATA(n) byte_field(env, o, "data", m->data, (int)((n) < sizeof m->data ? (n) : sizeof m->data), to_java)

static void can_message(JNIEnv *env, jobject o, struct vcil_can_message *m, bool to_java)
{
	COPY_BYTE(channel);
	COPY_INT(id);
	COPY(Boolean, "Z", extended);
	COPY_BYTE(length);
	COPY_DATA(m->length);
}

static void j1939_message(JNIEnv *env, jobject o, struct vcil_j1939_message *m, bool to_java)
{
	COPY_BYTE(channel);
	COPY_BYTE(priority);
	COPY_BYTE(src);
	COPY_BYTE(dst);
	COPY_INT(pgn);
	COPY_INT(length);
	COPY_DATA((unsigned)m->length);
}

static void obd2_message(JNIEnv *env, jobject o, struct vcil_obd2_message *m, bool to_java)
{
	COPY_BYTE(channel);
	COPY_BYTE(mode);
	COPY_BYTE(pid);
	COPY_BYTE(length);
	COPY_INT(id);
	COPY_DATA(m->length);
}

static void j1708_message(JNIEnv *env, jobject o, struct vcil_j1708_message *m, bool to_java)
{
	COPY_BYTE(mid);
	COPY_BYTE(priority);
	COPY_INT(length);
	COPY_DATA((unsigned)m->length);
}

static void j1587_message(JNIEnv *env, jobject o, struct vcil_j1587_message *m, bool to_java)
{
	COPY_BYTE(mid);
	COPY_BYTE(priority);
	COPY_INT(pid);
	COPY_INT(length);
	COPY_DATA((unsigned)m->length);
}

static void can_mask(JNIEnv *env, jobject o, struct vcil_can_mask *m, bool to_java)
{
	COPY_BYTE(type);
	COPY_INT(id1);
	COPY_INT(mask1);
	COPY_INT(id2);
	COPY_INT(mask2);
}

static void j1939_config(JNIEnv *env, jobject o, struct vcil_j1939_config *m, bool to_java)
{
	COPY_BYTE(address);
	COPY(Long, "J", name);
}

/* The VCIL that registered for each bus's receive event */
static struct callback callbacks[VCIL_BUSES];

static void on_received(int bus)
{
	bool attached;
	JNIEnv *env = callback_env(&callbacks[bus], &attached);

	if (!env)
		return;
	(*env)->CallVoidMethod(env, callbacks[bus].obj, callbacks[bus].method, bus);
	callback_done(&callbacks[bus], env, attached);
}

/* read, write and the receive event natives of a bus */
#define BUS(Name, name, bus) \
	GET_STRUCT(vcil##Name##ReadNative, vcil_##name##_read, vcil_##name##_message, name##_message) \
	SET_STRUCT(vcil##Name##WriteNative, vcil_##name##_write, vcil_##name##_message, name##_message) \
	JNI(vcil##Name##SetEventNative) { \
		vcil_##name##_unset_event_handler(); \
		callback_set(env, &callbacks[bus], obj, "onNativeEventReceivedMsg", "(I)V"); \
		return vcil_##name##_set_event_handler(on_received); } \
	JNI(vcil##Name##UnsetEventNative) { \
		int ret = vcil_##name##_unset_event_handler(); \
		callback_set(env, &callbacks[bus], NULL, NULL, NULL); return ret; }

BUS(Can, can, VCIL_BUS_CAN)
BUS(J1939, j1939, VCIL_BUS_J1939)
BUS(Obd2, obd2, VCIL_BUS_OBD2)
BUS(J1708, j1708, VCIL_BUS_J1708)
BUS(J1587, j1587, VCIL_BUS_J1587)

/* CAN */
JNI(vcilCanSetSpeedNative, jbyte channel, jint speed)
{
	return vcil_can_set_speed((uint8_t)channel, speed);
}

JNI(vcilCanSetSpeedListenModeNative, jbyte channel, jint speed)
{
	return vcil_can_set_speed_listen_mode((uint8_t)channel, speed);
}

JNI(vcilCanGetSpeedNative, jbyte channel, jintArray speed, jintArray mode)
{
	int s = 0, m = 0;
	int ret = speed && mode ? vcil_can_get_speed((uint8_t)channel, &s, &m) : BAD_ARG;

	if (ret == 0) {
		(*env)->SetIntArrayRegion(env, speed, 0, 1, &s);
		(*env)->SetIntArrayRegion(env, mode, 0, 1, &m);
	}
	return ret;
}

JNI(vcilCanGetBusErrorStatusNative, jbyte channel, jobject o)
{
	struct vcil_can_error_status status;
	int ret = o ? vcil_can_get_bus_error_status((uint8_t)channel, &status) : BAD_ARG;

	if (ret == 0) {
		SET_INT(o, "tx_error_count", status.tx_error_count);
		SET_INT(o, "rx_error_count", status.rx_error_count);
		SET_INT(o, "bus_state", status.bus_state);
	}
	return ret;
}

JNI(vcilCanSetMaskNative, jbyte channel, jobject o)
{
	struct vcil_can_mask m;

	if (!o)
		return BAD_ARG;
	can_mask(env, o, &m, false);
	return vcil_can_set_mask((uint8_t)channel, &m);
}

JNI(vcilCanGetMaskNative, jbyte channel, jobject o)
{
	struct vcil_can_mask m = { 0 };
	int ret;

	if (!o)
		return BAD_ARG;
	m.type = (uint8_t)GET_BYTE(o, "type");
	ret = vcil_can_get_mask((uint8_t)channel, &m);
	if (ret == 0)
		can_mask(env, o, &m, true);
	return ret;
}

JNI(vcilCanRemoveMaskNative, jbyte channel, jbyte type)
{
	return vcil_can_remove_mask((uint8_t)channel, (uint8_t)type);
}

JNI(vcilCanResetMaskNative, jbyte channel)
{
	return vcil_can_reset_mask((uint8_t)channel);
}

/* The mask natives of J1939 and OBD2, whose int keys are per channel */
#define CHANNEL_MASKS(Name, name) \
	JNI(vcil##Name##AddMaskNative, jbyte channel, jint key) { return vcil_##name##_add_mask((uint8_t)channel, key); } \
	JNI(vcil##Name##RemoveMaskNative, jbyte channel, jint key) { return vcil_##name##_remove_mask((uint8_t)channel, key); } \
	JNI(vcil##Name##RemoveAllMaskNative, jbyte channel) { return vcil_##name##_remove_all_mask((uint8_t)channel); } \
	JNI(vcil##Name##GetMaskNumberNative, jbyte channel, jintArray number) { \
		int n = 0; int ret = number ? vcil_##name##_get_mask_number((uint8_t)channel, &n) : BAD_ARG; \
		if (ret == 0) { (*env)->SetIntArrayRegion(env, number, 0, 1, &n); } return ret; } \
	JNI(vcil##Name##GetAllMaskNative, jbyte channel, jintArray list) { \
		int keys[VCIL_MASKS], n = 0; \
		int ret = list ? vcil_##name##_get_mask_number((uint8_t)channel, &n) : BAD_ARG; \
		if (ret == 0) { ret = vcil_##name##_get_all_mask((uint8_t)channel, keys); } \
		if (ret == 0) { put_ints(env, list, keys, n); } return ret; }

/* Copies n ints into a, as many as it holds */
static void put_ints(JNIEnv *env, jintArray a, const int *v, int n)
{
	jsize len = (*env)->GetArrayLength(env, a);

	(*env)->SetIntArrayRegion(env, a, 0, n < len ? n : len, v);
}

CHANNEL_MASKS(J1939, j1939)
CHANNEL_MASKS(Obd2, obd2)

JNI(vcilJ1939SetConfigNative, jbyte channel, jobject o)
{
	struct vcil_j1939_config c;

	if (!o)
		return BAD_ARG;
	j1939_config(env, o, &c, false);
	return vcil_j1939_set_config((uint8_t)channel, &c);
}

JNI(vcilJ1939GetConfigNative, jbyte channel, jobject o)
{
	struct vcil_j1939_config c;
	int ret = o ? vcil_j1939_get_config((uint8_t)channel, &c) : BAD_ARG;

	if (ret == 0)
		j1939_config(env, o, &c, true);
	return ret;
}

/* J1708 (byte MIDs) and J1587 (int PIDs) masks, of the one port */
SET1(vcilJ1708AddMaskNative, vcil_j1708_add_mask, jbyte)
SET1(vcilJ1708RemoveMaskNative, vcil_j1708_remove_mask, jbyte)
CALL0(vcilJ1708RemoveAllMaskNative, vcil_j1708_remove_all_mask)
GETI(vcilJ1708GetMaskNumberNative, vcil_j1708_get_mask_number)
SET1(vcilJ1587AddMaskNative, vcil_j1587_add_mask, jint)
SET1(vcilJ1587RemoveMaskNative, vcil_j1587_remove_mask, jint)
CALL0(vcilJ1587RemoveAllMaskNative, vcil_j1587_remove_all_mask)
GETI(vcilJ1587GetMaskNumberNative, vcil_j1587_get_mask_number)

JNI(vcilJ1708GetAllMaskNative, jbyteArray list)
{
	uint8_t mids[VCIL_MASKS];
	int n = 0;
	int ret = list ? vcil_j1708_get_mask_number(&n) : BAD_ARG;

	if (ret == 0)
		ret = vcil_j1708_get_all_mask(mids);
	if (ret == 0) {
		if (n > (*env)->GetArrayLength(env, list))
			n = (*env)->GetArrayLength(env, list);
		(*env)->SetByteArrayRegion(env, list, 0, n, (const jbyte *)mids);
	}
	return ret;
}

JNI(vcilJ1587GetAllMaskNative, jintArray list)
{
	int pids[VCIL_MASKS], n = 0;
	int ret = list ? vcil_j1587_get_mask_number(&n) : BAD_ARG;

	if (ret == 0)
		ret = vcil_j1587_get_all_mask(pids);
	if (ret == 0)
		put_ints(env, list, pids, n);
	return ret;
}
