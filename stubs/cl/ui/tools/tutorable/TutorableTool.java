// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.ui.tools.tutorable;

import cl.common.CL_TutorMessage;
import cl.utilities.StringMap;

import java.awt.event.KeyEvent;

/**
 * A tool the tutor hosts and drives.
 */
public interface TutorableTool {
    void setToolProperties(StringMap properties);

    void setProperties(StringMap properties);

    void create(String nodeName, StringMap properties);

    void delete();

    void reset();

    void startActivity();

    void hintMessage(CL_TutorMessage[] messages, int index);

    void jitMessage(CL_TutorMessage[] messages, int index);

    void demoMessage(CL_TutorMessage[] messages, int index);

    void sendKeyTypedEvent(KeyEvent event);
}
