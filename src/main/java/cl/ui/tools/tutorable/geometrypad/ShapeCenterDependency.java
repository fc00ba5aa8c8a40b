/*
 * Point dependency that pins its point to the center of another shape. Its location is recomputed
 * from the shape on each call, and translation and moveability both defer to that shape.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class ShapeCenterDependency extends Dependency implements PointDependency {
	private GeoElement shape;
	private Point2D.Double pt;

	public ShapeCenterDependency(GeoElement theShape, GeoElement p) {
		super();
		dependent=p;
		shape=theShape;
		pt=new Point2D.Double(0,0);
	}

	@Override
	public void updateDependent() {
		dependent.update();
	}
	
	@Override
	public void translate(ArrayList changed) {
		changed.add(shape);
	}
	
	@Override
	public boolean isMoveable() { return shape.isMoveable();}
	
	@Override 
	public ArrayList getDefiners(){
		ArrayList temp=new ArrayList();
		temp.add(shape);
		return temp;
	}
	
	public Point2D.Double getLocation() {
		return shape.calcCenter();
	}
	
	/**
	 * The stored value only feeds getRawLocation; getLocation ignores it and keeps following the
	 * shape's center.
	 */
	public void setLocation(Point2D.Double newLocation) {
		pt.setLocation(newLocation);
	}

	public Point2D.Double calcCenter() {
		return getLocation();
	}
	
	public Point2D.Double getRawLocation() {
		return pt;
	}

}
