/*
 * Plain data holder for a doctor's id, current role code and first and last names.
 */
package com.velrilin.docvilla.common.models.doctor;

public class DoctorInfo {
    public String id;
    public int currentRole;
    public String firstName;
    public String lastName;

}
