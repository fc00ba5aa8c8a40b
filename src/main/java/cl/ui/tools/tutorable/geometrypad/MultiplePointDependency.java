/*
 * Defines a polygon by an ordered list of points. The points serve as its vertices and its
 * definers, and the stored list is returned directly by getPoints and getDefiners.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class MultiplePointDependency extends Dependency
                                    implements PolygonDependency
{

  private ArrayList<GeoPoint> points;

  public MultiplePointDependency(ArrayList<GeoPoint> points,
                                 GeoElement dependent)
  {
    this.points = points;
    this.dependent = dependent;
  }

  public void updateDependent()
  {
    dependent.update();
  }

  public void translate(ArrayList toTranslate)
  {
    // The points are added only when the inherited canTranslate flag is set; this constructor does
    // not set it.
    if (canTranslate)
    {
      toTranslate.addAll(points);
    }
  }

  public boolean isMoveable()
  {
    for (GeoPoint point : points)
    {
      // A single point that is not moveable or not free makes the whole polygon unmovable.
      if (!point.isMoveable() || !point.isFree())
      {
        return false;
      }
    }
    return true;
  }

  public ArrayList getDefiners()
  {
    return points;
  }

  public ArrayList<Point2D.Double> getVertices()
  {
    ArrayList<Point2D.Double> v = new ArrayList<Point2D.Double>();
    for (GeoPoint point : points)
    {
      v.add(point.getLocation());
    }
    return v;
  }

  public boolean isRegular()
  {
    return false;
  }

  public ArrayList<GeoPoint> getPoints()
  {
    return points;
  }

}
