/*
 * Checks two core helpers: that a timer measures milliseconds since its start or last reset, and
 * that the Java version check reads the java.version property on each call.
 */
package tang.network.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ElapsedTimerTest {

	@Test
	public void elapsedAndReset() throws Exception {
		ElapsedTimer timer = new ElapsedTimer();
		Thread.sleep(50);
		assertTrue(timer.elapsed() >= 50);
		// reset returns the time measured before it clears, so it is still at least 50.
		assertTrue(timer.reset() >= 50);
		assertTrue(timer.elapsed() < 50);
	}

	@Test
	public void java14IsOnlyVersionOneFour() {
		String version = System.getProperty("java.version");
		try {
			System.setProperty("java.version", "1.4.2");
			assertTrue(JavaVersion.isJava14());
			System.setProperty("java.version", "1.5.0");
			assertFalse(JavaVersion.isJava14());
			System.setProperty("java.version", "17");
			assertFalse(JavaVersion.isJava14());
		} finally {
			// The real property is restored even when an assertion fails.
			System.setProperty("java.version", version);
		}
	}
}
