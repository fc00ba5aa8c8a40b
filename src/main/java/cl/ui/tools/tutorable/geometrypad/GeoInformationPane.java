/*
 * Builds the property editor shown for one selected diagram element in the geometry pad's
 * information panel, and writes the user's edits back into that element. The public constructor
 * picks a private subclass from the element's type string and calls its setup. Setup lays out a
 * TableLayout grid, wires the listeners and registers the pane with the panel through addPane. The
 * protected constructor creates the widgets the element types share, and each subclass places the
 * ones it needs and adds its own. Text fields commit on Enter or when focus leaves them, check
 * boxes commit on toggle, and color buttons commit through the diagram's color chooser; each
 * commit then records an undo step, usually with updateElements and repaint around it. update
 * copies the element's values back into the widgets and is also what every handler falls back on
 * when parsing fails.
 */
package cl.ui.tools.tutorable.geometrypad;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Acts both as the factory entry point and as the base class of every element pane. One pane
 * instance is the listener for all of its own widgets, so each handler tells widgets apart by
 * comparing the event source, or the action command for buttons. Subclass handlers deal with their
 * own widgets first and then pass the event to the base version, which acts only on the shared
 * widgets.
 */
public class GeoInformationPane extends JPanel implements ItemListener, KeyListener, ActionListener, FocusListener {

	/**
	 * The two font sizes are in points; TITLE_FONT and NORMAL_FONT below are built from them once
	 * and shared by every pane.
	 */
	protected static final int TITLE_FONT_SIZE = 15;
	protected static final int NORMAL_FONT_SIZE = 12;
	/**
	 * Height in pixels of the gap rows that setup puts between content rows in every TableLayout
	 * grid.
	 */
	protected static final int ROW_SPACE = 3;
	protected static final Font TITLE_FONT = new Font("Arial", Font.BOLD, TITLE_FONT_SIZE);
	protected static final Font NORMAL_FONT = new Font("Arial", Font.PLAIN, NORMAL_FONT_SIZE);
	/**
	 * Column counts passed to every JTextField, which set the field's preferred width;
	 * STRING_COLUMNS is used for fields built in setup, NUM_COLUMNS for the shared numeric fields
	 * built in the constructor.
	 */
	protected static final int STRING_COLUMNS = 25;
	protected static final int NUM_COLUMNS = 25;
	
	/**
	 * Action commands set on the color buttons. actionPerformed dispatches on these strings, not
	 * on the event source, so a subclass can handle SHADE_PUSHED itself and forward any other
	 * command to the base.
	 */
	protected static final String COLOR_PUSHED = "color_pushed";
	protected static final String HIGHLIGHT_COLOR_PUSHED = "highlight_color_pushed";
	protected static final String SHADE_PUSHED = "shade_pushed";
	
	/**
	 * Display formats. Each always shows at least one integer digit and a fixed number of
	 * decimals. generalFormat shows two (7.5 becomes 7.50), angleFormat two for degrees, locFormat
	 * one for coordinates, thicknesses and font sizes (2 becomes 2.0), and fractFormat four for
	 * ratios (0.25 becomes 0.2500). update compares model values through these same formats, so a
	 * change smaller than the shown precision leaves a field as it is.
	 */
	protected DecimalFormat generalFormat = new DecimalFormat("#####0.00");
	protected DecimalFormat angleFormat = new DecimalFormat("##0.00");
	protected DecimalFormat locFormat = new DecimalFormat("####0.0");
	protected DecimalFormat fractFormat = new DecimalFormat("0.0000");

	/**
	 * Panel that hosts this pane; every commit reaches the diagram through its pad field, and
	 * setup registers the pane with it.
	 */
	protected GeoInformationPanel panel;
	/**
	 * Element being edited. Each subclass also keeps the same object in a field of its own, more
	 * specific type.
	 */
	protected GeoElement element;
	
	/**
	 * Title label, filled by each subclass with the element's name and kind. Its background is
	 * copied to the check boxes so they match the pane.
	 */
	protected JLabel title;
	/**
	 * Created by each subclass's setup, not by the shared constructor; the subclass update,
	 * keyReleased and focusLost methods read it to rename the element.
	 */
	protected JTextField nameField;
	/** The text of the field that last gained the focus, as it was then */
	protected String focusText;

	/**
	 * Keep-alive check box; itemStateChanged copies its state into keepAlive, which starts false
	 * and is public so code outside the pane can read it.
	 */
	protected JCheckBox keepAliveBox;
	public boolean keepAlive;
	
	/**
	 * Shared check boxes. Each is preset from the element in the constructor and handled in the
	 * base itemStateChanged; a subclass only decides whether and where to place it.
	 */
	protected JCheckBox highlightedBox;
	protected JCheckBox lockedBox;
	protected JCheckBox invisibleBox;
	protected JCheckBox studentSelectableBox;
	
	/**
	 * Highlight offset field, parsed as a float on commit and shown with generalFormat. Of the
	 * panes in this file, only the line, circle and arc panes place it in their grid.
	 */
	protected JTextField highlightOffsetField;
	
	protected JCheckBox mouseoverBox;
	
	/**
	 * Outline and highlight thickness fields, shown with locFormat and parsed with
	 * Float.parseFloat when committed.
	 */
	protected JTextField thickField;
	protected JTextField highlightThickField;
	
	/**
	 * Color buttons for the highlight color and the main color. Each carries an action command so
	 * actionPerformed knows which color to open the chooser on.
	 */
	protected GeoColorButton highlightColorButton;
	protected GeoColorButton colorButton;
	
	/**
	 * Dispatches on getType: each known type string creates the matching subclass, casting the
	 * element to the class that string stands for, and then calls that pane's setup. Line, ray and
	 * segment all use LinearInfoPane, and the perpendicular angle type reuses AngleInfoPane. The
	 * object this constructor creates keeps no widgets in its own fields; the working pane is the
	 * subclass instance that setup hands to panel.addPane.
	 */
	public GeoInformationPane (GeoElement element, GeoInformationPanel panel) {
		GeoInformationPane pane;
		
		String elementType = element.getType();
		if (elementType.equals("geo_point"))
			pane = new PointInfoPane ((GeoPoint)element, panel);
		else if (elementType.equals("geo_angle"))
			pane = new AngleInfoPane ((GeoAngle)element, panel);
		else if (elementType.equals("geo_arc"))
			pane = new ArcInfoPane ((GeoArc)element, panel);
		else if (elementType.equals("geo_circle"))
			pane = new CircleInfoPane ((GeoCircle)element, panel);
		else if (elementType.equals("geo_label"))
			pane = new LabelInfoPane ((GeoLabel)element, panel);
		else if (elementType.equals("geo_hotspot"))
			pane = new HotspotInfoPane ((GeoHotspot)element, panel);
		else if (elementType.equals("geo_line"))
			pane = new LinearInfoPane ((GeoLine)element, panel);
		else if (elementType.equals("geo_ray"))
			pane = new LinearInfoPane ((GeoRay)element, panel);
		else if (elementType.equals("geo_segment"))
			pane = new LinearInfoPane ((GeoSegment)element, panel);
		else if (elementType.equals("geo_perpendicular_angle"))
			pane = new AngleInfoPane ((GeoAngle)element, panel);
		else if (elementType.equals("geo_parallel_marks_old"))
			pane = new ParallelMarkInfoPane ((GeoParallelMarks)element, panel);
		else if (elementType.equals("geo_parallel_marks"))
			pane = new MultipleParallelMarkInfoPane ((GeoMultipleParallelMarks)element, panel);
		else if (elementType.equals("geo_hintarea"))
			pane = new HintAreaInfoPane ((GeoHintArea)element, panel);
		else if (elementType.equals("geo_polygon"))
			pane = new PolygonInfoPane ((GeoPolygon)element, panel);
		else if (elementType.equals("geo_regular_polygon"))
			pane = new RegularPolygonInfoPane ((GeoRegularPolygon)element, panel);
		else {
			// Fallback for a type string with no branch: the no-argument constructor builds no
			// widgets and the base setup is empty, so nothing is laid out or registered; the
			// message goes to standard output.
			pane = new GeoInformationPane();
			System.out.println("Shouldn't be here!!");
		}
		
		// setup runs only after the subclass constructor has returned, so the typed element field
		// and flags such as isRatio, isAngled or fixedMeasure are already set when the grid is
		// sized and filled.
		pane.setup();
	}
	
	/**
	 * Detaches this pane from some of the shared widgets so a discarded pane stops reacting to
	 * them. It removes the item listeners from the keep-alive, highlighted and locked boxes, the
	 * action listeners from both color buttons and the key listeners from the two thickness
	 * fields. Subclasses detach their own widgets in their overrides; PointInfoPane also calls
	 * this version.
	 */
	public void tearDown () {
		keepAliveBox.removeItemListener(this);
		highlightedBox.removeItemListener(this);
		lockedBox.removeItemListener(this);
		highlightColorButton.removeActionListener(this);
		colorButton.removeActionListener(this);
		thickField.removeKeyListener(this);
		highlightThickField.removeKeyListener(this);
	}
	
	/**
	 * Builds the widgets common to every element type and fills them from the element before any
	 * layout happens. Every check box gets its initial state before its item listener is added, so
	 * syncing it from the model fires no itemStateChanged and records no undo step. The text
	 * fields get both a key listener and a focus listener: Enter commits at once, and leaving the
	 * field commits if its text changed.
	 */
	protected GeoInformationPane (GeoInformationPanel panel, GeoElement element) {
		this.panel = panel;
		this.element = element;

		title = new JLabel();
		title.setFont(TITLE_FONT);
		title.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		keepAliveBox = new JCheckBox();
		// Copying the title label's background keeps each check box the same color as the pane
		// around it.
		keepAliveBox.setBackground(title.getBackground());
		keepAliveBox.setToolTipText("Check this box to keep this information here if the item it refers to is deselcted.");
		keepAliveBox.addItemListener(this);
		keepAlive = false;
		
		highlightedBox = new JCheckBox();
		highlightedBox.setBackground(title.getBackground());
		highlightedBox.setToolTipText("Check to highlight this element");
		// A new JCheckBox starts unchecked, so it only has to be set when the element's flag is
		// true.
		if (this.element.getHighlighted())
			highlightedBox.setSelected(true);
		highlightedBox.addItemListener(this);
		
		lockedBox = new JCheckBox();
		lockedBox.setBackground(title.getBackground());
		lockedBox.setToolTipText("Check to lock this element");
		if (this.element.isLocked())
			lockedBox.setSelected(true);
		lockedBox.addItemListener(this);
		
		mouseoverBox = new JCheckBox();
		mouseoverBox.setBackground(title.getBackground());
		mouseoverBox.setToolTipText("Check to have this element highlight on mousover in the tutor");
		if (this.element.getHighlightOnMouseover())
			mouseoverBox.setSelected(true);
		mouseoverBox.addItemListener(this);
		
		invisibleBox = new JCheckBox();
		invisibleBox.setBackground(title.getBackground());
		invisibleBox.setToolTipText("Check to make this element invisible");
		if (this.element.getInvisibility())
			invisibleBox.setSelected(true);
		invisibleBox.addItemListener(this);
		
		studentSelectableBox = new JCheckBox();
		studentSelectableBox.setBackground(title.getBackground());
		studentSelectableBox.setToolTipText("Check to force this element to be student selectable");
		if (this.element.getCanBeStudentSelected())
			studentSelectableBox.setSelected(true);
		studentSelectableBox.addItemListener(this);

		// Each color button starts with the element's current color and also receives the panel;
		// its action command tells actionPerformed which of the two colors to edit.
		highlightColorButton = new GeoColorButton(this.element.getHighlightColor(), this.panel);
		highlightColorButton.setActionCommand(HIGHLIGHT_COLOR_PUSHED);
		highlightColorButton.addActionListener(this);
		colorButton = new GeoColorButton(this.element.getColor(), this.panel);
		colorButton.setActionCommand(COLOR_PUSHED);
		colorButton.addActionListener(this);
		
		// Thickness is shown with one decimal: a thickness of 1.5 shows as 1.5, a thickness of 2
		// as 2.0.
		thickField = new JTextField(locFormat.format(this.element.getThickness()), NUM_COLUMNS);
		thickField.addKeyListener(this);
		thickField.addFocusListener(this);
		
		highlightThickField = new JTextField(locFormat.format(this.element.getHighlightThickness()), NUM_COLUMNS);
		highlightThickField.addKeyListener(this);
		highlightThickField.addFocusListener(this);
		
		// Unlike the thickness fields, the highlight offset is shown with two decimals, so 3 shows
		// as 3.00.
		highlightOffsetField = new JTextField(generalFormat.format(this.element.getHighlightOffset()), NUM_COLUMNS);
		highlightOffsetField.addKeyListener(this);
		highlightOffsetField.addFocusListener(this);
	}
	
	/**
	 * Maps each shared check box's SELECTED or DESELECTED event onto the matching element setter,
	 * then asks the diagram to record an undo step. The highlighted, invisible and
	 * student-selectable boxes also repaint; lock and mouseover only record undo. An event from
	 * any other widget, such as a subclass's shade or dashed box forwarded through super, matches
	 * no branch and changes nothing.
	 */
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == keepAliveBox) {
			keepAlive = false;
			// Unchecking keep-alive clears the flag and asks the diagram to send its selected
			// information again; checking it only sets the flag.
			panel.pad.getDiagram().sendSelectedInformation();
		}
		else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == keepAliveBox) {
			keepAlive = true;
		}
		else if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == highlightedBox) {
			element.setHighlighted(false);
			panel.pad.getDiagram().updateUndoList();
			panel.pad.getDiagram().repaint();
		}
		else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == highlightedBox) {
			element.setHighlighted(true);
			panel.pad.getDiagram().updateUndoList();
			panel.pad.getDiagram().repaint();
		}
		else if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == lockedBox) {
			// The lock state is changed through lock() and unlock() rather than a boolean setter,
			// but is recorded for undo the same way.
			element.unlock();
			panel.pad.getDiagram().updateUndoList();
		}
		else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == lockedBox) {
			element.lock();
			panel.pad.getDiagram().updateUndoList();
		}
		else if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == mouseoverBox) {
			// Mouseover highlighting is recorded for undo but not repainted here.
			element.setHighlightOnMouseover(false);
			panel.pad.getDiagram().updateUndoList();
		}
		else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == mouseoverBox) {
			element.setHighlightOnMouseover(true);
			panel.pad.getDiagram().updateUndoList();
		}
		else if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == invisibleBox) {
			element.setInvisibility(false);
			panel.pad.getDiagram().updateUndoList();
			panel.pad.getDiagram().repaint();
		}
		else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == invisibleBox) {
			element.setInvisibility(true);
			panel.pad.getDiagram().updateUndoList();
			panel.pad.getDiagram().repaint();
		}
		else if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == studentSelectableBox) {
			element.setCanBeStudentSelected(false);
			panel.pad.getDiagram().updateUndoList();
			panel.pad.getDiagram().repaint();
		}
		else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == studentSelectableBox) {
			element.setCanBeStudentSelected(true);
			panel.pad.getDiagram().updateUndoList();
			panel.pad.getDiagram().repaint();
		}
	}
	
	/**
	 * Handles the two shared color buttons by action command. useColorChooser is given the current
	 * color and returns a color or null; null leaves the element and the pane unchanged. When a
	 * color comes back, the element is set first, then update refreshes this pane so the button
	 * shows the new color, and then the diagram recomputes its elements, records undo and
	 * repaints. Any other command falls through, which lets subclasses forward every command they
	 * do not handle.
	 */
	public void actionPerformed(ActionEvent ae) {
		String string = ae.getActionCommand();
		
		if (string.equals(COLOR_PUSHED)) {
			Color newColor = panel.pad.getDiagram().useColorChooser(element.getColor());
			if (newColor != null) {
				element.setColor(newColor);
				update();
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
		}
		else if (string.equals(HIGHLIGHT_COLOR_PUSHED)) {
			Color newColor = panel.pad.getDiagram().useColorChooser(element.getHighlightColor());
			if (newColor != null) {
				element.setHighlightColor(newColor);
				update();
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
		}
	}
	
	/**
	 * Builds nothing; the dispatching constructor's fallback branch uses it, and every widget
	 * field stays null.
	 */
	protected GeoInformationPane () {
		
	}
	
	/**
	 * Copies the element's state into the shared widgets, changing a widget only when it differs
	 * from the model, so widgets already in step are left alone. Colors are compared with each
	 * button's background, and thicknesses are compared as locFormat text. For example, a
	 * thickness of 2.04 against a field showing 2.0 formats to 2.0 and changes nothing. When a
	 * box's state does change here, Swing fires itemStateChanged, which writes the same value back
	 * to the element and records an undo step. Subclass update methods refresh their own widgets
	 * first and then call this.
	 */
	public void update () {		
		if (highlightedBox.isSelected() != element.getHighlighted())
			highlightedBox.setSelected(element.getHighlighted());
		if (lockedBox.isSelected() != element.isLocked())
			lockedBox.setSelected(element.isLocked());
		if (!highlightColorButton.getBackground().equals(element.getHighlightColor()))
			highlightColorButton.setColor(element.getHighlightColor());
		if (!colorButton.getBackground().equals(element.getColor()))
			colorButton.setColor(element.getColor());
		if (!locFormat.format(element.getThickness()).equals(thickField.getText()))
			thickField.setText(locFormat.format(element.getThickness()));
		if (!locFormat.format(element.getHighlightThickness()).equals(highlightThickField.getText()))
			highlightThickField.setText(locFormat.format(element.getHighlightThickness()));
	}
	
	/**
	 * Empty in the base class. Each subclass overrides it to build its grid, attach its own
	 * listeners and register itself through panel.addPane; the dispatching constructor calls it
	 * once for each pane.
	 */
	protected void setup () {
		
	}
	
	/**
	 * KeyListener requires this and keyTyped; only key releases are acted on.
	 */
	public void keyPressed (KeyEvent ke) {
		
	}
	/**
	 * Commits a shared numeric field when Enter is released in it. The text is parsed, written to
	 * the element, and the diagram recomputes its elements, records undo and repaints. A
	 * NumberFormatException from Float.parseFloat, or any exception from the setter or the diagram
	 * calls, is caught and update puts back the model's values, so typing abc and pressing Enter
	 * restores the last valid thickness. Subclass keyReleased methods call this last, and it does
	 * nothing unless the event came from one of these three fields.
	 */
	public void keyReleased (KeyEvent ke) {		
		try {
			if (ke.getKeyCode() == KeyEvent.VK_ENTER && ke.getSource() == thickField) {
				element.setThickness(Float.parseFloat(thickField.getText()));
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ke.getKeyCode() == KeyEvent.VK_ENTER && ke.getSource() == highlightThickField) {
				element.setHighlightThickness(Float.parseFloat(highlightThickField.getText()));
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ke.getKeyCode() == KeyEvent.VK_ENTER && ke.getSource() == highlightOffsetField) {
				element.setHighlightOffset(Float.parseFloat(highlightOffsetField.getText()));
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
		}
		catch (Exception ex) {
			update();
		}
	}
	/**
	 * Records the field's text on entry so focusLost can tell whether the user changed it. Every
	 * focus listener in this file is added to a JTextField, which the cast relies on.
	 */
	public void focusGained (FocusEvent fe) {
		focusText = ((JTextField)fe.getSource()).getText();
	}
	/**
	 * Commits the shared numeric fields when focus leaves them, the same way keyReleased does. If
	 * the text still equals what focusGained recorded, nothing is written, so tabbing through
	 * fields adds no undo steps. focusText is a single field shared by all text fields, so the
	 * check relies on each focus loss following the focus gain of the same field.
	 */
	public void focusLost(FocusEvent fe) {
		if (((JTextField)fe.getSource()).getText().equals(focusText)) return;
		try {
			if (fe.getSource() == thickField) {
				element.setThickness(Float.parseFloat(thickField.getText()));
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (fe.getSource() == highlightThickField) {
				element.setHighlightThickness(Float.parseFloat(highlightThickField.getText()));
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (fe.getSource() == highlightOffsetField) {
				element.setHighlightOffset(Float.parseFloat(highlightOffsetField.getText()));
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
		}
		catch (Exception ex) {
			update();
		}
	}
	/**
	 * Required by KeyListener; typed characters are not examined.
	 */
	public void keyTyped(KeyEvent ke) {
		
	}
	
	/**
	 * Editor for a regular polygon: name, shade color and shaded flag, highlight color and
	 * thickness, highlighted and locked boxes, shade depth, student selectability and side length.
	 * It places no color or outline thickness row.
	 */
	private class RegularPolygonInfoPane extends GeoInformationPane {
		
		private GeoRegularPolygon polygon;
		private GeoColorButton shadeButton;
		private JCheckBox shadeBox;
		private JTextField sideField;
		private JTextField shadeDepthField;
		
		public RegularPolygonInfoPane (GeoRegularPolygon polygon, GeoInformationPanel panel) {
			super (panel, polygon);
			this.polygon = polygon;
		}
		
		/**
		 * Builds a seven-row grid. The columns are four equal quarters of the width left over
		 * after a fifth, 15-pixel column. The row sizes have 7*2-1 = 13 entries: even indices are
		 * content rows sized to their preferred height, odd indices are ROW_SPACE gaps of 3
		 * pixels. rowCount therefore steps by 2 and takes the values 0, 2, ..., 12.
		 */
		public void setup () {
			int numRows = 7;
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			// One entry for each content row plus one gap between neighbours, with no gap after
			// the last row.
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(polygon.getName() + " (Regular Polygon)");
			// Each constraint string gives the first column and row, optionally the last column
			// and row, then horizontal and vertical alignment (c centre, f fill, l left, r right).
			// The title spans columns 0 to 3, and the keep-alive box sits right-aligned in column
			// 3 of the same row.
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			rowCount += 2;
			
			this.setFont(NORMAL_FONT);
			
			//row 1 - Name
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// nameField is created here rather than in the shared constructor, so it is null until
			// setup runs.
			nameField = new JTextField(polygon.getName(), STRING_COLUMNS);
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");

			rowCount += 2;
			
			//row 2 - shade
			this.add(new JLabel("Shade: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// The shade button has its own action command, which this subclass's actionPerformed
			// handles before passing any other command to the base.
			shadeButton = new GeoColorButton(polygon.getShadedColor(), panel);
			shadeButton.setActionCommand(SHADE_PUSHED);
			this.add(shadeButton, "1, " + String.valueOf(rowCount) + ", l, f");
			// The Shaded label spans columns 1 and 2 right-aligned while the shade button is
			// left-aligned in column 1, so the two share column 1.
			this.add(new JLabel("Shaded: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			shadeBox = new JCheckBox();
			shadeBox.setBackground(title.getBackground());
			// The initial shaded state is set before the box's listener is attached at the end of
			// setup, so this sync fires nothing.
			shadeBox.setSelected(polygon.getShaded());
			this.add(shadeBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 3 - Thick, Hilight
			this.add(new JLabel("HiColor: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 4 - highlight, locked
			this.add(new JLabel("Highlighted:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 5 - SHADE DEPTH, student selectable
			this.add(new JLabel ("ShDpth"), "0, "+ String.valueOf(rowCount) + ", r, f");
			// Shade depth is an integer shown with String.valueOf and parsed with
			// Integer.parseInt; input such as 2.5 fails to parse and update puts the stored depth
			// back.
			shadeDepthField = new JTextField(String.valueOf(polygon.getShadeDepth()), STRING_COLUMNS);
			this.add(shadeDepthField, "1, " + String.valueOf(rowCount) + ", f, f");
			this.add(new JLabel("StSelectable:"), "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			this.add(studentSelectableBox, "3, " + String.valueOf(rowCount) + ", r, f");

			rowCount += 2;
			
			//Row 6 - SIDE LENGTH
			this.add(new JLabel("Side Length:"), "0, "+String.valueOf(rowCount)+", 1, "+String.valueOf(rowCount)+", l, f");
			// The side length is shown with two decimals, so a side of 40 shows as 40.00.
			sideField = new JTextField(generalFormat.format(polygon.getSideLength()), STRING_COLUMNS);
			this.add(sideField, "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", f, f");		
			
			// The preferred height is measured only after every component has been added, so the
			// layout accounts for all rows. The width is the panel's DEFAULT_WIDTH minus
			// SCROLLBAR_WIDTH.
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));
			// Listeners are attached only after every initial value is in place, so building the
			// pane triggers no commits.
			nameField.addKeyListener(this);
			shadeButton.addActionListener(this);
			shadeBox.addItemListener(this);
			sideField.addKeyListener(this);
			shadeDepthField.addKeyListener(this);
			nameField.addFocusListener(this);
			sideField.addFocusListener(this);
			shadeDepthField.addFocusListener(this);
			
			// Registers this pane with the panel for the polygon.
			panel.addPane(polygon, this);
		}
		
		/**
		 * Refreshes the polygon's own widgets, renaming the title together with the name field,
		 * and then lets the base refresh the shared ones.
		 */
		public void update () {
			if (!nameField.getText().equals(polygon.getName())) {
				title.setText(polygon.getName() + " (Regular Polygon)");
				nameField.setText(polygon.getName());
			}
			if (!shadeButton.getBackground().equals(polygon.getShadedColor()))
				shadeButton.setColor(polygon.getShadedColor());
			if (shadeBox.isSelected() != polygon.getShaded())
				shadeBox.setSelected(polygon.getShaded());
			if (!String.valueOf(polygon.getShadeDepth()).equals(shadeDepthField.getText()))
				shadeDepthField.setText(String.valueOf(polygon.getShadeDepth()));
			super.update();
		}
		
		/**
		 * Handles Enter in the name, side length and shade depth fields. When parsing throws,
		 * justChanged stays false, so a failed edit only runs update and skips the diagram
		 * refresh. A rename also updates the title right away. super.keyReleased runs afterwards
		 * for the shared highlight thickness field and ignores these three fields.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						polygon.setName(nameField.getText());
						title.setText(polygon.getName() + " (Regular Polygon)");
						justChanged = true;
					}
					else if (source == sideField) {
						// Double.parseDouble also accepts exponent forms, so typing 1e2 sets a
						// side length of 100.
						polygon.setSideLength(Double.parseDouble(sideField.getText()));
						justChanged = true;
					}
					else if (source == shadeDepthField) {
						polygon.setShadeDepth(Integer.parseInt(shadeDepthField.getText()));
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Same commits as keyReleased, but on focus loss, and skipped when the text is unchanged
		 * since focus was gained. The base focusLost runs afterwards and repeats that check for
		 * its own fields.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			if (((JTextField)source).getText().equals(focusText)) return;
			boolean justChanged = false;
			try {
				if (source == nameField) {
					polygon.setName(nameField.getText());
					justChanged = true;
				}
				else if (source == sideField) {
					polygon.setSideLength(Double.parseDouble(sideField.getText()));
					justChanged = true;
				}
				else if (source == shadeDepthField) {
					polygon.setShadeDepth(Integer.parseInt(shadeDepthField.getText()));
					justChanged = true;
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
		
		/**
		 * Removes the key listeners from the name and shade depth fields, the action listener from
		 * the shade button and the item listener from the shade box.
		 */
		public void tearDown () {
			nameField.removeKeyListener(this);
			shadeButton.removeActionListener(this);
			shadeBox.removeItemListener(this);
			shadeDepthField.removeKeyListener(this);
		}
		
		/**
		 * SHADE_PUSHED opens the color chooser on the current shade color; a null result changes
		 * nothing. Any other command, such as the highlight color button's, goes to the base
		 * handler.
		 */
		public void actionPerformed(ActionEvent ae) {
			String string = ae.getActionCommand();
			if (string.equals(SHADE_PUSHED)) {
				Color newColor = panel.pad.getDiagram().useColorChooser(polygon.getShadedColor());
				if (newColor != null) {
					polygon.setShadedColor(newColor);
					update();
					panel.pad.getDiagram().updateElements();
					panel.pad.getDiagram().updateUndoList();
					panel.pad.getDiagram().repaint();
				}
			}
			else super.actionPerformed(ae);
		}
		
		/**
		 * Handles the shade box and then always passes the event to the base. The base branches
		 * test other sources, so a shadeBox event does nothing there.
		 */
		public void itemStateChanged (ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == shadeBox) {
				polygon.setShaded(false);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == shadeBox) {
				polygon.setShaded(true);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.itemStateChanged(ie);
		}
	}
	
	/**
	 * Editor for a general polygon: the same layout and handling as the regular polygon pane
	 * without the side length row, so numRows is 6 and the grid has 11 row entries.
	 */
	private class PolygonInfoPane extends GeoInformationPane {
		
		private GeoPolygon polygon;
		private GeoColorButton shadeButton;
		private JCheckBox shadeBox;
		private JTextField shadeDepthField;
		
		public PolygonInfoPane (GeoPolygon polygon, GeoInformationPanel panel) {
			super (panel, polygon);
			this.polygon = polygon;
		}
		
		/**
		 * Builds the grid row by row, as in the regular polygon pane, ending with the shade depth
		 * and student-selectable row.
		 */
		public void setup () {
			int numRows = 6;
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(polygon.getName() + " (Polygon)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			rowCount += 2;
			
			this.setFont(NORMAL_FONT);
			
			//row 1 - Name
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(polygon.getName(), STRING_COLUMNS);
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");

			rowCount += 2;
			
			//row 2 - shade
			this.add(new JLabel("Shade: "), "0, " + String.valueOf(rowCount) + ", r, f");
			shadeButton = new GeoColorButton(polygon.getShadedColor(), panel);
			shadeButton.setActionCommand(SHADE_PUSHED);
			this.add(shadeButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Shaded: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			shadeBox = new JCheckBox();
			shadeBox.setBackground(title.getBackground());
			shadeBox.setSelected(polygon.getShaded());
			this.add(shadeBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 3 - Thick, Hilight
			this.add(new JLabel("HiColor: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 4 - highlight, locked
			this.add(new JLabel("Highlighted:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 5 - SHADE DEPTH, student selectable
			this.add(new JLabel ("ShDpth"), "0, "+ String.valueOf(rowCount) + ", r, f");
			shadeDepthField = new JTextField(String.valueOf(polygon.getShadeDepth()), STRING_COLUMNS);
			this.add(shadeDepthField, "1, " + String.valueOf(rowCount) + ", f, f");
			this.add(new JLabel("StSelectable:"), "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			this.add(studentSelectableBox, "3, " + String.valueOf(rowCount) + ", r, f");			
			
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));
			nameField.addKeyListener(this);
			shadeButton.addActionListener(this);
			shadeBox.addItemListener(this);
			shadeDepthField.addKeyListener(this);
			nameField.addFocusListener(this);
			shadeDepthField.addFocusListener(this);
			
			panel.addPane(polygon, this);
		}
		
		/**
		 * Refreshes the name, shade color, shaded flag and shade depth, and then the shared
		 * widgets.
		 */
		public void update () {
			if (!polygon.getName().equals(nameField.getText())) {
				title.setText(polygon.getName() + " (Polygon)");
				nameField.setText(polygon.getName());
			}
			if (!shadeButton.getBackground().equals(polygon.getShadedColor()))
				shadeButton.setColor(polygon.getShadedColor());
			if (shadeBox.isSelected() != polygon.getShaded())
				shadeBox.setSelected(polygon.getShaded());
			if (!String.valueOf(polygon.getShadeDepth()).equals(shadeDepthField.getText()))
				shadeDepthField.setText(String.valueOf(polygon.getShadeDepth()));
			super.update();
		}
		
		/**
		 * Enter in the name field renames the polygon and its title; Enter in the shade depth
		 * field parses an integer. Either success refreshes the diagram once, after the try block.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						polygon.setName(nameField.getText());
						title.setText(polygon.getName() + " (Polygon)");
						justChanged = true;
					}
					else if (source == shadeDepthField) {
						polygon.setShadeDepth(Integer.parseInt(shadeDepthField.getText()));
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Has no unchanged-text check, so leaving the name or shade depth field always writes it
		 * back and records an undo step. The base method called last still applies its own check
		 * to the shared fields.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			boolean justChanged = false;
			try {
				if (source == nameField) {
					polygon.setName(nameField.getText());
					justChanged = true;
				}
				else if (source == shadeDepthField) {
					polygon.setShadeDepth(Integer.parseInt(shadeDepthField.getText()));
					justChanged = true;
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
		
		/**
		 * Detaches the name field, shade button, shade box and shade depth field from this pane.
		 */
		public void tearDown () {
			nameField.removeKeyListener(this);
			shadeButton.removeActionListener(this);
			shadeBox.removeItemListener(this);
			shadeDepthField.removeKeyListener(this);
		}
		
		/**
		 * Shade color handling identical to the regular polygon pane; other commands go to the
		 * base.
		 */
		public void actionPerformed(ActionEvent ae) {
			String string = ae.getActionCommand();
			if (string.equals(SHADE_PUSHED)) {
				Color newColor = panel.pad.getDiagram().useColorChooser(polygon.getShadedColor());
				if (newColor != null) {
					polygon.setShadedColor(newColor);
					update();
					panel.pad.getDiagram().updateElements();
					panel.pad.getDiagram().updateUndoList();
					panel.pad.getDiagram().repaint();
				}
			}
			else super.actionPerformed(ae);
		}
		
		/**
		 * Toggles the polygon's shading from the shade box and then forwards every event to the
		 * base.
		 */
		public void itemStateChanged (ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == shadeBox) {
				polygon.setShaded(false);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == shadeBox) {
				polygon.setShaded(true);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.itemStateChanged(ie);
		}
	}
	
	/**
	 * Editor for a point. Its coordinates are editable only when the point's dependency is
	 * NoDependency, and a ratio row appears when the dependency is exactly a TwoPointDependency.
	 */
	private class PointInfoPane extends GeoInformationPane {

		private GeoPoint point;
		private JTextField xField;
		private JTextField yField;
		private JTextField ratioField;
		
		private boolean isRatio;
		
		public PointInfoPane (GeoPoint point, GeoInformationPanel panel) {
			super(panel, point);
			this.point = point;
			// The getClass comparison means a subclass of TwoPointDependency does not count. The
			// flag is fixed here and decides whether ratioField is ever created.
			isRatio = point.getDependency().getClass() == TwoPointDependency.class;
		}
		
		public void setup () {
			int numRows = 8;
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			// A ratio point gets one more content row, so the grid grows from 15 to 17 row
			// entries.
			if (isRatio) numRows++;
			
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(point.getName() + " (Point)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			this.setFont(NORMAL_FONT);
			rowCount += 2;
			
			//row 1 - Name
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(point.getName(), STRING_COLUMNS);
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row2 - Coordinates
			this.add(new JLabel("X: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// Coordinates are shown with one decimal: an x of 12.34 shows as 12.3. A point with
			// any dependency other than NoDependency gets read-only coordinate fields.
			xField = new JTextField(locFormat.format(point.getX()), STRING_COLUMNS);
			if (point.getDependency().getClass() != NoDependency.class)
				xField.setEditable(false);
			this.add(xField, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Y: "), "2, " + String.valueOf(rowCount) + ", r, f");
			yField = new JTextField(locFormat.format(point.getY()), STRING_COLUMNS);
			if (point.getDependency().getClass() != NoDependency.class)
				yField.setEditable(false);
			this.add(yField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 3 (ratio) - ratio
			if (isRatio) {
				this.add(new JLabel("Ratio: "), "0, " + String.valueOf(rowCount) + ", r, f");
				// The ratio comes from the point's TwoPointDependency and is shown with four
				// decimals, so 0.25 shows as 0.2500.
				ratioField = new JTextField(fractFormat.format(((TwoPointDependency)point.getDependency()).getRatio()), STRING_COLUMNS);
				this.add(ratioField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");				
				
				rowCount += 2;
			}
			
			//row 4 - Color, Thick
			this.add(new JLabel("Color: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(colorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(thickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 5 - Hilight, Thick
			this.add(new JLabel("HiColor: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 6 - highlight, locked
			this.add(new JLabel("Highlighted:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//Row 7 - invisible, student selectable
			this.add(new JLabel("Invisible:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(invisibleBox, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("StSelectable:"), "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			this.add(studentSelectableBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			// The preferred height is measured after all rows are added, including the optional
			// ratio row.
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));
			nameField.addKeyListener(this);
			xField.addKeyListener(this);
			yField.addKeyListener(this);
			
			nameField.addFocusListener(this);
			xField.addFocusListener(this);
			yField.addFocusListener(this);
									
			// ratioField exists only when isRatio is set, so its listeners are added only then.
			if (isRatio) {
				ratioField.addKeyListener(this);
				ratioField.addFocusListener(this);
			}
			
			// Registers this pane with the panel for the point.
			panel.addPane(point, this);
		}

		/**
		 * Refreshes the name, the coordinates and the ratio, and then the shared widgets. isRatio
		 * is tested first, so the TwoPointDependency cast and ratioField are used only for ratio
		 * points.
		 */
		public void update () {
			if (!nameField.getText().equals(element.getName())) {
				title.setText(point.getName() + " (Point)");
				nameField.setText(point.getName());
			}
			if (!locFormat.format(point.getX()).equals(xField.getText()))
				xField.setText(locFormat.format(point.getX()));
			if (!locFormat.format(point.getY()).equals(yField.getText()))
				yField.setText(locFormat.format(point.getY()));
			if (isRatio && !fractFormat.format(((TwoPointDependency)point.getDependency()).getRatio()).equals(ratioField.getText()))
				ratioField.setText(fractFormat.format(((TwoPointDependency)point.getDependency()).getRatio()));
			super.update();
		}
		
		/**
		 * Handles Enter in the name, coordinate and ratio fields. Setting x or y writes the
		 * coordinate directly, and the diagram is refreshed once at the end if any edit succeeded.
		 * super.keyReleased follows for the thickness fields.
		 */
		public void keyReleased(KeyEvent ke) {			
			boolean justChanged = false;
			Object source = ke.getSource();
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						point.setName(nameField.getText());
						title.setText(point.getName() + " (Point)");
						justChanged = true;
					}
					else if (source == xField) {
						point.setX(Double.parseDouble(xField.getText()));
						justChanged = true;
					}
					else if (source == yField) {
						point.setY(Double.parseDouble(yField.getText()));
						justChanged = true;
					}
					else if (source == ratioField) {
						// A ratio of zero or less is ignored: justChanged stays false, nothing is
						// written, and the field keeps the typed text until the next update. A
						// ratio of 0.5 would be stored through the point's TwoPointDependency.
						double ratio = Double.parseDouble(ratioField.getText());
						if (ratio > 0) {
							((TwoPointDependency)point.getDependency()).setRatio(ratio);
							justChanged = true;
						}
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Same commits as keyReleased on focus loss, skipped when the text is unchanged;
		 * non-positive ratios are ignored here too.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			if (((JTextField)source).getText().equals(focusText)) return;
			boolean justChanged = false;
			try {
				if (source == nameField) {
					point.setName(nameField.getText());
					justChanged = true;
				}
				else if (source == xField) {
					point.setX(Double.parseDouble(xField.getText()));
					justChanged = true;
				}
				else if (source == yField) {
					point.setY(Double.parseDouble(yField.getText()));
					justChanged = true;
				}
				else if (source == ratioField) {
					double ratio = Double.parseDouble(ratioField.getText());
					if (ratio > 0) {
						((TwoPointDependency)point.getDependency()).setRatio(ratio);
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
		
		/**
		 * Detaches this pane from its own fields, including ratioField only when it exists, and
		 * then calls the base tearDown.
		 */
		public void tearDown () {
			nameField.removeKeyListener(this);
			xField.removeKeyListener(this);
			yField.removeKeyListener(this);
			if (isRatio) {
				ratioField.removeKeyListener(this);
			}
			super.tearDown();
		}
	}
	
	/**
	 * Editor for multiple parallel marks: name, mark length, outline and highlight colors and
	 * thicknesses, highlighted and locked boxes, and student selectability.
	 */
	private class MultipleParallelMarkInfoPane extends GeoInformationPane {

		private GeoMultipleParallelMarks marks;
		private JTextField lengthField;		
		
		public MultipleParallelMarkInfoPane (GeoMultipleParallelMarks marks, GeoInformationPanel panel) {
			super(panel, marks);
			this.marks = marks;
		}

		/**
		 * Seven content rows, as the comment lists, give 13 row entries.
		 */
		public void setup () {
			int numRows = 7;	//title, name, length, color/thick, hilight/thick, highlighted/locked, studentSelectable
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(marks.getName() + " (Paralell Marks)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			rowCount += 2;
			
			this.setFont(NORMAL_FONT);

			//row1 - Name
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(marks.getName(), STRING_COLUMNS);
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row2 - Length
			this.add(new JLabel("Length: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// The mark size is shown with two decimals and parsed as a double on commit.
			lengthField = new JTextField(generalFormat.format(marks.getMarkSize()), STRING_COLUMNS);
			this.add(lengthField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");			
			
			rowCount += 2;
			
			//row3 - color, thick
			this.add(new JLabel("Color: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(colorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(thickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;

			//row4 - highlight color, thick
			this.add(new JLabel("HiColor: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row5 - highlighted, locked
			this.add(new JLabel("Highlighted:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//Row 6 - student selectable
			this.add(new JLabel("StSelectable:"), "0, " + String.valueOf(rowCount) + ", " + "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(studentSelectableBox, "1, " + String.valueOf(rowCount) + ", r, f");

			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));

			// Both editable fields commit on Enter and on focus loss.
			nameField.addKeyListener(this);
			lengthField.addKeyListener(this);
			
			nameField.addFocusListener(this);
			lengthField.addFocusListener(this);
			
			panel.addPane(marks, this);
		}
		
		/**
		 * Refreshes the name and title together, and rewrites the length only when its two-decimal
		 * text differs, before the base refresh.
		 */
		public void update () {
			if (!nameField.getText().equals( element.getName())) {
				title.setText(marks.getName() + " (Parallel Marks)");
				nameField.setText(marks.getName());
			}
			if (!generalFormat.format(marks.getMarkSize()).equals(lengthField.getText()))
				lengthField.setText(generalFormat.format( marks.getMarkSize()));
			super.update();
		}
		
		/**
		 * Enter commits the name, which also retitles the pane, or the mark size. A parse failure
		 * restores the fields through update.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						marks.setName(nameField.getText());
						title.setText(marks.getName() + " (Parallel Marks)");
						justChanged = true;
					}
					else if (source == lengthField) {
						marks.setMarkSize(Double.parseDouble(lengthField.getText()));
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Removes the key listeners from the name and length fields.
		 */
		public void tearDown () {
			nameField.removeKeyListener(this);
			lengthField.removeKeyListener(this);
		}
		
		/**
		 * Commits name or mark size on focus loss when the text changed since focus was gained,
		 * then lets the base handle the shared thickness fields.
		 */
		public void focusLost(FocusEvent fe) {
			Object source = fe.getSource();
			if (((JTextField)source).getText().equals(focusText)) return;
			boolean justChanged = false;
			try {
				if (source == nameField) {
					marks.setName(nameField.getText());
					justChanged = true;
				}
				else if (source == lengthField) {
					marks.setMarkSize(Double.parseDouble(lengthField.getText()));
					justChanged = true;
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
	}	
	
	/**
	 * Editor for the older parallel marks type, with the same layout as the multiple marks pane.
	 * This setup adds no focus listeners to the name and length fields and the class has no
	 * focusLost, so those two commit only on Enter; the shared thickness fields still commit on
	 * focus loss through the base.
	 */
	private class ParallelMarkInfoPane extends GeoInformationPane {

		private GeoParallelMarks marks;
		private JTextField lengthField;		
		
		public ParallelMarkInfoPane (GeoParallelMarks marks, GeoInformationPanel panel) {
			super(panel, marks);
			this.marks = marks;
		}

		public void setup () {
			int numRows = 7;	//title, name, length, color/thick, hilight/thick, highlighted/locked, studentSelectable
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(marks.getName() + " (Paralell Marks)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			rowCount += 2;
			
			this.setFont(NORMAL_FONT);

			//row1 - Name
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(marks.getName(), STRING_COLUMNS);
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row2 - Length
			this.add(new JLabel("Length: "), "0, " + String.valueOf(rowCount) + ", r, f");
			lengthField = new JTextField(generalFormat.format(marks.getMarkSize()), STRING_COLUMNS);
			this.add(lengthField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");			
			
			rowCount += 2;
			
			//row3 - color, thick
			this.add(new JLabel("Color: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(colorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(thickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;

			//row4 - highlight color, thick
			this.add(new JLabel("HiColor: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row5 - highlighted, locked
			this.add(new JLabel("Highlighted:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//Row 6 - student selectable
			this.add(new JLabel("StSelectable:"), "0, " + String.valueOf(rowCount) + ", " + "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(studentSelectableBox, "1, " + String.valueOf(rowCount) + ", r, f");

			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));

			nameField.addKeyListener(this);
			lengthField.addKeyListener(this);
			
			// Registers this pane with the panel for the marks.
			panel.addPane(marks, this);
		}

		/**
		 * Rewrites the title, name and length on every call without comparing first, so text being
		 * typed in those fields is replaced whenever update runs.
		 */
		public void update () {
			title.setText(marks.getName() + " (Parallel Marks)");
			nameField.setText(marks.getName());
			lengthField.setText(generalFormat.format(marks.getMarkSize()));
			super.update();
		}
		
		/**
		 * Enter in the name field renames the marks, and Enter in the length field parses a double
		 * for the mark size.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						marks.setName(nameField.getText());
						title.setText(marks.getName() + " (Parallel Marks)");
						justChanged = true;
					}
					else if (source == lengthField) {
						marks.setMarkSize(Double.parseDouble(lengthField.getText()));
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Removes the key listeners from the name and length fields.
		 */
		public void tearDown () {
			nameField.removeKeyListener(this);
			lengthField.removeKeyListener(this);
		}
	}
	
	/**
	 * Editor shared by lines, rays and segments through the GeoLinear type. The line is cast to
	 * GeoElement wherever element methods such as getName and setName are needed.
	 */
	private class LinearInfoPane extends GeoInformationPane {

		private GeoLinear line;
		private JTextField slopeField;
		private JTextField angleField;
		private JTextField lineAngleField;
		private JTextField lengthField;
		private JCheckBox dashedBox;
		
		private boolean isAngled;
		private boolean isSegment;
		private boolean isDirectedAngled;
		
		public LinearInfoPane (GeoLinear line, GeoInformationPanel panel) {
			super(panel, (GeoElement)line);
			this.line = line;
			// isAngled holds when the line reports itself angled and the first entry of point1's
			// defines list is this line's dependency. isDirectedAngled makes the same test on
			// point2 and excludes a reversed ray. The two flags decide whether the Angle with line
			// row exists and which dependency it edits.
			isAngled = line.isAngled() && line.getPoint1().defines.get(0) == element.getDependency();
			// Only the segment type gets the length row.
			isSegment = ((GeoElement)line).getType().equals("geo_segment");
			isDirectedAngled = line.isDirectedAngled() && line.getPoint2().defines.get(0) == element.getDependency() &&
				!(line instanceof GeoRay && ((GeoRay)line).isReversed());
		}

		public void setup () {
			int numRows = 10;
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			// numRows starts at 10 and each optional row adds one. A segment with an angle row
			// gets 12 rows, which is 23 row entries.
			if (isAngled || isDirectedAngled) numRows++;
			if (isSegment) numRows++;
			
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(((GeoElement)line).getName() + " (Line)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			rowCount += 2;
			
			this.setFont(NORMAL_FONT);
			
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(((GeoElement)line).getName(), STRING_COLUMNS);
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");

			rowCount += 2;
			
			this.add(new JLabel("Slope: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// The slope is shown with two decimals, so a slope of 0.5 shows as 0.50.
			slopeField = new JTextField(generalFormat.format(line.getSlope()), STRING_COLUMNS);
			// The slope is read-only when point2 has any dependency other than NoDependency. It is
			// also read-only when point1 is placed by a PointLinearAngleDependency whose definer
			// element's dependency lists point2 among its definers. The same test locks the angle
			// and length fields below.
			if (line.getPoint2().getDependency().getClass() != NoDependency.class ||
					(line.getPoint1().getDependency() instanceof PointLinearAngleDependency &&
							((GeoElement)((PointLinearAngleDependency)line.getPoint1().getDependency()).getDefiner()).getDependency().
							getDefiners().contains(line.getPoint2())))
				slopeField.setEditable(false);
			this.add(slopeField, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Angle: "), "2, " + String.valueOf(rowCount) + ", r, f");
			// The line's angle is stored in radians and shown in degrees: 0.7854 radians shows as
			// 45.00.
			angleField = new JTextField(angleFormat.format(line.getAngle()*180.0/Math.PI), STRING_COLUMNS);
			if (line.getPoint2().getDependency().getClass() != NoDependency.class ||
					(line.getPoint1().getDependency() instanceof PointLinearAngleDependency &&
							((GeoElement)((PointLinearAngleDependency)line.getPoint1().getDependency()).getDefiner()).getDependency().
							getDefiners().contains(line.getPoint2())))
				angleField.setEditable(false);
			this.add(angleField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			if (isAngled || isDirectedAngled) {
				this.add(new JLabel("Angle with line: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", r, f");
				// isAngled wins when both flags are set. The field then shows the angle of
				// point1's PointLinearAngleDependency; otherwise it shows the angle of point2's
				// DirectedLinearAngleDependency, in degrees either way.
				if (isAngled)
					lineAngleField = new JTextField(angleFormat.format(((PointLinearAngleDependency)line.getPoint1().getDependency()).getAngle()*180.0/Math.PI), STRING_COLUMNS);
				else
					lineAngleField = new JTextField(angleFormat.format(((DirectedLinearAngleDependency)line.getPoint2().getDependency()).getAngle()*180.0/Math.PI), STRING_COLUMNS);
				this.add(lineAngleField, "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
				
				rowCount += 2;
			}
			
			if (isSegment) {
				this.add(new JLabel("Length: "), "0, " + String.valueOf(rowCount) + ", r, f");
				// The length is the distance between the two endpoints: points at (0,0) and (3,4)
				// show 5.00.
				lengthField = new JTextField(generalFormat.format(line.getPoint1().distanceFrom(line.getPoint2())), STRING_COLUMNS);
				if (line.getPoint2().getDependency().getClass() != NoDependency.class ||
						(line.getPoint1().getDependency() instanceof PointLinearAngleDependency &&
								((GeoElement)((PointLinearAngleDependency)line.getPoint1().getDependency()).getDefiner()).getDependency().
								getDefiners().contains(line.getPoint2())))
					lengthField.setEditable(false);
				this.add(lengthField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");				
				
				rowCount += 2;
			}

			//row - Color, Thick
			this.add(new JLabel("Color: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(colorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(thickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row - Hilight, Thick
			this.add(new JLabel("HiColor: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
						
			//row - HILIGHT OFFSET, dashed line
			this.add(new JLabel("HiOffset:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			// The offset field spans only column 1 and is right-aligned there, next to its label.
			this.add(highlightOffsetField, "1, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", r, f");			
			this.add(new JLabel("Dashed:"), "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			dashedBox = new JCheckBox();
			dashedBox.setBackground(title.getBackground());
			// The dashed state is set before the box's item listener is attached below, so it
			// fires nothing.
			dashedBox.setSelected(line.isDashed());
			this.add(dashedBox, "3, " + String.valueOf(rowCount) + ", l, f");			
			
			rowCount += 2;
			
			//row - highlight, locked
			this.add(new JLabel("Highlighted:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row - invisible, student selectable
			this.add(new JLabel("Invisible:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(invisibleBox, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("StSelectable:"), "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			this.add(studentSelectableBox, "3, " + String.valueOf(rowCount) + ", r, f");

			// The height is measured after the optional angle and length rows are placed.
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));
			
			dashedBox.addItemListener(this);
			nameField.addKeyListener(this);
			angleField.addKeyListener(this);
			slopeField.addKeyListener(this);
			
			slopeField.addFocusListener(this);
			angleField.addFocusListener(this);
			nameField.addFocusListener(this);
			
			// lineAngleField and lengthField exist only when their rows were built, so their
			// listeners are guarded by the same conditions.
			if (isAngled || isDirectedAngled) {
				lineAngleField.addKeyListener(this);
				lineAngleField.addFocusListener(this);
			}
			if (isSegment) {
				lengthField.addKeyListener(this);
				lengthField.addFocusListener(this);
			}
			
			panel.addPane((GeoElement)line, this);
		}

		/**
		 * Refreshes name, angle and slope, then whichever angle-with-line value applies, then the
		 * segment length, and finally the shared widgets. Each flag is checked before its cast,
		 * and isAngled takes the first branch, as in setup.
		 */
		public void update () {
			if (!nameField.getText().equals(element.getName())) {
				title.setText(((GeoElement)line).getName() + " (Line)");
				nameField.setText(((GeoElement)line).getName());
			}
			if (!angleFormat.format(line.getAngle()*180.0/Math.PI).equals(angleField.getText()))
				angleField.setText(angleFormat.format(line.getAngle()*180.0/Math.PI));
			if (!generalFormat.format(line.getSlope()).equals(slopeField.getText()))
				slopeField.setText(generalFormat.format(line.getSlope()));
			if (isAngled && !angleFormat.format(((PointLinearAngleDependency)line.getPoint1().getDependency()).getAngle()*180.0/Math.PI).equals(lineAngleField.getText())) {
				lineAngleField.setText(angleFormat.format(((PointLinearAngleDependency)line.getPoint1().getDependency()).getAngle()*180.0/Math.PI));
			}
			else if (isDirectedAngled && !angleFormat.format(((DirectedLinearAngleDependency)line.getPoint2().getDependency()).getAngle()*180.0/Math.PI).equals(lineAngleField.getText())) {
				lineAngleField.setText(angleFormat.format(((DirectedLinearAngleDependency)line.getPoint2().getDependency()).getAngle()*180.0/Math.PI));
			}
			if (isSegment && !generalFormat.format(line.getPoint1().distanceFrom(line.getPoint2())).equals(lengthField.getText()))
				lengthField.setText(generalFormat.format(line.getPoint1().distanceFrom(line.getPoint2())));
			super.update();
		}
		
		/**
		 * Handles Enter in the name, angle, slope, angle-with-line and length fields. Angles typed
		 * in degrees are converted to radians before storing, so 90 becomes about 1.5708. The
		 * diagram refresh runs once after a successful edit, and the base handler follows for the
		 * shared fields.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						((GeoElement)line).setName(nameField.getText());
						title.setText(((GeoElement)line).getName() + " (Line)");
						justChanged = true;
					}
					else if (source == angleField) {
						line.setAngle(Double.parseDouble(angleField.getText())*Math.PI/180.0);
						justChanged = true;
					}
					else if (source == slopeField) {
						line.setSlope(Double.parseDouble(slopeField.getText()));
						justChanged = true;
					}
					else if (source == lineAngleField) {
						if (isAngled)
							((PointLinearAngleDependency)line.getPoint1().getDependency()).setAngle(Double.parseDouble(lineAngleField.getText())*Math.PI/180.0);
						else
							((DirectedLinearAngleDependency)line.getPoint2().getDependency()).setAngle(Double.parseDouble(lineAngleField.getText())*Math.PI/180.0);
						justChanged = true;
					}
					else if (source == lengthField) {
						// A length edit is skipped, with no undo step, when the line is not
						// isAngled and either endpoint's dependency class is exactly
						// PointLinearAngleDependency; the empty block is that skip. Otherwise the
						// line is cast to GeoSegment, which holds because lengthField is only
						// built for the segment type.
						if (!isAngled && (line.getPoint1().getDependency().getClass() == PointLinearAngleDependency.class || line.getPoint2().getDependency().getClass() == PointLinearAngleDependency.class)) {} 							
						else {
							((GeoSegment)(line)).setLength(Double.parseDouble(lengthField.getText()));
							justChanged = true;
						}
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Mirrors keyReleased for focus loss, skipped when the text is unchanged since focus was
		 * gained.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			if (((JTextField)source).getText().equals(focusText)) return;
			boolean justChanged = false;
			try {
				if (source == nameField) {
					((GeoElement)line).setName(nameField.getText());
					justChanged = true;
				}
				else if (source == angleField) {
					line.setAngle(Double.parseDouble(angleField.getText())*Math.PI/180.0);
					justChanged = true;
				}
				else if (source == slopeField) {
					line.setSlope(Double.parseDouble(slopeField.getText()));
					justChanged = true;
				}
				else if (source == lineAngleField) {
					if (isAngled)
						((PointLinearAngleDependency)line.getPoint1().getDependency()).setAngle(Double.parseDouble(lineAngleField.getText())*Math.PI/180.0);
					else
						((DirectedLinearAngleDependency)line.getPoint2().getDependency()).setAngle(Double.parseDouble(lineAngleField.getText())*Math.PI/180.0);
					justChanged = true;
				}
				else if (source == lengthField) {
					if (!isAngled && (line.getPoint1().getDependency().getClass() == PointLinearAngleDependency.class || line.getPoint2().getDependency().getClass() == PointLinearAngleDependency.class)) {} 							
					else {
						((GeoSegment)(line)).setLength(Double.parseDouble(lengthField.getText()));
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
		
		/**
		 * Toggles dashing from the dashed box; only events from other widgets reach the base
		 * handler.
		 */
		public void itemStateChanged(ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == dashedBox) {
				line.setDashed(false);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == dashedBox) {
				line.setDashed(true);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else super.itemStateChanged(ie);
		}
		
		/**
		 * Removes this pane's listeners from its name, angle and slope fields, from lineAngleField
		 * when isAngled is set, from the length field for segments, and from the dashed box.
		 */
		public void tearDown () {
			nameField.removeKeyListener(this);
			angleField.removeKeyListener(this);
			slopeField.removeKeyListener(this);
			if (isAngled)
				lineAngleField.removeKeyListener(this);
			if (isSegment)
				lengthField.removeKeyListener(this);
			dashedBox.removeItemListener(this);
		}
	}
	
	/**
	 * Editor for a text label: name, label text, font size, bold and italic, font family, color,
	 * lock, highlight color and thickness, and student selectability.
	 */
	private class LabelInfoPane extends GeoInformationPane implements ActionListener, FocusListener {

		private JTextField labelField;
		private JTextField sizeField;
		private JCheckBox boldBox;
		private JCheckBox italicBox;
		private JComboBox fontCombo;
		
		/**
		 * Action command set on the font combo so actionPerformed can tell its events from the
		 * color buttons'.
		 */
		private final String COMBO_ACTION = "comboSelection";
		
		private GeoLabel label;
		
		public LabelInfoPane (GeoLabel label, GeoInformationPanel panel ) {
			super(panel, label);
			this.label = label;
		}

		public void setup () {
			
			// The label's current font supplies the initial size, style and family shown in setup.
			Font labelFont = label.getFont();

			// Ten content rows give 19 row entries.
			int numRows = 10;
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(label.getName() + " (Label)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			rowCount += 2;
			
			this.setFont(NORMAL_FONT);
			
			//Row - name
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(label.getName(), STRING_COLUMNS);
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");

			rowCount += 2;
			
			//ROW - LABEL
			this.add(new JLabel("Label: "), "0, " + String.valueOf(rowCount) + ", r, f");
			labelField = new JTextField(label.getLabel(), STRING_COLUMNS);
			this.add(labelField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			this.add(new JLabel("Size: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// The font size comes from getSize2D and is shown with one decimal, so a 12-point font
			// shows as 12.0.
			sizeField = new JTextField(locFormat.format(labelFont.getSize2D()), STRING_COLUMNS);
			this.add(sizeField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");			

			rowCount += 2;
			
			//ROW - BOLD, ITALIC
			this.add(new JLabel("Bold: "), "0, " + String.valueOf(rowCount) + ", r, f");
			boldBox = new JCheckBox();
			boldBox.setBackground(title.getBackground());
			// Bold and italic boxes start unchecked here; update, which is not called during
			// setup, is what would sync them with the font's style.
			this.add(boldBox, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Italic: "), "2, " + String.valueOf(rowCount) + ", r, f");
			italicBox = new JCheckBox();
			italicBox.setBackground(title.getBackground());
			this.add(italicBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//ROW - FONT COMBO
			this.add(new JLabel("Font: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// Lists every font family name from the local graphics environment. The label's family
			// is selected before the action listener is attached, so no event reaches this pane.
			// For a non-editable combo, a family that is not in the list leaves the selection
			// unchanged.
			fontCombo = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
			fontCombo.setSelectedItem(labelFont.getFamily());
			fontCombo.setActionCommand(COMBO_ACTION);
			this.add(fontCombo, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");

			rowCount += 2;
			
			//ROW - COLOR, LOCKED
			this.add(new JLabel("Color: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(colorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");			
			
			rowCount += 2;
			
			//ROW - HIGHLIGHT, THICKNESS
			this.add(new JLabel("Highlight: "), "0, " + String.valueOf(rowCount) + " 1, " + 
					String.valueOf(rowCount) + ", l, f");
			// highlightedBox is left-aligned and highlightColorButton right-aligned in the same
			// column 1 cell.
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Thick:"), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", f, f");			
			
			rowCount += 2;
			
			//Row - student selectable
			this.add(new JLabel("StSelectable:"), "0, " + String.valueOf(rowCount) + ", " + 
					"1, " + String.valueOf(rowCount) + ", l, f");
			this.add(studentSelectableBox, "1, "+ String.valueOf(rowCount) + ", r, f");
			
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));			
			
			// The name, label and size fields commit on Enter and on focus loss, the style boxes
			// on toggle, and the combo on selection.
			nameField.addKeyListener(this);
			labelField.addKeyListener(this);
			labelField.addFocusListener(this);
			sizeField.addKeyListener(this);
			boldBox.addItemListener(this);
			italicBox.addItemListener(this);
			sizeField.addFocusListener(this);
			nameField.addFocusListener(this);
			fontCombo.addActionListener(this);
			
			panel.addPane(label, this);
		}
		
		/**
		 * Refreshes the name, label text, size, style boxes and font family from the current font,
		 * then the shared widgets. Changing the combo here fires an ActionEvent while its popup is
		 * hidden, so actionPerformed leaves the font alone.
		 */
		public void update () {
			Font labelFont = label.getFont();

			if (!nameField.getText().equals(element.getName())) {
				title.setText(label.getName() + " (Label)");
				nameField.setText(label.getName());
			}
			if (!label.getLabel().equals(labelField.getText()))
				labelField.setText(label.getLabel());
			if (!locFormat.format(labelFont.getSize2D()).equals(sizeField.getText()))
				sizeField.setText(locFormat.format(labelFont.getSize2D()));
			if (boldBox.isSelected() != labelFont.isBold()) 
				boldBox.setSelected(labelFont.isBold());
			if (italicBox.isSelected() != labelFont.isItalic())
				italicBox.setSelected(labelFont.isItalic());
			if (!labelFont.getFamily().equals(fontCombo.getSelectedItem()))
				fontCombo.setSelectedItem(labelFont.getFamily());
			
			super.update();
		}
		
		/**
		 * Enter commits the name, which also updates the title, the label text or the font size.
		 * One diagram refresh follows a successful edit.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						label.setName(nameField.getText());
						title.setText(label.getName() + " (Label)");
						justChanged = true;
					}
					else if (source == labelField) {
						// For a GeoNameLabel the edit renames the first definer of the label's
						// dependency instead of setting the label's own text.
						if (label instanceof GeoNameLabel)
							((GeoElement)label.getDependency().getDefiners().get(0)).setName(labelField.getText());
						else
							label.setLabel(labelField.getText());
						justChanged = true;
					}
					else if (source == sizeField) {
						// deriveFont with a float changes only the size: typing 14 gives a
						// 14-point font in the same family and style.
						Font font = label.getFont();
						label.setFont(font.deriveFont(Float.parseFloat(sizeField.getText())));
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Either box rebuilds the style from both boxes, so SELECTED and DESELECTED events are
		 * handled alike. Bold and italic both checked give Font.BOLD | Font.ITALIC = 3; neither
		 * checked gives 0, which is plain. deriveFont with an int changes only the style.
		 */
		public void itemStateChanged(ItemEvent ie) {
			if ((ie.getSource() == boldBox) || (ie.getSource() == italicBox)) {
				int bold = boldBox.isSelected() ? Font.BOLD : 0;
				int italic = italicBox.isSelected() ? Font.ITALIC : 0;
				Font font = label.getFont();
				label.setFont(font.deriveFont(bold | italic));
				
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else super.itemStateChanged(ie);
		}
		
		/**
		 * Removes this pane's listeners from the three text fields, the two style boxes and the
		 * font combo.
		 */
		public void tearDown () {
			nameField.removeKeyListener(this);
			labelField.removeKeyListener(this);
			sizeField.removeKeyListener(this);
			boldBox.removeItemListener(this);
			italicBox.removeItemListener(this);
			fontCombo.removeActionListener(this);
		}
		
		/**
		 * Acts only while the combo's popup is visible, so selections made by update through
		 * setSelectedItem do not rewrite the font. The new Font keeps the current style and
		 * integer size and takes the chosen family. super.actionPerformed is called for every
		 * command, and COMBO_ACTION matches neither color command there.
		 */
		public void actionPerformed(ActionEvent ae) {
			String string = ae.getActionCommand();
			if (string.equals(COMBO_ACTION) && fontCombo.isPopupVisible()) {
				Font currFont = label.getFont();
				label.setFont(new Font((String)fontCombo.getSelectedItem(), currFont.getStyle(), currFont.getSize()));
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.actionPerformed(ae);
		}
		
		/**
		 * Commits the label text, name or size on focus loss when the text changed since focus was
		 * gained. labelField is tested first, so for a GeoNameLabel its text renames the definer
		 * here too.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			if (((JTextField)source).getText().equals(focusText)) return;
			boolean justChanged = false;
			try {
				if (source == labelField) {
					if (label instanceof GeoNameLabel)
						((GeoElement)label.getDependency().getDefiners().get(0)).setName(labelField.getText());
					else
						label.setLabel(labelField.getText());
					justChanged = true;
				}
				else if (source == nameField) {
					label.setName(nameField.getText());
					justChanged = true;
				}
				else if (source == labelField) {
					label.setLabel(labelField.getText());
					justChanged = true;
				}
				else if (source == sizeField) {
					Font font = label.getFont();
					label.setFont(font.deriveFont(Float.parseFloat(sizeField.getText())));
					justChanged = true;
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
	}
	
	/**
	 * Minimal editor for a hotspot with only name and lock rows. The field is typed GeoLabel, and
	 * the GeoHotspot argument is assigned to it.
	 */
	private class HotspotInfoPane extends GeoInformationPane {

		private GeoLabel hotspot;
		
		public HotspotInfoPane (GeoHotspot hotspot, GeoInformationPanel panel) {
			super(panel, hotspot);
			this.hotspot = hotspot;
		}

		public void setup () {
			// Three content rows give 5 row entries.
			int numRows = 3;	//title, name, locked
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(hotspot.getName() + " (Hotspot)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			this.setFont(NORMAL_FONT);
			rowCount+=2;
			
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(hotspot.getName(), STRING_COLUMNS);
			// The literal 2 in this constraint equals rowCount at this point, so the name field
			// spans columns 1 to 3 of row 2.
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, 2, l, f");

			rowCount+=2;
			
			this.add(new JLabel("Lock: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "1, " + String.valueOf(rowCount) + ", l, f");
			
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));
			
			nameField.addKeyListener(this);
			nameField.addFocusListener(this);
			
			panel.addPane(hotspot, this);
		}
		
		/**
		 * Refreshes the name and title when they differ, then the shared widgets.
		 */
		public void update () {
			if (!nameField.getText().equals(element.getName())) {
				title.setText(hotspot.getName() + " (Hotspot)");
				nameField.setText(hotspot.getName());
			}
			super.update();
		}
		
		/**
		 * Enter in the name field renames the hotspot and its title.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						hotspot.setName(nameField.getText());
						title.setText(hotspot.getName() + " (Hotspot)");
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Commits the name on every focus loss, with no unchanged-text check, so each time the
		 * name field loses focus an undo step is recorded.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			boolean justChanged = false;
			try {
				if (source == nameField) {
					hotspot.setName(nameField.getText());
					justChanged = true;
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
		
		/**
		 * Removes the key listener from the name field.
		 */
		public void tearDown () {
			nameField.removeKeyListener(this);
		}
	}
	
	/**
	 * Minimal editor for a hint area, with the same name and lock layout as the hotspot pane.
	 */
	private class HintAreaInfoPane extends GeoInformationPane {

		private GeoHintArea hintarea;
		
		public HintAreaInfoPane (GeoHintArea hintArea, GeoInformationPanel panel) {
			super(panel, hintArea);
			this.hintarea = hintArea;
		}

		public void setup () {
			// Three content rows give 5 row entries.
			int numRows = 3;	//title, name, locked
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(hintarea.getName() + " (HintArea)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			this.setFont(NORMAL_FONT);
			rowCount+=2;
			
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(hintarea.getName(), STRING_COLUMNS);
			// The literal row 2 matches rowCount here, as in the hotspot pane.
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, 2, l, f");

			rowCount+=2;
			
			this.add(new JLabel("Lock: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "1, " + String.valueOf(rowCount) + ", l, f");
			
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));
			
			nameField.addKeyListener(this);
			nameField.addFocusListener(this);
			
			panel.addPane(hintarea, this);
		}
		
		/**
		 * Refreshes the name and title when they differ, then the shared widgets.
		 */
		public void update () {
			if (!nameField.getText().equals(element.getName())) {
				title.setText(hintarea.getName() + " (HintArea)");
				nameField.setText(hintarea.getName());
			}
			super.update();
		}
		
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						hintarea.setName(nameField.getText());
						title.setText(hintarea.getName() + " (HintArea)");
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Like the hotspot pane, commits the name on every focus loss without comparing against
		 * focusText.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			boolean justChanged = false;
			try {
				if (source == nameField) {
					hintarea.setName(nameField.getText());
					justChanged = true;
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
		
		public void tearDown () {
			nameField.removeKeyListener(this);
		}
	}
	
	/**
	 * Editor for a circle. Centre and radius are shown read-only; name, shade depth, shading,
	 * dashing and the shared properties are editable.
	 */
	private class CircleInfoPane extends GeoInformationPane {
		
		private JTextField xField;
		private JTextField yField;
		private JTextField radiusField;
		private GeoColorButton shadeButton;
		private JCheckBox shadeBox;
		private JCheckBox dashedBox;
		private JTextField shadeDepthField;
		
		private GeoCircle circle;
		
		public CircleInfoPane (GeoCircle circle, GeoInformationPanel panel) {
			super (panel, circle);
			this.circle = circle;
		}
		
		public void setup () {
			// Twelve content rows give 23 row entries.
			int numRows = 12; //Name, position, radius, color/thick, highlight/thick, shade/boolean, highlighted/locked, offset/shadeDepth, invisible/std select, dashed
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
						
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(circle.getName() + " (Circle)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			rowCount += 2;
			
			this.setFont(NORMAL_FONT);

			//row* 1 - name
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(circle.getName(), STRING_COLUMNS);
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");			
			
			rowCount += 2;
			
			//row 2 - x, y
			this.add(new JLabel("X: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// The centre coordinates are shown with one decimal and cannot be edited here.
			xField = new JTextField(locFormat.format(circle.getCenter().getX()), STRING_COLUMNS);
			xField.setEditable(false);
			this.add(xField, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Y: "), "2, " + String.valueOf(rowCount) + ", r, f");
			yField = new JTextField(locFormat.format(circle.getCenter().getY()), STRING_COLUMNS);
			yField.setEditable(false);
			this.add(yField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row* 3 - radius
			this.add(new JLabel("Radius: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// The radius is shown with two decimals, so 25 shows as 25.00.
			radiusField = new JTextField(generalFormat.format(circle.getRadius()), STRING_COLUMNS);
			radiusField.setEditable(false);
			this.add(radiusField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row4 - color, thick
			this.add(new JLabel("Color: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(colorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(thickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;

			//row5 - highlight color, thick
			this.add(new JLabel("HiColor: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row6 - shade, shade boolean
			this.add(new JLabel("Shade: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// The shade button starts with the circle's shaded color and uses SHADE_PUSHED, which
			// this subclass's actionPerformed handles.
			shadeButton = new GeoColorButton(circle.getShadedColor(), panel);
			shadeButton.setActionCommand(SHADE_PUSHED);
			this.add(shadeButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Shaded: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			shadeBox = new JCheckBox();
			shadeBox.setBackground(title.getBackground());
			shadeBox.setSelected(circle.getShaded());
			this.add(shadeBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2; 
			
			//row7 - highlighted, locked
			this.add(new JLabel("Highlighted:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row8 - hilight offset, shade depth
			this.add(new JLabel("HiOffset:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightOffsetField, "1, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel ("ShDpth"), "2, "+ String.valueOf(rowCount) + ", r, f");
			// Shade depth is shown and parsed as an integer.
			shadeDepthField = new JTextField(String.valueOf(circle.getShadeDepth()), STRING_COLUMNS);
			this.add(shadeDepthField, "3, " + String.valueOf(rowCount) + ", f, f");			

			rowCount += 2;
			
			//row9 - invisible, student selectable
			this.add(new JLabel("Invisible:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(invisibleBox, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("StSelectable:"), "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			this.add(studentSelectableBox, "3, " + String.valueOf(rowCount) + ", r, f");			

			rowCount += 2;
			
			//row10 - dashed
			this.add(new JLabel("Dashed:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			dashedBox = new JCheckBox();
			dashedBox.setBackground(title.getBackground());
			// The dashed state is set before the listener is attached, so it fires nothing.
			dashedBox.setSelected(circle.isDashed());
			this.add(dashedBox, "1, " + String.valueOf(rowCount) + ", l, f");
			
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));
			
			dashedBox.addItemListener(this);
			nameField.addKeyListener(this);
			xField.addKeyListener(this);
			yField.addKeyListener(this);
			// The read-only fields also get key and focus listeners, but keyReleased and focusLost
			// here have no branch for them and the base methods do not match them, so their events
			// change nothing.
			radiusField.addKeyListener(this);
			shadeButton.addActionListener(this);
			shadeBox.addItemListener(this);
			shadeDepthField.addKeyListener(this);
			
			shadeDepthField.addFocusListener(this);
			radiusField.addFocusListener(this);
			xField.addFocusListener(this);
			yField.addFocusListener(this);
			nameField.addFocusListener(this);
			
			panel.addPane(circle, this);
		}
		
		/**
		 * Refreshes the dashed box, name, centre, radius, shade color, shaded flag and shade
		 * depth, and then the shared widgets. A change to the dashed or shaded box here fires
		 * itemStateChanged, which writes the same value back and records undo.
		 */
		public void update () {
			if (dashedBox.isSelected() != circle.isDashed())
				dashedBox.setSelected(circle.isDashed());
			if (!nameField.getText().equals(element.getName())) {
				title.setText(circle.getName() + " (Circle)");
				nameField.setText(circle.getName());
			}
			if (!locFormat.format(circle.getCenter().getX()).equals(xField.getText()))
				xField.setText(locFormat.format(circle.getCenter().getX()));
			if (!locFormat.format(circle.getCenter().getY()).equals(yField.getText()))
				yField.setText(locFormat.format(circle.getCenter().getY()));
			if (!generalFormat.format(circle.getRadius()).equals(radiusField.getText()))
				radiusField.setText(generalFormat.format(circle.getRadius()));
			if (!circle.getShadedColor().equals(shadeButton.getBackground()))
				shadeButton.setColor(circle.getShadedColor());
			if (shadeBox.isSelected() != circle.getShaded())
				shadeBox.setSelected(circle.getShaded());
			if (!String.valueOf(circle.getShadeDepth()).equals(shadeDepthField.getText()))
				shadeDepthField.setText(String.valueOf(circle.getShadeDepth()));
			super.update();
		}
		
		/**
		 * Enter commits the name, which also updates the title, or the shade depth. A non-integer
		 * depth is caught and update restores the field.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						circle.setName(nameField.getText());
						this.title.setText(circle.getName() + " (Circle)");
						justChanged = true;
					}
					else if (source == shadeDepthField) {
						circle.setShadeDepth(Integer.parseInt(shadeDepthField.getText()));
						justChanged = true;
					}
				}
			} 
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Commits name or shade depth on every focus loss without an unchanged-text check, then
		 * runs the base handler, which does check.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			boolean justChanged = false;
			try {
				if (source == nameField) {
					circle.setName(nameField.getText());
					justChanged = true;
				}
				else if (source == shadeDepthField) {
					circle.setShadeDepth(Integer.parseInt(shadeDepthField.getText()));
					justChanged = true;
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
		
		/**
		 * Removes every listener this subclass added except the focus listeners.
		 */
		public void tearDown () {
			dashedBox.removeItemListener(this);
			nameField.removeKeyListener(this);
			xField.removeKeyListener(this);
			yField.removeKeyListener(this);
			radiusField.removeKeyListener(this);
			shadeButton.removeActionListener(this);
			shadeBox.removeItemListener(this);
			shadeDepthField.removeKeyListener(this);
		}
		
		/**
		 * SHADE_PUSHED opens the color chooser on the shade color; other commands go to the base.
		 */
		public void actionPerformed (ActionEvent ae) {
			String string = ae.getActionCommand();
			if (string.equals(SHADE_PUSHED)) {
				Color newColor = panel.pad.getDiagram().useColorChooser(circle.getShadedColor());
				if (newColor != null) {
					circle.setShadedColor(newColor);
					update();
					panel.pad.getDiagram().updateElements();
					panel.pad.getDiagram().updateUndoList();
					panel.pad.getDiagram().repaint();
				}
			}
			else super.actionPerformed(ae);
		}
		
		/**
		 * Handles the shade and dashed boxes, each recording undo and repainting, and always
		 * forwards the event to the base, which ignores these two sources.
		 */
		public void itemStateChanged (ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == shadeBox) {
				circle.setShaded(false);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == shadeBox) {
				circle.setShaded(true);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == dashedBox) {
				circle.setDashed(false);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == dashedBox) {
				circle.setDashed(true);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.itemStateChanged(ie);
		}
	}
	
	/**
	 * Editor for an arc, laid out like the circle pane with an extra measure row shown in degrees.
	 * The measure is read-only when the arc's dependency is exactly a ThreePointDependency.
	 */
	private class ArcInfoPane extends GeoInformationPane {
		
		private GeoArc arc;
		private JTextField measureField;
		private JTextField xField;
		private JTextField yField;
		private JTextField radiusField;
		private GeoColorButton shadeButton;
		private JCheckBox shadeBox;
		private JCheckBox dashedBox;
		private JTextField shadeDepthField;
		
		private boolean fixedMeasure;
		
		public ArcInfoPane (GeoArc arc, GeoInformationPanel panel) {
			super (panel, arc);
			this.arc = arc;
			// The dependency's exact class is compared, so a subclass of ThreePointDependency
			// leaves the measure editable.
			fixedMeasure = arc.getDependency().getClass() == ThreePointDependency.class;
		}
		
		public void setup () {
			// Thirteen content rows give 25 row entries.
			int numRows = 13;
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
						
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(arc.getName() + " (Arc)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			rowCount+=2;
			
			this.setFont(NORMAL_FONT);

			//row* 1 - name
			this.add(new JLabel("Name: "), "0, " + String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(arc.getName(), STRING_COLUMNS);
			// The literal row 2 equals rowCount here, so the name field spans columns 1 to 3 of
			// row 2.
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, 2, l, f");			
			
			rowCount += 2;
			
			//row 2 - x, y
			this.add(new JLabel("X: "), "0, " + String.valueOf(rowCount) + ", r, f");
			xField = new JTextField(locFormat.format(arc.getCenter().getX()), STRING_COLUMNS);
			xField.setEditable(false);
			this.add(xField, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Y: "), "2, " + String.valueOf(rowCount) + ", r, f");
			yField = new JTextField(locFormat.format(arc.getCenter().getY()), STRING_COLUMNS);
			yField.setEditable(false);
			this.add(yField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row* 3 - radius
			this.add(new JLabel("Radius: "), "0, " + String.valueOf(rowCount) + ", r, f");
			radiusField = new JTextField(generalFormat.format(arc.getRadius()), STRING_COLUMNS);
			radiusField.setEditable(false);
			this.add(radiusField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row 4 - measure
			this.add(new JLabel("Measure: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", r, f");
			// The measure is stored in radians and shown in degrees: π radians shows as 180.00.
			measureField = new JTextField(angleFormat.format(arc.getMeasure()*180.0/Math.PI), STRING_COLUMNS);
			if (fixedMeasure)
				measureField.setEditable(false);
			this.add(measureField, "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row5 - color/thick
			this.add(new JLabel("Color: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(colorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(thickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;

			//row 6- highlight color, thick
			this.add(new JLabel("HiColor: "), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row7 - shade, shaded boolean
			this.add(new JLabel("Shade: "), "0, " + String.valueOf(rowCount) + ", r, f");
			shadeButton = new GeoColorButton(arc.getShadedColor(), panel);
			shadeButton.setActionCommand(SHADE_PUSHED);
			this.add(shadeButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Shaded: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			shadeBox = new JCheckBox();
			shadeBox.setBackground(title.getBackground());
			shadeBox.setSelected(arc.getShaded());
			this.add(shadeBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2; 
			
			//row8 - hilight offset + shade depth
			this.add(new JLabel("HiOffset:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightOffsetField, "1, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel ("ShDpth"), "2, "+ String.valueOf(rowCount) + ", r, f");
			shadeDepthField = new JTextField(String.valueOf(arc.getShadeDepth()), STRING_COLUMNS);
			this.add(shadeDepthField, "3, " + String.valueOf(rowCount) + ", f, f");			

			rowCount += 2;			
			
			//row9: highlighterd, locked
			this.add(new JLabel("Highlighted:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row10 - invisible, student selectable
			this.add(new JLabel("Invisible:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(invisibleBox, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("StSelectable:"), "2, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			this.add(studentSelectableBox, "3, " + String.valueOf(rowCount) + ", r, f");			

			rowCount += 2;
			
			//row11 - dashed
			this.add(new JLabel("Dashed:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			dashedBox = new JCheckBox();
			dashedBox.setBackground(title.getBackground());
			dashedBox.setSelected(arc.isDashed());
			this.add(dashedBox, "1, " + String.valueOf(rowCount) + ", l, f");
			
			// The preferred height is measured once all rows, including the dashed row, are in
			// place.
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));
			dashedBox.addItemListener(this);
			nameField.addKeyListener(this);
			xField.addKeyListener(this);
			yField.addKeyListener(this);
			radiusField.addKeyListener(this);
			measureField.addKeyListener(this);
			shadeButton.addActionListener(this);
			shadeBox.addItemListener(this);
			shadeDepthField.addKeyListener(this);
			
			shadeDepthField.addFocusListener(this);
			measureField.addFocusListener(this);
			radiusField.addFocusListener(this);
			xField.addFocusListener(this);
			yField.addFocusListener(this);	
			nameField.addFocusListener(this);
			
			panel.addPane(arc, this);
		}
		
		/**
		 * Refreshes each arc widget only where its formatted text or state differs from the model,
		 * then the shared ones.
		 */
		public void update () {
			if (dashedBox.isSelected() != arc.isDashed())
				dashedBox.setSelected(arc.isDashed());
			if (!nameField.getText().equals(element.getName())) {
				title.setText(arc.getName() + " (Arc)");
				nameField.setText(arc.getName());
			}
			if (!locFormat.format(arc.getCenter().getX()).equals(xField.getText()))
				xField.setText(locFormat.format(arc.getCenter().getX()));
			if (!locFormat.format(arc.getCenter().getY()).equals(yField.getText()))
				yField.setText(locFormat.format(arc.getCenter().getY()));
			if (!generalFormat.format(arc.getRadius()).equals(radiusField.getText()))
				radiusField.setText(generalFormat.format(arc.getRadius()));
			if (!angleFormat.format(arc.getMeasure()*180.0/Math.PI).equals(measureField.getText()))
				measureField.setText(angleFormat.format(arc.getMeasure()*180.0/Math.PI));
			if (!shadeButton.getBackground().equals(arc.getShadedColor()))
				shadeButton.setColor(arc.getShadedColor());
			if (shadeBox.isSelected() != arc.getShaded())
				shadeBox.setSelected(arc.getShaded());
			if (!String.valueOf(arc.getShadeDepth()).equals(shadeDepthField.getText()))
				shadeDepthField.setText(String.valueOf(arc.getShadeDepth()));
			super.update();
		}
		
		/**
		 * Enter commits the name, the measure or the shade depth. A typed measure of 90 degrees is
		 * stored as about 1.5708 radians.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						arc.setName(nameField.getText());
						this.title.setText(arc.getName() + " (Arc)");
						justChanged = true;
					}
					else if (source == measureField) {
						arc.setMeasure(Double.parseDouble(measureField.getText())*Math.PI/180.0);
						justChanged = true;
					}
					else if (source == shadeDepthField) {
						arc.setShadeDepth(Integer.parseInt(shadeDepthField.getText()));
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Same commits on focus loss, skipped when the text matches what focusGained recorded.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			if (((JTextField)source).getText().equals(focusText)) return;
			boolean justChanged = false;
			try {
				if (source == nameField) {
					arc.setName(nameField.getText());
					justChanged = true;
				}
				else if (source == measureField) {
					arc.setMeasure(Double.parseDouble(measureField.getText())*Math.PI/180.0);
					justChanged = true;
				}
				else if (source == shadeDepthField) {
					arc.setShadeDepth(Integer.parseInt(shadeDepthField.getText()));
					justChanged = true;
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
		
		/**
		 * SHADE_PUSHED opens the color chooser on the arc's shade color; other commands go to the
		 * base handler.
		 */
		public void actionPerformed (ActionEvent ae) {
			String string = ae.getActionCommand();
			if (string.equals(SHADE_PUSHED)) {
				Color newColor = panel.pad.getDiagram().useColorChooser(arc.getShadedColor());
				if (newColor != null) {
					arc.setShadedColor( newColor);
					update();
					panel.pad.getDiagram().updateElements();
					panel.pad.getDiagram().updateUndoList();
					panel.pad.getDiagram().repaint();
				}
			}
			else super.actionPerformed(ae);
		}
		
		/**
		 * Handles the shade and dashed boxes and then always forwards the event to the base.
		 */
		public void itemStateChanged (ItemEvent ie) {
			if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == shadeBox) {
				arc.setShaded(false);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == shadeBox) {
				arc.setShaded(true);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ie.getStateChange() == ItemEvent.DESELECTED && ie.getSource() == dashedBox) {
				arc.setDashed(false);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			else if (ie.getStateChange() == ItemEvent.SELECTED && ie.getSource() == dashedBox) {
				arc.setDashed(true);
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.itemStateChanged(ie);
		}
		
		/**
		 * Removes both the key and the focus listeners from every text field, along with the shade
		 * button, shade box and dashed box listeners.
		 */
		public void tearDown () {
			dashedBox.removeItemListener(this);
			nameField.removeKeyListener(this);
			nameField.removeFocusListener(this);
			xField.removeKeyListener(this);
			yField.removeKeyListener(this);
			xField.removeFocusListener(this);
			yField.removeFocusListener(this);
			radiusField.removeKeyListener(this);
			radiusField.removeFocusListener(this);
			measureField.removeKeyListener(this);
			measureField.removeFocusListener(this);
			shadeButton.removeActionListener(this);
			shadeBox.removeItemListener(this);
			shadeDepthField.removeKeyListener(this);
			shadeDepthField.removeFocusListener(this);
		}
	}
	
	/**
	 * Editor for an angle mark. The measure is shown in degrees and is read-only; the distance
	 * field, labelled Size, can be edited.
	 */
	private class AngleInfoPane extends GeoInformationPane {
		
		private GeoAngle angle;
		private JTextField angleField;
		private JTextField distField;

		public AngleInfoPane (GeoAngle angle, GeoInformationPanel panel) {
			super (panel, angle);
			this.angle = angle;
		}
		
		public void setup () {
			// Six content rows give 11 row entries.
			int numRows = 6; //title, name, measure/size, color/thick, hilight/thick, hilighted/locked
			double size[][] = {{0.25, 0.25, 0.25, 0.25, 15.0}, new double[0]};
			int rowCount = 0;
			
			size[1] = new double[numRows*2 - 1];
			for (int i = 0; i < numRows*2 - 1; i++) {
				if (i % 2 == 0)
					size[1][i] = TableLayout.PREFERRED;
				else
					size[1][i] = ROW_SPACE;
			}
			
			TableLayout layout = new TableLayout(size);
			this.setLayout(layout);
			
			title.setText(angle.getName() + " (Angle)");
			this.add(title, "0, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", c, f");
			this.add(keepAliveBox, "3, " + String.valueOf(rowCount) + ", r, f");
			
			rowCount += 2;
			
			this.setFont(NORMAL_FONT);

			//row1: name
			this.add(new JLabel("Name: "), "0, " +String.valueOf(rowCount) + ", r, f");
			nameField = new JTextField(angle.getName(), STRING_COLUMNS);
			this.add(nameField, "1, " + String.valueOf(rowCount) + ", 3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount += 2;
			
			//row2: measure
			this.add(new JLabel("Angle: "), "0, " + String.valueOf(rowCount) + ", r, f");
			// The measure is stored in radians; a right angle shows as 90.00.
			angleField = new JTextField(angleFormat.format(angle.getMeasure()*180.0/Math.PI), STRING_COLUMNS);
			angleField.setEditable(false);
			this.add(angleField, "1, " +String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Size: "), "2, " + String.valueOf(rowCount) + ", r, f");
			// The distance is shown with two decimals and parsed as a double on commit.
			distField = new JTextField(generalFormat.format(angle.getDistance()), STRING_COLUMNS);
			this.add(distField, "3, " + String.valueOf(rowCount) + ", l, f");
			
			rowCount +=2;
			
			//ROW3: color/thick
			this.add(new JLabel("Color: "), "0, " + String.valueOf(rowCount) + ", r, f");
			this.add(colorButton, "1, " +String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " + String.valueOf(rowCount) + ", r, f");
			this.add(thickField, "3, " + String.valueOf(rowCount) + ", l, f");			
			
			rowCount += 2;
			
			//Row4: hilight color/thick
			this.add(new JLabel("HiColor: "), "0, " + String.valueOf(rowCount) + ", 1, " +
					String.valueOf(rowCount) + ", l, f");
			this.add(highlightColorButton, "1, " + String.valueOf(rowCount) + ", l, f");
			this.add(new JLabel("Thickness: "), "1, " + String.valueOf(rowCount) + ", 2, " +
					String.valueOf(rowCount) + ", r, f");
			this.add(highlightThickField, "3, " + String.valueOf(rowCount) + ", l, f");			
			
			rowCount +=2;
			
			//row5: highlight/locked
			this.add(new JLabel("Highlighted:"), "0, " + String.valueOf(rowCount) + ", 1, " + String.valueOf(rowCount) + ", l, f");
			this.add(highlightedBox, "1, " + String.valueOf(rowCount) + ", r, f");
			this.add(new JLabel("Lock: "), "2, " + String.valueOf(rowCount) + ", r, f");
			this.add(lockedBox, "3, " + String.valueOf(rowCount) + ", l, f");			
			
			this.setPreferredSize(new Dimension(GeoInformationPanel.DEFAULT_WIDTH - GeoInformationPanel.SCROLLBAR_WIDTH, layout.preferredLayoutSize(this).height));
			

			nameField.addKeyListener(this);
			angleField.addKeyListener(this);
			distField.addKeyListener(this);
			
			nameField.addFocusListener(this);
			angleField.addFocusListener(this);
			distField.addFocusListener(this);
			
			panel.addPane(angle, this);
		}
		
		/**
		 * Refreshes name, measure and distance where their formatted text differs, then the shared
		 * widgets.
		 */
		public void update () {
			if (!nameField.getText().equals(element.getName())) {
				title.setText(angle.getName() + " (Angle)");
				nameField.setText(angle.getName());
			}
			if (!angleFormat.format(angle.getMeasure()*180.0/Math.PI).equals(angleField.getText()))
				angleField.setText(angleFormat.format(angle.getMeasure()*180.0/Math.PI));
			if (!generalFormat.format(angle.getDistance()).equals(distField.getText()))
				distField.setText(generalFormat.format(angle.getDistance()));
			super.update();
		}
		
		/**
		 * Enter in the name field renames the angle and its title; Enter in the distance field
		 * sets the distance. The read-only angle field has no branch here.
		 */
		public void keyReleased (KeyEvent ke) {
			Object source = ke.getSource();
			boolean justChanged = false;
			try {
				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
					if (source == nameField) {
						angle.setName(nameField.getText());
						this.title.setText(angle.getName() + " (Angle)");
						justChanged = true;
					}
					else if (source == distField) {
						angle.setDistance(Double.parseDouble(distField.getText()));
						justChanged = true;
					}
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.keyReleased(ke);
		}
		
		/**
		 * Commits name or distance on focus loss when the text changed since focus was gained.
		 */
		public void focusLost (FocusEvent fe) {
			Object source = fe.getSource();
			if (((JTextField)source).getText().equals(focusText)) return;
			boolean justChanged = false;
			try {
				if (source == nameField) {
					angle.setName(nameField.getText());
					justChanged = true;
				}
				else if (source == distField) {
					angle.setDistance(Double.parseDouble(distField.getText()));
					justChanged = true;
				}
			}
			catch (Exception ex) {
				update();
			}
			if (justChanged) {
				panel.pad.getDiagram().updateElements();
				panel.pad.getDiagram().updateUndoList();
				panel.pad.getDiagram().repaint();
			}
			super.focusLost(fe);
		}
		
		/**
		 * Removes both the key and the focus listeners from the name, angle and distance fields.
		 */
		public void tearDown () {
			nameField.removeKeyListener(this);
			angleField.removeKeyListener(this);
			distField.removeKeyListener(this);
			nameField.removeFocusListener(this);
			angleField.removeFocusListener(this);
			distField.removeFocusListener(this);
		}
	}
}
