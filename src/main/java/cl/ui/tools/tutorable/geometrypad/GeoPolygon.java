package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Represents a 2D Shape in the GeometryDiagram Can be filled or not filled
 */
public class GeoPolygon extends GeoElement implements GeoShadedElement {

    /**
     * Rebuilt from the vertices by updatePolygon; move shifts it without touching the vertices.
     */
    protected GeneralPath polygon;
    protected boolean shaded;
    protected static final int SelectionPriority = 5;
    protected Color shadedColor;
    protected PolygonDependency reliesOn;
    protected static int count = 0;
    protected static final Color defaultShadeColor = Color.PINK;
    protected int shadeDepth = 1;

    public GeoPolygon(ArrayList<GeoPoint> al, GeoDiagram view) {
        super(view);
        // This class hides the inherited reliesOn with its own typed field, so both are set to the
        // same object.
        reliesOn = new MultiplePointDependency(al, this);
        super.reliesOn = (Dependency) reliesOn;

        // Registers the dependency with every vertex.
        for (GeoPoint point : al) {
            point.addToDefines((Dependency) reliesOn);
        }
        shaded = false;
        shadedColor = defaultShadeColor;
        // The path must exist before paint draws it.
        updatePolygon();
        Graphics g = parentDiagram.getGraphics();
        paint(g);
        g.dispose();
    }

    /**
     * Leaves polygon and reliesOn unset; a subclass must assign them before paint, update or any
     * query.
     */
    protected GeoPolygon(GeoDiagram view) {
        super(view);
    }

    public ArrayList<Point2D.Double> getVertices() {
        return reliesOn.getVertices();
    }

    /**
     * Draw this object with
     * @param g graphics object to paint the object with
     */
    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;

        if (willHaveHighlight()) {
            setHighlightDrawColor(g);
            g2.setStroke(new BasicStroke(thickness + highlightThickness));
            g2.draw(polygon);
        }
        if (parentDiagram.isSelected(this)) {
            setSelectedDrawColor(g);
            g2.setStroke(new BasicStroke(thickness + Math.round(3.0)));
            g2.draw(polygon);
        }
        setDrawColor(g);
        // In these modes, or when invisible is set, only the highlight and selection outlines are
        // drawn.
        if (parentDiagram.editorMode == GeoDiagram.NO_EDITING || parentDiagram.editorMode == GeoDiagram.SELECTION || invisible == true) {
            return;
        }

        Color col = g.getColor();
        // Same color at alpha 127 of 255, drawn dashed 3 on and 3 off.
        g.setColor(new Color(col.getRed(), col.getGreen(), col.getBlue(), 127));
        g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 10.0f, new float[]{3.0f, 3.0f}, 0.0f));
        g2.draw(polygon);
    }

    public void drawShade(Graphics g) {
        g.setColor(shadedColor);
        ((Graphics2D) g).fill(polygon);
    }

    /**
     * Move this polygon the distance of
     * @param x The x coordinate to add to each point on the polygon
     * @param y The y coordinate to add to each point on the polygon
     */
    public void move(double x, double y) {
        Point2D.Double p = getVertices().get(0);
        PathIterator path = polygon.getPathIterator(new AffineTransform());
        float[] placeholder = new float[6];
        GeneralPath p2 = new GeneralPath();
        //Iterator through points on original shape
        path.currentSegment(placeholder);
        p2.moveTo(new Float(placeholder[0] + x).floatValue(), new Float(placeholder[1] + y).floatValue());//set the starting point
        path.next();
        while (!path.isDone()) {
            path.currentSegment(placeholder);
            p2.lineTo(new Float(placeholder[0] + x).floatValue(), new Float(placeholder[1] + y).floatValue());
            path.next();
        }
        polygon = p2;
    }

    /**
     * Easy method Could be implemented to have all the points already in a
     * final state
     */
    public boolean finishCreation() {
        return true;
    }

    /**
     * Return the selection priority for the polygon
     * @return the selection priority
     */
    public int getSelectionPriority() {
        return SelectionPriority;
    }

    /**
     * 
     * @return The type of this polygon
     */
    public String getType() {
        return "geo_polygon";
    }

    /**
     * Finds a point closest to the target
     * @param target Point to find the closest point on the polygon
     * @return the closest point found
     */
    public GeoPoint getPointClosestTo(GeoPoint target) {
        // A target inside the filled shape is returned as the same object.
        if (contains(target.getLocation())) {
            return target;
        }
        // Keyed by distance to the target; an equal distance replaces the earlier entry.
        TreeMap hm = new TreeMap();
        for (int i = 0; i < getVertices().size(); i++) {
            Point2D.Double p0 = getVertices().get(i);
            // The modulo wraps the last vertex to the first, so the closing edge is included.
            Point2D.Double p1 = getVertices().get((i + 1) % getVertices().size());
            double x0 = p0.getX();
            double x1 = target.getX();
            double y0 = p0.getY();
            double y1 = target.getY();
            double linearSlope = (p1.getY() - y0) / (p1.getX() - x0);
            double perpendicularSlope = -1 / linearSlope;
            double x, y;
            if (x0 == p1.getX()) {
                x = x0;
                y = perpendicularSlope * (x - x1) + y1;
            } else if (linearSlope == 0) {
                x = x1;
                y = linearSlope * (x - x0) + y0;
            } else {
                if (y0 == y1) {
                    y0 = p1.getY();
                    x0 = p1.getX();
                }
                if (y0 == y1) {
                    x = target.getX();
                    y = target.getY();
                } else {
                    x = ((linearSlope * x0) - (perpendicularSlope * x1) - (y0 - y1)) / (linearSlope - perpendicularSlope);
                    y = linearSlope * (x - x0) + y0;
                }
            }
            GeoPoint tempPoint = new GeoPoint(x, y);
            // The foot lies off the edge when the two distances sum to more than the edge length,
            // allowing 1e-6 for rounding. Example: edge (0,0)-(10,0) with foot (12,0) gives 12 + 2
            // > 10, so the nearer vertex is used.
            if (tempPoint.getLocation().distance(p0) + tempPoint.getLocation().distance(p1) > p0.distance(p1) + 1e-6) {
                if (tempPoint.getLocation().distance(p0) < tempPoint.getLocation().distance(p1)) {
                    hm.put(new Double(target.getLocation().distance(p0.x, p0.y)), new GeoPoint(p0.x, p0.y));
                } else {
                    hm.put(new Double(target.getLocation().distance(p1.x, p1.y)), new GeoPoint(p1.x, p1.y));
                }
            } else {
                hm.put(tempPoint.distanceFrom(target), tempPoint);
            }
        }
        // Smallest key wins; with no vertices the map is empty and firstKey throws
        // NoSuchElementException.
        return (GeoPoint) hm.get(hm.firstKey());
    }

    /**
     * 
     * @return The next value of the polygon counter
     */
    protected int getNextCount() {
        return count++;
    }

    /**
     * 
     * @return The Center of this object on the screen
     */
    public Point2D.Double calcCenter() {
        // Plain average of the vertices, not the area centroid; the square (0,0), (10,0), (10,10),
        // (0,10) gives (5,5).
        double newX = 0;
        double newY = 0;
        for (Point2D.Double point : getVertices()) {
            newX += point.getX();
            newY += point.getY();
        }
        return new Point2D.Double(newX / getVertices().size(),
                newY / getVertices().size());
    }

    /**
     * True if the polygon contains the target
     * @param target Point2D.Double on the diagram
     * @return True if the polygon contains target false otherwise
     */
    public boolean contains(Point2D.Double target) {
        return polygon.contains(target);
    }

    public boolean highlightContains(Point2D.Double target) {
        // A polygon never reports a hit for highlighting.
        return false;
    }

    /**
     * True if the polygon intersects the rectangle
     * @param target A rectangle on the diagram
     * @return True if the polygon intersects target false otherwise
     */
    public boolean intersects(Rectangle2D.Double target) {
        return polygon.intersects(target);
    }

    public void updateMobility() {
        moveable = ((Dependency) reliesOn).isMoveable();
        for (GeoPoint p : reliesOn.getPoints()) {
            // Any vertex constrained by an angle to a point outside this polygon makes the whole
            // polygon immovable.
            if (p.getDependency() instanceof PointLinearAngleDependency
                    && !reliesOn.getPoints().contains(((PointLinearAngleDependency) p.getDependency()).getOther())) {
                moveable = false;
                break;
            }
        }
    }

    public int getShadeDepth() {
        return shadeDepth;
    }

    public void setShadeDepth(int shadeDepth) {
        this.shadeDepth = shadeDepth;
    }

    /**
     * Update the positions of the vertices
     */
    public void update() {
        // The path is rebuilt before super.update() so later steps see the new outline.
        updatePolygon();
        super.update();
    }

    protected void updatePolygon() {
        ArrayList points = getVertices();
        // Needs at least one vertex, otherwise get(0) throws.
        Point2D.Double first = (Point2D.Double) points.get(0);
        polygon = new GeneralPath();
        polygon.moveTo(new Double(first.x).floatValue(), new Double(first.y).floatValue());
        for (int i = 1; i < points.size(); i++) {
            polygon.lineTo(new Double(((Point2D.Double) points.get(i)).x).floatValue(), new Double(((Point2D.Double) points.get(i)).y).floatValue());
        }
        // The outline is closed by a final lineTo back to the first vertex instead of closePath,
        // which keeps every segment after the first a lineTo for move.
        polygon.lineTo(new Double(first.x).floatValue(), new Double(first.y).floatValue());
    }

    /**
     * 
     * @return True if this polygon is shaded, false otherwise
     */
    public boolean getShaded() {
        return shaded;
    }

    /**
     * 
     * @param b True to shade the polygon, false otherwise
     */
    public void setShaded(boolean b) {
        shaded = b;
    }

    /**
     * 
     * @return The color of the shading
     */
    public Color getShadedColor() {
        return shadedColor;
    }

    /**
     * 
     * @param c The new shaded color
     */
    public void setShadedColor(Color c) {
        shadedColor = c;
    }

    /**
     * 
     * @return The help for the polygon creation
     */
    public static String creationHelp() {
        String str = "";
        str += "Any number of points\n";
        return str;
    }
}
