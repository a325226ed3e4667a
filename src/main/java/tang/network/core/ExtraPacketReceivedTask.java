package tang.network.core;

import tang.network.event.IEventAdapter;
import tang.network.packet.IPacket;

class ExtraPacketReceivedTask implements Runnable {
	final Session session;
	private final IEventAdapter packetReceived;
	private final IPacket packet;

	ExtraPacketReceivedTask(Session session, IEventAdapter packetReceived,
			IPacket packet) {
		this.session = session;
		this.packetReceived = packetReceived;
		this.packet = packet;
	}

	@Override
	public final void run() {
		this.packetReceived.packetReceived(session, packet);
	}
}
