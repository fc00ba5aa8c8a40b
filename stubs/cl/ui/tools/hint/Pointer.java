// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.ui.tools.hint;

/**
 * Something the hint system points at an element with.
 */
public interface Pointer {
}
