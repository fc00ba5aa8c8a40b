/*
 * Dependency on three points that serves as circle, angle and arc. getCenter writes their
 * circumcenter into one shared GeoPoint, and the radius and arc values build on it. Angle values
 * treat point2 as the vertex and point1 as the start ray. For arcs, setupMeasure may swap point1
 * and point3 and caches the span in measure, so endpoint order depends on its last run.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class ThreePointDependency extends Dependency implements CircularDependency, AngleDependency, ArcDependency {	
	private GeoPoint point1, point2, point3, center;
	private double measure;

	
	public ThreePointDependency(GeoPoint p1, GeoPoint p2, GeoPoint p3, GeoElement de) {
		super();
		point1=p1;
		point2=p2;
		point3=p3;
		dependent=de;
		// Reused by every getCenter call, so callers get the same object back, moved each time.
		center=new GeoPoint(0,0);
		if (dependent.getType().equals("geo_arc"))
			setupMeasure();
		canTranslate=true;
	}	
	
	@Override
	public void updateDependent() {
		dependent.update();
	}
	
	@Override
	public void translate(ArrayList changed) {
		if (canTranslate) {
			changed.add(point1);
			changed.add(point2);
			changed.add(point3);
		}
	}
	
	/** Circumcenter of the three points. */
	public GeoPoint getCenter() {
		double x1 = point1.getX();
		double y1 = point1.getY();
		double x2 = point2.getX();
		double y2 = point2.getY();
		double x3 = point3.getX();
		double y3 = point3.getY();

		double magA = Math.pow(x1,2)+Math.pow(y1, 2);
		double magB = Math.pow(x2,2)+Math.pow(y2, 2);
		double magC = Math.pow(x3,2)+Math.pow(y3, 2);

		// Zero when the three points are collinear, which makes the center coordinates infinite or
		// NaN.
		double denominator = 2*(x1*y2+y1*x3+x2*y3-y2*x3-y1*x2-x1*y3);
		center.setLocation(new Point2D.Double((magA*y2+magB*y3+magC*y1-magB*y1-magC*y2-magA*y3)/denominator,
			-(magA*x2+magB*x3+magC*x1-magB*x1-magC*x2-magA*x3)/denominator));
		return center;
	}
	
	public double getRadius() { return point1.distanceFrom(getCenter());}
	public GeoPoint getEdge() { return point1;}
	public double getMeasure() {
		// Unwraps past a full turn: a start of 6.0 and an end of 0.5 give 0.5+2π−6.0, about 0.78.
		double measure=point2.angleFrom(point3);
		if (measure<getStart())
			measure+=2*Math.PI;
		return measure-getStart();
	}
	public double getStart() { return point2.angleFrom(point1);}
	public GeoPoint getCenterPoint() {return point2;}
	
	
	@Override
	public boolean isMoveable(){
		return point1.isMoveable() && point2.isMoveable() && point3.isMoveable();
	}
	
	// ArcDependency methods
	public double getArcMeasure() {
		setupMeasure();
		return measure;
	}
	public GeoPoint getArcCenter() {return getCenter();}
	public GeoPoint getFirstEndpoint() {return point1;}
	public GeoPoint getSecondEndpoint() { return point3;}
	public double getArcRadius() {return getRadius();}
	public void setArcMeasure(double newMeasure) {
	}
	private void setupMeasure() {
		GeoPoint center=getCenter();
		double one=center.angleFrom(point1);
		double two=center.angleFrom(point2);
		double three=center.angleFrom(point3);
		// True when point2's angle lies between point1's and point3's going upward cyclically.
		// Swapping then makes measure the span from point3's angle up to point1's that passes
		// through point2; for example, angles 1, 2, 3 swap and give 2.
		if ((one<two && two<three) || (one<two && one>three) || (three>two && three<one)) {
			GeoPoint temp = point1;
			point1=point3;
			point3=temp;
			double tempAngle=one;
			one=three;
			three=tempAngle;
		}
		if (one<three)
			one+=2*Math.PI;
		measure=one-three;
	}
	
	@Override 
	public ArrayList getDefiners(){
		ArrayList temp=new ArrayList();
		temp.add(point1);
		temp.add(point2);
		temp.add(point3);
		return temp;
	}
}
