/* Stand-in for the host platform: the data model of a page: one data entity and its field values. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {
    Object getValue(String key);

    void setValue(String key, Object value);

    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void createNewData();

    void beginInit();

    void endInit();

    void updateCache();
}
