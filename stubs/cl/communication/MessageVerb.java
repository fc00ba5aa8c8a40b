// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.communication;

/**
 * What a message to the tutor tells.
 */
public enum MessageVerb {
    NOTECREATE_V, NOTEPROPERTYSET_V, NOTEDELETE_V, NOTEDIAGRAMCONFIG_V, NOTESELECTED_V
}
