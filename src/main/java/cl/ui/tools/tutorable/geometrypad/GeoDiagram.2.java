package cl.ui.tools.tutorable.geometrypad;
import cl.communication.AddressableNode;
import cl.ui.tools.tutorable.TutorableTool;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GeoDiagram extends JPanel
  implements MouseListener, MouseMotionListener, AddressableNode, TutorableTool
{
  private ArrayList elements;
  private boolean gridMoveMode;
  private boolean pointLabelMode;
  private boolean polygonAdditionMode;
  private ArrayList<GeoPoint> polygonPoints;
  private ArrayList<GeoPoint> autoIntersectionPoints;
  private boolean autoIntersectingPoints = false;
  private boolean autoIntersectingPointsMode = false;
  private HashMap<GeoElement,ArrayList<GeoPoint>> pointsOnMap;
  private double cropSize;
  public GeoElement justAdded;
  public ArrayList selected;
  public ArrayList nextSelected;
  public static final Color DRAWING_COLOR = Color.red;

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
    GeoHintArea shape = new GeoHintArea(point, this);
    shape.draggingThis=true;
    this.deselectAll();
    this.select(shape,point);
    this.justAdded = shape;
    this.addElement(shape);
  }

  public void createPoint(GeoPoint startPoint, GeoPoint location)
  {
    GeoPoint p = new GeoPoint(startPoint, location, this);
    this.addElement(p);
    updateUndoList();
  }

  public void createPoint(GeoElement target)
  {
    GeoPoint p = new GeoPoint(target, this);
    this.addElement(p);
    updateUndoList();
  }


  public void createPoint(GeoLinear first, GeoLinear second)
  {
    GeoPoint p = new GeoPoint(first, second, this);
    this.addElement(p);
    updateUndoList();
  }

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

  public void createPoint(GeoArc goer, GeoCircle roamer)
  {
    createPoint(roamer, goer, true);
  }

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
    this.addElement(new GeoLabel(new Point2D.Double(50, 50), "Label", this));
    updateUndoList();
  }

  public void createLabel(GeoElement location)
  {
    GeoLabel l = new GeoLabel(location, "Label", this);
    this.addElement(l);
    updateUndoList();
  }

  public GeoLabel createLabel(GeoElement location, String s)
  {
    GeoLabel l = new GeoLabel(location, s, this);
    this.addElement(l);
    return l;
  }
  public void createHotspot()
  {
    this.addElement(new GeoHotspot(new Point2D.Double(50, 50), this));
    updateUndoList();
    reEvaluateIntersectingPoints();
  }

  public void createHotspot(GeoElement location)
  {
    GeoHotspot h = new GeoHotspot(location, this);
    this.addElement(h);
    updateUndoList();
  }

  public GeoNameLabel createNameLabel(GeoElement target)
  {
    GeoNameLabel l = new GeoNameLabel(target, this);
    this.addElement(l);
    updateUndoList();
    return l;
  }

  public void createAutoNameLabel(GeoElement target)
  {
    GeoNameLabel l = new GeoNameLabel(target, this);
    this.addElement(l);
  }

  public void createAngle(GeoPoint pt1, GeoPoint vertex, GeoPoint pt2)
  {
    GeoAngle a = new GeoAngle(pt1,vertex,pt2,this);
    this.addElement(a);
    updateUndoList();
  }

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

  public void createPolygon(ArrayList list)
  {
    ArrayList list1 = new ArrayList();
    list1.addAll(list);

    GeoPolygon p = new GeoPolygon(list1, this);
    for (int i = 0; i < list1.size(); i++)
    {
      GeoPoint pt1 = (GeoPoint)list1.get(i);
      GeoPoint pt2 = (GeoPoint)list1.get((i + 1) % list1.size());
      // skip edges already covered by a segment between the two points
      boolean segmentExists = false;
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
      this.addElement(new GeoSegment(pt1, pt2, this));
    }

    this.addElement(p);
    updateUndoList();
  }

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

  public void createCircle(GeoPoint center, GeoPoint point)
  {
    GeoCircle c = new GeoCircle(center, point, this);
    this.addElement(c);
    updateUndoList();
  }

  public void createArc(GeoPoint center, GeoPoint point)
  {
    GeoArc c = new GeoArc(center, point, this);
    this.addElement(c);
    updateUndoList();
  }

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

  public void createAngledRay(GeoLinear linear, GeoPoint startPoint)
  {
    double angle = Math.PI/4;

    GeoPoint pt1 = new GeoPoint(linear, angle, startPoint, this);

    GeoRay l = new GeoRay(startPoint, pt1, this);
    this.addElement(pt1);
    this.addElement(l);

    updateUndoList();
  }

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

  public void createAngledSegment(GeoLinear linear, GeoPoint startPoint)
  {
    double angle = Math.PI/4;

    GeoPoint pt1 = new GeoPoint(linear, angle, startPoint, this);

    GeoSegment l = new GeoSegment(startPoint, pt1, this);
    this.addElement(pt1);
    this.addElement(l);

    updateUndoList();
  }

  public void createAngledLine(GeoLinear linear, GeoPoint startPoint)
  {
    double angle = Math.PI/4;

    GeoPoint pt1 = new GeoPoint(linear, angle, startPoint, this);

    GeoLine l = new GeoLine(startPoint, pt1, this);
    this.addElement(pt1);
    this.addElement(l);

    updateUndoList();
  }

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

  public void createParallelMarks(ArrayList<GeoLinear> toMark)
  {
    GeoMultipleParallelMarks gmpm = new GeoMultipleParallelMarks(toMark, this);
    this.addElement(gmpm);
    updateUndoList();
  }

  public boolean createArrowHead(GeoLinear linear)
  {
    GeoPoint origEndPoint = linear.getPoint2();
    if((linear instanceof GeoRay) && ((GeoRay)linear).isReversed())
      origEndPoint = linear.getPoint1();
    GeoPoint arrowEndPoint = new GeoPoint(linear, origEndPoint, this);
    boolean arrowHead1ok = false;
    GeoPoint arrowBeginningPoint = null;
    boolean arrowHead2ok = false;
    if (((GeoElement)linear).getType().equals("geo_ray"))
      arrowHead2ok = ((GeoRay)linear).setArrowHead(arrowEndPoint);
    else {
      arrowHead2ok = ((GeoLine)linear).setArrowHead2(arrowEndPoint);
      arrowBeginningPoint = new GeoPoint(linear, linear.getPoint1(), this);
      arrowHead1ok = ((GeoLine)linear).setArrowHead1(arrowBeginningPoint);
    }
    if ((arrowHead2ok) || (arrowHead1ok)) {
      if (arrowHead2ok) this.addElement(arrowEndPoint);
      if (arrowHead1ok) this.addElement(arrowBeginningPoint);
      updateUndoList();
      return true;
    }
    removeDependencies(arrowEndPoint, new ArrayList(), new ArrayList());
    return false;
  }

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

  public boolean createArrowHeadsFromSelected() {
    ListIterator iter = this.selected.listIterator();
    boolean arrowHeadOK = false;
    while (iter.hasNext()) {
      GeoElement e = (GeoElement)iter.next();
      if ((e.getType().equals("geo_ray")) || (e.getType().equals("geo_line")))
        arrowHeadOK = createArrowHead((GeoLinear)e) || arrowHeadOK;
    }
    return arrowHeadOK;
  }

  public void addElement(GeoElement element)
  {
    this.elements.add(element);
  }

  private void reEvaluateIntersectingPoints()
  {
    autoIntersectingPoints = true;
    removeAllUnseenIntersectingPoints();
    createAllIntersectingPoints();
    autoIntersectingPoints = false;
  }

  private void createAllIntersectingPoints()
  {
    ArrayList intersectingPoints = new ArrayList();
    ArrayList pointsToBeAdded = new ArrayList();
    pointsOnMap = new HashMap<GeoElement, ArrayList<GeoPoint>>();
    boolean savedPointLabelMode = getPointLabelMode();
    pointLabelMode = false;

    Iterator iter = elements.iterator();
    while (iter.hasNext()) {
      GeoElement first = (GeoElement)iter.next();
      for (int i = elements.indexOf(first) + 1; i < elements.size(); i++) {
        GeoElement second = (GeoElement)elements.get(i);
        Point2D.Double[] savedIntersectionPoints = Utilities.calcIntersectionPoints(first, second);
        if (savedIntersectionPoints.length > 0) {
          for (int j = 0; j < savedIntersectionPoints.length; j++) {
            GeoPoint alreadyCreatedPoint = getPointAt(savedIntersectionPoints[j], pointsToBeAdded, true);
            if (alreadyCreatedPoint == null) {
              GeoPoint p = createNewPointOnElementsAtLocation(first, second, savedIntersectionPoints[j]);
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
                ((ArrayList)pointsOnMap.get(first)).add(alreadyCreatedPoint);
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
                ((ArrayList)pointsOnMap.get(second)).add(alreadyCreatedPoint);
              }
            }
          }
        }
      }
    }

    pointLabelMode = savedPointLabelMode;
    iter = pointsToBeAdded.iterator();
    while (iter.hasNext()) {
      GeoElement el = (GeoElement)iter.next();
      addElement(el);
      if (this.pointLabelMode)
        ((GeoPoint)el).createPointLabel();
    }
  }

  private void removeAllUnseenIntersectingPoints()
  {
    ArrayList pointsToRemove = new ArrayList();
    Iterator itIter = autoIntersectionPoints.iterator();
    while (itIter.hasNext()) {
      GeoPoint p = (GeoPoint)itIter.next();
      ArrayList defin = p.getDependency().getDefiners();
      GeoElement first = (GeoElement)defin.get(0);
      GeoElement second = (GeoElement)defin.get(1);
      if ((first.contains(p.getLocation())) &&
        (second.contains(p.getLocation())) &&
        (p == getPointAt(p.getLocation()))) continue;
      pointsToRemove.add(p);
    }

    delete(pointsToRemove);
  }

  public boolean getAutoIntersectingPointsMode()
  {
    return autoIntersectingPointsMode;
  }

  public void setAutoIntersectingPointsMode(boolean autoIntersectingPointsMode)
  {
    if ((this.autoIntersectingPointsMode != autoIntersectingPointsMode) && (!autoIntersectingPointsMode))
    {
      removeAllAutoIntersectingPoints();
    }

    this.autoIntersectingPointsMode = autoIntersectingPointsMode;
  }

  private void removeAllAutoIntersectingPoints()
  {
    delete(autoIntersectionPoints);
    pointsOnMap = new HashMap<GeoElement, ArrayList<GeoPoint>>();
  }

  public ArrayList<GeoPoint> getSoftPointsOn(GeoElement ge)
  {
    ArrayList obj = (ArrayList)pointsOnMap.get(ge);
    if (obj == null) return new ArrayList<GeoPoint>();
    return obj;
  }

  private GeoPoint createNewPointOnElementsAtLocation(GeoElement first, GeoElement second, Point2D.Double location)
  {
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
    GeoPoint pt = getPointAt(location);
    if (pt != null) return pt;
    GeoPoint p;
    if (gridMoveMode)
    {
      double newX = Math.round(location.x / 20.0D) * 20.0D;
      double newY = Math.round(location.y / 20.0D) * 20.0D;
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
    return getPointAt(location, null, false);
  }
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
    deleteSelected();
    justAdded = null;
    polygonAdditionMode = false;
    if (polygonPoints.size() > 2) {
      GeoPolygon newPolygon = new GeoPolygon(polygonPoints, this);
      addElement(new GeoSegment((GeoPoint)polygonPoints.get(0), (GeoPoint)polygonPoints.get(polygonPoints.size() - 1), this));
      addElement(newPolygon);
      deselectAll();
    }
    polygonPoints = null;
  }

  public ArrayList<GeoAngle> getAllAngles()
  {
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
      String response = (String)JOptionPane.showInputDialog(this, "Enter the number of pixels you would like\n to border the bottom and right sides\n of the diagram.", "Set lower-right buffer...", -1, null, null, String.valueOf(this.cropSize));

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
      String response = (String)JOptionPane.showInputDialog(this, "Enter the number of pixels you would like\n to border each side of the diagram.", "Crop to size...", -1, null, null, String.valueOf(this.cropSize));

      this.cropSize = Double.parseDouble(response);
      cropToSize();
      updateUndoList();
    }
    catch (Exception e)
    {
    }
  }

  private void cropToSize() {
    Rectangle2D.Double rect = calcContainmentRectangle(this.elements);
    double newWidth = rect.width + 2.0D * this.cropSize;
    double newHeight = rect.height + 2.0D * this.cropSize;
    moveDiagram(-rect.x + this.cropSize, -rect.y + this.cropSize);
    setPreferredSize(new Dimension((int)Math.round(newWidth), (int)Math.round(newHeight)));
    repaint();
  }

  private void cropToLook() {
    Rectangle2D.Double rect = calcContainmentRectangle(this.elements);
    setPreferredSize(new Dimension((int)(rect.x + Math.round(rect.width + 1.0D)), (int)(rect.y + Math.round(rect.height + 1.0D))));
  }
}
