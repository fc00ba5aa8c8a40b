package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * There's one RegularPolygonDependency for a RegularPolygon, and every
 * GeoPoint for the GeoPolygon has a RegularPolygonVertexDependency
 */
public class RegularPolygonDependency extends Dependency implements PolygonDependency {
	private ArrayList<RegularPolygonVertexDependency> vertices = new ArrayList<>();
	private final static int CENTER=-1;
	/**
	 * Pivot vertex index for reshaping; 0 from the constructor, CENTER once finishCreation has
	 * run.
	 */
	private int rotateAbout; //which vertex we're rotating the polygon about (or -1 for center rotation)
	double side;
	
	/** Only make a new one of these with a list of points.
	 */
	public RegularPolygonDependency(ArrayList<GeoPoint> points, GeoElement de) {
		super();
		for (GeoPoint p: points)
			vertices.add(new RegularPolygonVertexDependency(p,this));
		dependent=de;
		rotateAbout=0;
	}

	@Override
	public void updateDependent() {
		dependent.update();
	}
	
	@Override
	public void translate(ArrayList changed) {
		for (RegularPolygonVertexDependency v: vertices)
			changed.add(v.dependent);
	}
	
	/** Change the location of the polygon as a whole 
	 */
	public void move(double xDiff, double yDiff) {
		for (RegularPolygonVertexDependency v: vertices) 
			v.getLocation().setLocation(v.getLocation().x+xDiff, v.getLocation().y+yDiff);
	}
	
	@Override
	public boolean isMoveable(){ return true;}
	
	@Override
	public ArrayList getDefiners() {
		return new ArrayList<>();
	}
	
	/** An polygon click on one vertex is a new definition from the
	 *  perspective of that vertex but to any other vertex it just amounts
	 *  to an update.
	 */
	public void setLocation(Point2D.Double loc, RegularPolygonVertexDependency v) {
		// Only a drag of this one vertex, selected alone, reshapes the polygon. Otherwise nothing
		// is stored, not even the dragged vertex's own location.
		if (v.dependent.parentDiagram.isOnlySelected(v.dependent)) {	// scale- or rotate-like
			int s = vertices.size(); // number of vertices
			int vi = vertices.indexOf(v); // index of modified vertex
			// The center is taken before the dragged vertex moves, so center rotation keeps the
			// old center.
			Point2D.Double center = ((GeoPolygon)dependent).calcCenter();
			v.getLocation().setLocation(loc);
			// Center mode: the other vertices go on a circle through the new location, spaced inc
			// apart in index order, wrapping from the last index to 0. For a square, inc is π/2.
			if (rotateAbout==CENTER) {
				double inc = 2*Math.PI/s;
				double radius=v.getLocation().distance(center);
				double thisAngle= Utilities.calcAngle(v.getLocation().x, v.getLocation().y,
						center.x, center.y);
				for (int i=vi+1; i<vertices.size(); i++) {
					thisAngle+=inc;
					vertices.get(i).getLocation().setLocation(
						center.x+Math.cos(thisAngle-Math.PI)*radius, 
						center.y+Math.sin(thisAngle-Math.PI)*radius);
				}
				for (int i=0; i<vi; i++) {
					thisAngle+=inc;
					vertices.get(i).getLocation().setLocation(
							center.x+Math.cos(thisAngle-Math.PI)*radius, 
							center.y+Math.sin(thisAngle-Math.PI)*radius);

				}
				return;
			}
			double inc = 2*Math.PI/s; // "increment" = angle of each side of the polygon
			
			// Fewest sides between the pivot and the dragged vertex around the polygon. Hexagon,
			// vi=5, rotateAbout=0: 5 > 3, so steps is 1.
			double steps = Math.abs(vi-rotateAbout);
			if (steps>vertices.size()/2.0) steps = vertices.size()-steps;
			Point2D.Double pivot=vertices.get(rotateAbout).getLocation();
			double radius=v.getLocation().distance(pivot);
			// The pivot, the center and the dragged vertex form an isosceles triangle with apex
			// angle steps*inc. theta is its base angle and hyp the circumradius: half the chord
			// over sin of half the apex. Hexagon, steps=1: sin(π/6)=0.5, so hyp equals the chord.
			double theta = Math.PI/2-steps*inc/2;
			double alpha = Utilities.calcAngle(pivot.x, pivot.y, v.getLocation().x, v.getLocation().y);
			double chord = radius/2;
			double hyp = Math.abs(chord/Math.sin(steps*inc/2));
			//center is at theta (clockwise from positive x)
			//alpha (clockwise from positive x) measures the angle from the new location to the pivot point
			double shapeCenter = alpha+theta;
			// Chooses which side of the chord the center lies on. Java's % keeps the sign, so when
			// vi < rotateAbout this test is false and alpha+theta is used.
			if ((vi-rotateAbout)%vertices.size()>vertices.size()/2.0)
				shapeCenter = alpha-theta;
			Point2D.Double newCenter = new Point2D.Double(pivot.x+hyp*Math.cos(shapeCenter),
				pivot.y+hyp*Math.sin(shapeCenter));
			double thisAngle = shapeCenter;
			// Starts after the pivot and skips the dragged vertex, so those two keep their
			// positions.
			for (int i=rotateAbout+1; i<vertices.size(); i++) {
				thisAngle+=inc;
				if (i==vi)
					continue;
				vertices.get(i).getLocation().setLocation(
						newCenter.x+Math.cos(thisAngle-Math.PI)*hyp, 
						newCenter.y+Math.sin(thisAngle-Math.PI)*hyp);
			}
			for (int i=0; i<rotateAbout; i++) {
				thisAngle+=inc;
				if (i==vi)
					continue;
				vertices.get(i).getLocation().setLocation(
						newCenter.x+Math.cos(thisAngle-Math.PI)*hyp, 
						newCenter.y+Math.sin(thisAngle-Math.PI)*hyp);
			}
			return;
		}
	}
	
	/**
	 * Rescales about the current center so that the side from vertex 0 to vertex 1 becomes the
	 * given length. That side is the divisor, so vertices 0 and 1 must not coincide. Radius 10,
	 * side 5, new length 6 gives radius 12.
	 */
	public void setSideLength(double side) {
		int s=vertices.size();
		int vi = 0;
		RegularPolygonVertexDependency v= vertices.get(vi);
		Point2D.Double center = ((GeoPolygon)dependent).calcCenter();
		
		double inc=2*Math.PI/s;
		double radius=v.getLocation().distance(center)*side/
			v.getLocation().distance(vertices.get((vi+1)%vertices.size()).getLocation());
		double thisAngle = Utilities.calcAngle(v.getLocation().x, v.getLocation().y,center.x, center.y);
		
		for (int i=vi+1; i<vertices.size(); i++) {
			thisAngle+=inc; // reference new angle
			vertices.get(i).getLocation().setLocation(
					center.x+Math.cos(thisAngle-Math.PI)*radius, 
					center.y+Math.sin(thisAngle-Math.PI)*radius);
		}
		// Also re-places vertex 0. After s steps of inc the angle has turned 2π, so vertex 0 keeps
		// its direction at the new radius.
		for (int i=0; i<vi+1; i++) {
			thisAngle+=inc; // reference new angle
			vertices.get(i).getLocation().setLocation(
					center.x+Math.cos(thisAngle-Math.PI)*radius, 
					center.y+Math.sin(thisAngle-Math.PI)*radius);
		}
	}
	
	public Point2D.Double calcCenter() {
		return ((GeoPolygon)dependent).calcCenter();
	}
	
	public ArrayList<Point2D.Double> getVertices() {
		// Returns copies; getVertexDependencies returns the live list.
		ArrayList<Point2D.Double> temp=new ArrayList<Point2D.Double>();
		for (RegularPolygonVertexDependency d: vertices)
			temp.add(new Point2D.Double(d.getLocation().x, d.getLocation().y));
		return temp;
	}
	
	public ArrayList<RegularPolygonVertexDependency> getVertexDependencies() {
		return vertices;
	}

	public boolean isRegular() { return true;}
	
	public void setVertices(ArrayList<Point2D.Double> points) {
		// points may not be longer than the vertex list; any vertices after its end are left as
		// they are.
		for (int i=0; i<points.size(); i++)
			vertices.get(i).getLocation().setLocation(points.get(i));
	}
	
	/** After the creation of a new polygon, merges its second vertex with a
	 * free point found or created at that location, rewiring the segments
	 * that were defined by the old vertex.
	 */
	public void finishCreation() {
		// Once created, the polygon reshapes about its center.
		rotateAbout=CENTER;
		// Needs at least three vertices, because vertex 2 is used below.
		GeoPoint differentPoint = dependent.getParentDiagram().getOrCreatePointAt(vertices.get(1).getLocation());
		if (differentPoint==vertices.get(1).dependent ||
				differentPoint==vertices.get(0).dependent)
			return; // don't merge if a vertex already at this location.
		if (!differentPoint.isFree())
			return; // don't merge if the differentPoint wouldn't be free
		
		GeoPoint oldPoint=(GeoPoint)vertices.get(1).dependent;
		
		// If an other element defines the old point, change those definitions so they point to the new point.
		dependent.getParentDiagram().removeElement(oldPoint);
		// Matches the exact TwoPointDependency class only; subclasses are left in place.
		ListIterator i=oldPoint.defines.listIterator();
		while (i.hasNext()) {
			Object elt=i.next();
			if (elt.getClass()==TwoPointDependency.class) {
				TwoPointDependency p=(TwoPointDependency)elt;
				oldPoint.defines.remove(p);
				// Removing through the list makes the iterator stale, so scanning restarts from
				// the front until no TwoPointDependency remains.
				i=oldPoint.defines.listIterator();
				if (p.getPoint1()==oldPoint) {
					// The rebuilt segment runs from the new point to vertex 2, whatever its old
					// second point was.
					TwoPointDependency p2 = new TwoPointDependency(differentPoint, (GeoPoint)vertices.get(2).dependent, p.dependent);
					p.dependent.setDependency(p2);
					((GeoSegment)p.dependent).setSegmentDependency(p2);
					differentPoint.addToDefines(p2);
					p.getPoint2().removeFromDefines(p);
					p.getPoint2().addToDefines(p2);
				}
				else { // p.getPoint2==oldPoint
					TwoPointDependency p2 = new TwoPointDependency((GeoPoint)vertices.get(0).dependent, differentPoint, p.dependent);
					p.dependent.setDependency(p2);
					((GeoSegment)p.dependent).setSegmentDependency(p2);
					differentPoint.addToDefines(p2);
					p.getPoint1().removeFromDefines(p);
					p.getPoint1().addToDefines(p2);
				}
			}
		}
		// chuck the old point and replace it in the element's translations list.
		dependent.removeFromTranslantes(vertices.get(1));
		// The new vertex goes back in at index 1, so the angular order of the vertices stays the
		// same.
		vertices.remove(1);
		vertices.add(1, new RegularPolygonVertexDependency(differentPoint, this));
		dependent.addToTranslates(vertices.get(1));
		
		differentPoint.setFreedom(false);
		differentPoint.addToDefines(this);
	}

	public ArrayList<GeoPoint> getPoints() {
		ArrayList<GeoPoint> points=new ArrayList<>();
		for (RegularPolygonVertexDependency v: vertices)
			points.add((GeoPoint)v.dependent);
		return points;
	}
}
