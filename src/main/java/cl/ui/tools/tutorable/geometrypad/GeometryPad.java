package cl.ui.tools.tutorable.geometrypad;

import cl.communication.MessagingNode;
import cl.ui.tools.tutorable.DiagramTool;
import cl.utilities.Logging.Logger;
import cl.utilities.StringMap;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;

/**
 * This class represents a Geometry Pad
 */
public class GeometryPad extends JPanel implements AdjustmentListener {

	private GeoToolbar modeBar;
	private GeoToolbar buttonBar;
	private GeoMenuBar menu;
	private GeoInformationPanel infoPanel;
	private GeoDiagram diagram;
	private JFileChooser fc, ic, idc;
	private JPanel centerPanel, mainPanel;
	private boolean showInfoPanel;
	private boolean showModeBar;
	private boolean showButtonBar;
	private boolean showMenuBar;
	private JScrollBar horizontalScroll, verticalScroll;
	private boolean showHorizontalScroll, showVerticalScroll;
	private static int SCROLL_BLOCK_SIZE = 200;
	private static int SCROLL_INCREMENT_SIZE = 50;
	public static final String EDITMODEPROP_SELECTION = "selecting";
	public static final String EDITMODEPROP_LIMITED_EDITING = "limited_editing";
	public static final String EDITMODEPROP_FULL_EDITING = "full_editing";
	public static final String EDITMODEPROP_NO_EDITING = "false";
	public static final String EDITMODEPROPS = "editing_mode";
	public static final String LOCATION_TUTOR = "location_tutor";
	public static final String LOCATION_NORMAL = "location_normal";
	public static final String LOCATION_CTAT = "location_ctat";
	/** The types that a saved diagram, configuration or functionality file holds, which XStream may read back */
	private static final String[] DIAGRAM_TYPES = {"cl.**", "java.lang.String", "java.util.List", "java.util.LinkedHashMap",
		"java.awt.Component", "java.awt.Container", "javax.swing.JComponent", "javax.swing.JPanel",
		"java.awt.ComponentOrientation", "java.awt.FlowLayout", "javax.swing.event.EventListenerList",
		"javax.swing.plaf.ColorUIResource", "javax.swing.plaf.FontUIResource", "java.util.concurrent.Semaphore$FairSync",
		"java.awt.geom.Arc2D$Double", "java.awt.geom.Ellipse2D$Double", "java.awt.geom.Path2D$Float"};
	private Point2D.Double lastScrolled;
	private boolean justAdjustingScroll;
	private ArrayList clipBoard;
	
	/**
	 * Default constructor; creates Geometry Pad without toolbars or information panel.
	 */
	public GeometryPad() {
		this(false,false);
	}
	
	/**
	 * Creates Geometry Pad with or without modal toolbar, button toolbar, menu bar, 
	 * and information panel using values of <code>showBars</code> and <code>showInfoPanel</code>.
	 * Set <code>showBars</code> to <code>false</code> if the Geometry Pad is to be embedded in a
	 * larger application.
	 * @param showBars  flag to show/hide menu bar and tool bars
	 * @param showInfoPanel  flag to show/hide information panel
	 * Set <code>showInfoPanel</code> to <code>false</code> unless user intends
	 * to interact with the Pad
	 */
	public GeometryPad(boolean showBars, boolean showInfoPanel) {
		super(new BorderLayout());
		this.showInfoPanel = showInfoPanel;
		mainPanel = new JPanel(new BorderLayout());
		horizontalScroll = new JScrollBar(JScrollBar.HORIZONTAL);
		verticalScroll = new JScrollBar(JScrollBar.VERTICAL);
		horizontalScroll.addAdjustmentListener(this);
		verticalScroll.addAdjustmentListener(this);
		lastScrolled = new Point2D.Double(0,0);
		showHorizontalScroll = false;
		showVerticalScroll = false;
		horizontalScroll.setBlockIncrement(SCROLL_BLOCK_SIZE);
		verticalScroll.setBlockIncrement(SCROLL_BLOCK_SIZE);
		horizontalScroll.setUnitIncrement(SCROLL_INCREMENT_SIZE);
		verticalScroll.setUnitIncrement(SCROLL_INCREMENT_SIZE);
		justAdjustingScroll = false;
		// Each chooser starts in the working directory and keeps its own last directory from then
		// on.
		fc = new JFileChooser(".");
		ic = new JFileChooser(".");
		idc = new JFileChooser(".");
		modeBar = new GeoToolbar(this, GeoToolbar.MODE, SwingConstants.VERTICAL);
		modeBar.setFloatable(false);
		buttonBar = new GeoToolbar(this, GeoToolbar.BUTTON, SwingConstants.HORIZONTAL);
		buttonBar.setFloatable(false);
		menu = new GeoMenuBar(this);
		infoPanel = new GeoInformationPanel(this);
		diagram = new GeoDiagram(this);
		//Load up user color chooser with any user
		//defined colors from configuration file
		try {
			// Runs after the diagram exists because it fills that diagram's color chooser.
			// config.xml is looked up in the working directory. A missing or unreadable file is
			// only printed, and the pad is built with defaults.
			Utilities.loadConfigFile(new File("config.xml"),fc,ic,diagram.colorChooser);
		} catch(Exception ex) {
			System.out.println(ex);
		}
		centerPanel = new JPanel(new BorderLayout());
		if(showBars) {
			mainPanel.add(buttonBar,BorderLayout.NORTH);
			mainPanel.add(modeBar,BorderLayout.WEST);
			this.add(menu,BorderLayout.NORTH);
		}
		if(showInfoPanel) {
			mainPanel.add(infoPanel,BorderLayout.EAST);
		}
		centerPanel.add(diagram);
		// The bars start disabled; addVerticalScrollBar and addHorizontalScrollBar enable them.
		verticalScroll.setEnabled(false);
		centerPanel.add(verticalScroll,BorderLayout.EAST);
		JPanel temp = new JPanel(new BorderLayout());
		horizontalScroll.setEnabled(false);
		temp.add(horizontalScroll,BorderLayout.CENTER);
		JLabel temp2 = new JLabel(":)");
		temp2.setHorizontalAlignment(JLabel.CENTER);
		// Sized to the vertical bar's width so the horizontal bar ends where the vertical one
		// starts. getHeight() is 0 before layout, but the EAST slot stretches the label to the
		// row's height.
		temp2.setPreferredSize(new Dimension((int)Math.round(verticalScroll.getPreferredSize().getWidth()),temp2.getHeight()));
		temp.add(temp2,BorderLayout.EAST);
		centerPanel.add(temp,BorderLayout.SOUTH);
		mainPanel.add(centerPanel,BorderLayout.CENTER);
		this.add(mainPanel,BorderLayout.CENTER);
	}
	
	
	
	private GeometryPad(String path, String mode) {
		super(new BorderLayout());
		// A null mode means no editing. Only full and limited editing show the bars, menu and
		// information panel.
		if (mode == null) mode = EDITMODEPROP_NO_EDITING;
		// Set which menus, bars,panels appear in the window
		if (mode.equals(EDITMODEPROP_FULL_EDITING) 
				|| mode.equals(EDITMODEPROP_LIMITED_EDITING)) {
			showInfoPanel = true;
			showMenuBar = true;
			showButtonBar = true;
			showModeBar = true;			
		} else {			
			showInfoPanel = false;
			showMenuBar = false;
			showButtonBar = false;
			showModeBar = false;
		}				

		centerPanel = new JPanel(new BorderLayout());
		mainPanel = new JPanel(new BorderLayout());
		horizontalScroll = new JScrollBar(JScrollBar.HORIZONTAL);
		verticalScroll = new JScrollBar(JScrollBar.VERTICAL);
		showHorizontalScroll = false;
		showVerticalScroll = false;
		fc = new JFileChooser(".");
		ic = new JFileChooser(".");
		idc = new JFileChooser(".");
		modeBar = new GeoToolbar(this, GeoToolbar.MODE, SwingConstants.VERTICAL);
		modeBar.setFloatable(false);
		buttonBar = new GeoToolbar(this, GeoToolbar.BUTTON, SwingConstants.HORIZONTAL);
		buttonBar.setFloatable(false);
		menu = new GeoMenuBar(this);
		infoPanel = new GeoInformationPanel(this);
		
		if (showButtonBar) mainPanel.add(buttonBar,BorderLayout.NORTH);
		if (showModeBar) mainPanel.add(modeBar,BorderLayout.WEST);
		if (showMenuBar) this.add(menu,BorderLayout.NORTH);
		if (showInfoPanel) mainPanel.add(infoPanel,BorderLayout.EAST);
		
		// Without a path an empty diagram is made. With a path that cannot be read, diagram stays
		// null, and createDiagramPad then returns null.
		if (path != null) {
			getDiagramFromFile(path, mode, GeometryPad.LOCATION_TUTOR);
		}
		else {
			diagram = new GeoDiagram(this,mode);
			centerPanel.add(diagram,BorderLayout.CENTER);
		}
		
		mainPanel.add(centerPanel,BorderLayout.CENTER);
		this.add(mainPanel,BorderLayout.CENTER);
	}
	
	private GeometryPad(String path, String mode, String hintLocation) {
		super(new BorderLayout());
		if (mode == null) mode = EDITMODEPROP_NO_EDITING;
		// Set which menus, bars,panels appear in the window
		if (mode.equals(EDITMODEPROP_FULL_EDITING) 
				|| mode.equals(EDITMODEPROP_LIMITED_EDITING)) {
			showInfoPanel = true;
			showMenuBar = true;
			showButtonBar = true;
			showModeBar = true;			
		} else {			
			showInfoPanel = false;
			showMenuBar = false;
			showButtonBar = false;
			showModeBar = false;
		}				

		// diagram is still null here, so loadDiagram removes nothing before it loads.
		initPad();
		
		//Do a little excess hiding/showing of menus/mode bars/button bars
		if (mode.equals(EDITMODEPROP_LIMITED_EDITING)) {
			modeBar.setVisible(false);
			buttonBar.setVisible(false);
			menu.setVisible(false);
			infoPanel.setVisible(false);
		}
		
		loadDiagram(path, mode, hintLocation);
		
		mainPanel.add(centerPanel,BorderLayout.CENTER);
		this.add(mainPanel,BorderLayout.CENTER);
	}
	
	private void initPad() {
		centerPanel = new JPanel(new BorderLayout());
		mainPanel = new JPanel(new BorderLayout());
		horizontalScroll = new JScrollBar(JScrollBar.HORIZONTAL);
		verticalScroll = new JScrollBar(JScrollBar.VERTICAL);
		showHorizontalScroll = false;
		showVerticalScroll = false;
		fc = new JFileChooser(".");
		ic = new JFileChooser(".");
		idc = new JFileChooser(".");
		modeBar = new GeoToolbar(this, GeoToolbar.MODE, SwingConstants.VERTICAL);
		modeBar.setFloatable(false);
		buttonBar = new GeoToolbar(this, GeoToolbar.BUTTON, SwingConstants.HORIZONTAL);
		buttonBar.setFloatable(false);
		menu = new GeoMenuBar(this);
		infoPanel = new GeoInformationPanel(this);
		
		if (showButtonBar) mainPanel.add(buttonBar,BorderLayout.NORTH);
		if (showModeBar) mainPanel.add(modeBar,BorderLayout.WEST);
		if (showMenuBar) this.add(menu,BorderLayout.NORTH);
		if (showInfoPanel) mainPanel.add(infoPanel,BorderLayout.EAST);
		
	}
	
	/**
	 * This method returns the JFileChooser object
	 * associated with diagram files
	 */
	public JFileChooser getXMLFileChooser() {
		return fc;
	}

	/**
	 * This method returns the JFileChooser object
	 * associated with image files
	 */
	public JFileChooser getImageFileChooser() {
		return ic;
	}
	
	/**
	 * This method returns the JFileChooser object
	 * associated with diagram image files
	 */
	public JFileChooser getDiagramImageFileChooser() {
		return idc;
	}	
	/**
	 * Makes the XStream that reads a diagram, configuration or functionality
	 * file back, which makes no other types than DIAGRAM_TYPES
	 */
	static XStream newXStream() {
		XStream xstream = new XStream();
		// Adding NoTypePermission.NONE first clears every permission XStream held before, so it
		// must come before the three permissions that follow. Moved later, it would wipe the null,
		// primitive and diagram-type permissions, and no diagram could be read.
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		// In XStream wildcards, "cl.**" matches every class in cl and all its subpackages, while
		// the other entries match only the exact class named. A new class stored in a diagram from
		// outside cl must be added to DIAGRAM_TYPES, or reading that file fails.
		xstream.allowTypesByWildcard(DIAGRAM_TYPES);
		return xstream;
	}

	/**
	 * This method serializes this diagram's contents
	 * to an XML file
	 */
	public void save() {
		if(fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			System.out.print("Saving...");
			//Prepare the diagram for serialization
			ArrayList objs = diagram.prepareToSave();
			File temp = fc.getSelectedFile();
			// Writing needs no type allowlist; only reading a file back is limited to
			// DIAGRAM_TYPES.
			XStream xstream = new XStream();			
			try (FileWriter fw = new FileWriter(temp)) {
				XMLString xmlString = new XMLString(xstream.toXML(diagram));
				//Remove the <buf> tags from the serialized output
				xmlString.removeTag("buf");
				fw.write(xmlString.toString());
			} catch(IOException ex) {
				// On a failed write the diagram stays marked unsaved and the window title keeps
				// the old file name.
				diagram.finishSave(objs);
				diagram.setSaved(false);
				JOptionPane.showMessageDialog(this,"Could not save the diagram:\n"+ex,"Save",JOptionPane.ERROR_MESSAGE);
				return;
			}
			diagram.finishSave(objs);
			((JFrame)getRootPane().getParent()).setTitle("GeometryPad Editor - "+temp.getName());
			System.out.println("done.");
		}
	}	
	/**
	 * This method deserializes an equivalent simulacra of an XML
	 * file that has been serialized
	 */
	public void load() {
		if(diagram.hasChanged())
			if(doSaveDialog() == JOptionPane.CANCEL_OPTION) return;		
		//Open diagram file
		if(fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			System.out.print("Loading...");
			File temp = fc.getSelectedFile();
			//Deserialize
			XStream xstream = newXStream();
			try (FileReader fr = new FileReader(temp)) {
				// The file is read before the current diagram is touched, so a failed or
				// wrong-typed read leaves the shown diagram in place.
				GeoDiagram loaded = (GeoDiagram)xstream.fromXML(fr);
				// Bounds and parent are taken before removeDiagram, which detaches the diagram
				// from its parent and sets the field to null.
				Rectangle bounds = diagram.getBounds();
				MessagingNode parent = diagram.parent;
				removeDiagram();		
				diagram = loaded;
				diagram.setBounds(bounds);
				centerPanel.add(diagram,BorderLayout.CENTER);
				diagram.repaint();
				// A diagram opened this way always gets full editing, whatever mode the pad had.
				diagram.reLoad(this,false,"", EDITMODEPROP_FULL_EDITING);				
				((JFrame)getRootPane().getParent()).setTitle("GeometryPad Editor - "+temp.getName());
				// The parent link is rebuilt both ways so messages reach the new diagram.
				if(parent != null) {
					parent.addChild(diagram);
					diagram.setParent(parent);
				}
			} catch(Exception ex) {
				JOptionPane.showMessageDialog(this,"Could not load the diagram:\n"+ex,"Load",JOptionPane.ERROR_MESSAGE);
				return;
			}
			System.out.println("done.");
		}
	}
	
	/**
	 * Leaves diagram null, so callers must assign a new diagram before anything else uses the
	 * field.
	 */
	private void removeDiagram() {
		diagram.removeMouseListener(diagram);
		diagram.removeMouseMotionListener(diagram);
		if(diagram.parent != null)
			diagram.parent.removeChild(diagram);		
		centerPanel.remove(diagram);		
		diagram = null;		
	}
	/**
	 * This method removes the existing diagram, and creates a new 
	 * empty one in its place
	 */
	public void newDiagram() {
		if(diagram.hasChanged())
			if(doSaveDialog() == JOptionPane.CANCEL_OPTION) return;
		diagram.removeMouseListener(diagram);
		diagram.removeMouseMotionListener(diagram);
		MessagingNode temp = diagram.parent;
		if(temp != null)
			temp.removeChild(diagram);
		centerPanel.remove(diagram);
		Rectangle bounds = diagram.getBounds();
		diagram = new GeoDiagram(this);		
		if(temp != null) {
			diagram.setParent(temp);
			temp.addChild(diagram);
		}
		diagram.setBounds(bounds);
		centerPanel.add(diagram);
	}
	
	/**
	 * This method displays a three-way dialog asking
	 * the user if he/she would like to save the 
	 * current diagram, and returns a value indicating
	 * the result
	 */
	public int doSaveDialog() {
		Object[] ops = {"Yes","No","Cancel"};
		int dialogVal = JOptionPane.showOptionDialog(this,"Would you like to save your current diagram?","Save?",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,ops,ops[0]);
		// Callers check only for CANCEL_OPTION. Closing the dialog returns CLOSED_OPTION, which
		// they treat like No.
		if(dialogVal == JOptionPane.YES_OPTION)
			save();
		else
			diagram.setSaved(false);
		//a diagram that was not saved after all is kept
		return dialogVal == JOptionPane.YES_OPTION && diagram.hasChanged() ? JOptionPane.CANCEL_OPTION : dialogVal;
	}

	/**
	 * This method assigns a background picture to the diagram
	 */	
	public void setDiagramBackground() {
		if(ic.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File temp = ic.getSelectedFile();
			String path;
			try {
				path = temp.getCanonicalPath();
				diagram.setDiagramBackground(path);
			} catch(IOException ex) {
				System.out.println(ex);
			}
		}
	}
	
	/**
	 * This method either hides or displays the side
	 * bar, depending on whether or not it is currently
	 * displayed
	 *
	 */
	public void toggleInformationPanel() {
		// revalidate is needed so the layout picks up the added or removed panel.
		showInfoPanel = !showInfoPanel;
		if(showInfoPanel) {
			mainPanel.add(infoPanel,BorderLayout.EAST);
			mainPanel.revalidate();
		}
		else {
			mainPanel.remove(infoPanel);
			mainPanel.revalidate();
		}
	}
	
	/**********************************************************
	 *
	 * Tells whether the sidebar is visible 
	 *
	 **********************************************************/
	public boolean isInfoPanelVisible() {
		return showInfoPanel;
	}
	
	/**
	* Adds vertical scroll bar to the right side of diagram
	*/
	public void addVerticalScrollBar(Rectangle2D diagramArea, Rectangle2D workArea) {
		if(!showVerticalScroll) {
			// Only the two-flag constructor sets lastScrolled, so it is created here for pads
			// built by the other constructors.
			if(lastScrolled == null)
				lastScrolled = new Point2D.Double(0,0);
			verticalScroll.setEnabled(true);
			showVerticalScroll = true;
		}
		updateVerticalScrollBar(diagramArea, workArea);
		//should repaint scroll only if it has been enabled
		if (showVerticalScroll)
			verticalScroll.repaint();
	}
	/**
	* Adds horizontal scroll bar to the bottom of diagram
	*/
	public void addHorizontalScrollBar(Rectangle2D diagramArea, Rectangle2D workArea) {
		if(!showHorizontalScroll) {
			if(lastScrolled == null)
				lastScrolled = new Point2D.Double(0,0);
			horizontalScroll.setEnabled(true);
			showHorizontalScroll = true;
		}
		updateHorizontalScrollBar(diagramArea, workArea);
		//should repaint scroll only if it has been enabled
		if (showHorizontalScroll)
			horizontalScroll.repaint();
	}
	
	public void removeHorizontalScrollBar() {
		if (showHorizontalScroll) {
			horizontalScroll.setEnabled(false);
			showHorizontalScroll = false;
		}
	}
	
	public void removeVerticalScrollBar() {
		if (showVerticalScroll) {
			verticalScroll.setEnabled(false);
			showVerticalScroll = false;
		}
	}
	
	/**
	 * @param diagramBoundingBox  box containing diagram -- the whole thing
	 *                   that view can scolled over into a box.
	 * @param viewbox  box represent the current view
	 */
	public void updateHorizontalScrollBar(Rectangle2D diagramBoundingBox, Rectangle2D viewbox) {
		// Set before the bar is changed so adjustmentValueChanged ignores the events these calls
		// fire. It must be cleared again below, or every later user scroll would be ignored too.
		justAdjustingScroll = true;
		//if the bounding box goes left of the view, we have to scroll "farther" to the left
		//e.g. diagram from -100 to 200 (bbox=300), with viewbox 100 units (e.g. 1 to 100)
		//where implicitly 0 = start of diagram, this means total scroll = "farther" + view = 200
		if (diagramBoundingBox.getX() > 0.0) {
			// The diagram starts to the right of the origin, so the range also covers that gap.
			// Example: x = 50 and width = 300 give a maximum of 350, starting at 0.
			horizontalScroll.setMaximum((int)Math.round(diagramBoundingBox.getWidth() + diagramBoundingBox.getX()));
			horizontalScroll.setVisibleAmount((int)Math.round(viewbox.getWidth()));
			//...and start scrolling from the very beginning
			horizontalScroll.setValue(0);
		}
		//if the view box sticks out to the right, we have to scroll "farther" to the right
		else if (diagramBoundingBox.getX() + diagramBoundingBox.getWidth() < diagram.getWidth()) {
			// The diagram ends short of the component's right edge, so the range gains that gap
			// and the bar sits at its far end. Example: x = -100 and width = 300 end at 200. With
			// a component 400 wide the maximum is 300 + 200 = 500, and a view 400 wide puts the
			// value at 100.
			horizontalScroll.setMaximum((int)Math.round(diagramBoundingBox.getWidth() + 
					diagram.getWidth() - (diagramBoundingBox.getX()+diagramBoundingBox.getWidth())));
			horizontalScroll.setVisibleAmount((int)Math.round(viewbox.getWidth()));
			horizontalScroll.setValue(Math.round(horizontalScroll.getMaximum()-horizontalScroll.getVisibleAmount()));
		}
		//otherwise, no need to scroll so "far" -- only as far as the negative of the diagram bounding box
		else {
			// Example: x = -100 and width = 600 give a maximum of 600 and a value of 100, the
			// distance already scrolled left. JScrollBar clamps the value to between the minimum
			// and the maximum minus the visible amount.
			horizontalScroll.setMaximum((int)Math.round(diagramBoundingBox.getWidth()));
			horizontalScroll.setVisibleAmount((int)Math.round(viewbox.getWidth()));
			horizontalScroll.setValue((int)Math.round(-diagramBoundingBox.getX()));
		}
		justAdjustingScroll = false;
		// Taken after the bar has clamped the value, so the next user scroll is measured from
		// where the bar really is.
		lastScrolled.x = horizontalScroll.getValue();
	}
	
	/**
	 * @param diagramBoundingBox  box containing diagram -- the whole thing
	 *                   that view can scolled over into a box.
	 * @param viewbox  box represent the current view
	 */
	public void updateVerticalScrollBar(Rectangle2D diagramBoundingBox, Rectangle2D viewbox) {
		justAdjustingScroll = true;
		//if the bounding box goes up, we have to scroll "farther" to the top
		//e.g. diagram from -100 to 200 (bbox=300), with viewbox 100 units (e.g. 1 to 100)
		//where implicitly 0 = start of diagram, this means total scroll = "farther" + view = 200
		if (diagramBoundingBox.getY() > 0.0) {
			// Same three cases as updateHorizontalScrollBar, on the y axis and heights. Example: y
			// = 50 and height = 300 give a maximum of 350.
			verticalScroll.setMaximum((int)Math.round(diagramBoundingBox.getHeight() + diagramBoundingBox.getY()));
			verticalScroll.setVisibleAmount((int)Math.round(viewbox.getHeight()));
			//...and start scrolling from the very beginning
			verticalScroll.setValue(0);			
		}
		//if the bounding box goes down beyond diagrams' dimensions, we have to scroll "farther" to the bottom
		else if (diagramBoundingBox.getY() + diagramBoundingBox.getHeight() < diagram.getHeight()) {
			verticalScroll.setMaximum((int)Math.round(diagramBoundingBox.getHeight() + 
					diagram.getHeight() - (diagramBoundingBox.getY()+diagramBoundingBox.getHeight())));			
			verticalScroll.setVisibleAmount((int)Math.round(viewbox.getHeight()));
			verticalScroll.setValue(Math.round(verticalScroll.getMaximum()-verticalScroll.getVisibleAmount()));
		}
		//otherwise, no need to scroll so "far" -- only as far as the negative of the diagram bounding box
		else {
			verticalScroll.setMaximum((int)Math.round(diagramBoundingBox.getHeight()));
			verticalScroll.setVisibleAmount((int)Math.round(viewbox.getHeight()));
			verticalScroll.setValue((int)Math.round(-diagramBoundingBox.getY()));			
		}
		justAdjustingScroll = false;
		// Needs lastScrolled to be set; the add methods create it when it is null.
		lastScrolled.y = verticalScroll.getValue();
	}	
	
	/**
	 * This method returns <code>true</code> if the horizontal scroll bar has been placed on the pad, <code>false</code> otherwise
	 * @return boolean
	 */
	public boolean hasHorizontalScrollBar() {
		return showHorizontalScroll;
	}
	
	/**
	 * This method returns <code>true</code> if the vertical scroll bar has been placed on the pad, <code>false</code> otherwise
	 * @return boolean
	 */
	
	public boolean hasVerticalScrollbar() {
		return showVerticalScroll;
	}
	
	/**
	 * This method returns <code>true</code> if the information panel is currently displayed and accessible, <code>false</code> otherwise.
	 * @return boolean
	 */
	
	public boolean hasInformationPanel() {
		return showInfoPanel;
	}
	
	/**
	 * This method adds the information panel to the window, if there isn't one displayed
	 *
	 */
	
	public void addInformationPanel() {
		if (!showInfoPanel)
			toggleInformationPanel();
	}
	
	/**
	 * This method removes the information panel from the window, if there is one displayed
	 *
	 */
	
	public void removeInformationPanel() {
		if (showInfoPanel)
			toggleInformationPanel();
	}
	
	/**
	 * Method for retrieving diagram from the file
	 * @param path  file with serialized GeoDiagram object
	 */	
	private void getDiagramFromFile(String path, String editingMode, String hintLocation) {
		// Leaves diagram unchanged when nothing is read: missing file, no resource, a read error
		// or a file holding something other than a GeoDiagram. Every error is only logged.
		Logger.log("getDiagramFromFile: Loading path "+path);
		//Deserialize
		XStream xstream = newXStream();
		InputStreamReader fr = null;
		try {
			File diagramFile = new File(path);
			if (diagramFile.exists()) {
				fr = new FileReader(diagramFile);
			} else {
				// try to read path as a classpath resource
				InputStream is = getClass().getResourceAsStream(path);
				if (is == null) is = (getClass().getResourceAsStream(path.toLowerCase()));			
				if (is == null) {
					Logger.log("Cannot find diagram file!!----");
					return;
				} else {				
					// The reader uses the platform's default charset.
					fr = new InputStreamReader(is);
				}
			}
			diagram = (GeoDiagram)xstream.fromXML(fr);
		} catch(Exception ex) {
			Logger.log(ex);
		} finally {
			try { if (fr != null) fr.close(); } catch(IOException ex) {}
		}
		// When loadDiagram calls this, diagram was nulled first, so a failed read returns here
		// without adding anything.
		if (diagram == null) return;
		centerPanel.add(diagram,BorderLayout.CENTER);
		diagram.reLoad(this,hintLocation,path,editingMode);
		Logger.log("Loading diagram done.");
	}
	
	/**
	 * Method for returning the diagram contained on this pad
	 * @return GeoDiagram
	 */
	public GeoDiagram getDiagram() {
		return diagram;
	}
	
	/**
	 * Method for returning the modality toolbar for this pad
	 * @return GeoToolbar
	 */
	public GeoToolbar getToolbar() {
		return modeBar;
	}
	
	/**
	 * Method for returning the modality toolbar for this pad
	 * @return GeoToolbar
	 */
	public GeoToolbar getModebar() {
		return modeBar;
	}
	
	/**
	 * Method for returning the button toolbar for this pad
	 * @return GeoToolbar
	 */
	public GeoToolbar getButtonbar() {
		return buttonBar;
	}
	
	/**
	 * Method for returning the menu bar for this pad
	 * @return GeoMenuBar
	 */
	public GeoMenuBar getMenuBar() {
		return menu;
	}
	
	/**
	 * Method for removing/hiding the mode toolbar for this pad
	 */
	public void removeModeBar() {
		modeBar.setVisible(false);
	}
	
	/**
	 * Method for removing/hiding the button toolbar for this pad
	 */	
	public void removeButtonBar() {
		buttonBar.setVisible(false);
	}

	/**
	 * Method for adding/showing the mode toolbar for this pad
	 */
	public void addModeBar() {
		modeBar.setVisible(true);
	}
	
	/**
	 * Method for adding/showing the button toolbar for this pad
	 */	
	public void addButtonBar() {
		buttonBar.setVisible(true);
	}
	
	/**
	 * Method for adding a particular button to the button bar
	 */	
	public void addButton(String name) {
		buttonBar.addButton(name);
	}
	
	public void addMode(String name) {
		modeBar.addMode(name);
	}
	
	public void removeAllModes() {
		modeBar.removeAllModes();
	}
	
	public void removeAllButtons() {
		buttonBar.removeAllButtons();
	}

	public void removeAllMenusAndMenuItems() {
		menu.removeAllMenusAndItems();
	}

	public void addMenu(String name) {
		menu.addMenu(name);
	}

	public void removeMenu(String name) {
		menu.removeMenu(name);
	}

	public void addMenuItem(String menuName, String itemName) {
		menu.addMenuItem(itemName, menuName);
	}

	public void removeMenuItem(String menuName, String itemName) {
		menu.removeMenuItem(itemName, menuName);
	}

	/**
	 * Method for adding the menu bar to this pad
	 */	
	public void addMenuBar() {
		menu.setVisible(true);
	}
	
	/**
	 * Method for removing/hiding the menu bar for this pad
	 */	
	public void removeMenuBar() {
		menu.setVisible(false);
	}
	
	/**
	 * Method for getting the information panel for this pad
	 * @return GeoInformationPanel
	 */	
	public GeoInformationPanel getInformationPanel() {
		return infoPanel;
	}
	
	public void setParent(MessagingNode parent) {
		diagram.setParent(parent);
	}
	public MessagingNode getChild() {
		return diagram;
	}
	
	/**
	 * This method creates a diagram using a specified serialized file and 
	 * editing mode property, returning the GeometryPad if successful and null if not.
	 */		
	public static GeometryPad createDiagramPad(String path, String mode) {
		// Returns null only when a path was given and no diagram could be read from it. A null
		// path gives an empty diagram.
		GeometryPad answer =  new GeometryPad(path, mode);
		return (answer.diagram == null ? null : answer);
	}
	//******** hint props
	public static GeometryPad createDiagramPad(String path, String mode, String hintLocationTag) {
		GeometryPad answer =  new GeometryPad(path, mode, hintLocationTag);
		return (answer.diagram == null ? null : answer);
	}

	/**
	 * Always leaves a diagram in place. A failed or absent file gives a new empty diagram in the
	 * given mode rather than null.
	 */
	public void loadDiagram(String path, String mode, String hintLocation) {
		if(diagram != null) removeDiagram();
		if (path != null) {
			getDiagramFromFile(path, mode, hintLocation);
		}
		if (diagram == null) {
			diagram = new GeoDiagram(this,mode,hintLocation);
			centerPanel.add(diagram,BorderLayout.CENTER);
		}
	}
	
	public void addHotspot(DiagramTool.ClickableHotSpot hotspot) {
		diagram.addWorkareaHotspot(hotspot);
	}
	
	public void removeHotspot(DiagramTool.ClickableHotSpot hotspot) {
		diagram.removeWorkareaHotspot(hotspot);
	}
	
	public void removeComponent(Component m) {
		diagram.remove(m);
	}
	
	public void setComponentLayout(LayoutManager m) {
		diagram.setLayout(m);
	}
	
	public void addImage(Image img) {
		diagram.addImage(img);
	}
	
	public void setImageOpacity(float imgOpacity) {
		diagram.setImageOpacity(imgOpacity);
	}
	
	public void setPointLabelMode(boolean enable) {
		menu.setPointLabelMode(enable);
	}
	
	public Point getHintLocation(Dimension dim, String hintLocation) {
		return new Point(0,0);
	}
	
	public Point getHotspotLocation(String hotspot) {
		return diagram.getHotspotLocation(hotspot);
	}
	
	public ArrayList getHintAreas(String hotspot) {
		return diagram.getHintAreas(hotspot);
	}
	
	public ArrayList<PointsListing> getPointLists() {
		return diagram.getPointLists();
	}
	
	public ArrayList<PointsListing> getPointLists(String labelName) {
		return diagram.getPointLists(labelName);
	}
	
	public void setClipBoard(ArrayList clip) {
		clipBoard = clip;
	}
	
	public ArrayList getClipBoard() {
		return clipBoard;
	}
	
	public void setToolProperties(StringMap properties) {
		diagram.setToolProperties(properties);
	}

	public void sendPointsListToTutor() {
		diagram.sendPointListsToTutor();
	}
	
	public void deselectAll() {
		diagram.deselectAll();
	}
	
	/**
	 * Method for the student selection color.
	 * @param c  the new student highlight color
	 */
	public void setSelectionColor(Color c){
		// A static call that takes no pad, so the color is not tied to this pad.
		GeoElement.setStudentHighlightColor(c);
	}
	
	public String getCurrentStudentSelection() {
		return diagram.getCurrentStudentSelection();
	}
	
	public String getCurrentSegmentedStudentSelection() {
		return diagram.getCurrentSegmentedStudentSelection();
	}	

	public void deleteBySelectedText(String selectionString, int groupIndex, String labelName) {
		diagram.deleteBySelectedText(selectionString, groupIndex, labelName);
	}
	public void highlightBySelectedText(String selectionString, String labelName) {
		diagram.highlightElementsByPointsLabel(selectionString, labelName);
	}
	
	public void highlightBySegmentedSelectedText(String selectionString, String labelName) {
		diagram.highlightSegmentedElementsByPointsLabel(selectionString, labelName);
	}

	/**
	 * Highlights in the diagram, regardless of whether it's a highlighted or not.
	 * @param selectionString
	 * @param labelName
	 */
	public void selectBySelectedText(String selectionString, String labelName) {
		diagram.selectElementsByPointsLabel(selectionString, labelName);
	}
	
	public void selectBySelectedText(String selectionString, String labelName, boolean highlight) {
		diagram.selectElementsByPointsLabel(selectionString, labelName, highlight);
	}	
	
	public void unHighlightAll() {
		diagram.unHighlightStudentSelectedElements();
	}
	
	public void forceRepaint() {
		diagram.repaint();
	}
	
	public void forceImmediateRepaint() {
		diagram.repaint();
		// paintImmediately paints now rather than waiting for the repaint request to be handled.
		diagram.paintImmediately(diagram.getBounds());
	}
	
	/** 
	 * This method changes the state of this diagram to allow style student or selection.
	 */
	public void enableStudentSelection() {
		StringMap tempProperties = new StringMap();
		// Uses the same route as setToolProperties, with the editing mode as the only entry.
		tempProperties.setProperty(GeometryPad.EDITMODEPROPS, GeometryPad.EDITMODEPROP_SELECTION);
		
		
		diagram.setToolProperties(tempProperties);	
	}
	
	/** 
	 * This method changes the state of this diagram to disallow student selection or highlighting 
	 */
	public void disableStudentSelection() {
		StringMap tempProperties = new StringMap();
		tempProperties.setProperty(GeometryPad.EDITMODEPROPS, GeometryPad.EDITMODEPROP_NO_EDITING);
		
		
		diagram.setToolProperties(tempProperties);
	}
	
	/**
	 *  This method marks the current student selection as wrong 
	 */
	public void setWrongStudentSelection() {
		// A static call that takes no pad, so the marking is not tied to this pad; the repaint
		// only shows it here.
		GeoElement.setIsWrongStudentSelection(true);
		diagram.repaint();
	}

	/**
	 *  This method clears the wrong marking of the student selection 
	 */
	public void unsetWrongStudentSelection() {
		GeoElement.setIsWrongStudentSelection(false);
		diagram.repaint();
	}	
	
	/**
	 * This method returns if the diagram is currently in Auto Intersecting Points mode.
	 */
	public boolean getAutoIntersectingPointsMode() {
		return diagram.getAutoIntersectingPointsMode();
	}

	/**
	 * This method sets if this diagram is in Auto Intersecting Points mode, in which
	 * intersections of lines, circles and segments are created automatically.
	 */
	public void setAutoIntersectingPointsMode(boolean value) {
		diagram.setAutoIntersectingPointsMode(value);
		
	}
	
	/**
	 * Tells only whether this diagram has changed since last created or loaded
	 *
     */	
	public boolean hasChanged() {
		return diagram.hasChanged();
	}

	/**
	 * This method finds the visible points without labels in all diagram files
	 * of the current directory and writes a report to output.txt there
	 */
	public void checkNonLabeledPointsCurrentDirectory() {
		//Read files from current directory
		File path = fc.getCurrentDirectory();
		File[] f = path.listFiles();		
		File file;
		String fileName;
		String justFileName;
		GeoDiagram currentDiagram;
		//HashMap for storing up nonlabeled points
		HashMap<String,ArrayList<GeoPoint>> nonLabeledPoints = new HashMap<String,ArrayList<GeoPoint>>();
		ArrayList<GeoPoint> pointsForCurr;
		//Serialization piping
		XStream temp;
		
		//Load up the diagrams
		for(int i = 0; i < f.length; i++) {
			//Open diagram file			
			file = f[i];
			fileName = file.getName();
			// A file name without a dot cannot be an .xml file. Only the text after the last dot
			// is checked, so "a.b.xml" is read under the key "a.b".
			if(!fileName.contains(".")) continue;
			//Check to see that this is an XML file
			if(!fileName.substring(fileName.lastIndexOf('.')+1,fileName.length()).equalsIgnoreCase("xml")) continue;
			justFileName = fileName.substring(0,fileName.lastIndexOf('.'));
			//Deserialize
			temp = newXStream();
			currentDiagram = null;
			try (FileReader fr = new FileReader(file)) {
				currentDiagram = (GeoDiagram)temp.fromXML(fr);		
				currentDiagram.reLoad(this,false,"", EDITMODEPROP_FULL_EDITING);				
			} catch(Exception ex) {
				System.out.println(ex);
			}
			if(currentDiagram == null) continue; //nothing else to do
			//Put points with no labels into HashMap, with key set to filename sans-
			//.xml, value set to ArrayList of problem points
			pointsForCurr = Utilities.getAllNonLabeledVisiblePoints(currentDiagram);
			// Keys are file names without the extension, so "a.xml" and "a.XML" share a key and
			// the later file overwrites the earlier one.
			nonLabeledPoints.put(justFileName,pointsForCurr);
		}
		//Sort the keys by file name
		//There may be some nulls in our array of file names, take care of these
		String[] keySets = new String[100];
		String results = null;
		String message = null;
		if(nonLabeledPoints.keySet().size() != 0) {
			message = "Problems saved to output.txt in current directory";
			results = "";
			keySets = nonLabeledPoints.keySet().toArray(keySets);
			int max = keySets.length;
			for(int i = 0; i < keySets.length; i++) {
				if(keySets[i] == null) {
					max = i;
					break;
				}
			}
			String[] noNullKeys = new String[max];
			//Remove nulls
			for(int i = 0; i < max; i++)
				noNullKeys[i] = keySets[i];
			//Sort
			Arrays.sort(noNullKeys);
			//Print out results
			int acc = 0;
			for(int i = 0; i < noNullKeys.length; i++) {
				pointsForCurr = nonLabeledPoints.get(noNullKeys[i]);
				// Files read with no unlabeled points are still keys but are left out of the
				// report, and acc counts only files that are listed.
				if(pointsForCurr.size() == 0) continue;
				results += (acc+1)+". "+noNullKeys[i];
				acc++;
				for(GeoPoint point : pointsForCurr)
					results+="\n"+point.getName();
				results+="\n\n";
			}
			results+="Total number of files with nonlabeled points: "+acc;
			
			//Write results to file
			File out = new File(path.getPath(),"output.txt");
			try (BufferedWriter bf = new BufferedWriter(new FileWriter(out))) {
				bf.write(results);
			} catch(IOException ex) {
				message = "Could not save output.txt:\n"+ex;
			}
		} else {
			// Reached only when no .xml file in the directory could be read as a diagram.
			message = "There are no diagrams in the current directory with unlabeled points";
		}
		JOptionPane.showMessageDialog(diagram,message,"Non-labeled Points in Current Directory", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * This method attaches labels to points and renames them in all diagram
	 * files of the current directory, as to better keep track of them.
	 *
	 */
	public void attachLabelsAndRenamePointsCurrentDirectory() {
		//Read files from current directory
		File path = fc.getCurrentDirectory();
		File[] f = path.listFiles();		
		String result = "";
		File file;
		String fileName;
		// A single XStream is used for both reading and writing, and the allowlist limits only the
		// reading.
		XStream temp = newXStream();
		for(int i = 0; i < f.length; i++) {
			//Open diagram file			
			file = f[i];
			//Make sure there isn't too much sitting in memory
			Runtime r = Runtime.getRuntime();
			// One file is processed at a time, and memory is reclaimed before each read.
			r.gc();
			fileName = file.getName();
			if(!fileName.contains(".")) continue;
			//Check to see that this is an XML file
			if(!fileName.substring(fileName.lastIndexOf('.')+1,fileName.length()).equalsIgnoreCase("xml")) continue;
			//Deserialize
			try (FileReader fr = new FileReader(file)) {
				// Each file read becomes the diagram on screen. The current diagram is replaced
				// without the save prompt that load() gives.
				GeoDiagram read = (GeoDiagram)temp.fromXML(fr);
				diagram.removeMouseListener(diagram);
				diagram.removeMouseMotionListener(diagram);
				MessagingNode parent = diagram.parent;
				if(diagram.parent != null)
					diagram.parent.removeChild(diagram);		
				centerPanel.remove(diagram);
				Rectangle bounds = diagram.getBounds();
				diagram = null;
				diagram = read;
				diagram.setBounds(bounds);
				centerPanel.add(diagram,BorderLayout.CENTER);
				diagram.repaint();
				diagram.reLoad(this,false,"", EDITMODEPROP_FULL_EDITING);				
				((JFrame)getRootPane().getParent()).setTitle("GeometryPad Editor - "+file.getName());
				if(parent != null) {
					parent.addChild(diagram);
					diagram.setParent(parent);
				}
			} catch(Exception ex) {
				System.out.println(ex);
				continue; //not a diagram: nothing else to do
			}
			if(diagram == null) continue; //nothing else to do
			result += fileName+":\n\n";
			result += Utilities.attachLabelsToPoints(diagram);
			result += "\n\n";
			result += Utilities.changePointLabelsToNameLabels(diagram);
			result += "\n\n----------------------------------------------------------\n";
			//Write back out to file
			//Prepare the diagram for serialization
			ArrayList objs = diagram.prepareToSave();
			// The relabelled diagram overwrites the file it was read from.
			try (FileWriter fw = new FileWriter(file)) {
				XMLString xmlString = new XMLString(temp.toXML(diagram));
				//Remove the <buf> tags from the serialized output
				xmlString.removeTag("buf");
				fw.write(xmlString.toString());
			} catch(IOException ex) {
				result += "Could not save "+fileName+": "+ex+"\n\n";
			}
			diagram.finishSave(objs);
			((JFrame)getRootPane().getParent()).setTitle("GeometryPad Editor - "+file.getName());
			// This dialog blocks, so the next file is processed only after it is dismissed.
			JOptionPane.showMessageDialog(diagram,fileName,"Currently viewing fixed...",JOptionPane.INFORMATION_MESSAGE);
		}
		String message = "Done!\n\nResults saved to output.txt in diagrams' directory";
		File out = new File(path.getPath(),"output.txt");
		try (BufferedWriter bf = new BufferedWriter(new FileWriter(out))) {
			bf.write(result);
		} catch(IOException ex) {
			message = "Could not save output.txt:\n"+ex;
		}
		JOptionPane.showMessageDialog(diagram,message,"Non-labeled Points in Current Directory", JOptionPane.INFORMATION_MESSAGE);
	}
	
	public void addSelectionListener(SelectionListener l) {
		diagram.addSelectionListener(l);
	}
	
	public void removeSelectionListener(SelectionListener l) {
		diagram.removeSelectionListener(l);		
	}
	
	/**
	* This method gets called each time the scroll bar is altered
	*/
	public void adjustmentValueChanged(AdjustmentEvent event) {
		// justAdjustingScroll drops the events fired by the update methods' own setMaximum and
		// setValue calls. getValueIsAdjusting drops events during a drag, so the diagram moves
		// once, when the drag ends, by the whole distance since lastScrolled.
		if(justAdjustingScroll || horizontalScroll.getValueIsAdjusting() ||
				verticalScroll.getValueIsAdjusting()) return;
		// The move is the old value minus the new one. Scrolling right from 100 to 150 moves the
		// diagram by -50, so its content shifts left.
		diagram.moveDiagram(lastScrolled.x-horizontalScroll.getValue(),
                lastScrolled.y-verticalScroll.getValue());	
		lastScrolled.x = horizontalScroll.getValue();								
		lastScrolled.y = verticalScroll.getValue();
		diagram.repaint();
		// Every accepted scroll step is recorded in the undo list.
		diagram.updateUndoList();								
	}	
	
}
