/*
 * Medication record: status, the coded medication, patient and prescriber, written date, free-text
 * dosage instructions and a note.
 */
package com.velrilin.docvilla.common.models.clinical;

public class HKClinicMedicationInfo extends HKClinicBaseInfo {
    public String status;

    public HKClinicalCodingKeys.HKMedicationConcept medicationCodeableConcept;

    public HKClinicalCodingKeys.HKInvolvedUser patient;
    public HKClinicalCodingKeys.HKInvolvedUser prescriber;

    public String dateWritten;
    public HKClinicalCodingKeys.HKDosageInstruction[] dosageInstruction;

    public String note;
}
