package cl.ui.tools.tutorable.geometrypad;

import cl.communication.AddressableNode;
import cl.ui.tools.tutorable.TutorableTool;
import cl.utilities.StringMap;
import java.awt.RenderingHints;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import javax.swing.JPanel;

public class GeoDiagram extends JPanel
	implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool
{
	// Private Member Variables--------------------------------------------------

	private GeoToolbar toolbar;

	//the array list of geometric elements
	private ArrayList elements;
	private Semaphore paintingSemaphore = new Semaphore(1,true);
	//timer for double clicks
	private Timer doubleClickTimer;
	private RenderingHints highQuality;

	private boolean saved;
	private boolean tutorWindowMode;
	private boolean pointLabelMode;
    private boolean polygonAdditionMode;
    private ArrayList<GeoPoint> autoIntersectionPoints;
    private HashMap<GeoElement,ArrayList<GeoPoint>> pointsOnMap;
	private GeometryPad parentPad;
	private UndoList undoList;
    private boolean showHelpMessages;

    private ArrayList<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();
	//Public Member Variables---------------------------------------------------

    /**
     * The list of geometric elements currently selected.
     */
	public ArrayList selected;

	/**
	 * The list of geometric elements selected previously.
	 */
	private ArrayList lastSelected;

	/**
	 * The queue of geometric elements waiting to be selected.
	 */
	public ArrayList selectionQueue;

	/**
	 * The list of geometric elements that will be selected next.
	 */
	public ArrayList nextSelected;

	/**
	 * The name of the geometric element list.
	 */
	public String name = "GeoDiagram";

    /**
     * Modes: 	0-EDITOR_INACTIVE
     * 			1-EDITOR_ACTIVE
     * 			2-EDITOR_LIMITED_ACTIVE (i.e. highlighting)
     * 			3-EDITOR_BACKGROUND
     * 			4-EDITOR_TUTOR
	 */
	public int editorMode = 0;

    public int selectionMode = 10;

	//Location of the diagram: tutor or CTAT
    private boolean inTutor;
	private boolean inCTAT;



	public GeoColorChooser colorChooser;

	//loaders---------------------------------------------

	/** Re-initializes the runtime state of the <code>GeoDiagram</code>
	 * for the given pad.
	 *
	 * @param	parentPad	The new GeometryPad which holds the
	 * <code>GeoDiagram</code>.
	 * @param	justInTutor	Whether the diagram is shown in the tutor.
	 * @param	bgImagePath	The image file location for the background image.
	 * @param	initMode	Whether the diagram starts in highlighting mode
	 * when shown in the tutor.
	 */
	public void reLoad(GeometryPad parentPad, boolean justInTutor, String bgImagePath, boolean initMode){
		inTutor = justInTutor;
		if(inTutor&& initMode){
			editorMode = 2; // EDITOR_LIMITED_ACTIVE
		} else if(inTutor) 
			editorMode = 4; // EDITOR_TUTOR
		else
			editorMode = 3; // EDITOR_BACKGROUND
		this.parentPad = parentPad;
		name = "GeoDiagram";
		toolbar = this.parentPad.getToolbar();
		selected = new ArrayList();
		lastSelected = new ArrayList();
		nextSelected = new ArrayList();
		selectionQueue = new ArrayList();
		colorChooser = new GeoColorChooser(this.parentPad);
		saved = true;
		//---------------------------------------------------------------------

		//"un-transient" the images for EDITOR_BACKGROUND
		ListIterator i = elements.listIterator();
		while( i.hasNext() && editorMode == 3 )
		{
			GeoElement e =(GeoElement)i.next();
			if( e.getType().equals("geo_hotspot") ){
				((GeoHotspot)e).loadImage();
			}
		}
		//set the rendering hints
		highQuality = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		highQuality.put(
			RenderingHints.KEY_RENDERING,
			RenderingHints.VALUE_RENDER_QUALITY);


		if(editorMode == 3) updateBackgroundImage();

		undoList = new UndoList(elements,this);
		tutorWindowMode = true;

		if(editorMode != 3) setDiagramBackground(bgImagePath);

		this.parentPad.setPointLabelMode(pointLabelMode);
		repaint();
	}

	/** Re-initializes the runtime state of the <code>GeoDiagram</code>
	 * for the given pad.
	 *
	 * @param	parentPad	The new GeometryPad which holds the
	 * <code>GeoDiagram</code>.
	 * @param	justInTutor	Whether the diagram is shown in the tutor.
	 * @param	bgImagePath	The image file location for the background image.
	 * @param	initMode	The editing mode passed to the tool properties.
	 */
	public void reLoad(GeometryPad parentPad, boolean justInTutor, String bgImagePath, String initMode){
		ArrayList keys = new ArrayList();
		ArrayList values = new ArrayList();
		keys.add("editing_mode");
		values.add(initMode);
		setToolProperties(new StringMap(keys, values));
		selectionMode = 10;
		inTutor = justInTutor;
		this.parentPad = parentPad;
		name = "GeoDiagram";
		toolbar = this.parentPad.getToolbar();
		selected = new ArrayList();
		lastSelected = new ArrayList();
		nextSelected = new ArrayList();
		selectionQueue = new ArrayList();
		colorChooser = new GeoColorChooser(this.parentPad);
		saved = true;
		doubleClickTimer = new Timer();
		//---------------------------------------------------------------------

		//"un-transient" the images for EDITOR_BACKGROUND, otherwise hide hint areas
		ListIterator i = elements.listIterator();
		while( i.hasNext() ){
			if(editorMode == 3){
				GeoElement e =(GeoElement)i.next();
				if( e.getType().equals("geo_hotspot") ){
					((GeoHotspot)e).loadImage();
				}
			}else{
				GeoElement e =(GeoElement)i.next();
				if(e.getType().equals("geo_hintarea")) e.visible = false;
				e.setStudentHighlighted(false);
			}
		}
		//set the rendering hints
		highQuality = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		highQuality.put(
			RenderingHints.KEY_RENDERING,
			RenderingHints.VALUE_RENDER_QUALITY);


		if(editorMode == 3) updateBackgroundImage();

		undoList = new UndoList(elements,this);
		tutorWindowMode = true;

		if(editorMode != 3) setDiagramBackground(bgImagePath);

		if(editorMode == 1) addAllSubelements();
		paintingSemaphore = new Semaphore(1,true);

		if(inTutor) {
			this.parentPad.setPointLabelMode(false);
			pointLabelMode = false;
		}else{
			this.parentPad.setPointLabelMode(pointLabelMode);
		}
		repaint();
	}
	/** Re-initializes the runtime state of the <code>GeoDiagram</code>
	 * for the given pad.
	 *
	 * @param	parentPad	The new GeometryPad which holds the
	 * <code>GeoDiagram</code>.
	 * @param	location	changed into two members: <code>inTutor</code> and <code>inCTAT</code>
	 * @param	bgImagePath	The image file location for the background image.
	 * @param	initMode	The editing mode passed to the tool properties.
	 */
	public void reLoad(GeometryPad parentPad, String location, String bgImagePath, String initMode){
        // set the editing mode from initMode
		ArrayList keys = new ArrayList();
		ArrayList values = new ArrayList();
		keys.add("editing_mode");
		values.add(initMode);
		setToolProperties(new StringMap(keys, values));

        // Make sure we use a reasonable selectionMode setting
        selectionMode = 10;
        
        if (location.equalsIgnoreCase("location_tutor")) {
        	inTutor = true;
        	inCTAT = false;
        } else if (location.equalsIgnoreCase("location_ctat")){
        	inTutor = false;
        	inCTAT = true;
        } else {
        	inTutor = false;
        	inCTAT = false;
        }
		
		//---------------------------------------------------------------------
		this.parentPad = parentPad;
		name = "GeoDiagram";
		toolbar = this.parentPad.getToolbar();
		selected = new ArrayList();
		lastSelected = new ArrayList();
		nextSelected = new ArrayList();
		selectionQueue = new ArrayList();
		colorChooser = new GeoColorChooser(this.parentPad);
		saved = true;
		doubleClickTimer = new Timer();
		//---------------------------------------------------------------------
		if(autoIntersectionPoints==null) autoIntersectionPoints = new ArrayList<GeoPoint>();
		if(pointsOnMap==null) pointsOnMap = new HashMap<GeoElement,ArrayList<GeoPoint>>();

		//"un-transient" the images for EDITOR_BACKGROUND, otherwise hide hint areas
		ListIterator i = elements.listIterator();
		while( i.hasNext() ){
			if(editorMode == 3){
				GeoElement e =(GeoElement)i.next();
				if( e.getType().equals("geo_hotspot") ){
					((GeoHotspot)e).loadImage();
				}
			}else{
				GeoElement e =(GeoElement)i.next();
				if(e.getType().equals("geo_hintarea")) e.visible = false;
				e.setStudentHighlighted(false);
			}
		}
		//set the rendering hints
		highQuality = new RenderingHints(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		highQuality.put(
			RenderingHints.KEY_RENDERING,
			RenderingHints.VALUE_RENDER_QUALITY);

		if(editorMode == 3) updateBackgroundImage();
		undoList = new UndoList(elements,this);
		selectionListeners = new ArrayList<SelectionListener>();
		if(autoIntersectionPoints==null) autoIntersectionPoints = new ArrayList<GeoPoint>();
		if(pointsOnMap==null) pointsOnMap = new HashMap<GeoElement,ArrayList<GeoPoint>>();

		tutorWindowMode = true;
		if(editorMode != 3) setDiagramBackground(bgImagePath);

		if(initMode.equalsIgnoreCase("false")||initMode.equalsIgnoreCase("selecting"))
			addAllSubelements();
		paintingSemaphore = new Semaphore(1,true);

		if(inTutor||inCTAT) {
			this.parentPad.setPointLabelMode(false);
			pointLabelMode = false;
		}else{
			this.parentPad.setPointLabelMode(pointLabelMode);
		}
		repaint();
	}
	public void editToHighlightMode(){
		this.deselectAll();
		Utilities.autoNameElements(elements,parentPad);
		
		ArrayList keys = new ArrayList();
		ArrayList values = new ArrayList();
		keys.add("editing_mode");
		values.add("selecting");
		setToolProperties(new StringMap(keys, values));
		
		addAllSubelements();
	}
	public void highlightToEditMode(){
		this.deselectAll();
		this.unHighlightStudentSelectedElements();
		
		deleteAllSubelements();
		
		ArrayList keys = new ArrayList();
		ArrayList values = new ArrayList();
		keys.add("editing_mode");
		values.add("limited_editing");
		setToolProperties(new StringMap(keys, values));

		fireSelectionEvent(null);
	}
	/**
	 * All elements which are marked as the subelements are to be deleted.
	 */
	private void deleteAllSubelements(){
		ArrayList toBeDeleted = new ArrayList();
		ListIterator i=elements.listIterator();
		while(i.hasNext()){
			GeoElement tempel=(GeoElement)i.next();
			if(tempel.isSubelement()) toBeDeleted.add(tempel);
		}
		this.delete(toBeDeleted);
	}
	/**
	 * Creates (or reuses hidden) segments and arcs between every pair of valid
	 * points on each visible line, circle and arc, so they can be selected by students.
	 */
	private void addAllSubelements(){
		ArrayList newGeoElements = new ArrayList();
		ListIterator i=elements.listIterator();
		while(i.hasNext()){
			GeoElement tempel=(GeoElement)i.next(); //get each element
			if(!tempel.getInvisibility()&&!tempel.isSubelement()){
				if(tempel instanceof GeoLinear){
					GeoLinear tempLinear = (GeoLinear)tempel;
					ArrayList validpoint = Utilities.getAllValidNonInvisiblePoints(tempLinear);
					ArrayList headptList = new ArrayList();
					headptList.addAll(validpoint);
					Iterator m=validpoint.iterator();
					while(m.hasNext()){
						GeoPoint headpt = (GeoPoint)m.next();
						headptList.remove(headpt);
						Iterator n=headptList.iterator();
						while(n.hasNext()){
							GeoPoint tailpt = (GeoPoint)n.next();
							ListIterator k=elements.listIterator();
							boolean isExisting = false;
							while(k.hasNext()){
								GeoElement tempseg=(GeoElement)k.next();
								if(tempseg instanceof GeoSegment){
									ArrayList subelementPoints=tempseg.getDependency().getDefiners();
									if(subelementPoints.contains(headpt)&&subelementPoints.contains(tailpt)){
										if(tempseg.getInvisibility()){
											tempseg.setInvisibility(false);
											tempseg.isSubelement=true;
											tempseg.superElement=tempel;
											//further property inheritance
											tempseg.setColor(((GeoElement)tempLinear).getColor());
											tempseg.setThickness(((GeoElement)tempLinear).getThickness());
											((GeoSegment) tempseg).setDashed(tempLinear.isDashed());
										}else{
											tempseg.superElement = tempseg;
										}
										tempseg.setCanBeStudentSelected(true);
										isExisting=true;
										break;
									}
								}
							}
							if(!isExisting) newGeoElements.add(new GeoSegment(headpt,tailpt,this,tempLinear));
						}
					}
				}else if (tempel instanceof GeoCircle){
					GeoCircle tempCircle = (GeoCircle)tempel;
					ArrayList validpoint = Utilities.getAllValidNonInvisiblePoints(tempCircle);
					ArrayList headptList = new ArrayList();
					headptList.addAll(validpoint);
					Iterator m=validpoint.iterator();
					while(m.hasNext()){
						GeoPoint headpt = (GeoPoint)m.next();
						headptList.remove(headpt);
						Iterator n=headptList.iterator();
						while(n.hasNext()){
							GeoPoint tailpt = (GeoPoint)n.next();
							ListIterator k=elements.listIterator();
							boolean isExisting = false;
							while(k.hasNext()){
								GeoElement temparc=(GeoElement)k.next();
								if(temparc instanceof GeoArc){
									if(((GeoArc) temparc).getFirstEndpoint()==headpt &&((GeoArc) temparc).getSecondEndpoint()==tailpt
											&&Math.abs(Utilities.calcAngleFrom(headpt,tailpt,((GeoArc) temparc).getCenter())-
											Utilities.calcAngleFrom(headpt,tailpt,tempCircle.getCenter()))<2){
										if(temparc.getInvisibility()){
											temparc.setInvisibility(false);
											temparc.isSubelement=true;
											temparc.superElement=tempel;
											//further property inheritance
											temparc.setColor(tempCircle.getColor());
											temparc.setThickness(tempCircle.getThickness());
											((GeoArc) temparc).setDashed(tempCircle.isDashed());
										}else{
											temparc.superElement = temparc;
										}
										temparc.setCanBeStudentSelected(true);
										isExisting=true;
										break;
									}
								}
							}
							if(!isExisting) newGeoElements.add(new GeoArc(headpt,tailpt,this,tempCircle));

							//arc 2
							boolean isExisting2 = false;
							Iterator t=elements.iterator();
							while(t.hasNext()){
								GeoElement temparc=(GeoElement)t.next();
								if(temparc instanceof GeoArc){
									if(((GeoArc) temparc).getFirstEndpoint()==tailpt &&((GeoArc) temparc).getSecondEndpoint()==headpt
											&&Math.abs(Utilities.calcAngleFrom(tailpt,headpt,((GeoArc) temparc).getCenter())-
											Utilities.calcAngleFrom(tailpt,headpt,tempCircle.getCenter()))<2){
										if(temparc.getInvisibility()){
											temparc.setInvisibility(false);
											temparc.isSubelement=true;
											temparc.superElement=tempel;
											//further property inheritance
											temparc.setColor(tempCircle.getColor());
											temparc.setThickness(tempCircle.getThickness());
											((GeoArc) temparc).setDashed(tempCircle.isDashed());
										}else{
											temparc.superElement = temparc;
										}
										temparc.setCanBeStudentSelected(true);
										isExisting2=true;
										break;
									}
								}
							}
							if(!isExisting2) newGeoElements.add(new GeoArc(tailpt,headpt,this,tempCircle));
						}
					}
					tempCircle.setCanBeStudentSelected(true);
					tempCircle.superElement = tempCircle;
				}else if (tempel instanceof GeoArc){
					GeoArc tempArc = (GeoArc)tempel;
					ArrayList validpoint = Utilities.getAllValidNonInvisiblePoints(tempArc);
					ArrayList headptList = new ArrayList();
					headptList.addAll(validpoint);
					GeoPoint arcHead = ((ArcDependency)tempArc.getDependency()).getFirstEndpoint();
					GeoPoint arcTail = ((ArcDependency)tempArc.getDependency()).getSecondEndpoint();
					GeoPoint arcCenter = tempArc.getCenter();
					double arcHeadAng = arcCenter.angleFrom(arcHead);
					double arcTailAng = arcCenter.angleFrom(arcTail);
					if(arcHeadAng<arcTailAng) arcHeadAng+=Math.PI*2;
					Iterator m=validpoint.iterator();
					while(m.hasNext()){
						GeoPoint headpt = (GeoPoint)m.next();
						headptList.remove(headpt);
						Iterator n=headptList.iterator();
						while(n.hasNext()){
							GeoPoint tailpt = (GeoPoint)n.next();
							if(headpt!=arcHead&&tailpt!=arcTail){
								if(headpt!=arcTail&&tailpt!=arcHead){
									//pick the direction whose arc lies inside the parent arc
									double adaptedHead = arcCenter.angleFrom(headpt);
									double adaptedTail = arcCenter.angleFrom(tailpt);
									if(!((adaptedHead>arcTailAng)&&(adaptedHead<arcHeadAng))) {
										adaptedHead+=Math.PI*2;
									}
									if(!((adaptedTail>arcTailAng)&&(adaptedTail<arcHeadAng))){
										adaptedTail+=Math.PI*2;
									}
									if (adaptedHead>adaptedTail){//arc
										ListIterator k=elements.listIterator();
										boolean isExisting = false;
										while(k.hasNext()){
											GeoElement temparc=(GeoElement)k.next();
											if(temparc instanceof GeoArc){
												if(((GeoArc) temparc).getFirstEndpoint()==headpt &&((GeoArc) temparc).getSecondEndpoint()==tailpt
														&&Math.abs(Utilities.calcAngleFrom(headpt,tailpt,((GeoArc) temparc).getCenter())-
														Utilities.calcAngleFrom(headpt,tailpt,tempArc.getCenter()))<2){
													if(temparc.getInvisibility()){
														temparc.setInvisibility(false);
														temparc.isSubelement=true;
														temparc.superElement=tempel;
														//further property inheritance
														temparc.setColor(tempArc.getColor());
														temparc.setThickness(tempArc.getThickness());
														((GeoArc) temparc).setDashed(tempArc.isDashed());
													}else{
														temparc.superElement = tempArc;
													}
		
													temparc.setCanBeStudentSelected(true);
													isExisting=true;
													break;
												}
											}
										}
										if(!isExisting) newGeoElements.add(new GeoArc(headpt,tailpt,this,tempArc));
									} else {
										//arc 2
										boolean isExisting2 = false;
										Iterator t=elements.iterator();
										while(t.hasNext()){
											GeoElement temparc=(GeoElement)t.next();
											if(temparc instanceof GeoArc){
												if(((GeoArc) temparc).getFirstEndpoint()==tailpt &&((GeoArc) temparc).getSecondEndpoint()==headpt
														&&Math.abs(Utilities.calcAngleFrom(tailpt,headpt,((GeoArc) temparc).getCenter())-
														Utilities.calcAngleFrom(tailpt,headpt,tempArc.getCenter()))<2){
													if(temparc.getInvisibility()){
														temparc.setInvisibility(false);
														temparc.isSubelement=true;
														temparc.superElement=tempel;
														//further property inheritance
														temparc.setColor(tempArc.getColor());
														temparc.setThickness(tempArc.getThickness());
														((GeoArc) temparc).setDashed(tempArc.isDashed());
													}else{
														temparc.superElement = tempArc;
													}
													temparc.setCanBeStudentSelected(true);
													isExisting2=true;
													break;
												}
											}
										}
										if(!isExisting2) newGeoElements.add(new GeoArc(tailpt,headpt,this,tempArc));
									}
								} else {
									//tail to head
									boolean isExisting2 = false;
									Iterator t=elements.iterator();
									while(t.hasNext()){
										GeoElement temparc=(GeoElement)t.next();
										if(temparc instanceof GeoArc){
											if(((GeoArc) temparc).getFirstEndpoint()==tailpt &&((GeoArc) temparc).getSecondEndpoint()==headpt
													&&Math.abs(Utilities.calcAngleFrom(tailpt,headpt,((GeoArc) temparc).getCenter())-
													Utilities.calcAngleFrom(tailpt,headpt,tempArc.getCenter()))<2){
												if(temparc.getInvisibility()){
													temparc.setInvisibility(false);
													temparc.isSubelement=true;
													temparc.superElement=tempel;
													//further property inheritance
													temparc.setColor(tempArc.getColor());
													temparc.setThickness(tempArc.getThickness());
													((GeoArc) temparc).setDashed(tempArc.isDashed());
												}else{
													temparc.superElement = tempArc;
												}
												temparc.setCanBeStudentSelected(true);
												isExisting2=true;
												break;
											}
										}
									}
									if(!isExisting2) newGeoElements.add(new GeoArc(tailpt,headpt,this,tempArc));
								}
							} else {
								//head to tail
								ListIterator k=elements.listIterator();
								boolean isExisting = false;
								while(k.hasNext()){
									GeoElement temparc=(GeoElement)k.next();
									if(temparc instanceof GeoArc){
										if(((GeoArc) temparc).getFirstEndpoint()==headpt &&((GeoArc) temparc).getSecondEndpoint()==tailpt
												&&Math.abs(Utilities.calcAngleFrom(headpt,tailpt,((GeoArc) temparc).getCenter())-
												Utilities.calcAngleFrom(headpt,tailpt,tempArc.getCenter()))<2){
											if(temparc.getInvisibility()){
												temparc.setInvisibility(false);
												temparc.isSubelement=true;
												temparc.superElement=tempel;
												//further property inheritance
												temparc.setColor(tempArc.getColor());
												temparc.setThickness(tempArc.getThickness());
												((GeoArc) temparc).setDashed(tempArc.isDashed());
											}else{
												temparc.superElement = tempArc;
											}
											temparc.setCanBeStudentSelected(true);
											isExisting=true;
											break;
										}
									}
								}
								if(!isExisting) newGeoElements.add(new GeoArc(headpt,tailpt,this,tempArc));
							}
							
						}
					}
				}else if(tempel instanceof GeoAngle){
					tempel.canBeStudentSelected = true;
				}
			}
		}
		Utilities.autoNameElements(newGeoElements,parentPad);
		this.elements.addAll(newGeoElements);
	}
	
	public void toggleHelpMessages() {
		showHelpMessages = !showHelpMessages;
	}
	public void togglePointLabel(){
		pointLabelMode = !pointLabelMode;
	}
	public boolean getPointLabelMode(){
		return pointLabelMode;
	}
	public boolean getPolygonAdditionMode(){
		return polygonAdditionMode;
	}
}
