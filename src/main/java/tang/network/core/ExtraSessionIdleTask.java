/*
 * Runnable that reports the session going idle to the single extra event adapter given at
 * construction, one task per listener.
 */
package tang.network.core;

import tang.network.event.IEventAdapter;

class ExtraSessionIdleTask implements Runnable {
	final Session session;
	private final IEventAdapter eventAdapter;

	ExtraSessionIdleTask(Session session, IEventAdapter eventAdapter) {
		this.session = session;
		this.eventAdapter = eventAdapter;
	}

	@Override
	public final void run() {
		this.eventAdapter.sessionIDLE(session);
	}
}
