package mrm;

import static mrm.Device.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VcilTest {

	@Test
	public void initTakesAPortName() {
		VCIL vcil = new VCIL();
		assertEquals(0, vcil.vcil_toggle_debug_log(false));
		assertEquals(268435457, vcil.vcil_init(null));
		assertEquals(268435457, vcil.vcil_init(""));
		assertEquals(0, vcil.vcil_init("/dev/ttyS4"));
		byte[] version = new byte[32];
		assertEquals(0, vcil.vcil_get_version(version));
		assertEquals("VCIL 4.0.0", text(version));
		assertEquals(0, vcil.vcil_deinit());
	}
}
