/* Stand-in for the host platform: loads rows of an entity from the in-memory store (host.Store). Rows handed
   out are copies with their references filled from the store, so a change reaches the store only when it is saved. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.HostModel;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return load(entity, Store.find(entity, pk));
    }

    public static DynamicObject[] load(String entity, String select, QFilter[] filters) {
        return find(entity, filters).toArray(new DynamicObject[0]);
    }

    /** Copies of the entity's rows that pass every filter. */
    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject row : Store.rows(entity)) {
            if (QFilter.testAll(filters, row)) {
                rows.add(load(entity, row));
            }
        }
        return rows;
    }

    /** Stores a copy of the row under its entity (a fresh id is set on the row if it has none). */
    public static Object save(String entity, DynamicObject row) {
        Store.save(entity, row);
        Store.save(entity, copy(row));
        return row.getPkValue();
    }

    /** A copy of a stored row with its references filled from the store, as the host loads a row. */
    private static DynamicObject load(String entity, DynamicObject row) {
        DynamicObject copy = copy(row);
        if (copy != null) {
            HostModel.fillReferences(copy, HostModel.basedataOf(entity));
        }
        return copy;
    }

    /** A deep copy: nested references and entry rows are copied too. */
    public static DynamicObject copy(DynamicObject row) {
        if (row == null) {
            return null;
        }
        DynamicObject copy = new DynamicObject(row.getDataEntityType().getName());
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            copy.getValues().put(e.getKey(), copyValue(e.getValue()));
        }
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            return copy((DynamicObject) v);
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection rows = new DynamicObjectCollection(src.getEntryName());
            for (DynamicObject r : src) {
                rows.add(copy(r));
            }
            return rows;
        }
        return v;
    }
}
