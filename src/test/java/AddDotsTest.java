/*
 * Checks that clicks on a paused sketch add dots in the plane of the clicked view, that each new
 * dot takes the current cohesion fader value, and that the flock stops growing at sixteen.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 3: add dots while paused. */
public class AddDotsTest {
	static Sketch sketch;

	@BeforeClass
	public static void start() {
		sketch = Sketch.start();
	}

	static void assertDot(final int i, final float x, final float y, final float z) {
		final spatium_flocking.Dot dot = (spatium_flocking.Dot) sketch.app.Dots.get(i);
		assertEquals(x, dot.getX(), 1e-6f);
		assertEquals(y, dot.getY(), 1e-6f);
		assertEquals(z, dot.getZ(), 1e-6f);
	}

	@Test
	public void clicksAddDotsInTheClickedViewsPlaneUpToSixteen() {
		sketch.app.cohesionFactor.setValue(0.3f);
		// Each view maps 125 px to one unit from its square's centre. For example, 197 − 135 = 62
		// px gives 0.496, and 410 − 385 = 25 px gives 0.2.
		sketch.click(197, 73);
		sketch.click(197, 410);
		sketch.click(410, 73);
		assertEquals(3, sketch.app.Dots.size());
		// top-left: x across, z up
		assertDot(0, 0.496f, 0, 0.496f);
		// bottom-left: x across, y down
		assertDot(1, 0.496f, 0.2f, 0);
		// top-right: y across, z up
		assertDot(2, 0, 0.2f, 0.496f);
		assertEquals(0.3f, ((spatium_flocking.Dot) sketch.app.Dots.get(2)).getCohesionFactor(), 0);
		// 3 + 14 = 17 clicks in all, so the last one has to be refused for the count to stay at
		// 16.
		for (int i = 0; i < 14; i++) {
			sketch.click(100 + i, 100);
		}
		assertEquals(16, sketch.app.Dots.size());
		assertEquals(16, sketch.app.lastAz.length);
	}
}
