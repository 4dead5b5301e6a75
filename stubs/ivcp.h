/*
 * Stand-in for the IVCP device and its C library: the C API that the JNI bridge calls, named
 * like the Java API. Settings live in memory; physical inputs come from the device input file
 * (device.h). Result codes: 0 success, IVCP_BAD_ARG for a bad argument.
 */
#ifndef IVCP_H
#define IVCP_H

#include <stdbool.h>
#include <stdint.h>

#define IVCP_BAD_ARG 268435457

int ivcp_toggle_debug_log(bool status);
int ivcp_init(void);
int ivcp_deinit(void);
int ivcp_get_version(char *version);
int ivcp_get_platform_name(char *name);
int ivcp_get_device_serial_number(char *serial_num);

/* Firmware; save_default keeps the current settings as the defaults, load_default brings them back. */
int ivcp_firmware_get_version(char *version);
int ivcp_firmware_get_bootloader_version(char *version);
int ivcp_firmware_load_default(void);
int ivcp_firmware_save_default(void);

/* Power management */
int ivcp_pm_power_off(void);
int ivcp_pm_get_ignition_status(bool *status);
int ivcp_pm_get_power_status(bool *status);
int ivcp_pm_get_voltage(float *voltage);
int ivcp_pm_get_event_delay(int event_type, int *second);
int ivcp_pm_set_event_delay(int event_type, int second);
int ivcp_pm_set_power_mode(uint8_t mode);
int ivcp_pm_get_power_mode(uint8_t *mode);
int ivcp_pm_get_alive_mode(bool *status);
int ivcp_pm_set_alive_mode(bool status);
int ivcp_pm_get_at_mode(bool *status);
int ivcp_pm_set_at_mode(bool status);
int ivcp_pm_get_last_wakeup_source(int *source);
int ivcp_pm_ignition_wakeup_enable(void);
int ivcp_pm_ignition_wakeup_disable(void);
int ivcp_pm_get_ignition_wakeup_status(bool *status);
int ivcp_pm_get_lvp_range(float *min, float *max, float *def);
int ivcp_pm_reset_lvp_threshold(void);
int ivcp_pm_lvp_preboot_get_status(bool *status);
int ivcp_pm_lvp_preboot_enable(void);
int ivcp_pm_lvp_preboot_disable(void);
int ivcp_pm_lvp_postboot_get_status(bool *status);
int ivcp_pm_lvp_postboot_enable(void);
int ivcp_pm_lvp_postboot_disable(void);
int ivcp_pm_get_lvp_preboot_threshold(float *voltage);
int ivcp_pm_set_lvp_preboot_threshold(float voltage);
int ivcp_pm_get_lvp_postboot_threshold(float *voltage);
int ivcp_pm_set_lvp_postboot_threshold(float voltage);
int ivcp_pm_get_shutdown_mask(int mask, bool *status);
int ivcp_pm_set_shutdown_mask(int mask, bool status);
int ivcp_pm_force_shutdown_enable(void);
int ivcp_pm_force_shutdown_disable(void);
int ivcp_pm_get_force_shutdown_status(bool *status);
int ivcp_pm_get_force_shutdown_delay(int *second);
int ivcp_pm_set_force_shutdown_delay(int second);
/* Sets the ignition log's clock, in ms since 1970. */
int ivcp_pm_init_ignition_log_time(int64_t ms);
/* Fills at most size entries, oldest first: time in ms, event type 1 on, 0 off; and their count. */
int ivcp_pm_read_ignition_log(int size, int64_t *timestamp, int *event_type, int *return_number);
int ivcp_pm_clear_ignition_log(void);

/* RTC alarm wake-up */
struct ivcp_real_time {
	int year, month, day, hour, minute, second;
};

struct ivcp_wakeup_time {
	int day, hour, minute, second;
};

int ivcp_alarm_get_wakeup_status(bool *status);
int ivcp_alarm_wakeup_enable(void);
int ivcp_alarm_wakeup_disable(void);
int ivcp_alarm_get_real_time(struct ivcp_real_time *real_time);
int ivcp_alarm_set_real_time(const struct ivcp_real_time *real_time);
int ivcp_alarm_get_wakeup_time(struct ivcp_wakeup_time *wakeup_time);
int ivcp_alarm_set_wakeup_time(const struct ivcp_wakeup_time *wakeup_time);
int ivcp_alarm_get_wakeup_mode(int *mode);
int ivcp_alarm_set_wakeup_mode(int mode);

/* Watchdog; get_current_time gives the seconds left. */
int ivcp_watchdog_enable(void);
int ivcp_watchdog_disable(void);
int ivcp_watchdog_get_time(int *second);
int ivcp_watchdog_set_time(int second);
int ivcp_watchdog_get_current_time(int *second);
int ivcp_watchdog_trigger(void);

/* Peripherals */
int ivcp_peripheral_control_available(int control_type, bool *supported);
int ivcp_peripheral_power_on(int power_id);
int ivcp_peripheral_power_off(int power_id);
int ivcp_peripheral_get_power_status(int power_id, bool *status);
int ivcp_peripheral_wwan_wakeup_enable(void);
int ivcp_peripheral_wwan_wakeup_disable(void);
int ivcp_peripheral_get_wwan_wakeup_status(bool *status);
int ivcp_peripheral_get_sim(int *sim_id);
int ivcp_peripheral_set_sim(int sim_id);
int ivcp_peripheral_auto_rearview_enable(void);
int ivcp_peripheral_auto_rearview_disable(void);
int ivcp_peripheral_get_auto_rearview_status(bool *status);
int ivcp_peripheral_get_rearview(int *id);
int ivcp_peripheral_set_rearview(int id);
int ivcp_peripheral_get_comport_mode(int *mode, bool *termination);
int ivcp_peripheral_set_comport_mode(int mode, bool termination);
int ivcp_peripheral_get_audio_input(int *type);
int ivcp_peripheral_set_audio_input(int type);
int ivcp_peripheral_get_gps_antenna_status(uint8_t *status);
int ivcp_peripheral_gps_lna_enable(void);
int ivcp_peripheral_gps_lna_disable(void);
int ivcp_peripheral_get_gps_lna_status(bool *status);
int ivcp_peripheral_can_termination_enable(void);
int ivcp_peripheral_can_termination_disable(void);
int ivcp_peripheral_get_can_termination_status(bool *status);
int ivcp_peripheral_get_audio(int type, bool *status);
int ivcp_peripheral_set_audio(int type, bool status);

#endif
