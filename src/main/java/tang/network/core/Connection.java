package tang.network.core;

/**
 * a connection driven by the EventGenerator
 */
public interface Connection {

	public void close();

	public boolean isOpened();

	/**
	 * Called on the EventGenerator thread for every selector, timer and registration event of this
	 * connection.
	 */
	public void dispatchEvent(SessionEvent eventType, Object data);
	
}
