/*
 * Checks that the pointer lights the square under it and the matching face of the 3D box, and how
 * mousePosition maps grid points to zones.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 2: zone highlight. */
public class ZoneTest {
	static Sketch sketch;

	@BeforeClass
	public static void start() {
		sketch = Sketch.start();
	}

	/** lit squares, in zone order: top-left, bottom-left, top-right, then the 3D box's back wall, floor, right wall */
	static String lit() {
		final int[][] points = { { 12, 12 }, { 12, 507 }, { 507, 12 }, { 330, 330 }, { 385, 505 }, { 505, 385 } };
		String lit = "";
		for (final int[] p : points) {
			lit += sketch.red(p[0], p[1]) > 80 ? "1" : "0";
		}
		return lit;
	}

	static void expectLit(final String expected) {
		Sketch.await("lit " + expected + ", was " + lit(), () -> lit().equals(expected));
	}

	@Test
	public void thePointerLightsTheSquareUnderItAndTheMatchingFace() {
		sketch.move(100, 100);
		expectLit("100100");
		sketch.move(100, 400);
		expectLit("010010");
		sketch.move(400, 100);
		expectLit("001001");
		// 515, 515 lies in the margin outside the 10..509 grid, so nothing is lit.
		sketch.move(515, 515);
		expectLit("000000");
	}

	@Test
	public void mousePositionGivesZonesZeroToThreeAndMinusOneOffTheGrid() {
		final spatium_flocking.Ortographic o = sketch.app.ortographic;
		// Zones are 250 px squares starting at 10. x and y both below 260 give 0, only y from 260
		// gives 1, only x from 260 gives 2, and both give 3.
		assertEquals(0, o.mousePosition(10, 10));
		assertEquals(0, o.mousePosition(259, 259));
		assertEquals(1, o.mousePosition(10, 260));
		assertEquals(2, o.mousePosition(260, 10));
		assertEquals(3, o.mousePosition(509, 509));
		assertEquals(-1, o.mousePosition(9, 100));
		assertEquals(-1, o.mousePosition(100, 5));
		assertEquals(-1, o.mousePosition(510, 100));
		assertEquals(-1, o.mousePosition(100, 515));
	}
}
