package pa3k;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * What Log paints, where, and for how long.
 */
class LogTest {

	/** Paints Log's shapes as Robocode does, y pointing up, and returns the colour at a field point. */
	private static int[] paint(double... points) {
		// Field y points up, so a field point (x, y) sits on image row 200 - y; the flip below
		// draws it there.
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.translate(0, 200);
		g.scale(1, -1);
		g.setStroke(new BasicStroke(3));
		Log.onPaint(g);
		int[] colours = new int[points.length / 2];
		for (int i = 0; i < colours.length; i++) {
			colours[i] = image.getRGB((int) points[2 * i], 200 - (int) points[2 * i + 1]);
		}
		return colours;
	}

	@Test
	void paintsClockwiseFromNorthForItsTurnsOnly() {
		Log.nextTurn();
		// Heading 0.5 clockwise from north on a 50 px arc around (100, 100) is (124, 144).
		Log.paintArc(3, new Position(100, 100), 0, 1, 50, Color.RED, 1);
		Log.paintLine(4, new Position(0, 20), new Position(199, 20), Color.BLUE, 1);
		int red = Color.RED.getRGB();
		int[] seen = paint(124, 144, 76, 144, 100, 20);
		assertEquals(red, seen[0]);
		// (76, 144) mirrors the arc's point west of north, outside a clockwise sweep from 0 to 1.
		assertNotEquals(red, seen[1]);
		assertNotEquals(Color.BLUE.getRGB(), seen[2]);

		// Still painted one turn later, gone after the second.
		Log.nextTurn();
		assertEquals(red, paint(124, 144)[0]);
		Log.nextTurn();
		assertNotEquals(red, paint(124, 144)[0]);
	}

}
