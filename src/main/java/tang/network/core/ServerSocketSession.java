/*
 * Listening server session. open() binds a non-blocking ServerSocketChannel to the session's IP
 * and port, registers it through EventGenerator and raises SessionOpened. Each Acceptable event
 * makes it accept a client and raise ClientAccepted with the new channel. Writing does nothing,
 * and close() shuts the channel and raises SessionClosed.
 */
package tang.network.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.channels.ServerSocketChannel;

import tang.network.event.EventGenerator;
import tang.network.packet.IPacket;

public class ServerSocketSession extends BaseSession {

	/** 开启状态的标志位 */
	protected boolean opened = false;

	// 服务器主动监听连接
	private ServerSocketChannel serverSocketChannel;
	private SocketAddress localAddress;

	/**
	 * Reflects the channel's real state, unlike the opened field, which only records that open()
	 * was called.
	 */
	@Override
	public final boolean isOpened() {
		if (this.serverSocketChannel == null) {
			return false;
		}
		return this.serverSocketChannel.isOpen();
	}

	/**
	 * The opened flag makes repeat calls return at once; a failed attempt calls close(), which
	 * clears the flag so open() can be tried again.
	 */
	public final synchronized void open() {
		if (opened) {
			return;
		}
		opened = true;
		if (isOpened()) {
			return;
		}
		if (this.serverSocketChannel == null) {
			try {
				// 开启Socket监听
				localAddress = new InetSocketAddress(getIP(), getPort());
				// The inherited channel field is what BaseSession registers with the selector, so
				// it must point at this same server channel.
				channel = serverSocketChannel = ServerSocketChannel.open();
				serverSocketChannel.configureBlocking(false);
				serverSocketChannel.socket().bind(localAddress);

				EventGenerator.register(this);

				// The elapsed-time reset follows the open notification, so timeout counting starts
				// once the listener is live.
				dispatchEvent(SessionEvent.SessionOpened, this);
				dispatchEvent(SessionEvent.ResetElapsedTime, null);
			} catch (IOException e) {
				dispatchEvent(SessionEvent.SessionException, e);
				close();
			}
		}
	}

	@Override
	public final void write(IPacket packet) {
	}

	@Override
	public final void close() {
		if (serverSocketChannel != null) {
			try {
				serverSocketChannel.close();
			} catch (IOException e) {
			}
			serverSocketChannel = null;
		}
		// SessionClosed is raised even when no channel was open.
		dispatchEvent(SessionEvent.SessionClosed, null);
		opened = false;
	}

	@Override
	public final void dispatchEvent(SessionEvent event, Object data) {
		// Acceptance runs before the parent dispatch, so ClientAccepted is raised before the
		// Acceptable event reaches the superclasses.
		if (event == SessionEvent.Acceptable) {
			acceptClient();
		}
		super.dispatchEvent(event, data);
	}

	// 接收客户端的连接
	private void acceptClient() {
		try {
			dispatchEvent(SessionEvent.ClientAccepted, serverSocketChannel.accept());
			dispatchEvent(SessionEvent.ResetElapsedTime, null);
		} catch (IOException e) {
			dispatchEvent(SessionEvent.SessionException, e);
		}
	}

}
