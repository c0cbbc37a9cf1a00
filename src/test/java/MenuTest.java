/*
 * Checks the menu opened from the 3D square: its faders replace the 3D view, set every dot, and a
 * click on nothing closes the menu. It also checks a lone Fader's clicks, drags, range rules and
 * default.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6: the menu and its faders. */
public class MenuTest {
	static Sketch sketch;

	@BeforeClass
	public static void start() {
		sketch = Sketch.start();
	}

	@Test
	public void theMenuOpensItsFadersSetEveryDotAndAClickOnNothingClosesIt() {
		sketch.click(100, 100);
		final spatium_flocking.Dot dot = (spatium_flocking.Dot) sketch.app.Dots.get(0);
		sketch.click(385, 385);
		assertTrue(sketch.app.menu);
		Sketch.await("the faders in place of the 3D view", () -> sketch.red(280, 385) == 48);
		// tracks run from x 340 to 470
		sketch.click(405, 300);
		// 405 is halfway along 340..470, since (405 − 340) / 130 = 0.5. That is 0.5 on cohesion's
		// 0..1 and 0.05 on velocity's range up to 0.1.
		assertEquals(0.5f, dot.getCohesionFactor(), 0);
		sketch.click(405, 360);
		assertEquals(0.05f, dot.getMaxVelocity(), 0);
		// Drags past either end of a track clamp the value, so 600 gives friction its top value 1
		// and 300 gives the mouse factor 0.
		sketch.drag(350, 380, 600, 380);
		assertEquals(1, dot.getFrictionFactor(), 0);
		sketch.drag(350, 280, 300, 280);
		assertEquals(0, dot.getMouseFactor(), 0);
		sketch.click(500, 410);
		assertFalse(sketch.app.menu);
		Sketch.await("the 3D view back", () -> sketch.red(280, 385) == 22);
	}

	/** a fader at (0, 0): label 0..70, track 70..160, click band y 6..14 */
	static spatium_flocking.Fader fader() {
		return new spatium_flocking().new Fader("f", 0, 0, null);
	}

	@Test
	public void trackClicksAndDragsSetTheValueWithinTheRange() {
		final spatium_flocking.Fader f = fader();
		f.setMaximum(3);
		f.setMinimum(1);
		// 115 is the middle of the 70..160 track: 45 / 90 = 0.5 of the range 1..3 gives 2. After
		// release, drags no longer move the value.
		assertTrue(f.mousePressed(115, 10));
		assertEquals(2, f.getValue(), 1e-6f);
		f.mouseDragged(500, 10);
		assertEquals(3, f.getValue(), 1e-6f);
		f.mouseDragged(-50, 10);
		assertEquals(1, f.getValue(), 1e-6f);
		f.mouseReleased();
		f.mouseDragged(115, 10);
		assertEquals(1, f.getValue(), 1e-6f);
		assertFalse(f.mousePressed(115, 20));
	}

	@Test
	public void theMinimumStaysBelowTheMaximumAndSetValueClamps() {
		final spatium_flocking.Fader f = fader();
		// The range starts at 0..1, so a minimum of 2 or a maximum of 0 would cross the other
		// bound, and both are ignored.
		f.setMinimum(2);
		assertEquals(0, f.getMinimum(), 0);
		f.setMaximum(0);
		assertEquals(1, f.getMaximum(), 0);
		f.setValue(5);
		assertEquals(1, f.getValue(), 0);
		f.setValue(-5);
		assertEquals(0, f.getValue(), 0);
	}

	@Test
	public void anInactiveFaderIgnoresClicksAndALabelClickRestoresOnlyAnEnabledDefault() {
		final spatium_flocking.Fader f = fader();
		f.setDefaultValue(0.25f);
		f.setValue(0.8f);
		// x = 10 lies on the label. With the default disabled, the click is refused and the value
		// is kept.
		assertFalse(f.mousePressed(10, 10));
		assertEquals(0.8f, f.getValue(), 0);
		f.setDefaultEnabled(true);
		assertTrue(f.mousePressed(10, 10));
		assertEquals(0.25f, f.getValue(), 0);
		f.setActive(false);
		assertFalse(f.mousePressed(115, 10));
		assertEquals(0.25f, f.getValue(), 0);
	}
}
