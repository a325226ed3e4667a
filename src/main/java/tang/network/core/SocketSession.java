/*
 * Drives one non-blocking TCP client connection from the selector events that EventGenerator
 * dispatches to it. open() or setChannel() hands the channel to EventGenerator for registration.
 * Connectable finishes the connect and swaps connect interest for read interest. SocketReadable
 * fills readBuffer and turns its bytes into packets through the packet analyser, and
 * SocketWritable drains writeQueue, which write() fills from any thread. Every event, handled here
 * or not, is then passed on to the superclass dispatchEvent, and close() fires SessionClosed.
 */
package tang.network.core;

import static tang.network.core.SessionEvent.*;

import android.util.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.concurrent.LinkedBlockingQueue;

import tang.network.event.EventGenerator;
import tang.network.packet.IPacket;

/**
 * this class is socket session, it's driven by EventGenerator
 * 
 * PacketAnalyser will be used for analysis income stream to packets
 * when a packet was received, fire PacketReceived event
 */
public class SocketSession extends BaseSession{

	/**
	 * Set by open() before any other check and cleared only by close(), so repeated open() calls
	 * do nothing until the session has been closed.
	 */
	protected boolean opening = false;
	
	private SocketChannel socketChannel; 
	private LinkedBlockingQueue<IPacket> writeQueue = new LinkedBlockingQueue<IPacket>();
	/**
	 * Starts at 8 KiB and grows in 8 KiB steps whenever it is full at the start of a read; between
	 * reads it holds only the bytes of an incomplete packet.
	 */
	private ByteBuffer readBuffer = ByteBufferUtil.allocate(8*1024, true);
	private SocketAddress remoteAddress;
	private IPacket sendingPacket;	// the packet whose bytes did not all fit in the socket's send buffer
	/**
	 * Holds the unsent remainder of sendingPacket and is used only while sendingPacket is
	 * non-null.
	 */
	private ByteBuffer sendingBuffer;
	
	public SocketSession() {
		super();
	}

	public SocketSession(SocketChannel sc) {
		super();
		setChannel(sc);
	}

	public final SocketChannel getChannel() {
		return socketChannel;
	}
	
	/**
	 * Makes the given channel non-blocking, as selector registration requires, and queues the
	 * session for registration on the EventGenerator thread.
	 */
	public final void setChannel(SocketChannel sc){
		channel = socketChannel = sc;
		try {
			socketChannel.configureBlocking(false);
		}catch (IOException e) {
			dispatchEvent(SessionException, e);
		}
		EventGenerator.register(this);
	}
	
	/**
	 * Resets the queue and buffers, then starts a non-blocking connect that completes later in
	 * onConnectable, once the selector reports the channel connectable. On failure the exception
	 * is dispatched and close() clears opening.
	 */
	public final synchronized void open() {
		if (opening) return;
		opening = true;
		if (isOpened()) return;
		writeQueue.clear();
		sendingPacket = null;
		readBuffer.clear();
		try {
			remoteAddress = new InetSocketAddress(getIP(),getPort());
			channel = socketChannel = SocketChannel.open();
			socketChannel.configureBlocking(false);
			socketChannel.connect(remoteAddress);
			EventGenerator.register(this);
		}catch(IOException e){
			dispatchEvent(SessionException, e);
			close();
		}
	}

	@Override
	public final boolean isOpened(){
		if (socketChannel==null) return false;
		return socketChannel.isConnected();
	}
	
	@Override
	public final void write(IPacket packet){
		// A packet written while the session is closed is dropped and reported as a
		// SessionException.
		if (isOpened()){
			// Enqueueing and setting OP_WRITE share the writeQueue lock with the emptiness check
			// in onWritable, so a packet cannot be queued just as OP_WRITE is cleared and then sit
			// unsent.
			synchronized (writeQueue){
				writeQueue.offer(packet);
				int ops = selectionKey.interestOps();
				ops = ops | SelectionKey.OP_WRITE;
				selectionKey.interestOps(ops);
			}
			// Wakes the selector so the new interest takes effect now rather than after its select
			// timeout.
			selectionKey.selector().wakeup();
		}else{
			dispatchEvent(SessionException, new RuntimeException("session is close"));
		}
	}

	@Override
	public final void close(){
		if (socketChannel!=null){
			try{
				socketChannel.close();
			}catch(IOException e){}
			socketChannel = null;
		}
		// SessionClosed fires on every call, including when the channel was already null.
		dispatchEvent(SessionClosed, null);
		opening = false;
	}

	@Override
	public final void dispatchEvent(SessionEvent eventType, Object data) {
		// Socket events are handled before the superclass sees them, so SessionOpened, for
		// example, is dispatched from onConnectable before Connectable itself reaches the
		// superclass.
		if (eventType == Connectable) onConnectable();
		else if (eventType == SocketReadable) onReadable();
		else if (eventType == SocketWritable) onWritable();
		super.dispatchEvent(eventType, data);
	}
		
	private void onConnectable() {
		try{
			if (socketChannel.isConnectionPending()){
				// finishConnect is polled every 100 ms until it succeeds, holding the
				// EventGenerator thread meanwhile; a refused connect throws ConnectException
				// instead.
				while (!socketChannel.finishConnect())try{Thread.sleep(100);}catch (InterruptedException e){}
			}
			if (socketChannel.isConnected()){
				// Once the socket is connected, connect readiness is no longer wanted, and read
				// interest is added so that incoming data produces SocketReadable.
				int ops = selectionKey.interestOps();
				ops &= ~ SelectionKey.OP_CONNECT;
				ops |= SelectionKey.OP_READ;
				selectionKey.interestOps(ops);
				dispatchEvent(SessionOpened, null);
				dispatchEvent(ResetElapsedTime, null);			
			}else{
				close();
			}
		}catch(NoConnectionPendingException e){
		}catch(ConnectException e){//can't connect to server
			// A refused connection closes without a SessionException event.
			close();
		}catch(IOException e){
			dispatchEvent(SessionException, e);
			close();
		}
	}
	
	private void onReadable() {
		readFromChannel();
		dispatchEvent(ResetElapsedTime, null);
	}
	
	private void readFromChannel(){
		// Grows the buffer by 8 KiB only when a leftover partial packet already fills it, so the
		// next read has room.
		if (!readBuffer.hasRemaining()) readBuffer = ByteBufferUtil.expand(readBuffer,8*1024);
		// Reads until the channel has no more data (0) or reports end of stream (-1); count starts
		// at -1, so an IOException on the very first read also leads to close() below.
		int readCount = 0,count = -1;
		try{
			while ((count = socketChannel.read(readBuffer)) > 0) readCount += count;
		}catch(NotYetConnectedException e){
			dispatchEvent(SessionException, e);
			close();
		}catch(ClosedChannelException e){
			dispatchEvent(SessionException, e);
			close();
		}catch(IOException e){
		}
		if(readCount > 0){
			// Flips to read mode and parses complete packets, then compacts so that a trailing
			// incomplete packet moves to the front and new data is appended after it. For example,
			// with 300 bytes buffered and one 200-byte packet parsed, compact leaves 100 bytes and
			// position 100.
			readBuffer.flip();
			if (isDebugRawData()) Log.i(LogTag.tag(), getName()+" receive:"+ByteBufferUtil.dump(readBuffer));
			parsePackets(readBuffer);
			readBuffer.compact();
			// 262144 bytes is 256 KiB of unparsed data; if a packet is still incomplete at that
			// size, the session is closed.
			if (readBuffer.position() >= 262144){
				dispatchEvent(SessionException, new RuntimeException("ReadBuffer reaches it's max capacity. To prevent attack, session will be closed."));
				this.close(); 
			}
		}
		// At end of stream, the session closes only after any bytes read before it have been
		// parsed.
		if (count < 0) this.close();		
	}
	
	/**
	 * Fires PacketReceived for each complete packet at the front of buf and stops at the first one
	 * that cannot yet be completed, leaving its bytes in place.
	 */
	private void parsePackets(ByteBuffer buf) {
		while (buf.hasRemaining()){
			IPacket packet = parsePacket(buf);
			if (packet==null){
				break;
			}else{
				dispatchEvent(PacketReceived, packet);
			}
		}
	}
	
	private IPacket parsePacket(ByteBuffer bb) {
		if (getPacketAnalyser()==null) return null;
		try {
			// The analyser sees a read-only view with its own position, so inspecting the header
			// does not move bb; only unwrap consumes the packet's bytes.
			IPacket packet = getPacketAnalyser().analyze(this, bb.asReadOnlyBuffer());
			if (packet==null) return null;
			boolean ok = packet.unwrap(bb);
			if (isDebug()) Log.i(LogTag.tag(), getName()+" receive "+packet.getName()+(ok?" ":" not ")+"completed");
			if (ok){
				if (isDebug()) {
					if (isDebugPacketData()) Log.i(LogTag.tag(), getName()+" receive "+packet.toString());
					else Log.i(LogTag.tag(), getName()+" receive "+packet.getName());
				}
				return packet;
			}
			return null;
		}catch (Exception e) {
			// An analyser or unwrap exception is reported and ends this parse pass.
			dispatchEvent(SessionException, e);
			return null;
		}
	}

	private void onWritable() {
		// A partly sent packet is always finished before the next queued one, which keeps byte
		// order on the wire.
		IPacket packet = sendingPacket!=null ? sendingPacket : writeQueue.poll();
		if (packet!=null){
			writePacket(packet);
			dispatchEvent(ResetElapsedTime, null);
		}else synchronized (writeQueue){
			if (!writeQueue.isEmpty()) return;	// queued after the poll: keep OP_WRITE
			// With nothing left to send, OP_WRITE is cleared so the selector stops reporting a
			// writable socket on every pass.
			int ops = selectionKey.interestOps();
			ops = ops & ~ SelectionKey.OP_WRITE;
			selectionKey.interestOps(ops);
			selectionKey.selector().wakeup();
		}
	}
	
	private void writePacket(IPacket packet) {
		try {
			// Resumes from the saved buffer for a partly sent packet; a new packet is serialised
			// by wrap().
			ByteBuffer sendBuffer = packet==sendingPacket ? sendingBuffer : packet.wrap();
			socketChannel.write(sendBuffer);
			if (sendBuffer.hasRemaining()){	// the rest goes out when the channel is writable again
				sendingPacket = packet;
				sendingBuffer = sendBuffer;
				return;
			}
			sendingPacket = null;
			if (isDebugRawData()) {
				// After a full write, position equals limit, so flip exposes the bytes from the
				// start for the dump.
				sendBuffer.flip();
				Log.i(LogTag.tag(), getName()+" send:"+ByteBufferUtil.dump(sendBuffer));
			}
			if (isDebug()) {
				if (isDebugPacketData()) Log.i(LogTag.tag(), getName()+" send "+packet.toString());
				else Log.i(LogTag.tag(), getName()+" send "+packet.getName());
			}
			// PacketSent fires only once all of the packet's bytes have been written.
			dispatchEvent(PacketSent, packet);
		}catch(NotYetConnectedException e){
			// Any write failure reports the exception and closes the session.
			dispatchEvent(SessionException, e);
			close();
		}catch(ClosedChannelException e){
			dispatchEvent(SessionException, e);
			close();
		}catch(IOException e){
			dispatchEvent(SessionException, e);
			close();
		}
	}
}
