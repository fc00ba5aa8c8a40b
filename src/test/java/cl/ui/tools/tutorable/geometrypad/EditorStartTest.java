/*
 * Starts the editor through GeometryPadEditor.main with no arguments, then on the event thread
 * finds the showing GeometryPadEditor window. It checks the window's title and the pad's four
 * menus in order, and that the menu bar, mode bar, button bar, information panel and diagram all
 * show inside that frame. It also checks that the diagram is in full editing and uses the mode bar
 * as its toolbar, then disposes the window.
 */
package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * E1: GeometryPadEditor.main opens the editor window with its parts joined.
 */
public class EditorStartTest {

	@Test
	public void e1MainOpensTheEditorWindow() throws Exception {
		GeometryPadEditor.main(new String[0]);
		EditorFixture.onEdt(() -> {
			// Stays null if no GeometryPadEditor window is showing, so the title check then throws
			// a NullPointerException instead of failing an assertion.
			JFrame frame = null;
			for (Window w : Window.getWindows())
				if (w instanceof GeometryPadEditor && w.isShowing()) frame = (JFrame) w;
			assertEquals("GeometryPad Editor - Untitled", frame.getTitle());
			// The pad is taken as the first component of the frame's content pane.
			GeometryPad pad = (GeometryPad) frame.getContentPane().getComponent(0);
			List<String> menus = new ArrayList<String>();
			for (int i = 0; i < pad.getMenuBar().getMenuCount(); i++)
				menus.add(pad.getMenuBar().getMenu(i).getText());
			assertEquals(List.of("File", "Edit", "Window", "Help"), menus);
			for (Component part : List.of(pad.getMenuBar(), pad.getModebar(), pad.getButtonbar(),
					pad.getInformationPanel(), pad.getDiagram()))
				assertTrue(part.isShowing() && SwingUtilities.isDescendingFrom(part, frame));
			assertEquals(GeoDiagram.FULL_EDITING, pad.getDiagram().editorMode);
			assertSame(pad.getModebar(), pad.getDiagram().getToolbar());
			frame.dispose();
		});
	}
}
