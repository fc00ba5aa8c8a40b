package cl.ui.tools.tutorable.geometrypad;

/**
 * The names of the points on one line, circle or arc of a diagram,
 * as sent to the tutor under "POINTS".
 */
public class PointsListing
{
  private final String type;
  private final String points;

  /**
   * Constructs a <code>PointsListing</code>.
   *
   * @param type   "LINE", "CIRCLE" or "ARC"
   * @param points the names of the points on it, in order
   */
  public PointsListing(String type, String points)
  {
    this.type = type;
    this.points = points;
  }

  public String toString()
  {
    return type + ": " + points;
  }
}
