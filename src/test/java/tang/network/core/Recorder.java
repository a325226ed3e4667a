/*
 * A test double for the event adapter: each callback puts a text line on a thread-safe queue, and
 * a test finds a line by prefix with await, which blocks, or got, which does not. Accepted client
 * channels go to a second queue so a test can wrap them in a session of its own.
 */
package tang.network.core;

import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tang.network.event.IEventAdapter;
import tang.network.example.EchoExample.TextPacket;
import tang.network.packet.IPacket;

/** records each event it gets as a line, for a test to await in any order */
class Recorder implements IEventAdapter {
	final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
	final BlockingQueue<SocketChannel> accepted = new LinkedBlockingQueue<SocketChannel>();
	private final List<String> seen = new ArrayList<String>();

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free loopback port, and getLocalPort still returns it
		// after close.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		return socket.getLocalPort();
	}

	/** the first event, got or still to come, that starts with the prefix */
	String await(String prefix) throws InterruptedException {
		// One deadline for the whole call, however many unmatching events arrive before the match.
		long deadline = System.currentTimeMillis() + 10000;
		for (int i = 0; ; i++) {
			// Events pulled but not yet matched wait in seen; a new event is polled only once all
			// of them have been checked.
			if (i == seen.size()) {
				String event = events.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				assertNotNull("no " + prefix + " in " + seen, event);
				seen.add(event);
			}
			// Removing the match makes a second await for the same prefix find the next such
			// event.
			if (seen.get(i).startsWith(prefix)) return seen.remove(i);
		}
	}

	boolean got(String prefix) {
		// Moves whatever is queued into seen without waiting, and leaves every event there for a
		// later await.
		events.drainTo(seen);
		for (String event : seen) {
			if (event.startsWith(prefix)) return true;
		}
		return false;
	}

	public void sessionOpened(Session session) { events.offer("opened"); }
	public void clientAccepted(Session session, SocketChannel client) {
		accepted.offer(client);
		events.offer("accepted");
	}
	public void sessionClosed(Session session) { events.offer("closed"); }
	public void sessionIDLE(Session session) { events.offer("idle"); }
	public void sessionTimeout(Session session) { events.offer("timeout"); }
	public void packetReceived(Session session, IPacket packet) { events.offer("received " + ((TextPacket) packet).getText()); }
	public void packetSent(Session session, IPacket packet) { events.offer("sent " + ((TextPacket) packet).getText()); }
	public void exceptionCaught(Session session, Throwable cause) { events.offer("exception " + cause); }
}
