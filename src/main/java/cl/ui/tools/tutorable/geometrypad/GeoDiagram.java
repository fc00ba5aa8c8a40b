package cl.ui.tools.tutorable.geometrypad;
import cl.communication.AddressableNode;
import cl.communication.MessagingNode;
import cl.communication.MessagingNodeChildren;
import cl.ui.tools.tutorable.TutorableTool;
import cl.utilities.StringMap;
import java.awt.Color;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.VolatileImage;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import javax.swing.JPanel;

/**
 * A geometry diagram.
 */
@SuppressWarnings("serial")
public class GeoDiagram extends JPanel implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool {
    private GeoToolbar toolbar;
    private ArrayList elements;
    private VolatileImage buf;
    private Image normBG;
    private Image gridBG;
    private Image tutorFG = null;
    private boolean repaintFG = false;
    private Semaphore paintingSemaphore = new Semaphore(1, true);
    private String bgImagePath;
    private float bgOpacity;
    private boolean bgVisible;
    private boolean waitingForSecondClick = false;
    private Timer doubleClickTimer;
    private final static long DOUBLE_CLICK_SPEED = 250;
    private Image fgImage;
    private Image fg;
    private float fgOpacity;
    private float diagramOpacity;
    private static final Color BGCOLOR = Color.white;
    private RenderingHints highQuality;
    public GeoElement justSelected;
    private boolean multipleSelectionMode;
    private boolean moved;
    private boolean diagramMoving = false;
    private boolean saved;
    private boolean gridMoveMode;
    private boolean gridHeld;
    private boolean verticalAlignMode;
    private boolean horizontalAlignMode;
    private boolean tutorWindowMode;
    private boolean pointLabelMode;
    private Point2D.Double lastClicked;
    private Point2D.Double lastDragged;
    private boolean boxSelectionMode;
    private boolean polygonAdditionMode;
    private ArrayList<GeoPoint> polygonPoints;
    private ArrayList<GeoElement> tempElements;
    private ArrayList<GeoPoint> autoIntersectionPoints;
    private boolean autoIntersectingPoints = false;
    private boolean autoIntersectingPointsMode = false;
    private HashMap<GeoElement, ArrayList<GeoPoint>> pointsOnMap;
    private GeometryPad parentPad;
    protected MessagingNodeChildren children = new MessagingNodeChildren(this);
    protected MessagingNode parent = null;
    private double cropSize;
    private UndoList undoList;
    private boolean showHelpMessages;
    private int nextRegularPolygonSize;
    private Time creationTime;
    private ArrayList<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

    /**
     * The current GeoElement just added to the diagram.
     */
    public GeoElement justAdded;
    /**
     * The current list of GeoElements to move around.
     */
    public ArrayList toMove;
    
    public  ArrayList selected;
    
    private ArrayList lastSelected;
    private HashMap<GeoElement, Color> previousHighlights;
    public ArrayList selectionQueue;
    public ArrayList nextSelected;
    public boolean dirty;
    public boolean hitSomething;
    public boolean highlightOnMouseover;
    public String name = "GeoDiagram";
    //one of UNKNOWN, SELECTION, LIMITED_EDITING, FULL_EDITING, NO_EDITING
    public int editorMode = UNKNOWN;
    public int selectionMode = SEL_PART_CLICK;
    /** True if the tool is currently inside a tutor */
    private boolean inTutor;
    /** True if the tool is currently inside CTAT */
    private boolean inCTAT;
    public boolean haltSelection = false;
    public GeoColorChooser colorChooser;
    public static final int MULTI_SELECTION_KEY = KeyEvent.VK_SHIFT;
    public static final int WIN_DELETE_KEY = KeyEvent.VK_DELETE;
    public static final int MAC_DELETE_KEY = KeyEvent.VK_BACK_SPACE;
    public static final int GRID_KEY = KeyEvent.VK_G;
    public static final int GRID_TOGGLE_KEY = KeyEvent.VK_T;
    public static final int TUTOR_WINDOW_KEY = KeyEvent.VK_P;
    public static final int VERTICAL_ALIGN_KEY = KeyEvent.VK_V;
    public static final int HORIZONTAL_ALIGN_KEY = KeyEvent.VK_H;
    public static final double GRID_WIDTH = 20;
    private static final int toolWidth = 765;
    private static final int toolHeight = 848;
    private static final int panelWidth = 528;
    private static final int panelHeight = 162;
    public static final Color DRAWING_COLOR = Color.red;
    public static final String GEO_POINT = "geo_point";
    public static final String GEO_RAY = "geo_ray";
    public static final String GEO_LINE = "geo_line";
    public static final String GEO_SEGMENT = "geo_segment";
    public static final String GEO_POLYGON = "geo_polygon";
    public static final String GEO_REGULAR_POLYGON = "geo_regular_polygon";
    public static final String GEO_CIRCLE = "geo_circle";
    public static final String GEO_ANGLE = "geo_angle";
    public static final String GEO_ARC = "geo_arc";
    public static final String GEO_LABEL = "geo_label";
    public static final String GEO_TEXTFIELD = "geo_textfield";
    public static final String GEO_PERPENDICULAR_ANGLE = "geo_perpendicular_angle";
    public static final String GEO_PARALLEL_MARKS = "geo_parallel_marks";
    public static final String GEO_PARALLEL_MARKS_OLD = "geo_parallel_marks_old";
    public static final String GEO_HOTSPOT = "geo_hotspot";
    public static final String GEO_HINTAREA = "geo_hintarea";

    //no image being used
    public static final String NO_IMAGE_PATH = ".";
    public static final short UNKNOWN = 0;
    public static final short SELECTION = 1;
    public static final short LIMITED_EDITING = 2;
    public static final short FULL_EDITING = 3;
    public static final short NO_EDITING = 4;
    public static final short SEL_PART_CLICK = 10;
    public static final short SEL_MULT_CLICK = 11;
    public static final String EDITMODEPROP_SELECTION = "selecting";
    public static final String EDITMODEPROP_LIMITED_EDITING = "limited_editing";
    public static final String EDITMODEPROP_FULL_EDITING = "full_editing";
    public static final String EDITMODEPROP_NO_EDITING = "false";
    public static final String EDITMODEPROPS = "editing_mode";
    public static final String LOCATION_TUTOR = "location_tutor";
    public static final String LOCATION_NORMAL = "location_normal";
    public static final String LOCATION_CTAT = "location_ctat";

    /**
     * Creates a new diagram in full editing mode.
     * @param p the parent pad to which it belongs
     */
    public GeoDiagram(GeometryPad p) {
        creationTime = new Time(Calendar.getInstance().getTimeInMillis());
        editorMode = FULL_EDITING;

        parentPad = p; //set the parent pad
        toolbar = parentPad.getToolbar();

        elements = new ArrayList(); //the elements to draw
        selectionQueue = new ArrayList();
        nextSelected = new ArrayList();
        lastSelected = new ArrayList();
        doubleClickTimer = new Timer();
        autoIntersectionPoints = new ArrayList<GeoPoint>();
        pointsOnMap = new HashMap<GeoElement, ArrayList<GeoPoint>>();

        colorChooser = new GeoColorChooser(parentPad);
        undoList = new UndoList(elements, this);
        cropToSize();
        setBackground(Color.white);
        addMouseListener(this);
        addMouseMotionListener(this);
        buf = this.createVolatileImage(this.getWidth(), this.getHeight());
        justAdded = null;
        this.toMove = new ArrayList();
        lastClicked = new Point2D.Double();
        lastDragged = new Point2D.Double();
        highQuality = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        highQuality.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        this.boxSelectionMode = false;
        this.gridMoveMode = false;
        this.gridHeld = false;
        this.horizontalAlignMode = false;
        this.verticalAlignMode = false;
        this.polygonAdditionMode = false;
        this.tutorWindowMode = true;
        //default opacities
        this.bgOpacity = 0.33f;
        this.diagramOpacity = 1.0f;
        this.bgImagePath = null;
        this.cropSize = GRID_WIDTH;
        this.showHelpMessages = true;
        this.pointLabelMode = false;
        this.bgVisible = true; //show the background image
        this.moved = false;
        this.highlightOnMouseover = false;
        this.saved = true;
        //default point label mode is off
        parentPad.setPointLabelMode(false);
        deselectAll();
    }

    /**
     * Creates a new diagram inside a tutor.
     * @param p the parent pad to which it belongs
     * @param forTutor if true, the mode is set to limited editing
     */
    public GeoDiagram(GeometryPad p, boolean forTutor) {
        creationTime = new Time(Calendar.getInstance().getTimeInMillis());
        inTutor = true;

        parentPad = p; //set the parent pad
        toolbar = parentPad.getToolbar();

        elements = new ArrayList(); //the elements to draw
        selectionQueue = new ArrayList();
        nextSelected = new ArrayList();
        lastSelected = new ArrayList();
        doubleClickTimer = new Timer();
        autoIntersectionPoints = new ArrayList<GeoPoint>();
        pointsOnMap = new HashMap<GeoElement, ArrayList<GeoPoint>>();

        colorChooser = new GeoColorChooser(parentPad);
        undoList = new UndoList(elements, this);
        cropToSize();
        setBackground(Color.white);
        addMouseListener(this);
        addMouseMotionListener(this);
        buf = this.createVolatileImage(this.getWidth(), this.getHeight());
        justAdded = null;
        this.toMove = new ArrayList();
        lastClicked = new Point2D.Double();
        lastDragged = new Point2D.Double();
        highQuality = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        highQuality.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        this.boxSelectionMode = false;
        this.gridMoveMode = false;
        this.gridHeld = false;
        this.horizontalAlignMode = false;
        this.verticalAlignMode = false;
        this.polygonAdditionMode = false;
        this.tutorWindowMode = true;
        //default opacities
        this.bgOpacity = 0.33f;
        this.diagramOpacity = 1.0f;
        this.bgImagePath = null;
        this.cropSize = GRID_WIDTH;
        this.showHelpMessages = true;
        this.pointLabelMode = false;
        this.bgVisible = true; //show the background image
        this.moved = false;
        this.highlightOnMouseover = false;
        this.saved = true;
        if (forTutor) {
            editorMode = LIMITED_EDITING;
        }
        deselectAll();
    }

    /**
     * Creates a new instance of a tutor tool editor and applies the given editing mode
     * @param p the parent pad to which it belongs
     * @param editingMode the editing mode property value
     */
    public GeoDiagram(GeometryPad p, String editingMode) {
        creationTime = new Time(Calendar.getInstance().getTimeInMillis());
        inTutor = true;

        //set the editing mode from the given parameter
        java.util.ArrayList<String> keys = new java.util.ArrayList<String>();
        java.util.ArrayList<String> values = new java.util.ArrayList<String>();
        keys.add(EDITMODEPROPS);
        values.add(editingMode);
        StringMap map = new StringMap(keys, values);
        this.setToolProperties(map);

        parentPad = p; //set the parent pad
        toolbar = parentPad.getToolbar();

        elements = new ArrayList(); //the elements to draw
        selectionQueue = new ArrayList();
        nextSelected = new ArrayList();
        lastSelected = new ArrayList();
        doubleClickTimer = new Timer();
        autoIntersectionPoints = new ArrayList<GeoPoint>();
        pointsOnMap = new HashMap<GeoElement, ArrayList<GeoPoint>>();

        colorChooser = new GeoColorChooser(parentPad);
        undoList = new UndoList(elements, this);
        cropToSize();
        setBackground(Color.white);
        addMouseListener(this);
        addMouseMotionListener(this);
        buf = this.createVolatileImage(this.getWidth(), this.getHeight());
        justAdded = null;
        this.toMove = new ArrayList();
        lastClicked = new Point2D.Double();
        lastDragged = new Point2D.Double();
        highQuality = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        highQuality.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        this.boxSelectionMode = false;
        this.gridMoveMode = false;
        this.gridHeld = false;
        this.horizontalAlignMode = false;
        this.verticalAlignMode = false;
        this.polygonAdditionMode = false;
        this.tutorWindowMode = true;
        //default opacities
        this.bgOpacity = 0.33f;
        this.diagramOpacity = 1.0f;
        this.bgImagePath = null;
        this.cropSize = GRID_WIDTH;
        this.showHelpMessages = true;
        this.pointLabelMode = false;
        this.bgVisible = true; //show the background image
        this.moved = false;
        this.highlightOnMouseover = false;
        this.saved = true;
        //default point label mode is off
        parentPad.setPointLabelMode(false);
        if (inTutor) {
            editorMode = LIMITED_EDITING;
        }
        deselectAll();
    }

    /**
     * Creates a new diagram with the given editing mode and location
     * @param p the parent pad to which it belongs
     * @param editingMode the editing mode property value
     * @param location one of LOCATION_TUTOR, LOCATION_CTAT or LOCATION_NORMAL
     */
    public GeoDiagram(GeometryPad p, String editingMode, String location) {
        creationTime = new Time(Calendar.getInstance().getTimeInMillis());
        if (location.equalsIgnoreCase(LOCATION_TUTOR)) {
            inTutor = true;
            inCTAT = false;
        } else if (location.equalsIgnoreCase(LOCATION_CTAT)) {
            inTutor = false;
            inCTAT = true;
        } else {
            inTutor = false;
            inCTAT = false;
        }

        //set the editing mode from the given parameter
        java.util.ArrayList<String> keys = new java.util.ArrayList<String>();
        java.util.ArrayList<String> values = new java.util.ArrayList<String>();
        keys.add(EDITMODEPROPS);
        values.add(editingMode);
        StringMap map = new StringMap(keys, values);
        this.setToolProperties(map);

        parentPad = p; //set the parent pad
        toolbar = parentPad.getToolbar();

        elements = new ArrayList(); //the elements to draw
        selectionQueue = new ArrayList();
        nextSelected = new ArrayList();
        lastSelected = new ArrayList();
        doubleClickTimer = new Timer();
        autoIntersectionPoints = new ArrayList<GeoPoint>();
        pointsOnMap = new HashMap<GeoElement, ArrayList<GeoPoint>>();

        colorChooser = new GeoColorChooser(parentPad);
        undoList = new UndoList(elements, this);
        cropToSize();
        setBackground(Color.white);
        addMouseListener(this);
        addMouseMotionListener(this);
        buf = this.createVolatileImage(this.getWidth(), this.getHeight());
        justAdded = null;
        this.toMove = new ArrayList();
        lastClicked = new Point2D.Double();
        lastDragged = new Point2D.Double();
        highQuality = new RenderingHints(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        highQuality.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        this.boxSelectionMode = false;
        this.gridMoveMode = false;
        this.gridHeld = false;
        this.horizontalAlignMode = false;
        this.verticalAlignMode = false;
        this.polygonAdditionMode = false;
        this.tutorWindowMode = true;
        //default opacities
        this.bgOpacity = 0.33f;
        this.diagramOpacity = 1.0f;
        this.bgImagePath = null;
        this.cropSize = GRID_WIDTH;
        this.showHelpMessages = true;
        this.pointLabelMode = false;
        this.bgVisible = true; //show the background image
        this.moved = false;
        this.highlightOnMouseover = false;
        this.saved = true;
        //default point label mode is off
        parentPad.setPointLabelMode(false);
        deselectAll();
    }

    public void addPoint(Point2D.Double p) {
        GeoPoint rtn;
        final GeoElement onPathElem = getNonPoint(p, null);
        ArrayList<GeoElement> nextTry = new ArrayList<GeoElement>();
        nextTry.add(onPathElem);
        final GeoElement onPathElem2 = getNonPoint(p, nextTry);

        if (onPathElem == null || onPathElem2 == null) {
            if (onPathElem != null) {
                rtn = new GeoPoint(p, onPathElem, this);
            } else if (gridMoveMode) {
                // snap to the grid
                double x = Math.round(p.getX() / GRID_WIDTH);
                double y = Math.round(p.getY() / GRID_WIDTH);
                x *= GRID_WIDTH;
                y *= GRID_WIDTH;
                rtn = new GeoPoint(new Point2D.Double(x, y), this);
            } else {
                rtn = new GeoPoint(p, this);
            }
        } else {
            //here, onPathElem and onPathElem2 exist: the point lies on their intersection

            if (onPathElem instanceof GeoLinear && onPathElem2 instanceof GeoLinear) {
                rtn = new GeoPoint((GeoLinear) onPathElem, (GeoLinear) onPathElem2, this);

            } else if (onPathElem instanceof GeoLinear && onPathElem2 instanceof GeoCircle) {

                rtn = new GeoPoint((GeoLinear) onPathElem, (GeoCircle) onPathElem2, p, this);

            } else if (onPathElem instanceof GeoLinear && onPathElem2 instanceof GeoArc) {
                rtn = new GeoPoint((GeoLinear) onPathElem, (GeoArc) onPathElem2, p, this);

            } else if (onPathElem instanceof GeoCircle && onPathElem2 instanceof GeoLinear) {
                rtn = new GeoPoint((GeoLinear) onPathElem2, (GeoCircle) onPathElem, p, this);

            } else if (onPathElem instanceof GeoArc && onPathElem2 instanceof GeoLinear) {
                rtn = new GeoPoint((GeoLinear) onPathElem2, (GeoArc) onPathElem, p, this);

            } else if (onPathElem instanceof GeoArc && onPathElem2 instanceof GeoArc) {
                rtn = new GeoPoint((GeoArc) onPathElem, (GeoArc) onPathElem2, p, this);

            } else if (onPathElem instanceof GeoCircle && onPathElem2 instanceof GeoCircle) {
                rtn = new GeoPoint((GeoCircle) onPathElem, (GeoCircle) onPathElem2, p, this);

            } else if (onPathElem instanceof GeoArc && onPathElem2 instanceof GeoCircle) {
                rtn = new GeoPoint((GeoCircle) onPathElem2, (GeoArc) onPathElem, p, this);

            } else if (onPathElem instanceof GeoCircle && onPathElem2 instanceof GeoArc) {
                rtn = new GeoPoint((GeoCircle) onPathElem, (GeoArc) onPathElem2, p, this);

            } else {
                rtn = new GeoPoint(p, onPathElem, this);

            }
        }
        rtn.draggingThis = true;
        this.deselectAll();
        select(rtn, rtn.getLocation());
        justAdded = rtn;
        addElement(rtn);
    }

    public void addLine(Point2D.Double p) {
        final GeoPoint rtn1 = getOrCreatePointAt(p);
        final GeoPoint rtn2 = new GeoPoint(p, this);
        final GeoLine rtn = new GeoLine(rtn1, rtn2, this);
        rtn.setColor(DRAWING_COLOR);
        rtn2.draggingThis = true;
        this.deselectAll();
        select(rtn2, rtn2.getLocation());
        justAdded = rtn;
        addElement(rtn2);
        addElement(rtn);
    }

    public void addRay(Point2D.Double p) {
        final GeoPoint rtn1 = getOrCreatePointAt(p);
        final GeoPoint rtn2 = new GeoPoint(p, this);
        final GeoRay rtn = new GeoRay(rtn1, rtn2, this);
        rtn.setColor(DRAWING_COLOR);
        rtn2.draggingThis = true;
        this.deselectAll();
        select(rtn2, rtn2.getLocation());
        justAdded = rtn;
        addElement(rtn2);
        addElement(rtn);
    }

    public void addSegment(Point2D.Double p) {
        final GeoPoint rtn1 = getOrCreatePointAt(p);
        final GeoPoint rtn2 = new GeoPoint(p, this);
        final GeoSegment rtn = new GeoSegment(rtn1, rtn2, this);
        rtn.setColor(DRAWING_COLOR);
        rtn2.draggingThis = true;
        this.deselectAll();
        select(rtn2, rtn2.getLocation());
        justAdded = rtn;
        addElement(rtn2);
        addElement(rtn);
    }

    public void addPolygonVertex(Point2D.Double p) {
        GeoPoint rtn1;
        GeoSegment lastSegment;
        if (polygonPoints == null) {
            this.polygonPoints = new ArrayList<GeoPoint>();
            polygonAdditionMode = true;
            rtn1 = getOrCreatePointAt(p);
            polygonPoints.add(rtn1);
        } else {
            rtn1 = getOrCreatePointAt(p);
            rtn1.draggingThis = false;
            //closing the polygon on its first vertex finishes it
            if (rtn1 == polygonPoints.get(0)) {
                polygonAdditionMode = false;
                GeoPolygon poly = new GeoPolygon(polygonPoints, this);
                addElement(poly);
                this.deselectAll();
                selected.add(rtn1);
                rtn1.draggingThis = true;
                justAdded = poly;
                polygonPoints = null;
                return;
            }
            polygonPoints.add(rtn1);
        }
        final GeoPoint rtn2 = new GeoPoint(p, this);
        lastSegment = new GeoSegment(rtn1, rtn2, this);
        justAdded = lastSegment;
        lastSegment.setColor(DRAWING_COLOR);
        rtn2.draggingThis = true;
        this.deselectAll();
        selected = new ArrayList();
        selected.add(rtn2);
        addElement(rtn2);
        addElement(lastSegment);
    }

    public void addRegularPolygon(Point2D.Double p) {
        final ArrayList verts = new ArrayList();
        GeoPoint p0 = getOrCreatePointAt(p);
        //a dependent point can't be a vertex, so start from a new free point
        if (p0.getDependency().getClass() != cl.ui.tools.tutorable.geometrypad.NoDependency.class) {
            p0 = new GeoPoint(new Point2D.Double(p.x, p.y), this);
            addElement(p0);
        }
        verts.add(p0);
        GeoPoint flowingPoint;
        for (int i = 1; i < this.nextRegularPolygonSize; i++) {
            flowingPoint = new GeoPoint(new Point2D.Double(p.x, p.y), this);
            verts.add(flowingPoint);
            addElement(flowingPoint);
        }
        GeoSegment lastSegment;
        for (int i = 0; i < verts.size(); i++) {
            lastSegment = new GeoSegment((GeoPoint) verts.get(i), (GeoPoint) verts.get((i + 1) % verts.size()), this);
            addElement(lastSegment);
        }
        ((GeoPoint) verts.get(1)).draggingThis = true;
        this.deselectAll();
        select((GeoElement) verts.get(1), ((GeoPoint) verts.get(1)).getLocation());
        GeoRegularPolygon poly = new GeoRegularPolygon(verts, this);
        addElement(poly);
        justAdded = poly;
    }

    public void addCircle(Point2D.Double p) {
        GeoPoint rtn1 = getOrCreatePointAt(p);
        GeoPoint rtn2 = new GeoPoint(new Point2D.Double(p.x, p.y), this);
        GeoCircle c = new GeoCircle(rtn1, rtn2, this);
        c.setColor(DRAWING_COLOR);
        rtn2.draggingThis = true;
        this.deselectAll();
        select(rtn2, rtn2.getLocation());
        justAdded = c;
        addElement(rtn2);
        addElement(c);
    }

    public void addAngle(GeoLinear elm1, GeoLinear elm2) {
        GeoAngle a = new GeoAngle(elm1, elm2, this);
        this.deselectAll();
        this.addToSelected(a);
        addElement(a);
    }

    public void addAngle(Point2D.Double p) {
        GeoPoint frontPoint;
        GeoPoint backPoint;
        GeoSegment lastSegment;
        frontPoint = new GeoPoint(p.getX(), p.getY(), this);
        backPoint = new GeoPoint(p.getX(), p.getY(), this);
        lastSegment = new GeoSegment(frontPoint, backPoint, this);
        lastSegment.setColor(DRAWING_COLOR);
        backPoint.draggingThis = true;
        this.deselectAll();
        this.addToSelected(backPoint);
        this.nextSelected.add(backPoint);
        justAdded = lastSegment;
        addElement(lastSegment);
    }

    public void addArc(Point2D.Double p) {
        final GeoPoint rtn1 = getOrCreatePointAt(p);
        final GeoPoint rtn2 = new GeoPoint(new Point2D.Double(p.x, p.y), this);
        final GeoArc arc = new GeoArc(rtn1, rtn2, this);
        arc.setColor(DRAWING_COLOR);
        rtn2.draggingThis = true;
        this.deselectAll();
        select(rtn2, rtn2.getLocation());
        justAdded = arc;
        addElement(rtn2);
        addElement(arc);
    }

}
