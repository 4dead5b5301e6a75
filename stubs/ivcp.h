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
/* The ignition log keeps the newest IVCP_IGNITION_LOG_SIZE entries; its clock is in ms since 1970. */
#define IVCP_IGNITION_LOG_SIZE 64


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

/* Digital I/O: input n is bit n of the di input */
int ivcp_dio_get_input_number(uint8_t *number);
int ivcp_dio_get_output_number(uint8_t *number);
int ivcp_dio_get_di_wakeup_status(int id, bool *status);
int ivcp_dio_di_wakeup_enable(int id);
int ivcp_dio_di_wakeup_disable(int id);
int ivcp_dio_read_input(int id, bool *status);
int ivcp_dio_read_input_multiple(int *status);
int ivcp_dio_write_output(int id, bool status);
int ivcp_dio_read_output(int id, bool *status);
int ivcp_dio_get_input_type(int *type);
/* Sets the input type of every input. */
int ivcp_dio_set_input_type(int type);
int ivcp_dio_get_reference_voltage(float *voltage);
int ivcp_dio_set_reference_voltage(float voltage);
int ivcp_dio_get_pin_input_type(int id, int *type);
int ivcp_dio_set_pin_input_type(int id, int type);

/* Battery */
int ivcp_battery_get_status(bool *status);
int ivcp_battery_get_start_charge_threshold(float *voltage);
int ivcp_battery_set_start_charge_threshold(float voltage);
int ivcp_battery_get_state_of_charge(int *percentage);
int ivcp_battery_get_time_to_empty(int *minute);
int ivcp_battery_get_temperature(float *temperature);
int ivcp_battery_get_voltage(int *mV);
int ivcp_battery_get_average_current(int *mA);

/* Speed pulses: the counter counts the pulses since the last reset. */
int ivcp_speedcounter_get_counter(int *counter);
int ivcp_speedcounter_reset_counter(void);
int ivcp_speedcounter_get_and_reset_counter(int *counter);
int ivcp_speedcounter_get_threshold(float *voltage);
int ivcp_speedcounter_set_threshold(float voltage);

/* Storage; block reads and writes report the bytes done, fewer at the end of the storage. */
int ivcp_storage_get_size(int *size);
int ivcp_storage_read(int address, uint8_t *data, int size, int *readbyte);
int ivcp_storage_write(int address, const uint8_t *data, int size, int *writebyte);
int ivcp_storage_read_byte(int address, uint8_t *data);
int ivcp_storage_write_byte(int address, uint8_t data);

/* Cradle */
int ivcp_cradle_set_detach_event(void);
int ivcp_cradle_set_attach_event(void);
int ivcp_cradle_get_status(bool *status);
int ivcp_cradle_set_led_brightness(int brightness);
int ivcp_cradle_get_led_brightness(int *brightness);
int ivcp_cradle_set_keycode_us(int id, int keycode);
int ivcp_cradle_get_keycode_us(int id, int *keycode);
int ivcp_cradle_set_keycode_hid(int id, int keycode);
int ivcp_cradle_get_keycode_hid(int id, int *keycode);

/* G-sensor, in mg */
struct ivcp_gsensor_value {
	int x, y, z;
};

/* Called from the device's thread when an axis passes the alarm threshold. */
typedef void (*ivcp_alarm_handler)(void);

int ivcp_gsensor_available(bool *supported);
int ivcp_gsensor_enable(void);
int ivcp_gsensor_disable(void);
int ivcp_gsensor_get_status(bool *status);
int ivcp_gsensor_read(struct ivcp_gsensor_value *value);
int ivcp_gsensor_get_resolution(int *res);
int ivcp_gsensor_set_resolution(int res);
int ivcp_gsensor_wakeup_enable(void);
int ivcp_gsensor_wakeup_disable(void);
int ivcp_gsensor_get_wakeup_status(bool *status);
int ivcp_gsensor_get_wakeup_threshold(int *mg);
int ivcp_gsensor_set_wakeup_threshold(int mg);
int ivcp_gsensor_set_alarm_event_handler(ivcp_alarm_handler handler);
/* Returns once no handler call is running. */
int ivcp_gsensor_unset_alarm_event_handler(void);
int ivcp_gsensor_get_alarm(bool *status);
int ivcp_gsensor_set_alarm(bool status);
int ivcp_gsensor_get_alarm_threshold(int *mg);
int ivcp_gsensor_set_alarm_threshold(int mg);
/* The reading that raised the last alarm. */
int ivcp_gsensor_get_alarm_data(struct ivcp_gsensor_value *value);
int ivcp_gsensor_get_offset(struct ivcp_gsensor_value *offset);
int ivcp_gsensor_set_offset(const struct ivcp_gsensor_value *offset);

/* P-sensor */
int ivcp_psensor_available(bool *supported);
int ivcp_psensor_enable(void);
int ivcp_psensor_disable(void);
int ivcp_psensor_get_status(bool *status);
int ivcp_psensor_get_pressure(int *mbar);

/* Hotkeys */
int ivcp_hotkey_set_keycode(int hotkey_id, int keycode);
int ivcp_hotkey_get_keycode(int hotkey_id, int *keycode);
int ivcp_hotkey_set_brightness(int brightness);
int ivcp_hotkey_get_brightness(int *brightness);

#endif
