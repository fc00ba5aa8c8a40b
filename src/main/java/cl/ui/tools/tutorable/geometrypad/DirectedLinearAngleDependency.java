package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

// represents points dependent on both a linear element and a specific
// angle from a specific endpoint of that linear element
public class DirectedLinearAngleDependency extends Dependency
  implements PointDependency {
  private Point2D.Double location;
  private GeoLinear line;
  private GeoPoint endpoint;
  /**
   * Signed: negative when the point lies on the far side of endpoint, opposite the direction of
   * the line angle plus angle.
   */
  private double distance;
  private double oldLineAngle;
  double angle;

  /**
   * The stored location starts at the line's other endpoint and distance at zero, so the first
   * getLocation call projects that endpoint onto the angled direction.
   */
  public DirectedLinearAngleDependency(GeoLinear line, double angle,
				       GeoPoint endpoint, GeoElement dep) {
    dependent = dep;
    location = new Point2D.Double();
    if (endpoint==line.getPoint1()) {
      location.setLocation(line.getPoint2().getLocation());
    } else {
      location.setLocation(line.getPoint1().getLocation());
    }
    this.angle = angle;
    this.oldLineAngle = line.getAngle();
    this.line = line;
    this.endpoint = endpoint;
  }

  // methods from Dependency
  public void updateDependent() { }

  // methods from PointDependency
  public void translate(ArrayList m) { }
  public boolean isMoveable() { return true; }
  // because the location is dependent on the angle of the line, and the line
  // element could theoretically be disconnected and its endpoints moved by
  // dragging the line, the calculation of the coordinates has to check if the
  // angle relative to an endpoint that was moved is still correct, and
  // thus where to put the point so that it lies at that angle along the
  // line given its old location.
  public Point2D.Double getLocation() {
    // Not read-only: each call overwrites location and may change distance and oldLineAngle.
    Point2D.Double loc;
    double radiansFromX = line.getAngle()+angle;

    // When the line has turned, the point is rebuilt from the kept signed distance; otherwise the
    // last location is projected onto the direction through endpoint. Screen y grows downward,
    // hence the minus on the sine.
    if (oldLineAngle!=line.getAngle()) {                   // line angle changed
      loc = new Point2D.Double(endpoint.getX()+distance*Math.cos(radiansFromX),
			       endpoint.getY()-distance*Math.sin(radiansFromX));
      oldLineAngle = line.getAngle();
    } else {                                                // unmoved endpoint
      double x0 = endpoint.getX();
      double x1 = location.getX();
      double y0 = endpoint.getY();
      double y1 = location.getY();

      // calculate a slope and location for a line that runs through the
      // now-fixed dependent point at the proper angle; to be used with
      // a perpendicular-line intersection algorithm
      double m = -Math.tan(radiansFromX);
      // A zero m makes mp infinite, which is why the horizontal case has its own branch.
      double mp = -1 / m;
      double x, y;                                  // hold return coordinates
      if (Math.abs(Math.cos(radiansFromX))<.0001) { // angle is parallel to Y
        x = x0;
        y = y1;
      } else if (m==0) {                            // angle is parallel to X
        x = x1;
        y = y0;
      } else {                                      // general case calculation
        // Intersects the direction line with its perpendicular through the old location. Example:
        // endpoint (0,0), radiansFromX pi/4, old location (2,0) gives m=-1, mp=1 and the point
        // (1,-1); distance is about 1.414 and stays positive.
        x = (m*x0-mp*x1-(y0-y1))/(m-mp);
        y = m*(x-x0)+y0;
      }
      loc = new Point2D.Double(x, y);
      distance = loc.distance(endpoint.getLocation());
      // if connected endpoints, choose the correct side of the endpoint
      // to show for the point object
      if (loc.distance(new Point2D.Double(
	        endpoint.getX()+distance*Math.cos(radiansFromX),
	        endpoint.getY()-distance*Math.sin(radiansFromX)))>
		loc.distance(new Point2D.Double(
	        endpoint.getX()-distance*Math.cos(radiansFromX),
	        endpoint.getY()+distance*Math.sin(radiansFromX)))) {
	distance = -distance;
      }
    }
    location.setLocation(loc);
    return loc;
  }
  // not really allowed to set location; called when point is moved -- make
  // sure calcs don't get messed up
  public void setLocation(Point2D.Double l) { location.setLocation(l); }
  public Point2D.Double calcCenter() { return getLocation(); }
  /**
   * Returns the stored object itself, so a caller changing it changes this dependency's state.
   */
  public Point2D.Double getRawLocation() { return location; }

  // the angle relative to the linear element and the distance from the
  // endpoint along that angle
  public void setAngle(double angle) { this.angle = angle; oldLineAngle+=1; }
  public double getAngle() { return angle; }
  public double getDistance() { return distance; }
  public void setDistance(double d) {distance = d; oldLineAngle+=1; }

  // returns the elements involved in this dependency
  public ArrayList getDefiners() {
    ArrayList a = new ArrayList();
    a.add(line);
    a.add(endpoint);
    return a;
  }
}
