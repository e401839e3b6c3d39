/*
 * Plain data holder for a patient's insurance plan and for the subscriber who holds it, including
 * the subscriber's name, identity and address.
 */
package com.velrilin.docvilla.common.models.session;

public class PatientInsuranceInfo
{
    public String insuranceKey;
    public String insuranceFullName;
    public String insuranceNumber;
    public String insuranceGroupNumber;
    public String employerName;
    public int hasPrimaryInsurance;

    public int relationship;
    public String subscriberFirstName;
    public String subscriberLastName;
    public String subscriberMiddleName;
    public String subscriberGender;
    public String subscriberSSN;
    /**
     * As with the patient, the subscriber's birth date is held both as an int and as text, and the
     * two are set independently.
     */
    public int subscriberDob;
    public String subscriberBirthdateStr;
    public String subscriberStreet;
    public String subscriberCity;
    public int subscriberState;
    public String subscriberZipcode;
}
