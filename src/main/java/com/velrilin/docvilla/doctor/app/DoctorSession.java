package com.velrilin.docvilla.doctor.app;

import app.api.CommonUtils;
import app.api.DownloadConfig;

import com.velrilin.docvilla.common.models.KeyValueObject;
import com.velrilin.docvilla.common.models.clinical.ClinicalInformation;
import com.velrilin.docvilla.common.models.doctor.DoctorInfo;
import com.velrilin.docvilla.common.models.health.HealthInformation;
import com.velrilin.docvilla.doctor.response.GetSessionDetailsResponse;

import java.util.ArrayList;

/**
 * Process-wide singleton holding login and current-consult state. The inherited authToken is the
 * session token: hasSessionToken checks it and clearSession empties it.
 */
public class DoctorSession extends DownloadConfig {
	private static final DoctorSession instance=new DoctorSession();
	public DoctorInfo doctorInfo;
	public String sessionId;
	public String webSocketUrl;
	public GetSessionDetailsResponse sessionDetails;
	public HealthInformation healthInfo;
	public ClinicalInformation clinicalInfo;
	public String sessionCode;
	public int clinicalCategory;
	public int recordIndex;
	
	public String deviceToken;
	public String userName;
	public ArrayList<KeyValueObject> keyValues;
	
	/**
	 * String fields start empty, not null. sessionDetails, healthInfo, clinicalInfo and
	 * sessionCode stay null until assigned.
	 */
	private DoctorSession() {
        doctorInfo=new DoctorInfo();
        sessionId="";
        webSocketUrl="";
        clinicalCategory=0;
        recordIndex=0;
        
        deviceToken="";
        userName="";
        keyValues=new ArrayList<>();
	}
	
	public static DoctorSession getInstance() {
        return instance;
    }
	
	@Override public boolean isRetryable() {return false;}
	
	public boolean hasSessionToken() {
		return CommonUtils.isNonEmpty(authToken);
	}

	/**
	 * Resets only the current consult. Login state (username, authToken), webSocketUrl, deviceToken,
	 * userName and keyValues are kept.
	 */
	public void resetSessionDetails() {
		sessionId="";
		sessionDetails=new GetSessionDetailsResponse();
		healthInfo=new HealthInformation();
		clinicalInfo=new ClinicalInformation();
		clinicalCategory=0;
		recordIndex=0;
	}
	
	/**
	 * Logging out empties username and authToken. deviceToken, userName, doctorInfo and keyValues survive.
	 */
	public void clearSession() {
		username="";
		authToken="";
		sessionId="";
		webSocketUrl="";
		sessionDetails=new GetSessionDetailsResponse();
		healthInfo=new HealthInformation();
		clinicalInfo=new ClinicalInformation();
		clinicalCategory=0;
		recordIndex=0;
	}
}
