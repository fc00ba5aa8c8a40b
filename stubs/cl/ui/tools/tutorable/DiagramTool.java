// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.ui.tools.tutorable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The tutor's container for a diagram tool: the tool sits in one panel inside it
 * (GeoDiagram.getDiagramTool() finds it among the diagram's ancestors), with the
 * tutor's hotspot buttons and the field that receives the student's selection.
 */
public class DiagramTool extends JPanel {
    /** The tutor's hotspot buttons by name. */
    public Map<String, ClickableHotSpot> hotSpotMap = new LinkedHashMap<String, ClickableHotSpot>();

    private final JTextField selectionField = new JTextField(20);

    public DiagramTool(Component tool) {
        super(new BorderLayout());
        JPanel holder = new JPanel(new BorderLayout());
        holder.add(tool, BorderLayout.CENTER);
        add(holder, BorderLayout.CENTER);
        selectionField.setEditable(false);
        add(selectionField, BorderLayout.SOUTH);
    }

    /** Shows the student's selection, in words, in the selection field. */
    public void sendTextToNextSelectionField(String text) {
        System.out.println("[selection field] " + text);
        selectionField.setText(text);
    }

    /**
     * A tutor button placed over a hotspot of the diagram.
     */
    public static class ClickableHotSpot extends JButton {
        public ClickableHotSpot(String name) {
            super(name);
            setName(name);
            setSize(getPreferredSize());
            addActionListener(e -> System.out.println("[hotspot clicked] " + getName()));
        }
    }
}
