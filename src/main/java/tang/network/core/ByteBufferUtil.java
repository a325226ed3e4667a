package tang.network.core;

import java.nio.ByteBuffer;

/**
 * ByteBuffer helpers for the session read and write buffers
 */
public final class ByteBufferUtil {

	private ByteBufferUtil() {
	}

	public static final ByteBuffer allocate(int capacity, boolean direct) {
		if (direct) {
			return ByteBuffer.allocateDirect(capacity);
		}
		return ByteBuffer.allocate(capacity);
	}

	/** a larger buffer holding what was read so far, ready for more */
	public static final ByteBuffer expand(ByteBuffer buffer, int increment) {
		ByteBuffer expanded = allocate(buffer.capacity() + increment, buffer.isDirect());
		// Flip so only the bytes put so far are copied; the new buffer is then positioned after
		// them, ready to take more, and the old one is used up.
		buffer.flip();
		expanded.put(buffer);
		return expanded;
	}

	/** hex of the remaining bytes, the position is unchanged */
	public static final String dump(ByteBuffer buffer) {
		StringBuilder hex = new StringBuilder();
		for (int i = buffer.position(); i < buffer.limit(); i++) {
			hex.append(String.format("%02x ", buffer.get(i)));
		}
		return hex.toString().trim();
	}
}
