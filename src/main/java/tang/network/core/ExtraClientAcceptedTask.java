/*
 * Runnable that hands one accepted client channel to the single extra event adapter fixed at
 * construction, so each extra listener of a session gets its own task.
 */
package tang.network.core;

import java.nio.channels.SocketChannel;

import tang.network.event.IEventAdapter;

class ExtraClientAcceptedTask implements Runnable {
	final Session session;
	private final IEventAdapter eventAdapter;
	private final SocketChannel channel;

	ExtraClientAcceptedTask(Session session, IEventAdapter eventAdapter,
			SocketChannel channel) {
		this.session = session;
		this.eventAdapter = eventAdapter;
		this.channel = channel;
	}

	@Override
	public final void run() {
		this.eventAdapter.clientAccepted(session, channel);
	}
}
