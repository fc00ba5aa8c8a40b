/*
 * Records the diagram's element properties as per-element histories of changed-value maps, groups
 * them into undo states, and replays those states backward and forward. addUndoState snapshots
 * each given element, strips values that have not changed since that element's history in
 * elementMap, and stores the remaining diffs and any deletions as a State on the undo list. undo
 * and redo move a State between the two stacks and push its values into the elements, or re-add
 * and remove elements in the diagram. The undo list keeps at most maxLength states, and its first
 * state is a base that is never undone.
 */
package cl.ui.tools.tutorable.geometrypad;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * This is the class that manages the list of undo and redo states of the geodiagram.
 */
public class UndoList {

    /**
     * Keys of the state maps. ELEMENT holds the element itself, NEW and DELETED mark creation and
     * removal, and the others name recorded properties. The recorded maps use only these String
     * constants as keys, which is what lets addElementState keep their keys in a TreeSet.
     */
    public static final String ELEMENT = "element";
    public static final String NEW = "new";
    public static final String DELETED = "deleted";
    public static final String NAME = "name";
    public static final String COLOR = "color";
    public static final String THICKNESS = "thickness";
    public static final String HIGHLIGHT_COLOR = "highlight_color";
    public static final String HIGHLIGHT_THICKNESS = "highlight_thickness";
    public static final String HIGHLIGHT_OFFSET = "highlight_offset";
    public static final String LOCK = "lock";
    public static final String HIGHLIGHT = "highlight";
    public static final String INVISIBLE = "invisible";
    public static final String STUDENT_SELECTABLE = "student_selectable";
    public static final String LOCATION = "location";
    public static final String DISTANCE = "distance";
    public static final String INTERSECT_PARAMETER = "intersect_parameter";
    public static final String INTERSECT = "intersect";
    public static final String RATIO = "ratio";
    public static final String OFFSET = "offset";
    public static final String FONT = "font";
    public static final String SIZE = "size";
    public static final String MARK_OFFSET = "mark_offset";
    public static final String RECTANGLE_BOUNDS = "rectangle_bounds";
    public static final String DASHED = "dashed";
    public static final String LABEL = "label";
    public static final String SHADED = "shaded";
    public static final String SHADED_COLOR = "shaded_color";
    public static final String VERTICES = "vertices";
    public static final String MEASURE = "measure";
    public static final String SHADE_DEPTH = "shade_depth";
    public static final String IS_FREE = "is_free";
    public static final String AT_ANGLE = "at_angle";
    public static final String DEPENDENCY = "dependency";
    public static final String ANGLE = "angle";
    public static final String SLOPE = "slope";
    public static final String LENGTH = "length";
    public static final String SIDE_LENGTH = "side_length";
    public static final String RADIUS = "radius";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String POINTS = "points";
    public static final String LINES = "lines";

    /**
     * Largest number of states kept on the undo list. When adding a state would exceed it, the
     * oldest state is dropped and folded into the next one.
     */
    private int maxLength = 20;
    /**
     * Counter advanced by every addUndoState call, whether or not the state is kept. Each State
     * stores the value it had at creation, and justAddedUndoState compares against that value.
     */
    private int time = 0;

    /**
     * Undo states, oldest first. Index 0 is a base state that canUndo never lets undo remove, so
     * the list is never empty and the get(size()-1) reads below always have an element.
     */
    private ArrayList undoStates;

    /**
     * States that have been undone and not yet redone; the last one is redone first. The list is
     * replaced with an empty one whenever a new state is kept.
     */
    private ArrayList redoStates;

    /**
     * Maps each element to its history, the maps recorded for it with the oldest first. Trimming a
     * state off the undo list does not touch these histories, so diffs and undo lookups still
     * reach values from trimmed states.
     */
    private HashMap elementMap;

    /**
     * Diagram that undo and redo re-add elements to and remove them from. It is also asked for
     * tutor mode when hotspots are recorded.
     */
    private GeoDiagram diagram;

    /**
     * Constructor.
     * @param elements          The current set of elements in the geodiagram that will serve as the initial
     *                          undo state.
     * @param diagram           The geodiagram in which we are creating an undo list.
     */
    public UndoList(ArrayList elements, GeoDiagram diagram) {
        this.diagram = diagram;
        // Capacity of maxLength+2 covers the maxLength+1 size the list briefly reaches before
        // addUndoState trims it.
        undoStates = new ArrayList(maxLength+2);
        redoStates = new ArrayList(maxLength);
        elementMap = new HashMap();
        // The initial state is kept even when nothing is recorded, and it becomes the base state.
        // Every history is empty here, so each element's map is marked NEW.
        addUndoState(elements, null, true);
    }

    /**
     * Adds a new undo state (which represents all of the changes
     * that have been made since the previous undo state)
     *
     * @param elements      The elements whose current state is recorded.
     * @param deletedList   The deleted elements, each followed by its two dependency lists.
     */
    public void addUndoState(ArrayList elements, ArrayList deletedList) {
        // Ordinary states are discarded when no element changed and nothing was deleted.
        addUndoState(elements, deletedList, false);
    }

    /**
     * Builds one State from the given elements and deletions, and pushes it on the undo list if it
     * recorded something or initial is true. Example with time 5: a call in which no element
     * changed creates State(5), discards it and still moves time to 6, so justAddedUndoState then
     * returns false.
     */
    public void addUndoState(ArrayList elements,
                             ArrayList deletedList,
                             boolean initial) {
        State state = new State(time);
        ListIterator iter;
        GeoElement element;
        ArrayList history;
        for (iter = elements.listIterator(); iter.hasNext(); ) {
            element = (GeoElement) iter.next();
            // An element seen for the first time gets an empty history, which makes
            // addElementState mark its map NEW.
            if( (history = (ArrayList) elementMap.get(element)) == null) {
                history = new ArrayList();
                elementMap.put(element, history);
            }
            state.addElementState(element, history);
        }

        if (deletedList != null) {

            // entries come in triples: element, inputs, outputs
            for (iter = deletedList.listIterator(); iter.hasNext(); ) {
                // deletedList's length must be a multiple of three, or the two inner next() calls
                // throw NoSuchElementException. Each deleted element must already have a history
                // in elementMap, because addDeletedState appends to it.
                element = (GeoElement) iter.next();
                state.addDeletedState(element,
                                      (ArrayList) elementMap.get(element),
                                      (ArrayList) iter.next(),
                                      (ArrayList) iter.next());
            }

        }

        // Keeps the state only if some element changed or was deleted, or if this is the initial
        // call.
        if(state.maps.size() > 0 || initial) {
            undoStates.add(state);
            // With maxLength 20 the list reaches 21 here. The oldest state is removed and its maps
            // are merged into the new oldest state, which then becomes the base that canUndo
            // protects.
            if(undoStates.size() > maxLength) {
                state = (State) undoStates.remove(0);
                state.mergeForward((State)undoStates.get(0));
            }
            // A newly kept state starts a new branch, so states undone earlier can no longer be
            // redone.
            if(redoStates.size() > 0) {
                redoStates = new ArrayList(maxLength);
            }
        }
        // Advanced even when the state was discarded, so a discarded call still moves
        // justAddedUndoState's comparison forward.
        time++;

    }


    /**
     * Returns true iff we can undo a step.
     * @return true iff there is more than one item in the undo list (since there will always be at least one item).
     */
    public boolean canUndo() {
        return undoStates.size() > 1;
    }

    /**
     * Returns true iff we can redo a step.
     * @return true iff there is at least one item in the redo list.
     */
    public boolean canRedo() {
        return redoStates.size() > 0;
    }

    /**
     * Undoes the previous state of the geodiagram.
     */
    public void undo() {
        if(canUndo()) {
            // The newest state is undone first. The last entry in each element's history belongs
            // to the newest state that recorded that element, so the two stay in step.
            State state = (State)undoStates.remove(undoStates.size()-1);
            state.undo(elementMap);
            redoStates.add(state);
        }
    }

    /**
     * Redoes the previous undone step.
     */
    public void redo() {
        if(canRedo()) {
            // The redone state goes back on the undo list. State.redo appends each of its maps to
            // the matching history again, restoring the entries that undo popped.
            State state = (State)redoStates.remove(redoStates.size()-1);
            state.redo(elementMap);
            undoStates.add(state);
        }
    }

    /**
     * Returns the newest state's own maps list rather than a copy, so any change a caller makes to
     * it also changes what a later undo or redo applies.
     */
    public ArrayList<HashMap<String, Object>> getRecentUndoState() {
        return ((State)undoStates.get(undoStates.size()-1)).maps;
    }

    public boolean justAddedUndoState() {
        // True only when the last addUndoState call kept its state, because that state carries
        // time-1. A discarded call, or an undo that exposes an older state, leaves a state with a
        // smaller time on top.
        return ((time -1) == (((State)undoStates.get(undoStates.size()-1))).getTime());
    }

    public HashMap constructStateMap(GeoElement element) {
        // The snapshot uses no fields of the State, so the newest state serves only as a receiver.
        // The base state guarantees there is always one to call it on.
        return ((State)undoStates.get(undoStates.size()-1)).constructStateMap(element);
    }

    /**
     * Applies the map's values to the element stored under its ELEMENT key, which must be present.
     * Which other keys take effect depends on the element's type, as applyChanges sets out.
     */
    public void applyStateMap(HashMap changes) {
        ((State)undoStates.get(undoStates.size()-1)).applyChanges(changes);
    }

    /**
     * Inner class for managing state.
     */
    private class State {
        /**
         * Value of the list's time counter when this state was created.
         */
        private int time;
        /**
         * One map per changed, new or deleted element, in recorded order. A map holds ELEMENT plus
         * the changed keys, a full snapshot marked NEW for a first sighting, or DELETED with the
         * element's input and output dependency lists.
         */
        public ArrayList maps;
        public State(int time) {
            maps = new ArrayList();
            this.time = time;
        }

        public int getTime() {return time;}

        /**
         * Takes a full snapshot, trims it to the values that changed, and stores the result in
         * both the element's history and this state. Example: with history [{ELEMENT, NEW,
         * COLOR=red, THICKNESS=1.0, ...}] and a snapshot that differs only in COLOR=blue, the diff
         * is {ELEMENT, COLOR=blue}. It has two keys, so it is appended to both.
         */
        private void addElementState(GeoElement element, ArrayList history) {
            HashMap diff;
            diff = constructStateMap(element);

            // An element with no history gets its full snapshot marked NEW. That map always has
            // more than one key, so it is added to maps below as well.
            if(history.size() == 0) {
                diff.put(NEW, new Boolean(true));
                history.add(diff);
            } else {
                // drop every value that is unchanged since the most recent recorded value of that key
                // (a key never recorded before is kept)
                Set uncheckedDiffs = new TreeSet();
                // A TreeSet can hold these keys because each is one of the String constants above.
                uncheckedDiffs.addAll(diff.keySet());
                HashMap historyMap;
                int i = history.size() - 1;
                Object obj1;
                Iterator iter;
                // Walks the history from newest to oldest. The walk stops once every key has been
                // matched or the history runs out.
                while (uncheckedDiffs.size() > 0 && i >= 0) {
                    iter = uncheckedDiffs.iterator();
                    historyMap = (HashMap) history.get(i);
                    while (iter.hasNext()) {
                        Object s = iter.next();
                        // HashMap.get returns null both for an absent key and for a stored null,
                        // so in either case the key is looked up in older entries. Only the newest
                        // non-null value decides whether a key is kept.
                        if ( (obj1 = historyMap.get(s)) != null) {
                            // ELEMENT is never removed, so every kept diff still names its
                            // element, and a diff of size one means nothing changed.
                            if (obj1.equals(diff.get(s)) &&
                                !s.equals(ELEMENT)) {
                                diff.remove(s);
                            }
                            uncheckedDiffs.remove(s);
                            // The iterator is restarted after the removal to avoid a
                            // ConcurrentModificationException. Matched keys have left the set, so
                            // only unmatched keys are visited again.
                            iter = uncheckedDiffs.iterator();
                        }
                    }
                    i--;
                }
                // Only diffs that hold a real change join the history, so a call that changes
                // nothing leaves the history untouched.
                if (diff.keySet().size() > 1) {
                    history.add(diff);
                }
            }
            // This also holds for a new element's full snapshot, so new elements always appear in
            // maps.
            if (diff.keySet().size() > 1) {
                maps.add(diff);
            }
        }

        /**
         * Builds a full snapshot: common properties for every element, then keys for its type as
         * given by getType(). Points and rectangles are copied into new objects so that later
         * moves of the element leave the snapshot alone. Numbers are boxed so that equals compares
         * values when diffs are formed.
         */
        public HashMap constructStateMap(GeoElement element) {
            HashMap map = new HashMap();
            map.put(ELEMENT, element);
            map.put(NAME, element.getName());
            map.put(COLOR, element.getColor());
            map.put(THICKNESS, new Float(element.getThickness()));
            map.put(HIGHLIGHT_COLOR,
                    element.getHighlightColor());
            map.put(HIGHLIGHT_THICKNESS,
                    new Float(element.getHighlightThickness()));
            map.put(LOCK, new Boolean(element.isLocked()));
            map.put(HIGHLIGHT, new Boolean(element.getHighlighted()));
            map.put(INVISIBLE, new Boolean(element.getInvisibility()));
            map.put(STUDENT_SELECTABLE,
                    new Boolean(element.getCanBeStudentSelected()));
            map.put(HIGHLIGHT_OFFSET,
                    new Float(element.getHighlightOffset()));

            // A point snapshot records offset, freedom, the dependency object and location, then
            // the parameters of its dependency kind. Kinds are matched by exact class, except
            // AntipodalDependency, which also matches subclasses.
            if(element.getType().equals("geo_point")){
                GeoPoint p = (GeoPoint)element;

                map.put(OFFSET, new Point2D.Double(p.getOffset().x, p.getOffset().y));
                map.put(IS_FREE, new Boolean(p.isFree()));
                map.put(DEPENDENCY, element.getDependency());
                map.put(LOCATION, new Point2D.Double(p.getLocation().x, p.getLocation().y));

                if (p.getDependency().getClass() ==
                    DirectedLinearAngleDependency.class) {
                    map.put(DISTANCE,
                            new Double( ( (DirectedLinearAngleDependency) (
                                    (p).getDependency())).getDistance()));

                    map.put(AT_ANGLE,
                            new Double( ((DirectedLinearAngleDependency) (
                                    (p).getDependency())).getAngle()));

                } else if (p.getDependency().getClass() == EndLinearDependency.class) {

                    map.put(DISTANCE,
                            new Double( ( (EndLinearDependency) ( (p).getDependency())).getDistance()));

                } else if (p.getDependency().getClass() == TwoPointDependency.class) {

                    map.put(RATIO,
                            new Double( ( (TwoPointDependency) ( (p).getDependency())).getRatio()));

                } else if (p.getDependency().getClass() ==
                           PointLinearAngleDependency.class) {
                    map.put(AT_ANGLE,
                            new Double( ( (PointLinearAngleDependency) ( (p).getDependency())).getAngle()));
                    // INTERSECT_PARAMETER and INTERSECT are written only for
                    // PointLinearAngleDependency, and applyChanges relies on that when it casts to
                    // this class.
                    map.put(INTERSECT_PARAMETER,
                            ((PointLinearAngleDependency)((p).getDependency())).getIntersectParameter());

                    map.put(DISTANCE,
                            new Double( ((PointLinearAngleDependency)((p).getDependency())).getDistance()));

                    map.put(INTERSECT,
                            ((PointLinearAngleDependency)((p).getDependency())).getIntersect());

                } else if (p.getDependency() instanceof AntipodalDependency) {
                    map.put(AT_ANGLE,
                            new Double( ((AntipodalDependency)(p.getDependency())).getAngle()));
                    map.put(DISTANCE,
                            new Double( ((AntipodalDependency)(p.getDependency())).getDistance()));
                }
            } else if (element.getType().equals("geo_circle")) {
                GeoCircle prev = (GeoCircle) element;

                map.put(SHADED, new Boolean(prev.getShaded()));
                map.put(SHADED_COLOR,
                        prev.getShadedColor());
                map.put(SHADE_DEPTH,
                        new Integer(prev.getShadeDepth()));
                map.put(DASHED, new Boolean(prev.isDashed()));

                map.put(RADIUS, new Double(prev.getRadius()));
            } else if (element.getType().equals("geo_arc")) {

                GeoArc prev = (GeoArc) element;

                map.put(SHADED, new Boolean(prev.getShaded()));
                map.put(SHADED_COLOR,
                        prev.getShadedColor());
                map.put(MEASURE, new Double(prev.getMeasure()));
                map.put(SHADE_DEPTH,
                        new Integer(prev.getShadeDepth()));
                map.put(DASHED, new Boolean(prev.isDashed()));

            } else if (element.getType().equals("geo_angle")) {
                GeoAngle angle = (GeoAngle)element;
                map.put(DISTANCE, new Double(angle.getDistance()));
                // Converts the measure from radians to degrees, so PI/2 becomes 90.0.
                map.put(ANGLE, new Double(angle.getMeasure()*180/Math.PI));
            } else if (element.getType().equals("geo_perpendicular_angle")) {
                GeoPerpendicularAngle angle = (GeoPerpendicularAngle)element;
                map.put(DISTANCE, new Double(angle.getDistance()));
                map.put(ANGLE, new Double(angle.getMeasure()*180/Math.PI));
            } else if (element.getType().equals("geo_label")) {
                GeoLabel prev = (GeoLabel) element;
                map.put(FONT, prev.getFont());
                map.put(OFFSET,
                        new Point2D.Double(prev.getOffset().x, prev.getOffset().y));
                // A label's location is recorded only while the label is free, which matches
                // applyChanges, since it sets location only on free labels.
                if (prev.isFree())
                    map.put(LOCATION,
                            new Point2D.Double(prev.getLocation().x,
                                               prev.getLocation().y));
                map.put(LABEL, prev.getLabel());
            } else if (element.getType().equals("geo_parallel_marks_old")) {
                GeoParallelMarks prev = (GeoParallelMarks) element;
                map.put(SIZE, new Double(prev.getMarkSize()));
                map.put(MARK_OFFSET,
                        new Double(prev.getOffset()));

            } else if (element.getType().equals("geo_parallel_marks")) {
                GeoMultipleParallelMarks prev = (GeoMultipleParallelMarks) element;
                map.put(SIZE, new Double(prev.getMarkSize()));
                map.put(MARK_OFFSET,
                        new Double(prev.getOffset()));
            } else if (element.getType().equals("geo_hotspot")) {
                GeoHotspot h = (GeoHotspot)element;
                map.put(OFFSET, new Point2D.Double(h.getOffset().x,
                        h.getOffset().y));
                // A hotspot's location is recorded only when the hotspot is free and the diagram
                // is not in tutor mode, so moves made in tutor mode produce no location diff.
                if (h.isFree() && !diagram.isInTutor())
                    map.put(LOCATION,
                            new Point2D.Double(h.getLocation().x,
                                               h.getLocation().y));
            } else if(element.getType().equals("geo_hintarea")) {
                GeoHintArea h = (GeoHintArea)element;
                map.put(RECTANGLE_BOUNDS,
                        new Rectangle2D.Double(h.getArea().x, h.getArea().y,
                                               h.getArea().width,
                                               h.getArea().height));
            } else if(element.getType().equals("geo_line") ||
                      element.getType().equals("geo_segment") ||
                      element.getType().equals("geo_ray")) {
                // ANGLE in degrees, SLOPE and LENGTH are compared like any other key, so moving a
                // line's endpoints yields a diff for the line itself. applyChanges restores only
                // DASHED for these types.
                GeoLinear l = (GeoLinear)element;
                map.put(DASHED, new Boolean(l.isDashed()));
                map.put(ANGLE, new Double(l.getAngle()*180/Math.PI));
                map.put(SLOPE, new Double(l.getSlope()));
                if(element.getType().equals("geo_segment"))
                    map.put(LENGTH, new Double(l.getPoint1().distanceFrom(l.getPoint2())));
            } else if (element.getType().equals("geo_polygon")) {
                GeoPolygon l = (GeoPolygon)element;
                map.put(SHADED, new Boolean(l.getShaded()));
                map.put(SHADED_COLOR,
                        l.getShadedColor());
                map.put(SHADE_DEPTH,
                        new Integer(l.getShadeDepth()));
            } else if (element.getType().equals("geo_regular_polygon")) {
                GeoRegularPolygon l = (GeoRegularPolygon)element;
                map.put(SHADED, new Boolean(l.getShaded()));
                map.put(SHADED_COLOR,
                        l.getShadedColor());
                map.put(VERTICES, l.getVertices());
                map.put(SHADE_DEPTH,
                        new Integer(l.getShadeDepth()));
                map.put(SIDE_LENGTH, new Double(l.getSideLength()));
            }
            return map;
        }

        public void addDeletedState(GeoElement element,
                                    ArrayList history,
                                    ArrayList inputs,
                                    ArrayList outputs) {
            // The same map object goes into both the history and this state, which is what lets
            // State.undo find it as the history's last entry and pop it.
            HashMap map = new HashMap();
            map.put(DELETED, new ArrayList[] {inputs, outputs});
            map.put(ELEMENT, element);

            history.add(map);

            maps.add(map);
        }

        /**
         * Folds this state's maps into s, the next state, when this one is dropped. If s already
         * has a map for the same element, matched by identity, keys that s lacks are copied in and
         * s keeps its own newer values. Example: {E, COLOR=red} into {E, THICKNESS=2} gives {E,
         * THICKNESS=2, COLOR=red}. Other maps are appended to s, and deletion maps are skipped.
         */
        public void mergeForward(State s) {
            HashMap m1;
            HashMap m2;
            ListIterator iter;
            for (iter = maps.listIterator(); iter.hasNext(); ) {
                m1 = (HashMap) iter.next();
                if (m1.get(DELETED) == null) {
                    boolean alreadyThere = false;
                    ListIterator iter2;
                    for (iter2 = s.maps.listIterator(); iter2.hasNext(); ) {
                        m2 = (HashMap) iter2.next();
                        if (m2.get(ELEMENT) ==
                            m1.get(ELEMENT)) {
                            alreadyThere = true;
                            for (Iterator keys = m1.keySet().iterator(); keys.hasNext(); ) {
                                Object o1 = keys.next();
                                if (m2.get(o1) == null) {
                                    m2.put(o1, m1.get(o1));
                                }
                            }
                            break;
                        }
                    }
                    if (!alreadyThere) {
                        (s.maps).add(m1);
                    }
                }
            }

        }

        /**
         * Reverts each map in this state using the element histories. A map is popped from its
         * history first when it equals the last entry, so the lookups below see only older values.
         */
        public void undo(HashMap elementMaps) {
            ArrayList[] array;
            ListIterator iter;
            Object o;
            for (iter = maps.listIterator(); iter.hasNext(); ) {
                HashMap m = (HashMap) iter.next();
                GeoElement element = (GeoElement) m.get(ELEMENT);
                ArrayList history = (ArrayList) elementMaps.get(element);
                if (m.equals(history.get(history.size() - 1))) {
                    history.remove(history.size() - 1);
                }
                // A deletion is reversed by putting the element and its saved input and output
                // dependency lists back into the diagram. Points also get their arrowhead
                // restored.
                if ( (o = m.get(DELETED)) != null) {
                    diagram.readdElement(element);
                    array = (ArrayList[]) o;
                    diagram.readdDependencies(element, array[0], array[1]);
                    if(element.getType().equals("geo_point"))
                        ((GeoPoint)element).readdArrowHead();
                } else if(m.get(NEW) != null) {
                    // Reversing a creation removes the element. removeDependencies fills the two
                    // lists, which are stored under DELETED so that redo can re-add them. Redo
                    // removes DELETED again, so a later undo takes this NEW branch once more, even
                    // though DELETED is tested first.
                    ArrayList[] eList = new ArrayList[2];
                    eList[0] = new ArrayList();
                    eList[1] = new ArrayList();
                    diagram.removeElement(element);
                    diagram.removeDependencies(element, eList[0], eList[1]);
                    m.put(DELETED, eList);
                } else {
                    // restore each changed key to its latest value in the remaining history, if it has one
                    Iterator iter2 = m.keySet().iterator();
                    HashMap toApply = new HashMap();
                    while (iter2.hasNext()) {
                        Object key = iter2.next();
                        // Every history entry holds ELEMENT, so toApply always receives it and
                        // applyChanges knows its target, while a key with no earlier value is left
                        // as it is. Example: history [{E, NEW, COLOR=red, ...}] after popping {E,
                        // COLOR=blue} gives toApply {E, COLOR=red}.
                        int i = history.size() - 1;
                        while (i >= 0) {
                            Object value;
                            if ( (value = (((HashMap) history.get(i)).get(key))) != null) {
                                toApply.put(key, value);
                                break;
                            }
                            i--;
                        }
                    }
                    applyChanges(toApply);
                }
            }
        }

        /**
         * Reapplies each map in recorded order, first appending it to its element's history again.
         */
        public void redo(HashMap elementMaps) {
            ArrayList[] array;
            ListIterator iter;
            Object o;
            for (iter = maps.listIterator(); iter.hasNext(); ) {
                HashMap m = (HashMap) iter.next();
                GeoElement element = (GeoElement) m.get(ELEMENT);
                ((ArrayList) elementMaps.get(element)).add(m);
                // A NEW map is re-added using the dependency lists that undo stored under DELETED.
                // Removing that key returns the map to its recorded form.
                if ( (o = m.get(NEW)) != null) {
                    diagram.readdElement(element);
                    array = (ArrayList[])m.remove(DELETED);
                    diagram.readdDependencies(element, array[0], array[1]);
                    if(element.getType().equals("geo_point"))
                        ((GeoPoint)element).readdArrowHead();
                } else if ( (o = m.get(DELETED)) != null) {
                    // The deletion is repeated. The lists filled here are not kept; the map keeps
                    // the lists saved when the deletion was recorded, and the next undo uses
                    // those.
                    ArrayList[] eList = new ArrayList[2];
                    eList[0] = new ArrayList();
                    eList[1] = new ArrayList();
                    diagram.removeElement(element);
                    diagram.removeDependencies(element, eList[0], eList[1]);
                } else {
                    // A plain change map already holds the newer values, so it is applied as it
                    // stands.
                    applyChanges(m);
                }
            }
        }

        /**
         * Pushes each value present in m into the element under its ELEMENT key; an absent key
         * leaves its property unchanged. Common properties come first, then keys for the element's
         * type, chosen by the same getType() tests that constructStateMap uses.
         */
        private void applyChanges(HashMap m) {
            GeoPoint p;
            Object o;
            GeoElement element = (GeoElement) m.get(ELEMENT);
            if( (o = m.get(NAME)) != null) {
                element.setName((String)o);
            }
            if( (o = m.get(COLOR)) != null) {
                element.setColor((Color)o);
            }
            if( (o = m.get(THICKNESS)) != null) {
                element.setThickness( ((Float)o).floatValue());
            }
            if( (o = m.get(HIGHLIGHT_COLOR)) != null) {
                element.setHighlightColor((Color)o);
            }
            if( (o = m.get(HIGHLIGHT_THICKNESS)) != null) {
                element.setHighlightThickness( ((Float)o).floatValue());
            }
            if( (o = m.get(HIGHLIGHT_OFFSET)) != null) {
                element.setHighlightOffset( ((Float)o).floatValue() );
            }
            if( (o = m.get(LOCK)) != null) {
                element.setLock( ((Boolean)o).booleanValue());
            }
            if( (o = m.get(HIGHLIGHT)) != null) {
                element.setHighlighted( ((Boolean)o).booleanValue());
            }
            if( (o = m.get(INVISIBLE)) != null) {
                element.setInvisibility( ((Boolean)o).booleanValue());
            }

            if( (o = m.get(STUDENT_SELECTABLE)) != null) {
                element.setCanBeStudentSelected( ((Boolean)o).booleanValue());
            }
            if (element.getType().equals("geo_point")) {
                p = (GeoPoint) element;
                if ( (o = m.get(OFFSET)) != null) {
                    p.setOffset( (Point2D.Double) o);
                }
                // Location is set only for a point that is free, placed by an intersection, or
                // antipodal, and only when the map has no AT_ANGLE unless the point is antipodal.
                // Freedom is judged here before IS_FREE below is applied.
                if ( (p.isFree() || p.getDependency().getClass() ==
                      IntersectionDependency.class || p.getDependency() instanceof AntipodalDependency) &&
                    (o = m.get(LOCATION)) != null &&
                    (m.get(AT_ANGLE) == null || p.getDependency() instanceof AntipodalDependency)) {
                    p.setLocation( (Point2D.Double) o);
                    if(p.getDependency().getClass() ==
                           PointLinearAngleDependency.class)
                        ((PointLinearAngleDependency)p.getDependency()).resetOldLineAngle();
                }
                if ( (o = m.get(IS_FREE)) != null) {
                    p.setFreedom( ((Boolean) o).booleanValue());
                }
                // At most one of these four parameter setters runs, picked by the current
                // dependency's exact class. Any dependency in m is installed only after this
                // chain.
                if (p.getDependency().getClass() ==
                    DirectedLinearAngleDependency.class &&
                    (o = m.get(DISTANCE)) != null) {
                    ( (DirectedLinearAngleDependency) p.getDependency()).
                            setDistance( ( (Double) o).doubleValue());
                } else {
                    if (p.getDependency().getClass() ==
                        EndLinearDependency.class &&
                        (o = m.get(DISTANCE)) != null) {
                        ( (EndLinearDependency) p.getDependency()).
                                setDistance( ( (Double) o).doubleValue());
                    } else {
                        if (p.getDependency().getClass() ==
                            PointLinearAngleDependency.class &&
                            (o = m.get(DISTANCE)) != null) {
                            ( (PointLinearAngleDependency) p.getDependency()).
                                    setDistance( ( (Double) o).doubleValue());
                        } else {
                            if (p.getDependency().getClass() ==
                                TwoPointDependency.class &&
                                (o = m.get(RATIO)) != null) {
                                ( (TwoPointDependency) p.getDependency()).
                                        setRatio( ( (Double) o).doubleValue());

                            }
                        }
                    }

                }

                // A restored dependency of the three angle kinds is also registered with its first
                // definer through addToTranslates.
                if ( (o = m.get(DEPENDENCY)) != null) {
                    p.setDependency( (Dependency) o);

                    if (o.getClass() == PointLinearAngleDependency.class) {
                        ((GeoElement)((Dependency)o).getDefiners().get(0)).addToTranslates( (Dependency) o);
                    } else if(o.getClass() == DirectedLinearAngleDependency.class) {
                        ((GeoElement)((Dependency)o).getDefiners().get(0)).addToTranslates( (Dependency) o);
                    } else if(o instanceof AntipodalDependency) {
                        ((GeoElement)((Dependency)o).getDefiners().get(0)).addToTranslates( (Dependency) o);
                    }
                }
                // Runs after DEPENDENCY, so the angle reaches the newly installed dependency. For
                // PointLinearAngleDependency it is set only when the point defines at least one
                // dependency whose dependent GeoLinear has this point as point1.
                if ( (o = m.get(AT_ANGLE)) != null) {
                    if (p.getDependency().getClass() ==
                        DirectedLinearAngleDependency.class) {
                        ( (DirectedLinearAngleDependency) p.getDependency()).
                                setAngle( ( (Double) o).doubleValue());
                    } else if (p.getDependency().getClass() ==
                               PointLinearAngleDependency.class &&
                               p.defines.size() > 0 &&
                               ((GeoLinear)(((Dependency)p.defines.get(0)).
                                            dependent)).getPoint1() == p) {
                        ((PointLinearAngleDependency) p.getDependency()).
                                setAngle((Double)o);

                    } else if (p.getDependency() instanceof AntipodalDependency) {
                        ((AntipodalDependency)p.getDependency()).setAngle((Double)o);
                    }
                }
                // The cast assumes PointLinearAngleDependency, the only case in which
                // constructStateMap records this key.
                if( (o = m.get(INTERSECT_PARAMETER)) != null) {
                    ((PointLinearAngleDependency)p.getDependency()).setIntersectParameter( ((Double)o).doubleValue());
                }
                if( (o = m.get(INTERSECT)) != null) {
                    ((PointLinearAngleDependency)p.getDependency()).setIntersect( (Point2D.Double)o);
                }
                // Antipodal distance is handled here because the chain above matches only exact
                // classes other than AntipodalDependency.
                if( ((o=m.get(DISTANCE)) != null) && p.getDependency() instanceof  AntipodalDependency) {
                    ((AntipodalDependency)p.getDependency()).setDistance( ((Double)o).doubleValue());
                }
            } else if (element.getType().equals("geo_circle")) {

                GeoCircle c = (GeoCircle) element;
                if ( (o = m.get(SHADED)) != null) {
                    c.setShaded(((Boolean) o).booleanValue());
                }
                if ( (o = m.get(SHADED_COLOR)) != null) {
                    c.setShadedColor( (Color) o);
                }
                if ( (o = m.get(SHADE_DEPTH)) != null) {
                    c.setShadeDepth( ( (Integer) o).intValue());
                }
                if ( (o = m.get(DASHED)) != null) {
                    c.setDashed( ( (Boolean) o).booleanValue());
                }
            } else if (element.getType().equals("geo_arc")) {

                GeoArc a = (GeoArc) element;
                if ( (o = m.get(SHADED)) != null) {
                    a.setShaded( ( (Boolean) o).booleanValue());
                }
                if ( (o = m.get(SHADED_COLOR)) != null) {
                    a.setShadedColor( (Color) o);
                }
                if ( (o = m.get(MEASURE)) != null) {
                    a.setMeasure( ( (Double) o).doubleValue());
                }
                if ( (o = m.get(SHADE_DEPTH)) != null) {
                    a.setShadeDepth( ( (Integer) o).intValue());
                }
                if ( (o = m.get(DASHED)) != null) {
                    a.setDashed( ( (Boolean) o).booleanValue());
                }

            } else if (element.getType().equals("geo_angle")) {

                GeoAngle a = (GeoAngle) element;
                if ( (o = m.get(DISTANCE)) != null) {
                    a.setDistance( ( (Double) o).doubleValue());
                }

            }  else if (element.getType().equals("geo_perpendicular_angle")) {

                GeoPerpendicularAngle a = (GeoPerpendicularAngle) element;
                if ( (o = m.get(DISTANCE)) != null) {
                    a.setDistance( ( (Double) o).doubleValue());
                }
            } else if (element.getType().equals("geo_label")) {

                GeoLabel l = (GeoLabel) element;
                if ( (o = m.get(FONT)) != null) {
                    l.setFont( (Font) o);
                }
                if ( (o = m.get(OFFSET)) != null) {
                    l.setOffset( (Point2D.Double) o);
                }
                if ( (l.isFree()) && (o = m.get(LOCATION)) != null) {
                    l.setLocation( (Point2D.Double) o);
                }
                if ( (o = m.get(LABEL)) != null) {
                    l.setLabel( (String) o);
                }

            } else if (element.getType().equals("geo_parallel_marks_old")) {

                GeoParallelMarks m2 = (GeoParallelMarks) element;
                if ( (o = m.get(SIZE)) != null) {
                    m2.setMarkSize( ( (Double) o).doubleValue());
                }
                if ( (o = m.get(MARK_OFFSET)) != null) {
                    m2.setOffset( ( (Double) o).doubleValue());
                }
            } else if (element.getType().equals("geo_parallel_marks")) {

                GeoMultipleParallelMarks m2 = (GeoMultipleParallelMarks) element;
                if ( (o = m.get(SIZE)) != null) {
                    m2.setMarkSize( ( (Double) o).doubleValue());
                }
                if ( (o = m.get(MARK_OFFSET)) != null) {
                    m2.setOffset( ( (Double) o).doubleValue());
                }
            } else if(element.getType().equals("geo_hotspot")) {
                GeoHotspot h = (GeoHotspot) element;

                if( (o = m.get(OFFSET)) != null) {
                    h.setOffset((Point2D.Double)o);
                }
                // The location applies only to a free hotspot, mirroring the condition under which
                // constructStateMap recorded it.
                if(h.isFree() && (o = m.get(LOCATION)) != null) {
                    h.setLocation((Point2D.Double)o);
                }
            } else if(element.getType().equals("geo_hintarea")) {
                GeoHintArea h = (GeoHintArea) element;

                if( (o = m.get(RECTANGLE_BOUNDS)) != null) {
                    h.setArea( (Rectangle2D.Double) o);
                }


            } else if(element.getType().equals("geo_line") ||
                      element.getType().equals("geo_segment") ||
                      element.getType().equals("geo_ray")) {
                GeoLinear l = (GeoLinear)element;
                if( (o = m.get(DASHED)) != null) {
                    l.setDashed( ( (Boolean) o).booleanValue());
                }
            } else if(element.getType().equals("geo_polygon")) {
                GeoPolygon p2 = (GeoPolygon) element;

                if ( (o = m.get(SHADED)) != null) {
                    p2.setShaded( ( (Boolean) o).booleanValue());
                }
                if ( (o = m.get(SHADED_COLOR)) != null) {
                    p2.setShadedColor( (Color) o);
                }
                if ( (o = m.get(SHADE_DEPTH)) != null) {
                    p2.setShadeDepth( ( (Integer) o).intValue());
                }
            } else if(element.getType().equals("geo_regular_polygon")) {
                GeoRegularPolygon p2 = (GeoRegularPolygon) element;

                if ( (o = m.get(SHADED)) != null) {
                    p2.setShaded( ( (Boolean) o).booleanValue());
                }
                if ( (o = m.get(SHADED_COLOR)) != null) {
                    p2.setShadedColor( (Color) o);
                }
                // Vertices are restored only for regular polygons; plain polygons record no vertex
                // key.
                if ( (o = m.get(VERTICES)) != null) {
                    p2.setVertices((ArrayList) o);
                }
                if ( (o = m.get(SHADE_DEPTH)) != null) {
                    p2.setShadeDepth( ( (Integer) o).intValue());
                }
            }
        }
    }
}
