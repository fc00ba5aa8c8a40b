/*
 * Ties a point to a GeoElement: the constructor copies the given location into its own object, and
 * getLocation answers with the element's point closest to that stored location, recomputed on
 * every call.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class IntersectionDependency extends Dependency implements PointDependency
{
  private GeoElement element;
  Point2D.Double location;

  public IntersectionDependency(GeoElement element, Point2D.Double location,
                                GeoElement dep)
  {
    this.element = element;
    this.dependent = dep;
    this.location = new Point2D.Double();
    this.location.setLocation(location);
    updateDependent();
  }

  public void updateDependent()
  {
  }

  public void translate(ArrayList selectedElements)
  {
  }

  public Point2D.Double getLocation()
  {
    return element.getPointClosestTo(new GeoPoint(location.x, location.y)).getLocation();
  }

  public void setLocation(Point2D.Double location)
  {
    this.location.setLocation(location);
  }

  public Point2D.Double calcCenter()
  {
    return element.calcCenter();
  }

  public boolean isMoveable()
  {
    return true;
  }

  /**
   * Returns the stored point itself, not the projected one, so changes made through it alter later
   * getLocation results.
   */
  public Point2D.Double getRawLocation()
  {
    return location;
  }

  public ArrayList getDefiners()
  {
    ArrayList list = new ArrayList();
    list.add(element);
    return list;
  }
}
