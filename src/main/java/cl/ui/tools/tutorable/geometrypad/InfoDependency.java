/*
 * Declares position accessors, a centre calculation and a definer name for implementers to supply.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;

public interface InfoDependency
{

  Point2D.Double getLocation();

  Point2D.Double getCurrentLocation();
  
  void setLocation(Point2D.Double location);
  
  Point2D.Double calcCenter();
  
  String getDefinerName();  
}
