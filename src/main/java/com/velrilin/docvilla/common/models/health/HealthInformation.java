/*
 * Groups a blood type with lists of dated samples for each measure. Blood pressure uses
 * text-valued CorrelationSampleInformation samples, while every other measure uses
 * QuantitySampleInformation with a double value.
 */
package com.velrilin.docvilla.common.models.health;

import java.util.ArrayList;

public class HealthInformation {
    public String bloodType;
    public ArrayList<QuantitySampleInformation> bloodGlucose;
    public ArrayList<QuantitySampleInformation> inhalerUsage;
    public ArrayList<QuantitySampleInformation> insulinDelivery;
    public ArrayList<CorrelationSampleInformation> bloodPressure;
    public ArrayList<QuantitySampleInformation> bodyTemperature;
    public ArrayList<QuantitySampleInformation> heartRate;
}
