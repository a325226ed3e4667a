/*
 * Turns a session's received ByteBuffer contents into an IPacket.
 */
package tang.network.packet;

import java.nio.ByteBuffer;

import tang.network.core.Session;

public interface IPacketAnalyser {
	public IPacket analyze(Session session, ByteBuffer buffer);
}
