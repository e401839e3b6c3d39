// Stand-in for AndroidX appcompat's AppCompatActivity: a FragmentActivity whose support action bar is the framework action bar.
package androidx.appcompat.app;

import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar mActionBar;

    /** The theme must have no window action bar (e.g. android:Theme.Material.Light.NoActionBar). */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
        mActionBar = null;
    }

    public ActionBar getSupportActionBar() {
        if (mActionBar == null && getActionBar() != null) {
            mActionBar = new ActionBar(getActionBar());
        }
        return mActionBar;
    }

    /** Without a parent activity the stand-in goes back. */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        android.app.ActionBar actionBar = getActionBar();
        if (featureId == Window.FEATURE_OPTIONS_PANEL && item.getItemId() == android.R.id.home
                && actionBar != null
                && (actionBar.getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            return onSupportNavigateUp();
        }
        return false;
    }
}
