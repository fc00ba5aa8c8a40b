package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * Circle element whose shape comes from a dependency on either a center and edge point or three
 * points. The Ellipse2D frame is a cache that update() refreshes from that dependency.
 */
public class GeoCircle extends GeoElement implements GeoShadedElement
{
	private CircularDependency reliesOn;

	// the circle
	private Ellipse2D circle;

	static final int SelectionPriority = 2;

	// counter handed out by getNextCount
	private static int count = 0;

	private Color shadedColor;

	private boolean shaded;

	private static Color defaultShadedColor = Color.PINK;

	private int shadeDepth;

	private boolean dashed;

	public GeoCircle(GeoPoint center, GeoPoint edge, GeoDiagram theGD)
	{
		super(theGD);

		shadeDepth = 1;
		dashed = false;

		// setup circular dependency
		reliesOn = new TwoPointDependency(center, edge, this);
		// The base class keeps its own reference to the dependency. Both fields must always point
		// to the same object, so finishCreation reassigns them together.
		super.reliesOn = (Dependency) reliesOn;
		center.addToDefines((Dependency) reliesOn);
		edge.addToDefines((Dependency) reliesOn);

		shaded = false;
		shadedColor = defaultShadedColor;

		// setup object
		circle = new Ellipse2D.Double();
		// The new Ellipse2D is empty, so update() must set its frame before the first paint.
		update();

		paint(parentDiagram.getGraphics());
	}

	public GeoCircle(GeoPoint center, GeoPoint edge, GeoDiagram theGD, GeoCircle superElement)
	{
		super(theGD);

		shadeDepth = 1;
		dashed = false;

		// setup circular dependency
		reliesOn = new TwoPointDependency(center, edge, this);
		super.reliesOn = (Dependency) reliesOn;
		center.addToDefines((Dependency) reliesOn);
		edge.addToDefines((Dependency) reliesOn);

		shaded = false;
		shadedColor = defaultShadedColor;

		// note that it's a subelement
		isSubelement = true;

		// copy super element's values
		setColor(superElement.getColor());
		setThickness(superElement.getThickness());
		setDashed(superElement.isDashed());
		setHighlightColor(superElement.getHighlightColor());
		setHighlightThickness(superElement.getHighlightThickness());
		setHighlightOffset(superElement.getHighlightOffset());
		setCanBeStudentSelected(true);

		// require a link to super element
		this.superElement = superElement;

		// setup object
		circle = new Ellipse2D.Double();
		update();

		paint(parentDiagram.getGraphics());
	}

	public GeoCircle(GeoPoint p1, GeoPoint p2, GeoPoint p3, GeoDiagram theGD)
	{
		super(theGD);

		shadeDepth = 1;
		dashed = false;

		// setup threePoint dependency
		reliesOn = new ThreePointDependency(p1, p2, p3, this);
		super.reliesOn = (Dependency) reliesOn;
		p1.addToDefines((Dependency) reliesOn);
		p2.addToDefines((Dependency) reliesOn);
		p3.addToDefines((Dependency) reliesOn);

		shaded = false;
		shadedColor = defaultShadedColor;

		// setup object
		circle = new Ellipse2D.Double();
		update();

		paint(parentDiagram.getGraphics());
	}

	public GeoCircle(GeoPoint p1, GeoPoint p2, GeoPoint p3, GeoDiagram theGD, GeoCircle superElement)
	{
		super(theGD);

		shadeDepth = 1;
		dashed = false;

		// setup threePoint dependency
		reliesOn = new ThreePointDependency(p1, p2, p3, this);
		super.reliesOn = (Dependency) reliesOn;
		p1.addToDefines((Dependency) reliesOn);
		p2.addToDefines((Dependency) reliesOn);
		p3.addToDefines((Dependency) reliesOn);

		shaded = false;
		shadedColor = defaultShadedColor;

		// note that it's a subelement
		isSubelement = true;

		// copy super element's values
		setColor(superElement.getColor());
		setThickness(superElement.getThickness());
		setDashed(superElement.isDashed());
		setHighlightColor(superElement.getHighlightColor());
		setHighlightThickness(superElement.getHighlightThickness());
		setHighlightOffset(superElement.getHighlightOffset());
		setCanBeStudentSelected(true);

		// require a link to super element
		this.superElement = superElement;

		// setup object
		circle = new Ellipse2D.Double();
		update();

		paint(parentDiagram.getGraphics());
	}

	public GeoPoint getCenter()
	{
		return reliesOn.getCenter();
	}

	public GeoPoint getEdgePoint()
	{
		return reliesOn.getEdge();
	}

	public double getRadius()
	{
		return reliesOn.getRadius();
	}

	public int getSelectionPriority()
	{
		// in these selection modes the priority is the circumference
		if (parentDiagram.editorMode == GeoDiagram.SELECTION
				&& (parentDiagram.selectionMode == GeoDiagram.SEL_MULT_CLICK || parentDiagram.selectionMode == GeoDiagram.SEL_PART_CLICK))
		{
			// The priority is the circumference rounded to an int. For example, radius 10 gives
			// 62.83, which becomes 63, so larger circles get larger values.
			return new Long(Math.round(2 * Math.PI * getRadius())).intValue();
		}
		// default selection priority
		else
		{
			return SelectionPriority;
		}
	}

	public String getType()
	{
		return "geo_circle";
	}

	public GeoPoint getPointClosestTo(GeoPoint p)
	{
		double angle = getCenter().angleFrom(p);
		// The y term is subtracted because screen y grows downward while the angle is taken with
		// up as positive.
		return new GeoPoint(getCenter().getX() + Math.cos(angle) * getRadius(), getCenter().getY() - Math.sin(angle) * getRadius());
	}

	protected int getNextCount()
	{
		// The counter is static, so it is shared by every GeoCircle. Post-increment hands out 0
		// first.
		return count++;
	}

	public Point2D.Double calcCenter()
	{
		return getCenter().getLocation();
	}

	public int getShadeDepth()
	{
		return shadeDepth;
	}

	public void setShadeDepth(int shadeDepth)
	{
		this.shadeDepth = shadeDepth;
	}

	public boolean isDashed()
	{
		return dashed;
	}

	public void setDashed(boolean dashed)
	{
		this.dashed = dashed;
	}

	public void paint(Graphics g)
	{
		// don't draw if not visible
		if (!visible)
		{
			return;
		}

		Graphics2D g2 = (Graphics2D) g;

		// draw object highlight if there is one
		if (willHaveHighlight())
		{
			setHighlightDrawColor(g);
			g2.setStroke(new BasicStroke(thickness + highlightThickness));
			// The highlight ring is grown by highlightOffset on every side. For example, radius 10
			// with offset 3 gives a 26-wide frame starting 3 up and 3 left.
			g2.draw(new Ellipse2D.Double(circle.getX() - highlightOffset, circle.getY() - highlightOffset, circle.getWidth() + 2 * highlightOffset, circle
					.getHeight()
					+ 2 * highlightOffset));
		}

		// draw selected "highlight" if object is currently selected
		if (parentDiagram.isSelected(this))
		{
			setSelectedDrawColor(g);
			// The selection ring is drawn 3 wider than the circle's own line.
			g2.setStroke(new BasicStroke(thickness + Math.round(3.0)));
			g2.draw(circle);
		}

		// draw circle
		setDrawColor(g);
		if (dashed)
		{
			g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0f, new float[] { 8.0f, 4.0f }, 0.0f));
		}
		else
		{
			g2.setStroke(new BasicStroke(thickness));
		}

		// only draw if element is not a subelement, is selected, or is student highlighted
		if (!isSubelement || parentDiagram.isSelected(this) || studentHighlighted)
		{
			g2.draw(circle);
		}

	} // end paint

	public void drawShade(Graphics g)
	{
		g.setColor(shadedColor);
		((Graphics2D) g).fill(circle);
	}

	public void move(double deltaX, double deltaY)
	{
		// Only the cached frame moves. The next update() rebuilds it from the points, so moving
		// the points is what makes a move last.
		circle.setFrame(circle.getX() + deltaX, circle.getY() + deltaY, circle.getWidth(), circle.getHeight());
	}

	public void update()
	{
		double radius = getRadius();
		// The frame is the bounding square of center plus or minus radius.
		circle.setFrame(getCenter().getX() - radius, getCenter().getY() - radius, radius * 2, radius * 2);

		super.update();
	}

	public boolean contains(Point2D.Double p)
	{
		double distance = getCenter().getLocation().distance(p);

		// test if point is on circle, and not in it
		return distance <= (getRadius() + thickness + 3) && distance >= (getRadius() - thickness - 3);
	}

	public boolean highlightContains(Point2D.Double p)
	{
		double distance = getCenter().getLocation().distance(p);

		// test if point is on circle, and not in it
		return distance <= (getRadius() + highlightOffset + highlightThickness) && distance >= (getRadius() + highlightOffset - highlightThickness);
	}

	public boolean finishCreation()
	{
		// only adjust edge if edge is a point
		// in creating, only edge point is not final because
		// center point has not yet been chosen, and the edge
		// cannot depend on it
		GeoPoint edge;
		// If the point at the edge location is a different point, and not the center, the circle
		// is rebound to it and the temporary edge is removed. Rebinding to the center is refused
		// because it would give a zero radius.
		if ((edge = parentDiagram.getOrCreatePointAt(getEdgePoint().getLocation())) != getEdgePoint() && edge != getCenter())
		{
			parentDiagram.removeElement(getEdgePoint());
			// check to see if a label is there
			if (parentDiagram.getPointLabelMode())
			{
				// With point labels on, the first label element tied to the temporary edge through
				// an AreaOfDependency is removed as well.
				Iterator iter = getEdgePoint().translates.iterator();
				while (iter.hasNext())
				{
					Object o = iter.next();
					if (o instanceof AreaOfDependency)
					{
						Dependency dependency = (Dependency) o;
						parentDiagram.removeElement(dependency.dependent);
						break;
					}
				}
			}

			// The old dependency is detached from the center before the new one is registered, so
			// the center does not keep updating a dead dependency.
			getCenter().defines.remove(reliesOn);
			reliesOn = new TwoPointDependency(getCenter(), edge, this);
			super.reliesOn = (Dependency) reliesOn;
			getCenter().defines.add(reliesOn);
			edge.defines.add(reliesOn);
			parentDiagram.deselectAll();
			parentDiagram.select(edge, edge.getLocation());
		}

		// The selection finishes as the circle plus its current edge and center. The edge may have
		// just been replaced.
		parentDiagram.deselectAll();
		parentDiagram.addToSelected(this);
		parentDiagram.addToSelected(this.getEdgePoint());
		parentDiagram.addToSelected(this.getCenter());
		setColor(defaultColor);
		parentDiagram.repaint();
		// Mobility is computed last because it depends on the final edge point.
		updateMobility();

		return true;
	}// end finishCreation

	public boolean intersects(Rectangle2D.Double rect)
	{
		// The ellipse path is a moveto followed by cubic segments and a close. The identity
		// transform leaves the coordinates unchanged.
		PathIterator ePathIt = circle.getPathIterator(new AffineTransform());

		// segment data and last location for subdividing a cubic elipse segment
		double segment[] = new double[6];
		double lastLoc[] = new double[2];

		// get first moveto
		ePathIt.currentSegment(segment);

		// copy starting location
		lastLoc[0] = segment[0];
		lastLoc[1] = segment[1];

		ePathIt.next();
		// loop over cubic segments of path
		while (!ePathIt.isDone() && ePathIt.currentSegment(segment) != PathIterator.SEG_CLOSE)
		{
			// test the cubic segment against the rectangle
			if (new CubicCurve2D.Double(lastLoc[0], lastLoc[1], segment[0], segment[1], segment[2], segment[3], segment[4], segment[5]).intersects(rect))
			{
				// make sure rectangle is not contained in elipse
				return !circle.contains(rect);
			}
			// copy the point at the end of this segment
			lastLoc[0] = segment[4];
			lastLoc[1] = segment[5];

			// get next segment
			ePathIt.next();
		}
		return false;
	}

	public void updateMobility()
	{
		// The class comparison is exact, so subclasses fall through to the other branches. An
		// angle-constrained edge allows movement only when its other point is this circle's
		// center.
		if (getEdgePoint().getDependency().getClass() == PointLinearAngleDependency.class)
		{
			moveable = !getEdgePoint().isLocked() && !getCenter().isLocked() && getEdgePoint().isMoveable() && getCenter().isMoveable()
					&& ((PointLinearAngleDependency) getEdgePoint().getDependency()).getOther() == getCenter();
		}
		else if (getCenter().getDependency().getClass() == PointLinearAngleDependency.class)
		{
			// A center constrained by angle always makes the circle immovable.
			moveable = false;
		}
		else
		{
			moveable = !getEdgePoint().isLocked() && !getCenter().isLocked() && getEdgePoint().isMoveable() && getEdgePoint().isFree()
					&& getCenter().isMoveable() && getCenter().isFree();
		}
	}

	public static String creationHelp()
	{
		String help = "";
		help += "Two points\n";
		help += "Three points\n";
		return help;
	}

	public boolean getShaded()
	{
		return shaded;
	}

	public void setShaded(boolean shaded)
	{
		this.shaded = shaded;
	}

	public Color getShadedColor()
	{
		// A null set through setShadedColor falls back to the default here.
		if (shadedColor == null) shadedColor = defaultShadedColor;
		return shadedColor;
	}

	public void setShadedColor(Color shadedColor)
	{
		this.shadedColor = shadedColor;
	}

}
