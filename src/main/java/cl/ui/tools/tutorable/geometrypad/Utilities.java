package cl.ui.tools.tutorable.geometrypad;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import javax.swing.JFileChooser;

/**
 * Static helpers of the geometry pad: geometry, names and labels, default
 * properties, and the configuration, functionality and image files.
 */
final class Utilities {

    private Utilities() {
    }

    // ---- part 1: geometry, names and labels (issue 5) ----

    // ---- part 2: defaults, property dialogs and files (issue 6) ----

    static void setDefaultThickness(GeometryPad pad) {
    }

    static void createFontChooseWindow(Font initial, GeometryPad pad) {
    }

    static void createDefaultPropertiesWindow(GeometryPad pad) {
    }

    static void createPropertiesWindow(boolean containsLabel, GeometryPad pad, java.util.ArrayList<?> selected) {
    }

    static void saveConfigFile(GeometryPad pad) {
    }

    static void loadConfigFile(GeometryPad pad) {
    }

    static void loadConfigFile(File f, JFileChooser xmlChooser, JFileChooser imageChooser, GeoColorChooser colors) throws IOException {
    }

    static void saveDiagramAsImage(GeometryPad pad) {
    }

    static void createFunctionalityFile(GeometryPad pad) {
    }

    static void loadFunctionalityFile(GeometryPad pad) {
    }
}
