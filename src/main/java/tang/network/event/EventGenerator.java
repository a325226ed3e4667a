/*
 * Runs one static selector on a single background thread and turns its readiness into
 * SessionEvents on the registered connections. register() may be called from any thread: it queues
 * the connection and wakes the selector, and the loop then has each queued connection register
 * itself by sending it RegisterSession with the selector. Each pass selects for up to 100 ms,
 * sends EventFired to ready connections and CheckIDLE to the rest, then dispatches the ready keys.
 * When the loop ends, every connection is closed and the static state is reset so that start() can
 * build a new selector and thread.
 */
package tang.network.event;

import android.util.Log;

import java.io.IOException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import tang.network.core.Connection;
import tang.network.core.ElapsedTimer;
import tang.network.core.LogTag;
import tang.network.core.SessionEvent;

/**
 * this class is EventGenerator, it will generate SessionEvents automatic
 */
public class EventGenerator {

	private static ConcurrentLinkedQueue<Connection> pendingRegistrations = new ConcurrentLinkedQueue<Connection>();
	private static Thread thread = null;
	private static Selector selector;
	private static volatile boolean stopped = false;
	private static ElapsedTimer checkTimer;
	private static int threadPriority = Thread.NORM_PRIORITY;

	private EventGenerator() {
	}
	
	/**
	 * The thread reference is cleared only in closeAll, so this stays true until the loop has
	 * exited.
	 */
	public final static boolean isRunning() {
		return thread!=null;
	}
	

	/**
	 * If the loop thread is still alive, clearing stopped is enough to keep it looping.
	 */
	public final static synchronized void start() {
		if (isRunning()) {
			stopped = false; 
		}else init();
	}

	private static void init(){
		try {
			Log.i(LogTag.tag(), "start EventGenerator");
			checkTimer = null;
			stopped = false;
			// If Selector.open throws, no thread is started and isRunning stays false.
			if (selector==null) selector = Selector.open();
			if (thread==null){
				thread = Executors.defaultThreadFactory().newThread(new GeneratorTask());
				thread.setName("EventGenerator");
				thread.setPriority(threadPriority);
				thread.start();
			}
			Log.i(LogTag.tag(), "EventGenerator start OK");
		}catch (IOException e) {
			Log.w(LogTag.tag(), e);
		} 
	}

	public final static void register(Connection connection) {
		if (!isRunning()) start();
		// The wakeup makes a blocked select return so that registerPending runs on the loop
		// thread, where registering with the selector does not wait behind select.
		pendingRegistrations.add(connection);
		selector.wakeup();//force wakeup, and register the session
	}

	private static final void loop() {
		while (!stopped) try {
			registerPending();
			if (!stopped) {
				int count = 0;
				try {
					// The 100 ms timeout keeps the idle and timeout checks running even when no
					// socket is ready.
					count = selector.select(100);
				}catch(ClosedSelectorException e){
					Log.w(LogTag.tag(), e);
				}catch (IOException e) {
					Log.w(LogTag.tag(), e);
				}catch(Exception e) {
					Log.w(LogTag.tag(), e);
				}
				// Runs before the ready keys are iterated and removed, so checkSessions still sees
				// this pass's selected set.
				checkSessions();
				if (count > 0) {
					Iterator<SelectionKey> it = selector.selectedKeys().iterator();
					while (it.hasNext()) {
						SelectionKey key = it.next();
						// Each key must be removed from the selected set, because the selector
						// never removes it there by itself.
						it.remove();
						try {
							dispatchKey(key);
						}catch(Exception e) {
							Log.w(LogTag.tag(), e);
							((Connection) key.attachment()).dispatchEvent(SessionEvent.SessionException, e);
							// A failure in one connection's handler is reported to that
							// connection, and the remaining keys are still processed.
							continue;
						}
					}
				}
			}else{
				Log.i(LogTag.tag(), "EventGenerator close!");
				break;
			}
		}catch(Exception e) {
			Log.w(LogTag.tag(), e);
		}
		closeAll(selector);
	}

	private static void dispatchKey(SelectionKey key) {
		Connection connection = (Connection) key.attachment();
		// isValid is rechecked before each test because an earlier handler may have closed the
		// channel, which cancels the key and would make the readiness test throw.
		if (key.isValid() && key.isAcceptable()) {
			connection.dispatchEvent(SessionEvent.Acceptable, null);
		}
		if (key.isValid() && key.isConnectable()) {
			connection.dispatchEvent(SessionEvent.Connectable, null);
		}
		if (key.isValid() && key.isReadable()) {
			connection.dispatchEvent(SessionEvent.SocketReadable, null);
		}
		if (key.isValid() && key.isWritable()) {
			connection.dispatchEvent(SessionEvent.SocketWritable, null);
		}
	}

	private static void registerPending() {
		Connection connection  = null;
		while ((connection = pendingRegistrations.poll())!=null) {
			// The connection receives the selector and registers itself on this thread.
			connection.dispatchEvent(SessionEvent.RegisterSession, selector);
			pendingRegistrations.remove(connection);
		}
	}

	private static void checkSessions() {
		fireSessionEvents();
	}
	
	private static void fireSessionEvents(){
		// The first pass after start only creates the timer, so check events begin on the next
		// pass.
		if (checkTimer == null) {
			checkTimer = new ElapsedTimer();
		} else {
			Set<SelectionKey> readyKeys = selector.selectedKeys();
			for (Iterator<SelectionKey> it=readyKeys.iterator();it.hasNext();) {
				SelectionKey key = it.next();
				((Connection) key.attachment()).dispatchEvent(SessionEvent.EventFired, null);
			}
			for (Iterator<SelectionKey> it=selector.keys().iterator();it.hasNext();) {
				SelectionKey key = it.next();
				// Connections with no readiness this pass get CheckIDLE so that their idle and
				// timeout timers are tested.
				if (!readyKeys.contains(key)) ((Connection) key.attachment()).dispatchEvent(SessionEvent.CheckIDLE, null);
			}
		}
	}
	
	private static void closeAll(Selector selector){
		// Closes every connection still registered before closing the selector itself.
		for (Iterator<SelectionKey> it=selector.keys().iterator();it.hasNext();){
			SelectionKey key = it.next();
			((Connection) key.attachment()).close();
		}
		try {
			selector.close();
		} catch (IOException e) {
			Log.w(LogTag.tag(), e);
		}
		// Clearing selector and thread lets a later start() run init again from scratch.
		selector = null;
		checkTimer = null;
		stopped = false;
		thread = null;
	}
	
	static final void runLoop() {
		// Called by GeneratorTask on the thread created in init.
		EventGenerator.loop();
	}
	
}
