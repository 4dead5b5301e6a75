package mrm.define;

/**
 * Data classes of the IVCP API; the JNI bridge reads and writes their fields.
 */
public class IVCP {

	/**
	 * ivcp_alarm_set_real_time refuses month 13; year is the full year, for example 2030.
	 */
	public static class IVCP_ALARM_REAL_TIME {
		public int year;
		public int month;
		public int day;
		public int hour;
		public int minute;
		public int second;
	}

	public static class IVCP_ALARM_WAKEUP_TIME {
		public int day;
		public int hour;
		public int minute;
		public int second;
	}

	/** G-sensor axes in mg. */
	public static class IVCP_GSENSOR_VALUE {
		public int x;
		public int y;
		public int z;
	}
}
