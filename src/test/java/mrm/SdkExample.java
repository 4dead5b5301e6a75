/*
 * Runs the three APIs the way an app would. Each is initialised and prints its init result and
 * identity strings. A CAN handler is then registered, one two-byte frame is written, and the main
 * looper is idled so the handler can read the frame and print it. The handler is unset before the
 * APIs are deinitialised in the reverse order of their init.
 */
package mrm;

import static mrm.Device.text;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mrm.define.VCIL.VCIL_CAN_MESSAGE;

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

		// VCIL needs a serial port name; VcilTest shows that null and empty names are refused.
		System.out.println("vcil_init: " + vcil.vcil_init("/dev/ttyS4"));
		vcil.vcil_get_version(buf);
		System.out.println("VCIL version: " + text(buf));

		// A CAN message written on channel 0 comes back through the bus's receive event.
		vcil.vcil_can_set_event_handler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				VCIL_CAN_MESSAGE in = new VCIL_CAN_MESSAGE();
				int ret = vcil.vcil_can_read(in);
				System.out.printf("received on CAN (event %d, read %d): channel %d id 0x%X length %d data %02X %02X%n",
						msg.what, ret, in.channel, in.id, in.length, in.data[0], in.data[1]);
			}
		});
		VCIL_CAN_MESSAGE out = new VCIL_CAN_MESSAGE();
		out.id = 0x7DF;
		out.length = 2;
		out.data[0] = 0x01;
		out.data[1] = 0x0C;
		System.out.println("vcil_can_write: " + vcil.vcil_can_write(out));
		// Receive events are posted to the main looper. Under Robolectric they run only when that
		// looper is idled, so without this call the handler would print nothing.
		shadowOf(Looper.getMainLooper()).idle();
		vcil.vcil_can_unset_event_handler();

		vcil.vcil_deinit();
		sdp.sdp_deinit();
		ivcp.ivcp_deinit();
	}
}
