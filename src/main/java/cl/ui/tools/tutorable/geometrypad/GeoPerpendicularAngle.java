/*
 * Draws a right-angle marker where two linear elements meet: two short strokes that form a small
 * square against the arms of the angle. The constructor builds an intersection dependency,
 * registers it with both lines and calls update, which places the far corner of the square on the
 * angle bisector and shows the marker only when the measure is within epsilon of a right angle.
 * The paint, contains, highlightContains, intersects and getPointClosestTo methods each rebuild
 * the same two sides from that shared corner, so update or move must run before them.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Like a GeoAngle but displayed as a right angle
 */
public class GeoPerpendicularAngle extends GeoAngle {

    /**
     * Shared by every instance; getNextCount returns 0 first, then 1, and so on.
     */
    private static int count = 0;

    protected int getNextCount() {
        return count++;
    }

    private Point2D.Double oppositePoint; //corner of the right-angle marker opposite the vertex
    /**
     * Tolerance in radians (about 0.86 degrees) that the measure may differ from plus or minus
     * pi/2 and still show the marker.
     */
    private double epsilon = .015;

    public GeoPerpendicularAngle(GeoLinear gl1, GeoLinear gl2, GeoPoint nl1,
            GeoPoint nl2, GeoDiagram view) {
        super(view);
        // If the first ordering of lines and points gives a measure above pi, the ordering is
        // reversed, so the marker is built on the angle of at most pi between the two arms.
        reliesOn = new AtIntersectionDependency(gl1, gl2, nl1, nl2, this);
        if(reliesOn.getMeasure() > Math.PI){
            reliesOn = new AtIntersectionDependency(gl2, gl1, nl2, nl1, this);
        }
        setDependency((Dependency) reliesOn);
        ((Dependency) reliesOn).canTranslate = false;
        ((GeoElement) gl1).addToDefines((Dependency) reliesOn);
        ((GeoElement) gl2).addToDefines((Dependency) reliesOn);
        // The corner must exist before update writes into it in place.
        oppositePoint = new Point2D.Double();
        // Side length of the square in pixels, measured from the vertex along each arm.
        setDistance(50);
        update();
    }

    /**
     * 
     * @return A string symbolizing the type
     */
    public String getType() {
        return "geo_perpendicular_angle";
    }

    public GeoPoint getPointClosestTo(GeoPoint target) {
        // intermediateAngle points from the far corner back toward the vertex, and the two sides
        // run at plus and minus pi/4 from it. Example: vertex (0,0), start 0, measure pi/2 and
        // distance 50 give a corner at (50,-50) and sides ending at (50,0) and (0,-50), which lie
        // on the two arms since screen y grows downward.
        double intermediateAngle = getStart() + getMeasure() / 2 + Math.PI;
        Line2D.Double side1 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle + (Math.PI / 4)) * distance,
                oppositePoint.y - Math.sin(intermediateAngle + (Math.PI / 4)) * distance);
        Line2D.Double side2 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle - (Math.PI / 4)) * distance,
                oppositePoint.y - Math.sin(intermediateAngle - (Math.PI / 4)) * distance);
        // Only the side nearer to the target is used for the projection.
        Line2D.Double side = side1.ptSegDist(target.getLocation()) < side2.ptSegDist(target.getLocation()) ? side1 : side2;
        double x0 = side.x1;
        double x1 = target.getX();
        double y0 = side.y1;
        double y1 = target.getY();
        // A vertical side gives an infinite slope and a perpendicular slope of -0, so in the first
        // branch y works out to the target's own y.
        double linearSlope = (side.y2 - y0) / (side.x2 - x0);
        double perpendicularSlope = -1 / linearSlope;
        double x, y;
        if (x0 == side.x2) {
            x = x0;
            y = perpendicularSlope * (x - x1) + y1;
        } else if (linearSlope == 0) {
            x = x1;
            y = linearSlope * (x - x0) + y0;
        } else {
            // When the target shares y with the first endpoint, the other endpoint is used as the
            // point on the line.
            if (y0 == y1) {
                y0 = side.y2;
                x0 = side.x2;
            }
            if (y0 == y1) {
                x = target.getX();
                y = target.getY();
            } else {
                // Solves m(x - x0) + y0 = p(x - x1) + y1 for x, giving the foot of the
                // perpendicular from the target. Example: a side from (50,-50) to (50,0) and a
                // target at (60,-20) give (50,-20) through the vertical branch.
                x = ((linearSlope * x0) - (perpendicularSlope * x1) - (y0 - y1)) / (linearSlope - perpendicularSlope);
                y = linearSlope * (x - x0) + y0;
            }
        }
        GeoPoint tempPoint = new GeoPoint(x, y);
        // A foot that falls outside the marker's pick area is snapped to the nearer endpoint of
        // the chosen side.
        if (!contains(tempPoint.getLocation())) {
            if (tempPoint.getLocation().distance(side.getP1()) < tempPoint.getLocation().distance(side.getP2())) {
                return new GeoPoint(side.x1, side.y1);
            } else {
                return new GeoPoint(side.x2, side.y2);
            }
        }
        return tempPoint;
    }

    /**
     * 
     * @return The corner of the right-angle marker opposite the vertex
     */
    public Point2D.Double calcCenter() {
        return oppositePoint;
    }

    /**
     * Paint the angle with g
     * @param g Graphics object that is used to paint
     */
    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        double intermediateAngle = getStart() + getMeasure() / 2 + Math.PI;
        // Reduces to 2 * distance / (1 + cot(|measure| / 2)), which equals distance for an exact
        // right angle. It lengthens or shortens the strokes slightly when the measure is only
        // within epsilon of pi/2.
        double d = (Math.sqrt(2) * distance) / (Math.sin(Math.PI / 4) * ((1 / Math.tan(Math.PI / 4)) + (1 / Math.tan(Math.abs(getMeasure() / 2)))));
        Line2D.Double side1 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle + (Math.PI / 4)) * d,
                oppositePoint.y - Math.sin(intermediateAngle + (Math.PI / 4)) * d);
        Line2D.Double side2 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle - (Math.PI / 4)) * d,
                oppositePoint.y - Math.sin(intermediateAngle - (Math.PI / 4)) * d);
        // Highlight and selection strokes are wider and are drawn first, so the normal stroke
        // drawn last stays on top.
        if (willHaveHighlight()) {
            setHighlightDrawColor(g);
            g2.setStroke(new BasicStroke(thickness + highlightThickness));
            g2.draw(side1);
            g2.draw(side2);
        }
        if (parentDiagram.isSelected(this)) {
            setSelectedDrawColor(g);
            g2.setStroke(new BasicStroke(thickness + Math.round(3.0)));
            g2.draw(side1);
            g2.draw(side2);
        }
        setDrawColor(g);
        g2.setStroke(new BasicStroke(thickness));
        g2.draw(side1);
        g2.draw(side2);
    }

    /**
     * Updates this GeoElement's location.
     * @param x + the new value for x on the center point of this element
     * @param y + the new value for y on the center point of this element
     */
    public void move(double x, double y) {
        if (parentDiagram.isOnlySelected(this)) // override the previous update by overwriting
        // the new greater distance to be subtracted
        // from
        {
            // The new distance is the larger projection of the dragged offset onto the two arm
            // directions (cos θ, -sin θ). Example: with start 0, measure pi/2 and an offset of
            // (70,-30), the projections are 70 and 30, so the distance becomes 70.
            setDistance(Math.max((Math.cos(getStart()) * (lastClicked.x - getCentralPoint().getX() + x) - Math.sin(getStart()) * (lastClicked.y - getCentralPoint().getY() + y)),
                    (Math.cos(getStart() + getMeasure()) * (lastClicked.x - getCentralPoint().getX() + x) - Math.sin(getStart() + getMeasure()) * (lastClicked.y - getCentralPoint().getY() + y))));
        }
        // A drag past the vertex would give a negative size, so it is clamped to zero.
        if (getDistance() < 0) {
            setDistance(0);
        }
        // Same placement as in update, but without calling elementUpdate.
        oppositePoint.setLocation(getCentralPoint().getX() + Math.sqrt(2) * distance * Math.cos(getStart() + getMeasure() / 2),
                getCentralPoint().getY() - Math.sqrt(2) * distance * Math.sin(getStart() + getMeasure() / 2));
        if ((Math.abs(getMeasure() - Math.PI / 2) < epsilon) || (Math.abs(getMeasure() + Math.PI / 2) < epsilon)){
            visible = true;
        }else{
            visible = false;
        }
    }

    /**
     * There is no translation
     */
    public void translate(double x, double y) {
    }

    /**
     * Make the marker moveable and return true
     */
    public boolean finishCreation() {
        // Only moving changes the marker's size; translate does nothing, so the marker follows its
        // lines and not the pointer.
        moveable = true;
        return true;
    }

    /**
     * Does this marker contain the point
     * @param target point on the diagram
     * @return True if target is near one of the marker's sides
     */
    public boolean contains(Point2D.Double target) {
        double intermediateAngle = getStart() + getMeasure() / 2 + Math.PI;
        Line2D.Double side1 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle + (Math.PI / 4)) * distance,
                oppositePoint.y - Math.sin(intermediateAngle + (Math.PI / 4)) * distance);
        Line2D.Double side2 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle - (Math.PI / 4)) * distance,
                oppositePoint.y - Math.sin(intermediateAngle - (Math.PI / 4)) * distance);

        // The sides here use distance rather than the adjusted length from paint, and the hit area
        // is thickness plus 3 pixels on either side.
        return side1.ptSegDist(target) <= thickness + 3 || side2.ptSegDist(target) <= thickness + 3;
    }

    public boolean highlightContains(Point2D.Double target) {
        double intermediateAngle = getStart() + getMeasure() / 2 + Math.PI;
        Line2D.Double side1 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle + (Math.PI / 4)) * distance,
                oppositePoint.y - Math.sin(intermediateAngle + (Math.PI / 4)) * distance);
        Line2D.Double side2 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle - (Math.PI / 4)) * distance,
                oppositePoint.y - Math.sin(intermediateAngle - (Math.PI / 4)) * distance);

        // Uses the bare highlightThickness as the tolerance, with no added margin.
        return side1.ptSegDist(target) <= highlightThickness || side2.ptSegDist(target) <= highlightThickness;
    }

    public static String creationHelp() {
        String str = "";
        str += "Should not be here!\n";
        return str;
    }

    /**
     * Recomputes the opposite corner and visibility, then calls elementUpdate
     */
    public void update() {
        // The corner sits sqrt(2) * distance along the bisector, which is the diagonal of a square
        // with sides of distance.
        oppositePoint.setLocation(getCentralPoint().getX() + Math.cos(getStart() + getMeasure() / 2) * Math.sqrt(2) * distance,
                getCentralPoint().getY() - Math.sin(getStart() + getMeasure() / 2) * Math.sqrt(2) * distance);
        if ((Math.abs(getMeasure() - Math.PI / 2) < epsilon) || (Math.abs(getMeasure() + Math.PI / 2) < epsilon)){
            visible = true;
        }else{
            visible = false;
        }
        // Runs after the corner and visibility are set, so any work it starts sees the new
        // geometry.
        elementUpdate();
    }

    /**
     * Does the receiver intersect the rectangle
     * @param rect rectangle on the diagram
     * @return True if either side of the marker intersects rect
     */
    public boolean intersects(Rectangle2D.Double rect) {
        double intermediateAngle = getStart() + getMeasure() / 2 + Math.PI;
        Line2D.Double side1 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle + (Math.PI / 4)) * distance,
                oppositePoint.y - Math.sin(intermediateAngle + (Math.PI / 4)) * distance);
        Line2D.Double side2 = new Line2D.Double(oppositePoint.x, oppositePoint.y,
                oppositePoint.x + Math.cos(intermediateAngle - (Math.PI / 4)) * distance,
                oppositePoint.y - Math.sin(intermediateAngle - (Math.PI / 4)) * distance);
        // Each side is tested as a segment, so a rectangle lying between the two strokes without
        // touching either one does not count.
        return side1.intersects(rect) || side2.intersects(rect);
    }

    /**
     * Does nothing there is no effect on mobility
     */
    public void updateMobility() {
    }
}
