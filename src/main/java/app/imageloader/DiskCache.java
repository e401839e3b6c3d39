/*
 * Picks one cache directory: a subdirectory of external storage when it is mounted, otherwise the
 * app's internal cache directory. It maps each URL to a file there.
 */
package app.imageloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class DiskCache {
    private File cacheDir;

    public DiskCache(Context context, String subdirName) {
        //custom cache dir
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            cacheDir = new File(Environment.getExternalStorageDirectory(), subdirName);
        } else {
            cacheDir = context.getCacheDir();
        }

        if (!cacheDir.exists()){
            cacheDir.mkdirs();
        }
    }

    public File fileFor(String url) {
        // Two URLs with equal hash codes share one file.
        String filename = String.valueOf(url.hashCode());
        return new File(cacheDir, filename);
    }
}
