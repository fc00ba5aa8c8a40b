package cl.ui.tools.tutorable.geometrypad;

import cl.common.CL_TutorMessage;
import cl.communication.AddressableNode;
import cl.communication.MessageDeliveryException;
import cl.communication.MessageObject;
import cl.communication.MessagingAddress;
import cl.communication.MessagingNode;
import cl.communication.MessagingNodeChildren;
import cl.ui.tools.tutorable.TutorableTool;
import cl.utilities.Logging.Logger;
import cl.utilities.StringMap;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GeoDiagram
	extends JPanel
	implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool {

    public void sendKeyTypedEvent (KeyEvent event) {};
    
    private GeoToolbar toolbar;
	private ArrayList elements;
    
	private boolean gridMoveMode;
	private boolean verticalAlignMode;
	private boolean horizontalAlignMode;
    private boolean polygonAdditionMode;
    
    protected MessagingNodeChildren children = new MessagingNodeChildren(this);
    protected MessagingNode parent = null;
    
    private double cropSize;
    
    private ArrayList<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	
	public ArrayList selected;
	private HashMap<GeoElement,Color> previousHighlights;
	
	public String name = "GeoDiagram";
    public int editorMode = 0; // 0: undefined, 1: selecting, 2: limited editing, 3: full editing, 4: editing_mode "false"

    
	private boolean inTutor;
    
    private void zoom (double scaleFactor) {
        ListIterator iter = this.elements.listIterator();
        GeoPoint center = new GeoPoint (this.getWidth() / 2,this.getHeight() / 2);
        while (iter.hasNext()) {
            GeoElement e = (GeoElement) iter.next();
            if (e.getType().equals("geo_point")) {
                // vertices of regular polygons are left alone here
                if (!(((GeoPoint)e).getDependency().getClass() == RegularPolygonVertexDependency.class)) {
                    double distance = ((GeoPoint) e).distanceFrom (center);
                    double angle = center.angleFrom(((GeoPoint) e));
                    Point2D.Double dgrid = center.getLocation();
                    ((GeoPoint) e).setLocation(new Point2D.Double(dgrid.x + Math.cos(angle)
                            * distance * scaleFactor,dgrid.y - Math.sin(angle) * distance
                            * scaleFactor));
                }
            } else if (e.getType().equals("geo_angle") ||
            		e.getType().equals("geo_perpendicular_angle")) {
                double oldDistance = ((GeoAngle) e).getDistance();
                ((GeoAngle) e).setDistance(oldDistance * scaleFactor);
            } else if (e.getType().equals("geo_parallel_marks_old")) { //old single tick mark
                double oldOffset = ((GeoParallelMarks) e).getOffset();
                ((GeoParallelMarks) e).setOffset(oldOffset * scaleFactor);
                
            } else if (e.getType().equals("geo_parallel_marks")) { // new multiple tick mark
                double oldOffset = ((GeoMultipleParallelMarks) e).getOffset();
                ((GeoMultipleParallelMarks) e).setOffset(oldOffset * scaleFactor);                
                
            } else if (e.getType().equals("geo_label") || e.getType().equals("geo_hotspot")) {
    			// Only free labels are moved here.
    			if (!((GeoLabel)e).isFree()) { continue; }
    			GeoLabel geoLabel = ((GeoLabel)e);
                double distance = geoLabel.getLocation().distance(center.getLocation());
				Point2D.Double dgrid = center.getLocation();
				
				// we need to find the angle.
				double angle;
				// if the horizontal distance is zero ...
				if (geoLabel.getLocation().x == dgrid.x) {
					angle = (geoLabel.getLocation().y > dgrid.y) ? 
							-Math.PI/2 :	// if the label is below the grid
							Math.PI/2;		// if the label is above the grid
				} else {
					angle = Math.atan((dgrid.y - geoLabel.getLocation().y) / (geoLabel.getLocation().x - dgrid.x));
					if (center.getLocation().x > geoLabel.getLocation().x) {
						angle += Math.PI;
					}
				}
				((GeoLabel) e).setLocation(new Point2D.Double(dgrid.x + Math.cos(angle) * distance * scaleFactor, dgrid.y - Math.sin(angle) * distance * scaleFactor));                
            } else if (e.getType().equals("geo_regular_polygon")) {
            	// calculate the point the center of the new polygon should be at:
            	GeoRegularPolygon rpoly = (GeoRegularPolygon) e;
            	GeoPoint original = new GeoPoint (rpoly.calcCenter().x,rpoly.calcCenter().y);
            	double distance = original.distanceFrom (center);
                double angle = center.angleFrom(original);
                Point2D.Double target = new Point2D.Double(center.getLocation().x + Math.cos(angle)
                        * distance * scaleFactor,center.getLocation().y - Math.sin(angle) * distance
                        * scaleFactor);
                
                // translate
                rpoly.translate(target.x - original.getLocation().x, target.y - original.getLocation().y);
                
                // resize
                rpoly.resizeBy(scaleFactor);
            }
        }
        repaint();
    }
    
    private void zoomBy() {
        try {
            String ret = (String)JOptionPane.showInputDialog(this,
                    "Enter the percent you'd like to expand the diagram.\nLess than 100 means the diagram will be compressed instead.",
                        "Expand by...", JOptionPane.PLAIN_MESSAGE,null,null,"100");
            double percent = Double.parseDouble(ret);
            double scale = percent/100.0;
            zoom(scale);
            this.updateUndoList();
        } catch (Exception e) {
            System.out.println(e);
        }
        return;
    }
    
    private void zoomToFit() {
        Rectangle2D.Double rect = this.calcContainmentRectangle(this.elements);
        Rectangle2D oldRect = this.getBounds();
        Rectangle2D.Double newRect = new Rectangle2D.Double(
                                        oldRect.getX() - this.cropSize,
                                        oldRect.getY() - this.cropSize,
                                        oldRect.getWidth() - (2.0 * this.cropSize),
                                        oldRect.getHeight() - (2.0 * this.cropSize));
        double elementsRatio = rect.getHeight() / rect.getWidth();
        double newRatio = newRect.getHeight() / newRect.getWidth();
        double zoomFactor = 0.0;
        if (newRatio > elementsRatio)
            zoomFactor = newRect.getWidth() / rect.getWidth();
        else
            zoomFactor = newRect.getHeight() / rect.getHeight();
        this.zoom(zoomFactor);
        Rectangle2D.Double newElementRect = this.calcContainmentRectangle(this.elements);
        this.moveDiagram(this.cropSize - newElementRect.getX(),this.cropSize - newElementRect.getY());
        this.setPreferredSize(new Dimension((int)Math.round(newElementRect.getWidth() + 2.0 * this.cropSize),(int)Math.round(newElementRect.getHeight() + 2.0* this.cropSize)));
        this.updateUndoList();
        this.repaint ();
        return;
    }

	public String getSelectedButton() {
		return toolbar.getSelectedButton();
	}
	public GeoToolbar getToolbar() {
		return toolbar;
	}
	public GeoLinear getLinear(Point2D.Double where) {
		ListIterator e = elements.listIterator();
		while (e.hasNext()) {
			GeoElement next = (GeoElement)e.next();
			if (next.contains(where) &&
				(next.getType() == "geo_line" || next.getType() == "geo_segment" || next.getType() == "geo_ray")
			) {
				return (GeoLinear)next;
			}
		}
		return null;
	}
    public GeoElement getNonPoint (Point2D.Double where, ArrayList<GeoElement> toIgnore) {
        ListIterator e = elements.listIterator();
        while (e.hasNext()) {
            GeoElement next = (GeoElement)e.next();
			if (next.contains(where) &&
				(next.getType() != "geo_point") && (next.getType() != "geo_label") && 
				(next.getType() != "geo_textfield") && (!next.getType().equals("geo_polygon")) &&
				(!next.getType().equals("geo_regular_polygon")) && (toIgnore == null || !toIgnore.contains(next))
			) {
				return next;
			}
        }
        return null;
    }
    
    public ArrayList getNonPointsUnder (GeoPoint p) {
        ListIterator e = elements.listIterator();
        ArrayList toReturn = new ArrayList ();
        while (e.hasNext()) {
            GeoElement next = (GeoElement)e.next();
            if (!p.defines.contains(next.reliesOn) && !p.translates.contains(next.reliesOn)) {
    			if (next.contains(p.lastClicked) &&
    				(next.getType() != "geo_point") && (next.getType() != "geo_label") && 
    				(next.getType() != "geo_textfield")
    			) {
    				toReturn.add(next);
    			}
            }
        }
        return toReturn;
    }
	
	public void setName (String s) {
		if (!MessagingNodeChildren.hasSiblingNameConflicts(this,this.name)) {
			this.name = s;
		}
	}
	
	public String getName () {
		return this.name;
	}
	
	public boolean inGridMode () {
		return gridMoveMode;
	}

	public boolean inHorizontalAlignMode() {
		return horizontalAlignMode;
	}
	
	public boolean inVerticalAlignMode() {
		return verticalAlignMode;
	}
    
    public boolean inPolygonAdditionMode() {
        return polygonAdditionMode;
    }
    
	/** Gets rid of the highlighting the student has done. */
	public void unHighlightStudentSelectedElements () {
		ArrayList angles = new ArrayList();
		ArrayList subelements = new ArrayList();
		for (GeoElement element : (ArrayList<GeoElement>)elements) {
			if (element.getStudentHighlighted()) {
				if (element instanceof GeoAngle) {
					angles.add((GeoAngle)element);
					if (element.isSubelement) {
						subelements.add(element);
					}
				}
				Color previousColor = previousHighlights.get(element);
				if (previousColor != null) {
					element.setHighlightColor(previousColor);
				} else {
					element.setHighlighted(false);
				}
				element.setStudentHighlighted(false);
			}
		}
		for (GeoAngle angle : (ArrayList<GeoAngle>)angles) {
			angle.removeLegHighlights();
		}
		delete(subelements);
		previousHighlights = null;
		this.repaint();
	}
	
	public void deleteBySelectedText (String s, int start, String removedText) {
		String[] split = s.split(", ");
		if (split.length == 1) {
			selected = new ArrayList();
			deleteTempElements();
		} else {
			// map the removed character range onto the indices of the listed entries
			int first = (start + 2) / 4;
			int last = (start + removedText.length() - 1) / 4;
			for (int i = first; i <= last; i++) {
				ArrayList matches = new ArrayList();
				for (GeoElement element : (ArrayList<GeoElement>)elements) {
					if (split[i].equals(Utilities.getPointsName(element))) {
						matches.add(element);
						break;
					}
				}
				for (GeoElement element : (ArrayList<GeoElement>)matches) {
					modifyTutorSelected(element);
				}
			}
		}
		if (inTutor) {
			this.sendTextToOpenField(Utilities.getNameInterpretationOf(this.selected,false));
		}
		fireSelectionEvent(this.getCurrentStudentSelection());
		this.repaint();
	}
    
	public void highlightElementsByPointsLabel (String s, String definerLabel) {
		if (previousHighlights == null) {
			previousHighlights = new HashMap<GeoElement,Color>();
		}
		ArrayList e = null;
		if (definerLabel == null) {
			e = getElementsByPointsNameWithType (s);
		} else {
			e = getElementsByPointsName (s, definerLabel);
		}
		for (GeoElement element : (ArrayList<GeoElement>)e) {
			Logger.log("highlightElementsByPointsLabel: element = "+element);
			try {
				if (element.getHighlighted()) {
					previousHighlights.put(element, element.getHighlightColor());
				}
				element.setHighlightColor(GeoElement.studentHighlightColor);
				element.setHighlighted(true);
				element.setStudentHighlighted(true);
                if (element instanceof GeoAngle) {
                    ((GeoAngle)element).addLegHighlights(true);
                }
			} catch (NullPointerException npe) {
				if (element == null) {
                    System.out.println("Warning: Element based on label '"+s+"' not found and so not highlighted!");
				} else {
					npe.printStackTrace();
				}
			}
		}
	}
	public void highlightSegmentedElementsByPointsLabel (String s, String definerLabel) {
		if (previousHighlights == null) {
			previousHighlights = new HashMap<GeoElement,Color>();
		}
		ArrayList e = null;
		if (definerLabel == null) {
			e = getElementsByPointsNameWithType (s);
		} else {
			e = getElementsByPointsName (s, definerLabel);
		}
		ArrayList f = getElementsByPointsNameWithType (Utilities.getNameInterpretationOf(e,true));
		for (Iterator g = f.iterator(); g.hasNext(); ) {
			GeoElement element = (GeoElement)g.next();
			try {
				if (element.getHighlighted()) {
					previousHighlights.put(element, element.getHighlightColor());
				}
				element.setHighlightColor(GeoElement.studentHighlightColor);
				element.setHighlighted(true);
				element.setStudentHighlighted(true);
                if (element instanceof GeoAngle) {
                    ((GeoAngle)element).addLegHighlights(true);
                }
			} catch (NullPointerException npe) {
				if (element == null) {
                    System.out.println("Warning: Element based on label '"+s+"' not found and so not highlighted!");
				} else {
					npe.printStackTrace();
				}
			}
		}
	}
	
	public void selectElementsByPointsLabel (String s, String definerLabel) {
		selectElementsByPointsLabel (s,definerLabel,false);
	}
	public void selectElementsByPointsLabel (String s, String definerLabel, boolean clearSelection) {
		if (s.trim().length() != 0) {
			if (clearSelection)
				deselectAll ();
			ArrayList e = null;
			if (definerLabel == null) {
				e = getElementsByPointsNameWithType (s,true);
			} else {
				e = getElementsByPointsName (s,definerLabel,true);
			}
			for (GeoElement element : (ArrayList<GeoElement>)e) {
				modifyTutorSelected(element);
			}
			this.repaint ();
		}
	}
	
	public ArrayList<GeoElement> getElementsByPointsNameWithType (String s) {
		return getElementsByPointsNameWithType(s,false);
	}
	public ArrayList<GeoElement> getElementsByPointsNameWithType (String s, boolean select) {
		String categorizedPointNames = "";
		String elementTypes = "";
		String[] split = s.split(", ");
		for (int i = 0; i<split.length; i++) {
			String[] curSplit = split[i].split(" ");
			if (curSplit.length == 1) {
				// then there is a circle or something in there...
				return getElementsByPointsName (s, null, select);
			}
			if (elementTypes.length()==0) {
				elementTypes = curSplit[0];
			} else {
				elementTypes += ","+curSplit[0];
			}
			if (categorizedPointNames.length()==0) {
				categorizedPointNames = curSplit[1];
			} else {
				categorizedPointNames += ", "+curSplit[1];
			}
		}
		return getElementsByPointsName (categorizedPointNames, elementTypes, select);
	}	
	
	public ArrayList<GeoElement> getElementsByPointsName (String s, String definerLabel) {
		return getElementsByPointsName (s,definerLabel,false);
	}
	public ArrayList<GeoElement> getElementsByPointsName (String s, String definerLabel, boolean select) {
	    Logger.log("getElementsByPointsName: text = "+s+" label = "+definerLabel);
		ArrayList<GeoElement> e = new ArrayList<GeoElement>();
		
		boolean leneq1 = true;
		//assuming length = 1 until we find that it is otherwise ...
		ArrayList pointNames = new ArrayList();
		if (s.contains("_")) {
			leneq1 = false;
		}
		int length = leneq1 ? s.length() : 0;
		if (!leneq1) {
			String sofar = "";
			String regex = "((geo_point(?:\\d+))(?:, )?).*";
			Matcher m = Pattern.compile(regex).matcher(s);
			while (m.matches()) {
				pointNames.add(m.group(2));
				sofar += m.group(1);
				m = Pattern.compile(sofar+regex).matcher(s);
			}
			length = pointNames.size();
			if (length == 0) {
				System.out.println("mpn: not matching anything:"+s);
				return new ArrayList<GeoElement>();
			}
		}
		if (length == 2 || s.contains(",")) { // newer two-element method
			String[] split = s.split(", ");
			String[] defLabSplit = definerLabel.split(",");
			for (int i = 0; i<split.length; i++) {
				if (defLabSplit.length > i && defLabSplit[i].matches(".*[aA][rR][cC].*") || 
                        (defLabSplit.length > 0 && defLabSplit[defLabSplit.length-1].matches(".*[aA][rR][cC].*"))) {
					e.add(getElementByName("Arc" + split[i]));
				} else {
					e.add(getElementByName("Segment" + split[i]));
				}
			}
		} else if (length == 3 && definerLabel.matches(".*[tT][rR][iI][aA][nN][gG][lL][eE].*")) { // get the segments, 
			if (leneq1) {
				e.add(getElementByName("Segment" + s.substring(0, 2)));
				if (getElementByName("Segment" + s.substring(1, 3)) != null) {
					e.add(getElementByName("Segment" + s.substring(1, 3)));
				} else {
					e.add(getElementByName("Segment" + s.substring(2, 3) + s.substring(1, 2)));
				}
				e.add(getElementByName("Segment" + s.substring(0, 1) + s.substring(2, 3)));
			} else {
				e.add(getElementByName("Segment" + (String)pointNames.get(0) + (String)pointNames.get(1)));
				if (getElementByName("Segment" + (String)pointNames.get(1) + (String)pointNames.get(2)) != null) {
					e.add(getElementByName("Segment" + (String)pointNames.get(1) + (String)pointNames.get(2)));
				} else {
					e.add(getElementByName("Segment" + (String)pointNames.get(2) + (String)pointNames.get(1)));
				}
				e.add(getElementByName("Segment" + (String)pointNames.get(0) + (String)pointNames.get(2)));
			}
		} else if (length == 3 && definerLabel.matches(".*[aA][rR][cC].*")) { // get the arc
			e.add(getElementByName("Arc" + s));
		} else if (length == 3) { // get the actual angle
			GeoElement seg1 = null;
			GeoElement seg2 = null;
			if (leneq1) {
				seg1 = getElementByName("Segment" + s.substring(0, 2));
				if (seg1 == null) {
					seg1 = getElementByName("Segment" + s.substring(1, 2) + s.substring(0, 1));
				}
				seg2 = getElementByName("Segment" + s.substring(1, 3));
				if (seg2 == null) {
					seg2 = getElementByName("Segment" + s.substring(2, 3) + s.substring(1, 2));
				}
			} else {
				seg1 = getElementByName("Segment" + (String)pointNames.get(0) + (String)pointNames.get(1));
				if (seg1 == null) {
					seg1 = getElementByName("Segment" + (String)pointNames.get(1) + (String)pointNames.get(0));
				}
				seg2 = getElementByName("Segment" + (String)pointNames.get(1) + (String)pointNames.get(2));
				if (seg2 == null) {
					seg2 = getElementByName("Segment" + (String)pointNames.get(2) + (String)pointNames.get(1));
				}
			}
			if (select) {
				e.add(seg1);
				e.add(seg2);
			} else {
				GeoAngle myAngle = getAngleDefinedBy((GeoSegment)seg1, (GeoSegment)seg2);
				e.add(myAngle);
			}
		} else if (length > 3){
			for (int i = 0; i<length; i++) {
				// check which orientation the segment is in:
				if (leneq1) {
					GeoElement segment = getElementByName("Segment" + s.substring(i, i + 1) + s.substring((i + 1) % length, ((i + 1) % length) + 1));
					if (segment == null) {
						segment = getElementByName("Segment" + s.substring((i + 1) % length, ((i + 1) % length) + 1) + s.substring(i, i + 1));
					}
					e.add(segment);
				} else {
					GeoElement segment = getElementByName("Segment" + (String)pointNames.get(i) + (String)pointNames.get((i + 1) % length));
					if (segment == null) {
						segment = getElementByName("Segment" + (String)pointNames.get((i + 1) % length) + (String)pointNames.get(i));
					}
					e.add(segment);
				}
			}
		} else if (length < 2) {
			e.add(getElementByName("Circle" + s));
		}
		Logger.log("  result = "+e);
		return e;
	}
	
	public String getCurrentStudentSelection () {
		return Utilities.getNameInterpretationOf(this.selected,true);
	}
	
	public String getCurrentSegmentedStudentSelection () {
		return Utilities.getNameInterpretationOf(this.selected,true,true);
	}
	
	public void sendTextToOpenField (String s) {
		this.getDiagramTool().sendTextToNextSelectionField(s);
	}
    
    private void fireSelectionEvent (String selection) {
        Iterator<SelectionListener> listeners = this.selectionListeners.iterator();
        while (listeners.hasNext()) {
            SelectionListener next = listeners.next();
            next.selectionOccurred(new SelectionEvent(selection));
        }
    }
    
    public void addSelectionListener (SelectionListener selectionListener) {
        this.selectionListeners.add(selectionListener);
    }
    
    public void removeSelectionListener (SelectionListener selectionListener) {
        this.selectionListeners.remove(selectionListener);
    }
    
     public String getSelectionForCTAT() {
     	return Utilities.getNameInterpretationOf(this.selected,true);
     }
     
     public void setMessagingName(String s) {
    	 this.setName(s);
     }
     public String getMessagingName() {
    	 return this.getName();
     }
     public MessagingAddress getMessagingAddress () {
    	 return MessagingAddress.getMessagingAddress(this);
     }
     public MessagingNode getMessagingParent () {
    	 return this.parent;
     }
     public void setParent (MessagingNode parent) {
    	 if (parent != null) {
    		 Set<String> names = this.getChildNames();
             for (String name : names) {
            	 if (parent.getChildByName(name) != null) {
            		 if (Logger.LoggingOn) {
            			 Logger.log("Cannot set new parent "+parent+" of anonymous node "+this+" because its children's names conflict with existing children of the parent");
            		 }
            		 return;
            	 }
	         }
    	 }
    	 this.parent = parent;
     }
     public void deliverMessage (MessageObject message) throws MessageDeliveryException {
    	children.deliverMessage(message);	 
     }
     public void addChild (MessagingNode child) {
    	children.addChild(child);
     }
     public void removeChild (MessagingNode child) {
    	children.removeChild(child);
     }
     public Set getChildNames () {
     	return children.getChildNames();
     }
     public AddressableNode getChildByName (String name) {
     	return children.getChildByName(name);
     }
     
     public void setToolProperties (StringMap tool_properties) {
 		String weight_mode = (String)tool_properties.getProperty("editing_mode".toLowerCase());
 		if (weight_mode.equalsIgnoreCase("full_editing")) { editorMode = 3; } 
 		else if (weight_mode.equalsIgnoreCase("limited_editing")) { editorMode = 2; }
 		else if (weight_mode.equalsIgnoreCase("selecting")) { editorMode = 1; }
 		else if (weight_mode.equalsIgnoreCase("false")) { editorMode = 4; }
 		else { 
 			editorMode = 0;
 			System.out.println("Warning - Editor \""+weight_mode+"\" Mode Unknown!"); 
 		}
 	}
 
     public void startActivity() {
     }
     public void create (String nodeName, StringMap properties) {}
     public void delete () {}
     public void reset () {
     }
     public void hintMessage (CL_TutorMessage[] messages, int index){}
     public void setProperties (StringMap param) {}
     public void jitMessage (CL_TutorMessage[] messages, int index){}
     public void demoMessage (CL_TutorMessage[] messages, int index){}
}
