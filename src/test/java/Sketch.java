/*
 * Starts the real sketch through its main, finds the running applet among the AWT frames, and
 * hooks into Processing's pre and draw calls. Through these hooks, tests can queue drawing before
 * each frame and read back each finished frame. Tests post mouse and key events, then wait whole
 * frames so the animation thread has handled them. Every wait goes through await. Receiver and
 * send act as OSC peers on loopback, and field reads private state by reflection.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.illposed.osc.MessageSelector;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCMessageEvent;
import com.illposed.osc.transport.OSCPortIn;
import com.illposed.osc.transport.OSCPortOut;

import processing.core.PImage;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/** Test helper: starts the sketch as its main does and drives it as Processing and OSC peers do. */
public class Sketch {
	/** what the sketch's "pre" hook runs on the animation thread before each draw */
	public volatile Runnable beforeDraw;
	/** the last whole frame drawn */
	private volatile PImage shown;
	final spatium_flocking app;

	private Sketch(final spatium_flocking app) {
		this.app = app;
	}

	static Sketch start() {
		spatium_flocking.main(new String[0]);
		final spatium_flocking[] found = new spatium_flocking[1];
		await("the sketch's window", () -> {
			for (final Frame frame : Frame.getFrames()) {
				// Keeps the first sketch found. A frameCount above 2 means setup is over and
				// drawing has begun.
				found[0] = found[0] != null ? found[0] : find(frame);
			}
			return found[0] != null && found[0].frameCount > 2;
		});
		final Sketch sketch = new Sketch(found[0]);
		// Processing calls this object's public pre() before each sketch draw and draw() after it,
		// both on the animation thread.
		sketch.app.registerMethod("pre", sketch);
		sketch.app.registerMethod("draw", sketch);
		sketch.frames(2);
		return sketch;
	}

	private static spatium_flocking find(final Container container) {
		for (final Component c : container.getComponents()) {
			if (c instanceof spatium_flocking) {
				return (spatium_flocking) c;
			}
			final spatium_flocking inside = c instanceof Container ? find((Container) c) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}

	public void pre() {
		final Runnable r = this.beforeDraw;
		if (r != null) {
			r.run();
		}
	}

	public void draw() {
		// get() copies the whole canvas after the sketch's own draw, so rgb reads a finished frame
		// even while the next one is being drawn.
		this.shown = this.app.get();
	}

	/** waits until n more frames are drawn, so that posted events have been handled */
	void frames(final int n) {
		final int until = this.app.frameCount + n;
		// Callers pass 2 so that at least one whole frame begins after the events were posted,
		// since the first may already be under way.
		await(n + " frames", () -> this.app.frameCount >= until);
	}

	static void await(final String what, final BooleanSupplier condition) {
		// Polls every 10 ms for up to 10 s. A timeout throws AssertionError, so it shows up as a
		// test failure naming what was awaited.
		final long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(10);
		}
	}

	static void sleep(final long ms) {
		try {
			Thread.sleep(ms);
		} catch (final InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	private void mouse(final int action, final int x, final int y) {
		// The event has no native event and no modifiers, uses the left button and a click count
		// of 1. postEvent queues it for the animation thread.
		this.app.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, spatium_flocking.LEFT, 1));
	}

	void move(final int x, final int y) {
		mouse(MouseEvent.MOVE, x, y);
		frames(2);
	}

	void click(final int x, final int y) {
		mouse(MouseEvent.MOVE, x, y);
		mouse(MouseEvent.PRESS, x, y);
		mouse(MouseEvent.RELEASE, x, y);
		frames(2);
	}

	/** press at the first point, drag through the others, release at the last */
	void drag(final int... xy) {
		// xy holds x, y pairs and must have an even length. A single pair gives a press and
		// release with no drag.
		mouse(MouseEvent.MOVE, xy[0], xy[1]);
		mouse(MouseEvent.PRESS, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			mouse(MouseEvent.DRAG, xy[i], xy[i + 1]);
		}
		mouse(MouseEvent.RELEASE, xy[xy.length - 2], xy[xy.length - 1]);
		frames(2);
	}

	void type(final String keys) {
		for (final char k : keys.toCharArray()) {
			// Only PRESS events are posted, with the character as key and keyCode 0, so backspace
			// and newline arrive as key characters.
			this.app.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.PRESS, 0, k, 0));
		}
		frames(2);
	}

	/** a pixel of the last whole frame, as 0xRRGGBB */
	int rgb(final int x, final int y) {
		// Masking drops the alpha byte so results compare with 0xRRGGBB literals.
		return this.shown.get(x, y) & 0xffffff;
	}

	/** red channel of the pixel: 22 empty, 48 a square, 96 the lit square */
	int red(final int x, final int y) {
		return rgb(x, y) >> 16;
	}

	/** a private field of one of the sketch's objects */
	static Object field(final Object o, final String name) {
		try {
			// getDeclaredField sees only fields declared on o's own class, not inherited ones. Any
			// failure becomes an unchecked exception.
			final Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (final ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** an OSC peer on loopback that records the messages it gets */
	static class Receiver implements AutoCloseable {
		/**
		 * Filled on the listener thread and read on the test thread, hence a blocking, thread-safe
		 * queue. Tests may clear it to skip earlier messages.
		 */
		final LinkedBlockingQueue<OSCMessage> messages = new LinkedBlockingQueue<OSCMessage>();
		private final OSCPortIn port;

		Receiver(final int port) throws Exception {
			this.port = new OSCPortIn(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			this.port.getDispatcher().addListener(new MessageSelector() {
				public boolean isInfoRequired() {
					return false;
				}

				public boolean matches(final OSCMessageEvent event) {
					return true;
				}
			}, event -> this.messages.add(event.getMessage()));
			// A daemon listener thread does not keep the JVM alive if close is never reached.
			this.port.setDaemonListener(true);
			this.port.startListening();
		}

		/** the next message, or null after a second */
		OSCMessage next() throws InterruptedException {
			return this.messages.poll(1, TimeUnit.SECONDS);
		}

		public void close() throws Exception {
			this.port.close();
		}
	}

	static void send(final int port, final String address, final Object... arguments) throws Exception {
		// Opens a fresh sender for each message. An int argument goes out as an OSC int and a
		// float as an OSC float, which the control tests depend on.
		final OSCPortOut out = new OSCPortOut(InetAddress.getLoopbackAddress(), port);
		out.send(new OSCMessage(address, Arrays.asList(arguments)));
		out.close();
	}
}
