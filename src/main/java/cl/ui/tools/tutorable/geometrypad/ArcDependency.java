package cl.ui.tools.tutorable.geometrypad;

/**
 * <p>Interface for dependencies that provide the center, endpoints, radius and measure of an arc.</p>
 */
public interface ArcDependency {
    public GeoPoint getFirstEndpoint();

    public GeoPoint getSecondEndpoint();

    public GeoPoint getArcCenter();

    public double getArcRadius();

    public double getArcMeasure();

    /**
     * This is the only mutator here; every other method only reads the arc.
     */
    public void setArcMeasure(double newMeasure);
}
