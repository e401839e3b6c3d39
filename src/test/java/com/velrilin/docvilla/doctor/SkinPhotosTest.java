/*
 * Checks the skin-photo screen of a session. open (from AppointmentsTest) shows a session's
 * details, and tapping the view-photo link opens SkinImagesFragment. photos waits for that
 * fragment and its strip of thumbnails; thumbnails also waits for each image to reach the loader's
 * memory cache. The first test answers the storage permission request and taps thumbnails to check
 * the full view. The second grants storage up front, then cuts the network to check that photos
 * already seen come back from disk and a session never opened is refused.
 */
package com.velrilin.docvilla.doctor;

import static com.velrilin.docvilla.doctor.AppointmentsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.session.patient.SkinImagesFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.api.ApiConstants;
import app.imageloader.MemoryCache;

public class SkinPhotosTest extends AppTestCase {

    @Test
    public void downloadsThumbnailsAndShowsTappedOneFullSize() {
        HomeActivity home = signInAndOpenHome().get();
        open(home, "S101", 0, 0).getView().findViewById(R.id.txtViewPhoto).performClick();
        // Robolectric shows no permission dialog. The user's yes is played by granting the
        // permissions in the shadow and then calling onRequestPermissionsResult with one granted
        // result per requested permission.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        shadowOf(home.getApplication()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        thumbnails(home);
        // Showing photo 1 and then photo 0 checks that the full view follows each tap, not only
        // the first one.
        showFull(home, 1);
        showFull(home, 0);
    }

    @Test
    public void cachedPhotosShowOfflineAndOthersAreRefused() {
        HomeActivity home = signInAndOpenHome().get();
        // With both permissions already granted, the tap below goes straight to the photos and
        // asks for nothing.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        open(home, "S101", 0, 0).getView().findViewById(R.id.txtViewPhoto).performClick();
        thumbnails(home);
        home.onBackPressed();

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);
        home.findViewById(R.id.txtViewPhoto).performClick();
        assertEquals(2, photos(home).getChildCount()); // at once, from the disk cache
        // Cached photos must not bring up the offline notice.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The two backs leave the photo screen and then the details. This lets open pick S201,
        // whose photos were never fetched.
        home.onBackPressed();
        home.onBackPressed();
        open(home, "S201", 0, 0).getView().findViewById(R.id.txtViewPhoto).performClick();
        assertEquals("Please check your internet connection!", messageOf(waitForDialog("offline")));
        // No thumbnail is added when the fetch is refused.
        assertEquals(0, photos(home).getChildCount());
    }

    private static LinearLayout photos(HomeActivity home) {
        waitFor("photos", () -> shownFragment(home, SkinImagesFragment.class) != null);
        // Running the main looper's pending work lets posted UI updates land before the strip is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.linear);
    }

    /** Waits for a thumbnail of each photo, kept in the screen's memory cache (a tap before that downloads again). */
    private void thumbnails(HomeActivity home) {
        LinearLayout thumbs = photos(home);
        // Both fields are private, so they are read by reflection. The cache key is the doctor
        // service URL followed by downloadConsultDocument/ and the image ID.
        Object loader = ReflectionHelpers.getField(shownFragment(home, SkinImagesFragment.class), "imageLoader");
        MemoryCache memory = ReflectionHelpers.getField(loader, "memoryCache");
        waitFor("thumbnails", () -> {
            for (String id : session.sessionDetails.imageIDs) {
                if (memory.get(ApiConstants.getDoctorServiceUrl() + "downloadConsultDocument/" + id) == null) return false;
            }
            // Each image ID must have both a cached bitmap and one child in the strip.
            return thumbs.getChildCount() == session.sessionDetails.imageIDs.size();
        });
    }

    /** Taps a thumbnail and waits until the full view shows that photo (same size and colour). */
    private static void showFull(HomeActivity home, int index) {
        ImageView thumb = (ImageView) ((LinearLayout) home.findViewById(R.id.linear)).getChildAt(index);
        ImageView full = home.findViewById(R.id.imgFullView);
        thumb.performClick();
        // The full bitmap must be 160 pixels wide and match the thumbnail's pixel at (5, 5). Until
        // both hold, including while no bitmap is set, the wait keeps polling.
        waitFor("photo " + index + " full size", () -> bitmapOf(full) != null && bitmapOf(full).getWidth() == 160
                && bitmapOf(full).getPixel(5, 5) == bitmapOf(thumb).getPixel(5, 5));
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Gives null when the view has no drawable or a drawable that is not a BitmapDrawable,
        // which the waits treat as not yet shown.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }
}
