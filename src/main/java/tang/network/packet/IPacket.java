/*
 * Serializable packet contract: encode itself into a ByteBuffer, decode from one, and report a
 * name.
 */
package tang.network.packet;

import java.io.Serializable;
import java.nio.ByteBuffer;

public interface IPacket extends Serializable{
	public ByteBuffer wrap();
	public boolean unwrap(ByteBuffer buffer);
	public String getName();
}
