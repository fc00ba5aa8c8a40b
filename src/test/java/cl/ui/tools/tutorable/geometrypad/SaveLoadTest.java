/*
 * e9 draws one of each kind of element on a GeometryPadEditor pad, records each element's type,
 * name, point location and colour, then saves, clears with New and loads the file back. It expects
 * the same description, then checks that a refused file, a failed save and New after a failed save
 * all leave the loaded diagram in place. The second test works XMLString's tag removal,
 * commenting, stepping and attribute insertion on small strings.
 */
package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E9: a diagram saved by the editor loads back the same; a file it cannot read or write leaves the diagram as it is.
 */
public class SaveLoadTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void e9SavedDiagramLoadsBackTheSame() throws Exception {
		File file = tmp.newFile("diagram.xml");
		GeometryPad pad = new GeometryPad(true, true);
		JFrame frame = new GeometryPadEditor(pad);
		List<String> before = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			GeoDiagram d = pad.getDiagram();
			GeoPoint a = d.getOrCreatePointAt(new Point2D.Double(100, 100));
			GeoPoint b = d.getOrCreatePointAt(new Point2D.Double(250, 120));
			GeoPoint c = d.getOrCreatePointAt(new Point2D.Double(160, 260));
			// Each command gets a and b selected, so segment, line, ray, circle and arc all run
			// between the same two points.
			String[] commands = { GeoToolbar.CREATE_SEGMENT, GeoToolbar.CREATE_LINE, GeoToolbar.CREATE_RAY,
					GeoToolbar.CREATE_CIRCLE, GeoToolbar.CREATE_ARC };
			for (String command : commands) {
				d.selectImmediate(a, null);
				d.addToSelected(b);
				d.sendActionCommand(command);
			}
			for (String command : new String[] { GeoToolbar.CREATE_ANGLE, GeoToolbar.CREATE_POLYGON }) {
				d.selectImmediate(a, null);
				d.addToSelected(b);
				d.addToSelected(c);
				d.sendActionCommand(command);
			}
			d.selectImmediate(c, null);
			d.sendActionCommand(GeoToolbar.CREATE_LABEL);
			d.deselectAll();
			d.sendActionCommand(GeoToolbar.CREATE_HOTSPOT);
			// A non-default colour, so the saved colour is part of the comparison.
			a.setColor(Color.blue);
			before.addAll(describe(d));
		});
		EditorFixture.answer(EditorFixture.command(pad::save), file);
		// The diagram was just saved, so New clears it here without the question asked later.
		SwingUtilities.invokeAndWait(pad::newDiagram);
		assertEquals(0, pad.getDiagram().getAllElements().size());
		EditorFixture.answer(EditorFixture.command(pad::load), file);
		GeoDiagram loaded = pad.getDiagram();
		// a file of a type that no diagram holds is refused, here and in the hosted tool
		File url = tmp.newFile("url.xml");
		Files.write(url.toPath(), "<java.net.URL>http://example.org/</java.net.URL>".getBytes());
		CountDownLatch refused = EditorFixture.command(pad::load);
		EditorFixture.answer(url);
		// The load's error message names a ForbiddenClassException, and the diagram object stays
		// the one loaded before.
		assertTrue(EditorFixture.message(refused).contains("ForbiddenClassException"));
		SwingUtilities.invokeAndWait(() -> {
			GeoDiagram d = pad.getDiagram();
			assertSame(loaded, d);
			assertEquals(before, describe(d));
			assertEquals("GeometryPad Editor - diagram.xml", frame.getTitle());
			GeoPolygon polygon = null;
			for (GeoElement e : d.getAllElements())
				if (e.getType().equals("geo_polygon")) polygon = (GeoPolygon) e;
			pad.getModebar().setSelectedButton(GeoToolbar.MOVE_SELECTED);
			d.deselectAll();
			// Dragging b from (250, 120) to (270, 110) with the move tool moves the polygon's
			// second vertex along with it.
			EditorFixture.drag(d, 250, 120, 270, 110);
			assertEquals(new Point2D.Double(270, 110), polygon.getVertices().get(1));
		});
		assertTrue(GeometryPad.createDiagramPad(url.getPath(), GeometryPad.EDITMODEPROP_SELECTION, GeometryPad.LOCATION_TUTOR)
				.getDiagram().getAllElements().isEmpty());
		// saving where no file can be written says so and keeps the diagram unsaved, also before New
		File gone = new File(tmp.getRoot(), "gone/other.xml");
		CountDownLatch failed = EditorFixture.command(pad::save);
		EditorFixture.answer(gone);
		assertTrue(EditorFixture.message(failed).startsWith("Could not save the diagram"));
		// The diagram has unsaved changes, so New asks first; Yes leads to a save into the same
		// missing folder, which fails, and New then leaves the diagram, its changed flag and the
		// title as they were.
		CountDownLatch renew = EditorFixture.command(pad::newDiagram);
		JDialog ask = EditorFixture.showingDialog();
		SwingUtilities.invokeAndWait(() -> EditorFixture.find(ask, AbstractButton.class, "Yes").doClick());
		EditorFixture.answer(gone);
		EditorFixture.message(renew);
		assertSame(loaded, pad.getDiagram());
		assertTrue(loaded.hasChanged());
		assertEquals("GeometryPad Editor - diagram.xml", frame.getTitle());
		SwingUtilities.invokeAndWait(frame::dispose);
		// More than 12 described elements, so the comparison above covers every drawn kind.
		assertTrue(before.toString(), before.size() > 12);
	}

	/** Save's removal of the <buf> tags: self-closing tags, text after the last tag, comments with hyphens, stepping back */
	@Test(timeout = 10000)
	public void xmlStringEditsTagsOfEveryForm() {
		// Self-closing, spaced and content-holding buf tags are removed with what they hold, while
		// the hyphenated x-y tag is kept.
		XMLString xml = new XMLString("<d><buf/><buf ><a/></buf><buf /><x-y></x-y></d>\n");
		xml.removeTag("buf");
		assertEquals("<d><x-y></x-y></d>\n", xml.toString());
		xml.reset();
		xml.commentTag("x-y");
		assertEquals("<d><!--<x-y></x-y>--></d>\n", xml.toString());
		xml.reset();
		xml.removeComments();
		assertEquals("<d><x-y></x-y></d>\n", xml.toString());

		xml = new XMLString("<r><p/><q></q></r>");
		// Two steps reach <p/>, and the attribute is inserted before its closing slash.
		xml.nextTag();
		xml.nextTag();
		xml.insertValue("id", "\"1\"");
		assertEquals("<r><p id=\"1\"/><q></q></r>", xml.toString());
		xml.nextTag();
		xml.nextTag();
		// Stepping back lands on <q>, one level inside <r>, and stepping on keeps that depth of 1.
		xml.previousTag();
		assertEquals("<q>", xml.getTag());
		assertEquals(1, xml.getDepth());
		xml.nextTag();
		assertEquals(1, xml.getDepth());
	}

	/**
	 * Each entry is type, name, location (for points only) and colour, in element order, so both
	 * order and names must survive a save and load.
	 */
	private static List<String> describe(GeoDiagram d) {
		List<String> names = new ArrayList<String>();
		for (GeoElement e : d.getAllElements()) {
			String where = e instanceof GeoPoint ? " " + ((GeoPoint) e).getLocation() : "";
			names.add(e.getType() + " " + e.getName() + where + " " + e.getColor());
		}
		return names;
	}
}
