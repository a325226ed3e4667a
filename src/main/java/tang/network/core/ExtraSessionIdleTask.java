package tang.network.core;

import tang.network.event.IEventAdapter;

class ExtraSessionIdleTask implements Runnable {
	final Session session;
	private final IEventAdapter sessionIDLE;

	ExtraSessionIdleTask(Session session, IEventAdapter sessionIDLE) {
		this.session = session;
		this.sessionIDLE = sessionIDLE;
	}

	@Override
	public final void run() {
		this.sessionIDLE.sessionIDLE(session);
	}
}
