package tang.network.core;

import tang.network.event.IEventAdapter;

class ExtraSessionTimeoutTask implements Runnable {
	final Session session;
	private final IEventAdapter sessionTimeout;

	ExtraSessionTimeoutTask(Session session, IEventAdapter sessionTimeout) {
		this.session = session;
		this.sessionTimeout = sessionTimeout;
	}

	@Override
	public final void run() {
		this.sessionTimeout.sessionTimeout(session);
	}
}
