/*
 * Keeps a geometry element pinned where two curves cross: two lines, a line and a circle or arc,
 * or two circles or arcs. Each constructor stores one first curve and one second curve. It also
 * stores either a fixed choice or a sample location, which decides which of two crossings to
 * follow. getLocation and getCenterPoint recompute the crossing from the curves' current geometry
 * on each call and write it into one shared GeoPoint, while getRawLocation returns the last stored
 * value. For two lines, getStart and getMeasure give a directed angle between them, turning a line
 * around by π when its offset flag is set.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

public class AtIntersectionDependency extends Dependency
  implements AngleDependency, PointDependency
{
  /**
   * The first curve is exactly one of linear1, arc1 or circle1, and the second exactly one of
   * linear2, circle2 or arc2. Every constructor sets one of each and leaves the rest null, and the
   * other methods branch on which fields are non-null.
   */
  private GeoLinear linear1;
  private GeoLinear linear2;
  private GeoArc arc1;
  private GeoCircle circle1;
  private GeoCircle circle2;
  private GeoArc arc2;
  /**
   * Reused output object that updateIntersectionPoint overwrites in place, so anyone holding it
   * sees later recomputations.
   */
  private GeoPoint intersectionPoint;
  /**
   * When set, calcOffset turns the matching line's angle by π, so getStart and getMeasure use that
   * line's reverse direction.
   */
  private boolean l1IsOffset;
  private boolean l2IsOffset;
  private double l1Offset;
  private double l2Offset;
  /**
   * For a line meeting a circle or arc, true follows the root nearer the line's first point and
   * false follows the farther one.
   */
  private boolean nearPoint1 = true;

  /**
   * For two circular curves, true takes the second entry of the computed intersection array and
   * false takes the first.
   */
  private boolean travelCounterClockwise = false;

  /**
   * Two lines with no angle offsets; the crossing is only computed later, on demand.
   */
  public AtIntersectionDependency(GeoLinear linear1, GeoLinear linear2, GeoElement dependent)
  {
    this.linear1 = linear1;
    this.linear2 = linear2;
    this.l1IsOffset = false;
    this.l2IsOffset = false;
    this.dependent = dependent;
    this.intersectionPoint = new GeoPoint(0.0D, 0.0D);
    this.canTranslate = true;
  }

  /**
   * Defaults to the crossing nearer the line's first point.
   */
  public AtIntersectionDependency(GeoLinear linear, GeoCircle circle, GeoElement element)
  {
    this(linear, circle, element, true);
  }

  public AtIntersectionDependency(GeoLinear linear, GeoArc arc, GeoElement element)
  {
    this(linear, arc, element, true);
  }

  /**
   * The location must be stored in intersectionPoint before calcWhichPointNear runs. That method
   * picks the root closest to the location and sets nearPoint1, so later recomputation keeps
   * tracking that same root.
   */
  public AtIntersectionDependency(GeoLinear linear1, GeoCircle circle2, Point2D.Double location, GeoElement dependent)
  {
    this.linear1 = linear1;
    this.circle2 = circle2;
    this.l1IsOffset = false;
    this.l2IsOffset = false;
    this.dependent = dependent;
    this.intersectionPoint = new GeoPoint(0.0D, 0.0D);
    this.intersectionPoint.setLocation(location);
    calcWhichPointNear();
    this.canTranslate = true;
  }

  public AtIntersectionDependency(GeoLinear linear1, GeoArc arc2, Point2D.Double location, GeoElement dependent)
  {
    this.linear1 = linear1;
    this.arc2 = arc2;
    this.l1IsOffset = false;
    this.l2IsOffset = false;
    this.dependent = dependent;
    this.intersectionPoint = new GeoPoint(0.0D, 0.0D);
    this.intersectionPoint.setLocation(location);
    calcWhichPointNear();
    this.canTranslate = true;
  }

  public AtIntersectionDependency(GeoLinear linear1, GeoCircle circle2, GeoElement dependent, boolean nearPoint1)
  {
    this.linear1 = linear1;
    this.circle2 = circle2;
    this.l1IsOffset = false;
    this.l2IsOffset = false;
    this.nearPoint1 = nearPoint1;
    this.dependent = dependent;
    this.intersectionPoint = new GeoPoint(0.0D, 0.0D);
    this.canTranslate = true;
  }

  public AtIntersectionDependency(GeoLinear linear1, GeoArc arc2, GeoElement dependent, boolean nearPoint1)
  {
    this.linear1 = linear1;
    this.arc2 = arc2;
    this.l1IsOffset = false;
    this.l2IsOffset = false;
    this.nearPoint1 = nearPoint1;
    this.dependent = dependent;
    this.intersectionPoint = new GeoPoint(0.0D, 0.0D);
    this.canTranslate = true;
  }

  /**
   * Two full circles, with the caller choosing which of the two crossings to use through
   * counterClockwise.
   */
  public AtIntersectionDependency(GeoCircle circle1, GeoCircle circle2, GeoElement element, boolean counterClockwise)
  {
    this.circle1 = circle1;
    this.circle2 = circle2;
    circularIntersectionInit(element, counterClockwise);
  }

  public AtIntersectionDependency(GeoArc arc1, GeoCircle circle2, GeoElement element, boolean counterClockwise)
  {
    this.arc1 = arc1;
    this.circle2 = circle2;
    circularIntersectionInit(element, counterClockwise);
  }

  public AtIntersectionDependency(GeoCircle circle1, GeoArc arc2, GeoElement element, boolean counterClockwise)
  {
    this.circle1 = circle1;
    this.arc2 = arc2;
    circularIntersectionInit(element, counterClockwise);
  }

  public AtIntersectionDependency(GeoArc arc1, GeoArc arc2, GeoElement element, boolean counterClockwise)
  {
    this.arc1 = arc1;
    this.arc2 = arc2;
    circularIntersectionInit(element, counterClockwise);
  }

  /**
   * Shared setup for the four circular constructors that take a flag; the caller must assign the
   * curve fields first.
   */
  private void circularIntersectionInit(GeoElement dependent, boolean travelCounterClockwise)
  {
    this.l1IsOffset = false;
    this.l2IsOffset = false;
    this.travelCounterClockwise = travelCounterClockwise;
    this.dependent = dependent;
    this.intersectionPoint = new GeoPoint(0.0D, 0.0D);
    this.canTranslate = true;
  }

  public AtIntersectionDependency(GeoCircle circle1, GeoCircle circle2, Point2D.Double location, GeoElement element)
  {
    this.circle1 = circle1;
    this.circle2 = circle2;
    circularAtLocationInit(element, location);
  }

  public AtIntersectionDependency(GeoArc arc1, GeoCircle circle2, Point2D.Double location, GeoElement element)
  {
    this.arc1 = arc1;
    this.circle2 = circle2;
    circularAtLocationInit(element, location);
  }

  public AtIntersectionDependency(GeoCircle circle1, GeoArc arc2, Point2D.Double location, GeoElement element)
  {
    this.circle1 = circle1;
    this.arc2 = arc2;
    circularAtLocationInit(element, location);
  }

  public AtIntersectionDependency(GeoArc arc1, GeoArc arc2, Point2D.Double location, GeoElement element)
  {
    this.arc1 = arc1;
    this.arc2 = arc2;
    circularAtLocationInit(element, location);
  }

  /**
   * Like circularIntersectionInit, but derives travelCounterClockwise from the location, which is
   * why the location is stored before calcWhichTravels runs.
   */
  private void circularAtLocationInit(GeoElement dependent, Point2D.Double location)
  {
    this.l1IsOffset = false;
    this.l2IsOffset = false;
    this.travelCounterClockwise = this.travelCounterClockwise;
    this.dependent = dependent;
    this.intersectionPoint = new GeoPoint(0.0D, 0.0D);
    this.intersectionPoint.setLocation(location);
    calcWhichTravels();
    this.canTranslate = true;
  }

  /**
   * Offset flags come from which side of the crossing each given point lies on. isOffset calls
   * getCenterPoint, so both lines must already be assigned, as they are above.
   */
  public AtIntersectionDependency(GeoLinear linear1, GeoLinear linear2, GeoPoint point1, GeoPoint point2, GeoElement dependent)
  {
    this.linear1 = linear1;
    this.linear2 = linear2;
    this.dependent = dependent;
    this.intersectionPoint = new GeoPoint(0.0D, 0.0D);
    this.canTranslate = true;
    this.l1IsOffset = isOffset(this.linear1, point1);
    this.l2IsOffset = isOffset(this.linear2, point2);
    calcOffset();
  }

  public void updateDependent()
  {
    this.dependent.update();
  }

  /**
   * Adds both defining curves to the list, first curve then second, so they move with the
   * dependent; adds nothing when canTranslate is false.
   */
  public void translate(ArrayList list)
  {
    if (this.canTranslate)
    {
      if (this.linear1 != null)
        list.add(this.linear1);
      else if (this.circle1 != null)
        list.add(this.circle1);
      else if (this.arc1 != null)
        list.add(this.arc1);
      if (this.linear2 != null)
        list.add(this.linear2);
      else if (this.circle2 != null)
        list.add(this.circle2);
      else if (this.arc2 != null)
        list.add(this.arc2);
    }
  }

  /**
   * Recomputes the crossing from the current curve geometry. Any case with no usable crossing
   * leaves x and y as NaN, and that NaN point is stored.
   */
  private void updateIntersectionPoint()
  {
    double x = Double.NaN;
    double y = Double.NaN;
    GeoElement curve1;
    GeoElement curve2;
    if (this.linear1 != null)
    {
      if (this.linear2 != null)
      {
        boolean parallel = false;
        double x1 = this.linear1.getPoint1().getX();
        double x2 = this.linear2.getPoint1().getX();
        double y1 = this.linear1.getPoint1().getY();
        double y2 = this.linear2.getPoint1().getY();
        // Both lines use the negated getSlope value in the point-slope form y = slope*(x - x0) +
        // y0, and that form is used consistently below.
        double slope1 = -this.linear1.getSlope();
        double slope2 = -this.linear2.getSlope();
        if ((slope1 == slope2) || ((x1 == this.linear1.getPoint2().getX()) && (x2 == this.linear2.getPoint2().getX())))
        {
          // Parallel or both vertical: use a point lying on both lines, if there is one
          parallel = true;
          // If the lines share no visible point other than the dependent itself, x and y stay NaN.
          ArrayList points1 = Utilities.getAllValidNonInvisiblePoints(this.linear1);
          ArrayList points2 = Utilities.getAllValidNonInvisiblePoints(this.linear2);
          Iterator iterator = points1.iterator();
          while (iterator.hasNext())
          {
            GeoPoint point = (GeoPoint)iterator.next();
            if ((!points2.contains(point)) || (point == this.dependent))
              continue;
            x = point.getX();
            y = point.getY();
            break;
          }
        }
        // When only one line is vertical, x is fixed by that line and y comes from the other
        // line's equation.
        if ((!parallel) && (x1 == this.linear1.getPoint2().getX()))
        {
          x = x1;
          y = (slope2 * (x - x2) + y2);
        }
        else if ((!parallel) && (x2 == this.linear2.getPoint2().getX()))
        {
          x = x2;
          y = (slope1 * (x - x1) + y1);
        }
        else if (!parallel)
        {
          // When the reference points share a y value, line2's second point is swapped in, then
          // line1's second point if they are still equal. The formula below works with any point
          // on each line.
          if (y1 == y2)
          {
            y2 = this.linear2.getPoint2().getY();
            x2 = this.linear2.getPoint2().getX();
          }
          if (y1 == y2)
          {
            y1 = this.linear1.getPoint2().getY();
            x1 = this.linear1.getPoint2().getX();
          }
          // Solves slope1*(x - x1) + y1 = slope2*(x - x2) + y2. For example, line1 through (0,0)
          // with slope 1 and line2 through (0,4) with slope -1 give x = (0 - 0 + 4)/2 = 2 and y =
          // 2.
          x = ((slope1 * x1 - slope2 * x2 - (y1 - y2)) / (slope1 - slope2));
          y = (slope1 * (x - x1) + y1);
        }
      }
      else
      {
        double slope = -this.linear1.getSlope();
        double lineX = this.linear1.getPoint1().getX();
        double lineY = this.linear1.getPoint1().getY();
        double centerX;
        double centerY;
        double radius;
        if (this.circle2 != null)
        {
          curve2 = this.circle2;
          centerX = this.circle2.getCenter().getX();
          centerY = this.circle2.getCenter().getY();
          radius = this.circle2.getRadius();
        }
        else
        {
          curve2 = this.arc2;
          centerX = this.arc2.getCenter().getX();
          centerY = this.arc2.getCenter().getY();
          radius = this.arc2.getRadius();
        }
        Point2D.Double candidate1 = null;
        Point2D.Double candidate2 = null;
        // Solve the quadratic for the offset along the line; a vertical line only moves in y
        if (Math.abs(Math.sin(this.linear1.getAngle())) == 1.0D)
        {
          // Substituting (lineX, lineY + t) into the circle equation gives t^2 + b*t + c = 0. Here
          // c is the squared distance from the line's point to the center, minus the radius
          // squared.
          double c = Math.pow(centerX, 2.0D) + Math.pow(centerY, 2.0D) - 2.0D * centerX * lineX + Math.pow(lineX, 2.0D) - 2.0D * centerY * lineY + Math.pow(lineY, 2.0D) - Math.pow(radius, 2.0D);
          double b = -2.0D * centerY + 2.0D * lineY;
          double a = 1.0D;
          double root1 = (-b + Math.sqrt(Math.pow(b, 2.0D) - 4.0D * a * c)) / (2.0D * a);
          double root2 = (-b - Math.sqrt(Math.pow(b, 2.0D) - 4.0D * a * c)) / (2.0D * a);
          candidate1 = new Point2D.Double(lineX, lineY + root1);
          candidate2 = new Point2D.Double(lineX, lineY + root2);
        }
        else
        {
          // Candidates are (lineX + t, lineY + t*slope). Substituting into (x - cx)^2 + (y - cy)^2
          // = r^2 gives (slope^2 + 1)t^2 + b*t + c = 0. For center (0,0), radius 5 and a
          // horizontal line through (-5,0): a = 1, b = -10, c = 0, roots 10 and 0, candidates
          // (5,0) and (-5,0).
          double c = Math.pow(centerX, 2.0D) + Math.pow(centerY, 2.0D) - 2.0D * centerX * lineX + Math.pow(lineX, 2.0D) - 2.0D * centerY * lineY + Math.pow(lineY, 2.0D) - Math.pow(radius, 2.0D);
          double b = -2.0D * centerX + 2.0D * lineX - 2.0D * centerY * slope + 2.0D * lineY * slope;
          double a = Math.pow(slope, 2.0D) + 1.0D;
          // If the line misses the circle, the discriminant is negative, so both roots and both
          // candidates are NaN.
          double root1 = (-b + Math.sqrt(Math.pow(b, 2.0D) - 4.0D * a * c)) / (2.0D * a);
          double root2 = (-b - Math.sqrt(Math.pow(b, 2.0D) - 4.0D * a * c)) / (2.0D * a);
          candidate1 = new Point2D.Double(lineX + root1, lineY + root1 * slope);
          candidate2 = new Point2D.Double(lineX + root2, lineY + root2 * slope);
        }
        this.linear1.updateLine();
        // Ties and NaN distances make both tests false, so candidate2 is taken. In the example
        // above, with nearPoint1 true and the first point at (-5,0), candidate2 (-5,0) is nearer
        // and wins.
        if (((this.nearPoint1) && (candidate1.distance(this.linear1.getPoint1().getLocation()) < candidate2.distance(this.linear1.getPoint1().getLocation()))) || ((!this.nearPoint1) && (candidate1.distance(this.linear1.getPoint1().getLocation()) > candidate2.distance(this.linear1.getPoint1().getLocation()))))
        {
          x = candidate1.x;
          y = candidate1.y;
        }
        else
        {
          x = candidate2.x;
          y = candidate2.y;
        }
      }
    }
    else if ((this.arc1 != null) || (this.circle1 != null))
    {
      // Arcs take priority over circles when picking each side. The intersection count decides the
      // case, and any count other than one or two leaves NaN.
      curve1 = this.arc1 == null ? this.circle1 : this.arc1;
      curve2 = this.arc2 == null ? this.circle2 : this.arc2;
      Point2D.Double[] intersections = Utilities.calcTheoreticalIntersectionPoints(curve1, curve2);
      if (intersections.length == 1)
      {
        x = intersections[0].x;
        y = intersections[0].y;
      }
      else if (intersections.length == 2)
      {
        if (this.travelCounterClockwise)
        {
          x = intersections[1].x;
          y = intersections[1].y;
        }
        else
        {
          x = intersections[0].x;
          y = intersections[0].y;
        }
      }
    }
    this.intersectionPoint.setLocation(new Point2D.Double(x, y));
  }

  /**
   * Called only from the line-with-circle and line-with-arc constructors, so linear2 is null here.
   * It reads the starting location from intersectionPoint and replaces it with the chosen exact
   * crossing.
   */
  private void calcWhichPointNear()
  {
    double x = Double.NaN;
    double y = Double.NaN;
    if (this.linear2 == null)
    {
      double slope = -this.linear1.getSlope();
      double lineX = this.linear1.getPoint1().getX();
      double lineY = this.linear1.getPoint1().getY();
      GeoElement curve;
      double centerX;
      double centerY;
      double radius;
      if (this.circle2 != null)
      {
        curve = this.circle2;
        centerX = this.circle2.getCenter().getX();
        centerY = this.circle2.getCenter().getY();
        radius = this.circle2.getRadius();
      }
      else
      {
        curve = this.arc2;
        centerX = this.arc2.getCenter().getX();
        centerY = this.arc2.getCenter().getY();
        radius = this.arc2.getRadius();
      }
      Point2D.Double candidate1 = null;
      Point2D.Double candidate2 = null;
      double c;
      double b;
      double a;
      double root1;
      double root2;
      if (Math.abs(Math.sin(this.linear1.getAngle())) == 1.0D)
      {
        c = Math.pow(centerX, 2.0D) + Math.pow(centerY, 2.0D) - 2.0D * centerX * lineX + Math.pow(lineX, 2.0D) - 2.0D * centerY * lineY + Math.pow(lineY, 2.0D) - Math.pow(radius, 2.0D);
        b = -2.0D * centerY + 2.0D * lineY;
        a = 1.0D;
        root1 = (-b + Math.sqrt(Math.pow(b, 2.0D) - 4.0D * a * c)) / (2.0D * a);
        root2 = (-b - Math.sqrt(Math.pow(b, 2.0D) - 4.0D * a * c)) / (2.0D * a);
        candidate1 = new Point2D.Double(lineX, lineY + root1);
        candidate2 = new Point2D.Double(lineX, lineY + root2);
      }
      else
      {
        c = Math.pow(centerX, 2.0D) + Math.pow(centerY, 2.0D) - 2.0D * centerX * lineX + Math.pow(lineX, 2.0D) - 2.0D * centerY * lineY + Math.pow(lineY, 2.0D) - Math.pow(radius, 2.0D);
        b = -2.0D * centerX + 2.0D * lineX - 2.0D * centerY * slope + 2.0D * lineY * slope;
        a = Math.pow(slope, 2.0D) + 1.0D;
        root1 = (-b + Math.sqrt(Math.pow(b, 2.0D) - 4.0D * a * c)) / (2.0D * a);
        root2 = (-b - Math.sqrt(Math.pow(b, 2.0D) - 4.0D * a * c)) / (2.0D * a);
        candidate1 = new Point2D.Double(lineX + root1, lineY + root1 * slope);
        candidate2 = new Point2D.Double(lineX + root2, lineY + root2 * slope);
      }
      this.linear1.updateLine();
      // A candidate counts only if both the line element and the curve contain it. When both
      // candidates qualify, the one nearer the given location wins.
      if ((((GeoElement)this.linear1).contains(candidate1)) && (curve.contains(candidate1)) && (((GeoElement)this.linear1).contains(candidate2)) && (curve.contains(candidate2)))
      {
        if (candidate1.distance(this.intersectionPoint.getLocation()) < candidate2.distance(this.intersectionPoint.getLocation()))
        {
          // nearPoint1 is set so that the selection in updateIntersectionPoint reproduces this
          // choice: true when the chosen root is also the one nearer the line's first point.
          if (candidate1.distance(this.linear1.getPoint1().getLocation()) < candidate2.distance(this.linear1.getPoint1().getLocation()))
            this.nearPoint1 = true;
          else
            this.nearPoint1 = false;
          x = candidate1.x;
          y = candidate1.y;
        }
        else
        {
          if (candidate1.distance(this.linear1.getPoint1().getLocation()) < candidate2.distance(this.linear1.getPoint1().getLocation()))
            this.nearPoint1 = false;
          else
            this.nearPoint1 = true;
          x = candidate2.x;
          y = candidate2.y;
        }
      }
      else if ((((GeoElement)this.linear1).contains(candidate1)) && (curve.contains(candidate1)))
      {
        if (candidate1.distance(this.linear1.getPoint1().getLocation()) < candidate2.distance(this.linear1.getPoint1().getLocation()))
          this.nearPoint1 = true;
        else
          this.nearPoint1 = false;
        x = candidate1.x;
        y = candidate1.y;
      }
      else
      {
        if (candidate1.distance(this.linear1.getPoint1().getLocation()) < candidate2.distance(this.linear1.getPoint1().getLocation()))
          this.nearPoint1 = false;
        else
          this.nearPoint1 = true;
        x = candidate2.x;
        y = candidate2.y;
      }
    }
    this.intersectionPoint.setLocation(new Point2D.Double(x, y));
  }

  /**
   * Sets travelCounterClockwise so that updateIntersectionPoint picks whichever of two crossings
   * is nearer the stored location; index 0 gives false, and a tie picks index 1. With any other
   * count of crossings, the flag keeps its current value.
   */
  private void calcWhichTravels()
  {
    GeoElement curve1 = this.arc1 == null ? this.circle1 : this.arc1;
    GeoElement curve2 = this.arc2 == null ? this.circle2 : this.arc2;
    Point2D.Double[] intersections = Utilities.calcTheoreticalIntersectionPoints(curve1, curve2);
    if (intersections.length == 2)
      if (intersections[0].distance(this.intersectionPoint.getLocation()) < intersections[1].distance(this.intersectionPoint.getLocation()))
        this.travelCounterClockwise = false;
      else
        this.travelCounterClockwise = true;
  }

  /**
   * Needs both lines. Returns linear1's adjusted angle minus linear2's, adding 2π once when the
   * first is below the start. For example, start 1.0 and line1 angle 0.5 give 0.5 + 2π - 1.0 ≈
   * 5.78.
   */
  public double getMeasure()
  {
    double angle = this.linear1.getAngle();
    // calcOffset runs on every call, so the sign of the ±π offset tracks the line's current angle.
    calcOffset();
    angle += this.l1Offset;
    if (angle < getStart())
      angle += 2 * Math.PI;
    return (angle - getStart());
  }

  public double getStart()
  {
    double angle = this.linear2.getAngle();
    calcOffset();
    angle += this.l2Offset;
    return angle;
  }

  public GeoPoint getCenterPoint()
  {
    updateIntersectionPoint();
    return this.intersectionPoint;
  }

  /**
   * Lines within 45 degrees of horizontal (|cos| above √0.5) compare the point's x with the
   * crossing against the line's left or right heading. Steeper lines compare y with the crossing
   * against the sign of the angle.
   */
  private boolean isOffset(GeoLinear linear, GeoPoint point)
  {
    double angle = linear.getAngle();
    getCenterPoint().angleFrom(point);
    if (Math.abs(Math.cos(angle)) > Math.sqrt(0.5D))
    {
      if ((point.getX() < getCenterPoint().getX()) && (Math.abs(angle) < Math.PI / 2))
        return true;
      if ((point.getX() > getCenterPoint().getX()) && (Math.abs(angle) > Math.PI / 2))
        return true;
      return false;
    }
    if ((point.getY() > getCenterPoint().getY()) && (angle > 0.0D))
      return true;
    if ((point.getY() < getCenterPoint().getY()) && (angle < 0.0D))
      return true;
    return false;
  }

  /**
   * A flagged line gets -π when its angle is positive and +π otherwise, so angle 2.0 becomes about
   * -1.14 and angle -1.0 about 2.14; an unflagged line gets 0.
   */
  private void calcOffset()
  {
    if ((this.l1IsOffset) && (this.linear1.getAngle() > 0.0D))
      this.l1Offset = (-Math.PI);
    else if (this.l1IsOffset)
      this.l1Offset = Math.PI;
    else
      this.l1Offset = 0.0D;
    if ((this.l2IsOffset) && (this.linear2.getAngle() > 0.0D))
      this.l2Offset = (-Math.PI);
    else if (this.l2IsOffset)
      this.l2Offset = Math.PI;
    else
      this.l2Offset = 0.0D;
  }

  /**
   * Recomputes before returning, unlike getRawLocation, so a value written by setLocation lasts
   * only until the next recomputation.
   */
  public Point2D.Double getLocation()
  {
    updateIntersectionPoint();
    return this.intersectionPoint.getLocation();
  }

  public void setLocation(Point2D.Double location)
  {
    this.intersectionPoint.setLocation(location);
  }

  public Point2D.Double calcCenter()
  {
    return getLocation();
  }

  /**
   * Movable only when both defining curves are; returns false if no first curve is set.
   */
  public boolean isMoveable()
  {
    if (this.linear1 != null)
    {
      if (this.linear2 != null)
        return (((GeoElement)this.linear1).isMoveable()) && (((GeoElement)this.linear2).isMoveable());
      if (this.circle2 != null)
        return (((GeoElement)this.linear1).isMoveable()) && (this.circle2.isMoveable());
      return (((GeoElement)this.linear1).isMoveable()) && (this.arc2.isMoveable());
    }
    if (this.arc1 != null)
    {
      if (this.linear2 != null)
        return (this.arc1.isMoveable()) && (((GeoElement)this.linear2).isMoveable());
      if (this.circle2 != null)
        return (this.arc1.isMoveable()) && (this.circle2.isMoveable());
      return (this.arc1.isMoveable()) && (this.arc2.isMoveable());
    }
    if (this.circle1 != null)
    {
      if (this.linear2 != null)
        return (this.circle1.isMoveable()) && (((GeoElement)this.linear2).isMoveable());
      if (this.circle2 != null)
        return (this.circle1.isMoveable()) && (this.circle2.isMoveable());
      return (this.circle1.isMoveable()) && (this.arc2.isMoveable());
    }
    return false;
  }

  public Point2D.Double getRawLocation()
  {
    return this.intersectionPoint.getLocation();
  }

  /**
   * Lists the same two curves that translate adds, first curve then second.
   */
  public ArrayList getDefiners()
  {
    ArrayList definers = new ArrayList();
    if (this.linear1 != null)
      definers.add(this.linear1);
    else if (this.arc1 != null)
      definers.add(this.arc1);
    else if (this.circle1 != null)
      definers.add(this.circle1);
    if (this.linear2 != null)
      definers.add(this.linear2);
    else if (this.circle2 != null)
      definers.add(this.circle2);
    else if (this.arc2 != null)
      definers.add(this.arc2);
    return definers;
  }

  public double[] getOffsets()
  {
    double[] offsets = new double[2];
    offsets[0] = this.l1Offset;
    offsets[1] = this.l2Offset;
    return offsets;
  }

  /**
   * Reads two entries. Only the zero or nonzero state lasts, because getMeasure and getStart call
   * calcOffset, which recomputes the ±π values from the flags and the current angles.
   */
  public void setOffsets(double[] offsets)
  {
    this.l1Offset = offsets[0];
    this.l2Offset = offsets[1];
    if (this.l1Offset != 0.0D)
      this.l1IsOffset = true;
    else
      this.l1IsOffset = false;
    if (this.l2Offset != 0.0D)
      this.l2IsOffset = true;
    else
      this.l2IsOffset = false;
  }
}
