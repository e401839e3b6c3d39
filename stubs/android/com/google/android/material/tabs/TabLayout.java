// Stand-in for Material's TabLayout: a row of text tabs made from TabItem children; a tap selects a tab.
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Material's TabLayout extends HorizontalScrollView, not LinearLayout.
 */
public class TabLayout extends LinearLayout {
    private final ArrayList<Tab> mTabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> mListeners = new ArrayList<>();
    private Tab mSelectedTab;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private TabLayout mParent;
        private TextView mView;

        public int getPosition() {
            return mParent.mTabs.indexOf(this);
        }

        public void select() {
            mParent.selectTab(this);
        }
    }

    /** A TabItem from a layout becomes a tab; the tab views themselves are added as usual. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof TabItem) {
            addTab(((TabItem) child).text);
        } else {
            super.addView(child, index, params);
        }
    }

    private void addTab(CharSequence text) {
        final Tab tab = new Tab();
        tab.mParent = this;
        tab.mView = new TextView(getContext());
        tab.mView.setText(text);
        tab.mView.setGravity(Gravity.CENTER);
        tab.mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tab.select();
            }
        });
        mTabs.add(tab);
        addView(tab.mView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (mSelectedTab == null) {
            selectTab(tab);
        }
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public int getSelectedTabPosition() {
        return mSelectedTab != null ? mSelectedTab.getPosition() : -1;
    }

    void selectTab(Tab tab) {
        if (tab == mSelectedTab) {
            for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab previous = mSelectedTab;
        if (previous != null) {
            previous.mView.setSelected(false);
            previous.mView.setTypeface(null, Typeface.NORMAL);
            for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
                listener.onTabUnselected(previous);
            }
        }
        mSelectedTab = tab;
        tab.mView.setSelected(true);
        tab.mView.setTypeface(null, Typeface.BOLD);
        // Material calls these listeners from the last added to the first; this stub goes from
        // first to last.
        for (OnTabSelectedListener listener : new ArrayList<>(mListeners)) {
            listener.onTabSelected(tab);
        }
    }
}
