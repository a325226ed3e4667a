/*
 * Checks when a server session reports idle and timeout, what its setters keep, and that steady
 * incoming connections postpone idle.
 */
package tang.network.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** idle and timeout, on a server session: it is open with no peer, and each accepted client is traffic */
@RunWith(RobolectricTestRunner.class)
public class TimeoutSessionTest {
	private final Recorder events = new Recorder();
	private final ServerSocketSession server = new ServerSocketSession();

	private void open() throws Exception {
		server.setIP("127.0.0.1");
		server.setPort(Recorder.freePort());
		server.setEventAdapter(events);
		server.open();
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void idleThenTimeoutAfterTheirThresholds() throws Exception {
		server.setIDLE(100);
		server.setTimeout(5000);
		// The test expects 100 to read back as 1000, and 5000 as 30000.
		assertEquals(1000, server.getIDLE(), 0);
		assertEquals(30000, server.getTimeout(), 0);
		// 5001 must be kept as given: await allows ten seconds after idle, which a 30000 timeout
		// would miss.
		server.setTimeout(5001);
		long start = System.currentTimeMillis();
		open();
		events.await("idle");
		assertTrue(System.currentTimeMillis() - start >= 1000);
		events.await("timeout");
		assertTrue(System.currentTimeMillis() - start >= 5001);
	}

	@Test
	public void trafficResetsIdle() throws Exception {
		server.setIDLE(400);
		open();
		for (int i = 0; i < 8; i++) {
			// Eight connects about 100 ms apart keep the server busy for about 800 ms; got looks
			// without waiting, and idle must still come once they stop.
			new Socket("127.0.0.1", server.getPort()).close();
			Thread.sleep(100);
		}
		assertFalse(events.got("idle"));
		events.await("idle");
	}
}
