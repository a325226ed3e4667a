package tang.network.core;

import static tang.network.core.SessionEvent.*;

/**
 * this class is timeout session, it's checked by EventGenerator 
 * 
 * when session is IDLE longer than the IDLE threshold (default 1 second), fire SessionIDLE event
 * when session was a long time without reading or writing, fire SessionTimeout event
 *
 */
public abstract class TimeoutSession extends Session {

	private double idleThreshold = 1000;
	private double timeoutThreshold = 30000;
	private ElapsedTimer idleTimer = new ElapsedTimer();
	private ElapsedTimer timeoutTimer = new ElapsedTimer();

	public final double getIDLE() {
		return idleThreshold;
	}

	/** session IDLE threshold, at least more then 100mS */
	public final void setIDLE(double threshold) {
		// Values of 100 or less are ignored and the previous threshold is kept.
		if (threshold>100){
			this.idleThreshold = threshold;
		}
	}

	public final double getTimeout() {
		return timeoutThreshold;
	}

	/** session Timeout threshold, at least more then 5 seconds */
	public final void setTimeout(double threshold) {
		// Values of 5000 or less are ignored and the previous threshold is kept.
		if (threshold>5000){
			this.timeoutThreshold = threshold;
		}
	}
	
	@Override
	public void dispatchEvent(SessionEvent eventType, Object data) {
		if (eventType==CheckIDLE){
			checkIdle();
		}else if (eventType==ChaekTimeout){
			checkTimeout();
		}else if (eventType==ResetElapsedTime){
			resetTimers();
		}
		super.dispatchEvent(eventType, data);
	}
	
	private void checkTimeout() {
		if (!isOpened()) return;
		if (timeoutTimer.elapsed() >= getTimeout()){
			dispatchEvent(SessionTimeout, null);
			// The idle timer is reset too, so SessionIDLE does not fire right after a timeout.
			idleTimer.reset();
			timeoutTimer.reset();
		}
	}

	private void checkIdle() {
		if (!isOpened()) return;
		if (idleTimer.elapsed() >= getIDLE()){
			dispatchEvent(SessionIDLE, null);
			idleTimer.reset();
		}
		// Timeout is checked only on the CheckIDLE path, which the EventGenerator sends to
		// sessions that were not ready in that round.
		checkTimeout();
	}

	/**
	 * ResetElapsedTime is dispatched after each connect, read and packet write.
	 */
	private void resetTimers() {
		idleTimer.reset();
		timeoutTimer.reset();
	}
}
