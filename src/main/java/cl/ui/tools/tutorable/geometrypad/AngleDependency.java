package cl.ui.tools.tutorable.geometrypad;

/**
 * <p>Interface for dependencies that describe an angle around a center point.</p>
 */
public interface AngleDependency {
    /** Returns the angle measure. */
    public double getMeasure();

    /** Returns the starting angle. */
    public double getStart();

    /** Returns the center point as a GeoPoint instance. */
    public GeoPoint getCenterPoint();
}
