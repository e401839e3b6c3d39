/*
 * Shows the skin images of the current session as a horizontal strip of 144x144 thumbnails, and
 * loads the full image into the large view when a thumbnail is tapped. onCreateView reads the
 * image ids from DoctorSession.sessionDetails and builds one cache key per id. Bitmaps already in
 * the ImageLoader cache become thumbnails at once. The others are fetched by DocumentDownloadTask,
 * which posts addThumbnail back to the UI thread, so downloaded thumbnails appear in the order
 * they arrive. addThumbnail keeps each thumbnail's view id equal to its index in imageKeys, and
 * taps rely on that to find the right key.
 */
package com.velrilin.docvilla.doctor.session.patient;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.ui.BaseFragment;
import app.api.ApiConstants;
import app.imageloader.CacheKey;
import app.imageloader.ImageLoader;

import com.velrilin.docvilla.common.request.GetSessionDocumentRequest;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.response.GetSessionDetailsResponse;

import java.util.ArrayList;

/**
 * Fragment that shows the skin images of the current session as thumbnails with a full-size view.
 */
public class SkinImagesFragment extends BaseFragment {

    private Context context;
    private FragmentActivity activity;
    private ImageView fullImageView;
    private HorizontalScrollView thumbnailScrollView;
    private LinearLayout thumbnailContainer;
    // Next thumbnail view id; ids double as indexes into imageKeys
    private int nextThumbnailId = 0;
    private ArrayList<CacheKey> imageKeys;
    private CacheKey selectedImageKey;
    private ImageLoader imageLoader;
    private DoctorSession doctorSession;
    private String sessionId;
    private ApiClient apiClient;

    private void addThumbnail(String key, Bitmap bitmap) {

        thumbnailScrollView.setVisibility(View.VISIBLE);

        final ImageView imgView = new ImageView(context);
        // The view id is the counter's value before it is incremented, so the first thumbnail gets
        // id 0 and the third gets id 2. Since each call adds exactly one entry to imageKeys, the
        // id always matches the entry's index.
        imgView.setId(nextThumbnailId++);
        imgView.setLayoutParams(new LinearLayout.LayoutParams(
                144, 144));
        imgView.setImageBitmap(bitmap);
        imgView.getLayoutParams().height = 144;
        imgView.getLayoutParams().width = 144;
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        thumbnailContainer.addView(imgView);

        // This uses the counter after the increment together with the view id, so the first
        // thumbnail gets CacheKey(1, 0, key).
        CacheKey imageKey = new CacheKey(nextThumbnailId,
                imgView.getId(), key);
        imageKeys.add(imageKey);

        // The thumbnail added most recently becomes the selected image.
        selectedImageKey = imageKey;

        // The bitmap that was already decoded is shown in the thumbnail under its cache key, so
        // nothing is loaded again.
        imageLoader.displayBitmap(imageKey.getKey(), imgView, bitmap, false);

        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view id is used as the index into imageKeys, which gives the key stored for
                // this very thumbnail.
                selectedImageKey = imageKeys.get(imgView.getId());
                imageLoader.loadImage(selectedImageKey.getKey(), fullImageView, true
                );
            }
        });
    }

    private class DocumentDownloadTask extends ProgressTask {

        @Override
        protected void onPreExecute() {
            // The base progress handling runs only while the fragment is attached to its activity.
            if (isAdded()) {
                super.onPreExecute();
            }
        }

        @Override
        protected Pair<Integer, String> doInBackground(String... params) {
            if (!networkAvailable) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            try {
                // The url is only the endpoint. The cache key adds "/" and the document id, using
                // the same format as onCreateView, so a downloaded image and a later cache lookup
                // share one key. For document id 7, the key is the service URL followed by
                // downloadConsultDocument/7.
                final String url = String.format("%s%s", ApiConstants.getDoctorServiceUrl(), "downloadConsultDocument");
                GetSessionDocumentRequest request = new GetSessionDocumentRequest(21, "APP_KEY_PLACEHOLDER", doctorSession, sessionId, params[0]);
                final String key = String.format("%s%s/%s", ApiConstants.getDoctorServiceUrl(), "downloadConsultDocument", params[0]);
                // The size 144x144 matches the size of the thumbnail views.
                final Bitmap bitmap = apiClient.loadBitmap(url, request, 144, 144);

                if (bitmap != null) {
                    // This method runs off the UI thread, so the new view is added through
                    // runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            addThumbnail(key, bitmap);
                        }
                    });

                    return new Pair<>(0, "Success");
                } else {
                    // A null bitmap is reported as the generic error, just like an exception.
                    return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
                }
            } catch (Exception e) {
            }

            return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> response) {
            super.onPostExecute(response);

            // Only failures raise an alert, because a successful download has already added its
            // thumbnail.
            if (response.first != 0) {
                showAlert(context, response.second, null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragView = inflater.inflate(R.layout.fragment_view_skin_images, container, false);
        // context and activity both hold the hosting activity.
        context = getActivity();
        activity = getActivity();

        imageKeys = new ArrayList<>();

        // An empty key is selected until the first thumbnail replaces it.
        selectedImageKey = new CacheKey();
        doctorSession = DoctorSession.getInstance();
        apiClient = ApiClient.getInstance();
        imageLoader = new ImageLoader(activity.getApplicationContext(), context.getString(R.string.app_name));

        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setStatus(getString(R.string.view_skin_photos), R.drawable.view_photos);
        }

        //getting the session details
        GetSessionDetailsResponse sessionDetails = doctorSession.sessionDetails;
        // Without session details, the session id stays null and the image list stays empty.
        sessionId = sessionDetails != null ? sessionDetails.sessionId : null;

        ArrayList<String> docIdList = new ArrayList<>();

        if (sessionDetails != null && sessionDetails.imageIDs != null) {
            docIdList = sessionDetails.imageIDs;
        }

        fullImageView = fragView.findViewById(R.id.imgFullView);
        thumbnailScrollView = fragView.findViewById(R.id.horizontal_scroll);
        thumbnailContainer = fragView.findViewById(R.id.linear);

        // An empty id list adds no thumbnails, so the scroll view keeps the visibility it was
        // inflated with. Only addThumbnail makes it visible.
        if (docIdList != null && docIdList.size() > 0) {
            for (int i = 0; i < docIdList.size(); i++) {
                String docId = docIdList.get(i);

                String key = String.format("%s%s/%s", ApiConstants.getDoctorServiceUrl(), "downloadConsultDocument", docId);
                Bitmap bitmap = imageLoader.getCachedBitmap(key);
                if (bitmap != null) {
                    addThumbnail(key, bitmap);
                } else {
                    new DocumentDownloadTask().execute(docId, null, null);
                }
            }
        }

        setHasOptionsMenu(true);

        return fragView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button is sent to onNavigateUp, which defers to the base class.
        if (item.getItemId() == android.R.id.home) {
            return onNavigateUp();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public void onDestroyView() {
        // Any progress dialog still showing is dismissed before the view goes away, so it does not
        // outlive the screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
