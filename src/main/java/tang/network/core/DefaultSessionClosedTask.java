/*
 * Runnable that reports the session closing to its default event adapter, which is looked up at
 * run time.
 */
package tang.network.core;

class DefaultSessionClosedTask implements Runnable {
	final Session session;

	DefaultSessionClosedTask(Session session) {
		this.session = session;
	}

	@Override
	public final void run() {
		Session.eventAdapterOf(session).sessionClosed(session);
	}

}
