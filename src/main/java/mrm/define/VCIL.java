/*
 * Plain field holders for the vehicle bus API: CAN frames, CAN filter masks and bus error
 * counters, J1939 frames and address config, and OBD-II, J1708 and J1587 frames. The JNI bridge
 * fills or reads their public fields. The data arrays are allocated here at fixed sizes, so
 * callers write payload bytes into them and set length to the number of bytes that count.
 */
package mrm.define;

/**
 * Data classes of the VCIL API; the JNI bridge reads and writes their fields.
 */
public class VCIL {

	public static class VCIL_CAN_MESSAGE {
		public byte channel;
		public int id;
		/** 29-bit id when true, 11-bit otherwise. */
		public boolean extended;
		public byte length;
		public byte[] data = new byte[8];
	}

	public static class VCIL_CAN_MASK {
		/** 0: standard id, 1: extended id. */
		public byte type;
		public int id1;
		public int mask1;
		public int id2;
		public int mask2;
	}

	public static class VCIL_CAN_ERROR_STATUS {
		public int tx_error_count;
		public int rx_error_count;
		public int bus_state;
	}

	public static class VCIL_J1939_MESSAGE {
		public byte channel;
		public byte priority;
		public byte src;
		public byte dst;
		public int pgn;
		public int length;
		/**
		 * Room for up to 1785 payload bytes; length says how many of them are used, such as 100 in
		 * the J1939 test.
		 */
		public byte[] data = new byte[1785];
	}

	public static class VCIL_J1939_CONFIG {
		public byte address;
		public long name;
	}

	public static class VCIL_OBD2_MESSAGE {
		public byte channel;
		public byte mode;
		public byte pid;
		public byte length;
		public int id;
		public byte[] data = new byte[8];
	}

	public static class VCIL_J1708_MESSAGE {
		public byte mid;
		public byte priority;
		public int length;
		public byte[] data = new byte[21];
	}

	public static class VCIL_J1587_MESSAGE {
		public byte mid;
		public byte priority;
		public int pid;
		public int length;
		public byte[] data = new byte[21];
	}
}
