package cl.ui.tools.tutorable.geometrypad;

/** Used internally by programs that wish to respond to selection in the GeometryToolPanel */
public class SelectionEvent {
	
	/**
	 * Kept exactly as passed in to the constructor.
	 */
	private String selection;
	
	public SelectionEvent(String s) {
		super();
		selection=s;
	}
	
	public String getSelection() {
		return selection;
	}
}
