/*
 * Runnable that delivers one received packet to the single extra event adapter fixed at
 * construction; each extra listener gets its own task.
 */
package tang.network.core;

import tang.network.event.IEventAdapter;
import tang.network.packet.IPacket;

class ExtraPacketReceivedTask implements Runnable {
	final Session session;
	private final IEventAdapter eventAdapter;
	private final IPacket packet;

	ExtraPacketReceivedTask(Session session, IEventAdapter eventAdapter,
			IPacket packet) {
		this.session = session;
		this.eventAdapter = eventAdapter;
		this.packet = packet;
	}

	@Override
	public final void run() {
		this.eventAdapter.packetReceived(session, packet);
	}
}
