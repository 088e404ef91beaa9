// Stand-in for the host platform's database: one in-memory table of rows per entity, filled
// from a scenario's "data". Rows are DynamicObjects keyed by their "id"; the runner prints what
// a run inserted, changed or deleted by comparing against the snapshot taken after loading.
package host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class Store {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1_000_000L);
    private static Map<String, Map<Object, String>> snapshot = new LinkedHashMap<>();

    private Store() {
    }

    /** Empties every table (a fresh run). */
    public static void clear() {
        TABLES.clear();
        snapshot = new LinkedHashMap<>();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** The rows of an entity, in insertion order (live objects). */
    public static List<DynamicObject> rows(String entity) {
        return new ArrayList<>(table(entity).values());
    }

    public static DynamicObject find(String entity, Object id) {
        return id == null ? null : table(entity).get(key(id));
    }

    /** Inserts or replaces each row by id; rows without an id get a fresh one. */
    public static void save(String entity, DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || id instanceof Number && ((Number) id).longValue() == 0L) {
            id = newId();
            row.set("id", id);
        }
        table(entity).put(key(id), row);
    }

    public static void saveAll(String entity, Collection<DynamicObject> rows) {
        for (DynamicObject row : rows) {
            save(entity, row);
        }
    }

    public static boolean delete(String entity, Object id) {
        return table(entity).remove(key(id)) != null;
    }

    public static Collection<String> entities() {
        return TABLES.keySet();
    }

    /** Records the current state; {@link #changes()} reports against it. */
    public static void markSnapshot() {
        snapshot = state();
    }

    /** One line per row inserted, changed or deleted since the snapshot. */
    public static List<String> changes() {
        List<String> lines = new ArrayList<>();
        Map<String, Map<Object, String>> now = state();
        for (Map.Entry<String, Map<Object, String>> table : now.entrySet()) {
            Map<Object, String> before = snapshot.getOrDefault(table.getKey(), Map.of());
            for (Map.Entry<Object, String> row : table.getValue().entrySet()) {
                String old = before.get(row.getKey());
                if (old == null) {
                    lines.add("inserted " + table.getKey() + " " + row.getValue());
                } else if (!old.equals(row.getValue())) {
                    lines.add("changed  " + table.getKey() + " " + row.getValue());
                }
            }
        }
        for (Map.Entry<String, Map<Object, String>> table : snapshot.entrySet()) {
            Map<Object, String> after = now.getOrDefault(table.getKey(), Map.of());
            for (Object id : table.getValue().keySet()) {
                if (!after.containsKey(id)) {
                    lines.add("deleted  " + table.getKey() + " id=" + id);
                }
            }
        }
        return lines;
    }

    /** Turns a JSON object of the scenario into a row of the entity, nested objects as references. */
    public static DynamicObject fromJson(String entity, Map<String, Object> json) {
        DynamicObject row = new DynamicObject(entity);
        for (Map.Entry<String, Object> e : json.entrySet()) {
            row.set(e.getKey(), fromJsonValue(e.getKey(), e.getValue()));
        }
        return row;
    }

    @SuppressWarnings("unchecked")
    private static Object fromJsonValue(String name, Object value) {
        if (value instanceof Map) {
            Map<String, Object> ref = (Map<String, Object>) value;
            Object entity = ref.get("entity");
            return fromJson(entity == null ? name : String.valueOf(entity), ref);
        }
        if (value instanceof List) {
            DynamicObjectCollection rows = new DynamicObjectCollection(name);
            for (Object item : (List<Object>) value) {
                if (!(item instanceof Map)) {
                    return value;
                }
                rows.add(fromJson(name, (Map<String, Object>) item));
            }
            return rows;
        }
        if (value instanceof Integer) {
            return ((Integer) value).longValue();
        }
        return value;
    }

    /** A row as JSON text, references shown by id only. */
    public static String toText(DynamicObject row) {
        Map<String, Object> plain = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                Object id = ((DynamicObject) v).getPkValue();
                v = id != null ? id : toText((DynamicObject) v);
            } else if (v instanceof DynamicObjectCollection) {
                List<String> entries = new ArrayList<>();
                for (DynamicObject entry : (DynamicObjectCollection) v) {
                    entries.add(toText(entry));
                }
                v = entries;
            }
            plain.put(e.getKey(), v);
        }
        return JSON.toJSONString(plain);
    }

    private static Map<String, Map<Object, String>> state() {
        Map<String, Map<Object, String>> state = new LinkedHashMap<>();
        for (Map.Entry<String, Map<Object, DynamicObject>> table : TABLES.entrySet()) {
            Map<Object, String> rows = new LinkedHashMap<>();
            for (Map.Entry<Object, DynamicObject> row : table.getValue().entrySet()) {
                rows.put(row.getKey(), toText(row.getValue()));
            }
            state.put(table.getKey(), rows);
        }
        return state;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static Object key(Object id) {
        if (id instanceof DynamicObject) {
            id = ((DynamicObject) id).getPkValue();
        }
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String) {
            try {
                return Long.parseLong((String) id);
            } catch (NumberFormatException e) {
                return id;
            }
        }
        return id;
    }
}
