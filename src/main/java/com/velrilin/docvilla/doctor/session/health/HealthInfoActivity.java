/*
 * Shows the session's health summary as a menu of categories: blood type inline, plus one row for
 * each sampled category that has data. Rows for absent or empty lists are hidden. Each of the six
 * sample rows opens HealthInfoTimelineActivity with a key in the "category" extra. That screen
 * matches the key by exact string to choose its list and adapter.
 */
package com.velrilin.docvilla.doctor.session.health;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.api.CommonUtils;
import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.health.HealthInformation;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class HealthInfoActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_info);
		DoctorSession session = DoctorSession.getInstance();
		// healthInfo is read once here and must not be null, since its fields are dereferenced
		// with no check.
		HealthInformation healthInfo = session.healthInfo;
		this.config = session;
		repository = ApiClient.getInstance();
		Toolbar topToolbar = findViewById(R.id.toolbar);
		statusView = topToolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(topToolbar);
		statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.health_information, 0, 0, 0);
		statusView.setText(R.string.health_info);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		RelativeLayout rlBloodType = findViewById(R.id.rlBloodType);
		TextView bloodType = findViewById(R.id.edtBloodType);
		RelativeLayout rlHeartRate = findViewById(R.id.rlHeartRate);
		RelativeLayout rlBodyTemperature = findViewById(R.id.rlBodyTemperature);
		RelativeLayout rlInhalerUsage = findViewById(R.id.rlInhalerUsage);
		RelativeLayout rlInsulinDelivery = findViewById(R.id.rlInsulinDelivery);
		RelativeLayout rlBloodPressure = findViewById(R.id.rlBloodPressure);
		RelativeLayout rlBloodGlucose = findViewById(R.id.rlBloodGlucose);
		// Blood type is shown in its own row only when non-empty. It has no timeline and gets no
		// click listener.
		if (CommonUtils.isNonEmpty(healthInfo.bloodType)) {
			rlBloodType.setVisibility(View.VISIBLE);
			bloodType.setText(healthInfo.bloodType);
		}
		else {
			rlBloodType.setVisibility(View.GONE);
		}
		// Each sample category is visible only when its list is non-null with at least one entry.
		// A list of size 0 hides the row just as a null one does.
		if (healthInfo.heartRate != null && healthInfo.heartRate.size() > 0) {
			rlHeartRate.setVisibility(View.VISIBLE);
		}
		else {
			rlHeartRate.setVisibility(View.GONE);
		}
		if (healthInfo.bodyTemperature != null && healthInfo.bodyTemperature.size() > 0) {
			rlBodyTemperature.setVisibility(View.VISIBLE);
		}
		else {
			rlBodyTemperature.setVisibility(View.GONE);
		}
		if (healthInfo.inhalerUsage != null && healthInfo.inhalerUsage.size() > 0) {
			rlInhalerUsage.setVisibility(View.VISIBLE);
		}
		else {
			rlInhalerUsage.setVisibility(View.GONE);
		}
		if (healthInfo.insulinDelivery != null && healthInfo.insulinDelivery.size() > 0) {
			rlInsulinDelivery.setVisibility(View.VISIBLE);
		}
		else {
			rlInsulinDelivery.setVisibility(View.GONE);
		}
		if (healthInfo.bloodPressure != null && healthInfo.bloodPressure.size() > 0) {
			rlBloodPressure.setVisibility(View.VISIBLE);
		}
		else {
			rlBloodPressure.setVisibility(View.GONE);
		}
		if (healthInfo.bloodGlucose != null && healthInfo.bloodGlucose.size() > 0) {
			rlBloodGlucose.setVisibility(View.VISIBLE);
		}
		else {
			rlBloodGlucose.setVisibility(View.GONE);
		}
		// Listeners are set on all six rows, including hidden ones. A GONE row cannot be tapped,
		// so only categories with data lead to the timeline. The keys must match the case labels
		// in HealthInfoTimelineActivity exactly, or the timeline opens empty.
		setCategoryClickListener(rlHeartRate, "heartRate");
		setCategoryClickListener(rlBodyTemperature, "bodyTemperature");
		setCategoryClickListener(rlInhalerUsage, "inhalerUsage");
		setCategoryClickListener(rlInsulinDelivery, "insulinDelivery");
		setCategoryClickListener(rlBloodPressure, "bloodPressure");
		setCategoryClickListener(rlBloodGlucose, "bloodGlucose");
	}

	/**
	 * category is final so the anonymous listener can capture it. Each tap starts a new timeline
	 * activity.
	 */
	void setCategoryClickListener(RelativeLayout item, final String category)
	{
		item.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(HealthInfoActivity.this, HealthInfoTimelineActivity.class).putExtra("category", category));
			}
		});
	}

	/**
	 * Pure delegation to BaseActivity, with nothing specific to this screen.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onSupportNavigateUp()
	{
		return super.onSupportNavigateUp();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
