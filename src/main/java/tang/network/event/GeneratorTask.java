package tang.network.event;

/**
 * runs the EventGenerator loop
 */
class GeneratorTask implements Runnable {

	/**
	 * Runs on the thread created in EventGenerator.init and returns only when the loop stops.
	 */
	@Override
	public final void run() {
		EventGenerator.runLoop();
	}
	
}
