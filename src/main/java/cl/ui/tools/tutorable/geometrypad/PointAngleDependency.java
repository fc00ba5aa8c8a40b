/*
 * Defines a line by one point and an angle, and also acts as a point dependency whose center is
 * that point. Only the point is a definer, and only the point is translated or checked for
 * movability.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class PointAngleDependency extends Dependency
                                  implements LinearDependency,
                                             PointDependency
{

  private GeoPoint point;

  private double angle;

  private GeoPoint point2;

  public PointAngleDependency(GeoPoint point, double angle, GeoElement dependent)
  {
    this.point = point;
    this.angle = angle;
    point2 = new GeoPoint(0.0, 0.0);
    this.dependent = dependent;
    canTranslate = true;
  }

  public void updateDependent()
  {
    dependent.update();
  }

  public void translate(ArrayList toTranslate)
  {
    if (canTranslate)
    {
      toTranslate.add(point);
    }
  }

  public GeoPoint getPoint1()
  {
    return point;
  }

  /**
   * Overwrites the shared point2 on each call, placing it 50 units from the point along the angle
   * with y subtracted. For example, point (10,20) with angle π/2 gives about (10,-30).
   */
  public GeoPoint getPoint2()
  {
    point2
        .setLocation(new Point2D.Double(
                                        point.getX() + 50
                                          * Math.cos(angle),
                                        point.getY() - 50 * Math.sin(angle)));
    return point2;
  }

  public double getAngle()
  {
    return angle;
  }

  public double getSlope()
  {
    return Math.tan(angle);
  }

  public void setAngle(double angle)
  {
    this.angle = angle;
  }

  /**
   * Math.atan keeps the angle within (-π/2, π/2), so slope 1 becomes π/4.
   */
  public void setSlope(double slope)
  {
    setAngle(Math.atan(slope));
  }

  /**
   * No separate location is kept: this method and getRawLocation return null, and setLocation
   * ignores its input.
   */
  public Point2D.Double getLocation()
  {
    return null;
  }

  public void setLocation(Point2D.Double point)
  {
  }

  public Point2D.Double calcCenter()
  {
    return point.getLocation();
  }

  public boolean isMoveable()
  {
    return point.isMoveable();
  }

  public Point2D.Double getRawLocation()
  {
    return null;
  }

  public ArrayList getDefiners()
  {
    ArrayList definers = new ArrayList();
    definers.add(point);
    return definers;
  }

}
