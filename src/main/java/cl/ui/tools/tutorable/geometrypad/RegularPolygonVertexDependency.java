package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * There's one RegularPolygonDependency for a RegularPolygon, and every
 * GeoPoint for the GeoPolygon has a RegularPolygonVertexDependency
 */
public class RegularPolygonVertexDependency extends Dependency implements PointDependency {
	private RegularPolygonDependency polygon;
	private Point2D.Double location;
	
	public RegularPolygonVertexDependency(GeoPoint p, RegularPolygonDependency rp) {
		super();
		dependent=p;
		polygon = rp;
		// Keeps its own copy of the point's location; the polygon moves the vertex only through
		// this copy.
		location = new Point2D.Double(p.getLocation().x, p.getLocation().y);
		p.setDependency(this);
		p.setPointDependency(this);
		p.setFreedom(false);
		p.lastClicked=new Point2D.Double(location.x, location.y);
	}

	@Override
	public void updateDependent() {
		dependent.update();
	}
	
	/**
	 * Translation is handled by the polygon, which adds every vertex point.
	 */
	@Override
	public void translate(ArrayList changed) {
	}
	
	@Override
	public boolean isMoveable(){ return polygon.isMoveable();}
	
	@Override 
	public ArrayList getDefiners(){
		ArrayList temp=new ArrayList();
		temp.add(polygon.dependent);
		return temp;
	}
	
	public Point2D.Double getLocation() { return location;}
	
	/** An polygon click on one vertex is a new definition from the
	 *  perspective of that vertex but to any other vertex it just amounts
	 *  to an update.
	 */
	public void setLocation(Point2D.Double newLocation) {
		// Reshape when this vertex is selected alone or the polygon is not selected. When the
		// whole polygon is selected, only the stored location changes. The polygon ignores the
		// call unless this vertex is the only one selected.
		if (dependent.parentDiagram.isOnlySelected(dependent) ||
				!dependent.parentDiagram.isSelected(polygon.dependent)) // let the polygon reshape itself
			polygon.setLocation(newLocation, this);
		else // the whole polygon is being moved
			location.setLocation(newLocation);
	}

	public Point2D.Double calcCenter() {
		return getLocation();
	}
	
	public Point2D.Double getRawLocation() {
		return location;
	}

}
