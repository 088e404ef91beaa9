/* Stand-in for the host platform: copies the property values of one row onto another (not the id). */
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> e : source.getValues().entrySet()) {
            if (!"id".equals(e.getKey())) {
                target.set(e.getKey(), e.getValue());
            }
        }
    }
}
