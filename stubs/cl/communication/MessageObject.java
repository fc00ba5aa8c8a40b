// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.communication;

import cl.utilities.StringMap;

/**
 * A message to the tutor: an address, a verb, a value and properties.
 */
public class MessageObject {
    private final MessagingAddress address;
    private final MessageVerb verb;
    private Object value;
    private StringMap properties;

    public MessageObject(MessagingAddress address, MessageVerb verb) {
        this.address = address;
        this.verb = verb;
    }

    public MessagingAddress getAddress() {
        return address;
    }

    public MessageVerb getVerb() {
        return verb;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public StringMap getProperties() {
        return properties;
    }

    public void setProperties(StringMap properties) {
        this.properties = properties;
    }

    public String toString() {
        return verb + " @" + address + (value == null ? "" : " value=" + value)
                + (properties == null ? "" : " " + properties);
    }
}
