package mrm.define;

/**
 * Data classes of the SDP API; the JNI bridge reads and writes their fields.
 */
public class SDP {

	/** Bit n set: hotkey n is pressed. */
	public static class SDP_KEYS_VALUE {
		/**
		 * Example: 5 means hotkeys 0 and 2 are pressed.
		 */
		public int keys;
	}
}
