/*
 * Drives a server session, a client session and a session built on the accepted channel through
 * one exchange, awaiting each event in turn. Closing the client must close the accepted end too;
 * the server is closed last on its own.
 */
package tang.network.core;

import static org.junit.Assert.assertEquals;

import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tang.network.example.EchoExample.TextPacket;
import tang.network.example.EchoExample.TextPacketAnalyser;

/** jobs 1 to 5 on their plain path: a server, a client and an accepted client pass a packet both ways */
@RunWith(RobolectricTestRunner.class)
public class RoundTripTest {

	@Test
	public void packetGoesBothWaysThenBothEndsClose() throws Exception {
		int port = Recorder.freePort();
		Recorder serverEvents = new Recorder();
		ServerSocketSession server = new ServerSocketSession();
		server.setIP("127.0.0.1");
		server.setPort(port);
		server.setEventAdapter(serverEvents);
		server.open();
		serverEvents.await("opened");

		Recorder clientEvents = new Recorder();
		SocketSession client = new SocketSession();
		client.setIP("127.0.0.1");
		client.setPort(port);
		client.setPacketAnalyser(new TextPacketAnalyser());
		client.setEventAdapter(clientEvents);
		client.open();
		clientEvents.await("opened");
		serverEvents.await("accepted");

		Recorder acceptedEvents = new Recorder();
		// The server only hands over the channel; the test wraps it in a session itself and never
		// calls open on it.
		SocketChannel channel = serverEvents.accepted.poll(10, TimeUnit.SECONDS);
		SocketSession accepted = new SocketSession(channel);
		accepted.setPacketAnalyser(new TextPacketAnalyser());
		accepted.setEventAdapter(acceptedEvents);

		// Each packet is awaited as sent on one end before it is awaited as received on the other.
		client.write(new TextPacket("ping"));
		assertEquals("sent ping", clientEvents.await("sent"));
		assertEquals("received ping", acceptedEvents.await("received"));
		accepted.write(new TextPacket("pong"));
		assertEquals("sent pong", acceptedEvents.await("sent"));
		assertEquals("received pong", clientEvents.await("received"));

		// Only the client is closed here; the accepted session must report closed when its peer
		// goes away.
		client.close();
		clientEvents.await("closed");
		acceptedEvents.await("closed");
		server.close();
		serverEvents.await("closed");
	}
}
