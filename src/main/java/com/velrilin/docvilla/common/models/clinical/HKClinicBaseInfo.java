/*
 * Resource type and id shared by the clinical record classes.
 */
package com.velrilin.docvilla.common.models.clinical;

public class HKClinicBaseInfo {
    public String resourceType;
    public String id;
}
