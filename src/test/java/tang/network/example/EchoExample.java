package tang.network.example;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tang.network.core.ServerSocketSession;
import tang.network.core.Session;
import tang.network.core.SocketSession;
import tang.network.event.IEventAdapter;
import tang.network.packet.IPacket;
import tang.network.packet.IPacketAnalyser;

/**
 * the example caller of the library: an echo server and a client on 127.0.0.1,
 * run by: mvn -q test -Dtest=EchoExample -Dwords="hello world"
 */
@RunWith(RobolectricTestRunner.class)
public class EchoExample {

	/** the caller's packet: a 4-byte length, then UTF-8 text */
	public static class TextPacket implements IPacket {
		private String text;

		public TextPacket() {
		}

		public TextPacket(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		@Override
		public ByteBuffer wrap() {
			// The text "ok" gives 6 bytes: a big-endian length of 2 from putInt, then its two
			// bytes.
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			ByteBuffer buffer = ByteBuffer.allocate(4 + bytes.length);
			// flip sets position 0 and the limit at the end, so the buffer is ready to be read.
			buffer.putInt(bytes.length).put(bytes).flip();
			return buffer;
		}

		@Override
		public boolean unwrap(ByteBuffer buffer) {
			// Reads the length, then exactly that many bytes, so the position ends just past this
			// packet and any packet after it stays in the buffer.
			byte[] bytes = new byte[buffer.getInt()];
			buffer.get(bytes);
			text = new String(bytes, StandardCharsets.UTF_8);
			return true;
		}

		@Override
		public String getName() {
			return "TextPacket";
		}

		@Override
		public String toString() {
			return "TextPacket(" + text + ")";
		}
	}

	/** a TextPacket is there once its length and all its text have been read */
	public static class TextPacketAnalyser implements IPacketAnalyser {
		@Override
		public IPacket analyze(Session session, ByteBuffer buffer) {
			// Peeks the length with an absolute get, leaving the position unchanged. With 5 bytes
			// buffered and a length of 3, 1 < 3 gives null; 7 bytes give a packet.
			if (buffer.remaining() < 4 || buffer.remaining() - 4 < buffer.getInt(buffer.position())) {
				return null;
			}
			// The packet is empty; only unwrap sets its text.
			return new TextPacket();
		}
	}

	/** the server side: wraps each accepted client in a session that writes every packet back */
	static class Echo implements IEventAdapter {
		public void clientAccepted(Session session, SocketChannel client) {
			// One Echo instance is the adapter for the server and for every echo session, so each
			// callback acts on the session it is given.
			SocketSession echo = new SocketSession();
			echo.setName("echo");
			echo.setPacketAnalyser(new TextPacketAnalyser());
			echo.setEventAdapter(this);
			echo.setChannel(client);
		}
		public void packetReceived(Session session, IPacket packet) {
			// The received packet object itself is written back.
			session.write(packet);
		}
		public void sessionOpened(Session session) {}
		public void sessionClosed(Session session) {}
		public void sessionIDLE(Session session) {}
		public void sessionTimeout(Session session) {}
		public void packetSent(Session session, IPacket packet) {}
		public void exceptionCaught(Session session, Throwable cause) {}
	}

	/** the client side: prints each event, and hands on the opening and each reply */
	static class Client implements IEventAdapter {
		/**
		 * Filled by callbacks and taken by await on the test thread.
		 */
		final BlockingQueue<String> arrived = new LinkedBlockingQueue<String>();

		public void sessionOpened(Session session) {
			System.out.println("opened");
			arrived.offer("opened");
		}
		public void packetSent(Session session, IPacket packet) {
			System.out.println("sent " + ((TextPacket) packet).getText());
		}
		public void packetReceived(Session session, IPacket packet) {
			System.out.println("received " + ((TextPacket) packet).getText());
			arrived.offer(((TextPacket) packet).getText());
		}
		public void sessionClosed(Session session) {
			System.out.println("closed");
		}
		public void exceptionCaught(Session session, Throwable cause) {
			System.out.println("exception " + cause);
		}
		public void clientAccepted(Session session, SocketChannel client) {}
		public void sessionIDLE(Session session) {}
		public void sessionTimeout(Session session) {}
	}

	@Test
	public void run() throws InterruptedException {
		// Sends Robolectric's log output to the console, so the client's debug and raw data logs
		// are printed.
		ShadowLog.stream = System.out;
		int port = Integer.getInteger("port", 9876);
		String words = System.getProperty("words", "").trim();

		ServerSocketSession server = new ServerSocketSession();
		server.setIP("127.0.0.1");
		server.setPort(port);
		server.setEventAdapter(new Echo());
		server.open();

		Client events = new Client();
		SocketSession client = new SocketSession();
		client.setName("client");
		client.setIP("127.0.0.1");
		client.setPort(port);
		client.setDebug(true);
		client.setDebugRawData(true);
		client.setPacketAnalyser(new TextPacketAnalyser());
		client.setEventAdapter(events);
		client.open();
		try {
			await(events, "opened");
			// An empty words property sends nothing; the sessions still open and close.
			for (String word : words.isEmpty() ? new String[0] : words.split("\\s+")) {
				client.write(new TextPacket(word));
				await(events, word);
			}
		} finally {
			// Both sessions close even when an await throws.
			client.close();
			server.close();
		}
	}

	private static void await(Client events, String expected) throws InterruptedException {
		// poll gives null after five seconds, which never equals the expected text, so a missing
		// reply throws.
		if (!expected.equals(events.arrived.poll(5, TimeUnit.SECONDS))) {
			System.out.println("no " + expected + " within 5 seconds");
			throw new IllegalStateException("no " + expected + " within 5 seconds");
		}
	}
}
