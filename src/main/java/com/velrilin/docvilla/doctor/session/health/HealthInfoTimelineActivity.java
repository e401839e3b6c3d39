/*
 * Lists the samples of one health category, picked by the "category" extra. A switch chooses the
 * title and adapter for each key. Blood pressure uses CorrelationAdapter; the other five keys use
 * QuantityAdapter over the matching list from the session's health data.
 */
package com.velrilin.docvilla.doctor.session.health;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.api.CommonUtils;
import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.common.models.health.HealthInformation;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class HealthInfoTimelineActivity extends BaseActivity
{
	/**
	 * Stays empty when the intent has no "category" extra, in which case the switch is skipped.
	 */
	private String category = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_info_timeline);
		DoctorSession session = DoctorSession.getInstance();
		HealthInformation healthInfo = session.healthInfo;
		this.config = session;
		repository = ApiClient.getInstance();
		if (getIntent().hasExtra("category")) {
			category = getIntent().getStringExtra("category");
		}
		Toolbar topToolbar = findViewById(R.id.toolbar);
		statusView = topToolbar.findViewById(R.id.toolbar_title);
		setSupportActionBar(topToolbar);
		statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.health_information, 0, 0, 0);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		ListView lstTimeline = findViewById(R.id.lstTimeline);
		// An unknown or empty key sets neither the title text nor an adapter. The toolbar then
		// keeps its layout text and the list shows no rows.
		if (CommonUtils.isNonEmpty(category)) {
			switch (category) {
				case "heartRate":
					statusView.setText(R.string.heart_rate);
					// The list is passed by reference, so the adapter reads the session's own
					// data. It must not be null here, because the adapters call size on it.
					// HealthInfoActivity leads here only from visible rows, whose lists are
					// non-empty.
					lstTimeline.setAdapter(new QuantityAdapter(this, healthInfo.heartRate));
					break;

				case "bodyTemperature":
					statusView.setText(R.string.body_temp);
					lstTimeline.setAdapter(new QuantityAdapter(this, healthInfo.bodyTemperature));
					break;

				case "inhalerUsage":
					statusView.setText(R.string.inhaler_usage);
					lstTimeline.setAdapter(new QuantityAdapter(this, healthInfo.inhalerUsage));
					break;

				case "insulinDelivery":
					statusView.setText(R.string.insulin_delivery);
					lstTimeline.setAdapter(new QuantityAdapter(this, healthInfo.insulinDelivery));
					break;

				case "bloodPressure":
					statusView.setText(R.string.blood_pressure);
					lstTimeline.setAdapter(new CorrelationAdapter(this, healthInfo.bloodPressure));
					break;

				case "bloodGlucose":
					statusView.setText(R.string.blood_glucose);
					lstTimeline.setAdapter(new QuantityAdapter(this, healthInfo.bloodGlucose));
					break;
			}
		}
	}

	/**
	 * These lifecycle overrides just call the superclass.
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
