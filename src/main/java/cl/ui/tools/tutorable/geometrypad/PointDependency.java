package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;

/**
 * A dependency that have a definer which represents a point.
 */
public interface PointDependency
{
  /**
   * May return null, as PointAngleDependency does.
   */
  public Point2D.Double getLocation();
  public void setLocation(Point2D.Double point);
  public Point2D.Double calcCenter();
  public Point2D.Double getRawLocation();
}
