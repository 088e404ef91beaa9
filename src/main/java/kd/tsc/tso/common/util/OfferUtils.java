package kd.tsc.tso.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Small helpers on offer and induction data.
 */
public class OfferUtils {

    /**
     * @return the properties joined with "," for a select clause
     */
    public static String getSelectProperties(String... properties) {
        return String.join(",", properties);
    }

    public static boolean checkHasProperty(DynamicObject dynamicObject, String property) {
        return dynamicObject != null && dynamicObject.containsProperty(property);
    }

    /**
     * @return true when the data has a probation period term ("ishaveperiodterm" is "1")
     */
    public static boolean hasPeriodTerm(DynamicObject dynamicObject) {
        return checkHasProperty(dynamicObject, "ishaveperiodterm") && "1".equals(dynamicObject.getString("ishaveperiodterm"));
    }
}
