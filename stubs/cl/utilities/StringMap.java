// Stand-in for the tutoring system's type of this name (the real framework can't be had):
// only the members GeometryPad calls or implements.
package cl.utilities;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A property map from names (matched ignoring case) to values, in insertion order.
 */
public class StringMap {
    private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

    public StringMap() {
    }

    /** Maps each key's string form to the value at the same index. */
    public StringMap(List<?> keys, List<?> values) {
        if (keys.size() != values.size())
            throw new IllegalArgumentException(keys.size() + " keys but " + values.size() + " values");
        for (int i = 0; i < keys.size(); i++)
            setProperty(keys.get(i).toString(), values.get(i));
    }

    /** Returns the value under the name, or null. */
    public Object getProperty(String name) {
        return map.get(name.toLowerCase());
    }

    /** Sets (or replaces) the value under the name. */
    public void setProperty(String name, Object value) {
        map.put(name.toLowerCase(), value);
    }

    public String toString() {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<String, Object> e : map.entrySet())
            s.append(s.length() > 1 ? ", " : "").append(e.getKey()).append('=').append(e.getValue());
        return s.append('}').toString();
    }
}
