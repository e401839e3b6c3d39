// Stand-in for AndroidX fragment's Fragment: the members the app calls; FragmentManager drives its lifecycle.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int VIEW_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    int mContainerId;
    boolean mAdded;
    View mView;
    Bundle mArguments;
    boolean mHasMenu;
    boolean mRetainInstance;
    boolean mHidden;

    public Fragment() {
    }

    public final boolean isHidden() {
        return mHidden;
    }

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    public final String getString(int resId) {
        // When the fragment is detached, this gives a NullPointerException where AndroidX throws
        // IllegalStateException.
        return getContext().getResources().getString(resId);
    }

    public final CharSequence getText(int resId) {
        return getContext().getResources().getText(resId);
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public View getView() {
        return mView;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        if (mHasMenu != hasMenu) {
            mHasMenu = hasMenu;
            if (isAdded()) {
                // AndroidX also skips this call while the fragment is hidden.
                mHost.invalidateOptionsMenu();
            }
        }
    }

    public void setRetainInstance(boolean retain) {
        mRetainInstance = retain;
    }

    public void startActivity(Intent intent) {
        // When the fragment is unattached, this throws NullPointerException, while AndroidX throws
        // IllegalStateException.
        mHost.startActivity(intent);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        mHost.requestPermissionsFromFragment(this, permissions, requestCode);
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return mHost.shouldShowRequestPermissionRationale(permission);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * AndroidX throws if an override doesn't call super here; this stub doesn't.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public void onPrepareOptionsMenu(Menu menu) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }
}
