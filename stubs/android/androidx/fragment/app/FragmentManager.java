// Stand-in for AndroidX fragment's FragmentManager: replaces, adds and hides fragments in container views, keeps a back stack and moves fragments with the host activity's state.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity mHost;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final ArrayList<Runnable> mPendingActions = new ArrayList<>();
    private final ArrayList<OnBackStackChangedListener> mBackStackListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mCurState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        mBackStackListeners.add(listener);
    }

    private void reportBackStackChanged() {
        for (OnBackStackChangedListener listener : new ArrayList<>(mBackStackListeners)) {
            listener.onBackStackChanged();
        }
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public List<Fragment> getFragments() {
        return new ArrayList<>(mAdded);
    }

    public void popBackStack() {
        enqueueAction(new Runnable() {
            @Override
            public void run() {
                popBackStackState();
            }
        });
    }

    public boolean popBackStackImmediate() {
        executePendingTransactions();
        return popBackStackState();
    }

    /** Runs the committed transactions and back stack pops now instead of on the main looper. */
    public boolean executePendingTransactions() {
        boolean didSomething = false;
        while (!mPendingActions.isEmpty()) {
            mPendingActions.remove(0).run();
            didSomething = true;
        }
        return didSomething;
    }

    void enqueueAction(Runnable action) {
        mPendingActions.add(action);
        if (mPendingActions.size() == 1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    executePendingTransactions();
                }
            });
        }
    }

    void executeTransaction(FragmentTransaction transaction) {
        for (FragmentTransaction.Op op : transaction.mOps) {
            if (op.cmd == FragmentTransaction.Op.HIDE) {
                setHidden(op.fragment, true);
                continue;
            }
            for (Fragment old : new ArrayList<>(mAdded)) {
                if (op.cmd == FragmentTransaction.Op.REPLACE && old.mContainerId == op.containerId) {
                    op.removed.add(old);
                    removeFragment(old, transaction.mAddToBackStack);
                }
            }
            op.fragment.mContainerId = op.containerId;
            // Adding a fragment that is already added lists it in mAdded twice here; AndroidX
            // throws IllegalStateException instead.
            addFragment(op.fragment);
        }
        if (transaction.mAddToBackStack) {
            mBackStack.add(transaction);
            reportBackStackChanged();
        }
    }

    private boolean popBackStackState() {
        if (mBackStack.isEmpty()) return false;
        FragmentTransaction transaction = mBackStack.remove(mBackStack.size() - 1);
        for (int i = transaction.mOps.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = transaction.mOps.get(i);
            if (op.cmd == FragmentTransaction.Op.HIDE) {
                setHidden(op.fragment, false);
                continue;
            }
            removeFragment(op.fragment, false);
            for (Fragment old : op.removed) {
                addFragment(old);
            }
        }
        reportBackStackChanged();
        return true;
    }

    private void setHidden(Fragment f, boolean hidden) {
        // AndroidX also calls onHiddenChanged on the fragment; this stub only changes the view and
        // the menu.
        f.mHidden = hidden;
        if (f.mView != null) f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        if (f.mHasMenu) mHost.invalidateOptionsMenu();
    }

    private void addFragment(Fragment f) {
        f.mHost = mHost;
        f.mFragmentManager = this;
        f.mAdded = true;
        mAdded.add(f);
        moveToState(f, mCurState);
        if (f.mHasMenu) mHost.invalidateOptionsMenu();
    }

    /** A fragment kept for the back stack keeps its instance state (CREATED); otherwise it is destroyed. */
    private void removeFragment(Fragment f, boolean keep) {
        mAdded.remove(f);
        f.mAdded = false;
        moveToState(f, keep ? Fragment.CREATED : Fragment.INITIALIZING);
        if (f.mHasMenu) mHost.invalidateOptionsMenu();
    }

    void dispatchState(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, state);
        }
    }

    private void moveToState(Fragment f, int newState) {
        if (f.mState < newState) {
            if (f.mState == Fragment.INITIALIZING) {
                f.mState = Fragment.CREATED;
                // savedInstanceState is always null here, while AndroidX passes the saved state
                // when a fragment is restored.
                f.onCreate(null);
            }
            if (f.mState == Fragment.CREATED && newState > Fragment.CREATED) {
                ViewGroup container = mHost.findViewById(f.mContainerId);
                // Unlike AndroidX, onViewCreated and onActivityCreated are not called once the
                // view is made.
                f.mView = f.onCreateView(mHost.getLayoutInflater(), container, null);
                if (f.mView != null && container != null) {
                    container.addView(f.mView);
                }
                f.mState = Fragment.VIEW_CREATED;
            }
            if (f.mState == Fragment.VIEW_CREATED && newState > Fragment.VIEW_CREATED) {
                f.mState = Fragment.STARTED;
                f.onStart();
            }
            if (f.mState == Fragment.STARTED && newState > Fragment.STARTED) {
                f.mState = Fragment.RESUMED;
                f.onResume();
            }
        } else {
            if (f.mState == Fragment.RESUMED && newState < Fragment.RESUMED) {
                f.onPause();
                f.mState = Fragment.STARTED;
            }
            if (f.mState == Fragment.STARTED && newState < Fragment.STARTED) {
                f.onStop();
                f.mState = Fragment.VIEW_CREATED;
            }
            if (f.mState == Fragment.VIEW_CREATED && newState < Fragment.VIEW_CREATED) {
                f.onDestroyView();
                View view = f.mView;
                if (view != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                f.mView = null;
                f.mState = Fragment.CREATED;
            }
            if (f.mState == Fragment.CREATED && newState < Fragment.CREATED) {
                f.onDestroy();
                f.mState = Fragment.INITIALIZING;
                f.mHost = null;
                f.mFragmentManager = null;
            }
        }
    }

    boolean dispatchCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mHasMenu && !f.mHidden) {
                show = true;
                f.onCreateOptionsMenu(menu, inflater);
            }
        }
        return show;
    }

    boolean dispatchPrepareOptionsMenu(Menu menu) {
        boolean show = false;
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mHasMenu && !f.mHidden) {
                show = true;
                f.onPrepareOptionsMenu(menu);
            }
        }
        return show;
    }

    boolean dispatchOptionsItemSelected(MenuItem item) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mHasMenu && !f.mHidden && f.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }
}
