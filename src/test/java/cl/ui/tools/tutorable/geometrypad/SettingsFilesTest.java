/*
 * These tests drive an editor pad through its menu commands, answer the dialogs and file choosers
 * from the test thread, and then check the elements, the static defaults of GeoElement and
 * GeoLabel, the tool and menu bars, and the files written. Changes to elements and clicks in
 * dialogs run on the event thread through onEdt. Each command returns a latch that the test awaits
 * for up to ten seconds before it checks results.
 */
package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * E8, E10, E11, E13: the property dialogs and the configuration, functionality
 * and image files, run from the menu commands of an editor pad on screen; the
 * dialogs are answered from the test thread as a user would.
 */
public class SettingsFilesTest extends EditorFixture {

	/**
	 * Each test gets a fresh folder, deleted after it, for the configuration, functionality and
	 * image files it writes.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These fields snapshot the static defaults before each test, because dialogs and
	 * configuration loading change them for every later test in the same JVM, such as a default
	 * thickness left at 2.5.
	 */
	private Color color, highlightColor;
	private float thickness, highlightThickness;
	private Font font;

	@Before
	public void keepDefaults() {
		color = GeoElement.defaultColor;
		highlightColor = GeoElement.defaultHighlightColor;
		thickness = GeoElement.defaultThickness;
		highlightThickness = GeoElement.defaultHighlightThickness;
		font = GeoLabel.getDefaultFont();
	}

	/**
	 * This runs even when a test fails, so one failing test cannot change the defaults that later
	 * tests start from.
	 */
	@After
	public void restoreDefaults() {
		GeoElement.setDefaultColor(color);
		GeoElement.setDefaultHighlightColor(highlightColor);
		GeoElement.setDefaultThickness(thickness);
		GeoElement.setDefaultHighlightThickness(highlightThickness);
		GeoLabel.setDefaultFont(font);
	}

	/** E8: set properties of selected changes only what was changed, on every selected element; undo takes it back */
	@Test
	public void propertiesOfSelectedAreAppliedAndUndone() throws Exception {
		// An array lets the lambda assign the points, since a lambda can only capture effectively
		// final locals.
		GeoPoint[] p = new GeoPoint[2];
		onEdt(() -> {
			p[0] = new GeoPoint(new Point2D.Double(50, 50), d);
			p[1] = new GeoPoint(new Point2D.Double(90, 50), d);
			// p[1] gets thickness 3 so the test can show that the untouched thickness control does
			// not overwrite it.
			p[1].setThickness(3);
			d.addElement(p[0]);
			d.addElement(p[1]);
			// Taken before the dialog, so that UNDO below has the unlocked, zero-offset state to
			// return to.
			d.updateUndoList();
			// p[0] is selected first and p[1] is added, so both are selected when the dialog
			// applies its changes.
			d.selectImmediate(p[0], null);
			d.addToSelected(p[1]);
		});
		CountDownLatch done = command(GeoMenuBar.SET_PROPERTIES_SELECTED);
		JDialog dialog = showingDialog();
		onEdt(() -> {
			find(dialog, JCheckBox.class, "Locked").doClick();
			fieldAfter(dialog, "Highlight offset:").setText("2.0");
			ok(dialog);
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		for (GeoPoint q : p) {
			assertTrue(q.isLocked());
			assertEquals(2f, q.getHighlightOffset(), 0);
		}
		assertEquals(3f, p[1].getThickness(), 0); // unchanged control: kept
		// Only p[0] is checked after undo, and the undo latch's result is not asserted.
		command(GeoMenuBar.UNDO).await(10, TimeUnit.SECONDS);
		assertFalse(p[0].isLocked());
		assertEquals(0f, p[0].getHighlightOffset(), 0);
	}

	/** E8 defaults and E10: set default properties, save them to a configuration file, load it back */
	@Test
	public void defaultsAndUserColorsSurviveConfigurationFile() throws Exception {
		CountDownLatch done = command(GeoMenuBar.SET_DEFAULT_PROPERTIES);
		JDialog dialog = showingDialog();
		onEdt(() -> {
			fieldAfter(dialog, "Thickness:").setText("2.5");
			ok(dialog);
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// A point created after the dialog picks up the new default thickness of 2.5.
		assertEquals(2.5f, new GeoPoint(new Point2D.Double(1, 1), pad.getDiagram()).getThickness(), 0);

		GeoLabel.setDefaultFont(new Font("Serif", Font.BOLD, 21));
		pad.getDiagram().colorChooser.setRecentColorList(new ArrayList<Color>(Arrays.asList(Color.RED, Color.BLUE)));
		File config = tmp.newFile("config.xml");
		answer(command(GeoMenuBar.SAVE_CONFIG_FILE), config);

		// The test resets each saved value to something else before loading: thickness 1, the
		// original font and an empty colour list. The assertions can then pass only if the file
		// restores 2.5, Serif bold 21, and red then blue.
		GeoElement.setDefaultThickness(1);
		GeoLabel.setDefaultFont(font);
		pad.getDiagram().colorChooser.setRecentColorList(new ArrayList<Color>());
		answer(command(GeoMenuBar.LOAD_CONFIG_FILE), config);
		assertEquals(2.5f, GeoElement.defaultThickness, 0);
		assertEquals(Arrays.asList(Color.RED, Color.BLUE), pad.getDiagram().colorChooser.getRecentColorList());
		Font loaded = GeoLabel.getDefaultFont();
		assertEquals("Serif", loaded.getName());
		assertEquals(Font.BOLD, loaded.getStyle());
		assertEquals(21f, loaded.getSize2D(), 0);

		// a file that holds a type no configuration file holds is refused
		Files.write(config.toPath(), "<linked-hash-map><entry><string>link</string><java.io.File>x</java.io.File></entry></linked-hash-map>".getBytes());
		// The file now holds a map entry whose value is a java.io.File. The chooser is answered
		// separately, so the latch stays available for reading the error message.
		CountDownLatch refused = command(GeoMenuBar.LOAD_CONFIG_FILE);
		answer(config);
		assertTrue(message(refused).startsWith("Could not load the configuration file"));
	}

	/** E11: a functionality file with some entries unticked leaves the editor with just the ticked ones; another file changes nothing */
	@Test
	public void functionalityFileChangesBarsAndMenus() throws Exception {
		GeoMenuBar menuBar = pad.getMenuBar();
		File config = tmp.newFile("config.xml");
		answer(command(GeoMenuBar.SAVE_CONFIG_FILE), config);
		// A configuration file is not a functionality file, so loading one must be refused and
		// leave the circle mode button in the modebar and delete in the button bar.
		CountDownLatch wrong = command(GeoMenuBar.LOAD_FUNCTIONALITY_FILE);
		answer(config);
		assertTrue(message(wrong).startsWith("Could not load the functionality file"));
		assertTrue(GeoToolbar.buttonMap.get(GeoToolbar.ADD_CIRCLE_SELECTED).getParent() == pad.getModebar());
		assertTrue(GeoToolbar.buttonMap.get(GeoToolbar.DELETE).getParent() == pad.getButtonbar());

		CountDownLatch done = command(GeoMenuBar.CREATE_FUNCTIONALITY_FILE);
		JDialog dialog = showingDialog();
		onEdt(() -> {
			// Each click removes one entry: the circle mode, the delete button, the Help menu and
			// Save as image. The assertions below check that exactly these are gone while
			// neighbours such as add point and save stay.
			box(dialog, "Modes", GeoToolbar.buttonLabelMap.get(GeoToolbar.ADD_CIRCLE_SELECTED)).doClick();
			box(dialog, "Buttons", GeoToolbar.buttonLabelMap.get(GeoToolbar.DELETE)).doClick();
			box(dialog, "Menus", "Help menu").doClick();
			box(dialog, "File menu items", menuBar.menuMap.get(GeoMenuBar.SAVE_AS_IMAGE).getText()).doClick();
			ok(dialog);
		});
		File file = tmp.newFile("functionality.xml");
		// After OK, the command asks where to save, and this answers that chooser.
		answer(done, file);
		answer(command(GeoMenuBar.LOAD_FUNCTIONALITY_FILE), file);

		assertNull(GeoToolbar.buttonMap.get(GeoToolbar.ADD_CIRCLE_SELECTED).getParent());
		assertTrue(GeoToolbar.buttonMap.get(GeoToolbar.ADD_POINT_SELECTED).getParent() == pad.getModebar());
		assertNull(GeoToolbar.buttonMap.get(GeoToolbar.DELETE).getParent());
		assertTrue(GeoToolbar.buttonMap.get(GeoToolbar.SAVE).getParent() == pad.getButtonbar());
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < menuBar.getMenuCount(); i++) {
			menus.add(menuBar.getMenu(i).getText());
		}
		// With Help removed, the remaining menus keep their order.
		assertEquals(Arrays.asList("File", "Edit", "Window"), menus);
		JMenu fileMenu = menuBar.getMenu(0);
		assertNull(menuBar.menuMap.get(GeoMenuBar.SAVE_AS_IMAGE).getParent());
		assertNotNull(menuBar.menuMap.get(GeoMenuBar.SAVE).getParent());
		// the separator that stood before "Save as image" went with it
		assertTrue(fileMenu.getMenuComponent(fileMenu.getMenuComponentCount() - 1) instanceof JMenuItem);
	}

	/** E13: save as image writes a PNG of the diagram as shown */
	@Test
	public void saveAsImageWritesThePicture() throws Exception {
		onEdt(() -> {
			GeoPoint a = new GeoPoint(new Point2D.Double(20, 30), d);
			GeoPoint b = new GeoPoint(new Point2D.Double(120, 30), d);
			d.addElement(a);
			d.addElement(b);
			d.addElement(new GeoSegment(a, b, d));
		});
		// The name is given without an extension, and the test reads diagram.png, so the saved
		// file name ends in .png.
		answer(command(GeoMenuBar.SAVE_AS_IMAGE), new File(tmp.getRoot(), "diagram"));
		BufferedImage image = ImageIO.read(new File(tmp.getRoot(), "diagram.png"));
		assertEquals(d.getWidth(), image.getWidth());
		assertEquals(d.getHeight(), image.getHeight());
		// (70,30) is the midpoint of the segment from (20,30) to (120,30). (70,60) is 30 pixels
		// below it, away from every element, so it keeps the white background.
		assertNotEquals(Color.WHITE.getRGB(), image.getRGB(70, 30)); // on the segment
		assertEquals(Color.WHITE.getRGB(), image.getRGB(70, 60));
	}

	/** The check box with the text in the group under the title */
	private static JCheckBox box(Container c, String title, String text) {
		// The method looks for the box among the title label's siblings after it. The group ends
		// at the first component that is not a check box, so a box with the same text under a
		// later title is never matched.
		JLabel l = find(c, JLabel.class, title);
		List<Component> column = Arrays.asList(l.getParent().getComponents());
		for (Component k : column.subList(column.indexOf(l) + 1, column.size())) {
			if (!(k instanceof JCheckBox)) break;
			if (text.equals(((JCheckBox) k).getText())) return (JCheckBox) k;
		}
		throw new AssertionError(text + " not under " + title);
	}
}
