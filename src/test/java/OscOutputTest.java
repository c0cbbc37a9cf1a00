/*
 * Checks that each dot added by a click sends one /spatium/n/aer message to port 11475, carrying
 * azimuth and elevation in degrees and the radius. It also checks that a paused flock sends
 * nothing more.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.illposed.osc.OSCMessage;

/** Job 8: OSC output to the default ip:out, 127.0.0.1:11475. */
public class OscOutputTest {
	static Sketch sketch;
	static Sketch.Receiver receiver;

	@BeforeClass
	public static void start() throws Exception {
		// The receiver binds 11475 before the sketch starts, so the sketch's first sends already
		// have a listener.
		receiver = new Sketch.Receiver(11475);
		sketch = Sketch.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		receiver.close();
	}

	/** adds a dot with a click and returns the azimuth, elevation and radius it sends */
	static float[] clickAndReceive(final int x, final int y) throws Exception {
		sketch.click(x, y);
		final OSCMessage m = receiver.next();
		assertNotNull(m);
		// n is the dot count after the click, so the first dot sends /spatium/1/aer.
		assertEquals("/spatium/" + sketch.app.Dots.size() + "/aer", m.getAddress());
		final List<Object> a = m.getArguments();
		return new float[] { (Float) a.get(0), (Float) a.get(1), (Float) a.get(2) };
	}

	@Test
	public void eachNewDotSendsItsAzimuthElevationAndRadiusAndAPausedFlockNothingMore() throws Exception {
		// (0.992, 0, 0), next to (1, 0, 0)
		assertArrayEquals(new float[] { 90, 0, 0.992f }, clickAndReceive(259, 135), 1e-3f);
		assertNull(receiver.next());
	}

	@Test
	public void azimuthAndElevationFollowDrawsExamplesAndTheOriginSendsElevationZero() throws Exception {
		// (10, 135) maps to x = −1 and (135, 10) to z = 1. (135, 260) falls in the bottom-left
		// view, where it maps to y = −1. The origin must give an elevation of exactly 0.
		assertArrayEquals(new float[] { -90, 0, 1 }, clickAndReceive(10, 135), 1e-3f);
		assertArrayEquals(new float[] { 0, 0, 1 }, clickAndReceive(135, 260), 1e-3f);
		assertArrayEquals(new float[] { 90, 90, 1 }, clickAndReceive(135, 10), 1e-3f);
		assertEquals(0, clickAndReceive(135, 135)[1], 0);
	}
}
