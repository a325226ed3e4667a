package tang.network.core;

import java.nio.channels.SocketChannel;

import tang.network.event.IEventAdapter;

class ExtraClientAcceptedTask implements Runnable {
	final Session session;
	private final IEventAdapter clientAccepted;
	private final SocketChannel channel;

	ExtraClientAcceptedTask(Session session, IEventAdapter clientAccepted,
			SocketChannel channel) {
		this.session = session;
		this.clientAccepted = clientAccepted;
		this.channel = channel;
	}

	@Override
	public final void run() {
		this.clientAccepted.clientAccepted(session, channel);
	}
}
