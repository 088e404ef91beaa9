// Stand-in for the host platform: a map-based data row. Properties are the keys it holds;
// nested DynamicObjects are references, DynamicObjectCollections hold entry rows, and dotted
// paths ("appfile.id") walk references.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this(new DynamicObjectType(entityName));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        type.bind(this);
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** The keys and values held, in insertion order (the store and the runner read them). */
    public Map<String, Object> getValues() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (!values.containsKey(path) && path.endsWith("_id")
                    && values.get(path.substring(0, path.length() - 3)) instanceof DynamicObject) {
                return ((DynamicObject) values.get(path.substring(0, path.length() - 3))).getPkValue();
            }
            return values.get(path);
        }
        Object head = values.get(path.substring(0, dot));
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(path.substring(dot + 1));
        }
        return null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            String ref = path.endsWith("_id") ? path.substring(0, path.length() - 3) : null;
            if (ref != null && !values.containsKey(path) && values.containsKey(ref)) {
                // "x_id" on a row holding reference "x": the reference to the row with that id
                DynamicObject target = null;
                if (value != null && !Long.valueOf(0L).equals(value)) {
                    target = new DynamicObject(ref);
                    target.set("id", value);
                }
                values.put(ref, target);
                return;
            }
            values.put(path, value);
            return;
        }
        String head = path.substring(0, dot);
        Object ref = values.get(head);
        if (!(ref instanceof DynamicObject)) {
            ref = new DynamicObject(head);
            values.put(head, ref);
        }
        ((DynamicObject) ref).set(path.substring(dot + 1), value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String path) {
        Object v = get(path);
        return v == null ? null : String.valueOf(v);
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return Long.parseLong(((String) v).trim());
        }
        return 0L;
    }

    public int getInt(String path) {
        Object v = get(path);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return Integer.parseInt(((String) v).trim());
        }
        return 0;
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            return "true".equalsIgnoreCase((String) v) || "1".equals(v);
        }
        return v instanceof Number && ((Number) v).intValue() != 0;
    }

    public BigDecimal getBigDecimal(String path) {
        Object v = get(path);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number || v instanceof String && !((String) v).trim().isEmpty()) {
            return new BigDecimal(String.valueOf(v).trim());
        }
        return BigDecimal.ZERO;
    }

    public Date getDate(String path) {
        Object v = get(path);
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        if (v instanceof String && !((String) v).trim().isEmpty()) {
            return DateParser.parse((String) v);
        }
        return null;
    }

    public DynamicObject getDynamicObject(String path) {
        Object v = get(path);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object v = get(path);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(path);
        if (path.indexOf('.') < 0) {
            values.put(path, rows);
        }
        return rows;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    /** Dates in scenario data come as "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss". */
    public static final class DateParser {
        private DateParser() {
        }

        public static Date parse(String text) {
            String pattern = text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
            try {
                return new java.text.SimpleDateFormat(pattern).parse(text.trim());
            } catch (java.text.ParseException e) {
                throw new IllegalArgumentException("not a date: " + text, e);
            }
        }
    }
}
