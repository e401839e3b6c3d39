/*
 * Holds a location: an id, a name, a city and an integer state.
 */
package com.velrilin.docvilla.doctor.models;

public class DocLocation {
	public String id;
	public String name;
	public String city;
	public int state;
}
