/*
 * Shows one lab result from the doctor session as read-only label and value rows. onCreate selects
 * the result at session.recordIndex and sets up the toolbar. It fills fixed rows for category
 * text, issued, status, code text, value quantity and encounter. It also inflates repeated rows
 * into three containers, for category codings, code codings and reference ranges, in array order.
 * A null parent object leaves its fixed value view as the layout set it, and the remaining
 * lifecycle methods only call the superclass.
 */
package com.velrilin.docvilla.doctor.session.clinicalinfo.labresults;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.CommonUtils;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.clinical.HKClinicLabResultInfo;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class LabResultsDetailsActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lab_results);

        //Initialize the session
        DoctorSession session = DoctorSession.getInstance();
        // config and repository are inherited from BaseActivity and are set before the result is
        // read or any view is touched.
        config = session;

        //Initialize the repository
        repository = ApiClient.getInstance();

        // The result is picked by using session.recordIndex as an index into the session's lab
        // result list. It must hold a valid position before this activity starts, or get() throws.
        HKClinicLabResultInfo mInfo = session.clinicalInfo.labResults.get(session.recordIndex);

        //Toolbar
        Toolbar mToolbar = findViewById(R.id.toolbar);
        // The toolbar's own TextView carries the title and the clinical information icon at its
        // start. The action bar's title is turned off so only that view shows, and the up arrow is
        // turned on.
        statusView = mToolbar.findViewById(R.id.toolbar_title);
        statusView.setText(R.string.lab_results);
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.clinical_information, 0, 0, 0);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Every fixed and inflated row uses the same txtLabel and edtText ids, which is why each
        // lookup below starts from its row rather than from the activity.
        LinearLayout llTextCategory = findViewById(R.id.llTextCategory);
        LinearLayout llCodingContainer = findViewById(R.id.llCodingContainer);
        LinearLayout llIssued = findViewById(R.id.llIssued);
        LinearLayout llStatus = findViewById(R.id.llStatus);
        LinearLayout llTextCode = findViewById(R.id.llTextCode);
        LinearLayout llCodeContainer = findViewById(R.id.llCodeContainer);
        LinearLayout llReferenceRangeContainer = findViewById(R.id.llReferenceRangeContainer);
        LinearLayout llTextValueQty = findViewById(R.id.llTextValueQty);
        LinearLayout llTextEncounter = findViewById(R.id.llTextEncounter);

        //Fields (Main)
        TextView txtLabelCategory = llTextCategory.findViewById(R.id.txtLabel);
        TextView edtTextCategory = llTextCategory.findViewById(R.id.edtText);
        TextView txtLabelIssued = llIssued.findViewById(R.id.txtLabel);
        TextView edtTextIssued = llIssued.findViewById(R.id.edtText);
        TextView txtLabelStatus = llStatus.findViewById(R.id.txtLabel);
        TextView edtTextStatus = llStatus.findViewById(R.id.edtText);
        TextView txtLabelCode = llTextCode.findViewById(R.id.txtLabel);
        TextView edtTextCode = llTextCode.findViewById(R.id.edtText);
        TextView txtLabelValueQty = llTextValueQty.findViewById(R.id.txtLabel);
        TextView edtTextValueQty = llTextValueQty.findViewById(R.id.edtText);
        TextView txtLabelEncounter = llTextEncounter.findViewById(R.id.txtLabel);
        TextView edtTextEncounter = llTextEncounter.findViewById(R.id.edtText);

        //Setting the category text
        txtLabelCategory.setText(R.string.text);
        // With a null category the value view keeps its layout text. A present category whose text
        // fails isNonEmpty shows an empty string.
        if (mInfo.category != null) {
            edtTextCategory.setText(CommonUtils.isNonEmpty(mInfo.category.text) ? mInfo.category.text : "");
        }

        //Setting the category coding
        if (mInfo.category != null && mInfo.category.coding != null && mInfo.category.coding.length > 0) {
            // Each non-null category coding adds one Coding row showing its display, or an empty
            // string; null entries add nothing.
            for (int i = 0; i < mInfo.category.coding.length; i++) {
                if (mInfo.category.coding[i] != null) {
                    // The row is inflated without a parent, so it gets default layout parameters
                    // from llCodingContainer when it is added.
                    View codingView = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);

                    //Adding views
                    llCodingContainer.addView(codingView);

                    //Fields
                    TextView txtLabelCoding = codingView.findViewById(R.id.txtLabel);
                    TextView edtTextCoding = codingView.findViewById(R.id.edtText);

                    txtLabelCoding.setText(R.string.coding);
                    edtTextCoding.setText(CommonUtils.isNonEmpty(mInfo.category.coding[i].display) ? mInfo.category.coding[i].display : "");
                }
            }
        }

        //Setting the issued
        txtLabelIssued.setText(R.string.issued);
        // Issued and status are plain values on the result, so both rows are always filled, with
        // an empty string when a value fails isNonEmpty.
        edtTextIssued.setText(CommonUtils.isNonEmpty(mInfo.issued) ? mInfo.issued : "");

        //Setting status
        txtLabelStatus.setText(R.string.status);
        edtTextStatus.setText(CommonUtils.isNonEmpty(mInfo.status) ? mInfo.status : "");

        //Setting the code text
        txtLabelCode.setText(R.string.text);
        // Code text and code codings mirror the category handling, but the codings go into
        // llCodeContainer, kept apart from the category codings.
        if (mInfo.code != null) {
            edtTextCode.setText(CommonUtils.isNonEmpty(mInfo.code.text) ? mInfo.code.text : "");
        }

        //Setting the code coding
        if (mInfo.code != null && mInfo.code.coding != null && mInfo.code.coding.length > 0) {
            for (int i = 0; i < mInfo.code.coding.length; i++) {
                if (mInfo.code.coding[i] != null) {
                    View codingView = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);

                    //Adding views
                    llCodeContainer.addView(codingView);

                    //Fields
                    TextView txtLabelCoding = codingView.findViewById(R.id.txtLabel);
                    TextView edtTextCoding = codingView.findViewById(R.id.edtText);

                    txtLabelCoding.setText(R.string.coding);
                    edtTextCoding.setText(CommonUtils.isNonEmpty(mInfo.code.coding[i].display) ? mInfo.code.coding[i].display : "");
                }
            }
        }

        //Setting reference range
        if (mInfo.referenceRange != null && mInfo.referenceRange.length > 0) {
            // A Range row is added for every entry, but its value is filled only when both low and
            // high exist. A range with only one bound therefore shows the label with an empty
            // value.
            for (int i = 0; i < mInfo.referenceRange.length; i++) {
                View rangeView = getLayoutInflater().inflate(R.layout.layout_label_with_text, null);

                //Adding views
                llReferenceRangeContainer.addView(rangeView);

                //Fields
                TextView txtLabelRange = rangeView.findViewById(R.id.txtLabel);
                TextView edtTextRange = rangeView.findViewById(R.id.edtText);

                txtLabelRange.setText(R.string.range);

                if (mInfo.referenceRange[i].low != null && mInfo.referenceRange[i].high != null) {
                    // Each bound is written as "value unit" with String.valueOf on the value. A
                    // unit that fails isNonEmpty leaves a trailing space. The result reads as
                    // "<low> <unit> to <high> <unit>".
                    String lowRange = String.format("%s %s", String.valueOf(mInfo.referenceRange[i].low.value), CommonUtils.isNonEmpty(mInfo.referenceRange[i].low.unit) ? mInfo.referenceRange[i].low.unit : "");
                    String highRange = String.format("%s %s", String.valueOf(mInfo.referenceRange[i].high.value), CommonUtils.isNonEmpty(mInfo.referenceRange[i].high.unit) ? mInfo.referenceRange[i].high.unit : "");

                    // For example, a low of 3.5 and a high of 5.5, both with unit mmol/L, read
                    // "3.5 mmol/L to 5.5 mmol/L".
                    edtTextRange.setText(String.format("%s to %s", lowRange, highRange));
                }
            }
        }

        //Setting the value quantity
        txtLabelValueQty.setText(R.string.value_qty);
        // A null valueQuantity leaves the value view with its layout text. Otherwise a value of
        // 12.5 with unit g/dL reads "12.5 g/dL".
        if (mInfo.valueQuantity != null) {
            // This uses the same "value unit" format as the range bounds. Here the unit is checked
            // with CommonUtils.isNonEmpty as well.
            String valueQty = String.format("%s %s", String.valueOf(mInfo.valueQuantity.value), CommonUtils.isNonEmpty(mInfo.valueQuantity.unit) ? mInfo.valueQuantity.unit : "");

            edtTextValueQty.setText(valueQty);
        }

        //Setting the encounter
        txtLabelEncounter.setText(R.string.encounter);
        // Encounter is filled only when present, with its reference or an empty string.
        if (mInfo.encounter != null) {
            edtTextEncounter.setText(CommonUtils.isNonEmpty(mInfo.encounter.reference) ? mInfo.encounter.reference : "");
        }
    }

    /**
     * This and the overrides after it only call the superclass and add no behavior.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }
}
