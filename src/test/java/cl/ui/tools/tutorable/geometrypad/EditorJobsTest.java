/*
 * Drives an editor pad end to end from JUnit, acting through menu items, mode-bar buttons, key
 * events and synthetic mouse events, then checking locations, the diagram's element list, the
 * selection or painted pixels. Three points are created before each test and shared by the tests
 * through fields. Commands that open a dialog are started on the event thread through the
 * fixture's latch-returning command helper, while the test thread answers the dialog and then
 * waits for the latch. Plain actions run inside onEdt, and key presses are redispatched to the
 * move button as though it held the focus.
 */
package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;

import org.junit.Before;
import org.junit.Test;

/**
 * E2, E4-E8, E12, E16, E17, E19 through an editor pad's menus, buttons, keys and mouse; the
 * dialogs are answered from the test thread as a user would.
 */
public class EditorJobsTest extends EditorFixture {

	/**
	 * Placed before each test at (100,100), (200,100) and (200,200); several assertions depend on
	 * these coordinates and on this order in the element list.
	 */
	private GeoPoint a, b, c;

	@Before
	public void addPoints() throws Exception {
		onEdt(() -> {
			// The element list keeps creation order, which e4 relies on when it expects exactly
			// [a, c] after b is deleted.
			a = d.getOrCreatePointAt(new Point2D.Double(100, 100));
			b = d.getOrCreatePointAt(new Point2D.Double(200, 100));
			c = d.getOrCreatePointAt(new Point2D.Double(200, 200));
		});
	}

	/** E2: a segment, a circle and a point on the segment drawn with the mode bar follow a dragged point */
	@Test
	public void e2DrawnShapesFollowTheDraggedPoint() throws Exception {
		// Pressing at (100,100) lands on a, so a becomes the segment's first point and the
		// circle's centre; the point at (100,200) is the segment's midpoint.
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 100, 100, 100, 300);
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 100, 100, 160, 100);
		draw(GeoToolbar.ADD_POINT_SELECTED, 100, 200, 100, 200);
		GeoSegment segment = (GeoSegment) newest("geo_segment");
		GeoCircle circle = (GeoCircle) newest("geo_circle");
		GeoPoint on = (GeoPoint) newest("geo_point");
		assertTrue(segment.getPoint1() == a && circle.getCenter() == a);
		// Moving a to (140,100) makes the segment run (140,100)-(100,300), whose midpoint is
		// (120,200); the circle's edge point stays at (160,100), so the radius drops from 60 to
		// 20.
		draw(GeoToolbar.MOVE_SELECTED, 100, 100, 140, 100);
		assertEquals(new Point2D.Double(140, 100), a.getLocation());
		assertEquals(new Point2D.Double(120, 200), on.getLocation());
		assertTrue(segment.contains(on.getLocation()) && circle.contains(circle.getEdgePoint().getLocation()));
		assertEquals(20, circle.getRadius(), 1e-9);
	}

	@Test
	public void e4DeleteTakesWhatDependsOnTheSelection() throws Exception {
		segment(a, b);
		segment(b, c);
		onEdt(() -> {
			select(b);
			// Deleting b also removes both segments defined on it.
			key(KeyEvent.VK_DELETE, 0); // or backspace
			assertEquals(List.of(a, c), d.getAllElements()); // the segments went with b
			select(c);
			GeoToolbar.buttonMap.get(GeoToolbar.DELETE).doClick();
			assertEquals(List.of(a), d.getAllElements());
		});
	}

	@Test
	public void e5UndoAndRedoByKeysAndEditMenu() throws Exception {
		GeoSegment ab = segment(a, b);
		onEdt(() -> {
			select(a);
			d.sendActionCommand(GeoToolbar.DELETE);
			// Ctrl+Z brings back a and segment ab together, and Ctrl+Y deletes them again, leaving
			// b and c.
			key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
			assertTrue(d.getAllElements().containsAll(List.of(a, b, c, ab)));
			key(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
			assertEquals(List.of(b, c), d.getAllElements());
			pad.getMenuBar().menuMap.get(GeoMenuBar.UNDO).doClick();
			assertTrue(d.getAllElements().contains(ab));
			// a polygon finished by leaving the polygon mode is undone and redone whole
			List<GeoElement> before = d.getAllElements();
			// Three clicks place the vertices, and switching back to the move mode finishes the
			// polygon, so one undo must remove the polygon and its new points together.
			GeoToolbar.buttonMap.get(GeoToolbar.ADD_POLYGON_SELECTED).doClick();
			click(d, 300, 300);
			click(d, 450, 300);
			click(d, 400, 450);
			GeoToolbar.buttonMap.get(GeoToolbar.MOVE_SELECTED).doClick();
			List<GeoElement> after = d.getAllElements();
			assertEquals(1, ofType("geo_polygon").size());
			key(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK);
			// Compared as sets, so only membership is checked, not order.
			assertEquals(new HashSet<GeoElement>(before), new HashSet<GeoElement>(d.getAllElements()));
			key(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK);
			assertEquals(new HashSet<GeoElement>(after), new HashSet<GeoElement>(d.getAllElements()));
		});
	}

	@Test
	public void e6PastedCopiesDependOnEachOther() throws Exception {
		GeoSegment ab = segment(a, b);
		onEdt(() -> {
			key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK); // nothing copied yet: nothing pasted
			select(a, b, ab);
			key(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
			key(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
			// Three points plus ab make four elements; pasting the three copied ones makes seven.
			assertEquals(7, d.getAllElements().size());
			GeoSegment copy = (GeoSegment) d.selected.stream().filter(e -> e instanceof GeoSegment).findFirst().get();
			assertTrue(d.selected.containsAll(List.of(copy, copy.getPoint1(), copy.getPoint2())));
			// The pasted segment's dependency is listed in its own pasted first point's defines,
			// so the copy hangs on the copied points rather than on a and b.
			assertTrue(copy.getPoint1().defines.contains(copy.getDependency()));
		});
	}

	@Test
	public void e7SelectAllLockAndHighlight() throws Exception {
		onEdt(() -> {
			key(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK);
			assertEquals(d.getAllElements(), d.selected);
			d.sendActionCommand(GeoMenuBar.LOCK_SELECTED);
			d.sendActionCommand(GeoMenuBar.HIGHLIGHT_SELECTED);
			assertTrue(a.isLocked() && c.getHighlighted());
			d.deselectAll();
			// The press at (100,100) lands on locked a, so the drag leaves it in place.
			drag(d, 100, 100, 130, 120);
			assertEquals(new Point2D.Double(100, 100), a.getLocation());
			select(a);
			d.sendActionCommand(GeoMenuBar.UNLOCK_SELECTED);
			d.sendActionCommand(GeoMenuBar.UNHIGHLIGHT_SELECTED);
			assertFalse(a.isLocked() || a.getHighlighted());
			// Unlock and unhighlight act only on the selection, which is now a alone.
			assertTrue(b.isLocked() && b.getHighlighted());
		});
	}

	@Test
	public void e8ColorHighlightColorAndThicknessOfSelection() throws Exception {
		onEdt(() -> select(a, b));
		// answer fills the dialog from the test thread, presses OK and waits up to ten seconds for
		// the command to return, so the loop below sees every change.
		answer(command(GeoMenuBar.SET_COLOR_SELECTED), Color.RED);
		answer(command(GeoMenuBar.SET_HIGHLIGHT_COLOR_SELECTED), Color.BLUE);
		answer(command(GeoMenuBar.SET_THICKNESS_SELECTED), "4");
		for (GeoPoint p : List.of(a, b)) {
			assertEquals(Color.RED, p.getColor());
			assertEquals(Color.BLUE, p.getHighlightColor());
			assertEquals(4f, p.getThickness(), 0);
		}
	}

	/** E9, then the highlight mode: the loaded diagram tells its selection listeners */
	@Test
	public void e9LoadedDiagramTellsSelectionsInTheHighlightMode() throws Exception {
		segment(a, b);
		// The nanoTime suffix keeps runs from sharing a file.
		File file = new File(System.getProperty("java.io.tmpdir"), "e9-" + System.nanoTime() + ".xml");
		file.deleteOnExit();
		// Save and load both use a file chooser, and each is answered with the same file.
		answer(command(pad::save), file);
		answer(command(pad::load), file);
		List<String> heard = new ArrayList<String>();
		onEdt(() -> {
			pad.addSelectionListener(e -> heard.add(e.getSelection()));
			pad.getDiagram().sendActionCommand(GeoToolbar.HIGHLIGHT_SELECTED);
			click(pad.getDiagram(), 150, 100);
			pad.getDiagram().sendActionCommand(GeoToolbar.MOVE_SELECTED); // and none on leaving the mode
		});
		assertEquals(2, heard.size());
		// The click at (150,100) lies on segment ab, whose selection is reported first.
		assertTrue(heard.get(0), heard.get(0).startsWith("Segment "));
	}

	@Test
	public void e12BackgroundImageSetShownTransparentRemoved() throws Exception {
		File image = File.createTempFile("black", ".png");
		image.deleteOnExit();
		// A fresh TYPE_INT_RGB image is all black.
		ImageIO.write(new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB), "png", image);
		answer(command(pad.getMenuBar().menuMap.get(GeoMenuBar.BACKGROUND_IMAGE)::doClick), image);
		assertEquals(171, shade(), 2); // a third of the black over white
		answer(command(GeoMenuBar.BACKGROUND_IMAGE_TRANSPARENCY), "1");
		assertEquals(0, shade());
		// With full opacity the black shows as 0; the first click hides it (white, 255), the
		// second shows it again, and removal leaves white.
		JMenuItem show = pad.getMenuBar().menuMap.get(GeoMenuBar.SHOW_BACKGROUND_IMAGE);
		onEdt(show::doClick);
		assertEquals(255, shade());
		onEdt(show::doClick);
		assertEquals(0, shade());
		onEdt(() -> d.sendActionCommand(GeoMenuBar.REMOVE_BACKGROUND_IMAGE));
		assertEquals(255, shade());
	}

	@Test
	public void e16WindowMenuPanelZoomCropAndScroll() throws Exception {
		// cx and cy are the diagram's centre; a starts 50 pixels right of it.
		double cx = d.getWidth() / 2, cy = d.getHeight() / 2;
		onEdt(() -> {
			a.setLocation(new Point2D.Double(cx + 50, cy));
			GeoToolbar.buttonMap.get(GeoToolbar.ZOOM_IN).doClick();
			d.paintImmediately(d.getVisibleRect()); // b is above the view now
			JScrollBar bar = find(d.getParent(), JScrollBar.class, null); // right of the diagram
			assertTrue(bar.isEnabled());
			bar.setValue(bar.getValue() - 30);
			// Zooming in doubles a's offset from the centre to 100; lowering the scroll value by
			// 30 moves the view up, so a is drawn 30 pixels lower.
			assertEquals(new Point2D.Double(cx + 100, cy + 30), a.getLocation());
			GeoToolbar.buttonMap.get(GeoToolbar.ZOOM_OUT).doClick();
		});
		answer(command(GeoMenuBar.ZOOM_BY), "50");
		// Zooming out halves the offset (100, 30) to (50, 15), and zooming to 50 percent halves it
		// again to (25, 7.5).
		assertEquals(0, a.getLocation().distance(cx + 25, cy + 7.5), 1e-9);
		onEdt(() -> d.sendActionCommand(GeoMenuBar.ZOOM_TO_FIT));
		assertEquals(0, b.getLocation().distance(20, 20), 1e-9); // b is the upper left, a the lower right
		assertTrue(a.getX() <= d.getWidth() - 20 && a.getY() <= d.getHeight() - 20);
		// Cropping to size 30 moves the upper-left margin from 20 to 30.
		answer(command(GeoMenuBar.CROP_TO_SIZE), "30");
		assertEquals(0, b.getLocation().distance(30, 30), 1e-9);
		onEdt(() -> d.sendActionCommand(GeoMenuBar.CROP_TO_CURRENT_LOOK));
		// Cropping to the current look makes the preferred height end just past a, within one
		// pixel; the lower right buffer then sets the gap below a to 10.
		assertEquals(a.getY() + 1, d.getPreferredSize().height, 1);
		answer(command(GeoMenuBar.LOWER_RIGHT_BUFFER), "10");
		assertEquals(a.getY() + 10, d.getPreferredSize().height, 1);
		JMenuItem panel = pad.getMenuBar().menuMap.get(GeoMenuBar.SHOW_INFORMATION_PANEL);
		// The first click detaches the information panel from its parent, and the second puts it
		// back on screen.
		onEdt(panel::doClick);
		assertNull(pad.getInformationPanel().getParent());
		onEdt(panel::doClick);
		assertTrue(pad.getInformationPanel().isShowing());
	}

	@Test
	public void e16ArrowKeysGridAndAlignmentWhileEditing() throws Exception {
		segment(a, b);
		onEdt(() -> {
			select(c);
			key(KeyEvent.VK_RIGHT, 0);
			key(KeyEvent.VK_UP, 0);
			// Each arrow key nudges the selected c by one pixel: (200,200) becomes (201,199), and
			// the mode stays move.
			assertEquals(new Point2D.Double(201, 199), c.getLocation());
			assertEquals(GeoToolbar.MOVE_SELECTED, pad.getModebar().getSelectedButton());
			key(KeyEvent.VK_T, 0);
			drag(d, 201, 199, 214, 188);
			// T turns the grid mode on, so the drop at (214,188) snaps to (220,180); the second T
			// turns it off.
			assertEquals(new Point2D.Double(220, 180), c.getLocation());
			key(KeyEvent.VK_T, 0);
			key(KeyEvent.VK_H, 0); // held while dragging
			drag(d, 200, 100, 240, 130);
			// With H held, b's drag to (240,130) keeps its y at 100.
			assertEquals(new Point2D.Double(240, 100), b.getLocation());
			release(KeyEvent.VK_H);
			assertFalse(d.inGridMode() || d.inHorizontalAlignMode());
		});
	}

	@Test
	public void e17HelpMessagesAndDefinedElements() throws Exception {
		GeoSegment ab = segment(a, b);
		onEdt(() -> {
			select(ab);
			d.sendActionCommand(GeoToolbar.CREATE_LABEL);
			d.deselectAll();
		});
		assertTrue(message(command(GeoToolbar.CREATE_ANGLE)).startsWith("To create an angle, try selecting:"));
		onEdt(pad.getMenuBar().menuMap.get(GeoMenuBar.SHOW_HELP_MESSAGES)::doClick);
		// With help messages switched off, the command returns without showing a dialog, so the
		// latch opens.
		assertTrue(command(GeoToolbar.CREATE_ANGLE).await(10, TimeUnit.SECONDS)); // no message now
		// The elements are a, b, c, ab and then the label, so index 4 is the label.
		GeoElement label = d.getAllElements().get(4);
		onEdt(() -> select(a));
		String defined = message(command(GeoMenuBar.SHOW_DEFINED_ELEMENTS));
		// a defines ab directly and ab's label through ab.
		assertTrue(defined, defined.contains("Defines directly:\n" + ab.getName() + "\n\nDefines indirectly:\n" + label.getName()));
	}

	/** E19: crossing points come where drawn elements cross, even unrecorded on a click, and go when switched off */
	@Test
	public void e19AutomaticIntersectionPointsComeAndGo() throws Exception {
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 300, 330, 550, 330);
		// The circle, centred at (400,300) with radius 60, meets y = 330 at x = 400 ± √2700, about
		// 348 and 452; the second segment meets it at x = 500 + 40 × 30/100 = 512, which gives the
		// three crossings.
		draw(GeoToolbar.ADD_CIRCLE_SELECTED, 400, 300, 460, 300);
		draw(GeoToolbar.ADD_SEGMENT_SELECTED, 500, 300, 540, 400);
		assertEquals(9, ofType("geo_point").size());
		onEdt(() -> {
			pad.setAutoIntersectingPointsMode(true);
			click(d, 800, 600);
		});
		assertEquals(3, crossings());
		assertEquals(12, ofType("geo_point").size()); // the circle and the second segment do not cross
		GeoElement first = ofType("geo_segment").get(0);
		assertEquals(0, Utilities.calcIntersectionPoints(first, first).length);
		assertEquals(0, Utilities.calcIntersectionPoints(newest("geo_circle"), newest("geo_segment")).length);
		onEdt(() -> pad.setAutoIntersectingPointsMode(false));
		assertEquals(9, ofType("geo_point").size());
		onEdt(() -> {
			d.deselectAll();
			d.sendActionCommand(GeoToolbar.CREATE_HOTSPOT);
		});
		// After the hotspot command no crossing points remain and the mode reads off.
		assertEquals(0, crossings());
		assertFalse(pad.getAutoIntersectingPointsMode());
	}

	/** The points on the segment at y = 330 other than its ends */
	private long crossings() {
		// The strict bounds leave out the segment's own end points at x 300 and 550.
		return ofType("geo_point").stream().filter(e -> ((GeoPoint) e).getY() == 330 && ((GeoPoint) e).getX() > 300
				&& ((GeoPoint) e).getX() < 550).count();
	}

	private GeoSegment segment(GeoPoint p, GeoPoint q) throws Exception {
		// Runs onEdt itself, so the tests call it before entering their own onEdt block;
		// invokeAndWait throws when called from the event thread.
		onEdt(() -> {
			select(p, q);
			d.sendActionCommand(GeoToolbar.CREATE_SEGMENT);
			d.deselectAll();
		});
		return (GeoSegment) newest("geo_segment");
	}

	/** A key pressed while the mode bar has the focus, as after every click in the diagram */
	private static void key(int code, int modifiers) {
		send(KeyEvent.KEY_PRESSED, code, modifiers);
	}

	private static void release(int code) {
		send(KeyEvent.KEY_RELEASED, code, 0);
	}

	private static void send(int id, int code, int modifiers) {
		// The event goes straight to the move button through the focus manager, whatever component
		// actually holds the focus.
		Component focus = GeoToolbar.buttonMap.get(GeoToolbar.MOVE_SELECTED);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(focus,
				new KeyEvent(focus, id, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
	}

	/** The grey level of the diagram as painted, away from the elements */
	private int shade() throws Exception {
		BufferedImage shot = new BufferedImage(d.getWidth(), d.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints the diagram into an offscreen image on the event thread; pixel (10,10) lies away
		// from the points, and for grey the green channel equals the grey level.
		onEdt(() -> d.paint(shot.getGraphics()));
		return new Color(shot.getRGB(10, 10)).getGreen();
	}
}
