/*
 * Opens a client session against a plain ServerSocket and checks the framed bytes on the accepted
 * socket directly. Each test uses the session, listener and peer made in setUp, and tearDown
 * closes all three.
 */
package tang.network.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tang.network.example.EchoExample.TextPacket;
import tang.network.example.EchoExample.TextPacketAnalyser;

/** a client session against a plain socket peer, where the exact bytes matter */
@RunWith(RobolectricTestRunner.class)
public class SocketSessionTest {
	private final Recorder events = new Recorder();
	private final SocketSession session = new SocketSession();
	private ServerSocket listener;
	private Socket peer;

	@Before
	public void setUp() throws Exception {
		listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		session.setIP("127.0.0.1");
		session.setPort(listener.getLocalPort());
		session.setPacketAnalyser(new TextPacketAnalyser());
		session.setEventAdapter(events);
	}

	@After
	public void tearDown() throws Exception {
		session.close();
		if (peer != null) peer.close();
		listener.close();
	}

	private OutputStream connect() throws Exception {
		session.open();
		// Blocks until the session's connect reaches the listener; a backlog of one is enough for
		// this single client.
		peer = listener.accept();
		events.await("opened");
		return peer.getOutputStream();
	}

	private static byte[] bytes(String text) {
		return new TextPacket(text).wrap().array();
	}

	@Test
	public void sessionThatIsNotOpen() throws Exception {
		session.write(new TextPacket("early"));
		// A write before open is reported through exceptionCaught, not thrown.
		assertTrue(events.await("exception").contains("session is close"));
		// Nothing listens on this fresh port, so the open fails and the session ends with closed.
		session.setPort(Recorder.freePort());
		session.open();
		events.await("closed");
	}

	@Test
	public void writesGoOutInOrder() throws Exception {
		connect();
		for (String text : new String[] {"a", "bb", "ccc"}) session.write(new TextPacket(text));
		DataInputStream in = new DataInputStream(peer.getInputStream());
		for (String text : new String[] {"a", "bb", "ccc"}) {
			// Each packet is read as a 4-byte length, then that many bytes, so both order and
			// framing are checked.
			byte[] read = new byte[in.readInt()];
			in.readFully(read);
			assertEquals(text, new String(read, "UTF-8"));
			events.await("sent " + text);
		}
	}

	@Test
	public void packetSplitOverTwoReadsAndTwoPacketsInOneRead() throws Exception {
		OutputStream out = connect();
		byte[] one = bytes("one");
		out.write(one, 0, 5);
		out.flush();
		// no event tells that the first part was read: give the selector thread time to read it alone
		Thread.sleep(300);
		// bytes("one") is 7 bytes. The first write sent 5, the length and one text byte, so the
		// analyser must wait: 1 of 3 bytes. rest holds the other 2 bytes, then "two" at offset 2
		// and "six" at offset 9, 16 bytes that must give three packets.
		byte[] rest = new byte[one.length - 5 + 2 * 7];
		System.arraycopy(one, 5, rest, 0, one.length - 5);
		System.arraycopy(bytes("two"), 0, rest, one.length - 5, 7);
		System.arraycopy(bytes("six"), 0, rest, one.length + 2, 7);
		out.write(rest);
		events.await("received one");
		events.await("received two");
		events.await("received six");
	}

	@Test
	public void packetLargerThanTheReadBuffer() throws Exception {
		char[] text = new char[20000];
		Arrays.fill(text, 'x');
		// 20000 characters make one 20004-byte packet, which must arrive as a single received
		// event.
		connect().write(bytes(new String(text)));
		assertEquals("received " + new String(text), events.await("received"));
	}

	@Test
	public void packetLargerThanTheSendBuffer() throws Exception {
		connect();
		// 4 << 20 is 4194304 one-byte characters, so over 4 MB goes out as one framed packet.
		char[] text = new char[4 << 20];
		Arrays.fill(text, 'y');
		session.write(new TextPacket(new String(text)));
		// A stalled transfer fails the read after ten seconds instead of hanging the test.
		peer.setSoTimeout(10000);
		DataInputStream in = new DataInputStream(peer.getInputStream());
		byte[] read = new byte[in.readInt()];
		in.readFully(read);
		assertEquals(new String(text), new String(read, "UTF-8"));
	}

	@Test
	public void writeWhileTheQueueEmpties() throws Exception {
		connect();
		for (int i = 0; i < 5000; i++) {
			session.write(new TextPacket("p" + i));
			// Waiting for each sent event before the next write lets the write queue empty 5000
			// times.
			events.await("sent p" + i);
		}
	}

	@Test
	public void analyserThatThrows() throws Exception {
		session.setPacketAnalyser((session, buffer) -> {
			throw new IllegalStateException("cannot analyse");
		});
		connect().write(bytes("bad"));
		assertTrue(events.await("exception").contains("cannot analyse"));
	}

	@Test
	public void unparsedBytesUpTo256KbCloseTheSession() throws Exception {
		session.setPacketAnalyser((session, buffer) -> null);
		// 262144 bytes is 256 KB that the analyser never turns into a packet; an exception naming
		// max capacity must come, then closed.
		connect().write(new byte[262144]);
		assertTrue(events.await("exception").contains("max capacity"));
		events.await("closed");
	}

	@Test
	public void rawDataIsLoggedUnderTheTag() throws Exception {
		session.setLogcatTag("roundtrip");
		session.setName("client");
		session.setDebug(true);
		session.setDebugPacketData(true);
		session.setDebugRawData(true);
		connect().write(bytes("in"));
		events.await("received in");
		session.write(new TextPacket("out"));
		events.await("sent out");
		String log = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("roundtrip")) log += item.msg + "\n";
		// The tag is set back before any assertion can fail.
		session.setLogcatTag("socket");
		// The raw lines are hex of the framed bytes: a length of 2 then the text "in", and a
		// length of 3 then "out".
		assertTrue(log, log.contains("client receive:00 00 00 02 69 6e\n"));
		assertTrue(log, log.contains("client receive TextPacket(in)\n"));
		assertTrue(log, log.contains("client send:00 00 00 03 6f 75 74\n"));
		assertTrue(log, log.contains("client send TextPacket(out)\n"));
	}
}
