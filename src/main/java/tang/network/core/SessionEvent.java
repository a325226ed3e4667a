package tang.network.core;

/**
 * The comments give the expected succession: SessionIDLE may lead to SessionTimeout, which leads
 * to SessionClosed.
 */
public enum SessionEvent {
	// 未打开-->准备打开
	RegisterSession,
	// 已打开-->准备关闭
	UnregisterSession,
	EnableRead,
	EnableWrite,
	// Socket接收到客户端连接请求	
	Acceptable,
	// 客户端连接已建立
	ClientAccepted,
	// Socket已建立连接
	Connectable,
	// Session状态已打开
	SessionOpened,
	// Session状态已关闭
	SessionClosed,
	// Socket通道已准备好被读入数据
	SocketReadable,
	// Socket通道已准备好被写入数据
	SocketWritable,
	// session进入手工IDLE空闲状态,检查网络超时及空闲
	CheckIDLE,
	// session进入手工timeout检查,检查网络超时
	ChaekTimeout,
	ResetElapsedTime,
	// Session空闲事件, 后续事件: SessionTimeout
	SessionIDLE,
	// Session超时事件, 后续事件: SessionClosed
	SessionTimeout,
	// 触发事件
	EventFired,
	// 接收完成
	PacketReceived,
	// 发送完成
	PacketSent,
	// 异常事件
	SessionException
}
