package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * E14 and E15 (names and label checks) in the editor, and the angle, intersection and
 * naming rules of Utilities they rest on.
 */
public class NamesAndGeometryTest {

	private GeometryPad pad;
	private GeoDiagram d;
	private JFrame frame;

	@Before
	public void openEditor() throws Exception {
		onEdt(() -> {
			pad = new GeometryPad(true, true);
			frame = new JFrame();
			frame.add(pad);
			frame.setSize(900, 700);
			frame.setVisible(true);
			d = pad.getDiagram();
		});
	}

	@After
	public void closeEditor() throws Exception {
		onEdt(frame::dispose);
	}

	@Test
	public void e14AutomaticallyNamedElementsReadBackByTheirNames() throws Exception {
		onEdt(() -> d.sendActionCommand(GeoMenuBar.TOGGLE_POINT_LABEL));
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 100, 300, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 300, 100, 300, 300);
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 500, 400, 560, 400);
		draw(GeoToolbar.ADD_ARC_SELECTED, 500, 100, 600, 100);
		onEdt(() -> d.sendActionCommand(GeoMenuBar.AUTO_NAME_ELEMENTS));

		List<String> names = new ArrayList<String>();
		for (GeoElement e : d.getAllElements())
			if (!(e instanceof GeoLabel)) names.add(e.getName());
		assertEquals(List.of("A", "B", "SegmentAB", "C", "SegmentBC", "D", "E", "CircleD", "F", "G", "ArcFG"), names);
		for (String name : List.of("SegmentAB", "CircleD", "ArcFG")) {
			GeoElement e = d.getElementByName(name);
			assertEquals(List.of(e), d.getElementsByPointsNameWithType(Utilities.getNameInterpretationOf(list(e), true)));
		}
	}

	@Test
	public void e15LabelsCheckedAttachedAndTurnedIntoNames() throws Exception {
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 100, 300, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 300, 100, 200, 250);
		GeoLabel[] free = new GeoLabel[3];
		onEdt(() -> {
			free[0] = new GeoLabel(new Point2D.Double(85, 90), "A", d);
			free[1] = new GeoLabel(new Point2D.Double(310, 95), "B", d);
			free[2] = new GeoLabel(new Point2D.Double(600, 600), "note", d);
			for (GeoLabel l : free) d.addElement(l);
		});
		GeoPoint a = pointAt(100, 100), b = pointAt(300, 100), c = pointAt(200, 250);

		String check = answerDialog(() -> d.sendActionCommand(GeoMenuBar.CHECK_NONLABELED_POINTS));
		assertTrue(check, check.endsWith("\n" + a.getName() + "\n" + b.getName() + "\n" + c.getName()));

		String attached = answerDialog(() -> d.sendActionCommand(GeoMenuBar.ATTACH_LABELS_TO_POINTS));
		assertTrue(attached, attached.endsWith("Labels attached: 2"));
		assertEquals("A", a.getAttachedLabel().getLabel());
		assertEquals(new Point2D.Double(-15, -10), a.getAttachedLabel().getOffset());
		assertEquals("B", b.getAttachedLabel().getLabel());
		assertFalse(d.isElement(free[0]));
		assertTrue(d.isElement(free[2]));
		assertEquals(List.of(c), Utilities.getAllNonLabeledVisiblePoints(d));

		String renamed = answerDialog(() -> d.sendActionCommand(GeoMenuBar.POINT_LABELS_TO_NAMELABELS));
		assertTrue(renamed, renamed.endsWith("Points renamed: 2"));
		assertEquals("A", a.getName());
		assertEquals("B", b.getName());
		assertTrue(a.getAttachedLabel() instanceof GeoNameLabel);
		assertEquals(new Point2D.Double(-15, -10), a.getAttachedLabel().getOffset());
	}

	@Test
	public void createdIntersectionPointsStayOnTheCrossingWhenDragged() throws Exception {
		draw(GeoToolbar.ADD_LINE_SELECTED, 100, 100, 100, 300);
		draw(GeoToolbar.ADD_LINE_SELECTED, 50, 200, 250, 250);
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 180, 220, 240, 220);
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 260, 220, 320, 220);
		// two half circles crossing once: above the first and to the left of the second's center
		draw(GeoToolbar.ADD_ARC_SELECTED, 520, 300, 620, 300);
		draw(GeoToolbar.ADD_ARC_SELECTED, 600, 350, 600, 250);
		List<GeoElement> lines = ofType("geo_line"), circles = ofType("geo_circle"), arcs = ofType("geo_arc");
		GeoPoint lineLine = createPointOn(lines.get(0), lines.get(1));
		GeoPoint lineCircle = createPointOn(lines.get(1), circles.get(0));
		GeoPoint circleCircle = createPointOn(circles.get(0), circles.get(1));
		GeoPoint arcArc = createPointOn(arcs.get(0), arcs.get(1));
		assertEquals(new Point2D.Double(100, 212.5), lineLine.getLocation());
		assertEquals(585, arcArc.getX(), 1e-9);
		assertTrue(arcArc.getY() < 300);

		drag(250, 250, 250, 270);
		drag(260, 220, 250, 240);
		drag(600, 350, 605, 355);
		for (GeoPoint p : List.of(lineLine, lineCircle, circleCircle, arcArc))
			for (Object on : p.getDependency().getDefiners())
				assertTrue(p.getName() + " on " + on, ((GeoElement) on).contains(p.getLocation()));
		assertTrue(Utilities.getAllValidNonInvisiblePoints(lines.get(0)).contains(lineLine));

		// lines made parallel cross nowhere; working that out asks for their points, which must not ask again
		drag(250, 270, 50, 400);
		assertTrue(Double.isNaN(lineLine.getX()));
		assertFalse(Utilities.getAllValidNonInvisiblePoints(lines.get(0)).contains(lineLine));
	}

	@Test
	public void automaticIntersectionPointsOnlyWhereDrawnElementsCross() throws Exception {
		onEdt(() -> pad.setAutoIntersectingPointsMode(true));
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 100, 300, 300);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 300, 300, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 400, 100, 500, 150);
		GeoPoint crossing = pointAt(200, 200);
		assertEquals(0, crossing.getLocation().distance(200, 200), 1e-9);
		assertEquals(7, ofType("geo_point").size());
		List<GeoElement> segments = ofType("geo_segment");
		assertEquals(0, Utilities.calcIntersectionPoints(segments.get(0), segments.get(0)).length);
		assertEquals(0, Utilities.calcIntersectionPoints(segments.get(0), segments.get(2)).length);
	}

	@Test
	public void arcMeasuresRunCounterClockwiseFromTheSecondPointToTheFirst() throws Exception {
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 200, 200, 260, 200);
		draw(GeoToolbar.ADD_POINT_SELECTED, 200, 140, 200, 140);
		GeoCircle circle = (GeoCircle) ofType("geo_circle").get(0);
		GeoPoint right = circle.getEdgePoint(), top = pointAt(200, 140);
		assertEquals(Math.PI / 2, Utilities.calcAngleFrom(top, right, circle.getCenter()), 1e-9);
		assertEquals(3 * Math.PI / 2, Utilities.calcAngleFrom(right, top, circle.getCenter()), 1e-9);
		assertEquals(0, Utilities.calcAngleFrom(top, top, circle.getCenter()), 0);
		assertEquals(List.of(right, top), Utilities.getAllValidNonInvisiblePoints(circle));
		assertEquals(List.of(right, top), Utilities.orderPointsByCCW(list(top, right), circle.getCenter().getLocation()));

		onEdt(() -> {
			d.deselectAll();
			d.addToSelected(top);
			d.addToSelected(right);
			d.sendActionCommand(GeoToolbar.CREATE_ARC);
		});
		GeoArc arc = (GeoArc) ofType("geo_arc").get(0);
		assertEquals(Math.PI / 2, arc.getMeasure(), 1e-9);
		assertEquals(circle.getCenter().getLocation().distance(arc.getCenter().getLocation()), 0, 1e-9);
		assertTrue(arc.contains(new Point2D.Double(200 + 60 * Math.cos(Math.PI / 4), 200 - 60 * Math.sin(Math.PI / 4))));
		assertFalse(arc.contains(new Point2D.Double(140, 200)));
	}

	@Test
	public void selectionNamesForAnglesAndFiguresReadBack() throws Exception {
		onEdt(() -> d.sendActionCommand(GeoMenuBar.TOGGLE_POINT_LABEL));
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 100, 300, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 300, 100, 200, 250);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 200, 250, 100, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 400, 100, 500, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 500, 100, 600, 100);
		onEdt(() -> d.sendActionCommand(GeoMenuBar.AUTO_NAME_ELEMENTS));
		GeoElement ab = d.getElementByName("SegmentAB"), bc = d.getElementByName("SegmentBC");
		GeoElement ac = d.getElementByName("SegmentAC"), de = d.getElementByName("SegmentDE");
		GeoElement ef = d.getElementByName("SegmentEF");
		assertNotNull(ac);

		assertEquals("Angle ABC", Utilities.getNameInterpretationOf(list(ab, bc), true));
		assertEquals("ABC", Utilities.getNameInterpretationOf(list(ab, bc, null), false));
		assertEquals("Segment AB, Segment BC", Utilities.getNameInterpretationOf(list(ab, bc), true, true));
		assertEquals(List.of(ab, bc), d.getElementsByPointsNameWithType("Angle ABC", true));

		assertEquals("Triangle ABC", Utilities.getNameInterpretationOf(list(bc, ac, ab), true));
		assertEquals(List.of(ab, bc, ac), d.getElementsByPointsNameWithType("Triangle ABC"));

		// collinear segments make no angle
		assertFalse(Utilities.definesAngle(list(de, ef)));
		assertEquals("Segment DE, Segment EF", Utilities.getNameInterpretationOf(list(de, ef), true));
		assertEquals(List.of(de, ef), d.getElementsByPointsNameWithType("Segment DE, Segment EF"));
	}

	@Test
	public void subelementsMadeForSelectingAreNamedOnceEach() throws Exception {
		onEdt(() -> {
			d.sendActionCommand(GeoMenuBar.TOGGLE_POINT_LABEL);
			pad.setAutoIntersectingPointsMode(true);
		});
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 200, 200, 260, 200);
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 280, 200, 340, 200);
		onEdt(d::editToHighlightMode);
		// both circles have arcs between their two crossings
		List<String> names = new ArrayList<String>();
		for (GeoElement e : d.getAllElements())
			names.add(e.getName().toLowerCase());
		assertEquals(names.size(), new java.util.HashSet<String>(names).size());
		assertEquals(12, ofType("geo_arc").size());
		assertTrue(names.toString(), names.contains("arcef") && names.contains("arcfe"));
	}

	private GeoPoint createPointOn(GeoElement first, GeoElement second) throws Exception {
		onEdt(() -> {
			d.deselectAll();
			d.addToSelected(first);
			d.addToSelected(second);
			d.sendActionCommand(GeoToolbar.CREATE_POINT);
		});
		List<GeoElement> points = ofType("geo_point");
		GeoPoint p = (GeoPoint) points.get(points.size() - 1);
		assertTrue(first.contains(p.getLocation()) && second.contains(p.getLocation()));
		return p;
	}

	/** Draws with a mode of the mode bar, pressing at one place and releasing at another. */
	private void draw(String mode, int x1, int y1, int x2, int y2) throws Exception {
		onEdt(() -> {
			GeoToolbar.buttonMap.get(mode).doClick();
			drag(d, x1, y1, x2, y2);
			d.deselectAll();
		});
	}

	/** Drags with the move mode. */
	private void drag(int x1, int y1, int x2, int y2) throws Exception {
		draw(GeoToolbar.MOVE_SELECTED, x1, y1, x2, y2);
	}

	/** Runs an action that shows a message and returns the message, pressing OK as the user would. */
	private String answerDialog(Runnable action) throws Exception {
		String[] message = new String[1];
		Thread user = new Thread(() -> {
			while (message[0] == null) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						message[0] = String.valueOf(pane.getMessage());
						SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
					}
				pause(50);
			}
		});
		user.start();
		onEdt(action::run);
		user.join(5000);
		return message[0];
	}

	private List<GeoElement> ofType(String type) {
		List<GeoElement> found = new ArrayList<GeoElement>();
		for (GeoElement e : d.getAllElements())
			if (e.getType().equals(type)) found.add(e);
		return found;
	}

	private GeoPoint pointAt(int x, int y) {
		for (GeoElement e : ofType("geo_point"))
			if (e.contains(new Point2D.Double(x, y))) return (GeoPoint) e;
		throw new AssertionError("no point at " + x + "," + y);
	}

	private static ArrayList<GeoElement> list(GeoElement... elements) {
		return new ArrayList<GeoElement>(java.util.Arrays.asList(elements));
	}

	private static void drag(GeoDiagram c, int x1, int y1, int x2, int y2) {
		mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, InputEvent.BUTTON1_DOWN_MASK);
		mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, InputEvent.BUTTON1_DOWN_MASK);
		mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 0);
	}

	/** Sends a mouse event and paints, as the diagram moves what is dragged only once painted. */
	private static void mouse(GeoDiagram c, int id, int x, int y, int modifiers) {
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1, false, MouseEvent.BUTTON1));
		c.paintImmediately(0, 0, c.getWidth(), c.getHeight());
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
