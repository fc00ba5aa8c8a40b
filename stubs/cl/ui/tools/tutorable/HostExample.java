// Stand-in for the tutoring system: the host's part of embedding GeometryPad, and no more
// (the real tutoring system can't be had).
package cl.ui.tools.tutorable;

import cl.communication.AddressableNode;
import cl.communication.MessageDeliveryException;
import cl.communication.MessageObject;
import cl.communication.MessagingNode;
import cl.communication.MessagingNodeChildren;
import cl.ui.tools.tutorable.geometrypad.GeometryPad;

import java.util.Set;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Hosts a GeometryPad as the tutor does: loads a diagram saved by the editor in a mode,
 * registers it under a root messaging node, embeds it in a DiagramTool in a frame, places
 * a hotspot button at each hotspot, and prints selections and messages to the tutor.
 * Usage: HostExample diagram.xml [selecting|limited_editing]
 */
public class HostExample {

    public static void main(String[] args) {
        String path = args[0];
        String mode = args.length > 1 ? args[1] : GeometryPad.EDITMODEPROP_SELECTION;
        SwingUtilities.invokeLater(() -> show(path, mode));
    }

    private static void show(String path, String mode) {
        GeometryPad pad = GeometryPad.createDiagramPad(path, mode);
        if (pad == null) {
            System.err.println("Cannot load " + path);
            System.exit(1);
        }

        // the tutor's root of the messaging tree, without a name
        MessagingNode root = new MessagingNode() {
            private final MessagingNodeChildren children = new MessagingNodeChildren(this);
            public void addChild(MessagingNode child) { children.addChild(child); }
            public void removeChild(MessagingNode child) { children.removeChild(child); }
            public AddressableNode getChildByName(String name) { return children.getChildByName(name); }
            public Set getChildNames() { return children.getChildNames(); }
            public void deliverMessage(MessageObject m) throws MessageDeliveryException { children.deliverMessage(m); }
            public String toString() { return "root"; }
        };
        pad.setParent(root);
        root.addChild(pad.getChild());

        DiagramTool tool = new DiagramTool(pad);

        pad.setComponentLayout(null);
        for (Object n : pad.getChild().getChildNames()) {
            String name = (String) n;
            if (pad.getDiagram().getHotspot(name) != null) {
                DiagramTool.ClickableHotSpot hs = new DiagramTool.ClickableHotSpot(name);
                tool.hotSpotMap.put(name, hs);
                pad.addHotspot(hs);
            }
        }

        pad.addSelectionListener(e -> System.out.println("[selection] " + e.getSelection()));

        JFrame frame = new JFrame("GeometryPad hosted (" + mode + ") - " + path);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(tool);
        frame.pack();
        frame.setVisible(true);

        pad.sendPointsListToTutor();
    }
}
