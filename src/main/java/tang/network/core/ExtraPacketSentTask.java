/*
 * Runnable that reports one sent packet to the single extra event adapter fixed at construction;
 * each extra listener gets its own task.
 */
package tang.network.core;

import tang.network.event.IEventAdapter;
import tang.network.packet.IPacket;

class ExtraPacketSentTask implements Runnable {
	final Session session;
	private final IEventAdapter eventAdapter;
	private final IPacket packet;

	ExtraPacketSentTask(Session session, IEventAdapter eventAdapter,
			IPacket packet) {
		this.session = session;
		this.eventAdapter = eventAdapter;
		this.packet = packet;
	}

	@Override
	public final void run() {
		this.eventAdapter.packetSent(session, packet);
	}
}
