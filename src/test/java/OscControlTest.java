/*
 * Sends OSC control messages to the sketch's listening port and waits for their effect on the
 * faders and the run flag. It also covers which argument types and addresses are ignored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 9: OSC control input on the default in port, 11474. */
public class OscControlTest {
	static Sketch sketch;

	@BeforeClass
	public static void start() {
		sketch = Sketch.start();
	}

	@Test
	public void runStartsAndStopsAndAFaderMessageSetsItsFader() throws Exception {
		Sketch.send(11474, "/spatiumControl/run", 1);
		Sketch.await("running", () -> sketch.app.movement);
		Sketch.send(11474, "/spatiumControl/run", 0);
		Sketch.await("paused", () -> !sketch.app.movement);
		Sketch.send(11474, "/spatiumControl/cohesion", 0.5f);
		Sketch.await("cohesion 0.5", () -> sketch.app.cohesionFactor.getValue() == 0.5f);
	}

	/** sends the message, then a marker, so that the message has been handled once the marker is */
	static void sendAndWait(final String address, final Object... arguments) throws Exception {
		Sketch.send(11474, address, arguments);
		// Picks whichever of 0.25 and 0.75 the mouse fader does not hold, so the await can pass
		// only once this marker lands.
		final float marker = sketch.app.mouseFactor.getValue() == 0.25f ? 0.75f : 0.25f;
		Sketch.send(11474, "/spatiumControl/mouse", marker);
		Sketch.await("the marker", () -> sketch.app.mouseFactor.getValue() == marker);
	}

	@Test
	public void intsSetFadersTooValuesAreClampedAndOtherMessagesIgnored() throws Exception {
		// Sketch.send boxes 1 as an Integer, so the message carries an int argument.
		sendAndWait("/spatiumControl/align", 1);
		assertEquals(1, sketch.app.alignFactor.getValue(), 0);
		sendAndWait("/spatiumControl/velocity", 0.5f);
		// 0.5 is above velocity's range and clamps to its top, 0.1. −3 for friction clamps to 0.
		assertEquals(0.1f, sketch.app.maxVelocity.getValue(), 0);
		sendAndWait("/spatiumControl/friction", -3);
		assertEquals(0, sketch.app.frictionFactor.getValue(), 0);

		sendAndWait("/spatiumControl/run", 1);
		// Only an int 0 stops the flock: both 2 and a float 0.0 leave it running.
		sendAndWait("/spatiumControl/run", 2);
		assertTrue(sketch.app.movement);
		sendAndWait("/spatiumControl/run", 0.0f);
		assertTrue(sketch.app.movement);
		sendAndWait("/spatiumControl/run", 0);
		assertFalse(sketch.app.movement);

		sendAndWait("/spatiumControl/separation", 0.5f, 0.5f);
		sendAndWait("/spatiumControl/separation", "0.5");
		sendAndWait("/spatiumControl/separate", 0.5f);
		sendAndWait("/spatium/separation", 0.5f);
		// None of the four messages took effect, so separation still holds 0.1.
		assertEquals(0.1f, sketch.app.separationFactor.getValue(), 0);
	}
}
