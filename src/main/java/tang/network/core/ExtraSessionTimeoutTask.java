/*
 * Runnable that reports a session timeout to the single extra event adapter given at construction,
 * one task per listener.
 */
package tang.network.core;

import tang.network.event.IEventAdapter;

class ExtraSessionTimeoutTask implements Runnable {
	final Session session;
	private final IEventAdapter eventAdapter;

	ExtraSessionTimeoutTask(Session session, IEventAdapter eventAdapter) {
		this.session = session;
		this.eventAdapter = eventAdapter;
	}

	@Override
	public final void run() {
		this.eventAdapter.sessionTimeout(session);
	}
}
