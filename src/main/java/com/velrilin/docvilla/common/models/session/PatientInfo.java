/*
 * Plain data holder for a patient's identity, contact, login and address details, with no
 * behaviour.
 */
package com.velrilin.docvilla.common.models.session;

public class PatientInfo {
    public int freeSession;
    public String fName;
    public String mName;
    public String lName;
    /**
     * The birth date is carried twice, as the int dob and the text dobStr, and nothing here keeps
     * the two in step.
     */
    public int dob;
    public String dobStr;
    public String gender;
    public String genderDetails;
    public String ethnicity;
    public String ethnicityDetails;
    public String ssn;
    public String mobile;
    public String email;
    public String password;
    public String street;
    public String city;
    public String zip;
    public int state;
    public String country;
}
