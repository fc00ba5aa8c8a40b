package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;

/**
 *  This is an interface implemented by classes that have an location and size in the diagram 
 */
public interface GeoInfo
{
    /**
     * Gets the location of the parent element 
     * @return The x and y locations of the parent element
     */
    public Point2D.Double getLocation();
    /**
     * Sets the new location for the parent element.
     * @param location The x and y locations of the parent element
     */
    public void setLocation(Point2D.Double location);
    /**
     * Gets the width of the parent element
     * @return The width
     */
    public double getWidth();
    /**
     * Gets the height of the parent element
     * @return The height
     */
    public double getHeight();
}
