/*
 * Lab result record: coded category and test, issue time and status strings, the encounter,
 * reference ranges, and the measured value with its unit.
 */
package com.velrilin.docvilla.common.models.clinical;

public class HKClinicLabResultInfo extends HKClinicBaseInfo {
    public HKClinicalCodingKeys.HKMedicationConcept category;
    public HKClinicalCodingKeys.HKMedicationConcept code;

    public String issued;
    public String status;

    public HKClinicalCodingKeys.HKEncounter encounter;
    public HKClinicalCodingKeys.HKReferenceRange[] referenceRange;

    public HKClinicalCodingKeys.HKValueQuantity valueQuantity;
}
