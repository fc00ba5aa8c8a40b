/*
 * GeoArc models an arc on a geometry diagram whose center, endpoints, radius and measure all come
 * from an ArcDependency: a TwoPointDependency built from two points, or a ThreePointDependency
 * built from three. Each constructor registers that dependency with its defining points through
 * addToDefines and then calls update. update rebuilds the cached Arc2D from the dependency.
 * Painting, shading, hit tests and moving all work on that cached shape, so it is stale until
 * update runs again. finishCreation may rebind the second endpoint to another point and then
 * selects the arc with its endpoints, and updateMobility decides whether the arc may be dragged.
 */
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
import java.util.Iterator;

// a GeoArc is the set of points that lie on the piece of a circle between
// its endpoints
public class GeoArc extends GeoElement implements GeoShadedElement {
  /**
   * Typed as ArcDependency to reach the arc accessors; the same object sits in the inherited
   * reliesOn field, so both must be reassigned together, as finishCreation does.
   */
  private ArcDependency reliesOn;
  /**
   * Holds angles in degrees and is rebuilt only by update.
   */
  private Arc2D.Double arc;                        // for drawing
  static final int SelectionPriority = 2;
  /**
   * Shared by every GeoArc; getNextCount hands out the current value and then increments it.
   */
  private static int count = 0;
  private boolean shaded;
  private int shadeDepth = 1;
  private Color shadedColor;
  private static final Color defaultShadeColor = Color.pink;
  private boolean dashed;

  // constructor for defining an arc from a circle (from center to a circle
  // endpoint)
  public GeoArc(GeoPoint ctr, GeoPoint sp, GeoDiagram d) {
    super(d);
    dashed = false;
    reliesOn = new TwoPointDependency(ctr, sp, this);
    super.reliesOn = (Dependency)reliesOn;
    ctr.addToDefines((Dependency)reliesOn);
    sp.addToDefines((Dependency)reliesOn);
    shadedColor = defaultShadeColor;
    arc = new Arc2D.Double();
    // update has to follow the dependency setup because it reads the center, radius and endpoints
    // through reliesOn.
    update();
    parentDiagram.repaint();
  }

  // constructor for laying a subelement arc on top of an arc element;
  // includes specification of
  // the endpoints; non-center defining endpoint is called the first endpoint
  // and the other the second
  public GeoArc(GeoPoint ep1, GeoPoint ep2, GeoDiagram d, GeoArc e) {
    super(d);
    dashed = false;
    reliesOn = new TwoPointDependency(ep1, ep2, this);
    super.reliesOn = (Dependency)reliesOn;
    ep1.addToDefines((Dependency)reliesOn);
    ep2.addToDefines((Dependency)reliesOn);
    shadedColor = defaultShadeColor;
    isSubelement = true;
    setColor(e.getColor());
    setThickness(e.getThickness());
    setDashed(e.isDashed());
    setHighlightColor(e.getHighlightColor());
    setHighlightThickness(e.getHighlightThickness());
    setHighlightOffset(e.getHighlightOffset());
    setCanBeStudentSelected(true);
    // The measure is the angle from ep1 to ep2 around the parent's center, and it is stored before
    // update uses it as the extent.
    setMeasure(Utilities.calcAngleFrom(ep1, ep2, e.getCenter()));
    superElement = e;
    arc = new Arc2D.Double();
    update();
    parentDiagram.repaint();
  }

  // constructor for laying a subelement arc on top of a circle element;
  // includes specification of
  // the endpoints; non-center defining endpoint is called the first endpoint
  // and the other the second
  public GeoArc(GeoPoint ep1, GeoPoint ep2, GeoDiagram d, GeoCircle c) {
    super(d);
    dashed = false;
    reliesOn = new TwoPointDependency(ep1, ep2, this);
    super.reliesOn = (Dependency)reliesOn;
    ep1.addToDefines((Dependency)reliesOn);
    ep2.addToDefines((Dependency)reliesOn);
    shadedColor = defaultShadeColor;
    isSubelement = true;
    setColor(c.getColor());
    setThickness(c.getThickness());
    setDashed(c.isDashed());
    setHighlightColor(c.getHighlightColor());
    setHighlightThickness(c.getHighlightThickness());
    setHighlightOffset(c.getHighlightOffset());
    setCanBeStudentSelected(true);
    setMeasure(Utilities.calcAngleFrom(ep1, ep2, c.getCenter()));
    superElement = c;
    arc = new Arc2D.Double();
    update();
    parentDiagram.repaint();
  }

  // constructor for defining an arc from a circumscribed circle
  public GeoArc(GeoPoint e, GeoPoint f, GeoPoint g, GeoDiagram d) {
    super(d);
    dashed = false;
    reliesOn = new ThreePointDependency(e, f, g, this);
    super.reliesOn = (Dependency)reliesOn;
    e.addToDefines((Dependency)reliesOn);
    f.addToDefines((Dependency)reliesOn);
    g.addToDefines((Dependency)reliesOn);
    shadedColor = defaultShadeColor;
    arc = new Arc2D.Double();
    update();
    parentDiagram.repaint();
  }

  // accessors
  public GeoPoint getCenter() { return reliesOn.getArcCenter(); }
  public GeoPoint getFirstEndpoint() { return reliesOn.getFirstEndpoint(); }
  public GeoPoint getSecondEndpoint() { return reliesOn.getSecondEndpoint(); }
  public double getRadius() { return reliesOn.getArcRadius(); }
  public double getStart() { return getCenter().angleFrom(getSecondEndpoint());}
  public double getMeasure() { return reliesOn.getArcMeasure(); }
  public void setMeasure(double m) { reliesOn.setArcMeasure(m); }
  // method from GeoElement
  public int getSelectionPriority() {
    if (parentDiagram.editorMode==GeoDiagram.SELECTION &&
	(parentDiagram.selectionMode==GeoDiagram.SEL_MULT_CLICK ||
	parentDiagram.selectionMode==GeoDiagram.SEL_PART_CLICK)) {
      // In multi-click or part-click selection the priority is the rounded arc length, measure in
      // radians times radius; for example a measure of π/2 with radius 40 gives 62.83, which
      // rounds to 63.
      return new Long(Math.round(getMeasure()*getRadius())).intValue();
    } else {
      return SelectionPriority;
    }
  }
  public String getType() { return "geo_arc"; }
  public GeoPoint getPointClosestTo(GeoPoint a) {
    double angle = getCenter().angleFrom(a);
    // angleFrom gives radians while containsAngle takes degrees. Inside the range the point is
    // projected onto the circle, with y subtracted because screen y grows downward: center
    // (100,100), radius 50 and angle 0 give (150,100).
    if (arc.containsAngle(angle*180/Math.PI)) {
      return new GeoPoint(getCenter().getX()+Math.cos(angle)*getRadius(),
			  getCenter().getY()-Math.sin(angle)*getRadius());
    } else { // if outside the arc's angle range; just return nearest endpoint
      // to the point
      if (a.distanceFrom(getFirstEndpoint())<a.distanceFrom(getSecondEndpoint())) {
        return getFirstEndpoint();
      } else {
        return getSecondEndpoint();
      }
    }
  }
  protected int getNextCount() { return count++; }
  // returns the center of this element for pasting
  public Point2D.Double calcCenter() { return getCenter().getLocation(); }

  // for shading
  public boolean getShaded() { return shaded; }
  public void setShaded(boolean s) { shaded = s; }
  public Color getShadedColor() {
    if (shadedColor==null) {
      shadedColor = defaultShadeColor;
    }
    return shadedColor;
  }
  public void setShadedColor(Color n) { shadedColor = n; }
  public int getShadeDepth() { return shadeDepth; }
  public void setShadeDepth(int i) { shadeDepth = i; }

  // for dashing
  public boolean isDashed() { return dashed; }
  public void setDashed(boolean d) { dashed = d; }

  // random GeoElement methods
  public void paint(Graphics g) {
    if (!visible) return;
    Graphics2D g2 = (Graphics2D)g;
    if (willHaveHighlight()) {
      setHighlightDrawColor(g);
      // Growing the frame by highlightOffset on every side raises the radius by highlightOffset
      // and keeps the start and extent unchanged.
      Arc2D.Double circ =
	new Arc2D.Double(arc.x - highlightOffset, arc.y - highlightOffset,
			 arc.width + 2 * highlightOffset,
			 arc.height + 2 * highlightOffset,
			 arc.start, arc.extent, arc.getArcType());
      g2.setStroke(new BasicStroke(thickness+highlightThickness));
      g2.draw(circ);
    }
    if (parentDiagram.isSelected(this)) {
      setSelectedDrawColor(g);
      // Math.round(3) is 3, so the selected outline is 3 wider. It is drawn before the normal
      // stroke, so it shows as a border around the arc.
      g2.setStroke(new BasicStroke(thickness+Math.round(3)));
      g2.draw(arc);
    }
    setDrawColor(g);
    if (dashed) {
      BasicStroke dash =
	new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND,
		        10.0f, new float[] {8, 4}, 0.0f);
      g2.setStroke(dash);
    } else {
      g2.setStroke(new BasicStroke(thickness));
    }
    // A subelement arc is drawn only when it is selected or student-highlighted, so otherwise it
    // stays hidden over its parent.
    if (!isSubelement || parentDiagram.isSelected(this) || studentHighlighted) {
      g2.draw(arc);
    }
  }
  public void drawShade(Graphics g) {
    g.setColor(shadedColor);
    ((Graphics2D)g).fill(arc);
  }
  public void move(double x, double y) {
    // Only the cached frame shifts; the next update rebuilds the arc from the defining points.
    arc.setFrame(arc.getX()+x, arc.getY()+y, arc.getWidth(), arc.getHeight());
  }
  public boolean contains(Point2D.Double point) {
    GeoPoint c = getCenter();
    GeoPoint p = new GeoPoint(point.getX(), point.getY());
    double angle = c.angleFrom(p);
    // The angular test comes first. The radial band is then radius ± (thickness+3), strict on both
    // sides: with radius 50 and thickness 2, only distances between 45 and 55 count.
    if (!arc.containsAngle(180/Math.PI*angle)) return false;
    return (c.distanceFrom(p)>getRadius()-thickness-3 &&
            c.distanceFrom(p)<getRadius()+thickness+3);
  }
  public boolean highlightContains(Point2D.Double point) {
    GeoPoint c = getCenter();
    GeoPoint p = new GeoPoint(point.getX(), point.getY());
    double angle = c.angleFrom(p);
    if (!arc.containsAngle(180/Math.PI*angle)) return false;
    // This band is centered on radius+highlightOffset with half-width highlightThickness, and its
    // bounds are inclusive.
    return (c.distanceFrom(p)>=getRadius()+highlightOffset-highlightThickness &&
            c.distanceFrom(p)<=getRadius()+highlightOffset+highlightThickness);
  }
  public void update() {
    // The start is the angle from the center to the second endpoint and the extent is the measure,
    // both converted from radians to degrees. With OPEN, the fill in drawShade closes the shape
    // with a chord.
    arc.setArc(getCenter().getX()-getRadius(), getCenter().getY()-getRadius(),
               getRadius()*2, getRadius()*2,
               getCenter().angleFrom(getSecondEndpoint())*180/Math.PI,
	       getMeasure()*180/Math.PI, Arc2D.OPEN);
    super.update();
  }
  // GeoArc creation
  public boolean finishCreation() {
    GeoPoint p;
    Iterator it;
    // If the point returned for the second endpoint's location is neither endpoint, the arc is
    // rebound to that point.
    if ((p = parentDiagram.getOrCreatePointAt(getSecondEndpoint().getLocation()))
	!=getSecondEndpoint() && p!=getFirstEndpoint()) {
      parentDiagram.removeElement(getSecondEndpoint());
      // In point-label mode, the first element found through an AreaOfDependency on the old
      // endpoint is removed along with it.
      if (parentDiagram.getPointLabelMode()) {
        it = getSecondEndpoint().translates.iterator();
        while (it.hasNext()) {
	  Dependency d = (Dependency)it.next();
	  if (d instanceof AreaOfDependency) {
	    parentDiagram.removeElement(d.dependent);
	    break;
	  }
        }
      }
      // The first endpoint drops the old dependency, and both endpoints register the new one,
      // which is stored in both reliesOn fields.
      getFirstEndpoint().defines.remove(reliesOn);
      reliesOn = new TwoPointDependency(getFirstEndpoint(), p, this);
      super.reliesOn = (Dependency)reliesOn;
      getFirstEndpoint().defines.add(reliesOn);
      p.defines.add(reliesOn);
      parentDiagram.deselectAll();
      parentDiagram.select(p, p.getLocation());
    }
    // Whether or not a rebind happened, the selection ends up as the arc plus both endpoints, and
    // the method always returns true.
    parentDiagram.deselectAll();
    parentDiagram.addToSelected(this);
    parentDiagram.addToSelected(getFirstEndpoint());
    parentDiagram.addToSelected(getSecondEndpoint());
    setColor(defaultColor);
    parentDiagram.repaint();
    updateMobility();
    return true;
  }

  public boolean intersects(Rectangle2D.Double r) {
    // Arc2D iterates as a moveto followed by cubic segments; the first coordinates become the
    // start of the first curve.
    PathIterator i = arc.getPathIterator(new AffineTransform());
    double[] cs = new double[6];
    double[] start = new double[2];
    i.currentSegment(cs); start[0] = cs[0]; start[1] = cs[1];
    i.next();
    // Each cubic runs from the previous end through two control points to cs[4..5]. The first
    // segment that touches r decides the result, which is true unless the arc's shape fully
    // contains r.
    while (!i.isDone() && i.currentSegment(cs)!=PathIterator.SEG_CLOSE) {
      if (new CubicCurve2D.Double(start[0], start[1], cs[0], cs[1], cs[2],
				 cs[3], cs[4], cs[5]).intersects(r)) {
        return !arc.contains(r);
      }
      start[0] = cs[4]; start[1] = cs[5];
      i.next();
    }
    return false;
  }

  // the arc is moveable only when its endpoints can be moved with it
  public void updateMobility() {
    // When the first endpoint uses a PointLinearAngleDependency, the arc is movable only if both
    // endpoints are movable and unlocked and that dependency's other point is the second endpoint.
    // If only the second endpoint uses one, the arc is never movable. Otherwise both endpoints
    // must be movable, free and unlocked.
    if (getFirstEndpoint().getDependency().getClass()==
        PointLinearAngleDependency.class) {
      moveable = ((getFirstEndpoint().isMoveable() &&
        !getFirstEndpoint().isLocked()) && (getSecondEndpoint().isMoveable() &&
          !getSecondEndpoint().isLocked()) &&
          ((PointLinearAngleDependency)getFirstEndpoint().getDependency()).
	  getOther()==getSecondEndpoint());
    } else if (getSecondEndpoint().getDependency().getClass()==
        PointLinearAngleDependency.class) {
      moveable = false;
    } else {
      moveable =
        (getFirstEndpoint().isMoveable() && getFirstEndpoint().isFree() &&
	!getFirstEndpoint().isLocked() && getSecondEndpoint().isMoveable() &&
	getSecondEndpoint().isFree() && !getSecondEndpoint().isLocked());
    }
  }
  // returns a String describing the help associated with this Element's
  // creation
  public static String creationHelp() {
    // The text has one line per construction method, each ending in a newline.
    String help = "";
    help += "Two points";
    help += "\n";
    help += "Three points";
    help += "\n";
    return help;
  }
}
