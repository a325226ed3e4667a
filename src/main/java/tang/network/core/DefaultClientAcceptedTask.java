/*
 * Runnable that hands one accepted client channel to the session's default event adapter, which is
 * looked up when the task runs.
 */
package tang.network.core;

import java.nio.channels.SocketChannel;

class DefaultClientAcceptedTask implements Runnable {
	final Session session;
	private final SocketChannel clientAccepted;

	DefaultClientAcceptedTask(Session session, SocketChannel clientAccepted) {
		this.session = session;
		this.clientAccepted = clientAccepted;
	}

	@Override
	public final void run() {
		Session.eventAdapterOf(session).clientAccepted(session, clientAccepted);
	}

}
