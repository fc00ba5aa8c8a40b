// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.communication;

import cl.utilities.Logging.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The children of a messaging node: registered, found under their current names, and the
 * way down for messages. Saved with the diagram (the list is made lazily, as XStream runs no constructor).
 */
public class MessagingNodeChildren {
    private MessagingNode owner;
    private ArrayList<MessagingNode> children;

    public MessagingNodeChildren(MessagingNode owner) {
        this.owner = owner;
    }

    private List<MessagingNode> list() {
        if (children == null)
            children = new ArrayList<MessagingNode>();
        return children;
    }

    private boolean contains(MessagingNode child) {
        for (MessagingNode c : list())
            if (c == child)
                return true;
        return false;
    }

    /** Registers a child, first making the owner its parent. Null and duplicates are ignored. */
    public void addChild(MessagingNode child) {
        if (child == null || contains(child))
            return;
        if (child instanceof AddressableNode && ((AddressableNode) child).getMessagingParent() != owner)
            ((AddressableNode) child).setParent(owner);
        list().add(child);
    }

    /** Removes a child; its parent is left as it is. */
    public void removeChild(MessagingNode child) {
        for (int i = 0; i < list().size(); i++)
            if (list().get(i) == child) {
                list().remove(i);
                return;
            }
    }

    /** Returns the first child whose current name equals the given one ignoring case, or null. */
    public AddressableNode getChildByName(String name) {
        for (MessagingNode c : list())
            if (c instanceof AddressableNode && name != null
                    && name.equalsIgnoreCase(((AddressableNode) c).getMessagingName()))
                return (AddressableNode) c;
        return null;
    }

    /** Returns the current names of the addressable children, in order. */
    public Set<String> getChildNames() {
        Set<String> names = new LinkedHashSet<String>();
        for (MessagingNode c : list())
            if (c instanceof AddressableNode)
                names.add(((AddressableNode) c).getMessagingName());
        return names;
    }

    /** Delivers a message to the owner (logged) or down to the child its address names next. */
    public void deliverMessage(MessageObject message) throws MessageDeliveryException {
        List<String> path = message.getAddress().getNames();
        int d = owner instanceof AddressableNode
                ? ((AddressableNode) owner).getMessagingAddress().getNames().size() : 0;
        if (path.size() == d) {
            Logger.log("Message for " + owner + ": " + message);
            return;
        }
        AddressableNode child = getChildByName(path.get(d));
        if (child == null)
            throw new MessageDeliveryException("No child named " + path.get(d) + " for " + message);
        child.deliverMessage(message);
    }

    /** True if the node's parent has another child of the given name. */
    public static boolean hasSiblingNameConflicts(AddressableNode node, String name) {
        MessagingNode parent = node.getMessagingParent();
        if (parent == null)
            return false;
        AddressableNode other = parent.getChildByName(name);
        return other != null && other != node;
    }
}
