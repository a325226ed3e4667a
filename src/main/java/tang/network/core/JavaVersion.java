/*
 * Reports whether java.version parses as major 1 and minor 4, e.g. "1.4.2" gives true. Fewer than
 * two dot-separated parts, or non-numeric leading parts, give false.
 */
package tang.network.core;

public class JavaVersion {
	
	public static final boolean isJava14() {
		final String[] versionSegments = System.getProperty("java.version").split("\\.");
		if(versionSegments.length >= 2) {
			try {
				// major version.
				int majorVersion = Integer.parseInt(versionSegments[0]);
				// minor version.
				int minorVersion = Integer.parseInt(versionSegments[1]);
				if(majorVersion == 1 && minorVersion == 4) {
					return true;
				} else {
					return false;
				}
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			return false;
		}
	}

}
