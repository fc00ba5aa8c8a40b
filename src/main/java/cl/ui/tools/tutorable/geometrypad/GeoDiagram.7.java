package cl.ui.tools.tutorable.geometrypad;
import cl.communication.AddressableNode;
import cl.communication.MessageObject;
import cl.communication.MessageVerb;
import cl.communication.MessagingNode;
import cl.communication.SendMessage;
import cl.ui.tools.tutorable.TutorableTool;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Timer;
import javax.swing.JPanel;

public class GeoDiagram extends JPanel implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool
{
	private GeoToolbar toolbar;
	private ArrayList elements;
	private VolatileImage buf;
	private Image normBG;
	private Image gridBG;
	private Timer doubleClickTimer;
	private RenderingHints highQuality;
	public GeoElement justSelected;
	private boolean saved;
	private boolean polygonAdditionMode;
	private ArrayList<GeoElement> tempElements;
	private ArrayList<GeoPoint> autoIntersectionPoints;
	private boolean autoIntersectingPoints = false;
	private HashMap<GeoElement, ArrayList<GeoPoint>> pointsOnMap;
	private GeometryPad parentPad;
	protected MessagingNode parent = null;
	private double cropSize;
	private UndoList undoList;
	private ArrayList<SelectionListener> selectionListeners = new ArrayList<>();
	public ArrayList selected;
	public int editorMode = 0;
	public GeoColorChooser colorChooser;
	private ArrayList lastSelected;
	public ArrayList selectionQueue;
	public ArrayList nextSelected;
	public boolean haltSelection = false;
	
	
	public GeoElement copyElement(GeoElement elt, HashMap<String, GeoElement> copyMap, ArrayList<HashMap> serializedStateList){
		//check whether copying point that is being used to instantiate copy of a regular polygon
		if(elt.getDependency() instanceof RegularPolygonVertexDependency && elt instanceof GeoPoint) {
			return copyMap.get(elt.getName());
		}
		GeoElement rv = null;
		HashMap originalState = getStateMap(elt, serializedStateList);
		String newName = (String) originalState.get("name") + ".copy";
		String copyBase = "" + newName;
		int counter = 0;
		//get a unique name
		while(!isUniqueName(newName))
			newName = copyBase + counter++;
		originalState.put("name", newName);

		if(elt instanceof GeoPoint){
			GeoPoint origPt = (GeoPoint) elt;
			Dependency dp = elt.getDependency();
			originalState.remove("dependency");

			if (dp instanceof NoDependency) {
				rv = new GeoPoint(new Point2D.Double(origPt.getLocation().x, origPt.getLocation().y), this);
			}
			else if (dp instanceof TwoPointDependency){
				GeoPoint point1 = (GeoPoint) copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName());
				GeoPoint point2 = (GeoPoint) copyMap.get(((GeoElement)dp.getDefiners().get(1)).getName());
				rv = new GeoPoint(point1, point2, this);
			}
			else if (dp instanceof ShapeCenterDependency) {
				GeoElement shape = copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName());
				rv = new GeoPoint(shape, this);
			}
			else if (dp instanceof IntersectionDependency){
				GeoElement defShape = copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName());
				rv = new GeoPoint(origPt.getLocation(), defShape, this);
			}
			else if (dp instanceof AtIntersectionDependency){
				//create well positioned intersection point
				ArrayList definers = dp.getDefiners();
				GeoLinear line = (GeoLinear) copyMap.get(((GeoElement)definers.get(0)).getName());
				if (definers.get(1) instanceof GeoLinear)
					rv = new GeoPoint(line, (GeoLinear)copyMap.get(((GeoElement)definers.get(1)).getName()), this);
				else if (definers.get(1) instanceof GeoCircle)
					rv = new GeoPoint(line, (GeoCircle)copyMap.get(((GeoElement)definers.get(1)).getName()), origPt.getLocation(), this);
				else if (definers.get(1) instanceof GeoArc)
					rv = new GeoPoint(line, (GeoArc)copyMap.get(((GeoElement)definers.get(1)).getName()), origPt.getLocation(), this);
			}
			else if (dp instanceof PointLinearAngleDependency){
				GeoElement other;
				if ((other = copyMap.get(((PointLinearAngleDependency)dp).getOther().getName())) == null)
					rv = new GeoPoint((GeoLinear)copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName()), this);
				else
					rv = new GeoPoint((GeoLinear)copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName()), (GeoPoint)other, ((PointLinearAngleDependency)dp).getAngle(), this);
			}
			else if (dp instanceof DirectedLinearAngleDependency){
				//rotated angle
				rv = new GeoPoint((GeoLinear)copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName()), ((DirectedLinearAngleDependency)dp).getAngle(), (GeoPoint)copyMap.get(((GeoElement)dp.getDefiners().get(1)).getName()), this);
			}
			else if (dp instanceof EndLinearDependency){
				//arrow heads
				GeoLinear parent = (GeoLinear) copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName()); 
				GeoPoint other = (GeoPoint) copyMap.get(((GeoElement)dp.getDefiners().get(1)).getName());
				rv = new GeoPoint(parent, other, this);
				if (parent instanceof GeoRay){
					((GeoRay)parent).setArrowHead((GeoPoint)rv);
				}
				else if (parent instanceof GeoLine){
					if (other == parent.getPoint1())
						((GeoLine)parent).setArrowHead1((GeoPoint)rv);
					else if (other == parent.getPoint2())
						((GeoLine)parent).setArrowHead2((GeoPoint)rv);
				}					
			}
		}
		else if (elt instanceof GeoLine) {
				//this requires that the defining points have already been copied
		
			GeoLine line = (GeoLine) elt;
			GeoPoint origPt1 = (GeoPoint)line.getPoint1();
			GeoPoint origPt2 = (GeoPoint)line.getPoint2();
			GeoPoint pt1 = (GeoPoint) copyMap.get(origPt1.getName());
			GeoPoint pt2 = (GeoPoint) copyMap.get(origPt2.getName());
			rv = new GeoLine(pt1, pt2, this);
			
		}
		else if (elt instanceof GeoSegment) {
			//this requires that the defining points have already been copied
		
			GeoSegment segment = (GeoSegment) elt;
			GeoPoint origPt1 = (GeoPoint)segment.getPoint1();
			GeoPoint origPt2 = (GeoPoint)segment.getPoint2();
			GeoPoint pt1 = (GeoPoint) copyMap.get(origPt1.getName());
			GeoPoint pt2 = (GeoPoint) copyMap.get(origPt2.getName());
			rv = new GeoSegment(pt1, pt2, this);
		}
		else if (elt instanceof GeoRay) {
			//this requires that the defining points have already been copied
		
			GeoRay ray = (GeoRay) elt;
			GeoPoint origPt1 = (GeoPoint)ray.getPoint1();
			GeoPoint origPt2 = (GeoPoint)ray.getPoint2();
			GeoPoint pt1 = (GeoPoint) copyMap.get(origPt1.getName());
			GeoPoint pt2 = (GeoPoint) copyMap.get(origPt2.getName());
			rv = new GeoRay(pt1, pt2, this);
		}
		else if (elt instanceof GeoCircle) {
			//again, this requires that the points have been copied first
			
			GeoCircle circle = (GeoCircle) elt;
			Dependency dp = circle.getDependency();

			if (dp instanceof TwoPointDependency){
				rv = new GeoCircle((GeoPoint)copyMap.get(circle.getCenter().getName()), (GeoPoint)copyMap.get(circle.getEdgePoint().getName()), this);
			}
			else if (dp instanceof ThreePointDependency){
				rv = new GeoCircle((GeoPoint)copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName()), (GeoPoint)copyMap.get(((GeoElement)dp.getDefiners().get(1)).getName()), (GeoPoint)copyMap.get(((GeoElement)dp.getDefiners().get(2)).getName()), this);
			}
		}
		else if (elt instanceof GeoArc) {		
			//again, this requires that the points have been copied first
				
			GeoArc arc = (GeoArc) elt;
			Dependency dp = arc.getDependency();
			
			if (dp instanceof TwoPointDependency){
				rv = new GeoArc((GeoPoint)copyMap.get(arc.getFirstEndpoint().getName()), (GeoPoint)copyMap.get(arc.getSecondEndpoint().getName()), this);
			}
			else if (dp instanceof ThreePointDependency){
				rv = new GeoArc((GeoPoint)copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName()), (GeoPoint)copyMap.get(((GeoElement)dp.getDefiners().get(1)).getName()), (GeoPoint)copyMap.get(((GeoElement)dp.getDefiners().get(2)).getName()), this);
			}
		}
		else if (elt instanceof GeoLabel){ //also GeoNameLabel
			GeoLabel lbl = (GeoLabel) elt;
			Dependency dp = lbl.getDependency();
			if (dp instanceof NoDependency)
				rv = new GeoLabel(lbl.getLocation(), lbl.getLabel(), this);
			else if (lbl instanceof GeoNameLabel)
				rv = new GeoNameLabel(copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName()), this);
			else if (dp instanceof AreaOfDependency)
				rv = new GeoLabel(copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName()), lbl.getLabel(), this);
		}
		else if (elt instanceof GeoHotspot){
			GeoHotspot ht = (GeoHotspot) elt;
			Dependency dp = ht.getDependency();
			if (dp instanceof NoDependency)
				rv = new GeoHotspot(ht.getLocation(), this);
			else if (dp instanceof AreaOfDependency)
				rv = new GeoHotspot(copyMap.get(((GeoElement)dp.getDefiners().get(0)).getName()), this);
		}
		else if (elt instanceof GeoMultipleParallelMarks) {
			GeoMultipleParallelMarks marks = (GeoMultipleParallelMarks) elt;
			@SuppressWarnings("rawtypes")
			ArrayList definers = marks.getDependency().getDefiners();
			@SuppressWarnings("rawtypes")
			ArrayList others = new ArrayList();
			for (GeoElement line : (ArrayList<GeoElement>) definers){
				others.add((GeoLinear) copyMap.get(line.getName()));
			}
			rv = new GeoMultipleParallelMarks(others, this);
		}
		else if (elt instanceof GeoPolygon){
			if (elt instanceof GeoRegularPolygon) {
				@SuppressWarnings("rawtypes")
				ArrayList newStates = new ArrayList();
				@SuppressWarnings("rawtypes")
				ArrayList newVertices = new ArrayList();
				RegularPolygonDependency dp = (RegularPolygonDependency)elt.getDependency();
				ArrayList<GeoPoint> verticesOld = dp.getPoints();
				for (GeoPoint originalVertex : verticesOld) {
					HashMap newState = getStateMap(originalVertex, serializedStateList);
					String newvName = (String) newState.get("name") + ".copy";
					String newvBase = "" + newvName;
					int vCounter = 0;
					//get a unique name
					while (!isUniqueName(newvName))
						newvName = newvBase + vCounter++;
					newState.put("name", newvName);
					GeoPoint newVertex = new GeoPoint(originalVertex.getLocation(), this);
					newState.put("element", newVertex);
					undoList.applyStateMap(newState);
					newStates.add(newState);
					newVertices.add(newVertex);
					copyMap.put(originalVertex.getName(), newVertex);
				}
				rv = new GeoRegularPolygon(newVertices, this);
			}
			else { //GeoPolygon
				PolygonDependency pd = (PolygonDependency)((GeoPolygon)elt).getDependency();
				ArrayList<GeoPoint> points = pd.getPoints();
				ArrayList<GeoPoint> newPoints = new ArrayList<GeoPoint>();
				for (GeoPoint gp : points){
					newPoints.add((GeoPoint) copyMap.get(gp.getName()));
				}
				rv = new GeoPolygon(newPoints, this);
			}
		}
		else if (elt instanceof GeoAngle){
			GeoAngle angle = (GeoAngle) elt;
			Dependency dep = angle.getDependency();
			@SuppressWarnings("rawtypes")
			ArrayList definers = angle.getDependency().getDefiners();
			
			if (dep instanceof ThreePointDependency){
				rv = new GeoAngle((GeoPoint)copyMap.get(((GeoElement)definers.get(0)).getName()), (GeoPoint)copyMap.get(((GeoElement)definers.get(1)).getName()), (GeoPoint)copyMap.get(((GeoElement)definers.get(2)).getName()), this);
			}
			else if (angle instanceof GeoPerpendicularAngle){
				rv = new GeoPerpendicularAngle((GeoLinear)copyMap.get(((GeoElement)definers.get(0)).getName()), (GeoLinear)copyMap.get(((GeoElement)definers.get(1)).getName()), new GeoPoint(0.0,0.0), new GeoPoint(0.0,1.0), this);
				((AtIntersectionDependency)rv.getDependency()).setOffsets(((AtIntersectionDependency)elt.getDependency()).getOffsets());
			}
			else if (dep instanceof AtIntersectionDependency){
				//two linears
				rv = new GeoAngle((GeoLinear)copyMap.get(((GeoElement)definers.get(0)).getName()), (GeoLinear)copyMap.get(((GeoElement)definers.get(1)).getName()), new GeoPoint(0.0,0.0), new GeoPoint(0.0,1.0), this);
				((AtIntersectionDependency)rv.getDependency()).setOffsets(((AtIntersectionDependency)elt.getDependency()).getOffsets());
			}
		}
		
		originalState.put("element", rv);
		undoList.applyStateMap(originalState);
		copyMap.put(elt.getName(), rv);
		return rv;
	}
	
	private HashMap getStateMap(GeoElement originalElement, ArrayList<HashMap> serializedStateList){
		for (HashMap hm : serializedStateList){
			if (hm.get("element") == originalElement)
				return hm; //one match suffices
		}
		return null;
	}
	
	public void deselectAll()
	{
		selected = new ArrayList();
		if (editorMode == 1)
			deleteTempElements();
	}
	
	private boolean inTutor;
	
	public boolean isInTutor() {
		return inTutor;
	}

	public void haltSelection() {
		deselectAll();

	}

	public void restartSelection() {
		haltSelection = false;
	}
	
	public boolean isSelectionHalted() {
		return haltSelection;
	}
	
	public void deselect(GeoElement elt)
	{
		selectionQueue = new ArrayList();
		selected.remove(elt);
	}

	
	//NOTE: ZOrder information won't be preserved
	public void readdElement(GeoElement elt)
	{
		elements.add(elt);
		addMouseListener(elt);
		addMouseMotionListener(elt);
		addChild(elt);
	}
	public void removeElement(GeoElement elt)
	{
		selected.remove(elt);
		elements.remove(elt);
		removeMouseListener(elt);
		removeMouseMotionListener(elt);
		removeChild(elt);
	}
	
	public void readdDependencies(GeoElement elt, ArrayList dependents, ArrayList translantes)
	{
		Dependency dependency = elt.reliesOn;
		
		@SuppressWarnings("rawtypes")
		ListIterator iter = dependents.listIterator();
		while (iter.hasNext())
			((GeoElement)iter.next()).defines.add(dependency);

		iter = translantes.listIterator();
		while (iter.hasNext())
			((GeoElement)iter.next()).translates.add(dependency);
	}
	
	public void removeDependencies(GeoElement elt, ArrayList dependents, ArrayList translantes)
	{
		ListIterator iter = elements.listIterator();
		while (iter.hasNext())
		{
			GeoElement curElt = (GeoElement)iter.next();
			if (curElt.defines.remove(elt.reliesOn))
				dependents.add(curElt);
			
			if (curElt.translates.remove(elt.reliesOn))
				translantes.add(curElt);
		}
	}
	
	public void deleteSelected()
	{
		ArrayList selCopy = new ArrayList();
		selCopy.addAll(selected);
		delete(selCopy);
	}
	
	private void deleteTempElements()
	{
		ArrayList<GeoElement> tmpTemp = new ArrayList<GeoElement>();
		if (tempElements != null) {
			for (GeoElement gelt : tempElements){
				if (gelt.isSubelement() && !gelt.getHighlighted())
					tmpTemp.add(gelt);
				else
					selected.remove(gelt);
			}
		}
		delete(tmpTemp);
		tempElements = new ArrayList<GeoElement>();
	}
	
	@SuppressWarnings("unchecked")
	public void delete(ArrayList elts) {
		ArrayList changed = new ArrayList();
		
		while (elts.size() > 0)
		{
			GeoElement deleted = (GeoElement)elts.remove(0);
			if (!isElement(deleted))
				continue; //It may have been removed by a previous loop
			
			if (editorMode == 2 && !polygonAdditionMode){ //send deletion to the tutor in tutor cases
				sendDeleteToTutor(deleted);
			}
			
			removeElement(deleted);
			
			if (deleted instanceof GeoLinear) {
				GeoLinear linear = (GeoLinear)deleted;
			
				if (linear.getPoint1().getDependency().getClass() == PointLinearAngleDependency.class
						&& linear.getPoint2().getDependency() instanceof PointLinearAngleDependency
						&& ((PointLinearAngleDependency)linear.getPoint2().getDependency()).getOther() == linear.getPoint1()
						&& linear.getPoint2().defines.get(0) == deleted.getDependency()) {
					//if the linear is parallel/perpendicular to another linear, free those points
					GeoLinear linearA = (GeoLinear)deleted;
					GeoElement other = (GeoElement) linearA.getPoint1().getDependency().getDefiners().get(0);
					other.removeFromTranslantes(linearA.getPoint1().getDependency());
					other.removeFromTranslantes(linearA.getPoint2().getDependency());
					linearA.getPoint1().setDependency(new NoDependency(linearA.getPoint1().getLocation(), linearA.getPoint1()));
					linearA.getPoint2().setDependency(new NoDependency(linearA.getPoint2().getLocation(), linearA.getPoint2()));
				}
				else if (((GeoLinear)deleted).getPoint2().getDependency().getClass() == DirectedLinearAngleDependency.class
						&& linear.getPoint2().defines.get(0) == deleted.getDependency()) {
					GeoLinear linearA = (GeoLinear) deleted;
					linearA.getPoint2().setFreedom(true);	
					((GeoElement)linearA.getPoint2().getDependency().getDefiners().get(0)).removeFromTranslantes(linearA.getPoint2().getDependency());
					linearA.getPoint2().setDependency(new NoDependency(linearA.getPoint2().getLocation(), linearA.getPoint2()));
				}
			}
			else if (deleted instanceof GeoPoint) {
				autoIntersectionPoints.remove(deleted);
				for (GeoElement elt : pointsOnMap.keySet()) {
					if (pointsOnMap.get(elt) != null) {
						pointsOnMap.get(elt).remove(deleted);
					}
				}
			}
			
			ArrayList dependents = new ArrayList();
			ArrayList translantes = new ArrayList();
			removeDependencies(deleted, dependents, translantes);
			
			ListIterator iter = deleted.defines.listIterator();
			while (iter.hasNext())
				elts.add(((Dependency)iter.next()).dependent);
				
			iter = deleted.translates.listIterator();
			while (iter.hasNext())
				elts.add(((Dependency)iter.next()).dependent);

			
			changed.add(deleted);
			changed.add(dependents);
			changed.add(translantes);
		}
		if (!this.polygonAdditionMode && !autoIntersectingPoints)
			undoList.addUndoState(elements, changed);
		
		repaint();
	}
	
	private void sendDeleteToTutor(GeoElement todel){
		MessageObject deletionObject = new MessageObject(todel.getMessagingAddress(), MessageVerb.NOTEDELETE_V);
		deletionObject.setValue(todel.getName());
		SendMessage.sendMessageToTutor(deletionObject);
	}
	
	//Deletes the element without recording an undo state
	public void absoluteDelete(GeoElement elt) {
		removeElement(elt);
		removeDependencies(elt, new ArrayList(), new ArrayList());
	}
	
	public void setSaved(boolean isSaved)
	{
		saved = isSaved;
	}
	
	//Detaches transient components before saving and hands them back;
	//finishSave restores them afterwards in the same order.
	public ArrayList prepareToSave()
	{
		if (getPreferredSize().equals(new Dimension(0,0)))
		{
			Rectangle2D.Double containment = calcContainmentRectangle(elements);
			setPreferredSize(new Dimension((int)Math.round(Math.max(containment.width, containment.width + containment.x) + cropSize), (int)Math.round(Math.max(containment.height, containment.height + containment.y) + cropSize)));
		}
		ArrayList buffer = new ArrayList();
		buffer.add(buf);
		buffer.add(normBG);
		buffer.add(gridBG);
		buffer.add(parentPad);
		buffer.add(toolbar);
		buffer.add(selected);
		buffer.add(parent);
		buffer.add(highQuality);
		buffer.add(undoList);
		buffer.add(nextSelected);
		buffer.add(selectionQueue);
		buffer.add(colorChooser);
		buffer.add(justSelected);
		buffer.add(lastSelected);
		buffer.add(doubleClickTimer);
		buffer.add(selectionListeners);
		
		buf = null;
		normBG = null;
		gridBG = null;
		parentPad = null;
		toolbar = null;
		selected = null;
		parent = null;
		highQuality = null;
		undoList = null;
		nextSelected = null;
		selectionQueue = null;
		colorChooser = null;
		justSelected = null;
		doubleClickTimer = null;
		selectionListeners = null;
		//Unload all hotspots' images
		@SuppressWarnings("rawtypes")
		ListIterator iter = elements.listIterator();
		while (iter.hasNext())
		{
			GeoElement curEl = (GeoElement)iter.next();
			if (curEl.getType().equals("geo_hotspot"))
				((GeoHotspot)curEl).setImageNull();
		}
		saved = true;
		return buffer;
	}
	
	public void finishSave(ArrayList buffer)
	{
		buf = (VolatileImage)buffer.remove(0);
		normBG = (Image)buffer.remove(0);
		gridBG = (Image)buffer.remove(0);
		parentPad = (GeometryPad)buffer.remove(0);
		toolbar = (GeoToolbar)buffer.remove(0);
		selected = (ArrayList)buffer.remove(0);
		parent = (MessagingNode)buffer.remove(0);
		highQuality = (RenderingHints)buffer.remove(0);
		undoList = (UndoList)buffer.remove(0);
		nextSelected = (ArrayList)buffer.remove(0);
		selectionQueue = (ArrayList)buffer.remove(0);
		colorChooser = (GeoColorChooser)buffer.remove(0);
		justSelected = (GeoElement)buffer.remove(0);
		lastSelected = (ArrayList) buffer.remove(0); 
		doubleClickTimer = (Timer)buffer.remove(0);
		selectionListeners = (ArrayList)buffer.remove(0);
		
		@SuppressWarnings("rawtypes")
		ListIterator iter = elements.listIterator();
		while (iter.hasNext())
		{
			GeoElement curEl = (GeoElement)iter.next();
			if (curEl.getType().equals("geo_hotspot"))
				((GeoHotspot)curEl).loadImage();
		}
	}
}
