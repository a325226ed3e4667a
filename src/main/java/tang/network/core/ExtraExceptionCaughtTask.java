package tang.network.core;

import tang.network.event.IEventAdapter;

class ExtraExceptionCaughtTask implements Runnable {

	final Session session;
	private final IEventAdapter exceptionCaught;
	private final Throwable exception;

	ExtraExceptionCaughtTask(Session session,
			IEventAdapter exceptionCaught, Throwable exception) {
		this.session = session;
		this.exceptionCaught = exceptionCaught;
		this.exception = exception;
	}

	@Override
	public final void run() {
		this.exceptionCaught.exceptionCaught(session, exception);
	}
}
