/*
 * Checks the window size and title, that the sketch opens paused with the menu closed, the font
 * size, and the drawn layout of the four views.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 1: start. */
public class StartTest {
	static Sketch sketch;

	@BeforeClass
	public static void start() {
		sketch = Sketch.start();
	}

	@Test
	public void opensPausedWithFourViewsAndTheShippedFont() {
		final spatium_flocking app = sketch.app;
		assertEquals(520, app.width);
		assertEquals(520, app.height);
		assertEquals("spatium · flocking", app.frame.getTitle());
		assertFalse(app.movement);
		assertFalse(app.menu);
		assertEquals(11, app.font.getSize());
		// Red levels tell the regions apart, and 135 and 385 are the squares' centres.
		Sketch.await("the views", () ->
		// margin, then the three squares' corners outside their unit-sphere disks
		sketch.red(5, 5) == 22 && sketch.red(12, 12) == 48 && sketch.red(12, 507) == 48 && sketch.red(507, 12) == 48
		// the disks' insides, away from the guide circles
						&& sketch.red(135 + 110, 135 + 30) == 22 && sketch.red(385 + 110, 135 + 30) == 22
		// the 3D box: floor and right wall filled, nothing left of the back wall
						&& sketch.red(385, 505) == 48 && sketch.red(505, 385) == 48 && sketch.red(280, 385) == 22);
		assertTrue(app.frameCount > 2);
	}
}
