package tang.network.event;

import java.nio.channels.SocketChannel;

import tang.network.core.Session;
import tang.network.packet.IPacket;

/**
 * this interface is all SocketEvent handler
 */
public interface IEventAdapter {

	/** Session actually opened with server */
	void sessionOpened(Session session);
	
	/** a client was accepted */
	void clientAccepted(Session session,SocketChannel client);
	
	/** Session actually closed */
	void sessionClosed(Session session);
	
	/** Session idle longer than its IDLE threshold */
	void sessionIDLE(Session session);

	/** Session timeout...(session elapsed time > setTimeout) */
	void sessionTimeout(Session session);

	/** received Packet */
	void packetReceived(Session session,IPacket packet);

	/** send Packet */
	void packetSent(Session session,IPacket packet);

	/** exception caught */
	void exceptionCaught(Session session, Throwable cause);
	
}
