/*
 * Shows a fixed help image as a diagram label. Outside FULL_EDITING it defers to a clickable
 * hotspot that DiagramTool keeps under a key matching this element's name, ignoring case. In
 * FULL_EDITING it behaves as a normal label: the image is drawn, GeoLabel does the hit tests, and
 * mouse events reach it. In the other modes the image is not drawn. Size, hit tests and highlight
 * come from the matched hotspot placed at the image's top-left, and hovering also highlights any
 * element this hotspot depends on. getLocation refreshes the cached corner that getBoundsInTutor
 * reads.
 */
package cl.ui.tools.tutorable.geometrypad;

import cl.ui.tools.hint.ElementHighlight;
import cl.ui.tools.hint.Pointer;
import cl.ui.tools.tutorable.DiagramTool;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * A label that displays an image in the diagram, marking where a hotspot overlay exists in the 
 * tutor-side application.
 */
public class GeoHotspot extends GeoLabel
{
    
    protected static int count = 0;
    /**
     * Classpath resource that loadImage resolves from the root because of the leading slash. If
     * the resource is missing, image stays null.
     */
    private static final String imgPath = "/cl/ui/utilities/settings/HelpInterpretation.gif";
    private Image image;
    /**
     * Top-left of the image, recomputed as a side effect of getLocation and read as is by
     * getStoredCorner and getBoundsInTutor.
     */
    private Point2D.Double corner;
    
    /**
     * 
     * @param dependency The element this hotspot depends on; the hotspot is offset by (10, 10) from it.
     * @param geodiagram The diagram that this is a part of.
     */
    public GeoHotspot(GeoElement dependency, GeoDiagram geodiagram)
    {      
        // Anchors to another element through an AreaOfDependency registered in that element's
        // defines, with translation disabled. The image is loaded before update and the immediate
        // paint.
        super(geodiagram);
       
        reliesOn = new AreaOfDependency(dependency, this);
        setDependency((Dependency) reliesOn);
        dependency.addToDefines((Dependency) reliesOn);
        ((Dependency) reliesOn).canTranslate=false;
        setOffset(new Point2D.Double(10, 10));
        corner = new Point2D.Double();
        loadImage();
        
        update();
       
        paint(parentDiagram.getGraphics());
    }
    
    
    /**
     * 
     * @param location The location to place this drawing.
     * @param geodiagram The diagram that this is a part of.
     */
    public GeoHotspot(Point2D.Double location, GeoDiagram geodiagram)
    {
        super(geodiagram);
        // A free-standing hotspot fixed at location, with no offset.
        reliesOn = new NoDependency(location, this);
        setDependency((Dependency) reliesOn);
        setOffset(new Point2D.Double(0,0));
        corner = new Point2D.Double();
        loadImage();
        
        update();
       
        paint(parentDiagram.getGraphics());
    }
    
    public double getWidth()
    {
        // Reloads the image if setImageNull cleared it. Outside FULL_EDITING the matched tutor
        // hotspot's size wins; if there is none, the image size is used.
        if (image == null)
            loadImage();
        if (parentDiagram.editorMode == GeoDiagram.FULL_EDITING || getBoundsInTutor() == null)
            return image.getWidth(parentDiagram);
        else
            return getBoundsInTutor().getWidth();
    }
    
    public double getHeight()
    {
        if (image == null)
            loadImage();
        if (parentDiagram.editorMode == GeoDiagram.FULL_EDITING || getBoundsInTutor() == null)
            return image.getHeight(parentDiagram);
        else
            return getBoundsInTutor().getHeight();
    }
    
    public String getType()
    {
        return "geo_hotspot";
    }
    
    /**
     * Sets the image to null.
     */
    public void setImageNull(){
        image = null;
    }
    
    public Point2D.Double getLocation()
    {
        Point2D.Double loc = super.getLocation();
        // Example: at (100,100) with a 20x20 image, the corner becomes (90,95). getStoredCorner is
        // only as current as the last call here.
        corner.setLocation(loc.x - getWidth() / 2.0, loc.y - getHeight() / 2.0 + 5);
        return loc;
    }
    
    /**
     * Calculates the top-left corner of the drawn image based on its current calculated location. 
     * @return  The top-left corner of the drawn image (where to draw it from)
     */
    public Point2D.Double getCorner()
    {
        getLocation();
        return corner;
    }
    /**
     * 
     * @return The top-left corner of the drawn image.
     */
    public Point2D.Double getStoredCorner()
    {
        return corner;
    }
    
    public Rectangle2D.Double getBoundsInTutor(){
        // Tutor bounds exist only in the three non-full modes. Every other mode gets null, which
        // getWidth and getHeight read as "use the image".
        if (parentDiagram.editorMode != GeoDiagram.LIMITED_EDITING && parentDiagram.editorMode != GeoDiagram.NO_EDITING 
                && parentDiagram.editorMode != GeoDiagram.SELECTION)
            return null;
        
        DiagramTool dt = parentDiagram.getDiagramTool();
        
        if (dt == null)
            return null;
        
        String str = null;
        
        // Finds the map's own spelling of a String key equal to name ignoring case, so the lookup
        // below uses the exact key. With no match, str stays null and the map is queried with a
        // null key.
        for (Object s : dt.hotSpotMap.keySet()){
            if (s.getClass() == String.class && ((String) s).equalsIgnoreCase(name)){
                str = (String) s;
                break;
            }
        }
        
        DiagramTool.ClickableHotSpot cns = (DiagramTool.ClickableHotSpot) dt.hotSpotMap.get(str);
        
        if (cns != null){
            // Placed at the stored corner rather than a fresh one, so it depends on an earlier
            // getLocation call.
            return new Rectangle2D.Double(getStoredCorner().x, getStoredCorner().y, cns.getWidth(), 
                    cns.getHeight());
        }
        else 
            return null;
    }
    
    public void paint(Graphics g)
    {
        if(!visible)
            return;
      
        Rectangle2D.Double inner;
        
        if(willHaveHighlight())
        {
            setHighlightDrawColor(g);
            
            // Outside FULL_EDITING the highlight is the tutor hotspot padded by 3 pixels per side.
            // With no match, the rectangle is empty and nothing is filled.
            if (parentDiagram.editorMode != GeoDiagram.FULL_EDITING){
                Rectangle2D.Double bounds = getBoundsInTutor();
                
                if (bounds != null)
                    inner = new Rectangle2D.Double(bounds.x - 3, bounds.y - 3, bounds.width + 6, bounds.height + 6);    
                else
                    inner = new Rectangle2D.Double(0, 0, 0, 0);
            }
            else{
                inner = new Rectangle2D.Double(getLocation().x - getWidth() / 2 - 3, getLocation().y - 
                    getHeight() / 4 - 3, getWidth() + 6, getHeight() + 6);
            }
            
            ((Graphics2D) g).fill(inner);
        }
        // The selection box and the image are drawn only in FULL_EDITING; other modes show at most
        // the highlight above.
        if (parentDiagram.editorMode == GeoDiagram.FULL_EDITING){
            Graphics2D g2d = (Graphics2D) g;
            
            if(parentDiagram.isSelected(this))
            {
                setSelectedDrawColor(g);
                inner = new Rectangle2D.Double(getLocation().x - getWidth()/2 - 3, getLocation().y 
                        - getHeight()/4 - 3, getWidth() + 6, getHeight() + 6);
                
                g.fillRect(new Long(Math.round(inner.x)).intValue(), new Long(Math.round(inner.y)).intValue(), 
                        new Long(Math.round(inner.width)).intValue(), new Long(Math.round(inner.height)).intValue());
            }
            
            g.setColor(color);
            g2d.setStroke(new BasicStroke (thickness));
            // The top-left sits at (x - width/2, y - height/4), the same origin that contains uses
            // outside FULL_EDITING.
            g2d.drawImage(image, new Long(Math.round(getLocation().x - getWidth()/2)).intValue(), 
                    new Long(Math.round(getLocation().y - getHeight()/4)).intValue(), parentDiagram);
        }
    }
    
    public void loadImage() 
    {
        URL imgURL = getClass().getResource(imgPath);
        
        if (imgURL != null) 
            image = new ImageIcon(imgURL).getImage();
        else 
            image = null;
    }
    
    public boolean contains(Point2D.Double pt)
    { 
        // Outside FULL_EDITING the hit area is the matched hotspot's size placed at the image
        // origin; with no match, nothing is hit.
        if (parentDiagram.editorMode == GeoDiagram.FULL_EDITING)
            return super.contains(pt);
        else{
            DiagramTool dt = parentDiagram.getDiagramTool();
        
        String str = null;
        
        for (Object s : dt.hotSpotMap.keySet()){
            if (s.getClass() == String.class && ((String) s).equalsIgnoreCase(name)){
                str = (String) s;
                break;
            }
        }
        
        DiagramTool.ClickableHotSpot cns = (DiagramTool.ClickableHotSpot) dt.hotSpotMap.get(str);
        
        if (cns != null)
            return ((new Rectangle2D.Double(getLocation().x - getWidth() / 2, getLocation().y - 
                    getHeight() / 4, cns.getWidth(), cns.getHeight())).contains(pt));
        else 
            return false;
        }

    }
    
    public boolean highlightContains(Point2D.Double pt)
    {
        // Like contains but grown by highlightThickness on every side. In FULL_EDITING it falls
        // back to the label's plain contains, with no margin.
        if (parentDiagram.editorMode == GeoDiagram.FULL_EDITING)
            return super.contains(pt);
        else{
        DiagramTool dt = parentDiagram.getDiagramTool();
        
        String str = null;
        
        for (Object s : dt.hotSpotMap.keySet()){
            if (s.getClass() == String.class && ((String) s).equalsIgnoreCase(name)){
                str = (String) s;
                break;
            }
        }
        
        DiagramTool.ClickableHotSpot cns = (DiagramTool.ClickableHotSpot) dt.hotSpotMap.get(str);
        
        if (cns != null)
            return ((new Rectangle2D.Double(getLocation().x - getWidth() / 2 - highlightThickness, 
                    getLocation().y - getHeight() / 4 - highlightThickness, cns.getWidth()
                    + (2 * highlightThickness), cns.getHeight() + (2 * highlightThickness))).contains(pt));
        else 
            return false;
        }
    }
    
    public void doPoint(Pointer p)
    {
        if(!(p instanceof ElementHighlight))
            return;
        
        ElementHighlight pEl = (ElementHighlight)p;
        pointedAt = true;
        pointedColor = pEl.getHighlightColor();
        
        // A dependent hotspot forwards the pointing to the first element it depends on, so both
        // light up together.
        if(reliesOn.getClass() == AreaOfDependency.class)
            ((GeoElement)((Dependency)reliesOn).getDefiners().get(0)).doPoint(p);
        parentDiagram.repaint();
    }
    
    
    
    public void undoPoint(Pointer p)
    {
        // Clears without checking the pointer type, and mirrors the forwarding in doPoint.
        pointedAt = false;
        
        if(reliesOn.getClass() == AreaOfDependency.class)
            ((GeoElement)((Dependency)reliesOn).getDefiners().get(0)).undoPoint(p);
        parentDiagram.repaint();
    }
    
    public void mouseMoved(MouseEvent evt){
        if (parentDiagram.editorMode == GeoDiagram.FULL_EDITING)
            super.mouseMoved(evt);
        else if(parentDiagram.highlightOnMouseover){
            Point2D.Double loc = new Point2D.Double(evt.getX(), evt.getY());
            
            // Events from another component carry coordinates relative to it. Adding the image
            // origin turns them into diagram coordinates before the hit test.
            if (evt.getSource() != parentDiagram){
                loc.x += getLocation().x - (getWidth()/2);
                loc.y += getLocation().y - (getHeight()/4);
            }
            
            GeoElement definer = null;
           
            if(reliesOn.getClass() == AreaOfDependency.class)
                definer = (GeoElement)((Dependency)reliesOn).getDefiners().get(0);
                        
            // Hovering either this hotspot or its definer's highlight zone counts. A repaint
            // happens only when lookedAt changes, and the definer's highlight colour is copied so
            // both match.
            if(contains(loc) || (definer != null && definer.highlightContains(loc)))
            {
                if(!lookedAt)
                {
                    if(definer != null)
                    {
                        definer.setLookedAt(true);
                        setLookedColor(definer.getHighlightDrawColor());   
                    }
                    
                    lookedAt = true;
                    
                    parentDiagram.tutorRepaint();
                }
            }
            else
            {
                if(lookedAt)
                {
                    if(definer != null)
                        definer.setLookedAt(false);
                    
                    lookedAt = false;
                    parentDiagram.tutorRepaint();
                }
            }
        }
    }
    
    public void mousePressed(MouseEvent evt)
    {
        // Outside FULL_EDITING, presses, drags and releases are dropped, so the hotspot cannot be
        // selected or moved there.
        if (parentDiagram.editorMode == GeoDiagram.FULL_EDITING)
            super.mousePressed(evt);
    }

    
    /**
     * Dragging is only passed on to the label in the FULL_EDITING mode.
     */
    public void mouseDragged(MouseEvent evt)
    {        
        if (parentDiagram.editorMode == GeoDiagram.FULL_EDITING)
            super.mouseDragged(evt);
    }
    
    public void mouseReleased(MouseEvent evt)
    {
        if (parentDiagram.editorMode == GeoDiagram.FULL_EDITING)
            super.mouseReleased(evt);
    }
  
}
