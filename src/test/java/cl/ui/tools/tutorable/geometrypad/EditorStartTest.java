package cl.ui.tools.tutorable.geometrypad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;

import org.junit.Test;

/**
 * E1: the pad that GeometryPadEditor makes has its parts joined.
 */
public class EditorStartTest {

	@Test
	public void editorPadHasMenusBarsPanelAndFullEditingDiagram() {
		GeometryPad pad = new GeometryPad(true, true);
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < pad.getMenuBar().getMenuCount(); i++) {
			JMenu m = pad.getMenuBar().getMenu(i);
			if (m != null) menus.add(m.getText());
		}
		assertTrue(menus.toString(), menus.containsAll(List.of("File", "Edit", "Window", "Help")));
		assertTrue(contains(pad, pad.getModebar()));
		assertTrue(contains(pad, pad.getButtonbar()));
		assertTrue(contains(pad, pad.getInformationPanel()));
		assertTrue(contains(pad, pad.getDiagram()));
		assertEquals(GeoDiagram.FULL_EDITING, pad.getDiagram().editorMode);
		assertSame(pad.getModebar(), pad.getDiagram().getToolbar());
	}

	private static boolean contains(Container c, Component child) {
		for (Component k : c.getComponents())
			if (k == child || (k instanceof Container && contains((Container) k, child))) return true;
		return false;
	}
}
