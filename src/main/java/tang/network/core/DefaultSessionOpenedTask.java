/*
 * Runnable that reports the session opening to its default event adapter, which is looked up at
 * run time.
 */
package tang.network.core;

class DefaultSessionOpenedTask implements Runnable {
	final Session session;

	DefaultSessionOpenedTask(Session session) {
		this.session = session;
	}

	@Override
	public final void run() {
		Session.eventAdapterOf(session).sessionOpened(session);
	}

}
