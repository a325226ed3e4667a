package tang.network.core;

import tang.network.event.IEventAdapter;
import tang.network.packet.IPacket;

class ExtraPacketSentTask implements Runnable {
	final Session session;
	private final IEventAdapter packetSent;
	private final IPacket packet;

	ExtraPacketSentTask(Session session, IEventAdapter packetSent,
			IPacket packet) {
		this.session = session;
		this.packetSent = packetSent;
		this.packet = packet;
	}

	@Override
	public final void run() {
		this.packetSent.packetSent(session, packet);
	}
}
