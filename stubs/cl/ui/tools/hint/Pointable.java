// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.ui.tools.hint;

/**
 * Something the hint system can point at.
 */
public interface Pointable {
    void doPoint(Pointer p);

    void undoPoint(Pointer p);

    void setHintedAt(boolean hinted);

    boolean isHintedAt();
}
