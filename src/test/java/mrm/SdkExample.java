package mrm;

import static mrm.Device.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's example: an app's part, run with mvn -B test -Dtest=SdkExample. It prints what it
 * reads from the device.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	@Test
	public void run() {
		IVCP ivcp = new IVCP();
		SDP sdp = new SDP();
		VCIL vcil = new VCIL();
		byte[] buf = new byte[64];

		System.out.println("ivcp_init: " + ivcp.ivcp_init());
		ivcp.ivcp_get_version(buf);
		System.out.println("IVCP version: " + text(buf));
		ivcp.ivcp_get_platform_name(buf);
		System.out.println("platform name: " + text(buf));
		ivcp.ivcp_get_device_serial_number(buf);
		System.out.println("serial number: " + text(buf));

		System.out.println("sdp_init: " + sdp.sdp_init());
		sdp.sdp_get_version(buf);
		System.out.println("SDP version: " + text(buf));
		sdp.sdp_get_platform_name(buf);
		System.out.println("SDP platform name: " + text(buf));

		System.out.println("vcil_init: " + vcil.vcil_init("/dev/ttyS4"));
		vcil.vcil_get_version(buf);
		System.out.println("VCIL version: " + text(buf));

		vcil.vcil_deinit();
		sdp.sdp_deinit();
		ivcp.ivcp_deinit();
	}
}
