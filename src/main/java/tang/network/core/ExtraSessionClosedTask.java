package tang.network.core;

import tang.network.event.IEventAdapter;

class ExtraSessionClosedTask implements Runnable {
	final Session session;
	private final IEventAdapter sessionClosed;

	ExtraSessionClosedTask(Session session, IEventAdapter sessionClosed) {
		this.session = session;
		this.sessionClosed = sessionClosed;
	}

	@Override
	public final void run() {
		this.sessionClosed.sessionClosed(session);
	}
}
