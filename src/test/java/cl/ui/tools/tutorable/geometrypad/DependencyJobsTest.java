package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * E3 (line, ray and segment at an angle to a selected linear; polygon from selected points, its label;
 * angles from three points, highlighted by name), E2 (a point on a hint area), in an editor pad shown
 * as GeometryPadEditor shows it.
 */
public class DependencyJobsTest extends EditorFixture {

	/** E3: the line button on a selected segment makes a parallel line that follows the segment and keeps its angle when dragged; so do ray and segment */
	@Test
	public void e3AngledLineFollowsItsBaseAndKeepsTheAngle() throws Exception {
		onEdt(() -> {
			GeoSegment base = segment(100, 200, 220, 140);
			d.selectImmediate(base, null);
			d.sendActionCommand(GeoToolbar.CREATE_LINE);
			GeoLine line = (GeoLine) newest("geo_line");
			assertTrue(line.isAngled());
			assertAtAngle(Math.PI, base, line);

			// Point2 starts at (220, 140), so this drag moves it by (-20, 160) to (200, 300), and
			// the line has to turn with the segment.
			drag(base.getPoint2(), -20, 160);
			assertEquals(new Point2D.Double(200, 300), base.getPoint2().getLocation());
			assertAtAngle(Math.PI, base, line);

			GeoPoint a = line.getPoint1();
			Point2D.Double to = new Point2D.Double(a.getX() + 30, a.getY() - 10);
			drag(a, 30, -10);
			// The drag starts from the rounded location, but the point moves by the exact offset,
			// so it lands at its own location plus (30, -10).
			assertEquals(0, to.distance(a.getLocation()), 1e-9);
			assertAtAngle(Math.PI, base, line);

			d.selectImmediate(base, null);
			d.sendActionCommand(GeoToolbar.CREATE_RAY);
			assertAtAngle(Math.PI, base, (GeoLinear) newest("geo_ray"));
			d.selectImmediate(base, null);
			d.sendActionCommand(GeoToolbar.CREATE_SEGMENT);
			assertAtAngle(Math.PI, base, (GeoLinear) newest("geo_segment"));
		});
	}

	/** E18/E5/E6 on an angled line: "Angle with line" turns it, for both of its points; undo, redo and copy keep the angle */
	@Test
	public void angleWithLineEditHoldsForBothPointsThroughUndoRedoAndCopy() throws Exception {
		onEdt(() -> {
			GeoSegment base = segment(100, 200, 220, 140);
			d.selectImmediate(base, null);
			d.sendActionCommand(GeoToolbar.CREATE_LINE);
			GeoLine line = (GeoLine) newest("geo_line");
			d.selectImmediate(line, null);
			d.updateElements();
			JTextField field = fieldAfter(pad.getInformationPanel(), "Angle with line: ");
			// Strips a trailing point and zeros, so "180.0" and "180" both compare as "180".
			assertEquals("180", field.getText().replaceAll("\\.0*$", ""));
			field.setText("90");
			// Enter goes to the field as a key release; the check below shows it applies the typed
			// angle.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			assertAtAngle(Math.PI / 2, base, line);

			d.sendActionCommand(GeoMenuBar.UNDO);
			assertAtAngle(Math.PI, base, line);
			d.sendActionCommand(GeoMenuBar.REDO);
			assertAtAngle(Math.PI / 2, base, line);

			GeoPoint b = line.getPoint2();
			drag(b, 20, 35);
			assertAtAngle(Math.PI / 2, base, line);

			// The base and both of its points are copied with the line, so that the pasted line
			// can depend on the pasted base, as checked below.
			List<GeoElement> originals = List.of(base.getPoint1(), base.getPoint2(), base, line.getPoint1(), b, line);
			d.deselectAll();
			d.selected.addAll(originals);
			d.sendActionCommand(GeoMenuBar.COPY);
			d.sendActionCommand(GeoMenuBar.PASTE);
			// After pasting, only the copies are selected, one for each original.
			assertEquals(originals.size(), d.selected.size());
			GeoSegment baseCopy = null;
			GeoLine lineCopy = null;
			for (Object o : d.selected) {
				if (o instanceof GeoSegment) baseCopy = (GeoSegment) o;
				if (o instanceof GeoLine) lineCopy = (GeoLine) o;
			}
			assertTrue(lineCopy.isAngled());
			assertEquals(baseCopy, ((PointLinearAngleDependency) lineCopy.getPoint1().getDependency()).getDefiner());
			// The paste shifts every copy by one offset, so the line's points keep their place
			// relative to the base.
			double dx = baseCopy.getPoint1().getX() - base.getPoint1().getX();
			assertEquals(line.getPoint1().getX() + dx, lineCopy.getPoint1().getX(), 1e-6);
			assertEquals(line.getPoint2().getX() + dx, lineCopy.getPoint2().getX(), 1e-6);
			drag(lineCopy.getPoint2(), -30, 0);
			assertAtAngle(Math.PI / 2, baseCopy, lineCopy);
		});
	}

	/** E3: a polygon made from selected points moves with its points and can be deleted */
	@Test
	public void e3PolygonFromSelectedPointsMovesWithThemAndDeletes() throws Exception {
		onEdt(() -> {
			GeoPoint p = d.getOrCreatePointAt(new Point2D.Double(100, 100));
			GeoPoint q = d.getOrCreatePointAt(new Point2D.Double(250, 120));
			GeoPoint r = d.getOrCreatePointAt(new Point2D.Double(160, 260));
			d.selectImmediate(p, null);
			d.addToSelected(q);
			d.addToSelected(r);
			d.sendActionCommand(GeoToolbar.CREATE_POLYGON);
			GeoPolygon polygon = (GeoPolygon) newest("geo_polygon");
			assertEquals(List.of(p, q, r), ((PolygonDependency) polygon.getDependency()).getPoints());

			drag(q, 50, 60);
			// Vertex 1 is q, because the polygon keeps the selection order p, q, r; (250, 120)
			// moved by (50, 60) gives (300, 180).
			assertEquals(new Point2D.Double(300, 180), polygon.getVertices().get(1));
			assertTrue(polygon.contains(new Point2D.Double(280, 180)));

			// its label, dragged out beside edge qr (a label follows the drag one event behind), comes back straight toward that edge
			d.selectImmediate(polygon, null);
			d.sendActionCommand(GeoToolbar.CREATE_LABEL);
			GeoLabel label = (GeoLabel) newest("geo_label");
			d.deselectAll();
			Point2D.Double from = (Point2D.Double) label.getLocation().clone();
			// The press goes to the pixel nearest the label, and the offset from that pixel is
			// kept in the expected drop place.
			int x = (int) Math.round(from.x), y = (int) Math.round(from.y);
			mouse(d, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK);
			mouse(d, MouseEvent.MOUSE_DRAGGED, 200, 300, InputEvent.BUTTON1_DOWN_MASK);
			mouse(d, MouseEvent.MOUSE_DRAGGED, 200, 300, InputEvent.BUTTON1_DOWN_MASK);
			mouse(d, MouseEvent.MOUSE_RELEASED, 200, 300, 0);
			Point2D.Double dropped = new Point2D.Double(200 + from.x - x, 300 + from.y - y), at = label.getLocation();
			// A zero dot product with the direction of qr means the label moved back at a right
			// angle to that edge.
			assertEquals(0, (at.x - dropped.x) * (r.getX() - q.getX()) + (at.y - dropped.y) * (r.getY() - q.getY()), 1e-6);
			// More than 5 pixels, so the label really moved after the drop rather than staying
			// where it was left.
			assertTrue(at.distance(dropped) > 5);

			d.selectImmediate(polygon, null);
			d.sendActionCommand(GeoToolbar.DELETE);
			// Deleting the polygon leaves the points that define it.
			assertFalse(d.isElement(polygon));
			assertTrue(d.isElement(q));
		});
	}

	/** E2: a point clicked on the right edge of a hint area stays where it was clicked */
	@Test
	public void e2PointOnAHintAreaEdgeStaysWhereClicked() throws Exception {
		draw(GeoToolbar.ADD_HINT_AREA_SELECTED, 40, 300, 90, 360);
		// x = 90 is the right edge of the hint area drawn from (40, 300) to (90, 360).
		draw(GeoToolbar.ADD_POINT_SELECTED, 90, 330, 90, 330);
		assertEquals(new Point2D.Double(90, 330), ((GeoPoint) newest("geo_point")).getLocation());
	}

	/** E3 angles from three points, highlighted by name as the tutor does (T2), get their legs, also where a leg's point lies near the vertex beside a highlighted angle */
	@Test
	public void threePointAnglesHighlightedByNameGetTheirLegs() throws Exception {
		onEdt(() -> {
			d.sendActionCommand(GeoMenuBar.TOGGLE_POINT_LABEL);
			segment(200, 200, 208, 200);
			segment(208, 200, 100, 150);
			segment(200, 200, 400, 150);
			segment(200, 200, 400, 250);
			// The vertex is the middle place; in the first angle the vertex (208, 200) has a leg
			// point only 8 pixels away at (200, 200).
			GeoAngle[] angles = { angle(200, 200, 208, 200, 100, 150), angle(400, 150, 200, 200, 208, 200), angle(208, 200, 200, 200, 400, 250) };
			d.sendActionCommand(GeoToolbar.HIGHLIGHT_SELECTED);
			GeoElement.setStudentHighlightColor(null); // as at the tutor's start, before any student selection shows
			for (GeoAngle a : angles) {
				String name = "";
				// The name reads the three definers from last to first, with the vertex still in
				// the middle.
				for (int i = 2; i >= 0; i--)
					name += ((GeoElement) a.getDependency().getDefiners().get(i)).getName();
				pad.highlightBySelectedText("Angle " + name, null);
				assertTrue(name, a.hasLegHighlights());
				assertEquals(GeoElement.STUDENT_HIGHLIGHTED_COLOR, a.getHighlightColor());
			}
		});
	}

	private GeoSegment segment(double x1, double y1, double x2, double y2) {
		d.selectImmediate(d.getOrCreatePointAt(new Point2D.Double(x1, y1)), null);
		d.addToSelected(d.getOrCreatePointAt(new Point2D.Double(x2, y2)));
		d.sendActionCommand(GeoToolbar.CREATE_SEGMENT);
		return (GeoSegment) newest("geo_segment");
	}

	/** The angle made with the button bar from the points at the given places, the vertex in the middle */
	private GeoAngle angle(double x1, double y1, double x2, double y2, double x3, double y3) {
		select(d.getOrCreatePointAt(new Point2D.Double(x1, y1)), d.getOrCreatePointAt(new Point2D.Double(x2, y2)),
				d.getOrCreatePointAt(new Point2D.Double(x3, y3)));
		d.sendActionCommand(GeoToolbar.CREATE_ANGLE);
		return (GeoAngle) newest("geo_angle");
	}

	/** The linear makes the given angle (mod pi) with the base, seen through its points' current locations. */
	private static void assertAtAngle(double angle, GeoLinear base, GeoLinear linear) {
		// The sine is zero only when the angles differ by a multiple of pi, so a linear pointing
		// either way along the same direction passes.
		assertEquals(0, Math.sin(linear.getAngle() - base.getAngle() - angle), 1e-9);
	}

	/** Drags a point alone by (dx, dy) with the move tool, as a user does. */
	private void drag(GeoPoint point, int dx, int dy) {
		d.deselectAll();
		// Mouse events take whole pixels, so the press is at the rounded location.
		int x = (int) Math.round(point.getX());
		int y = (int) Math.round(point.getY());
		drag(d, x, y, x + dx, y + dy);
	}
}
