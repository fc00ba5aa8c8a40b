// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.communication;

import java.util.ArrayList;
import java.util.List;

/**
 * Where the tutor would receive the tool's messages: each is printed and kept.
 */
public final class SendMessage {
    private static final List<MessageObject> sent = new ArrayList<MessageObject>();

    private SendMessage() {
    }

    /** Prints the message and keeps it in the list of sent messages. */
    public static synchronized void sendMessageToTutor(MessageObject message) {
        System.out.println("[to tutor] " + message);
        sent.add(message);
    }

    /** Returns a copy of the messages sent so far, oldest first. */
    public static synchronized List<MessageObject> getSentMessages() {
        return new ArrayList<MessageObject>(sent);
    }
}
