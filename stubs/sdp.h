/*
 * Stand-in for the SDP display panel and its C library: the C API that the JNI bridge calls,
 * named like the Java API. Settings live in memory; physical inputs come from the device input
 * file (device.h). Result codes: 0 success, SDP_BAD_ARG for a bad argument.
 */
#ifndef SDP_H
#define SDP_H

#include <stdbool.h>
#include <stdint.h>

#define SDP_BAD_ARG 268435457

int sdp_toggle_debug_log(bool status);
int sdp_init(void);
int sdp_deinit(void);
int sdp_get_version(char *version);
int sdp_get_platform_name(char *name);

/* Firmware; reset brings the settings back to their power-on values. */
int sdp_firmware_get_version(char *version);
int sdp_firmware_load_default(void);
int sdp_firmware_save_default(void);
int sdp_firmware_reset(void);

/* Backlight: levels are unsigned bytes; the level range lies within the max level range. */
int sdp_backlight_get_level_range(uint8_t *max, uint8_t *min);
int sdp_backlight_set_level_range(uint8_t max, uint8_t min);
int sdp_backlight_get_max_level_range(uint8_t *max, uint8_t *min);
int sdp_backlight_get_level(uint8_t *level);
int sdp_backlight_set_level(uint8_t level);
int sdp_backlight_get_brightness(uint8_t level, uint8_t *per);
int sdp_backlight_set_brightness(uint8_t level, uint8_t per);

/* Hotkeys: bit n of keys set = hotkey n pressed */
typedef void (*sdp_hotkey_handler)(int keys);

int sdp_hotkey_read(int *keys);
int sdp_hotkey_get_number(int *num);
/* The handler is called from the panel's thread when the keys pressed change, while enabled. */
int sdp_hotkey_set_event_handler(sdp_hotkey_handler handler);
/* Returns once no handler call is running. */
int sdp_hotkey_clear_event_handler(void);
int sdp_hotkey_enable_handler(void);
int sdp_hotkey_disable_handler(void);
int sdp_hotkey_get_brightness(uint8_t *brightness);
int sdp_hotkey_set_brightness(uint8_t brightness);

/* Speaker, USB, light sensor */
int sdp_speaker_enable(void);
int sdp_speaker_disable(void);
int sdp_speaker_get_status(bool *status);
int sdp_usb_enable(void);
int sdp_usb_disable(void);
int sdp_usb_get_status(bool *status);
int sdp_sensor_get_lux(int *lux);

#endif
