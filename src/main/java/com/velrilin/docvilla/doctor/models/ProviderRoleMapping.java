/*
 * Holds one place where a provider has a role, with the numeric role.
 */
package com.velrilin.docvilla.doctor.models;

import java.util.UUID;

public class ProviderRoleMapping {
	public UUID placeID;
	public UUID providerID;
	public String placeName;
	public int role;
}
