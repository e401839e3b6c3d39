/*
 * Doctor and patient names for a session summary, plus its chief complaints, which Gson reads from
 * the JSON key ccmpStr just as SessionInfo does.
 */
package com.velrilin.docvilla.common.models.session;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SessionSummaryDetails {
    public String doctorFirstName;
    public String doctorLastName;
    @SerializedName("ccmpStr")
    public ArrayList<String> chiefComplaintValues;
    public String patientFirstName;
    public String patientLastName;
}
