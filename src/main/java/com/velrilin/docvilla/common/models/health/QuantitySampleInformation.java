/*
 * One dated numeric sample: the value as a double and its date as text.
 */
package com.velrilin.docvilla.common.models.health;

public class QuantitySampleInformation {
    public double sampleValue;
    public String sampleDate;
}
