/*
 * A size-bounded, time-expiring cache split across four synchronized segments chosen by key hash.
 * put stamps each value with System.nanoTime; getIfPresent in CacheMapImpl finds the segment,
 * removes and misses any entry older than expireNanos, and records a hit or miss in stats. Each
 * segment is an access-ordered LinkedHashMap that evicts its least recently used entry once it
 * holds more than its share of the size bound.
 */
package cache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A map in segments, each holding at most its share of maxSize (least recently used out first),
    whose entries expire expireNanos after they were written. */
public class CacheMap<K, V> {
    static final int SEGMENTS = 4;
    final List<Segment> segments = new ArrayList<>();
    final long expireNanos;
    public final Stats stats = new Stats();

    public CacheMap(CacheConfig<K, V> config) {
        expireNanos = config.expireNanos;
        // The bound is split evenly and rounded up, so maxSize 10 gives 3 per segment and 12 in
        // all; a negative maxSize leaves every segment unbounded.
        long perSegment = config.maxSize < 0 ? -1 : (config.maxSize + SEGMENTS - 1) / SEGMENTS;
        for (int i = 0; i < SEGMENTS; i++)
            segments.add(new Segment(perSegment));
    }

    public int hash(Object key) {
        int h = key.hashCode();
        // Folds the high bits into the low ones, because only the low two bits pick the segment; a
        // null key throws NullPointerException here.
        return h ^ (h >>> 16);
    }

    public Segment segment(int hash) {
        // SEGMENTS is a power of two, so the mask equals the hash modulo 4 and is never negative.
        return segments.get(hash & (SEGMENTS - 1));
    }

    public void put(K key, V value) {
        int hash = hash(key);
        segment(hash).put(key, value);
    }

    public class Segment {
        final long maxEntries;
        final LinkedHashMap<Object, Object[]> entries;

        Segment(final long maxEntries) {
            this.maxEntries = maxEntries;
            entries = new LinkedHashMap<Object, Object[]>(16, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<Object, Object[]> eldest) {
                    // Checked after each insert; a bound of 0 evicts every entry as soon as it is
                    // put.
                    return maxEntries >= 0 && size() > maxEntries;
                }
            };
        }

        synchronized void put(Object key, Object value) {
            // Writing an existing key again replaces its entry and restarts its expiry clock.
            entries.put(key, new Object[] {value, System.nanoTime()});
        }

        @SuppressWarnings("unchecked")
        public synchronized V get(Object key, int hash) {
            Object[] entry = entries.get(key);
            if (entry == null)
                return null;
            // nanoTime values are compared by subtraction, which tolerates counter wraparound. An
            // expired entry is only removed here, when it is read, so until then it still counts
            // toward the size bound.
            if (expireNanos >= 0 && System.nanoTime() - (Long) entry[1] > expireNanos) {
                entries.remove(key);
                return null;
            }
            return (V) entry[0];
        }
    }

    public static class Stats {
        public long hits, misses;

        public synchronized void recordHit(int count) {
            hits += count;
        }

        public synchronized void recordMiss(int count) {
            misses += count;
        }
    }

    public static class CacheMapImpl<K, V> implements ObjectCache<K, V> {
        public final CacheMap<K, V> map;

        public CacheMapImpl(CacheConfig<K, V> config) {
            map = new CacheMap<>(config);
        }

        @Override
        public void put(K key, V value) {
            map.put(key, value);
        }

        @Override
        public V getIfPresent(K key) {
            int hash = map.hash(key);
            V value = map.segment(hash).get(key, hash);
            if (value == null)
                map.stats.recordMiss(1);
            else
                map.stats.recordHit(1);
            return value;
        }
    }
}
