/*
 * Stand-in for the SDP display panel and its C library (see sdp.h). A watcher thread runs
 * from init to deinit and looks at the device inputs every 50 ms to raise the panel's events.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "device.h"
#include "sdp.h"

/* What the panel has */
#define MIN_LEVEL 1
#define MAX_LEVEL 200
#define HOTKEYS 8

/* The settings that save_default, load_default and reset copy */
struct settings {
	uint8_t max_level, min_level, level;
	uint8_t brightness[MAX_LEVEL + 1];
	uint8_t hotkey_brightness;
	bool speaker, usb;
};

static struct settings cur, defaults;

static struct settings power_on_values(void)
{
	struct settings s = { MAX_LEVEL, MIN_LEVEL, MAX_LEVEL, { 0 }, 100, true, true };
	int level;

	for (level = 0; level <= MAX_LEVEL; level++)
		s.brightness[level] = level * 100 / MAX_LEVEL;
	return s;
}

__attribute__((constructor)) static void power_on(void)
{
	cur = defaults = power_on_values();
}

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static bool debug;
static sdp_hotkey_handler hotkey_handler;
static bool hotkey_enabled = true;
static int hotkeys;

static int hotkey_input(void)
{
	return (int)device_input("hotkeys") & ((1 << HOTKEYS) - 1);
}

static void look(void)
{
	int keys = hotkey_input();

	pthread_mutex_lock(&lock);
	if (keys != hotkeys && hotkey_handler && hotkey_enabled) {
		if (debug)
			fprintf(stderr, "sdp: hotkeys %#x\n", keys);
		hotkey_handler(keys);
	}
	hotkeys = keys;
	pthread_mutex_unlock(&lock);
}

static struct device_watcher watcher = { look, 0, PTHREAD_MUTEX_INITIALIZER, false };

int sdp_toggle_debug_log(bool status)
{
	debug = status;
	return 0;
}

int sdp_init(void)
{
	if (debug)
		fprintf(stderr, "sdp: init\n");
	pthread_mutex_lock(&lock);
	hotkeys = hotkey_input();
	pthread_mutex_unlock(&lock);
	return device_watch_start(&watcher) == 0 ? 0 : SDP_BAD_ARG;
}

int sdp_deinit(void)
{
	if (debug)
		fprintf(stderr, "sdp: deinit\n");
	device_watch_stop(&watcher);
	return 0;
}

int sdp_get_version(char *version)
{
	strcpy(version, "SDP 4.0.0");
	return 0;
}

int sdp_get_platform_name(char *name)
{
	strcpy(name, "MRM-SDP");
	return 0;
}

#define OUT(p, v) do { if (!(p)) return SDP_BAD_ARG; *(p) = (v); } while (0)
#define SWITCH(on, off, status, var) \
	int on(void) { var = true; return 0; } \
	int off(void) { var = false; return 0; } \
	int status(bool *v) { OUT(v, var); return 0; }

/* Firmware */
int sdp_firmware_get_version(char *version)
{
	strcpy(version, "FW 2.0.4");
	return 0;
}

int sdp_firmware_load_default(void)
{
	cur = defaults;
	return 0;
}

int sdp_firmware_save_default(void)
{
	defaults = cur;
	return 0;
}

int sdp_firmware_reset(void)
{
	cur = power_on_values();
	return 0;
}

/* Backlight */
int sdp_backlight_get_level_range(uint8_t *max, uint8_t *min)
{
	OUT(max, cur.max_level);
	OUT(min, cur.min_level);
	return 0;
}

int sdp_backlight_set_level_range(uint8_t max, uint8_t min)
{
	if (min < MIN_LEVEL || max > MAX_LEVEL || min > max)
		return SDP_BAD_ARG;
	cur.max_level = max;
	cur.min_level = min;
	if (cur.level > max)
		cur.level = max;
	if (cur.level < min)
		cur.level = min;
	return 0;
}

int sdp_backlight_get_max_level_range(uint8_t *max, uint8_t *min)
{
	OUT(max, MAX_LEVEL);
	OUT(min, MIN_LEVEL);
	return 0;
}

int sdp_backlight_get_level(uint8_t *level)
{
	OUT(level, cur.level);
	return 0;
}

int sdp_backlight_set_level(uint8_t level)
{
	if (level < cur.min_level || level > cur.max_level)
		return SDP_BAD_ARG;
	cur.level = level;
	return 0;
}

int sdp_backlight_get_brightness(uint8_t level, uint8_t *per)
{
	if (level < MIN_LEVEL || level > MAX_LEVEL)
		return SDP_BAD_ARG;
	OUT(per, cur.brightness[level]);
	return 0;
}

int sdp_backlight_set_brightness(uint8_t level, uint8_t per)
{
	if (level < MIN_LEVEL || level > MAX_LEVEL || per > 100)
		return SDP_BAD_ARG;
	cur.brightness[level] = per;
	return 0;
}

/* Hotkeys */
int sdp_hotkey_read(int *keys)
{
	OUT(keys, hotkey_input());
	return 0;
}

int sdp_hotkey_get_number(int *num)
{
	OUT(num, HOTKEYS);
	return 0;
}

int sdp_hotkey_set_event_handler(sdp_hotkey_handler handler)
{
	if (!handler)
		return SDP_BAD_ARG;
	pthread_mutex_lock(&lock);
	hotkey_handler = handler;
	pthread_mutex_unlock(&lock);
	return 0;
}

int sdp_hotkey_clear_event_handler(void)
{
	pthread_mutex_lock(&lock);
	hotkey_handler = NULL;
	pthread_mutex_unlock(&lock);
	return 0;
}

static int set_hotkey_enabled(bool enabled)
{
	pthread_mutex_lock(&lock);
	hotkey_enabled = enabled;
	pthread_mutex_unlock(&lock);
	return 0;
}

int sdp_hotkey_enable_handler(void)
{
	return set_hotkey_enabled(true);
}

int sdp_hotkey_disable_handler(void)
{
	return set_hotkey_enabled(false);
}

int sdp_hotkey_get_brightness(uint8_t *brightness)
{
	OUT(brightness, cur.hotkey_brightness);
	return 0;
}

int sdp_hotkey_set_brightness(uint8_t brightness)
{
	cur.hotkey_brightness = brightness;
	return 0;
}

/* Speaker, USB, light sensor */
SWITCH(sdp_speaker_enable, sdp_speaker_disable, sdp_speaker_get_status, cur.speaker)
SWITCH(sdp_usb_enable, sdp_usb_disable, sdp_usb_get_status, cur.usb)

int sdp_sensor_get_lux(int *lux)
{
	OUT(lux, (int)device_input("lux"));
	return 0;
}
