/*
 * Checks a server session that cannot bind, and the delivery of its events to extra adapters.
 */
package tang.network.core;

import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerSocketSessionTest {

	private static ServerSocketSession server(int port, Recorder events) {
		ServerSocketSession server = new ServerSocketSession();
		server.setIP("127.0.0.1");
		server.setPort(port);
		server.setEventAdapter(events);
		return server;
	}

	@Test
	public void portAlreadyTaken() throws Exception {
		Recorder events = new Recorder();
		// While this socket is open the port stays bound, so open must report a BindException
		// through exceptionCaught and then close.
		try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server(taken.getLocalPort(), events).open();
			assertTrue(events.await("exception").startsWith("exception java.net.BindException"));
			events.await("closed");
		}
	}

	@Test
	public void everyAdapterButTheRemovedOneGetsEachEvent() throws Exception {
		Recorder events = new Recorder();
		Recorder extra = new Recorder();
		Recorder removed = new Recorder();
		ServerSocketSession server = server(Recorder.freePort(), events);
		server.addExtraEventAdapter(extra);
		server.addExtraEventAdapter(removed);
		// An adapter added and then removed must get nothing, while the main and the remaining
		// extra adapter each get opened and closed.
		server.removeExtraEventAdapter(removed);
		server.open();
		server.close();
		for (Recorder recorder : new Recorder[] {events, extra}) {
			recorder.await("opened");
			recorder.await("closed");
		}
		// Checked only after both other adapters have seen closed.
		assertTrue(removed.events.isEmpty());
	}
}
