/* Stand-in for the host platform: application caches kept in static maps; the runner preloads them from the
   scenario's "appCache" with AppCache.get(appKey).put(key, value). */
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {

    private static final Map<String, IAppCache> CACHES = new HashMap<>();

    public static IAppCache get(String appKey) {
        return CACHES.computeIfAbsent(appKey, k -> new IAppCache() {
            private final Map<String, Object> values = new HashMap<>();

            public void put(String key, Object value) {
                values.put(key, value);
            }

            public <T> T get(String key, Class<T> type) {
                return type.cast(values.get(key));
            }
        });
    }

    public static void clear() {
        CACHES.clear();
    }
}
