package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Represents a line specified by two points or a slope and a point.
 * @see cl.ui.tools.tutorable.geometrypad.GeoPoint
 */
// TODO This class is too big.  Should we delegate some things to, maybe,
// LineDependency?
public class GeoLine extends GeoElement implements GeoLinear {
  private LinearDependency reliesOn;
  private Line2D.Double line;  // restricted to lie on parent diagram
  private static int count=0;  // Instance counter.
  // Points at the ends of the line used as arrow heads, null if absent.
  private GeoPoint arrowHead1;
  private GeoPoint arrowHead2;
  private boolean dashed;
  public GeoLine(GeoPoint p1, GeoPoint p2, GeoDiagram d) {
    super(d);
    // This should really use the function reciever...
    reliesOn = new TwoPointDependency(p1,p2,this);
    // Shadows the field in GeoElement; keep both in step.
    super.reliesOn = (Dependency) reliesOn; // Set it for the parent to do magic.
    p1.addToDefines((Dependency) reliesOn);
    p2.addToDefines((Dependency) reliesOn);
    line = new Line2D.Double();
    update();
    // The Graphics is obtained here, so it is disposed here after the first paint.
    Graphics g = parentDiagram.getGraphics();
    paint(g);
    g.dispose();
  }
  public GeoLine(GeoPoint p1, double slope, GeoDiagram d) {
    super(d);
    // This should really use the function receiver...
    reliesOn = new PointAngleDependency(p1,slope,this);
    super.reliesOn = (Dependency) reliesOn; // Set it for the parent to do magic.
    p1.addToDefines((Dependency) reliesOn);
    line = new Line2D.Double();
    update();
    Graphics g = parentDiagram.getGraphics();
    paint(g);
    g.dispose();
  }
  
  public double getAngle(){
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
  
  public int getSelectionPriority() {
    return SelectionPriority;
  }
  public String getType() {
    return "geo_line";
  }

  /**
   * Returns the point on this line, which is closest to the given
   * point.
   */
  public GeoPoint getPointClosestTo(GeoPoint p){
  	double x1 = this.getPoint1().getX();
  	double x3 = p.getX();
  	double y1 = this.getPoint1().getY();
  	double y3 = p.getY();
  	// Slope is negated here because screen y grows downward; m1*m2 is -1, so the two lines are
  	// perpendicular.
  	double m1 = -this.getSlope();
  	double m2 = 1/this.getSlope();
  	double x2,y2;
  	if (x1 == this.getPoint2().getX()) {
  	  x2 = x1;  //vertical line
  	  y2 = y3 + m2*(x2 - x3);
  	} else if (m1 == 0) {
    	x2 = x3; 
    	y2 = y1 + m1*(x2 - x1);
    } else { 
  	  // When p has the same y as point1, point2 is used as the anchor instead. If p matches it
  	  // too, p's own coordinates are returned.
  	  if (y1 == y3) {
  	    y1 = this.getPoint2().getY();
  	    x1 = this.getPoint2().getX();
  	  }
  	  if (y1 == y3) {  
  	    x2 = p.getX();
  	    y2 = p.getY();
  	  } else {
  	    x2 = (m1*x1 - m2*x3 - (y1 - y3))/(m1 - m2);
  	    // Intersects the line through (x1,y1) with slope m1 and the perpendicular through p with
  	    // slope m2. Example: m1=1, m2=-1, (x1,y1)=(0,0), p=(0,2) gives (1,1).
  	    y2 = y1 + m1*(x2 - x1);
  	  }
  	}
  	return new GeoPoint(x2,y2);
  }
  
  protected int getNextCount() {
    // Shared by all GeoLine instances; the first call returns 0.
    return count++;
  }
  /**
   * Midpoint of the defining points, not of the drawn segment.
   */
  public Point2D.Double calcCenter() {
    return new Point2D.Double((getPoint1().getX()+getPoint2().getX())/2,
                              (getPoint1().getY()+getPoint2().getY())/2);
  }
  public void setAngle(double angle) {
    reliesOn.setAngle(angle);
  }
  public void setSlope(double m) {
    reliesOn.setSlope(m);
  }
  public boolean isAngled() {
    // Exact class comparison, so subclasses of PointLinearAngleDependency do not count.
    return (getPoint1().getDependency().getClass() ==
            PointLinearAngleDependency.class) &&
      ((PointLinearAngleDependency)getPoint1().getDependency()).getOther()
      == getPoint2();
  }
  public boolean isDirectedAngled() {
    return (getPoint2().getDependency().getClass() ==
            DirectedLinearAngleDependency.class);
  }
  /**
   * This line can have a point at the terminating end of the line
   * for an arrowHead.
   * @return False if an arrow head is already assigned.
   */
  public boolean setArrowHead1(GeoPoint p) {
    // The first head assigned is kept; later calls return false.
    if(arrowHead1!=null) return false;
    arrowHead1=p;
    return true;
  }
  public GeoPoint getArrowHead1() {return arrowHead1;}
  public boolean setArrowHead2(GeoPoint p) {
    if(arrowHead2!=null) return false;
    arrowHead2=p;
    return true;
  }
  public GeoPoint getArrowHead2() {return arrowHead2;}
  public boolean isDashed(){
    return dashed;
  }
  public void setDashed(boolean b){
    dashed=b;
  }
  
  public void paint(Graphics g) {
    if(!visible) return;
    Graphics2D g2 = (Graphics2D) g;

    // Highlight
    if(willHaveHighlight()){
      setHighlightDrawColor(g);
      // The highlight is shifted perpendicular to the line by highlightOffset. For a horizontal
      // line perpAngle is -PI/2, so it moves up by the offset.
      g2.setStroke(new BasicStroke(thickness + highlightThickness));
      Line2D.Double line2 = new Line2D.Double(line.getP1(), line.getP2());
      double angle;
      if (line2.x1 == line2.x2) //infinite slope
        angle=Math.PI/2;
      else
        angle = Math.atan((line2.y2 - line2.y1)/(line2.x2 - line2.x1));
      double perpAngle = angle - Math.PI/2;
      line2.x1 += (highlightOffset*Math.cos(perpAngle));
      line2.x2 += (highlightOffset*Math.cos(perpAngle));
      line2.y1 += (highlightOffset*Math.sin(perpAngle));
      line2.y2 += (highlightOffset*Math.sin(perpAngle));  
      g2.draw(line2);
    } 

    // Selected
    if(parentDiagram.isSelected(this)){
      setSelectedDrawColor(g);
      g2.setStroke(new BasicStroke(thickness + Math.round(3.0)));
      g2.draw(line);
    }

    //Actual
    setDrawColor(g);

    // Layers are drawn highlight, then selection, then the line itself on top. Dash pattern: 8 on,
    // 4 off.
    if(dashed)
      g2.setStroke(new BasicStroke(thickness,BasicStroke.CAP_BUTT,BasicStroke.JOIN_ROUND,10,new float[]{8,4},0));
    else
      g2.setStroke(new BasicStroke(thickness));
    g2.draw(line);    
  }
  
  public void move(double xd, double yd){
    //update the line
    Rectangle bounds = parentDiagram.getBounds();
    double myX  = bounds.getX();
    double myY  = bounds.getY();
    double myW  = bounds.getWidth();
    double myH  = bounds.getHeight();
    Point2D.Double topPt;
    Point2D.Double bottomPt;
    if(line.x1==line.x2){//infinite slope
      // A vertical line already spans the full height, so only xd applies.
      topPt = new Point2D.Double(line.x1+xd,line.y1);
      bottomPt = new Point2D.Double(line.x2+xd,line.y2);
    }
    else{
      double slope = (line.y2-line.y1)/(line.x2-line.x1);
      double topX, topY, bottomX, bottomY;
    
      // "top" is the end with the larger x; both ends are shifted before being re-extended to the
      // diagram edges.
      if(line.x1>line.x2) {topX = line.x1 + xd;topY = line.y1+yd;bottomX=line.x2+xd;bottomY=line.y2+yd;}
      else {topX=line.x2+xd;topY=line.y2+yd;bottomX=line.x1+xd;bottomY=line.y1+yd;}

      // Bounds are in parent coordinates and the line is diagram-local, so probes add myX/myY.
      // Probes sit one pixel inside because Rectangle.contains excludes the right and bottom
      // edges.
      if(bounds.contains(myX + myW-1,myY + topY-(topX-myW+1)*slope))
        topPt = new Point2D.Double(myW,topY-(topX-myW)*slope);
      else
        if(slope<0)
          topPt = new Point2D.Double(topX-topY/slope,0);
        else
          topPt = new Point2D.Double(topX-(topY-myH)/slope,myH);

      if(bounds.contains(myX + 1,myY+bottomY-(bottomX-1)*slope))
        bottomPt = new Point2D.Double(0,bottomY-(bottomX)*slope);
      else
        if (slope>0)
          bottomPt = new Point2D.Double(bottomX-bottomY/slope,0);
        else
          bottomPt = new Point2D.Double(bottomX-(bottomY-myH)/slope,myH);
      
    }
    
    line.setLine(topPt,bottomPt);
  }
  
  public void updateLine(){
    Rectangle bounds = parentDiagram.getBounds();
    double slope = getSlope();
    double myX  = bounds.getX();
    double myY  = bounds.getY();
    double myW  = bounds.getWidth();
    double myH  = bounds.getHeight();
    GeoPoint topPt = getPoint1();
    Point2D.Double topPt1;
    Point2D.Double bottomPt1;
    // Heads that have been removed from the diagram are dropped before they are used as endpoints.
    if(!parentDiagram.isElement(arrowHead1)) arrowHead1=null;
    if(!parentDiagram.isElement(arrowHead2)) arrowHead2=null;
    
    if(getPoint2().getX()==getPoint1().getX()) {
      topPt1 = new Point2D.Double((topPt.getX()),0);
      bottomPt1 = new Point2D.Double((topPt.getX()),myH);
      // arrowHead1 replaces the end lying beyond point1, and arrowHead2 the end beyond point2, so
      // the line stops at a head instead of the edge.
      if(arrowHead1!=null) if(getPoint1().getY()>getPoint2().getY())bottomPt1=arrowHead1.getLocation();else topPt1=arrowHead1.getLocation();
      if(arrowHead2!=null) if(getPoint1().getY()>getPoint2().getY())topPt1=arrowHead2.getLocation();else bottomPt1=arrowHead2.getLocation();
    }
    else{
    
      // The slope has upward on screen as positive, so y(x) = p.y - slope*(x - p.x). Example:
      // p=(100,100), slope 1, width 300: the right edge would be y=-100, so that end clips to the
      // top at (200,0).
      if(bounds.contains(1 + myX,topPt.getY()+(topPt.getX()-1)*slope + myY)) {
        topPt1 = new Point2D.Double(0,topPt.getY()+(topPt.getX())*slope);
      }
      else {
        if(slope < 0) topPt1 = new Point2D.Double(topPt.getX() + topPt.getY()/slope,0);
        else topPt1 = new Point2D.Double(topPt.getX()-(myH-topPt.getY())/slope,myH);
      }
      
      if(bounds.contains(myW-1+myX,topPt.getY()-(myW-topPt.getX()-1)*slope+myY)) {
        bottomPt1 = new Point2D.Double(myW,getPoint1().getY()-(myW-topPt.getX())*slope); 
      }
      else{
        if(slope < 0) bottomPt1 = new Point2D.Double(topPt.getX()-(myH -topPt.getY())/slope,myH);
        else bottomPt1 = new Point2D.Double(topPt.getX() + topPt.getY()/slope,0);
      }
      if(arrowHead1!=null) if(getPoint1().getX()>getPoint2().getX())bottomPt1=arrowHead1.getLocation();else topPt1=arrowHead1.getLocation();
      if(arrowHead2!=null) if(getPoint1().getX()>getPoint2().getX())topPt1=arrowHead2.getLocation();else bottomPt1=arrowHead2.getLocation();
    }
    line.setLine(topPt1,bottomPt1);
  }
    
  public void update(){
    // Endpoints are recomputed before the inherited update runs.
    updateLine();
    super.update();
  }

  //Need to make an exact method.
  public boolean contains(Point2D.Double p) {
    // Measured against the drawn, clipped segment, with thickness+3 as tolerance.
    return line.ptSegDist(p) <=thickness+3.0;
  }
  public boolean highlightContains(Point2D.Double p) {
    // Must repeat paint's offset exactly so hits match the drawn highlight.
    Line2D.Double line2 = new Line2D.Double(line.getP1(),line.getP2());
    double angle;
    if (line2.x1 == line2.x2) //infinite slope
      angle=Math.PI/2;
    else
      angle = Math.atan((line2.y2 - line2.y1)/(line2.x2 - line2.x1));
    double perpAngle = angle - Math.PI/2;
    line2.x1 += (highlightOffset*Math.cos(perpAngle));
    line2.x2 += (highlightOffset*Math.cos(perpAngle));
    line2.y1 += (highlightOffset*Math.sin(perpAngle));
    line2.y2 += (highlightOffset*Math.sin(perpAngle));  
    return line2.ptSegDist(p) <= highlightThickness;
  }

  
  public boolean finishCreation() {
    // Create a point at the location of point2 if necessary.
    // TODO Should this be the getOrCreatePoint in parentDiagram or
    // That for just Points?
    // TODO what if it coincides with point1?
    // should we just collapse and remove both?
    // and have the other points of the first go to the remaining point
    GeoPoint p2 = parentDiagram.getOrCreatePointAt(getPoint2().getLocation());

    if(p2 != getPoint2() && p2 != getPoint1()) {
      // The drawing of this line will have to be redone.
      // TODO Write finishing draw for TwoPointDependency.

      //really remove or keep the old point???
      parentDiagram.removeElement(getPoint2());
      
      //there should be no Pointlables or other PointDependents associated with
      //point2 other than area.
      if(parentDiagram.getPointLabelMode())
        for(Iterator it = getPoint2().translates.iterator(); it.hasNext();) {
          Dependency dep = (Dependency) it.next();
          if(dep instanceof AreaOfDependency){
            parentDiagram.removeElement(dep.dependent);
            break;
          }
        }
         
      // clean up old info
      getPoint1().defines.remove(reliesOn);
      // create new dependency
      reliesOn = new TwoPointDependency(getPoint1(),p2,this);
      super.reliesOn = (Dependency) reliesOn;

      getPoint1().defines.add(reliesOn);
      p2.defines.add(reliesOn);
      
      parentDiagram.deselectAll();
      parentDiagram.select(p2,p2.getLocation());
    }

    // Strange case where the lines second point was created first.
    if(
      getPoint1().getDependency() instanceof NoDependency && 
      !(getPoint2().getDependency() instanceof NoDependency) 
    ){
      
      getPoint1().defines.remove(reliesOn);
      getPoint2().defines.remove(reliesOn);

      // Swaps the ends so the point that has a dependency becomes point1.
      reliesOn = new TwoPointDependency(getPoint2(), getPoint1(), this);
      super.reliesOn = (Dependency) reliesOn;

      getPoint1().defines.add(reliesOn);
      getPoint2().defines.add(reliesOn);
    }
    

    parentDiagram.deselectAll();

    parentDiagram.addToSelected(this);
    parentDiagram.addToSelected(getPoint1());
    parentDiagram.addToSelected(getPoint2());

    //create this line in the default color.

    setColor(defaultColor);

    parentDiagram.repaint();
    
    updateMobility();

    return true;
  }

  public boolean intersects(Rectangle2D.Double r) {
    return line.intersects(r);
  }
  
  public void updateMobility(){
    // An angled line can move only when point2 is the other point of point1's angle dependency. If
    // only point2 is angle-bound, the line is fixed.
    if(getPoint1().getDependency().getClass() ==
       PointLinearAngleDependency.class){
      moveable=(!getPoint1().isLocked())&&(!getPoint2().isLocked())
        &&getPoint1().isMoveable()&&getPoint2().isMoveable()
        &&(((PointLinearAngleDependency)getPoint1().getDependency()).getOther()
       == getPoint2());
    }
    else{
      if(getPoint2().getDependency().getClass() ==
         PointLinearAngleDependency.class){
        moveable=false;
      }
      else{
        moveable = (!getPoint1().isLocked())&&(!getPoint2().isLocked())&&
          getPoint1().isMoveable()&&
          getPoint1().isFree()&&getPoint2().isMoveable()&&
          getPoint2().isFree();
      }
    }
  }
  
  static public String creationHelp() { 
    String ans = "";
    ans+="Two points\n";
    ans+="A circle\n";
    ans+="\nFor a fixed angle, select:\n";
    ans+="Any linear element\n";
    ans+="Any linear element and a point\n";
    return ans;
  }
}
