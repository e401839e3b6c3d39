/*
 * Response describing one session for the doctor app, held as public fields beside those inherited
 * from BaseResponse. The fields cover who and what the session concerns, the booked service,
 * pharmacy and insurance details, notes, location and timing. They also hold attached image IDs
 * and two integer status values.
 */
package com.velrilin.docvilla.doctor.response;

import com.velrilin.docvilla.common.models.ApptService;
import com.velrilin.docvilla.common.models.pharmacy.PharmacyInfo;
import com.velrilin.docvilla.common.models.session.PatientInsuranceInfo;
import com.velrilin.docvilla.common.models.session.SessionInfo;
import com.velrilin.docvilla.common.response.BaseResponse;
import com.velrilin.docvilla.doctor.models.DocLocation;

import java.util.ArrayList;

public class GetSessionDetailsResponse extends BaseResponse {

	public String sessionId;
	public String patientId;
	public ApptService apptService;
	public SessionInfo session;
	public PharmacyInfo pharmacyInfo;
	public String notes;
	public long createdOn;
	public DocLocation location;
	public int caseStatus;
	public long appointmentStartTime;
	public ArrayList<String> imageIDs;
	public PatientInsuranceInfo insuranceInfo;
	public int patientSessionHistoryRequestStatus;

}
