/*
 * Runnable that delivers one received packet to the session's default event adapter, which is
 * looked up when the task runs.
 */
package tang.network.core;

import tang.network.packet.IPacket;

class DefaultPacketReceivedTask implements Runnable {
	final Session session;
	private final IPacket packetReceived;

	DefaultPacketReceivedTask(Session session, IPacket packetReceived) {
		this.session = session;
		this.packetReceived = packetReceived;
	}

	@Override
	public final void run() {
		Session.eventAdapterOf(session).packetReceived(session, packetReceived);
	}

}
