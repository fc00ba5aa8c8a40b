/*
 * Keeps a scrolling column of information panes in step with the diagram's selection. sendSelected
 * drops panes whose element is neither selected nor kept alive, or is no longer in the diagram. It
 * then creates a GeoInformationPane for each visible selected element that has none; the pane
 * registers itself through addPane. Finally it updates every pane, sizes the inner panel to fit
 * them, and revalidates only when panes were added or removed.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.ListIterator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;

/**
 * A container that holds panes containing information about GeoElements.
 */
public class GeoInformationPanel extends JScrollPane
{
	/**
	 * The geometry pad this panel belongs to
	 */
	public GeometryPad pad;
	private JPanel panel;
	/**
	 * PaneGroup entries pairing each shown pane with its element, kept in step with the panel's
	 * children.
	 */
	private ArrayList panes;
	private JLabel title;

    public static final int SCROLLBAR_WIDTH = 15;
	public static final int DEFAULT_WIDTH = 215;
	public static final int DEFAULT_HEIGHT = 300;
	private static final int GROUP_SPACING = 15;
	
	public static final String FONT_NAME = "Arial";
	
	public GeoInformationPanel(GeometryPad pad)
	{
		super();
        setBorder(new LineBorder(Color.black));
        this.pad = pad;
		panes = new ArrayList();
        setPreferredSize(new Dimension(DEFAULT_WIDTH, DEFAULT_HEIGHT));
		
		title = new JLabel("Information");
		title.setFont(new Font(FONT_NAME, Font.PLAIN, 20));
		title.setAlignmentX(CENTER_ALIGNMENT);
		
		panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, GROUP_SPACING));
		panel.add(title);
        setViewportView(panel);
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        getVerticalScrollBar().setUnitIncrement(50);
	}

	/**
	 * Adds panes to the list that needs to be shown.  Removes panes that need to be hidden.
	 */
	public void sendSelected(ArrayList elements)
	{
		boolean mod = false;
		PaneGroup current;
		GeoElement currentEl;
		
		ListIterator iter = panes.listIterator();
		while(iter.hasNext())
		{
			current = (PaneGroup)iter.next();
			
			if((elements.contains(current.element) || current.pane.keepAlive) && pad.getDiagram().isElement(current.element))
				continue;
			else
			{
				// Removing through the list instead of the iterator invalidates the old iterator,
				// so a fresh one restarts the scan from the beginning, and kept entries are simply
				// checked again.
				panes.remove(current);
				iter = panes.listIterator();
				current.pane.tearDown();
				panel.remove(current.pane);
				mod = true;
				continue;
			}
		}
		
		int sum, height;
		boolean add;
		ListIterator iter2 = elements.listIterator();
		while(iter2.hasNext())
		{
			add = true;
			currentEl = (GeoElement)iter2.next();
			
			iter = panes.listIterator();
			while(iter.hasNext())
			{
				// Matched by identity, not equals.
				if(((PaneGroup)iter.next()).element == currentEl)
				{
					add = false;
					break;
				}
			}
			
			if(add && currentEl.visible)
			{
				new GeoInformationPane(currentEl, this);
				mod = true;
			}
		}
		
		// FlowLayout's own preferred size assumes a single row, so the height is set explicitly to
		// let the vertical scrollbar reach every pane. Example: a 25-pixel title and panes of 100
		// and 80 give 25 + 15 + 100 + 15 + 80 + 15 = 250.
		sum = title.getHeight() + GROUP_SPACING;
		iter = panes.listIterator();
		while(iter.hasNext())
		{
			current = (PaneGroup)iter.next();
			current.pane.update();
			height = current.pane.getPreferredSize().height;
			sum += height;
			sum += GROUP_SPACING;
		}
		
		panel.setPreferredSize(new Dimension(DEFAULT_WIDTH, sum));
		
		// Layout is redone only when panes changed, although every pane is updated on each call.
		if(mod)
		{
			panel.revalidate();
			panel.repaint();
		}
		
	}
	
	/**
	 * This is called from the GeoInformationPane when it is created.
	 */
	public void addPane(GeoElement element, GeoInformationPane pane)
	{
		// sendSelected treats any element that has a PaneGroup as already shown, so each new pane
		// must register here exactly once.
		panel.add(pane);
		panes.add(new PaneGroup(element, pane));
	}
	
	private class PaneGroup
	{
		public GeoInformationPane pane;
		public GeoElement element;
		
		public PaneGroup(GeoElement element, GeoInformationPane pane)
		{
			this.pane = pane;
			this.element = element;
		}
	}
	
}
