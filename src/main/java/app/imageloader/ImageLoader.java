/*
 * Shows images in ImageViews from a memory cache, a file cache or the network, running network and
 * file work on a pool of five threads. Results are posted back to the UI through a Handler.
 * viewUrls records the latest URL asked for each view; downloads check it before and after
 * fetching, and each posted result checks it again, so results for an older URL are dropped.
 * loadImage shows a memory hit at once or queues a download. displayBitmap shows a supplied bitmap
 * at once and queues a task that writes it to disk and shows the decoded copy.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.velrilin.docvilla.doctor.R;
import app.api.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    private MemoryCache memoryCache = new MemoryCache();
    private DiskCache diskCache;
    /**
     * Weak keys let views that are otherwise unreachable be collected; the map is synchronized
     * because pool threads read it while callers write it.
     */
    private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private ExecutorService executor;

    // Image resource when the image could not be loaded
    private final int fallbackImageRes = R.drawable.no_img;

    // Image resource when image is loading
    private final int placeholderImageRes = R.drawable.no_img_full;

    // Handler to display image in UI thread
    private Handler mainHandler = new Handler();

    /**
     * The mainHandler initializer runs as part of construction, and new Handler() binds to the
     * constructing thread's looper, so the loader must be built on the UI thread for posted tasks
     * to update views.
     */
    public ImageLoader(Context context, String cacheDir) {
        diskCache = new DiskCache(context, cacheDir);
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Returns null for a missing file, since FileNotFoundException is an IOException;
     * getCachedBitmap and storeBitmap rely on that to detect a cache miss. The first pass only
     * reads the dimensions, and the second decodes the whole image at full size.
     */
    private Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            int width_tmp=o.outWidth, height_tmp=o.outHeight;

            //decode at full size
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.outHeight = height_tmp;
            o2.outWidth = width_tmp;

            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();

            return bitmap;
        } catch (IOException ioe) {
            return null;
        }
    }

    /**
     * Streams the response straight into the URL's cache file and then decodes it from disk, so
     * the image is on disk before it is shown. Any failure returns null, including an error HTTP
     * status, for which getInputStream throws.
     */
    private Bitmap downloadBitmap(String url)  {
        File file = diskCache.fileFor(url);

        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            InputStream iStream = conn.getInputStream();
            OutputStream os = new FileOutputStream(file);
            try {
                CommonUtils.copyStream(iStream, os);
            } catch (IOException ex) {
                // A partial file would later be taken for the cached copy.
                file.delete();
                // The rethrow reaches the outer catch, which returns null.
                throw ex;
            } finally {
                os.close();
                iStream.close();
                conn.disconnect();
            }
            return decodeFile(file);

        } catch (Throwable ex) {
            // OutOfMemoryError is caught here too; emptying the memory cache drops its bitmap
            // references before the next attempt.
            if (ex instanceof OutOfMemoryError) {
                memoryCache.clear();
            }

            return null;
        }
    }

    private void queueDownload(String url, ImageView view, boolean showPlaceholder) {
        executor.submit(new DownloadTask(new DownloadRequest(url, view, showPlaceholder)));
    }

    /**
     * A disk hit is decoded each time and is not added to the memory cache.
     */
    public Bitmap getCachedBitmap(String url) {
        // Try memory cache
        Bitmap bitmap = memoryCache.get(url);

        if(bitmap != null){
            return bitmap;
        }

        // Try disk cache
        return decodeFile(diskCache.fileFor(url));
    }

    /**
     * An existing decodable file wins and the supplied bitmap is ignored. Otherwise the bitmap is
     * PNG-encoded, written to the URL's file and decoded back, so a non-null result is always the
     * disk copy. Returns null when neither exists or on any failure.
     */
    public Bitmap storeBitmap(String url, Bitmap bitmap) {
        File file = diskCache.fileFor(url);
        Bitmap decodedBitmap = decodeFile(file);

        // If the file is already in the cache, return it
        if (decodedBitmap != null) {
            return decodedBitmap;
        }

        if (bitmap != null) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();
                ByteArrayInputStream bs = new ByteArrayInputStream(bitmapdata);
                OutputStream os = new FileOutputStream(file);
                CommonUtils.copyStream(bs, os);
                os.close();
                decodedBitmap = decodeFile(file);

                return decodedBitmap;

            } catch (Throwable ex) {
                if (ex instanceof OutOfMemoryError) {
                    memoryCache.clear();
                }

                return null;
            }
        }

        return null;
    }

    /**
     * A null bitmap is ignored entirely, without even recording the URL. The supplied bitmap
     * appears at once, and the queued DecodeTask later replaces it with the copy decoded from
     * disk.
     */
    public void displayBitmap(String url, ImageView view, Bitmap bitmap, boolean showPlaceholder) {
        if (bitmap != null) {
            viewUrls.put(view, url);

            view.setImageBitmap(bitmap);
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            executor.submit(new DecodeTask(new DecodeRequest(url, view, bitmap, showPlaceholder)));
        }
    }


    public void loadImage(String url, ImageView view, boolean showPlaceholder) {
        // The URL is recorded first so tasks still pending for this view's earlier URL see
        // themselves as stale.
        viewUrls.put(view, url);
        // Try memory cache
        Bitmap bitmap = memoryCache.get(url);

        if(bitmap != null){
            view.setImageBitmap(bitmap);
        }else{
            // Without a placeholder the view keeps its previous image until the download result is
            // posted.
            queueDownload(url, view, showPlaceholder);

            // Only show the placeholder if instructed to do so
            if (showPlaceholder) {
                view.setImageResource(placeholderImageRes);
            }
        }

        view.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    class PostDecodedTask implements Runnable {
        Bitmap bitmap;
        DecodeRequest request;

        public PostDecodedTask(Bitmap bitmap, DecodeRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            // Nothing is shown once the view has been given another URL.
            if (isRequestStale(request.view, request.url)) {
                return;
            }

            if (this.bitmap != null) {
              request.view.setImageBitmap(bitmap);
            } else {
              // Show the placeholder image if the placeholder was used to load it, else the fallback image
              boolean showPlaceholder = request.showPlaceholder;
              request.view.setImageResource(showPlaceholder ? placeholderImageRes : fallbackImageRes);
            }

            request.view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    class DecodeTask implements Runnable {
        DecodeRequest request;

        DecodeTask(DecodeRequest photoToLoad){
            request = photoToLoad;
        }

        @Override
        public void run() {
            try {
                // Runs on a pool thread; a null result is cached too, which MemoryCache.get later
                // reports the same as a miss.
                Bitmap decodedBitmap = storeBitmap(request.url, request.bitmap);
                memoryCache.put(request.url, decodedBitmap);

                PostDecodedTask task = new PostDecodedTask(decodedBitmap, request);
                mainHandler.post(task);
            } catch (Throwable ex) { }
        }
    }

    /**
     * Stale when the view has no recorded URL or a different one; e.g. a view last asked for b
     * makes a task for a stale.
     */
    boolean isRequestStale(ImageView view, String url) {
        String tag = viewUrls.get(view);
        return tag == null || !tag.equals(url);
    }

    class PostDownloadTask implements Runnable {
        Bitmap bitmap;
        DownloadRequest request;

        public PostDownloadTask(Bitmap bitmap, DownloadRequest request) {
            this.bitmap = bitmap;
            this.request = request;
        }

        @Override
        public void run() {
            if(isRequestStale(request.view, request.url)){
                return;
            }

            // A failed download with no placeholder leaves the view's current image as it is,
            // unlike PostDecodedTask, which falls back to an image resource.
            if (bitmap != null) {
              request.view.setImageBitmap(bitmap);
            } else {
              // Only show placeholder if set to do so
              if (request.showPlaceholder) {
                  request.view.setImageResource(placeholderImageRes);
              }
            }

            request.view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    class DownloadTask implements Runnable {
        DownloadRequest request;
        DownloadTask(DownloadRequest photoToLoad){
            request = photoToLoad;
        }

        @Override
        public void run() {
            try {
                // Checking before the fetch skips downloads for views already reassigned; checking
                // again afterwards skips posting, though the bitmap is still cached.
                if(isRequestStale(request.view, request.url)){
                    return;
                }

                Bitmap bmp = downloadBitmap(request.url);
                memoryCache.put(request.url, bmp);

                if(isRequestStale(request.view, request.url)){
                    return;
                }

                PostDownloadTask task = new PostDownloadTask(bmp, request);
                mainHandler.post(task);
            } catch (Throwable ex) { }
        }
    }

    // Download request to display bitmap data off-the-UI thread
    private class DownloadRequest {
        public String url;
        public ImageView view;
        public boolean showPlaceholder;

        public DownloadRequest(String url, ImageView view, boolean showPlaceholder) {
            this.url = url;
            this.view = view;
            this.showPlaceholder = showPlaceholder;
        }
    }

    // Decode request to display bitmap data off-the-UI thread
    private class DecodeRequest {
        public String url;
        public ImageView view;
        public Bitmap bitmap;
        public boolean showPlaceholder;

        public DecodeRequest(String url, ImageView view, Bitmap bitmap, boolean showPlaceholder) {
            this.url = url;
            this.view = view;
            this.bitmap = bitmap;
            this.showPlaceholder = showPlaceholder;
        }
    }
}
