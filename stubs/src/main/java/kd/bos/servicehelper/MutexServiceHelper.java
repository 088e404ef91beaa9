/* Stand-in for the host platform: the data lock table, one lock per (entity, id, operation) held by a user. */
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class MutexServiceHelper {

    private static final Map<String, Long> LOCKS = new HashMap<>();

    /** Takes the lock for the current user; false when another user holds it. */
    public static boolean require(String entity, Object id, String op) {
        long user = RequestContext.get().getCurrUserId();
        Long holder = LOCKS.putIfAbsent(key(entity, id, op), user);
        return holder == null || holder == user;
    }

    /** Drops the lock if the current user holds it. */
    public static void release(String entity, Object id, String op) {
        LOCKS.remove(key(entity, id, op), RequestContext.get().getCurrUserId());
    }

    /** Drops every lock of the current user on the row. */
    public static void releaseAll(String entity, Object id) {
        String prefix = entity + "|" + id + "|";
        LOCKS.entrySet().removeIf(e -> e.getKey().startsWith(prefix)
                && e.getValue() == RequestContext.get().getCurrUserId());
    }

    /** The user holding the lock, or null. */
    public static Long holder(String entity, Object id, String op) {
        return LOCKS.get(key(entity, id, op));
    }

    /** Forgets every lock (the runner starts each scenario from its own "locks"). */
    public static void clear() {
        LOCKS.clear();
    }

    /** Sets a lock for a user directly (the runner uses it to load locks held by others from the scenario). */
    public static void lock(String entity, Object id, String op, long userId) {
        LOCKS.put(key(entity, id, op), userId);
    }

    private static String key(String entity, Object id, String op) {
        return entity + "|" + id + "|" + op;
    }
}
