/*
 * Carries a session's intake answers, patient details, consent flag and card fields, mapped to and
 * from JSON by Gson.
 */
package com.velrilin.docvilla.common.models.session;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SessionInfo {
    /**
     * Gson maps these three lists to the short JSON keys ccmpStr, hProbStr and fProbStr. Every
     * other field uses its own name as the key.
     */
    @SerializedName("ccmpStr")
    public ArrayList<String> chiefComplaintValuesList;

    @SerializedName("hProbStr")
    public ArrayList<String> healthProbValuesList;

    @SerializedName("fProbStr")
    public ArrayList<String> womenComplaintsSet;

    public String medicine;
    public String allergies;
    public String pastSurg;
    public String smokeDet;
    public String drinkDet;
    public String overDet;
    public String cExp;
    public String cIllness;
    public String cNum;
    public String cZip;

    public String fHist;
    public String probd;

    /**
     * weight is fractional while height is a whole number.
     */
    public double weight;
    public int height;

    public String skinType;

    public int isInPerson;

    /**
     * The nested patient record is serialized as a JSON object under the key patientInfo.
     */
    public PatientInfo patientInfo;
    public int emailPhoneConsent;
    public int creditCardExpiryMonth;
    public int creditCardExpiryYear;
    public String cardHolderName;
    public String creditCardIdentifier;
}
