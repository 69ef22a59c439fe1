package cache;

public interface ObjectCache<K, V> {
    void put(K key, V value);

    /** The value, or null when it is absent or has expired. */
    V getIfPresent(K key);
}
