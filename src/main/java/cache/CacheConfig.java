package cache;

/** A cache's bounds; -1 while unset (no bound). */
public class CacheConfig<K, V> {
    public long maxSize = -1L;
    public long expireNanos = -1L;
}
