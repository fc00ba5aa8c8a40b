/*
 * Linear dependency contract that adds a way to set the segment's length.
 */
package cl.ui.tools.tutorable.geometrypad;

public interface SegmentDependency extends LinearDependency {
	public void setLength(double newLength);
}
