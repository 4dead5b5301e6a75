package mrm;

import static mrm.Device.text;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdpTest {

	@Test
	public void initGivesTheIdentityStrings() {
		SDP sdp = new SDP();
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
}
