/*
 * Keeps an area info label anchored near the element it measures. The label's position is a
 * GeoPoint starting at the origin; getLocation pulls it back whenever it drifts too far from the
 * element, while getCurrentLocation reads it unchecked. Translation does nothing; moveability and
 * center come from the element.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * <p>This subclass of Dependency handles the Area Of dependency.</p>
 */
public class AreaOfDependency extends Dependency implements InfoDependency {
    private GeoElement element;
    private GeoPoint center;
    private GeoInfo info;

    public AreaOfDependency(GeoElement parent, GeoInfo info) {
        this.element = parent;
        this.info = info;
        this.dependent = (GeoElement) info;

        this.center = new GeoPoint(0, 0);
        canTranslate = true;
    }

    public void updateDependent() {
        dependent.update();
    }

    public void translate(java.util.ArrayList translation) {
    }

    public Point2D.Double getLocation() {

        GeoPoint point = element.getPointClosestTo(center);
        double angle = point.angleFrom(center);
        // Approximates the label's extent along the angle, weighting height by sine and width by
        // cosine; a 40-wide, 10-high label at angle 0 gives 40.
        double prelimOffset = Math.sqrt(Math.pow(info.getHeight() * Math.sin(angle), 2) +
                Math.pow(info.getWidth() * Math.cos(angle), 2));
        if (center.distanceFrom(point) - prelimOffset > GeoElement.MAX_INFO_DISTANCE) {
            // Moves the label to exactly offset plus MAX_INFO_DISTANCE from the closest point,
            // along the same angle.
            setLocation(new Point2D.Double(point.getX() + Math.cos(angle) * (prelimOffset + GeoElement.MAX_INFO_DISTANCE),
                    point.getY() - Math.sin(angle) * (prelimOffset + GeoElement.MAX_INFO_DISTANCE)));
        }
        return center.getLocation();
    }

    public Point2D.Double getCurrentLocation() {
        return center.getLocation();
    }

    public void setLocation(Point2D.Double point) {
        this.center.setLocation(point);
    }

    public Point2D.Double calcCenter() {
        return element.calcCenter();
    }

    public String getDefinerName() {
        return element.getName();
    }

    public boolean isMoveable() {
        return element.isMoveable();
    }

    public java.util.ArrayList getDefiners() {
        ArrayList defList = new ArrayList();
        defList.add(element);
        return defList;
    }

    public GeoElement getDependent() {
        return this.dependent;
    }
}
