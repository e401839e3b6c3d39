/*
 * Procedure record: status, subject, encounter, performed time as a string, the performers with
 * their roles, and the coded procedure.
 */
package com.velrilin.docvilla.common.models.clinical;

public class HKClinicProcedureInfo extends HKClinicBaseInfo {
    public String status;

    public HKClinicalCodingKeys.HKInvolvedUser subject;
    public HKClinicalCodingKeys.HKEncounter encounter;
    public String performedDateTime;

    public HKClinicalCodingKeys.HKPerformer[] performer;
    public HKClinicalCodingKeys.HKMedicationConcept code;
}
