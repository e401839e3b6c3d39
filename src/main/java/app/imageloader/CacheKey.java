/*
 * Wraps a string key; the id and type arguments are not kept.
 */
package app.imageloader;

public class CacheKey {
    private String key;

    public CacheKey() {}

    public CacheKey(int itemId, int itemType, String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
