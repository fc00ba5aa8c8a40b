package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/** <p>This class handles dependencies for points which are antipodal to another given point with respect
 * to a given circle.</p>
 *
 * <p>You have to instantiate two of these at a time with this dependency because you may need side effects on
 * one if the other changes.  If you instantiate them with the three argument constructor they will be connected
 * to each other automatically.</p>
 */
public class AntipodalDependency extends Dependency implements PointDependency {
    private GeoCircle circle;
    private AntipodalDependency otherDep;
    private Point2D.Double location; // point on circumference
    private double angle;
    private double distance;

    // these fields form an ostensive definition
    // of the parent circle as it looked when you
    // last set this antipode anew
    private Point2D.Double oldCircCenter;
    private double oldCircRadius;

    // constructors
    /**
     * Sets fields in this dependency and in the given other dependency, placing the two antipodes
     * on opposite sides of the circle and linking them to each other.
     */
    public AntipodalDependency(GeoCircle defCircle, AntipodalDependency antiDep, GeoElement dep) {
        dependent = dep;
        circle = defCircle;
        otherDep = antiDep;

        // This antipode starts at angle zero from the center and the other starts on the opposite
        // side. For example, center (10,5) and radius 3 give (13,5) and (7,5).
        location = new Point2D.Double(circle.getCenter().getX() + circle.getRadius(), circle.getCenter().getY());
        calcAngle();
        calcDistance();

        // This snapshot of the circle lets getLocation tell a moved or resized circle from a
        // dragged point.
        oldCircRadius = circle.getRadius();
        oldCircCenter = new Point2D.Double(circle.calcCenter().getX(), circle.calcCenter().getY());

        otherDep.location = new Point2D.Double(circle.getCenter().getX() - circle.getRadius(), circle.getCenter().getY());
        otherDep.calcAngle();
        otherDep.calcDistance();

        // make other antipode depend on this one too
        otherDep.otherDep = this;
    }

    /**
     * Constructor to be used only when you are confident that you will setLocation() immediately after instantiating this.
     */
    public AntipodalDependency(GeoCircle defCircle, GeoElement dep) {
        dependent = dep;
        circle = defCircle;

        location = new Point2D.Double();
        oldCircRadius = circle.getRadius();
        oldCircCenter = new Point2D.Double(circle.calcCenter().getX(), circle.calcCenter().getY());
    }

    public java.util.ArrayList getDefiners() {
        ArrayList defList = new ArrayList();
        defList.add(circle);
        return defList;
    }

    public boolean isMoveable() {
        /* when not moving the dependent point itself, this guy's getLocation() fn only varies with
         * changes in the dependent circle's radius or position */
        return true;
    }

    public void translate(java.util.ArrayList translation) {
        /* the location follows the circle in getLocation(), so nothing is done here */
    }

    public void updateDependent() {
        dependent.update();
    }

    /* the center of the object which depends on this point affixed to its definer will be
     * calculated the same way that this point's location is, so calcCenter() aliases getLocation() */
    public Point2D.Double calcCenter() {
        return getLocation();
    }

    /**
     * If the stored angle and distance differ from the live ones, the point was dragged. The
     * comparisons are exact, so calcAngle and calcDistance must run after every intended move.
     */
    public Point2D.Double getLocation() {

        // if the antipode itself is getting moved,
        if (this.dependent.parentDiagram.isOnlySelected(this.dependent)
                && (angle != computeAngle() || distance != computeDistance())) {

            // adjust the location to account for circle's size and resize other antipode to have
            // the same angle distance from the center as this one
            GeoPoint newLoc = this.circle.getPointClosestTo(new GeoPoint(location.x, location.y));
            location.setLocation(newLoc.getX(), newLoc.getY());
            calcAngle();
            calcDistance();

            double otherAngle;
            // This gives the opposite direction: angle π/3 gives −2π/3, and angle −π/2 gives π/2.
            if (angle > 0) {
                otherAngle = angle - Math.PI;
            } else {
                otherAngle = angle + Math.PI;
            }

            // The other antipode is placed at this point's distance, not at circle.getRadius().
            otherDep.setLocation(new Point2D.Double(circle.getCenter().getX() + distance * Math.cos(otherAngle),
                    circle.getCenter().getY() + distance * Math.sin(otherAngle)));
            otherDep.calcAngle();
            otherDep.calcDistance();

            // else, if the circle that you're depending on is getting moved,
        } else if (!this.dependent.parentDiagram.isOnlySelected(getOther())
                && (circle.getRadius() != oldCircRadius || !(circle.getCenter().getLocation()).equals(oldCircCenter))) {

            // preserve angle and, like a charm, the distance adjusts accordingly
            double newCircRadius = circle.getRadius();
            // This puts the stored angle back at the new radius. It is skipped when the other
            // antipode alone is selected.
            location.setLocation(circle.getCenter().getX() + newCircRadius * Math.cos(angle),
                    circle.getCenter().getY() + newCircRadius * Math.sin(angle));
            double oldAngle = angle;
            calcAngle();
            calcDistance();

            // unless the circle is so tiny that it's completely useless as a radius, in which case
            // you shall not adjust angle.
            if (distance == 0) {
                // A zero radius puts the point on the center, where the recomputed angle is
                // meaningless.
                angle = oldAngle;
            }


            // Refreshing the snapshot keeps the next call from moving the point again.
            oldCircRadius = newCircRadius;
            oldCircCenter = new Point2D.Double(circle.calcCenter().getX(), circle.calcCenter().getY());
        }
        return location;
    }

    /**
     * This returns the point without the side effects of getLocation.
     */
    public Point2D.Double getRawLocation() {
        return location;
    }

    public void setLocation(Point2D.Double newLoc) {
        // This copies into the existing object, so references returned by getLocation see the
        // change.
        location.setLocation(newLoc);
    }

    /* this class does all the circumference behaviour for both antipodes, so it exposes the other one */
    public GeoPoint getOther() {
        return (GeoPoint) otherDep.dependent;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void calcDistance() {
        distance = computeDistance();
    }

    public void calcAngle() {
        angle = computeAngle();
    }

    public double computeDistance() {
        return (location.distance(circle.getCenter().getLocation()));
    }

    public double computeAngle() {
        return Utilities.calcAngle(circle.getCenter().getX(), circle.getCenter().getY(),
                location.x, location.y);
    }
}
