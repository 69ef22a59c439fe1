/*
 * Checks two limits on CacheMapImpl: size, where only maxSize entries stay, and age, where an
 * entry is gone after expireNanos.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CacheMapTest {
    @Test
    public void entriesAreBoundedAndExpire() throws Exception {
        CacheConfig<String, String> config = new CacheConfig<>();
        config.maxSize = 8;
        CacheMap.CacheMapImpl<String, String> bounded = new CacheMap.CacheMapImpl<>(config);
        // 100 puts into an 8-entry map leave exactly 8 keys, and the newest key, k99, is among
        // them.
        for (int i = 0; i < 100; i++)
            bounded.put("k" + i, "v" + i);
        int kept = 0;
        for (int i = 0; i < 100; i++)
            kept += bounded.getIfPresent("k" + i) == null ? 0 : 1;
        assertEquals(8, kept);
        assertEquals("v99", bounded.getIfPresent("k99"));
        // The loop made 8 hits and the k99 lookup made one more, so the hit count is 9.
        assertEquals(kept + 1, bounded.map.stats.hits);

        // Entries expire after 1 ms, so the 5 ms sleep pushes "group" past its expiry and the
        // lookup returns null.
        config.expireNanos = 1_000_000L;
        CacheMap.CacheMapImpl<String, String> expiring = new CacheMap.CacheMapImpl<>(config);
        expiring.put("group", "list");
        assertEquals("list", expiring.getIfPresent("group"));
        Thread.sleep(5);
        assertNull(expiring.getIfPresent("group"));
    }
}
