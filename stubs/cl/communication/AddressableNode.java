// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.communication;

/**
 * A named node of the tutor's messaging tree, addressable from the root.
 */
public interface AddressableNode extends MessagingNode {
    /** Returns the node's name. */
    String getMessagingName();

    /** Renames the node. */
    void setMessagingName(String name);

    /** Returns the node's address: the names from the root down to it. */
    MessagingAddress getMessagingAddress();

    /** Returns the node's parent, or null. */
    MessagingNode getMessagingParent();

    /** Sets the node's parent. */
    void setParent(MessagingNode parent);
}
