package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * E3 (line, ray and segment at an angle to a selected linear), E2 (polygon from selected points)
 * and T4 (point lists), in an editor pad shown as GeometryPadEditor shows it.
 */
public class DependencyJobsTest {

	private GeometryPad pad;
	private GeoDiagram d;
	private JFrame frame;

	@Before
	public void showEditor() throws Exception {
		onEdt(() -> {
			pad = new GeometryPad(true, true);
			d = pad.getDiagram();
			frame = new JFrame();
			frame.add(pad);
			frame.setSize(900, 700);
			frame.setVisible(true);
			pad.getModebar().setSelectedButton(GeoToolbar.MOVE_SELECTED);
		});
	}

	@After
	public void closeEditor() throws Exception {
		onEdt(() -> frame.dispose());
	}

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

			drag(base.getPoint2(), -20, 160);
			assertEquals(new Point2D.Double(200, 300), base.getPoint2().getLocation());
			assertAtAngle(Math.PI, base, line);

			GeoPoint a = line.getPoint1();
			Point2D.Double to = new Point2D.Double(a.getX() + 30, a.getY() - 10);
			drag(a, 30, -10);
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
			assertEquals("180", field.getText().replaceAll("\\.0*$", ""));
			field.setText("90");
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			assertAtAngle(Math.PI / 2, base, line);

			d.sendActionCommand(GeoMenuBar.UNDO);
			assertAtAngle(Math.PI, base, line);
			d.sendActionCommand(GeoMenuBar.REDO);
			assertAtAngle(Math.PI / 2, base, line);

			GeoPoint b = line.getPoint2();
			drag(b, 20, 35);
			assertAtAngle(Math.PI / 2, base, line);

			List<GeoElement> originals = List.of(base.getPoint1(), base.getPoint2(), base, line.getPoint1(), b, line);
			d.deselectAll();
			d.selected.addAll(originals);
			d.sendActionCommand(GeoMenuBar.COPY);
			d.sendActionCommand(GeoMenuBar.PASTE);
			assertEquals(originals.size(), d.selected.size());
			GeoSegment baseCopy = null;
			GeoLine lineCopy = null;
			for (Object o : d.selected) {
				if (o instanceof GeoSegment) baseCopy = (GeoSegment) o;
				if (o instanceof GeoLine) lineCopy = (GeoLine) o;
			}
			assertTrue(lineCopy.isAngled());
			assertEquals(baseCopy, ((PointLinearAngleDependency) lineCopy.getPoint1().getDependency()).getDefiner());
			double dx = baseCopy.getPoint1().getX() - base.getPoint1().getX();
			assertEquals(line.getPoint1().getX() + dx, lineCopy.getPoint1().getX(), 1e-6);
			assertEquals(line.getPoint2().getX() + dx, lineCopy.getPoint2().getX(), 1e-6);
			drag(lineCopy.getPoint2(), -30, 0);
			assertAtAngle(Math.PI / 2, baseCopy, lineCopy);
		});
	}

	/** E2: a polygon made from selected points moves with its points and can be deleted */
	@Test
	public void e2PolygonFromSelectedPointsMovesWithThemAndDeletes() throws Exception {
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
			assertEquals(new Point2D.Double(300, 180), polygon.getVertices().get(1));
			assertTrue(polygon.contains(new Point2D.Double(280, 180)));

			d.selectImmediate(polygon, null);
			d.sendActionCommand(GeoToolbar.DELETE);
			assertFalse(d.isElement(polygon));
			assertTrue(d.isElement(q));
		});
	}

	/** T4: getPointLists lists the points on a line in order */
	@Test
	public void t4PointListsNameThePointsOnALine() throws Exception {
		onEdt(() -> {
			d.sendActionCommand(GeoMenuBar.TOGGLE_POINT_LABEL);
			pad.getModebar().setSelectedButton(GeoToolbar.ADD_LINE_SELECTED);
			mouseDrag(100, 100, 300, 100);
			pad.getModebar().setSelectedButton(GeoToolbar.ADD_POINT_SELECTED);
			mouse(MouseEvent.MOUSE_PRESSED, 200, 100, InputEvent.BUTTON1_DOWN_MASK);
			mouse(MouseEvent.MOUSE_RELEASED, 200, 100, 0);
			assertEquals("[LINE: ACB]", pad.getPointLists().toString());
		});
	}

	private GeoSegment segment(double x1, double y1, double x2, double y2) {
		d.selectImmediate(d.getOrCreatePointAt(new Point2D.Double(x1, y1)), null);
		d.addToSelected(d.getOrCreatePointAt(new Point2D.Double(x2, y2)));
		d.sendActionCommand(GeoToolbar.CREATE_SEGMENT);
		return (GeoSegment) newest("geo_segment");
	}

	private GeoElement newest(String type) {
		GeoElement found = null;
		for (GeoElement e : d.getAllElements())
			if (e.getType().equals(type)) found = e;
		return found;
	}

	/** The linear makes the given angle (mod pi) with the base, seen through its points' current locations. */
	private static void assertAtAngle(double angle, GeoLinear base, GeoLinear linear) {
		assertEquals(0, Math.sin(linear.getAngle() - base.getAngle() - angle), 1e-9);
	}

	/** Drags a point alone by (dx, dy) with the move tool, as a user does. */
	private void drag(GeoPoint point, int dx, int dy) {
		d.deselectAll();
		int x = (int) Math.round(point.getX());
		int y = (int) Math.round(point.getY());
		mouseDrag(x, y, x + dx, y + dy);
	}

	/** A press, drag and release, with the screen painted in between as it is for a user. */
	private void mouseDrag(int x1, int y1, int x2, int y2) {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, InputEvent.BUTTON1_DOWN_MASK);
		d.paintImmediately(d.getVisibleRect());
		mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, InputEvent.BUTTON1_DOWN_MASK);
		d.paintImmediately(d.getVisibleRect());
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 0);
	}

	private void mouse(int id, int x, int y, int modifiers) {
		d.dispatchEvent(new MouseEvent(d, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** The text field that follows the label with the given text. */
	private static JTextField fieldAfter(Container c, String label) {
		List<Component> all = new ArrayList<Component>();
		collect(c, all);
		for (int i = 0; i < all.size() - 1; i++)
			if (all.get(i) instanceof JLabel && label.equals(((JLabel) all.get(i)).getText()))
				return (JTextField) all.get(i + 1);
		throw new AssertionError("no field " + label);
	}

	private static void collect(Container c, List<Component> all) {
		for (Component k : c.getComponents()) {
			all.add(k);
			if (k instanceof Container) collect((Container) k, all);
		}
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}
}
