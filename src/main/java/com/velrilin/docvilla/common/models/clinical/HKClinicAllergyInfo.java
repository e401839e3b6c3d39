/*
 * Allergy record: patient, recorded and onset dates as unparsed strings, reactions and the coded
 * substance.
 */
package com.velrilin.docvilla.common.models.clinical;

public class HKClinicAllergyInfo extends HKClinicBaseInfo {
    public HKClinicalCodingKeys.HKInvolvedUser patient;
    public String recordedDate;
    public String onset;
    public HKClinicalCodingKeys.HKReaction[] reaction;
    public HKClinicalCodingKeys.HKMedicationConcept substance;

}
