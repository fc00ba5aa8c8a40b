package cl.ui.tools.tutorable.geometrypad;
import cl.common.CL_TutorMessage;
import cl.communication.AddressableNode;
import cl.communication.MessageDeliveryException;
import cl.communication.MessageObject;
import cl.communication.MessageVerb;
import cl.communication.MessagingAddress;
import cl.communication.MessagingNode;
import cl.communication.MessagingNodeChildren;
import cl.communication.SendMessage;
import cl.ui.tools.tutorable.DiagramTool;
import cl.ui.tools.tutorable.TutorableTool;
import cl.ui.utilities.settings.Settings;
import cl.utilities.Logging.Logger;
import cl.utilities.StringMap;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * A geometry diagram.
 */
@SuppressWarnings("serial")
public class GeoDiagram extends JPanel implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool {
    /**
     * The pad's toolbar. mousePressed, mouseReleased and mouseDragged branch on its selected
     * button string without checking it for null, so it must be set before any mouse event
     * arrives.
     */
    private GeoToolbar toolbar;
    /**
     * Every element of the diagram in insertion order. Painting, hit testing, bounds, selection,
     * undo states and tutor messages all walk this raw list; an element's position here breaks
     * ties in render's draw order and decides which element a lookup such as getPointAt returns
     * first.
     */
    private ArrayList elements;
    /**
     * Off-screen buffer that render draws into and paint copies to the screen; it is recreated
     * whenever validation reports it incompatible or its size no longer matches the panel.
     */
    private VolatileImage buf;
    /**
     * Screen-sized white background, optionally with the background picture drawn over it at
     * bgOpacity; render draws it whenever gridMoveMode is off.
     */
    private Image normBG;
    /**
     * Screen-sized background like normBG but with the dotted grid painted in; render draws it
     * instead of normBG while gridMoveMode is on.
     */
    private Image gridBG;
    /**
     * Inside a tutor, a copy of the last fully rendered frame; render draws only this image when
     * no refresh has been requested, without walking the elements.
     */
    private Image tutorFG = null;
    /**
     * Raised by repaint inside a tutor so the next paint updates the elements, rebuilds the frame
     * and refreshes tutorFG; paint lowers it again once the copy is taken.
     */
    private boolean repaintFG = false;
    /**
     * One fair permit shared by repaint and paint, so raising repaintFG and copying a frame into
     * tutorFG never interleave.
     */
    private Semaphore paintingSemaphore = new Semaphore(1, true);
    /**
     * Path of the background picture file. null means no picture, and the value "." written by
     * removeBackgroundImage makes updateBackgroundImage redraw once and then reset this to null.
     */
    private String bgImagePath;
    /**
     * Alpha from 0 to 1 used with SRC_OVER when the background picture is drawn; the transparency
     * dialog ignores values outside that range.
     */
    private float bgOpacity;
    /**
     * When false, updateBackgroundImage leaves both backgrounds without the picture: normBG plain
     * white and gridBG with only its grid.
     */
    private boolean bgVisible;
    /**
     * In selection mode with SEL_MULT_CLICK, true from a first click until either a second click
     * arrives or the timer runs the deferred selection.
     */
    private boolean waitingForSecondClick = false;
    /**
     * Defers a single click by DOUBLE_CLICK_SPEED. A fresh Timer is built for every first click
     * because a cancelled java.util.Timer cannot schedule tasks again.
     */
    private Timer doubleClickTimer;
    /**
     * Double-click window in milliseconds: a second click within 250 ms counts as a submission
     * instead of a selection.
     */
    private final static long DOUBLE_CLICK_SPEED = 250;
    /**
     * Overlay image set through addImage and drawn over the elements at fgOpacity.
     */
    private Image fgImage;
    /**
     * Panel-sized opaque copy of fgImage on white, built lazily by createFG the first time render
     * needs it and reused while it stays set.
     */
    private Image fg;
    /**
     * Alpha for the overlay; render skips the overlay entirely when this is exactly zero.
     */
    private float fgOpacity;
    private float diagramOpacity;
    /**
     * Fill colour for freshly created background images before anything else is drawn on them.
     */
    private static final Color BGCOLOR = Color.white;
    /**
     * Antialiasing and quality rendering hints applied to each frame's graphics context in render;
     * prepareToSave clears it and every reLoad rebuilds it.
     */
    private RenderingHints highQuality;
    /**
     * Element the selection cycle last advanced to; in part-click selection mode mouseReleased
     * consumes it and resets it to null.
     */
    public GeoElement justSelected;
    /**
     * True while Shift is held in an editing mode; clicks then toggle elements in and out of the
     * selection instead of replacing it.
     */
    private boolean multipleSelectionMode;
    /**
     * Set by preMoveSelection when a press turns into a drag, so mouseReleased does not also
     * advance the selection cycle; cleared on every editing release.
     */
    private boolean moved;
    /**
     * True only for the duration of moveElements, exposed through isMoving so other code can tell
     * a whole-diagram shift from an ordinary drag.
     */
    private boolean diagramMoving = false;
    /**
     * Whether the diagram matches what was last saved: updateUndoList clears it, and
     * prepareToSave, setSaved and reLoad set it.
     */
    private boolean saved;
    /**
     * Turns on grid snapping for newly created points and switches render to the grid background.
     * Holding G turns it on only while held; T toggles it for good.
     */
    private boolean gridMoveMode;
    /**
     * Keeps keyboard auto-repeat from flipping gridMoveMode on each repeated G press; the G
     * release clears it.
     */
    private boolean gridHeld;
    /**
     * True only while V is held in full editing; other code reads it through inVerticalAlignMode.
     */
    private boolean verticalAlignMode;
    /**
     * True only while H is held in full editing; other code reads it through
     * inHorizontalAlignMode.
     */
    private boolean horizontalAlignMode;
    /**
     * When true in full editing, render outlines the preferred size with a blue dotted box; every
     * constructor and reLoad sets it true.
     */
    private boolean tutorWindowMode;
    /**
     * Mirrors the pad's point label toggle. createAllIntersectingPoints turns it off during its
     * pass and, when it is on, gives the new points labels afterwards.
     */
    private boolean pointLabelMode;
    /**
     * Press location. It anchors the box selection rectangle and, under shift_veiw, moves along
     * with each drag event so panning is incremental.
     */
    private Point2D.Double lastClicked;
    /**
     * Current drag corner of the box selection, opposite lastClicked.
     */
    private Point2D.Double lastDragged;
    /**
     * Set by mouseDragged when the move tool drags with no element being dragged; mouseReleased
     * then selects by rectangle and clears it.
     */
    private boolean boxSelectionMode;
    /**
     * True from the first polygon vertex until the polygon closes on its first vertex or
     * completePolygonAddition ends it. While true, releases finish no creations and deletions
     * record neither undo states nor tutor messages.
     */
    private boolean polygonAdditionMode;
    /**
     * Vertices placed so far for the polygon in progress. It is null whenever no polygon is being
     * drawn, which is how addPolygonVertex tells a first press from a later one.
     */
    private ArrayList<GeoPoint> polygonPoints;
    /**
     * Angles created on the fly to show a student's two-segment selection; deleteTempElements
     * removes those still unhighlighted and resets this list.
     */
    private ArrayList<GeoElement> tempElements;
    /**
     * Points created by the automatic intersection pass; removeAllUnseenIntersectingPoints and
     * removeAllAutoIntersectingPoints act only on these.
     */
    private ArrayList<GeoPoint> autoIntersectionPoints;
    /**
     * Raised while automatic intersection points are being removed or rebuilt, so delete records
     * no undo state for that bookkeeping.
     */
    private boolean autoIntersectingPoints = false;
    /**
     * Whether intersections are rebuilt after each editing release and each free hotspot;
     * switching it off deletes the existing automatic points.
     */
    private boolean autoIntersectingPointsMode = false;
    /**
     * For each element, the existing points found at its intersections that it does not already
     * count among its own valid points. Rebuilt on each intersection pass and read through
     * getSoftPointsOn.
     */
    private HashMap<GeoElement, ArrayList<GeoPoint>> pointsOnMap;
    /**
     * The owning pad, which supplies the toolbar, scrollbars, clipboard, information panel and
     * point label toggle.
     */
    private GeometryPad parentPad;
    /**
     * Messaging children of this node; readdElement and removeElement keep elements registered
     * here so messages addressed to them can be delivered.
     */
    protected MessagingNodeChildren children = new MessagingNodeChildren(this);
    /**
     * Messaging parent, changed through setParent only when none of this node's child names clash
     * with the new parent's children.
     */
    protected MessagingNode parent = null;
    /**
     * Margin in pixels that cropping, pasting, zoom-to-fit, the scrollbar checks and save sizing
     * keep around the elements' bounding box.
     */
    private double cropSize;
    /**
     * Undo and redo history of the elements; it also builds and applies the per-element state maps
     * that copy and paste use.
     */
    private UndoList undoList;
    /**
     * When false, sendActionCommand stays silent on an unsuitable selection instead of showing a
     * creation help dialog.
     */
    private boolean showHelpMessages;
    /**
     * Vertex count for the next regular polygon, set through the add_regular_polygon_selected
     * dialog, which raises anything below 3 to 3.
     */
    private int nextRegularPolygonSize;
    private Time creationTime;
    /**
     * Listeners told about each change of the student selection through fireSelectionEvent.
     */
    private ArrayList<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

    /**
     * The current GeoElement just added to the diagram.
     */
    public GeoElement justAdded;
    /**
     * The current list of GeoElements to move around.
     */
    public ArrayList toMove;
    
    /**
     * Current selection in the order elements were picked. Several commands depend on that order;
     * create_angle, for example, uses the second selected point as the vertex.
     */
    public  ArrayList selected;
    
    /**
     * Snapshot of the selection taken when the selection is sent to the tutor.
     */
    private ArrayList lastSelected;
    /**
     * Highlight colours elements had before a student highlight, so
     * unHighlightStudentSelectedElements can restore them; null until a highlight method first
     * creates it.
     */
    private HashMap<GeoElement, Color> previousHighlights;
    /**
     * Candidates under the previous click, rotated front to back on each repeat click so that
     * clicking the same spot cycles through overlapping elements.
     */
    public ArrayList selectionQueue;
    /**
     * Candidates collected for the current press through select, in ascending order of selection
     * priority; every release replaces it with an empty list.
     */
    public ArrayList nextSelected;
    /**
     * Raised after every paint and lowered by update, so it tells whether a frame has been drawn
     * since the last translation.
     */
    public boolean dirty;
    /**
     * Cleared on each left press; if still false when the click arrives under the move tool, the
     * click counts as a click on empty space and clears the selection.
     */
    public boolean hitSomething;
    public boolean highlightOnMouseover;
    /**
     * Messaging name of this node; isUniqueName also refuses it as an element name.
     */
    public String name = "GeoDiagram";
    //one of UNKNOWN, SELECTION, LIMITED_EDITING, FULL_EDITING, NO_EDITING
    public int editorMode = UNKNOWN;
    /**
     * How clicks select in SELECTION editor mode; reLoad resets it to SEL_PART_CLICK.
     */
    public int selectionMode = SEL_PART_CLICK;
    /** True if the tool is currently inside a tutor */
    private boolean inTutor;
    /** True if the tool is currently inside CTAT */
    private boolean inCTAT;
    /**
     * While true, select ignores hits; haltSelection sets it and each editing release clears it
     * through restartSelection.
     */
    public boolean haltSelection = false;
    /**
     * Colour dialog seeded with a base colour. Every caller treats its null result on cancel as no
     * change.
     */
    public GeoColorChooser colorChooser;
    /**
     * The key handlers compare KeyEvent codes directly; these constants carry the same codes.
     */
    public static final int MULTI_SELECTION_KEY = KeyEvent.VK_SHIFT;
    public static final int WIN_DELETE_KEY = KeyEvent.VK_DELETE;
    public static final int MAC_DELETE_KEY = KeyEvent.VK_BACK_SPACE;
    public static final int GRID_KEY = KeyEvent.VK_G;
    public static final int GRID_TOGGLE_KEY = KeyEvent.VK_T;
    public static final int TUTOR_WINDOW_KEY = KeyEvent.VK_P;
    public static final int VERTICAL_ALIGN_KEY = KeyEvent.VK_V;
    public static final int HORIZONTAL_ALIGN_KEY = KeyEvent.VK_H;
    /**
     * Grid spacing in pixels and the snapping step; for example, a new point pressed at x = 47
     * snaps to round(47 / 20) * 20 = 40.
     */
    public static final double GRID_WIDTH = 20;
    private static final int toolWidth = 765;
    private static final int toolHeight = 848;
    private static final int panelWidth = 528;
    private static final int panelHeight = 162;
    /**
     * Colour of linears, circles and arcs while they are being drawn with the mouse.
     */
    public static final Color DRAWING_COLOR = Color.red;
    /**
     * Values returned by getType; most branching in this class compares against these strings.
     */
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
    /**
     * Values of editorMode. NO_EDITING and SELECTION make the mouse press, drag and key handlers
     * ignore input; LIMITED_EDITING also reports changes and deletions to the tutor.
     */
    public static final short UNKNOWN = 0;
    public static final short SELECTION = 1;
    public static final short LIMITED_EDITING = 2;
    public static final short FULL_EDITING = 3;
    public static final short NO_EDITING = 4;
    /**
     * Values of selectionMode: SEL_PART_CLICK selects on release and cycles one candidate at a
     * time, while SEL_MULT_CLICK waits out the double-click window before selecting.
     */
    public static final short SEL_PART_CLICK = 10;
    public static final short SEL_MULT_CLICK = 11;
    /**
     * Editing-mode property values understood by setToolProperties, compared ignoring case; any
     * other value gives UNKNOWN.
     */
    public static final String EDITMODEPROP_SELECTION = "selecting";
    public static final String EDITMODEPROP_LIMITED_EDITING = "limited_editing";
    public static final String EDITMODEPROP_FULL_EDITING = "full_editing";
    public static final String EDITMODEPROP_NO_EDITING = "false";
    public static final String EDITMODEPROPS = "editing_mode";
    /**
     * Location strings accepted by the four-argument constructor and the location form of reLoad;
     * any other value clears both inTutor and inCTAT.
     */
    public static final String LOCATION_TUTOR = "location_tutor";
    public static final String LOCATION_NORMAL = "location_normal";
    public static final String LOCATION_CTAT = "location_ctat";

    /**
     * Creates a new diagram in full editing mode.
     * @param p the parent pad to which it belongs
     */
    public GeoDiagram(GeometryPad p) {
        // Every constructor follows the same order: creation time, pad and toolbar, collections,
        // helpers, listeners, buffer, defaults, and finally the empty selection.
        creationTime = new Time(Calendar.getInstance().getTimeInMillis());
        // Full editing enables every mouse tool, the grid and alignment keys, and the background
        // picture.
        editorMode = FULL_EDITING;

        parentPad = p; //set the parent pad
        // The toolbar is taken from the pad once here; later handlers read it without null checks.
        toolbar = parentPad.getToolbar();

        // The element list must exist before UndoList and cropToSize below, which both read it.
        elements = new ArrayList(); //the elements to draw
        selectionQueue = new ArrayList();
        nextSelected = new ArrayList();
        lastSelected = new ArrayList();
        doubleClickTimer = new Timer();
        autoIntersectionPoints = new ArrayList<GeoPoint>();
        pointsOnMap = new HashMap<GeoElement, ArrayList<GeoPoint>>();

        colorChooser = new GeoColorChooser(parentPad);
        // UndoList receives this diagram's element list, and all later additions go through that
        // list.
        undoList = new UndoList(elements, this);
        // With no elements and an unsized panel, the preferred size comes out 0 by 0, the case
        // that prepareToSave later detects and replaces; cropSize is assigned further down.
        cropToSize();
        setBackground(Color.white);
        // The diagram listens to its own mouse events; elements get their own listeners only
        // through readdElement.
        addMouseListener(this);
        addMouseMotionListener(this);
        // The panel is not displayable yet, so this can give null; paint creates the buffer when
        // it finds none.
        buf = this.createVolatileImage(this.getWidth(), this.getHeight());
        justAdded = null;
        this.toMove = new ArrayList();
        lastClicked = new Point2D.Double();
        lastDragged = new Point2D.Double();
        // Antialiasing plus quality rendering, applied to each frame in render.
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
        // Full editing shows the blue preferred-size outline while this is on.
        this.tutorWindowMode = true;
        //default opacities
        this.bgOpacity = 0.33f;
        this.diagramOpacity = 1.0f;
        this.bgImagePath = null;
        // The crop margin defaults to one grid width.
        this.cropSize = GRID_WIDTH;
        this.showHelpMessages = true;
        this.pointLabelMode = false;
        this.bgVisible = true; //show the background image
        this.moved = false;
        this.highlightOnMouseover = false;
        this.saved = true;
        //default point label mode is off
        parentPad.setPointLabelMode(false);
        // selected has no initializer, so this call creates the empty selection list; it runs
        // after editorMode is settled because SELECTION would also delete temporary elements.
        deselectAll();
    }

    /**
     * Creates a new diagram inside a tutor.
     * @param p the parent pad to which it belongs
     * @param forTutor if true, the mode is set to limited editing
     */
    public GeoDiagram(GeometryPad p, boolean forTutor) {
        // Same setup as the pad-only constructor, except that the diagram is always marked as
        // inside a tutor and the pad's point label toggle is left alone.
        creationTime = new Time(Calendar.getInstance().getTimeInMillis());
        // inTutor makes repaint go through the DiagramTool ancestor and makes paint keep a cached
        // frame.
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
        // Without forTutor, editorMode keeps its initializer value UNKNOWN, in which the mouse
        // tools still work because only NO_EDITING and SELECTION block them.
        if (forTutor) {
            editorMode = LIMITED_EDITING;
        }
        deselectAll();
    }

    /**
     * Creates a new instance of a tutor tool editor and applies the given editing mode
     * @param p the parent pad to which it belongs
     * @param editingMode the editing mode property value (an unknown one gives limited editing)
     */
    public GeoDiagram(GeometryPad p, String editingMode) {
        // The tutor flag is set before the mode is parsed so that the UNKNOWN check at the end can
        // apply.
        creationTime = new Time(Calendar.getInstance().getTimeInMillis());
        inTutor = true;

        //set the editing mode from the given parameter
        java.util.ArrayList<String> keys = new java.util.ArrayList<String>();
        java.util.ArrayList<String> values = new java.util.ArrayList<String>();
        // EDITMODEPROPS is the same "editing_mode" key that setToolProperties reads.
        keys.add(EDITMODEPROPS);
        values.add(editingMode);
        StringMap map = new StringMap(keys, values);
        // Only editorMode changes here, so the call works before parentPad and the collections
        // exist; an unrecognised string prints a warning and leaves UNKNOWN.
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
        // An unknown mode in a tutor becomes limited editing; for example, an editingMode of
        // "editing" ends as LIMITED_EDITING.
        if (inTutor && editorMode == UNKNOWN) {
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
        // The location decides inTutor and inCTAT. Unlike the three-argument form, an UNKNOWN mode
        // is not raised to limited editing afterwards.
        creationTime = new Time(Calendar.getInstance().getTimeInMillis());
        // Compared ignoring case, so "LOCATION_TUTOR" matches as well.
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
        // setToolProperties runs before parentPad is set; it touches only editorMode.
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

    /**
     * Handles the add_point tool: it looks for up to two different non-point elements under the
     * press and builds a point bound to one of them, to their intersection, or free, then starts
     * dragging it.
     */
    public void addPoint(Point2D.Double p) {
        GeoPoint rtn;
        // getNonPoint skips points, labels, text fields and polygons, so the point can sit only on
        // linears, circles, arcs and similar elements.
        final GeoElement onPathElem = getNonPoint(p, null);
        ArrayList<GeoElement> nextTry = new ArrayList<GeoElement>();
        // The first hit goes into the ignore list so the second search returns a different element
        // under the same spot.
        nextTry.add(onPathElem);
        final GeoElement onPathElem2 = getNonPoint(p, nextTry);

        // With fewer than two hits, the point sits on the single hit if there is one, otherwise it
        // is a free point.
        if (onPathElem == null || onPathElem2 == null) {
            if (onPathElem != null) {
                rtn = new GeoPoint(p, onPathElem, this);
            } else if (gridMoveMode) {
                // snap to the grid
                double x = Math.round(p.getX() / GRID_WIDTH);
                // Snapping example: a press at (47, 113) rounds to cells 2 and 6 and lands at (40,
                // 120).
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
                // Any other pairing, such as one involving an angle, keeps the point on the first
                // hit only.
                rtn = new GeoPoint(p, onPathElem, this);

            }
        }
        // draggingThis lets the rest of the gesture move the new point, and it stops mouseDragged
        // from starting a box selection.
        rtn.draggingThis = true;
        this.deselectAll();
        // The new point becomes the candidate that mouseReleased acts on.
        select(rtn, rtn.getLocation());
        // justAdded tells mouseReleased to call finishCreation and record an undo state.
        justAdded = rtn;
        addElement(rtn);
    }

    /**
     * Starts a line under the mouse: its first point is an existing point under the press or a new
     * one (snapped in grid mode), and its second is a free point at the same spot that follows the
     * drag.
     */
    public void addLine(Point2D.Double p) {
        // getOrCreatePointAt already adds a newly created point to elements, so only the dragged
        // point is added below.
        final GeoPoint rtn1 = getOrCreatePointAt(p);
        final GeoPoint rtn2 = new GeoPoint(p, this);
        final GeoLine rtn = new GeoLine(rtn1, rtn2, this);
        rtn.setColor(DRAWING_COLOR);
        // The line stays zero-length until the drag moves this point away from the first one.
        rtn2.draggingThis = true;
        this.deselectAll();
        select(rtn2, rtn2.getLocation());
        justAdded = rtn;
        // The point goes into the list before the line that depends on it.
        addElement(rtn2);
        addElement(rtn);
    }

    /**
     * Same flow as addLine, giving a ray from the reused or created start point through the
     * dragged point.
     */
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

    /**
     * Same flow as addLine, giving a segment that the release turns into an ordinary element
     * through finishCreation.
     */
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

    /**
     * Each press of the polygon tool adds one vertex joined by a segment to a free end that
     * follows the cursor; pressing on the first vertex closes the polygon.
     */
    public void addPolygonVertex(Point2D.Double p) {
        GeoPoint rtn1;
        GeoSegment lastSegment;
        // A null vertex list marks the first press of a new polygon.
        if (polygonPoints == null) {
            this.polygonPoints = new ArrayList<GeoPoint>();
            polygonAdditionMode = true;
            rtn1 = getOrCreatePointAt(p);
            polygonPoints.add(rtn1);
        } else {
            // Usually this finds the free end left by the previous press, which mouseMoved has
            // kept under the cursor, so that end becomes the new vertex.
            rtn1 = getOrCreatePointAt(p);
            // The reused point stops following the cursor now that it is a fixed vertex.
            rtn1.draggingThis = false;
            //closing the polygon on its first vertex finishes it
            if (rtn1 == polygonPoints.get(0)) {
                polygonAdditionMode = false;
                // The polygon is built from the vertices as collected; clearing the list
                // afterwards makes the next press start a new polygon.
                GeoPolygon poly = new GeoPolygon(polygonPoints, this);
                addElement(poly);
                this.deselectAll();
                // deselectAll has just replaced selected, so the first vertex becomes the only
                // selection.
                selected.add(rtn1);
                rtn1.draggingThis = true;
                justAdded = poly;
                polygonPoints = null;
                return;
            }
            polygonPoints.add(rtn1);
        }
        // The new free end and the segment reaching it form the rubber band for the next vertex.
        final GeoPoint rtn2 = new GeoPoint(p, this);
        lastSegment = new GeoSegment(rtn1, rtn2, this);
        justAdded = lastSegment;
        lastSegment.setColor(DRAWING_COLOR);
        rtn2.draggingThis = true;
        this.deselectAll();
        // A fresh list with the free end first, because mouseMoved drags selected.get(0).
        selected = new ArrayList();
        selected.add(rtn2);
        // The free end goes in before its segment.
        addElement(rtn2);
        addElement(lastSegment);
    }

    /**
     * Builds a regular polygon from one press: a first vertex, nextRegularPolygonSize - 1 further
     * free points stacked at the press location, segments joining them in a ring, and the polygon
     * element, with the second vertex dragged by the rest of the gesture.
     */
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
        // With a size of 5 this loop adds four more points, for five vertices in all.
        for (int i = 1; i < this.nextRegularPolygonSize; i++) {
            flowingPoint = new GeoPoint(new Point2D.Double(p.x, p.y), this);
            verts.add(flowingPoint);
            addElement(flowingPoint);
        }
        GeoSegment lastSegment;
        for (int i = 0; i < verts.size(); i++) {
            // The modulo closes the ring, so for five vertices the last segment joins vertex 4
            // back to vertex 0.
            lastSegment = new GeoSegment((GeoPoint) verts.get(i), (GeoPoint) verts.get((i + 1) % verts.size()), this);
            addElement(lastSegment);
        }
        ((GeoPoint) verts.get(1)).draggingThis = true;
        this.deselectAll();
        // The dragged second vertex is the release's selection candidate.
        select((GeoElement) verts.get(1), ((GeoPoint) verts.get(1)).getLocation());
        // The polygon is created once its points and segments exist, and is added last.
        GeoRegularPolygon poly = new GeoRegularPolygon(verts, this);
        addElement(poly);
        justAdded = poly;
    }

    /**
     * Starts a circle from an existing or new first point and a free second point at the press,
     * which the drag moves; createCircle names the first argument of this constructor the center.
     */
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

    /**
     * Builds an angle between two linears at once and makes it the only selection; no undo state
     * is recorded here.
     */
    public void addAngle(GeoLinear elm1, GeoLinear elm2) {
        GeoAngle a = new GeoAngle(elm1, elm2, this);
        this.deselectAll();
        this.addToSelected(a);
        addElement(a);
    }

    /**
     * Starts an angle gesture with a zero-length segment between two new points at the press; the
     * back point follows the drag and is queued straight into nextSelected.
     */
    public void addAngle(Point2D.Double p) {
        GeoPoint frontPoint;
        GeoPoint backPoint;
        GeoSegment lastSegment;
        // Both points are always new here, unlike addSegment, so an existing point under the press
        // is not reused.
        frontPoint = new GeoPoint(p.getX(), p.getY(), this);
        backPoint = new GeoPoint(p.getX(), p.getY(), this);
        lastSegment = new GeoSegment(frontPoint, backPoint, this);
        lastSegment.setColor(DRAWING_COLOR);
        backPoint.draggingThis = true;
        this.deselectAll();
        this.addToSelected(backPoint);
        // Adding directly to nextSelected bypasses select and its halt and priority checks.
        this.nextSelected.add(backPoint);
        justAdded = lastSegment;
        // Only the segment goes into elements here.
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

  /**
   * Same gesture as the point form of addAngle: a zero-length segment between two new points, with
   * the second dragged and queued as the candidate.
   */
  public void addPerpendicularAngle(Point2D.Double point)
  {
    GeoPoint gp1 = new GeoPoint(point.getX(), point.getY(), this);
    GeoPoint gp2 = new GeoPoint(point.getX(), point.getY(), this);
    GeoSegment gs = new GeoSegment(gp1,gp2,this);
    gs.setColor(DRAWING_COLOR);
    gp2.draggingThis=true;
    this.deselectAll();
    this.addToSelected(gp2);
    this.nextSelected.add(gp2);
    this.justAdded = gs;
    this.addElement(gs);
  }

  public void addHintArea(Point2D.Double point)
  {
    // The hint area itself is dragged out from the press, selected, and remembered as justAdded so
    // the release finishes it.
    GeoHintArea shape = new GeoHintArea(point, this);
    shape.draggingThis=true;
    this.deselectAll();
    this.select(shape,point);
    this.justAdded = shape;
    this.addElement(shape);
  }

  /**
   * Point built from two selected points. This and the other createPoint overloads each add the
   * new point and record one undo state, which in limited editing also reaches the tutor.
   */
  public void createPoint(GeoPoint startPoint, GeoPoint location)
  {
    GeoPoint p = new GeoPoint(startPoint, location, this);
    this.addElement(p);
    updateUndoList();
  }

  /**
   * Point on a single circle, arc or polygon, as create_point sends with one such element
   * selected.
   */
  public void createPoint(GeoElement target)
  {
    GeoPoint p = new GeoPoint(target, this);
    this.addElement(p);
    updateUndoList();
  }


  /**
   * Point at the intersection of two linears.
   */
  public void createPoint(GeoLinear first, GeoLinear second)
  {
    GeoPoint p = new GeoPoint(first, second, this);
    this.addElement(p);
    updateUndoList();
  }

  /**
   * A linear and a circle default the intersection flag to true.
   */
  public void createPoint(GeoLinear goer, GeoCircle roamer)
  {
    createPoint(goer, roamer, true);
  }

  public void createPoint(GeoLinear goer, GeoCircle roamer, boolean intersection)
  {
    GeoPoint p = new GeoPoint(goer, roamer, intersection, this);
    this.addElement(p);
    updateUndoList();
  }

  /**
   * A linear and an arc also default the flag to true.
   */
  public void createPoint(GeoLinear goer, GeoArc roamer)
  {
    createPoint(goer, roamer, true);
  }

  public void createPoint(GeoLinear goer, GeoArc roamer, boolean intersection)
  {
    GeoPoint p = new GeoPoint(goer, roamer, intersection, this);
    this.addElement(p);
    updateUndoList();
  }

  /**
   * Two circles default the flag to false.
   */
  public void createPoint(GeoCircle first, GeoCircle second)
  {
    createPoint(first, second, false);
  }

  public void createPoint(GeoCircle first, GeoCircle second, boolean intersection)
  {
    GeoPoint p = new GeoPoint(first, second, intersection, this);
    this.addElement(p);
    updateUndoList();
  }

  /**
   * Two arcs default the flag to false.
   */
  public void createPoint(GeoArc first, GeoArc second)
  {
    createPoint(first, second, false);
  }

  public void createPoint(GeoArc first, GeoArc second, boolean intersection)
  {
    GeoPoint p = new GeoPoint(first, second, intersection, this);
    this.addElement(p);
    updateUndoList();
  }

  /**
   * An arc followed by a circle is forwarded with the circle first and the flag true, reaching the
   * circle-and-arc overload that takes the flag.
   */
  public void createPoint(GeoArc goer, GeoCircle roamer)
  {
    createPoint(roamer, goer, true);
  }

  /**
   * A circle followed by an arc defaults the flag to false, unlike the reversed order above.
   */
  public void createPoint(GeoCircle goer, GeoArc roamer)
  {
    createPoint(goer, roamer, false);
  }

  public void createPoint(GeoCircle goer, GeoArc roamer, boolean intersection)
  {
    GeoPoint p = new GeoPoint(goer, roamer, intersection, this);
    this.addElement(p);
    updateUndoList();
  }

  public void createLabel()
  {
    // Free label with the text "Label" at (50, 50), recorded in the undo list.
    this.addElement(new GeoLabel(new Point2D.Double(50, 50), "Label", this));
    updateUndoList();
  }

  /**
   * Label with default text attached to the given element.
   */
  public void createLabel(GeoElement location)
  {
    GeoLabel l = new GeoLabel(location, "Label", this);
    this.addElement(l);
    updateUndoList();
  }

  /**
   * Attaches a label with the given text and returns it without recording an undo state, leaving
   * that to the caller.
   */
  public GeoLabel createLabel(GeoElement location, String s)
  {
    GeoLabel l = new GeoLabel(location, s, this);
    this.addElement(l);
    return l;
  }
  /**
   * Free hotspot at (50, 50); with automatic intersections on, the intersection points are rebuilt
   * afterwards.
   */
  public void createHotspot()
  {
    this.addElement(new GeoHotspot(new Point2D.Double(50, 50), this));
    updateUndoList();
    if (autoIntersectingPointsMode)
      reEvaluateIntersectingPoints();
  }

  /**
   * Hotspot attached to the given element, recorded in the undo list.
   */
  public void createHotspot(GeoElement location)
  {
    GeoHotspot h = new GeoHotspot(location, this);
    this.addElement(h);
    updateUndoList();
  }

  /**
   * Name label for the target, recorded and returned.
   */
  public GeoNameLabel createNameLabel(GeoElement target)
  {
    GeoNameLabel l = new GeoNameLabel(target, this);
    this.addElement(l);
    updateUndoList();
    return l;
  }

  /**
   * Same as createNameLabel without an undo state, for names added automatically.
   */
  public void createAutoNameLabel(GeoElement target)
  {
    GeoNameLabel l = new GeoNameLabel(target, this);
    this.addElement(l);
  }

  /**
   * Angle through three points in order, the middle one being the vertex.
   */
  public void createAngle(GeoPoint pt1, GeoPoint vertex, GeoPoint pt2)
  {
    GeoAngle a = new GeoAngle(pt1,vertex,pt2,this);
    this.addElement(a);
    updateUndoList();
  }

  /**
   * Ray starting at the first point and passing through the second.
   */
  public void createRay(GeoPoint startPoint, GeoPoint otherPoint)
  {
    GeoRay r = new GeoRay(startPoint, otherPoint, this);
    this.addElement(r);
    updateUndoList();
  }

  public void createLine(GeoPoint pt1, GeoPoint pt2)
  {
    GeoLine l = new GeoLine(pt1, pt2, this);
    this.addElement(l);
    updateUndoList();
  }

  public void createSegment(GeoPoint pt1, GeoPoint pt2)
  {
    GeoSegment s = new GeoSegment(pt1, pt2, this);
    this.addElement(s);
    updateUndoList();
  }

  /**
   * Builds a polygon through the given points in order and adds a segment for each side not
   * already covered by one.
   */
  public void createPolygon(ArrayList list)
  {
    // The vertex list is copied so later changes to the caller's list, usually the selection, do
    // not reach the polygon.
    ArrayList list1 = new ArrayList();
    list1.addAll(list);

    GeoPolygon p = new GeoPolygon(list1, this);
    for (int i = 0; i < list1.size(); i++)
    {
      GeoPoint pt1 = (GeoPoint)list1.get(i);
      // Sides wrap around: points A, B, C give the pairs AB, BC and CA.
      GeoPoint pt2 = (GeoPoint)list1.get((i + 1) % list1.size());
      // skip edges already covered by a segment between the two points
      boolean segmentExists = false;
      // A side counts as covered when some dependency sits in both points' defines lists, is a
      // TwoPointDependency and has a segment as its dependent; a shared line or circle does not
      // count.
      Iterator ptDefIt = pt1.defines.iterator();
      while (ptDefIt.hasNext())
      {
        Object dependency = ptDefIt.next();
        if (pt2.defines.contains(dependency)) {
          if ((!(dependency instanceof TwoPointDependency)) ||
            (!(((Dependency)dependency).dependent instanceof GeoSegment)))
            continue;
          segmentExists = true;
          break;
        }
      }
      if (segmentExists)
        continue;
      // With segment AB already present for points A, B and C, only BC and CA are created here.
      this.addElement(new GeoSegment(pt1, pt2, this));
    }

    // The polygon goes in after its sides.
    this.addElement(p);
    updateUndoList();
  }

  /**
   * Refuses three collinear points: they must not all share the center's x, and the slopes from
   * the center to the other two points must differ by at least 0.00001. For a center at (0, 0)
   * with (1, 1) and (2, 2) both slopes are 1, so no circle and no undo state result.
   */
  public void createCircle(GeoPoint center, GeoPoint point, GeoPoint pointOnCircle)
  {
    if (((center.getX() != point.getX()) || (center.getX() != pointOnCircle.getX())) &&
      !(Math.abs((center.getY() - point.getY()) / (center.getX() - point.getX()) -
      (center.getY() - pointOnCircle.getY()) / (center.getX() - pointOnCircle.getX())) < 0.00001D)) {
      GeoCircle c = new GeoCircle(center, point, pointOnCircle, this);
      this.addElement(c);
      updateUndoList();
    }
  }

  /**
   * Circle from a center and a second point.
   */
  public void createCircle(GeoPoint center, GeoPoint point)
  {
    GeoCircle c = new GeoCircle(center, point, this);
    this.addElement(c);
    updateUndoList();
  }

  /**
   * Arc from two points, recorded in the undo list.
   */
  public void createArc(GeoPoint center, GeoPoint point)
  {
    GeoArc c = new GeoArc(center, point, this);
    this.addElement(c);
    updateUndoList();
  }

  /**
   * Same collinearity check as the three-point circle before a three-point arc is built.
   */
  public void createArc(GeoPoint center, GeoPoint point, GeoPoint pointOnCircle)
  {
    if (((center.getX() != point.getX()) || (center.getX() != pointOnCircle.getX())) &&
      !(Math.abs((center.getY() - point.getY()) / (center.getX() - point.getX()) -
      (center.getY() - pointOnCircle.getY()) / (center.getX() - pointOnCircle.getX())) < 0.00001D)) {
      GeoArc c = new GeoArc(center, point, pointOnCircle, this);
      this.addElement(c);
      updateUndoList();
    }
  }
  /**
   * Builds a line from two new points defined against the selected linear, the second derived from
   * the first with an angle of PI; both points are added before the line.
   */
  public void createAngledLine(GeoLinear linear)
  {
    double angle = Math.PI;

    GeoPoint pt1 = new GeoPoint(linear, this);
    GeoPoint pt2 = new GeoPoint(linear, pt1, angle, this);

    GeoLine l = new GeoLine(pt1, pt2, this);
    this.addElement(pt1);
    this.addElement(pt2);
    this.addElement(l);

    updateUndoList();
  }

  /**
   * As createAngledLine, but the ray starts at the second derived point and passes through the
   * first.
   */
  public void createAngledRay(GeoLinear linear)
  {
    double angle = Math.PI;

    GeoPoint pt1 = new GeoPoint(linear, this);
    GeoPoint pt2 = new GeoPoint(linear, pt1, angle, this);

    GeoRay l = new GeoRay(pt2, pt1, this);
    this.addElement(pt1);
    this.addElement(pt2);
    this.addElement(l);

    updateUndoList();
  }

  /**
   * Adds one point derived from the linear and the start point at PI / 4, and a ray from the start
   * point through it.
   */
  public void createAngledRay(GeoLinear linear, GeoPoint startPoint)
  {
    double angle = Math.PI/4;

    GeoPoint pt1 = new GeoPoint(linear, angle, startPoint, this);

    GeoRay l = new GeoRay(startPoint, pt1, this);
    this.addElement(pt1);
    this.addElement(l);

    updateUndoList();
  }

  /**
   * Segment form of createAngledLine.
   */
  public void createAngledSegment(GeoLinear linear)
  {
    double angle = Math.PI;

    GeoPoint pt1 = new GeoPoint(linear, this);
    GeoPoint pt2 = new GeoPoint(linear, pt1, angle, this);

    GeoSegment l = new GeoSegment(pt1, pt2, this);
    this.addElement(pt1);
    this.addElement(pt2);
    this.addElement(l);

    updateUndoList();
  }

  /**
   * Segment form using a start point and PI / 4.
   */
  public void createAngledSegment(GeoLinear linear, GeoPoint startPoint)
  {
    double angle = Math.PI/4;

    GeoPoint pt1 = new GeoPoint(linear, angle, startPoint, this);

    GeoSegment l = new GeoSegment(startPoint, pt1, this);
    this.addElement(pt1);
    this.addElement(l);

    updateUndoList();
  }

  /**
   * Line form using a start point and PI / 4.
   */
  public void createAngledLine(GeoLinear linear, GeoPoint startPoint)
  {
    double angle = Math.PI/4;

    GeoPoint pt1 = new GeoPoint(linear, angle, startPoint, this);

    GeoLine l = new GeoLine(startPoint, pt1, this);
    this.addElement(pt1);
    this.addElement(l);

    updateUndoList();
  }

  /**
   * Two new points on the circle, the second derived from the first, joined by a segment; the line
   * and ray variants below differ only in the linear they build.
   */
  public void createDiameterSegment(GeoCircle circle)
  {
    GeoPoint pt1 = new GeoPoint(circle, this);
    GeoPoint pt2 = new GeoPoint(circle, pt1, this);

    GeoSegment l = new GeoSegment(pt1, pt2, this);
    this.addElement(pt1);
    this.addElement(pt2);
    this.addElement(l);

    updateUndoList();
  }

  public void createDiameterLine(GeoCircle circle)
  {
    GeoPoint pt1 = new GeoPoint(circle, this);
    GeoPoint pt2 = new GeoPoint(circle, pt1, this);

    GeoLine l = new GeoLine(pt1, pt2, this);
    this.addElement(pt1);
    this.addElement(pt2);
    this.addElement(l);

    updateUndoList();
  }

  public void createDiameterRay(GeoCircle circle)
  {
    GeoPoint pt1 = new GeoPoint(circle, this);
    GeoPoint pt2 = new GeoPoint(circle, pt1, this);

    GeoRay l = new GeoRay(pt1, pt2, this);
    this.addElement(pt1);
    this.addElement(pt2);
    this.addElement(l);

    updateUndoList();
  }

  /**
   * One parallel-marks element covering all the given linears.
   */
  public void createParallelMarks(ArrayList<GeoLinear> toMark)
  {
    GeoMultipleParallelMarks gmpm = new GeoMultipleParallelMarks(toMark, this);
    this.addElement(gmpm);
    updateUndoList();
  }

  /**
   * Puts arrowheads on a ray or line and reports whether any was accepted; only accepted head
   * points are added to the diagram.
   */
  public boolean createArrowHead(GeoLinear linear)
  {
    // The head goes at point 2, except on a reversed ray, whose end is point 1.
    GeoPoint origEndPoint = linear.getPoint2();
    if((linear instanceof GeoRay) && ((GeoRay)linear).isReversed())
      origEndPoint = linear.getPoint1();
    GeoPoint arrowEndPoint = new GeoPoint(linear, origEndPoint, this);
    boolean arrowHead1ok = false;
    GeoPoint arrowBeginningPoint = null;
    boolean arrowHead2ok = false;
    // Callers in this class pass only rays and lines, so anything that is not a ray is handled as
    // a line and offered a head at each end.
    if (((GeoElement)linear).getType().equals("geo_ray"))
      arrowHead2ok = ((GeoRay)linear).setArrowHead(arrowEndPoint);
    else {
      arrowHead2ok = ((GeoLine)linear).setArrowHead2(arrowEndPoint);
      arrowBeginningPoint = new GeoPoint(linear, linear.getPoint1(), this);
      arrowHead1ok = ((GeoLine)linear).setArrowHead1(arrowBeginningPoint);
    }
    // A line keeps whichever of its two heads was accepted.
    if ((arrowHead2ok) || (arrowHead1ok)) {
      if (arrowHead2ok) this.addElement(arrowEndPoint);
      if (arrowHead1ok) this.addElement(arrowBeginningPoint);
      updateUndoList();
      return true;
    }
    // No head was accepted: the unused point's dependency is removed from every element's defines
    // and translates lists so no element refers to it.
    removeDependencies(arrowEndPoint, new ArrayList(), new ArrayList());
    return false;
  }

  /**
   * Puts one arrowhead on a line at the end given by startPoint; any point other than point 1 gets
   * head 2.
   */
  public void createArrowHead(GeoLinear linear, GeoPoint startPoint)
  {
    GeoPoint arrowEndPoint = new GeoPoint(linear, startPoint, this);
    boolean arrowHeadok;
    if(startPoint == linear.getPoint1())
    {
      arrowHeadok = ((GeoLine)linear).setArrowHead1(arrowEndPoint);
    }
    else
    {
      arrowHeadok = ((GeoLine)linear).setArrowHead2(arrowEndPoint);
    }
    if (arrowHeadok) {
      this.addElement(arrowEndPoint);
      updateUndoList();
    }
    else {
      removeDependencies(arrowEndPoint, new ArrayList(), new ArrayList());
    }
  }

  /**
   * Tries an arrowhead on every selected ray and line and returns true if at least one was
   * accepted.
   */
  public boolean createArrowHeadsFromSelected() {
    ListIterator iter = this.selected.listIterator();
    boolean arrowHeadOK = false;
    while (iter.hasNext()) {
      GeoElement e = (GeoElement)iter.next();
      // The call comes before the accumulated flag in the OR, so short-circuit evaluation never
      // skips a later selection.
      if ((e.getType().equals("geo_ray")) || (e.getType().equals("geo_line")))
        arrowHeadOK = createArrowHead((GeoLinear)e) || arrowHeadOK;
    }
    return arrowHeadOK;
  }

  /**
   * Only appends to the list; unlike readdElement it registers no mouse listeners or messaging
   * child.
   */
  public void addElement(GeoElement element)
  {
    this.elements.add(element);
  }

  /**
   * Drops automatic points that no longer sit on both their definers and rebuilds the rest, with
   * autoIntersectingPoints raised so delete records no undo state for the cleanup.
   */
  private void reEvaluateIntersectingPoints()
  {
    autoIntersectingPoints = true;
    removeAllUnseenIntersectingPoints();
    createAllIntersectingPoints();
    autoIntersectingPoints = false;
  }

  /**
   * Finds every intersection between pairs of elements, reuses any point already there and creates
   * dependent points elsewhere.
   */
  private void createAllIntersectingPoints()
  {
    ArrayList intersectingPoints = new ArrayList();
    ArrayList pointsToBeAdded = new ArrayList();
    // The soft-point map is rebuilt from scratch on every pass.
    pointsOnMap = new HashMap<GeoElement, ArrayList<GeoPoint>>();
    // Point label mode is off during the pass and restored before the new points are added; when
    // it is on, each new point then gets a label through createPointLabel.
    boolean savedPointLabelMode = getPointLabelMode();
    pointLabelMode = false;

    Iterator iter = elements.iterator();
    while (iter.hasNext()) {
      GeoElement first = (GeoElement)iter.next();
      // Each element is paired only with the elements after it, so [A, B, C] gives the pairs AB,
      // AC and BC, each once.
      for (int i = elements.indexOf(first) + 1; i < elements.size(); i++) {
        GeoElement second = (GeoElement)elements.get(i);
        Point2D.Double[] savedIntersectionPoints = Utilities.calcIntersectionPoints(first, second);
        if (savedIntersectionPoints.length > 0) {
          for (int j = 0; j < savedIntersectionPoints.length; j++) {
            // The strict search also covers points created earlier in this pass, so two pairs
            // meeting at one location share a single new point.
            GeoPoint alreadyCreatedPoint = getPointAt(savedIntersectionPoints[j], pointsToBeAdded, true);
            if (alreadyCreatedPoint == null) {
              GeoPoint p = createNewPointOnElementsAtLocation(first, second, savedIntersectionPoints[j]);
              // New points wait in pointsToBeAdded until the loops end, because adding to elements
              // now would break the iterator running over it.
              pointsToBeAdded.add(p);
              autoIntersectionPoints.add(p);
              continue;
            }
            // existing points lying on an element without being defined by it
            if (!Utilities.getAllValidNonInvisiblePoints(first).contains(alreadyCreatedPoint))
            {
              if (pointsOnMap.get(first) == null) {
                ArrayList pointList = new ArrayList();
                pointList.add(alreadyCreatedPoint);
                pointsOnMap.put(first, pointList);
              }
              else {
                pointsOnMap.get(first).add(alreadyCreatedPoint);
              }
            }

            if (!Utilities.getAllValidNonInvisiblePoints(second).contains(alreadyCreatedPoint))
            {
              if (pointsOnMap.get(second) == null) {
                ArrayList pointList = new ArrayList();
                pointList.add(alreadyCreatedPoint);
                pointsOnMap.put(second, pointList);
              }
              else {
                pointsOnMap.get(second).add(alreadyCreatedPoint);
              }
            }
          }
        }
      }
    }

    pointLabelMode = savedPointLabelMode;
    // The new points join elements only after the scan has finished.
    iter = pointsToBeAdded.iterator();
    while (iter.hasNext()) {
      GeoElement el = (GeoElement)iter.next();
      addElement(el);
      if (this.pointLabelMode)
        ((GeoPoint)el).createPointLabel();
    }
  }

  /**
   * Removes automatic points whose location is no longer on both definers, or which are no longer
   * the first point found there, for example after a line has been dragged away.
   */
  private void removeAllUnseenIntersectingPoints()
  {
    ArrayList pointsToRemove = new ArrayList();
    Iterator itIter = autoIntersectionPoints.iterator();
    while (itIter.hasNext()) {
      GeoPoint p = (GeoPoint)itIter.next();
      ArrayList defin = p.getDependency().getDefiners();
      // The code reads exactly two definers from each automatic point's dependency, the two
      // elements it was created from.
      GeoElement first = (GeoElement)defin.get(0);
      GeoElement second = (GeoElement)defin.get(1);
      if ((first.contains(p.getLocation())) &&
        (second.contains(p.getLocation())) &&
        (p == getPointAt(p.getLocation()))) continue;
      pointsToRemove.add(p);
    }

    // delete also removes everything defined by these points.
    delete(pointsToRemove);
  }

  public boolean getAutoIntersectingPointsMode()
  {
    return autoIntersectingPointsMode;
  }

  public void setAutoIntersectingPointsMode(boolean autoIntersectingPointsMode)
  {
    // Only a switch from on to off acts at once, deleting the automatic points; switching on
    // creates nothing until the next editing release or free hotspot triggers a pass.
    if ((this.autoIntersectingPointsMode != autoIntersectingPointsMode) && (!autoIntersectingPointsMode))
    {
      removeAllAutoIntersectingPoints();
    }

    this.autoIntersectingPointsMode = autoIntersectingPointsMode;
  }

  private void removeAllAutoIntersectingPoints()
  {
    autoIntersectingPoints = true;
    // delete consumes the list it is given, so afterwards autoIntersectionPoints is empty; points
    // depending on them are deleted too.
    delete(autoIntersectionPoints);
    autoIntersectingPoints = false;
    // The soft-point map describes intersections that are gone, so it is reset.
    pointsOnMap = new HashMap<GeoElement, ArrayList<GeoPoint>>();
  }

  public ArrayList<GeoPoint> getSoftPointsOn(GeoElement ge)
  {
    // Returns the stored list itself rather than a copy, or a new empty list when the element has
    // no soft points.
    ArrayList obj = pointsOnMap.get(ge);
    if (obj == null) return new ArrayList<GeoPoint>();
    return obj;
  }

  private GeoPoint createNewPointOnElementsAtLocation(GeoElement first, GeoElement second, Point2D.Double location)
  {
    // Tests type pairs in a fixed order, always passing the linear first and a circle before an
    // arc; two linears need no location, and any other pairing returns null.
    if ((first instanceof GeoLinear) && ((second instanceof GeoLinear)))
      return new GeoPoint((GeoLinear)first, (GeoLinear)second, this);
    if ((first instanceof GeoArc) && ((second instanceof GeoArc)))
      return new GeoPoint((GeoArc)first, (GeoArc)second, location, this);
    if ((first instanceof GeoCircle) && ((second instanceof GeoCircle)))
      return new GeoPoint((GeoCircle)first, (GeoCircle)second, location, this);
    if ((first instanceof GeoLinear) && ((second instanceof GeoCircle)))
      return new GeoPoint((GeoLinear)first, (GeoCircle)second, location, this);
    if ((first instanceof GeoLinear) && ((second instanceof GeoArc)))
      return new GeoPoint((GeoLinear)first, (GeoArc)second, location, this);
    if ((first instanceof GeoCircle) && ((second instanceof GeoArc)))
      return new GeoPoint((GeoCircle)first, (GeoArc)second, location, this);
    if ((second instanceof GeoLinear) && ((first instanceof GeoCircle)))
      return new GeoPoint((GeoLinear)second, (GeoCircle)first, location, this);
    if ((second instanceof GeoLinear) && ((first instanceof GeoArc)))
      return new GeoPoint((GeoLinear)second, (GeoArc)first, location, this);
    if ((second instanceof GeoCircle) && ((first instanceof GeoArc)))
      return new GeoPoint((GeoCircle)second, (GeoArc)first, location, this);
    return null;
  }

  public GeoPoint getOrCreatePointAt(Point2D.Double location)
  {
    // Returns the first point in elements whose contains accepts the location; otherwise it
    // creates a free point, snapped to the grid in grid mode, and adds it. Snapping applies only
    // to new points.
    GeoPoint pt = getPointAt(location);
    if (pt != null) return pt;
    GeoPoint p;
    if (gridMoveMode)
    {
      double newX = Math.round(location.x / GRID_WIDTH) * GRID_WIDTH;
      double newY = Math.round(location.y / GRID_WIDTH) * GRID_WIDTH;
      p = new GeoPoint(new Point2D.Double(newX, newY), this);
    }
    else
    {
      p = new GeoPoint(location, this);
    }
    this.addElement(p);
    return p;
  }

  private GeoPoint getPointAt(Point2D.Double location) {
    // Non-strict search over elements alone.
    return getPointAt(location, null, false);
  }
  /**
   * Searches elements and then the extra list, returning the first point containing the location;
   * strict mode uses containsStrict and considers only GeoPoint instances.
   */
  private GeoPoint getPointAt(Point2D.Double location, ArrayList<GeoElement> elementsToSearch, boolean strict) {
    ListIterator iter = this.elements.listIterator();
    while (iter.hasNext()) {
      GeoElement element = (GeoElement)iter.next();
      if (!strict) {
        if ((element.getType() == "geo_point") && (element.contains(location)))
          return (GeoPoint)element;
      }
      else if ((element instanceof GeoPoint)) {
        GeoPoint gp = (GeoPoint)element;
        if ((gp.getType() == "geo_point") && (gp.containsStrict(location)))
          return gp;
      }
    }

    if (elementsToSearch != null) {
      Iterator iterForTempEls = elementsToSearch.iterator();
      while (iterForTempEls.hasNext()) {
        GeoElement element = (GeoElement)iterForTempEls.next();
        if (!strict) {
          if ((element.getType() == "geo_point") && (element.contains(location)))
            return (GeoPoint)element;
        }
        else if ((element instanceof GeoPoint)) {
          GeoPoint gp = (GeoPoint)element;
          if ((gp.getType() == "geo_point") && (gp.containsStrict(location)))
            return gp;
        }
      }
    }
    return null;
  }

  private void completePolygonAddition()
  {
    // Ends a polygon in progress when another command arrives. The selection holds only the free
    // end following the cursor, so this removes it and its segment; polygonAdditionMode is still
    // true, so that delete reports nothing to the tutor and records no undo state, leaving the
    // single updateUndoList below to cover the step.
    deleteSelected();
    justAdded = null;
    polygonAdditionMode = false;
    // Three or more vertices get a closing segment from the first to the last vertex and a
    // polygon; with fewer, only the vertices and segments already placed remain.
    if (polygonPoints.size() > 2) {
      GeoPolygon newPolygon = new GeoPolygon(polygonPoints, this);
      addElement(new GeoSegment(polygonPoints.get(0), polygonPoints.get(polygonPoints.size() - 1), this));
      addElement(newPolygon);
      deselectAll();
    }
    updateUndoList();
    polygonPoints = null;
  }

  public ArrayList<GeoAngle> getAllAngles()
  {
    // New list of every angle element, in element order.
    ArrayList angles = new ArrayList();
    Iterator iter = elements.iterator();
    while (iter.hasNext()) {
      Object obj = iter.next();
      if ((obj instanceof GeoAngle))
      {
        angles.add((GeoAngle)obj);
      }
    }
    return angles;
  }

  public ArrayList<GeoElement> getAllElements()
  {
    // Shallow copy of the element list, so callers can iterate while the diagram changes.
    ArrayList newElements = new ArrayList();
    Iterator iter = elements.iterator();
    while (iter.hasNext()) {
      GeoElement g = (GeoElement)iter.next();
      newElements.add(g);
    }
    return newElements;
  }

  private void setOuterPixelBuffer()
  {
    try
    {
      // Sets the preferred size to the content's right and bottom edges plus the margin entered,
      // without moving anything; content at x = 30 with width 200 and a margin of 20 gives a width
      // of 250.
      String response = (String)JOptionPane.showInputDialog(this, "Enter the number of pixels you would like\n to border the bottom and right sides\n of the diagram.", "Set lower-right buffer...", JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(this.cropSize));

      // A cancelled dialog gives null and bad text fails to parse; either exception is swallowed
      // and nothing changes.
      this.cropSize = Double.parseDouble(response);
      Rectangle2D.Double rect = calcContainmentRectangle(this.elements);
      double newWidth = rect.width + rect.x + this.cropSize;
      double newHeight = rect.height + rect.y + this.cropSize;
      setPreferredSize(new Dimension((int)Math.round(newWidth), (int)Math.round(newHeight)));
    } catch (Exception e) {
    }
  }

  private void getCropSize() {
    try {
      // Asks for a margin, then crops to it and records an undo state; cancel or bad input changes
      // nothing.
      String response = (String)JOptionPane.showInputDialog(this, "Enter the number of pixels you would like\n to border each side of the diagram.", "Crop to size...", JOptionPane.PLAIN_MESSAGE, null, null, String.valueOf(this.cropSize));

      this.cropSize = Double.parseDouble(response);
      cropToSize();
      updateUndoList();
    }
    catch (Exception e)
    {
    }
  }

  private void cropToSize() {
    // Moves all content so its bounding box starts at (cropSize, cropSize) and sets the preferred
    // size to the box plus that margin on each side. A box at (50, 70) of 200 by 100 with cropSize
    // 20 moves everything by (-30, -50) and gives 240 by 140.
    Rectangle2D.Double rect = calcContainmentRectangle(this.elements);
    double newWidth = rect.width + 2.0D * this.cropSize;
    double newHeight = rect.height + 2.0D * this.cropSize;
    moveDiagram(-rect.x + this.cropSize, -rect.y + this.cropSize);
    setPreferredSize(new Dimension((int)Math.round(newWidth), (int)Math.round(newHeight)));
    repaint();
  }

  private void cropToLook() {
    Rectangle2D.Double rect = calcContainmentRectangle(this.elements);
    // Sets the preferred size to reach the content's right and bottom edges plus one pixel,
    // leaving positions alone.
    setPreferredSize(new Dimension((int)(rect.x + Math.round(rect.width + 1.0D)), (int)(rect.y + Math.round(rect.height + 1.0D))));
  } // try to make add and remove from elements forcible within this class and make accessor


    /** Get rectangle/box of rectangular displayable space **/
    private Rectangle2D.Double calcContainmentRectangle(ArrayList elements) //the rectangle containing every element
    {
        // Inside a tutor with no DiagramTool ancestor, a fixed 1 by 1 rectangle is returned
        // without looking at the elements.
        if(inTutor && (getDiagramTool() == null))
        {
            return(new Rectangle2D.Double(0,0,1,1));
        }

        ListIterator iter = elements.listIterator();
        // Minima start at the panel size and maxima at zero, so the right and bottom edges never
        // fall below zero; an empty list on a 500 by 400 panel gives x 500, y 400 and negative
        // width and height.
        double minX = getWidth();
        double minY = getHeight();

        double maxX = 0;
        double maxY = 0;

        double tempX1;
        double tempY1;
        double tempX2;
        double tempY2;

        GeoElement current;
        while(iter.hasNext())
        {
            current = (GeoElement) iter.next();
            // Only visible points count; lines, segments, rays and polygons contribute only
            // through their points.
            if(current.getType().equals("geo_point") && !current.getInvisibility())
            {
                minX = Math.min(((GeoPoint)current).getX(),minX);
                minY = Math.min(((GeoPoint)current).getY(),minY);

                maxX = Math.max(((GeoPoint)current).getX(),maxX);
                maxY = Math.max(((GeoPoint)current).getY(),maxY);
            }
            else if(current.getType().equals("geo_circle") && (!current.getInvisibility() || current.getShaded()))
            {
                // Circles count when visible or shaded, by their full center-plus-radius box.
                minX = Math.min(((GeoCircle)current).getCenter().getX()-((GeoCircle)current).getRadius(),minX);
                minY = Math.min(((GeoCircle)current).getCenter().getY()-((GeoCircle)current).getRadius(),minY);

                maxX = Math.max(((GeoCircle)current).getCenter().getX()+((GeoCircle)current).getRadius(),maxX);
                maxY = Math.max(((GeoCircle)current).getCenter().getY()+((GeoCircle)current).getRadius(),maxY);
            }
            else if(current.getType().equals("geo_arc") && (!current.getInvisibility() || current.getShaded()))
            {
                // For an arc, the points on it nearest the circle's leftmost, topmost, rightmost
                // and bottommost points bound it, so a quarter arc contributes only its own
                // extent.
                tempX1 = ((GeoArc)current).getPointClosestTo(new GeoPoint(((GeoArc)current).getCenter().getX()-((GeoArc)current).getRadius(),((GeoArc)current).getCenter().getY())).getX();
                tempY1 = ((GeoArc)current).getPointClosestTo(new GeoPoint(((GeoArc)current).getCenter().getX(),((GeoArc)current).getCenter().getY()-((GeoArc)current).getRadius())).getY();

                tempX2 = ((GeoArc)current).getPointClosestTo(new GeoPoint(((GeoArc)current).getCenter().getX()+((GeoArc)current).getRadius(),((GeoArc)current).getCenter().getY())).getX();
                tempY2 = ((GeoArc)current).getPointClosestTo(new GeoPoint(((GeoArc)current).getCenter().getX(),((GeoArc)current).getCenter().getY()+((GeoArc)current).getRadius())).getY();

                minX = Math.min(tempX1,minX);
                minY = Math.min(tempY1,minY);

                maxX = Math.max(tempX2,maxX);
                maxY = Math.max(tempY2,maxY);
            }
            else if(current.getType().equals("geo_angle"))
            {
                // Angles are bounded the same way, with the angle's drawing distance as the radius
                // around its central point.
                tempX1 = ((GeoAngle)current).getPointClosestTo(new GeoPoint(((GeoAngle)current).getCentralPoint().getX()-((GeoAngle)current).getDistance(),((GeoAngle)current).getCentralPoint().getY())).getX();
                tempY1 = ((GeoAngle)current).getPointClosestTo(new GeoPoint(((GeoAngle)current).getCentralPoint().getX(),((GeoAngle)current).getCentralPoint().getY()-((GeoAngle)current).getDistance())).getY();

                tempX2 = ((GeoAngle)current).getPointClosestTo(new GeoPoint(((GeoAngle)current).getCentralPoint().getX()+((GeoAngle)current).getDistance(),((GeoAngle)current).getCentralPoint().getY())).getX();
                tempY2 = ((GeoAngle)current).getPointClosestTo(new GeoPoint(((GeoAngle)current).getCentralPoint().getX(),((GeoAngle)current).getCentralPoint().getY()+((GeoAngle)current).getDistance())).getY();

                minX = Math.min(tempX1,minX);
                minY = Math.min(tempY1,minY);

                maxX = Math.max(tempX2,maxX);
                maxY = Math.max(tempY2,maxY);
            }
            else if(current.getType().equals("geo_perpendicular_angle"))
            {
                // A right-angle mark reaches a corner at distance times the square root of 2 in
                // the direction start + PI / 4; each side uses that corner when start lies in the
                // quadrant where the corner is the extreme, otherwise the nearest point on the
                // mark. With a distance of 10 the corner is about 14.1 pixels out.
                double start = ((GeoPerpendicularAngle)current).getStart();
                if(start > Math.PI/2 && start < Math.PI)
                    tempX1 = ((GeoPerpendicularAngle)current).getCentralPoint().getX()+(((GeoPerpendicularAngle)current).getDistance()*Math.sqrt(2))*Math.cos(start+Math.PI/4);
                else
                    tempX1 = ((GeoPerpendicularAngle)current).getPointClosestTo(new GeoPoint(((GeoPerpendicularAngle)current).getCentralPoint().getX()-((GeoPerpendicularAngle)current).getDistance(),((GeoPerpendicularAngle)current).getCentralPoint().getY())).getX();

                //using getStart()+Math.PI/4 to get the apparent center of the arc

                if(start > 0 && start < Math.PI/2)
                    tempY1 = ((GeoPerpendicularAngle)current).getCentralPoint().getY()-(((GeoPerpendicularAngle)current).getDistance()*Math.sqrt(2))*Math.sin(start+Math.PI/4);
                else
                    tempY1 = ((GeoPerpendicularAngle)current).getPointClosestTo(new GeoPoint(((GeoPerpendicularAngle)current).getCentralPoint().getX(),((GeoPerpendicularAngle)current).getCentralPoint().getY()+((GeoPerpendicularAngle)current).getDistance())).getY();

                if(start > -Math.PI && start < -Math.PI/2)
                    tempY2 = ((GeoPerpendicularAngle)current).getCentralPoint().getY()-(((GeoPerpendicularAngle)current).getDistance()*Math.sqrt(2))*Math.sin(start+Math.PI/4);
                else
                    tempY2 = ((GeoPerpendicularAngle)current).getPointClosestTo(new GeoPoint(((GeoPerpendicularAngle)current).getCentralPoint().getX(),((GeoPerpendicularAngle)current).getCentralPoint().getY()+((GeoPerpendicularAngle)current).getDistance())).getY();

                if(start > -Math.PI/2 && start < 0)
                    tempX2 = ((GeoPerpendicularAngle)current).getCentralPoint().getX()+(((GeoPerpendicularAngle)current).getDistance()*Math.sqrt(2))*Math.cos(start+Math.PI/4);
                else
                    tempX2 = ((GeoPerpendicularAngle)current).getPointClosestTo(new GeoPoint(((GeoPerpendicularAngle)current).getCentralPoint().getX()+((GeoPerpendicularAngle)current).getDistance(),((GeoPerpendicularAngle)current).getCentralPoint().getY())).getX();

                minX = Math.min(tempX1,minX);
                minY = Math.min(tempY1,minY);

                maxX = Math.max(tempX2,maxX);
                maxY = Math.max(tempY2,maxY);
            }
            else if(current.getType().equals("geo_label"))
            {
                // Labels count by a box of their width and height centred on their location.
                minX = Math.min(((GeoLabel)current).getLocation().getX()-((GeoLabel)current).getWidth()/2.0,minX);
                minY = Math.min(((GeoLabel)current).getLocation().getY()-((GeoLabel)current).getHeight()/2.0,minY);

                maxX = Math.max(((GeoLabel)current).getLocation().getX()+((GeoLabel)current).getWidth()/2.0,maxX);
                maxY = Math.max(((GeoLabel)current).getLocation().getY()+((GeoLabel)current).getHeight()/2.0,maxY);
            }
            else if(current.getType().equals("geo_parallel_marks"))
            {
                // Parallel marks are bounded by the points on them nearest the mark center pushed
                // out by the separation plus the mark size in each direction.
                double sep = ((GeoMultipleParallelMarks)current).getMaxMarkSeparation();
                minX = Math.min(((GeoMultipleParallelMarks)current).getPointClosestTo(new GeoPoint(((GeoMultipleParallelMarks) current).calcCenter().getX()-sep-((GeoMultipleParallelMarks)current).getMarkSize(),((GeoMultipleParallelMarks) current).calcCenter().getY())).getX(),minX);
                minY = Math.min(((GeoMultipleParallelMarks)current).getPointClosestTo(new GeoPoint(((GeoMultipleParallelMarks) current).calcCenter().getX(),((GeoMultipleParallelMarks) current).calcCenter().getY()-sep-((GeoMultipleParallelMarks)current).getMarkSize())).getY(),minY);

                maxX = Math.max(((GeoMultipleParallelMarks)current).getPointClosestTo(new GeoPoint(((GeoMultipleParallelMarks) current).calcCenter().getX()+sep+((GeoMultipleParallelMarks)current).getMarkSize(),((GeoMultipleParallelMarks) current).calcCenter().getY())).getX(),maxX);
                maxY = Math.max(((GeoMultipleParallelMarks)current).getPointClosestTo(new GeoPoint(((GeoMultipleParallelMarks) current).calcCenter().getX(),((GeoMultipleParallelMarks) current).calcCenter().getY()+sep+((GeoMultipleParallelMarks)current).getMarkSize())).getY(),maxY);
            }
            else if(current.getType().equals("geo_parallel_marks_old"))
            {
                double sep = ((GeoParallelMarks)current).getMarkSeparation();
                minX = Math.min(((GeoParallelMarks)current).getPointClosestTo(new GeoPoint(((GeoParallelMarks) current).calcCenter().getX()-sep-((GeoParallelMarks)current).getMarkSize(),((GeoParallelMarks) current).calcCenter().getY())).getX(),minX);
                minY = Math.min(((GeoParallelMarks)current).getPointClosestTo(new GeoPoint(((GeoParallelMarks) current).calcCenter().getX(),((GeoParallelMarks) current).calcCenter().getY()-sep-((GeoParallelMarks)current).getMarkSize())).getY(),minY);

                maxX = Math.max(((GeoParallelMarks)current).getPointClosestTo(new GeoPoint(((GeoParallelMarks) current).calcCenter().getX()+sep+((GeoParallelMarks)current).getMarkSize(),((GeoParallelMarks) current).calcCenter().getY())).getX(),maxX);
                maxY = Math.max(((GeoParallelMarks)current).getPointClosestTo(new GeoPoint(((GeoParallelMarks) current).calcCenter().getX(),((GeoParallelMarks) current).calcCenter().getY()+sep+((GeoParallelMarks)current).getMarkSize())).getY(),maxY);
            }
            else if(current.getType().equals("geo_hotspot"))
            {
                // Outside full editing in a tutor, a hotspot contributes its bounds in the tutor
                // and is skipped when those are null; otherwise its corner and size count.
                if(editorMode != FULL_EDITING && inTutor)
                {
                    Rectangle2D.Double bounds = ((GeoHotspot)current).getBoundsInTutor();
                    if(bounds != null)
                    {
                        minX = Math.min(bounds.x,minX);
                        minY = Math.min(bounds.y,minY);

                        maxX = Math.max(bounds.x + bounds.getWidth(),maxX);
                        maxY = Math.max(bounds.y + bounds.getHeight(),maxY);
                    }
                }
                else
                {
                    Point2D.Double loc = ((GeoHotspot)current).getCorner();

                    minX = Math.min(loc.getX(), minX);
                    minY = Math.min(loc.getY(), minY);

                    maxX = Math.max(loc.getX() + ((GeoHotspot) current).getWidth(), maxX);
                    maxY = Math.max(loc.getY() + ((GeoHotspot) current).getHeight(), maxY);
                }
            }
        }
        return(new Rectangle2D.Double(minX,minY,maxX-minX,maxY-minY));
    }

    public boolean isMoving()
    {
        return(diagramMoving);
    }

    /**
     * Shifts every element by the given pixel offsets.
     */
    public void moveDiagram(double xFrac,double yFrac)
    {
        moveElements(elements,xFrac,yFrac);
    }

    /**
     * Shifts the given elements by pixel offsets: points directly, free labels and hotspots by
     * their location, hint areas by translation and regular polygons through their dependency;
     * other elements follow their points.
     */
    public void moveElements(ArrayList elements,double xPixelDiff,double yPixelDiff)
    {
        ListIterator iter = elements.listIterator();
        GeoElement current;
        Point2D.Double oldLoc;

        diagramMoving = true;

        while(iter.hasNext())
        {
            current =((GeoElement) iter.next());

            if(current.getType().equals("geo_point"))
            {
                GeoPoint tmp = (GeoPoint) current;
                // Regular polygon vertices are left to the polygon's dependency, which moves them
                // in its own branch below.
                if(!(tmp.getDependency().getClass() == RegularPolygonVertexDependency.class))
                {
                    oldLoc = tmp.getLocation();
                    tmp.setLocation(new Point2D.Double(oldLoc.getX() + xPixelDiff, oldLoc.getY() + yPixelDiff));
                }
            }
            else if((current.getType().equals("geo_label") || current.getType().equals("geo_hotspot")) && (current.getDependency().getClass() == NoDependency.class))
            {
                oldLoc = ((GeoLabel)current).getLocation();
                ((GeoLabel)current).setLocation(new Point2D.Double(oldLoc.getX() + xPixelDiff,oldLoc.getY() + yPixelDiff));
            }
            else if(current.getType().equals("geo_hintarea"))
            {
                ((GeoHintArea)current).translate(xPixelDiff,yPixelDiff);
            }
            else if(current.getType().equals("geo_regular_polygon"))
            {
                 RegularPolygonDependency tmp = (RegularPolygonDependency)((GeoRegularPolygon)current).reliesOn;
                 tmp.move(xPixelDiff,yPixelDiff);
            }
        }
        diagramMoving = false;
    }

    public void setDiagramBackground(String path)
    {
        // Outside full editing, loads a GIF named after the path up to its first dot through
        // Settings, so "grid.png" loads "grid.gif"; in full editing the path is stored and the
        // backgrounds are rebuilt.
        if(editorMode != FULL_EDITING)
        {
            String gridPath = (path.split("\\."))[0];
            normBG = Settings.loadImage(this,gridPath + ".gif");
        }
        else
        {
            this.bgImagePath = path;
            updateBackgroundImage();
        }
    }

    private void setBackgroundImageTransparency()
    {
        // Asks for an opacity; only values from 0 to 1 are applied, and cancel or bad text keeps
        // the old value.
        String totalStr = ((String)JOptionPane.showInputDialog(this,
                                                             "Enter the percent visible you'd like the background to be.\n"
                                                             + "0 for fully transparent, 1 for not at all transparent.",
                                                             "Set background image transparency...",
                                                             JOptionPane.PLAIN_MESSAGE,
                                                             null, null, String.valueOf(bgOpacity)));
        if (totalStr != null)
        {
            try
            {
                float newOp = Float.parseFloat(totalStr);
                if (newOp >= 0 && newOp <= 1)
                {
                    this.bgOpacity = newOp;
                    updateBackgroundImage();
                }
            }
            catch(Exception e)
            {
            }
        }
    }

    private void updateBackgroundImage()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        Image tmp;

        // Redraws normBG and gridBG at screen size with the picture at bgOpacity; nothing happens
        // outside full editing or without a path.
        if (bgImagePath == null || editorMode != FULL_EDITING)
        {
            return;
        }

        // Toolkit.getImage loads lazily; wrapping the result in ImageIcon below waits for the
        // pixels so drawImage has something to draw.
        tmp = tk.getImage(bgImagePath);
        if (tmp == null)
        {
            return;
        }
        Image backgroundImage = new ImageIcon(tmp).getImage();
        int width = (int)Math.round(tk.getScreenSize().getWidth());
        int height = (int)Math.round(tk.getScreenSize().getHeight());

        // Both images are created on first use; createImage returns null while the panel is not
        // displayable, and then the method gives up until a later call.
        if (normBG == null || gridBG == null)
        {
            normBG = this.createImage(width, height);
            if (normBG == null)
            {
                return;
            }
            Graphics g = normBG.getGraphics();
            g.setColor(BGCOLOR);
            g.fillRect(0, 0, width, height);

            gridBG = this.createImage(width, height);
            g = gridBG.getGraphics();
            g.setColor(BGCOLOR);
            g.fillRect(0, 0, width, height);
            paintGrid(gridBG);
        }

        // draw the base, transparent BG into the image
        Graphics2D g = (Graphics2D) normBG.getGraphics();
        // Clearing to white first keeps an earlier picture from showing through the new one.
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, width, height);

        //draw the background image
        if(bgVisible)
        {
            Composite oldComposite = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, bgOpacity));
            g.drawImage(backgroundImage, 0, 0, this);
            g.setComposite(oldComposite);
        }
        g.dispose();

        // draw the base, transparent GRID BG into the image
        g = (Graphics2D) gridBG.getGraphics();
        g.setBackground(Color.WHITE);
        g.clearRect(0, 0, width, height);

        // On the grid variant the grid goes under the picture.
        paintGrid(gridBG);

        //draw the background image
        if(bgVisible)
        {
            Composite oldComposite = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, bgOpacity));
            g.drawImage(backgroundImage, 0, 0, this);
            g.setComposite(oldComposite);
        }
        g.dispose();

        //reset the path string
        if(bgImagePath.equals("."))
        {
            bgImagePath = null;
        }
        this.repaint();
    }

    private void toggleBackgroundImage()
    {
        bgVisible = !bgVisible;
        updateBackgroundImage();
    }

    private void removeBackgroundImage()
    {
        bgImagePath = ".";  //this is magic that the code will interpret to mean to remove the bg image.
        updateBackgroundImage();
    }
    
    /********************************************************************************************************************************/
    /*When the mouse is clicked, a selection is made, this function will take care of it.
    /*
	/*
    /********************************************************************************************************************************/
    public void mouseClicked(MouseEvent e)
    {
        // In editing modes, a left click under the move tool that hit nothing and has no Shift
        // held clears the selection. In selection mode with SEL_MULT_CLICK, a first click is held
        // for 250 ms: a second click within that window shows the submission message, otherwise
        // doSelection runs.
        if(!(editorMode == NO_EDITING || editorMode == SELECTION))
        {
            if(e.getButton()==MouseEvent.BUTTON1)
            {
                if(toolbar.getSelectedButton()=="move" && !hitSomething && !multipleSelectionMode)
                {
                    deselectAll();
                    repaint();
                }
                // Reset for the next press.
                hitSomething = false;
            }
        }
        else if (editorMode == SELECTION && selectionMode == SEL_MULT_CLICK)
        {
            if (e.getButton() == MouseEvent.BUTTON1)
            {
                if (waitingForSecondClick)  //if we're waiting for a possible 2nd click, then we have a double click
                {
                    // Cancelling the pending timer stops the deferred selection, so a double click
                    // selects nothing.
                    doubleClickTimer.cancel();
                    doubleClickTimer.purge();
                    waitingForSecondClick = false;
                    JOptionPane.showMessageDialog(this, "Thanks for submitting!", "Thanks!", JOptionPane.PLAIN_MESSAGE);
                }
                else
                {
                    //make sure on the 2nd click
                    waitingForSecondClick = true;
                    doubleClickTimer = new Timer();
                    doubleClickTimer.schedule(new TimerTask()
                    {
                        public void run()
                        {
                            // The timer is cancelled from its own task so its thread ends after
                            // this run.
                            doubleClickTimer.cancel(); // its thread ends after this task
                            // doSelection changes Swing state, so it runs on the event dispatch
                            // thread.
                            SwingUtilities.invokeLater(new Runnable() { // select on the event thread
                                public void run() {
                                    GeoDiagram.this.doSelection();
                                    waitingForSecondClick = false;
                                }
                            });
                        }
                    },DOUBLE_CLICK_SPEED);  //0.25 seconds to decide if it's a double click
                }
            }
        }
    }

    /********************************************************************************************************************************/
    /*Entering or leaving the diagram resets the cursor outside of the tutor modes.
    /*
    /********************************************************************************************************************************/
    public void mouseEntered(MouseEvent e)
    {
        if(!(editorMode == NO_EDITING || editorMode == SELECTION))
        {
            // Entering resets the cursor to the toolbar's current cursor type in editing modes.
            setDefaultCursor();
        }
    }
    
    public void mouseExited(MouseEvent e)
    {
        if(!(editorMode == NO_EDITING || editorMode == SELECTION))
        {
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
    /********************************************************************************************************************************/
    /*If the mouse is pressed and the tool applicable to user is selected, an element with a starting location of where the click
	 * was will be made
    /*
    /********************************************************************************************************************************/
    public void mousePressed(MouseEvent e)
    {
        if(!(editorMode == NO_EDITING || editorMode == SELECTION))
        {
            // Dispatches a left press to the creation method named by the toolbar button; other
            // buttons create nothing here.
            String tmp = toolbar.getSelectedButton();
            Point2D.Double pixelLoc = new Point2D.Double(e.getX(),e.getY());

            if(e.getButton()==MouseEvent.BUTTON1)
            {
                // Cleared before this press can register any hit.
                hitSomething = false;
                if(tmp.equals("add_segment"))
                {
                    addSegment(pixelLoc);
                }
                else if(tmp.equals("add_line"))
                {
                    addLine(pixelLoc);
                }
                else if(tmp.equals("add_ray"))
                {
                    addRay(pixelLoc);
                }
                else if(tmp.equals("add_circle"))
                {
                    addCircle(pixelLoc);
                }
                else if(tmp.equals("add_point"))
                {
                    addPoint(pixelLoc);
                }
                else if(tmp.equals("add_angle"))
                {
                    addAngle(pixelLoc);
                }
                else if(tmp.equals("add_arc"))
                {
                    addArc(pixelLoc);
                }
                else if(tmp.equals("add_perpendicular_angle"))
                {
                    addPerpendicularAngle(pixelLoc);
                }
                else if(tmp.equals("add_hint_area"))
                {
                    addHintArea(pixelLoc);
                }
                else if(tmp.equals("add_polygon_selected"))
                {
                    // A new vertex first finishes the previous rubber-band segment.
                    if(justAdded != null)
                    {
                        justAdded.finishCreation();
                    }
                    addPolygonVertex(pixelLoc);
                }
                    else if(tmp.equals("add_regular_polygon_selected"))
                {
                    addRegularPolygon(pixelLoc);
                }

                // Stored after creation, marking the start of a possible box selection or pan.
                lastClicked.setLocation(e.getX(),e.getY());
            }
        }
    }

    /********************************************************************************************************************************/
    /*The changes to the element that will be made if the mouse is moved or just released.
    /*
    /********************************************************************************************************************************/
    public void mouseReleased(MouseEvent e)
    {
        if(!(editorMode == NO_EDITING || editorMode == SELECTION))
        {
            // On a left release in editing mode outside polygon drawing, the code below rebuilds
            // automatic intersections, finishes any creation, records undo states, advances the
            // click selection cycle and performs any box selection; selection halted during the
            // gesture is re-enabled first.
            restartSelection();

            if(e.getButton() == MouseEvent.BUTTON1 && !polygonAdditionMode)
            {
                 //reevaluate intersecting points
                if(autoIntersectingPointsMode)
                {
                    reEvaluateIntersectingPoints();
                }

                GeoElement tmp;

                if(justAdded != null)
                {
                    // A creation that reports itself complete returns the toolbar to move, except
                    // under add_angle.
                    if(justAdded.finishCreation() && toolbar.getSelectedButton() != "add_angle")
                    {
                        toolbar.setSelectedButton("move");
                        setCursor(new Cursor(toolbar.getCursorType()));
                    }
                    justAdded = null;

                    updateUndoList();
                }
                else if(((selected.size() > 0) && toolbar.getSelectedButton().equals("move")) || toolbar.getSelectedButton().equals("shift_veiw"))
                {
                    updateUndoList();
                }

                //selection handling
                if(!moved && (nextSelected.size() > 0))
                {
                    // A different candidate set, or Shift, replaces the queue; the same set keeps
                    // the old rotation so the next candidate comes up.
                    if(!nextSelected.containsAll(selectionQueue) || !selectionQueue.containsAll(nextSelected) || multipleSelectionMode)
                    {
                        selectionQueue=nextSelected;
                    }

                    //if the user is clicking multiple times on a label, then this should generally be a selection advance to the label
                    //so that they can begin text editing
                    if(selected.size() == 1 && (((GeoElement)selected.get(0)).getType().equals("geo_label")) && (!((GeoLabel)selected.get(0)).isTextBoxMode()) && selectionQueue.contains(selected.get(0)))
                    {
                        GeoLabel previouslySelected = (GeoLabel)selected.get(0);
                        justSelected = previouslySelected;
                        previouslySelected.startTextBoxMode();
                    }
                    else    //normal case to advance selection
                    {
                        // Rotation example: candidates [A, B] under the press select A and leave
                        // [B, A], so the next click on that spot selects B.
                        justSelected = (GeoElement) selectionQueue.remove(0);
                        selectionQueue.add(justSelected);
                    }

                    // Without Shift the cycled element replaces the selection; with Shift it is
                    // toggled.
                    if(!multipleSelectionMode)
                    {
                        selected = new ArrayList();
                        selected.add(justSelected);
                    }
                    else
                    {
                        if(selected.contains(justSelected))
                        {
                            selected.remove(justSelected);
                        }
                        else
                        {
                            selected.add(justSelected);
                        }
                    }
                }
                else if(nextSelected.size() == 0)
                {
                    selectionQueue = new ArrayList();
                }
                nextSelected = new ArrayList();
                moved=false;

                if(boxSelectionMode)
                {
                    Rectangle2D.Double selectionWindow;
                    double xLoc;
                    double yLoc;
                    double width;
                    double height;

                    // The rectangle is normalised from the two corners: a press at (100, 80) and
                    // release at (40, 120) give x 40, y 80, width 60 and height 40.
                    if(lastClicked.x<e.getX())
                    {
                        xLoc = lastClicked.x;
                        width = e.getX()-lastClicked.x;
                    }
                    else
                    {
                        xLoc = e.getX();
                        width = lastClicked.x-e.getX();
                    }
                    if(lastClicked.y<e.getY())
                    {
                        yLoc = lastClicked.y;
                        height = e.getY()-lastClicked.y;
                    }
                    else
                    {
                        yLoc = e.getY();
                        height = lastClicked.y-e.getY();
                    }
                    selectionWindow = new Rectangle2D.Double(xLoc,yLoc,width,height);

                    boxSelectionMode=false;

                    // Box selection replaces the selection.
                    deselectAll();  //clears selected, gives users expected feel

                    //select every visible element intersecting the selection box
                    tmp = null;
                    ListIterator iter = elements.listIterator();
                    while(iter.hasNext())
                    {
                        tmp = (GeoElement) iter.next();
                        // Hotspots are box-selectable only in full editing, and invisible elements
                        // never are.
                        if(tmp.intersects(selectionWindow) && (editorMode == FULL_EDITING || (!tmp.getType().equals("geo_hotspot"))) && tmp.visible)
                        {
                            addToSelected(tmp);
                        }
                    }
                }

                toolbar.setFocus();
                repaint();
            }
        }
        else if(editorMode == SELECTION && selectionMode == SEL_PART_CLICK)
        {
            // In part-click selection mode the first candidate is the hit, and it goes through the
            // tutor's selection mapping.
            if(nextSelected.size() > 0)
            {
                justSelected = (GeoElement)nextSelected.get(0);
            }

            if(justSelected != null)
            {
                modifyTutorSelected(justSelected);
                justSelected = null;

                if(inTutor)
                {
                    // The tutor's open field receives the name of the new selection.
                    sendTextToOpenField(Utilities.getNameInterpretationOf(selected,false));
                }

                // Listeners receive the selection string.
                fireSelectionEvent(getCurrentStudentSelection());

                repaint();
            }
            // Candidates are dropped so the next release starts afresh.
            nextSelected = new ArrayList();
        }
    }

    public void mouseDragged(MouseEvent e) {
        // Only left-button drags in editing modes count here.
        if (editorMode != NO_EDITING && editorMode != SELECTION
            	 && (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK) {
                // if things are selectable, and they are dragging, they may
                // actually be selecting items
                if (!boxSelectionMode
                                && toolbar.getSelectedButton().equals("move")) {
                    // go through the items and see if any of them are doing
                    // dragging
                    boolean foundDragger = false;
                    // If any element is being dragged, this drag moves it; otherwise the move tool
                    // turns it into a box selection.
                    ListIterator itr = elements.listIterator();
                    while (itr.hasNext()) {
                            GeoElement currentElement = (GeoElement) itr.next();

                            // if some one is dragging, stop looking for a selection
                            if (currentElement.draggingThis) {
                                    foundDragger = true;
                                    break;
                            }
                    }

                    if (!foundDragger) {
                            // now we know that its not a move drag
                            boxSelectionMode = true;
                    }
                }
                // if we are on select mode, and no ones is dragging
                if (boxSelectionMode) {
                    // The moving corner of the selection box.
                    lastDragged.setLocation(e.getX(), e.getY());
                    repaint();
                }
                //handle screen shifting as appropriate
                if(toolbar.getSelectedButton().equals("shift_veiw")) {
                    // Panning example: a press at (100, 100) and a drag event at (110, 95) move
                    // everything by (10, -5), and the anchor moves to (110, 95) so the next event
                    // adds only its own change.
                    moveDiagram(e.getX() - lastClicked.getX(), e.getY() - lastClicked.getY());
                    lastClicked.setLocation(e.getX(), e.getY());
                    repaint();
                }

        }
    }

    public void mouseMoved(MouseEvent e) {
        // While a polygon is being drawn, plain mouse motion is passed as a drag to the free end
        // point, the first selected element, so the rubber band follows the cursor with no button
        // held.
        if (polygonAdditionMode)
            ((GeoElement) selected.get(0)).mouseDragged(e);
    }

    /** assigns cursor type */
    public void setDefaultCursor() {
        setCursor(new Cursor(toolbar.getCursorType()));
    }

    /**
     * Places a hotspot button at the rounded stored corner of the hotspot with the same name, or
     * at (0, 0) when none matches, adds it as a child component and lets the hotspot hear its
     * mouse motion; AWT ignores a null listener.
     */
    public void addWorkareaHotspot(DiagramTool.ClickableHotSpot o) {
        // find the hotspot in element list
        GeoHotspot hotspot = getHotspot(o.getName());
        // move the button to the hotspot
        if (hotspot == null) {
            o.setLocation(new Point(0, 0));
        } else {
            o.setLocation(new Point((int) Math.round(hotspot.getStoredCorner().getX()),
                            (int) Math.round(hotspot.getStoredCorner().getY())));
        }

        // add the button
        add(o);
        // attach button mouse listener to our instance thing
        o.addMouseMotionListener(hotspot);
    }

    /**
     * First hotspot whose name matches ignoring case, or null.
     */
    public GeoHotspot getHotspot(String name) {
        ListIterator itr = elements.listIterator();
        while (itr.hasNext()) {
            GeoElement currentElement = (GeoElement) itr.next();
            if (currentElement.getType().equals("geo_hotspot")
                            && currentElement.getName().equalsIgnoreCase(name))
                return (GeoHotspot) currentElement;
        }
        return null;
    }

    /**
     * Rounded stored corner of the first hotspot matching ignoring case, or null.
     */
    public Point getHotspotLocation(String name) {
        ListIterator itr = elements.listIterator();
        while (itr.hasNext()) {
            GeoElement currentElement = (GeoElement) itr.next();
            if (currentElement.getType().equals("geo_hotspot")
                            && currentElement.getName().equalsIgnoreCase(name))
                return new Point((int) Math.round(((GeoHotspot) currentElement)
                                .getStoredCorner().getX()),
                                (int) Math.round(((GeoHotspot) currentElement)
                                                .getStoredCorner().getY()));
        }
        return null;
    }

    /**
     * Returns each hint area, plus four 2-pixel strips along the preferred-size border, as a line
     * from its top-left to its bottom-right corner, with any coordinate on or beyond an edge
     * replaced by -1.
     */
    public ArrayList getHintAreas(String name) {
        // make a new arrayList for representing hint area prevention areas
        ArrayList hintAreas = new ArrayList();

        // process through all the working ones
        ListIterator itr = elements.listIterator();
        ArrayList hintAreaElements = new ArrayList();
        // collect all the hint areas
        while (itr.hasNext()) {
            GeoElement currentElement = (GeoElement) itr.next();
            if (currentElement.getType().equals("geo_hintarea"))
                hintAreaElements.add((GeoHintArea) currentElement);
        }

        // add space around the border
        hintAreaElements.add(new GeoHintArea(new Rectangle2D.Double(-1, -1,
                        this.getPreferredSize().width + 2, 2)));
        // For a 400 by 300 preferred size, the top strip (-1, -1, 402, 2) becomes the line from
        // (-1, -1) to (-1, 1), since its left, top and right reach the edges.
        hintAreaElements.add(new GeoHintArea(new Rectangle2D.Double(-1, -1, 2,
        this.getPreferredSize().height + 2)));
        hintAreaElements.add(new GeoHintArea(new Rectangle2D.Double(getPreferredSize().width - 1, -1, 2,
        this.getPreferredSize().height + 2)));
        hintAreaElements.add(new GeoHintArea(new Rectangle2D.Double(-1, getPreferredSize().height - 1, this.getPreferredSize().width + 2, 2)));

        // now convert the hint areas to lines
        if (hintAreaElements.size() > 0) {
            itr = hintAreaElements.listIterator();
            while (itr.hasNext()) {
                Rectangle2D.Double area = ((GeoHintArea) itr.next()).getArea();
                Point2D.Double point1 = new Point2D.Double();
                Point2D.Double point2 = new Point2D.Double();
                if (area.getX() <= 0)
                        point1.x = -1;
                else
                        point1.x = area.getX();
                if (area.getY() <= 0)
                        point1.y = -1;
                else
                        point1.y = area.getY();
                if (area.getX() + area.getWidth() >= this.getPreferredSize().getWidth())
                        point2.x = -1;
                else
                        point2.x = area.getX() + area.getWidth();
                if (area.getY() + area.getHeight() >= this.getPreferredSize().getHeight())
                        point2.y = -1;
                else
                        point2.y = area.getY() + area.getHeight();

                hintAreas.add(new Line2D.Double(point1, point2));
            }
        }

        return hintAreas;
    }

    public void removeWorkareaHotspot(DiagramTool.ClickableHotSpot o) {
        // toss the hotspot
        o.removeMouseMotionListener(getHotspot(o.getName()));
        // toss the button
        remove(o);
    }

    /** make a FG image */
    private void createFG() {
        // The overlay is flattened once onto white at the panel size current at that moment;
        // render reuses it while fg stays set.
        fg = this.createImage(getWidth(), getHeight());
        Graphics g = fg.getGraphics();

        // copy the graphics
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(fgImage, 0, 0, this);

        g.dispose();
    }

    /**
     * Turn on an overarching image
     * for the diagram
     */
    public void addImage(final Image img) {
        // Sets the overlay picture at full opacity.
        this.fgImage = img;

        // set the opacity to be solid initially
        fgOpacity = 1.0f;
    }

    /**
     * Set the opacity of the foreground image
     * @param opacity the new opacity
     */
    public void setImageOpacity(final float opacity) {
        this.fgOpacity = opacity;
    }

    /**
     * Method repaints both tutor view and normal view
     */
    public void repaint() {
        // Inside a tutor, once the panel has a root pane, repaint asks the DiagramTool ancestor to
        // repaint and flags that the next paint must rebuild the cached frame; elsewhere it is the
        // normal Swing repaint.
        if (inTutor && getRootPane() != null) {
                // yellow box around selected items
                tutorRepaint();

                try {
                        // The flag is set under the painting permit, so it cannot change while
                        // paint is copying a frame.
                        paintingSemaphore.acquire();
                } catch (InterruptedException e1) {
                }

                // drawn image
                repaintFG = true;

                paintingSemaphore.release();
        } else {
                super.repaint();
        }

    }

    /**
     * Method to check for updates every turn
     */
    public void paint(Graphics g) {
        // update elements that have changed, but only if we are painting from
        // within main package
        // or if there's something in the foreground (keeps it up to date)
        if (!inTutor || (inTutor && repaintFG))
            updateElements();

        // make the background image if it does not exist
        // or the instance was reset
        if (((normBG == null || gridBG == null) && editorMode == FULL_EDITING)
                        || (normBG == null || tutorFG == null)
                        && editorMode != FULL_EDITING) {
            // Backgrounds are created at screen size when missing: both images in full editing,
            // the plain one plus the tutor cache otherwise. In the condition && binds tighter than
            // ||, so it reads as (normBG or gridBG missing in full editing) or (normBG or tutorFG
            // missing outside full editing).
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            int scrWidth = (int) Math.round(toolkit.getScreenSize().getWidth());
            int scrHeight = (int) Math.round(toolkit.getScreenSize()
                            .getHeight());

            normBG = this.createImage(scrWidth, scrHeight);
            Graphics normBGGraphics = normBG.getGraphics();
            normBGGraphics.setColor(BGCOLOR);
            normBGGraphics.fillRect(0, 0, scrWidth, scrHeight);

            // include the tutor grid
            if (editorMode == FULL_EDITING) {
                gridBG = this.createImage(scrWidth, scrHeight);
                Graphics gridBGGraphics = gridBG.getGraphics();
                gridBGGraphics.setColor(BGCOLOR);
                gridBGGraphics.fillRect(0, 0, scrWidth, scrHeight);

                paintGrid(gridBG);
            } 
            // the tutor keeps a copy of the drawing in every mode
            if (editorMode != FULL_EDITING || inTutor) {
                // The cache is recreated empty, so repaintFG makes this paint fill it.
                tutorFG = this.createImage(scrWidth, scrHeight);

                // force a repaint
                repaintFG = true;
            }
        }

        // synchronize against other threads on the symbol table
        try {
                // The permit is held from rendering until the cached copy is taken, so repaint
                // cannot raise repaintFG midway.
                paintingSemaphore.acquire();
        } catch (InterruptedException e1) {
        }

        // init vars for making buffer
        if (buf == null)
                buf = this.createVolatileImage(getWidth(), getHeight());

        // render image
        render();
        // VolatileImage loop: validate, render again if the contents were restored or the buffer
        // no longer fits the graphics configuration, draw, and repeat while contents were lost.
        do {
                int valCode = buf.validate(this.getGraphicsConfiguration());

                // validate was called on this volatile image before and
                // it was lost
                if (valCode == VolatileImage.IMAGE_RESTORED) {
                        // one or more of the internal image
                        // buffers were lost.
                        // render again (you have to completely
                        // re-render the image
                        // because the previous internal buffer
                        // content was lost)
                        render();
                } else if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
                        // if the GraphicsConfiguration
                        // objects don't match any more,
                        // recreate the buffered image and
                        // render it again
                        buf = this.createVolatileImage(getWidth(),
                                        getHeight());
                        render();
                }

                // draws the image to the screen
                g.drawImage(buf, 0, 0, this);
                // keep a copy for the tutor until it is told to repaint again
                if (inTutor && repaintFG) {
                    // The tutor cache receives this frame.
                    Graphics fgGraphics = tutorFG.getGraphics();
                    fgGraphics.drawImage(buf, 0, 0, this);
                    fgGraphics.dispose();
                }
                //contentsLost returns false if the buffers are ok
                // otherwise, render from scratch
        } while (buf.contentsLost());

        // tutor no longer needs an update
        if (inTutor && repaintFG)
            repaintFG = false;
        // can't let a thread back in 'til we are done with it
        paintingSemaphore.release();
        // Marks that a frame has been painted since the last translation.
        dirty = true;
    }

    /** rendering method to draw graphics objects to the buffer */
    private void render() {
        // Draws a full frame into buf. In a tutor with no refresh requested it draws just the
        // cached frame; otherwise the background, shaded areas, elements by priority, the
        // selection and tutor boxes and the overlay. Swing children are painted on top in both
        // cases.
        do {
            // see if buffer is usable
            int valCode = buf.validate(this.getGraphicsConfiguration());

            // if contents were lost, create a new image buffer
            if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
                // recreate the image
                buf = this.createVolatileImage(getWidth(), getHeight());
            } // if our size has changed, update our data accordingly
            else if (buf.getWidth() != getWidth()
                    || buf.getHeight() != getHeight()) {
                // A resized panel gets a new buffer of the new size.
                buf = this.createVolatileImage(getWidth(), getHeight());
            }

            // Main rendering ctions (buffered)
            Graphics2D bufferGraphics = buf.createGraphics();
            // Hints are set each frame because each frame uses a new graphics context.
            bufferGraphics.setRenderingHints(highQuality);

            // draw normal and check for grid if it was turned on
            // otherwise, if it was generated in the tutor, just flush it down
            if (inTutor && !repaintFG)
                bufferGraphics.drawImage(tutorFG, 0, 0, this);
            else {
                if (gridMoveMode) {
                    bufferGraphics.drawImage(gridBG, 0, 0, this);
                } else
                    bufferGraphics.drawImage(normBG, 0, 0, this);

                // handle main viewing
                ListIterator itr = elements.listIterator();

                // draws if necessary or does anything needed to elements
                // select types are 0 by default, higher if marked as selected
                // then line and point type which goes from 0 upwards
                // carry forward the maximum selection value
                // used to draw everything each frame in appropriate order
                TreeMap drawMap = new TreeMap();
                // treemap which will contain shaded areas and
                // all the beautiful shadows cast by objects
                TreeMap shadingMap = new TreeMap();
                // used to provide a maximum weight for sorting purposes
                double maxWeight = elements.size();
                // Draw keys are -selectionPriority + index / count + weight, drawn in ascending
                // order so the largest key ends on top. With four elements, a selected one at
                // index 2 with priority 3 gets -3 + 0.5 + 10 = 7.5 and is drawn over an unselected
                // one at index 0 with priority 1, key -1.
                double runningWeight = 0;

                // load all the elements with the right selection priorities and draw shaded elements
                while (itr.hasNext()) {
                        GeoElement currentElement = (GeoElement) itr.next();

                        // Weights add up: selected 10, label or hotspot 5, pointedAt 15, lookedAt
                        // 20.
                        double selectionWeight = 0;
                        if (this.isSelected(currentElement))
                                selectionWeight += 10;
                        if (currentElement.getType().equals("geo_label")
                                        || currentElement.getType().equals(
                                                        "geo_hotspot"))
                                selectionWeight += 5;
                        if (currentElement.pointedAt)
                                selectionWeight += 15;
                        if (currentElement.lookedAt)
                                selectionWeight += 20;

                        // Shaded areas are keyed by minus their shade depth plus the index
                        // fraction, so the deepest shade is drawn first and shallower ones over
                        // it.
                        if(currentElement.getShaded())
                            shadingMap.put(new Double(-((GeoShadedElement) currentElement).getShadeDepth() + 
                                    runningWeight / maxWeight), 
                                    (GeoShadedElement) currentElement);

                        // this extra runningWeight means everything is
                        // forced to be drawn uniquely in order
                        // and does not change the selectionWeights
                        // priority though since it is divided (always <1)
                        drawMap.put(new Double(-currentElement
                                        .getSelectionPriority()
                                        + runningWeight / maxWeight
                                        + selectionWeight), currentElement);
                        // The fraction index / count stays below one, so elements of equal
                        // priority and weight get distinct keys and keep their list order.
                        runningWeight++;
                }

                // draw shaded objects first
                while(!shadingMap.isEmpty()) {
                    // Both maps are drained from the smallest key.
                    Object root = shadingMap.firstKey();
                    GeoShadedElement rootAsGeoElem = (GeoShadedElement) shadingMap.get(root);

                    rootAsGeoElem.drawShade(bufferGraphics);

                    shadingMap.remove(root);
                }

                // draw everything from lowest priority to highest priority
                while (!drawMap.isEmpty()) {
                    Object root = drawMap.firstKey();
                    GeoElement rootAsGeoElem = (GeoElement) drawMap.get(root);
                    rootAsGeoElem.paint(bufferGraphics);

                    drawMap.remove(root);
                }

                // boxes for showing selection area and
                // problem objective
                if (boxSelectionMode)
                    paintSelectionBox(bufferGraphics);
                // The outline appears only in full editing.
                if (tutorWindowMode && editorMode == FULL_EDITING)
                    paintTutorBox(bufferGraphics);

                // resets graphic objects for later passes
                bufferGraphics.setColor(Color.black);
                // The stroke is reset so later drawing is not dashed.
                bufferGraphics.setStroke(new BasicStroke(1.0f));

                // draw the overarching image
                if(fgImage != null && fgOpacity != 0.0f) {
                	// keep the old composite
                	Composite oldComp = bufferGraphics.getComposite();
                	
                	// if the fg isn't present, draw it
                	if (fg == null) { createFG(); }
                	
                	// draw the image with opacity
                	bufferGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fgOpacity));
                	// The overlay is drawn with SRC_OVER at fgOpacity.
                	bufferGraphics.drawImage(fg, 0, 0, this);
                	
                	// reset the oldcomp
                	bufferGraphics.setColor(Color.BLACK);
                	bufferGraphics.setComposite(oldComp);
                }
            }

            // Child components such as hotspot buttons are painted into the buffer as well, so
            // they also appear in the cached tutor frame.
            paintChildren(bufferGraphics);
            bufferGraphics.dispose();

            // loop until there's no problem with content loss
        } while (buf.contentsLost());
    }

    public DiagramTool getDiagramTool() {
        // Null outside a tutor; otherwise the nearest DiagramTool ancestor, or null when there is
        // none.
        if (!inTutor)
            return null;
        
        // walk your way up the chain.
        return (DiagramTool) SwingUtilities.getAncestorOfClass(DiagramTool.class, this);
    }

    public void tutorRepaint() {
        // Needs a DiagramTool ancestor to exist.
        getDiagramTool().repaint();
    }

    private void repaintYellowBox() {
        if (editorMode != NO_EDITING) {
            getDiagramTool();
        }
    }

    /** paints a dotted line version of the selection box */
    private void paintSelectionBox(Graphics g) {
        // Dashed black rectangle, two on and two off, between the press point and the current drag
        // point, normalised like the release rectangle.
        g.setColor(Color.black);
        Graphics2D g2 = (Graphics2D) g;

        // make it dotted
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 10, new float[] {2, 2}, 0));

        double x, y;
        double width, height;
        if (lastClicked.x < lastDragged.x) {
                x = lastClicked.x;
                width = lastDragged.x - lastClicked.x;
        } else {
                x = lastDragged.x;
                width = lastClicked.x - lastDragged.x;
        }

        if (lastClicked.y < lastDragged.y) {
                y = lastClicked.y;
                height = lastDragged.y - lastClicked.y;
        } else {
                y = lastDragged.y;
                height = lastClicked.y - lastDragged.y;
        }

        // make a selection box
        g2.draw(new Rectangle2D.Double(x, y, width, height));
    }

    /** paints a dotted blue line around the diagram */
    private void paintTutorBox(Graphics g) {
        // dotted blue line
        ((Graphics2D) g).setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 10, new float[] {1, 3}, 0));
        // Blue dotted rectangle, one on and three off, from the origin to the preferred size.
        g.setColor(Color.BLUE);
        ((Graphics2D) g).draw(new Rectangle2D.Double(0, 0, getPreferredSize()
                        .getWidth(), getPreferredSize().getHeight()));
    }

    /**
     * paints a grid in the background that shows figure proportions and such
     */
    private void paintGrid(Image toDraw) {
        // Draws dotted grid lines every GRID_WIDTH pixels across the whole image.
        Graphics g = toDraw.getGraphics();
        g.setColor(Color.black);
        Graphics2D g2 = (Graphics2D) g;

        // make it dotted
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 10, new float[] {1, 1}, 0));

        // draws vert lines
        int imgWidth = toDraw.getWidth(this);
        int imgHeight = toDraw.getHeight(this);
        // The compound += converts the double spacing back to int each step, so a 1280-pixel width
        // gets lines at 0, 20, ..., 1260, 64 in all.
        for (int i = 0; i < imgWidth; i += GRID_WIDTH) {
	        g2.draw(new Line2D.Double(i, 0, i, imgHeight));
        }
        // draws horizontal lines
        for (int i = 0; i < imgHeight; i += GRID_WIDTH) {
	        g2.draw(new Line2D.Double(0, i, imgWidth, i));
        }

        g.dispose();
    }

    /** calls update on each element in the main geometry array */
    public void updateElements() {
        // iterate over each element
        ListIterator elementsIterator = elements.listIterator();
        // Updates dirty elements; if the list changes during the loop, the exception ends the pass
        // early, skipping the information panel, the scrollbars and the re-marking below.
        try {
        	while (elementsIterator.hasNext()) {
                GeoElement currentElement = (GeoElement) elementsIterator.next();
    
                // update the element if it needs it
                if (currentElement.dirty)
                        currentElement.update();
        	}
        } catch (ConcurrentModificationException ignore) {
            return;
        }
        

        // make variables to note if this pad has selected items
        // then try to send a word off to the information panel if possible
        sendSelectedInformation();

        // check if each element is within the bounds
        // if not, scroll as appropriate
        if (editorMode != NO_EDITING
                        && editorMode != SELECTION) {
            // begin by getting the bounds rectangle for the entire panel
            Rectangle2D boundsRectangle = getBounds();

            // The content box grown by cropSize on each side is compared with the panel bounds:
            // content at (10, 10) of 300 by 200 with cropSize 20 becomes (-10, -10, 340, 240),
            // whose x lies left of a panel at x 0, so a horizontal scrollbar is added.
            Rectangle2D.Double elementsBounds = calcContainmentRectangle(elements);
            Rectangle2D.Double elementsBoundstmp = new Rectangle2D.Double(
                            elementsBounds.x + -cropSize, elementsBounds.y
                                            + -cropSize, elementsBounds
                                            .getWidth()
                                            + cropSize * 2, elementsBounds
                                            .getHeight()
                                            + cropSize * 2);

            // see if the horizontal scrollbar needs to be toggled
            if ((elementsBoundstmp.getX() < boundsRectangle.getX())
                            || (elementsBoundstmp.getX()
                                            + elementsBoundstmp.getWidth() > boundsRectangle
                                            .getX()
                                            + boundsRectangle.getWidth())) {
                    parentPad.addHorizontalScrollBar(elementsBoundstmp,
                                    boundsRectangle);
                    // Bounds are read again after a scrollbar is added because that can change
                    // this panel's size.
                    boundsRectangle = getBounds();
            } else
                    parentPad.removeHorizontalScrollBar();

            // check for the scrollbar and toss if not appropriate
            if ((elementsBoundstmp.getY() < boundsRectangle.getY())
                            || (elementsBoundstmp.getY()
                                            + elementsBoundstmp.getHeight() > boundsRectangle
                                            .getY()
                                            + boundsRectangle.getHeight())) {
                    parentPad.addVerticalScrollBar(elementsBoundstmp,
                                    boundsRectangle);
                    // A vertical scrollbar can narrow the panel, so the horizontal test is
                    // repeated.
                    boundsRectangle = getBounds();
                    // by our little known meta theorum if the vertical did it...
                    if ((elementsBoundstmp.getX() < boundsRectangle.getX())
                                    || (elementsBoundstmp.getX()
                                                    + elementsBoundstmp.getWidth() > boundsRectangle
                                                    .getX()
                                                    + boundsRectangle.getWidth())) {
                            parentPad.addHorizontalScrollBar(elementsBoundstmp,
                                            boundsRectangle);
                            boundsRectangle = getBounds();
                    }
            } else {
                    // or if it actually needs removing now...
                    parentPad.removeVerticalScrollBar();

                    // Without a vertical scrollbar, the horizontal one is removed once the content
                    // fits across.
                    if (!((elementsBoundstmp.getX() < boundsRectangle.getX())
                                    || (elementsBoundstmp.getX()
                                                    + elementsBoundstmp.getWidth() > boundsRectangle
                                                    .getX()
                                                    + boundsRectangle.getWidth())))
                            parentPad.removeHorizontalScrollBar();
            }

        }
        // Every element is marked dirty again so the next paint updates all of them.
        makeDirty();
    }

    public void sendSelectedInformation() {
        // The information panel receives the live selection list when the pad has one.
        if (parentPad.hasInformationPanel()) {
            parentPad.getInformationPanel().sendSelected(selected);
        }
    }

    /**
     * Sends a message with a list of selected items on the diagram in relation
     * to the tutor
     */
    private void sendSelectedToTutor() {
        // copy the old selected states over
        lastSelected = new ArrayList();
        lastSelected.addAll(selected);

        // The message carries the names of the selected elements in selection order.
        MessageObject completeMessage = new MessageObject(getMessagingAddress(), MessageVerb.NOTESELECTED_V);

        // make a new arrayList with only the names
        // of the geoelements in it
        ArrayList names = new ArrayList();
        // add the names
        ListIterator itrAct = selected.listIterator();
        while (itrAct.hasNext()) {
            names.add(((GeoElement) itrAct.next()).getName());
        }
        // write the value of the array list in
        completeMessage.setValue(names);

        // note the stuff we are selecting to the tutor
        SendMessage.sendMessageToTutor(completeMessage);
    }


    /** Generates an update string and sends it to the tutor */
    public void sendPointListsToTutor() {
        // Packs the point lists under the property POINTS in a configuration message; outside a
        // tutor they are printed instead.
        MessageObject toSend = new MessageObject(getMessagingAddress(), MessageVerb.NOTEDIAGRAMCONFIG_V);

        ArrayList keys = new ArrayList();
        keys.add("POINTS");
        ArrayList values = new ArrayList();

        ArrayList pointLists = getPointLists();
        values.add(pointLists);

        StringMap diagram = new StringMap(keys, values);

        toSend.setProperties(diagram);

        if (inTutor)
            SendMessage.sendMessageToTutor(toSend);
        else
            System.out.println(pointLists);
    }

    /**
     * Takes the current diagram and generates the point list for it
     * @return ArrayList<PointsListing> containing the points
     */
    public ArrayList<PointsListing> getPointLists() {
        // Delegates to the prefixed form.
        return getPointLists("");
    }

    /**
     * Takes the current diagram and generates the point list for it
     * @param prefix Prefix to prepend to the front of points
     * @return ArrayList<PointsListing> containing the points
     */
    public ArrayList<PointsListing> getPointLists(String prefix) {
        // Generates the point lists (with actual names of the points)
        // for all lines, circles, and arcs
        ArrayList<PointsListing> pointLists = new ArrayList<PointsListing>();
        // Builds one listing per visible, non-sub linear, circle and arc, naming its valid points
        // in order through concatPointNames with the given prefix.
        ListIterator diagramItr = elements.listIterator();
        while (diagramItr.hasNext()) {
            GeoElement currentElement = (GeoElement) diagramItr.next();
            // skip invisible elements and subelements
            if (currentElement.getInvisibility() || currentElement.isSubelement())
                continue;

            // processes lines
            if (currentElement instanceof GeoLinear) {
                // pulls all the points from the currentElement
                // which are non-intersection and non-label
                ArrayList linePointList = Utilities.getAllValidNonInvisiblePoints((GeoLinear) currentElement);
                
                ArrayList lineWithin = new ArrayList();
                
                // get all points on the line, sorted lrud
                lineWithin = Utilities.orderPointsByLRUD(linePointList);
                
                // Points on a linear are ordered by Utilities.orderPointsByLRUD.
                pointLists.add(new PointsListing("LINE", Utilities.concatPointNames(lineWithin, prefix)));
            } 
            // processes circles
            else if (currentElement instanceof GeoCircle) {
                // pulls all the points from the currentElement
                // which are non-intersection and non-label
                ArrayList circPointList = Utilities.getAllValidNonInvisiblePoints((GeoCircle) currentElement);

                // the circle points
                ArrayList circWithin = new ArrayList();

                // get all points on the circle, sorted ccw
                circWithin = Utilities.orderPointsByCCW(circPointList, ((GeoCircle) currentElement).getCenter().getLocation());

                // Circle points are ordered counter-clockwise around the center.
                pointLists.add(new PointsListing("CIRCLE", Utilities.concatPointNames(circWithin, prefix)));
            } 
            // processes arcs
            else if (currentElement instanceof GeoArc) {
                ArrayList arcPointList = Utilities.getAllValidNonInvisiblePoints((GeoArc) currentElement);

                // the arc points
                ArrayList arcWithin = new ArrayList();

                // get all points on the arc, sorted ccw
                arcWithin = Utilities.orderPointsByCCW(arcPointList,
                    ((GeoArc) currentElement).getSecondEndpoint(),
                    ((GeoArc) currentElement).getCenter().getLocation());

                // Arc points are ordered by orderPointsByCCW given the arc's second endpoint and
                // its center.
                pointLists.add(new PointsListing("ARC", Utilities.concatPointNames(arcWithin, prefix)));
            }
        }
        
        return pointLists;
    }

    /** marks all elements and all elements to be moved as dirty */
    public void makeDirty() {
        // set up the iterator for the elements
        ListIterator itr = elements.listIterator();
        // Sets dirty on every element and on every element waiting in toMove.
        while (itr.hasNext())
            ((GeoElement) itr.next()).dirty = true;

        itr = toMove.listIterator();
        while (itr.hasNext())
            ((GeoElement) itr.next()).dirty = true;
    }

    /**
     * This function tests a translation on the selected set of objects
     *
     * @param deltaX
     *            the amount to move in the x direction
     * @param deltaY
     *            the amount to move in the y direction
     */
    private void updateTrans(double deltaX, double deltaY) {
        // add a dummy element to the list to make sure everything
        // gets updated and toMove travels out
        GeoPoint dummyPoint = new GeoPoint(0.0, 0.0);
        selected.add(dummyPoint);

        update(deltaX, deltaY);

        // remove the dummy from the list
        selected.remove(dummyPoint);
    }

    /**
     * translates the object and all relevent elements by specified amounts
     *
     * @param x
     *            the amount to move in the x direction
     * @param y
     *            the amount to move in the y direction
     */
    public void update(double x, double y) {
        // will hold things the tree has offspring for
        // but needs to hold off on updating them until
        // we are confident that dirty updating can be used
        ArrayList preList = new ArrayList();

        // add things that were moved due to downward influences to
        // the code list to be run
        toMove.addAll(selected);

        // Everything starts dirty; in the loops below the flag marks elements not yet moved by
        // this call, so an element reached from two sources moves once.
        makeDirty();

        // its possible, if just one thing was translated, to have it updated
        // itself for full speed
        GeoElement currentElement;
        // Shortcut: a single element whose dependency reports canTranslate false and which is not
        // locked is moved with move directly.
        if (toMove.size() == 1
                && !(currentElement = (GeoElement) toMove.get(0))
                        .reliesOn.canTranslate && !currentElement.isLocked()) {
            currentElement.move(x, y);

            // note we dealt with it
            currentElement.dirty = false;

        } else {
            // because possible depends on ordering
            // add the directly influenced items first
            while (toMove.size() > 0) {
                // Directly moved elements come first: each dirty, translatable, movable, unlocked
                // one is moved, its dependency adds what it carries along to preList, and its
                // translates dependents are queued.
                currentElement = (GeoElement) toMove
                                .remove(0);

                // if this item has already been translated updated by
                // previous
                // members in the list, don't update it again
                if (currentElement.dirty
                                && currentElement.reliesOn.canTranslate
                                && currentElement.isMoveable()
                                && !currentElement.isLocked()) {
                    // translate it
                    currentElement.move(x, y);
                    // translate everything related to it that relies on it
                    currentElement.reliesOn.translate(preList);
                    //go through all the things it has influenced
                    ListIterator itr = currentElement.translates.listIterator();
                    while (itr.hasNext())
                            preList.add(((Dependency) itr.next()).dependent);
                    
                    // element no longer needs to be updated
                    currentElement.dirty = false;
                }
            }

            // now that we have done the elements which we relied on directly
            // add all the ones we know are relied on to the list
            while (preList.size() > 0) {
                    // The queued dependents are then shifted with translate, queueing their own
                    // dependents in turn until none are left.
                    currentElement = (GeoElement) preList.remove(0);

                    // if this item has already been translated updated by
                    // previous members in the list, don't update it again
                    if (currentElement.dirty
                                    && currentElement.reliesOn.canTranslate
                                    && currentElement.isMoveable()
                                    && !currentElement.isLocked()) {
                            // translate it
                            currentElement.translate(x, y);
                            // translate everything related to it that relies
                            // on it
                            currentElement.reliesOn.translate(preList);
                            //go through all the things it has influenced
                            ListIterator itr = currentElement.translates.listIterator();
                            while (itr.hasNext())
                                    preList.add(((Dependency) itr.next()).dependent);

                            // element no longer needs to be updated
                            currentElement.dirty = false;
                    }
            }
        }

        // the diagram itself is no longer dirty
        this.dirty = false;

        // purge to-move
        toMove = new ArrayList();
    }

    /** Adds the current state of the symbol table as a state */
    public void updateUndoList() {
        // Marks the diagram unsaved and records a state; in limited editing the newest state's
        // changes are also reported to the tutor.
        saved = false;
        undoList.addUndoState(elements, null);

        if (editorMode == LIMITED_EDITING) {
                sendStateToTutor();
        }
    }

	/**
	 * Turns each element entry of the newest undo state into one message: a creation notice when
	 * the entry has the key "new", otherwise a property set addressed to the element itself.
	 */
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
			// Each entry maps property names to values, with the element itself under "element".
			HashMap currentUndoState = (HashMap) undoIterator.next();
			MessageObject message = null;
			ArrayList properties = new ArrayList();
			ArrayList values = new ArrayList();
			GeoElement currentElement = (GeoElement) currentUndoState.get("element");
			// HashMap order is unspecified, so "new" may be met after other keys; either way all
			// collected properties end up on the one message.
			Iterator jterator = currentUndoState.keySet().iterator();

			while (jterator.hasNext()) {
				String key = (String) (jterator.next());

				// If "new" is in the current undo state, then the
				// element in question was just created.
				if (key.equals("new")) {
					// A creation notice carries the element type as its value and the construction
					// data below as properties.
					message = new MessageObject(this.getMessagingAddress(), MessageVerb.NOTECREATE_V);
					message.setValue(currentElement.getType());

					// Depending on what type of geo element is being
					// dealt with here, the tutor needs to know different things
					// to correctly track the state of the element,
					// hence the series of "if" statements below.
					if (currentElement.getType().equals("geo_segment") || currentElement.getType().equals("geo_line")
							|| currentElement.getType().equals("geo_ray")) {
						// Linears report their two point names.
						GeoLinear line = (GeoLinear) currentElement;
						properties.add("points");
						ArrayList pointNames = new ArrayList();
						pointNames.add(line.getPoint1().getName());
						pointNames.add(line.getPoint2().getName());
						values.add(pointNames);

						// If you are angled to something, send that
						// along too
						if (line.isAngled()) {
							// For an angled linear, point 1 holds the angle dependency; the
							// reference linear's name and the angle in degrees are sent, so PI / 4
							// becomes 45.
							PointLinearAngleDependency dependencyPoint = (PointLinearAngleDependency) line.getPoint1()
									.getDependency();
							properties.add("lines");
							values.add(((GeoElement) dependencyPoint.getDefiner()).getName());
							properties.add("at_angle");
							values.add(new Double(dependencyPoint.getAngle() * 180.0 / Math.PI));
						}
						// If you are angled to an intersection, send that along too
						else if (line.isDirectedAngled()) {
							// For a directed angled linear, point 2 holds the dependency and both
							// its definers are named.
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
						// Polygons report their vertex names in dependency order.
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
							// Only the first definer is named here.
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
							// A point at an intersection names both elements.
							elementList.add(((GeoElement) elements.get(0)).getName());
							elementList.add(((GeoElement) elements.get(1)).getName());
							values.add(elementList);
						}else{
							// Otherwise only an arrowhead sends its definers
							GeoPoint plottedPoint = (GeoPoint) currentElement;
							// Among the remaining points, only arrowheads send their definers.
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
						// Parallel marks list every marked linear.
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
						// Three-point angles send their points; angles at an intersection send
						// their offsets in degrees and both lines.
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
							// Offsets of PI and 0 are sent as 180 and 0.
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
					// These keys never reach the tutor; distance is skipped only for points.
					continue;
				}
				// A location needs to be converted to an x,y
				// coordinate to be sent to the tutor.
				else if (key.equals("location")) {
					Point2D.Double location = (Point2D.Double) currentUndoState.get(key);
					// A location becomes separate x and y properties.
					properties.add("x");
					values.add(new Double(location.x));
					properties.add("y");
					values.add(new Double(location.y));
				} else if (key.equals("color") || key.equals("highlight_color") || key.equals("shaded_color")) {
					// Convert Java's color objects into
					// simple integers (to be sent to the Tutor).
					properties.add(key);
					// getRGB packs alpha into the top byte, and the mask keeps only red, green and
					// blue, so opaque red 0xFFFF0000 is sent as 16711680.
					values.add(new Integer(((Color) currentUndoState.get(key)).getRGB() & 0x00ffffff));
				} else if (key.equals("measure")) {
					// measures are stored as radians and sent as degrees
					properties.add(key);
					// A measure of PI / 2 radians is sent as 90.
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

			// An entry with nothing reportable sends no message.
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
		// Locks each selected element, refreshes and records an undo state.
		ListIterator li = this.selected.listIterator();
		while (li.hasNext()) {
			((GeoElement) li.next()).lock();
		}
		this.updateElements();
		this.updateUndoList();
	}

	private void unlockSelected() {
		// Unlocks each selected element, refreshes and records an undo state.
		ListIterator li = this.selected.listIterator();
		while (li.hasNext()) {
			((GeoElement) li.next()).unlock();
		}
		this.updateElements();
		this.updateUndoList();
	}

	private void highlightSelected() {
		// Highlights each selected element, refreshes, records an undo state and repaints.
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
		// The chooser opens on the default colour; a cancel returns null and nothing changes.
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
		// Same as setColorSelected for the highlight colour.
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
			// A cancelled dialog or text that is not a number throws and is swallowed, leaving
			// thicknesses unchanged.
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
		// Tells the properties window whether any label is selected, then records an undo state
		// and refreshes the information panel.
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
		// Changes the default colour used by elements created later; existing elements keep
		// theirs.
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
		// Help dialog listing the selections that would create the requested element.
		JOptionPane.showMessageDialog(this, "To create " + elements + ", try selecting:\n" + helpInfo, creationType + " Help",
				JOptionPane.INFORMATION_MESSAGE);
	}

	private void showDefinedElements() {
		String message = "";

		// An empty selection only shows "Nothing selected".
		if (this.noneSelected()) {
			message = "Nothing selected";
		}

		// Create a list of all directly defined objects
		ListIterator outerlist = this.selected.listIterator();
		while (outerlist.hasNext()) {
			GeoElement current = (GeoElement) outerlist.next();
			// dependenciesSet holds every element already listed and later serves as the work
			// queue; checkedList marks elements whose dependents have been gathered.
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

			// Second level: the dependents of each direct dependent.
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

			// Remaining levels, breadth first. For a chain A, segment S, label L, element X, S is
			// listed as direct, L at the second level and X here.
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

			// A separator between selected elements.
			message = message + "\n" + "-----------------------------------------" + "\n";

		}
		JOptionPane.showMessageDialog(this, message, "Defined Elements", JOptionPane.INFORMATION_MESSAGE);
	}

	// Basic selection actions ///////////////////////////////////////////////////

	public void addToMove(GeoElement ge) {
		toMove.add(ge);
	}

	private void selectAll() {
		// The selection becomes a copy of all elements.
		this.selected = new ArrayList();
		this.selected.addAll(this.elements);
		this.repaint();
	}

	public void preMoveSelection(GeoElement ge) {
		// Called when a drag begins: marks the gesture as a move and, if no selected element is
		// among this press's candidates and no polygon is in progress, selects the top candidate,
		// alone unless Shift is held. nextSelected must not be empty when that happens.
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
		// Insert by selection priority; in SELECTION mode with SEL_PART_CLICK
		// only the first position is tried
		int i = 0;
		// Inserts before the first candidate of equal or higher selection priority, so priorities
		// [2, 5] plus a new 4 give [2, 4, 5]. In part-click selection mode only position 0 is
		// tried, so that same element would be dropped.
		while (i <= this.nextSelected.size() && (this.editorMode != SELECTION || this.selectionMode != SEL_PART_CLICK || i <= 0)) {
			if ((i == this.nextSelected.size())
					|| (((GeoElement) this.nextSelected.get(i)).getSelectionPriority() >= selectedElement.getSelectionPriority())) {
				this.nextSelected.add(i, selectedElement);
				break;
			}
			i++;
		}
	}

	protected void doSelection() {

		// Runs after a click in selection mode. A repeated candidate set drops the last queued
		// element from the selection; a new set toggles its first candidate in part-click mode or,
		// in multi-click mode, deselects the selected candidates and rotates the queue;
		// multi-click then selects the front candidate.
		if (this.editorMode == SELECTION
				&& (this.selectionMode == SEL_MULT_CLICK || this.selectionMode == SEL_PART_CLICK)) {
			if (this.nextSelected.size() > 0) {
				// The same elements were hit as last time: drop the last one of the queue from the selection
				if (this.nextSelected.containsAll(this.selectionQueue) && this.selectionQueue.containsAll(this.nextSelected)) {
					this.selected.remove(this.selectionQueue.get(this.selectionQueue.size() - 1));
					if (selectionMode == SEL_PART_CLICK)
						this.selectionQueue = new ArrayList();
				}
				// A different set of elements was hit
				else {
					this.selectionQueue = this.nextSelected;

					if (this.selectionMode == SEL_PART_CLICK) {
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
					else if (this.selectionMode == SEL_MULT_CLICK) {
						// Example: queue [A, B, C] with B selected becomes [C, A, B] and B leaves
						// the selection; the step below then selects C and rotates the queue to
						// [A, B, C].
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
							// If no candidate was selected, the first selected element sharing the
							// top candidate's superElement is dropped, so one piece of a figure
							// replaces another.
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

				// Multi-click always ends by selecting the front candidate and moving it to the
				// back.
				if (this.selectionMode == SEL_MULT_CLICK) {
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
		// Replaces the selection with just this element.
		this.selected = new ArrayList();
		this.selected.add(ge);
	}

	public void addToSelected(GeoElement ge) {
		// Appends without checking for duplicates.
		this.selected.add(ge);
	}

    // Updates the selection when the tutor selects an element.  If one of the student's selected
    // elements lies on the same superElement as the tutor's element, the student's element is
    // replaced by the matching element(s); otherwise the tutor's element is simply added.
    private void modifyTutorSelected(GeoElement tutorSelected) {
		// Each element handed over by the tutor is logged.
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

    	// A pending wrong-selection flag clears the whole selection first and is reset.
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

			// The loop stops at the first related selected element it handles; each continue moves
			// on to the next candidate.
			selectedLoop:
			for (Iterator i = selected.iterator(); i.hasNext(); ) {
				otherSelected = (GeoElement) i.next();

				// only elements on the same superElement, other than the tutor's own, are considered
				if ((otherSelected.superElement != superElement) || (otherSelected == tutorSelected)) {
					continue;
				}
				// Example with points A, B, C, D in order on one line: with AC selected, clicking
				// CD removes AC and selects the segment between the unshared ends, AD, instead.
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
					// Example of the contained case: with AD selected, clicking BC removes AD and
					// selects the pieces AB and CD found by the two searches below, leaving BC
					// unselected.
					addElements.remove(tutorSelected);

					// A piece on the first end is needed only when that end is not an endpoint of
					// the selected segment.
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

					// Clicking an arc while its whole circle is selected swaps the circle for the
					// complementary arc, the one with the same endpoints reversed.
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

					// Endpoint identity counts as well as contains, so an arc sharing an endpoint
					// covers it.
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

						// The selected arc and the clicked arc share one endpoint; both give way
						// to the arc running between their unshared endpoints.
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
					// The selected arc covers the clicked arc; it is replaced by the parts of it
					// before and after the clicked arc.
					addElements.remove(tutorSelected);

					// the two arcs together make up the whole circle
					if ((otherArc.getFirstEndpoint() == tutorArc.getSecondEndpoint())
							&& (otherArc.getSecondEndpoint() == tutorArc.getFirstEndpoint())) {
						// The element looked up here is the clicked arc's superElement itself.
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

			// Removals come before additions, so an element in both lists ends up selected.
			selected.removeAll(removeElements);
			selected.addAll(addElements);
		}

		// An angle: select the two segments that form it instead
		else {

			// reinitializing selected
			selected = new ArrayList();

			// An angle replaces the whole selection with its two sides.
			GeoAngle angle = (GeoAngle) tutorSelected;
			GeoPoint addPoint1;
			GeoPoint addPoint3;

			// For an angle between two lines, each side is picked among the line's valid points by
			// direction.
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
					// Points nearer the unit point in the measured direction than the center are
					// keyed by their distance from that point minus 100, so firstKey gives the one
					// about 100 pixels from the vertex; the rest are keyed by distance to the
					// center, so firstKey gives the one nearest the vertex.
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
					// The first side is the student-selectable segment joining those two points.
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
				// The second line is handled the same way in the direction of start alone.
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
				boolean foundFirstSide = false;
				boolean foundSecondSide = false;

				// The middle definer is the vertex; the segments from it to each outer point
				// become the selection.
				addPoint1 = (GeoPoint) angle.getDependency().getDefiners().get(0);
				GeoPoint intersectPoint1 = (GeoPoint) angle.getDependency().getDefiners().get(1);
				addPoint3 = (GeoPoint) angle.getDependency().getDefiners().get(2);
				GeoElement addElement = null;

				// select the segments from the vertex to each of the other two points
				for (Iterator i = elements.iterator(); i.hasNext(); ) {
					addElement = (GeoElement) i.next();

					if (!foundFirstSide && addElement instanceof GeoSegment
							&& addElement.getDependency().getDefiners().contains(addPoint1) && addElement.getDependency().getDefiners().contains(intersectPoint1) && (addElement.getCanBeStudentSelected() == true)) {
						selected.add(addElement);
						foundFirstSide = true;
					}
					else if (!foundSecondSide && addElement instanceof GeoSegment
							&& addElement.getDependency().getDefiners().contains(addPoint3) && addElement.getDependency().getDefiners().contains(intersectPoint1) && (addElement.getCanBeStudentSelected() == true)) {
						selected.add(addElement);
						foundSecondSide = true;
					}
					if (foundFirstSide && foundSecondSide) break;
				}
			}
		}

		// Earlier temporary angles go; if the new selection is two segments forming an angle, that
		// angle is found or created and selected as a temporary element.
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
		// Finds the shared vertex of two segments, orders the sides so the turn from bottom to top
		// is at most PI, reuses a matching existing angle under PI, and otherwise adds a new
		// sub-angle between their lines.
		ListIterator it;
		Object element;
		GeoAngle existingAngle;
		GeoAngle addAngle = null;
		double topAngle, bottomAngle, tempAngle;
		GeoPoint topPoint1, bottomPoint1, tempPoint;
		GeoSegment tempSeg;
		Point2D.Double topVirtualPoint, existingVirtualPoint;
		GeoPoint anglePoint, addPoint1, addPoint3;
		boolean foundExistingAngle;
		GeoLinear addLine1, addLine2;

		// find the shared vertex and the far endpoints of both segments
		if (topSeg.getDependency().getDefiners().contains(bottomSeg.getPoint1())) {
			// The end of each segment not shared with the other is its far point.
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

		// Top is raised by 2 PI when below bottom, so the difference is the counter-clockwise
		// turn.
		if (topAngle < bottomAngle) {
			topAngle += 2*Math.PI;
		}
		// swap the segments so that the angle between them is at most PI
		if ((topAngle - bottomAngle) > Math.PI) {
			// Example: top at 6.1 and bottom at 0.2 radians differ by 5.9, more than PI, so the
			// two sides swap roles.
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

		foundExistingAngle = false;

		for (it = elements.listIterator(); it.hasNext(); ) {
			element = it.next();

			if (element instanceof GeoAngle) {
				existingAngle = (GeoAngle) element;

				// an angle at the intersection of the same two lines whose end lies in the
				// direction of the top segment
				if (existingAngle.getDependency() instanceof AtIntersectionDependency
						&& existingAngle.getDependency().getDefiners().get(0) == topSeg.superElement
						&& existingAngle.getDependency().getDefiners().get(1) == bottomSeg.superElement) {

					// Match tolerance: the unit direction of the top side and that of the existing
					// angle's end must lie within 1 pixel of each other.
					topVirtualPoint = new Point2D.Double(anglePoint.getX()+Math.cos(topAngle),anglePoint.getY()+Math.sin(topAngle));
					existingVirtualPoint = new Point2D.Double(anglePoint.getX()+Math.cos(existingAngle.getStart()+existingAngle.getMeasure()),anglePoint.getY()+Math.sin(existingAngle.getStart()+existingAngle.getMeasure()));

					if (topVirtualPoint.distance(existingVirtualPoint) < 1.0) {
						if (existingAngle.getMeasure() < Math.PI) {

							foundExistingAngle = true;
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
						// For a three-point angle the start direction is compared instead of the
						// end.
						existingVirtualPoint = new Point2D.Double(anglePoint.getX()+Math.cos(existingAngle.getStart()),anglePoint.getY()+Math.sin(existingAngle.getStart()));

						if (topVirtualPoint.distance(existingVirtualPoint) < 1.0) {
							if (existingAngle.getMeasure() < Math.PI) {

								foundExistingAngle = true;
								addAngle = existingAngle;
								break;
							}
						}
					}
				}
			}
		}

		if (!foundExistingAngle) {
			// A new angle is built on the segments' parent lines when they have them.
			if (topSeg.superElement != null) addLine1 = (GeoLinear) topSeg.superElement;
			else addLine1 = topSeg;

			if (bottomSeg.superElement != null) addLine2 = (GeoLinear) bottomSeg.superElement;
			else addLine2 = bottomSeg;

			addAngle = new GeoAngle(addLine1, addLine2, topPoint1, bottomPoint1, this);

			// keep the angle's distance within the shorter of the two segments
			if (((addAngle.getDistance()>topPoint1.getLocation().distance(anglePoint.getLocation()))
					|| (addAngle.getDistance()>bottomPoint1.getLocation().distance(anglePoint.getLocation())))) {
				// The drawing distance is limited to the shorter side, so sides of 30 and 50 with
				// a distance of 40 give 30.
				addAngle.setDistance(Math.min(topPoint1.getLocation().distance(anglePoint.getLocation()),bottomPoint1.getLocation().distance(anglePoint.getLocation())));
			}
			// Flagged as a student-selectable subelement, so deleteTempElements and
			// deleteAllSubelements can remove it later.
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
		// Names are compared ignoring case against every element, and exactly against this
		// diagram's own name.
		ListIterator it = elements.listIterator();
		while (it.hasNext())
			if (((GeoElement)it.next()).getName().toLowerCase().equals(name.toLowerCase()))
				return false;
		if (this.name.equals(name))
			return false;
		return true;
	}

	public GeoElement getElementByName(String name) {
		// Exact, case-sensitive match; the first element with that name wins.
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
		// True when no selected element is among the current candidates, including when nothing is
		// selected.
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
		// Stores one state map per element on the pad's clipboard, from which paste can rebuild
		// them in any diagram of that pad.
		ArrayList clipboard = new ArrayList();

		for (Iterator i = elements.iterator(); i.hasNext(); ) {
			GeoElement element = (GeoElement) i.next();
			clipboard.add(undoList.constructStateMap(element));
		}

		parentPad.setClipBoard(clipboard);
	}

	public void paste() {
		// Rebuilds the clipboard elements in dependency order, places them, adds them and selects
		// them; an empty clipboard does nothing.
		ArrayList clipboardContent = parentPad.getClipBoard();
		if (clipboardContent == null)
			return;

		// Get a copy of the HashMaps in the clipboard so that the clipboard itself
		// is left unchanged by pasting.
		ArrayList elements = new ArrayList();
		// Each map is copied one level deep, so renaming during paste leaves the clipboard maps
		// unchanged for the next paste.
		for (Iterator i = clipboardContent.iterator(); i.hasNext(); ) {
			HashMap map = (HashMap) i.next();
			HashMap copy = new HashMap();
			for (Iterator j = map.keySet().iterator(); j.hasNext(); ) {
				Object key = j.next();
				copy.put(key, map.get(key));
			}
			elements.add(copy);
		}

		ArrayList definers = new ArrayList();
		ArrayList elementsToConstruct = new ArrayList();
		HashMap objectMapping = new HashMap();

		// Originals come from each map's "element" entry.
		for (Iterator i = elements.iterator(); i.hasNext(); )
			definers.add( (GeoElement) ((HashMap) i.next()).get("element") );

		// copy elements only after all of their definers have been copied
		boolean change = true;
		// Repeated passes copy every element whose definers have all been copied, until a pass
		// copies nothing; an element whose definers were not all on the clipboard is never pasted.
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

		// Placement: content already starting at (cropSize, cropSize) is offset by cropSize more,
		// so with cropSize 20 a copy of content at (20, 20) lands at (40, 40); anything else moves
		// to (cropSize, cropSize).
		if ((rect.x == cropSize) && (rect.y == cropSize))
			moveElements(newElements, cropSize, cropSize);
		else
			moveElements(newElements, -rect.x + cropSize, -rect.y + cropSize);

		// The copies, including regular polygon vertices registered in the mapping, join the
		// diagram and become the selection.
		this.elements.addAll(newElements);
		selected = new ArrayList();
		selected.addAll(newElements);

		updateUndoList();
		updateElements();
		repaint();
	}
	
	
	public GeoElement copyElement(GeoElement elt, HashMap<String, GeoElement> copyMap, ArrayList<HashMap> serializedStateList){
		//check whether copying point that is being used to instantiate copy of a regular polygon
		if(elt.getDependency() instanceof RegularPolygonVertexDependency && elt instanceof GeoPoint) {
			return copyMap.get(elt.getName());
		}
		GeoElement rv = null;
		HashMap originalState = getStateMap(elt, serializedStateList);
		// Naming: "A" becomes "A.copy", or "A.copy0", "A.copy1" and so on while those are taken.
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
			// The dependency is rebuilt below, so the stored one is not applied.
			originalState.remove("dependency");

			if (dp instanceof NoDependency) {
				rv = new GeoPoint(new Point2D.Double(origPt.getLocation().x, origPt.getLocation().y), this);
			}
			else if (dp instanceof TwoPointDependency){
				// Definers are found by the original's name, which is why names must be unique.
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
				// Intersection points are rebuilt according to the type of the second definer.
				if (definers.get(1) instanceof GeoLinear)
					rv = new GeoPoint(line, (GeoLinear)copyMap.get(((GeoElement)definers.get(1)).getName()), this);
				else if (definers.get(1) instanceof GeoCircle)
					rv = new GeoPoint(line, (GeoCircle)copyMap.get(((GeoElement)definers.get(1)).getName()), origPt.getLocation(), this);
				else if (definers.get(1) instanceof GeoArc)
					rv = new GeoPoint(line, (GeoArc)copyMap.get(((GeoElement)definers.get(1)).getName()), origPt.getLocation(), this);
			}
			else if (dp instanceof PointLinearAngleDependency){
				GeoElement other;
				// Without a copied partner point, the angled point is rebuilt from its linear
				// alone.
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
				// Arrowhead points are rebuilt and attached as the new parent's head at the
				// matching end.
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
			// The defining points must already be in copyMap.
			GeoPoint origPt1 = line.getPoint1();
			GeoPoint origPt2 = line.getPoint2();
			GeoPoint pt1 = (GeoPoint) copyMap.get(origPt1.getName());
			GeoPoint pt2 = (GeoPoint) copyMap.get(origPt2.getName());
			rv = new GeoLine(pt1, pt2, this);
			
		}
		else if (elt instanceof GeoSegment) {
			//this requires that the defining points have already been copied
		
			GeoSegment segment = (GeoSegment) elt;
			GeoPoint origPt1 = segment.getPoint1();
			GeoPoint origPt2 = segment.getPoint2();
			GeoPoint pt1 = (GeoPoint) copyMap.get(origPt1.getName());
			GeoPoint pt2 = (GeoPoint) copyMap.get(origPt2.getName());
			rv = new GeoSegment(pt1, pt2, this);
		}
		else if (elt instanceof GeoRay) {
			//this requires that the defining points have already been copied
		
			GeoRay ray = (GeoRay) elt;
			GeoPoint origPt1 = ray.getPoint1();
			GeoPoint origPt2 = ray.getPoint2();
			GeoPoint pt1 = (GeoPoint) copyMap.get(origPt1.getName());
			GeoPoint pt2 = (GeoPoint) copyMap.get(origPt2.getName());
			rv = new GeoRay(pt1, pt2, this);
		}
		else if (elt instanceof GeoCircle) {
			//again, this requires that the points have been copied first
			
			GeoCircle circle = (GeoCircle) elt;
			Dependency dp = circle.getDependency();

			// Circles are rebuilt from two or three copied points according to their dependency.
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
			// Free labels keep location and text; name labels follow their copied target; area
			// labels attach to their copied element.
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
			// Each marked linear is replaced by its copy.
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
				// Each vertex becomes a new free point at the original location with its own
				// renamed state and a map entry that later vertex lookups return.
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
				// Plain polygons reuse the copied vertices.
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
				// Perpendicular angles are tested before other intersection angles, since they are
				// also GeoAngles with that dependency; the original offsets are then copied onto
				// the new one.
				rv = new GeoPerpendicularAngle((GeoLinear)copyMap.get(((GeoElement)definers.get(0)).getName()), (GeoLinear)copyMap.get(((GeoElement)definers.get(1)).getName()), new GeoPoint(0.0,0.0), new GeoPoint(0.0,1.0), this);
				((AtIntersectionDependency)rv.getDependency()).setOffsets(((AtIntersectionDependency)elt.getDependency()).getOffsets());
			}
			else if (dep instanceof AtIntersectionDependency){
				//two linears
				rv = new GeoAngle((GeoLinear)copyMap.get(((GeoElement)definers.get(0)).getName()), (GeoLinear)copyMap.get(((GeoElement)definers.get(1)).getName()), new GeoPoint(0.0,0.0), new GeoPoint(0.0,1.0), this);
				((AtIntersectionDependency)rv.getDependency()).setOffsets(((AtIntersectionDependency)elt.getDependency()).getOffsets());
			}
		}
		
		// The state map now points at the copy, and its properties, including the new name, are
		// applied to it.
		originalState.put("element", rv);
		undoList.applyStateMap(originalState);
		copyMap.put(elt.getName(), rv);
		return rv;
	}
	
	private HashMap getStateMap(GeoElement originalElement, ArrayList<HashMap> serializedStateList){
		// First serialized map whose "element" is the original, or null.
		for (HashMap hm : serializedStateList){
			if (hm.get("element") == originalElement)
				return hm; //one match suffices
		}
		return null;
	}
	
	public void deselectAll()
	{
		// Starts a new empty list instead of clearing the old one, so lists handed out earlier are
		// untouched; in selection mode temporary angles go too.
		selected = new ArrayList();
		if (editorMode == SELECTION)
			deleteTempElements();
	}
	
	public boolean isInTutor() {
		return inTutor;
	}

	public void haltSelection() {
		deselectAll();
		haltSelection = true;
	}

	public void restartSelection() {
		haltSelection = false;
	}
	
	public boolean isSelectionHalted() {
		return haltSelection;
	}
	
	public void deselect(GeoElement elt)
	{
		// Clearing the queue makes the next click start a fresh cycle.
		selectionQueue = new ArrayList();
		selected.remove(elt);
	}

	
	//NOTE: ZOrder information won't be preserved
	public void readdElement(GeoElement elt)
	{
		// Registers the element's mouse listeners and messaging child again; it goes to the end of
		// the list.
		elements.add(elt);
		addMouseListener(elt);
		addMouseMotionListener(elt);
		addChild(elt);
	}
	public void removeElement(GeoElement elt)
	{
		// Undoes readdElement and also drops the element from the selection.
		selected.remove(elt);
		elements.remove(elt);
		removeMouseListener(elt);
		removeMouseMotionListener(elt);
		removeChild(elt);
	}
	
	public void readdDependencies(GeoElement elt, ArrayList dependents, ArrayList translantes)
	{
		// Reverses removeDependencies: the element's dependency goes back into the defines and
		// translates lists of the elements that removeDependencies reported.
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
		// Removes the element's dependency from every element's defines and translates lists and
		// reports which elements had it, so readdDependencies can restore them.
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
		// delete consumes its argument, so it gets a copy rather than the live selection.
		ArrayList selCopy = new ArrayList();
		selCopy.addAll(selected);
		delete(selCopy);
	}
	
	private void deleteTempElements()
	{
		// Temporary angles that are unhighlighted subelements are deleted; the rest stay but leave
		// the selection.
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
		// Deletes the given elements and, transitively, everything defined or translated by them,
		// recording each removal for undo.
		ArrayList changed = new ArrayList();
		
		while (elts.size() > 0)
		{
			// The argument list serves as the work queue and ends empty.
			GeoElement deleted = (GeoElement)elts.remove(0);
			// Elements queued twice or already removed are skipped.
			if (!isElement(deleted))
				continue; //It may have been removed by a previous loop
			
			if (editorMode == LIMITED_EDITING && !polygonAdditionMode){ //send deletion to the tutor in tutor cases
				sendDeleteToTutor(deleted);
			}
			
			// removeElement runs first, so removeDependencies below leaves the deleted element's
			// own defines and translates lists alone; they are read right after to find its
			// dependents.
			removeElement(deleted);
			
			if (deleted instanceof GeoLinear) {
				GeoLinear linear = (GeoLinear)deleted;
			
				// A linear whose two points were built against another linear, with point 2 tied
				// to point 1: both points become free at their current places and leave that
				// linear's translates list, so they stay as plain free points.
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
					// A directed angled linear frees only point 2 in the same way.
					GeoLinear linearA = (GeoLinear) deleted;
					linearA.getPoint2().setFreedom(true);	
					((GeoElement)linearA.getPoint2().getDependency().getDefiners().get(0)).removeFromTranslantes(linearA.getPoint2().getDependency());
					linearA.getPoint2().setDependency(new NoDependency(linearA.getPoint2().getLocation(), linearA.getPoint2()));
				}
			}
			else if (deleted instanceof GeoPoint) {
				// A deleted point leaves the automatic intersection bookkeeping.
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
			
			// Example: deleting point A queues segment AB and any label on A, which are then
			// deleted in turn.
			ListIterator iter = deleted.defines.listIterator();
			while (iter.hasNext())
				elts.add(((Dependency)iter.next()).dependent);
				
			iter = deleted.translates.listIterator();
			while (iter.hasNext())
				elts.add(((Dependency)iter.next()).dependent);

			
			// Each removal adds three entries: the element, the elements that had its dependency
			// in defines, and those that had it in translates.
			changed.add(deleted);
			changed.add(dependents);
			changed.add(translantes);
		}
		// No undo state is recorded while a polygon is being drawn or automatic points are being
		// rebuilt.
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
		// Removes one element and its links without cascading to dependents, tutor messages or an
		// undo state.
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
		// A 0 by 0 preferred size, as a new diagram has, is replaced by the content extent plus
		// cropSize: a box at (10, 20) of 300 by 200 with cropSize 20 gives 330 by 240.
		if (getPreferredSize().equals(new Dimension(0,0)))
		{
			Rectangle2D.Double containment = calcContainmentRectangle(elements);
			setPreferredSize(new Dimension((int)Math.round(Math.max(containment.width, containment.width + containment.x) + cropSize), (int)Math.round(Math.max(containment.height, containment.height + containment.y) + cropSize)));
		}
		// Sixteen runtime fields are pushed in a fixed order; finishSave pops them in exactly this
		// order, so both lists must change together.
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
		// lastSelected is pushed but not nulled.
		selectionListeners = null;
		//Unload all hotspots' images
		@SuppressWarnings("rawtypes")
		ListIterator iter = elements.listIterator();
		// Hotspot images are dropped here and reloaded by finishSave.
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
		// Each remove(0) takes the next field in prepareToSave's order; a mismatch fails with a
		// ClassCastException.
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
		// Rebuilds runtime state after loading: in a tutor, limited editing when initMode is true
		// and no editing otherwise; outside a tutor, full editing.
		inTutor = justInTutor;
		if(inTutor&& initMode){
			editorMode = LIMITED_EDITING; // EDITOR_LIMITED_ACTIVE
		} else if(inTutor) 
			editorMode = NO_EDITING; // EDITOR_TUTOR
		else
			editorMode = FULL_EDITING; // EDITOR_BACKGROUND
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
		// Hotspot images are reloaded only in full editing; otherwise the loop condition stops at
		// once.
		while( i.hasNext() && editorMode == FULL_EDITING )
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


		// Full editing rebuilds the picture backgrounds; other modes load the GIF background
		// below.
		if(editorMode == FULL_EDITING) updateBackgroundImage();

		// A fresh undo history starts from the loaded elements.
		undoList = new UndoList(elements,this);
		selectionListeners = new ArrayList<SelectionListener>();
		tutorWindowMode = true;

		if(editorMode != FULL_EDITING) setDiagramBackground(bgImagePath);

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
		// Sets editorMode from initMode, resets the selection mode and the runtime fields, and
		// prepares the elements for that mode.
		ArrayList keys = new ArrayList();
		ArrayList values = new ArrayList();
		keys.add("editing_mode");
		values.add(initMode);
		setToolProperties(new StringMap(keys, values));
		selectionMode = SEL_PART_CLICK;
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
			if(editorMode == FULL_EDITING){
				GeoElement e =(GeoElement)i.next();
				if( e.getType().equals("geo_hotspot") ){
					((GeoHotspot)e).loadImage();
				}
			}else{
				// Outside full editing, hint areas are hidden and student highlights cleared.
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


		if(editorMode == FULL_EDITING) updateBackgroundImage();

		undoList = new UndoList(elements,this);
		selectionListeners = new ArrayList<SelectionListener>();
		tutorWindowMode = true;

		if(editorMode != FULL_EDITING) setDiagramBackground(bgImagePath);

		// Selection mode needs the sub-segments and sub-arcs that students pick.
		if(editorMode == SELECTION) addAllSubelements();
		// A fresh painting permit replaces the old one.
		paintingSemaphore = new Semaphore(1,true);

		// In a tutor, point labels are forced off on the pad as well.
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
        selectionMode = SEL_PART_CLICK;
        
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
		// Both automatic-intersection structures are created when null, so later passes and
		// deletes can use them.
		if(pointsOnMap==null) pointsOnMap = new HashMap<GeoElement,ArrayList<GeoPoint>>();

		//"un-transient" the images for EDITOR_BACKGROUND, otherwise hide hint areas
		ListIterator i = elements.listIterator();
		while( i.hasNext() ){
			if(editorMode == FULL_EDITING){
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

		if(editorMode == FULL_EDITING) updateBackgroundImage();
		undoList = new UndoList(elements,this);
		selectionListeners = new ArrayList<SelectionListener>();
		if(autoIntersectionPoints==null) autoIntersectionPoints = new ArrayList<GeoPoint>();
		if(pointsOnMap==null) pointsOnMap = new HashMap<GeoElement,ArrayList<GeoPoint>>();

		tutorWindowMode = true;
		if(editorMode != FULL_EDITING) setDiagramBackground(bgImagePath);

		// Subelements are added when initMode is "false" or "selecting", so no-editing diagrams
		// get them too.
		if(initMode.equalsIgnoreCase("false")||initMode.equalsIgnoreCase("selecting"))
			addAllSubelements();
		paintingSemaphore = new Semaphore(1,true);

		// In a tutor or under the CTAT location, point labels are forced off on the pad.
		if(inTutor||inCTAT) {
			this.parentPad.setPointLabelMode(false);
			pointLabelMode = false;
		}else{
			this.parentPad.setPointLabelMode(pointLabelMode);
		}
		repaint();
	}
	public void editToHighlightMode(){
		// Switches to student selection: clears the selection, names all elements automatically,
		// sets selecting mode and adds the sub-segments and sub-arcs.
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
		// Returns to limited editing: clears student highlights and subelements and tells
		// listeners with a null event that the selection is gone.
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
		// Collects first and deletes afterwards, so elements is not changed while being iterated;
		// delete also removes whatever depends on the subelements.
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
		// New pieces are collected and added only after the loop, so elements is not changed while
		// being iterated.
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

public void sendKeyPressedEvent(KeyEvent e) {
	if(editorMode == NO_EDITING || editorMode == SELECTION)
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
	if(editorMode == FULL_EDITING) {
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
	if(editorMode == NO_EDITING || editorMode == SELECTION)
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
	if(editorMode == FULL_EDITING) {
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
	if(editorMode == SELECTION && !actionCommand.equals("highlight"))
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
	    } else if(selected.size() == 2 && (((GeoElement)selected.get(0)).getType() == "geo_line" || ((GeoElement)selected.get(0)).getType() == "geo_ray" || ((GeoElement)selected.get(0)).getType() == "geo_segment") && ((GeoElement)selected.get(1)).getType().equals("geo_arc")) {
		    createPoint((GeoLinear)selected.get(0), (GeoArc)selected.get(1));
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
		if(editorMode == SELECTION && (selectionMode == SEL_PART_CLICK || selectionMode == SEL_MULT_CLICK))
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
		if(editorMode != SELECTION)
			editToHighlightMode();
	}
	repaint();
    }

    public void sendKeyTypedEvent (KeyEvent event) {};
    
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
		if (!MessagingNodeChildren.hasSiblingNameConflicts(this,s)) {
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
				element.setHighlightColor(GeoElement.getStudentHighlightColor());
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
				element.setHighlightColor(GeoElement.getStudentHighlightColor());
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
				if (element != null) modifyTutorSelected(element);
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
				return getElementsByPointsName (s, "", select);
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
 		String editingMode = (String)tool_properties.getProperty("editing_mode".toLowerCase());
 		if (editingMode.equalsIgnoreCase("full_editing")) { editorMode = FULL_EDITING; } 
 		else if (editingMode.equalsIgnoreCase("limited_editing")) { editorMode = LIMITED_EDITING; }
 		else if (editingMode.equalsIgnoreCase("selecting")) { editorMode = SELECTION; }
 		else if (editingMode.equalsIgnoreCase("false")) { editorMode = NO_EDITING; }
 		else { 
 			editorMode = UNKNOWN;
 			System.out.println("Warning - Editor \""+editingMode+"\" Mode Unknown!"); 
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
