/*
 * Condition record: status strings, coded category and condition, the asserting user, recorded and
 * onset dates as strings, and free-text notes.
 */
package com.velrilin.docvilla.common.models.clinical;

public class HKClinicConditionInfo extends HKClinicBaseInfo {
    public String clinicalStatus;
    public String verificationStatus;
    public HKClinicalCodingKeys.HKMedicationConcept category;
    public HKClinicalCodingKeys.HKMedicationConcept code;
    public HKClinicalCodingKeys.HKInvolvedUser asserter;
    public String dateRecorded;
    public String onsetDateTime;
    public String notes;
}
