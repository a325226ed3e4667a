/*
 * Runnable that reports a session timeout to its default event adapter, which is looked up at run
 * time.
 */
package tang.network.core;

class DefaultSessionTimeoutTask implements Runnable {
	final Session session;

	DefaultSessionTimeoutTask(Session session) {
		this.session = session;
	}

	@Override
	public final void run() {
		Session.eventAdapterOf(session).sessionTimeout(session);
	}

}
