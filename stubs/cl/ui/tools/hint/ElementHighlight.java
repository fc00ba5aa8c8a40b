// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.ui.tools.hint;

import java.awt.Color;

/**
 * Points at an element by highlighting it in a colour.
 */
public class ElementHighlight implements Pointer {
    private final Color color;

    public ElementHighlight(Color color) {
        this.color = color;
    }

    public Color getHighlightColor() {
        return color;
    }
}
