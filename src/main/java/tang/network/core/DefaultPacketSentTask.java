/*
 * Runnable that reports one sent packet to the session's default event adapter, which is looked up
 * at run time.
 */
package tang.network.core;

import tang.network.packet.IPacket;

class DefaultPacketSentTask implements Runnable {
	final Session session;
	private final IPacket packetSent;

	DefaultPacketSentTask(Session session, IPacket packetSent) {
		this.session = session;
		this.packetSent = packetSent;
	}

	@Override
	public final void run() {
		Session.eventAdapterOf(session).packetSent(session, packetSent);
	}

}
