/*
 * Checks that, while running, clicks and drags set every dot's private mouse target, mapped
 * through the view where the press began.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PVector;

/** Job 5: steer. */
public class SteerTest {
	static Sketch sketch;

	@BeforeClass
	public static void start() {
		sketch = Sketch.start();
	}

	static void assertTargets(final float x, final float y, final float z) {
		for (final Object dot : sketch.app.Dots) {
			final PVector target = (PVector) Sketch.field(dot, "mouse");
			assertEquals(x, target.x, 1e-6f);
			assertEquals(y, target.y, 1e-6f);
			assertEquals(z, target.z, 1e-6f);
		}
	}

	@Test
	public void whileRunningClicksAndDragsMoveEveryDotsTarget() {
		sketch.click(100, 100);
		sketch.click(100, 400);
		sketch.type(" ");
		// a click in the top-left view
		sketch.click(197, 73);
		assertEquals(2, sketch.app.Dots.size());
		assertTargets(0.496f, 0, 0.496f);
		// a drag started in the bottom-left view keeps its mapping across the top-left square
		sketch.drag(135, 410, 197, 100);
		assertTargets(0.496f, -2.28f, 0);
		// and one started in the top-right view
		sketch.drag(385, 135, 410, 73);
		assertTargets(0, 0.2f, 0.496f);
	}
}
