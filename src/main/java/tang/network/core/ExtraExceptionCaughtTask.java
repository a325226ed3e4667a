/*
 * Runnable that delivers one caught throwable to the single extra event adapter given at
 * construction; each extra listener gets its own task.
 */
package tang.network.core;

import tang.network.event.IEventAdapter;

class ExtraExceptionCaughtTask implements Runnable {

	final Session session;
	private final IEventAdapter eventAdapter;
	private final Throwable exception;

	ExtraExceptionCaughtTask(Session session,
			IEventAdapter eventAdapter, Throwable exception) {
		this.session = session;
		this.eventAdapter = eventAdapter;
		this.exception = exception;
	}

	@Override
	public final void run() {
		this.eventAdapter.exceptionCaught(session, exception);
	}
}
