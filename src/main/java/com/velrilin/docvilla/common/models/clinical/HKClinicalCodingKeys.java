/*
 * Holds the nested value types that the clinical record classes use for coded concepts, people,
 * encounters, dosage text, reactions, quantities and ranges. The nested classes are not static, so
 * creating one with new needs an instance of this outer class.
 */
package com.velrilin.docvilla.common.models.clinical;

public class HKClinicalCodingKeys {
    public class HKCoding {
        public String code;
        public String display;
        public String system;
    }

    public class HKMedicationConcept {
        public String text;
        public HKCoding[] coding;
    }

    public class HKInvolvedUser {
        public String reference;
        public String display;
    }

    public class HKDosageInstruction {
        public String text;
    }

    public class HKManifestation {
        public String text;
    }

    public class HKReaction {
        public String onset;
        public String severity;
        public HKManifestation[] manifestation;
    }

    public class HKEncounter {
        public String reference;
    }

    public class HKPerformer {
        public HKInvolvedUser actor;
        public HKMedicationConcept role;
    }

    public class HKValueQuantity {
        /**
         * A primitive, so a quantity never holds a null value, and an unset value reads 0.0.
         */
        public double value;
        public String unit;
        public String code;
        public String system;
    }

    public class HKReferenceRange {
        /**
         * Both bounds reuse the quantity type, so each carries its own unit.
         */
        public HKValueQuantity low;
        public HKValueQuantity high;
        public String text;
    }

    public class HKComponent {
        public HKMedicationConcept code;
        public HKValueQuantity valueQuantity;
    }
}
