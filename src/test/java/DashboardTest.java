/*
 * Tests Ortographic's shape queue: queued shapes appear in all four views, each view paints them
 * in depth order along its own axis, and the queue empties once drawn. Pure checks of the sorting,
 * ellipse and Bézier helpers run on an Ortographic whose sketch was never started.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 11: dashboard drawing (class Ortographic). */
public class DashboardTest {
	static Sketch sketch;

	@BeforeClass
	public static void start() {
		sketch = Sketch.start();
	}

	boolean colour(final int x, final int y, final int rgb) {
		return sketch.rgb(x, y) == rgb;
	}

	@Test
	public void queuedElementsAreDrawnInEveryViewInDepthOrderThenCleared() {
		final spatium_flocking.Ortographic o = sketch.app.ortographic;
		// Runs on the animation thread before every draw, so the two disks are queued afresh for
		// each frame.
		sketch.beforeDraw = () -> {
			o._noStroke();
			o._fill(255, 0, 0);
			o._ellipse(0.5f, 0, 0.5f, 0.05f, 0.05f);
			o._fill(0, 0, 255);
			o._ellipse(0.5f, 0.2f, 0.5f, 0.05f, 0.05f);
		};
		Sketch.await("both disks in all four views", () ->
		// top-left, x across and z up: the blue one lies behind in y and paints over the red one
		colour(197, 73, 0x0000ff)
		// top-right, y across and z up
						&& colour(385, 73, 0xff0000) && colour(410, 73, 0x0000ff)
						// bottom-left, x across and y down
						&& colour(197, 385, 0xff0000) && colour(197, 410, 0x0000ff)
						// 3D view, scaled by depth, the blue one in front
						&& colour(435, 335, 0x0000ff));
		// Once nothing is queued, the next drawn frames must lose both disks.
		sketch.beforeDraw = null;
		Sketch.await("an empty queue", () -> !colour(385, 73, 0xff0000) && !colour(197, 73, 0x0000ff));
	}

	@Test
	public void elementsAreOrderedByDepthOnEachAxisKeepingQueueOrderForTies() {
		// An inner Ortographic needs an enclosing sketch, and an unstarted one is enough for these
		// calculations.
		final spatium_flocking.Ortographic o = new spatium_flocking().new Ortographic(10, 10, 250);
		o._ellipse(0.2f, 0.1f, 0.3f, 0.1f, 0.1f);
		o._line(-0.5f, 0.4f, -0.2f, 1, 1, 1);
		o._ellipse(0.2f, -0.3f, 0, 0.1f, 0.1f);
		// The order is ascending depth, with ties kept in queue order. On x the line at −0.5 comes
		// first, then the two ellipses tied at 0.2 as 0, 2. On y, −0.3, 0.1, 0.4 gives 2, 0, 1. On
		// z, −0.2, 0, 0.3 gives 1, 2, 0.
		assertArrayEquals(new int[] { 1, 0, 2 }, (int[]) Sketch.field(o, "_elementOrderX"));
		assertArrayEquals(new int[] { 2, 0, 1 }, (int[]) Sketch.field(o, "_elementOrderY"));
		assertArrayEquals(new int[] { 1, 2, 0 }, (int[]) Sketch.field(o, "_elementOrderZ"));
	}

	@Test
	public void ellipseLerpLiesInTheXyXzOrYzPlane() {
		final spatium_flocking.Ortographic o = new spatium_flocking().new Ortographic(10, 10, 250);
		final float h = spatium_flocking.HALF_PI;
		// Each case moves the centre (1, 2, 3) by 0.5 or 0.25 along a single axis, so the point
		// stays in a plane through the centre parallel to xy, xz or yz.
		assertArrayEquals(new float[] { 1.5f, 2, 3 }, o._ellipseLerp(1, 2, 3, 0.5f, 0.25f, 0, 0, 0, 0), 1e-6f);
		assertArrayEquals(new float[] { 1, 2.25f, 3 }, o._ellipseLerp(1, 2, 3, 0.5f, 0.25f, 0, 0, 0, h), 1e-6f);
		assertArrayEquals(new float[] { 1, 2, 3.25f }, o._ellipseLerp(1, 2, 3, 0.5f, 0.25f, h, 0, 0, h), 1e-6f);
		assertArrayEquals(new float[] { 1, 2, 3.5f }, o._ellipseLerp(1, 2, 3, 0.5f, 0.25f, 0, h, 0, 0), 1e-6f);
		assertArrayEquals(new float[] { 1, 2.25f, 3 }, o._ellipseLerp(1, 2, 3, 0.5f, 0.25f, 0, h, 0, h), 1e-6f);
	}

	@Test
	public void bezierLerpStartsAtP1EndsAtP4AndMeetsTheMidpointRule() {
		final spatium_flocking.Ortographic o = new spatium_flocking().new Ortographic(10, 10, 250);
		final float[] p1 = { 0, 0, 0 }, p2 = { 1, 0, 0 }, p3 = { 1, 1, 0 }, p4 = { 0, 1, 1 };
		assertArrayEquals(p1, o._bezierLerp(p1, p2, p3, p4, 0), 1e-6f);
		assertArrayEquals(p4, o._bezierLerp(p1, p2, p3, p4, 1), 1e-6f);
		// The cubic Bézier at t = 0.5 is (p1 + 3·p2 + 3·p3 + p4) / 8, so x = 6/8, y = 4/8 and z =
		// 1/8.
		assertArrayEquals(new float[] { 0.75f, 0.5f, 0.125f }, o._bezierLerp(p1, p2, p3, p4, 0.5f), 1e-6f);
	}
}
