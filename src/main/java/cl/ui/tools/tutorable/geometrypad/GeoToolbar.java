/*
 * Builds a Swing toolbar in one of two forms: MODE holds radio buttons, one selected at a time, to
 * pick the drawing mode, and BUTTON holds push buttons for file, zoom, creation and delete
 * commands. Every button except the hidden noButton is a static field made by makeButton at class
 * load and stored in buttonMap under its action command. The constructor places buttons in
 * MODE_ORDER or BUTTON_ORDER through addMode and addButton, which also register this toolbar as
 * listener. actionPerformed calls the pad for save, load and new, and passes each command to the
 * diagram; key events on buttons are forwarded there too.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;

public class GeoToolbar extends JToolBar
  implements ActionListener, KeyListener
{
	//mode-specific command strings
	public static final String MOVE_SELECTED = "move";
	public static final String ADD_POINT_SELECTED = "add_point";
	public static final String ADD_LINE_SELECTED = "add_line";
	public static final String ADD_RAY_SELECTED = "add_ray";
	public static final String ADD_SEGMENT_SELECTED = "add_segment";
	public static final String ADD_CIRCLE_SELECTED = "add_circle";
  public static final String ADD_ANGLE_SELECTED = "add_angle";
  public static final String ADD_ARC_SELECTED = "add_arc";
  public static final String ADD_PERPENDICULAR_ANGLE_SELECTED = "add_perpendicular_angle";
  public static final String ADD_POLYGON_SELECTED = "add_polygon_selected";
  public static final String ADD_REGULAR_POLYGON_SELECTED = "add_regular_polygon_selected";
  public static final String SHIFT_VIEW_SELECTED = "shift_veiw";
  public static final String ADD_HINT_AREA_SELECTED = "add_hint_area";
  public static final String HIGHLIGHT_SELECTED = "highlight";
  
  /**
   * Despite sitting among the mode strings, DELETE is the command of a push button built with
   * makeButton(false, ...) and placed through BUTTON_ORDER, not a radio mode.
   */
  public static final String DELETE = "delete";
  
	/**
	 * Action command of the hidden noButton; getSelectedButton returns it when no visible mode is
	 * chosen, which is the state right after a MODE toolbar is built.
	 */
	public static final String NONE_SELECTED = "none";

	//button-specific command strings
	public static final String NEW = "new";
	public static final String SAVE = "save";
	public static final String LOAD = "load";
  public static final String ZOOM_IN = "zoom_in";
  public static final String ZOOM_OUT = "zoom_out";
  public static final String CREATE_LABEL = "create_label";
	public static final String CREATE_NAME_LABEL = "create_name_label";
  public static final String CREATE_POINT = "create_point";
  public static final String CREATE_LINE = "create_line";
  public static final String CREATE_RAY = "create_ray";
  public static final String CREATE_SEGMENT = "create_segment";
  public static final String CREATE_ARC = "create_arc";
  public static final String CREATE_CIRCLE = "create_circle";
  public static final String CREATE_POLYGON = "create_polygon";
	public static final String CREATE_ANGLE = "create_angle";
  public static final String CREATE_ANGLED_LINE = "create_angled_line";
  public static final String CREATE_PARALLEL_MARKS = "create_parallel_marks";
	public static final String CREATE_ARROW_HEAD = "create_arrow_head";
	public static final String CREATE_HOTSPOT = "create_hotspot";

	/**
	 * These two are layout markers, not buttons, and have no entry in buttonMap: addMode turns
	 * TOOL_LABEL into a label, and both addMode and addButton turn SEPARATOR into a toolbar
	 * separator.
	 */
	public static final String SEPARATOR = "separator";
	public static final String TOOL_LABEL = "tool_label";

	/**
	 * Order in which addAllModes places items on a MODE toolbar; HIGHLIGHT_SELECTED is not listed,
	 * so its button appears only if addMode is called with it directly.
	 */
	public static final String[] MODE_ORDER = 
		{ TOOL_LABEL,
			MOVE_SELECTED,
			ADD_POINT_SELECTED, ADD_LINE_SELECTED,
			ADD_RAY_SELECTED, ADD_SEGMENT_SELECTED,
      ADD_POLYGON_SELECTED, ADD_REGULAR_POLYGON_SELECTED,
			ADD_CIRCLE_SELECTED, ADD_ARC_SELECTED,
			ADD_ANGLE_SELECTED,
			ADD_PERPENDICULAR_ANGLE_SELECTED,
      ADD_HINT_AREA_SELECTED,
      SHIFT_VIEW_SELECTED
    };
  
	/**
	 * Order used by addAllButtons for a BUTTON toolbar; CREATE_ANGLED_LINE has a button in
	 * buttonMap but is not listed, so only an explicit addButton call places it.
	 */
	public static final String[] BUTTON_ORDER = 
		{ NEW, SAVE, LOAD, SEPARATOR, 
		  ZOOM_IN, ZOOM_OUT, SEPARATOR,
		  CREATE_LABEL, CREATE_NAME_LABEL, CREATE_HOTSPOT, SEPARATOR,
      CREATE_POINT, CREATE_LINE,
		  CREATE_RAY, CREATE_SEGMENT, CREATE_POLYGON,
		  CREATE_CIRCLE, CREATE_ARC,
		  CREATE_ANGLE,
      CREATE_PARALLEL_MARKS,
      CREATE_ARROW_HEAD, SEPARATOR,
		  DELETE
    };

	/**
	 * Both maps must stay declared above the static button fields: static initializers run top to
	 * bottom and makeButton writes into them, so moving them below the buttons would leave them
	 * null when makeButton runs. Keys are action commands, and being static the maps are shared by
	 * every toolbar.
	 */
	public static HashMap<String, AbstractButton> buttonMap =  new HashMap<>();
	/**
	 * Maps each action command to its altText, the same text makeButton shows on the button when
	 * no icon is found.
	 */
	public static HashMap<String, String> buttonLabelMap =  new HashMap<>();

  private static final boolean  ALWAYS_SHOW_BUTTON_TEXT = false;

	/**
	 * Prefix for icon lookups through ClassLoader.getSystemResource, so it is resolved from the
	 * classpath root and carries no leading slash.
	 */
	public static final String IMAGE_PATH =
	    "cl/ui/tools/tutorable/geometrypad/images/";
  /**
   * Values for the constructor's type argument; any other value prints a message and leaves the
   * toolbar empty.
   */
  public final static int MODE = 1;
  public final static int BUTTON = 2;
  /**
   * Mode buttons are created once at class load and shared by every GeoToolbar; a Swing component
   * has only one parent, so adding one to a second toolbar takes it off the first. The last
   * argument is the keyboard mnemonic.
   */
  private static JRadioButton moveButton =
  		(JRadioButton)makeButton(true, //radio button
                                   "move.gif",
                                   "move_selected.gif",
                                   MOVE_SELECTED,
                                   "move an element",
                                   "Move",KeyEvent.VK_V);
  private static JRadioButton pointButton =
  		(JRadioButton)makeButton(true,
	    	                           "point.gif",
  		                             "point_selected.gif",
    		                           ADD_POINT_SELECTED,
      		                         "Click here to add a point.",
        		                       "Point", KeyEvent.VK_P);
  private static JRadioButton lineButton =
	    (JRadioButton)makeButton(true,
  		                           "line.gif",
    		                         "line_selected.gif",
      		                       ADD_LINE_SELECTED,
        		                     "Click here to add a line.",
          		                   "Line", KeyEvent.VK_L);
  private static JRadioButton rayButton =
		(JRadioButton)makeButton(true,
      		                     "ray.gif",
        		                   "ray_selected.gif",
          		                 ADD_RAY_SELECTED,
            		               "Click here to add a ray.",
              		             "Ray", KeyEvent.VK_R);
  private static JRadioButton segmentButton = 
    (JRadioButton)makeButton(true,
                             "segment.gif",
                             "segment_selected.gif",
                             ADD_SEGMENT_SELECTED,
                             "Click here to add a segment.",
                             "Segment", KeyEvent.VK_S);
  private static JRadioButton polygonButton = 
    (JRadioButton)makeButton(true,
                             "polygon.gif",
                             "polygon_selected.gif",
                             ADD_POLYGON_SELECTED,
                             "Click here to add a polygon.",
                             "Polygon", KeyEvent.VK_Y);
  private static JRadioButton regularPolygonButton = 
    (JRadioButton)makeButton(true,
                             "regular_polygon.gif",
                             "regular_polygon_selected.gif",
                             ADD_REGULAR_POLYGON_SELECTED,
                             "Click here to add a regular polygon.",
                             "Regular Polygon", KeyEvent.VK_Y); 
  private static JRadioButton circleButton =
	    (JRadioButton)makeButton(true,
  		                           "circle.gif",
    		                         "circle_selected.gif",
      		                       ADD_CIRCLE_SELECTED,
        		                     "Click here to add a circle.",
          		                   "Circle", KeyEvent.VK_C);
  private static JRadioButton angleButton =
		(JRadioButton)makeButton(true,
       		                      "angle.gif",
         		                   "angle_selected.gif",
           		                 ADD_ANGLE_SELECTED,
             		               "Click here to add an angle.",
                   		         "Angle", KeyEvent.VK_N);
  private static JRadioButton arcButton =
		(JRadioButton)makeButton(true,
       		                      "arc.gif",
         		                   "arc_selected.gif",
           		                 ADD_ARC_SELECTED,
             		               "Click here to add an arc.",
                   		         "Arc", KeyEvent.VK_A);

  private static JRadioButton hintAreaButton =
    (JRadioButton)makeButton(true,
                             "hint_area.gif",
                             "hint_area_selected.gif",
                             ADD_HINT_AREA_SELECTED,
                             "Click here to add a hint area.",
                             "Add Hint Area", KeyEvent.VK_H);

  private static JRadioButton highlightButton =
    (JRadioButton)makeButton(true,
                             "hint_area.gif",
                             "hint_area_selected.gif",
                             HIGHLIGHT_SELECTED,
                             "Click here to add highlights.",
                             "Highlight", KeyEvent.VK_H);

  private static JRadioButton perpendicularAngleButton =
    (JRadioButton)makeButton(true,
                             "perpendicular_angle.gif",
                             "perpendicular_angle_selected.gif",
                             ADD_PERPENDICULAR_ANGLE_SELECTED,
                             "Click here to add a perpendicular angle.",
                             "Perpendicular Angle", KeyEvent.VK_Q);

  private static JRadioButton shiftViewButton =
    (JRadioButton)makeButton(true,
                             "shift_view.gif",
                             "shift_view_selected.gif",
                             SHIFT_VIEW_SELECTED,
                             "Click here to move around the diagram.",
                             "Shift View", KeyEvent.VK_T);

  /**
   * Push buttons come from makeButton(false, ...), so they are JButtons outside any ButtonGroup:
   * their clicks reach actionPerformed but never change the selected mode. All of them except
   * delete share the mnemonic VK_Q.
   */
  private  static JButton arcPushButton =
		(JButton)makeButton(false,
       		                      "arc.gif",
         		                   "arc_pushed.gif",
           		                 CREATE_ARC,
             		               "Click here to add an arc.",
                   		         "Arc", KeyEvent.VK_Q);
  
  private  static JButton anglePushButton =
		(JButton)makeButton(false,
       		                      "angle.gif",
         		                   "angle_pushed.gif",
           		                 CREATE_ANGLE,
             		               "Click here to add an angle.",
                   		         "Angle", KeyEvent.VK_Q);

  private  static JButton circlePushButton =
    (JButton)makeButton(false,
                                  "circle.gif",
                                 "circle_pushed.gif",
                                 CREATE_CIRCLE,
                               "Click here to add a circle.",
                                 "Circle", KeyEvent.VK_Q);  

  private  static JButton segmentPushButton =
    (JButton)makeButton(false,
                             "segment.gif",
                             "segment_pushed.gif",
                             CREATE_SEGMENT,
                             "Click here to add a segment.",
                             "Segment", KeyEvent.VK_Q);
  
  private  static JButton polygonPushButton =
    (JButton)makeButton(false,
                             "polygon.gif",
                             "polygon_pushed.gif",
                             CREATE_POLYGON,
                             "Click here to add a polygon.",
                             "Polygon", KeyEvent.VK_Q);

  private  static JButton rayPushButton =
    (JButton)makeButton(false,
                             "ray.gif",
                             "ray_pushed.gif",
                             CREATE_RAY,
                             "Click here to add a ray.",
                             "Ray", KeyEvent.VK_Q);

  private  static JButton linePushButton =
    (JButton)makeButton(false,
                             "line.gif",
                             "line_pushed.gif",
                             CREATE_LINE,
                             "Click here to add a line.",
                             "Line", KeyEvent.VK_Q);

	private  static JButton pointPushButton =
		(JButton)makeButton(false,
                        "point.gif",
                        "point_pushed.gif",
                        CREATE_POINT,
                        "Click here to add a point.",
                        "Point", KeyEvent.VK_Q);

	private  static JButton angledLinePushButton =
		(JButton)makeButton(false,
       		                      "angled_line.gif",
         		                   "angled_line_pushed.gif",
           		                 CREATE_ANGLED_LINE,
             		               "Click here to add an angled line.",
                   		         "Angled Line", KeyEvent.VK_Q);
	
	private  static JButton labelPushButton =
		(JButton)makeButton(false,
       		                      "label.gif",
         		                   "label_pushed.gif",
           		                 CREATE_LABEL,
             		               "Click here to add a label.",
                   		         "Label", KeyEvent.VK_Q);

	private  static JButton nameLabelPushButton =
		(JButton)makeButton(false, "name_label.gif",
       		                    "name_label_pushed.gif",
           		                CREATE_NAME_LABEL,
             		            "Click here to add a name label.",
                   		        "Name Label", KeyEvent.VK_Q);

	private  static JButton paralellMarksPushButton =
		(JButton)makeButton(false, "paralell_marks.gif",
       		                    "paralell_marks_pushed.gif",
           		                CREATE_PARALLEL_MARKS,
             		            "Click here to add paralell marks.",
                   		        "Paralell Marks", KeyEvent.VK_Q);

	private  static JButton arrowHeadPushButton =
		(JButton)makeButton(false,
       		                      "arrow_head.gif",
         		                   "arrow_head_pushed.gif",
           		                 CREATE_ARROW_HEAD,
             		               "Click here to add an arrowhead to a line.",
                   		         "Arrow Head", KeyEvent.VK_Q);

	private  static JButton hotspotPushButton =
		(JButton)makeButton(false,
       		                      "hotspot.gif",
         		                   "hotspot_pushed.gif",
           		                 CREATE_HOTSPOT,
             		               "Click here to add a hotspot.",
                   		         "Hotspot", KeyEvent.VK_Q);
	
	private  static JButton newPushButton =
		(JButton)makeButton(false,
       		                      "new.gif",
         		                   "new_pushed.gif",
           		                 NEW,
             		               "Click here to make a new diagram.",
                   		         "New", KeyEvent.VK_Q);

	private  static JButton savePushButton =
		(JButton)makeButton(false,
       		                      "save.gif",
         		                   "save_pushed.gif",
           		                 SAVE,
             		               "Click here to save.",
                   		         "Save", KeyEvent.VK_Q);

	private  static JButton loadPushButton =
		(JButton)makeButton(false,
       		                      "load.gif",
         		                   "load_pushed.gif",
           		                 LOAD,
             		               "Click here to load.",
                   		         "Load", KeyEvent.VK_Q);

	private  static JButton zoomInPushButton =
		(JButton)makeButton(false,
       		                      "zoom_in.gif",
         		                   "zoom_in_pushed.gif",
           		                 ZOOM_IN,
             		               "Click here to expand the diagram.",
                   		         "Expand", KeyEvent.VK_Q);

	private  static JButton zoomOutPushButton =
		(JButton)makeButton(false,
       		                      "zoom_out.gif",
         		                   "zoom_out_pushed.gif",
           		                 ZOOM_OUT,
             		               "Click here to compress the diagram.",
                   		         "Compress", KeyEvent.VK_Q);

	private  static JButton deletePushButton =
		(JButton)makeButton(false, "delete-noimg.gif",
                                 "delete_selected-noimg.gif",
                                 DELETE,
                                 "Click here to delete selected items.",
                                 "Delete", KeyEvent.VK_D);

  /**
   * Added only to the group, never to the toolbar: selecting it deselects every visible mode
   * button, which is how the bar shows no mode, and once set it keeps the group's selection from
   * being null.
   */
  private JRadioButton noButton = new JRadioButton();
  /**
   * Keeps one mode selected at a time; only the MODE branches of the constructors fill it, so on a
   * BUTTON toolbar it stays empty.
   */
  private ButtonGroup buttons = new ButtonGroup();
  
  /**
   * Receives save, load and new calls and supplies the diagram that actions and key events are
   * forwarded to; each constructor assigns it last, after the listeners are registered.
   */
  private GeometryPad parentPad;
  
  /**
   * MODE or BUTTON; removeAllModes and removeAllButtons do nothing unless it matches their kind.
   */
  private int type;
  
  //initializing constructor
  public GeoToolbar(GeometryPad parentPad, int type, int orientation)
  {
    // Both toolbar types use this title, which JToolBar shows on its window when the bar is
    // floated.
    super("GeometryPad Mode Toolbar", orientation);
    this.type = type;
    if(type == MODE)
    {
      // Every mode radio button joins the group, including highlightButton even though addAllModes
      // does not show it, so selecting any of them deselects the others.
      buttons.add(moveButton);
      buttons.add(pointButton);
      buttons.add(lineButton);
      buttons.add(rayButton);
      buttons.add(segmentButton);
      buttons.add(polygonButton);
      buttons.add(regularPolygonButton);
      buttons.add(circleButton);
      buttons.add(angleButton);
      buttons.add(arcButton);
      buttons.add(perpendicularAngleButton);
      buttons.add(hintAreaButton);
      buttons.add(shiftViewButton);
      buttons.add(highlightButton);
      // noButton is added last and selected so the toolbar starts with no mode chosen and
      // getSelectedButton returns NONE_SELECTED.
      noButton.setActionCommand(NONE_SELECTED);
      buttons.add(noButton);
      noButton.setSelected(true);
      
      JLabel label = new JLabel("  Tools");
      // Fills the bar in MODE_ORDER, which also makes this toolbar the action and key listener of
      // each placed button.
      addAllModes();
    }
    else if(type == BUTTON)
    {
      // A BUTTON toolbar gets no group entries; its push buttons are placed in BUTTON_ORDER and
      // wired to this toolbar's listeners.
      addAllButtons();
    }
    else
    {
      // With an unknown type both the toolbar and the group stay empty.
      System.out.println("Unknown type of toolbar!");
    }
    
    this.parentPad = parentPad;
  }
  
  /**
   * Same as the three-argument constructor except that modes decides whether the bar is filled;
   * with false the group is still set up for a MODE toolbar, so the caller can place a chosen
   * subset through addMode or addButton.
   */
  public GeoToolbar(GeometryPad parentPad, int type, int orientation, boolean modes)
  {
    super("GeometryPad Mode Toolbar", orientation);
    this.type = type;
    if(type == MODE)
    {
      buttons.add(moveButton);
      buttons.add(pointButton);
      buttons.add(lineButton);
      buttons.add(rayButton);
      buttons.add(segmentButton);
      buttons.add(polygonButton);
      buttons.add(regularPolygonButton);
      buttons.add(circleButton);
      buttons.add(angleButton);
      buttons.add(arcButton);
      buttons.add(perpendicularAngleButton);
      buttons.add(hintAreaButton);
      buttons.add(shiftViewButton);
      buttons.add(highlightButton);
      noButton.setActionCommand(NONE_SELECTED);
      buttons.add(noButton);
      noButton.setSelected(true);
      
      if(modes)
        addAllModes();
    }
    else if(type == BUTTON)
    {
      if(modes)
        addAllButtons();
    }
    else
    {
      System.out.println("Unknown type of toolbar!");
    }
    
    this.parentPad = parentPad;
  }
  /**
   * Returns current toolbar selected mode String.
   * @return	String.
   */
  public String getSelectedButton()
  {
    // Reads the action command of the group's selected model. On a BUTTON toolbar the group is
    // empty, getSelection returns null and this call throws a NullPointerException, so call it
    // only on a MODE toolbar.
    return buttons.getSelection().getActionCommand();
  }

  /**
   * Sets the selected geometrypad mode.
   * @param mode String should be one of the static mode strings
   * (for example GeoToolbar.MOVE_SELECTED or GeoToolbar.ADD_POINT_SELECTED).
   */
  public void setSelectedButton(String mode)
  {
    // The six common modes are matched by name first; other commands fall through to buttonMap.
    // For example ADD_ARC_SELECTED selects arcButton, while SAVE maps to a JButton, fails the
    // instanceof test and prints Bad selection. setSelected fires no action event, so this changes
    // only the visible state and does not notify the diagram.
    if(MOVE_SELECTED.equals(mode))
    {
      moveButton.setSelected(true);
    }
    else if (ADD_POINT_SELECTED.equals(mode))
    {
      pointButton.setSelected(true);
    }
    else if (ADD_LINE_SELECTED.equals(mode))
    {
      lineButton.setSelected(true);
    }
    else if (ADD_RAY_SELECTED.equals(mode))
    {
      rayButton.setSelected(true);
    }
    else if (ADD_SEGMENT_SELECTED.equals(mode))
    {
      segmentButton.setSelected(true);
    }
    else if (ADD_CIRCLE_SELECTED.equals(mode))
    {
      circleButton.setSelected(true);
    }
    else if (NONE_SELECTED.equals(mode))
    {
      noButton.setSelected(true);
    }
    else if (buttonMap.get(mode) instanceof JRadioButton)
    {
      buttonMap.get(mode).setSelected(true);
    }
    else
    {
      System.out.println("Bad selection: " + mode);
    }
  }

  public int getCursorType()
  {
    // Each branch calls getSelectedButton again to read the group's current selection. For example
    // ADD_ARC_SELECTED gives CROSSHAIR_CURSOR, SHIFT_VIEW_SELECTED gives MOVE_CURSOR, and
    // HIGHLIGHT_SELECTED or NONE_SELECTED fall through to DEFAULT_CURSOR.
    if(getSelectedButton().equals(MOVE_SELECTED))
    {
      return Cursor.DEFAULT_CURSOR;
    }
    else if(getSelectedButton().equals(ADD_ANGLE_SELECTED) ||
            getSelectedButton().equals(ADD_ARC_SELECTED) ||
            getSelectedButton().equals(ADD_CIRCLE_SELECTED) ||
            getSelectedButton().equals(ADD_LINE_SELECTED) ||
            getSelectedButton().equals(ADD_PERPENDICULAR_ANGLE_SELECTED) ||
            getSelectedButton().equals(ADD_POINT_SELECTED) ||
            getSelectedButton().equals(ADD_RAY_SELECTED) ||
            getSelectedButton().equals(ADD_SEGMENT_SELECTED) ||
            getSelectedButton().equals(ADD_HINT_AREA_SELECTED) ||
            getSelectedButton().equals(ADD_POLYGON_SELECTED) ||
            getSelectedButton().equals(ADD_REGULAR_POLYGON_SELECTED))
    {
      return Cursor.CROSSHAIR_CURSOR;
    }
    else if (getSelectedButton().equals(SHIFT_VIEW_SELECTED))
    {
      return Cursor.MOVE_CURSOR;
    }
    else
    {
      return Cursor.DEFAULT_CURSOR;
    }
  }

  
  public void setFocus()
  {
		// Focus goes to the shared static moveButton; once addMode has placed it, its key listener
		// forwards keys pressed while it has focus to the diagram.
		moveButton.grabFocus();
  }

	//creates a JRadioButton or JButton, with an icon or, failing that, a text label:
	private static AbstractButton makeButton(boolean radio, // type of button
  		                     String imageName,  //image
    		                   String selImageName,
      		                 String actionCommand, // action command
        		               String toolTipText, // tool tip
          		             String altText, // button text
          		             int mnemonic)
	{
		// The label text is recorded for every command, whether the button ends up with an icon or
		// with text.
		buttonLabelMap.put(actionCommand, altText);
		AbstractButton button = 
			(radio ? new JRadioButton() : new JButton());
		// Registered under its action command; a later call with the same command would replace
		// the earlier entry.
		buttonMap.put(actionCommand, button);
		button.setActionCommand(actionCommand);
		button.setToolTipText(toolTipText);
		button.setMnemonic(mnemonic);

    // Both URLs are first looked up under IMAGE_PATH; a missing resource gives null.
    URL imageIconUrl = ClassLoader.getSystemResource(IMAGE_PATH + imageName);
    URL selectedImageIconUrl = ClassLoader.getSystemResource(IMAGE_PATH + selImageName);  
		ImageIcon imageIcon = null;
		// Normal icon resolution: IMAGE_PATH plus name, then the bare name at the classpath root,
		// and if neither yields an image the button shows altText as text instead of an icon.
		if(imageIconUrl != null)
		{
			Toolkit t = Toolkit.getDefaultToolkit();
			Image img = t.getImage(imageIconUrl);
			if(img != null)
			{
				imageIcon = new ImageIcon(img);
				button.setIcon(imageIcon);
			}
			else
			{
			  imageIconUrl = ClassLoader.getSystemResource(imageName);
			  if(imageIconUrl != null)
			  {
          t = Toolkit.getDefaultToolkit();
          img = t.getImage(imageIconUrl);
          if(img != null)
          {
            imageIcon = new ImageIcon(img);
            button.setIcon(imageIcon);
          }
          else
          {
            button.setText(altText);
          }
      
			  }
        else
        {
          button.setText(altText);
        }
			}
		}
    else
    {
      // The IMAGE_PATH lookup failed, so the bare name is tried before falling back to text.
      imageIconUrl = ClassLoader.getSystemResource(imageName);
      if(imageIconUrl != null)
      {
        Toolkit t = Toolkit.getDefaultToolkit();
        Image img = t.getImage(imageIconUrl);
        if(img != null)
        {
          imageIcon = new ImageIcon(img);
          button.setIcon(imageIcon);
        }
        else
        {
          button.setText(altText);
        }
      }
      else
      {
        button.setText(altText);
      } 
    }

		// If the selected image's resource is missing, no selected icon is set at all; the grayed
		// copy is used only when getImage returns null and a normal icon already exists.
		if(selectedImageIconUrl != null)
		{
			Toolkit t = Toolkit.getDefaultToolkit();
			Image img = t.getImage(selectedImageIconUrl);
			if(img != null)
			{
				button.setSelectedIcon(new ImageIcon(img));
			}
			else
			{
				if(imageIcon != null)
				{
					//use a grayed-out copy of the normal icon
					Image image = GrayFilter.createDisabledImage(imageIcon.getImage());
					button.setSelectedIcon(new ImageIcon(image, altText));
				}
			}
		}

		return button;
	}
  
  /**
   * Unlike makeButton, this resolves path through Class.getResource, so a path without a leading
   * slash is taken relative to this class's package; a missing resource prints a message and
   * returns null.
   */
  public ImageIcon getIcon(String path, String description) 
  {
    ImageIcon imageIcon = null;
    URL imgURL =  GeoToolbar.class.getResource(path);
    if (imgURL != null)
    {
      imageIcon = new ImageIcon(imgURL, description);
    } 
    else
    {
      System.out.println("GeoToolbar: Toolbar icon image resource not found: " + path);
    }
    return imageIcon;
  }

  public void actionPerformed(ActionEvent ev)
  {
    // Every command reaches the diagram at the end, including SAVE, LOAD and NEW after the pad has
    // handled them.
    String command = ev.getActionCommand();
    if(command.equals(SAVE))
      parentPad.save();
    else if(command.equals(LOAD))
      parentPad.load();
    else if(command.equals(NEW))
      parentPad.newDiagram();
    else  //if one of the toolbar radio buttons were pressed
    {
      // Only buttons in the mode group make the diagram receive mouseEntered(null) before the
      // command; push buttons are not in the group and skip it. For example clicking lineButton
      // calls mouseEntered(null) and then sendActionCommand(ADD_LINE_SELECTED).
      Enumeration enumeration = buttons.getElements();
      while(enumeration.hasMoreElements())
      {
        if(enumeration.nextElement() == ev.getSource())
          parentPad.getDiagram().mouseEntered(null);
      }
    }
    parentPad.getDiagram().sendActionCommand(command); 
  }
  
  /**
   * Only takes the button off this toolbar: the listeners added by addMode stay registered, and
   * the button stays in the group and in buttonMap. Unknown names are ignored.
   */
  public void removeMode(String mode)
  {
    AbstractButton button;
    if((button = buttonMap.get(mode)) != null)
    {
      remove(button);
    }
  }
  
  public void addMode(String mode)
  {
    JLabel label = null;
    // TOOL_LABEL creates a new label on every call, while any other name must be a buttonMap key
    // or nothing is added.
    if(mode.equals(TOOL_LABEL))
    {
      label = new JLabel("  Tools");
      add(label);
    }
    else if(mode.equals(SEPARATOR))
    {
      addSeparator();
    }
    else
    {
      AbstractButton button;
      if((button = buttonMap.get(mode)) != null)
      {
        add(button);
        // The toolbar listens for keys as well as clicks so that keys pressed while a button has
        // focus still reach the diagram.
        button.addKeyListener(this);
        button.addActionListener(this);
      }
    }
  }
  
  public void addAllModes()
  {
    // Appends after whatever is already on the bar; to rebuild it, call removeAllModes first,
    // otherwise labels and separators are added again and each button gets a second pair of
    // listeners.
    for(int i = 0; i < MODE_ORDER.length; i++)
    {
      addMode(MODE_ORDER[i]);
    }
  }
  
  public void removeAllModes()
  {
    if(type == MODE)
    {
      // Listeners are detached before removeAll because the buttons are shared statics and removal
      // alone would leave them reporting to this toolbar; labels and separators fail the
      // instanceof test and are skipped.
      for(int i = 0; i < getComponentCount(); i++)
      {
        if(getComponents()[i] instanceof AbstractButton)
        {
          AbstractButton button = (AbstractButton)getComponents()[i];
          button.removeActionListener(this);
          button.removeKeyListener(this);
        }
      }
      // removeAll takes every child, including the label and separators.
      removeAll();
    }
  }
  
  public void removeButton(String button)
  {
    AbstractButton b;
    if((b = buttonMap.get(button)) != null)
    {
      remove(b);
    }
  }
  
  /**
   * Unlike addMode, TOOL_LABEL is not handled here and, having no buttonMap entry, adds nothing.
   */
  public void addButton(String button)
  {
    if(button.equals(SEPARATOR))
    {
      addSeparator();
    }
    else
    {
      AbstractButton b;
      if((b = buttonMap.get(button)) != null)
      {
        add(b);
        b.addKeyListener(this);
        b.addActionListener(this);
      }
    }
  }
  
  public void addAllButtons()
  {
    // As with addAllModes, call removeAllButtons before repeating this, or separators are added
    // again and listeners are registered twice.
    for(int i = 0; i < BUTTON_ORDER.length; i++)
    {
      addButton(BUTTON_ORDER[i]);
    }
  }
  
  public void removeAllButtons()
  {
    if(type == BUTTON)
    {
      // Same detaching step as removeAllModes, applied only on a BUTTON toolbar.
      for(int i = 0; i < getComponentCount(); i++)
      {
        if(getComponents()[i] instanceof AbstractButton)
        {
          AbstractButton button = (AbstractButton)getComponents()[i];
          button.removeActionListener(this);
          button.removeKeyListener(this);
        }
      }
      removeAll();
    }
  }
  
  public void keyPressed(KeyEvent ev)
  {
    // The event is forwarded before the check so the diagram still receives arrow keys; VK_LEFT
    // through VK_DOWN are four consecutive codes covering left, up, right and down.
    parentPad.getDiagram().sendKeyPressedEvent(ev);
    // the arrow keys move the selection; the focused radio button must not take them to select the next mode
    if (ev.getKeyCode() >= KeyEvent.VK_LEFT && ev.getKeyCode() <= KeyEvent.VK_DOWN) ev.consume();
  }

  public void keyReleased( KeyEvent ev)
  {
    // Released and typed events go to the diagram with no filtering.
    parentPad.getDiagram().sendKeyReleasedEvent(ev);
  }
  public void keyTyped( KeyEvent ev)
  {
    parentPad.getDiagram().sendKeyTypedEvent(ev);
  }
  private void reportSelection()
  {
    // Prints text for six modes only; any other command, such as ADD_ARC_SELECTED or
    // NONE_SELECTED, prints the No button selected line.
    String cmd = getSelectedButton();
    if (cmd.equals(MOVE_SELECTED))
    {
      System.out.println("GeoToolbar: Move button selected.");
    }
    else if (cmd.equals(ADD_POINT_SELECTED))
    {
      System.out.println("GeoToolbar: Add point button selected.");
    }
    else if (cmd.equals(ADD_LINE_SELECTED))
    {
      System.out.println("GeoToolbar: Add line button selected.");
    }
    else if (cmd.equals(ADD_RAY_SELECTED))
    {
      System.out.println("GeoToolbar: Add ray button selected.");
    }
    else if (cmd.equals(ADD_SEGMENT_SELECTED))
    {
      System.out.println("GeoToolbar: Add segment button selected.");
    }
    else if (cmd.equals(ADD_CIRCLE_SELECTED))
    {
      System.out.println("GeoToolbar: Add circle button selected.");
    }
    else
    {
      System.out.println("GeoToolbar: No button selected.");
    }
  }
  
}
