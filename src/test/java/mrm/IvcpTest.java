package mrm;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IvcpTest {

	static String text(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) n++;
		return new String(b, 0, n, StandardCharsets.US_ASCII);
	}

	@Test
	public void initGivesTheIdentityStrings() {
		IVCP ivcp = new IVCP();
		assertEquals(0, ivcp.ivcp_toggle_debug_log(false));
		assertEquals(0, ivcp.ivcp_init());
		byte[] version = new byte[32], name = new byte[32], serial = new byte[5];
		assertEquals(0, ivcp.ivcp_get_version(version));
		assertEquals(0, ivcp.ivcp_get_platform_name(name));
		assertEquals(0, ivcp.ivcp_get_device_serial_number(serial));
		assertEquals("IVCP 4.0.0", text(version));
		assertEquals("MRM-IVC", text(name));
		assertEquals("MRM0", text(serial));
		assertEquals(0, ivcp.ivcp_deinit());
	}
}
