/*
 * Runnable that reports the session closing to the single extra event adapter given at
 * construction, one task per listener.
 */
package tang.network.core;

import tang.network.event.IEventAdapter;

class ExtraSessionClosedTask implements Runnable {
	final Session session;
	private final IEventAdapter eventAdapter;

	ExtraSessionClosedTask(Session session, IEventAdapter eventAdapter) {
		this.session = session;
		this.eventAdapter = eventAdapter;
	}

	@Override
	public final void run() {
		this.eventAdapter.sessionClosed(session);
	}
}
