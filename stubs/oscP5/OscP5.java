/*
 * Stand-in for the oscP5 library's oscP5.OscP5, which no registry here serves. Only the members
 * the sketch calls; JavaOSC listens and sends over UDP. Errors are reported on stderr and the
 * sketch goes on, as with the library.
 */
package oscP5;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import com.illposed.osc.MessageSelector;
import com.illposed.osc.OSCMessageEvent;
import com.illposed.osc.transport.OSCPortIn;
import com.illposed.osc.transport.OSCPortOut;

import netP5.NetAddress;

public class OscP5 {
	private OSCPortIn in;
	private OSCPortOut out;
	private NetAddress outAddress;

	/** listens on UDP port and hands every message received to parent's public oscEvent(OscMessage) */
	public OscP5(final Object parent, final int port) {
		try {
			final Method oscEvent = parent.getClass().getMethod("oscEvent", OscMessage.class);
			this.in = new OSCPortIn(port);
			this.in.getDispatcher().addListener(new MessageSelector() {
				public boolean isInfoRequired() {
					return false;
				}

				public boolean matches(final OSCMessageEvent event) {
					return true;
				}
			}, event -> {
				try {
					oscEvent.invoke(parent, new OscMessage(event.getMessage()));
				} catch (final Exception e) {
					e.printStackTrace();
				}
			});
			this.in.setDaemonListener(true);
			this.in.startListening();
		} catch (final Exception e) {
			System.err.println("OscP5: can't listen on port " + port + ": " + e);
		}
	}

	/** closes the listener and frees its port */
	public void stop() {
		try {
			if (this.in != null) {
				this.in.close();
			}
		} catch (final Exception e) {
			System.err.println("OscP5: " + e);
		}
	}

	public void send(final OscMessage message, final NetAddress address) {
		try {
			if (this.outAddress != address) {
				if (this.out != null) {
					this.out.close();
				}
				this.out = null;
				this.out = new OSCPortOut(new InetSocketAddress(address.host, address.port));
				this.outAddress = address;
			}
			this.out.send(message.toOSCMessage());
		} catch (final Exception e) {
			System.err.println("OscP5: can't send " + message.addrPattern() + " to " + address.host + ":" + address.port + ": " + e);
		}
	}
}
