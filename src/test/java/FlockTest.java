/*
 * Checks that space toggles movement and that frames leave a paused flock exactly where it is. It
 * then checks Dot.run's rules one at a time on single dots: bounce back onto the unit sphere, the
 * speed cap, and friction as a factor on velocity.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PVector;

/** Job 4: run and pause, and the rules of Dot.run. */
public class FlockTest {
	static Sketch sketch;

	@BeforeClass
	public static void start() {
		sketch = Sketch.start();
	}

	/**
	 * Flattens every dot's x, y, z into one array, three entries per dot in list order, so whole
	 * flocks compare in one assertion.
	 */
	static float[] positions() {
		final float[] p = new float[sketch.app.Dots.size() * 3];
		for (int i = 0; i < sketch.app.Dots.size(); i++) {
			final spatium_flocking.Dot dot = (spatium_flocking.Dot) sketch.app.Dots.get(i);
			p[i * 3] = dot.getX();
			p[i * 3 + 1] = dot.getY();
			p[i * 3 + 2] = dot.getZ();
		}
		return p;
	}

	@Test
	public void spaceStartsAndStopsTheFlock() {
		// Two clicks while paused give the flock two dots to move.
		sketch.click(100, 100);
		sketch.click(150, 400);
		final float[] paused = positions();
		sketch.frames(5);
		assertArrayEquals(paused, positions());
		sketch.type(" ");
		assertTrue(sketch.app.movement);
		sketch.frames(5);
		assertFalse(java.util.Arrays.equals(paused, positions()));
		sketch.type(" ");
		assertFalse(sketch.app.movement);
		final float[] stopped = positions();
		sketch.frames(5);
		assertArrayEquals(stopped, positions());
	}

	/**
	 * A delta of 0 means a paused flock must keep its positions bit for bit, not merely stay
	 * close.
	 */
	static void assertArrayEquals(final float[] expected, final float[] actual) {
		org.junit.Assert.assertArrayEquals(expected, actual, 0);
	}

	/** a dot alone in a sketch that isn't started, with every steering weight at 0 */
	static spatium_flocking.Dot lone(final PVector pos) {
		// The sketch never runs frames, so only the test's own calls move the dot. A friction of 1
		// carries velocity over whole from one run to the next.
		final spatium_flocking app = new spatium_flocking();
		final spatium_flocking.Dot dot = app.new Dot(1, pos);
		app.Dots.add(dot);
		dot.setMouseFactor(0);
		dot.setCohesionFactor(0);
		dot.setAlignFactor(0);
		dot.setSeparationFactor(0);
		dot.setFrictionFactor(1);
		return dot;
	}

	@Test
	public void bouncePutsAnOutsideDotOnTheSphereWithItsVelocityReversed() {
		final spatium_flocking.Dot inside = lone(new PVector(0.5f, 0.2f, 0));
		inside.bounce();
		assertEquals(0.5f, inside.getX(), 0);
		assertEquals(0.2f, inside.getY(), 0);

		// (2, 0, 0) lies outside the unit sphere, so bounce pulls it to (1, 0, 0) and negates its
		// velocity. The copy made by get() keeps the old velocity to compare against.
		final spatium_flocking.Dot outside = lone(new PVector(2, 0, 0));
		final PVector vel = ((PVector) Sketch.field(outside, "vel")).get();
		outside.bounce();
		assertEquals(1, outside.getX(), 1e-6f);
		assertEquals(0, outside.getY(), 1e-6f);
		assertEquals(0, outside.getZ(), 1e-6f);
		final PVector reversed = (PVector) Sketch.field(outside, "vel");
		assertEquals(-vel.x, reversed.x, 1e-6f);
		assertEquals(-vel.y, reversed.y, 1e-6f);
		assertEquals(-vel.z, reversed.z, 1e-6f);

		// velocity fader at 0, dot added in a square's corner: it stays on the sphere
		final spatium_flocking.Dot still = lone(new PVector(1, 1, 0));
		// With no speed allowed, the dot is only projected onto the sphere. (1, 1, 0) has length
		// √2, so x and y each become 1/√2 ≈ 0.7071.
		still.setMaxVelocity(0);
		still.run();
		still.run();
		assertEquals(0.7071f, still.getX(), 1e-4f);
		assertEquals(0.7071f, still.getY(), 1e-4f);
	}

	@Test
	public void speedNeverExceedsMaxVelocity() {
		// Mouse factor 1 is the only pull here, and over 20 steps the largest step must reach the
		// 0.05 cap without passing it.
		final spatium_flocking.Dot dot = lone(new PVector(0.9f, 0, 0));
		dot.setMouseFactor(1);
		dot.setMaxVelocity(0.05f);
		float fastest = 0;
		for (int i = 0; i < 20; i++) {
			final PVector before = new PVector(dot.getX(), dot.getY(), dot.getZ());
			dot.run();
			fastest = Math.max(fastest, PVector.dist(before, new PVector(dot.getX(), dot.getY(), dot.getZ())));
		}
		assertEquals(0.05f, fastest, 1e-6f);
	}

	@Test
	public void frictionScalesTheVelocity() {
		// The first run moves the dot off the origin even with no steering, so the dot starts with
		// some velocity. The second step must then be that first step times 0.5.
		final spatium_flocking.Dot dot = lone(new PVector(0, 0, 0));
		dot.setFrictionFactor(0.5f);
		dot.run();
		final PVector first = new PVector(dot.getX(), dot.getY(), dot.getZ());
		assertNotEquals(0, first.mag(), 0);
		dot.run();
		final PVector second = PVector.sub(new PVector(dot.getX(), dot.getY(), dot.getZ()), first);
		assertEquals(first.x * 0.5f, second.x, 1e-6f);
		assertEquals(first.y * 0.5f, second.y, 1e-6f);
		assertEquals(first.z * 0.5f, second.z, 1e-6f);
	}
}
