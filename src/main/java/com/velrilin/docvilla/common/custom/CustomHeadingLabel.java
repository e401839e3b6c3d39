/*
 * Compound LinearLayout that inflates a title-and-description layout into itself and keeps both
 * TextViews as public fields. All four constructors call initViews after super, and findViewById
 * leaves a field null if its id is missing.
 */
package com.velrilin.docvilla.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrilin.docvilla.doctor.R;

public class CustomHeadingLabel extends LinearLayout {
    public TextView titleView;
    public TextView descriptionView;

    public CustomHeadingLabel(Context context) {
        this(context, null);
    }

    public CustomHeadingLabel(Context context, AttributeSet attrs) {
        // A defStyleAttr of 0 means no theme default style.
        this(context, attrs, 0);
    }

    public CustomHeadingLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public CustomHeadingLabel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.custom_heading_label, this);

        titleView = findViewById(R.id.titleView);
        descriptionView = findViewById(R.id.descriptionView);
    }
}
