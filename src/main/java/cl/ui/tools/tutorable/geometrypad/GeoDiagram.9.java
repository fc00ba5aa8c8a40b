package cl.ui.tools.tutorable.geometrypad;

import cl.communication.AddressableNode;
import cl.ui.tools.tutorable.TutorableTool;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Iterator;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GeoDiagram extends JPanel implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool {

    public int editorMode = 0;
    public int selectionMode = 10;
    private boolean multipleSelectionMode = false;
    private ArrayList elements;
    public ArrayList selected;

    private boolean gridMoveMode;
    private boolean gridHeld;
    private boolean verticalAlignMode;
    private boolean horizontalAlignMode;
    private boolean polygonAdditionMode;
    private GeometryPad parentPad;
    private UndoList undoList;
    private boolean showHelpMessages;
    private int nextRegularPolygonSize;

public void sendKeyPressedEvent(KeyEvent e) {
	if(editorMode == 4 || editorMode == 1)
		return;
	if(e.getKeyCode() == KeyEvent.VK_SHIFT) {
	    multipleSelectionMode = true;
	} else if(e.getKeyCode() == KeyEvent.VK_UP) {
	    updateTrans(0, -1);
	    repaint();
	} else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
	    updateTrans(0, 1);
	    repaint();
	} else if(e.getKeyCode() == KeyEvent.VK_LEFT) {
	    updateTrans(-1, 0);
	    repaint();
	} else if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
	    updateTrans(1, 0);
	    repaint();
	} else if(e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
	    deleteSelected();
	}
	if(editorMode == 3) {
	    if(e.getKeyCode() == KeyEvent.VK_G) {
		if(!gridHeld) {
		    gridMoveMode = !gridMoveMode;
		    gridHeld = true;
		    repaint();
		}
	    } else if(e.getKeyCode() == KeyEvent.VK_H) {
		horizontalAlignMode = true;
	    } else if(e.getKeyCode() == KeyEvent.VK_V) {
		verticalAlignMode = true;
	    } else if(e.getKeyCode() == KeyEvent.VK_T) {
		gridMoveMode = !gridMoveMode;
		repaint();
	    }
	}
    }

    public void sendKeyReleasedEvent(KeyEvent e) {
	if(editorMode == 4 || editorMode == 1)
		return;
	if(e.getKeyCode() == KeyEvent.VK_SHIFT) {
	    multipleSelectionMode = false;
	} else if(e.getKeyCode() == KeyEvent.VK_UP) {
	    if(selected.size() > 0) {
		updateUndoList();
	    }
	} else if(e.getKeyCode() == KeyEvent.VK_DOWN) {
	    if(selected.size() > 0) {
		updateUndoList();
	    }
	} else if(e.getKeyCode() == KeyEvent.VK_LEFT) {
	    if(selected.size() > 0) {
		updateUndoList();
	    }
	} else if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
	    if(selected.size() > 0) {
		updateUndoList();
	    }
	}
	if(editorMode == 3) {
	    if(e.getKeyCode() == KeyEvent.VK_G) {
		gridMoveMode = !gridMoveMode;
		gridHeld = false;
		repaint();
	    } else if(e.getKeyCode() == KeyEvent.VK_H) {
		horizontalAlignMode = false;
	    } else if(e.getKeyCode() == KeyEvent.VK_V) {
		verticalAlignMode = false;
	    }
	}
    }

    public void sendActionCommand(String actionCommand) {
	if(editorMode == 1 && !actionCommand.equals("highlight"))
		highlightToEditMode();
	
	// Finish any pending polygon point addition before handling the command.
	if(polygonAdditionMode) {
		completePolygonAddition();
	}
	
	if(actionCommand.equals("delete")) {
	    deleteSelected();	    
	} else if(actionCommand.equals("create_label")) {
	    if(selected.size() == 1) {
		createLabel((GeoElement)selected.get(0));
	    } else if(noneSelected()) {
		createLabel();
	    } else if(showHelpMessages) {
		showCreationHelp("Label", "a label", GeoLabel.creationHelp());		
	    }
	} else if(actionCommand.equals("create_name_label")) {
	    if(selected.size() == 1) {
		createNameLabel((GeoElement)selected.get(0));
	    } else if(showHelpMessages) {
		showCreationHelp("Name Label", "a name label", GeoLabel.nameCreationHelp());		
	    }
	} else if(actionCommand.equals("create_angle")) {
	    if(selected.size() == 3 && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).getType() == "geo_point" && ((GeoElement)selected.get(2)).getType() == "geo_point") {
		createAngle((GeoPoint)selected.get(0), (GeoPoint)selected.get(1), (GeoPoint)selected.get(2));
	    } else if(showHelpMessages) {
		showCreationHelp("Angle", "an angle", GeoAngle.creationHelp());		
	    }
	} else if(actionCommand.equals("create_line")) {
	    if(selected.size() == 2 && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).getType() == "geo_point") {
		createLine((GeoPoint)selected.get(0), (GeoPoint)selected.get(1));
	    } else if(selected.size() == 1 && (((GeoElement)selected.get(0)).getType() == "geo_line" || ((GeoElement)selected.get(0)).getType() == "geo_ray" || ((GeoElement)selected.get(0)).getType() == "geo_segment")) {
		createAngledLine((GeoLinear)selected.get(0));
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(1)).getType() == "geo_line" || ((GeoElement)selected.get(1)).getType() == "geo_ray" || ((GeoElement)selected.get(1)).getType() == "geo_segment") && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).reliesOn.getDefiners().contains((GeoElement)selected.get(0))) {
		createAngledLine((GeoLinear)selected.get(1), (GeoPoint)selected.get(0));
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(0)).getType() == "geo_line" || ((GeoElement)selected.get(0)).getType() == "geo_ray" || ((GeoElement)selected.get(0)).getType() == "geo_segment") && ((GeoElement)selected.get(1)).getType() == "geo_point" && ((GeoElement)selected.get(0)).reliesOn.getDefiners().contains((GeoElement)selected.get(1))) {
		createAngledLine((GeoLinear)selected.get(0), (GeoPoint)selected.get(1));
        } else if (selected.size() == 1 && selected.get(0) instanceof GeoCircle) {
            createDiameterLine((GeoCircle) selected.get(0));
	    } else if(showHelpMessages) {
		showCreationHelp("Line", "a line", GeoLine.creationHelp());
	    }
	} else if(actionCommand.equals("create_ray")) {
	    if(selected.size() == 2 && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).getType() == "geo_point") {
		createRay((GeoPoint)selected.get(0), (GeoPoint)selected.get(1));
	    } else if(selected.size() == 1 && (((GeoElement)selected.get(0)).getType() == "geo_line" || ((GeoElement)selected.get(0)).getType() == "geo_ray" || ((GeoElement)selected.get(0)).getType() == "geo_segment")) {
		createAngledRay((GeoLinear)selected.get(0));
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(1)).getType() == "geo_line" || ((GeoElement)selected.get(1)).getType() == "geo_ray" || ((GeoElement)selected.get(1)).getType() == "geo_segment") && ((GeoElement)selected.get(0)).getType() == "geo_point") {
		createAngledRay((GeoLinear)selected.get(1), (GeoPoint)selected.get(0));
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(0)).getType() == "geo_line" || ((GeoElement)selected.get(0)).getType() == "geo_ray" || ((GeoElement)selected.get(0)).getType() == "geo_segment") && ((GeoElement)selected.get(1)).getType() == "geo_point") {
		createAngledRay((GeoLinear)selected.get(0), (GeoPoint)selected.get(1));	    
        } else if (selected.size() == 1 && selected.get(0) instanceof GeoCircle) {
            createDiameterRay((GeoCircle) selected.get(0));
	    } else if(showHelpMessages) {
		showCreationHelp("Ray", "a ray", GeoRay.creationHelp());
	    }
	} else if(actionCommand.equals("create_segment")) {
	    if(selected.size() == 2 && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).getType() == "geo_point") {
		createSegment((GeoPoint)selected.get(0), (GeoPoint)selected.get(1));
	    } else if(selected.size() == 1 && (((GeoElement)selected.get(0)).getType() == "geo_line" || ((GeoElement)selected.get(0)).getType() == "geo_ray" || ((GeoElement)selected.get(0)).getType() == "geo_segment")) {
		createAngledSegment((GeoLinear)selected.get(0));
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(1)).getType() == "geo_line" || ((GeoElement)selected.get(1)).getType() == "geo_ray" || ((GeoElement)selected.get(1)).getType() == "geo_segment") && ((GeoElement)selected.get(0)).getType() == "geo_point") {
		createAngledSegment((GeoLinear)selected.get(1), (GeoPoint)selected.get(0));
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(0)).getType() == "geo_line" || ((GeoElement)selected.get(0)).getType() == "geo_ray" || ((GeoElement)selected.get(0)).getType() == "geo_segment") && ((GeoElement)selected.get(1)).getType() == "geo_point") {
		createAngledSegment((GeoLinear)selected.get(0), (GeoPoint)selected.get(1));
        } else if (selected.size() == 1 && selected.get(0) instanceof GeoCircle) {
            createDiameterSegment((GeoCircle) selected.get(0));
	    } else if(showHelpMessages) {
		showCreationHelp("Segment", "a segment", GeoSegment.creationHelp());
	    }
	} else if(actionCommand.equals("create_circle")) {
	    if(selected.size() == 3 && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).getType() == "geo_point" && ((GeoElement)selected.get(2)).getType() == "geo_point") {
		createCircle((GeoPoint)selected.get(0), (GeoPoint)selected.get(1), (GeoPoint)selected.get(2));
	    } else if(selected.size() == 2 && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).getType() == "geo_point") {
		createCircle((GeoPoint)selected.get(0), (GeoPoint)selected.get(1));
	    } else if(showHelpMessages) {
		showCreationHelp("Circle", "a circle", GeoCircle.creationHelp());
	    }
	} else if(actionCommand.equals("create_point")) {
	    if(selected.size() == 2 && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).getType() == "geo_point") {
		createPoint((GeoPoint)selected.get(0), (GeoPoint)selected.get(1));
	    } else if((selected.size() == 2 && (((GeoElement)selected.get(0)).getType() == "geo_line" || ((GeoElement)selected.get(0)).getType() == "geo_ray" || ((GeoElement)selected.get(0)).getType() == "geo_segment") && (((GeoElement)selected.get(1)).getType() == "geo_line" || ((GeoElement)selected.get(1)).getType() == "geo_ray" || ((GeoElement)selected.get(1)).getType() == "geo_segment"))) {
		createPoint((GeoLinear)selected.get(0), (GeoLinear)selected.get(1));
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(0)).getType() == "geo_line" || ((GeoElement)selected.get(0)).getType() == "geo_ray" || ((GeoElement)selected.get(0)).getType() == "geo_segment") && ((GeoElement)selected.get(1)).getType().equals("geo_circle")) {
		    createPoint((GeoLinear)selected.get(0), (GeoCircle)selected.get(1));
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(1)).getType() == "geo_line" || ((GeoElement)selected.get(1)).getType() == "geo_ray" || ((GeoElement)selected.get(1)).getType() == "geo_segment") && ((GeoElement)selected.get(0)).getType().equals("geo_circle")) {
		    createPoint((GeoLinear)selected.get(1), (GeoCircle)selected.get(0));
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(1)).getType() == "geo_line" || ((GeoElement)selected.get(1)).getType() == "geo_ray" || ((GeoElement)selected.get(1)).getType() == "geo_segment") && ((GeoElement)selected.get(0)).getType().equals("geo_arc")) {
		    createPoint((GeoLinear)selected.get(1), (GeoArc)selected.get(0));
	    } else if(selected.size() == 2 && selected.get(0) instanceof GeoArc && selected.get(1) instanceof GeoArc) {
		    createPoint((GeoArc)selected.get(0), (GeoArc)selected.get(1));
	    } else if(selected.size() == 2 && selected.get(0) instanceof GeoArc && selected.get(1) instanceof GeoCircle) {
		    createPoint((GeoArc)selected.get(0), (GeoCircle)selected.get(1));
	    } else if(selected.size() == 2 && selected.get(0) instanceof GeoCircle && selected.get(1) instanceof GeoArc) {
		    createPoint((GeoCircle)selected.get(0), (GeoArc)selected.get(1));
	    } else if(selected.size() == 2 && selected.get(0) instanceof GeoCircle && selected.get(1) instanceof GeoCircle) {
		    createPoint((GeoCircle)selected.get(0), (GeoCircle)selected.get(1));
	    } else if(selected.size() == 1 && (((GeoElement)selected.get(0)).getType().equals("geo_circle") || ((GeoElement)selected.get(0)).getType().equals("geo_arc") || ((GeoElement)selected.get(0)).getType().equals("geo_polygon") || ((GeoElement)selected.get(0)).getType().equals("geo_regular_polygon"))) {
            createPoint((GeoElement)selected.get(0));
	    } else if(showHelpMessages) {
		showCreationHelp("Point", "a point", GeoPoint.creationHelp());
	    }
	} else if (actionCommand.equals("create_arc")) {
		if (selected.size() == 2 && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).getType() == "geo_point") {
		   createArc((GeoPoint)selected.get(0), (GeoPoint)selected.get(1));
		} else if(selected.size() == 3 && ((GeoElement)selected.get(0)).getType() == "geo_point" && ((GeoElement)selected.get(1)).getType() == "geo_point" && ((GeoElement)selected.get(2)).getType() == "geo_point") {
		   createArc((GeoPoint)selected.get(0), (GeoPoint)selected.get(1),(GeoPoint)selected.get(2));
		} else if(showHelpMessages) {
			showCreationHelp("Arc", "an arc", GeoArc.creationHelp());
		}

	} else if(actionCommand.equals("create_parallel_marks")) {
	    if(selected.size() >= 2) {
		boolean allLinear = true;
		Iterator i = selected.iterator();
		while(i.hasNext()) {
		    GeoElement ge = (GeoElement)i.next();
		    if(ge.getType().equals("geo_segment") || ge.getType().equals("geo_line") || ge.getType().equals("geo_ray")) {
		    } else {
			allLinear = false;
			break;
		    }
		}
		if(allLinear) {
		    createParallelMarks(selected);
		}
	    } else if(showHelpMessages) {
		showCreationHelp("Parallel Marks", "parallel marks", GeoMultipleParallelMarks.creationHelp());		
	    }
	} else if(actionCommand.equals("create_hotspot")) {
		if(editorMode == 1 && (selectionMode == 10 || selectionMode == 11))
			JOptionPane.showMessageDialog(this,"Thanks for submitting!","Thanks!",JOptionPane.PLAIN_MESSAGE);
		else if(selected.size() == 1) {
	    createHotspot((GeoElement)selected.get(0));
	} else if(noneSelected()) {
	    createHotspot();
	} else if(showHelpMessages) {
	    showCreationHelp("Hotspot", "a hotspot", GeoLabel.creationHelp());		
	}
	} else if(actionCommand.equals("create_arrow_head")) {
	    if(selected.size() == 1 && (((GeoElement)selected.get(0)).getType().equals("geo_ray") || ((GeoElement)selected.get(0)).getType().equals("geo_line"))) {
		createArrowHead((GeoLinear)selected.get(0));
	    } else if(selected.size() == 2 && ((GeoElement)selected.get(0)).getType().equals("geo_line") && ((GeoElement)selected.get(1)).getType().equals("geo_point")) {
		createArrowHead((GeoLinear)selected.get(0), (GeoPoint)selected.get(1));
	    } else if(selected.size() == 2 && ((GeoElement)selected.get(1)).getType().equals("geo_line") && ((GeoElement)selected.get(0)).getType().equals("geo_point")) {
		createArrowHead((GeoLinear)selected.get(1), (GeoPoint)selected.get(0));
	    } else if(!createArrowHeadsFromSelected() && showHelpMessages) {
		showCreationHelp("Arrowhead", "an arrowhead", GeoPoint.arrowCreationHelp());
	    }
	} else if(actionCommand.equals("create_polygon")) {
	    if(selected.size() > 0) {
		boolean allPoints = true;
		for (Object aSelected : selected) {
			GeoElement ge = (GeoElement) aSelected;
			if (!ge.getType().equals("geo_point")) {
				allPoints = false;
				break;
			}
		}
		if(allPoints) {
		    createPolygon(selected);
		} else if(showHelpMessages) {
		    showCreationHelp("Polygon", "a polygon", GeoPolygon.creationHelp());
		}
	    } else if(showHelpMessages) {
		showCreationHelp("Polygon", "a polygon", GeoPolygon.creationHelp());
	    }
	} else if(actionCommand.equals("zoom_in")) {
	    zoom(2.0);
	    updateUndoList();
	} else if(actionCommand.equals("zoom_out")) {
	    zoom(0.5);
	    updateUndoList();
	} else if(actionCommand.equals("select_all")) {
	    selectAll();
	} else if(actionCommand.equals("lock_selected")) {
	    lockSelected();
	} else if(actionCommand.equals("unlock_selected")) {
	    unlockSelected();
	} else if(actionCommand.equals("highlight_selected")) {
	    highlightSelected();
	} else if(actionCommand.equals("unhighlight_selected")) {
	    unhighlightSelected();
	} else if(actionCommand.equals("set_color_selected")) {
	    setColorSelected();
	} else if(actionCommand.equals("set_highlight_color_selected")) {
	    setHighlightColorSelected();
	} else if(actionCommand.equals("set_default_color")) {
	    setDefaultColor();
	} else if(actionCommand.equals("set_default_highlight_color")) {
	    setDefaultHighlightColor();
	} else if(actionCommand.equals("zoom_by")) {
	    zoomBy();
	} else if(actionCommand.equals("zoom_to_fit")) {
		zoomToFit();
	} else if (actionCommand.equals("crop_to_size")) {
		getCropSize();
	} else if (actionCommand.equals("crop_to_current_look")) {
		cropToLook();
	} else if (actionCommand.equals("lower_right_buffer")) {
		setOuterPixelBuffer();
	} else if(actionCommand.equals("set_thickness_selected")) {
	    setThicknessSelected();
	} else if(actionCommand.equals("set_default_thickness")) {
	    setDefaultThickness();
	} else if(actionCommand.equals("background_image_transparency")) {
	    setBackgroundImageTransparency();
	} else if(actionCommand.equals("set_default_font")) {
	    setDefaultFont();
	} else if(actionCommand.equals("set_properties_selected")) {
	    setPropertiesSelected();
	} else if(actionCommand.equals("set_default_properties")) {
	    setDefaultProperties();
	} else if(actionCommand.equals("save_config_file")) {
	    saveConfigFile();
	} else if(actionCommand.equals("load_config_file")) {
	    loadConfigFile();
	} else if(actionCommand.equals("save_as_image")) {
	    Utilities.saveDiagramAsImage(parentPad);
	} else if(actionCommand.equals("undo")) {
	    undoList.undo();
	    repaint();
	} else if(actionCommand.equals("redo")) {
	    undoList.redo();
	    repaint();
	} else if(actionCommand.equals("copy")) {
	    copy(selected);
	} else if(actionCommand.equals("paste")) {
	    paste();
	} else if(actionCommand.equals("check_nonlabeled_points")) {
	    Utilities.checkNonLabeledPoints(this);
	} else if(actionCommand.equals("check_nonlabeled_points_directory")) {
		parentPad.checkNonLabeledPointsCurrentDirectory();
	} else if(actionCommand.equals("attach_labels_to_points")) {
	    JOptionPane.showMessageDialog(this, Utilities.attachLabelsToPoints(this), "Labels Attached", JOptionPane.INFORMATION_MESSAGE);
	} else if(actionCommand.equals("point_labels_to_namelabels")) {
	    JOptionPane.showMessageDialog(this, Utilities.changePointLabelsToNameLabels(this), "Points Named", JOptionPane.INFORMATION_MESSAGE);
	} else if(actionCommand.equals("point_labels_to_namelabels_directory")) {
		// This command does nothing.
	} else if(actionCommand.equals("attach_and_fix_labels_and_points_directory")) {
	    parentPad.attachLabelsAndRenamePointsCurrentDirectory();
	} else if(actionCommand.equals("show_defined_elements")) {
	    showDefinedElements();
	} else if(actionCommand.equals("toggle_point_label")) {
	    togglePointLabel();
	} else if(actionCommand.equals("show_background_image")) {
	    toggleBackgroundImage();
	} else if(actionCommand.equals("remove_background_image")) {
	    removeBackgroundImage();
	} else if(actionCommand.equals("add_regular_polygon_selected")) {
	    try {
		nextRegularPolygonSize = Integer.parseInt((String)JOptionPane.showInputDialog(this,"The number of vertices of your regular polygon.","Create regular polygon...",JOptionPane.PLAIN_MESSAGE,null,null,String.valueOf(nextRegularPolygonSize)));
	    } catch(NumberFormatException nfe) {
	    }
	    if(nextRegularPolygonSize < 3) {
		nextRegularPolygonSize = 3;
	    }
	} else if(actionCommand.equals("create_functionality_file")) {
	    Utilities.createFunctionalityFile(parentPad);
	} else if(actionCommand.equals("load_functionality_file")) {
	    Utilities.loadFunctionalityFile(parentPad);
	} else if(actionCommand.equals("auto_name_elements")) {
	    Utilities.autoNameElements(elements, parentPad);
	    updateUndoList();
	} else if(actionCommand.equals("highlight")) {
		if(editorMode != 1)
			editToHighlightMode();
	}
	repaint();
    }

    }
