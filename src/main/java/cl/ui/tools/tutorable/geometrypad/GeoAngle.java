package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

public class GeoAngle extends GeoElement
{
	
    /** What this geo relies on */
    protected AngleDependency reliesOn;
    /** The java representation of an arc */
    protected Arc2D angle;
    // Distance from the center to the angle line when the angle line isn't simultaneously tangent to both its legs
    protected double distance;
    /** Selection constants */
    protected static final int SelectionPriority = 3;
    /** Id for next geo created */
    private static int count = 0;
    
    /** Default color of angles */
    private static final Color DEFAULT_ANGLE_COLOR = new Color(165, 171, 210); // light blue
    
    /** The length of the legs indicating which angle is highlighted */
    public static final double LEG_HIGHLIGHT_LENGTH = 100.0;
    /** A list of elements comprising the angle legs indicating which angle is highlighted */
    private ArrayList<GeoElement> legElements;
    /** A list of elements created by highlightArea comprising an arc and polygon */
    private ArrayList<GeoElement> areaElements;
    /** The thickness of the leg highlights */
    private static final float LEG_HIGHLIGHT_THICKNESS = 2.5f;
    /** The offset from the angle of the leg highlights */
    private static final float LEG_HIGHLIGHT_OFFSET = 2.5f;
    /** The minimum length for a visible leg.  If another leg or angle is too close, then a shorter leg will be drawn. */
    private static final double SMALL_DISTANCE = 10;
    
    
    /**
     * A constructor that takes two GeoLinears.
     * @param firstLine The first GeoLinear intersecting this angle.
     * @param secondLine The second GeoLinear intersecting this angle.
     * @param diagram The parent diagram.
     */
    public GeoAngle(GeoLinear firstLine, GeoLinear secondLine, GeoDiagram diagram)
    {
        super(diagram);
        // The same dependency is stored in both the typed field and the superclass field.
        // canTranslate is false because the position comes only from the definers, which is also
        // why translate does nothing.
        reliesOn = new AtIntersectionDependency(firstLine, secondLine, this);
        super.reliesOn = (Dependency) reliesOn;
        super.reliesOn.canTranslate = false;
        ((GeoElement) firstLine).addToDefines((Dependency) reliesOn);
        ((GeoElement) secondLine).addToDefines((Dependency) reliesOn);
        
        // The arc must exist and the radius must be set before update(), because update() rebuilds
        // the arc from getDistance().
        angle = new Arc2D.Double();
        setDistance(50);
        color = DEFAULT_ANGLE_COLOR;
        update();
        // Paints once with a Graphics obtained from the diagram. That context is disposed here
        // because it was created for this call.
        Graphics g = parentDiagram.getGraphics();
        paint(g);
        g.dispose();
    }
    
    /**
     * A constructor that takes two GeoLinears along with two GeoPoints on those lines.
     * @param firstLine The first GeoLinear intersecting this angle.
     * @param secondLine The second GeoLinear intersecting this angle.
     * @param firstPoint The first GeoPoint on one side.
     * @param secondPoint The second GeoPoint on the other side.
     * @param diagram The parent diagram.
     */
    public GeoAngle(GeoLinear firstLine, GeoLinear secondLine, GeoPoint firstPoint, GeoPoint secondPoint, GeoDiagram diagram)
    {
        super(diagram);
        reliesOn = new AtIntersectionDependency(firstLine, secondLine, firstPoint, secondPoint, this);
        super.reliesOn = (Dependency) reliesOn;
        super.reliesOn.canTranslate = false;
        ((GeoElement) firstLine).addToDefines((Dependency) reliesOn);
        ((GeoElement) secondLine).addToDefines((Dependency) reliesOn);
        
        angle = new Arc2D.Double();
        setDistance(50);
        color = DEFAULT_ANGLE_COLOR;
        update();
    }
    
    /**
     * A constructor that takes three GeoPoint definers.
     * @param firstPoint The side pointed to by this angle point.
     * @param secondPoint The central point pointed to by this angle point.
     * @param thirdPoint The other side pointed to by this angle point.
     * @param diagram The parent diagram.
     */
    public GeoAngle(GeoPoint firstPoint, GeoPoint secondPoint, GeoPoint thirdPoint, 
    		        GeoDiagram diagram)
    {
        super(diagram);
        // The points are passed in reverse order, but the middle one stays in slot 1.
        // addLegHighlights and the overlap checks read slot 1 as the vertex.
        reliesOn = new ThreePointDependency(thirdPoint, secondPoint, firstPoint, this);
        super.reliesOn = (Dependency) reliesOn;
        super.reliesOn.canTranslate = false;
        firstPoint.addToDefines((Dependency) reliesOn);
        secondPoint.addToDefines((Dependency) reliesOn);
        thirdPoint.addToDefines((Dependency) reliesOn);
        
        angle = new Arc2D.Double();
        setDistance(50);
        color = DEFAULT_ANGLE_COLOR;
        update();
        Graphics g = parentDiagram.getGraphics();
        paint(g);
        g.dispose();
    }
    
    /**
     * An empty constructor.  DANGEROUS!!!
     * @param diagram The parent diagram.
     */
    public GeoAngle(GeoDiagram diagram)
    {
        // This leaves reliesOn and angle null. Any of update, paint, move, contains or the getters
        // throws until both are assigned.
        super(diagram);
    }
    
    /**
     * @return The center point of the angle.
     */
    public GeoPoint getCentralPoint(){ return reliesOn.getCenterPoint(); }
    
    /**
     * @return The distance from the central point of the Arc to the angle point.
     */
    public double getDistance(){ return distance; }
    
    /**
     * @return The measure of the angle.
     */
    public double getMeasure(){ return reliesOn.getMeasure(); }
    
    /**
     * @return The start angle of the arc painting the angle.
     */
    public double getStart(){ return reliesOn.getStart(); }

    /**
     * Sets the distance of the angle.
     * @param dist The radius of the angle.
     */
    public void setDistance(double dist){ this.distance = dist; }
    
    public int getSelectionPriority(){ return SelectionPriority; }

    public String getType() { return "geo_angle"; }
    
    /**
     * @param place a GeoPoint
     * @return The point on the angle closest to place.
     */
    public GeoPoint getPointClosestTo(GeoPoint place)
    {
    	// angleFrom is taken as radians, while Arc2D.containsAngle takes degrees, hence the
    	// conversion. Y is subtracted because screen y grows downward while angles run
    	// counterclockwise. For a centre at (100,100), radius 50 and a place straight above, the
    	// result is (100,50).
    	double angleFromCenter = getCentralPoint().angleFrom(place);
    	// if place is within the distance of the angle from getCentralPoint, 
    	// then place on the same side of the center point as the point on the 
    	// edge of the angle execpt at the radius of the angle instead of place
    	if(angle.containsAngle((angleFromCenter*180)/Math.PI))
    		return new GeoPoint(getCentralPoint().getX()+Math.cos(angleFromCenter)*getDistance(), getCentralPoint().getY()-Math.sin(angleFromCenter)*getDistance());
    	// Outside the sweep, the answer is whichever arc end point (start ray or start+measure
    	// ray) is nearer to place.
    	GeoPoint test1 = new GeoPoint(getCentralPoint().getX()+Math.cos(getStart())*getDistance(),getCentralPoint().getY()-Math.sin(getStart())*getDistance());
    	GeoPoint test2 = new GeoPoint(getCentralPoint().getX()+Math.cos(getStart()+getMeasure())*getDistance(),getCentralPoint().getY()-Math.sin(getStart()+getMeasure())*getDistance());
    	if(place.distanceFrom(test1)<place.distanceFrom(test2))
    		return test1;
    	return test2;
    }
    /**
     * This counter is static and shared by all angles; post-increment returns the current value
     * and then advances it.
     */
    protected int getNextCount(){ return count++; }
    
    /**
     * @return The calculated vector for this angle's center location.
     */
    public Point2D.Double calcCenter()
    {
    	return getCentralPoint().getLocation();
    }
    
    /**
     * Adds highlights of the legs of this angle.  Redraws nearby angles if singleAngle is true.
     * @param singleAngle Whether or not to redraw nearby angles to make sure no two legs overlap.
     */
    public void addLegHighlights(boolean singleAngle) 
    {
    	// Rebuilding first deletes the old helper elements from the diagram, so repeated calls do
    	// not pile them up.
    	if (hasLegHighlights()) {
    		removeLegHighlights();
    	}
    	
    	legElements = new ArrayList<GeoElement>();
    	
    	//calculate the two angles off of which to draw the legs of the angle
    	GeoLinear line1, line2;
    	double angle1, angle2;
    	if (getDependency() instanceof AtIntersectionDependency) {
    		line1 = (GeoLinear)(getDependency().getDefiners().get(0));
        	line2 = (GeoLinear)(getDependency().getDefiners().get(1));
        	
        	// The offsets pick which ray of each full line forms this angle's leg.
        	double offset1 = ((AtIntersectionDependency)reliesOn).getOffsets()[0];
        	double offset2 = ((AtIntersectionDependency)reliesOn).getOffsets()[1];
        	
            angle1 = line1.getAngle() + offset1;
        	angle2 = line2.getAngle() + offset2;
    	} else {
    		GeoPoint pnt1 = (GeoPoint)(getDependency().getDefiners().get(0));
    		GeoPoint pnt2 = (GeoPoint)(getDependency().getDefiners().get(1));
    		GeoPoint pnt3 = (GeoPoint)(getDependency().getDefiners().get(2));
    		
    		// These temporary segments are kept in legElements so they are deleted along with the
    		// highlights; line1 runs to pnt3 and line2 to pnt1.
    		line2 = new GeoSegment(pnt1,pnt2,parentDiagram);
    		line1 = new GeoSegment(pnt3,pnt2,parentDiagram);
    		
    		legElements.add((GeoElement) line2);
    		legElements.add((GeoElement) line1);
    		
    		angle2 = pnt2.angleFrom(pnt1);
    		angle1 = pnt2.angleFrom(pnt3);
    	}
    	
    	//find each line's list of points for segment drawing
    	ArrayList<GeoPoint> points1 = Utilities.getAllValidNonInvisiblePoints(line1);
    	ArrayList<GeoPoint> points2 = Utilities.getAllValidNonInvisiblePoints(line2);
    	
    	//get other angles to change possible placement of legs
    	ArrayList<GeoAngle> angles = parentDiagram.getAllAngles();
    	
    	//create a vertex point to reference for this angle
    	GeoPoint vertex = new GeoPoint(line1, line2, parentDiagram);
     	// The vertex is added to the diagram but kept invisible; keeping it in legElements lets
     	// removeLegHighlights delete it.
     	legElements.add(vertex);
     	parentDiagram.addElement(vertex);
     	vertex.setInvisibility(true);
    	
     	//determine starting leg end points (on side of the angle) - only draw on endpoints
     	TreeMap<Double, GeoPoint> legPoints1 = new TreeMap<Double, GeoPoint>();
     	Point2D.Double aheadPoint1 = new Point2D.Double(vertex.getLocation().x+Math.cos(angle1),vertex.getLocation().y-Math.sin(angle1));
     	Point2D.Double behindPoint1 = new Point2D.Double(vertex.getLocation().x-Math.cos(angle1),vertex.getLocation().y+Math.sin(angle1));
     	for (GeoPoint ngp : points1) {
    		// A point is on this leg's ray, rather than the opposite ray, when it is nearer the
    		// unit point ahead than the unit point behind. Points within SMALL_DISTANCE (10) of
    		// the vertex are skipped so a leg never ends right at the vertex.
    		if(ngp.getLocation().distance(aheadPoint1) < ngp.getLocation().distance(behindPoint1) 
    		   && ngp.getLocation().distance(vertex.getLocation()) > SMALL_DISTANCE)
    			legPoints1.put(Math.abs(ngp.getLocation().distance(vertex.getLocation())-LEG_HIGHLIGHT_LENGTH), ngp);
    	}
    	// whether the leg must be shortened because another angle is too close
    	boolean shortenLeg1 = false;
    	boolean bothLegsOnSpecificSide1 = false;
    	
     	//determine possible shifted positions based on overlapping angles
     	for (GeoAngle ga : angles) {
     		// This is a fresh copy of points1 for each angle, because retainAll below mutates it.
     		// After retainAll it holds the other angle's definers that lie on line1, and a size of
     		// 2 or more means that angle is built along line1.
     		ArrayList<GeoPoint> threePoints = new ArrayList<GeoPoint>();
     		threePoints.addAll(points1);
     		boolean overlapping = false;
    		if(ga == this)
    			continue;
    		// Two angles overlap when they share this vertex. For a three-point angle, its middle
    		// definer lies on both lines. For a two-line angle, each of its lines has a point on
    		// both of this angle's lines.
    		if(ga.getDependency() instanceof ThreePointDependency &&
    				     points1.contains((GeoPoint)(ga.getDependency().getDefiners().get(1))) &&
    				     points2.contains((GeoPoint)(ga.getDependency().getDefiners().get(1)))){
    			overlapping = true;
    		} else if(ga.getDependency() instanceof AtIntersectionDependency){
    			ArrayList<GeoPoint> pointsOn = Utilities.getAllValidNonInvisiblePoints((GeoLinear)(ga.getDependency().getDefiners().get(1)));
    			pointsOn.retainAll(points1);
    			pointsOn.retainAll(points2);
    			if(pointsOn.size()>0){
    				ArrayList<GeoPoint> opposite = Utilities.getAllValidNonInvisiblePoints((GeoLinear)(ga.getDependency().getDefiners().get(0)));
        			opposite.retainAll(points1);
        			opposite.retainAll(points2);
        			if(opposite.size()>0)
        				overlapping = true;
    			}
    		}
    		if(overlapping && ga.hasLegHighlights()){
    			boolean flip = false;
    			if(ga.getDependency() instanceof ThreePointDependency && points1.contains((GeoPoint)(ga.getDependency().getDefiners().get(0)))){
    				flip = true;
    			} else if(ga.getDependency() instanceof AtIntersectionDependency){
    				if(getDependency() instanceof AtIntersectionDependency && getDependency().getDefiners().get(0) == ga.getDependency().getDefiners().get(0)){
    					flip = true;
    				} else if(getDependency() instanceof ThreePointDependency && Utilities.getAllValidNonInvisiblePoints((GeoLinear)(ga.getDependency().getDefiners().get(0))).containsAll(points1)){
    					flip = true;
    				}
    			}
    			if(flip){
    				double secondRay = ga.getStart()+ga.getMeasure();
    				// The other angle's far ray and this leg are each taken as a point one unit
    				// from the vertex; their gap is 2·sin(θ/2), which is under 1 only when the
    				// rays are less than 60° apart. So this branch runs only when the two rays
    				// nearly coincide. The larger angle then puts its highlight on the opposite
    				// side. The smaller one has the other angle's legs redrawn with singleAngle
    				// false, so that redraw never triggers further redraws and the mutual
    				// recursion stops after one level.
    				Point2D.Double secondPnt = new Point2D.Double(vertex.getX()+Math.cos(secondRay),vertex.getY()-Math.sin(secondRay));
    				if(secondPnt.distance(aheadPoint1)<secondPnt.distance(vertex.getLocation())){
    					if(getMeasure()>ga.getMeasure()){
    						bothLegsOnSpecificSide1 = true;
    					} else if(singleAngle){
	    					ga.removeLegHighlights();
	    					ga.addLegHighlights(false);
    					}
    				}
    			}
    		} else if(ga.calcCenter().distance(aheadPoint1)<ga.calcCenter().distance(behindPoint1) && ga.hasLegHighlights()){
     			threePoints.retainAll(ga.getDependency().getDefiners());
     			boolean leg1OnOtherLine = true;
				if(getDependency() instanceof ThreePointDependency && ga.getDependency() instanceof AtIntersectionDependency)
					leg1OnOtherLine = Utilities.getAllValidNonInvisiblePoints((GeoLinear)ga.getDependency().getDefiners().get(1)).containsAll(points1);
     			if( (getDependency() instanceof AtIntersectionDependency &&
     				          (ga.getDependency().getDefiners().contains(line1)||threePoints.size()>=2) &&
            				          legPoints1.size()>0) ||
         				(getDependency() instanceof ThreePointDependency && legPoints1.size()>0 &&
         						  (ga.getDependency() instanceof AtIntersectionDependency && leg1OnOtherLine 
         						   || threePoints.size()>=2))){
     	     		GeoPoint gp = legPoints1.get(legPoints1.firstKey());
     	     		// This is false when the other angle uses the same line in the same definer
     	     		// slot, or when a three-point angle's third definer lies on line1. In either
     	     		// case this leg is shortened only if the line, or a highlighted part of it, is
     	     		// student-highlighted.
     	     		boolean larger = true;
     	     		if(ga.getDependency() instanceof AtIntersectionDependency){
     	     			if(getDependency() instanceof AtIntersectionDependency && 
     	     				       getDependency().getDefiners().indexOf(line1) == ga.getDependency().getDefiners().indexOf(line1))
     	     				larger = false;
     	     		} else if(ga.getDependency() instanceof ThreePointDependency){
     	     			if(threePoints.contains(ga.getDependency().getDefiners().get(2)))
     	     				larger = false;
     	     		}
     	     		// The chosen end point is within 10 of the other angle's vertex. The leg is
     	     		// then cut to half its length so the two highlights do not run into each
     	     		// other.
     	     		if(gp.getLocation().distance(ga.calcCenter())<SMALL_DISTANCE && larger){
     	     			shortenLeg1 = true;
     	     			if(singleAngle){
     	     				ga.removeLegHighlights();
     	     				ga.addLegHighlights(false);
     	     			}
     	     		} else if(gp.getLocation().distance(ga.calcCenter())<SMALL_DISTANCE && !larger){
     	     			boolean selected = false;
     	     			ArrayList<GeoElement> elements = parentDiagram.getAllElements();
     	     			GeoLinear line1Temp = line1;
     	     			if(((GeoElement) line1).isSubelement())
     	     				line1Temp = (GeoLinear)((GeoElement) line1).superElement;
     	     			if(((GeoElement) line1).studentHighlighted)
     	     				selected = true;
     	     			else{
	     	     			// This checks the student-highlighted pieces of the same super
	     	     			// element. A piece counts only if it covers both the leg's end point
	     	     			// and this angle's vertex.
	     	     			for(GeoElement ge : elements)
	     	     				if(ge.superElement == line1Temp)
	     	     					if(ge.studentHighlighted)
	     	     						if(ge.contains(gp.getLocation())){
	     	     							if(ge.contains(calcCenter())){
	     	     								selected = true;
	     	     								break;
	     	     							}
	     	     						}
     	     			}
     	     			if(selected){
     	     				shortenLeg1 = true;
         	     			if(singleAngle){
         	     				ga.removeLegHighlights();
         	     				ga.addLegHighlights(false);
         	     			}
     	     			}
     	     		}
     			}
    		}	
    	}
     	
     	//draw the starting leg and its complement
    	GeoSegment leg1;
    	if(legPoints1.size() > 0 && !shortenLeg1){
    		Double dist = legPoints1.firstKey();
    		leg1 = new GeoSegment(vertex, legPoints1.get(dist), parentDiagram);
    	} else if (legPoints1.size() > 0 && shortenLeg1){
    		double dist1 = legPoints1.get(legPoints1.firstKey()).distanceFrom(vertex);
    		GeoPoint fake = new GeoPoint(new Point2D.Double(vertex.getX() + ((dist1 * Math.cos(angle1))/2), vertex.getY() - ((dist1 * Math.sin(angle1))/2)), parentDiagram);
         	fake.setInvisibility(true);
         	legElements.add(fake);
         	parentDiagram.addElement(fake);
     		leg1 = new GeoSegment(vertex, fake, parentDiagram);
    	} else{
     		GeoPoint gp1 = new GeoPoint(new Point2D.Double(vertex.getX() + (LEG_HIGHLIGHT_LENGTH * Math.cos(angle1)), vertex.getY() - (LEG_HIGHLIGHT_LENGTH * Math.sin(angle1))), parentDiagram);
         	gp1.setInvisibility(true);
         	legElements.add(gp1);
         	parentDiagram.addElement(gp1);
     		leg1 = new GeoSegment(vertex, gp1, parentDiagram);
    	}
     	legElements.add(leg1);
     	leg1.setInvisibility(true);
     	leg1.setHighlightColor(getHighlightDrawColor());
     	leg1.setHighlightThickness(LEG_HIGHLIGHT_THICKNESS);
     	leg1.setHighlightOffset(LEG_HIGHLIGHT_OFFSET);
     	leg1.setHighlighted(true);
     	
     	// Each of these three checks negates the offset, so they combine by parity: two true
     	// checks cancel. Leg2 uses the opposite base condition, so the two legs start with
     	// opposite offset signs. The vertical check is an exact equality and only catches legs at
     	// exactly π/2.
     	if (angle1<=Math.PI/2 && angle1>=-Math.PI/2)
     		leg1.setHighlightOffset(-leg1.getHighlightOffset());
     	if (bothLegsOnSpecificSide1)
     		leg1.setHighlightOffset(-leg1.getHighlightOffset());
     	if (leg1.getAngle()==Math.PI/2) //make sure vertical elements are on the corect side
     		leg1.setHighlightOffset(-leg1.getHighlightOffset());
     	parentDiagram.addElement(leg1);
     	     	
     	//determine starting leg end points (on side of the angle)
     	TreeMap<Double, GeoPoint> legPoints2 = new TreeMap<Double, GeoPoint>();
     	Point2D.Double aheadPoint2 = new Point2D.Double(vertex.getLocation().x+Math.cos(angle2),vertex.getLocation().y-Math.sin(angle2));
     	Point2D.Double behindPoint2 = new Point2D.Double(vertex.getLocation().x-Math.cos(angle2),vertex.getLocation().y+Math.sin(angle2));
     	for (GeoPoint ngp : points2) {
    		if(ngp.getLocation().distance(aheadPoint2) < ngp.getLocation().distance(behindPoint2) &&
    		   ngp.getLocation().distance(vertex.getLocation()) > SMALL_DISTANCE)
    			legPoints2.put(Math.abs(ngp.getLocation().distance(vertex.getLocation())-LEG_HIGHLIGHT_LENGTH), ngp);
    	}
     	boolean shortenLeg2 = false;
     	boolean bothLegsOnSpecificSide2 = false;
    	     	
     	//determine possible shifted positions based on overlapping angles
     	for (GeoAngle ga : angles) {
     		ArrayList<GeoPoint> threePoints = new ArrayList<GeoPoint>();
     		threePoints.addAll(points2);
     		boolean overlapping = false;
    		if(ga == this)
    			continue;
    		if(ga.getDependency() instanceof ThreePointDependency &&
    				     points1.contains((GeoPoint)(ga.getDependency().getDefiners().get(1))) &&
    				     points2.contains((GeoPoint)(ga.getDependency().getDefiners().get(1)))){
    			overlapping = true;
    		} else if(ga.getDependency() instanceof AtIntersectionDependency){
    			ArrayList<GeoPoint> pointsOn = Utilities.getAllValidNonInvisiblePoints((GeoLinear)(ga.getDependency().getDefiners().get(1)));
    			pointsOn.retainAll(points1);
    			pointsOn.retainAll(points2);
    			if(pointsOn.size()>0){
    				ArrayList<GeoPoint> opposite = Utilities.getAllValidNonInvisiblePoints((GeoLinear)(ga.getDependency().getDefiners().get(0)));
        			opposite.retainAll(points1);
        			opposite.retainAll(points2);
        			if(opposite.size()>0)
        				overlapping = true;
    			}
    		}
    		if(overlapping && ga.hasLegHighlights()){
    			boolean flip = false;
    			// This mirrors the leg1 check with the slots swapped: definer 2 and the other
    			// angle's start ray, instead of definer 0 and its end ray.
    			if(ga.getDependency() instanceof ThreePointDependency && points2.contains((GeoPoint)(ga.getDependency().getDefiners().get(2)))){
    				flip = true;
    			} else if(ga.getDependency() instanceof AtIntersectionDependency){
    				if(getDependency() instanceof AtIntersectionDependency && getDependency().getDefiners().get(1) == ga.getDependency().getDefiners().get(1)){
    					flip = true;
    				} else if(getDependency() instanceof ThreePointDependency && Utilities.getAllValidNonInvisiblePoints((GeoLinear)(ga.getDependency().getDefiners().get(1))).containsAll(points2)){
    					flip = true;
    				}
    			}
    			if(flip){
    				double secondRay = ga.getStart();
    				Point2D.Double secondPnt = new Point2D.Double(vertex.getX()+Math.cos(secondRay),vertex.getY()-Math.sin(secondRay));
    				if(secondPnt.distance(aheadPoint2)<secondPnt.distance(vertex.getLocation())){
    					if(getMeasure()>ga.getMeasure()){
    						bothLegsOnSpecificSide2 = true;
    					} else if(singleAngle){
    						ga.removeLegHighlights();
        					ga.addLegHighlights(false);
    					}		
    				}
    			}
    		} else if(ga.calcCenter().distance(aheadPoint2)<ga.calcCenter().distance(behindPoint2) && ga.hasLegHighlights()){
    			threePoints.retainAll(ga.getDependency().getDefiners());
     			if( (getDependency() instanceof AtIntersectionDependency && 
     			    (ga.getDependency().getDefiners().contains(line2) ||  
     			    threePoints.size()>=2) && legPoints2.size()>0) ||
         		    (getDependency() instanceof ThreePointDependency && legPoints2.size()>0 &&
         		   (ga.getDependency() instanceof AtIntersectionDependency && 
         		    points2.containsAll(((GeoElement)ga.getDependency().getDefiners().get(1)).getDependency().getDefiners())||
         		    threePoints.size()>=2))){
     	     		GeoPoint gp = legPoints2.get(legPoints2.firstKey());
     	     		boolean larger = true;
     	     		if(ga.getDependency() instanceof AtIntersectionDependency){
	     	     		if(getDependency() instanceof AtIntersectionDependency &&
	     	     				getDependency().getDefiners().indexOf(line2) == ga.getDependency().getDefiners().indexOf(line2))
	     	     			larger = false;
     	     		} else if(ga.getDependency() instanceof ThreePointDependency){
     	     			if(threePoints.contains(ga.getDependency().getDefiners().get(0)))
     	     				larger = false;
     	     		}
     	     		if(gp.getLocation().distance(ga.calcCenter())<SMALL_DISTANCE && larger){
    	     			shortenLeg2 = true;
    	     			if(singleAngle){
    	     				ga.removeLegHighlights();
         					ga.addLegHighlights(false);
    	     			}
    	     			// Unlike the leg1 loop, this stops scanning the other angles once this
    	     			// case shortens leg2.
    	     			break;
     	     		} else if(gp.getLocation().distance(ga.calcCenter())<SMALL_DISTANCE && !larger){
     	     			boolean selected = false;
     	     			ArrayList<GeoElement> elements = parentDiagram.getAllElements();
     	     			GeoLinear line2Temp = line2;
     	     			if(((GeoElement) line2).isSubelement())
     	     				line2Temp = (GeoLinear)((GeoElement) line2).superElement;
     	     			if(((GeoElement) line2).studentHighlighted)
     	     				selected = true;
     	     			else{
	     	     			for(GeoElement ge : elements)
	     	     				if(ge.superElement == line2Temp)
	     	     					if(ge.studentHighlighted)
	     	     						if(ge.contains(gp.getLocation())){
	     	     							if(ge.contains(calcCenter())){
	     	     								selected = true;
	     	     								break;
	     	     							}
	     	     						}
     	     			}
     	     			if(selected){
     	     				shortenLeg2 = true;
         	     			if(singleAngle){
         	     				ga.removeLegHighlights();
         	     				ga.addLegHighlights(false);
         	     			}
     	     			}
     	     		}
     			}
    		}	
    	}
     	
     	//draw the starting leg and its complement
    	GeoSegment leg2;
    	if(legPoints2.size() > 0 && !shortenLeg2){
    		Double dist = legPoints2.firstKey();
    		leg2 = new GeoSegment(vertex, legPoints2.get(dist), parentDiagram);
    	} else if (legPoints2.size() > 0 && shortenLeg2){
    		double dist2 = legPoints2.get(legPoints2.firstKey()).distanceFrom(vertex);
    		GeoPoint fake = new GeoPoint(new Point2D.Double(vertex.getX() + ((dist2 * Math.cos(angle2))/2), vertex.getY() - ((dist2 * Math.sin(angle2))/2)), parentDiagram);
         	fake.setInvisibility(true);
         	legElements.add(fake);
         	parentDiagram.addElement(fake);
     		leg2 = new GeoSegment(vertex, fake, parentDiagram);
    	} else{
     		GeoPoint gp2 = new GeoPoint(new Point2D.Double(vertex.getX() + (LEG_HIGHLIGHT_LENGTH * Math.cos(angle2)), vertex.getY() - (LEG_HIGHLIGHT_LENGTH * Math.sin(angle2))), parentDiagram);
         	gp2.setInvisibility(true);
         	legElements.add(gp2);
         	parentDiagram.addElement(gp2);
     		leg2 = new GeoSegment(vertex, gp2, parentDiagram);
    	}
     	legElements.add(leg2);
     	leg2.setInvisibility(true);
     	leg2.setHighlightColor(getHighlightDrawColor());
     	leg2.setHighlightThickness(LEG_HIGHLIGHT_THICKNESS);
     	leg2.setHighlightOffset(LEG_HIGHLIGHT_OFFSET);
     	leg2.setHighlighted(true);
     	
     	if (!(angle2<=Math.PI/2 && angle2>=-Math.PI/2))
     		leg2.setHighlightOffset(-leg2.getHighlightOffset());
     	if (bothLegsOnSpecificSide2)
     		leg2.setHighlightOffset(-leg2.getHighlightOffset());
     	if (leg2.getAngle()==Math.PI/2) //make sure vertical elements are on the corect side
     		leg2.setHighlightOffset(-leg2.getHighlightOffset());
     	parentDiagram.addElement(leg2);
     	
     	// The undo state is recorded once, after every helper element exists. The repaint is
     	// skipped inside the tutor.
     	parentDiagram.updateUndoList();
     	if(!parentDiagram.isInTutor())
    		parentDiagram.repaint();
    }
    
    /**
     * Removes highlights of the legs of this angle.
     */
    public void removeLegHighlights() {
    	// A null list marks "no highlights", so removal can be called repeatedly and
    	// hasLegHighlights relies on this reset.
    	if (legElements == null) {
    		return;
    	}
    	parentDiagram.delete(legElements);
    	legElements = null;
    	if(!parentDiagram.isInTutor())
    		parentDiagram.repaint();
    }
    
    /**
     * @return Whether or not this GeoElement has leg highlights.
     */
    public boolean hasLegHighlights() {
    	return (legElements != null);
    }
    
    /**
     * Highlights the area of this angle.
     */
    public void highlightArea() {
    	//calculate elements comprising the angle
    	//(definers of the dependency: two lines, or three points)
    	GeoLinear line1 = null, line2 = null;
    	if (getDependency() instanceof AtIntersectionDependency) {
    		line1 = (GeoLinear)(getDependency().getDefiners().get(0));
    		line2 = (GeoLinear)(getDependency().getDefiners().get(1));
    	}
    	
    	//calculate a vertex point
    	// the intersection point of the two angle line, or at the middle one of three points
    	areaElements = new ArrayList<GeoElement>();
    	// For two lines the vertex follows their intersection; otherwise it is a point placed at
    	// the central point's current location.
    	GeoPoint vertexPoint = (line1 != null) ? new GeoPoint(line1, line2, parentDiagram) : new GeoPoint(getCentralPoint().getLocation(), parentDiagram);
    	areaElements.add(vertexPoint);
    	parentDiagram.addElement(vertexPoint);
    	vertexPoint.setInvisibility(true);
    	
    	// an invisible point to be highlighted
    	GeoPoint startPoint = new GeoPoint(new Point2D.Double(this.angle.getStartPoint().getX(), this.angle.getStartPoint().getY()), parentDiagram);
    	areaElements.add(startPoint);
    	parentDiagram.addElement(startPoint);
    	startPoint.setInvisibility(true);
    	
    	// another invisible point to be highlighted
    	GeoPoint endPoint = new GeoPoint(new Point2D.Double(this.angle.getEndPoint().getX(), this.angle.getEndPoint().getY()), parentDiagram);
    	areaElements.add(endPoint);
    	parentDiagram.addElement(endPoint);
    	endPoint.setInvisibility(true);
    	
    	//create highlighted arc (the curve part of the area of the angle)
    	GeoArc arc = new GeoArc(endPoint, startPoint, parentDiagram);
    	areaElements.add(arc);
    	parentDiagram.addElement(arc);
    	arc.setInvisibility(true);
    	arc.setShadedColor(getHighlightDrawColor());
    	arc.setShaded(true);
    	// The shade depth is minus the rounded radius, so a radius of 50 gives -50.
    	arc.setShadeDepth(-(new Long(Math.round(arc.getRadius()))).intValue());
    	arc.setMeasure(getMeasure());
    	// This must run after the measure is set so the fill uses it.
    	arc.update(); //must be done to set the fill info
    	//(otherwise uses the default fill info from GeoElement)
    	
    	//add the vertex to the polygon creating list
    	ArrayList<GeoPoint> polyPoints = new ArrayList<GeoPoint>();
    	polyPoints.add(startPoint);
    	polyPoints.add(endPoint);
    	polyPoints.add(vertexPoint);
    	// use the start point, the end point, and the vertex point to create
    	//the triangular part of the area of the angle
    	GeoPolygon poly = new GeoPolygon(polyPoints, parentDiagram);
    	areaElements.add(poly);
    	parentDiagram.addElement(poly);
    	// if the measure of the angle is less than PI, then the arc should have a higher
    	//shading depth than the polygon so the area of the angle will appear.
    	//Otherwise, make the polygon be white and display over the arc portions to block them out
    	//so the angle's non-area parts will not appear
    	if (getMeasure() <= Math.PI) {
    		poly.setShadedColor(getHighlightDrawColor());
    	} else { //if measure is greater than Pi, draw a white area on top
    		poly.setShadedColor(Color.WHITE);
    		// The white polygon sits one level below the arc's depth, e.g. -51 against -50, and so
    		// is drawn over it.
    		poly.setShadeDepth(arc.getShadeDepth()-1);
    	}
    	poly.setShaded(true);
    	poly.setInvisibility(true);
    	parentDiagram.updateUndoList();
    	
    	//repaint
    	parentDiagram.repaint();
    }
    
    /**
     * Unhighlights the area of this angle.
     */
    public void unHighlightArea() {
    	// This assumes highlightArea ran before; afterwards the list is null until it runs again.
    	parentDiagram.delete(areaElements);
    	areaElements = null;
    	parentDiagram.repaint();
    }
    
    public void paint(Graphics g)
    {
        if(!visible)
            return;
        Graphics2D g2d = (Graphics2D)g;
        
        // The strokes are drawn widest first: highlight, then selection (thickness+3), then the
        // normal stroke on top. Reordering them would hide the base arc.
        if(willHaveHighlight())
        {
            setHighlightDrawColor(g);
            g2d.setStroke(new BasicStroke(thickness + highlightThickness));
            g2d.draw(angle);
        }
        
        if(parentDiagram.isSelected(this))
        {
            // Set the selection color
            setSelectedDrawColor(g);
            
            // Thicken the stroke for selection highlight
            g2d.setStroke(new BasicStroke(thickness + Math.round(3.0)));
            
            // draw the angle
            g2d.draw(angle);
        }
        
        setDrawColor(g);    // Sets linear draw color and/or color for Measures
        
        // Set the stroke thickness
        g2d.setStroke(new BasicStroke(thickness));
        
        // draw the arc portion
        g2d.draw(angle);
    }
    
    public void move(double xAmount, double yAmount)
    {
        // Dragging changes the radius only when this angle is the sole selection. The drag amounts
        // are ignored and the click position is used instead. The arc below is rebuilt in every
        // case.
        if(parentDiagram.isOnlySelected(this))
        {
            //if click is inside angle region
            double indicatedAngle = getCentralPoint().angleFrom(new GeoPoint(currentClicked.x, currentClicked.y));
            if(angle.containsAngle((indicatedAngle*180)/Math.PI))
            {
                // Set the distance to the distance of the clicked point from the center
                setDistance(currentClicked.distance(getCentralPoint().getLocation()));
            }
            else
            {
                GeoPoint pointClosestToClicked = getPointClosestTo(new GeoPoint(currentClicked.x, currentClicked.y));
                double dist = 0.05;
                double indicatedSideAngle = getCentralPoint().angleFrom(pointClosestToClicked);
                // When the nearest point is within 0.05 of the centre (radius near zero), its
                // direction is meaningless. The side ray is then picked from start and
                // start+measure, with the comparison allowing for ±2π wraparound.
                if(getCentralPoint().distanceFrom(pointClosestToClicked)<dist)
                {
                    if((Math.abs(getStart()-indicatedSideAngle)<Math.abs(getStart()+getMeasure()-indicatedSideAngle)) &&
                       (Math.abs(getStart()-indicatedSideAngle)<Math.abs(getStart()+getMeasure()-indicatedSideAngle-2*Math.PI)) &&
                       (Math.abs(getStart()-indicatedSideAngle)<Math.abs(getStart()+getMeasure()-indicatedSideAngle+2*Math.PI)))
                        indicatedSideAngle = getStart()+getMeasure();
                    else
                        indicatedSideAngle = getStart();
                }
                // Set the distance to the projection of the clicked point
                // onto the indicated side of the angle
                setDistance(Math.cos(indicatedSideAngle-indicatedAngle)*currentClicked.distance(getCentralPoint().getLocation()));
                if(getDistance()<0)
                    setDistance(0);
            }
        }
        
        // Set the angle bounds
        angle.setArc(getCentralPoint().getX()-getDistance(), getCentralPoint().getY()-getDistance(), getDistance()*2, getDistance()*2, (getStart()*180)/Math.PI, (getMeasure()*180)/Math.PI, Arc2D.OPEN);
    }
    
    public void translate(double xAmount, double yAmount) { }

    /**
     * Creation always succeeds and makes the angle draggable.
     */
    public boolean finishCreation() 
    {
        moveable = true;
        return true;
    }

    /**
     * @param coord a Point2D.Double
     * @return true if this GeoElement contains coord
     */
    public boolean contains(Point2D.Double coord) 
    {
    	GeoPoint center = getCentralPoint();
    	GeoPoint pnt = new GeoPoint(coord.getX(), coord.getY());
    	double clickAngle = center.angleFrom(pnt);
    	clickAngle = clickAngle*(180/Math.PI);
    	double clickDistance = center.distanceFrom(pnt);
    	// A hit is a band of thickness+3 on either side of the radius; radius 50 with thickness 1
    	// accepts 46 < d < 54.
    	if(angle.containsAngle(clickAngle))
    		return clickDistance<getDistance()+thickness+3.0 && clickDistance>getDistance()-thickness-3.0;
    	if(angle.containsAngle(180+clickAngle))
    		return -clickDistance<getDistance()+thickness+3.0 && -clickDistance>getDistance()-thickness-3.0;
        return false;
    }

    /**
     * @param coord a Point2D.Double
     * @return true if this GeoElement's highlight contains coord
     */
    public boolean highlightContains(Point2D.Double coord) 
    {
    	GeoPoint center = getCentralPoint();
    	GeoPoint pnt = new GeoPoint(coord.getX(), coord.getY());
    	double clickAngle = center.angleFrom(pnt);
    	clickAngle = clickAngle*(180/Math.PI);
    	double clickDistance = center.distanceFrom(pnt);
    	if(angle.containsAngle(clickAngle)){
    		// This band is centred at radius+highlightOffset with a half-width of
    		// highlightThickness, and both ends are included.
    		return (clickDistance <= getDistance()+highlightOffset+highlightThickness) && (clickDistance >= getDistance()+highlightOffset-highlightThickness);
    	} else if(angle.containsAngle(180+clickAngle))
    		return (-clickDistance <= getDistance()+highlightOffset+highlightThickness) && (-clickDistance >= getDistance()+highlightOffset-highlightThickness);
        return false;
    }
    
    /**
     * Radians are converted to degrees for Arc2D. Start π/6 and measure π/2 give 30° and 90°, and
     * a centre (200,150) with radius 50 gives the bounding box (150,100,100,100).
     */
    public void update()
    {
        // Set the angle bounds
        angle.setArc(getCentralPoint().getX()-getDistance(), getCentralPoint().getY()-getDistance(), getDistance()*2, getDistance()*2, (getStart()*180)/Math.PI, (getMeasure()*180)/Math.PI, Arc2D.OPEN);
        
        super.update();
    }

    public void updateMobility() { }

    public boolean intersects(Rectangle2D.Double rect) 
    {
        // The first path segment is the move-to that gives the starting point. Each later arc
        // piece is a cubic from the previous end, so base is advanced to each segment's last
        // point.
        PathIterator pathIter = angle.getPathIterator(new AffineTransform());
        double[] coords = new double[6];
        double[] base = new double[2];
        pathIter.currentSegment(coords);
        base[0] = coords[0];
        base[1] = coords[1];
        pathIter.next();
        while(!pathIter.isDone())
        {
            if(pathIter.currentSegment(coords) == PathIterator.SEG_CLOSE)
                break;
            if((new CubicCurve2D.Double(base[0], base[1], coords[0], coords[1], coords[2], coords[3], coords[4], coords[5])).intersects(rect))
            {
                // A rectangle touching the curve counts only if it is not wholly inside the arc's
                // shape.
                return !angle.contains(rect);
            }
            base[0] = coords[4];
            base[1] = coords[5];
            pathIter.next();
        }
        return false;
    }
    
    /**
     * The help to return when setting this tool in the tool box.
     */
    public static String creationHelp()
    {
        String s = "";
        s += "Three points\n";
        return s;
    }

}
