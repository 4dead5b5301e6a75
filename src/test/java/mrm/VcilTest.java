/*
 * Tests for the VCIL API against a loopback device: a frame written on a bus can be read back from
 * that bus. Before each test a firmware reset empties the queues and resets modes, as the modes
 * test checks. The tests show how each bus filters by its masks. CAN masks are id/mask pairs,
 * J1939 masks are PGNs, OBD-II masks are PIDs per channel, J1708 masks are MIDs and J1587 masks
 * are PIDs. A frame that fails a bus's filter is dropped, and a bus with no masks passes
 * everything. Reads return EMPTY when nothing is queued, and receive events reach a Handler on the
 * main looper.
 */
package mrm;

import static mrm.Device.inputs;
import static mrm.Device.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import mrm.define.VCIL.VCIL_CAN_ERROR_STATUS;
import mrm.define.VCIL.VCIL_CAN_MASK;
import mrm.define.VCIL.VCIL_CAN_MESSAGE;
import mrm.define.VCIL.VCIL_J1587_MESSAGE;
import mrm.define.VCIL.VCIL_J1708_MESSAGE;
import mrm.define.VCIL.VCIL_J1939_CONFIG;
import mrm.define.VCIL.VCIL_J1939_MESSAGE;
import mrm.define.VCIL.VCIL_OBD2_MESSAGE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VcilTest {

	/**
	 * BAD is the code for a refused argument; EMPTY is what a read returns when no frame is
	 * waiting.
	 */
	static final int BAD = 268435457, EMPTY = 50331657;
	final VCIL vcil = new VCIL();
	final int[] n = new int[1];

	/**
	 * The reset clears queued frames and modes, so frames written in one test never show up in
	 * another.
	 */
	@Before
	public void emptyTheBuses() {
		assertEquals(0, vcil.vcil_firmware_reset());
	}

	/**
	 * Builds a CAN frame on channel 0 with length set to the number of data values; at most 8
	 * values fit the data array.
	 */
	static VCIL_CAN_MESSAGE can(int id, boolean extended, int... data) {
		VCIL_CAN_MESSAGE m = new VCIL_CAN_MESSAGE();
		m.id = id;
		m.extended = extended;
		m.length = (byte) data.length;
		for (int i = 0; i < data.length; i++) m.data[i] = (byte) data[i];
		return m;
	}

	/** A Handler on the main looper that keeps the what of each message. */
	static Handler recorder(List<Integer> whats) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		};
	}

	@Test
	public void initTakesAPortName() {
		assertEquals(0, vcil.vcil_toggle_debug_log(false));
		assertEquals(BAD, vcil.vcil_init(null));
		assertEquals(BAD, vcil.vcil_init(""));
		assertEquals(0, vcil.vcil_init("/dev/ttyS4"));
		byte[] version = new byte[32];
		assertEquals(0, vcil.vcil_get_version(version));
		assertEquals("VCIL 4.0.0", text(version));
		assertEquals(0, vcil.vcil_deinit());
	}

	@Test
	public void modesAndFirmware() {
		int[] a = new int[1], b = new int[1], c = new int[1];
		assertEquals(0, vcil.vcil_set_mode(1, 2, 3));
		vcil.vcil_get_mode(a, b, c);
		assertArrayEquals(new int[] {1, 2, 3}, new int[] {a[0], b[0], c[0]});
		byte[] version = new byte[32];
		vcil.vcil_firmware_get_version(version);
		assertEquals("FW 3.1.0", text(version));
		vcil.vcil_can_write(can(1, false));
		vcil.vcil_firmware_reset();
		vcil.vcil_get_mode(a, b, c);
		assertEquals(0, a[0]);
		assertEquals(EMPTY, vcil.vcil_can_read(new VCIL_CAN_MESSAGE()));
	}

	@Test
	public void canLoopsBackAndListenOnlyRefusesWrites() throws Exception {
		VCIL_CAN_MESSAGE out = can(0x123, false, 1, 2, 3), in = new VCIL_CAN_MESSAGE();
		out.channel = 1;
		assertEquals(0, vcil.vcil_can_write(out));
		assertEquals(0, vcil.vcil_can_read(in));
		assertEquals(1, in.channel);
		assertEquals(0x123, in.id);
		assertEquals(3, in.length);
		assertArrayEquals(out.data, in.data);
		// The single frame was consumed by the first read, so a second read finds nothing.
		assertEquals(EMPTY, vcil.vcil_can_read(in));
		int[] speed = new int[1], mode = new int[1];
		// Listen mode 1 refuses writes; setting the speed alone on the same channel makes writes
		// succeed again.
		assertEquals(0, vcil.vcil_can_set_speed_listen_mode((byte) 1, 250000));
		vcil.vcil_can_get_speed((byte) 1, speed, mode);
		assertEquals(250000, speed[0]);
		assertEquals(1, mode[0]);
		assertTrue(vcil.vcil_can_write(out) != 0);
		vcil.vcil_can_set_speed((byte) 1, 500000);
		assertEquals(0, vcil.vcil_can_write(out));
		// The second and third numbers of the line come back as the rx error count and the bus
		// state.
		inputs("can1_error 3 7 1");
		VCIL_CAN_ERROR_STATUS status = new VCIL_CAN_ERROR_STATUS();
		assertEquals(0, vcil.vcil_can_get_bus_error_status((byte) 1, status));
		assertEquals(7, status.rx_error_count);
		assertEquals(1, status.bus_state);
	}

	@Test
	public void canMasksFilterTheirIdType() {
		VCIL_CAN_MASK mask = new VCIL_CAN_MASK();
		// Trace with the mask on channel 0 for standard ids: 0x1AB & 0x700 is 0x100 and passes,
		// 0x2AB & 0x700 is 0x200 and is dropped, and 0x7E8 matches the second pair. The extended
		// 0x2AB is not checked by a standard-id mask and passes. So three frames arrive, with
		// 0x7E8 second and the extended frame third.
		mask.id1 = 0x100; mask.mask1 = 0x700; mask.id2 = 0x7E8; mask.mask2 = 0x7FF;
		assertEquals(0, vcil.vcil_can_set_mask((byte) 0, mask));
		vcil.vcil_can_write(can(0x1AB, false));
		vcil.vcil_can_write(can(0x2AB, false));
		vcil.vcil_can_write(can(0x7E8, false));
		vcil.vcil_can_write(can(0x2AB, true));
		ArrayList<VCIL_CAN_MESSAGE> got = new ArrayList<>();
		assertEquals(0, vcil.vcil_can_read_multi(got, 10, n));
		assertEquals(3, n[0]);
		assertEquals(0x7E8, got.get(1).id);
		assertTrue(got.get(2).extended);
		VCIL_CAN_MASK back = new VCIL_CAN_MASK();
		vcil.vcil_can_get_mask((byte) 0, back);
		assertEquals(0x7E8, back.id2);
		// A mask2 of -1 makes set_mask return 2, and the stored mask keeps its previous 0x7FF.
		mask.mask2 = -1;
		assertEquals(2, vcil.vcil_can_set_mask((byte) 0, mask));
		vcil.vcil_can_get_mask((byte) 0, back);
		assertEquals(0x7FF, back.mask2);
		// With the mask removed, 0x2AB is no longer filtered out and can be read.
		vcil.vcil_can_remove_mask((byte) 0, (byte) 0);
		vcil.vcil_can_write(can(0x2AB, false));
		assertEquals(0, vcil.vcil_can_read(new VCIL_CAN_MESSAGE()));
	}

	@Test
	public void readMultiAppendsAndCountsThisCall() {
		ArrayList<VCIL_CAN_MESSAGE> got = new ArrayList<>();
		// The list already holds one entry: read_multi appends to it rather than clearing it, and
		// n counts only the frames added by this call.
		got.add(new VCIL_CAN_MESSAGE());
		vcil.vcil_can_write(can(1, false));
		vcil.vcil_can_write(can(2, false));
		assertEquals(0, vcil.vcil_can_read_multi(got, 1, n));
		assertEquals(1, n[0]);
		// Only one frame is left, so asking for 5 adds 1, and the list grows to 3.
		assertEquals(0, vcil.vcil_can_read_multi(got, 5, n));
		assertEquals(1, n[0]);
		assertEquals(3, got.size());
		assertEquals(2, got.get(2).id);
		assertEquals(EMPTY, vcil.vcil_can_read_multi(got, 5, n));
		assertEquals(0, n[0]);
		// Null lists, frames, configs, mask arrays and handlers are refused.
		assertEquals(BAD, vcil.vcil_can_read_multi(null, 5, n));
		assertEquals(BAD, vcil.vcil_can_write(null));
		assertEquals(BAD, vcil.vcil_j1939_get_config((byte) 0, null));
		assertEquals(BAD, vcil.vcil_obd2_get_all_mask((byte) 0, null));
		assertEquals(BAD, vcil.vcil_can_set_event_handler(null));
	}

	@Test
	public void j1939MasksArePgnsAndConfigIsPerChannel() {
		VCIL_J1939_MESSAGE m = new VCIL_J1939_MESSAGE();
		m.pgn = 0xFEF1;
		m.length = 100;
		m.data[99] = 42;
		// J1939 masks are PGNs, reported back in the order they were added.
		vcil.vcil_j1939_add_mask((byte) 0, 0xF004);
		vcil.vcil_j1939_add_mask((byte) 0, 0xFEF1);
		vcil.vcil_j1939_get_mask_number((byte) 0, n);
		assertEquals(2, n[0]);
		int[] pgns = new int[2];
		vcil.vcil_j1939_get_all_mask((byte) 0, pgns);
		assertArrayEquals(new int[] {0xF004, 0xFEF1}, pgns);
		assertEquals(0, vcil.vcil_j1939_write(m));
		// The first write passed because 0xFEF1 was masked. After it is removed, only 0xF004
		// remains, so the second write is dropped and just one frame is read, its 100th byte
		// intact.
		vcil.vcil_j1939_remove_mask((byte) 0, 0xFEF1);
		vcil.vcil_j1939_write(m);
		ArrayList<VCIL_J1939_MESSAGE> got = new ArrayList<>();
		vcil.vcil_j1939_read_multi(got, 5, n);
		assertEquals(1, n[0]);
		assertEquals(42, got.get(0).data[99]);
		// With no masks left, the bus passes everything again.
		vcil.vcil_j1939_remove_all_mask((byte) 0);
		vcil.vcil_j1939_write(m);
		assertEquals(0, vcil.vcil_j1939_read(new VCIL_J1939_MESSAGE()));
		VCIL_J1939_CONFIG config = new VCIL_J1939_CONFIG(), back = new VCIL_J1939_CONFIG();
		config.address = (byte) 0xF9;
		config.name = 0x123456789ABCDEFL;
		assertEquals(0, vcil.vcil_j1939_set_config((byte) 1, config));
		vcil.vcil_j1939_get_config((byte) 1, back);
		assertEquals(config.name, back.name);
		assertEquals(config.address, back.address);
		// Config is kept per channel, so channel 0, never set, still reports name 0.
		vcil.vcil_j1939_get_config((byte) 0, back);
		assertEquals(0, back.name);
	}

	@Test
	public void obd2MasksArePids() {
		VCIL_OBD2_MESSAGE m = new VCIL_OBD2_MESSAGE();
		m.pid = 0x0C;
		m.id = 0x7E8;
		// The PID mask is on channel 1 only. The PID 0x0C frame on channel 1 is dropped, while the
		// one on channel 0, which has no masks, passes, so exactly one frame can be read.
		vcil.vcil_obd2_add_mask((byte) 1, 0x0D);
		m.channel = 1;
		vcil.vcil_obd2_write(m);
		m.channel = 0;
		vcil.vcil_obd2_write(m);
		VCIL_OBD2_MESSAGE in = new VCIL_OBD2_MESSAGE();
		assertEquals(0, vcil.vcil_obd2_read(in));
		assertEquals(0, in.channel);
		assertEquals(0x7E8, in.id);
		assertEquals(EMPTY, vcil.vcil_obd2_read(in));
	}

	@Test
	public void j1708AndJ1587MasksAreMidsAndPids() {
		VCIL_J1708_MESSAGE a = new VCIL_J1708_MESSAGE();
		a.mid = (byte) 0x80;
		a.length = 2;
		// MID 0x80 is masked, so the 0x80 frame passes and the 0x81 frame is dropped.
		vcil.vcil_j1708_add_mask((byte) 0x80);
		byte[] mids = new byte[1];
		vcil.vcil_j1708_get_all_mask(mids);
		assertEquals((byte) 0x80, mids[0]);
		vcil.vcil_j1708_write(a);
		a.mid = (byte) 0x81;
		vcil.vcil_j1708_write(a);
		ArrayList<VCIL_J1708_MESSAGE> got = new ArrayList<>();
		vcil.vcil_j1708_read_multi(got, 5, n);
		assertEquals(1, n[0]);
		VCIL_J1587_MESSAGE b = new VCIL_J1587_MESSAGE();
		b.pid = 190;
		// With PID 84 as the only mask, PID 190 is dropped; once the mask is removed, it passes.
		vcil.vcil_j1587_add_mask(84);
		vcil.vcil_j1587_write(b);
		assertEquals(EMPTY, vcil.vcil_j1587_read(new VCIL_J1587_MESSAGE()));
		vcil.vcil_j1587_remove_mask(84);
		vcil.vcil_j1587_write(b);
		ArrayList<VCIL_J1587_MESSAGE> in = new ArrayList<>();
		vcil.vcil_j1587_read_multi(in, 5, n);
		assertEquals(190, in.get(0).pid);
	}

	@Test
	public void receiveEventsReachTheBusHandlerWhileServed() {
		List<Integer> whats = new ArrayList<>(), other = new ArrayList<>();
		Handler handler = recorder(whats);
		assertEquals(0, vcil.vcil_can_set_event_handler(handler));
		assertEquals(0, vcil.vcil_j1587_set_event_handler(handler));
		vcil.vcil_can_write(can(5, false));
		vcil.vcil_j1587_write(new VCIL_J1587_MESSAGE());
		shadowOf(Looper.getMainLooper()).idle();
		// CAN events arrive with what 0 and J1587 events with what 4, in the order the frames were
		// written.
		assertEquals(List.of(0, 4), whats);
		// A frame written while waiting is off is not delivered, even after waiting is turned back
		// on, so the list stays at two.
		vcil.vcil_can_wait_event(false);
		vcil.vcil_can_write(can(5, false));
		vcil.vcil_can_wait_event(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, whats.size());
		// Once the second instance has a CAN handler, setting the first instance's handler again
		// still returns 0, but the next CAN event reaches only the second instance's list.
		VCIL second = new VCIL();
		second.vcil_can_set_event_handler(recorder(other));
		assertEquals(0, vcil.vcil_can_set_event_handler(handler));
		vcil.vcil_can_write(can(5, false));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(0), other);
		// After these two unsets, neither list grows from the next CAN and J1587 writes.
		assertEquals(0, second.vcil_can_unset_event_handler());
		assertEquals(0, vcil.vcil_j1587_unset_event_handler());
		vcil.vcil_can_write(can(5, false));
		vcil.vcil_j1587_write(new VCIL_J1587_MESSAGE());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(0), other);
		assertEquals(2, whats.size());
	}
}
