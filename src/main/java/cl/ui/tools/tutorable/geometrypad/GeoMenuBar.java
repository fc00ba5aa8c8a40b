package cl.ui.tools.tutorable.geometrypad;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * MenuBar for GeometryPad.
 * This contains all of the (and only) menu items for GeometryPad.
 */
@SuppressWarnings("serial")
public class GeoMenuBar extends JMenuBar implements ActionListener, PopupMenuListener {
	
	//
	// Constants
	//
	// These are action commands (with corresponding menu paths) unless otherwise noted.
	
	// File
	public static final String NEW = "new";
	public static final String SAVE = "save";
	public static final String LOAD = "load";
	
	public static final String SAVE_CONFIG_FILE = "save_config_file";
	public static final String LOAD_CONFIG_FILE = "load_config_file";
	
	public static final String CREATE_FUNCTIONALITY_FILE = "create_functionality_file";
	public static final String LOAD_FUNCTIONALITY_FILE = "load_functionality_file";
	
	public static final String BACKGROUND_IMAGE = "background_image";
	public static final String SHOW_BACKGROUND_IMAGE = "show_background_image";
	public static final String BACKGROUND_IMAGE_TRANSPARENCY = "background_image_transparency";
	public static final String REMOVE_BACKGROUND_IMAGE = "remove_background_image";
	
	public static final String SAVE_AS_IMAGE = "save_as_image";
	
	// Edit
	public static final String UNDO = "undo";
	public static final String REDO = "redo";
	
	public static final String COPY = "copy";
	public static final String PASTE = "paste";
	
	public static final String SELECT_ALL = "select_all";
	
	public static final String LOCK_SELECTED = "lock_selected";
	public static final String UNLOCK_SELECTED = "unlock_selected";
	
	public static final String HIGHLIGHT_SELECTED = "highlight_selected";
	public static final String UNHIGHLIGHT_SELECTED = "unhighlight_selected";
	
	public static final String SET_COLOR_SELECTED = "set_color_selected";
	
	public static final String SET_HIGHLIGHT_COLOR_SELECTED = "set_highlight_color_selected";
	
	public static final String SET_THICKNESS_SELECTED = "set_thickness_selected";
	
	public static final String SET_PROPERTIES_SELECTED = "set_properties_selected";
	
	public static final String SET_DEFAULT_COLOR = "set_default_color";
	
	public static final String SET_DEFAULT_HIGHLIGHT_COLOR = "set_default_highlight_color";
	
	public static final String SET_DEFAULT_THICKNESS = "set_default_thickness";
	
	public static final String SET_DEFAULT_FONT = "set_default_font";
	
	public static final String SET_DEFAULT_PROPERTIES = "set_default_properties";
	
	public static final String AUTO_NAME_ELEMENTS = "auto_name_elements";
	
	public static final String TOGGLE_POINT_LABEL = "toggle_point_label";
	
	public static final String CHECK_NONLABELED_POINTS = "check_nonlabeled_points";
	public static final String CHECK_NONLABELED_POINTS_DIRECTORY = "check_nonlabeled_points_directory";
	
	public static final String POINT_LABELS_TO_NAMELABELS = "point_labels_to_namelabels";
	public static final String POINT_LABELS_TO_NAMELABELS_DIRECTORY = "point_labels_to_namelabels_directory";
	
	public static final String ATTACH_LABELS_TO_POINTS = "attach_labels_to_points";
	public static final String ATTACH_AND_FIX_LABELS_AND_POINTS_DIRECTORY = "attach_and_fix_labels_and_points_directory";
	
	// Window
	public static final String SHOW_INFORMATION_PANEL = "show_information_panel";
	
	public static final String ZOOM_BY = "zoom_by";
	public static final String ZOOM_TO_FIT = "zoom_to_fit";
	
	public static final String CROP_TO_SIZE = "crop_to_size";
	public static final String CROP_TO_CURRENT_LOOK = "crop_to_current_look";
	public static final String LOWER_RIGHT_BUFFER = "lower_right_buffer";
	
	// Help
	public static final String SHOW_HELP_MESSAGES = "show_help_messages";
	public static final String SHOW_DEFINED_ELEMENTS = "show_defined_elements";
	
	/**
	 * This is not an action command. In the order arrays and in the add...MenuItem methods it
	 * stands for a separator. No menu item has this name, so passing it to remove...MenuItem does
	 * nothing.
	 */
	public static final String SEPARATOR = "separator";
	
	// Path to icons for the menuitems
	private static final String IMAGE_PATH = "images/";
	
	// Default order of menuitems in the menus
	public static final String[] FILE_ORDER = {NEW, LOAD, SAVE, SEPARATOR,
		SAVE_CONFIG_FILE, LOAD_CONFIG_FILE, SEPARATOR,
		CREATE_FUNCTIONALITY_FILE, LOAD_FUNCTIONALITY_FILE, SEPARATOR,
		BACKGROUND_IMAGE, REMOVE_BACKGROUND_IMAGE, SHOW_BACKGROUND_IMAGE, BACKGROUND_IMAGE_TRANSPARENCY, SEPARATOR,
		SAVE_AS_IMAGE};
	/**
	 * Each order array lists its menu's entries from top to bottom. Every entry must be a key of
	 * menuMap or SEPARATOR; any other entry is skipped without notice.
	 */
	public static final String[] EDIT_ORDER = {UNDO, REDO, SEPARATOR,
		COPY, PASTE, SEPARATOR,
		SELECT_ALL, SEPARATOR,
		LOCK_SELECTED, UNLOCK_SELECTED, SEPARATOR,
		HIGHLIGHT_SELECTED, UNHIGHLIGHT_SELECTED, SEPARATOR,
		SET_PROPERTIES_SELECTED, SEPARATOR,
		SET_DEFAULT_PROPERTIES, SEPARATOR,
		AUTO_NAME_ELEMENTS, SEPARATOR,
		TOGGLE_POINT_LABEL, SEPARATOR,
		CHECK_NONLABELED_POINTS, CHECK_NONLABELED_POINTS_DIRECTORY,
		ATTACH_LABELS_TO_POINTS, POINT_LABELS_TO_NAMELABELS, ATTACH_AND_FIX_LABELS_AND_POINTS_DIRECTORY};
	public static final String[] WINDOW_ORDER = {SHOW_INFORMATION_PANEL, SEPARATOR,
		ZOOM_BY, ZOOM_TO_FIT, SEPARATOR,
		CROP_TO_SIZE, CROP_TO_CURRENT_LOOK, LOWER_RIGHT_BUFFER};
	public static final String[] HELP_ORDER = {SHOW_HELP_MESSAGES, SHOW_DEFINED_ELEMENTS};
	
	
	// Menus
	/** Menu for File. */
	private JMenu fileMenu;
	/** Menu for Edit. */
	private JMenu editMenu;
	/** Menu for Window. */
	private JMenu windowMenu;
	/** Menu for Help. */
	private JMenu helpMenu;
	
	// Menu items
	public HashMap<String, JMenuItem> menuMap = new HashMap<String, JMenuItem>();
	// File
	private JMenuItem newMenuItem = createMenuItem(false, null, NEW, "Create a new diagram.", "New", KeyEvent.VK_N);
	/**
	 * These field initializers run before the constructor body, and each one registers this object
	 * as the item's listener. Only items that the constructor puts into menuMap can later be
	 * placed in a menu by name. A name missing from menuMap is ignored by every add and remove
	 * method.
	 */
	private JMenuItem loadMenuItem = createMenuItem(false, null, LOAD, "Load a diagram.", "Load", KeyEvent.VK_L);
	private JMenuItem saveMenuItem = createMenuItem(false, null, SAVE, "Save this diagram.", "Save", KeyEvent.VK_S);
	private JMenuItem saveConfigMenuItem = createMenuItem(false, null, SAVE_CONFIG_FILE, "Save the configuration of defaults for this diagram.", "Save configuration file...", KeyEvent.VK_C);
	private JMenuItem loadConfigMenuItem = createMenuItem(false, null, LOAD_CONFIG_FILE, "Load a configuration of defaults for this diagram.", "Load configuration file...", KeyEvent.VK_D);
	private JMenuItem createFunctionalityMenuItem = createMenuItem(false, null, CREATE_FUNCTIONALITY_FILE, "Create a file saying what functionality an editor instance should have.", "Create functionality file...", KeyEvent.VK_F);
	private JMenuItem loadFunctionalityMenuItem = createMenuItem(false, null, LOAD_FUNCTIONALITY_FILE, "Load a file defining the functionality of the editor (for testing).", "Load functionality file...", KeyEvent.VK_F);
	private JMenuItem backgroundImageMenuItem = createMenuItem(false, null, BACKGROUND_IMAGE, "Set the background image of this diagram.", "Set background image...", KeyEvent.VK_B);
	private JMenuItem removeBackgroundImageMenuItem = createMenuItem(false, null, REMOVE_BACKGROUND_IMAGE, "Remove the background image of this diagram.", "Remove background image", KeyEvent.VK_R);
	private JMenuItem showBackgroundImageMenuItem = createMenuItem(true, null, SHOW_BACKGROUND_IMAGE, "The background image is shown if this is checked.", "Show background image", KeyEvent.VK_I);
	private JMenuItem backgroundImageTransparencyMenuItem = createMenuItem(false, null, BACKGROUND_IMAGE_TRANSPARENCY, "Set the transparency of the background image of this diagram.", "Set background image transparency...", KeyEvent.VK_T);
	private JMenuItem saveAsImageMenuItem = createMenuItem(false, null, SAVE_AS_IMAGE, "Save this diagram as an image.", "Save as image", KeyEvent.VK_A);
	// Edit
	private JMenuItem undoMenuItem = createMenuItem(false, null, UNDO, "Undo the last operation.", "Undo", KeyEvent.VK_U);
	private JMenuItem redoMenuItem = createMenuItem(false, null, REDO, "Redo the last un-done uperation.", "Redo", KeyEvent.VK_R);
	private JMenuItem copyMenuItem = createMenuItem(false, null, COPY, "Copy the selected elements.", "Copy", KeyEvent.VK_C);
	private JMenuItem pasteMenuItem = createMenuItem(false, null, PASTE, "Paste the selected elements.", "Paste", KeyEvent.VK_V);
	private JMenuItem selectAllMenuItem = createMenuItem(false, null, SELECT_ALL, "Select everything in this diagram.", "Select all", KeyEvent.VK_A);
	private JMenuItem lockSelectedMenuItem = createMenuItem(false, null, LOCK_SELECTED, "Lock the selected elements.", "Lock Selected", KeyEvent.VK_L);
	private JMenuItem unlockSelectedMenuItem = createMenuItem(false, null, UNLOCK_SELECTED, "Unlock the selected elements.", "Unlock selected", KeyEvent.VK_U);
	private JMenuItem highlightSelectedMenuItem = createMenuItem(false, null, HIGHLIGHT_SELECTED, "Highlight the selected elements.", "Highlight selected", KeyEvent.VK_H);
	private JMenuItem unhighlightSelectedMenuItem = createMenuItem(false, null, UNHIGHLIGHT_SELECTED, "Stop highlighting the selected elements.", "Unhighlight selected", KeyEvent.VK_N);
	private JMenuItem setColorSelectedMenuItem = createMenuItem(false, null, SET_COLOR_SELECTED, "Set the color of the selected elements.", "Set color of selected...", KeyEvent.VK_O);
	private JMenuItem setHighlightColorSelectedMenuItem = createMenuItem(false, null, SET_HIGHLIGHT_COLOR_SELECTED, "Set the highlight color of the selected elements.", "Set higlight color of selected...", KeyEvent.VK_I);
	private JMenuItem setThicknessSelectedMenuItem = createMenuItem(false, null, SET_THICKNESS_SELECTED, "Set the thickness of the selected elements.", "Set thickness of selected...", KeyEvent.VK_N);
	private JMenuItem setPropertiesSelectedMenuItem = createMenuItem(false, null, SET_PROPERTIES_SELECTED, "Set various properties of the selected elements.", "Set properties of selected...", KeyEvent.VK_R);
	private JMenuItem setDefaultColorMenuItem = createMenuItem(false, null, SET_DEFAULT_COLOR, "Set the default color of new elements.", "Set default color...", KeyEvent.VK_L);
	private JMenuItem setDefaultHighlightColorMenuItem = createMenuItem(false, null, SET_DEFAULT_HIGHLIGHT_COLOR, "Set the default highlight color of new elements.", "Set default highlight color...", KeyEvent.VK_E);
	private JMenuItem setDefaultThicknessMenuItem = createMenuItem(false, null, SET_DEFAULT_THICKNESS, "Set the default thickness of new elements.", "Set default thickness...", KeyEvent.VK_S);
	private JMenuItem setDefaultFontMenuItem = createMenuItem(false, null, SET_DEFAULT_FONT, "Set the default font for labels.", "Set default font...", KeyEvent.VK_F);
	private JMenuItem setDefaultPropertiesMenuItem = createMenuItem(false, null, SET_DEFAULT_PROPERTIES, "Set the default properties for new elements.", "Set default properties...", KeyEvent.VK_D);
	private JMenuItem autoNameElementsMenuItem = createMenuItem(false, null, AUTO_NAME_ELEMENTS, "Automatically name elements based on the points that define them", "Automatically name elements", KeyEvent.VK_N);
	private JMenuItem togglePointLabelMenuItem = createMenuItem(true, null, TOGGLE_POINT_LABEL, "Set whether points are automatically labelled.", "Automatic point labelling", KeyEvent.VK_P);
	private JMenuItem checkNonLabeledPointsMenuItem = createMenuItem(false, null, CHECK_NONLABELED_POINTS, "Check whether all of the points in this diagram are labeled.", "Check point labels", KeyEvent.VK_E);
	private JMenuItem checkNonLabeledPointsDirectoryMenuItem = createMenuItem(false, null, CHECK_NONLABELED_POINTS_DIRECTORY, 
			"Check whether all of the points in all of the diagrams of the directory of the current diagram are labeled", "Check point labels in directory", KeyEvent.VK_D);
	private JMenuItem attachLabelsToPointsMenuItem = createMenuItem(false, null, ATTACH_LABELS_TO_POINTS, "For points that have labels that are not attached to them, attach the labels to the points", "Attach labels to points", KeyEvent.VK_T);
	private JMenuItem pointLabelsToNamelabelsMenuItem = createMenuItem(false, null, POINT_LABELS_TO_NAMELABELS, "Change the name of the points to their labels and their labels to name labels", "Rename points and fix labels", KeyEvent.VK_X);
	private JMenuItem pointLabelsToNamelabelsDirectoryMenuItem = createMenuItem(false, null, POINT_LABELS_TO_NAMELABELS_DIRECTORY, 
			"Change the name of the points to their labels and their labels to name labels for all diagrams in the directory of the current diagram", "Rename points and fix labels in directory", KeyEvent.VK_Y);
	private JMenuItem attachAndFixLabelsAndPointsDirectoryMenuItem = createMenuItem(false, null, ATTACH_AND_FIX_LABELS_AND_POINTS_DIRECTORY, 
			"Attach labels to points and change point names to labels for all diagrams in the directory of the current diagram", 
			"Attach labels and fix points in directory", KeyEvent.VK_Y);
	// Window
	private JMenuItem showInformationPanelMenuItem = createMenuItem(true, null, SHOW_INFORMATION_PANEL, "Check this to show the information panel.", "Show Information Panel", KeyEvent.VK_I);
	private JMenuItem zoomByMenuItem = createMenuItem(false, null, ZOOM_BY, "Expand the diagram by a percentage.", "Expand by...", KeyEvent.VK_Z);
	private JMenuItem zoomToFitMenuItem = createMenuItem(false, null, ZOOM_TO_FIT, "Compress or expand the diagram to fit the current dimensions.", "Compress/Expand to fit", KeyEvent.VK_F);
	private JMenuItem cropToSizeMenuItem = createMenuItem(false, null, CROP_TO_SIZE, "Crop the edges of the diagram so it is in the corner.", "Crop to size...", KeyEvent.VK_C);
	private JMenuItem cropToCurrentLookMenuItem = createMenuItem(false, null, CROP_TO_CURRENT_LOOK, "Crop the diagram to be exactly the size currently shown", "Crop to current look", KeyEvent.VK_C);
	private JMenuItem lowerRightBufferMenuItem = createMenuItem(false, null, LOWER_RIGHT_BUFFER, "Set the number of pixels on the lower and right edges of the diagram.", "Set lower right buffer...", KeyEvent.VK_L);
	// Help
	private JMenuItem showHelpMessagesMenuItem = createMenuItem(true, null, SHOW_HELP_MESSAGES, "Check this to show help messages for buttons.", "Show help messages", KeyEvent.VK_S);
	private JMenuItem showDefinedElementsMenuItem = createMenuItem(false, null, SHOW_DEFINED_ELEMENTS, "Show the elements defined by the selected elements.", "Show defined elements...", KeyEvent.VK_D);
	
	// The parent pad (so we can do certain actions directly with the pads)
	private GeometryPad parentPad;
	
	/**
	 * Create a new GeoMenuBar with the given Pad as owner
	 * @param parentPad the Pad that this menu bar is part of
	 */
	public GeoMenuBar(GeometryPad parentPad) {
		// parentPad must not be null. The constructor queries it, and every action and every
		// opening of the Edit menu calls into it.
		this.parentPad = parentPad;
		
		// Create menus
		
		// File
		fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		add(fileMenu);
		// Edit
		editMenu = new JMenu("Edit");
		editMenu.setMnemonic(KeyEvent.VK_E);
		add(editMenu);
		// Window
		windowMenu = new JMenu("Window");
		windowMenu.setMnemonic(KeyEvent.VK_W);
		add(windowMenu);
		// Help
		helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);
		add(helpMenu);
		
		
		// Register menu items
		
		// File
		menuMap.put(newMenuItem.getActionCommand(), newMenuItem);
		menuMap.put(loadMenuItem.getActionCommand(), loadMenuItem);
		menuMap.put(saveMenuItem.getActionCommand(), saveMenuItem);
		menuMap.put(saveConfigMenuItem.getActionCommand(), saveConfigMenuItem);
		menuMap.put(loadConfigMenuItem.getActionCommand(), loadConfigMenuItem);
		menuMap.put(createFunctionalityMenuItem.getActionCommand(), createFunctionalityMenuItem);
		menuMap.put(loadFunctionalityMenuItem.getActionCommand(), loadFunctionalityMenuItem);
		menuMap.put(backgroundImageMenuItem.getActionCommand(), backgroundImageMenuItem);
		menuMap.put(removeBackgroundImageMenuItem.getActionCommand(), removeBackgroundImageMenuItem);
		menuMap.put(showBackgroundImageMenuItem.getActionCommand(), showBackgroundImageMenuItem);
		menuMap.put(backgroundImageTransparencyMenuItem.getActionCommand(), backgroundImageTransparencyMenuItem);
		menuMap.put(saveAsImageMenuItem.getActionCommand(), saveAsImageMenuItem);
		addAllFileMenuItems();
		
		// Edit
		undoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK));
		// Accelerators are set only on Edit items. They work while the menu is closed, but only
		// while the item is in a menu on this bar.
		redoMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Event.CTRL_MASK));
		copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK));
		pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK));
		selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, Event.CTRL_MASK));
		// This is registered on the popup rather than the JMenu because the popup fires the show
		// and hide events that recompute Undo and Redo.
		editMenu.getPopupMenu().addPopupMenuListener(this);// Pre-check before showing whether the Undo and Redo menu items are available
		menuMap.put(undoMenuItem.getActionCommand(), undoMenuItem);
		menuMap.put(redoMenuItem.getActionCommand(), redoMenuItem);
		menuMap.put(selectAllMenuItem.getActionCommand(), selectAllMenuItem);
		menuMap.put(lockSelectedMenuItem.getActionCommand(), lockSelectedMenuItem);
		menuMap.put(unlockSelectedMenuItem.getActionCommand(), unlockSelectedMenuItem);
		menuMap.put(highlightSelectedMenuItem.getActionCommand(), highlightSelectedMenuItem);
		menuMap.put(unhighlightSelectedMenuItem.getActionCommand(), unhighlightSelectedMenuItem);
		menuMap.put(setPropertiesSelectedMenuItem.getActionCommand(), setPropertiesSelectedMenuItem);
		menuMap.put(setDefaultPropertiesMenuItem.getActionCommand(), setDefaultPropertiesMenuItem);
		menuMap.put(togglePointLabelMenuItem.getActionCommand(), togglePointLabelMenuItem);
		menuMap.put(autoNameElementsMenuItem.getActionCommand(), autoNameElementsMenuItem);
		menuMap.put(copyMenuItem.getActionCommand(), copyMenuItem);
		menuMap.put(pasteMenuItem.getActionCommand(), pasteMenuItem);
		menuMap.put(checkNonLabeledPointsMenuItem.getActionCommand(), checkNonLabeledPointsMenuItem);
		menuMap.put(checkNonLabeledPointsDirectoryMenuItem.getActionCommand(), checkNonLabeledPointsDirectoryMenuItem);
		menuMap.put(attachLabelsToPointsMenuItem.getActionCommand(), attachLabelsToPointsMenuItem);
		menuMap.put(pointLabelsToNamelabelsMenuItem.getActionCommand(), pointLabelsToNamelabelsMenuItem);
		menuMap.put(pointLabelsToNamelabelsDirectoryMenuItem.getActionCommand(), pointLabelsToNamelabelsDirectoryMenuItem);
		menuMap.put(attachAndFixLabelsAndPointsDirectoryMenuItem.getActionCommand(), attachAndFixLabelsAndPointsDirectoryMenuItem);
		addAllEditMenuItems();
		
		// Window
		menuMap.put(showInformationPanelMenuItem.getActionCommand(), showInformationPanelMenuItem);
		menuMap.put(zoomByMenuItem.getActionCommand(), zoomByMenuItem);
		menuMap.put(zoomToFitMenuItem.getActionCommand(), zoomToFitMenuItem);
		menuMap.put(cropToSizeMenuItem.getActionCommand(), cropToSizeMenuItem);
		menuMap.put(cropToCurrentLookMenuItem.getActionCommand(), cropToCurrentLookMenuItem);
		menuMap.put(lowerRightBufferMenuItem.getActionCommand(), lowerRightBufferMenuItem);
		addAllWindowMenuItems();
		
		// Help
		menuMap.put(showHelpMessagesMenuItem.getActionCommand(), showHelpMessagesMenuItem);
		menuMap.put(showDefinedElementsMenuItem.getActionCommand(), showDefinedElementsMenuItem);
		addAllHelpMenuItems();
		
		// Set default GUI features
		if (parentPad.isInfoPanelVisible()) {
			showInformationPanelMenuItem.setSelected(true);
		}
		// These check states are set without asking the pad or the diagram. setSelected fires an
		// item event, not an action event, so nothing reaches actionPerformed from here. The
		// starting state of the features they control must match, or each later toggle will show
		// the opposite of what is on screen.
		showHelpMessagesMenuItem.setSelected(true);
		showBackgroundImageMenuItem.setSelected(true);
	}
	
	/**
	 * Create a menu item given all of the facts about it
	 * @param checkbox - if the menu item should show up as a checkbox
	 * @param icon_name - name of the icon image to be shown in front of the text (null if no icon wanted)
	 * @param actionCommand - the action command associated with this menu item
	 * @param tooltip - the tool tip text associated with this menu item
	 * @param text - the display text of the menu item
	 * @param key - the mnemonic key associated with this menu item
	 * @return the newly created menu item
	 */
	public JMenuItem createMenuItem(boolean checkbox, String icon_name, String actionCommand, String tooltip, String text, int key) {
		// For a check-box item, Swing flips the selected state before actionPerformed runs, so
		// handlers see the new state. The mnemonic applies only while the menu is open.
		JMenuItem menuItem;
		if (checkbox) {
			menuItem = new JCheckBoxMenuItem();
		} else {
			menuItem = new JMenuItem();
		}
		
		// Set our various properties
		if (icon_name != null) {
			ImageIcon icon = getIcon(IMAGE_PATH + icon_name, text);
			if (icon != null) {
				menuItem.setIcon(icon);
			}
		}
		menuItem.setActionCommand(actionCommand);
		menuItem.setToolTipText(tooltip);
		menuItem.setMnemonic(key);
		menuItem.addActionListener(this);
		menuItem.setText(text);
		
		return menuItem;
	}
	
	//
	// Add/Remove menus/items
	//
	
	/**
	 * Add a menu to this GUI configuration
	 * @param menuName - the name of the menu to add (file, edit, window, help)
	 */
	public void addMenu(String menuName) {
		// Names are matched ignoring case. An unknown name does nothing and a null name throws.
		// Menus are appended, so the order of addMenu calls sets their left-to-right order on the
		// bar.
		if (menuName.equalsIgnoreCase("file")) {
			addFileMenu();
		} else if (menuName.equalsIgnoreCase("edit")) {
			addEditMenu();
		} else if (menuName.equalsIgnoreCase("window")) {
			addWindowMenu();
		} else if (menuName.equalsIgnoreCase("help")) {
			addHelpMenu();
		}
	}
	
	/**
	 * Remove a menu from this GUI configuration
	 * @param menuName - the name of the menu to remove (file, edit, window, help)
	 */
	public void removeMenu(String menuName) {
		if (menuName.equalsIgnoreCase("file")) {
			removeFileMenu();
		} else if (menuName.equalsIgnoreCase("edit")) {
			removeEditMenu();
		} else if (menuName.equalsIgnoreCase("window")) {
			removeWindowMenu();
		} else if (menuName.equalsIgnoreCase("help")) {
			removeHelpMenu();
		}
	}
	
	/**
	 * Add a menu item of the given name to the given menu
	 * @param itemName - the name of the menu item to add
	 * @param menuName - the name of the menu the item will be added to (file, edit, window, help)
	 */
	public void addMenuItem(String itemName, String menuName) {
		// The item name must match an action-command constant exactly, while the menu name is
		// case-insensitive. Any item in menuMap can be placed in any of the four menus. An unknown
		// menu name is ignored.
		if (menuName.equalsIgnoreCase("file")) {
			addFileMenuItem(itemName);
		} else if (menuName.equalsIgnoreCase("edit")) {
			addEditMenuItem(itemName);
		} else if (menuName.equalsIgnoreCase("window")) {
			addWindowMenuItem(itemName);
		} else if (menuName.equalsIgnoreCase("help")) {
			addHelpMenuItem(itemName);
		}
	}
	
	/**
	 * Remove a menu item of the given name from the given menu
	 * @param itemName - the name of the menu item to remove
	 * @param menuName - the name of the menu the item will be removed from (file, edit, window, help)
	 */
	public void removeMenuItem(String itemName, String menuName) {
		if (menuName.equalsIgnoreCase("file")) {
			removeFileMenuItem(itemName);
		} else if (menuName.equalsIgnoreCase("edit")) {
			removeEditMenuItem(itemName);
		} else if (menuName.equalsIgnoreCase("window")) {
			removeWindowMenuItem(itemName);
		} else if (menuName.equalsIgnoreCase("help")) {
			removeHelpMenuItem(itemName);
		}
	}
	
	/**
	 * Clear out all menus and menu items (clean slate)
	 */
	public void removeAllMenusAndItems() {
		// Remove all items from all of the menus
		removeAllFileMenuItems();
		// Items are cleared before the menus are detached. Afterwards addMenu brings back an empty
		// menu, and its items must be added again, for example with addAllFileMenuItems.
		removeAllEditMenuItems();
		removeAllWindowMenuItems();
		removeAllHelpMenuItems();
		
		// Remove all menus
		this.removeFileMenu();
		this.removeEditMenu();
		this.removeWindowMenu();
		this.removeHelpMenu();
	}
	
	/**
	 * Add a certain menu item to "File" (or if separator, a separator)
 	 * @param itemName - the name of the MenuItem to add
 	 */
	public void addFileMenuItem(String itemName) {
		// A menu item can sit in only one menu. Adding an item that is already here moves it to
		// the end, and adding it to another menu takes it out of this one. A separator is appended
		// on every call, so repeated calls stack separators. A null name throws.
		if (itemName.equals(SEPARATOR)) {
			fileMenu.addSeparator();
		} else {
			JMenuItem menuItem = menuMap.get(itemName);
			if (menuItem != null) {
				fileMenu.add(menuItem);
			}
		}
	}
	
	/**
	 * Add in the File menu
	 */
	public void addFileMenu() {
		// JMenuBar.add appends, and a menu already on the bar is moved to the end. Removing File
		// and adding it back therefore places it after Help.
		this.add(fileMenu);
	}
	
	/**
	 * Remove a specific menu item from "File"
	 * @param itemName - the name of the MenuItem to remove
	 */
	public void removeFileMenuItem(String itemName) {
		JMenuItem menuItem = menuMap.get(itemName);
		if (menuItem != null) {
			fileMenu.remove(menuItem);
		}
	}
	
	/**
	 * Remove the File menu
	 */
	public void removeFileMenu() {
		this.remove(fileMenu);
	}
	
	/**
	 * Add all menu items that are in the order for file
	 */
	public void addAllFileMenuItems() {
		// This appends FILE_ORDER to whatever the menu already holds. Call removeAllFileMenuItems
		// first, or items move and separators repeat.
		for (int i=0; i<FILE_ORDER.length; i++) {
			addFileMenuItem(FILE_ORDER[i]);
		}
	}
	
	/**
	 * Remove all menu items from file
	 */
	public void removeAllFileMenuItems() {
		// This also clears the separators. The items stay in menuMap and can be added back by
		// name.
		fileMenu.removeAll();
	}
	
	/**
	 * Add a certain menu item to "Edit" (or if separator, a separator)
	 * @param itemName - the name of the MenuItem to add
	 */
	public void addEditMenuItem(String itemName) {
		if (itemName.equals(SEPARATOR)) {
			editMenu.addSeparator();
		} else {
			JMenuItem menuItem = menuMap.get(itemName);
			if (menuItem != null) {
				editMenu.add(menuItem);
			}
		}
	}
	
	/**
	 * Add in the Edit menu
	 */
	public void addEditMenu() {
		this.add(editMenu);
	}
	
	/**
	 * Remove a specific menu item from "Edit"
	 * @param itemName - the name of the MenuItem to remove
	 */
	public void removeEditMenuItem(String itemName) {
		// Only the item is removed; the separators around it stay. A removed item's accelerator no
		// longer fires, because the menu bar dispatches accelerators only to items it contains.
		// For example, removing UNDO also disables Ctrl+Z.
		JMenuItem menuItem = menuMap.get(itemName);
		if (menuItem != null) {
			editMenu.remove(menuItem);
		}
	}
	
	/**
	 * Remove the Edit menu
	 */
	public void removeEditMenu() {
		// Detaching the menu also stops the Ctrl+Z, Ctrl+Y, Ctrl+C, Ctrl+V and Ctrl+A accelerators
		// of its items until the menu is added back.
		this.remove(editMenu);
	}
	
	/**
	 * Add all menu items that are in the order for edit
	 */
	public void addAllEditMenuItems() {
		for (int i=0; i<EDIT_ORDER.length; i++) {
			addEditMenuItem(EDIT_ORDER[i]);
		}
	}
	
	/**
	 * Remove all menu items from edit
	 */
	public void removeAllEditMenuItems() {
		editMenu.removeAll();
	}
	
	/**
	 * Add a certain menu item to "Window" (or if separator, a separator)
 	 * @param itemName - the name of the MenuItem to add
 	 */
	public void addWindowMenuItem(String itemName) {
		if (itemName.equals(SEPARATOR)) {
			windowMenu.addSeparator();
		} else {
			JMenuItem menuItem = menuMap.get(itemName);
			if (menuItem != null) {
				windowMenu.add(menuItem);
			}
		}
	}
	
	/**
	 * Add in the Window menu
	 */
	public void addWindowMenu() {
		this.add(windowMenu);
	}
	
	/**
	 * Remove a specific menu item from "Window"
	 * @param itemName - the name of the MenuItem to remove
	 */
	public void removeWindowMenuItem(String itemName) {
		JMenuItem menuItem = menuMap.get(itemName);
		if (menuItem != null) {
			windowMenu.remove(menuItem);
		}
	}
	
	/**
	 * Remove the Window menu
	 */
	public void removeWindowMenu() {
		this.remove(windowMenu);
	}
	
	/**
	 * Add all menu items that are in the order for window
	 */
	public void addAllWindowMenuItems() {
		for (int i=0; i<WINDOW_ORDER.length; i++) {
			addWindowMenuItem(WINDOW_ORDER[i]);
		}
	}
	
	/**
	 * Remove all the menu items from window
	 */
	public void removeAllWindowMenuItems() {
		windowMenu.removeAll();
	}
	
	/**
	 * Add a certain menu item to "Help" (or if separator, a separator)
 	 * @param itemName - the name of the MenuItem to add
 	 */
	public void addHelpMenuItem(String itemName) {
		if (itemName.equals(SEPARATOR)) {
			helpMenu.addSeparator();
		} else {
			JMenuItem menuItem = menuMap.get(itemName);
			if (menuItem != null) {
				helpMenu.add(menuItem);
			}
		}
	}
	
	/**
	 * Add in the Help menu
	 */
	public void addHelpMenu() {
		this.add(helpMenu);
	}
	
	/**
	 * Remove a specific menu item from "Help"
	 * @param itemName - the name of the MenuItem to remove
	 */
	public void removeHelpMenuItem(String itemName) {
		JMenuItem menuItem = menuMap.get(itemName);
		if (menuItem != null) {
			helpMenu.remove(menuItem);
		}
	}
	
	/**
	 * Remove the Help menu
	 */
	public void removeHelpMenu() {
		this.remove(helpMenu);
	}
	
	/**
	 * Add all menu items that are in the order for help
	 */
	public void addAllHelpMenuItems() {
		for (int i=0; i<HELP_ORDER.length; i++) {
			addHelpMenuItem(HELP_ORDER[i]);
		}
	}
	
	/**
	 * Set the point label toggle to be checked (or unchecked) without calling its action handler
	 * @param checked - if the point label mode is to be checked (or unchecked)
	 */
	public void setPointLabelMode(boolean checked) {
		// setSelected fires no action event, so the diagram is not told. Use this to mirror a
		// point-label mode change that was made elsewhere.
		this.togglePointLabelMenuItem.setSelected(checked);
	}
	
	/**
	 * Remove all menu items from help
	 */
	public void removeAllHelpMenuItems() {
		helpMenu.removeAll();
	}
	
	/**
	 * Returns an ImageIcon, or null if the path was invalid.
	 * Used to get the icon for a menu item.
	 * @param path - the path to the file for the icon
	 * @param description - a description of the file for the icon
	 * @return the newly created ImageIcon
	 */
	public ImageIcon getIcon(String path, String description) {
		// The path is resolved relative to GeoToolbar's package through its class loader. For
		// example, "images/x.png" is looked up as cl/ui/tools/tutorable/geometrypad/images/x.png.
		// A missing resource prints a message and returns null, and createMenuItem then leaves the
		// item without an icon.
		ImageIcon icon = null;
		URL imgURL =
			GeoToolbar.class.getResource(path);
		
		if (imgURL != null) {
			icon = new ImageIcon(imgURL, description);
		} else {
			System.out.println("GeoToolbar: Toolbar icon image resource not found: " + path);
		}
		return icon;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals(SAVE)) {
			parentPad.save();
		} else if (command.equals(LOAD)) {
			parentPad.load();
		} else if (command.equals(NEW)) {
			parentPad.newDiagram();
		} else if (command.equals(BACKGROUND_IMAGE)) {
			parentPad.setDiagramBackground();
		} else if (command.equals(SHOW_INFORMATION_PANEL)) {
			// This is also a toggle. The constructor checks this item only when the pad reports
			// the panel visible, so the check mark and the panel start out equal.
			parentPad.toggleInformationPanel();
		} else if (command.equals(SHOW_HELP_MESSAGES)) {
			// This toggles the state instead of reading the check box. The check mark and the
			// diagram's help-message state stay in step only if they start equal, and the
			// constructor checks this item unconditionally.
			parentPad.getDiagram().toggleHelpMessages();
		}
		// Every command is also forwarded to the diagram, including the ones the pad has just
		// handled above, and this happens after the pad call. A command handled in both places
		// runs both handlers. Commands without a branch above reach the diagram only through this
		// line. getDiagram() must not return null here.
		parentPad.getDiagram().sendActionCommand(command);
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent event) {
		// Do nothing
	}

	/**
	 * Closing the Edit menu turns Undo and Redo back on because Swing does not fire the
	 * accelerator of a disabled menu item. If they stayed disabled after the menu closed, Ctrl+Z
	 * and Ctrl+Y would do nothing. As a result the diagram can receive UNDO or REDO while
	 * canUndo() or canRedo() is false, and it has to cope with that.
	 */
	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
		// Enable both undo and redo menu items
		if (event.getSource() == editMenu.getPopupMenu()) {
			undoMenuItem.setEnabled(true);
			redoMenuItem.setEnabled(true);
		}
	}

	/**
	 * Undo and Redo are greyed out only while the Edit menu is open. Their state comes from the
	 * diagram's canUndo() and canRedo() at the moment the menu opens. The source check limits this
	 * to the Edit popup, which is the only popup the constructor registers on.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
		// Edit menu
		if (event.getSource() == editMenu.getPopupMenu()) {
			// Check Undo and Redo (possibly turning one or both off if there's nothing to undo/redo)
			undoMenuItem.setEnabled(parentPad.getDiagram().canUndo());
			redoMenuItem.setEnabled(parentPad.getDiagram().canRedo());
		}
	}

}
