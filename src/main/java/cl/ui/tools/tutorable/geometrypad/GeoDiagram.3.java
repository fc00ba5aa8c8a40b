package cl.ui.tools.tutorable.geometrypad;
import cl.communication.AddressableNode;
import cl.ui.tools.tutorable.TutorableTool;
import cl.ui.utilities.settings.Settings;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/********************************************************************************************************************************/
/*Drawing panel that holds and edits the diagram's geometric elements.
/*
/********************************************************************************************************************************/
public class GeoDiagram extends JPanel implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool
{
    private GeoToolbar toolbar;
    private ArrayList elements; // try to make add and remove from elements forcible within this class and make accessor
    private Image normBG,gridBG;

    private String bgImagePath;
    private float bgOpacity;
    private boolean bgVisible;

    private boolean waitingForSecondClick = false;
    private Timer doubleClickTimer;

    private static final Color BGCOLOR = Color.white;

    public GeoElement justSelected;
    private boolean multipleSelectionMode;

    private boolean moved;

    private boolean diagramMoving = false;

    private Point2D.Double lastClicked;

    private boolean boxSelectionMode;
    private boolean polygonAdditionMode;

    private boolean autoIntersectingPointsMode = false;

    //this is just the most recently created element, not an accessor to the most recently added, to the next in a polygon, etc....
    public GeoElement justAdded;

    public ArrayList selected;
    public ArrayList selectionQueue;
    public ArrayList nextSelected;
    public boolean hitSomething;

    public int editorMode = 0;
    public int selectionMode = 10;

    private boolean inTutor;


    /** Get rectangle/box of rectangular displayable space **/
    private Rectangle2D.Double calcContainmentRectangle(ArrayList elements) //the rectangle containing every element
    {
        if(inTutor && (getDiagramTool() == null))
        {
            return(new Rectangle2D.Double(0,0,1,1));
        }

        ListIterator iter = elements.listIterator();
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
            if(current.getType().equals("geo_point") && !current.getInvisibility())
            {
                minX = Math.min(((GeoPoint)current).getX(),minX);
                minY = Math.min(((GeoPoint)current).getY(),minY);

                maxX = Math.max(((GeoPoint)current).getX(),maxX);
                maxY = Math.max(((GeoPoint)current).getY(),maxY);
            }
            else if(current.getType().equals("geo_circle") && (!current.getInvisibility() || current.getShaded()))
            {
                minX = Math.min(((GeoCircle)current).getCenter().getX()-((GeoCircle)current).getRadius(),minX);
                minY = Math.min(((GeoCircle)current).getCenter().getY()-((GeoCircle)current).getRadius(),minY);

                maxX = Math.max(((GeoCircle)current).getCenter().getX()+((GeoCircle)current).getRadius(),maxX);
                maxY = Math.max(((GeoCircle)current).getCenter().getY()+((GeoCircle)current).getRadius(),maxY);
            }
            else if(current.getType().equals("geo_arc") && (!current.getInvisibility() || current.getShaded()))
            {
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
                minX = Math.min(((GeoLabel)current).getLocation().getX()-((GeoLabel)current).getWidth()/2.0,minX);
                minY = Math.min(((GeoLabel)current).getLocation().getY()-((GeoLabel)current).getHeight()/2.0,minY);

                maxX = Math.max(((GeoLabel)current).getLocation().getX()+((GeoLabel)current).getWidth()/2.0,maxX);
                maxY = Math.max(((GeoLabel)current).getLocation().getY()+((GeoLabel)current).getHeight()/2.0,maxY);
            }
            else if(current.getType().equals("geo_parallel_marks"))
            {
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
                if(editorMode != 3 && inTutor)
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

    public void moveDiagram(double xFrac,double yFrac)
    {
        moveElements(elements,xFrac,yFrac);
    }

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
        if(editorMode != 3)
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

        if (bgImagePath == null || editorMode != 3)
        {
            return;
        }

        tmp = tk.getImage(bgImagePath);
        if (tmp == null)
        {
            return;
        }
        Image backgroundImage = new ImageIcon(tmp).getImage();
        int width = (int)Math.round(tk.getScreenSize().getWidth());
        int height = (int)Math.round(tk.getScreenSize().getHeight());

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
        if(!(editorMode == 4 || editorMode == 1))
        {
            if(e.getButton()==MouseEvent.BUTTON1)
            {
                if(toolbar.getSelectedButton()=="move" && !hitSomething && !multipleSelectionMode)
                {
                    deselectAll();
                    repaint();
                }
                hitSomething = false;
            }
        }
        else if (editorMode == 1 && selectionMode == 11)
        {
            if (e.getButton() == MouseEvent.BUTTON1)
            {
                if (waitingForSecondClick)  //if we're waiting for a possible 2nd click, then we have a double click
                {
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
                            GeoDiagram.this.doSelection();
                            waitingForSecondClick = false;
                        }
                    },250);  //0.25 seconds to decide if it's a double click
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
        if(!(editorMode == 4 || editorMode == 1))
        {
            setDefaultCursor();
        }
    }
    
    public void mouseExited(MouseEvent e)
    {
        if(!(editorMode == 4 || editorMode == 1))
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
        if(!(editorMode == 4 || editorMode == 1))
        {
            String tmp = toolbar.getSelectedButton();
            Point2D.Double pixelLoc = new Point2D.Double(e.getX(),e.getY());

            if(e.getButton()==MouseEvent.BUTTON1)
            {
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
        if(!(editorMode == 4 || editorMode == 1))
        {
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
                        justSelected = (GeoElement) selectionQueue.remove(0);
                        selectionQueue.add(justSelected);
                    }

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

                    deselectAll();  //clears selected, gives users expected feel

                    //select every visible element intersecting the selection box
                    tmp = null;
                    ListIterator iter = elements.listIterator();
                    while(iter.hasNext())
                    {
                        tmp = (GeoElement) iter.next();
                        if(tmp.intersects(selectionWindow) && (editorMode == 3 || (!tmp.getType().equals("geo_hotspot"))) && tmp.visible)
                        {
                            addToSelected(tmp);
                        }
                    }
                }

                toolbar.setFocus();
                repaint();
            }
        }
        else if(editorMode == 1 && selectionMode == 10)
        {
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
                    sendTextToOpenField(Utilities.getNameInterpretationOf(selected,false));
                }

                fireSelectionEvent(getCurrentStudentSelection());

                repaint();
            }
            nextSelected = new ArrayList();
        }
    }
}
