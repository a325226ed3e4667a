/*
 * Runnable that delivers one caught throwable to the session's default event adapter, which is
 * looked up when the task runs.
 */
package tang.network.core;

class DefaultExceptionCaughtTask implements Runnable {
	final Session session;
	private final Throwable exceptionCaught;

	DefaultExceptionCaughtTask(Session session, 
			Throwable exceptionCaught) {
		this.session = session;
		this.exceptionCaught = exceptionCaught;
	}

	@Override
	public final void run() {
		Session.eventAdapterOf(session).exceptionCaught(session, exceptionCaught);
	}

}
