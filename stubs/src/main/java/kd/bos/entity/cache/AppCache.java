/* Stand-in for the host platform: application caches kept in static maps; the runner preloads them from the
   scenario's "appCache" without printing; each write of a plug-in is printed. */
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {

    private static final Map<String, Map<String, Object>> VALUES = new HashMap<>();

    public static IAppCache get(String appKey) {
        Map<String, Object> values = VALUES.computeIfAbsent(appKey, app -> new HashMap<>());
        return new IAppCache() {
            public void put(String key, Object value) {
                values.put(key, value);
                System.out.println("[cache " + appKey + "] " + key + " = " + value);
            }

            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }
        };
    }

    /** A value the cache holds when the run starts (not printed). */
    public static void preload(String appKey, String key, Object value) {
        VALUES.computeIfAbsent(appKey, app -> new HashMap<>()).put(key, value);
    }
}
