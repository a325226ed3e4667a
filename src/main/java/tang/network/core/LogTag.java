package tang.network.core;

public class LogTag {

	// Logcat tag for android platform
	private static String tag = "socket";

	public static final String tag() {
		return tag;
	}

	/**
	 * The tag is static, so one setting holds process-wide.
	 */
	public static final void setTag(String tag) {
		LogTag.tag = tag;
	}
}
