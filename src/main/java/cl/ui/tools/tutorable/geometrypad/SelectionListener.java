package cl.ui.tools.tutorable.geometrypad;

/** An interface to be implemented by classes wishing to respond to selection in the GeometryToolPanel */
public interface SelectionListener {
	/**
	 * Called with the event carrying the selection string.
	 */
	public void selectionOccurred(SelectionEvent e);
}
