/* Replaces the sibling module kd.tsc.tsrbd: the variable pool of letter templates, rows of "tsrbd_fieldpool"
   {number (the variable key), name, type ("0" offer letter), fieldpath (optional property path of the value)}. */
package kd.tsc.tsrbd.business.domain.offer.service.helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class FieldPoolHelper {

    /** Puts variable key -> display name of every pool variable of the type into the map. */
    public static void getFieldKeyMappingName(Map<String, String> poolMap, String type) {
        for (DynamicObject r : getFields(type)) {
            poolMap.put(r.getString("number"), r.getString("name"));
        }
    }

    static List<DynamicObject> getFields(String type) {
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject r : Store.rows("tsrbd_fieldpool")) {
            if (type.equals(r.getString("type")) && r.getString("number") != null) {
                rows.add(r);
            }
        }
        return rows;
    }
}
