/*
 * Contract for circle-like dependencies that expose a radius, a center point and an edge point.
 */
package cl.ui.tools.tutorable.geometrypad;

public abstract interface CircularDependency
{
  public abstract double getRadius();

  public abstract GeoPoint getCenter();

  public abstract GeoPoint getEdge();
}
