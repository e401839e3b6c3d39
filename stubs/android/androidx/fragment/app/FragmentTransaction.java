// Stand-in for AndroidX fragment's FragmentTransaction: replace, add and hide operations, optionally kept on the back stack, run by FragmentManager.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    static class Op {
        static final int REPLACE = 0, ADD = 1, HIDE = 2;
        final int cmd;
        final int containerId;
        final Fragment fragment;
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, int containerId, Fragment fragment) {
            this.cmd = cmd;
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        mOps.add(new Op(Op.REPLACE, containerViewId, fragment));
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        mOps.add(new Op(Op.ADD, containerViewId, fragment));
        return this;
    }

    /** The fragment stays added, with its view gone and its menu left out. */
    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Op(Op.HIDE, 0, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    /** Runs on the main looper like the real one; FragmentManager.executePendingTransactions runs it at once. */
    public int commit() {
        mManager.enqueueAction(new Runnable() {
            @Override
            public void run() {
                mManager.executeTransaction(FragmentTransaction.this);
            }
        });
        return -1;
    }
}
