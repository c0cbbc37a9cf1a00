/*
 * Stand-in for the oscP5 library's oscP5.OscMessage, which no registry here serves. Only the
 * members the sketch calls; JavaOSC's OSCMessage does the encoding and decoding.
 */
package oscP5;

import java.util.ArrayList;
import java.util.List;

import com.illposed.osc.OSCMessage;

public class OscMessage {
	private final String address;
	private final List<Object> arguments = new ArrayList<Object>();
	private final StringBuilder typetag = new StringBuilder();

	public OscMessage(final String address) {
		this.address = address;
	}

	/** a message received by JavaOSC, with the type tags it came with */
	OscMessage(final OSCMessage message) {
		this(message.getAddress());
		this.arguments.addAll(message.getArguments());
		this.typetag.append(message.getInfo().getArgumentTypeTags());
	}

	public void add(final float value) {
		this.arguments.add(value);
		this.typetag.append('f');
	}

	public String addrPattern() {
		return this.address;
	}

	/** true when the type tags are exactly the given ones, e.g. "f" for one float */
	public boolean checkTypetag(final String typetag) {
		return this.typetag.toString().equals(typetag);
	}

	/** the argument at index, as an Integer for 'i' and a Float for 'f' */
	public Number get(final int index) {
		// In this stub, get returns the raw Number. oscP5's own OscMessage.get returns an
		// OscArgument, which is read through methods such as floatValue().
		return (Number) this.arguments.get(index);
	}

	OSCMessage toOSCMessage() {
		return new OSCMessage(this.address, this.arguments);
	}
}
