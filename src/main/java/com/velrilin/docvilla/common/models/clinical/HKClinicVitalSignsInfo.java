/*
 * Vital signs record: coded category and code, encounter, issue time and one value, plus
 * components that each pair a code with its own value.
 */
package com.velrilin.docvilla.common.models.clinical;

public class HKClinicVitalSignsInfo extends HKClinicBaseInfo {
    public String status;

    public HKClinicalCodingKeys.HKMedicationConcept category;
    public HKClinicalCodingKeys.HKMedicationConcept code;

    public HKClinicalCodingKeys.HKEncounter encounter;
    public String issued;

    public HKClinicalCodingKeys.HKValueQuantity valueQuantity;

    public HKClinicalCodingKeys.HKComponent[] component;
}
