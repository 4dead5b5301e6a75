/*
 * Tests for the IVCP API that drive it through one-element arrays used as out parameters. Readings
 * come from the device input file: Device.inputs rewrites it with "name value" lines, and
 * Device.settle gives the device's watcher time to notice a change and runs what it posted to the
 * main looper. Most tests set a value and read it back. Others feed inputs and check what the
 * getters report, or pass an out-of-range argument and expect the BAD code. The logging and alarm
 * tests bracket their work with ivcp_init and ivcp_deinit because they depend on the watcher.
 */
package mrm;

import static mrm.Device.inputs;
import static mrm.Device.settle;
import static mrm.Device.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import mrm.define.IVCP.IVCP_ALARM_REAL_TIME;
import mrm.define.IVCP.IVCP_ALARM_WAKEUP_TIME;
import mrm.define.IVCP.IVCP_GSENSOR_VALUE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IvcpTest {

	@Test
	public void initGivesTheIdentityStrings() {
		assertEquals(0, ivcp.ivcp_toggle_debug_log(false));
		assertEquals(0, ivcp.ivcp_init());
		// The serial buffer has five bytes, room for the four asserted characters and one more.
		// text() stops at the first zero byte or at the end of the array.
		byte[] version = new byte[32], name = new byte[32], serial = new byte[5];
		assertEquals(0, ivcp.ivcp_get_version(version));
		assertEquals(0, ivcp.ivcp_get_platform_name(name));
		assertEquals(0, ivcp.ivcp_get_device_serial_number(serial));
		assertEquals("IVCP 4.0.0", text(version));
		assertEquals("MRM-IVC", text(name));
		assertEquals("MRM0", text(serial));
		assertEquals(0, ivcp.ivcp_deinit());
	}

	/**
	 * Error code the bridge returns for a rejected argument, such as an out-of-range index, a
	 * value outside its range or a null handler.
	 */
	static final int BAD = 268435457;
	/**
	 * JUnit 4 builds a new instance of the test class for each test method, so each test gets its
	 * own IVCP object and its own out arrays.
	 */
	final IVCP ivcp = new IVCP();
	/**
	 * Shared out parameters: each getter writes its result into element 0, so an assertion reads
	 * what the most recent getter call left there.
	 */
	final boolean[] z = new boolean[1];
	final int[] i = new int[1];
	final float[] f = new float[1];

	@Test
	public void firmwareDefaultsAreSavedAndLoaded() {
		byte[] version = new byte[32];
		assertEquals(0, ivcp.ivcp_firmware_get_version(version));
		assertEquals("FW 1.2.3", text(version));
		// The same buffer is reused. Both strings are eight characters long, so this assertion
		// does not depend on whether the call clears bytes after the text.
		assertEquals(0, ivcp.ivcp_firmware_get_bootloader_version(version));
		assertEquals("BL 1.0.1", text(version));
		// Trace: 30 is saved as the default, 90 then replaces the live value, and load_default
		// brings back 30.
		ivcp.ivcp_pm_set_force_shutdown_delay(30);
		assertEquals(0, ivcp.ivcp_firmware_save_default());
		ivcp.ivcp_pm_set_force_shutdown_delay(90);
		assertEquals(0, ivcp.ivcp_firmware_load_default());
		ivcp.ivcp_pm_get_force_shutdown_delay(i);
		assertEquals(30, i[0]);
	}

	@Test
	public void powerStatusComesFromTheInputs() throws Exception {
		// Each inputs call replaces the whole file, so only the keys listed in that call are
		// present afterwards.
		inputs("ignition 1", "power 1", "voltage 12.6", "wakeup_source 3");
		assertEquals(0, ivcp.ivcp_pm_get_ignition_status(z));
		assertTrue(z[0]);
		ivcp.ivcp_pm_get_power_status(z);
		assertTrue(z[0]);
		ivcp.ivcp_pm_get_voltage(f);
		assertEquals(12.6f, f[0], 0.001f);
		ivcp.ivcp_pm_get_last_wakeup_source(i);
		assertEquals(3, i[0]);
		// The new file has only a voltage line, so the ignition key is gone, and ignition then
		// reads false.
		inputs("voltage 24");
		ivcp.ivcp_pm_get_ignition_status(z);
		assertFalse(z[0]);
		assertEquals(0, ivcp.ivcp_pm_power_off());
	}

	@Test
	public void powerSettingsAreKept() {
		assertEquals(0, ivcp.ivcp_pm_set_event_delay(2, 15));
		assertEquals(0, ivcp.ivcp_pm_get_event_delay(2, i));
		assertEquals(15, i[0]);
		// Delays are kept per event index; index 99 is rejected.
		assertEquals(BAD, ivcp.ivcp_pm_set_event_delay(99, 1));
		byte[] mode = new byte[1];
		// 200 does not fit a signed byte, so the cast gives -56. The assertion casts the same way,
		// so it checks that the byte comes back unchanged.
		ivcp.ivcp_pm_set_power_mode((byte) 200);
		ivcp.ivcp_pm_get_power_mode(mode);
		assertEquals((byte) 200, mode[0]);
		ivcp.ivcp_pm_set_alive_mode(true);
		ivcp.ivcp_pm_get_alive_mode(z);
		assertTrue(z[0]);
		ivcp.ivcp_pm_set_at_mode(false);
		ivcp.ivcp_pm_get_at_mode(z);
		assertFalse(z[0]);
		ivcp.ivcp_pm_ignition_wakeup_enable();
		ivcp.ivcp_pm_get_ignition_wakeup_status(z);
		assertTrue(z[0]);
		ivcp.ivcp_pm_ignition_wakeup_disable();
		ivcp.ivcp_pm_get_ignition_wakeup_status(z);
		assertFalse(z[0]);
	}

	@Test
	public void lowVoltageProtectionKeepsToItsRange() {
		float[] min = new float[1], max = new float[1], def = new float[1];
		// The range call fills min, max and the default. A preboot value of min+1 lies inside the
		// range and is accepted; a postboot value of max+1 is refused.
		assertEquals(0, ivcp.ivcp_pm_get_lvp_range(min, max, def));
		assertEquals(0, ivcp.ivcp_pm_set_lvp_preboot_threshold(min[0] + 1));
		assertEquals(BAD, ivcp.ivcp_pm_set_lvp_postboot_threshold(max[0] + 1));
		ivcp.ivcp_pm_get_lvp_preboot_threshold(f);
		assertEquals(min[0] + 1, f[0], 0);
		// Reset puts the preboot threshold back to the default reported by the range call.
		assertEquals(0, ivcp.ivcp_pm_reset_lvp_threshold());
		ivcp.ivcp_pm_get_lvp_preboot_threshold(f);
		assertEquals(def[0], f[0], 0);
		// Postboot and preboot protection have separate switches and separate status reads.
		ivcp.ivcp_pm_lvp_postboot_enable();
		ivcp.ivcp_pm_lvp_postboot_get_status(z);
		assertTrue(z[0]);
		ivcp.ivcp_pm_lvp_preboot_disable();
		ivcp.ivcp_pm_lvp_preboot_get_status(z);
		assertFalse(z[0]);
	}

	@Test
	public void shutdownSettingsAreKept() {
		assertEquals(0, ivcp.ivcp_pm_set_shutdown_mask(1, true));
		// Shutdown masks are kept per index: index 1 was set, and index 2, never set, reads false.
		ivcp.ivcp_pm_get_shutdown_mask(1, z);
		assertTrue(z[0]);
		ivcp.ivcp_pm_get_shutdown_mask(2, z);
		assertFalse(z[0]);
		ivcp.ivcp_pm_force_shutdown_enable();
		ivcp.ivcp_pm_get_force_shutdown_status(z);
		assertTrue(z[0]);
		ivcp.ivcp_pm_set_force_shutdown_delay(45);
		ivcp.ivcp_pm_get_force_shutdown_delay(i);
		assertEquals(45, i[0]);
	}

	@Test
	public void ignitionChangesAreLogged() throws Exception {
		// Ignition is 0 before init and the log is cleared, so only the two changes made below are
		// counted.
		inputs("ignition 0");
		ivcp.ivcp_init();
		ivcp.ivcp_pm_clear_ignition_log();
		// This is the base time in epoch milliseconds that the log is initialised to. Entries are
		// expected at or after it and within 5000 ms of it.
		long start = 1_000_000_000_000L;
		assertEquals(0, ivcp.ivcp_pm_init_ignition_log_time(new Date(start)));
		inputs("ignition 1");
		// Each settle gives the watcher time to see one state before the next inputs call replaces
		// it.
		settle();
		inputs("ignition 0");
		settle();
		long[] ts = new long[4];
		int[] types = new int[4];
		// Up to 4 entries are asked for and the count comes back in i as 2. The types are 1 for
		// the switch-on and 0 for the switch-off. Slots 2 and 3 keep their zero defaults, which is
		// why the expected array ends in zeros.
		assertEquals(0, ivcp.ivcp_pm_read_ignition_log(4, ts, types, i));
		assertEquals(2, i[0]);
		assertArrayEquals(new int[] {1, 0, 0, 0}, types);
		assertTrue(ts[0] >= start && ts[1] >= ts[0] && ts[1] < start + 5000);
		ivcp.ivcp_pm_clear_ignition_log();
		// After clearing, a read returns a count of 0.
		ivcp.ivcp_pm_read_ignition_log(4, ts, types, i);
		assertEquals(0, i[0]);
		ivcp.ivcp_deinit();
	}

	@Test
	public void realTimeClockRunsOnFromTheTimeSet() {
		IVCP_ALARM_REAL_TIME t = new IVCP_ALARM_REAL_TIME();
		t.year = 2030; t.month = 6; t.day = 15; t.hour = 12; t.minute = 30; t.second = 10;
		assertEquals(0, ivcp.ivcp_alarm_set_real_time(t));
		IVCP_ALARM_REAL_TIME now = new IVCP_ALARM_REAL_TIME();
		assertEquals(0, ivcp.ivcp_alarm_get_real_time(now));
		assertEquals(2030, now.year);
		assertEquals(6, now.month);
		assertEquals(15, now.day);
		assertEquals(30, now.minute);
		// The clock keeps running from the time set, so up to two seconds may pass between set and
		// get. Starting at second 10 means the minute is still 30 even then.
		assertTrue(now.second >= 10 && now.second <= 12);
		t.month = 13;
		// Month 13 is out of range and refused.
		assertEquals(BAD, ivcp.ivcp_alarm_set_real_time(t));
		IVCP_ALARM_WAKEUP_TIME w = new IVCP_ALARM_WAKEUP_TIME(), back = new IVCP_ALARM_WAKEUP_TIME();
		// Only hour and minute are compared after the round trip; the second field stays at its
		// default of 0.
		w.day = 3; w.hour = 7; w.minute = 30;
		ivcp.ivcp_alarm_set_wakeup_time(w);
		ivcp.ivcp_alarm_get_wakeup_time(back);
		assertEquals(7, back.hour);
		assertEquals(30, back.minute);
		ivcp.ivcp_alarm_set_wakeup_mode(2);
		ivcp.ivcp_alarm_get_wakeup_mode(i);
		assertEquals(2, i[0]);
		ivcp.ivcp_alarm_wakeup_enable();
		ivcp.ivcp_alarm_get_wakeup_status(z);
		assertTrue(z[0]);
	}

	@Test
	public void watchdogCountsDownFromTheTrigger() throws Exception {
		ivcp.ivcp_watchdog_set_time(100);
		ivcp.ivcp_watchdog_get_time(i);
		assertEquals(100, i[0]);
		ivcp.ivcp_watchdog_enable();
		// After about 1.1 s the remaining count has fallen from 100 to 99 or 98. A trigger reloads
		// it to the full 100.
		Thread.sleep(1100);
		ivcp.ivcp_watchdog_get_current_time(i);
		assertTrue(i[0] < 100 && i[0] >= 98);
		ivcp.ivcp_watchdog_trigger();
		ivcp.ivcp_watchdog_get_current_time(i);
		assertEquals(100, i[0]);
		ivcp.ivcp_watchdog_disable();
	}

	@Test
	public void peripheralsRefuseWhatTheDeviceLacks() throws Exception {
		assertEquals(0, ivcp.ivcp_peripheral_control_available(0, z));
		assertTrue(z[0]);
		// Index 0 reports as available, while -1 is refused. Power on and off are kept per index,
		// and index 99 is refused.
		assertEquals(BAD, ivcp.ivcp_peripheral_control_available(-1, z));
		ivcp.ivcp_peripheral_power_on(3);
		ivcp.ivcp_peripheral_get_power_status(3, z);
		assertTrue(z[0]);
		ivcp.ivcp_peripheral_power_off(3);
		ivcp.ivcp_peripheral_get_power_status(3, z);
		assertFalse(z[0]);
		assertEquals(BAD, ivcp.ivcp_peripheral_power_on(99));
		assertEquals(0, ivcp.ivcp_peripheral_set_sim(1));
		// The refused value 5 leaves the earlier SIM 1 in place, as the read below shows.
		assertEquals(BAD, ivcp.ivcp_peripheral_set_sim(5));
		ivcp.ivcp_peripheral_get_sim(i);
		assertEquals(1, i[0]);
		assertEquals(0, ivcp.ivcp_peripheral_set_comport_mode(2, true));
		int[] mode = new int[1];
		// The mode and the flag come back together from one call.
		ivcp.ivcp_peripheral_get_comport_mode(mode, z);
		assertEquals(2, mode[0]);
		assertTrue(z[0]);
		ivcp.ivcp_peripheral_set_audio(1, true);
		ivcp.ivcp_peripheral_get_audio(1, z);
		assertTrue(z[0]);
		inputs("gps_antenna 2");
		byte[] antenna = new byte[1];
		ivcp.ivcp_peripheral_get_gps_antenna_status(antenna);
		assertEquals(2, antenna[0]);
		ivcp.ivcp_peripheral_can_termination_enable();
		ivcp.ivcp_peripheral_get_can_termination_status(z);
		assertTrue(z[0]);
	}

	@Test
	public void digitalInputsAndOutputs() throws Exception {
		byte[] number = new byte[1];
		ivcp.ivcp_dio_get_input_number(number);
		// This local int has the same name as the statically imported inputs method; Java keeps
		// variable and method names apart, so the next line still calls the method.
		int inputs = number[0];
		// The di value is a bitmask: 5 is binary 101, which sets inputs 0 and 2. So input 2 reads
		// true, input 1 reads false, and the multiple read returns 5.
		inputs("di 5");
		assertEquals(0, ivcp.ivcp_dio_read_input(2, z));
		assertTrue(z[0]);
		ivcp.ivcp_dio_read_input(1, z);
		assertFalse(z[0]);
		ivcp.ivcp_dio_read_input_multiple(i);
		assertEquals(5, i[0]);
		// An index equal to the input count is one past the last input, so valid indices run from
		// 0 to count-1. Outputs follow the same rule below.
		assertEquals(BAD, ivcp.ivcp_dio_read_input(inputs, z));
		ivcp.ivcp_dio_get_output_number(number);
		assertEquals(BAD, ivcp.ivcp_dio_write_output(number[0], true));
		assertEquals(0, ivcp.ivcp_dio_write_output(number[0] - 1, true));
		ivcp.ivcp_dio_read_output(number[0] - 1, z);
		assertTrue(z[0]);
		ivcp.ivcp_dio_di_wakeup_enable(1);
		ivcp.ivcp_dio_get_di_wakeup_status(1, z);
		assertTrue(z[0]);
		// set_input_type sets every pin, and set_pin_input_type then overrides one pin: pin 0
		// keeps 1 and pin 3 gets 2.
		ivcp.ivcp_dio_set_input_type(1);
		ivcp.ivcp_dio_set_pin_input_type(3, 2);
		ivcp.ivcp_dio_get_pin_input_type(0, i);
		assertEquals(1, i[0]);
		ivcp.ivcp_dio_get_pin_input_type(3, i);
		assertEquals(2, i[0]);
	}

	@Test
	public void batteryReadsItsInputs() throws Exception {
		inputs("battery_status 1", "battery_soc 87", "battery_time_to_empty 140", "battery_temperature 31.5",
				"battery_voltage 8100", "battery_current -450");
		ivcp.ivcp_battery_get_status(z);
		assertTrue(z[0]);
		ivcp.ivcp_battery_get_state_of_charge(i);
		assertEquals(87, i[0]);
		ivcp.ivcp_battery_get_time_to_empty(i);
		assertEquals(140, i[0]);
		ivcp.ivcp_battery_get_temperature(f);
		assertEquals(31.5f, f[0], 0);
		ivcp.ivcp_battery_get_voltage(i);
		assertEquals(8100, i[0]);
		ivcp.ivcp_battery_get_average_current(i);
		// The negative current comes through unchanged as a signed int.
		assertEquals(-450, i[0]);
		ivcp.ivcp_battery_set_start_charge_threshold(7.2f);
		ivcp.ivcp_battery_get_start_charge_threshold(f);
		assertEquals(7.2f, f[0], 0);
	}

	@Test
	public void speedCounterCountsFromItsReset() throws Exception {
		// Trace: the reset stores 100 as the baseline, so 130 reads as 30. get_and_reset returns
		// 30 and moves the baseline to 130, so 135 then reads as 5.
		inputs("speed_pulses 100");
		ivcp.ivcp_speedcounter_reset_counter();
		inputs("speed_pulses 130");
		ivcp.ivcp_speedcounter_get_counter(i);
		assertEquals(30, i[0]);
		ivcp.ivcp_speedcounter_get_and_reset_counter(i);
		assertEquals(30, i[0]);
		inputs("speed_pulses 135");
		ivcp.ivcp_speedcounter_get_counter(i);
		assertEquals(5, i[0]);
	}

	@Test
	public void storageKeepsWhatIsWritten() {
		ivcp.ivcp_storage_get_size(i);
		int size = i[0];
		byte[] data = {1, 2, 3, 4}, back = new byte[4];
		// The last argument gets the number of bytes actually written or read.
		assertEquals(0, ivcp.ivcp_storage_write(10, data, 4, i));
		assertEquals(4, i[0]);
		ivcp.ivcp_storage_read(10, back, 4, i);
		assertArrayEquals(data, back);
		// Only 2 of the 4 bytes fit before the end at size, so 2 are written. A read starting at
		// size gets 0 bytes.
		ivcp.ivcp_storage_write(size - 2, data, 4, i);
		assertEquals(2, i[0]);
		ivcp.ivcp_storage_read(size, back, 4, i);
		assertEquals(0, i[0]);
		ivcp.ivcp_storage_write_byte(5, (byte) 0xAB);
		ivcp.ivcp_storage_read_byte(5, back);
		assertEquals((byte) 0xAB, back[0]);
	}

	@Test
	public void cradleKeepsItsStateAndKeys() {
		// Attach and detach events set and clear the cradle status.
		ivcp.ivcp_cradle_set_attach_event();
		ivcp.ivcp_cradle_get_status(z);
		assertTrue(z[0]);
		ivcp.ivcp_cradle_set_detach_event();
		ivcp.ivcp_cradle_get_status(z);
		assertFalse(z[0]);
		// Keycodes are kept per key index, with the US and HID tables kept apart.
		ivcp.ivcp_cradle_set_keycode_us(2, 65);
		ivcp.ivcp_cradle_set_keycode_hid(2, 4);
		ivcp.ivcp_cradle_get_keycode_us(2, i);
		assertEquals(65, i[0]);
		ivcp.ivcp_cradle_get_keycode_hid(2, i);
		assertEquals(4, i[0]);
		ivcp.ivcp_cradle_set_led_brightness(7);
		ivcp.ivcp_cradle_get_led_brightness(i);
		assertEquals(7, i[0]);
	}

	@Test
	public void gsensorReadsItsInputAndKeepsItsSettings() throws Exception {
		// The gsensor line gives x, y and z in that order.
		inputs("gsensor 10 -20 1000");
		IVCP_GSENSOR_VALUE v = new IVCP_GSENSOR_VALUE();
		assertEquals(0, ivcp.ivcp_gsensor_read(v));
		assertEquals(-20, v.y);
		assertEquals(1000, v.z);
		// v still holds y -20 and z 1000 from the read; only x is changed before it is used as the
		// offset.
		v.x = 5;
		ivcp.ivcp_gsensor_set_offset(v);
		IVCP_GSENSOR_VALUE offset = new IVCP_GSENSOR_VALUE();
		ivcp.ivcp_gsensor_get_offset(offset);
		assertEquals(5, offset.x);
		ivcp.ivcp_gsensor_enable();
		ivcp.ivcp_gsensor_get_status(z);
		assertTrue(z[0]);
		ivcp.ivcp_gsensor_set_resolution(4);
		ivcp.ivcp_gsensor_get_resolution(i);
		assertEquals(4, i[0]);
		ivcp.ivcp_gsensor_wakeup_enable();
		ivcp.ivcp_gsensor_set_wakeup_threshold(300);
		ivcp.ivcp_gsensor_get_wakeup_threshold(i);
		assertEquals(300, i[0]);
	}

	@Test
	public void gsensorAlarmReachesTheHandlerUntilUnset() throws Exception {
		List<Integer> alarms = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				alarms.add(msg.what);
			}
		};
		// A null handler is refused.
		assertEquals(BAD, ivcp.ivcp_gsensor_set_alarm_event_handler(null));
		inputs("gsensor 0 0 1000");
		ivcp.ivcp_init();
		ivcp.ivcp_gsensor_set_alarm_threshold(1500);
		ivcp.ivcp_gsensor_set_alarm(true);
		assertEquals(0, ivcp.ivcp_gsensor_set_alarm_event_handler(handler));
		// With the reading at 0 0 1000 and the threshold at 1500, settling delivers no alarm.
		settle();
		assertTrue(alarms.isEmpty());
		// The y reading of -1800 crosses the threshold and delivers exactly one alarm, whose what
		// is 0. The alarm data keeps the reading that raised it.
		inputs("gsensor 0 -1800 1000");
		settle();
		assertEquals(List.of(0), alarms);
		IVCP_GSENSOR_VALUE data = new IVCP_GSENSOR_VALUE();
		ivcp.ivcp_gsensor_get_alarm_data(data);
		assertEquals(-1800, data.y);
		// The reading goes back to 0 0 1000 before the handler is unset. The later x 2000 reading
		// then adds nothing, so the list keeps its single alarm.
		inputs("gsensor 0 0 1000");
		settle();
		assertEquals(0, ivcp.ivcp_gsensor_unset_alarm_event_handler());
		inputs("gsensor 2000 0 1000");
		settle();
		assertEquals(1, alarms.size());
		ivcp.ivcp_deinit();
	}

	@Test
	public void psensorAndHotkeys() throws Exception {
		inputs("pressure 1013");
		ivcp.ivcp_psensor_available(z);
		assertTrue(z[0]);
		ivcp.ivcp_psensor_enable();
		ivcp.ivcp_psensor_get_status(z);
		assertTrue(z[0]);
		ivcp.ivcp_psensor_get_pressure(i);
		assertEquals(1013, i[0]);
		// Hotkey index 1 keeps its keycode, while index 42 is refused.
		ivcp.ivcp_hotkey_set_keycode(1, 131);
		ivcp.ivcp_hotkey_get_keycode(1, i);
		assertEquals(131, i[0]);
		assertEquals(BAD, ivcp.ivcp_hotkey_set_keycode(42, 1));
		ivcp.ivcp_hotkey_set_brightness(3);
		ivcp.ivcp_hotkey_get_brightness(i);
		assertEquals(3, i[0]);
	}
}
