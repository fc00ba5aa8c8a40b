// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.communication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The address of a node: the names of its addressable ancestors and itself, root first.
 */
public final class MessagingAddress {
    private final List<String> names;

    private MessagingAddress(List<String> names) {
        this.names = Collections.unmodifiableList(names);
    }

    /** Builds the address of the given node from the names up to the root (a snapshot). */
    public static MessagingAddress getMessagingAddress(AddressableNode node) {
        ArrayList<String> names = new ArrayList<String>();
        MessagingNode n = node;
        while (n instanceof AddressableNode) {
            names.add(0, ((AddressableNode) n).getMessagingName());
            n = ((AddressableNode) n).getMessagingParent();
        }
        return new MessagingAddress(names);
    }

    /** Returns the names, root first. */
    public List<String> getNames() {
        return names;
    }

    public boolean equals(Object o) {
        return o instanceof MessagingAddress && names.equals(((MessagingAddress) o).names);
    }

    public int hashCode() {
        return names.hashCode();
    }

    public String toString() {
        return String.join("/", names);
    }
}
