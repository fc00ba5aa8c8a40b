package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * A GeoSegment represents a line segment drawn in the parent diagram.
 */
public class GeoSegment extends GeoElement implements GeoLinear
{

	private SegmentDependency reliesOn;

	private Line2D.Double line;

	private static int count = 0;

	private boolean dashed;

	/**
	 * Drawing constructor for a GeoSegment.
	 */
	public GeoSegment(GeoPoint point1, GeoPoint point2, GeoDiagram parent)
	{
		super(parent);
		// This field shadows the superclass field; both must always refer to the same dependency.
		this.reliesOn = new TwoPointDependency(point1, point2, this);
		super.reliesOn = (Dependency) reliesOn;
		// Registering with both endpoints lets a moved point update this segment.
		point1.addToDefines((Dependency) reliesOn);
		point2.addToDefines((Dependency) reliesOn);
		// The line must exist before update(), which writes the endpoints into it.
		line = new Line2D.Double();
		update();
		if (!parentDiagram.isInTutor())
			parentDiagram.repaint();
	}

	/**
	 * Copying constructor for a segment (note that the position of this segment
	 * matters: it is not merely a transformation of another thing). This is not
	 * built to be able to selectively copy only parts of segments.
	 */
	public GeoSegment(GeoPoint point1, GeoPoint point2, GeoDiagram parent, GeoLinear original)
	{
		super(parent);
		this.reliesOn = new TwoPointDependency(point1, point2, this);
		super.reliesOn = (Dependency) reliesOn;
		point1.addToDefines((Dependency) reliesOn);
		point2.addToDefines((Dependency) reliesOn);
		GeoElement element = (GeoElement) original;
		// A copy is a subelement of the original, which paint only draws while selected or student
		// highlighted.
		isSubelement = true;
		setColor(element.getColor());
		setThickness(element.getThickness());
		setDashed(original.isDashed());
		setHighlightColor(element.getHighlightColor());
		setHighlightThickness(element.getHighlightThickness());
		setHighlightOffset(element.getHighlightOffset());
		setCanBeStudentSelected(true);
		superElement = (GeoElement) original;
		line = new Line2D.Double();
		update();
		if (!parentDiagram.isInTutor())
			parentDiagram.repaint();
	}

	/**
	 * Sets the length of the GeoSegment, changes one of the segment's endpoints
	 * in the process. Does not affect the angle.
	 */
	public void setLength(double d)
	{
		reliesOn.setLength(d);
	}

	/**
	 * Returns the angle of the segment.
	 */
	public double getAngle()
	{
		return reliesOn.getAngle();
	}

	/**
	 * Returns the slope of this segment.
	 */
	public double getSlope()
	{
		return reliesOn.getSlope();
	}

	/**
	 * Returns this GeoSegment's second defining GeoPoint.
	 */
	public GeoPoint getPoint2()
	{
		return reliesOn.getPoint2();
	}

	/**
	 * Returns this GeoSegment's first defining GeoPoint.
	 */
	public GeoPoint getPoint1()
	{
		return reliesOn.getPoint1();
	}

	/**
	 * Used to prioritize selecting this GeoSegment over other GeoElements. For
	 * the shortest line mode, this method will create the line's selection
	 * priority to be the length of the GeoSegment.
	 */
	public int getSelectionPriority()
	{
		// In multi-click and part-click selection, priority is the rounded length, so a segment of
		// length 12.6 gets 13.
		if (parentDiagram.editorMode == GeoDiagram.SELECTION
				&& (parentDiagram.selectionMode == GeoDiagram.SEL_MULT_CLICK || parentDiagram.selectionMode == GeoDiagram.SEL_PART_CLICK))
			return new Long(Math.round(getPoint1().distanceFrom(getPoint2()))).intValue();
		else
			return SelectionPriority;
	}

	/**
	 * Returns a String representing the type of this GeoElement.
	 */
	public String getType()
	{
		return "geo_segment";
	}

	/**
	 * Returns an instance of the GeoPoint of this GeoSegment closest to the
	 * parameter GeoPoint.
	 */
	public GeoPoint getPointClosestTo(GeoPoint point)
	{
		double x1, x2, y1, y2;
		x1 = getPoint1().getX();
		x2 = point.getX();
		y1 = getPoint1().getY();
		y2 = point.getY();
		// The segment's slope is negated here, and otherSlope is its negative reciprocal
		// (thisSlope * otherSlope == -1), giving the perpendicular through the query point.
		double thisSlope = -getSlope();
		double otherSlope = 1 / getSlope();
		// uses conjoined point-slope formulas.
		// (y-y1)=m1(x-x1)
		// (y-y2)=m2(x-x2)
		// solve in terms of y
		// (y-y1)=m1(x-x1)
		// y=m2(x-x2)+y2
		// m2(x-x2)+y2-y1=m1(x-x1)
		// m2x-m2x2+y2-y1=m1x-m1x1
		// (-m2x2+y2-y1+m1x1)/(m1-m2)=x
		double resultantX, resultantY;
		// A vertical segment has no finite slope, so the foot of the perpendicular takes the
		// segment's x directly.
		if (x1 == getPoint2().getX())
		{
			resultantX = x1;
			resultantY = otherSlope * (resultantX - x2) + y2;
		}
		else if (thisSlope == 0)
		{
			resultantX = x2;
			resultantY = thisSlope * (resultantX - x1) + y1;
		}
		else
		{
			// When the query point shares point1's height, point2 is used as the anchor on the
			// segment instead.
			if(y1 == y2){
				y1 = getPoint2().getY();
				x1 = getPoint2().getX();
			}
			// The query point shares the height of both anchors, so it is returned as its own
			// foot.
			if(y1 == y2){
				resultantX = point.getX();
				resultantY = point.getY();
			}else{
				resultantX = (thisSlope * x1 - otherSlope * x2 - (y1 - y2)) / (thisSlope - otherSlope);
				resultantY = thisSlope * (resultantX - x1) + y1;
			}
		}
		GeoPoint result = new GeoPoint(resultantX, resultantY);
		// A foot outside the hit tolerance of the segment snaps to the nearer endpoint.
		if (!this.contains(result.getLocation()))
		{
			if (result.distanceFrom(getPoint1()) < result.distanceFrom(getPoint2()))
				return getPoint1();
			return getPoint2();
		}
		// A foot landing on an endpoint returns that existing GeoPoint instead of a new one.
		if (this.getPoint1().contains(result.getLocation()))
		{
			return getPoint1();
		}
		else if (this.getPoint2().contains(result.getLocation()))
		{
			return getPoint2();
		}
		return result;
	}

	/**
	 * Returns the number of GeoSegments instantiated before this one.
	 */
	protected int getNextCount()
	{
		// Post-increment returns the value before counting; the counter is static and shared by
		// all segments, and finishCreation takes it back when the segment is discarded.
		return count++;
	}

	/**
	 * Sets the dependency on which this GeoSegment relies.
	 */
	public void setSegmentDependency(SegmentDependency reliesOn)
	{
		this.reliesOn = reliesOn;
	}

	/**
	 * Calculates and returns the midpoint of the segment.
	 */
	public Point2D.Double calcCenter()
	{
		return new Point2D.Double((getPoint1().getX() + getPoint2().getX()) / 2, (getPoint1().getY() + getPoint2().getY()) / 2);
	}

	/**
	 * Sets the angle this GeoSegment makes with the horizontal. Does not affect
	 * segment length.
	 */
	public void setAngle(double angle)
	{
		this.reliesOn.setAngle(angle);
	}

	/**
	 * Sets the slope of the segment (obviously).
	 */
	public void setSlope(double slope)
	{
		this.reliesOn.setSlope(slope);
	}

	/**
	 * Returns true if this GeoSegment makes a fixed angle with another
	 * GeoSegment.
	 */
	public boolean isAngled()
	{
		return getPoint1().getDependency().getClass() == PointLinearAngleDependency.class && ((PointLinearAngleDependency) getPoint1().getDependency()).getOther() == getPoint2();
	}

	/**
	 * Returns true if this GeoSegment's second point relies on a directed
	 * linear angle dependency.
	 */
	public boolean isDirectedAngled()
	{
		return getPoint2().getDependency().getClass() == DirectedLinearAngleDependency.class;
	}

	/**
	 * Returns true if this GeoSegment is drawn dashed instead of solid
	 */
	public boolean isDashed()
	{
		return this.dashed;
	}

	/**
	 * Sets this GeoSegment to be drawn dashed or not on the GeoPad
	 */
	public void setDashed(boolean truth)
	{
		this.dashed = truth;
	}

	/**
	 * Paints this GeoSegment onto the canvas.
	 */
	public void paint(Graphics g)
	{
		if (!visible)
			return;
		Graphics2D g2 = (Graphics2D) g;
		double angle;
		if (this.willHaveHighlight())
		{
			setHighlightDrawColor(g);
			g2.setStroke(new BasicStroke(thickness + this.highlightThickness));
			Line2D.Double highlightLine = new Line2D.Double(line.getP1(), line.getP2());
			// atan returns a value in (-PI/2, PI/2); subtracting PI/2 gives a normal, so the
			// highlight shifts to the same side whichever endpoint comes first. Horizontal: shift
			// (0, -offset); vertical: shift (offset, 0).
			if (highlightLine.x1 == highlightLine.x2)
			{
				angle = Math.PI / 2;
			}
			else
			{
				angle = Math.atan((highlightLine.y2 - highlightLine.y1) / (highlightLine.x2 - highlightLine.x1));
			}
			angle -= Math.PI / 2;
			highlightLine.x1 += this.highlightOffset * Math.cos(angle);
			highlightLine.x2 += this.highlightOffset * Math.cos(angle);
			highlightLine.y1 += this.highlightOffset * Math.sin(angle);
			highlightLine.y2 += this.highlightOffset * Math.sin(angle);
			g2.draw(highlightLine);
		}
		if (parentDiagram.isSelected(this))
		{
			setSelectedDrawColor(g);
			// A wider stroke drawn under the segment forms the selection outline.
			g2.setStroke(new BasicStroke(thickness + Math.round(3.0)));
			g2.draw(line);
		}
		setDrawColor(g);
		if (dashed)
		{
			// Dash pattern of 8 units drawn, 4 skipped.
			g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10, new float[]
			{ 8.0f, 4.0f }, 0.0f));
		}
		else
			g2.setStroke(new BasicStroke(thickness));
		// The stroke is already set before this return, so it stays on the Graphics for the next
		// drawer.
		if(isSubelement && (!parentDiagram.isSelected(this) && ! studentHighlighted)){
			return;
		}
		g2.draw(line);
	}

	/**
	 * Moves this GeoSegment by offsetting its two endpoints by the parameters.
	 */
	public void move(double x, double y)
	{
		// Only the drawn line shifts; the next updateLine resets it from the endpoints.
		line.setLine(line.x1 + x, line.y1 + y, line.x2 + x, line.y2 + y);
	}

	/**
	 * Updates this GeoSegment's encompassing line, to trace its defining points.
	 */
	public void updateLine()
	{
		line.setLine(getPoint1().getX(), getPoint1().getY(), getPoint2().getX(), getPoint2().getY());
	}

	/**
	 * Re-updates this GeoSegment and any elements that depend on it.
	 */
	public void update()
	{
		updateLine();
		super.update();
	}

	/**
	 * Returns true if the parameter Point2D.Double is within the line thickness
	 * plus 3 of this line.
	 */
	public boolean contains(Point2D.Double pt)
	{
		// With thickness 2, a point up to 5 units away counts as on the segment.
		return line.ptSegDist(pt) <= thickness + 3.0;
	}

	public boolean highlightContains(Point2D.Double pt)
	{
		// Uses the same offset line as paint, with highlightThickness alone as tolerance.
		Line2D.Double highlightLine = new Line2D.Double(line.getP1(), line.getP2());
		double angle;
		if (highlightLine.x1 == highlightLine.x2)
		{
			angle = Math.PI / 2;
		}
		else
		{
			angle = Math.atan((highlightLine.y2 - highlightLine.y1) / (highlightLine.x2 - highlightLine.x1));
		}
		angle -= Math.PI / 2;
		highlightLine.x1 += this.highlightOffset * Math.cos(angle);
		highlightLine.x2 += this.highlightOffset * Math.cos(angle);
		highlightLine.y1 += this.highlightOffset * Math.sin(angle);
		highlightLine.y2 += this.highlightOffset * Math.sin(angle);
		return highlightLine.ptSegDist(pt) <= highlightThickness;
	}

	/**
	 * Performs any cleanup operations necessary to finish creating this
	 * GeoSegment (such as trimming and replacing points).
	 */
	public boolean finishCreation()
	{
		boolean createdAngle = false;
		// In angle modes this segment only picks the two linear elements at its endpoints; it and
		// its points are always removed afterwards.
		if (parentDiagram.getToolbar().getSelectedButton().equals("add_angle"))
		{
			this.count--;
			GeoLinear linear1 = parentDiagram.getLinear(this.getPoint1().getLocation());
			GeoLinear linear2 = parentDiagram.getLinear(this.getPoint2().getLocation());
			// Both endpoints must hit two distinct elements other than this one; add_angle also
			// requires the second element to be non-null.
			if (linear1 != this && linear2 != this && linear1 != linear2 && linear2 != null)
			{
				GeoAngle newAngle = new GeoAngle(linear1, linear2, this.getPoint1(), this.getPoint2(), this.parentDiagram);
				newAngle.setDistance((this.getPoint2().distanceFrom(newAngle.getCentralPoint()) + this.getPoint1().distanceFrom(newAngle.getCentralPoint())) / 2);
				newAngle.update();
				parentDiagram.addElement(newAngle);
				createdAngle = true;
			}
			parentDiagram.removeElement(this.getPoint2());
			parentDiagram.removeElement(this.getPoint1());
			parentDiagram.removeElement(this);
			parentDiagram.repaint();
		}
		else if (parentDiagram.getToolbar().getSelectedButton().equals("add_perpendicular_angle"))
		{
			this.count--;
			GeoLinear linear1 = parentDiagram.getLinear(this.getPoint1().getLocation());
			GeoLinear linear2 = parentDiagram.getLinear(this.getPoint2().getLocation());
			if (linear1 != this && linear2 != this && linear1 != linear2)
			{
				GeoPerpendicularAngle newAngle = new GeoPerpendicularAngle(linear1, linear2, this.getPoint1(), this.getPoint2(), this.parentDiagram);
				newAngle.setDistance((this.getPoint2().distanceFrom(newAngle.getCentralPoint()) + this.getPoint1().distanceFrom(newAngle.getCentralPoint())) / 2);
				newAngle.update();
				parentDiagram.addElement(newAngle);
				createdAngle = true;
			}
			parentDiagram.removeElement(this.getPoint2());
			parentDiagram.removeElement(this.getPoint1());
			parentDiagram.removeElement(this);
			parentDiagram.repaint();
		}
		else
		{
			GeoPoint testPoint = null;
			// When point2 was dropped on a different existing point, that point replaces point2.
			if ((testPoint = this.parentDiagram.getOrCreatePointAt(this.getPoint2().getLocation())) != this.getPoint2() && testPoint != this.getPoint1())
			{
				this.parentDiagram.removeElement(this.getPoint2());
				if (parentDiagram.getPointLabelMode())
				{
					// In point-label mode, the first element attached to the replaced point
					// through an AreaOfDependency is removed too.
					for (Object translated : this.getPoint2().translates)
					{
						Dependency dependency = (Dependency) translated;
						if (dependency instanceof AreaOfDependency)
						{
							parentDiagram.removeElement(dependency.dependent);
							break;
						}
					}
				}
				// The old dependency is unregistered before its replacement is built, so point1
				// never defines both.
				this.getPoint1().defines.remove(this.reliesOn);
				this.reliesOn = new TwoPointDependency(this.getPoint1(), testPoint, this);
				super.reliesOn = (Dependency) this.reliesOn;
				testPoint.defines.add(this.reliesOn);
				this.getPoint1().defines.add(this.reliesOn);
				this.parentDiagram.deselectAll();
				this.parentDiagram.select(testPoint, testPoint.getLocation());
			}
			else if (testPoint == this.getPoint1() && parentDiagram.getPolygonAdditionMode())
			{
				// need not add itself to poly.
				ArrayList<GeoElement> delete = new ArrayList<GeoElement>();
				delete.add(this.getPoint2());
				this.parentDiagram.delete(delete);
			}
			if (parentDiagram.getPolygonAdditionMode())
			{
				// This is a new segment; need not add another identical to make
				// box or other similar.
				for (Object dep : getPoint1().defines)
				{
					// Another segment already joining the same two points makes this one a
					// duplicate, and it is deleted.
					if (getPoint2().defines.contains(dep) && dep instanceof TwoPointDependency && !(((Dependency) dep).dependent == this) && ((Dependency) dep).dependent instanceof GeoSegment)
					{
						ArrayList<GeoElement> delete = new ArrayList<GeoElement>();
						delete.add(this);
						this.parentDiagram.delete(delete);
						break;
					}
				}
			}
			// When point1 is free and point2 is not, the endpoints are swapped so the constrained
			// point comes first.
			if (this.getPoint1().getDependency() instanceof NoDependency && !(this.getPoint2().getDependency() instanceof NoDependency))
			{
				this.getPoint1().defines.remove(this.reliesOn);
				this.getPoint2().defines.remove(this.reliesOn);
				this.reliesOn = new TwoPointDependency(this.getPoint2(), this.getPoint1(), this);
				super.reliesOn = (Dependency) this.reliesOn;
				this.getPoint1().defines.add(this.reliesOn);
				this.getPoint2().defines.add(this.reliesOn);
			}
			// select the new segment
			this.parentDiagram.deselectAll();
			this.parentDiagram.addToSelected(this);
			this.parentDiagram.addToSelected(this.getPoint1());
			this.parentDiagram.addToSelected(this.getPoint2());
			this.setColor(defaultColor);
			this.parentDiagram.repaint();
			this.updateMobility();
			// The normal path always returns true.
			createdAngle = true;
		}
		return createdAngle;
	}

	/**
	 * Returns true if any part of this line intersects the parameter rectangle.
	 */
	public boolean intersects(Rectangle2D.Double rect)
	{
		return this.line.intersects(rect);
	}

	public void updateMobility()
	{
		// A segment with a fixed angle is moveable only when the angle is taken relative to its
		// own point2 and neither endpoint is locked or immobile.
		if (this.getPoint1().getDependency().getClass() == PointLinearAngleDependency.class)
		{
			this.moveable = !this.getPoint1().isLocked() && !this.getPoint2().isLocked() && this.getPoint1().isMoveable() && this.getPoint2().isMoveable() && ((PointLinearAngleDependency) this.getPoint1().getDependency()).getOther() == this.getPoint2();
		}
		else if (this.getPoint2().getDependency().getClass() == PointLinearAngleDependency.class)
		{
			// A fixed angle held by point2 always pins the segment.
			this.moveable = false;
		}
		else
		{
			// Otherwise both endpoints must be unlocked, moveable and free.
			this.moveable = !this.getPoint1().isLocked() && !this.getPoint2().isLocked() && this.getPoint1().isMoveable() && this.getPoint1().isFree() && this.getPoint2().isMoveable() && this.getPoint2().isFree();
		}
	}

	/**
	 * Lists the selections that create a segment, including those for a fixed angle.
	 */
	public static String creationHelp()
	{
		String helpString = "";
		helpString += "Two points\n";
		helpString += "A circle\n";
		helpString += "\nFor a fixed angle, select:\n";
		helpString += "Any linear element\n";
		helpString += "Any linear element and a point\n";
		return helpString;
	}
}
