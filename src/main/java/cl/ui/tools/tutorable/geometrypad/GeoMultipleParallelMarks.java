/*
 * Draws a set of chevron marks, one per line in a group, and keeps them placed from a shared
 * dependency. The dependency supplies a base point, the middle line's angle, the off angles and
 * each line's separation. updateMarks turns these, plus a dragged offset, into one point per line,
 * and constructSegments turns each point into two short arms. Painting, hit tests and snapping all
 * work on those same segments, so marks must be recomputed by update or move before they are read.
 * The marks show only while the middle angle and the off angle agree up to direction.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

public class GeoMultipleParallelMarks extends GeoElement {

	private static final int SelectionPriority = 2;

	/** how near it has to be to count as on the lines */
	private double epsilon = .01;
	/**
	 * Length of each arm in pixels.
	 */
	private double markSize = 15;
	/**
	 * Angle between each arm and the reversed middle direction, 30 degrees.
	 */
	private double markAngle = Math.PI / 6;

	private static int count = 0;

	/**
	 * Same object as the inherited reliesOn, kept under its own type so angle, base point and
	 * separation queries need no cast.
	 */
	private ParallelMarksDependency reliesOn;
	/**
	 * The middle mark position is also included in this array, and it is
	 * considered to have an angular deviation equal to 0 with the middle line.
	 */
	private ArrayList<GeoPoint> marks;
	/**
	 * Signed distance along the middle line from the base point to the middle mark.
	 */
	private double offset;

	private static final double DEFAULT_OFFSET = 50;

	public GeoMultipleParallelMarks(ArrayList<GeoLinear> lines, GeoDiagram owner) {
		super(owner);
		reliesOn = new MultiLineDependency(lines, this);
		super.reliesOn = (Dependency) reliesOn;
		// Each line registers the dependency in its translate list, so moving a line reaches these
		// marks through the dependency, while canTranslate is cleared so the marks are not
		// translated directly.
		for (GeoLinear g : lines) {
			((GeoElement) g).addToTranslates((Dependency) reliesOn);
		}
		super.reliesOn.canTranslate = false;
		offset = GeoMultipleParallelMarks.DEFAULT_OFFSET;
		marks = new ArrayList<GeoPoint>();
		// One mark per line, index 0 being the middle mark; each starts at the origin until update
		// places it.
		for (int i = 0; i < lines.size(); i++) {
			marks.add(new GeoPoint(0, 0));
		}
		update();
		paint(parentDiagram.getGraphics());
	}

	public int getSelectionPriority() {
		return SelectionPriority;
	}

	public String getType() {
		return "geo_parallel_marks";
	}

	/**
	 * Picks the arm with the smallest distance, the earlier one winning ties, then drops a
	 * perpendicular from the point to that arm's line. For the arm (0,0)-(2,2) and point (2,1): m1
	 * = 1, m2 = -1, x = (0 + 2 + 1) / 2 = 1.5, y = 1.5.
	 */
	public GeoPoint getPointClosestTo(GeoPoint point) {
		ArrayList<Line2D.Double> theseSegments = constructSegments();
		Line2D.Double closestSegment = null;
		Point2D.Double p = point.getLocation();
		for (Line2D.Double l : theseSegments) {
			if (closestSegment == null) {
				closestSegment = l;
			} else {
				if (closestSegment.ptSegDist(p) > l.ptSegDist(p)) {
					closestSegment = l;
				}
			}
		}
		double x1 = closestSegment.x1, x2 = p.getX();
		double y1 = closestSegment.y1, y2 = p.getY();
		double m1 = (closestSegment.y2 - y1) / (closestSegment.x2 - x1), m2 = -1 / m1;
		double x, y;
		// For a vertical arm, m1 is infinite and m2 is negative zero, so x is the arm's x and y
		// stays at the point's y.
		if (x1 == closestSegment.x2) {
			x = x1;
			y = m2 * (x - x2) + y2;
		} else if (m1 == 0) {
			x = x2;
			y = m1 * (x - x1) + y1;
		} else {
			// When the point's y equals the first end's y, the second end becomes the reference
			// point; if that also shares the y, the point is returned as is.
			if (y1 == y2) {
				x1 = closestSegment.x2;
				y1 = closestSegment.y2;
			}
			if (y1 == y2) {
				x = p.getX();
				y = p.getY();
			} else {
				x = (m1 * x1 - m2 * x2 - (y1 - y2)) / (m1 - m2);
				y = m1 * (x - x1) + y1;
			}
		}
		GeoPoint newPoint = new GeoPoint(x, y);
		// If the foot is farther than the touch band from every arm, the nearer end of the chosen
		// arm is returned instead.
		if (!contains(newPoint.getLocation())) {
			if (newPoint.getLocation().distance(closestSegment.getP1()) < newPoint
					.getLocation().distance(closestSegment.getP2())) {
				return new GeoPoint(closestSegment.x1, closestSegment.y1);
			} else {
				return new GeoPoint(closestSegment.x2, closestSegment.y2);
			}
		}
		return newPoint;
	}

	/**
	 * The counter is static, so numbering runs across all instances; the value before incrementing
	 * is returned.
	 */
	protected int getNextCount() {
		return count++;
	}

	public Point2D.Double calcCenter() {
		double sumX = 0;
		double sumY = 0;
		for (GeoPoint p : marks) {
			sumX += p.getX();
			sumY += p.getY();
		}
		return new Point2D.Double(sumX / marks.size(), sumY / marks.size());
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

	public double getMarkSeparation(int i) {
		return reliesOn.getLineSeparation(i);
	}

	public double getMaxMarkSeparation() {
		double maxSep = 0;
		double thisSep;
		// Starts at 1 because mark 0 is the middle mark; with one mark the result is 0.
		for (int i = 1; i < marks.size(); i++) {
			thisSep = getMarkSeparation(i);
			maxSep = Math.max(thisSep, maxSep);
		}
		return maxSep;
	}

	public void setOffset(double o) {
		offset = o;
	}

	private double getOffAngle() {
		return reliesOn.getOffAngle();
	}

	private double getOffAngle(int i) {
		return reliesOn.getOffAngle(i);
	}

	public double getMarkSize() {
		return markSize;
	}

	public void setMarkSize(double markSize) {
		this.markSize = markSize;
	}

	public void paint(Graphics g) {
		if (visible) {
			ArrayList<Line2D.Double> theseSegments = constructSegments();
			Graphics2D g2 = (Graphics2D) g;

			// Wider passes go first so the normal stroke, drawn last, sits on top of the highlight
			// and selection outlines.
			if (willHaveHighlight()) {
				setHighlightDrawColor(g);
				g2.setStroke(new BasicStroke(thickness + highlightThickness));

				for (Line2D.Double l : theseSegments) {
					g2.draw(l);
				}
			}
			if (parentDiagram.isSelected(this)) {
				setSelectedDrawColor(g);
				g2.setStroke(new BasicStroke(thickness + Math.round(3.0)));
				for (Line2D.Double l : theseSegments) {
					g2.draw(l);
				}
			}
			setDrawColor(g);
			g2.setStroke(new BasicStroke(thickness));
			for (Line2D.Double l : theseSegments) {
				g2.draw(l);
			}
		}
	}

	/**
	 * Only a drag of this element alone changes the offset. The drag is projected onto the middle
	 * direction, with dy subtracted because screen y grows downward: at angle 0, dragging by (10,
	 * 5) adds 10. Angles beyond ±π/2 are turned by π with the sign flipped, so a drag gives the
	 * same change for either direction of the line.
	 */
	public void move(double dx, double dy) {
		if (parentDiagram.isOnlySelected(this)) {
			double angle = getAngle();
			int multiplier = 1;
			if (Math.abs(angle) > Math.PI / 2) {
				angle += Math.PI;
				multiplier = -1;
			}
			setOffset(getOffset() + multiplier * Math.cos(angle) * dx - multiplier
					* Math.sin(angle) * dy);
		}
		updateMarks();
		// A tenth of the smallest of |cos|, 1 - |cos|, |sin| and 1 - |sin| over both angles; at
		// π/4 that is about 0.293 / 10 = 0.0293. This local hides the field of the same name.
		double epsilon = Math.min(Math.min(Math.min(Math.abs(Math.cos(getAngle())), 1
				- Math.abs(Math.cos(getAngle()))), Math.min(Math.abs(Math
				.sin(getAngle())), 1 - Math.abs(Math.sin(getAngle())))), Math.min(Math
				.min(Math.abs(Math.cos(getOffAngle())), 1 - Math.abs(Math
						.cos(getOffAngle()))), Math.min(Math.abs(Math
						.sin(getOffAngle())), 1 - Math.abs(Math.sin(getOffAngle())))))
				/ 10;
		// An angle of 0 or ±π/2 makes that minimum zero, so a fixed small tolerance is used.
		if (epsilon == 0) {
			epsilon = .0005;
		}
		// Visible when the two angles point the same way or opposite ways, compared through sines
		// and cosines so wrap-around at ±π does not matter.
		visible = Math.abs(Math.cos(getAngle()) - Math.cos(getOffAngle())) < epsilon
				&& Math.abs(Math.sin(getAngle()) - Math.sin(getOffAngle())) < epsilon
				|| Math.abs(Math.cos(getAngle()) + Math.cos(getOffAngle())) < epsilon
				&& Math.abs(Math.sin(getAngle()) + Math.sin(getOffAngle())) < epsilon;
	}

	private void updateMarks() {
		double angle;
		int multiplier;
		double off;
		double theta;
		// Exact vertical angles take the second branch, which sets mark 0's x straight from the
		// base point, since Math.cos(Math.PI / 2) is a tiny nonzero value.
		if (getAngle() != Math.PI / 2 && getAngle() != -Math.PI / 2) {
			angle = getAngle();
			multiplier = 1;
			if (Math.abs(angle) > Math.PI / 2) {
				angle = angle + Math.PI;
				multiplier = -1;
			}

			marks.get(0).setLocation(
					new Point2D.Double(getBasePoint().getX() + multiplier
							* Math.cos(angle) * getOffset(), getBasePoint().getY()
							- multiplier * Math.sin(angle) * getOffset()));

			for (int i = 1; i < marks.size(); i++) {
				off = getOffAngle(i);
				// theta is the gap between a line's off angle and the middle angle, folded into
				// [0, π].
				theta = Math.abs(off - angle);
				if (theta > Math.PI) {
					theta = Math.PI * 2 - theta;
				}
				// Each mark starts at the base point moved by its separation along the
				// perpendicular, then runs along its own off angle by offset / cos(theta).
				// Projected onto the middle direction, that run equals the offset, so every mark
				// sits on the same perpendicular as mark 0; with theta = π/3 the run is twice the
				// offset.
				marks.get(i).setLocation(
						new Point2D.Double(getBasePoint().getX()
								+ Math.cos(angle - Math.PI / 2) * getMarkSeparation(i)
								+ multiplier * getOffset() / Math.cos(theta)
								* Math.cos(off), getBasePoint().getY()
								- Math.sin(angle - Math.PI / 2) * getMarkSeparation(i)
								- multiplier * getOffset() / Math.cos(theta)
								* Math.sin(off)));
			}
		} else {
			angle = getAngle();
			multiplier = 1;
			if (Math.abs(angle) > Math.PI / 2) {
				angle = angle + Math.PI;
				multiplier = -1;
			}

			marks.get(0).setLocation(
					new Point2D.Double(getBasePoint().getX(), getBasePoint().getY()
							- Math.sin(getAngle()) * getOffset()));

			for (int i = 1; i < marks.size(); i++) {
				off = getOffAngle(i);
				theta = Math.abs(off - angle);
				if (theta > Math.PI) {
					theta = Math.PI * 2 - theta;
				}
				marks.get(i).setLocation(
						new Point2D.Double(getBasePoint().getX()
								+ Math.cos(angle - Math.PI / 2) * getMarkSeparation(i)
								+ multiplier * getOffset() / Math.cos(theta)
								* Math.cos(off), getBasePoint().getY()
								- Math.sin(angle - Math.PI / 2) * getMarkSeparation(i)
								- multiplier * getOffset() / Math.cos(theta)
								* Math.sin(off)));
			}
		}
	}

	/**
	 * The deltas are ignored, and positions are rebuilt from the dependency.
	 */
	public void translate(double deltaX, double deltaY) {
		update();
	}

	public boolean finishCreation() {
		return true;
	}

	public boolean contains(Point2D.Double p) {
		ArrayList<Line2D.Double> theseSegments = constructSegments();
		boolean result = false;
		for (Line2D.Double l : theseSegments) {
			// The touch band is thickness plus 3 pixels around each arm.
			if (l.ptSegDist(p) <= thickness + 3) {
				result = true;
			}
		}
		return result;
	}

	public boolean highlightContains(Point2D.Double p) {
		ArrayList<Line2D.Double> theseSegments = constructSegments();
		for (Line2D.Double l : theseSegments) {
			if (l.ptSegDist(p) <= highlightThickness) {
				return true;
			}
		}
		return false;
	}

	public boolean intersects(Rectangle2D.Double rectangle) {
		ArrayList<Line2D.Double> theseSegments = constructSegments();
		for (Line2D.Double l : theseSegments) {
			if (l.intersects(rectangle)) {
				return true;
			}
		}
		return false;
	}

	public void updateMobility() {

	}

	/**
	 * Recomputes marks and visibility exactly as move does, then lets the parent class finish its
	 * update.
	 */
	public void update() {
		updateMarks();
		double epsilon = Math.min(Math.min(Math.min(Math.abs(Math.cos(getAngle())), 1
				- Math.abs(Math.cos(getAngle()))), Math.min(Math.abs(Math
				.sin(getAngle())), 1 - Math.abs(Math.sin(getAngle())))), Math.min(Math
				.min(Math.abs(Math.cos(getOffAngle())), 1 - Math.abs(Math
						.cos(getOffAngle()))), Math.min(Math.abs(Math
						.sin(getOffAngle())), 1 - Math.abs(Math.sin(getOffAngle())))))
				/ 10;
		if (epsilon == 0) {
			epsilon = .0005;
		}
		visible = Math.abs(Math.cos(getAngle()) - Math.cos(getOffAngle())) < epsilon
				&& Math.abs(Math.sin(getAngle()) - Math.sin(getOffAngle())) < epsilon
				|| Math.abs(Math.cos(getAngle()) + Math.cos(getOffAngle())) < epsilon
				&& Math.abs(Math.sin(getAngle()) + Math.sin(getOffAngle())) < epsilon;
		super.update();
	}

	public static String creationHelp() {
		String s = "";
		s += "Multiple lines (parallel if you want it to look right)\n";
		return s;
	}

	/**
	 * Two arms per mark, each markSize long and turned markAngle to either side of the reversed
	 * middle direction, so each mark is a chevron whose tip points along the middle line.
	 */
	private ArrayList<Line2D.Double> constructSegments() {
		ArrayList<Line2D.Double> lines = new ArrayList<Line2D.Double>();
		double angle = getAngle();
		angle += Math.PI;

		for (GeoPoint p : marks) {
			lines.add(new Line2D.Double(p.getX(), p.getY(), p.getX() + Math.cos(angle
					+ markAngle) * markSize, p.getY() - Math.sin(angle + markAngle)
					* markSize));
			lines.add(new Line2D.Double(p.getX(), p.getY(), p.getX() + Math.cos(angle
					- markAngle) * markSize, p.getY() - Math.sin(angle - markAngle)
					* markSize));
		}
		return lines;
	}
}
