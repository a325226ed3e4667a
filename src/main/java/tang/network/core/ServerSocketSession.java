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
	private ServerSocketChannel accept;
	private SocketAddress bind;

	@Override
	public final boolean isOpened() {
		if (this.accept == null) {
			return false;
		}
		return this.accept.isOpen();
	}

	public final synchronized void open() {
		if (opened) {
			return;
		}
		opened = true;
		if (isOpened()) {
			return;
		}
		if (this.accept == null) {
			try {
				// 开启Socket监听
				bind = new InetSocketAddress(getIP(), getPort());
				channel = accept = ServerSocketChannel.open();
				accept.configureBlocking(false);
				accept.socket().bind(bind);

				EventGenerator.register(this);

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
		if (accept != null) {
			try {
				accept.close();
			} catch (IOException e) {
			}
			accept = null;
		}
		dispatchEvent(SessionEvent.SessionClosed, null);
		opened = false;
	}

	@Override
	public final void dispatchEvent(SessionEvent event, Object data) {
		if (event == SessionEvent.Acceptable) {
			acceptClient();
		}
		super.dispatchEvent(event, data);
	}

	// 接收客户端的连接
	private void acceptClient() {
		try {
			dispatchEvent(SessionEvent.ClientAccepted, accept.accept());
			dispatchEvent(SessionEvent.ResetElapsedTime, null);
		} catch (IOException e) {
			dispatchEvent(SessionEvent.SessionException, e);
		}
	}

}
