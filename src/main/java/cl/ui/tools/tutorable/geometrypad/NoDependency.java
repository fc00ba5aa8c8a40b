/*
 * Holds a free point's own location, with no definers and nothing to translate. Every location
 * query returns that same stored point.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class NoDependency extends Dependency implements PointDependency, InfoDependency
{

  private Point2D.Double location;

  public NoDependency(Point2D.Double location, GeoElement dependent)
  {
    this.dependent = dependent;
    // Copies the given coordinates into a new point, so later changes to the caller's object do
    // not move this one.
    this.location = new Point2D.Double();
    this.location.setLocation(location);
    canTranslate = true;
  }

  public void updateDependent()
  {
    dependent.update();
  }

  public void translate(ArrayList toTranslate)
  {
    return;
  }

  public Point2D.Double getLocation()
  {
    // Returns the stored object itself, so any change made through it moves the point.
    return location;
  }

  public void setLocation(Point2D.Double point)
  {
    location.setLocation(point);
  }

  public Point2D.Double calcCenter()
  {
    return getLocation();
  }

  public boolean isMoveable()
  {
    return true;
  }
  public Point2D.Double getRawLocation()
  {
    return getLocation();
  }

  public Point2D.Double getCurrentLocation()
  {
    return getLocation();
  }

  public String getDefinerName()
  {
    return null;
  }

  public ArrayList getDefiners()
  {
    return new ArrayList();
  }

}
