// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.ui.utilities.settings;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.net.URL;
import javax.imageio.ImageIO;

/**
 * The tutor's settings; here only its image loading.
 */
public final class Settings {
    private Settings() {
    }

    /**
     * Loads an image from a file, else a class-path resource beside the observer's class
     * (the path as given, then lower-cased); null when there is none.
     */
    public static Image loadImage(Component observer, String path) {
        try {
            File f = new File(path);
            if (f.isFile())
                return ImageIO.read(f);
            URL url = observer.getClass().getResource(path);
            if (url == null)
                url = observer.getClass().getResource(path.toLowerCase());
            return url == null ? null : ImageIO.read(url);
        } catch (Exception e) {
            return null;
        }
    }
}
