/*
 * Base type for a rule that ties a dependent element to its definers, with translation and
 * movability hooks.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.util.ArrayList;

public abstract class Dependency
{
  protected GeoElement dependent;
  public boolean canTranslate = true;

  public abstract void updateDependent();

  public abstract void translate(ArrayList list);

  public abstract boolean isMoveable();

  public abstract ArrayList getDefiners();
}
