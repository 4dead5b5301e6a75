/*
 * Stand-in for the IVCP device and its C library (see ivcp.h). A watcher thread runs from
 * init to deinit and looks at the device inputs every 50 ms to raise the device's events.
 */
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "device.h"
#include "ivcp.h"

/* What the device has */
#define EVENT_TYPES 8
#define SHUTDOWN_MASKS 8
#define CONTROL_TYPES 16
#define POWER_IDS 8
#define SIMS 2
#define REARVIEWS 2
#define COMPORT_MODES 3
#define AUDIO_INPUTS 2
#define AUDIO_TYPES 4
#define LVP_MIN 9.0f
#define LVP_MAX 16.0f
#define LVP_DEFAULT 11.0f
#define DI_COUNT 8
#define DO_COUNT 4
#define STORAGE_SIZE 1024
#define CRADLE_KEYS 8
#define HOTKEYS 8

#define IN_RANGE(v, n) ((v) >= 0 && (v) < (n))
#define LOCKED(statement) do { pthread_mutex_lock(&lock); statement; pthread_mutex_unlock(&lock); } while (0)
#define OUT(p, v) do { if (!(p)) return IVCP_BAD_ARG; *(p) = (v); } while (0)
/* A getter of expr, a setter of a field of the settings, an enable/disable pair with its status */
#define GETTER(fn, type, expr) int fn(type *v) { OUT(v, expr); return 0; }
#define SETTER(fn, type, field) int fn(type v) { LOCKED(cur.field = v); return 0; }
#define SETTING(get, set, type, field) GETTER(get, type, cur.field) SETTER(set, type, field)
#define SWITCH(on, off, status, field) \
	int on(void) { LOCKED(cur.field = true); return 0; } \
	int off(void) { LOCKED(cur.field = false); return 0; } \
	GETTER(status, bool, cur.field)
/* A value per id of n, in the array arr; an id the device lacks is refused */
#define INDEXED(get, set, type, arr, n) \
	int get(int id, type *v) { if (!IN_RANGE(id, n)) return IVCP_BAD_ARG; OUT(v, arr[id]); return 0; } \
	int set(int id, type v) { if (!IN_RANGE(id, n)) return IVCP_BAD_ARG; arr[id] = v; return 0; }
/* A setting whose value is an id of n */
#define CHOICE(get, set, field, n) \
	GETTER(get, int, cur.field) \
	int set(int v) { if (!IN_RANGE(v, n)) return IVCP_BAD_ARG; cur.field = v; return 0; }

/* The settings that save_default and load_default copy */
struct settings {
	int event_delay[EVENT_TYPES];
	uint8_t power_mode;
	bool alive_mode, at_mode, ignition_wakeup;
	bool lvp_preboot, lvp_postboot;
	float lvp_preboot_threshold, lvp_postboot_threshold;
	bool shutdown_mask[SHUTDOWN_MASKS];
	bool force_shutdown;
	int force_shutdown_delay;
	bool alarm_wakeup;
	struct ivcp_wakeup_time wakeup_time;
	int wakeup_mode;
	int watchdog_time;
	bool power[POWER_IDS];
	bool wwan_wakeup, auto_rearview, comport_termination, gps_lna, can_termination;
	int sim, rearview, comport_mode, audio_input;
	bool audio[AUDIO_TYPES];
	bool di_wakeup[DI_COUNT];
	int input_type, pin_input_type[DI_COUNT];
	float reference_voltage, start_charge_threshold, speed_threshold;
	int cradle_led_brightness, keycode_us[CRADLE_KEYS], keycode_hid[CRADLE_KEYS];
	bool gsensor, gsensor_wakeup, gsensor_alarm, psensor;
	int gsensor_resolution, gsensor_wakeup_threshold, gsensor_alarm_threshold;
	struct ivcp_gsensor_value gsensor_offset;
	int hotkey_keycode[HOTKEYS], hotkey_brightness;
};

static struct settings cur = {
	.lvp_preboot_threshold = LVP_DEFAULT, .lvp_postboot_threshold = LVP_DEFAULT, .watchdog_time = 60,
};
static struct settings defaults = {
	.lvp_preboot_threshold = LVP_DEFAULT, .lvp_postboot_threshold = LVP_DEFAULT, .watchdog_time = 60,
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static bool debug;

/* The ignition log, kept by the watcher; its clock is the system clock plus log_offset */
static struct {
	int64_t ms;
	int type;
} ignition_log[IVCP_IGNITION_LOG_SIZE];
static int log_count;
static int64_t log_offset;
static bool ignition;

/* The G-sensor alarm: its handler, whether the reading is past the threshold, the reading kept */
static ivcp_alarm_handler alarm_handler;
static bool alarm_past;
static struct ivcp_gsensor_value alarm_data;

static struct ivcp_gsensor_value gsensor_input(void)
{
	double v[3];

	device_inputs("gsensor", v, 3);
	return (struct ivcp_gsensor_value){ (int)v[0], (int)v[1], (int)v[2] };
}

static int64_t now_ms(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_REALTIME, &ts);
	return (int64_t)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
}

static void look(void)
{
	bool on = device_input("ignition") != 0;
	struct ivcp_gsensor_value g = gsensor_input();
	int t;
	bool past;

	pthread_mutex_lock(&lock);
	t = cur.gsensor_alarm_threshold;
	past = cur.gsensor_alarm && alarm_handler && (abs(g.x) > t || abs(g.y) > t || abs(g.z) > t);
	if (past && !alarm_past) {
		alarm_data = g;
		if (debug)
			fprintf(stderr, "ivcp: G-sensor alarm\n");
		alarm_handler();
	}
	alarm_past = past;
	if (on != ignition) {
		ignition = on;
		if (log_count == IVCP_IGNITION_LOG_SIZE)
			memmove(ignition_log, ignition_log + 1, sizeof ignition_log[0] * --log_count);
		ignition_log[log_count].ms = now_ms() + log_offset;
		ignition_log[log_count++].type = on;
		if (debug)
			fprintf(stderr, "ivcp: ignition %s\n", on ? "on" : "off");
	}
	pthread_mutex_unlock(&lock);
}

static struct device_watcher watcher = { look, 0, PTHREAD_MUTEX_INITIALIZER, false };

int ivcp_toggle_debug_log(bool status)
{
	debug = status;
	return 0;
}

int ivcp_init(void)
{
	if (debug)
		fprintf(stderr, "ivcp: init\n");
	pthread_mutex_lock(&lock);
	ignition = device_input("ignition") != 0;
	pthread_mutex_unlock(&lock);
	return device_watch_start(&watcher) == 0 ? 0 : IVCP_BAD_ARG;
}

int ivcp_deinit(void)
{
	if (debug)
		fprintf(stderr, "ivcp: deinit\n");
	device_watch_stop(&watcher);
	return 0;
}

int ivcp_get_version(char *version)
{
	strcpy(version, "IVCP 4.0.0");
	return 0;
}

int ivcp_get_platform_name(char *name)
{
	strcpy(name, "MRM-IVC");
	return 0;
}

int ivcp_get_device_serial_number(char *serial_num)
{
	strcpy(serial_num, "MRM0000001");
	return 0;
}

/* Firmware */
int ivcp_firmware_get_version(char *version)
{
	strcpy(version, "FW 1.2.3");
	return 0;
}

int ivcp_firmware_get_bootloader_version(char *version)
{
	strcpy(version, "BL 1.0.1");
	return 0;
}

int ivcp_firmware_load_default(void)
{
	LOCKED(cur = defaults);
	return 0;
}

int ivcp_firmware_save_default(void)
{
	LOCKED(defaults = cur);
	return 0;
}

/* Power management */
int ivcp_pm_power_off(void)
{
	fprintf(stderr, "ivcp: power off\n");
	return 0;
}

GETTER(ivcp_pm_get_ignition_status, bool, device_input("ignition") != 0)
GETTER(ivcp_pm_get_power_status, bool, device_input("power") != 0)
GETTER(ivcp_pm_get_voltage, float, (float)device_input("voltage"))
GETTER(ivcp_pm_get_last_wakeup_source, int, (int)device_input("wakeup_source"))
INDEXED(ivcp_pm_get_event_delay, ivcp_pm_set_event_delay, int, cur.event_delay, EVENT_TYPES)
SETTING(ivcp_pm_get_power_mode, ivcp_pm_set_power_mode, uint8_t, power_mode)
SETTING(ivcp_pm_get_alive_mode, ivcp_pm_set_alive_mode, bool, alive_mode)
SETTING(ivcp_pm_get_at_mode, ivcp_pm_set_at_mode, bool, at_mode)
SWITCH(ivcp_pm_ignition_wakeup_enable, ivcp_pm_ignition_wakeup_disable, ivcp_pm_get_ignition_wakeup_status, ignition_wakeup)

int ivcp_pm_get_lvp_range(float *min, float *max, float *def)
{
	OUT(min, LVP_MIN);
	OUT(max, LVP_MAX);
	OUT(def, LVP_DEFAULT);
	return 0;
}

int ivcp_pm_reset_lvp_threshold(void)
{
	cur.lvp_preboot_threshold = cur.lvp_postboot_threshold = LVP_DEFAULT;
	return 0;
}

SWITCH(ivcp_pm_lvp_preboot_enable, ivcp_pm_lvp_preboot_disable, ivcp_pm_lvp_preboot_get_status, lvp_preboot)
SWITCH(ivcp_pm_lvp_postboot_enable, ivcp_pm_lvp_postboot_disable, ivcp_pm_lvp_postboot_get_status, lvp_postboot)
GETTER(ivcp_pm_get_lvp_preboot_threshold, float, cur.lvp_preboot_threshold)
GETTER(ivcp_pm_get_lvp_postboot_threshold, float, cur.lvp_postboot_threshold)

static int set_lvp(float *threshold, float voltage)
{
	if (!(voltage >= LVP_MIN && voltage <= LVP_MAX))
		return IVCP_BAD_ARG;
	*threshold = voltage;
	return 0;
}

int ivcp_pm_set_lvp_preboot_threshold(float voltage)
{
	return set_lvp(&cur.lvp_preboot_threshold, voltage);
}

int ivcp_pm_set_lvp_postboot_threshold(float voltage)
{
	return set_lvp(&cur.lvp_postboot_threshold, voltage);
}

INDEXED(ivcp_pm_get_shutdown_mask, ivcp_pm_set_shutdown_mask, bool, cur.shutdown_mask, SHUTDOWN_MASKS)
SWITCH(ivcp_pm_force_shutdown_enable, ivcp_pm_force_shutdown_disable, ivcp_pm_get_force_shutdown_status, force_shutdown)
SETTING(ivcp_pm_get_force_shutdown_delay, ivcp_pm_set_force_shutdown_delay, int, force_shutdown_delay)

int ivcp_pm_init_ignition_log_time(int64_t ms)
{
	pthread_mutex_lock(&lock);
	log_offset = ms - now_ms();
	pthread_mutex_unlock(&lock);
	return 0;
}

int ivcp_pm_read_ignition_log(int size, int64_t *timestamp, int *event_type, int *return_number)
{
	int i;

	if (size < 0 || !timestamp || !event_type || !return_number)
		return IVCP_BAD_ARG;
	pthread_mutex_lock(&lock);
	for (i = 0; i < size && i < log_count; i++) {
		timestamp[i] = ignition_log[i].ms;
		event_type[i] = ignition_log[i].type;
	}
	pthread_mutex_unlock(&lock);
	*return_number = i;
	return 0;
}

int ivcp_pm_clear_ignition_log(void)
{
	pthread_mutex_lock(&lock);
	log_count = 0;
	pthread_mutex_unlock(&lock);
	return 0;
}

/* RTC alarm wake-up: the device clock is the system clock plus clock_offset */
static time_t clock_offset;

SWITCH(ivcp_alarm_wakeup_enable, ivcp_alarm_wakeup_disable, ivcp_alarm_get_wakeup_status, alarm_wakeup)

int ivcp_alarm_get_real_time(struct ivcp_real_time *rt)
{
	time_t t = time(NULL) + clock_offset;
	struct tm tm;

	if (!rt)
		return IVCP_BAD_ARG;
	gmtime_r(&t, &tm);
	*rt = (struct ivcp_real_time){ tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday, tm.tm_hour, tm.tm_min, tm.tm_sec };
	return 0;
}

int ivcp_alarm_set_real_time(const struct ivcp_real_time *rt)
{
	struct tm tm = { 0 };

	if (!rt || rt->year < 1970 || !IN_RANGE(rt->month - 1, 12) || !IN_RANGE(rt->day - 1, 31) ||
			!IN_RANGE(rt->hour, 24) || !IN_RANGE(rt->minute, 60) || !IN_RANGE(rt->second, 60))
		return IVCP_BAD_ARG;
	tm.tm_year = rt->year - 1900;
	tm.tm_mon = rt->month - 1;
	tm.tm_mday = rt->day;
	tm.tm_hour = rt->hour;
	tm.tm_min = rt->minute;
	tm.tm_sec = rt->second;
	clock_offset = timegm(&tm) - time(NULL);
	return 0;
}

GETTER(ivcp_alarm_get_wakeup_time, struct ivcp_wakeup_time, cur.wakeup_time)

int ivcp_alarm_set_wakeup_time(const struct ivcp_wakeup_time *wakeup_time)
{
	if (!wakeup_time)
		return IVCP_BAD_ARG;
	cur.wakeup_time = *wakeup_time;
	return 0;
}

SETTING(ivcp_alarm_get_wakeup_mode, ivcp_alarm_set_wakeup_mode, int, wakeup_mode)

/* Watchdog: counts down from enable or the last trigger */
static bool watchdog_on;
static time_t watchdog_start;

static time_t monotonic(void)
{
	struct timespec ts;

	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec;
}

int ivcp_watchdog_enable(void)
{
	watchdog_on = true;
	watchdog_start = monotonic();
	return 0;
}

int ivcp_watchdog_disable(void)
{
	watchdog_on = false;
	return 0;
}

SETTING(ivcp_watchdog_get_time, ivcp_watchdog_set_time, int, watchdog_time)

int ivcp_watchdog_get_current_time(int *second)
{
	int left = cur.watchdog_time - (watchdog_on ? (int)(monotonic() - watchdog_start) : 0);

	OUT(second, left > 0 ? left : 0);
	return 0;
}

int ivcp_watchdog_trigger(void)
{
	watchdog_start = monotonic();
	return 0;
}

/* Peripherals */
static int ivcp_peripheral_set_power(int power_id, bool status);

int ivcp_peripheral_control_available(int control_type, bool *supported)
{
	if (!IN_RANGE(control_type, CONTROL_TYPES))
		return IVCP_BAD_ARG;
	OUT(supported, true);
	return 0;
}

int ivcp_peripheral_power_on(int power_id)
{
	return ivcp_peripheral_set_power(power_id, true);
}

int ivcp_peripheral_power_off(int power_id)
{
	return ivcp_peripheral_set_power(power_id, false);
}

INDEXED(ivcp_peripheral_get_power_status, ivcp_peripheral_set_power, bool, cur.power, POWER_IDS)
SWITCH(ivcp_peripheral_wwan_wakeup_enable, ivcp_peripheral_wwan_wakeup_disable, ivcp_peripheral_get_wwan_wakeup_status, wwan_wakeup)
CHOICE(ivcp_peripheral_get_sim, ivcp_peripheral_set_sim, sim, SIMS)
SWITCH(ivcp_peripheral_auto_rearview_enable, ivcp_peripheral_auto_rearview_disable, ivcp_peripheral_get_auto_rearview_status, auto_rearview)
CHOICE(ivcp_peripheral_get_rearview, ivcp_peripheral_set_rearview, rearview, REARVIEWS)

int ivcp_peripheral_get_comport_mode(int *mode, bool *termination)
{
	OUT(mode, cur.comport_mode);
	OUT(termination, cur.comport_termination);
	return 0;
}

int ivcp_peripheral_set_comport_mode(int mode, bool termination)
{
	if (!IN_RANGE(mode, COMPORT_MODES))
		return IVCP_BAD_ARG;
	cur.comport_mode = mode;
	cur.comport_termination = termination;
	return 0;
}

CHOICE(ivcp_peripheral_get_audio_input, ivcp_peripheral_set_audio_input, audio_input, AUDIO_INPUTS)
GETTER(ivcp_peripheral_get_gps_antenna_status, uint8_t, (uint8_t)device_input("gps_antenna"))
SWITCH(ivcp_peripheral_gps_lna_enable, ivcp_peripheral_gps_lna_disable, ivcp_peripheral_get_gps_lna_status, gps_lna)
SWITCH(ivcp_peripheral_can_termination_enable, ivcp_peripheral_can_termination_disable, ivcp_peripheral_get_can_termination_status, can_termination)
INDEXED(ivcp_peripheral_get_audio, ivcp_peripheral_set_audio, bool, cur.audio, AUDIO_TYPES)

/* Digital I/O */
static bool dio_output[DO_COUNT];
static int set_di_wakeup(int id, bool status);

GETTER(ivcp_dio_get_input_number, uint8_t, DI_COUNT)
GETTER(ivcp_dio_get_output_number, uint8_t, DO_COUNT)
INDEXED(ivcp_dio_get_di_wakeup_status, set_di_wakeup, bool, cur.di_wakeup, DI_COUNT)

int ivcp_dio_di_wakeup_enable(int id)
{
	return set_di_wakeup(id, true);
}

int ivcp_dio_di_wakeup_disable(int id)
{
	return set_di_wakeup(id, false);
}

int ivcp_dio_read_input(int id, bool *status)
{
	if (!IN_RANGE(id, DI_COUNT))
		return IVCP_BAD_ARG;
	OUT(status, ((int)device_input("di") >> id) & 1);
	return 0;
}

GETTER(ivcp_dio_read_input_multiple, int, (int)device_input("di") & ((1 << DI_COUNT) - 1))
INDEXED(ivcp_dio_read_output, ivcp_dio_write_output, bool, dio_output, DO_COUNT)
GETTER(ivcp_dio_get_input_type, int, cur.input_type)

int ivcp_dio_set_input_type(int type)
{
	int i;

	cur.input_type = type;
	for (i = 0; i < DI_COUNT; i++)
		cur.pin_input_type[i] = type;
	return 0;
}

SETTING(ivcp_dio_get_reference_voltage, ivcp_dio_set_reference_voltage, float, reference_voltage)
INDEXED(ivcp_dio_get_pin_input_type, ivcp_dio_set_pin_input_type, int, cur.pin_input_type, DI_COUNT)

/* Battery */
GETTER(ivcp_battery_get_status, bool, device_input("battery_status") != 0)
SETTING(ivcp_battery_get_start_charge_threshold, ivcp_battery_set_start_charge_threshold, float, start_charge_threshold)
GETTER(ivcp_battery_get_state_of_charge, int, (int)device_input("battery_soc"))
GETTER(ivcp_battery_get_time_to_empty, int, (int)device_input("battery_time_to_empty"))
GETTER(ivcp_battery_get_temperature, float, (float)device_input("battery_temperature"))
GETTER(ivcp_battery_get_voltage, int, (int)device_input("battery_voltage"))
GETTER(ivcp_battery_get_average_current, int, (int)device_input("battery_current"))

/* Speed pulses: the counter is the speed_pulses input less its value at the last reset */
static int pulses_at_reset;

GETTER(ivcp_speedcounter_get_counter, int, (int)device_input("speed_pulses") - pulses_at_reset)

int ivcp_speedcounter_reset_counter(void)
{
	pulses_at_reset = (int)device_input("speed_pulses");
	return 0;
}

int ivcp_speedcounter_get_and_reset_counter(int *counter)
{
	int pulses = (int)device_input("speed_pulses");

	OUT(counter, pulses - pulses_at_reset);
	pulses_at_reset = pulses;
	return 0;
}

SETTING(ivcp_speedcounter_get_threshold, ivcp_speedcounter_set_threshold, float, speed_threshold)

/* Storage */
static uint8_t storage[STORAGE_SIZE];

GETTER(ivcp_storage_get_size, int, STORAGE_SIZE)

/* The bytes of a block from address that the storage holds, or -1 for a bad argument */
static int block(int address, const void *data, int size)
{
	if (address < 0 || size < 0 || !data)
		return -1;
	if (address >= STORAGE_SIZE)
		return 0;
	return size < STORAGE_SIZE - address ? size : STORAGE_SIZE - address;
}

int ivcp_storage_read(int address, uint8_t *data, int size, int *readbyte)
{
	int n = block(address, data, size);

	if (n < 0)
		return IVCP_BAD_ARG;
	memcpy(data, storage + address, n);
	OUT(readbyte, n);
	return 0;
}

int ivcp_storage_write(int address, const uint8_t *data, int size, int *writebyte)
{
	int n = block(address, data, size);

	if (n < 0)
		return IVCP_BAD_ARG;
	memcpy(storage + address, data, n);
	OUT(writebyte, n);
	return 0;
}

INDEXED(ivcp_storage_read_byte, ivcp_storage_write_byte, uint8_t, storage, STORAGE_SIZE)

/* Cradle */
static bool cradle_attached;

int ivcp_cradle_set_detach_event(void)
{
	cradle_attached = false;
	return 0;
}

int ivcp_cradle_set_attach_event(void)
{
	cradle_attached = true;
	return 0;
}

GETTER(ivcp_cradle_get_status, bool, cradle_attached)
SETTING(ivcp_cradle_get_led_brightness, ivcp_cradle_set_led_brightness, int, cradle_led_brightness)
INDEXED(ivcp_cradle_get_keycode_us, ivcp_cradle_set_keycode_us, int, cur.keycode_us, CRADLE_KEYS)
INDEXED(ivcp_cradle_get_keycode_hid, ivcp_cradle_set_keycode_hid, int, cur.keycode_hid, CRADLE_KEYS)

/* G-sensor */
GETTER(ivcp_gsensor_available, bool, true)
SWITCH(ivcp_gsensor_enable, ivcp_gsensor_disable, ivcp_gsensor_get_status, gsensor)
GETTER(ivcp_gsensor_read, struct ivcp_gsensor_value, gsensor_input())
SETTING(ivcp_gsensor_get_resolution, ivcp_gsensor_set_resolution, int, gsensor_resolution)
SWITCH(ivcp_gsensor_wakeup_enable, ivcp_gsensor_wakeup_disable, ivcp_gsensor_get_wakeup_status, gsensor_wakeup)
SETTING(ivcp_gsensor_get_wakeup_threshold, ivcp_gsensor_set_wakeup_threshold, int, gsensor_wakeup_threshold)

int ivcp_gsensor_set_alarm_event_handler(ivcp_alarm_handler handler)
{
	if (!handler)
		return IVCP_BAD_ARG;
	LOCKED(alarm_handler = handler);
	return 0;
}

int ivcp_gsensor_unset_alarm_event_handler(void)
{
	LOCKED(alarm_handler = NULL);
	return 0;
}

SETTING(ivcp_gsensor_get_alarm, ivcp_gsensor_set_alarm, bool, gsensor_alarm)
SETTING(ivcp_gsensor_get_alarm_threshold, ivcp_gsensor_set_alarm_threshold, int, gsensor_alarm_threshold)

int ivcp_gsensor_get_alarm_data(struct ivcp_gsensor_value *value)
{
	if (!value)
		return IVCP_BAD_ARG;
	LOCKED(*value = alarm_data);
	return 0;
}

GETTER(ivcp_gsensor_get_offset, struct ivcp_gsensor_value, cur.gsensor_offset)

int ivcp_gsensor_set_offset(const struct ivcp_gsensor_value *offset)
{
	if (!offset)
		return IVCP_BAD_ARG;
	cur.gsensor_offset = *offset;
	return 0;
}

/* P-sensor */
GETTER(ivcp_psensor_available, bool, true)
SWITCH(ivcp_psensor_enable, ivcp_psensor_disable, ivcp_psensor_get_status, psensor)
GETTER(ivcp_psensor_get_pressure, int, (int)device_input("pressure"))

/* Hotkeys */
INDEXED(ivcp_hotkey_get_keycode, ivcp_hotkey_set_keycode, int, cur.hotkey_keycode, HOTKEYS)
SETTING(ivcp_hotkey_get_brightness, ivcp_hotkey_set_brightness, int, hotkey_brightness)
