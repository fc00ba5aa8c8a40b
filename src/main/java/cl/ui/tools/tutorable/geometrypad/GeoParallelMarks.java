/*
 * Draws a parallel-marks symbol for two lines: two chevrons, one with its tip at mark1 and one at
 * mark2. Each chevron is two strokes of length markSize, opening at ±markAngle around the reversed
 * direction of the dependency's angle. A TwoLineDependency built from the lines supplies the
 * angle, the base point, the separation and a second angle. update and move place mark1 at offset
 * along the line from the base point and mark2 a further separation across it, and they show the
 * symbol only when the two angles point the same or opposite way within a tolerance. paint,
 * contains, highlightContains, intersects and getPointClosestTo each rebuild the same four strokes
 * from the current marks, so they rely on update having run since the lines last changed.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Represents the marks shown between two lines when they are parallel. 
 */
public class GeoParallelMarks extends GeoElement {
		
    final private static int SelectionPriority = 2;

    private double epsilon = 0.01; /** A constant of approximation */

    /**
     * Length of each chevron stroke, in drawing units.
     */
    private double markSize = 15.0;
    /**
     * Half the opening of each chevron: its two strokes lie this far either side of the reversed
     * line direction.
     */
    private double markAngle =  Math.PI/6.0;   	/** 30 degrees */
    
    /** To enumerate instances */
    private static int count = 0;

    /** The dependency on the two lines compositing this mark */
    private ParallelMarksDependency reliesOn;

    /** The ends of the segments compositing the mark */
    private GeoPoint mark1;
    private GeoPoint mark2;

    /** Offset adjusts the distance between the base line and the mark */
    private double offset;

    /**
     * Starting distance along the line from the base point to mark1; move can change it later
     * through setOffset.
     */
    final static private double DEFAULT_OFFSET = 50.0;

	/**
     * Creates the marks for the two given lines. 
     */
    public GeoParallelMarks(GeoLinear line1, GeoLinear line2, GeoDiagram parentDiagram) {
    	// Initialize object values.
    	super(parentDiagram);
    	
    	// Initialize the dependency
    	reliesOn = new TwoLineDependency(line1, line2, this);
    	// The same object is stored in the inherited field too, because this class keeps its own
    	// typed reference that hides the superclass one; both must name one dependency.
    	super.reliesOn = (Dependency) reliesOn;
    	((GeoElement) line1).addToTranslates((Dependency) reliesOn);
    	((GeoElement) line2).addToTranslates((Dependency) reliesOn);
    	super.reliesOn.canTranslate = false;
    	
    	// Initialize the offset 
    	offset = DEFAULT_OFFSET; 
    	
    	// Initialize the mark
    	mark1 = new GeoPoint(0.0, 0.0);
    	mark2 = new GeoPoint(0.0, 0.0); /* The locations are irrelevant */
    	// update computes the real mark positions and the visible flag, and paint reads both, so
    	// update must come before the first paint.
    	this.update();

    	// And the object is ready to be painted
    	this.paint(this.parentDiagram.getGraphics());	
    }

    public int getSelectionPriority() {
    	return SelectionPriority;
    }
    
    public String getType() {
    	return "geo_parallel_marks_old";
    }

    public GeoPoint getPointClosestTo(GeoPoint p) {

    	// Adding π reverses the line direction, so the strokes open backward from each tip; screen
    	// y grows downward, hence the sines are subtracted.
    	double baseAngle = this.reliesOn.getAngle() + Math.PI;

    	Line2D.Double l1 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(baseAngle + markAngle)*markSize, 
    			mark1.getY() - Math.sin(baseAngle + markAngle)*markSize);

    	Line2D.Double l2 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(baseAngle - markAngle)*markSize, 
    			mark1.getY() - Math.sin(baseAngle - markAngle)*markSize);

    	Line2D.Double l3 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(baseAngle + markAngle)*markSize, 
    			mark2.getY() - Math.sin(baseAngle + markAngle)*markSize);

    	Line2D.Double l4 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(baseAngle - markAngle)*markSize, 
    			mark2.getY() - Math.sin(baseAngle - markAngle)*markSize);

    	// Each strict comparison replaces the candidate only on a smaller distance, so ties keep
    	// the earlier stroke in the order l1 to l4.
    	Line2D.Double near = l1;

    	Point2D.Double point = p.getLocation();

    	if (near.ptSegDist(point) > l2.ptSegDist(point)) {
    		near = l2;
    	}
    	if (near.ptSegDist(point) > l3.ptSegDist(point)) {
    		near = l3;
    	}
    	if (near.ptSegDist(point) >  l4.ptSegDist(point)) {
    		near = l4;
    	}

    	// The foot of the perpendicular from point to the chosen stroke's line is found with
    	// slopes: k for the stroke, k1 for its normal.
    	double x1 = near.x1,y1 = near.y1,x = point.getX(),y = point.getY();
    	double k = (near.y2 - y1) / (near.x2 - x1);
    	double k1 = -1.0 / k;

    	double x2 = 0.0,y2 = 0.0;

    	// Vertical stroke: k is infinite and k1 is -0.0, so y2 equals y and the foot is (x1, y).
    	if (x1 == near.x2) {
    		x2 = x1;
    		y2 = y + k1 * (x2 - x);
    	}
    	else if (k == 0.0) {
    		x2 = x;
    		y2 = y1 + k * (x2 - x1);
    	}
    	else {
    	
    		// When point shares the y of the first end, the other end is used as the reference on
    		// the same line, which leaves the intersection unchanged.
    		if (y1 == y) {
    			y1 = near.y2;
    			x1 = near.x2;
    		}

    		if (y1 == y) {
    			x2 = point.getX();
    			y2 = point.getY();
    		}
    		else {     	
    			// Solves y1 + k(X - x1) = y + k1(X - x) for X; e.g. stroke (0,0)-(10,10) with
    			// point (0,10): k = 1, k1 = -1, X = (0 - 0 + 10) / 2 = 5, Y = 5.
    			x2 = (k * x1 - k1 * x - (y1 - y))/(k - k1);
    			y2 = y1 + k * (x2 - x1);
    		}
    	}

    	GeoPoint newPoint = new GeoPoint(x2, y2);

    	// contains accepts points within thickness + 3 of any stroke. A foot farther than that
    	// from every stroke, for example past a stroke's end on its line, is replaced by whichever
    	// end of the chosen stroke is closer to it.
    	if (!this.contains(newPoint.getLocation())) {
    		if (newPoint.getLocation().distance(near.getP1()) < 
    				newPoint.getLocation().distance(near.getP2()))
    		{
    			return new GeoPoint(near.x1,near.y1);
    		}
    		else {
    			return new GeoPoint(near.x2,near.y2);
    		}
    	}
    	else {
    		return newPoint;
    	}
    }

    /**
     * Returns the value before incrementing; count is static, so this numbering is shared by every
     * instance of this class.
     */
    protected int getNextCount() {
    	return count++;
    }

    /**
     * The center is the midpoint between the two marks.
     */
    public Point2D.Double calcCenter() {
    	// Halfway between the two chevron tips, not between the stroke ends.
    	return new Point2D.Double((mark1.getX() + mark2.getX()) / 2.0, 
    			(mark1.getY() + mark2.getY()) / 2.0);
    }

    private double getAngle() {
    	return reliesOn.getAngle();
    }

    public double getOffset() {
    	return offset;
    }

    private GeoPoint getBasePoint() {
    	return reliesOn.getBasePoint();
    }
    
    /**
     * Distance across the line from mark1 to mark2, taken from the dependency's line separation.
     */
    public double getMarkSeparation() {
    	return reliesOn.getLineSeparation();
    }
    
    /**
     * Only stores the value; the marks move at the next update or move call.
     */
    public void setOffset(double aOffset) {
    	offset = aOffset;
    }

    private double getOffAngle() {
    	return reliesOn.getOffAngle();
    }
    
    public double getMarkSize() {
    	return markSize;
    }
    
    public void setMarkSize(double newMarkSize) {
    	markSize = newMarkSize;
    }
    /**
     * 
     * @param g the graphics element where the marks are to be painted. 
     */
    public void paint(Graphics g) {
    	// Hidden marks draw nothing; update and move set visible from the angle test.
    	if (!visible) {
    		return;
    	}
    	
    	double angle = this.reliesOn.getAngle() + Math.PI;
    	
    	Line2D.Double l1 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(angle + markAngle)*markSize, 
    			mark1.getY() - Math.sin(angle + markAngle)*markSize);
    	
    	Line2D.Double l2 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(angle - markAngle)*markSize, 
    			mark1.getY() - Math.sin(angle - markAngle)*markSize);
    	
    	Line2D.Double l3 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(angle + markAngle)*markSize, 
    			mark2.getY() - Math.sin(angle + markAngle)*markSize);
    	
    	Line2D.Double l4 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(angle - markAngle)*markSize, 
    			mark2.getY() - Math.sin(angle - markAngle)*markSize);

    	
        Graphics2D g2 = (Graphics2D) g;
        // Layers are drawn widest first: highlight band, then a selection band of thickness + 3,
        // then the normal stroke on top, so each wider band shows as a border.
        if (this.willHaveHighlight()) {
        	setHighlightDrawColor(g);
        	g2.setStroke(new BasicStroke(thickness + highlightThickness));
        	// Draw the parts:
        	g2.draw(l1);
        	g2.draw(l2);
        	g2.draw(l3);
        	g2.draw(l4);
        }
        if (parentDiagram.isSelected(this)) {
        	g.setColor(SELECTED_COLOR); 	
        	g2.setStroke(new BasicStroke(thickness +
    				Math.round(3.0)));
        	// Draw the parts:
        	g2.draw(l1);
        	g2.draw(l2);
        	g2.draw(l3);
        	g2.draw(l4);
        }
    	
        this.setDrawColor(g);
    	g2.setStroke(new BasicStroke(this.thickness));
    	
    	// Draw the parts:
    	g2.draw(l1);
    	g2.draw(l2);
    	g2.draw(l3);
    	g2.draw(l4);

    	
    }

    public void move(double dx, double dy) {
    	if (parentDiagram.isOnlySelected(this)) {
        	// The drag is projected onto the line direction (cos, -sin) in screen coordinates and
        	// added to offset; e.g. angle 0 and a drag of (10, 4) add 10. For |angle| > π/2 the π
        	// shift and orientation -1 cancel, giving the same projection.
        	double angle = this.getAngle();
        	int orientation = 1;
        	if (Math.abs(angle) > (Math.PI/2.0)) {
        		angle = angle + Math.PI;
        		orientation = -1;
        	}
	    	
	    	this.setOffset(getOffset() + orientation*Math.cos(angle)*dx -
	    			orientation*Math.sin(angle)*dy);
    	}
    	
    	// Exact comparison: only an angle of exactly ±π/2 takes this branch, which puts the
    	// separation along x, across the vertical line.
    	if ((getAngle() == Math.PI/2.0) || (getAngle() == -Math.PI/2.0)) {
	    	mark1.setLocation(new Point2D.Double(getBasePoint().getX(), 
	    			getBasePoint().getY() - Math.sin(getAngle())*getOffset()));
	    	mark2.setLocation(new Point2D.Double(getBasePoint().getX() +
	    			getMarkSeparation(), getBasePoint().getY() - Math.sin(getAngle())*
	    			getOffset()));
    	}
    	else {
        	// Same placement as in update below.
        	double angle = this.getAngle();
        	int orientation = 1;
        	if (Math.abs(angle) > (Math.PI/2.0)) {
        		angle = angle + Math.PI;
        		orientation = -1;
        	}
	    	mark1.setLocation(new Point2D.Double(getBasePoint().getX() +
	    			orientation*Math.cos(angle)*getOffset(), getBasePoint().getY() -
	    			orientation*Math.sin(angle)*getOffset()));
	    	mark2.setLocation(new Point2D.Double(getBasePoint().getX() +
	    			Math.cos(angle - (Math.PI/2.0))*getMarkSeparation() +  
	    			orientation*Math.cos(angle)*getOffset(),
	    			getBasePoint().getY() - Math.sin(angle - (Math.PI/2.0))*
	    			getMarkSeparation() - orientation*Math.sin(angle)*getOffset()));
    	}
    	
    	// Same tolerance and visibility test as in update below.
    	double e = Math.min(Math.min(Math.min(Math.abs(Math.cos(getAngle())),
	    		(1.0 - Math.abs(Math.cos(getAngle())))),
    			Math.min(Math.abs(Math.sin(getAngle())),
    			(1.0 - Math.abs(Math.sin(getAngle()))))),
		    	Math.min(Math.min(Math.abs(Math.cos(getOffAngle())),
	    		(1.0 - Math.abs(Math.cos(getOffAngle())))),
	    		Math.min(Math.abs(Math.sin(getOffAngle())),
	    		(1.0 - Math.abs(Math.sin(getOffAngle()))))))/10.0;
	    	
    	if (e==0.0) {
    		e = 0.0005;
    	}
			
    	if ((Math.abs(Math.cos(getAngle()) - Math.cos(getOffAngle())) < e && 
    			Math.abs(Math.sin(getAngle()) - Math.sin(getOffAngle())) < e) ||
    			(Math.abs(Math.cos(getAngle()) + Math.cos(getOffAngle())) < e && 
    	    			Math.abs(Math.sin(getAngle()) + Math.sin(getOffAngle())) < e)       )
    	
    	{
    		visible = true;
    	}
    	else {
    		visible = false;
    	}
    }

    /**
     * dx and dy are ignored: the position comes entirely from the dependency, so it is recomputed
     * rather than shifted.
     */
    public void translate(double dx, double dy) {
    	this.update();
    }


    public boolean finishCreation() {
    	// No special condition must be satisfied.
    	return true;
    }

    public boolean contains(Point2D.Double p) {
    	double angle = this.reliesOn.getAngle() + Math.PI;
    	
    	Line2D.Double l1 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(angle + markAngle)*markSize, 
    			mark1.getY() - Math.sin(angle + markAngle)*markSize);
    	
    	Line2D.Double l2 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(angle - markAngle)*markSize, 
    			mark1.getY() - Math.sin(angle - markAngle)*markSize);
    	
    	Line2D.Double l3 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(angle + markAngle)*markSize, 
    			mark2.getY() - Math.sin(angle + markAngle)*markSize);
    	
    	Line2D.Double l4 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(angle - markAngle)*markSize, 
    			mark2.getY() - Math.sin(angle - markAngle)*markSize);
    	
    	
    	// A point is on the marks when it lies within thickness + 3 of any of the four strokes.
    	return l1.ptSegDist(p) <= thickness + 3 ||
    	l2.ptSegDist(p) <= thickness + 3 ||
        l3.ptSegDist(p) <= thickness + 3 ||
        l4.ptSegDist(p) <= thickness + 3;    	        
    	
    }

    public boolean highlightContains(Point2D.Double p) {
        double angle = this.reliesOn.getAngle() + Math.PI;
    	
    	Line2D.Double l1 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(angle + markAngle)*markSize, 
    			mark1.getY() - Math.sin(angle + markAngle)*markSize);
    	
    	Line2D.Double l2 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(angle - markAngle)*markSize, 
    			mark1.getY() - Math.sin(angle - markAngle)*markSize);
    	
    	Line2D.Double l3 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(angle + markAngle)*markSize, 
    			mark2.getY() - Math.sin(angle + markAngle)*markSize);
    	
    	Line2D.Double l4 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(angle - markAngle)*markSize, 
    			mark2.getY() - Math.sin(angle - markAngle)*markSize);
    	
    	
    	// The hit band here is highlightThickness alone, not added to thickness as in contains.
    	return l1.ptSegDist(p) <= highlightThickness ||
    	l2.ptSegDist(p) <= highlightThickness ||
        l3.ptSegDist(p) <= highlightThickness ||
        l4.ptSegDist(p) <= highlightThickness;    	        
    	
    }

    public boolean intersects(Rectangle2D.Double r) {
    	double angle = this.reliesOn.getAngle() + Math.PI;
    	
    	Line2D.Double l1 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(angle + markAngle)*markSize, 
    			mark1.getY() - Math.sin(angle + markAngle)*markSize);
    	
    	Line2D.Double l2 = new Line2D.Double(mark1.getX(), 
    			mark1.getY(), 
    			mark1.getX() + Math.cos(angle - markAngle)*markSize, 
    			mark1.getY() - Math.sin(angle - markAngle)*markSize);
    	
    	Line2D.Double l3 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(angle + markAngle)*markSize, 
    			mark2.getY() - Math.sin(angle + markAngle)*markSize);
    	
    	Line2D.Double l4 = new Line2D.Double(mark2.getX(), 
    			mark2.getY(), 
    			mark2.getX() + Math.cos(angle - markAngle)*markSize, 
    			mark2.getY() - Math.sin(angle - markAngle)*markSize);

    	
    	// True when any of the four strokes crosses r.
    	return l1.intersects(r) || l2.intersects(r) ||
    	       l3.intersects(r) || l4.intersects(r);
    }
    
    public void updateMobility() {
    }
    
    public void update() {

    	// Update mark's points 
    	if ((getAngle() == Math.PI/2.0) || (getAngle() == -Math.PI/2.0)) {
	    	mark1.setLocation(new Point2D.Double(getBasePoint().getX(), 
	    			getBasePoint().getY() - Math.sin(getAngle())*getOffset()));
	    	mark2.setLocation(new Point2D.Double(getBasePoint().getX() +
	    			getMarkSeparation(), getBasePoint().getY() - Math.sin(getAngle())*
	    			getOffset()));
    	}
    	else {
        	// Orientation only changes the side mark2 lies on: in the offset terms -1·cos(a+π)
        	// equals cos a, but the perpendicular term uses the shifted angle without the sign.
        	// E.g. angle 0, offset 50, separation 30, base (100,100): mark1 = (150,100), mark2 =
        	// (150,130).
        	double angle = this.getAngle();
        	int orientation = 1;
        	if (Math.abs(angle) > (Math.PI/2.0)) {
        		angle = angle + Math.PI;
        		orientation = -1;
        	}
	    	mark1.setLocation(new Point2D.Double(getBasePoint().getX() +
	    			orientation*Math.cos(angle)*getOffset(), getBasePoint().getY() -
	    			orientation*Math.sin(angle)*getOffset()));
	    	mark2.setLocation(new Point2D.Double(getBasePoint().getX() +
	    			Math.cos(angle - (Math.PI/2.0))*getMarkSeparation() +  
	    			orientation*Math.cos(angle)*getOffset(),
	    			getBasePoint().getY() - Math.sin(angle - (Math.PI/2.0))*
	    			getMarkSeparation() - orientation*Math.sin(angle)*getOffset()));
    	}
    	
    	// Tolerance is a tenth of the smallest of |cos|, 1-|cos|, |sin|, 1-|sin| over both angles,
    	// so it shrinks near the axes; e.g. both angles π/4 give 0.2929 / 10 ≈ 0.029.
    	double e = Math.min(Math.min(Math.min(Math.abs(Math.cos(getAngle())),
	    		(1.0 - Math.abs(Math.cos(getAngle())))),
    			Math.min(Math.abs(Math.sin(getAngle())),
    			(1.0 - Math.abs(Math.sin(getAngle()))))),
		    	Math.min(Math.min(Math.abs(Math.cos(getOffAngle())),
	    		(1.0 - Math.abs(Math.cos(getOffAngle())))),
	    		Math.min(Math.abs(Math.sin(getOffAngle())),
	    		(1.0 - Math.abs(Math.sin(getOffAngle()))))))/10.0;
	    	
    	// e is exactly zero when a cosine or sine of either angle is exactly 0 or ±1, as at angle
    	// 0, so a fixed small tolerance is used instead.
    	if (e==0.0) {
    		e = 0.0005;
    	}
			
    	// Visible when the unit vectors of the two angles match, or are opposite, in both
    	// components within e, meaning the directions differ by about 0 or π.
    	if ((Math.abs(Math.cos(getAngle()) - Math.cos(getOffAngle())) < e && 
    			Math.abs(Math.sin(getAngle()) - Math.sin(getOffAngle())) < e) ||
    			(Math.abs(Math.cos(getAngle()) + Math.cos(getOffAngle())) < e && 
    	    			Math.abs(Math.sin(getAngle()) + Math.sin(getOffAngle())) < e)       )
    	
    	{
    		visible = true;
    	}
    	else {
    		visible = false;
    	}

    	// Unlike move, update ends by calling the superclass update.
    	super.update();
    }

    /**
     * Provides a way to know how to create parallel marks.
     * @return A string explaining how to create parallel marks.
     */
    static public String creationHelp() {
        // Builds the creation hint, which names only the two-line input.
        String help = "";
        help += "Two lines (parallel if you want to see it)\n";
        return help;
    }
    

	
}
