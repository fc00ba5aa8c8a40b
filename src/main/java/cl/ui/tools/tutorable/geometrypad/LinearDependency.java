/*
 * Declares two defining GeoPoints plus getters and setters for an angle and a slope.
 */
package cl.ui.tools.tutorable.geometrypad;

public interface LinearDependency
{
  GeoPoint getPoint1();

  GeoPoint getPoint2();

  public double getAngle();

  public double getSlope();

  public void setAngle(double angle);

  public void setSlope(double slope);  
}
