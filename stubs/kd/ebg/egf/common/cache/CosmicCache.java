/*
 * Stand-in for the host platform's shared cache. Nothing here puts entries into it, so there is
 * nothing to delete.
 */
package kd.ebg.egf.common.cache;

public class CosmicCache {

    public static void delete(String key) {
    }
}
