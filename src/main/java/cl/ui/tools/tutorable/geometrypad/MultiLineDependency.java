/*
 * Describes a set of lines for parallel marks, with the first line in the list as the reference.
 * Its first point is the base point and its angle is the main angle. getLineSeparation gives a
 * signed distance from that reference line to another line, chosen by index. Translation and
 * movability pass through to every line in the list.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class MultiLineDependency extends Dependency 	implements
														ParallelMarksDependency
{

  private GeoLinear line1;

  private ArrayList<GeoLinear> lines;

  private double epsilon = 0.005;

  /**
   * The given list itself is stored without copying and must hold at least one line; getOffAngle()
   * also reads index 1.
   */
  public MultiLineDependency(ArrayList<GeoLinear> lines, GeoElement dependent)
  {
    this.dependent = dependent;
    this.line1 = lines.get(0);
    this.lines = lines;
  }

  public void updateDependent()
  {
    dependent.update();
  }

  public void translate(ArrayList toTranslate)
  {
    for (GeoLinear geoLinear : lines)
    {
      toTranslate.add(geoLinear);
    }
  }

  public GeoPoint getBasePoint()
  {
    return line1.getPoint1();
  }

  public double getAngle()
  {
    return line1.getAngle();
  }

  /**
   * Crosses a line of slope 1/m1 through line1's first point with a line of slope -m2 through line
   * i's first point, then measures from the reference point to that crossing. For example, with
   * line1 horizontal from (0,0) and line i of slope 0 through (3,5), the first branch gives xInt =
   * 0 and yInt = 5, so the distance is 5.
   */
  public double getLineSeparation(int i)
  {
    double x1, y1;
    GeoLinear line2 = lines.get(i);
    x1 = line1.getPoint1().getX();
    double x2 = line2.getPoint1().getX();
    y1 = line1.getPoint1().getY();
    double y2 = line2.getPoint1().getY();
    double slope1 = 1 / line1.getSlope();
    double slope2 = -line2.getSlope();
    double xInt, yInt;
    if (  y1 == line1.getPoint2().getY()
          || Math.abs(slope1) > Math.pow(10.0, 10.0))
    {
      xInt = x1;
      yInt = slope2 * (xInt - x2) + y2;
    }
    else
    {
      if (x2 == line2.getPoint2().getX())
      {
        xInt = x2;
        yInt = slope1 * (xInt - x1) + y1;
      }
      else
      {
        // If both points share a y value, line i's second point is used instead; if they still
        // match, line1's second point is used, and it also becomes the point the distance is
        // measured from.
        if (y1 == y2)
        {
          y2 = line2.getPoint2().getY();
          x2 = line2.getPoint2().getX();
        }
        if (y1 == y2)
        {
          y1 = line1.getPoint2().getY();
          x1 = line1.getPoint2().getX();
        }
        xInt = (  slope1 * x1 - slope2 * x2 - (y1 - y2))
               / (slope1 - slope2);
        yInt = slope1 * (xInt - x1) + y1;
      }
    }
    Point2D.Double pInt = new Point2D.Double(xInt, yInt);
    double distance = pInt.distance(x1, y1);
    // The distance turns negative when the crossing has a smaller x than the reference point, or
    // the same x and a smaller y. The checks below flip the sign again for some angles and inverse
    // slopes of line1.
    if (  xInt < x1 || (xInt == x1 && yInt < y1))
    {
      distance = -distance;
    }
    double angle = line1.getAngle();
    if (  (angle > Math.PI / 2 && angle < Math.PI)
          || (angle < 0 && angle >= -Math.PI / 2))
    {
      distance = -distance;
    }
    if (slope1 < -Math.pow(10.0, 10.0) && slope1 > -(9.0 / 2 * Math.pow(10.0, 15.0)))
    {
      distance = -distance;
    }
    return distance;
  }

  public double getLineSeparation()
  {
    return 0;
  }

  public double getOffAngle(int i)
  {
    return lines.get(i).getAngle();
  }

  public double getOffAngle()
  {
    return lines.get(1).getAngle();
  }

  public boolean isMoveable()
  {
    for (GeoLinear geoLinear : lines)
    {
      if (!((GeoElement) geoLinear).isMoveable())
      {
        return false;
      }
    }
    return true;
  }

  public ArrayList getDefiners()
  {
    return lines;
  }

}
