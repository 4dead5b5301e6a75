/*
 * Tests for the SDP API, using one-byte and one-element arrays as out parameters. Some tests set a
 * value and read it back. The firmware test checks that save, load and reset move settings between
 * the live and default sets. The backlight test checks that levels stay inside a range that itself
 * stays inside the maximum range. The hotkey test feeds key bitmasks through Device.inputs and
 * checks which ones reach the handler while it is set and enabled.
 */
package mrm;

import static mrm.Device.inputs;
import static mrm.Device.settle;
import static mrm.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import mrm.define.SDP.SDP_KEYS_VALUE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdpTest {

	static final int BAD = 268435457;
	final SDP sdp = new SDP();
	/**
	 * Out parameters shared by the tests; max and min also serve as the two outputs of the range
	 * calls.
	 */
	final byte[] max = new byte[1], min = new byte[1], b = new byte[1];
	final boolean[] z = new boolean[1];

	@Test
	public void initGivesTheIdentityStrings() {
		assertEquals(0, sdp.sdp_toggle_debug_log(true));
		assertEquals(0, sdp.sdp_init());
		byte[] version = new byte[32], name = new byte[32];
		assertEquals(0, sdp.sdp_get_version(version));
		assertEquals(0, sdp.sdp_get_platform_name(name));
		assertEquals("SDP 4.0.0", text(version));
		assertEquals("MRM-SDP", text(name));
		assertEquals(0, sdp.sdp_deinit());
		assertEquals(0, sdp.sdp_toggle_debug_log(false));
	}

	@Test
	public void firmwareSavesLoadsAndResetsTheSettings() {
		byte[] version = new byte[32];
		assertEquals(0, sdp.sdp_firmware_get_version(version));
		assertEquals("FW 2.0.4", text(version));
		// Trace: 40 is saved as the default, 80 is set live, load brings back 40, and a firmware
		// reset then gives 100.
		sdp.sdp_hotkey_set_brightness((byte) 40);
		sdp.sdp_firmware_save_default();
		sdp.sdp_hotkey_set_brightness((byte) 80);
		sdp.sdp_firmware_load_default();
		sdp.sdp_hotkey_get_brightness(b);
		assertEquals(40, b[0]);
		assertEquals(0, sdp.sdp_firmware_reset());
		sdp.sdp_hotkey_get_brightness(b);
		assertEquals(100, b[0]);
	}

	@Test
	public void backlightKeepsToItsRanges() {
		assertEquals(0, sdp.sdp_backlight_get_max_level_range(max, min));
		// Level bytes are unsigned, so they are masked with 0xFF before being compared as ints.
		int top = max[0] & 0xFF;
		// One above the reported maximum is refused.
		assertEquals(BAD, sdp.sdp_backlight_set_level_range((byte) (top + 1), min[0]));
		// Once the range is 20 to 160, level 150 is accepted, while 170 above it and 10 below it
		// are refused.
		assertEquals(0, sdp.sdp_backlight_set_level_range((byte) 160, (byte) 20));
		sdp.sdp_backlight_get_level_range(max, min);
		assertEquals(160, max[0] & 0xFF);
		assertEquals(20, min[0]);
		assertEquals(0, sdp.sdp_backlight_set_level((byte) 150));
		assertEquals(BAD, sdp.sdp_backlight_set_level((byte) 170));
		assertEquals(BAD, sdp.sdp_backlight_set_level((byte) 10));
		sdp.sdp_backlight_get_level(b);
		assertEquals(150, b[0] & 0xFF);
		// Brightness is kept per level, and this one is read back for level 150.
		assertEquals(0, sdp.sdp_backlight_set_brightness((byte) 150, (byte) 70));
		sdp.sdp_backlight_get_brightness((byte) 150, b);
		assertEquals(70, b[0]);
	}

	@Test
	public void hotkeyChangesReachTheHandlerWhileEnabled() throws Exception {
		List<Integer> keys = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The handler gets the key bitmask as an SDP_KEYS_VALUE in msg.obj.
				keys.add(((SDP_KEYS_VALUE) msg.obj).keys);
			}
		};
		int[] num = new int[1];
		sdp.sdp_hotkey_get_number(num);
		assertTrue(num[0] > 2);
		inputs("hotkeys 0");
		sdp.sdp_init();
		assertEquals(0, sdp.sdp_hotkey_set_event_handler(handler));
		assertEquals(0, sdp.sdp_hotkey_enable_handler());
		inputs("hotkeys 5");
		settle();
		assertEquals(List.of(5), keys);
		SDP_KEYS_VALUE value = new SDP_KEYS_VALUE();
		sdp.sdp_hotkey_read(value);
		assertEquals(5, value.keys);
		// A null handler is refused, and the existing handler stays in place, so the next change
		// still arrives.
		assertEquals(BAD, sdp.sdp_hotkey_set_event_handler(null));
		inputs("hotkeys 1");
		settle();
		assertEquals(List.of(5, 1), keys);
		// While the handler is disabled, key value 2 is not delivered. After the handler is
		// cleared, value 4 is not delivered either, even though enable was called again.
		sdp.sdp_hotkey_disable_handler();
		inputs("hotkeys 2");
		settle();
		sdp.sdp_hotkey_enable_handler();
		sdp.sdp_hotkey_clear_event_handler();
		inputs("hotkeys 4");
		settle();
		assertEquals(List.of(5, 1), keys);
		sdp.sdp_deinit();
	}

	@Test
	public void speakerUsbAndLightSensor() throws Exception {
		sdp.sdp_speaker_disable();
		sdp.sdp_speaker_get_status(z);
		assertFalse(z[0]);
		sdp.sdp_speaker_enable();
		sdp.sdp_speaker_get_status(z);
		assertTrue(z[0]);
		sdp.sdp_usb_disable();
		sdp.sdp_usb_get_status(z);
		assertFalse(z[0]);
		inputs("lux 350");
		int[] lux = new int[1];
		assertEquals(0, sdp.sdp_sensor_get_lux(lux));
		assertEquals(350, lux[0]);
	}
}
