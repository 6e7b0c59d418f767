/*
 * Checks ObjectCache sharing of values. Within one cache from get(), an equal BigDecimal comes
 * back as the first instance passed. A second get() gives a cache that does not return that
 * instance. Passing null gives null.
 */
package kd.epm.eb.common.cache.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.math.BigDecimal;

import org.junit.Test;

public class ObjectCacheTest {

    @Test
    public void equalValuesShareTheFirstInstanceWithinOneCache() {
        ObjectCache cache = ObjectCache.get();
        BigDecimal first = new BigDecimal("1.5");

        assertSame(first, cache.valueOf(first));
        assertSame(first, cache.valueOf(new BigDecimal("1.5")));
        assertNotSame(first, ObjectCache.get().valueOf(new BigDecimal("1.5")));
        assertSame("E1", cache.valueOf(new String("E1")));
        assertNull(cache.valueOf(null));
    }
}
