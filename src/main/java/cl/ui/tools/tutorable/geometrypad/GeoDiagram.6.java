package cl.ui.tools.tutorable.geometrypad;

import cl.communication.AddressableNode;
import cl.ui.tools.tutorable.TutorableTool;
import cl.utilities.Logging.Logger;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.TreeMap;
import javax.swing.JPanel;

/* This class gathers all of the GeoElements together and handles
 * drawing them as well as keeping track of which ones are selected.
 * It contains methods for manipulating the selection as well as
 * for ensuring that the elements are always current.
*/
public class GeoDiagram extends JPanel implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool {
    private ArrayList elements; // all elements of the diagram
    private boolean saved;

    private ArrayList<GeoElement> tempElements; // stores all elements constructed while selecting
    private GeometryPad parentPad;
    private double cropSize;

    private UndoList undoList; // object that performs all undo/redo operations

    // The elements that are currently selected
    public ArrayList selected;

    // The elements chosen for the next selection
    public ArrayList nextSelected;

    public String name = "GeoDiagram";

    // Updates the selection when the tutor selects an element.  If one of the student's selected
    // elements lies on the same superElement as the tutor's element, the student's element is
    // replaced by the matching element(s); otherwise the tutor's element is simply added.
    private void modifyTutorSelected(GeoElement tutorSelected) {
		Logger.log("modifyTutorSelected: element = "+tutorSelected);

    	ArrayList addElements, removeElements;
    	GeoElement tutorSelected2, otherSelected;
    	GeoSegment tutorSegment, otherSegment;
    	GeoArc tutorArc, otherArc;
    	GeoAngle addAngle;
    	GeoLinear linear;
    	GeoElement superElement = tutorSelected.superElement;

    	// initializing addElements and removeElements
    	addElements = new ArrayList();
    	removeElements = new ArrayList();

    	if (GeoElement.isWrongStudentSelection()) {
    		selected = new ArrayList();
			GeoElement.setIsWrongStudentSelection(false);
    	}

    	// If the tutor's element is already selected, deselect it (an angle clears the whole selection)
		if (selected.contains(tutorSelected)) {
			if (tutorSelected instanceof GeoAngle) {
				selected = new ArrayList();
			}
			else {
				selected.remove(tutorSelected);
			}
		}

		// Points and circles are simply added to the selection
		else if ((tutorSelected instanceof GeoPoint) || (tutorSelected instanceof GeoCircle)) {
			selected.add(tutorSelected);
		}

		// Segments and arcs: look for a selected student element on the same superElement
		// and select the matching elements in its place.
		else if ((!(tutorSelected instanceof GeoAngle))) {

			// the tutor's element stays selected unless a matching student element is found
			addElements.add(tutorSelected);

			selectedLoop:
			for (Iterator i = selected.iterator(); i.hasNext(); ) {
				otherSelected = (GeoElement) i.next();

				// only elements on the same superElement, other than the tutor's own, are considered
				if ((otherSelected.superElement != superElement) || (otherSelected == tutorSelected)) {
					continue;
				}
				if (tutorSelected instanceof GeoSegment) {
					tutorSegment = (GeoSegment) tutorSelected;
					otherSegment = (GeoSegment) otherSelected;

					ArrayList tempDefiners = otherSegment.getDependency().getDefiners();

					// the student's segment does not contain the whole tutor segment
					if (!otherSegment.contains(tutorSegment.getPoint1().getLocation())
							|| !otherSegment.contains(tutorSegment.getPoint2().getLocation())) {

						// no shared endpoint: the segments are not related
						if (!tempDefiners.contains(tutorSegment.getPoint1()) && !tempDefiners.contains(tutorSegment.getPoint2())) {
							continue;
						}

						removeElements.add(otherSegment);
						addElements.remove(tutorSegment);

						// points to help us find the student element
						GeoPoint subsequentInside;
						ArrayList intermExtenders = new ArrayList();  // intermittent extenders

						// the endpoint of the tutor segment that is not shared
						if (tempDefiners.contains(tutorSegment.getPoint1())) {
							subsequentInside = tutorSegment.getPoint1();
							intermExtenders.add(tutorSegment.getPoint2());
						}
						else {
							subsequentInside = tutorSegment.getPoint2();
							intermExtenders.add(tutorSegment.getPoint1());
						}

						// the endpoint of the student's segment that is not shared
						if (otherSegment.getPoint1() == subsequentInside) {
							intermExtenders.add(otherSegment.getPoint2());
						}
						else {
							intermExtenders.add(otherSegment.getPoint1());
						}

						// locate the segment defined by the two unshared endpoints
						for (Iterator search = elements.iterator(); search.hasNext(); ) {
							tutorSelected2 = (GeoElement) search.next();
							if (tutorSelected2.canBeStudentSelected && (tutorSelected2.superElement == superElement)) {
								tempDefiners = tutorSelected2.getDependency().getDefiners();

								if (tempDefiners.containsAll(intermExtenders)) {
									addElements.add(tutorSelected2);
									tutorSelected = tutorSelected2;
									break;
								}
							}
						}
						continue;
					}

					// the student's segment contains the whole tutor segment: it is replaced by
					// the parts of it outside the tutor segment
					removeElements.add(otherSegment);
					addElements.remove(tutorSelected);

					if (!tempDefiners.contains(tutorSegment.getPoint1())) {

						// go through other segments until the right one is found
						for (Iterator seek = elements.iterator(); seek.hasNext(); ) {
							tutorSelected2 = (GeoElement) seek.next();
							if (tutorSelected2.canBeStudentSelected && (tutorSelected2.superElement == superElement)) {

								GeoSegment tutorSelected2Segment = (GeoSegment) tutorSelected2;
								ArrayList segmentDefiners = tutorSelected2Segment.getDependency().getDefiners();

								// from the tutor's first endpoint to an endpoint of the student's segment,
								// not overlapping the tutor segment
								if (segmentDefiners.contains(tutorSegment.getPoint1())
										&& ((segmentDefiners.contains(otherSegment.getPoint1()) || (segmentDefiners.contains(otherSegment.getPoint2()))))
										&& (!tutorSelected2Segment.contains(tutorSegment.getPoint2().getLocation())))
								{
									addElements.add(tutorSelected2Segment);
									break;
								}
							}
						}
					}

					if (!tempDefiners.contains(tutorSegment.getPoint2())) {

						// go through other segments until the right one is found
						for (Iterator seek = elements.iterator(); seek.hasNext(); ) {
							tutorSelected2 = (GeoElement) seek.next();
							if (tutorSelected2.canBeStudentSelected && (tutorSelected2.superElement == superElement)) {
								GeoSegment tutorSelected2Segment = (GeoSegment) tutorSelected2;
								ArrayList segmentDefiners = tutorSelected2Segment.getDependency().getDefiners();
								if (segmentDefiners.contains(tutorSegment.getPoint2()) && (segmentDefiners.contains(otherSegment.getPoint1()) || (segmentDefiners.contains(otherSegment.getPoint2()))) && (!tutorSelected2Segment.contains(tutorSegment.getPoint1().getLocation()))) {
									addElements.add(tutorSelected2Segment);
									break;
								}
							}
						}
					}
				}
				else if (tutorSelected instanceof GeoArc) {
					tutorArc = (GeoArc) tutorSelected;

					if (otherSelected instanceof GeoCircle) {
						removeElements.add(otherSelected);
						addElements.remove(tutorSelected);

						GeoPoint arcPt1 = tutorArc.getFirstEndpoint();
						GeoPoint arcPt2 = tutorArc.getSecondEndpoint();

						// look for the complementary arc of the circle
						for (Iterator selectedArcTraveller = elements.iterator(); selectedArcTraveller.hasNext(); ) {
							GeoElement selectedArcElement = (GeoElement) selectedArcTraveller.next();

							if (selectedArcElement.canBeStudentSelected && (selectedArcElement.superElement == superElement) && selectedArcElement instanceof GeoArc) {
								otherArc = (GeoArc) selectedArcElement;

								// if we've found an arc with the same endpoints, reversed
								if ((otherArc.getFirstEndpoint() == arcPt2) && (otherArc.getSecondEndpoint() == arcPt1)) {
									addElements.add(otherArc);
									break;
								}
							}
						}
						break selectedLoop;
					}

					if (!(otherSelected instanceof GeoArc)) {
						continue;
					}
					otherArc = (GeoArc) otherSelected;

					ArrayList tempDefiners = otherArc.getDependency().getDefiners();

					// the student's arc does not cover both endpoints of the tutor arc
					if (!(otherArc.contains(tutorArc.getFirstEndpoint().getLocation()) ||
								tempDefiners.contains(tutorArc.getFirstEndpoint()))
							|| !(otherArc.contains(tutorArc.getSecondEndpoint().getLocation()) ||
								tempDefiners.contains(tutorArc.getSecondEndpoint()))) {

						// no shared endpoint: the arcs are not related
						if (!tempDefiners.contains(tutorArc.getFirstEndpoint()) && !tempDefiners.contains(tutorArc.getSecondEndpoint())) {
							continue;
						}

						removeElements.add(otherArc);
						addElements.remove(tutorSelected);

						// endpoints of the arc to look for
						GeoPoint subsequentPointSource = null;
						GeoPoint subsequentPoint1 = null;
						GeoPoint subsequentPoint2 = null;

						if (tempDefiners.contains(tutorArc.getFirstEndpoint())) {
							subsequentPointSource = tutorArc.getFirstEndpoint();
							subsequentPoint1 = tutorArc.getSecondEndpoint();
						}
						else {
							subsequentPointSource = tutorArc.getSecondEndpoint();
							subsequentPoint2 = tutorArc.getFirstEndpoint();
						}

						// the endpoint of the student's arc that is not shared
						if (otherArc.getFirstEndpoint() == subsequentPointSource) {
							subsequentPoint1 = otherArc.getSecondEndpoint();
						}
						else {
							subsequentPoint2 = otherArc.getFirstEndpoint();
						}

						// locate the arc between the unshared endpoints
						for (Iterator search = elements.iterator(); search.hasNext(); ) {
							tutorSelected2 = (GeoElement) search.next();

							if (tutorSelected2.canBeStudentSelected && (tutorSelected2.superElement == superElement) &&
									tutorSelected2 instanceof GeoArc) {

								GeoArc otherArc2 = (GeoArc) tutorSelected2;

								if ((otherArc2.getFirstEndpoint() == subsequentPoint2) &&
										(otherArc2.getSecondEndpoint() == subsequentPoint1)) {

									addElements.add(tutorSelected2);
									tutorSelected = tutorSelected2;
									break;
								}
							}
						}
						continue;
					}

					// the student's arc covers the tutor arc
					removeElements.add(otherArc);
					addElements.remove(tutorSelected);

					// the two arcs together make up the whole circle
					if ((otherArc.getFirstEndpoint() == tutorArc.getSecondEndpoint())
							&& (otherArc.getSecondEndpoint() == tutorArc.getFirstEndpoint())) {
						for (Iterator search = elements.iterator(); search.hasNext(); ) {
							GeoElement possibleMatch = (GeoElement) search.next();

							if (possibleMatch.canBeStudentSelected && (possibleMatch == superElement)) {
								addElements.add(possibleMatch);
								break;
							}
						}
						break selectedLoop;
					}

					// the part of the student's arc before the tutor arc
					if (otherArc.getFirstEndpoint() != tutorArc.getFirstEndpoint()) {
						for (Iterator search = elements.iterator(); search.hasNext(); ) {
							GeoElement possibleMatch = (GeoElement) search.next();

							if (possibleMatch.canBeStudentSelected && (possibleMatch.superElement == superElement) &&
									possibleMatch instanceof GeoArc) {

								GeoArc possibleMatchArc = (GeoArc) possibleMatch;

								if ((possibleMatchArc.getSecondEndpoint() == tutorArc.getFirstEndpoint()) &&
										(possibleMatchArc.getFirstEndpoint() == otherArc.getFirstEndpoint())) {
									addElements.add(possibleMatchArc);
									break;
								}
							}
						}
					}

					// the part of the student's arc after the tutor arc
					if (otherArc.getSecondEndpoint() != tutorArc.getSecondEndpoint()) {
						for (Iterator search = elements.iterator(); search.hasNext(); ) {
							GeoElement possibleMatch = (GeoElement) search.next();

							if (possibleMatch.canBeStudentSelected && (possibleMatch.superElement == superElement) &&
									possibleMatch instanceof GeoArc) {

								GeoArc possibleMatchArc = (GeoArc) possibleMatch;

								if ((possibleMatchArc.getFirstEndpoint() == tutorArc.getSecondEndpoint()) &&
										(possibleMatchArc.getSecondEndpoint() == otherArc.getSecondEndpoint())) {
									addElements.add(possibleMatchArc);
									break;
								}
							}
						}
					}
				}
				else {
					continue;
				}
				break;
			}

			selected.removeAll(removeElements);
			selected.addAll(addElements);
		}

		// An angle: select the two segments that form it instead
		else {

			// reinitializing selected
			selected = new ArrayList();

			GeoAngle angle = (GeoAngle) tutorSelected;
			GeoPoint addPoint1;
			GeoPoint addPoint3;

			if (angle.getDependency() instanceof AtIntersectionDependency) {
				linear = ((GeoLinear) angle.getDependency().getDefiners().get(0));
				GeoLinear line2 = (GeoLinear) angle.getDependency().getDefiners().get(1);

				ArrayList linesPoints = Utilities.getAllValidNonInvisiblePoints(linear);
				ArrayList lines2Points = Utilities.getAllValidNonInvisiblePoints(line2);
				TreeMap measureGoodLinePoints = new TreeMap();
				TreeMap measureBadLinePoints = new TreeMap();

				Point2D.Double center1 = angle.calcCenter();

				// unit point in the direction of start + measure
				Point2D.Double unitPoint = new Point2D.Double(center1.x + Math.cos(angle.getStart() + angle.getMeasure()),
						center1.y - Math.sin(angle.getStart() + angle.getMeasure()));

				// split the points of the first line by whether they are closer to the unit point
				// or to the center
				for (Iterator i = linesPoints.iterator(); i.hasNext(); ) {
					addPoint3 = (GeoPoint) i.next();

					if (addPoint3.getLocation().distance(unitPoint) < addPoint3.getLocation().distance(center1)) {
						measureGoodLinePoints.put(Math.abs(addPoint3.getLocation().distance(unitPoint) - 100), addPoint3);
					}
					else {
						measureBadLinePoints.put(Math.abs(addPoint3.getLocation().distance(center1)), addPoint3);
					}
				}

				GeoPoint line1Point1 = (GeoPoint) measureBadLinePoints.get(measureBadLinePoints.firstKey());
				GeoPoint line2Point1 = (GeoPoint) measureGoodLinePoints.get(measureGoodLinePoints.firstKey());

				// select the student-selectable segment between these two points
				for (Iterator i = elements.iterator(); i.hasNext(); ) {
					GeoElement segmentElement = (GeoElement) i.next();
					if (segmentElement instanceof GeoSegment) {
						if (segmentElement.getDependency().getDefiners().contains(line1Point1) && segmentElement.getDependency().getDefiners().contains(line2Point1) && (segmentElement.getCanBeStudentSelected() == true)) {
							selected.add(segmentElement);
							break;
						}
					}
				}

				TreeMap measureGoodLine2Points = new TreeMap();
				TreeMap measureBadLine2Points = new TreeMap();

				// the same for the second line, in the direction of start
				unitPoint = new Point2D.Double(center1.x + Math.cos(angle.getStart()), center1.y - Math.sin(angle.getStart()));
				for (Iterator i = lines2Points.iterator(); i.hasNext(); ) {
					addPoint3 = (GeoPoint) i.next();
					if (addPoint3.getLocation().distance(unitPoint) < addPoint3.getLocation().distance(center1))
						measureGoodLine2Points.put(Math.abs(addPoint3.getLocation().distance(unitPoint) - 100), addPoint3);
					else
						measureBadLine2Points.put(Math.abs(addPoint3.getLocation().distance(center1)), addPoint3);
				}

				GeoPoint line1Point2 = (GeoPoint) measureGoodLine2Points.get(measureGoodLine2Points.firstKey());
				GeoPoint line2Point2 = (GeoPoint) measureBadLine2Points.get(measureBadLine2Points.firstKey());

				for (Iterator i = elements.iterator(); i.hasNext(); ) {
					GeoElement segmentElement = (GeoElement) i.next();
					if (segmentElement instanceof GeoSegment) {
						if (segmentElement.getDependency().getDefiners().contains(line1Point2) && segmentElement.getDependency().getDefiners().contains(line2Point2) && (segmentElement.getCanBeStudentSelected() == true)) {
							selected.add(segmentElement);
							break;
						}
					}
				}
			}
			else if (angle.getDependency() instanceof ThreePointDependency) {
				boolean sizeTwo = false;
				boolean int2IsPoint1 = false;

				addPoint1 = (GeoPoint) angle.getDependency().getDefiners().get(0);
				GeoPoint intersectPoint1 = (GeoPoint) angle.getDependency().getDefiners().get(1);
				addPoint3 = (GeoPoint) angle.getDependency().getDefiners().get(2);
				GeoElement addElement = null;

				// select the segments from the vertex to each of the other two points
				for (Iterator i = elements.iterator(); i.hasNext(); ) {
					addElement = (GeoElement) i.next();

					if (!sizeTwo && addElement instanceof GeoSegment
							&& addElement.getDependency().getDefiners().contains(addPoint1) && addElement.getDependency().getDefiners().contains(intersectPoint1) && (addElement.getCanBeStudentSelected() == true)) {
						selected.add(addElement);
						sizeTwo = true;
					}
					else if (!int2IsPoint1 && addElement instanceof GeoSegment
							&& addElement.getDependency().getDefiners().contains(addPoint3) && addElement.getDependency().getDefiners().contains(intersectPoint1) && (addElement.getCanBeStudentSelected() == true)) {
						selected.add(addElement);
						int2IsPoint1 = true;
					}
					if (sizeTwo && int2IsPoint1) break;
				}
			}
		}

		deleteTempElements();
		if (Utilities.definesAngle(selected)) {
			addAngle = getAngleDefinedBy(((GeoSegment) selected.get(0)), ((GeoSegment) selected.get(1)));

			tempElements.add(addAngle);

			selected.add(addAngle);
		}
	}

	// Returns an existing angle (of less than PI) between the two segments if there is one;
	// otherwise constructs a new angle between their lines and adds it to the diagram.
	private GeoAngle getAngleDefinedBy(GeoSegment topSeg, GeoSegment bottomSeg) {
		ListIterator it;
		Object element;
		GeoAngle existingAngle;
		GeoAngle addAngle = null;
		double topAngle, bottomAngle, tempAngle;
		GeoPoint topPoint1, bottomPoint1, tempPoint;
		GeoSegment tempSeg;
		Point2D.Double topVirtualPoint, existingVirtualPoint;
		GeoPoint anglePoint, addPoint1, addPoint3;
		boolean sizeMoreThanTwo;
		GeoLinear addLine1, addLine2;

		// find the shared vertex and the far endpoints of both segments
		if (topSeg.getDependency().getDefiners().contains(bottomSeg.getPoint1())) {
			bottomPoint1 = bottomSeg.getPoint2();
			anglePoint = bottomSeg.getPoint1();
		}
		else {
			bottomPoint1 = bottomSeg.getPoint1();
			anglePoint = bottomSeg.getPoint2();
		}

		if (bottomSeg.getDependency().getDefiners().contains(topSeg.getPoint1())) {
			topPoint1 = topSeg.getPoint2();
		}
		else topPoint1 = topSeg.getPoint1();

		topAngle = anglePoint.angleFrom(topPoint1);
		bottomAngle = anglePoint.angleFrom(bottomPoint1);

		if (topAngle < bottomAngle) {
			topAngle += 2*Math.PI;
		}
		// swap the segments so that the angle between them is at most PI
		if ((topAngle - bottomAngle) > Math.PI) {
			tempAngle = topAngle;
			topAngle = bottomAngle;
			bottomAngle = tempAngle;

			tempPoint = topPoint1;
			topPoint1 = bottomPoint1;
			bottomPoint1 = tempPoint;

			tempSeg = topSeg;
			topSeg = bottomSeg;
			bottomSeg = tempSeg;
		}

		sizeMoreThanTwo = false;

		for (it = elements.listIterator(); it.hasNext(); ) {
			element = it.next();

			if (element instanceof GeoAngle) {
				existingAngle = (GeoAngle) element;

				// an angle at the intersection of the same two lines whose end lies in the
				// direction of the top segment
				if (existingAngle.getDependency() instanceof AtIntersectionDependency
						&& existingAngle.getDependency().getDefiners().get(0) == topSeg.superElement
						&& existingAngle.getDependency().getDefiners().get(1) == bottomSeg.superElement) {

					topVirtualPoint = new Point2D.Double(anglePoint.getX()+Math.cos(topAngle),anglePoint.getY()+Math.sin(topAngle));
					existingVirtualPoint = new Point2D.Double(anglePoint.getX()+Math.cos(existingAngle.getStart()+existingAngle.getMeasure()),anglePoint.getY()+Math.sin(existingAngle.getStart()+existingAngle.getMeasure()));

					if (topVirtualPoint.distance(existingVirtualPoint) < 1.0) {
						if (existingAngle.getMeasure() < Math.PI) {

							sizeMoreThanTwo = true;
							addAngle = existingAngle;
							break;
						}
					}
				}
				// a three point angle with the same vertex whose outer points lie on the
				// lines of the two segments and whose start lies in the direction of the top segment
				else if (existingAngle.getDependency() instanceof ThreePointDependency
						&& existingAngle.getDependency().getDefiners().get(1) == anglePoint) {

					addPoint1 = (GeoPoint) existingAngle.getDependency().getDefiners().get(0);
					addPoint3 = (GeoPoint) existingAngle.getDependency().getDefiners().get(2);

					if (Utilities.getAllValidNonInvisiblePoints((GeoLinear) topSeg.superElement).contains(addPoint3)
							&& Utilities.getAllValidNonInvisiblePoints((GeoLinear) bottomSeg.superElement).contains(addPoint1))
					{

						topVirtualPoint = new Point2D.Double(anglePoint.getX()+Math.cos(topAngle),anglePoint.getY()+Math.sin(topAngle));
						existingVirtualPoint = new Point2D.Double(anglePoint.getX()+Math.cos(existingAngle.getStart()),anglePoint.getY()+Math.sin(existingAngle.getStart()));

						if (topVirtualPoint.distance(existingVirtualPoint) < 1.0) {
							if (existingAngle.getMeasure() < Math.PI) {

								sizeMoreThanTwo = true;
								addAngle = existingAngle;
								break;
							}
						}
					}
				}
			}
		}

		if (!sizeMoreThanTwo) {
			if (topSeg.superElement != null) addLine1 = (GeoLinear) topSeg.superElement;
			else addLine1 = topSeg;

			if (bottomSeg.superElement != null) addLine2 = (GeoLinear) bottomSeg.superElement;
			else addLine2 = bottomSeg;

			addAngle = new GeoAngle(addLine1, addLine2, topPoint1, bottomPoint1, this);

			// keep the angle's distance within the shorter of the two segments
			if (((addAngle.getDistance()>topPoint1.getLocation().distance(anglePoint.getLocation()))
					|| (addAngle.getDistance()>bottomPoint1.getLocation().distance(anglePoint.getLocation())))) {
				addAngle.setDistance(Math.min(topPoint1.getLocation().distance(anglePoint.getLocation()),bottomPoint1.getLocation().distance(anglePoint.getLocation())));
			}
			addAngle.isSubelement = true;
			addAngle.canBeStudentSelected = true;
			elements.add(addAngle);
			updateUndoList();
		}

		return addAngle;
	}

	public boolean isSelected(GeoElement element) {
		return selected.contains(element);
	}

	public boolean isElement(GeoElement test) {
		return elements.contains(test);
	}

	public boolean isUniqueName(String name) {
		ListIterator it = elements.listIterator();
		while (it.hasNext())
			if (((GeoElement)it.next()).getName().toLowerCase().equals(name.toLowerCase()))
				return false;
		if (this.name.equals(name))
			return false;
		return true;
	}

	public GeoElement getElementByName(String name) {
		for (Iterator i = elements.iterator(); i.hasNext(); ) {
			GeoElement current = (GeoElement) i.next();
			if (current.getName().equals(name))
				return current;
		}

		return null;
	}

	public boolean isOnlySelected(GeoElement element) {
		return isSelected(element) && (selected.size() == 1);
	}

	public boolean noneSelected() {
		return selected.size() == 0;
	}

	public boolean selectedOutdated() {
		ListIterator it = selected.listIterator();

		while (it.hasNext())
			if (nextSelected.contains(it.next()))
				return false;
		return true;
	}

	public boolean hasChanged() {
		return !saved;
	}

	public boolean canUndo() { return undoList.canUndo(); }
	public boolean canRedo() { return undoList.canRedo(); }

	/* The below functions copy and paste elements to and from the clipboard */
	public void copy(ArrayList elements) {
		ArrayList clipboard = new ArrayList();

		for (Iterator i = elements.iterator(); i.hasNext(); ) {
			GeoElement element = (GeoElement) i.next();
			clipboard.add(undoList.constructStateMap(element));
		}

		parentPad.setClipBoard(clipboard);
	}

	public void paste() {
		ArrayList clipboardContent = parentPad.getClipBoard();

		// Get a copy of the HashMaps in the clipboard so that the clipboard itself
		// is left unchanged by pasting.
		ArrayList elements = new ArrayList();
		for (Iterator i = clipboardContent.iterator(); i.hasNext(); ) {
			HashMap map = (HashMap) i.next();
			HashMap copy = new HashMap();
			for (Iterator j = map.keySet().iterator(); j.hasNext(); ) {
				Object key = j.next();
				copy.put(key, map.get(key));
			}
			elements.add(copy);
		}

		if (elements == null)
			return;

		ArrayList definers = new ArrayList();
		ArrayList elementsToConstruct = new ArrayList();
		HashMap objectMapping = new HashMap();

		for (Iterator i = elements.iterator(); i.hasNext(); )
			definers.add( (GeoElement) ((HashMap) i.next()).get("element") );

		// copy elements only after all of their definers have been copied
		boolean change = true;
		while (change) {
			change = false;

			for (Iterator i = definers.iterator(); i.hasNext(); ) {
				GeoElement element = (GeoElement) i.next();

				if (elementsToConstruct.containsAll(element.getDependency().getDefiners())) {
					copyElement(element, objectMapping, elements);
					elementsToConstruct.add(element);
					change = true;
				}
			}

			definers.removeAll(elementsToConstruct);
		}

		ArrayList newElements = new ArrayList();
		newElements.addAll(objectMapping.values());
		Rectangle2D.Double rect = calcContainmentRectangle(newElements);

		if ((rect.x == cropSize) && (rect.y == cropSize))
			moveElements(newElements, cropSize, cropSize);
		else
			moveElements(newElements, -rect.x + cropSize, -rect.y + cropSize);

		this.elements.addAll(newElements);
		selected = new ArrayList();
		selected.addAll(newElements);

		updateUndoList();
		updateElements();
		repaint();
	}
}
