package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A dependency that defines a polygon by its vertex points.
 */
public interface PolygonDependency
{
  public ArrayList<Point2D.Double> getVertices();
  public ArrayList<GeoPoint> getPoints();
}
