/*
 * Keeps bitmaps in memory by URL and holds their combined byte size at or under a limit of a
 * quarter of the maximum heap. When a put pushes the total over, it evicts the least recently
 * accessed entries first.
 */
package app.imageloader;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

// Simple memory cache storage based on Bitmap objects
public class MemoryCache {
    /**
     * The third argument orders iteration from least to most recently accessed, and get moves an
     * entry to the end, so trimToSize meets the least recently used first.
     */
    private Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10,1.5f,true));
    private long currentSize = 0;
    private long maxSize = 1000000;

    public MemoryCache(){
        // Use 25% of available heap size
        setMaxSize(Runtime.getRuntime().maxMemory()/4);
    }

    public void setMaxSize(long maxSize) {
        this.maxSize = maxSize;
    }

    long sizeOf(Bitmap bitmap) {
        // Bytes per row times height; e.g. a 100 by 100 ARGB_8888 bitmap has 400-byte rows, giving
        // 40,000.
        return (bitmap == null) ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }

    public Bitmap get(String url) {
        try{
            if(!bitmaps.containsKey(url)){
                return null;
            }

            return bitmaps.get(url);
        } catch (NullPointerException ex) {
            return null;
        }
    }

    public void put(String url, Bitmap bitmap) {
        try {

            // Subtracting the old entry first keeps currentSize counting each URL once when it is
            // replaced.
            if(bitmaps.containsKey(url)){
                currentSize -= sizeOf(bitmaps.get(url));
            }

            bitmaps.put(url, bitmap);
            currentSize += sizeOf(bitmap);
            trimToSize();
        } catch (Throwable th) { }
    }

    private void trimToSize() {
        if(currentSize > maxSize) {
            Iterator<Map.Entry<String, Bitmap>> iter = bitmaps.entrySet().iterator();

            while(iter.hasNext()){
                Map.Entry<String, Bitmap> entry = iter.next();
                currentSize -= sizeOf(entry.getValue());
                iter.remove();

                if(currentSize <= maxSize) {
                    break;
                }
            }
        }
    }

    public void clear() {
        try {
            bitmaps.clear();
            currentSize = 0;
        } catch (NullPointerException ex){ }
    }
}
