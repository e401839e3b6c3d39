/*
 * One dated sample whose date and value are both kept as text; HealthInformation uses it for blood
 * pressure readings.
 */
package com.velrilin.docvilla.common.models.health;

public class CorrelationSampleInformation {
    public String sampleDate;
    public String sampleValue;
}
