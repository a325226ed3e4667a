/*
 * Holds a connection's settings (id, name, address, packet analyser, debug flags, attachment) and
 * turns session events into listener callbacks. dispatchEvent maps each handled event kind to a
 * private handler. The handler submits one task to AsyncExecutor for the default adapter, if one
 * is set, and then one task for every extra adapter. Kinds without a handler, such as Acceptable
 * or CheckIDLE, are ignored here and left to subclasses. Extra adapters sit in a copy-on-write
 * list, so they can be added or removed while an event is being fanned out.
 */
package tang.network.core;

import java.nio.channels.SocketChannel;
import java.util.concurrent.CopyOnWriteArrayList;

import tang.network.event.AsyncExecutor;
import tang.network.event.IEventAdapter;
import tang.network.packet.IPacket;
import tang.network.packet.IPacketAnalyser;

public abstract class Session implements Connection {
	/** 日志记录显示标签 */
	public final void setLogcatTag(String logcatTag) {
		LogTag.setTag(logcatTag);
	}

	/** 连接id */
	private int id;

	public final int getId() {
		return id;
	}

	public final void setId(int id) {
		this.id = id;
	}

	/** 会话名称 */
	private String name = "CoreSession";

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/** 会话地址 */
	private String ip;

	/**
	 * ServerSocketSession.open() uses this address, together with getPort(), to bind its listening
	 * socket.
	 */
	public final String getIP() {
		return ip;
	}

	public final void setIP(String ip) {
		this.ip = ip;
	}

	/** 会话端口 */
	private int port;

	public final int getPort() {
		return port;
	}

	public final void setPort(int port) {
		this.port = port;
	}

	/** 数据包解析器 */
	private IPacketAnalyser packetAnalyser;

	public final IPacketAnalyser getPacketAnalyser() {
		return packetAnalyser;
	}

	public final void setPacketAnalyser(
			IPacketAnalyser packetAnalyser) {
		this.packetAnalyser = packetAnalyser;
	}

	/** 是否是调试模式 */
	private boolean debug;

	public final boolean isDebug() {
		return debug;
	}

	public final void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** 是否开启网络数据包调试 */
	private boolean debugRawData;

	public final boolean isDebugRawData() {
		return debugRawData;
	}

	public final void setDebugRawData(boolean debugRawData) {
		this.debugRawData = debugRawData;
	}

	/** 是否开启网络数据包解析后的调试 */
	private boolean debugPacketData;

	public final boolean isDebugPacketData() {
		return debugPacketData;
	}

	public final void setDebugPacketData(boolean debugPacketData) {
		this.debugPacketData = debugPacketData;
	}

	/** session附加数据 */
	private Object attachment;

	public final Object getAttachment() {
		return attachment;
	}

	public final void setAttachment(Object attachment) {
		this.attachment = attachment;
	}

	/** 核心消息事件通知接口, 获取底层事件的中枢核心, 用于实现异步封装为其他事件 */
	@Override
	public void dispatchEvent(SessionEvent event, Object data) {
		// Each branch casts data to what its handler expects. Callers must pass a SocketChannel
		// for ClientAccepted, an IPacket for PacketReceived and PacketSent, and a Throwable for
		// SessionException; the other handled kinds ignore data.
		if (SessionEvent.SessionOpened == event) {

			onSessionOpened();

		} else if (SessionEvent.ClientAccepted == event) {

			onClientAccepted((SocketChannel) data);

		} else if (SessionEvent.PacketReceived == event) {

			onPacketReceived((IPacket) data);

		} else if (SessionEvent.PacketSent == event) {

			onPacketSent((IPacket) data);

		} else if (SessionEvent.SessionIDLE == event) {

			onSessionIdle();

		} else if (SessionEvent.SessionTimeout == event) {

			onSessionTimeout();

		} else if (SessionEvent.SessionException == event) {

			onExceptionCaught((Throwable) data);

		} else if (SessionEvent.SessionClosed == event) {

			onSessionClosed();

		}
	}

	private IEventAdapter eventAdapter;

	public final IEventAdapter getEventAdapter() {
		return eventAdapter;
	}

	public final void setEventAdapter(IEventAdapter eventAdapter) {
		this.eventAdapter = eventAdapter;
	}

	/**
	 * Iteration works on a snapshot of this list, so adding or removing an adapter during dispatch
	 * neither throws nor changes the fan-out already under way.
	 */
	private CopyOnWriteArrayList<IEventAdapter> extraEventAdapters = new CopyOnWriteArrayList<IEventAdapter>();

	public final CopyOnWriteArrayList getExtraEventAdapter() {
		return extraEventAdapters;
	}

	/**
	 * Replaces the whole list; it is raw-typed, so every element must be an IEventAdapter for the
	 * handlers' for-each loops to cast it.
	 */
	public final void setExtraEventAdapter(
			CopyOnWriteArrayList eventAdapters) {
		this.extraEventAdapters = eventAdapters;
	}

	/**
	 * Null is dropped; adding the same adapter twice means it is called twice per event.
	 */
	public final void addExtraEventAdapter(IEventAdapter eventAdapter) {
		if (eventAdapter != null) {
			this.extraEventAdapters.add(eventAdapter);
		}
	}

	/**
	 * Removes only the first matching occurrence.
	 */
	public final void removeExtraEventAdapter(IEventAdapter eventAdapter) {
		this.extraEventAdapters.remove(eventAdapter);
	}

	/** 根据eventAdapter分发消息 */
	private void onSessionOpened() {
		// The default adapter's task is submitted before the extras' tasks; when each one runs is
		// up to AsyncExecutor.
		if (eventAdapter != null) {
			AsyncExecutor.execute(new DefaultSessionOpenedTask(this));
		}
		for (IEventAdapter eventAdapter : extraEventAdapters) {
			AsyncExecutor.execute(new ExtraSessionOpenedTask(this, eventAdapter));
		}
	}

	private void onClientAccepted(SocketChannel clientAccepted) {
		if (eventAdapter != null) {
			AsyncExecutor.execute(new DefaultClientAcceptedTask(this, clientAccepted));
		}
		for (IEventAdapter eventAdapter : extraEventAdapters) {
			AsyncExecutor.execute(new ExtraClientAcceptedTask(this, eventAdapter, clientAccepted));
		}
	}

	/**
	 * The same packet object is handed to every listener's task, so any change one listener makes
	 * is seen by the others.
	 */
	private void onPacketReceived(IPacket packet) {
		if (eventAdapter != null) {
			AsyncExecutor.execute(new DefaultPacketReceivedTask(this, packet));
		}
		for (IEventAdapter eventAdapter : extraEventAdapters) {
			AsyncExecutor.execute(new ExtraPacketReceivedTask(this, eventAdapter, packet));
		}
	}

	private void onPacketSent(IPacket packet) {
		if (eventAdapter != null) {
			AsyncExecutor.execute(new DefaultPacketSentTask(this, packet));
		}
		for (IEventAdapter eventAdapter : extraEventAdapters) {
			AsyncExecutor.execute(new ExtraPacketSentTask(this, eventAdapter, packet));
		}
	}

	private void onSessionIdle() {
		if (eventAdapter != null) {
			AsyncExecutor.execute(new DefaultSessionIdleTask(this));
		}
		for (IEventAdapter eventAdapter : extraEventAdapters) {
			AsyncExecutor.execute(new ExtraSessionIdleTask(this, eventAdapter));
		}
	}

	private void onSessionTimeout() {
		if (eventAdapter != null) {
			AsyncExecutor.execute(new DefaultSessionTimeoutTask(this));
		}
		for (IEventAdapter eventAdapter : extraEventAdapters) {
			AsyncExecutor.execute(new ExtraSessionTimeoutTask(this, eventAdapter));
		}
	}

	/**
	 * The same throwable instance reaches every listener.
	 */
	private void onExceptionCaught(Throwable exceptionCaught) {
		if (eventAdapter != null) {
			AsyncExecutor.execute(new DefaultExceptionCaughtTask(this, exceptionCaught));
		}
		for (IEventAdapter eventAdapter : extraEventAdapters) {
			AsyncExecutor.execute(new ExtraExceptionCaughtTask(this, eventAdapter, exceptionCaught));
		}
	}

	/**
	 * Closing is fanned out like the other events; this class keeps no closed state of its own.
	 */
	private void onSessionClosed() {
		if (eventAdapter != null) {
			AsyncExecutor.execute(new DefaultSessionClosedTask(this));
		}
		for (IEventAdapter eventAdapter : extraEventAdapters) {
			AsyncExecutor.execute(new ExtraSessionClosedTask(this, eventAdapter));
		}
	}

	/**
	 * Subclasses send the packet here; ServerSocketSession leaves it empty.
	 */
	public abstract void write(IPacket packet);

	/** Gives the dispatch tasks direct access to a session's default event adapter. */
	static final IEventAdapter eventAdapterOf(Session session) {
		// Reads the field when called, so a task sees whichever default adapter is set at the
		// moment it runs.
		return session.eventAdapter;
	}
}
