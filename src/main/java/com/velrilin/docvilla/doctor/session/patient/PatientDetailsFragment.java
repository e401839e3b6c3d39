package com.velrilin.docvilla.doctor.session.patient;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiConstants;
import app.api.CommonUtils;
import app.messages.MessagesFragment2;
import app.ui.BaseFragment;
import app.ui.DocumentsFragment;

import com.velrilin.docvilla.common.custom.CustomHeadingEditText;
import com.velrilin.docvilla.common.custom.CustomHeadingLabel;
import com.velrilin.docvilla.common.models.KeyValueObject;
import com.velrilin.docvilla.common.models.pharmacy.PharmacyInfo;
import com.velrilin.docvilla.common.models.session.PatientInfo;
import com.velrilin.docvilla.common.models.session.PatientInsuranceInfo;
import com.velrilin.docvilla.common.models.session.SessionInfo;
import com.velrilin.docvilla.common.models.video.VideoICEServer;
import com.velrilin.docvilla.common.response.BaseResponse;
import com.velrilin.docvilla.common.response.GetVideoAuthorizationResponse;
import com.velrilin.docvilla.common.video.VideoCallManager;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.request.ChangeSessionStatusRequest;
import com.velrilin.docvilla.doctor.request.GetVideoAuthorizationRequest;
import com.velrilin.docvilla.doctor.request.RequestForPatientSessionHistoryReq;
import com.velrilin.docvilla.doctor.response.GetSessionDetailsResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one session to the doctor: patient profile, intake answers, insurance, pharmacy and
 * billing. The available actions depend on caseStatus.
 */
public class PatientDetailsFragment extends BaseFragment {
    private FragmentActivity activity;
    private Context context;
    private DoctorSession doctorSession;
    private GetSessionDetailsResponse sessionDetails;
    private SessionInfo sessionInfo;
    private PatientInfo patientInfo;
    private String heightText = "0";
    private String weightText = "0";
    private String skinTypeText = "";
    private String sessionId = "";
    private String patientId = "";
    private String insuranceText = "";
    private long createdOnTime = 0L;
    private long appointmentTime = 0L;
    private boolean hasImages = false;
    private int caseStatus = 0;

    private int heightFeet = 0, heightInches = 0;

    /**
     * Builds a multi-line summary with one line per field, each ending in a newline. The first
     * line states whether primary insurance is present. The relationship line is always included,
     * even when relationship is 0 and its text is empty. For example, with only the flag set the
     * result is "Has Primary Insurance\nRelationship to Primary Subscriber: \n".
     */
    private String formatInsurance(PatientInsuranceInfo insuranceInfo) {
        String insuranceString;
        String relationText = "";
        if (insuranceInfo.relationship != 0) {
            relationText = translateRelationship(String.valueOf(insuranceInfo
                    .relationship));
        }

        insuranceString = insuranceInfo.hasPrimaryInsurance == 1 ?
                String.format("%sHas Primary Insurance\n", "") :
                String.format("%sNo Primary Insurance\n", "");

        if (hasText(insuranceInfo.subscriberFirstName)
                || hasText(insuranceInfo.subscriberLastName)) {
            insuranceString = String.format("%sPrimary Subscriber Name: %s %s\n",
                    insuranceString,
                    hasText(insuranceInfo.subscriberFirstName) ? insuranceInfo
                            .subscriberFirstName : "",
                    hasText(insuranceInfo.subscriberLastName) ? insuranceInfo
                            .subscriberLastName : "");
        }

        insuranceString = String.format("%sRelationship to Primary Subscriber: %s\n",
                insuranceString, relationText);

        if (hasText(insuranceInfo.insuranceFullName)) {
            insuranceString = String.format("%sPrimary Insurance Name: %s\n",
                    insuranceString, insuranceInfo.insuranceFullName);
        }

        if (hasText(insuranceInfo.insuranceNumber)) {
            insuranceString = String.format("%sPrimary Insurance Number: %s\n",
                    insuranceString, insuranceInfo.insuranceNumber);
        }

        if (hasText(insuranceInfo.insuranceGroupNumber)) {
            insuranceString = String.format("%sPrimary Insurance Group Number: %s\n",
                    insuranceString, insuranceInfo.insuranceGroupNumber);
        }

        if (hasText(insuranceInfo.subscriberBirthdateStr)) {
            insuranceString = String.format("%sPrimary Subscriber's Birthdate: %s\n",
                    insuranceString, insuranceInfo.subscriberBirthdateStr);
        }

        return insuranceString;
    }

    /**
     * Returns the input unchanged when no key in ApiConstants.relationships matches.
     */
    private String translateRelationship(String value) {
        String retVal = value;

        for (KeyValueObject item : ApiConstants.relationships) {
            if (item.key.equals(value)) {
                retVal = item.value;
                break;
            }
        }

        return retVal;
    }

    /**
     * Same lookup against ApiConstants.skinTypes. An unmatched key comes back as given.
     */
    private String translateSkinType(String value) {
        String retVal = value;

        for (int index = 0; index < ApiConstants.skinTypes.size(); index++) {
            KeyValueObject item = ApiConstants.skinTypes.get(index);
            if (item.key.equals(value)) {
                retVal = item.value;
                break;
            }
        }

        return retVal;
    }

    /**
     * Linear search of doctorSession.keyValues. Returns null when no key matches.
     */
    private String lookupState(String stateKey) {
        for (int index = 0; index < doctorSession.keyValues.size(); index++) {
            if (stateKey.equals(doctorSession.keyValues.get(index).key)) {
                return doctorSession.keyValues.get(index).value;
            }
        }
        return null;
    }

    private CustomHeadingLabel apptTypeLabel, emailConsentLabel, patientNameLabel,
            apptServiceSummaryLabel, apptServiceDescLabel, genderLabel, ssnLabel, dobLabel,
            ethnicityLabel, heightLabel, weightLabel, medicineLabel, allergiesLabel, smokeLabel,
            drinkLabel, healthProblemsLabel, surgeriesLabel, medicalHistoryLabel, chiefComplaintDescLabel,
            familyHistoryLabel, overseasTravelLabel, womenLabel, chiefComplaintLabel, skinTypeLabel,
            apptOnLabel, pharmacyLabel, totalChargeLabel, creditCardLabel, insuranceLabel, doctorOfficeLabel,
            emailLabel, phoneLabel;

    private CustomHeadingEditText doctorNotesEdit;

    private Button viewPhotoButton, startVideoButton, messageButton, acceptButton, declineButton,
            viewDocumentsButton, viewHistoryButton;

    /**
     * Returns true only when both storage permissions are already held. Otherwise it requests the
     * missing ones and returns false, leaving the follow-up to onRequestPermissionsResult.
     */
    private boolean checkStoragePermissions() {
        int write_permission;
        int read_permission;

        write_permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        read_permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (write_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (read_permission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 1 is what onRequestPermissionsResult matches to open the skin images
            // screen once storage access is granted. Keep the two values in step.
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded
                    .size()]), 1);
            return false;
        }

        return true;
    }

    /**
     * Same contract for the camera, audio settings and record audio permissions.
     */
    private boolean checkCameraPermissions() {
        int cameraPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        int modifyAudioSettingsPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int recordAudioPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.RECORD_AUDIO);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (cameraPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        if (modifyAudioSettingsPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        if (recordAudioPermission != PackageManager.PERMISSION_GRANTED)
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);

        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 2 is matched in onRequestPermissionsResult to start the video
            // authorization once camera and audio are granted. Keep the two values in step.
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded
                    .size()]), 2);
            return false;
        }

        return true;
    }

    /**
     * Computes the derived text first, then fills every label from the copied fields. Which action
     * buttons are shown follows caseStatus.
     */
    private void populateViews() {
        if (sessionInfo != null && sessionDetails != null) {

            if (sessionInfo.height != 0) {
                // Height is handled as a total in inches, so 70 becomes 5 feet and 10 inches. A
                // height of 0 skips this block, and the label then reads 0 feet 0 inches because
                // the fields start at 0 and heightText starts as "0".
                heightFeet = sessionInfo.height / 12;
                heightInches = sessionInfo.height % 12;
                heightText = String.valueOf(sessionInfo.height);
            }

            weightText = String.valueOf(sessionInfo.weight);

            if (hasText(sessionInfo.skinType)) {
                // The skin type is a comma separated list of keys. Each key is translated and the
                // results are rejoined with ", ", so "a,b" becomes the value for a, then ", ",
                // then the value for b. Index 0 overwrites skinTypeText, so running this again
                // from onResume does not keep appending.
                String[] skinTypes = sessionInfo.skinType.split(",");
                if (skinTypes != null && skinTypes.length > 0) {
                    for (int index = 0; index < skinTypes.length; index++) {
                        skinTypeText = index == 0 ?
                                translateSkinType(skinTypes[index])
                                : String.format("%s, %s",
                                skinTypeText, translateSkinType(skinTypes[index]));
                    }
                }
            }

            PatientInsuranceInfo patientInsuranceInfo = sessionDetails.insuranceInfo;
            // Only hasPrimaryInsurance equal to 1 produces the full breakdown. A missing insurance
            // object or any other value shows the fixed text.
            if (patientInsuranceInfo != null && patientInsuranceInfo.hasPrimaryInsurance == 1) {
                insuranceText = formatInsurance(patientInsuranceInfo);
            } else {
                insuranceText = "No Primary Insurance";
            }
        }

        // The derived strings above are computed either way. Views are only touched while the
        // fragment is attached to its activity.
        if (!isAdded()) {
            return;
        }

        if (patientInfo != null) {
            patientNameLabel.descriptionView.setText(String.format("%s %s",
                    textOrEmpty(patientInfo.fName),
                    textOrEmpty(patientInfo.lName)));

            // Email and phone are filled only when emailPhoneConsent is 1. Otherwise these labels
            // keep whatever text they already had.
            if (sessionInfo.emailPhoneConsent == 1) {
                emailLabel.descriptionView.setText(textOrEmpty(patientInfo.email));
                phoneLabel.descriptionView.setText(textOrEmpty(patientInfo.mobile));
            }

            dobLabel.descriptionView.setText(textOrEmpty(patientInfo.dobStr));

            if (hasText(patientInfo.gender)) {
                // Gender "o" shows the free text details when they are present. Any other code, or
                // "o" without details, is looked up in ApiConstants.genders.
                genderLabel.descriptionView.setText(patientInfo.gender.equals("o") &&
                        hasText(patientInfo.genderDetails) ?
                        patientInfo.genderDetails :
                        ApiConstants.genders.get(patientInfo.gender));
            }

            ssnLabel.descriptionView.setText(textOrEmpty(patientInfo.ssn));

            // Ethnicity "oe" renders as "Other - details", or just "Other" when no details were
            // given. Other codes are looked up in ApiConstants.ethnicities, and a missing code
            // leaves the label empty.
            ethnicityLabel.descriptionView.setText(hasText(patientInfo.ethnicity) ?
                    patientInfo.ethnicity.equals("oe") ?
                            hasText(patientInfo.ethnicityDetails) ?
                                    String.format("Other - %s", patientInfo.ethnicityDetails)
                                    : "Other"
                            : ApiConstants.ethnicities.get(patientInfo.ethnicity) : "");
        }

        if (hasText(heightText)) {
            heightLabel.descriptionView.setText(String.format("%s %s %s %s",
                    String.valueOf(heightFeet),
                    getString(R.string.feet),
                    String.valueOf(heightInches), getString(R.string.inches)));
        }

        if (hasText(weightText)) {
            weightLabel.descriptionView.setText(String.format("%s %s", weightText,
                    getString(R.string.lb)));
        }

        if (sessionInfo != null) {
            apptTypeLabel.descriptionView.setText(sessionInfo.isInPerson == 1 ?
                    "In-Person" : "Video");

            emailConsentLabel.descriptionView.setText(sessionInfo.emailPhoneConsent == 1 ?
                    "Yes" : "No");

            medicineLabel.descriptionView.setText(textOrEmpty(sessionInfo.medicine));
            allergiesLabel.descriptionView.setText(textOrEmpty(sessionInfo.allergies));
            smokeLabel.descriptionView.setText(textOrEmpty(sessionInfo.smokeDet));
            drinkLabel.descriptionView.setText(textOrEmpty(sessionInfo.drinkDet));
            skinTypeLabel.descriptionView.setText(skinTypeText);
            chiefComplaintDescLabel.descriptionView.setText(textOrEmpty(sessionInfo.probd));
            surgeriesLabel.descriptionView.setText(textOrEmpty(sessionInfo.pastSurg));
            medicalHistoryLabel.descriptionView.setText(textOrEmpty(sessionInfo.cIllness));
            overseasTravelLabel.descriptionView.setText(textOrEmpty(sessionInfo.overDet));
            familyHistoryLabel.descriptionView.setText(textOrEmpty(sessionInfo.fHist));
            insuranceLabel.descriptionView.setText(textOrEmpty(insuranceText));

            if (sessionInfo.healthProbValuesList != null) {
                if (sessionInfo.healthProbValuesList.size() > 0) {
                    healthProblemsLabel.descriptionView.setText(TextUtils.join(", ", sessionInfo
                            .healthProbValuesList));
                }
            }

            if (sessionInfo.chiefComplaintValuesList != null) {
                if (sessionInfo.chiefComplaintValuesList.size() > 0) {
                    chiefComplaintLabel.descriptionView.setText(TextUtils.join(", ", sessionInfo
                            .chiefComplaintValuesList));
                }
            }

            if (sessionInfo.womenComplaintsSet != null) {
                if (sessionInfo.womenComplaintsSet.size() > 0) {
                    womenLabel.descriptionView.setText(TextUtils.join(", ", sessionInfo
                            .womenComplaintsSet));
                }
            }

            if (hasImages) {
                viewPhotoButton.setVisibility(View.VISIBLE);
            } else {
                viewPhotoButton.setVisibility(View.GONE);
            }

            if (sessionDetails != null) {
                if (sessionDetails.pharmacyInfo != null) {
                    // The pharmacy line is shown only when ncpdpNum is present. It reads "name,
                    // street, city, state - zip.", with " Phone: number" appended when a phone is
                    // set.
                    if (hasText(sessionDetails.pharmacyInfo.ncpdpNum)) {
                        PharmacyInfo pharmacyInfo = sessionDetails.pharmacyInfo;

                        String pharmacyRendered = String.format("%s, %s, %s, %s - %s.",
                                textOrEmpty(pharmacyInfo.name),
                                textOrEmpty(pharmacyInfo.street),
                                textOrEmpty(pharmacyInfo.city),
                                textOrEmpty(lookupState(String.valueOf(pharmacyInfo.state))),
                                textOrEmpty(pharmacyInfo.zip));

                        if (hasText(pharmacyInfo.phoneNum)) {
                            pharmacyRendered = pharmacyRendered.concat(String.format(" Phone: %s",
                                    pharmacyInfo.phoneNum));
                        }

                        pharmacyLabel.descriptionView.setText(pharmacyRendered);
                    }
                }
            }

            creditCardLabel.descriptionView.setText(String.format("%s expiring at %s",
                    textOrEmpty(sessionInfo.cNum),
                    textOrEmpty(sessionInfo.cExp)));

            if (sessionDetails.apptService != null) {
                apptServiceSummaryLabel.descriptionView.setText(sessionDetails.apptService.summary);
                apptServiceDescLabel.descriptionView.setText(sessionDetails.apptService.description);
                totalChargeLabel.descriptionView.setText(String.format("$%s",
                        sessionDetails.apptService.amountDollars));
            }

            // Uses appointmentTime, which was copied from sessionDetails.appointmentStartTime in
            // onCreateView.
            apptOnLabel.descriptionView.setText(CommonUtils.formatDate("MM/dd/yy hh:mm a", appointmentTime));

            doctorNotesEdit.inputView.setText(textOrEmpty(sessionDetails.notes));
            // Notes are read-only by default. Only the status 0 branch below re-enables them, so
            // that a decline reason can be typed.
            doctorNotesEdit.inputView.setEnabled(false);

            if (sessionDetails.location != null) {
                if (sessionInfo.isInPerson == 1) {
                    doctorOfficeLabel.descriptionView.setText(String.format("%s, %s, %s",
                            textOrEmpty(sessionDetails.location.name),
                            textOrEmpty(sessionDetails.location.city),
                            textOrEmpty(lookupState(String.valueOf(sessionDetails.location.state)))));
                } else {
                    doctorOfficeLabel.descriptionView.setText(textOrEmpty(sessionDetails.location.name));
                }
            }

            // Documents are offered only for case status 1 or 41.
            if (caseStatus == 1 || caseStatus == 41) {
                viewDocumentsButton.setVisibility(View.VISIBLE);
            } else {
                viewDocumentsButton.setVisibility(View.GONE);
            }

            // Status 0 awaits the doctor's accept/decline; 21 and 41 hide all session actions
            if (caseStatus == 0) {
                doctorNotesEdit.inputView.setEnabled(true);

                acceptButton.setVisibility(View.VISIBLE);
                declineButton.setVisibility(View.VISIBLE);

                startVideoButton.setVisibility(View.GONE);
                messageButton.setVisibility(View.GONE);
                viewHistoryButton.setVisibility(View.GONE);
            } else if (caseStatus == 41 || caseStatus == 21) {
                acceptButton.setVisibility(View.GONE);
                declineButton.setVisibility(View.GONE);

                startVideoButton.setVisibility(View.GONE);
                messageButton.setVisibility(View.GONE);
                viewHistoryButton.setVisibility(View.GONE);
            } else {
                acceptButton.setVisibility(View.GONE);
                declineButton.setVisibility(View.GONE);

                // In-person sessions never show the video button. Messaging and history stay
                // available for them.
                if (sessionInfo.isInPerson == 1) {
                    startVideoButton.setVisibility(View.GONE);
                } else {
                    startVideoButton.setVisibility(View.VISIBLE);
                }

                messageButton.setVisibility(View.VISIBLE);

                updateHistoryButton();
            }
        }
    }

    private void updateHistoryButton() {
        // These labels must match the click handler set in onCreateView. 0 and 11 send a new
        // request, 1 reports that a request is pending, and 21 and 31 open the history screens.
        // Any other value leaves the button's visibility and text unchanged.
        switch (sessionDetails.patientSessionHistoryRequestStatus) {
            case 0:
                viewHistoryButton.setVisibility(View.VISIBLE);
                viewHistoryButton.setText(R.string.request_history);
                break;
            case 1:
                viewHistoryButton.setVisibility(View.VISIBLE);
                viewHistoryButton.setText(R.string.session_history_requested);
                break;
            case 11:
                viewHistoryButton.setVisibility(View.VISIBLE);
                viewHistoryButton.setText(R.string.request_history);
                break;
            case 21:
            case 31:
                viewHistoryButton.setVisibility(View.VISIBLE);
                viewHistoryButton.setText(R.string.view_history);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            // Views are refilled on every resume from the fields copied in onCreateView.
            populateViews();

            // Clearing focus and forcing the soft input hidden keeps the notes field from raising
            // the keyboard each time the screen resumes.
            if (activity.getCurrentFocus() != null)
                activity.getCurrentFocus().clearFocus();
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                    SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View rootView = layoutInflater.inflate(R.layout.fragment_patient_details,
                viewGroup, false);

        context = getActivity();
        activity = getActivity();
        progressDialog = new ProgressDialog(context);

        doctorSession = DoctorSession.getInstance();
        // The session shown here is read from the DoctorSession singleton when the view is
        // created. When it is null, the fields below keep their defaults.
        sessionDetails = doctorSession.sessionDetails;

        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setStatus(getString(R.string.patient_details),
                    R.drawable.my_health_records);
        }

        if (sessionDetails != null) {
            sessionInfo = sessionDetails.session;

            if (sessionInfo != null) {
                patientInfo = sessionInfo.patientInfo;
            }

            caseStatus = sessionDetails.caseStatus;

            sessionId = sessionDetails.sessionId;
            // The session id is also written back to the shared DoctorSession object.
            doctorSession.sessionId = sessionId;
            patientId = sessionDetails.patientId;
            createdOnTime = sessionDetails.createdOn;
            appointmentTime = sessionDetails.appointmentStartTime;

            // hasImages only controls whether the photo button is visible.
            if (sessionDetails.imageIDs != null && sessionDetails.imageIDs.size() > 0) {
                hasImages = true;
            }
        }

        apptTypeLabel = rootView.findViewById(R.id.appt_type_container);
        apptTypeLabel.titleView.setText("Appointment Type");

        emailConsentLabel = rootView.findViewById(R.id.use_email_container);
        emailConsentLabel.titleView.setText("Use email/phone ?");

        patientNameLabel = rootView.findViewById(R.id.patient_name_view);
        patientNameLabel.titleView.setText("Patient name");

        apptServiceSummaryLabel = rootView.findViewById(R.id.appt_service_title_view);
        apptServiceSummaryLabel.titleView.setText("Appt Service Summary");

        apptServiceDescLabel = rootView.findViewById(R.id.appt_service_description_view);
        apptServiceDescLabel.titleView.setText("Appt Service Description");

        genderLabel = rootView.findViewById(R.id.gender_view);
        genderLabel.titleView.setText("Gender");

        ssnLabel = rootView.findViewById(R.id.ssn_view);
        ssnLabel.titleView.setText("SSN");

        dobLabel = rootView.findViewById(R.id.dob_view);
        dobLabel.titleView.setText("Date of Birth");

        ethnicityLabel = rootView.findViewById(R.id.ethnicity_view);
        ethnicityLabel.titleView.setText("Ethnicity");

        emailLabel = rootView.findViewById(R.id.email_view);
        emailLabel.titleView.setText("Email");

        phoneLabel = rootView.findViewById(R.id.phone_view);
        phoneLabel.titleView.setText("Phone #");

        heightLabel = rootView.findViewById(R.id.ht_container);
        heightLabel.titleView.setText("Height");

        weightLabel = rootView.findViewById(R.id.wt_container);
        weightLabel.titleView.setText("Weight");

        medicineLabel = rootView.findViewById(R.id.medicine_supplement_container);
        medicineLabel.titleView.setText("Medicine or Supplement");

        allergiesLabel = rootView.findViewById(R.id.allergies_container);
        allergiesLabel.titleView.setText("Allergies");

        smokeLabel = rootView.findViewById(R.id.smoke_details_container);
        smokeLabel.titleView.setText("Smoke Details");

        drinkLabel = rootView.findViewById(R.id.drink_details_container);
        drinkLabel.titleView.setText("Drink Details");

        healthProblemsLabel = rootView.findViewById(R.id.health_prob_container);
        healthProblemsLabel.titleView.setText("Health Problems");

        surgeriesLabel = rootView.findViewById(R.id.surgeries_container);
        surgeriesLabel.titleView.setText("Surgeries");

        medicalHistoryLabel = rootView.findViewById(R.id.current_past_medical_container);
        medicalHistoryLabel.titleView.setText("Current or past Medical");

        chiefComplaintDescLabel = rootView.findViewById(R.id.chief_complaint_desc_container);
        chiefComplaintDescLabel.titleView.setText("Description of Chief Complaint");

        familyHistoryLabel = rootView.findViewById(R.id.family_history_container);
        familyHistoryLabel.titleView.setText("Family History");

        overseasTravelLabel = rootView.findViewById(R.id.overseas_travel_container);
        overseasTravelLabel.titleView.setText("Overseas Travel");

        womenLabel = rootView.findViewById(R.id.women_container);
        womenLabel.titleView.setText("Women");

        chiefComplaintLabel = rootView.findViewById(R.id.chief_complaint_container);
        chiefComplaintLabel.titleView.setText("Chief Complaint");

        skinTypeLabel = rootView.findViewById(R.id.skin_type_container);
        skinTypeLabel.titleView.setText("Skin Type");

        apptOnLabel = rootView.findViewById(R.id.appt_on_container);
        apptOnLabel.titleView.setText("Appointment On");

        pharmacyLabel = rootView.findViewById(R.id.pharmacy_container);
        pharmacyLabel.titleView.setText("Pharmacy");

        totalChargeLabel = rootView.findViewById(R.id.total_charge_container);
        totalChargeLabel.titleView.setText("Total Charge");

        creditCardLabel = rootView.findViewById(R.id.credit_card_container);
        creditCardLabel.titleView.setText("Credit Card Details");

        insuranceLabel = rootView.findViewById(R.id.insurance_container);
        insuranceLabel.titleView.setText("Insurance");

        doctorOfficeLabel = rootView.findViewById(R.id.doctor_office_container);
        doctorOfficeLabel.titleView.setText("Doctor's Office Address");

        doctorNotesEdit = rootView.findViewById(R.id.doctor_notes_container);
        // The notes field doubles as the decline reason, which is why declining requires it to be
        // non-empty.
        doctorNotesEdit.titleView.setText("Reason for declining");

        viewPhotoButton = rootView.findViewById(R.id.txtViewPhoto);
        startVideoButton = rootView.findViewById(R.id.btnStartVideo);
        messageButton = rootView.findViewById(R.id.btnMessage);
        acceptButton = rootView.findViewById(R.id.btnAccept);
        declineButton = rootView.findViewById(R.id.btnDeclineSession);
        viewDocumentsButton = rootView.findViewById(R.id.btnViewDocuments);
        viewHistoryButton = rootView.findViewById(R.id.btnViewHistory);

        viewPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermissions()) {
                    if (activity instanceof HomeActivity) {
                        ((HomeActivity) activity).showFragment("tag_frag_home",
                                new SkinImagesFragment(), true);
                    }
                }
            }
        });

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Task arguments are positional: session id, patient id, then notes. Accepting
                // sends no notes.
                new AcceptSessionTask().execute(sessionId, patientId, null);
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String enteredNotes = doctorNotesEdit.inputView.getText().toString();
                // Declining needs a reason. On an empty field the alert puts focus back on it and
                // no request is sent.
                if (!hasText(enteredNotes)) {
                    showAlert(activity, "Please enter the reason for declining",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    doctorNotesEdit.inputView.requestFocus();
                                }
                            });
                    return;
                }
                new DeclineSessionTask().execute(sessionId, patientId, enteredNotes);
            }
        });

        startVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When permissions are missing they are requested instead. The video authorization
                // then starts from onRequestPermissionsResult once they are granted.
                if (checkCameraPermissions()) {
                    new VideoAuthorizationTask().execute(sessionId, null, null);
                }
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof HomeActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putString("currentRecipientID", patientId);
                    bundle.putString("patientName", patientInfo.fName + " " + patientInfo
                            .lName);
                    bundle.putInt("isRecipientProvider", 0);

                    Fragment messageFragment = new MessagesFragment2();
                    messageFragment.setArguments(bundle);
                    ((HomeActivity) activity).showFragment("tag_frag_home",
                            messageFragment, true);
                }
            }
        });

        viewHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each status here does what its label from updateHistoryButton says. Any other
                // value ignores the tap.
                switch (sessionDetails.patientSessionHistoryRequestStatus) {
                    case 0:
                    case 11:
                        new SessionHistoryRequestTask().execute(sessionId, null, null);
                        break;
                    case 1:
                        showAlert(context, "Session history has been requested..", null);
                        break;
                    case 21:
                    case 31:
                        startActivity(new Intent(activity, HistoryCategoriesActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });

        viewDocumentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                // These API names tell DocumentsFragment which calls to use to list, download and
                // add documents for this session.
                arguments.putString("encounterID", sessionId);
                arguments.putString("apiName", "getConsultDocumentsList");
                arguments.putString("dataFetchApiName", "downloadConsultDocument");
                arguments.putString("documentAddApiName", "addConsultDocument");

                Fragment fragment = new DocumentsFragment();
                fragment.setArguments(arguments);
                ((HomeActivity) activity).showFragment("tag_frag_home",
                        fragment, true);
            }
        });

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                Map<String, Integer> perms = new HashMap<>();

                // Both entries start as granted, so a permission left out of the request because
                // it was already held still passes the check below. Only results the system
                // actually returns can turn an entry to denied.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // An empty grantResults array means the request was interrupted. Nothing is shown,
                // and the user has to tap the photo button again.
                if (grantResults.length > 0) {
                    for (int index = 0; index < permissions.length; index++) {
                        perms.put(permissions[index], grantResults[index]);
                    }

                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if (isAdded() && activity instanceof HomeActivity) {
                            ((HomeActivity) activity).showFragment("tag_frag_home",
                                    new SkinImagesFragment(), true);
                        }
                    } else {
                        // After a denial, the rationale check is false for both permissions when
                        // the system will no longer show its dialog. The only path left then is
                        // the app settings screen.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            showConfirmAlert(context, "Service Permissions are required for this app",
                                    "OK", "Cancel",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Asking again re-runs the check, which requests
                                                    // only the permissions still missing.
                                                    checkStoragePermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    dialog.dismiss();
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            showSettingsPrompt(getString(R.string.go_to_settings_for_permissions),
                                    getActivity());
                        }
                    }
                }
                break;
            case 2:
                perms = new HashMap<>();

                // Same seeding as the storage case. Permissions that were already granted never
                // appear in the callback arrays, so they count as granted here.
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.MODIFY_AUDIO_SETTINGS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                // Empty results mean the request was interrupted, so the video call is not
                // started.
                if (grantResults.length <= 0) {
                    return;
                }
                for (int index = 0; index < permissions.length; index++) {
                    perms.put(permissions[index], grantResults[index]);
                }

                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager
                        .PERMISSION_GRANTED
                        && perms.get(Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (isAdded()) {
                        new VideoAuthorizationTask().execute(sessionId, null, null);
                    }
                    return;
                }

                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)
                        || shouldShowRequestPermissionRationale(Manifest.permission
                        .MODIFY_AUDIO_SETTINGS)
                        || shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                    showConfirmAlert(context, "Service Permissions are required for this app",
                            "OK", "Cancel",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkCameraPermissions();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            dialog.dismiss();
                                            break;
                                    }
                                }
                            });
                } else {
                    showSettingsPrompt(getString(R.string.go_to_settings_for_permissions), getActivity());
                }
                break;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            return onNavigateUp();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigateUp() {
        return super.onNavigateUp();
    }

    /**
     * Fetches a video token and the ICE server list for the session. On success the ICE servers go
     * to VideoCallManager, and the call is then started with the token.
     */
    private class VideoAuthorizationTask extends BaseFragment.ProgressTask {
        private String videoToken;

        @Override
        protected Pair<Integer, String> doInBackground(String... strings) {
            Integer responseCode = -1;
            String responseMsg;

            // Every local failure returns code -1. onPostExecute treats that like any non-zero
            // server code and shows the message.
            if (!networkAvailable) {
                return new Pair<>(responseCode, "Please check your internet connection!");
            }

            try {

                GetVideoAuthorizationRequest authorizationRequest = new GetVideoAuthorizationRequest(
                        21, "YOUR_DEVICE_ID", doctorSession, strings[0]);

                GetVideoAuthorizationResponse authorizationResponse =
                        ApiClient.getInstance().sendRequest("getSessionVideoAuthorization",
                                authorizationRequest, GetVideoAuthorizationResponse.class);

                // A null response or a thrown exception falls through to the generic error message
                // with code -1.
                if (authorizationResponse != null) {
                    if (authorizationResponse.getScode() == 0) {
                        // videoToken is set only on success, and onPostExecute reads it only when
                        // the code is 0.
                        videoToken = authorizationResponse.videoToken;

                        // The ICE servers are set before returning, so the call started in
                        // onPostExecute can use them. A missing list skips this step.
                        if (authorizationResponse.videoICEServerList != null) {
                            ArrayList<VideoICEServer> videoICEServers = authorizationResponse.
                                    videoICEServerList;
                            VideoCallManager.getInstance(context, true).setIceServers(
                                    videoICEServers
                            );
                        }

                        responseCode = authorizationResponse.getScode();
                        responseMsg = "Success";
                    } else {
                        responseCode = authorizationResponse.getScode();
                        responseMsg = authorizationResponse.getSdesc();
                    }

                    return new Pair<>(responseCode, responseMsg);
                }
            } catch (Exception e) {
            }
            return new Pair<>(responseCode, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> responseData) {
            super.onPostExecute(responseData);

            // Any non-zero code, including the local -1, shows the message and stops. Only 0
            // starts the call.
            if (responseData.first != 0) {
                showAlert(context, responseData.second, null);
                return;
            }

            ((HomeActivity) activity).startVideoCall(null, sessionId, videoToken);
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog is shown only while the fragment is attached. A task started
            // after detaching runs without it.
            if (isAdded()) {
                super.onPreExecute();
            }
        }
    }

    /**
     * Asks the server for the patient's session history on behalf of the doctor in doctorSession. The
     * doctor name is sent as "first last", with missing parts left blank.
     */
    private class SessionHistoryRequestTask extends BaseFragment.ProgressTask {
        @Override
        protected Pair<Integer, String> doInBackground(String... strings) {
            Integer responseCode = -1;
            String responseMsg;

            if (!networkAvailable) {
                return new Pair<>(responseCode, "Please check your internet connection!");
            }

            try {

                RequestForPatientSessionHistoryReq sessionHistoryReq = new
                        RequestForPatientSessionHistoryReq(21,
                        "YOUR_DEVICE_ID", doctorSession);

                sessionHistoryReq.sessionID = strings[0];

                sessionHistoryReq.doctorName = String.format("%s %s",
                        hasText(doctorSession.doctorInfo.firstName) ? doctorSession.doctorInfo
                                .firstName : "",
                        hasText(doctorSession.doctorInfo.lastName) ? doctorSession.doctorInfo
                                .lastName : "");

                sessionHistoryReq.patientID = sessionDetails.patientId;

                BaseResponse sessionHistoryResponse =
                        ApiClient.getInstance().sendRequest("requestForPatientSessionHistory",
                                sessionHistoryReq, BaseResponse.class);

                if (sessionHistoryResponse != null) {
                    if (sessionHistoryResponse.getScode() == 0) {
                        responseCode = sessionHistoryResponse.getScode();
                        responseMsg = "Success";
                    } else {
                        responseCode = sessionHistoryResponse.getScode();
                        responseMsg = sessionHistoryResponse.getSdesc();
                    }

                    return new Pair<>(responseCode, responseMsg);
                }
            } catch (Exception e) {
            }
            return new Pair<>(responseCode, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> responseData) {
            super.onPostExecute(responseData);

            if (responseData.first != 0) {
                showAlert(context, responseData.second, null);
                return;
            }

            showAlert(context, getString(R.string.your_session_history_request_submitted),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Once the request is submitted, the screen is closed.
                            activity.onBackPressed();
                        }
                    });
        }

        @Override
        protected void onPreExecute() {
            if (isAdded()) {
                // A new dialog is created for each run instead of reusing the one made in
                // onCreateView.
                progressDialog = new ProgressDialog(context);
                super.onPreExecute();
            }
        }
    }

    /**
     * Accepts the pending session. strings[0] is the session id, strings[1] is the patient id, and
     * createdOnTime is sent along with them.
     */
    private class AcceptSessionTask extends BaseFragment.ProgressTask {
        @Override
        protected Pair<Integer, String> doInBackground(String... strings) {
            Integer responseCode = -1;
            String responseMsg;

            if (!networkAvailable) {
                return new Pair<>(responseCode, "Please check your internet connection!");
            }

            try {

                ChangeSessionStatusRequest acceptRequest = new ChangeSessionStatusRequest(
                        21, "YOUR_DEVICE_ID", doctorSession, strings[0], strings[1],
                        createdOnTime);

                BaseResponse acceptResponse =
                        ApiClient.getInstance().sendRequest("acceptSession", acceptRequest,
                                BaseResponse.class);

                if (acceptResponse != null) {
                    if (acceptResponse.getScode() == 0) {
                        responseCode = acceptResponse.getScode();
                        responseMsg = "Success";
                    } else {
                        responseCode = acceptResponse.getScode();
                        responseMsg = acceptResponse.getSdesc();
                    }

                    return new Pair<>(responseCode, responseMsg);
                }
            } catch (Exception e) {
            }
            return new Pair<>(responseCode, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> responseData) {
            super.onPostExecute(responseData);

            if (responseData.first != 0) {
                showAlert(context, responseData.second, null);
                return;
            }

            // The confirmation repeats the appointment time in MM/dd/yy hh:mm a form. Closing the
            // alert leaves this screen.
            showAlert(context, String.format("Appointment successfully set on %s..\nPlease check details in your in-review sessions..",
                    CommonUtils.formatDate("MM/dd/yy hh:mm a", appointmentTime)),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.onBackPressed();
                        }
                    });
        }

        @Override
        protected void onPreExecute() {
            if (isAdded()) {
                super.onPreExecute();
            }
        }
    }

    /**
     * Uses the same request type as accepting, plus the decline reason taken from strings[2].
     */
    private class DeclineSessionTask extends BaseFragment.ProgressTask {
        @Override
        protected Pair<Integer, String> doInBackground(String... strings) {
            Integer responseCode = -1;
            String responseMsg;

            if (!networkAvailable) {
                return new Pair<>(responseCode, "Please check your internet connection!");
            }

            try {

                ChangeSessionStatusRequest declineRequest = new ChangeSessionStatusRequest(
                        21, "YOUR_DEVICE_ID", doctorSession, strings[0], strings[1],
                        createdOnTime);

                declineRequest.notes = strings[2];

                BaseResponse declineResponse =
                        ApiClient.getInstance().sendRequest("declineSession", declineRequest,
                                BaseResponse.class);

                if (declineResponse != null) {
                    if (declineResponse.getScode() == 0) {
                        responseCode = declineResponse.getScode();
                        responseMsg = "Success";
                    } else {
                        responseCode = declineResponse.getScode();
                        responseMsg = declineResponse.getSdesc();
                    }

                    return new Pair<>(responseCode, responseMsg);
                }
            } catch (Exception e) {
            }
            return new Pair<>(responseCode, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> responseData) {
            super.onPostExecute(responseData);

            if (responseData.first != 0) {
                showAlert(context, responseData.second, null);
                return;
            }

            // Closing the alert leaves this screen.
            showAlert(context, "The session has been declined successfully..",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.onBackPressed();
                        }
                    });
        }

        @Override
        protected void onPreExecute() {
            if (isAdded()) {
                super.onPreExecute();
            }
        }
    }
}
