/*
 * Models a geometry-pad point whose position is read through a PointDependency, so the
 * constructors mostly differ in which dependency they build (free, between two points, shape
 * center, on a line or circle, at an intersection, or at the end of a linear element drawn as an
 * arrowhead) and in which parent elements they register it with through addToDefines or
 * addToTranslates. Each constructor assigns the dependency to both the local reliesOn and the
 * inherited one before anything reads the location, then sizes two ellipses: a small visible dot
 * and a larger hit area for clicks. update, move and translate push a new location into the
 * dependency and then reframe those ellipses, and the stored offset from the dependency's center
 * lets update keep the point in place relative to its parents. paint draws a dot, or a triangle
 * when the point ends a linear element, under optional highlight and selection layers.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ListIterator;

/**
 * A GeoElement whose two reliesOn fields hold the same dependency object; the
 * PointDependency-typed copy serves location queries here while the inherited Dependency copy
 * serves GeoElement code, so any reassignment must update both, as the constructors and
 * setDependency do.
 */
public class GeoPoint extends GeoElement {

    //ELEMENT INSTANCE VARIABLES
    static final int SelectionPriority = 1;
    /**
     * Shared by all GeoPoints; getNextCount hands out the current value and then increments it, so
     * the first call returns 0.
     */
    private static int count = 0;
    /**
     * Shared by all GeoPoints and advanced by getNextLetter, which wraps it into the letters A to
     * Z.
     */
    private static int curLetter = 0;
    /**
     * Base for getVisibleRadius: thickness 1 gives 3/2*1+1.5 = 3.0, thickness 2 gives 4.5.
     */
    private static final double VISIBLE_RADIUS = 3.0;
    /**
     * Base for getClickableRadius: thickness 1 gives 6.0 and each extra unit of thickness adds
     * 1.5, so the hit area stays 3.0 wider in radius than the visible dot at any thickness.
     */
    private static final double CLICKABLE_RADIUS = 6.0;
    private Ellipse2D.Double visiblePoint;           //the graphic representation of the point
    private Ellipse2D.Double clickablePoint;         //the graphic representation of the point for clicking
    private Point2D.Double offset; //the offset from the element(s) it relies on
    private Point2D.Double clickOffset; //the offset used when point is clicked upon before dragging
    /**
     * Same object as the inherited reliesOn, typed as PointDependency so getLocation, setLocation
     * and getRawLocation can be called on it directly.
     */
    private PointDependency reliesOn;
    /**
     * Cleared by the line-end, circle, directed-angle and on-element constructors; move and
     * translate use it to choose between framing at the raw location and recomputing the offset
     * first.
     */
    private boolean movesFreely = true;  //value corresponds to whether or not offset is changed when point is dragged around

    //CONSTRUCTORS

    /**
     * point on nothing
     */
    public GeoPoint(Point2D.Double point, GeoDiagram parentDiagram) {
        super(parentDiagram);
        // The dependency must exist before initStuff, because every location read in this class
        // goes through reliesOn.
        reliesOn = new NoDependency(point, this);
        super.reliesOn = (Dependency) reliesOn;
        // true: the offset from the dependency's center is recorded, so later updates keep the
        // point where it was placed.
        initStuff(true);
    }

    /**
     * point defined by two GeoPoints
     */
    public GeoPoint(GeoPoint gpoint1, GeoPoint gpoint2, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new TwoPointDependency(gpoint1, gpoint2, this);
        super.reliesOn = (Dependency) reliesOn;
        // Registers the dependency with each defining point; move later walks that defines list to
        // find the partner point when aligning.
        gpoint1.addToDefines((Dependency) reliesOn);
        gpoint2.addToDefines((Dependency) reliesOn);
        initStuff(true);
    }

    /**
     * point at the center of a shape
     */
    public GeoPoint(GeoElement shape, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new ShapeCenterDependency(shape, this);
        super.reliesOn = (Dependency) reliesOn;
        shape.addToDefines((Dependency) reliesOn);
        initStuff(true);
    }


    /**
     * endpoint of a GeoLinear
     */
    public GeoPoint(GeoLinear seg, GeoPoint gpoint, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new EndLinearDependency(seg, gpoint, this);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) seg).addToTranslates((Dependency) reliesOn);
        // Line ends follow the line, so move and translate recompute the offset and frame at
        // getLocation instead of the raw location.
        movesFreely = false;
        Point2D.Double location = getLocation();
        // lastClicked is repositioned in place here, unlike the coordinate constructor that
        // allocates it.
        lastClicked.setLocation(location);
        visiblePoint = new Ellipse2D.Double();
        clickablePoint = new Ellipse2D.Double();
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
        // Doubles thickness, so starting from thickness 1 the radii become 4.5 visible and 7.5
        // clickable, which also enlarges the arrowhead triangle drawn in paint.
        this.setThickness(this.getThickness() * 2);
        // calcOffset skips EndLinearDependency, so the offset stays (0,0) here.
        calcOffset();
        update();
        if (!parentDiagram.isInTutor()) {
            parentDiagram.repaint();
        }
    }

    /**
     * point on a GeoCircle
     */
    public GeoPoint(GeoCircle circle, GeoPoint gpoint, GeoDiagram parentDiagram) {
        super(parentDiagram);
        // gpoint must already rely on an AntipodalDependency or this cast throws
        // ClassCastException; the new dependency is built against gpoint's.
        reliesOn = new AntipodalDependency(circle, (AntipodalDependency) gpoint.reliesOn, this);
        super.reliesOn = (Dependency) reliesOn;
        circle.addToTranslates((Dependency) reliesOn);
        movesFreely = false;
        visiblePoint = new Ellipse2D.Double();
        clickablePoint = new Ellipse2D.Double();
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
        // This point takes a fresh label, then gpoint is relabeled with this point's name
        // excluded, so gpoint does not receive the same name.
        if (parentDiagram.getPointLabelMode()) {
            createPointLabel();
            gpoint.createPointLabel(getName());
        }
        // Both points are updated because the new dependency was built from gpoint's.
        update();
        gpoint.update();
        if (!parentDiagram.isInTutor()) {
            parentDiagram.repaint();
        }
    }

    /**
     * point on a GeoCircle
     */
    public GeoPoint(GeoCircle circle, GeoDiagram parentDiagram) {
        super(parentDiagram);
        // Builds a lone antipodal dependency: no label, update or repaint happen here, so both
        // ellipses keep zero size until update is called.
        reliesOn = new AntipodalDependency(circle, this);
        super.reliesOn = (Dependency) reliesOn;
        circle.addToTranslates((Dependency) reliesOn);
        movesFreely = false;
        visiblePoint = new Ellipse2D.Double();
        clickablePoint = new Ellipse2D.Double();
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
    }


    /**
     * point on a GeoLinear
     */
    public GeoPoint(GeoLinear seg, GeoPoint gpoint, double proportion, GeoDiagram parentDiagram) {
        super(parentDiagram);
        // gpoint must already rely on a PointLinearAngleDependency or this cast throws; proportion
        // is handed to the new dependency.
        reliesOn = new PointLinearAngleDependency(seg, (PointLinearAngleDependency) gpoint.reliesOn, proportion, this);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) seg).addToTranslates((Dependency) reliesOn);
        visiblePoint = new Ellipse2D.Double();
        clickablePoint = new Ellipse2D.Double();
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
        if (parentDiagram.getPointLabelMode()) {
            createPointLabel();
            gpoint.createPointLabel(getName());
        }
        update();
        gpoint.update();
        if (!parentDiagram.isInTutor()) {
            parentDiagram.repaint();
        }
    }

    /**
     * point on a GeoLinear
     */
    public GeoPoint(GeoLinear seg, GeoDiagram parentDiagram) {
        super(parentDiagram);
        // Like the lone circle constructor, no label, update or repaint happen here, so the
        // ellipses stay empty until update runs.
        reliesOn = new PointLinearAngleDependency(seg, this);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) seg).addToTranslates((Dependency) reliesOn);
        visiblePoint = new Ellipse2D.Double();
        clickablePoint = new Ellipse2D.Double();
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
    }

    /**
     * invisible point at the given coordinates in a diagram
     */
    public GeoPoint(double x, double y, GeoDiagram parentDiagram) {
        super(parentDiagram);
        // Allocates lastClicked itself, unlike the other constructors that only reposition it.
        lastClicked = new Point2D.Double(x, y);
        reliesOn = new NoDependency(new Point2D.Double(x, y), this);
        super.reliesOn = (Dependency) reliesOn;
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
        // Invisible points are skipped by paint, contains, containsStrict and highlightContains,
        // and update leaves their ellipses alone.
        visible = false;
    }

    /**
     * invisible point at the given coordinates without a diagram
     */
    public GeoPoint(double x, double y) {
        // The implicit superclass constructor runs, and visiblePoint and clickablePoint are never
        // created, so only code paths guarded by visible can be used on this point.
        setOffset(new Point2D.Double(0, 0));
        reliesOn = new NoDependency(new Point2D.Double(x, y), this);
        super.reliesOn = (Dependency) reliesOn;
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
        visible = false;
    }

    /**
     * point on the intersection of a GeoLinear and GeoArc
     */
    public GeoPoint(GeoLinear seg, GeoArc arc, boolean upperInt, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(seg, arc, this, upperInt);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) seg).addToDefines((Dependency) reliesOn);
        arc.addToDefines((Dependency) reliesOn);
        // false: no offset is recorded, so update places the point exactly at the dependency's
        // center.
        initStuff(false);
    }

    /**
     * point on the intersection of two GeoLinears
     */
    public GeoPoint(GeoLinear gline1, GeoLinear gline2, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(gline1, gline2, this);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) gline1).addToDefines((Dependency) reliesOn);
        ((GeoElement) gline2).addToDefines((Dependency) reliesOn);
        initStuff(false);
    }

    /**
     * point on the intersection of a GeoLinear and GeoCircle
     */
    public GeoPoint(GeoLinear seg, GeoCircle circle, boolean upperInt, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(seg, circle, this, upperInt);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) seg).addToDefines((Dependency) reliesOn);
        circle.addToDefines((Dependency) reliesOn);
        initStuff(false);
    }



    /**
     * point on the intersection of two GeoCircles
     */
    public GeoPoint(GeoCircle circle1, GeoCircle circle2, boolean upperInt, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(circle1, circle2, this, upperInt);
        super.reliesOn = (Dependency) reliesOn;
        circle1.addToDefines((Dependency) reliesOn);
        circle2.addToDefines((Dependency) reliesOn);
        initStuff(false);
    }

    /**
     * point on the intersection of two GeoArcs
     */
    public GeoPoint(GeoArc arc1, GeoArc arc2, boolean upperInt, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(arc1, arc2, this, upperInt);
        super.reliesOn = (Dependency) reliesOn;
        arc1.addToDefines((Dependency) reliesOn);
        arc2.addToDefines((Dependency) reliesOn);
        initStuff(false);
    }

    /**
     * point on the intersection of a GeoArc and a GeoCircle
     */
    public GeoPoint(GeoCircle circle, GeoArc arc, boolean upperInt, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(circle, arc, this, upperInt);
        super.reliesOn = (Dependency) reliesOn;
        circle.addToDefines((Dependency) reliesOn);
        arc.addToDefines((Dependency) reliesOn);
        initStuff(false);
    }

    /**
     * point on a GeoLinear at GeoPoint location
     */
    public GeoPoint(GeoLinear seg, double rotAngle, GeoPoint gpoint, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new DirectedLinearAngleDependency(seg, rotAngle, gpoint, this);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) seg).addToTranslates((Dependency) reliesOn);
        Point2D.Double location = getLocation();
        lastClicked.setLocation(location);
        visiblePoint = new Ellipse2D.Double();
        clickablePoint = new Ellipse2D.Double();
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
        // calcOffset runs while movesFreely is still true; it depends only on the dependency
        // class, not on that flag.
        calcOffset();
        if (parentDiagram.getPointLabelMode()) {
            createPointLabel();
        }
        movesFreely = false;
        update();
        if (!parentDiagram.isInTutor()) {
            parentDiagram.repaint();
        }
    }

    /**
     * Shared tail of most constructors; reliesOn must already be set. Both branches read the
     * dependency's location, because getLocation delegates to reliesOn, so the flag's effect is
     * whether calcOffset records the current offset.
     */
    private void initStuff(boolean lastClickedUseReliesOn) {
        Point2D.Double location;
        if (lastClickedUseReliesOn) {
            location = reliesOn.getLocation();
        } else {
            location = getLocation();
        }

        // lastClicked is repositioned in place, so it must already exist.
        lastClicked.setLocation(location);
        visiblePoint = new Ellipse2D.Double();
        clickablePoint = new Ellipse2D.Double();
        // Offset starts at (0,0); calcOffset then replaces it with location minus the dependency's
        // center, for example location (10,5) and center (4,1) give offset (6,4).
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
        if (lastClickedUseReliesOn) {
            calcOffset();
        }

        if (parentDiagram.getPointLabelMode()) {
            createPointLabel();
        }

        // update rebuilds the location as center plus offset, (4,1)+(6,4) = (10,5) in the example,
        // leaving the point where it was while sizing both ellipses.
        update();
        // Repaint is skipped inside the tutor.
        if (!parentDiagram.isInTutor()) {
            parentDiagram.repaint();
        }
    }

    /**
     * point on a GeoElement at the given location
     */
    public GeoPoint(Point2D.Double location, GeoElement seg, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new IntersectionDependency(seg, location, this);
        super.reliesOn = (Dependency) reliesOn;
        seg.addToTranslates((Dependency) reliesOn);
        lastClicked.setLocation(location);
        visiblePoint = new Ellipse2D.Double();
        clickablePoint = new Ellipse2D.Double();
        setOffset(new Point2D.Double(0, 0));
        clickOffset = new Point2D.Double(0, 0);
        calcOffset();
        ((Dependency) reliesOn).canTranslate = false;
        movesFreely = false;

        if (parentDiagram.getPointLabelMode()) {
            createPointLabel();
        }
        update();
        if (!parentDiagram.isInTutor()) {
            parentDiagram.repaint();
        }
    }

    /**
     * point at the intersection of a GeoLinear and GeoCircle nearest the given location
     */
    public GeoPoint(GeoLinear seg, GeoCircle circle, Point2D.Double location, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(seg, circle, location, this);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) seg).addToDefines((Dependency) reliesOn);
        circle.addToDefines((Dependency) reliesOn);
        initStuff(false);
    }

    /**
     * point at the intersection of a GeoLinear and GeoArc nearest the given location
     */
    public GeoPoint(GeoLinear gline, GeoArc arc, Point2D.Double location, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(gline, arc, location, this);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) gline).addToDefines((Dependency) reliesOn);
        arc.addToDefines((Dependency) reliesOn);
        initStuff(false);
    }

    //point at the intersection of a GeoCircle and GeoArc nearest the given location
    public GeoPoint(GeoCircle circle, GeoArc arc, Point2D.Double location, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(circle, arc, location, this);
        super.reliesOn = (Dependency) reliesOn;
        circle.addToDefines((Dependency) reliesOn);
        arc.addToDefines((Dependency) reliesOn);
        initStuff(false);
    }

    //point at the intersection of two GeoCircles nearest the given location
    public GeoPoint(GeoCircle circle1, GeoCircle circle2, Point2D.Double location, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(circle1, circle2, location, this);
        super.reliesOn = (Dependency) reliesOn;
        circle1.addToDefines((Dependency) reliesOn);
        circle2.addToDefines((Dependency) reliesOn);
        initStuff(false);
    }

    //point at the intersection of two GeoArcs nearest the given location
    public GeoPoint(GeoArc arc1, GeoArc arc2, Point2D.Double location, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new AtIntersectionDependency(arc1, arc2, location, this);
        super.reliesOn = (Dependency) reliesOn;
        arc1.addToDefines((Dependency) reliesOn);
        arc2.addToDefines((Dependency) reliesOn);
        initStuff(false);
    }

    //END CONSTRUCTORS

    public Point2D.Double getLocation() {
        // Every position read in the class funnels through here, so the dependency alone decides
        // where the point is.
        return reliesOn.getLocation();
    }

    public double getX() {
        return getLocation().getX();
    }

    public void setX(double x) {
        // Writes through setLocation, so the dependency receives the full point and decides the
        // result.
        setLocation(new Point2D.Double(x, getLocation().getY()));
    }

    public double getY() {
        return getLocation().getY();
    }

    public void setY(double y) {
        setLocation(new Point2D.Double(getLocation().getX(), y));
    }

    public void setPointDependency(PointDependency pd) {
        // Sets only the typed field; use setDependency to keep the inherited reliesOn in step.
        reliesOn = pd;
    }

    //sets the dependency and the matching PointDependency
    @Override
    public void setDependency(Dependency dep) {
        super.setDependency(dep);
        setPointDependency((PointDependency) (dep));
    }

    public double distanceFrom(GeoPoint otherGPoint) {
        return getLocation().distance(otherGPoint.getLocation());
    }

    //returns the angle between the x axis and the line(segment) from this GeoPoint to the specified GeoPoint
    public double angleFrom(GeoPoint otherGPoint) {
        // The result of Utilities.calcAngle is negated before returning.
        return -Utilities.calcAngle(getX(), getY(), otherGPoint.getX(), otherGPoint.getY());
    }

    //returns the slope between this GeoPoint and the specified GeoPoint
    public double slopeFrom(GeoPoint otherGPoint) {
        // Negated rise over run between the two points: for this (0,0) and other (2,4) it gives
        // -(0-4)/(0-2) = -2. Equal x values divide by zero in double arithmetic, giving an
        // infinity, or NaN when both points coincide.
        return -(getY() - otherGPoint.getY()) / (getX() - otherGPoint.getX());
    }

    //sets the location through the dependency this GeoPoint relies on
    public void setLocation(Point2D.Double location) {
        // Does not reframe the ellipses; update, move and translate do that after calling it.
        reliesOn.setLocation(location);
    }

    //returns the visible radius of the point
    private double getVisibleRadius() {
        return VISIBLE_RADIUS / 2.0 * (double) (thickness) + 1.5;
    }

    public void setOffset(Point2D.Double offset) {
        this.offset = offset;
    }

    public Point2D.Double getOffset() {
        return offset;
    }

    //returns the clickable radius of the point
    private double getClickableRadius() {
        return CLICKABLE_RADIUS + ((thickness - 1.0) / 2.0 * VISIBLE_RADIUS);
    }


    //implementations of abstract element methods
    public int getSelectionPriority() {
        return SelectionPriority;
    }

    public String getType() {
        return "geo_point";
    }

    public GeoPoint getPointClosestTo(GeoPoint gpoint) {
        return this;
    }

    protected int getNextCount() {
        return count++;
    }

    //the position of the center of the point in the frame
    public Point2D.Double calcCenter() {
        // The point's center is its location; update uses the dependency's calcCenter, not this
        // method.
        return getLocation();
    }

    //determines the offset from the point this GeoPoint relies on
    //so the translation will be correct and therefore not affect the location... unless it moves on its own of course
    private void calcOffset() {
        // Skipped for line ends, whose offset keeps its last value, (0,0) from their constructors.
        if (reliesOn.getClass() != EndLinearDependency.class) {
            // offset = location minus dependency center, written into the existing offset object.
            getOffset().setLocation(getLocation().getX() - reliesOn.calcCenter().getX(), getLocation().getY() - reliesOn.calcCenter().getY());
        }
    }

    //two points are necessary in order for a PointLinearAngleDependency to be used
    public void setToPointLinearAngleDependency(GeoLinear gline, GeoPoint otherGPoint, double d) {
        // The current location is captured before reliesOn is replaced so the new dependency can
        // start from it.
        Point2D.Double location = getLocation();
        // otherGPoint must already rely on a PointLinearAngleDependency, or the cast throws.
        reliesOn = new PointLinearAngleDependency(gline, (PointLinearAngleDependency) otherGPoint.reliesOn, d, this, location);
        super.reliesOn = (Dependency) reliesOn;
        ((GeoElement) gline).addToTranslates((Dependency) reliesOn);
        // Zeroes the offset rather than calling calcOffset, so update places the point at the new
        // dependency's center.
        setOffset(new Point2D.Double(0, 0));
        update();
        // The partner is refreshed because the new dependency was built from its dependency.
        otherGPoint.update();
        if (!parentDiagram.isInTutor()) {
            parentDiagram.repaint();
        }
    }

    public boolean isFree() {
        return movesFreely;
    }

    public void setFreedom(boolean isMoveAble) {
        movesFreely = isMoveAble;
    }

    //unlike getLocation, does not return the location the point really should be translated to... if the point is an endpoint of a linear
    //meaning, it gets the value of the offset from the linear without it translating along with the linear
    public Point2D.Double getRawLocation() {
        return reliesOn.getRawLocation();
    }

    public boolean isArrowHead() {
        // Exact class check: a subclass of EndLinearDependency would not count as an arrowhead.
        return reliesOn.getClass() == EndLinearDependency.class;
    }

    public void readdArrowHead() {
        // Non-arrowhead points ignore the call.
        if (isArrowHead()) {
            ((EndLinearDependency) (reliesOn)).readdArrowHead();
        }
    }

    public void createPointLabel() {
        createPointLabel("");
    }

    //creates a point label, skipping the name of the other point
    public void createPointLabel(String otherPointName) {
        // Tries candidates in order, A to Z and then two-letter names, and stops at the first one
        // that getName reports after the attempt.
        for (byte count = 0; count < 1000; count++) {
            String curName;
            if (count < 26) //if count<26 only make a single letter label
            {
                // Adds 65 to reach ASCII capitals: count 0 gives A, 25 gives Z.
                curName = String.valueOf((char) (count + 65));
            } else //else make a label with 2 letters
            {
                // First letter from count/26 - 1, second from count%26: count 26 gives AA, 27
                // gives AB, 52 gives BA.
                curName = String.valueOf((char) ((count / 26) - 1 + 65)) + String.valueOf((char) ((count % 26) + 65));
            }
            // A candidate equal to otherPointName is never passed to setName.
            if (!curName.equals(otherPointName)) {
                setName(curName);
            }
            // Breaks once the name took effect; a candidate that setName did not adopt keeps the
            // loop going.
            if (getName().equals(curName)) {
                break;
            }
        }
        // The diagram builds the visible label after the name is settled.
        parentDiagram.createAutoNameLabel(this);
    }

    public String getNextLetter() {
        // Wraps modulo 26 across all GeoPoints: the 1st call gives A, the 26th Z, the 27th A
        // again.
        String curLetterString = String.valueOf((char) ((curLetter % 26) + 65));
        curLetter++;
        return curLetterString;
    }

    //undos that this GeoPoint has been deleted, no dependencies are deleted so all anyone knows is has been toggled
    //to an unvisible point
    public void makeVisible(GeoDiagram parentDiagram) {
        this.parentDiagram = parentDiagram;
        // Thickness returns to 1 and color to black, so earlier styling is not restored.
        thickness = 1.0f;
        // Fresh ellipses are needed before update frames them.
        visiblePoint = new Ellipse2D.Double();
        clickablePoint = new Ellipse2D.Double();
        visible = true;
        setColor(Color.black);
        update();
        // Re-adding to the diagram comes last, after update has placed and framed the point.
        this.parentDiagram.addElement(this);
    }

    //moves the point, if it's not free then back dowm the rely on hierachy
    @Override
    public void move(double x, double y) {
        // Only a visible point that is the sole selection follows the pointer; otherwise it is
        // shifted from its raw location by (x, y).
        if (visible && parentDiagram.isOnlySelected(this)) {
            if (parentDiagram.inGridMode()) {
                // Snaps the grabbed position to the nearest grid multiple: with a grid width of
                // 20, 47 becomes round(2.35)*20 = 40.
                double newX = (Math.round((currentClicked.x + clickOffset.x) / GeoDiagram.GRID_WIDTH) * GeoDiagram.GRID_WIDTH);
                double newY = (Math.round((currentClicked.y + clickOffset.y) / GeoDiagram.GRID_WIDTH) * GeoDiagram.GRID_WIDTH);
                this.setLocation(new Point2D.Double(newX, newY));
            } else if (parentDiagram.inHorizontalAlignMode()) {
                boolean alignedWithLine = false;
                // Searches the dependencies this point defines for a two-point dependency and
                // copies the partner point's y; if several partners exist, the last one visited
                // wins.
                ListIterator<Dependency> iter = defines.listIterator();
                while (iter.hasNext()) {
                    Dependency dependency = iter.next();
                    if (dependency.getClass() == TwoPointDependency.class) {
                        TwoPointDependency twoDep = (TwoPointDependency) (dependency);
                        ListIterator<GeoPoint> iter2 = twoDep.getDefiners().listIterator();
                        while (iter2.hasNext()) {
                            GeoPoint otherPoint = iter2.next();
                            if (otherPoint != this) {
                                setLocation(new Point2D.Double(currentClicked.x + clickOffset.x, otherPoint.getLocation().y));
                                alignedWithLine = true;
                            }
                        }
                    }
                }
                // With no two-point partner, the drag is unconstrained.
                if (!alignedWithLine) {
                    setLocation(new Point2D.Double(currentClicked.x + clickOffset.x, currentClicked.y + clickOffset.y));
                }
            } else if (parentDiagram.inVerticalAlignMode()) {
                // Same search as the horizontal case, but the partner's x is copied instead.
                boolean alignedWithLine = false;
                ListIterator<Dependency> iter = defines.listIterator();
                while (iter.hasNext()) {
                    Dependency dependency = iter.next();
                    if (dependency.getClass() == TwoPointDependency.class) {
                        TwoPointDependency twoDep = (TwoPointDependency) (dependency);
                        ListIterator<GeoPoint> iter2 = twoDep.getDefiners().listIterator();
                        while (iter2.hasNext()) {
                            GeoPoint otherPoint = iter2.next();
                            if (otherPoint != this) {
                                setLocation(new Point2D.Double(otherPoint.getLocation().x, currentClicked.y + clickOffset.y));
                                alignedWithLine = true;
                            }
                        }
                    }
                }
                if (!alignedWithLine) {
                    setLocation(new Point2D.Double(currentClicked.x + clickOffset.x, currentClicked.y + clickOffset.y));
                }
            } else {
                // currentClicked plus clickOffset keeps the grab point: pressing at (103,48) on a
                // point at (100,50) gives clickOffset (-3,2), so currentClicked (113,58) puts the
                // point at (110,60).
                setLocation(new Point2D.Double(currentClicked.x + clickOffset.x, currentClicked.y + clickOffset.y));
            }
        } else {
            // Shifts the raw location, so a line end moves its stored position rather than the
            // location derived from its line.
            setLocation(new Point2D.Double(getRawLocation().x + x, getRawLocation().y + y));
        }
        // Free points frame the ellipses at the raw location; constrained points first store the
        // new offset from their parent's center, then frame at the dependency's location.
        if (visible) {
            if (movesFreely) {
                visiblePoint.setFrame(getRawLocation().getX() - getVisibleRadius(), getRawLocation().getY() - getVisibleRadius(), getVisibleRadius() * 2, getVisibleRadius() * 2);
                clickablePoint.setFrame(getRawLocation().getX() - getClickableRadius(), getRawLocation().getY() - getClickableRadius(), getClickableRadius() * 2, getClickableRadius() * 2);
            } else {
                calcOffset();
                visiblePoint.setFrame(getLocation().getX() - getVisibleRadius(), getLocation().getY() - getVisibleRadius(), getVisibleRadius() * 2, getVisibleRadius() * 2);
                clickablePoint.setFrame(getLocation().getX() - getClickableRadius(), getLocation().getY() - getClickableRadius(), getClickableRadius() * 2, getClickableRadius() * 2);
            }
        }
    }

    //translates the point back dowm the relses_on hierachy -- ie, if it's on the circle move it on the circle
    //if on gline move it back on the gline
    @Override
    public void translate(double x, double y) {
        // Same shift-and-reframe as the fallback branch of move, without snapping or alignment.
        setLocation(new Point2D.Double(getRawLocation().x + x, getRawLocation().y + y));
        if (visible) {
            if (movesFreely) {
                visiblePoint.setFrame(getRawLocation().getX() - getVisibleRadius(), getRawLocation().getY() - getVisibleRadius(), getVisibleRadius() * 2, getVisibleRadius() * 2);
                clickablePoint.setFrame(getRawLocation().getX() - getClickableRadius(), getRawLocation().getY() - getClickableRadius(), getClickableRadius() * 2, getClickableRadius() * 2);
            } else {
                calcOffset();
                visiblePoint.setFrame(getLocation().getX() - getVisibleRadius(), getLocation().getY() - getVisibleRadius(), getVisibleRadius() * 2, getVisibleRadius() * 2);
                clickablePoint.setFrame(getLocation().getX() - getClickableRadius(), getLocation().getY() - getClickableRadius(), getClickableRadius() * 2, getClickableRadius() * 2);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        // Invisible points draw nothing.
        if (visible) {
            if (this.isArrowHead()) //draw arrowHead at the proper spot, highlight it if necessary, and if it's selected
            // highlight it
            {
                // The tip is placed at center + L(cos a, -sin a), so the sine term is negated for
                // the downward screen y axis.
                double headAngle = ((EndLinearDependency) (reliesOn)).headAngle();
                double sideLength;
                // Three sizes of the same triangle: highlight uses highlightThickness plus the
                // visible radius, selection the clickable radius, the plain arrow the visible
                // radius; drawing in that order leaves the plain arrow on top.
                double highlightLength = (this.highlightThickness + this.getVisibleRadius());
                double selectedLength = (this.getClickableRadius());
                double visibleLength = (this.getVisibleRadius());
                if (willHaveHighlight()) {
                    this.setHighlightDrawColor(g);
                    GeneralPath hightlightArrow = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
                    // Positions use clickablePoint's center, which update and the move methods
                    // keep on the point's location.
                    float x = new Double(clickablePoint.getCenterX() + (highlightLength) * Math.cos(headAngle)).floatValue();
                    float y = new Double(clickablePoint.getCenterY() - (highlightLength) * Math.sin(headAngle)).floatValue();
                    hightlightArrow.moveTo(x, y);
                    // Worked case L=3, a=0: tip (cx+3, cy); side 2*3/cos30° ≈ 6.93 along 150°
                    // reaches (cx-3, cy-3.46); halving to 3.46, the next step adds (2, 3.46) to
                    // the notch (cx-1, cy); the last adds (-2, 3.46) to (cx-3, cy+3.46); closePath
                    // returns to the tip.
                    sideLength = ((1 / Math.cos(Math.PI / 6)) * 2 * highlightLength);
                    x += (new Double(sideLength * Math.cos(headAngle + (5 * Math.PI / 6)))).floatValue();
                    y += (new Double(-sideLength * Math.sin(headAngle + (5 * Math.PI / 6)))).floatValue();
                    hightlightArrow.lineTo(x, y);
                    sideLength /= 2.0;
                    x += (new Double((sideLength * Math.cos(headAngle - (Math.PI / 2))) + ((1 / Math.sqrt(3)) * sideLength * Math.cos(headAngle)))).floatValue();
                    y += (new Double(-(sideLength * Math.sin(headAngle - (Math.PI / 2))) - ((1 / Math.sqrt(3)) * sideLength * Math.sin(headAngle)))).floatValue();
                    hightlightArrow.lineTo(x, y);
                    x += (new Double((sideLength * Math.cos(headAngle - (Math.PI / 2))) + ((1 / Math.sqrt(3)) * sideLength * Math.cos(headAngle + Math.PI)))).floatValue();
                    y += (new Double(-(sideLength * Math.sin(headAngle - (Math.PI / 2))) - ((1 / Math.sqrt(3)) * sideLength * Math.sin(headAngle + Math.PI)))).floatValue();
                    hightlightArrow.lineTo(x, y);
                    hightlightArrow.closePath();

                    ((Graphics2D) (g)).fill(hightlightArrow);
                }
                // The selection layer is drawn above any highlight.
                if (parentDiagram.isSelected(this)) {
                    this.setSelectedDrawColor(g);
                    GeneralPath selectedArrow = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
                    float x = new Double(clickablePoint.getCenterX() + (selectedLength) * Math.cos(headAngle)).floatValue();
                    float y = new Double(clickablePoint.getCenterY() - (selectedLength) * Math.sin(headAngle)).floatValue();
                    selectedArrow.moveTo(x, y);
                    sideLength = ((1 / Math.cos(Math.PI / 6)) * 2 * selectedLength);
                    x += (new Double(sideLength * Math.cos(headAngle + (5 * Math.PI / 6)))).floatValue();
                    y += (new Double(-sideLength * Math.sin(headAngle + (5 * Math.PI / 6)))).floatValue();
                    selectedArrow.lineTo(x, y);
                    sideLength /= 2.0;
                    x += (new Double((sideLength * Math.cos(headAngle - (Math.PI / 2))) + ((1 / Math.sqrt(3)) * sideLength * Math.cos(headAngle)))).floatValue();
                    y += (new Double(-(sideLength * Math.sin(headAngle - (Math.PI / 2))) - ((1 / Math.sqrt(3)) * sideLength * Math.sin(headAngle)))).floatValue();
                    selectedArrow.lineTo(x, y);
                    x += (new Double((sideLength * Math.cos(headAngle - (Math.PI / 2))) + ((1 / Math.sqrt(3)) * sideLength * Math.cos(headAngle + Math.PI)))).floatValue();
                    y += (new Double(-(sideLength * Math.sin(headAngle - (Math.PI / 2))) - ((1 / Math.sqrt(3)) * sideLength * Math.sin(headAngle + Math.PI)))).floatValue();
                    selectedArrow.lineTo(x, y);
                    selectedArrow.closePath();

                    ((Graphics2D) (g)).fill(selectedArrow);
                }
                this.setDrawColor(g);
                GeneralPath visibleArrow = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
                float x = new Double(clickablePoint.getCenterX() + (visibleLength) * Math.cos(headAngle)).floatValue();
                float y = new Double(clickablePoint.getCenterY() - (visibleLength) * Math.sin(headAngle)).floatValue();
                visibleArrow.moveTo(x, y);
                sideLength = ((1 / Math.cos(Math.PI / 6)) * 2 * visibleLength);
                x += (new Double(sideLength * Math.cos(headAngle + (5 * Math.PI / 6)))).floatValue();
                y += (new Double(-sideLength * Math.sin(headAngle + (5 * Math.PI / 6)))).floatValue();
                visibleArrow.lineTo(x, y);
                sideLength /= 2.0;
                x += (new Double((sideLength * Math.cos(headAngle - (Math.PI / 2))) + ((1 / Math.sqrt(3)) * sideLength * Math.cos(headAngle)))).floatValue();
                y += (new Double(-(sideLength * Math.sin(headAngle - (Math.PI / 2))) - ((1 / Math.sqrt(3)) * sideLength * Math.sin(headAngle)))).floatValue();
                visibleArrow.lineTo(x, y);
                x += (new Double((sideLength * Math.cos(headAngle - (Math.PI / 2))) + ((1 / Math.sqrt(3)) * sideLength * Math.cos(headAngle + Math.PI)))).floatValue();
                y += (new Double(-(sideLength * Math.sin(headAngle - (Math.PI / 2))) - ((1 / Math.sqrt(3)) * sideLength * Math.sin(headAngle + Math.PI)))).floatValue();
                visibleArrow.lineTo(x, y);
                visibleArrow.closePath();

                ((Graphics2D) (g)).fill(visibleArrow);
            } else {
                if (willHaveHighlight()) //draw and put dowm a highlight and if selected, put dowm the selected graphic
                {
                    // The highlight disc's radius is highlightThickness plus the visible radius.
                    this.setHighlightDrawColor(g);
                    ((Graphics2D) (g)).fill(new Ellipse2D.Double(visiblePoint.getCenterX() - (highlightThickness + getVisibleRadius()), visiblePoint.getCenterY() - (highlightThickness + getVisibleRadius()), (highlightThickness + getVisibleRadius()) * 2, (highlightThickness + getVisibleRadius()) * 2));
                }
                // The selected look fills the whole clickable disc, drawn before the visible dot
                // so the dot stays on top.
                if (parentDiagram.isSelected(this)) {
                    this.setSelectedDrawColor(g);
                    ((Graphics2D) (g)).fill(clickablePoint);
                }
                setDrawColor(g);
                ((Graphics2D) (g)).fill(visiblePoint);
            }
        }
    }

    @Override
    public void update() {
        // The location is rebuilt as the dependency's center plus the stored offset; with offset
        // (0,0) the point sits on the center.
        setLocation(new Point2D.Double((reliesOn.calcCenter().x + getOffset().x), (reliesOn.calcCenter().y + getOffset().y)));
        // Only visible points have their frames refreshed; the coordinate-only constructor never
        // creates them.
        if (visible) {
            // Each ellipse frame is a square centered on the location: a visible radius of 3 at
            // (10,5) frames from (7,2) with size 6.
            visiblePoint.setFrame(getLocation().getX() - getVisibleRadius(), getLocation().getY() - getVisibleRadius(), getVisibleRadius() * 2, getVisibleRadius() * 2);
            clickablePoint.setFrame(getLocation().getX() - getClickableRadius(), getLocation().getY() - getClickableRadius(), getClickableRadius() * 2, getClickableRadius() * 2);
        }
        // super.update runs last, after the point's own location and frames are current.
        super.update();
    }

    public void updateFrames() {
        // Reframes without touching the location or the visible flag; both ellipses must already
        // exist.
        visiblePoint.setFrame(getLocation().getX() - getVisibleRadius(), getLocation().getY() - getVisibleRadius(), getVisibleRadius() * 2, getVisibleRadius() * 2);
        clickablePoint.setFrame(getLocation().getX() - getClickableRadius(), getLocation().getY() - getClickableRadius(), getClickableRadius() * 2, getClickableRadius() * 2);

    }

    //returns whether or not the visible element contains the point of the cursor
    @Override
    public boolean contains(Point2D.Double point) {
        if (visible) {
            // Hit tests use the larger clickable disc.
            return clickablePoint.contains(point);
        }
        return false;
    }

    public boolean containsStrict(Point2D.Double point) {
        if (visible) {
            // The strict test uses only the visible dot.
            return visiblePoint.contains(point);
        }
        return false;
    }

    //returns whether or not the point cursor is in an highlight drawn about the point
    @Override
    public boolean highlightContains(Point2D.Double point) {
        if (visible) {
            // The radius here is highlightThickness alone, measured from the clickable center.
            return (point.distance(new Point2D.Double(clickablePoint.getCenterX(), clickablePoint.getCenterY())) <= this.highlightThickness);
        }
        return false;
    }

    //finishes creating this GeoPoint, selects it and always returns true
    @Override
    public boolean finishCreation() {
        moveable = true;
        parentDiagram.addToSelected(this);
        return true;
    }

    //returns whether or not part of a selection rectangle depends on whether or not the center of this GeoElement is in
    //the rectangle
    @Override
    public boolean intersects(Rectangle2D.Double rect) {
        // Only the center matters: a rectangle covering part of the dot but not its center does
        // not select it.
        return rect.contains(getLocation());
    }

    //makes this GeoPoint moveable determined by if it relies on another element at all
    @Override
    public void updateMobility() {
        // Reads the inherited Dependency, which is the same object as reliesOn here.
        moveable = super.reliesOn.isMoveable();
    }

    public void updateChildrenMobility() {
        // Refreshes only the direct dependents in both lists; each dependent's own updateMobility
        // decides anything further.
        ListIterator<Dependency> iter = defines.listIterator();
        while (iter.hasNext()) {
            Dependency dep = iter.next();
            dep.dependent.updateMobility();
        }
        iter = translates.listIterator();
        while (iter.hasNext()) {
            Dependency dep = iter.next();
            dep.dependent.updateMobility();
        }
    }

    public static String creationHelp() {
        // Help text lists the selections accepted for creating a point.
        String help = "";
        help += "Two points\n";
        help += "Two linear elements\n";
        help += "Any linear element and a circle\n";
        help += "A shape\n";
        return help;
    }

    /**
     * Help text lists the selections accepted for creating arrowheads.
     */
    public static String arrowCreationHelp() {
        String help = "";
        help += "A ray\n";
        help += "A line and one of the endpoints of that line\n";
        help += "\nTo make arrowheads on several elements:\n";
        help += "Any number of rays and lines\n";
        return help;

    }

    @Override
    public void mousePressed(MouseEvent evt) {
        // Offset from the pointer to the point's center at press time, reused by every drag step
        // in move.
        clickOffset = new Point2D.Double(calcCenter().getX() - evt.getX(), calcCenter().getY() - evt.getY());
        super.mousePressed(evt);
    }

    @Override
    public void mouseReleased(MouseEvent evt){
        // In polygon addition mode the release is swallowed and the superclass handler does not
        // run.
        if(parentDiagram.inPolygonAdditionMode() == false){
            super.mouseReleased(evt);
        }
    }
}
