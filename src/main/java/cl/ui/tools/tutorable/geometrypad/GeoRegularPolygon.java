/*
 * Regular polygon whose vertices live in a RegularPolygonDependency. The constructor builds the
 * dependency from the given points, registers it with each point, adds its per-vertex dependencies
 * to translates and paints once. Vertex reads, moves, resizing and side-length changes all go
 * through that dependency, and the interior angle and side length are derived from its vertex
 * list.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public class GeoRegularPolygon extends GeoPolygon {
    
    public GeoRegularPolygon(ArrayList<GeoPoint> points, GeoDiagram parentDiagram) {
        super(parentDiagram);
        reliesOn = new RegularPolygonDependency(points, this);
        setDependency((Dependency) reliesOn);
        for (GeoPoint point : points) {
            point.addToDefines((Dependency) reliesOn);
        }
        shaded = false;
        shadedColor = defaultShadeColor;
        // The per-vertex dependencies join this shape's translates.
        translates.addAll(((RegularPolygonDependency)reliesOn).getVertexDependencies());
        updatePolygon();
        paint(parentDiagram.getGraphics());
    }
    
    public int getVertexNumber() {
        return getVertices().size();
    }
    
    public double getAngle() {
        int n = getVertexNumber();
        // Interior angle in radians, (n - 2)π / n; four vertices give π/2.
        return (n - 2) * Math.PI / n;
    }
    
    public double getSideLength() {
        ArrayList<Point2D.Double> vertices = getVertices();
        // Distance between the first two vertices, so at least two are needed.
        return vertices.get(0).distance(vertices.get(1));
    }
    
    public void setSideLength(double sideLength) {
        ((RegularPolygonDependency)reliesOn).setSideLength(sideLength);
    }
   
    @Override
    public boolean finishCreation() {
        ((RegularPolygonDependency)reliesOn).finishCreation();
        return true;
    }
    
    @Override
    public String getType() {
        return "geo_regular_polygon";
    }
    
    @Override
    public void translate(double shiftX, double shiftY) {
        // Moves both the inherited shape and the dependency's vertices.
        move(shiftX, shiftY);
        ((RegularPolygonDependency)reliesOn).move(shiftX, shiftY);
    }
    
    @Override
    public ArrayList<Point2D.Double> getVertices() {
        return reliesOn.getVertices();
    }
    
    public void setVertices(ArrayList<Point2D.Double> vertices) {
        ((RegularPolygonDependency)reliesOn).setVertices(vertices);
    }
    
    public void resizeBy(double sizeFactor) {
        ArrayList<Point2D.Double> points = getVertices();
        ArrayList<Point2D.Double> newPoints = new ArrayList();
        Point2D.Double center = calcCenter();
        // Every vertex is scaled about calcCenter using the first vertex's distance as the radius;
        // with radius 10 and factor 2, each vertex ends up 20 from the center at its old angle.
        double radius = center.distance(points.get(0)), angle;
        for (Point2D.Double point : points) {
            angle = Utilities.calcAngle(
                    center.x, center.y, point.x, point.y);
            newPoints.add(new Point2D.Double(center.x + ((radius * 
                    Math.cos(angle)) * sizeFactor), 
                    center.y + ((radius * Math.sin(angle)) * sizeFactor)));
        }
        ((RegularPolygonDependency)reliesOn).setVertices(newPoints);
    }
}
