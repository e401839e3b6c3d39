/*
 * Stateless static helpers used across the app: a short random id, date formatting, network and
 * screen-size checks, a stream copy and a null-or-empty string test. No method keeps state between
 * calls, so they can be called in any order.
 */
package app.api;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class CommonUtils {

    public static String randomShortId() {
        // Takes the first 8 characters of a random UUID's text, which are all hex digits because
        // the first dash sits at index 8.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    public static String formatDate(String format,long dateInMillis) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        return formatter.format(new Date(dateInMillis));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        // False when the service is missing or there is no active network; true while it is
        // connected or still connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isTablet(Context context) {
        // Masks screenLayout down to its size bits, so LARGE and XLARGE count as a tablet and
        // SMALL and NORMAL do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[1024];
        int bytesRead;
        // Copies in 1024-byte chunks until end of stream. Neither stream is closed here, and a
        // read or write error reaches the caller.
        while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1)
            output.write(buffer, 0, bytesRead);
    }

    public static boolean isNonEmpty(String str){
        return  (str!=null && !str.isEmpty());
    }
}
