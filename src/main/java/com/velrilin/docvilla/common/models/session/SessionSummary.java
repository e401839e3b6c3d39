/*
 * Summary row for a session: its id, status code, appointment and creation times, in-person flag
 * and a nested details object.
 */
package com.velrilin.docvilla.common.models.session;

public class SessionSummary {
    public String id;
    public int caseStatus;
    public long apptStartTime;
    public long createTime;
    public int isInPerson;
    public SessionSummaryDetails details;
}
