/* Stand-in for the host platform: bill numbers from a counter per entity. The prefix is the entity name's last
   part in upper case ("tso_somk_offerbase" -> "OFFERBASE-000001"); the counter starts after the rows the store
   holds. readNumber shows the next number, getNumber takes it. */
package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {

    private static final Map<String, Integer> COUNTERS = new HashMap<>();

    public static String readNumber(String entity, DynamicObject data, String orgId) {
        return format(entity, next(entity));
    }

    public static String getNumber(String entity, DynamicObject data, String orgId) {
        int n = next(entity);
        COUNTERS.put(entity, n);
        return format(entity, n);
    }

    private static int next(String entity) {
        return COUNTERS.computeIfAbsent(entity, e -> Store.rows(e).size()) + 1;
    }

    private static String format(String entity, int n) {
        return String.format("%s-%06d", entity.substring(entity.lastIndexOf('_') + 1).toUpperCase(), n);
    }
}
