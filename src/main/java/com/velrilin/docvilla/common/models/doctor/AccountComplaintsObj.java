/*
 * Holds two lists of text entries, chief complaints and health problems, with no behaviour.
 */
package com.velrilin.docvilla.common.models.doctor;

import java.util.ArrayList;

public class AccountComplaintsObj {
    public ArrayList<String> chiefComplaints;
    public ArrayList<String> healthProblems;
}
