/*
 * Label whose text is refreshed from the dependency's definer name on every update.
 */
package cl.ui.tools.tutorable.geometrypad;

public class GeoNameLabel extends GeoLabel {
	public GeoNameLabel(GeoElement g, GeoDiagram parentDiagram) {
		super(g, g.getName(), parentDiagram);
	}

	public void update() {
		label = reliesOn.getDefinerName();
		super.update();
	}
}
