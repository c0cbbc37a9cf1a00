/*
 * Checks that the menu's OSC toggle stops and restarts the messages a running flock sends, and
 * that it leaves the menu open.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: the menu's OSC toggle. */
public class OscToggleTest {
	@Test
	public void theToggleSwitchesTheSendingOffAndOn() throws Exception {
		final Sketch sketch = Sketch.start();
		try (Sketch.Receiver receiver = new Sketch.Receiver(11475)) {
			sketch.click(100, 100);
			sketch.click(200, 400);
			sketch.type(" ");
			sketch.click(385, 385);
			assertTrue(sketch.app.menu);
			assertNotNull(receiver.next());
			// the toggle's box: x 270..390, y 400..420
			sketch.click(330, 410);
			assertTrue(sketch.app.menu);
			// Drops whatever was queued before the toggle, so only later sends count.
			receiver.messages.clear();
			assertNull(receiver.next());
			sketch.click(330, 410);
			receiver.messages.clear();
			assertNotNull(receiver.next());
		}
	}
}
