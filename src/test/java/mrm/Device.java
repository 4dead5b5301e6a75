package mrm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/** Test helpers: the device input file, strings from byte arrays, waiting for events. */
final class Device {

	/** Replaces the device input file (MRM_DEVICE) with these lines, in one move. */
	static void inputs(String... lines) throws IOException {
		Path file = Paths.get(System.getenv("MRM_DEVICE"));
		// The temp file sits beside the target so that ATOMIC_MOVE stays on one file system.
		Path tmp = file.resolveSibling("device.tmp");
		Files.write(tmp, String.join("\n", lines).concat("\n").getBytes(StandardCharsets.US_ASCII));
		Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
	}

	static String text(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) n++;
		return new String(b, 0, n, StandardCharsets.US_ASCII);
	}

	/** Lets the device's watcher look at the inputs, then runs what reached the main looper. */
	static void settle() throws InterruptedException {
		Thread.sleep(250);
		// Robolectric's main looper runs posted messages only when it is idled.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
