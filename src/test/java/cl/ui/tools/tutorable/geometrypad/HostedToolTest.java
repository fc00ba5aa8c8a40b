/*
 * Once per class, drawAndSaveProblem draws a problem in an editor pad, saves it to a temporary
 * file and records the hotspot's generated name. Each test then calls host, which loads that file
 * into a new pad in a given edit mode and hangs the pad under a nameless root messaging node. host
 * also wraps the pad in a DiagramTool, adds a clickable hotspot for each child name the diagram
 * knows as a hotspot, and shows the tool in a frame. Tests drive the pad through clicks, drags,
 * action commands and its host-facing calls, and read what it sends from SendMessage's sent list.
 * Frames opened by show are collected and disposed after each test.
 */
package cl.ui.tools.tutorable.geometrypad;

import static cl.ui.tools.tutorable.geometrypad.EditorFixture.answer;
import static cl.ui.tools.tutorable.geometrypad.EditorFixture.click;
import static cl.ui.tools.tutorable.geometrypad.EditorFixture.command;
import static cl.ui.tools.tutorable.geometrypad.EditorFixture.drag;
import static cl.ui.tools.tutorable.geometrypad.EditorFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cl.communication.AddressableNode;
import cl.communication.MessageDeliveryException;
import cl.communication.MessageObject;
import cl.communication.MessageVerb;
import cl.communication.MessagingNode;
import cl.communication.MessagingNodeChildren;
import cl.communication.SendMessage;
import cl.ui.tools.hint.ElementHighlight;
import cl.ui.tools.tutorable.DiagramTool;
import cl.utilities.StringMap;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * T1-T4: the tutoring host's calls into GeometryPad, made as the host example makes them,
 * on a diagram drawn and saved with the editor.
 */
public class HostedToolTest {

	/**
	 * A class rule, so the saved problem file lasts through every test of the class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/** Saved by the editor: segments AB and BC, a hint area and a hotspot. */
	private static File problem;
	/**
	 * Read from the diagram after the hotspot is made, not written by hand, because the name comes
	 * from the pad's own naming.
	 */
	private static String hotspotName;

	/**
	 * These four are set anew by host(GeometryPad) in each test.
	 */
	private GeometryPad pad;
	private GeoDiagram diagram;
	private DiagramTool tool;
	private MessagingNode root;
	/**
	 * Every frame show opens goes here, so closeFrames can dispose it after the test.
	 */
	private final List<JFrame> frames = new ArrayList<JFrame>();

	@BeforeClass
	public static void drawAndSaveProblem() throws Exception {
		// initialise MouseEvent before a window shows: on the EDT its initialiser can deadlock with the X toolkit thread
		Class.forName(MouseEvent.class.getName());
		problem = tmp.newFile("problem.xml");
		// One-element arrays let the event-thread lambda hand the pad and frame back, since a
		// lambda cannot assign a local variable.
		GeometryPad[] editor = new GeometryPad[1];
		JFrame[] frame = new JFrame[1];
		onEdt(() -> {
			GeometryPad p = new GeometryPad(true, true);
			frame[0] = new JFrame();
			frame[0].add(p);
			frame[0].setSize(900, 700);
			frame[0].setVisible(true);
			GeoDiagram d = p.getDiagram();
			d.sendActionCommand(GeoMenuBar.TOGGLE_POINT_LABEL);
			p.getModebar().setSelectedButton(GeoToolbar.ADD_SEGMENT_SELECTED);
			drag(d, 100, 100, 300, 100);
			// The second segment starts at the first one's end (300, 100), so the two share a
			// point, which getPointLists later reports as AB and BC.
			p.getModebar().setSelectedButton(GeoToolbar.ADD_SEGMENT_SELECTED);
			drag(d, 300, 100, 300, 300);
			GeoToolbar.buttonMap.get(GeoToolbar.ADD_HINT_AREA_SELECTED).doClick();
			// The hint area's corners (40, 200) and (90, 260) come back in t4 as the ends of the
			// first hint area line.
			drag(d, 40, 200, 90, 260);
			d.sendActionCommand(GeoMenuBar.AUTO_NAME_ELEMENTS);
			d.deselectAll();
			d.sendActionCommand(GeoToolbar.CREATE_HOTSPOT);
			// If several hotspots existed the last one's name would win; with none, hotspotName
			// stays null.
			for (Object o : d.getAllElements())
				if (((GeoElement) o).getType().equals("geo_hotspot")) hotspotName = ((GeoElement) o).getName();
			editor[0] = p;
		});
		// command and answer run the pad's save and give it the problem file; this is done off the
		// event thread, unlike the drawing.
		answer(command(editor[0]::save), problem);
		onEdt(frame[0]::dispose);
	}

	@After
	public void closeFrames() throws Exception {
		// JUnit makes a fresh instance for each test, so frames only holds this test's frames.
		onEdt(() -> frames.forEach(JFrame::dispose));
	}

	@Test
	public void t1LoadsSavedDiagramInTheGivenModeAndSwitchesModes() throws Exception {
		// Besides the mode, this checks that the DiagramTool made in host is the one the diagram
		// reports, and that the hotspot is a messaging child of the pad.
		host(GeometryPad.EDITMODEPROP_SELECTION);
		assertEquals(GeoDiagram.SELECTION, diagram.editorMode);
		assertSame(tool, diagram.getDiagramTool());
		assertTrue(pad.getChild().getChildNames().contains(hotspotName));

		StringMap props = new StringMap();
		props.setProperty(GeometryPad.EDITMODEPROPS, GeometryPad.EDITMODEPROP_LIMITED_EDITING);
		// Sending the edit-mode property to a pad that is already hosted switches the diagram's
		// mode in place.
		pad.setToolProperties(props);
		assertEquals(GeoDiagram.LIMITED_EDITING, diagram.editorMode);
	}

	/** T1 without a diagram file, and outside the tutor: the pad is empty or loaded, and takes drawing and clicks */
	@Test
	public void t1EmptyPadsAndAFreeHotspotOutsideTheTutor() throws Exception {
		StringMap limited = new StringMap();
		limited.setProperty(GeometryPad.EDITMODEPROPS, GeometryPad.EDITMODEPROP_LIMITED_EDITING);
		// Two empty cases: no path gives a pad in full editing, and a path to a missing file in
		// the tutor gives an empty pad in selection mode.
		for (String path : new String[] { null, "no/such.xml" }) {
			// host(GeometryPad) builds and shows Swing parts, so it is called inside onEdt here,
			// as host(String) does.
			onEdt(() -> host(path == null ? GeometryPad.createDiagramPad(null, GeometryPad.EDITMODEPROP_FULL_EDITING)
					: GeometryPad.createDiagramPad(path, GeometryPad.EDITMODEPROP_SELECTION, GeometryPad.LOCATION_TUTOR)));
			onEdt(() -> {
				assertTrue(diagram.getAllElements().isEmpty());
				assertEquals(path == null ? GeoDiagram.FULL_EDITING : GeoDiagram.SELECTION, diagram.editorMode);
				diagram.repaint(); // paints in full editing inside the tutor
				diagram.paintImmediately(diagram.getVisibleRect());
				// Switching to limited editing is what lets the drag below draw a segment in a pad
				// opened in selection mode.
				pad.setToolProperties(limited);
				pad.getModebar().setSelectedButton(GeoToolbar.ADD_SEGMENT_SELECTED);
				drag(diagram, 100, 400, 300, 400);
			});
			// One drag adds three elements, as in the naming test, where A, B and SegmentAB follow
			// a single segment drag.
			assertEquals(3, diagram.getAllElements().size());
		}
		// These pads are only shown, never hosted, so pad and diagram still refer to the last
		// hosted pad; a click at (200, 100), the middle of AB, must still select it.
		for (String location : new String[] { GeometryPad.LOCATION_CTAT, GeometryPad.LOCATION_NORMAL })
			onEdt(() -> {
				GeometryPad outside = GeometryPad.createDiagramPad(problem.getPath(), GeometryPad.EDITMODEPROP_SELECTION, location);
				show(outside);
				click(outside.getDiagram(), 200, 100);
				assertEquals("Segment AB", outside.getCurrentStudentSelection());
			});
	}

	@Test
	public void t2StudentSelectionReachesListenersFieldAndSelectionCalls() throws Exception {
		host(GeometryPad.EDITMODEPROP_SELECTION);
		List<String> heard = new ArrayList<String>();
		// Each selection event's text is recorded, so a click that selects nothing adds no entry.
		pad.addSelectionListener(e -> heard.add(e.getSelection()));
		GeoSegment ab = segmentAt(200, 100);
		// The segment's name is built from its end points, since the saved names are not fixed
		// here.
		String name = ab.getPoint1().getName() + ab.getPoint2().getName();

		onEdt(() -> click(diagram, 200, 100));
		assertEquals(List.of("Segment " + name), heard);
		assertEquals("Segment " + name, pad.getCurrentStudentSelection());
		// The tool's selection field shows the bare point name without the "Segment " prefix.
		assertEquals(name, selectionField().getText());

		onEdt(() -> {
			pad.deselectAll();
			pad.selectBySelectedText(name + ", XY", null, true); // no type named, and no segment XY
			// The known segment is selected and the unknown XY part is passed over.
			assertEquals("Segment " + name, pad.getCurrentStudentSelection());
			pad.deselectAll();
			pad.selectBySelectedText("Segment " + name, null, true);
		});
		assertEquals("Segment " + name, pad.getCurrentStudentSelection());
		onEdt(() -> pad.highlightBySelectedText("Segment " + name, null));
		assertTrue(ab.getStudentHighlighted());
		onEdt(pad::unHighlightAll);
		assertFalse(ab.getStudentHighlighted());

		// With student selection off, the same click at (200, 100) reaches no listener, so heard
		// keeps one entry.
		onEdt(pad::disableStudentSelection);
		onEdt(() -> click(diagram, 200, 100));
		assertEquals(1, heard.size());
		onEdt(pad::enableStudentSelection);
		// Enabling selection again leaves the diagram in selection mode.
		assertEquals(GeoDiagram.SELECTION, diagram.editorMode);
	}

	@Test
	public void t3LimitedEditingSendsCreateDeleteAndPointLists() throws Exception {
		host(GeometryPad.EDITMODEPROP_LIMITED_EDITING);
		// pad.getChild(), added to the root in host, is the diagram itself under the name
		// GeoDiagram.
		assertSame(diagram, root.getChildByName("GeoDiagram"));
		// The size before is kept so that only the messages added by the drag are examined.
		int before = SendMessage.getSentMessages().size();

		onEdt(() -> {
			pad.getModebar().setSelectedButton(GeoToolbar.ADD_SEGMENT_SELECTED);
			drag(diagram, 100, 400, 300, 400);
		});
		// Taken after onEdt returns, once the drag's messages are all in the list.
		List<MessageObject> created = SendMessage.getSentMessages().subList(before, SendMessage.getSentMessages().size());
		assertTrue(created.toString(), created.stream().anyMatch(m -> m.getVerb() == MessageVerb.NOTECREATE_V
				&& m.getAddress().toString().equals("GeoDiagram") && "geo_segment".equals(m.getValue())));

		GeoSegment drawn = segmentAt(200, 400);
		// An element's address is the diagram's name, a slash and the element's name, because the
		// root adds no part of its own.
		assertEquals("GeoDiagram/" + drawn.getName(), drawn.getMessagingAddress().toString());
		assertSame(drawn, diagram.getChildByName(drawn.getName()));
		before = SendMessage.getSentMessages().size();
		onEdt(() -> {
			// With the move tool, the click selects the drawn segment, and DELETE then makes the
			// delete note the first message after before.
			pad.getModebar().setSelectedButton(GeoToolbar.MOVE_SELECTED);
			click(diagram, 200, 400);
			diagram.sendActionCommand(GeoToolbar.DELETE);
		});
		MessageObject deleted = SendMessage.getSentMessages().get(before);
		assertEquals(MessageVerb.NOTEDELETE_V, deleted.getVerb());
		assertEquals("GeoDiagram/" + drawn.getName(), deleted.getAddress().toString());

		onEdt(pad::sendPointsListToTutor);
		List<MessageObject> all = SendMessage.getSentMessages();
		// sendPointsListToTutor's configuration message is the last one sent, and its POINTS
		// property holds the same lists getPointLists returns.
		MessageObject config = all.get(all.size() - 1);
		assertEquals(MessageVerb.NOTEDIAGRAMCONFIG_V, config.getVerb());
		assertEquals(pad.getPointLists().toString(), config.getProperties().getProperty("POINTS").toString());
	}

	@Test
	public void t4HotspotButtonsHintAreasAndPointing() throws Exception {
		host(GeometryPad.EDITMODEPROP_SELECTION);
		// host put this button in hotSpotMap and on the diagram through addHotspot.
		DiagramTool.ClickableHotSpot button = tool.hotSpotMap.get(hotspotName);
		assertEquals(pad.getHotspotLocation(hotspotName), button.getLocation());
		assertSame(diagram, button.getParent());
		// An unknown hotspot name gives a null location.
		assertNull(pad.getHotspotLocation("no_such_hotspot"));
		// Removing the hotspot takes its button off the diagram, leaving it with no parent.
		onEdt(() -> pad.removeHotspot(button));
		assertNull(button.getParent());

		List<?> areas = pad.getHintAreas(hotspotName);
		assertEquals(5, areas.size());
		// Of the five hint area entries, the first is the line between the two corners dragged in
		// drawAndSaveProblem.
		Line2D drawn = (Line2D) areas.get(0);
		assertEquals(List.of(new Point2D.Double(40, 200), new Point2D.Double(90, 260)), List.of(drawn.getP1(), drawn.getP2()));
		assertEquals("[LINE: AB, LINE: BC]", pad.getPointLists().toString());

		// Looked up through the diagram's messaging children by name, as a tutor message would
		// reach it.
		GeoElement ab = (GeoElement) diagram.getChildByName(segmentAt(200, 100).getName());
		// Pointing at the element with a highlight marks it as hinted at, and undoing the same
		// highlight clears the mark.
		onEdt(() -> ab.doPoint(new ElementHighlight(Color.RED)));
		assertTrue(ab.isHintedAt());
		onEdt(() -> ab.undoPoint(new ElementHighlight(Color.RED)));
		assertFalse(ab.isHintedAt());
	}

	/** Does the host's part as the host example does: load, register, embed, place hotspots, show. */
	private void host(String mode) throws Exception {
		// Loads the saved problem on the event thread and hosts it.
		onEdt(() -> host(GeometryPad.createDiagramPad(problem.getPath(), mode)));
	}

	/**
	 * Order matters: the pad is given the root as parent before its diagram is added to the root,
	 * the tool wraps the pad before hotspots are placed, and the tool is shown last.
	 */
	private void host(GeometryPad hosted) {
		pad = hosted;
		diagram = pad.getDiagram();
		root = new Root();
		pad.setParent(root);
		root.addChild(pad.getChild());
		tool = new DiagramTool(pad);
		pad.setComponentLayout(null);
		// getChildNames is a raw Set, so each name is cast; only names the diagram knows as
		// hotspots get a button.
		for (Object n : pad.getChild().getChildNames())
			if (diagram.getHotspot((String) n) != null) {
				DiagramTool.ClickableHotSpot hs = new DiagramTool.ClickableHotSpot((String) n);
				tool.hotSpotMap.put((String) n, hs);
				pad.addHotspot(hs);
			}
		show(tool);
	}

	/**
	 * Each frame is 900 by 700 and recorded for disposal after the test.
	 */
	private void show(Component c) {
		JFrame f = new JFrame();
		frames.add(f);
		f.add(c);
		f.setSize(900, 700);
		f.setVisible(true);
	}

	/**
	 * Returns the first segment, in element order, that contains (x, y), and fails the test with
	 * the coordinates if there is none.
	 */
	private GeoSegment segmentAt(int x, int y) {
		for (Object o : diagram.getAllElements())
			if (o instanceof GeoSegment && ((GeoSegment) o).contains(new Point2D.Double(x, y)))
				return (GeoSegment) o;
		throw new AssertionError("no segment at " + x + "," + y);
	}

	/**
	 * Takes the first JTextField among the tool's direct children as the selection field.
	 */
	private JTextField selectionField() {
		for (Component c : tool.getComponents())
			if (c instanceof JTextField) return (JTextField) c;
		throw new AssertionError("no selection field");
	}

	/** The tutor's nameless root node, as in the host example. */
	private static class Root implements MessagingNode {
		/**
		 * Every MessagingNode call is passed to this MessagingNodeChildren, so the root holds
		 * children but has no name of its own.
		 */
		private final MessagingNodeChildren children = new MessagingNodeChildren(this);
		public void addChild(MessagingNode child) { children.addChild(child); }
		public void removeChild(MessagingNode child) { children.removeChild(child); }
		public AddressableNode getChildByName(String name) { return children.getChildByName(name); }
		public Set getChildNames() { return children.getChildNames(); }
		public void deliverMessage(MessageObject m) throws MessageDeliveryException { children.deliverMessage(m); }
	}
}
