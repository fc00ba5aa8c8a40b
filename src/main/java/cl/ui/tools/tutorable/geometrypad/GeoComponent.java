/*
 * Draws a small oval outline once, at construction, onto a graphics context taken from the
 * diagram, then disposes that context. After that it is drawn only when paint is called with some
 * other Graphics.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Small circle marker drawn at a location in the diagram.
 */
public class GeoComponent extends Component
{
	private Point2D.Double location;

	private Graphics2D graphics;

	private GeoDiagram parentDiagram;

	private GeoToolbar toolbar;

	private boolean draggingThis = false;

	private int diameter = 6;

	public GeoComponent(Point2D.Double location, GeoDiagram parentDiagram, GeoToolbar toolbar)
	{
		this.parentDiagram = parentDiagram;
		graphics = (Graphics2D) this.parentDiagram.getGraphics();

		this.location = location;
		this.toolbar = toolbar;
		if (graphics != null) {
			paint(graphics);
			graphics.dispose();
		}
	}

	public void paint(Graphics g)
	{
		// The location is the top-left corner of the oval's 6-pixel bounding box, not its centre;
		// flooring turns 2.7, for example, into pixel 2.
		g.drawOval((int)Math.floor(location.getX()), (int)Math.floor(location.getY()), diameter, diameter);
	}
}
