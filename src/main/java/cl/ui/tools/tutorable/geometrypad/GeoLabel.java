/*
 * Draws a text label on a geometry diagram, either pinned to a point or attached to another
 * element at an offset that follows it. The label's position lives in its dependency object.
 * update sets the location to the dependency's center plus the stored offset, and move recomputes
 * the offset from the new location so the two stay consistent. Painting draws a selection or
 * highlight box sized from the current font metrics, then either the text or, in text-box mode, a
 * Swing text field placed over the label. Pressing Enter in the field commits the text, losing
 * focus ends the mode, and paint removes the field once the mode is off.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JTextField;

public class GeoLabel extends GeoElement implements GeoInfo, KeyListener, FocusListener {
	/**
	 * Shadows the superclass field of the same name; both public constructors point the two fields
	 * at the same dependency object.
	 */
	protected InfoDependency reliesOn;
	protected static final int SelectionPriority = 3;
	/**
	 * Shared by every label; getNextCount returns the current value, then increments it.
	 */
	protected static int count = 0;
	protected String label;
	protected Font font;
	protected static Font defaultFont = new Font("Default", Font.PLAIN, 15);
	/**
	 * Vector from the dependency's center to the label's location, read by update and rewritten in
	 * place by calcOffset.
	 */
	private Point2D.Double offset;
	/**
	 * Vector from the mouse press to the label center, so a drag keeps the grab point under the
	 * cursor.
	 */
	protected Point2D.Double clickOffset;
	protected boolean textBoxMode;
	protected JTextField editField;

	protected static final boolean defaultCanBeStudentSelected = false;

	/*
	 * Constructor for a label attached to a GeoElement.
	 */
	public GeoLabel(GeoElement element, String label, GeoDiagram parentDiagram) {
		super(parentDiagram);

		reliesOn = new AreaOfDependency(element, this);
		super.reliesOn = (Dependency) reliesOn;
		// Registering with the element lets the label be moved along with it, while canTranslate
		// is cleared on the dependency itself.
		element.addToTranslates((Dependency) reliesOn);
		((Dependency) reliesOn).canTranslate = false;
		// Starts the label 10 pixels right and 10 pixels down from the element's center.
		setOffset(new Point2D.Double(10, 10));
		clickOffset = new Point2D.Double(0, 0);
		this.label = label;
		this.font = defaultFont.deriveFont(defaultFont.getSize2D());
		textBoxMode = false;

		update();
		parentDiagram.repaint();
	}

	/*
	 * Constructor for a free label.
	 */
	public GeoLabel(Point2D.Double location, String label, GeoDiagram parentDiagram) {
		super(parentDiagram);

		reliesOn = new NoDependency(location, this);
		super.reliesOn = (Dependency) reliesOn;
		// A zero offset makes the free label's location equal the given point.
		setOffset(new Point2D.Double(0, 0));
		clickOffset = new Point2D.Double(0, 0);
		this.label = label;
		this.font = defaultFont.deriveFont(defaultFont.getSize2D());
		textBoxMode = false;

		update();
		Graphics g = parentDiagram.getGraphics();
		paint(g);
		g.dispose();
	}

	// Blank constructor for subclasses
	protected GeoLabel(GeoDiagram parentDiagram) {
		super(parentDiagram);
	}

	public Point2D.Double getLocation() {
		return reliesOn.getLocation();
	}

	public void setLocation(Point2D.Double newLocation) {
		reliesOn.setLocation(newLocation);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Each call gets a fresh Graphics from the diagram and disposes it; the pixel width depends on
	 * the current font and label text.
	 */
	public double getWidth() {
		Graphics2D g2d = (Graphics2D) parentDiagram.getGraphics();
		g2d.setFont(font);
		double width = g2d.getFontMetrics().stringWidth(label);
		g2d.dispose();

		return width;
	}

	public double getHeight() {
		Graphics2D g2d = (Graphics2D) parentDiagram.getGraphics();
		g2d.setFont(font);
		double height = g2d.getFontMetrics().getHeight();
		g2d.dispose();

		return height;
	}

	public void setOffset(Point2D.Double offset) {
		this.offset = offset;
	}

	public Point2D.Double getOffset() {
		return offset;
	}

	public int getSelectionPriority() {
		return SelectionPriority;
	}

	public String getType() {
		return "geo_label";
	}

	protected int getNextCount() {
		return count++;
	}

	public Point2D.Double calcCenter() {
		return getLocation();
	}

	/**
	 * Example: dependency center (100,50) and location (115,62) give offset (15,12).
	 */
	protected void calcOffset() {
		getOffset().setLocation(getLocation().getX() - reliesOn.calcCenter().getX(),
				getLocation().getY() - reliesOn.calcCenter().getY());
	}

	public boolean isFree() {
		// Compares the exact class, so a subclass of NoDependency would not count as free.
		return reliesOn.getClass() == NoDependency.class;
	}

	public boolean isTextBoxMode() {
		return textBoxMode;
	}

	public void paint(Graphics g) {
		if (!visible)
			return;

		Graphics2D g2d = (Graphics2D) g;

		if (parentDiagram.isSelected(this)) {
			setSelectedDrawColor(g);
			// Example: location (100,100), width 40 and height 20 fill the rectangle at (80,95)
			// with size 40x20.
			g.fillRect(new Long(Math.round(getLocation().x - getWidth() / 2)).intValue(),
					new Long(Math.round(getLocation().y - getHeight() / 4)).intValue(),
					new Long(Math.round(getWidth())).intValue(), new Long(Math.round(getHeight())).intValue());
		} else if (willHaveHighlight()) {
			g2d.setFont(font);
			setHighlightDrawColor(g);
			// Fills the same rectangle highlightThickness times.
			for (int i = 1; i <= highlightThickness; i++)
				g.fillRect(new Long(Math.round(getLocation().x - getWidth() / 2)).intValue(),
						new Long(Math.round(getLocation().y - getHeight() / 4)).intValue(),
						new Long(Math.round(getWidth())).intValue(), new Long(Math.round(getHeight())).intValue());
		}

		// Text-box mode ends whenever this label is not the only selection; the field and its
		// listeners are detached so no stale field stays on the diagram.
		if (!textBoxMode || !parentDiagram.isOnlySelected(this)) {
			textBoxMode = false;
			if (editField != null) {
				parentDiagram.remove(editField);
				editField.removeKeyListener(this);
				editField.removeFocusListener(this);
				editField = null;
			}
		}

		if (textBoxMode) {
			g.setColor(Color.BLACK);
			editField.setLocation(new Point(new Double(getLocation().x - getWidth() / 2).intValue(),
					new Double(getLocation().y - getHeight() / 2).intValue()));

			// Runs on every paint while in text-box mode, so the field keeps focus and its text
			// stays fully selected.
			editField.requestFocusInWindow();
			editField.selectAll();
		} else {
			setDrawColor(g);

			g2d.setStroke(new BasicStroke(thickness));

			g2d.setFont(font);
			// The baseline sits half the font height below the location.
			g2d.drawString(label, new Double(getLocation().x - getWidth() / 2).floatValue(),
					new Double(getLocation().y + getHeight() / 2).floatValue());
		}
	}

	public void move(double dx, double dy) {
		// When this is the only selection, the label follows the last click plus the grab offset
		// and ignores dx and dy.
		if (parentDiagram.isOnlySelected(this)) {
			setLocation(new Point2D.Double(lastClicked.x + clickOffset.x, lastClicked.y + clickOffset.y));
		} else {
			setLocation(new Point2D.Double(reliesOn.getCurrentLocation().x + dx,
					reliesOn.getCurrentLocation().y + dy));
		}

		// Storing the new offset keeps a later update from snapping the label back to its old
		// place.
		calcOffset();
	}

	public void translate(double dx, double dy) {
		// Unlike move, this leaves the offset unchanged.
		setLocation(new Point2D.Double(reliesOn.getCurrentLocation().x + dx, reliesOn.getCurrentLocation().y + dy));
	}

	public boolean finishCreation() {
		return true;
	}

	public boolean contains(Point2D.Double point) {
		Point2D.Double location = getLocation();
		double width = getWidth();
		double height = getHeight();
		// The hit box has a 3-pixel margin on each side and is centered vertically on the
		// location.
		Rectangle2D.Double otherRect = new Rectangle2D.Double(location.x - width / 2 - 3, location.y - height / 2 - 3,
				width + 6, height + 6);
		return otherRect.contains(point);
	}

	public boolean highlightContains(Point2D.Double point) {
		return contains(point);
	}

	public GeoPoint getPointClosestTo(GeoPoint point) {
		Point2D.Double location = getLocation();
		double width = getWidth();
		double height = getHeight();
		Rectangle2D.Double otherRect = new Rectangle2D.Double(location.x - width / 2 - 3, location.y - height / 2 - 3,
				width + 6, height + 6);
		// Points inside the padded box are returned as a new point at the same coordinates.
		if (otherRect.contains(point.getLocation())) // can't tell difference between point inside and intersects
			return new GeoPoint(point.getX(), point.getY());
		// Clamps the point onto the box's edge or corner. Example: location (100,100), width 40
		// and height 20 give the box x 77..123, y 87..113, so point (70,110) maps to (77,110).
		if (point.getX() < otherRect.getX()) {
			if (point.getY() < otherRect.getY())
				return new GeoPoint(otherRect.getX(), otherRect.getY());
			if (point.getY() > otherRect.getY() + otherRect.getHeight())
				return new GeoPoint(otherRect.getX(), otherRect.getY() + otherRect.getHeight());
			return new GeoPoint(otherRect.getX(), point.getY());
		}
		if (point.getX() > otherRect.getX() + otherRect.getWidth()) {
			if (point.getY() < otherRect.getY())
				return new GeoPoint(otherRect.getX() + otherRect.getWidth(), otherRect.getY());
			if (point.getY() > otherRect.getY() + otherRect.getHeight())
				return new GeoPoint(otherRect.getX() + otherRect.getWidth(), otherRect.getY() + otherRect.getHeight());
			return new GeoPoint(otherRect.getX() + otherRect.getWidth(), point.getY());
		}
		if (point.getY() < otherRect.getY())
			return new GeoPoint(point.getX(), otherRect.getY());
		return new GeoPoint(point.getX(), otherRect.getY() + otherRect.getHeight());
	}

	public void update() {
		// Recomputes the location from the dependency's current center each time, so an attached
		// label follows its element.
		setLocation(new Point2D.Double(reliesOn.calcCenter().x + getOffset().x, reliesOn.calcCenter().y + getOffset().y));
		super.update();
	}

	public boolean intersects(Rectangle2D.Double rect) {
		Point2D.Double location = getLocation();
		double width = getWidth();
		double height = getHeight();
		Rectangle2D.Double otherRect = new Rectangle2D.Double(location.x - width / 2 - 3, location.y - height / 2 - 3,
				width + 6, height + 6);
		return otherRect.intersects(rect);
	}

	public void updateMobility() {
		return;
	}

	public static void setDefaultFont(Font newDefault) {
		defaultFont = newDefault;
	}

	public static Font getDefaultFont() {
		return defaultFont;
	}

	public boolean getDefaultCanBeStudentSelected() {
		return defaultCanBeStudentSelected;
	}

	public static String creationHelp() {
		String str = "";
		str = str.concat("Nothing\n");
		str = str.concat("\nFor one attached to another element, select:\n");
		str = str.concat("Any single element\n");

		return str;
	}

	public static String nameCreationHelp() {
		String str = "";

		str = str.concat("Any single element\n");

		return str;
	}
	
	/**
	 * The field starts with the current text and font; paint positions it and gives it focus, and
	 * paint also removes it once the mode ends.
	 */
	public void startTextBoxMode() {
		textBoxMode = true;
		editField = new JTextField();
		editField.setText(label);
		editField.setColumns(10);
		editField.setFont(font);
		editField.addKeyListener(this);
		editField.addFocusListener(this);
		parentDiagram.add(editField);
		parentDiagram.revalidate();
		parentDiagram.repaint();
	}
	
	public void mousePressed(MouseEvent e) {
		// The grab offset is recorded only in editing modes other than NO_EDITING and SELECTION,
		// and before the superclass handles the press.
		if (parentDiagram.editorMode != GeoDiagram.NO_EDITING && parentDiagram.editorMode != GeoDiagram.SELECTION)
			clickOffset = new Point2D.Double(calcCenter().getX() - e.getX(), calcCenter().getY() - e.getY());
		super.mousePressed(e);
	}

	public void keyTyped(KeyEvent e) {}
	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getSource() == editField) {
			// A name label writes the text into the name of its dependency's first definer instead
			// of its own label.
			if (this instanceof GeoNameLabel) {
				((GeoElement) this.getDependency().getDefiners().get(0)).setName(editField.getText());
			} else {
				label = editField.getText();
			}
			
			// Clearing the flag lets the repaint below remove the field.
			textBoxMode = false;
			parentDiagram.updateUndoList();
			parentDiagram.repaint();
		}
	}
	
	public void focusGained(FocusEvent e) {}
	public void focusLost(FocusEvent e) {
		// Losing focus ends the mode without saving the typed text.
		if (e.getSource() == editField)
			textBoxMode = false;
	}
}
