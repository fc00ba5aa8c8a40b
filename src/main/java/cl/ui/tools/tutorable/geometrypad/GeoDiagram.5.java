package cl.ui.tools.tutorable.geometrypad;

import cl.communication.AddressableNode;
import cl.communication.MessageObject;
import cl.communication.MessageVerb;
import cl.communication.SendMessage;
import cl.ui.tools.tutorable.TutorableTool;
import cl.utilities.StringMap;
import java.awt.Color;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The diagram on which geo elements are placed and manipulated.
 */

public class GeoDiagram extends JPanel
		implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool {
	/** The points / lines / elements on the diagram */
	private ArrayList elements;
	/** The last thing selected by the user */
	public GeoElement justSelected;
	/** Whether or not the users wants to do multi-select */
	private boolean multipleSelectionMode;
	/** Whether or not the diagram has been moved since the last action */
	private boolean moved;
	/** Whether or not the diagram is adding to a polygon */
	private boolean polygonAdditionMode;
	/** The geometry pad that the diagram runs inside of */
	private GeometryPad parentPad;
	/** The object keeping track of the current undoable state for the diagram */
	private UndoList undoList;
	/** All elements to move */
	public ArrayList toMove;
	/** All elements selected */
	public ArrayList selected;
	/** Order to select elements in (in case of multiple selection) */
	public ArrayList selectionQueue;
	/** All elements that the user MIGHT mean to select in the next select */
	public ArrayList nextSelected;
	/** The current editor mode */
	public int editorMode = 0;
	/** The type of item to select when in edit mode */
	public int selectionMode = 10;
	/** When set, select() ignores new elements */
	public boolean haltSelection = false;
	/** The color chooser that will handle the changing of the color of elements */
	public GeoColorChooser colorChooser;

	private void sendStateToTutor() {
		// If there isn't a new undo state available, then simply return without notifying the tutor.
		if (!this.undoList.justAddedUndoState()) {
			return;
		}

		// Check each set of modified properties and collect the changes
		// in the undo list to communicate to the tutor via a messaging
		// object.
		Iterator undoIterator = this.undoList.getRecentUndoState().iterator();

		while (undoIterator.hasNext()) {
			HashMap currentUndoState = (HashMap) undoIterator.next();
			MessageObject message = null;
			ArrayList properties = new ArrayList();
			ArrayList values = new ArrayList();
			GeoElement currentElement = (GeoElement) currentUndoState.get("element");
			Iterator jterator = currentUndoState.keySet().iterator();

			while (jterator.hasNext()) {
				String key = (String) (jterator.next());

				// If "new" is in the current undo state, then the
				// element in question was just created.
				if (key.equals("new")) {
					message = new MessageObject(this.getMessagingAddress(), MessageVerb.NOTECREATE_V);
					message.setValue(currentElement.getType());

					// Depending on what type of geo element is being
					// dealt with here, the tutor needs to know different things
					// to correctly track the state of the element,
					// hence the series of "if" statements below.
					if (currentElement.getType().equals("geo_segment") || currentElement.getType().equals("geo_line")
							|| currentElement.getType().equals("geo_ray")) {
						GeoLinear line = (GeoLinear) currentElement;
						properties.add("points");
						ArrayList pointNames = new ArrayList();
						pointNames.add(line.getPoint1().getName());
						pointNames.add(line.getPoint2().getName());
						values.add(pointNames);

						// If you are angled to something, send that
						// along too
						if (line.isAngled()) {
							PointLinearAngleDependency dependencyPoint = (PointLinearAngleDependency) line.getPoint1()
									.getDependency();
							properties.add("lines");
							values.add(((GeoElement) dependencyPoint.getDefiner()).getName());
							properties.add("at_angle");
							values.add(new Double(dependencyPoint.getAngle() * 180.0 / Math.PI));
						}
						// If you are angled to an intersection, send that along too
						else if (line.isDirectedAngled()) {
							DirectedLinearAngleDependency dependencyPoint = (DirectedLinearAngleDependency) line.getPoint2()
									.getDependency();
							properties.add("element");
							ArrayList definers = dependencyPoint.getDefiners();
							ArrayList definerNames = new ArrayList();
							definerNames.add(((GeoElement) definers.get(0)).getName());
							definerNames.add(((GeoElement) definers.get(1)).getName());
							values.add(definerNames);
							properties.add("at_angle");
							values.add(new Double(dependencyPoint.getAngle() * 180.0 / Math.PI));
						}
					} else if (currentElement.getType().equals("geo_polygon")
							|| currentElement.getType().equals("geo_regular_polygon")) {
						ArrayList points = ((PolygonDependency) currentElement.getDependency()).getPoints();
						ArrayList pointNames = new ArrayList();
						Iterator iterator2 = points.iterator();
						while (iterator2.hasNext()) {
							pointNames.add(((GeoPoint) iterator2.next()).getName());
						}
						properties.add("points");
						values.add(pointNames);
					} else if (currentElement.getType().equals("geo_circle") || currentElement.getType().equals("geo_arc")) {
						// if the circle was created in point mode
						if (currentElement.getDependency().getClass() == TwoPointDependency.class) {
							TwoPointDependency dependencyPoint = (TwoPointDependency) currentElement.getDependency();
							properties.add("points");
							ArrayList pointNames = new ArrayList();
							pointNames.add(dependencyPoint.getPoint1().getName());
							pointNames.add(dependencyPoint.getPoint2().getName());
							values.add(pointNames);
						} else if (currentElement.getDependency().getClass() == ThreePointDependency.class) {
							ArrayList definers = currentElement.getDependency().getDefiners();
							properties.add("points");
							ArrayList pointNames = new ArrayList();
							pointNames.add(((GeoPoint) definers.get(0)).getName());
							pointNames.add(((GeoPoint) definers.get(1)).getName());
							pointNames.add(((GeoPoint) definers.get(2)).getName());
							values.add(pointNames);
						}
					} else if (currentElement.getType().equals("geo_point")) {
						// if the point is defined by two points
						if (currentElement.getDependency().getClass() == TwoPointDependency.class) {
							TwoPointDependency dependencyPoint = (TwoPointDependency) currentElement.getDependency();
							properties.add("points");
							ArrayList pointNames = new ArrayList();
							pointNames.add(dependencyPoint.getPoint1().getName());
							pointNames.add(dependencyPoint.getPoint2().getName());
							values.add(pointNames);
						}
						// if the point is the intersection of two lines
						else if (currentElement.getDependency().getClass() == IntersectionDependency.class) {
							// Only the first definer is sent
							properties.add("element");
							values.add(((GeoElement) currentElement.getDependency().getDefiners().get(0)).getName());
						}
						// if the point is the center of a shape
						else if (currentElement.getDependency().getClass() == ShapeCenterDependency.class) {
							// Only the first definer is sent
							properties.add("element");
							values.add(((GeoElement) currentElement.getDependency().getDefiners().get(0)).getName());

						}
						// If the point lies at an intersection of two shapes
						else if (currentElement.getDependency().getClass() == AtIntersectionDependency.class) {
							properties.add("element");
							ArrayList elements = currentElement.getDependency().getDefiners();
							ArrayList elementList = new ArrayList();
							elementList.add(((GeoElement) elements.get(0)).getName());
							elementList.add(((GeoElement) elements.get(1)).getName());
							values.add(elementList);
						}else{
							// Otherwise only an arrowhead sends its definers
							GeoPoint plottedPoint = (GeoPoint) currentElement;
							if (plottedPoint.isArrowHead()) {
								properties.add("element");
								ArrayList definers = currentElement.getDependency().getDefiners();
								ArrayList definerNames = new ArrayList();
								definerNames.add(((GeoElement) definers.get(0)).getName());
								definerNames.add(((GeoElement) definers.get(1)).getName());
								values.add(definerNames);
							}
						}
					} else if (currentElement.getType().equals("geo_parallel_marks")) {
						ArrayList lines = currentElement.getDependency().getDefiners();
						ArrayList lineNames = new ArrayList();
						Iterator iterator2 = lines.iterator();
						while (iterator2.hasNext()) {
							lineNames.add(((GeoElement) iterator2.next()).getName());
						}
						properties.add("lines");
						values.add(lineNames);
					} else if (currentElement.getType().equals("geo_angle")
							|| currentElement.getType().equals("geo_perpendicular_angle")) {
						if (currentElement.getDependency().getClass() == ThreePointDependency.class) {
							ArrayList definers = currentElement.getDependency().getDefiners();
							ArrayList pointNames = new ArrayList();
							pointNames.add(((GeoPoint) definers.get(0)).getName());
							pointNames.add(((GeoPoint) definers.get(1)).getName());
							pointNames.add(((GeoPoint) definers.get(2)).getName());
							properties.add("points");
							values.add(pointNames);
						} else if (currentElement.getDependency().getClass() == AtIntersectionDependency.class) {
							properties.add("offset");
							AtIntersectionDependency intersectionDependency = (AtIntersectionDependency) currentElement.getDependency();
							double[] offsets = intersectionDependency.getOffsets();
							// Offsets are sent in degrees
							ArrayList actualOffsets = new ArrayList();
							actualOffsets.add(new Double(offsets[0] * 180 / Math.PI));
							actualOffsets.add(new Double(offsets[1] * 180 / Math.PI));
							values.add(actualOffsets);
							
							properties.add("lines");
							ArrayList lines = currentElement.getDependency().getDefiners();
							ArrayList lineNames = new ArrayList();
							lineNames.add(((GeoElement) lines.get(0)).getName());
							lineNames.add(((GeoElement) lines.get(1)).getName());
							values.add(lineNames);
						}
					}
				}
				// These keys are not sent to the tutor.
				else if (key.equals("element") || key.equals("dependency") || key.equals("offset") || key.equals("is_free")
						|| key.equals("vertices") || key.equals("at_angle") || key.equals("intersect") || key.equals("intersect_parameter") || (currentElement.getType().equals("geo_point") && key.equals("distance"))) {
					continue;
				}
				// A location needs to be converted to an x,y
				// coordinate to be sent to the tutor.
				else if (key.equals("location")) {
					Point2D.Double location = (Point2D.Double) currentUndoState.get(key);
					properties.add("x");
					values.add(new Double(location.x));
					properties.add("y");
					values.add(new Double(location.y));
				} else if (key.equals("color") || key.equals("highlight_color") || key.equals("shaded_color")) {
					// Convert Java's color objects into
					// simple integers (to be sent to the Tutor).
					properties.add(key);
					values.add(new Integer(((Color) currentUndoState.get(key)).getRGB() & 0x00ffffff));
				} else if (key.equals("measure")) {
					// measures are stored as radians and sent as degrees
					properties.add(key);
					values.add(new Double(((Double) currentUndoState.get(key)).doubleValue() * 180 / Math.PI));
				} else {
					properties.add(key);
					values.add(currentUndoState.get(key.toString()));
				}
			}

			if (message == null) {
				// Create a new property set if necessary.
				// (i.e. this is not the first time the tutor has heard about the item)
				message = new MessageObject(currentElement.getMessagingAddress(), MessageVerb.NOTEPROPERTYSET_V);
				message.setValue(currentElement.getName());
			}

			if (properties.size() > 0) {
				// Set the properties of this message to the properties
				// in the current undo state now.
				message.setProperties(new StringMap(properties, values));

				SendMessage.sendMessageToTutor(message);
			}
		}
	}

	// Functions to be run on a selected object /////////////////////////////////////

	private void lockSelected() {
		ListIterator li = this.selected.listIterator();
		while (li.hasNext()) {
			((GeoElement) li.next()).lock();
		}
		this.updateElements();
		this.updateUndoList();
	}

	private void unlockSelected() {
		ListIterator li = this.selected.listIterator();
		while (li.hasNext()) {
			((GeoElement) li.next()).unlock();
		}
		this.updateElements();
		this.updateUndoList();
	}

	private void highlightSelected() {
		ListIterator li = this.selected.listIterator();
		while (li.hasNext()) {
			((GeoElement) li.next()).setHighlighted(true);
		}
		this.updateElements();
		this.updateUndoList();
		this.repaint();
	}

	private void unhighlightSelected() {
		ListIterator li = this.selected.listIterator();
		while (li.hasNext()) {
			((GeoElement) li.next()).setHighlighted(false);
		}
		this.updateElements();
		this.updateUndoList();
		this.repaint();
	}

	public void setColorSelected() {
		Color c = this.colorChooser.chooseColor(GeoElement.defaultColor);
		if (c != null) {
			ListIterator li = this.selected.listIterator();
			while (li.hasNext()) {
				((GeoElement) li.next()).setColor(c);
			}
			this.updateElements();
			this.updateUndoList();
			this.repaint();
		}
	}

	private void setHighlightColorSelected() {
		Color c = this.colorChooser.chooseColor(GeoElement.defaultHighlightColor);
		if (c != null) {
			ListIterator li = this.selected.listIterator();
			while (li.hasNext()) {
				((GeoElement) li.next()).setHighlightColor(c);
			}
			this.updateElements();
			this.updateUndoList();
			this.repaint();
		}
	}

	private void setThicknessSelected() {
		try {
			float newThickness = Float.parseFloat(
					(String) JOptionPane.showInputDialog(this, "Enter the thickness you would like.", 
							"Choose Thickness", JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(GeoElement.defaultThickness)));
			ListIterator li = this.selected.listIterator();
			while (li.hasNext()) {
				((GeoElement) li.next()).setThickness(newThickness);
			}
			this.updateElements();
			this.updateUndoList();
			this.repaint();
		} catch (Exception e) {
		}
	}

	private void setPropertiesSelected() {
		ListIterator li = this.selected.listIterator();
		boolean containsLabel = false;
		while (li.hasNext()) {
			if (((GeoElement) li.next()).getType().equals("geo_label")) {
				containsLabel = true;
				break;
			}
		}
		Utilities.createPropertiesWindow(containsLabel, this.parentPad, this.selected);
		this.updateUndoList();
		this.sendSelectedInformation();
	}

	private void setDefaultColor() {
		Color c = this.colorChooser.chooseColor(GeoElement.defaultColor);
		if (c != null) {
			GeoElement.setDefaultColor(c);
		}
	}

	/**
	 * Opens a color chooser. This is an accessor of the colorChooser.chooseColor
	 * method.
	 * @param baseColor the color to set the base of this color chooser
	 * @return the selected new color
	 */
	public Color useColorChooser(Color baseColor) {
		return this.colorChooser.chooseColor(baseColor);
	}

	private void setDefaultHighlightColor() {
		Color c = this.colorChooser.chooseColor(GeoElement.defaultHighlightColor);
		if (c != null) {
			GeoElement.setDefaultHighlightColor(c);
		}
	}

	private void setDefaultThickness() {
		Utilities.setDefaultThickness(this.parentPad);
	}

	private void setDefaultFont() {
		Utilities.createFontChooseWindow(GeoLabel.getDefaultFont(), this.parentPad);
	}

	private void setDefaultProperties() {
		Utilities.createDefaultPropertiesWindow(this.parentPad);
	}

	private void saveConfigFile() {
		Utilities.saveConfigFile(this.parentPad);
	}

	private void loadConfigFile() {
		Utilities.loadConfigFile(this.parentPad);
	}

	private void showCreationHelp(String creationType, String elements, String helpInfo) {
		JOptionPane.showMessageDialog(this, "To create " + elements + ", try selecting:\n" + helpInfo, creationType + " Help",
				JOptionPane.INFORMATION_MESSAGE);
	}

	private void showDefinedElements() {
		String message = "";

		if (this.noneSelected()) {
			message = "Nothing selected";
		}

		// Create a list of all directly defined objects
		ListIterator outerlist = this.selected.listIterator();
		while (outerlist.hasNext()) {
			GeoElement current = (GeoElement) outerlist.next();
			ArrayList dependencies = new ArrayList();
			ArrayList dependenciesSet = new ArrayList();
			ArrayList checkedList = new ArrayList();

			message = message + "\n" + current.getName() + "\n";

			message = message + "\nDefines directly:\n";

			ListIterator li = current.defines.listIterator();
			while (li.hasNext()) {
				GeoElement nextDependency = ((Dependency) li.next()).dependent;
				dependencies.add(nextDependency);
				dependenciesSet.add(nextDependency);
				message = message + nextDependency.getName() + "\n";

			}
			li = current.translates.listIterator();
			while (li.hasNext()) {
				GeoElement nextDependency = ((Dependency) li.next()).dependent;
				dependencies.add(nextDependency);
				dependenciesSet.add(nextDependency);
				message = message + nextDependency.getName() + "\n";
			}

			message = message + "\nDefines indirectly:\n";

			ListIterator dependentsIterator = dependencies.listIterator();
			while (dependentsIterator.hasNext()) {
				GeoElement el = (GeoElement) dependentsIterator.next();
				checkedList.add(el);
				ListIterator defit = el.defines.listIterator();
				while (defit.hasNext()) {
					GeoElement nextDependency = ((Dependency) defit.next()).dependent;
					if (!dependenciesSet.contains(nextDependency)) {
						dependenciesSet.add(nextDependency);
						message = message + nextDependency.getName() + "\n";
					}
				}
				defit = el.translates.listIterator();
				while (defit.hasNext()) {
					GeoElement nextDependency = ((Dependency) defit.next()).dependent;
					if (!dependenciesSet.contains(nextDependency)) {
						dependenciesSet.add(nextDependency);
						message = message + nextDependency.getName() + "\n";
					}
				}
			}

			while (dependenciesSet.size() > 0) {
				GeoElement el = (GeoElement) dependenciesSet.remove(0);
				if (!checkedList.contains(el)) {
					checkedList.add(el);
					ListIterator defit = el.defines.listIterator();
					while (defit.hasNext()) {
						GeoElement nextDependency = ((Dependency) defit.next()).dependent;
						if (!dependenciesSet.contains(nextDependency) && !checkedList.contains(nextDependency)) {
							dependenciesSet.add(nextDependency);
							message = message + nextDependency.getName() + "\n";
						}
					}
					defit = el.translates.listIterator();
					while (defit.hasNext()) {
						GeoElement nextDependency = ((Dependency) defit.next()).dependent;
						if (!dependenciesSet.contains(nextDependency) && !checkedList.contains(nextDependency)) {
							dependenciesSet.add(nextDependency);
							message = message + nextDependency.getName() + "\n";
						}
					}
				}
			}

			message = message + "\n" + "-----------------------------------------" + "\n";

		}
		JOptionPane.showMessageDialog(this, message, "Defined Elements", JOptionPane.INFORMATION_MESSAGE);
	}

	// Basic selection actions ///////////////////////////////////////////////////

	public void addToMove(GeoElement ge) {
		toMove.add(ge);
	}

	private void selectAll() {
		this.selected = new ArrayList();
		this.selected.addAll(this.elements);
		this.repaint();
	}

	public void preMoveSelection(GeoElement ge) {
		this.moved = true;
		if (!this.selectedOutdated() || this.polygonAdditionMode) {
			return;
		}

		if (!this.multipleSelectionMode) {
			this.selected = new ArrayList();
		}

		this.selected.add(this.nextSelected.get(0));
	}

	public void select(GeoElement selectedElement, Point2D.Double mousePoint) {
		if (this.haltSelection) {
			return;
		}
		// Insert by selection priority; in editor mode 1 with selection mode 10
		// only the first position is tried
		int i = 0;
		while (i <= this.nextSelected.size() && (this.editorMode != 1 || this.selectionMode != 10 || i <= 0)) {
			if ((i == this.nextSelected.size())
					|| (((GeoElement) this.nextSelected.get(i)).getSelectionPriority() >= selectedElement.getSelectionPriority())) {
				this.nextSelected.add(i, selectedElement);
				break;
			}
			i++;
		}
	}

	protected void doSelection() {

		if (this.editorMode == 1
				&& (this.selectionMode == 11 || this.selectionMode == 10)) {
			if (this.nextSelected.size() > 0) {
				// The same elements were hit as last time: drop the last one of the queue from the selection
				if (this.nextSelected.containsAll(this.selectionQueue) && this.selectionQueue.containsAll(this.nextSelected)) {
					this.selected.remove(this.selectionQueue.get(this.selectionQueue.size() - 1));
					if (selectionMode == 10)
						this.selectionQueue = new ArrayList();
				}
				// A different set of elements was hit
				else {
					this.selectionQueue = this.nextSelected;

					if (this.selectionMode == 10) {
						// Take the first candidate
						this.justSelected = (GeoElement) this.selectionQueue.remove(0);
						// Now place it in the back so the next candidate comes up next time
						this.selectionQueue.add(this.justSelected);

						// Toggle the selection of this item
						if (!this.isSelected(this.justSelected))
							this.selected.add(this.justSelected);
						else {
							this.selected.remove(this.justSelected);
							this.selectionQueue = new ArrayList();
						}

					}
					else if (this.selectionMode == 11) {
						ArrayList justSelected = new ArrayList();

						Iterator it = this.selected.iterator();
						// Look for already selected elements among the candidates
						while (it.hasNext()) {
							Object obj = it.next();
							if (this.selectionQueue.contains(obj)) {
								ArrayList selectionQueue2 = new ArrayList();
								selectionQueue2.addAll(this.selectionQueue);
								// Shuffle the candidates to the back up to and including the selected one
								Iterator it2 = this.selectionQueue.iterator();
								while (it2.hasNext()) {
									Object obj2 = it2.next();
									selectionQueue2.remove(obj2);
									selectionQueue2.add(obj2);
									if (obj2 == obj)
										break;
								}
								this.selectionQueue = selectionQueue2;

								justSelected.add(obj);
							}
						}
						// If none of the candidates is selected, then unselect the first
						// selected element that belongs to the same super element
						// as the top candidate (if any)
						if (justSelected.size() == 0) {
							Iterator selectedIterator = this.selected.iterator();
							while (selectedIterator.hasNext()) {
								GeoElement ge = (GeoElement) selectedIterator.next();
								if (ge.superElement == ((GeoElement) this.selectionQueue.get(0)).superElement) {
									justSelected.add(ge);
									break;
								}
							}
						}
						this.selected.removeAll(justSelected);
					}
				}

				if (this.selectionMode == 11) {
					// Take the first candidate
					this.justSelected = (GeoElement) this.selectionQueue.remove(0);
					// Now place it in the back so the next candidate comes up next time
					this.selectionQueue.add(this.justSelected);
					// Now just make sure this item gets selected
					this.selected.add(this.justSelected);
				}

				this.nextSelected = new ArrayList();
				this.repaint();
			} else if (this.nextSelected.size() == 0) {
				this.selectionQueue = new ArrayList();
			}
		}
	}

	public void selectImmediate(GeoElement ge, Point2D.Double mousePoint) {
		this.selected = new ArrayList();
		this.selected.add(ge);
	}

	public void addToSelected(GeoElement ge) {
		this.selected.add(ge);
	}
}
