/*
 * Models a movable, resizable rectangle on the diagram, drawn as a half-transparent fill with a
 * dashed border. A press with the move tool near an edge or corner picks which edges follow the
 * pointer. move then resizes those edges from currentClicked, flipping an edge to the opposite
 * side when the pointer crosses it. It shifts the whole rectangle only when no edge is picked on
 * either axis or this element is not the one being dragged. The point constructor starts at zero
 * size with the bottom-right corner picked, so the creating drag draws the area out.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This class allows the tutor author to have a dedicated area for hints on the Geometry Pad.
 */
public class GeoHintArea extends GeoElement 
{
    static final int SelectionPriority = 0;
    
    /**
     * The live rectangle. getArea hands it out directly, so callers that change it change this
     * element, while setArea copies into it rather than replacing it.
     */
    private Rectangle2D.Double area;
    /**
     * Shared by every instance; getNextCount returns the current value and then increments it.
     */
    private static int count = 0;
    /**
     * Same hue as BorderColor but with alpha 0.5, so anything behind the area stays visible.
     */
    private static final Color FillColor = new Color((198.0f/256), (51.0f/256), (196.0f/256), 0.5f);
    private static final Color BorderColor = new Color((198.0f/256), (51.0f/256), (196.0f/256));
    private boolean draggingBoundary;
    // horizontalDrag tells which horizontal edge (top or bottom) is being dragged,
    // verticalDrag tells which vertical edge (left or right) is being dragged
    private short verticalDrag, horizontalDrag;     
    /**
     * NONE is 0, the default for both drag fields. mousePressed builds TOP/LEFT with ++ and
     * BOTTOM/RIGHT with += from NONE, so these exact values matter.
     */
    private static final int TOP = 1, BOTTOM = 2;
    private static final int LEFT = 1, RIGHT = 2;
    private static final int NONE = 0;
    
    /**
     * The bottom and right edges are picked, so the drag that follows the creating click grows the
     * area from loc toward the pointer. The position is anchored by a NoDependency at the top-left
     * corner.
     */
    public GeoHintArea(Point2D.Double loc, GeoDiagram geodiagram)
    {
        super(geodiagram);
        area= new Rectangle2D.Double (loc.x,loc.y,0,0); 
        horizontalDrag = BOTTOM;
        verticalDrag=RIGHT;
        draggingBoundary=true;
        reliesOn = new NoDependency(new Point2D.Double(area.x, area.y), this);
        lastClicked.setLocation(loc);
    }
    
    /**
     * 
     * @param rect The rectangle borders of the hint area.
     */
    public GeoHintArea(Rectangle2D.Double rect)
    {
        // Copies the given frame instead of keeping rect. Both drag fields stay NONE, so move
        // shifts the whole area until a press picks edges.
        area = new Rectangle2D.Double();
        area.setFrame(rect);
        reliesOn = new NoDependency(new Point2D.Double(rect.x, rect.y), this);
        lastClicked.setLocation(new Point2D.Double(rect.x, rect.y));
    }
    
    public int getSelectionPriority ()
    {
        return SelectionPriority;
    }
    
    public String getType ()
    {
        return "geo_hintarea";
    }
    
    /**
     * Gets the point within the hint area closest to the passed-in GeoPoint
     * @param g The point to test 
     * @return GeoPoint The closest point inside this area to the passed-in GeoPoint.
     */
    public GeoPoint getPointClosestTo(GeoPoint g)
    {
    	// Clamps each coordinate into the rectangle. Example: for an area at (10,10) sized 100x50,
    	// (5,30) maps to (10,30) and (200,0) maps to the corner (110,10). contains excludes the
    	// right edge, so a point exactly on it reaches the right-hand branch through >=.
    	Rectangle2D.Double inner = area;
    	
    	if(inner.contains(g.getLocation()))
    		return new GeoPoint(g.getX(), g.getY());
    	
    	//the point lies left of the area
    	if(g.getX() < inner.getX())
    	{
    		if(g.getY() < inner.getY())
    			return new GeoPoint(inner.getX(), inner.getY());
    		else if(g.getY() > (inner.getY() + inner.getHeight()))
    			return new GeoPoint(inner.getX(), inner.getY() + inner.getHeight());
    		else
    			return new GeoPoint(inner.getX(), g.getY());
    	}
    	else if(g.getX() >= (inner.getX() + inner.getWidth()))
    	{
    		if(g.getY() < inner.getY())
    			return new GeoPoint(inner.getX() + inner.getWidth(), inner.getY());
    		else if(g.getY() > (inner.getY() + inner.getHeight()))
    			return new GeoPoint(inner.getX() + inner.getWidth(), inner.getY() + inner.getHeight());
    		else
    			return new GeoPoint(inner.getX() + inner.getWidth(), g.getY());
    	}
    	else
    	{
    		// Here x lies within the width but the point is outside, so y is above the top or at
    		// or below the bottom, and only y is clamped.
    		if(g.getY() < inner.getY())
    			return new GeoPoint(g.getX(), inner.getY());
    		else
    			return new GeoPoint(g.getX(), inner.getY() + inner.getHeight());
    	}
    }
    
    protected int getNextCount()
    {
        return count++;
    }

    public Rectangle2D.Double getArea()
    {
        return area;
    }
    
    public void setArea(Rectangle2D.Double rect)
    {
        area.setFrame(rect);
    }
    
    public void mousePressed(MouseEvent evt)
    {
        // In these two modes presses are ignored entirely, not even passed to the base class.
        if(parentDiagram.editorMode == GeoDiagram.NO_EDITING || parentDiagram.editorMode == GeoDiagram.SELECTION)
            return;

        if(!visible || evt.getButton() != MouseEvent.BUTTON1)
        {
            super.mousePressed(evt);
            return;
        }
                
        String str = parentDiagram.getToolbar().getSelectedButton();
        Point2D.Double pt = new Point2D.Double(evt.getPoint().getX(), evt.getPoint().getY());
        
        if(str.equals("move"))
        {
            //if inside the hint area snapping dimensions
            if(this.contains(pt))
            {
                // Shrinks the area by 3 pixels per side; with the 3-pixel padding in contains,
                // this gives a 6-pixel band around each edge. Example: area at (10,10) sized
                // 100x50, press at (11,40): x <= 13 gives LEFT, and y between 13 and 57 leaves
                // horizontalDrag NONE, so only the left edge drags. A press in both bands picks a
                // corner; one in the middle picks nothing and moves the whole area.
                Rectangle2D.Double inner = new Rectangle2D.Double(area.x + 3, area.y + 3, area.width - 6, 
                        area.height - 6);
                
                //here we pick the dragged edges dependent on where the area was clicked
                draggingBoundary=true;
                horizontalDrag=verticalDrag=NONE;
                
                if(pt.y <= inner.y)
                    horizontalDrag++;
                else if(pt.y >= inner.y + inner.height)
                    horizontalDrag+=BOTTOM;
               
                if(pt.x <= inner.x)
                    verticalDrag++;
                else if(pt.x >= inner.x + inner.width)
                    verticalDrag+=RIGHT;
                
                // Marks this element as the one being dragged, which makes move resize instead of
                // shift when an edge is picked.
                draggingThis = true;
            }
        }
        super.mousePressed(evt);
    }
    
    public void mouseReleased(MouseEvent evt)
    {
        if(parentDiagram.editorMode == GeoDiagram.NO_EDITING || parentDiagram.editorMode == GeoDiagram.SELECTION)
            return;

        // The picked edges stay set, so paint keeps marking them while the area is selected.
        draggingBoundary=false;
        super.mouseReleased(evt);
    }
    
    public void paint(Graphics g)
    {
        if(!visible)
            return;
        
        Graphics2D g2d = (Graphics2D) g;
        
        if(willHaveHighlight())
        {
            setHighlightDrawColor(g);
            
            g2d.setStroke(new BasicStroke (thickness + highlightThickness));
            g2d.draw(area);
        }
        
        if(parentDiagram.isSelected(this))
        {
            setSelectedDrawColor(g);

            // The selection mark shows what the last press picked: the whole outline for no edge,
            // a thick line for one edge, or a 6x6 dot centred on a corner.
            if(horizontalDrag==NONE)
            {
                if(verticalDrag == NONE)
                {
                    g2d.setStroke(new BasicStroke (thickness + Math.round(3.0)));
                    g2d.draw(area);
                }
                else if(verticalDrag == LEFT)
                {
                    g2d.setStroke(new BasicStroke (thickness + Math.round(3.0)));
                    g2d.draw(new Line2D.Double (area.x, area.y, area.x, area.y + area.height));
                }
                else if(verticalDrag == RIGHT)
                {
                    g2d.setStroke(new BasicStroke (thickness + Math.round(3.0)));
                    g2d.draw(new Line2D.Double (area.x + area.width, area.y, area.x 
                    + area.width, area.y + area.height));
                }              
            }
            else if(horizontalDrag==TOP)
            {
                if(verticalDrag == NONE)
                {
                    g2d.setStroke(new BasicStroke (thickness + Math.round(3.0)));
                    g2d.draw(new Line2D.Double(area.x, area.y, area.x + area.width, area.y));
                }
                else if(verticalDrag == LEFT)
                    g2d.fill(new Ellipse2D.Double(area.x - 3, area.y - 3, 6, 6));
                else if(verticalDrag == RIGHT)
                    g2d.fill(new Ellipse2D.Double(area.x + area.width - 3, area.y - 3, 6, 6));
            }
            else if(horizontalDrag==BOTTOM)
            {
                if(verticalDrag == NONE)
                {
                    g2d.setStroke(new BasicStroke (thickness + Math.round(3.0)));
                    g2d.draw(new Line2D.Double (area.x, area.y + area.height, 
                    area.x + area.width, area.y + area.height));
                }
                else if(verticalDrag == LEFT)
                    g2d.fill(new Ellipse2D.Double(area.x - 3, area.y + area.height - 3, 6, 6));
                else if(verticalDrag == RIGHT)
                    g2d.fill(new Ellipse2D.Double(area.x + area.width - 3, area.y + area.height - 3, 6, 6));
            }
        }

        // The fill and dashed border (6 on, 6 off) are painted last, over any highlight or
        // selection mark.
        g2d.setColor(FillColor);
        g2d.fill(area);
        g2d.setColor(BorderColor);
        g2d.setStroke(new BasicStroke (thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10.0f, 
                new float[]{6.0f, 6.0f}, 0.0f));
        g2d.draw(area);
    }
    
    public void move(double dx, double dy)
    {            
        // These locals shadow the fields. Each becomes true only when its axis has no picked edge.
        boolean horizontalDrag = false;
        boolean verticalDrag = false;

        switch(this.horizontalDrag)
        {
        case NONE:
            horizontalDrag = true;
            break;
        case TOP:
            // The edge follows the absolute pointer in currentClicked, not dx/dy. Crossing below
            // the bottom makes the old bottom the top and switches to BOTTOM, keeping height
            // positive. Example: y=10, height 50, pointer at y=80 gives y=60, height 20.
            if(currentClicked.y > area.y + area.height)
            {
                area.setRect(area.x, area.y + area.height, area.width, currentClicked.y - area.y 
                        - area.height);
                this.horizontalDrag = BOTTOM;
            }
            else
                area.setRect(area.x, currentClicked.y, area.width, area.y + area.height - currentClicked.y);
            
            break;
        case BOTTOM:
            if(currentClicked.y < area.y)
            {
                area.setRect(area.x, currentClicked.y, area.width, area.y - currentClicked.y);
                this.horizontalDrag = TOP;
            }
            else
                area.setRect(area.x, area.y, area.width, currentClicked.y - area.y);
            
            break;
        default:
            System.out.println("Error:  Uknown horizontal dragging " + this.horizontalDrag);
            break;
        }
        
        switch(this.verticalDrag)
        {
        case NONE:
            verticalDrag = true;
            break;
        case LEFT:
            // Same flip as on the vertical axis: passing the right edge makes it the new left and
            // switches to RIGHT.
            if(currentClicked.x > area.x + area.width)
            {
                area.setRect(area.x + area.width, area.y, currentClicked.x - area.x - area.width, area.height);
                this.verticalDrag = RIGHT;
            }
            else 
                area.setRect(currentClicked.x, area.y, area.x + area.width - currentClicked.x, area.height);
            
            break;
        case RIGHT:
            if(currentClicked.x < area.x)
            {
                area.setRect(currentClicked.x, area.y, area.x - currentClicked.x, area.height);
                this.verticalDrag = LEFT;
            }
            else        
                area.setRect(area.x, area.y, currentClicked.x - area.x, area.height);
            
            break;
        default:
            System.out.println("Error:  Uknown vertical dragging " + this.verticalDrag);
            break;
        }
        
        // When this element's own drag resized an edge on either axis, that resize is the whole
        // move.
        if ((!horizontalDrag || !verticalDrag) && draggingThis)
            return;
        
        shift(dx, dy);
    }
    
    public void translate(double dx, double dy)
    {        
        shift(dx, dy);
    }
    
    public void updateMobility()
    {}
    
    public void shift(double a, double b)
    {
        area.setFrame(area.getX() + a, area.getY() + b, area.getWidth(), area.getHeight());
    }
    
    public boolean finishCreation()
    {
        return true;
    }   
    
    public Point2D.Double calcCenter()
    {
        return new Point2D.Double(area.getCenterX(), area.getCenterY());
    }
    
    public boolean contains(Point2D.Double pt)
    {
        // Pads 3 pixels per side, so presses just outside an edge still reach the edge bands in
        // mousePressed.
        Rectangle2D.Double inner = new Rectangle2D.Double(area.x - 3, area.y - 3, area.width + 6, area.height + 6);
        return inner.contains(pt);
    }
    
    /**
     * Always false, so no hover test over a highlight zone matches this element.
     */
    public boolean highlightContains(Point2D.Double pt){
        return false;
    }
    
    public boolean intersects(Rectangle2D.Double r)
    {
        // Tests the unpadded rectangle, unlike contains.
        return area.intersects(r);
    }

}
