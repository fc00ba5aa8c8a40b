/*
 * Dependency for parallel marks built on two lines. It reports line1's first point and angle as a
 * base, line2's angle, and a signed perpendicular distance from line1 to line2's first point. It
 * moves only when both lines can.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.util.ArrayList;

public class TwoLineDependency extends Dependency implements ParallelMarksDependency {
	private GeoLinear line1, line2;
	/**
	 * Tolerance for matching a candidate foot point's distance against the perpendicular distance.
	 */
	private double epsilon = .005;
	
	public TwoLineDependency(GeoLinear l1, GeoLinear l2, GeoElement de) {
		super();
		dependent=de;
		line1=l1;
		line2=l2;
	}
	
	@Override
	public void updateDependent() {
		dependent.update();
	}
	
	@Override
	public void translate(ArrayList changed) {
		changed.add(line1);
		changed.add(line2);
	}
	
	public GeoPoint getBasePoint() {
		return line1.getPoint1();
	}
	
	public double getAngle() {
		return line1.getAngle();
	}
	
	public double getLineSeparation() {
		//returns distance between two lines, to be applied to base point
		//vector is perpendicular to line1
		//notes: angles go counterclockwise from positive x-axis
		double lineAngle = line1.getAngle();
		// From the straight-line distance and the angle between line1 and line2's first point come
		// that point's perpendicular distance from line1 and its projection along line1.
		double offAngle = lineAngle-line1.getPoint1().angleFrom(line2.getPoint1());
		double distance = line1.getPoint1().distanceFrom(line2.getPoint1());
		double verticalPrime = Math.abs(Math.sin(offAngle)*distance);
		double horizontalPrime = Math.abs(Math.cos(offAngle)*distance);
		// Vertical line1: the sign comes from which side line2's point is on, positive at larger
		// x.
		if (line1.getPoint1().getX()==line1.getPoint2().getX()) { // vertical line1
			if (line1.getPoint1().getX()<line2.getPoint1().getX())
				return verticalPrime;
			return -verticalPrime;
		}
		// First candidate for the foot of the perpendicular, stepping forward along line1. The
		// backward step is used when this one misses the perpendicular distance by epsilon or
		// more.
		GeoPoint refPt = new GeoPoint(line1.getPoint1().getX()+Math.cos(lineAngle)*horizontalPrime,
				line1.getPoint1().getY()-Math.sin(lineAngle)*horizontalPrime);
		//there are two possible positions for the reference point
		if (Math.abs(refPt.distanceFrom(line2.getPoint1())-verticalPrime)>=epsilon)
			refPt = new GeoPoint(line1.getPoint1().getX()-Math.cos(lineAngle)*horizontalPrime,
					line1.getPoint1().getY()+Math.sin(lineAngle)*horizontalPrime); //accounts for vertical flipping during line rotation
		boolean aboveX = line2.getPoint1().getY()>refPt.getY() &&
			lineAngle>-Math.PI/2 && lineAngle<Math.PI/2;
		aboveX=aboveX||(line2.getPoint1().getY()<refPt.getY() &&
			(lineAngle>Math.PI/2 || lineAngle<-Math.PI/2));
		// Net effect: positive when line2's point has a larger y than the foot point, whichever
		// way line1 points; otherwise negative.
		if ((aboveX && Math.abs(lineAngle)<Math.PI/2) || (!aboveX && Math.abs(lineAngle)>Math.PI/2))
			return verticalPrime;
		return -verticalPrime;
	}
	
	public double getOffAngle() {
		return line2.getAngle();
	}
	
	@Override
	public boolean isMoveable() {
		 return ((GeoElement)line1).isMoveable() && ((GeoElement)line2).isMoveable();
	}
	
	@Override
	public ArrayList getDefiners() {
		ArrayList temp=new ArrayList();
		temp.add(line1);
		temp.add(line2);
		return temp;
	}

	public double getLineSeparation(int count) {
		return 0;
	}

	public double getOffAngle(int count) {
		return 0;
	}
}
