/*
 * Runnable that reports the session going idle to its default event adapter, which is looked up at
 * run time.
 */
package tang.network.core;

class DefaultSessionIdleTask implements Runnable {
	final Session session;

	DefaultSessionIdleTask(Session session) {
		this.session = session;
	}

	@Override
	public final void run() {
		Session.eventAdapterOf(session).sessionIDLE(session);
	}

}
