/*
 * Stand-in for the oscP5 library's netP5.NetAddress, which no registry here serves. It holds only
 * what the sketch hands it: the host and UDP port that oscP5.OscP5.send sends to.
 */
package netP5;

public class NetAddress {
	public final String host;
	public final int port;

	public NetAddress(final String host, final int port) {
		this.host = host;
		this.port = port;
	}
}
