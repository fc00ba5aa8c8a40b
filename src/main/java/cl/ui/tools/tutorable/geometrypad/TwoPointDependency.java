package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * <code>TwoPointDependency</code> is a class used to specify the
 * dependency of two 
 * geometric objects on two points.
 */
public class TwoPointDependency extends Dependency implements LinearDependency, CircularDependency, PointDependency, ArcDependency, SegmentDependency
{
	private GeoPoint point1;
	private GeoPoint point2;
	/**
	 * Scratch point shared by setLocation, getRawLocation and getArcCenter, so getArcCenter
	 * overwrites any raw location set before it.
	 */
	private GeoPoint center;
	/**
	 * Arc measure in radians. It stays 0 unless the dependent is an arc or setArcMeasure is
	 * called, and getArcRadius then divides by sin(0).
	 */
	private double measure;
	private double ratio;
	
	/** 
	 * Constructs a <code>TwoPointDependency</code>.
	 *
	 * @param point1 	the first <code>GeoPoint</code>
	 * @param point2 	the second <code>GeoPoint</code>
	 * @param dependent the dependent <code>GeoElement</code>
	 */
	public TwoPointDependency(GeoPoint point1, GeoPoint point2, GeoElement dependent)
	{
		this.point1 = point1;
		this.point2 = point2;
		this.dependent = dependent;
		if (this.dependent.getType() == "geo_point")
		{
			// A ratio of 1 makes getLocation return the midpoint of the two points.
			ratio = 1.0;
		}
		if (this.dependent.getType() == "geo_arc")
		{
			//
			// we want to see if these two points both circumscribe the
			// same circle
			//
			ArrayList defined1 = new ArrayList();
			// Collect every element linked to point1: what it defines, what translates with it,
			// and what defines it.
			ListIterator itr = point1.defines.listIterator();
			while (itr.hasNext())
			{
				defined1.add(((Dependency)itr.next()).dependent);
			}
			itr = point1.translates.listIterator();
			while (itr.hasNext())
			{
				defined1.add(((Dependency)itr.next()).dependent);
			}
			defined1.addAll(point1.getDependency().getDefiners());
	
			ArrayList defined2 = new ArrayList();
			itr = point2.defines.listIterator();
			while (itr.hasNext())
			{
				defined2.add(((Dependency)itr.next()).dependent);
			}
			itr = point2.translates.listIterator();
			while (itr.hasNext())
			{
				defined2.add(((Dependency)itr.next()).dependent);
			}	
			defined2.addAll(point2.getDependency().getDefiners());
			
			// Look for a circle found in both lists. The break only leaves the inner loop, so if
			// several circles are shared, the last one found in defined1 wins.
			boolean found = false;
			GeoCircle circle = null;
			itr = defined1.listIterator();
			while (itr.hasNext())
			{
				GeoElement element = (GeoElement)itr.next();

				if (element.getType().equals("geo_circle"))
				{
					ListIterator itr2 = defined2.listIterator();
					while (itr2.hasNext())
					{
						if (element.equals(itr2.next()))
						{
							found = true;
							circle = (GeoCircle)element;
							break;
						}
					}
				}
			}
			if (found)
			{
				// The measure is the angle the two points span at the shared circle's center.
				measure = Utilities.calcAngleFrom(point1, point2, circle.getCenter());			
			}
			else
			{
				// With no shared circle, a measure of PI gives a half circle whose radius is half
				// the chord.
				measure = Math.PI;
			}
			
		}
		center = new GeoPoint(0.0, 0.0);
		// Lets translate pass both points on when the dependent is moved.
		this.canTranslate = true;
	}
	
	/**
	 * Updates the <code>GeoElement</code> that's dependent is on
	 * these two <code>GeoPoint</code>s.
	 */
	public void updateDependent()
	{
		dependent.update();
	}
	
	/**
	 * Adds its two points to the <code>ArrayList</code>.
	 *
	 * @param list the <code>ArrayList</code> used for bookkeeping
	 */
	public void translate(ArrayList list)
	{
		if (this.canTranslate)
		{
			list.add(point1);
			list.add(point2);
		}
	}
	
	/**
	 * Returns the first point.
	 *
	 * @return the first <code>GeoPoint</code>
	 */
	public GeoPoint getPoint1() 
	{ 
		return point1; 
	}
	 
	/**
	 * Returns the second point.
	 *
	 * @return the second <code>GeoPoint</code>
	 */
	public GeoPoint getPoint2() 
	{ 
		return point2; 
	}
	
	/**
	 * Finds the angle of the line connecting the two points.
	 *
	 * @return the angle with respect to due east
	 */
	public double getAngle() 
	{ 
		return point1.angleFrom(point2); 
	}
	
	/**
	 * Finds the slope of the line that passes through the two points.
	 *
	 * @return the slope 
	 */
	public double getSlope() 
	{ 
		return point1.slopeFrom(point2); 
	}
	
	/** 
	 * Changes the angle of the line that passes through the two points.
	 * Only the second point moves - the first is left in place.
	 * 
	 * @param angle the specified angle 
	 */
	public void setAngle(double angle)
	{
		double distance = point1.distanceFrom(point2);
		// The sine term is subtracted, as for y growing downward. The distance between the points
		// is kept.
		point2.setLocation(new Point2D.Double(distance*Math.cos(angle) + point1.getX(), -distance*Math.sin(angle) + point1.getY()));
	}
	
	/** 
	 * Changes the slope of the line that passes through the two points.
	 * Only the second point moves - the first is left in place.
	 * 
	 * @param slope the specified slope 
	 */
	public void setSlope(double slope)
	{
		double distance = point1.distanceFrom(point2);
		// atan gives an angle in (-PI/2, PI/2), so cos is positive and point2 ends up to the right
		// of point1, even if it was on the left before.
		double angle = Math.atan(slope);
		point2.setLocation(new Point2D.Double(distance*Math.cos(angle) + point1.getX(), -distance*Math.sin(angle) + point1.getY()));
	}
	
	/** 
	 * Returns the center of the <code>GeoCircle</code>.
	 * Coincides with the first <code>GeoPoint</code>
	 * 
	 * @return the <code>GeoPoint</code> center
	 */
	public GeoPoint getCenter()
	{
		return point1;
	}
	
	/**
	 * Gets the radius of the circle.  The radius is the
	 * distance between the two points.
	 *
	 * @return the radius of the circle
	 */
	public double getRadius()
	{
		return point1.distanceFrom(point2);
	}
	
	/** 
	 * Gets the edge <code>GeoPoint</code> of the circle.
	 * In this case, that is the second point.
	 *
	 * @return the second point
	 */
	public GeoPoint getEdge()
	{
		return point2;
	}
	
	/**
	 * Returns the location of a point on the line, 
	 * as specified by the ratio.  The point divides the segment from
	 * point1 to point2 in the proportion ratio:1, so ratio = 0 gives
	 * point1 and ratio = 1 gives the midpoint.
	 * 
	 * @return the <code>Point2D</code> location
	 */
	public Point2D.Double getLocation()
	{
		// Example: point1 (0,0), point2 (6,0), ratio 2 gives dx = 2 and location (4,0), two thirds
		// of the way. A ratio of -1 divides by zero.
		double dx = (point2.getX() - point1.getX())/(1 + this.ratio);
		double dy = (point2.getY() - point1.getY())/(1 + this.ratio);
		return new Point2D.Double(point1.getX() + this.ratio*dx, point1.getY() + this.ratio*dy);
	}
	
	/** 
	 * Sets the raw location.
	 *
	 * @param loc a <code>Point2D</code> parameter
	 *
	 */
	public void setLocation(Point2D.Double loc)
	{
		this.center.setLocation(loc);
	}
	
	/** 
	 * Returns the center of an <code>Arc</code>.
	 *
	 * @return the <code>GeoPoint</code> center of the arc
	 */
	public GeoPoint getArcCenter()
	{
		// Example: a measure of PI/2 gives centralAngle PI/4 and radius d/sqrt(2). A measure of PI
		// gives centralAngle 0 and radius d/2.
		double arcSweep = Math.PI - this.measure;
		double centralAngle = arcSweep/2;
		double radius = getArcRadius();
		//	
		//	constrain center to be "over" mid point of endpoints
		//		at distance = radius, and angle = centralAngle
		double angle = point1.angleFrom(point2);
		//	correct angle by rotating center by -centralAngle
		double centerAngle = angle - centralAngle; 
		// Writes into the shared center point, replacing any raw location from setLocation.
		center.setLocation(new Point2D.Double(
			point1.getX() + radius*Math.cos(centerAngle),
			point1.getY() - radius*Math.sin(centerAngle)));
		return center; 
	}
	
	/**
	 * Gets the first endpoint of the arc.
	 *
	 * @return the first <code>GeoPoint</code>
	 */
	public GeoPoint getFirstEndpoint()	{ return point1; }
	
	/**
	 * Gets the second endpoint of the arc.
	 *
	 * @return the second <code>GeoPoint</code>
	 */
	public GeoPoint getSecondEndpoint()	{ return point2; }
	
	/**
	 * Finds the radius of the arc.
	 *
	 * @return the radius of the arc
	 */
	public double getArcRadius()
	{
		// Half the chord over sin of half the measure. Example: points 10 apart with measure PI/3
		// give 10/2/0.5 = 10. A measure of 0 gives an infinite radius, or NaN if the points
		// coincide.
		return point1.distanceFrom(point2)/2/Math.sin(measure/2);
	}
	
	/**
	 * Calculates the midpoint of the two points.  
	 * 
	 * @return the midpoint, as a <code>Point2D</code>
	 */
	public Point2D.Double calcCenter()
	{
		return new Point2D.Double((point1.getX()+point2.getX())/2, (point1.getY()+point2.getY())/2);
	}
	
	/**
	 * Changes the distance between the two points, keeping their angle.
	 * Only the second point moves - the first is left in place.
	 *
	 * @param length the new length
	 */
	public void setLength(double length)
	{
		double angle = point1.angleFrom(point2);
		// A negative length puts point2 on the opposite side of point1.
		point2.setLocation(new Point2D.Double(point1.getX() + Math.cos(angle)*length, point1.getY() - Math.sin(angle)*length));
	}
	
	/**
	 * Whether or not the two <code>GeoPoint</code>s can move.
	 * In other words, the first and the second points can be moved.
	 * 
	 * @return true if the points are both moveable and free
	 */
	public boolean isMoveable()
	{
		// All four checks must hold, so one fixed or dependent point makes the pair immovable.
		return (point1.isMoveable() && point1.isFree() && point2.isMoveable() && point2.isFree());

	}
	
	/**
	 * Gets raw location information of <code>PointDependency</code>.
	 * The raw location is not affected by changes in the ratio.
	 * 
	 * @return the exact location of the <code>PointDependency</code>
	 */
	public Point2D.Double getRawLocation()
	{
		// Only setLocation and getArcCenter write this point.
		return this.center.getLocation();
	}
	
	/** 
	 * Returns the ratio used when the
	 * calling <code>getLocation</code>.
	 *
	 * @return the ratio
	 */
	public double getRatio()
	{
		return ratio;
	}
	
	/**
	 * Sets the ratio used when the <code>getLocation</code>
	 * is called.  
	 * 
	 * @param ratio the ratio
	 */
	public void setRatio(double ratio)
	{
		this.ratio = ratio;
	}
	
	/**
	 * Gets the arc's measure, as a <code>double</code>.
	 * 
	 * @return the measure of the arc
	 */
	public double getArcMeasure()
	{
		return measure;
	}
	
	public void setArcMeasure(double m)
	{
		measure = m;
	}
	
	/** 
	 * Returns a list of all <code>GeoElement</code>'s that 
	 * "define" this <code>GeoElement</code>.
	 * @return a list of definers
	 */
	public ArrayList getDefiners()
	{
		// A new list is built on each call, so callers may change it without affecting this
		// dependency.
		ArrayList definers = new ArrayList();
		definers.add(point1);
		definers.add(point2);
		return definers;
	}
}
