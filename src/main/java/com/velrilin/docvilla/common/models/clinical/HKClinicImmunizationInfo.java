/*
 * Immunization record: a date string, the coded vaccine, the requesting user and an encounter
 * reference.
 */
package com.velrilin.docvilla.common.models.clinical;

public class HKClinicImmunizationInfo extends HKClinicBaseInfo {
    public String date;
    public HKClinicalCodingKeys.HKMedicationConcept vaccineCode;
    public HKClinicalCodingKeys.HKInvolvedUser requester;
    public HKClinicalCodingKeys.HKEncounter encounter;
}
