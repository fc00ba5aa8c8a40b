/*
 * Models a ray in the geometry diagram. A dependency object (two points, or a point and an angle)
 * supplies the defining points, slope and angle, while the ray keeps a Line2D that is the visible
 * piece, running from its start point either to an arrowhead point or to where it leaves the
 * diagram's bounds. update rebuilds that line from the points, and move shifts and re-clips it
 * directly. paint, contains, highlightContains and intersects all read the line, so hit tests
 * match only what was last computed. The reversed flag makes the dependency's second point the
 * start; finishCreation sets it when it swaps the dependency's point order.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class GeoRay extends GeoElement implements GeoLinear {
    /**
     * Typed view of the dependency also held in the inherited reliesOn field; each place here that
     * replaces it assigns both, so they point at one object.
     */
    private LinearDependency reliesOn;
    /**
     * Drawn segment in diagram-local coordinates: P1 is the ray's start and P2 is the clipped end
     * or the arrowhead, not the dependency's second point.
     */
    private Line2D.Double line;
    /**
     * Optional end point; while set and still in the diagram, the ray stops there instead of
     * running to the edge.
     */
    private GeoPoint arrowHead;
    /**
     * Shared by all rays and advanced only by getNextCount.
     */
    private static int count = 0;
    private boolean dashed;
    /**
     * When true, drawing starts at getPoint2 and heads through getPoint1.
     */
    private boolean reversed;
    //a record of which point is 1 and 2 is unnecessary, as the dependency keeps those
    
    public GeoRay (GeoPoint firstPoint, GeoPoint secondPoint, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new TwoPointDependency(firstPoint, secondPoint, this);
        super.reliesOn = (Dependency) reliesOn;
        // Each point records the dependency in its defines list, so changes to either point can
        // reach this ray.
        firstPoint.addToDefines((Dependency) reliesOn);
        secondPoint.addToDefines((Dependency) reliesOn);
        reversed = false;
        line = new Line2D.Double();
        arrowHead = null;
        // update fills the line before the first paint; the Graphics taken from the diagram is
        // disposed straight after drawing.
        update();
        Graphics g = parentDiagram.getGraphics();
        paint(g);
        g.dispose();
    }
    
    /**
     * Angle-based ray with a single defining point; reversed and dashed keep their default false.
     */
    public GeoRay (GeoPoint point, double angle, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new PointAngleDependency(point, angle, this);
        super.reliesOn = (Dependency) reliesOn;
        point.addToDefines((Dependency) reliesOn);
        line = new Line2D.Double();
        arrowHead = null;
        update();
        Graphics g = parentDiagram.getGraphics();
        paint(g);
        g.dispose();
    }
    
    public double getAngle() {
        return reliesOn.getAngle();
    }
    
    public double getSlope() {
        return reliesOn.getSlope();
    }
    
    public GeoPoint getPoint2() {
        return reliesOn.getPoint2();
    }
    public GeoPoint getPoint1() {
        return reliesOn.getPoint1();
    }
    
    @Override
    public int getSelectionPriority() {
        return SelectionPriority;
    }
    
    @Override
    public String getType() {
        return "geo_ray";
    }
    
    @Override
    public GeoPoint getPointClosestTo(GeoPoint point) {
        double newPointX;
        double newPointY;
        double x1 = getPoint1().getX(); //used for convenience...
        double x2 = point.getX();
        double y1 = getPoint1().getY();
        double y2 = point.getY();
        //and general algebra reasons.
        double m1 = -getSlope();
        double m2 = 1/(getSlope());
        // Vertical ray: the foot takes the ray's x, with y read off the perpendicular through the
        // query point.
        if (x1 == getPoint2().getX()) {
            newPointX = x1;
            newPointY = m2 * (newPointX - x2) + y2;
        } else if (m1 == 0) {
            newPointX = x2;
            newPointY = m1 * (newPointX - x1) + y1;
        } else {
            // A query level with point1 would make y1 - y2 zero, so point2 becomes the base point;
            // if the query is level with that too, its own coordinates are kept.
            if (y1 == y2) {
                x1 = getPoint2().getX();
                y1 = getPoint2().getY();
            }
            if (y1 == y2) {
                newPointX = point.getX();
                newPointY = point.getY();
            } else {
                // Intersection of y = m1(x - x1) + y1 with y = m2(x - x2) + y2. Example: point1
                // (0,0), m1 = 1 so m2 = -1, query (0,2): x = (0 - 0 + 2)/2 = 1, y = 1, giving the
                // foot (1,1).
                newPointX = ((m1 * x1) -  (m2 * x2) - (y1 - y2))/(m1 - m2);
                newPointY = m1*(newPointX - x1) + y1;
            }
            
        }
        GeoPoint newPoint = new GeoPoint(newPointX, newPointY);
        // A foot off the drawn segment, such as one behind the start, falls back to the start
        // point; a foot touching the start point snaps to that existing point instead of a new
        // one.
        if (!this.contains(newPoint.getLocation())) {
            return (reversed) ? getPoint2() : getPoint1();
        } else if (getPoint1().contains(newPoint.getLocation()) && !reversed) {
            return getPoint1();
        } else if (getPoint2().contains(newPoint.getLocation()) && reversed) {
            return getPoint2();
        }
        return newPoint;
    }
    
    @Override
    protected int getNextCount() {
        // Post-increment, so the first call returns 0.
        return(count++);
    }
    
    @Override
    public Point2D.Double calcCenter() {
        // Midpoint of the two defining points, not of the drawn segment.
        return new Point2D.Double((getPoint1().getX() + getPoint2().getX())/2,
                (getPoint1().getY() + getPoint2().getY())/2);
    }
    
    public void setAngle(double angle) {
        reliesOn.setAngle(angle);
    }
    
    public void setSlope(double slope) {
        reliesOn.setSlope(slope);
    }
    
    public boolean isAngled() {
        // Exact class match, so subclasses of PointLinearAngleDependency do not count.
        return (getPoint1().getDependency().getClass() == 
                PointLinearAngleDependency.class 
                && ((PointLinearAngleDependency)getPoint1().getDependency())
                .getOther() == getPoint2());
    }
    
    public boolean isDirectedAngled() {
        // Checks the direction point: getPoint1 when reversed, otherwise getPoint2.
        if (reversed) {
            return getPoint1().getDependency()
                    .getClass() == DirectedLinearAngleDependency.class;
        }
        return getPoint2().getDependency()
                .getClass() == DirectedLinearAngleDependency.class;
    }
    
    public boolean isReversed() {
        return reversed;
    }
    
    public boolean setArrowHead (GeoPoint arrowHead) {
        // Only the first arrowhead is kept; a later call returns false and changes nothing until
        // updateLine drops an arrowhead that has left the diagram.
        if (this.arrowHead != null) {
            return false;
        }
        this.arrowHead = arrowHead;
        return true;
    }
    
    public GeoPoint getArrowHead() {
        return arrowHead;
    }
    
    public boolean isDashed() {
        return dashed;
    }
    
    public void setDashed(boolean isDashed) {
        this.dashed = isDashed;
    }
    
    @Override
    public void paint (Graphics g) {
        if (!visible) return;
        Graphics2D g2 = (Graphics2D)g;
        // The highlight is a copy of the line shifted sideways by highlightOffset and drawn
        // thicker; the line itself is also drawn in the highlight colour.
        if (willHaveHighlight()) {
            setHighlightDrawColor(g);
            g2.setStroke(new BasicStroke(thickness + highlightThickness));
            Line2D.Double highlightLine = 
                    new Line2D.Double(line.getP1(), line.getP2());
            double angle;
            if (highlightLine.x1 == highlightLine.x2) {
                angle = Math.PI/2;
            } else {
                angle = Math.atan((highlightLine.y2 - highlightLine.y1)/(highlightLine.x2 - highlightLine.x1));
            }
            // Subtracting PI/2 from the line's atan angle gives a normal. A horizontal line gives
            // -PI/2, so the copy moves highlightOffset toward smaller y. Because atan spans only
            // -PI/2 to PI/2, the side depends on the slope, not on which way the ray runs.
            angle -= Math.PI/2;
            highlightLine.x1 +=  highlightOffset*Math.cos(angle);
            highlightLine.x2 +=  highlightOffset*Math.cos(angle);
            highlightLine.y1 +=  highlightOffset*Math.sin(angle);
            highlightLine.y2 +=  highlightOffset*Math.sin(angle);
            g2.draw(highlightLine);
            g2.draw(line);
        }
        // Selection outline, three units wider than the line, drawn before the final stroke so the
        // line sits on top of it.
        if (parentDiagram.isSelected(this)) {
            setSelectedDrawColor(g);
            g2.setStroke(new BasicStroke(thickness + Math.round(3)));
            g2.draw(line);
        }
        setDrawColor(g);
        if (dashed) {
            // Dash pattern: 8 units drawn, 4 skipped, with a miter limit of 10.
            g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[]{8,4}, 0));
        } else {
            g2.setStroke(new BasicStroke(thickness));
        }
        g2.draw(line);
    }
    
    @Override
    public void move (double xChange, double yChange) {
        //To envision the following algorithms, draw a diagram.
        //Note that the line's start is its p1 and the line's
        //end is the "clipped" part that actually appears
        //within the user's screen. Start and end
        //do not correspond to getPoint1() and getPoint2()
        //Start can be used to compare an earlier version of a ray
        //or line to the new version.
        Rectangle bounds = parentDiagram.getBounds();
        // The new end is placed in local coordinates (0..width, 0..height), while each
        // bounds.contains probe adds the bounds' offset.
        double offsetX = bounds.getX();
        double offsetY = bounds.getY();
        double width = bounds.getWidth();
        double height = bounds.getHeight();
        // Slope in screen terms, taken from the drawn line; only the drawn line shifts here, and
        // the defining points are left untouched.
        double slope = (line.y2 - line.y1)/(line.x2 - line.x1);
        Point2D.Double newLinePoint1 = 
                new Point2D.Double(line.x1 + xChange, line.y1 + yChange);
        Line2D.Double newLine = new Line2D.Double(newLinePoint1.x, 
                newLinePoint1.y, 
                line.x2 + xChange, line.y2 + yChange);
            Point2D.Double newLinePoint2;
            // Vertical ray: the end moves sideways only and keeps its old y at the edge.
            if (getPoint1().getX() == getPoint2().getX()) {
                newLinePoint2 = new Point2D.Double(line.x2 + xChange, line.y2);
            } else if (line.x2 > line.x1) {
                // Ray running right: if the shifted line still meets the right edge inside the
                // bounds, it ends at x = width; otherwise it ends at the top (slope < 0) or the
                // bottom edge. Example: bounds 100x100 at the origin, line (10,10)-(100,10) moved
                // by (5,0): the probe at (99,10) passes, so the line becomes (15,10)-(100,10).
                if (bounds.contains((width - 1) + offsetX, 
                        newLine.y2 - (slope * (newLine.x2 - width + 1)) + offsetY)) {
                    newLinePoint2 = 
                    new Point2D.Double(width, newLine.y2 - (slope * (newLine.x2 - width)));
                } else if (slope < 0) {
                    newLinePoint2 =
                        new Point2D.Double(newLine.x2 - newLine.y2/slope, 0);
                } else {
                    newLinePoint2 =
                        new Point2D.Double(newLine.x2 - 
                                (newLine.y2 - height)/slope,
                            height);
                }
            } else {
                // Ray running left: mirror of the case above, trying the left edge at x = 0, then
                // the top when slope > 0, else the bottom.
                if (bounds.contains(1 + offsetX, newLine.y2 - (slope * (newLine.x2 - 1)) + offsetY)) {
                    newLinePoint2 =
                    new Point2D.Double(0, newLine.y2 - slope * (newLine.x2));
                } else if (slope > 0) {
                    newLinePoint2 =
                        new Point2D.Double(newLine.x2 - newLine.y2/slope, 0);
                } else {
                    newLinePoint2 =
                        new Point2D.Double(newLine.x2 - 
                                (newLine.y2 - height)/slope, 
                            height);
                }
            }
        //If the clipped end fell behind the new start, keep a short
        //segment pointing in the original direction instead.
        if ((line.x2 > line.x1) && (newLinePoint2.x < newLinePoint1.x)) {
            line.setLine(newLinePoint1.x, 
                    newLinePoint1.y, 
                        newLinePoint1.x + 1, newLinePoint1.y + slope);
        } else if ((line.x2 < line.x1) && (newLinePoint2.x > newLinePoint1.x)) {
            line.setLine(newLinePoint1.x, 
                    newLinePoint1.y, 
                    newLinePoint1.x - 1, newLinePoint1.y - slope);
        } else {
            line.setLine(newLinePoint1, newLinePoint2);
        }
    }
    
    public void updateLine() {
        GeoPoint lineStart;
        if (reversed) {
            lineStart = getPoint2();
        } else {
            lineStart = getPoint1();
        }
        // An arrowhead removed from the diagram is forgotten, so the ray runs to the edge again
        // and a new arrowhead can be set.
        if (!parentDiagram.isElement(arrowHead)) {
            arrowHead = null;
        }
        Point2D.Double lineEnd;
        Point2D.Double start;
        // With an arrowhead, the ray is just the segment from its start to that point.
        if (arrowHead != null) {
            start = new Point2D.Double(lineStart.getX(), lineStart.getY());
            lineEnd = arrowHead.getLocation();
        } else {
            Rectangle bounds = parentDiagram.getBounds();
            GeoPoint secondPoint;
            double slope = getSlope();
            double offsetX = bounds.getX();
            double offsetY = bounds.getY();
            double width = bounds.getWidth();
            double height = bounds.getHeight();
            // firstPoint is the direction point the ray passes through and secondPoint is the
            // start; the formulas below treat a positive slope as y decreasing as x grows.
            GeoPoint firstPoint = 
                (reversed ? getPoint1() : getPoint2());
            secondPoint =
                (reversed) ? getPoint2() : getPoint1();
            start = new Point2D.Double(secondPoint.getX(), secondPoint.getY());
            // Vertical: up to y = 0 when the angle is positive, otherwise down to the bottom edge.
            if (secondPoint.getX() == firstPoint.getX()) {
                if (getAngle() > 0) {
                    lineEnd = new Point2D.Double(secondPoint.getX(), 0);
                } else {
                    lineEnd = new Point2D.Double(secondPoint.getX(), height);
                }
            } else if (secondPoint.getX() < firstPoint.getX()) {
                // Heading right: try the right edge, then the bottom (slope < 0), then the top; a
                // horizontal ray goes straight to the right edge. Each probe sits one unit inside
                // an edge. Example: bounds 200x100 at the origin, start (50,50), slope 1: the
                // right-edge probe gives y = -99, outside, and the top probe (99,1) passes, so the
                // end is (100,0).
                if (bounds.contains(offsetX + (width - 1), secondPoint.getY() - 
                        ((width - secondPoint.getX()) - 1)*slope + offsetY) || 
                        secondPoint.getY() == firstPoint.getY()) {
                    lineEnd = new Point2D.Double(width, secondPoint.getY() - slope * (width - secondPoint.getX()));
                } else if (slope < 0 && bounds.contains(secondPoint.getX() - 
                        (((height - 1) - secondPoint.getY())/slope) + offsetX, height - 1 + offsetY)) {
                    lineEnd = new Point2D.Double(secondPoint.getX() - 
                            (height - secondPoint.getY())/slope, height);
                } else if (bounds.contains(secondPoint.getX() + 
                        (secondPoint.getY() - 1)/slope + offsetX, 1+offsetY)) {
                    lineEnd = new Point2D.Double(secondPoint.getX() + 
                            (secondPoint.getY())/slope, 0);
                } else {
                    // No edge was found, so a one-unit stub points toward the direction point,
                    // with y changing by the slope.
                    if ((reversed && (getPoint2().getX() < getPoint1().getX())) ||
                            (!reversed && (getPoint1().getX() < getPoint2().getX()))) {
                        lineEnd = new Point2D.Double(secondPoint.getX() + 1, secondPoint.getY() - slope);    
                    } else {
                        lineEnd = new Point2D.Double(secondPoint.getX() - 1, secondPoint.getY() + slope);
                    }
                } 
            } else {
                // Heading left: left edge first (always for a horizontal ray), then the top (slope
                // < 0), then the bottom, with the same fallback stub.
                if (bounds.contains(1 + offsetX, secondPoint.getY() + ((secondPoint.getX() - 1)*slope) + offsetY) || 
                        secondPoint.getY() == firstPoint.getY()) {
                    lineEnd = new Point2D.Double(0, secondPoint.getY() + secondPoint.getX() * slope);
                } else if (slope < 0 && bounds.contains(secondPoint.getX() + 
                        (secondPoint.getY() - 1)/slope + offsetX, 1+offsetY)) {
                    lineEnd = new Point2D.Double(secondPoint.getX() + 
                            (secondPoint.getY())/slope, 0);
                } else if (bounds.contains(secondPoint.getX() - 
                        (((height - 1) - secondPoint.getY())/slope) + offsetX, height - 1 + offsetY)) {
                    lineEnd = new Point2D.Double(secondPoint.getX() - 
                            (height - secondPoint.getY())/slope, height);
                } else {
                    if ((reversed && (getPoint2().getX() < getPoint1().getX())) ||
                            (!reversed && (getPoint1().getX() < getPoint2().getX()))) {
                        lineEnd = new Point2D.Double(secondPoint.getX() + 1, secondPoint.getY() - slope);    
                    } else {
                        lineEnd = new Point2D.Double(secondPoint.getX() - 1, secondPoint.getY() + slope);
                    }  
                } 
            }
        }
        line.setLine(start, lineEnd);
    }

    @Override
    public void update() {
        updateLine();
        // The line is rebuilt before the inherited update runs.
        super.update();
    }
    
    @Override
    public boolean contains(Point2D.Double location) {
        // A location within thickness + 3 units of the drawn segment counts as a hit.
        return (line.ptSegDist(location) <= thickness + 3);
    }
    
    @Override
    public boolean highlightContains (Point2D.Double location) {
        // Applies the same sideways offset as paint's highlight, so hits land where the highlight
        // is drawn.
        Line2D.Double highlightLine = new Line2D.Double(line.getP1(), line.getP2());
        double angle;
        if (highlightLine.x1 == highlightLine.x2) {
            angle = Math.PI/2;
        } else {
            angle = Math.atan((highlightLine.y2 - highlightLine.y1)/(highlightLine.x2 - highlightLine.x1));
        }
        angle -= Math.PI/2;
        highlightLine.x1 +=  highlightOffset*Math.cos(angle);
        highlightLine.x2 +=  highlightOffset*Math.cos(angle);
        highlightLine.y1 +=  highlightOffset*Math.sin(angle);
        highlightLine.y2 +=  highlightOffset*Math.sin(angle);
        return (highlightLine.ptSegDist(location) <= thickness + 3);
    }
    
    @Override
    public boolean finishCreation() {
        GeoPoint secondPoint;
        // If the diagram returns a point at the second point's spot that is neither endpoint, that
        // point replaces the provisional second point. The provisional point is removed, and in
        // point-label mode so is the dependent of its first AreaOfDependency.
        if ((secondPoint = parentDiagram.getOrCreatePointAt(
                getPoint2().getLocation())) != getPoint2()
                && secondPoint != getPoint1()) {
            parentDiagram.removeElement(getPoint2());
            if (parentDiagram.getPointLabelMode()) {
                for (Object translated : getPoint2().translates) {
                    Dependency dep = (Dependency) translated;
                    if (dep instanceof AreaOfDependency) {
                        parentDiagram.removeElement(dep.dependent);
                        break;
                    }
                }
            }
            // The dependency is rebuilt on point1 and the returned point; point1's defines entry
            // is swapped so it holds the new dependency.
            getPoint1().defines.remove(reliesOn);
            reliesOn = new TwoPointDependency(
                    getPoint1(), secondPoint, this);
            super.reliesOn = (Dependency) reliesOn;
            getPoint1().defines.add(reliesOn);
            secondPoint.defines.add(reliesOn);
            parentDiagram.deselectAll();
            parentDiagram.select(secondPoint, secondPoint.getLocation());
        }
        // When only the second point is constrained, the dependency is rebuilt with that point
        // first and reversed is set, so drawing still starts from the same point.
        if (getPoint1().getDependency() instanceof NoDependency && 
                !(getPoint2().getDependency() instanceof NoDependency)) {
            getPoint1().defines.remove(reliesOn);
            getPoint2().defines.remove(reliesOn);
            reliesOn = new TwoPointDependency(getPoint2(), getPoint1(), this);
            super.reliesOn = (Dependency) reliesOn;
            getPoint1().defines.add(reliesOn);
            getPoint2().defines.add(reliesOn);
            reversed = true;
        }
        // Ends with the ray and both its points selected; always returns true.
        parentDiagram.deselectAll();
        parentDiagram.addToSelected(this);
        parentDiagram.addToSelected(getPoint1());
        parentDiagram.addToSelected(getPoint2());
        setColor(defaultColor);
        parentDiagram.repaint();
        updateMobility();
        return true;
    }
    
    @Override
    public boolean intersects(Rectangle2D.Double rect) {
        return line.intersects(rect);
    }
    
    @Override
    public void updateMobility () {
        // With point1 angle-constrained, the ray moves only if both points are unlocked and
        // moveable and point1's angle is measured against point2.
        if (getPoint1().getDependency().getClass() 
                    == PointLinearAngleDependency.class) {
            moveable = !(getPoint1().isLocked() || 
                    getPoint2().isLocked())
                    && getPoint1().isMoveable() 
                    && getPoint2().isMoveable()
                    && ((PointLinearAngleDependency)getPoint1()
                    .getDependency()).getOther() == getPoint2();
        } else if (getPoint2().getDependency().getClass() 
                    == PointLinearAngleDependency.class) {
            // An angle constraint on point2 alone fixes the ray in place.
            moveable = false;
        } else {
            // Otherwise both points must be unlocked, moveable and free.
            moveable = !(getPoint1().isLocked() || 
                    getPoint2().isLocked())
                    && getPoint1().isMoveable() 
                    && getPoint1().isFree()
                    && getPoint2().isMoveable()
                    && getPoint2().isFree();
        }
    }
    
    /**
     * Help text listing the selections that create a ray, including those for a fixed angle.
     */
    public static String creationHelp() {
        String message = "";
        message += "Two points\n";
        message += "A circle\n";
        message += "\nFor a fixed angle, select:\n";
        message += "Any linear element\n";
        message += "Any linear element and a point\n";
        return message;
    }
}
