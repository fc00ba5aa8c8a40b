package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * Represents one of the two points of a linear element that lies at an
 * angle to another linear element.  The two points are made together and
 * linked to each other; both lie on one line that meets the other linear
 * element at the angle (an angle of pi makes the two parallel).
 *
 * Each point is anchored in the frame of the other linear element: the foot
 * of its perpendicular on that element's line (<code>intersect</code>), the
 * signed distance of that foot from the element's first point along the
 * element (<code>intersectParameter</code>), and the signed distance of the
 * point from the foot (<code>distance</code>).  When the element turns, both
 * points keep their anchors and so keep the angle.
 */
public class PointLinearAngleDependency extends Dependency
  implements PointDependency {
  private GeoLinear line;
  private PointLinearAngleDependency otherDep;
  private Point2D.Double location;
  private Point2D.Double intersect;
  private double intersectParameter;
  private double distance;
  private double angle;
  private double oldLineAngle;
  private boolean anchored;

  /**
   * Constructs the first point of a pair, at the first point of the line;
   * the second point's constructor places both.
   *
   * @param line the linear element the points are at an angle to
   * @param dep  the dependent <code>GeoPoint</code>
   */
  public PointLinearAngleDependency(GeoLinear line, GeoElement dep) {
    dependent = dep;
    this.line = line;
    location = new Point2D.Double();
    location.setLocation(line.getPoint1().getLocation());
    // This is a separate object, so changing intersect never moves location.
    intersect = new Point2D.Double(location.x, location.y);
    oldLineAngle = line.getAngle();
  }

  /**
   * Constructs the second point of a pair and links it to the first.  A new
   * pair is placed beside the line; if the first point is already anchored
   * (a copy) it stays, and this point is put at the line's length from it.
   *
   * @param line     the linear element the points are at an angle to
   * @param otherDep the dependency of the first point
   * @param angle    the angle to the line, in radians
   * @param dep      the dependent <code>GeoPoint</code>
   */
  public PointLinearAngleDependency(GeoLinear line,
                                    PointLinearAngleDependency otherDep,
                                    double angle, GeoElement dep) {
    dependent = dep;
    this.line = line;
    link(otherDep, angle);
    location = new Point2D.Double();
    intersect = new Point2D.Double();

    double len = line.getPoint1().getLocation().distance(line.getPoint2().getLocation());
    if (len == 0) {
      // A zero-length line would put both points on one spot, so 100 pixels is used instead.
      len = 100;
    }
    Point2D.Double w = direction(angle);
    if (!otherDep.anchored) {
      Point2D.Double p1 = line.getPoint1().getLocation();
      Point2D.Double p2 = line.getPoint2().getLocation();
      Point2D.Double n = direction(Math.PI/2);
      double cx = (p1.x+p2.x)/2 + GeoElement.INIT_DISTANCE*n.x;
      double cy = (p1.y+p2.y)/2 + GeoElement.INIT_DISTANCE*n.y;
      // The pair is centred INIT_DISTANCE along the normal from the line's midpoint and spans len
      // along w.
      otherDep.location.setLocation(cx-len/2*w.x, cy-len/2*w.y);
      location.setLocation(cx+len/2*w.x, cy+len/2*w.y);
      // The partner's anchor is rebuilt from its new location; this point's own anchor follows in
      // the sync() below.
      otherDep.sync();
    } else {
      Point2D.Double o = otherDep.getLocation();
      location.setLocation(o.x+len*w.x, o.y+len*w.y);
    }
    sync();
  }

  /**
   * Constructs the partner of the given point from a point that already
   * exists, moving it onto the line through the partner at the angle.
   *
   * @param line     the linear element the points are at an angle to
   * @param otherDep the dependency of the partner point
   * @param angle    the angle to the line, in radians
   * @param dep      the dependent <code>GeoPoint</code>
   * @param location the current location of the point
   */
  public PointLinearAngleDependency(GeoLinear line,
                                    PointLinearAngleDependency otherDep,
                                    double angle, GeoElement dep,
                                    Point2D.Double location) {
    dependent = dep;
    this.line = line;
    this.location = new Point2D.Double();
    this.location.setLocation(location);
    intersect = new Point2D.Double();
    link(otherDep, angle);
    // An unanchored partner still sits at the line's first point. Syncing gives it an anchor there
    // before this point is projected.
    if (!otherDep.anchored) {
      otherDep.sync();
    }
    Point2D.Double o = otherDep.location;
    Point2D.Double w = direction(angle);
    // t is the signed distance of the projection along the unit vector w. The point drops
    // perpendicularly onto the line through the partner at the angle and stays on its side of the
    // partner.
    double t = (this.location.x-o.x)*w.x + (this.location.y-o.y)*w.y;
    this.location.setLocation(o.x+t*w.x, o.y+t*w.y);
    sync();
  }

  // links the two partners both ways and gives them the same angle
  private void link(PointLinearAngleDependency otherDep, double angle) {
    this.otherDep = otherDep;
    otherDep.otherDep = this;
    this.angle = angle;
    otherDep.angle = angle;
  }

  // the unit vector at the given angle (radians, counter-clockwise) from
  // the direction of the line, in screen coordinates
  private Point2D.Double direction(double theta) {
    double a = line.getAngle()+theta;
    // Screen y points down, so the sine is negated to turn counter-clockwise as seen on screen.
    // With the line at angle 0, theta = pi/2 gives (0, -1), which points straight up.
    return new Point2D.Double(Math.cos(a), -Math.sin(a));
  }

  // rebuilds the anchor (intersect, intersectParameter, distance) from the
  // location
  private void sync() {
    Point2D.Double p1 = line.getPoint1().getLocation();
    Point2D.Double u = direction(0);
    Point2D.Double n = direction(Math.PI/2);
    double dx = location.x-p1.x;
    double dy = location.y-p1.y;
    intersectParameter = dx*u.x + dy*u.y;
    distance = dx*n.x + dy*n.y;
    intersect.setLocation(p1.x+intersectParameter*u.x, p1.y+intersectParameter*u.y);
    oldLineAngle = line.getAngle();
    anchored = true;
  }

  // rebuilds the location from the anchor
  private void place() {
    Point2D.Double p1 = line.getPoint1().getLocation();
    Point2D.Double u = direction(0);
    Point2D.Double n = direction(Math.PI/2);
    intersect.setLocation(p1.x+intersectParameter*u.x, p1.y+intersectParameter*u.y);
    location.setLocation(intersect.x+distance*n.x, intersect.y+distance*n.y);
    oldLineAngle = line.getAngle();
  }

  // whether the location was put away from the place its anchor gives
  private boolean movedFromAnchor() {
    Point2D.Double n = direction(Math.PI/2);
    // The 1e-9 pixel tolerance absorbs rounding from rebuilding the location, so only a real drag
    // counts as a move.
    return location.distance(intersect.x+distance*n.x, intersect.y+distance*n.y) > 1e-9;
  }

  // methods from Dependency
  public void updateDependent() { dependent.update(); }
  // the points follow the line in getLocation(), so nothing is done here
  public void translate(ArrayList list) { }
  public boolean isMoveable() { return true; }

  /**
   * Returns the linear element the points are at an angle to.
   *
   * @return a list holding the linear element
   */
  public ArrayList getDefiners() {
    ArrayList a = new ArrayList();
    a.add(line);
    return a;
  }

  // methods from PointDependency

  /**
   * Returns the location of the point.  If the line has turned, the point
   * keeps its place in the line's frame; if this point alone is being
   * dragged, its partner slides to stay at the angle; otherwise the point
   * stays where it was put.
   *
   * @return the location of the point
   */
  public Point2D.Double getLocation() {
    // This is an exact comparison. Any turn of the line makes the point be placed from its anchor,
    // and so does setting an anchor part, which shifts oldLineAngle.
    if (line.getAngle() != oldLineAngle) {                 // line turned
      place();
    } else if (otherDep != null
               && dependent.parentDiagram.isSelected(dependent)
               && !dependent.parentDiagram.isSelected(otherDep.dependent)
               && movedFromAnchor()) {
      // this point is dragged: move the partner to its foot on the new line
      sync();
      Point2D.Double o = otherDep.location;
      Point2D.Double w = direction(angle);
      // The partner drops perpendicularly onto the line through this point at the angle, so the
      // pair stays at the angle to the line.
      double t = (o.x-location.x)*w.x + (o.y-location.y)*w.y;
      otherDep.location.setLocation(location.x+t*w.x, location.y+t*w.y);
      otherDep.sync();
    } else {                                               // moved or unmoved
      sync();
    }
    return location;
  }

  /**
   * The anchor is left as it is. The next getLocation syncs to this location unless the line has
   * turned; calling resetOldLineAngle rules that out.
   */
  public void setLocation(Point2D.Double l) { location.setLocation(l); }
  public Point2D.Double calcCenter() { return getLocation(); }
  public Point2D.Double getRawLocation() { return location; }

  /**
   * Returns the point paired with this one.
   *
   * @return the other <code>GeoPoint</code>, or null before it is made
   */
  public GeoPoint getOther() {
    if (otherDep == null) {
      return null;
    }
    return (GeoPoint) otherDep.dependent;
  }

  /**
   * Returns the linear element the points are at an angle to.
   *
   * @return the linear element
   */
  public GeoLinear getDefiner() { return line; }

  /**
   * Returns the angle between the two points' line and the linear element.
   *
   * @return the angle in radians
   */
  public double getAngle() { return angle; }

  /**
   * Changes the angle for both points, turning this point about its
   * partner.
   *
   * @param angle the new angle in radians
   */
  public void setAngle(double angle) {
    if (otherDep != null) {
      Point2D.Double o = otherDep.location;
      double r = location.distance(o);
      if (r == 0) {
        // A zero distance would leave no direction to keep, so 100 pixels is used instead.
        r = 100;
      }
      Point2D.Double w = direction(this.angle);
      double side = 1;
      // side records whether this point lies ahead of or behind its partner along the old
      // direction, so the turn keeps it on that side.
      if ((location.x-o.x)*w.x + (location.y-o.y)*w.y < 0) {
        side = -1;
      }
      w = direction(angle);
      location.setLocation(o.x+side*r*w.x, o.y+side*r*w.y);
      otherDep.angle = angle;
    }
    this.angle = angle;
  }

  // the anchor; setting a part of it moves the point there
  public double getDistance() { return distance; }
  public void setDistance(double d) {
    distance = d;
    anchored = true;
    // Any value other than the line's angle makes the next getLocation call place() and so rebuild
    // the location from the changed anchor.
    oldLineAngle += 1;
  }
  public double getIntersectParameter() { return intersectParameter; }
  public void setIntersectParameter(double s) {
    intersectParameter = s;
    anchored = true;
    // As in setDistance, this forces place() on the next getLocation call.
    oldLineAngle += 1;
  }
  public Point2D.Double getIntersect() {
    return new Point2D.Double(intersect.x, intersect.y);
  }
  public void setIntersect(Point2D.Double p) {
    intersect.setLocation(p);
    Point2D.Double n = direction(Math.PI/2);
    location.setLocation(p.x+distance*n.x, p.y+distance*n.y);
  }

  /**
   * Accepts the line's current angle, so that a location just set is kept.
   */
  public void resetOldLineAngle() { oldLineAngle = line.getAngle(); }
}
