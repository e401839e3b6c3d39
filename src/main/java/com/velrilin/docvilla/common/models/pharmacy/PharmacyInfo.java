/*
 * Plain data holder for a pharmacy's name, address, numeric state, phone and fax numbers and
 * ncpdpNum.
 */
package com.velrilin.docvilla.common.models.pharmacy;

public class PharmacyInfo {
    public String name;
    public int state;
    public String city;
    public String street;
    public String zip;
    public String phoneNum;
    public String faxNum;
    public String ncpdpNum;
}
