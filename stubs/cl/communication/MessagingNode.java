// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.communication;

import java.util.Set;

/**
 * A node of the tutor's messaging tree that can hold children. Nodes are
 * serializable, so that a saved diagram keeps its elements as the mouse
 * listeners of the diagram.
 */
public interface MessagingNode extends java.io.Serializable {
    /** Registers a child node. */
    void addChild(MessagingNode child);

    /** Removes a child node. */
    void removeChild(MessagingNode child);

    /** Returns the child whose current name is the given one, or null. */
    AddressableNode getChildByName(String name);

    /** Returns the current names of the children (Strings). */
    Set getChildNames();

    /** Delivers a message to this node or down to the child its address names. */
    void deliverMessage(MessageObject message) throws MessageDeliveryException;
}
