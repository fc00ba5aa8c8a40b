// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.common;

/**
 * A tutor message (hint, just-in-time or demo); GeometryPad only passes arrays of them.
 */
public class CL_TutorMessage {
}
