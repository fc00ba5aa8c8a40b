package cl.ui.tools.tutorable.geometrypad;

import cl.communication.AddressableNode;
import cl.communication.MessageObject;
import cl.communication.MessageVerb;
import cl.communication.SendMessage;
import cl.ui.tools.tutorable.DiagramTool;
import cl.ui.tools.tutorable.TutorableTool;
import cl.utilities.StringMap;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.ListIterator;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import javax.swing.JPanel;

/**
 * <p>
 * Title:GeoDiagram
 * </p>
 *
 * <p>
 * Class is a JPanel that represents the root element of the geometry pad.
 * Contains the paint() function which calls the paint() function of
 * everything that should be drawn by this element.
 * </p>
 */
public class GeoDiagram extends JPanel implements 
                MouseListener, MouseMotionListener, AddressableNode, TutorableTool {

    /** The tool bar attached to this diagram */
    private GeoToolbar toolbar;

    /** main geometry element array list */
    private ArrayList elements;

    /** image buffer for page flipped double buffering */
    private VolatileImage buf;

    /** image for the plain background */
    private Image normBG;

    /** image of the background when gridmode is turned on */
    private Image gridBG;

    /** temporary image to store the previous state of the pad */
    private Image tutorFG = null;

    /**
     * Whether or not to force a repaint of the storage image used to display
     * the foreground
     */
    private boolean repaintFG = false;

    /** semaphore to prevent two threads from acquiring the diagram at once */
    private Semaphore paintingSemaphore = new Semaphore(1, true);

    /** image to overlay and stored clean image to overlay if necessary */
    private Image fgImage, fg;

    /** opacity for the image */
    private float fgOpacity;

    /** default color for the background */
    private static final Color BGCOLOR = Color.white;

    /** hints to use higher quality for updating */
    private RenderingHints highQuality;

    /** if the diagram has been saved */
    private boolean saved;


    /** whether or not the diagram is in moving mode */
    private boolean gridMoveMode;

    /** variable to hold if we are showing the tutor box */
    private boolean tutorWindowMode;

    /** last click point */
    private Point2D.Double lastClicked;

    /** last drag point */
    private Point2D.Double lastDragged;

    /** whether the user is currently dragging out a selection box */
    private boolean boxSelectionMode;

    /**
     * whether a polygon is being added, so mouse movement is passed on to the
     * selected element
     */
    private boolean polygonAdditionMode;

    /** geoPad that created this thing */
    private GeometryPad parentPad;

    /**
     * margin added around the bounds of the elements when checking whether
     * scrollbars are needed
     */
    private double cropSize;

    /** The undo list associated with this diagram */
    private UndoList undoList;

    /**
     * An intermediate variable that notes previous elements that were moved
     * because of a dragout procedure
     */
    public ArrayList toMove;

    /** Keeps a list of selected elements so we can tell if any are selected */
    public ArrayList selected;

    /**
     * Keeps a list of the previously selected elements so we can tell if the
     * selection changed
     */
    private ArrayList lastSelected;

    /**
     * Boolean indicating if this diagram has changed and if it may need to be
     * saved
     */
    public boolean dirty;

    /** The mode that this GeoDiagram is in */
    public int editorMode = 0;

    /** If this is a GeoDiagram from the Tutor window */
    private boolean inTutor;

    public void mouseDragged(MouseEvent e) {
        if (editorMode != 4 && editorMode != 1
            	 && (e.getModifiersEx() & InputEvent.BUTTON1_DOWN_MASK) == InputEvent.BUTTON1_DOWN_MASK) {
                // if things are selectable, and they are dragging, they may
                // actually be selecting items
                if (!boxSelectionMode
                                && toolbar.getSelectedButton().equals("move")) {
                    // go through the items and see if any of them are doing
                    // dragging
                    boolean foundDragger = false;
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
                    lastDragged.setLocation(e.getX(), e.getY());
                    repaint();
                }
                //handle screen shifting as appropriate
                if(toolbar.getSelectedButton().equals("shift_veiw")) {
                    moveDiagram(e.getX() - lastClicked.getX(), e.getY() - lastClicked.getY());
                    lastClicked.setLocation(e.getX(), e.getY());
                    repaint();
                }

        }
    }

    public void mouseMoved(MouseEvent e) {
        if (polygonAdditionMode)
            ((GeoElement) selected.get(0)).mouseDragged(e);
    }

    /** assigns cursor type */
    public void setDefaultCursor() {
        setCursor(new Cursor(toolbar.getCursorType()));
    }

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
        o.removeMouseListener(getHotspot(o.getName()));
        // toss the button
        remove(o);
    }

    /** make a FG image */
    private void createFG() {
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
        if (inTutor && getRootPane() != null) {
                // yellow box around selected items
                tutorRepaint();

                try {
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
        if (((normBG == null || gridBG == null) && editorMode == 3)
                        || (normBG == null || tutorFG == null)
                        && editorMode != 3) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            int scrWidth = (int) Math.round(toolkit.getScreenSize().getWidth());
            int scrHeight = (int) Math.round(toolkit.getScreenSize()
                            .getHeight());

            normBG = this.createImage(scrWidth, scrHeight);
            Graphics normBGGraphics = normBG.getGraphics();
            normBGGraphics.setColor(BGCOLOR);
            normBGGraphics.fillRect(0, 0, scrWidth, scrHeight);

            // include the tutor grid
            if (editorMode == 3) {
                gridBG = this.createImage(scrWidth, scrHeight);
                Graphics gridBGGraphics = gridBG.getGraphics();
                gridBGGraphics.setColor(BGCOLOR);
                gridBGGraphics.fillRect(0, 0, scrWidth, scrHeight);

                paintGrid(gridBG);
            } 
            else {
                tutorFG = this.createImage(scrWidth, scrHeight);

                // force a repaint
                repaintFG = true;
            }
        }

        // synchronize against other threads on the symbol table
        try {
                paintingSemaphore.acquire();
        } catch (InterruptedException e1) {
        }

        // init vars for making buffer
        if (buf == null)
                buf = this.createVolatileImage(getWidth(), getHeight());

        // render image
        render();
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
                if (inTutor && repaintFG)
                    tutorFG.getGraphics().drawImage(buf, 0, 0, this);
                //contentsLost returns false if the buffers are ok
                // otherwise, render from scratch
        } while (buf.contentsLost());

        // tutor no longer needs an update
        if (inTutor && repaintFG)
            repaintFG = false;
        // can't let a thread back in 'til we are done with it
        paintingSemaphore.release();
        dirty = true;
    }

    /** rendering method to draw graphics objects to the buffer */
    private void render() {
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
                buf = this.createVolatileImage(getWidth(), getHeight());
            }

            // Main rendering ctions (buffered)
            Graphics2D bufferGraphics = buf.createGraphics();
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
                double runningWeight = 0;

                // load all the elements with the right selection priorities and draw shaded elements
                while (itr.hasNext()) {
                        GeoElement currentElement = (GeoElement) itr.next();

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
                        runningWeight++;
                }

                // draw shaded objects first
                while(!shadingMap.isEmpty()) {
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
                if (tutorWindowMode && editorMode == 3)
                    paintTutorBox(bufferGraphics);

                // resets graphic objects for later passes
                bufferGraphics.setColor(Color.black);
                bufferGraphics.setStroke(new BasicStroke(1.0f));

                // draw the overarching image
                if(fgImage != null && fgOpacity != 0.0f) {
                	// keep the old composite
                	Composite oldComp = bufferGraphics.getComposite();
                	
                	// if the fg isn't present, draw it
                	if (fg == null) { createFG(); }
                	
                	// draw the image with opacity
                	bufferGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fgOpacity));
                	bufferGraphics.drawImage(fg, 0, 0, this);
                	
                	// reset the oldcomp
                	bufferGraphics.setColor(Color.BLACK);
                	bufferGraphics.setComposite(oldComp);
                }
            }

            paintChildren(bufferGraphics);
            bufferGraphics.dispose();

            // loop until there's no problem with content loss
        } while (buf.contentsLost());
    }

    public DiagramTool getDiagramTool() {
        if (!inTutor)
            return null;
        
        // walk your way up the chain.
        return (DiagramTool) getParent().getParent().getParent().getParent().getParent();
    }

    public void tutorRepaint() {
        getDiagramTool().repaint();
    }

    private void repaintYellowBox() {
        if (editorMode != 4) {
            getDiagramTool();
        }
    }

    /** paints a dotted line version of the selection box */
    private void paintSelectionBox(Graphics g) {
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
        g.setColor(Color.BLUE);
        ((Graphics2D) g).draw(new Rectangle2D.Double(0, 0, getPreferredSize()
                        .getWidth(), getPreferredSize().getHeight()));
    }

    /**
     * paints a grid in the background that shows figure proportions and such
     */
    private void paintGrid(Image toDraw) {
        Graphics g = toDraw.getGraphics();
        g.setColor(Color.black);
        Graphics2D g2 = (Graphics2D) g;

        // make it dotted
        g2.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_ROUND, 10, new float[] {1, 1}, 0));

        // draws vert lines
        int imgWidth = (int) ((double) toDraw.getWidth(this));
        int imgHeight = (int) ((double) toDraw.getHeight(this));
        for (int i = 0; i < imgWidth; i += 20) {
	        g2.draw(new Line2D.Double(i, 0, i, imgHeight));
        }
        // draws horizontal lines
        for (int i = 0; i < imgHeight; i += 20) {
	        g2.draw(new Line2D.Double(0, i, imgWidth, i));
        }

        g.dispose();
    }

    /** calls update on each element in the main geometry array */
    public void updateElements() {
        // iterate over each element
        ListIterator elementsIterator = elements.listIterator();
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
        if (editorMode != 4
                        && editorMode != 1) {
            // begin by getting the bounds rectangle for the entire panel
            Rectangle2D boundsRectangle = getBounds();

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

                    if (!((elementsBoundstmp.getX() < boundsRectangle.getX())
                                    || (elementsBoundstmp.getX()
                                                    + elementsBoundstmp.getWidth() > boundsRectangle
                                                    .getX()
                                                    + boundsRectangle.getWidth())))
                            parentPad.removeHorizontalScrollBar();
            }

        }
        makeDirty();
    }

    public void sendSelectedInformation() {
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

                pointLists.add(new PointsListing("ARC", Utilities.concatPointNames(arcWithin, prefix)));
            }
        }
        
        return pointLists;
    }

    /** marks all elements and all elements to be moved as dirty */
    public void makeDirty() {
        // set up the iterator for the elements
        ListIterator itr = elements.listIterator();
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

        makeDirty();

        // its possible, if just one thing was translated, to have it updated
        // itself for full speed
        GeoElement currentElement;
        if (toMove.size() == 1
                && !((GeoElement) (currentElement = (GeoElement) toMove.get(0)))
                        .reliesOn.canTranslate && !currentElement.isLocked()) {
            currentElement.move(x, y);

            // note we dealt with it
            currentElement.dirty = false;

        } else {
            // because possible depends on ordering
            // add the directly influenced items first
            while (toMove.size() > 0) {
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
        saved = false;
        undoList.addUndoState(elements, null);

        if (editorMode == 2) {
                sendStateToTutor();
        }
    }

}
