package cl.ui.tools.tutorable.geometrypad;

import com.thoughtworks.xstream.XStream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Static helpers of the geometry pad: geometry, names and labels, default
 * properties, and the configuration, functionality and image files.
 */
final class Utilities {

    private Utilities() {
    }

    // ---- geometry, names and labels ----

    // a point this many pixels or less from a line, circle or arc lies on it
    private static final double ON_DISTANCE = 1.0;

    // a free label this many pixels or less from an unlabeled point is attached to it
    private static final double ATTACH_DISTANCE = 50.0;

    /**
     * Returns the screen angle from the first point to the second: radians in (-pi, pi],
     * with y pointing down, so that positive angles turn clockwise on screen.
     */
    static double calcAngle(double x1, double y1, double x2, double y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    /**
     * Returns the counter-clockwise sweep about the center from p2 to p1, in [0, 2pi):
     * the measure of an arc drawn from p2 to p1.
     */
    static double calcAngleFrom(GeoPoint p1, GeoPoint p2, GeoPoint center) {
        return ccwOffset(center.getLocation(), p2.getLocation(), p1.getLocation());
    }

    /**
     * Returns where the full circles of two circles or arcs cross: none, one where they
     * touch, or two, the first clockwise and the second counter-clockwise from the line
     * joining the first center to the second. When arcs cross at only one of the two, both
     * are that one, so that a point kept at either stays where the arcs cross.
     */
    static Point2D.Double[] calcTheoreticalIntersectionPoints(GeoElement c1, GeoElement c2) {
        Point2D.Double[] points = circleIntersections(c1, c2);
        // If neither point is on both arcs, both are still returned; the contains() test of
        // calcIntersectionPoints filters drawn crossings.
        if (points.length == 2 && onArcs(points[0], c1, c2) != onArcs(points[1], c1, c2)) {
            Point2D.Double crossing = onArcs(points[0], c1, c2) ? points[0] : points[1];
            return new Point2D.Double[] {crossing, crossing};
        }
        return points;
    }

    // where the full circles of two circles or arcs cross, as calcTheoreticalIntersectionPoints orders them
    private static Point2D.Double[] circleIntersections(GeoElement c1, GeoElement c2) {
        double[] a = circleOf(c1);
        double[] b = circleOf(c2);
        if (a == null || b == null)
            return new Point2D.Double[0];
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double d = Math.hypot(dx, dy);
        // No crossings are returned for concentric circles, for zero or negative radii, for
        // circles too far apart, or for one circle inside the other. The negated form also rejects
        // NaN values.
        if (!(d > 0 && a[2] > 0 && b[2] > 0) || d > a[2] + b[2] || d < Math.abs(a[2] - b[2]))
            return new Point2D.Double[0];
        // the chord's midpoint, and the square of half its length
        double along = (a[2] * a[2] - b[2] * b[2] + d * d) / (2 * d);
        double mx = a[0] + along * dx / d;
        double my = a[1] + along * dy / d;
        double half2 = a[2] * a[2] - along * along;
        // A tolerance relative to the larger radius squared treats nearly touching circles as
        // touching, giving one point instead of two almost equal ones.
        if (half2 <= 1e-9 * Math.max(a[2], b[2]) * Math.max(a[2], b[2]))
            return new Point2D.Double[] {new Point2D.Double(mx, my)};
        double half = Math.sqrt(half2);
        return new Point2D.Double[] {new Point2D.Double(mx - half * dy / d, my + half * dx / d),
                new Point2D.Double(mx + half * dy / d, my - half * dx / d)};
    }

    /**
     * Returns where two shown lines, circles or arcs cross as they are drawn.
     */
    static Point2D.Double[] calcIntersectionPoints(GeoElement a, GeoElement b) {
        ArrayList<Point2D.Double> crossings = new ArrayList<Point2D.Double>();
        if (a != b && isShown(a) && isShown(b)) {
            Point2D.Double[] candidates;
            if (a instanceof GeoLinear && b instanceof GeoLinear)
                candidates = lineIntersection((GeoLinear) a, (GeoLinear) b);
            else if (a instanceof GeoLinear)
                candidates = lineCircleIntersections((GeoLinear) a, b);
            else if (b instanceof GeoLinear)
                candidates = lineCircleIntersections((GeoLinear) b, a);
            else
                candidates = circleIntersections(a, b);
            // Candidates come from the infinite lines and full circles; only those on both
            // elements as drawn are kept.
            for (Point2D.Double p : candidates)
                if (a.contains(p) && b.contains(p))
                    crossings.add(p);
        }
        return crossings.toArray(new Point2D.Double[0]);
    }

    /**
     * Returns the shown points lying on a line, circle or arc: those defining it, those
     * depending on it and those the automatic intersection points found on it, in that
     * order. Other elements and null have none.
     */
    static ArrayList<GeoPoint> getAllValidNonInvisiblePoints(GeoElement e) {
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        if (!(e instanceof GeoLinear || e instanceof GeoCircle || e instanceof GeoArc))
            return points;
        // The definers are copied, so adding dependents and soft points leaves the dependency's
        // list as it is.
        ArrayList candidates = new ArrayList(e.getDependency().getDefiners());
        for (Object d : e.defines)
            candidates.add(((Dependency) d).dependent);
        for (Object d : e.translates)
            candidates.add(((Dependency) d).dependent);
        candidates.addAll(e.getParentDiagram().getSoftPointsOn(e));
        for (Object candidate : candidates) {
            // A point can be a definer, a dependent and a soft point at once, so it is kept only
            // once, at its first place.
            if (!(candidate instanceof GeoPoint) || points.contains(candidate))
                continue;
            GeoPoint p = (GeoPoint) candidate;
            // Hidden points, arrow heads and points no longer in the diagram are skipped.
            if (!p.visible || p.getInvisibility() || p.isArrowHead() || !e.getParentDiagram().isElement(p))
                continue;
            // an intersection point's last location: working it out anew on parallel lines asks for these points
            Point2D.Double at = (p.getDependency() instanceof AtIntersectionDependency) ? p.getRawLocation() : p.getLocation();
            // Defining and dependent points are still tested here, as some dependents, such as
            // points at an angle or intersections, may have moved off the element.
            if (liesOn(at, e))
                points.add(p);
        }
        return points;
    }

    /**
     * Returns the shown points lying on a line (see the GeoElement form).
     */
    static ArrayList<GeoPoint> getAllValidNonInvisiblePoints(GeoLinear l) {
        return getAllValidNonInvisiblePoints((GeoElement) l);
    }

    /**
     * Returns the points of a line ordered left to right, and top to bottom on a vertical line.
     */
    static ArrayList<GeoPoint> orderPointsByLRUD(ArrayList<?> pts) {
        ArrayList<GeoPoint> ordered = copyOf(pts);
        Collections.sort(ordered, new Comparator<GeoPoint>() {
            public int compare(GeoPoint a, GeoPoint b) {
                int byX = Double.compare(a.getX(), b.getX());
                // Points with equal x, as on a vertical line, fall back to y, which grows downward
                // on screen.
                return (byX != 0) ? byX : Double.compare(a.getY(), b.getY());
            }
        });
        return ordered;
    }

    /**
     * Returns the points of a circle ordered counter-clockwise from three o'clock.
     */
    static ArrayList<GeoPoint> orderPointsByCCW(ArrayList<?> pts, Point2D.Double center) {
        // The reference point one pixel right of the center is three o'clock, so a point there
        // sorts first with offset 0.
        return sortCounterClockwise(pts, new Point2D.Double(center.x + 1, center.y), center);
    }

    /**
     * Returns the points of an arc ordered counter-clockwise from the start point.
     */
    static ArrayList<GeoPoint> orderPointsByCCW(ArrayList<?> pts, GeoPoint start, Point2D.Double center) {
        return sortCounterClockwise(pts, start.getLocation(), center);
    }

    /**
     * Whether the selection is two segments making an angle: they share one endpoint
     * and do not lie on one line.
     */
    static boolean definesAngle(ArrayList<?> sel) {
        if (sel.size() != 2 || !(sel.get(0) instanceof GeoSegment) || !(sel.get(1) instanceof GeoSegment))
            return false;
        GeoSegment s0 = (GeoSegment) sel.get(0);
        GeoSegment s1 = (GeoSegment) sel.get(1);
        GeoPoint vertex = sharedEndpoint(s0, s1);
        if (vertex == null)
            return false;
        GeoPoint far0 = otherEndpoint(s0, vertex);
        GeoPoint far1 = otherEndpoint(s1, vertex);
        double cross = (far0.getX() - vertex.getX()) * (far1.getY() - vertex.getY())
                - (far0.getY() - vertex.getY()) * (far1.getX() - vertex.getX());
        // |cross| = |a||b| sin(angle), so this asks for the sine of the angle between the segments
        // to exceed 1e-6. A zero-length segment gives 0 > 0, which is false.
        return Math.abs(cross) > 1e-6 * vertex.distanceFrom(far0) * vertex.distanceFrom(far1);
    }

    /**
     * Returns the names of the points defining an element, run together: a segment's two
     * points in the order of their names, a line's or ray's two points, an arc's endpoints,
     * a circle's center, the three points of a three-point circle, arc or angle, an angle's
     * side, vertex and other side, a polygon's vertices.
     */
    static String getPointsName(GeoElement e) {
        if (e instanceof GeoPoint)
            return e.getName();
        if (e instanceof GeoSegment) {
            // either way round, as GeoDiagram reads some sides of a triangle one way only
            String name1 = ((GeoSegment) e).getPoint1().getName();
            String name2 = ((GeoSegment) e).getPoint2().getName();
            return (name1.compareTo(name2) <= 0) ? name1 + name2 : name2 + name1;
        }
        if (e instanceof GeoLinear)
            return ((GeoLinear) e).getPoint1().getName() + ((GeoLinear) e).getPoint2().getName();
        // null fails every instanceof test above, so it reaches this check before getDependency()
        // is called on it.
        if (e == null)
            return "";
        Dependency d = e.getDependency();
        // Three-point forms are tested before the per-type forms below, which would name them by
        // endpoints or center only.
        if ((e instanceof GeoArc || e instanceof GeoCircle || e instanceof GeoAngle) && d instanceof ThreePointDependency)
            return concatPointNames(d.getDefiners(), "");
        if (e instanceof GeoArc)
            return ((GeoArc) e).getFirstEndpoint().getName() + ((GeoArc) e).getSecondEndpoint().getName();
        if (e instanceof GeoCircle)
            return ((GeoCircle) e).getCenter().getName();
        if (e instanceof GeoAngle && d instanceof AtIntersectionDependency)
            return getAngleBetweenLinesName((GeoAngle) e);
        if (d instanceof MultiplePointDependency)
            return concatPointNames(((MultiplePointDependency) d).getPoints(), "");
        if (d instanceof RegularPolygonDependency)
            return concatPointNames(((RegularPolygonDependency) d).getPoints(), "");
        return "";
    }

    /**
     * Returns the names of the points, each after the prefix, run together.
     */
    static String concatPointNames(ArrayList<?> pts, String prefix) {
        String names = "";
        for (Object p : pts)
            if (p instanceof GeoPoint)
                names += prefix + ((GeoPoint) p).getName();
        return names;
    }

    /**
     * Returns the name of a selection (see the three-argument form), not segmented.
     */
    static String getNameInterpretationOf(ArrayList<?> sel, boolean withType) {
        return getNameInterpretationOf(sel, withType, false);
    }

    /**
     * Returns the name of a selection as GeoDiagram.getElementsByPointsNameWithType reads it
     * back ("Segment AB, Arc CD", "Angle ABC", "Triangle ABC"), or without the types ("AB, CD").
     * Two segments making an angle are named as the angle and segments closing a figure as the
     * figure, unless segmented, where each element but angles is named on its own.
     */
    static String getNameInterpretationOf(ArrayList<?> sel, boolean withType, boolean segmented) {
        ArrayList<GeoElement> named = new ArrayList<GeoElement>();
        ArrayList<GeoElement> nonAngles = new ArrayList<GeoElement>();
        for (Object o : sel) {
            // Elements without a type word are left out of the name entirely.
            if (o == null || typeWord((GeoElement) o) == null)
                continue;
            named.add((GeoElement) o);
            if (!(o instanceof GeoAngle))
                nonAngles.add((GeoElement) o);
        }
        if (segmented) {
            // In segmented mode angles are dropped, and each remaining element is named on its
            // own.
            named = nonAngles;
        } else if (definesAngle(nonAngles)) {
            GeoSegment s0 = (GeoSegment) nonAngles.get(0);
            GeoSegment s1 = (GeoSegment) nonAngles.get(1);
            GeoPoint vertex = sharedEndpoint(s0, s1);
            return typed("Angle", withType) + otherEndpoint(s0, vertex).getName() + vertex.getName()
                    + otherEndpoint(s1, vertex).getName();
        } else {
            ArrayList<GeoPoint> cycle = cycleOf(named);
            if (cycle != null)
                return typed(cycle.size() == 3 ? "Triangle" : "Polygon", withType) + concatPointNames(cycle, "");
        }
        String names = "";
        for (GeoElement e : named) {
            if (names.length() > 0)
                names += ", ";
            names += typed(typeWord(e), withType) + getPointsName(e);
        }
        return names;
    }

    /**
     * Automatically names elements based on the points that define them: segment AB
     * "SegmentAB", and likewise "Line", "Ray", "Arc", "Circle", "Angle" and "Polygon".
     * Points and the other elements keep their names, as do elements whose name is taken.
     */
    static void autoNameElements(ArrayList<?> elements, GeometryPad pad) {
        // names given in this call to elements not yet in their diagram
        HashSet<String> handedOut = new HashSet<String>();
        for (Object o : elements) {
            GeoElement e = (GeoElement) o;
            String type = typeWord(e);
            String points = getPointsName(e);
            if (type == null || e instanceof GeoPoint || points.length() == 0 || (type + points).equals(e.getName()))
                continue;
            // Elements already in their diagram are always renamed. Of new elements, only the
            // first to want a given name (ignoring case) in this call gets it; Set.add returns
            // false for the rest.
            if (e.getParentDiagram().isElement(e) || handedOut.add((type + points).toLowerCase()))
                e.setName(type + points);
        }
    }

    /**
     * Returns the diagram's shown points that have no label attached.
     */
    static ArrayList<GeoPoint> getAllNonLabeledVisiblePoints(GeoDiagram d) {
        ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
        for (GeoElement e : d.getAllElements())
            if (e.getType().equals("geo_point") && e.visible && !e.getInvisibility()
                    && !((GeoPoint) e).isArrowHead() && e.getAttachedLabel() == null)
                points.add((GeoPoint) e);
        return points;
    }

    /**
     * Checks whether all of the points in this diagram are labeled, and tells which are not.
     */
    static void checkNonLabeledPoints(GeoDiagram d) {
        ArrayList<GeoPoint> points = getAllNonLabeledVisiblePoints(d);
        String message = "All points in this diagram are labeled.";
        if (points.size() > 0)
            message = "These points have no label:" + concatPointNames(points, "\n");
        JOptionPane.showMessageDialog(d, message, "Non-labeled Points", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * For points that have labels that are not attached to them, attaches the labels to the
     * points: each free label goes, where it is, to the nearest unlabeled point within
     * ATTACH_DISTANCE pixels, nearest pairs first.
     * @return a report of the labels attached and left over
     */
    static String attachLabelsToPoints(GeoDiagram d) {
        ArrayList<GeoPoint> points = getAllNonLabeledVisiblePoints(d);
        ArrayList<GeoLabel> labels = new ArrayList<GeoLabel>();
        for (GeoElement e : d.getAllElements())
            if (e.getType().equals("geo_label") && ((GeoLabel) e).isFree() && ((GeoLabel) e).getLabel().trim().length() > 0)
                labels.add((GeoLabel) e);
        if (labels.isEmpty())
            return "No unattached labels found.";
        String report = "";
        int attached = 0;
        // Each round takes the nearest remaining label and point pair within ATTACH_DISTANCE. On
        // equal distances, the later pair wins because of <=. Each round removes one label and one
        // point, so the loop ends.
        while (true) {
            GeoLabel label = null;
            GeoPoint point = null;
            double nearest = ATTACH_DISTANCE;
            for (GeoLabel l : labels)
                for (GeoPoint p : points)
                    if (l.getLocation().distance(p.getLocation()) <= nearest) {
                        nearest = l.getLocation().distance(p.getLocation());
                        label = l;
                        point = p;
                    }
            if (label == null)
                break;
            labels.remove(label);
            points.remove(point);
            Point2D.Double at = label.getLocation();
            GeoLabel attachedLabel = d.createLabel(point, label.getLabel());
            attachedLabel.setFont(label.getFont());
            attachedLabel.setColor(label.getColor());
            // The offset keeps the new label drawn exactly where the free label was.
            attachedLabel.setOffset(new Point2D.Double(at.x - point.getX(), at.y - point.getY()));
            attachedLabel.update();
            // The free label is deleted only after the attached label has copied its text, font
            // and colour.
            d.absoluteDelete(label);
            report += "Label \"" + label.getLabel() + "\" attached to point " + point.getName() + "\n";
            attached++;
        }
        for (GeoLabel l : labels)
            report += "Label \"" + l.getLabel() + "\" is near no unlabeled point\n";
        // The undo list gets an entry only when something changed.
        if (attached > 0)
            d.updateUndoList();
        d.repaint();
        return report + "Labels attached: " + attached;
    }

    /**
     * Changes the name of the points to their labels and their labels to name labels.
     * A point keeps its name and label when the label's text names another element.
     * @return a report of the points renamed and not
     */
    static String changePointLabelsToNameLabels(GeoDiagram d) {
        String report = "";
        int renamed = 0;
        for (GeoElement e : d.getAllElements()) {
            if (!e.getType().equals("geo_point") || !e.visible || e.getInvisibility())
                continue;
            GeoLabel label = e.getAttachedLabel();
            if (label == null || label instanceof GeoNameLabel || label.getLabel().trim().length() == 0)
                continue;
            String text = label.getLabel().trim();
            String old = e.getName();
            e.setName(text);
            // setName is read back, since a taken name leaves the point's name as it was.
            if (!e.getName().equals(text)) {
                report += "Point " + old + " not renamed: the name " + text + " is taken\n";
                continue;
            }
            GeoNameLabel nameLabel = new GeoNameLabel(e, d);
            d.addElement(nameLabel);
            nameLabel.setFont(label.getFont());
            nameLabel.setColor(label.getColor());
            // The offset is copied into a new point.
            nameLabel.setOffset(new Point2D.Double(label.getOffset().x, label.getOffset().y));
            nameLabel.update();
            d.absoluteDelete(label);
            report += old + " -> " + text + "\n";
            renamed++;
        }
        // Nothing was renamed or refused, so there were no labeled points to rename.
        if (renamed == 0 && report.length() == 0)
            return "No labeled points to rename.";
        if (renamed > 0)
            d.updateUndoList();
        d.repaint();
        return report + "Points renamed: " + renamed;
    }

    // the word naming an element's kind, as in "Segment AB" and "SegmentAB"; null for other kinds
    private static String typeWord(GeoElement e) {
        if (e instanceof GeoSegment)
            return "Segment";
        if (e instanceof GeoLine)
            return "Line";
        if (e instanceof GeoRay)
            return "Ray";
        if (e instanceof GeoArc)
            return "Arc";
        if (e instanceof GeoCircle)
            return "Circle";
        if (e instanceof GeoAngle)
            return "Angle";
        if (e instanceof GeoPolygon)
            return "Polygon";
        if (e instanceof GeoPoint)
            return "Point";
        return null;
    }

    private static String typed(String type, boolean withType) {
        return withType ? type + " " : "";
    }

    // the vertices of segments closing one figure, in order from the first name; else null
    private static ArrayList<GeoPoint> cycleOf(ArrayList<GeoElement> elements) {
        if (elements.size() < 3)
            return null;
        for (GeoElement e : elements)
            if (!(e instanceof GeoSegment))
                return null;
        ArrayList<GeoElement> left = new ArrayList<GeoElement>(elements);
        GeoSegment first = (GeoSegment) left.remove(0);
        ArrayList<GeoPoint> vertices = new ArrayList<GeoPoint>();
        vertices.add(first.getPoint1());
        GeoPoint current = first.getPoint2();
        // The walk follows segments from the first one's second point until it returns to its
        // first point.
        while (current != vertices.get(0)) {
            // A vertex met twice before closing means the segments do not form one simple loop.
            if (vertices.contains(current))
                return null;
            vertices.add(current);
            GeoSegment next = null;
            for (GeoElement e : left)
                if (((GeoSegment) e).getPoint1() == current || ((GeoSegment) e).getPoint2() == current) {
                    // Two unused segments at one vertex make a branch, not a single figure.
                    if (next != null)
                        return null;
                    next = (GeoSegment) e;
                }
            if (next == null)
                return null;
            left.remove(next);
            current = otherEndpoint(next, current);
        }
        // Segments left over belong to no loop through the first segment.
        if (!left.isEmpty())
            return null;
        // GeoDiagram reads a triangle's first and last sides from its first name
        int lowest = 0;
        for (int i = 1; i < vertices.size(); i++)
            if (vertices.get(i).getName().compareTo(vertices.get(lowest).getName()) < 0)
                lowest = i;
        // The loop is rotated so the alphabetically lowest name comes first; B, C, A becomes A, B,
        // C.
        Collections.rotate(vertices, -lowest);
        return vertices;
    }

    // an angle between two lines: the nearest point on its start side, the vertex (a point
    // on both lines) and the nearest point on its end side; "" when one is missing
    private static String getAngleBetweenLinesName(GeoAngle angle) {
        ArrayList<GeoPoint> onFirst = getAllValidNonInvisiblePoints((GeoLinear) angle.getDependency().getDefiners().get(0));
        ArrayList<GeoPoint> onSecond = getAllValidNonInvisiblePoints((GeoLinear) angle.getDependency().getDefiners().get(1));
        // The vertex is the first point lying on both lines, in the order of the first line's
        // points.
        ArrayList<GeoPoint> vertices = new ArrayList<GeoPoint>(onFirst);
        vertices.retainAll(onSecond);
        if (vertices.isEmpty())
            return "";
        GeoPoint vertex = vertices.get(0);
        // The start side is taken on the second line and the end side on the first line.
        GeoPoint start = nearestInDirection(onSecond, vertex, angle.getStart());
        GeoPoint end = nearestInDirection(onFirst, vertex, angle.getStart() + angle.getMeasure());
        if (start == null || end == null)
            return "";
        return start.getName() + vertex.getName() + end.getName();
    }

    // the point nearest the vertex among those lying from it towards a (counter-clockwise) angle
    private static GeoPoint nearestInDirection(ArrayList<GeoPoint> points, GeoPoint vertex, double angle) {
        GeoPoint nearest = null;
        for (GeoPoint p : points) {
            // This is the projection onto (cos, -sin), the screen direction of a counter-clockwise
            // angle. Requiring more than ON_DISTANCE excludes the vertex itself and points behind
            // it.
            double ahead = (p.getX() - vertex.getX()) * Math.cos(angle) - (p.getY() - vertex.getY()) * Math.sin(angle);
            if (ahead > ON_DISTANCE && (nearest == null || vertex.distanceFrom(p) < vertex.distanceFrom(nearest)))
                nearest = p;
        }
        return nearest;
    }

    private static GeoPoint sharedEndpoint(GeoSegment s0, GeoSegment s1) {
        if (s0.getPoint1() == s1.getPoint1() || s0.getPoint1() == s1.getPoint2())
            return s0.getPoint1();
        if (s0.getPoint2() == s1.getPoint1() || s0.getPoint2() == s1.getPoint2())
            return s0.getPoint2();
        return null;
    }

    private static GeoPoint otherEndpoint(GeoSegment s, GeoPoint end) {
        return (s.getPoint1() == end) ? s.getPoint2() : s.getPoint1();
    }

    // whether a location on the circles of two circles or arcs lies on the drawn part of each arc
    private static boolean onArcs(Point2D.Double at, GeoElement c1, GeoElement c2) {
        return (!(c1 instanceof GeoArc) || liesOn(at, c1)) && (!(c2 instanceof GeoArc) || liesOn(at, c2));
    }

    // shown on its own: visible, not made invisible and not part of another element
    private static boolean isShown(GeoElement e) {
        return e.visible && !e.getInvisibility() && !e.isSubelement;
    }

    // center x, center y and radius of a circle or arc; null for other elements
    private static double[] circleOf(GeoElement e) {
        if (e instanceof GeoCircle)
            return new double[] {((GeoCircle) e).getCenter().getX(), ((GeoCircle) e).getCenter().getY(), ((GeoCircle) e).getRadius()};
        if (e instanceof GeoArc)
            return new double[] {((GeoArc) e).getCenter().getX(), ((GeoArc) e).getCenter().getY(), ((GeoArc) e).getRadius()};
        return null;
    }

    // where the infinite lines through two linears cross; none when they are parallel
    private static Point2D.Double[] lineIntersection(GeoLinear l1, GeoLinear l2) {
        double x1 = l1.getPoint1().getX();
        double y1 = l1.getPoint1().getY();
        double dx1 = l1.getPoint2().getX() - x1;
        double dy1 = l1.getPoint2().getY() - y1;
        double dx2 = l2.getPoint2().getX() - l2.getPoint1().getX();
        double dy2 = l2.getPoint2().getY() - l2.getPoint1().getY();
        // A zero cross product means the lines are parallel, or one of them has zero length.
        double cross = dx1 * dy2 - dy1 * dx2;
        if (cross == 0)
            return new Point2D.Double[0];
        // t is the position along l1, where 0 is its first point and 1 its second.
        double t = ((l2.getPoint1().getX() - x1) * dy2 - (l2.getPoint1().getY() - y1) * dx2) / cross;
        return new Point2D.Double[] {new Point2D.Double(x1 + t * dx1, y1 + t * dy1)};
    }

    // where the infinite line through a linear crosses the full circle of a circle or arc
    private static Point2D.Double[] lineCircleIntersections(GeoLinear l, GeoElement curve) {
        double[] circle = circleOf(curve);
        if (circle == null)
            return new Point2D.Double[0];
        double x = l.getPoint1().getX();
        double y = l.getPoint1().getY();
        double dx = l.getPoint2().getX() - x;
        double dy = l.getPoint2().getY() - y;
        // |P1 + t (P2 - P1) - C|^2 = r^2 is a t^2 + 2 b t + c = 0
        double a = dx * dx + dy * dy;
        double b = (x - circle[0]) * dx + (y - circle[1]) * dy;
        double c = (x - circle[0]) * (x - circle[0]) + (y - circle[1]) * (y - circle[1]) - circle[2] * circle[2];
        double disc = b * b - a * c;
        // a = 0 means a zero-length line, and a negative disc means the line misses the circle;
        // both give no points.
        if (!(a > 0 && disc >= 0))
            return new Point2D.Double[0];
        double t1 = (-b - Math.sqrt(disc)) / a;
        double t2 = (-b + Math.sqrt(disc)) / a;
        if (disc == 0)
            return new Point2D.Double[] {new Point2D.Double(x + t1 * dx, y + t1 * dy)};
        return new Point2D.Double[] {new Point2D.Double(x + t1 * dx, y + t1 * dy), new Point2D.Double(x + t2 * dx, y + t2 * dy)};
    }

    // whether a location lies on a line, circle or arc as it is drawn, within ON_DISTANCE
    private static boolean liesOn(Point2D.Double at, GeoElement e) {
        if (e instanceof GeoLinear) {
            GeoPoint start = ((GeoLinear) e).getPoint1();
            GeoPoint end = ((GeoLinear) e).getPoint2();
            if (e instanceof GeoSegment)
                return Line2D.ptSegDist(start.getX(), start.getY(), end.getX(), end.getY(), at.x, at.y) <= ON_DISTANCE;
            // A reversed ray is drawn from its second point, so start and end swap.
            if (e instanceof GeoRay && ((GeoRay) e).isReversed()) {
                start = end;
                end = ((GeoLinear) e).getPoint1();
            }
            if (!(Line2D.ptLineDist(start.getX(), start.getY(), end.getX(), end.getY(), at.x, at.y) <= ON_DISTANCE))
                return false;
            // a ray is drawn from its start towards its other point only
            return !(e instanceof GeoRay) || (at.x - start.getX()) * (end.getX() - start.getX())
                    + (at.y - start.getY()) * (end.getY() - start.getY()) >= -ON_DISTANCE * start.distanceFrom(end);
        }
        double[] circle = circleOf(e);
        if (!(Math.abs(at.distance(circle[0], circle[1]) - circle[2]) <= ON_DISTANCE))
            return false;
        if (!(e instanceof GeoArc))
            return true;
        // An arc is measured counter-clockwise from its second endpoint, as in calcAngleFrom.
        double offset = ccwOffset(new Point2D.Double(circle[0], circle[1]), ((GeoArc) e).getSecondEndpoint().getLocation(), at);
        // ON_DISTANCE pixels of arc length in radians; with r = 50 this is 0.02 rad.
        double slack = ON_DISTANCE / circle[2];
        // Offsets near 2pi lie just clockwise of the start and get the same slack.
        return offset <= ((GeoArc) e).getMeasure() + slack || offset >= 2 * Math.PI - slack;
    }

    // the counter-clockwise angle about the center from the direction of one location to another's, in [0, 2pi)
    private static double ccwOffset(Point2D.Double center, Point2D.Double from, Point2D.Double to) {
        // atan2 angles grow clockwise on screen, so subtracting the target's angle gives the
        // counter-clockwise sweep. With center (0,0), from (1,0) at 0 and to (0,-1) at -pi/2
        // (straight up), the offset is 0 - (-pi/2) = pi/2.
        double offset = calcAngle(center.x, center.y, from.x, from.y) - calcAngle(center.x, center.y, to.x, to.y);
        // The difference lies in (-2pi, 2pi); adding 2pi to a negative value brings it into [0,
        // 2pi).
        return (offset < 0) ? offset + 2 * Math.PI : offset;
    }

    private static ArrayList<GeoPoint> sortCounterClockwise(ArrayList<?> pts, final Point2D.Double from, final Point2D.Double center) {
        ArrayList<GeoPoint> ordered = copyOf(pts);
        Collections.sort(ordered, new Comparator<GeoPoint>() {
            public int compare(GeoPoint a, GeoPoint b) {
                // A point in the direction of from has offset 0 and sorts first; a point just
                // clockwise of it has an offset near 2pi and sorts last.
                return Double.compare(ccwOffset(center, from, a.getLocation()), ccwOffset(center, from, b.getLocation()));
            }
        });
        return ordered;
    }

    /**
     * Every entry must be a GeoPoint; any other entry makes the cast throw.
     */
    private static ArrayList<GeoPoint> copyOf(ArrayList<?> pts) {
        ArrayList<GeoPoint> copy = new ArrayList<GeoPoint>();
        for (Object p : pts)
            copy.add((GeoPoint) p);
        return copy;
    }

    // ---- defaults, property dialogs and files ----

    /** The format of thicknesses, offsets and font sizes in the dialogs (as GeoInformationPane's) */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("####0.0");

    /** How many user colours the colour chooser's "Recent" panel shows (7 x 4 swatches) */
    private static final int MAX_USER_COLORS = 28;

    /**
     * Asks for the default thickness of new elements. Cancel, non-numbers and
     * values that are not positive change nothing.
     * @param pad the pad the dialog is shown on
     */
    static void setDefaultThickness(GeometryPad pad) {
        // Cancel gives null and a non-number fails to parse; both throw and the catch ignores
        // them.
        try {
            float thickness = Float.parseFloat((String) JOptionPane.showInputDialog(pad,
                    "Enter the default thickness for new elements.", "Choose Default Thickness",
                    JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(GeoElement.defaultThickness)));
            if (thickness > 0) {
                GeoElement.setDefaultThickness(thickness);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lets the user choose the font of new labels (family, size, bold, italic,
     * with a preview); labels that exist keep theirs.
     * @param initial the font the controls start from
     * @param pad the pad the dialog is shown on
     */
    static void createFontChooseWindow(final Font initial, GeometryPad pad) {
        final FontFields fields = new FontFields(initial);
        final JLabel preview = new JLabel("AaBbYyZz 123");
        preview.setFont(initial);
        fields.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The preview always applies the controls to the initial font, so the changes do
                // not add up.
                preview.setFont(fields.applyTo(initial));
            }
        });
        JPanel panel = new JPanel(new GridLayout(0, 2));
        fields.addTo(panel);
        panel.add(new JLabel("Preview:"));
        panel.add(preview);
        if (JOptionPane.showConfirmDialog(pad, panel, "Choose Default Font", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
            GeoLabel.setDefaultFont(fields.applyTo(initial));
        }
    }

    /**
     * Sets the default colour, highlight colour, thickness and highlight
     * thickness of new elements; its Font... button sets the default font of
     * new labels. Only the fields the user changed are applied.
     * @param pad the pad the dialog is shown on
     */
    static void createDefaultPropertiesWindow(final GeometryPad pad) {
        GeoColorButton color = colorButton(GeoElement.defaultColor, pad);
        GeoColorButton highlightColor = colorButton(GeoElement.defaultHighlightColor, pad);
        JTextField thickness = new JTextField(NUMBER_FORMAT.format(GeoElement.defaultThickness));
        JTextField highlightThickness = new JTextField(NUMBER_FORMAT.format(GeoElement.defaultHighlightThickness));
        JButton font = new JButton("Font...");
        font.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createFontChooseWindow(GeoLabel.getDefaultFont(), pad);
            }
        });
        JPanel panel = new JPanel(new GridLayout(0, 2));
        panel.add(new JLabel("Color:"));
        panel.add(color);
        panel.add(new JLabel("Highlight color:"));
        panel.add(highlightColor);
        panel.add(new JLabel("Thickness:"));
        panel.add(thickness);
        panel.add(new JLabel("Highlight thickness:"));
        panel.add(highlightThickness);
        panel.add(new JLabel("Label font:"));
        panel.add(font);
        if (JOptionPane.showConfirmDialog(pad, panel, "Set Default Properties", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        GeoElement.setDefaultColor(color.getBackground());
        GeoElement.setDefaultHighlightColor(highlightColor.getBackground());
        Float number = changedNumber(thickness, GeoElement.defaultThickness, true);
        if (number != null) {
            GeoElement.setDefaultThickness(number);
        }
        number = changedNumber(highlightThickness, GeoElement.defaultHighlightThickness, true);
        if (number != null) {
            GeoElement.setDefaultHighlightThickness(number);
        }
    }

    /**
     * Sets colour, thickness, highlighting, lock, visibility and
     * selectability (and, if containsLabel, the font of the labels) of the
     * selected elements. The controls start from the first element; only
     * those the user changed are applied, to every element. Returns when the
     * dialog is closed.
     * @param containsLabel whether some selected element is a label
     * @param pad the pad the dialog is shown on
     * @param selected the selected elements
     */
    static void createPropertiesWindow(boolean containsLabel, GeometryPad pad, java.util.ArrayList<?> selected) {
        if (selected.isEmpty()) {
            JOptionPane.showMessageDialog(pad, "Nothing selected", "Set Properties", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        GeoElement first = (GeoElement) selected.get(0);
        GeoColorButton color = colorButton(first.getColor(), pad);
        GeoColorButton highlightColor = colorButton(first.getHighlightColor(), pad);
        JTextField thickness = new JTextField(NUMBER_FORMAT.format(first.getThickness()));
        JTextField highlightThickness = new JTextField(NUMBER_FORMAT.format(first.getHighlightThickness()));
        JTextField highlightOffset = new JTextField(NUMBER_FORMAT.format(first.getHighlightOffset()));
        JCheckBox highlighted = new JCheckBox("Highlighted", first.getHighlighted());
        JCheckBox locked = new JCheckBox("Locked", first.isLocked());
        JCheckBox invisible = new JCheckBox("Invisible", first.getInvisibility());
        JCheckBox studentSelectable = new JCheckBox("Student selectable", first.getCanBeStudentSelected());
        JCheckBox mouseover = new JCheckBox("Highlight on mouseover", first.getHighlightOnMouseover());
        JPanel panel = new JPanel(new GridLayout(0, 2));
        panel.add(new JLabel("Color:"));
        panel.add(color);
        panel.add(new JLabel("Highlight color:"));
        panel.add(highlightColor);
        panel.add(new JLabel("Thickness:"));
        panel.add(thickness);
        panel.add(new JLabel("Highlight thickness:"));
        panel.add(highlightThickness);
        panel.add(new JLabel("Highlight offset:"));
        panel.add(highlightOffset);
        panel.add(highlighted);
        panel.add(locked);
        panel.add(invisible);
        panel.add(studentSelectable);
        panel.add(mouseover);
        panel.add(new JLabel());
        FontFields font = null;
        if (containsLabel) {
            for (Object o : selected) {
                // The font controls start from the first label in the selection. containsLabel
                // must mean that some selected element is a geo_label, or font is still null
                // below.
                if (font == null && ((GeoElement) o).getType().equals("geo_label")) {
                    font = new FontFields(((GeoLabel) o).getFont());
                }
            }
            font.addTo(panel);
        }
        if (JOptionPane.showConfirmDialog(pad, panel, "Set Properties of Selected", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        // Changes are measured against the first element and then applied to all of them. A
        // control left at the first element's value never overwrites the others' own values.
        boolean newColor = !color.getBackground().equals(first.getColor());
        boolean newHighlightColor = !highlightColor.getBackground().equals(first.getHighlightColor());
        Float newThickness = changedNumber(thickness, first.getThickness(), true);
        Float newHighlightThickness = changedNumber(highlightThickness, first.getHighlightThickness(), true);
        Float newHighlightOffset = changedNumber(highlightOffset, first.getHighlightOffset(), false);
        boolean newHighlighted = highlighted.isSelected() != first.getHighlighted();
        boolean newLocked = locked.isSelected() != first.isLocked();
        boolean newInvisible = invisible.isSelected() != first.getInvisibility();
        boolean newStudentSelectable = studentSelectable.isSelected() != first.getCanBeStudentSelected();
        boolean newMouseover = mouseover.isSelected() != first.getHighlightOnMouseover();
        for (Object o : selected) {
            GeoElement element = (GeoElement) o;
            if (newColor) {
                element.setColor(color.getBackground());
            }
            if (newHighlightColor) {
                element.setHighlightColor(highlightColor.getBackground());
            }
            if (newThickness != null) {
                element.setThickness(newThickness);
            }
            if (newHighlightThickness != null) {
                element.setHighlightThickness(newHighlightThickness);
            }
            if (newHighlightOffset != null) {
                element.setHighlightOffset(newHighlightOffset);
            }
            if (newHighlighted) {
                element.setHighlighted(highlighted.isSelected());
            }
            if (newLocked) {
                element.setLock(locked.isSelected());
            }
            if (newInvisible) {
                element.setInvisibility(invisible.isSelected());
            }
            if (newStudentSelectable) {
                element.setCanBeStudentSelected(studentSelectable.isSelected());
            }
            if (newMouseover) {
                element.setHighlightOnMouseover(mouseover.isSelected());
            }
            // Only the font controls the user changed are applied to each label's own font, so
            // labels keep their other font traits.
            if (font != null && element.getType().equals("geo_label")) {
                ((GeoLabel) element).setFont(font.applyTo(((GeoLabel) element).getFont()));
            }
        }
        pad.getDiagram().updateElements();
        pad.getDiagram().repaint();
    }

    /**
     * Saves the chooser directories, the user colours and the defaults of new
     * elements and labels to a configuration file (by default ./config.xml,
     * which the pad reads at start).
     * @param pad the pad whose configuration is saved
     */
    static void saveConfigFile(GeometryPad pad) {
        JFileChooser chooser = new JFileChooser(".");
        chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "config.xml"));
        if (chooser.showSaveDialog(pad) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String userColors = "";
        for (Color c : pad.getDiagram().colorChooser.getRecentColorList()) {
            // Colours are written as getRGB ints separated by commas, which loadConfigFile reads
            // back with Integer.parseInt.
            userColors += (userColors.length() == 0 ? "" : ",") + c.getRGB();
        }
        Font font = GeoLabel.getDefaultFont();
        // A LinkedHashMap writes the keys in this order.
        LinkedHashMap<String, String> config = new LinkedHashMap<String, String>();
        config.put("xmlDirectory", pad.getXMLFileChooser().getCurrentDirectory().getPath());
        config.put("imageDirectory", pad.getImageFileChooser().getCurrentDirectory().getPath());
        config.put("userColors", userColors);
        config.put("defaultColor", String.valueOf(GeoElement.defaultColor.getRGB()));
        config.put("defaultHighlightColor", String.valueOf(GeoElement.defaultHighlightColor.getRGB()));
        config.put("defaultThickness", String.valueOf(GeoElement.defaultThickness));
        config.put("defaultHighlightThickness", String.valueOf(GeoElement.defaultHighlightThickness));
        config.put("fontName", font.getName());
        config.put("fontStyle", String.valueOf(font.getStyle()));
        config.put("fontSize", String.valueOf(font.getSize2D()));
        try (FileWriter fw = new FileWriter(chooser.getSelectedFile())) {
            fw.write(new XStream().toXML(config));
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(pad, "Could not save the configuration file:\n" + ex,
                    "Save configuration file", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks for a configuration file and applies it to the pad and the
     * defaults of new elements and labels.
     * @param pad the pad the configuration is loaded into
     */
    static void loadConfigFile(GeometryPad pad) {
        JFileChooser chooser = new JFileChooser(".");
        if (chooser.showOpenDialog(pad) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            loadConfigFile(chooser.getSelectedFile(), pad.getXMLFileChooser(), pad.getImageFileChooser(),
                    pad.getDiagram().colorChooser);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(pad, "Could not load the configuration file:\n" + ex,
                    "Load configuration file", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Applies the keys present in a configuration file written by
     * saveConfigFile; does nothing if there is no such file.
     * @param f the configuration file
     * @param xmlChooser the chooser of diagram files
     * @param imageChooser the chooser of background images
     * @param colors the colour chooser that gets the user colours (may be null)
     * @throws IOException if the file cannot be read
     */
    @SuppressWarnings("unchecked")
    static void loadConfigFile(File f, JFileChooser xmlChooser, JFileChooser imageChooser, GeoColorChooser colors) throws IOException {
        // A missing file is not an error, so a pad with no config.xml starts with its defaults.
        if (!f.isFile()) {
            return;
        }
        LinkedHashMap<String, String> config;
        try (FileReader fr = new FileReader(f)) {
            config = (LinkedHashMap<String, String>) GeometryPad.newXStream().fromXML(fr);
        }
        String value = config.get("xmlDirectory");
        // Directories are restored only if they still exist.
        if (value != null && new File(value).isDirectory()) {
            xmlChooser.setCurrentDirectory(new File(value));
        }
        value = config.get("imageDirectory");
        if (value != null && new File(value).isDirectory()) {
            imageChooser.setCurrentDirectory(new File(value));
        }
        value = config.get("userColors");
        if (value != null && colors != null) {
            ArrayList<Color> userColors = new ArrayList<Color>();
            // An empty value splits into one empty string, which the length test skips. Entries
            // beyond MAX_USER_COLORS are dropped.
            for (String rgb : value.split(",")) {
                if (rgb.length() > 0 && userColors.size() < MAX_USER_COLORS) {
                    userColors.add(new Color(Integer.parseInt(rgb)));
                }
            }
            colors.setRecentColorList(userColors);
        }
        if (config.get("defaultColor") != null) {
            GeoElement.setDefaultColor(new Color(Integer.parseInt(config.get("defaultColor"))));
        }
        if (config.get("defaultHighlightColor") != null) {
            GeoElement.setDefaultHighlightColor(new Color(Integer.parseInt(config.get("defaultHighlightColor"))));
        }
        if (config.get("defaultThickness") != null) {
            GeoElement.setDefaultThickness(Float.parseFloat(config.get("defaultThickness")));
        }
        if (config.get("defaultHighlightThickness") != null) {
            GeoElement.setDefaultHighlightThickness(Float.parseFloat(config.get("defaultHighlightThickness")));
        }
        if (config.get("fontName") != null) {
            // fontStyle and fontSize must be present whenever fontName is. deriveFont keeps a
            // fractional size that the int Font constructor cannot hold.
            GeoLabel.setDefaultFont(new Font(config.get("fontName"), Integer.parseInt(config.get("fontStyle")), 1)
                    .deriveFont(Float.parseFloat(config.get("fontSize"))));
        }
    }

    /**
     * Saves the diagram as it is shown to an image file; the format is the
     * file's extension (png if it has none).
     * @param pad the pad whose diagram is saved
     */
    static void saveDiagramAsImage(GeometryPad pad) {
        JFileChooser chooser = pad.getDiagramImageFileChooser();
        if (chooser.showSaveDialog(pad) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        int dot = file.getName().lastIndexOf('.');
        String format = "png";
        // A name without an extension gets ".png" and is written as png.
        if (dot < 0) {
            file = new File(file.getPath() + ".png");
        } else {
            format = file.getName().substring(dot + 1).toLowerCase();
        }
        GeoDiagram diagram = pad.getDiagram();
        // The image has no alpha channel, so it is filled white first; this gives any part the
        // diagram does not paint a white background.
        BufferedImage image = new BufferedImage(diagram.getWidth(), diagram.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        diagram.paint(g);
        g.dispose();
        try {
            // ImageIO.write returns false when no writer handles the format.
            if (!ImageIO.write(image, format, file)) {
                JOptionPane.showMessageDialog(pad, "Unknown image format: " + format, "Save as image",
                        JOptionPane.ERROR_MESSAGE);
            }
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(pad, "Could not save the image:\n" + ex, "Save as image",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /** The menus of GeoMenuBar, and their items in order */
    private static final String[] MENUS = {"file", "edit", "window", "help"};
    /**
     * Entry i holds the items of MENUS[i], so the two arrays must stay in the same order.
     */
    private static final String[][] MENU_ORDERS = {GeoMenuBar.FILE_ORDER, GeoMenuBar.EDIT_ORDER,
        GeoMenuBar.WINDOW_ORDER, GeoMenuBar.HELP_ORDER};
    /** The bars and panel that a functionality file shows or hides */
    private static final String[] BARS = {"modebar", "buttonbar", "menubar", "infopanel"};

    /**
     * Asks which modes, buttons, menus, menu items and bars an editor should
     * have and saves the answer to a functionality file.
     * @param pad the pad whose modes, buttons and menus are offered
     */
    static void createFunctionalityFile(GeometryPad pad) {
        HashMap<String, String> labels = new HashMap<String, String>();
        for (String item : pad.getMenuBar().menuMap.keySet()) {
            labels.put(item, pad.getMenuBar().menuMap.get(item).getText());
        }
        HashMap<String, String> menuLabels = new HashMap<String, String>();
        menuLabels.put("file", "File menu");
        menuLabels.put("edit", "Edit menu");
        menuLabels.put("window", "Window menu");
        menuLabels.put("help", "Help menu");
        menuLabels.put("modebar", "Mode bar");
        menuLabels.put("buttonbar", "Button bar");
        menuLabels.put("menubar", "Menu bar");
        menuLabels.put("infopanel", "Information panel");
        Box panel = Box.createHorizontalBox();
        Box column = newColumn(panel);
        HashMap<String, JCheckBox> modeBoxes = addBoxes(column, "Modes", GeoToolbar.MODE_ORDER, GeoToolbar.buttonLabelMap);
        HashMap<String, JCheckBox> menuBoxes = addBoxes(column, "Menus", MENUS, menuLabels);
        HashMap<String, JCheckBox> barBoxes = addBoxes(column, "Shown", BARS, menuLabels);
        HashMap<String, JCheckBox> buttonBoxes = addBoxes(newColumn(panel), "Buttons", GeoToolbar.BUTTON_ORDER,
                GeoToolbar.buttonLabelMap);
        ArrayList<HashMap<String, JCheckBox>> itemBoxes = new ArrayList<HashMap<String, JCheckBox>>();
        for (int i = 0; i < MENUS.length; i++) {
            // Help has no column of its own; its items go under the window items.
            if (!MENUS[i].equals("help")) {
                column = newColumn(panel);
            }
            itemBoxes.add(addBoxes(column, menuLabels.get(MENUS[i]) + " items", MENU_ORDERS[i], labels));
        }
        if (JOptionPane.showConfirmDialog(pad, panel, "Create Functionality File", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        LinkedHashMap<String, ArrayList<String>> functionality = new LinkedHashMap<String, ArrayList<String>>();
        functionality.put("modes", checked(GeoToolbar.MODE_ORDER, modeBoxes));
        functionality.put("buttons", checked(GeoToolbar.BUTTON_ORDER, buttonBoxes));
        functionality.put("menus", checked(MENUS, menuBoxes));
        for (int i = 0; i < MENUS.length; i++) {
            // The "menu." keys are what loadFunctionalityFile looks up for each listed menu.
            functionality.put("menu." + MENUS[i], checked(MENU_ORDERS[i], itemBoxes.get(i)));
        }
        functionality.put("visible", checked(BARS, barBoxes));
        JFileChooser chooser = pad.getXMLFileChooser();
        if (chooser.showSaveDialog(pad) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try (FileWriter fw = new FileWriter(chooser.getSelectedFile())) {
            fw.write(new XStream().toXML(functionality));
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(pad, "Could not save the functionality file:\n" + ex,
                    "Create functionality file", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Loads a functionality file written by createFunctionalityFile and
     * leaves the pad with just the modes, buttons, menus, menu items and bars
     * it names.
     * @param pad the pad to change
     */
    @SuppressWarnings("unchecked")
    static void loadFunctionalityFile(GeometryPad pad) {
        JFileChooser chooser = pad.getXMLFileChooser();
        if (chooser.showOpenDialog(pad) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try (FileReader fr = new FileReader(chooser.getSelectedFile())) {
            LinkedHashMap<String, ArrayList<String>> functionality =
                    (LinkedHashMap<String, ArrayList<String>>) GeometryPad.newXStream().fromXML(fr);
            // A file lacking these keys is rejected before anything is removed from the pad.
            if (!functionality.keySet().containsAll(Arrays.asList("modes", "buttons", "menus", "visible"))) {
                throw new IOException("not a functionality file");
            }
            // Each group is cleared and then rebuilt in the file's order.
            pad.removeAllModes();
            for (String mode : functionality.get("modes")) {
                pad.addMode(mode);
            }
            pad.removeAllButtons();
            for (String button : functionality.get("buttons")) {
                pad.addButton(button);
            }
            // each menu, and right after it its items
            pad.removeAllMenusAndMenuItems();
            for (String menu : functionality.get("menus")) {
                pad.addMenu(menu);
                for (String item : functionality.get("menu." + menu)) {
                    pad.addMenuItem(menu, item);
                }
            }
            ArrayList<String> visible = functionality.get("visible");
            if (visible.contains("modebar")) {
                pad.addModeBar();
            } else {
                pad.removeModeBar();
            }
            if (visible.contains("buttonbar")) {
                pad.addButtonBar();
            } else {
                pad.removeButtonBar();
            }
            if (visible.contains("menubar")) {
                pad.addMenuBar();
            } else {
                pad.removeMenuBar();
            }
            if (visible.contains("infopanel")) {
                pad.addInformationPanel();
            } else {
                pad.removeInformationPanel();
            }
            // The pad is revalidated and repainted after all bars are added or removed, so the
            // layout reflects every change at once.
            pad.revalidate();
            pad.repaint();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(pad, "Could not load the functionality file:\n" + ex,
                    "Load functionality file", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * A GeoColorButton showing c; pressing it lets the user pick another
     * colour with the diagram's colour chooser.
     */
    private static GeoColorButton colorButton(Color c, final GeometryPad pad) {
        final GeoColorButton button = new GeoColorButton(c, pad);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color chosen = pad.getDiagram().useColorChooser(button.getBackground());
                if (chosen != null) {
                    button.setColor(chosen);
                }
            }
        });
        return button;
    }

    /**
     * The number in field if the user changed it from preset, else null; null
     * too for non-numbers and, if positive, for numbers that are not.
     */
    private static Float changedNumber(JTextField field, float preset, boolean positive) {
        try {
            float f = Float.parseFloat(field.getText());
            // Comparing text, not numbers, leaves values finer than one decimal alone: a thickness
            // of 1.27 shows as "1.3", and an untouched field keeps 1.27.
            if (!field.getText().equals(NUMBER_FORMAT.format(preset)) && (f > 0 || !positive)) {
                return f;
            }
        } catch (NumberFormatException e) {
        }
        return null;
    }

    /** Adds a new top-aligned column to row */
    private static Box newColumn(Box row) {
        Box column = Box.createVerticalBox();
        column.setAlignmentY(Component.TOP_ALIGNMENT);
        // This gives a 10 pixel gap on the right of each column.
        column.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
        row.add(column);
        return column;
    }

    /**
     * Adds a title and a ticked check box for each entry of order but
     * TOOL_LABEL and SEPARATOR to column.
     * @return the check boxes by entry
     */
    private static HashMap<String, JCheckBox> addBoxes(Box column, String title, String[] order, HashMap<String, String> labels) {
        column.add(new JLabel(title));
        HashMap<String, JCheckBox> boxes = new HashMap<String, JCheckBox>();
        for (String entry : order) {
            if (!entry.equals(GeoToolbar.TOOL_LABEL) && !entry.equals(GeoToolbar.SEPARATOR)) {
                boxes.put(entry, new JCheckBox(labels.get(entry), true));
                column.add(boxes.get(entry));
            }
        }
        return boxes;
    }

    /**
     * The ticked entries of order, keeping TOOL_LABEL and the separators
     * between ticked entries (none leading, trailing or doubled).
     */
    private static ArrayList<String> checked(String[] order, HashMap<String, JCheckBox> boxes) {
        ArrayList<String> result = new ArrayList<String>();
        boolean separator = false;
        for (String entry : order) {
            if (entry.equals(GeoToolbar.SEPARATOR)) {
                // A separator is kept only pending, and only once something has been added, so
                // none leads. With A, SEP, B, SEP, C and B unticked, the result is A, SEP, C.
                separator = !result.isEmpty();
            } else if (entry.equals(GeoToolbar.TOOL_LABEL)) {
                // TOOL_LABEL has no check box and is always kept.
                result.add(entry);
            } else if (boxes.get(entry).isSelected()) {
                if (separator) {
                    result.add(GeoToolbar.SEPARATOR);
                }
                separator = false;
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * The font controls of LabelInfoPane (family, size, bold, italic), preset
     * from a font.
     */
    private static final class FontFields {
        private final Font preset;
        private final JComboBox family = new JComboBox(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        private final JTextField size;
        private final JCheckBox bold;
        private final JCheckBox italic;

        FontFields(Font preset) {
            this.preset = preset;
            family.setSelectedItem(preset.getFamily());
            size = new JTextField(NUMBER_FORMAT.format(preset.getSize2D()));
            bold = new JCheckBox("Bold", preset.isBold());
            italic = new JCheckBox("Italic", preset.isItalic());
        }

        void addTo(JPanel panel) {
            panel.add(new JLabel("Font:"));
            panel.add(family);
            panel.add(new JLabel("Size:"));
            panel.add(size);
            panel.add(bold);
            panel.add(italic);
        }

        void addActionListener(ActionListener listener) {
            family.addActionListener(listener);
            size.addActionListener(listener);
            bold.addActionListener(listener);
            italic.addActionListener(listener);
        }

        /** f changed by the controls that differ from the preset (a bad size is ignored) */
        Font applyTo(Font f) {
            if (!preset.getFamily().equals(family.getSelectedItem())) {
                // The new family keeps the current style and fractional size; the int size only
                // seeds the constructor, and deriveFont restores the exact size.
                f = new Font((String) family.getSelectedItem(), f.getStyle(), f.getSize()).deriveFont(f.getSize2D());
            }
            int style = f.getStyle();
            if (bold.isSelected() != preset.isBold()) {
                // Only the bold bit is set or cleared, so italic and other style bits stay.
                style = bold.isSelected() ? style | Font.BOLD : style & ~Font.BOLD;
            }
            if (italic.isSelected() != preset.isItalic()) {
                style = italic.isSelected() ? style | Font.ITALIC : style & ~Font.ITALIC;
            }
            Float newSize = changedNumber(size, preset.getSize2D(), true);
            return newSize == null ? f.deriveFont(style) : f.deriveFont(style, newSize);
        }
    }
}
