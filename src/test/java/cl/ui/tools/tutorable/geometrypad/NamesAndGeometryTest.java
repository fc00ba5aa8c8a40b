/*
 * Uses EditorFixture's editor pad, its diagram d and the fixture's drawing, selecting and dialog
 * helpers to check how the editor names elements and reads them back by name. It also checks how
 * the editor finds, attaches and renames point labels in one diagram and in a folder of saved
 * ones, reporting to output.txt. The remaining tests keep created intersection points on their
 * crossing as shapes are dragged, check that arc angles and point orderings run counter-clockwise,
 * give subelements unique names, and snap labels dragged off markers back square to a side.
 * createPointOn, pointAt and list are small helpers shared by these tests.
 */
package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E14 and E15 (names and label checks) in the editor, and the angle, intersection and
 * naming rules of Utilities they rest on.
 */
public class NamesAndGeometryTest extends EditorFixture {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void e14AutomaticallyNamedElementsReadBackByTheirNames() throws Exception {
		onEdt(() -> d.sendActionCommand(GeoMenuBar.TOGGLE_POINT_LABEL));
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 100, 300, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 300, 100, 200, 250);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 200, 250, 100, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 320, 200, 320);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 200, 320, 300, 320);
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 500, 400, 560, 400);
		draw(GeoToolbar.ADD_ARC_SELECTED, 500, 100, 600, 100);
		onEdt(() -> d.sendActionCommand(GeoMenuBar.AUTO_NAME_ELEMENTS));

		List<String> names = new ArrayList<String>();
		for (GeoElement e : d.getAllElements())
			if (!(e instanceof GeoLabel)) names.add(e.getName());
		// Points are named before the segment that joins them, and a segment between existing
		// points, like SegmentAC, adds only its own name.
		assertEquals(List.of("A", "B", "SegmentAB", "C", "SegmentBC", "SegmentAC", "D", "E", "SegmentDE", "F", "SegmentEF",
				"G", "H", "CircleG", "I", "J", "ArcIJ"), names);
		for (String name : List.of("SegmentAB", "CircleG", "ArcIJ")) {
			GeoElement e = d.getElementByName(name);
			// For each element, its name interpretation with type is read back by
			// getElementsByPointsNameWithType to exactly that element.
			assertEquals(List.of(e), d.getElementsByPointsNameWithType(Utilities.getNameInterpretationOf(list(e), true)));
		}
		GeoElement ab = d.getElementByName("SegmentAB"), bc = d.getElementByName("SegmentBC");
		GeoElement ac = d.getElementByName("SegmentAC"), de = d.getElementByName("SegmentDE");
		GeoElement ef = d.getElementByName("SegmentEF");
		// Two segments sharing B read as the angle with the shared point in the middle; without
		// the type flag only the points are given, and a trailing null in the list is accepted.
		assertEquals("Angle ABC", Utilities.getNameInterpretationOf(list(ab, bc), true));
		assertEquals("ABC", Utilities.getNameInterpretationOf(list(ab, bc, null), false));
		assertEquals("Segment AB, Segment BC", Utilities.getNameInterpretationOf(list(ab, bc), true, true));
		assertEquals(List.of(ab, bc), d.getElementsByPointsNameWithType("Angle ABC", true));

		// Three segments closing a loop read as a triangle whatever order they are given in, and
		// read back in the order AB, BC, AC.
		assertEquals("Triangle ABC", Utilities.getNameInterpretationOf(list(bc, ac, ab), true));
		assertEquals(List.of(ab, bc, ac), d.getElementsByPointsNameWithType("Triangle ABC"));

		// collinear segments make no angle
		assertFalse(Utilities.definesAngle(list(de, ef)));
		assertEquals("Segment DE, Segment EF", Utilities.getNameInterpretationOf(list(de, ef), true));
		assertEquals(List.of(de, ef), d.getElementsByPointsNameWithType("Segment DE, Segment EF"));
	}

	@Test
	public void e15LabelsCheckedAttachedAndTurnedIntoNames() throws Exception {
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 100, 300, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 300, 100, 200, 250);
		// Free labels: "A" at (85, 90) near the point at (100, 100), "B" at (310, 95) near (300,
		// 100), and "note" at (600, 600), far from any point.
		GeoLabel[] free = new GeoLabel[3];
		onEdt(() -> {
			free[0] = new GeoLabel(new Point2D.Double(85, 90), "A", d);
			free[1] = new GeoLabel(new Point2D.Double(310, 95), "B", d);
			free[2] = new GeoLabel(new Point2D.Double(600, 600), "note", d);
			for (GeoLabel l : free) d.addElement(l);
		});
		GeoPoint a = pointAt(100, 100), b = pointAt(300, 100), c = pointAt(200, 250);

		// The expected tail of a check report: a newline before each unlabeled point's name, in
		// the order a, b, c.
		String unlabeled = "\n" + a.getName() + "\n" + b.getName() + "\n" + c.getName();
		File one = tmp.newFile("one.xml"), output = new File(tmp.getRoot(), "output.txt");
		// one.xml is saved before any label is fixed, so the folder check below finds all three
		// points in it.
		answer(command(pad::save), one);
		String check = message(command(GeoMenuBar.CHECK_NONLABELED_POINTS));
		assertTrue(check, check.endsWith(unlabeled));
		String attachedA = "Label \"A\" attached to point " + a.getName();

		String attached = message(command(GeoMenuBar.ATTACH_LABELS_TO_POINTS));
		assertTrue(attached, attached.endsWith("Labels attached: 2"));
		assertEquals("A", a.getAttachedLabel().getLabel());
		// The offset is the label's place less the point's: (85 - 100, 90 - 100) gives (-15, -10).
		assertEquals(new Point2D.Double(-15, -10), a.getAttachedLabel().getOffset());
		assertEquals("B", b.getAttachedLabel().getLabel());
		// An attached label stops being a diagram element of its own; "note" has no point near it
		// and stays.
		assertFalse(d.isElement(free[0]));
		assertTrue(d.isElement(free[2]));
		assertEquals(List.of(c), Utilities.getAllNonLabeledVisiblePoints(d));

		// Renaming gives each point with an attached label that label's text as its name; the
		// label becomes a GeoNameLabel and keeps its offset.
		String renamed = message(command(GeoMenuBar.POINT_LABELS_TO_NAMELABELS));
		assertTrue(renamed, renamed.endsWith("Points renamed: 2"));
		assertEquals("A", a.getName());
		assertEquals("B", b.getName());
		assertTrue(a.getAttachedLabel() instanceof GeoNameLabel);
		assertEquals(new Point2D.Double(-15, -10), a.getAttachedLabel().getOffset());

		// the folder of the saved diagrams: one as it was before, two as it is now, and a configuration file that is no diagram
		answer(command(pad::save), tmp.newFile("two.xml"));
		answer(command(GeoMenuBar.SAVE_CONFIG_FILE), tmp.newFile("config.xml"));
		// The folder check writes output.txt into the folder: one lists all three points, two only
		// c, and config.xml is not counted.
		message(command(GeoMenuBar.CHECK_NONLABELED_POINTS_DIRECTORY));
		assertEquals("1. one" + unlabeled + "\n\n2. two\n" + c.getName() + "\n\nTotal number of files with nonlabeled points: 2",
				new String(Files.readAllBytes(output.toPath())));
		assertTrue(message(command(GeoMenuBar.ATTACH_AND_FIX_LABELS_AND_POINTS_DIRECTORY)).startsWith("Done!"));
		String fixed = new String(Files.readAllBytes(output.toPath()));
		assertTrue(fixed, fixed.contains(attachedA) && fixed.contains("Points renamed: 2"));
		// After the folder fix, one.xml also has only c unlabeled, so the fix rewrote the saved
		// file.
		message(command(GeoMenuBar.CHECK_NONLABELED_POINTS_DIRECTORY));
		assertEquals("1. one\n" + c.getName() + "\n\n2. two\n" + c.getName() + "\n\nTotal number of files with nonlabeled points: 2",
				new String(Files.readAllBytes(output.toPath())));
		// where output.txt cannot be written, the checks say so
		Files.delete(output.toPath());
		assertTrue(output.mkdir());
		assertTrue(message(command(GeoMenuBar.CHECK_NONLABELED_POINTS_DIRECTORY)).startsWith("Could not save output.txt"));
		assertTrue(message(command(GeoMenuBar.ATTACH_AND_FIX_LABELS_AND_POINTS_DIRECTORY)).startsWith("Could not save output.txt"));
	}

	@Test
	public void createdIntersectionPointsStayOnTheCrossingWhenDragged() throws Exception {
		// A vertical line at x = 100 and a line through (50, 200) and (250, 250), rising 0.25 per
		// unit, so they cross at y = 200 + 0.25 × 50 = 212.5.
		draw(GeoToolbar.ADD_LINE_SELECTED, 100, 100, 100, 300);
		draw(GeoToolbar.ADD_LINE_SELECTED, 50, 200, 250, 250);
		// Both circles have radius 60 and centers 80 apart, less than 120, so they cross twice.
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 180, 220, 240, 220);
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 260, 220, 320, 220);
		// two half circles crossing once: above the first and to the left of the second's center
		draw(GeoToolbar.ADD_ARC_SELECTED, 520, 300, 620, 300);
		draw(GeoToolbar.ADD_ARC_SELECTED, 600, 350, 600, 250);
		draw(GeoToolbar.ADD_LINE_SELECTED, 540, 200, 540, 230);
		onEdt(pad.getMenuBar().menuMap.get(GeoMenuBar.SHOW_HELP_MESSAGES)::doClick); // a selection that fits nothing shows no help
		List<GeoElement> lines = ofType("geo_line"), circles = ofType("geo_circle"), arcs = ofType("geo_arc");
		// Each call selects the pair, runs CREATE_POINT and asserts that the new point lies on
		// both.
		GeoPoint lineLine = createPointOn(lines.get(0), lines.get(1));
		GeoPoint lineCircle = createPointOn(lines.get(1), circles.get(0));
		GeoPoint circleCircle = createPointOn(circles.get(0), circles.get(1));
		GeoPoint arcArc = createPointOn(arcs.get(0), arcs.get(1));
		GeoPoint lineArc = createPointOn(lines.get(2), arcs.get(0));
		assertEquals(new Point2D.Double(100, 212.5), lineLine.getLocation());
		assertEquals(585, arcArc.getX(), 1e-9);
		assertTrue(arcArc.getY() < 300);

		// These three drags move the second line's end, the second circle's center and the second
		// arc's start point.
		draw(GeoToolbar.MOVE_SELECTED, 250, 250, 250, 270);
		draw(GeoToolbar.MOVE_SELECTED, 260, 220, 250, 240);
		draw(GeoToolbar.MOVE_SELECTED, 600, 350, 605, 355);
		// After the drags, every created point must still lie on each element that defines it.
		for (GeoPoint p : List.of(lineLine, lineCircle, circleCircle, arcArc, lineArc))
			for (Object on : p.getDependency().getDefiners())
				assertTrue(p.getName() + " on " + on, ((GeoElement) on).contains(p.getLocation()));
		assertTrue(Utilities.getAllValidNonInvisiblePoints(lines.get(0)).contains(lineLine));

		// lines made parallel cross nowhere; working that out asks for their points, which must not ask again
		draw(GeoToolbar.MOVE_SELECTED, 250, 270, 50, 400);
		assertTrue(Double.isNaN(lineLine.getX()));
		assertFalse(Utilities.getAllValidNonInvisiblePoints(lines.get(0)).contains(lineLine));
	}

	@Test
	public void arcMeasuresRunCounterClockwiseFromTheSecondPointToTheFirst() throws Exception {
		// A circle centered at (200, 200) with radius 60; the point at (200, 140) lies on it
		// straight above the center.
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 200, 200, 260, 200);
		draw(GeoToolbar.ADD_POINT_SELECTED, 200, 140, 200, 140);
		GeoCircle circle = (GeoCircle) ofType("geo_circle").get(0);
		GeoPoint right = circle.getEdgePoint(), top = pointAt(200, 140);
		// The edge point is at 0 and the top point a quarter turn counter-clockwise on screen, so
		// going from the second point to the first gives π/2, the reverse gives 3π/2, and a point
		// to itself gives 0.
		assertEquals(Math.PI / 2, Utilities.calcAngleFrom(top, right, circle.getCenter()), 1e-9);
		assertEquals(3 * Math.PI / 2, Utilities.calcAngleFrom(right, top, circle.getCenter()), 1e-9);
		assertEquals(0, Utilities.calcAngleFrom(top, top, circle.getCenter()), 0);
		assertEquals(List.of(right, top), Utilities.getAllValidNonInvisiblePoints(circle));
		assertEquals(List.of(right, top), Utilities.orderPointsByCCW(list(top, right), circle.getCenter().getLocation()));
		// Left to right first, then top to bottom: top and the center share x = 200, and top's y
		// of 140 puts it before the center's 200.
		assertEquals(List.of(top, circle.getCenter(), right), Utilities.orderPointsByLRUD(list(right, circle.getCenter(), top)));

		onEdt(() -> {
			// Selecting top, then right, gives the quarter arc from right to top: its midpoint at
			// 45 degrees is on it, and (140, 200) on the far side is not.
			select(top, right);
			d.sendActionCommand(GeoToolbar.CREATE_ARC);
		});
		GeoArc arc = (GeoArc) ofType("geo_arc").get(0);
		assertEquals(Math.PI / 2, arc.getMeasure(), 1e-9);
		assertEquals(circle.getCenter().getLocation().distance(arc.getCenter().getLocation()), 0, 1e-9);
		assertTrue(arc.contains(new Point2D.Double(200 + 60 * Math.cos(Math.PI / 4), 200 - 60 * Math.sin(Math.PI / 4))));
		assertFalse(arc.contains(new Point2D.Double(140, 200)));
	}

	@Test
	public void subelementsMadeForSelectingAreNamedOnceEach() throws Exception {
		onEdt(() -> {
			d.sendActionCommand(GeoMenuBar.TOGGLE_POINT_LABEL);
			// With crossing points made automatically, the two circles, 80 apart with radius 60,
			// get two intersection points.
			pad.setAutoIntersectingPointsMode(true);
		});
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 200, 200, 260, 200);
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 280, 200, 340, 200);
		onEdt(d::editToHighlightMode);
		// both circles have arcs between their two crossings
		List<String> names = new ArrayList<String>();
		for (GeoElement e : d.getAllElements())
			names.add(e.getName().toLowerCase());
		// Names are compared in lower case, so no two elements may share a name even by case.
		assertEquals(names.size(), new java.util.HashSet<String>(names).size());
		assertEquals(12, ofType("geo_arc").size());
		// The arcs between the same two crossings in either order get the two distinct names arcef
		// and arcfe.
		assertTrue(names.toString(), names.contains("arcef") && names.contains("arcfe"));
	}

	/** E3: a label on a marker, dragged off a side of it, comes back square to that side */
	@Test
	public void labelsDraggedOffMarkersComeBackSquareToTheNearestSide() throws Exception {
		draw(GeoToolbar.ADD_LINE_SELECTED, 300, 250, 300, 450);
		draw(GeoToolbar.ADD_LINE_SELECTED, 250, 400, 450, 400);
		draw(GeoToolbar.ADD_PERPENDICULAR_ANGLE_SELECTED, 300, 350, 350, 400); // its top side runs from (300, 350) to (350, 350)
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 100, 200, 100);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 200, 200, 200);
		List<GeoElement> segments = ofType("geo_segment");
		onEdt(() -> {
			select(segments.get(0), segments.get(1));
			d.sendActionCommand(GeoToolbar.CREATE_PARALLEL_MARKS);
			d.addElement(new GeoParallelMarks((GeoLinear) segments.get(0), (GeoLinear) segments.get(1), d)); // as older diagrams have them
		});
		// the marks' upper arms rise at 30 degrees to the left of (150, 100)
		double[][] dragsAndSides = { { 325, 250, 1, 0 }, { 194, 10, Math.sqrt(3), 1 }, { 194, 10, Math.sqrt(3), 1 } };
		List<GeoElement> marked = List.of(ofType("geo_perpendicular_angle").get(0), ofType("geo_parallel_marks").get(0),
				ofType("geo_parallel_marks_old").get(0));
		for (int i = 0; i < 3; i++) {
			double[] drag = dragsAndSides[i];
			GeoElement marker = marked.get(i);
			onEdt(() -> {
				select(marker);
				d.sendActionCommand(GeoToolbar.CREATE_LABEL);
			});
			GeoLabel label = (GeoLabel) newest("geo_label");
			// The label is asked to move to the drag target, and getLocation gives where it
			// actually settled.
			label.setLocation(new Point2D.Double(drag[0], drag[1]));
			Point2D.Double back = label.getLocation();
			// It must settle more than 10 units from the target, so it really moved.
			assertTrue(back.distance(drag[0], drag[1]) > 10);
			// A zero dot product with the side's direction means the label moved only across that
			// side: for the first row, back.x stays 325.
			assertEquals(0, (back.x - drag[0]) * drag[2] + (back.y - drag[1]) * drag[3], 1e-9);
		}
	}

	/**
	 * Selects the two elements, creates a point where they meet, and returns it after checking
	 * that it lies on both.
	 */
	private GeoPoint createPointOn(GeoElement first, GeoElement second) throws Exception {
		onEdt(() -> {
			select(first, second);
			d.sendActionCommand(GeoToolbar.CREATE_POINT);
		});
		GeoPoint p = (GeoPoint) newest("geo_point");
		assertTrue(first.contains(p.getLocation()) && second.contains(p.getLocation()));
		return p;
	}

	/**
	 * Returns the first point, in element order, that contains (x, y), or fails the test with the
	 * coordinates.
	 */
	private GeoPoint pointAt(int x, int y) {
		for (GeoElement e : ofType("geo_point"))
			if (e.contains(new Point2D.Double(x, y))) return (GeoPoint) e;
		throw new AssertionError("no point at " + x + "," + y);
	}

	/**
	 * A mutable ArrayList, the type the Utilities calls here are given; null entries are kept.
	 */
	private static ArrayList<GeoElement> list(GeoElement... elements) {
		return new ArrayList<GeoElement>(java.util.Arrays.asList(elements));
	}
}
