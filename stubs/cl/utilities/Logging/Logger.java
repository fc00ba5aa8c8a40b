// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.utilities.Logging;

/**
 * The tutor's log: prints to System.err while logging is on.
 */
public class Logger {
    public static boolean LoggingOn = true;

    /** Logs a message; a Throwable is logged with its stack trace. */
    public static void log(Object o) {
        if (!LoggingOn)
            return;
        if (o instanceof Throwable)
            ((Throwable) o).printStackTrace();
        else
            System.err.println(o);
    }
}
