/*
 * Stand-in for the host platform's shared cache, held in this process.
 */
package kd.ebg.egf.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CosmicCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static void delete(String key) {
        CACHE.remove(key);
    }
}
