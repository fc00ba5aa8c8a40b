package cl.ui.tools.tutorable.geometrypad;

/**
 * A dependency describing a set of lines by a base point, their angles and
 * their separations.
 */
public interface ParallelMarksDependency
{

  /**
   * Angle and off-angle values are in radians.
   */
  public GeoPoint getBasePoint();
  public double getAngle();
  public double getOffAngle();
  public double getOffAngle(int i);
  /**
   * Line i is measured against the base line.
   */
  public double getLineSeparation(int i);
  public double getLineSeparation();

}
