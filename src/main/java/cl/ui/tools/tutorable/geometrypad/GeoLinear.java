/*
 * Common contract for straight-line elements; GeoLine implements it and returns SelectionPriority
 * as its selection priority.
 */
package cl.ui.tools.tutorable.geometrypad;

public interface GeoLinear {
  public static final int SelectionPriority = 2;
  public double getSlope();
  public void setSlope(double m);
  public double getAngle();
  public void setAngle(double ang);
  public GeoPoint getPoint1();
  public GeoPoint getPoint2();
  public boolean isAngled();
  public boolean isDirectedAngled();

  /**
   * In GeoLine, this recomputes the drawn segment, clipped to the diagram bounds or ending at
   * arrow-head points.
   */
  public void updateLine();
  public boolean isDashed();
  public void setDashed(boolean b);
}
