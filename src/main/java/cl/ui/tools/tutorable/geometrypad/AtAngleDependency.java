package cl.ui.tools.tutorable.geometrypad;

import java.util.ArrayList;

/**
 * This class handles the dependency between an element and a linear element at a given angle.
 * There are no side effects right now.
 */
public class AtAngleDependency extends Dependency {
    private GeoLinear linear;
    private double angle;

    public AtAngleDependency(GeoLinear parent, double angle, GeoElement dependent) {
        this.linear = parent;
        this.angle = angle;
        this.dependent = dependent;
        // This currently does nothing, so construction has no side effects.
        updateDependent();
    }

    public void updateDependent() {
        // there are no side effects as yet
    }

    public void translate(ArrayList translation) {
        // there are no side effects as yet
    }

    public boolean isMoveable() {
        // This is movable only when the linear element is; the cast requires it to be a
        // GeoElement.
        return ((GeoElement) linear).isMoveable();
    }

    public ArrayList getDefiners() {
        ArrayList ret = new ArrayList();
        ret.add(linear);
        return ret;
    }
}
