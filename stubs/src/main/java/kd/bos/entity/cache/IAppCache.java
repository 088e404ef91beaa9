/* Stand-in for the host platform: one application's cache of values by key. */
package kd.bos.entity.cache;

public interface IAppCache {

    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
