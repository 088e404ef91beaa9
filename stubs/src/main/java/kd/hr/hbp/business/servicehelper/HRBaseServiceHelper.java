/* Stand-in for the host platform: reads and writes the rows of one entity in the in-memory store. */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public DynamicObject loadSingle(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public DynamicObject queryOne(Object pk) {
        return loadSingle(pk);
    }

    /**
     * This stub ignores the select list and returns the whole first matching row, unlike the
     * platform helper, which loads only the listed fields.
     */
    public DynamicObject queryOne(String select, QFilter[] filters) {
        List<DynamicObject> rows = BusinessDataServiceHelper.find(entityName, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public DynamicObject queryOne(String select, QFilter filter) {
        return queryOne(select, filter == null ? null : filter.toArray());
    }

    public DynamicObject[] query(String select, QFilter[] filters) {
        return loadDynamicObjectArray(filters);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return queryOne("", filter);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return BusinessDataServiceHelper.load(entityName, "", filters);
    }

    public boolean isExists(QFilter[] filters) {
        return queryOne("", filters) != null;
    }

    public int count(String select, QFilter[] filters) {
        return BusinessDataServiceHelper.find(entityName, filters).size();
    }

    public Object saveOne(DynamicObject row) {
        return BusinessDataServiceHelper.save(entityName, row);
    }

    public Object[] save(DynamicObject[] rows) {
        Object[] ids = new Object[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ids[i] = saveOne(rows[i]);
        }
        return ids;
    }

    public void updateOne(DynamicObject row) {
        saveOne(row);
    }

    public void update(DynamicObject[] rows) {
        save(rows);
    }

    public void deleteOne(Object pk) {
        Store.delete(entityName, pk);
    }

    public void deleteByFilter(QFilter[] filters) {
        for (DynamicObject row : BusinessDataServiceHelper.find(entityName, filters)) {
            deleteOne(row.getPkValue());
        }
    }
}
