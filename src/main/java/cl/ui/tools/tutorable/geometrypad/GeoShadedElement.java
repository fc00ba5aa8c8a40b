package cl.ui.tools.tutorable.geometrypad;

import java.awt.Graphics;

/**
 * Elements that implement this interface can be drawn in a shaded pattern.
 */
public interface GeoShadedElement
{
	/**
	 * Draws this element's shade onto the parent diagram.
	 */
	public void drawShade(Graphics g);

	/**
	 * Returns the depth of the shading to be drawn onto the GeoPad.
	 */
	public int getShadeDepth();
}
