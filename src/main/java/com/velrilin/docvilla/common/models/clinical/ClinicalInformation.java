/*
 * Groups clinical records into one list per record kind; each list stays null until filled, since
 * none is initialised.
 */
package com.velrilin.docvilla.common.models.clinical;

import java.util.ArrayList;

public class ClinicalInformation {
    public ArrayList<HKClinicAllergyInfo> allergies;
    public ArrayList<HKClinicConditionInfo> conditions;
    public ArrayList<HKClinicImmunizationInfo> immunizations;
    public ArrayList<HKClinicLabResultInfo> labResults;
    public ArrayList<HKClinicMedicationInfo> medications;
    public ArrayList<HKClinicProcedureInfo> procedures;
    public ArrayList<HKClinicVitalSignsInfo> vitalSigns;
}
