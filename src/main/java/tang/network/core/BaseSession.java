/*
 * Session base class that ties its channel to a Selector. A RegisterSession event registers the
 * channel and an UnregisterSession event cancels its key; both carry the Selector as the event
 * data. Every event, including those two, then goes on to the superclass dispatch.
 */
package tang.network.core;

import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

public abstract class BaseSession extends TimeoutSession {
	// 选择键
	protected SelectionKey selectionKey;
	protected SelectableChannel channel;

	/**
	 * Non-socket channels get OP_ACCEPT; a socket gets OP_READ once opened and OP_CONNECT before
	 * that. Any failure is raised as a SessionException event instead of being thrown.
	 */
	private void register(Selector selector) {
		int ops = SelectionKey.OP_ACCEPT;
		if (channel instanceof SocketChannel) {
			if (isOpened()) {
				ops = SelectionKey.OP_READ;
			} else {
				ops = SelectionKey.OP_CONNECT;
			}
		}
		try {
			// Registers afresh with this session attached when there is no key or the old key is
			// dead; otherwise it only updates interest ops on the live key.
			if (selectionKey == null || !channel.isRegistered() || !selectionKey.isValid()) {
				selectionKey = channel.register(selector, ops, this);
				// Wakes a thread blocked in select() so the new key is picked up.
				selector.wakeup();
			} else {
				selectionKey.interestOps(ops);
			}
		} catch (Exception e) {
			dispatchEvent(SessionEvent.SessionException, e);
		}
	}

	private void cancel(Selector selector) {
		if (selectionKey != null) {
			selectionKey.cancel();
			// 唤醒Selector工作线程
			selector.wakeup();
		}
	} 

	@Override
	public void dispatchEvent(SessionEvent event, Object data) {

		if (event == SessionEvent.RegisterSession) {

			register((Selector) data);

		} else if (event == SessionEvent.UnregisterSession) {

			cancel((Selector) data); 

		}
		super.dispatchEvent(event, data);
	}
}
