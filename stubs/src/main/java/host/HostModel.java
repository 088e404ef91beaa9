/* Stand-in for the host platform: the data model of a page. It holds one data entity (a copy of the
   store row, references filled from the store as every load does); setValue turns ids of base
   data fields (the "basedata" of the entity's form and of this form: field -> entity) into rows and fires
   propertyChanged on the plug-ins. */
package host;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HostModel implements IDataModel {
    private final BaseView view;
    private final String entity;
    private final Map<String, Object> basedata;
    private DynamicObject data;
    private boolean changed;
    private int init;

    public HostModel(BaseView view, String entity, Map<String, Object> basedata) {
        this.view = view;
        this.entity = entity;
        this.basedata = new HashMap<>(basedataOf(entity));
        this.basedata.putAll(basedata);
        this.data = new DynamicObject(entity);
    }

    public static IDataEntityProperty property(String name) {
        return () -> name;
    }

    /** A row copy whose fields and entry rows can change without touching the original. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType().getName());
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(e.getKey());
                for (DynamicObject entry : (DynamicObjectCollection) v) {
                    rows.add(copy(entry));
                }
                v = rows;
            }
            copy.getValues().put(e.getKey(), v);
        }
        return copy;
    }

    public String basedataEntity(String field) {
        Object name = basedata.get(field);
        return name == null ? field : String.valueOf(name);
    }

    /** The page's row (or a new one with the id when the store has none). */
    public void load(DynamicObject row, Object pkId) {
        if (row == null) {
            data = new DynamicObject(entity);
            data.set("id", pkId);
            return;
        }
        data = copy(row);
        fillReferences(data, basedata);
    }

    /** The base data entity of each reference field of an entity ("basedata" of forms/<entity>.json), if that form exists. */
    public static Map<String, Object> basedataOf(String entity) {
        try {
            Map<String, Object> basedata = BaseView.loadMeta(entity).getJSONObject("basedata");
            return basedata == null ? Map.of() : basedata;
        } catch (BaseView.MissingForm e) {
            return Map.of();
        }
    }

    /** As the host loads a row: each reference, and each id held by a base data field, gets the fields of the
        stored row it points at, found in the field's base data entity, else in the reference's own entity (an id
        with no stored row: a row holding the id, as setValue makes it). The rows handed are filled the same way
        by their own entity's map, at any depth but for a row already on the path; entry rows by the row's map. */
    public static void fillReferences(DynamicObject row, Map<String, Object> basedata) {
        fillReferences(row, basedata, new HashSet<>());
    }

    private static void fillReferences(DynamicObject row, Map<String, Object> basedata, Set<String> path) {
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            Object field = basedata.get(e.getKey());
            if (e.getValue() instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) e.getValue()) {
                    fillReferences(entry, basedata, path);
                }
                continue;
            }
            boolean ref = e.getValue() instanceof DynamicObject;
            if (!ref && (field == null || !(e.getValue() instanceof Number))) {
                continue;
            }
            Object id = ref ? ((DynamicObject) e.getValue()).getPkValue() : e.getValue();
            DynamicObject stored = field == null ? null
                    : ref ? Store.find(String.valueOf(field), id) : baseDataRow(String.valueOf(field), id);
            if (stored == null && ref) {
                stored = Store.find(((DynamicObject) e.getValue()).getDataEntityType().getName(), id);
            } else if (stored == null) {
                continue;
            }
            DynamicObject filled = BusinessDataServiceHelper.copy(stored != null ? stored : (DynamicObject) e.getValue());
            String key = filled.getDataEntityType().getName() + "#" + id;
            if (path.add(key)) {
                fillReferences(filled, basedataOf(filled.getDataEntityType().getName()), path);
                path.remove(key);
            }
            e.setValue(filled);
        }
    }

    /** The stored row of a base data id, else a row holding the id; null for the empty id 0. */
    private static DynamicObject baseDataRow(String entity, Object id) {
        DynamicObject row = Store.find(entity, id);
        if (row == null && !"0".equals(String.valueOf(id))) {
            row = new DynamicObject(entity);
            row.set("id", id instanceof Integer ? ((Integer) id).longValue() : id);
        }
        return row;
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        if (basedata.containsKey(key) && value != null && !(value instanceof DynamicObject)) {
            value = baseDataRow(basedataEntity(key), value);
        } else if (basedata.containsKey(key) && value != null) {
            // a base data field holds the row of its own base data entity, whatever reference it is given
            DynamicObject stored = Store.find(basedataEntity(key), ((DynamicObject) value).getPkValue());
            value = stored != null ? stored : value;
        }
        Object old = data.get(key);
        data.set(key, value);
        if (init > 0) {
            return;
        }
        changed = true;
        view.print("set " + key + " = " + BaseView.text(value));
        if (!Objects.equals(old, value)) {
            PropertyChangedArgs args = new PropertyChangedArgs(property(key));
            for (AbstractFormPlugin plugin : view.getPlugins()) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public boolean getDataChanged() {
        return changed;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void createNewData() {
        data = new DynamicObject(entity);
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init--;
    }

    /** Values are held in the data entity at once; nothing is pending. */
    @Override
    public void updateCache() {
    }
}
