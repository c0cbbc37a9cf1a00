/*
 * Types into the menu's out-port, in-port and address entries. It checks that committed values
 * change where dots are sent and where control is heard, and that bad or overlong input neither
 * stops the sketch nor overflows an entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.illposed.osc.OSCMessage;

/** Job 7: the OSC settings boxes. Entries: out x 458..503, in x 370..415, both y 457..473; OSC address x 370..503, y 487..503. */
public class OscSettingsTest {
	static Sketch sketch;

	@BeforeClass
	public static void start() {
		sketch = Sketch.start();
	}

	static void openMenu() {
		// The class's tests share one sketch and may leave the menu open or closed, so this click
		// only opens it.
		if (!sketch.app.menu) {
			sketch.click(385, 385);
		}
	}

	@Test
	public void committedBoxesSetTheDestinationTheListenerAndThePrefix() throws Exception {
		openMenu();
		try (Sketch.Receiver old = new Sketch.Receiver(11475); Sketch.Receiver moved = new Sketch.Receiver(11476)) {
			sketch.click(480, 465);
			// Six backspaces clear the five-digit port with one to spare, and Enter commits the
			// new one.
			sketch.type("\b\b\b\b\b\b11476\n");
			assertEquals("11476", sketch.app.sendPort.getValue());
			sketch.click(380, 465);
			sketch.type("\b\b\b\b\b\b11478\n");
			// the address box commits on a click elsewhere in the menu, which closes the menu
			sketch.click(430, 495);
			sketch.type("\b\b\b\b\b\b\b\b\b/moved");
			sketch.click(280, 465);
			assertFalse(sketch.app.menu);

			sketch.click(197, 73);
			final OSCMessage m = moved.next();
			assertNotNull(m);
			assertEquals("/moved/" + sketch.app.Dots.size() + "/aer", m.getAddress());
			assertNull(old.next());
		}
		// The old port 11474 is no longer heard: after 300 ms the flock is still paused, while a
		// send to the new port 11478 starts it.
		Sketch.send(11474, "/spatiumControl/run", 1);
		Sketch.sleep(300);
		assertFalse(sketch.app.movement);
		Sketch.send(11478, "/spatiumControl/run", 1);
		Sketch.await("running", () -> sketch.app.movement);
	}

	@Test
	public void lettersInAPortBoxReadAsZeroAndTheSketchGoesOn() {
		openMenu();
		sketch.click(480, 465);
		sketch.type("\b\b\b\b\b\bab\n");
		sketch.click(380, 465);
		sketch.type("\b\b\b\b\b\bcd\n");
		// The click adds a dot, so a send goes to port 0, and the ten frames show that drawing
		// goes on.
		sketch.click(197, 73);
		assertEquals(0, sketch.app.sendPortNo);
		assertEquals(0, sketch.app.receivePortNo);
		sketch.frames(10);
	}

	@Test
	public void typingKeepsPrintableCharactersThatFitAndBackspaceDeletes() {
		openMenu();
		sketch.click(480, 465);
		// '~' and tab aren't printable here; a 31 px entry holds five 5 px digits
		sketch.type("\b\b\b\b\b\b~\t1234567");
		sketch.type("\b");
		assertTrue(sketch.app.sendPort.getEditing());
		sketch.type("\n");
		// Only 12345 fitted of the seven digits. The backspace removed the 5, and the entry stayed
		// open until Enter.
		assertEquals("1234", sketch.app.sendPort.getValue());
	}
}
