package tang.network.core;

import tang.network.event.IEventAdapter;

class ExtraSessionOpenedTask implements Runnable {
	final Session session;
	private final IEventAdapter sessionOpened;

	ExtraSessionOpenedTask(Session session, IEventAdapter sessionOpened) {
		this.session = session;
		this.sessionOpened = sessionOpened;
	}

	@Override
	public final void run() {
		this.sessionOpened.sessionOpened(session);
	}
}
