/*
 * One encounter document: its id, its creation time and a nested description and remote file name.
 */
package com.velrilin.docvilla.common.models.documents;

public class EncounterDocumentInfo {
    public String documentID;
    public long createdOn;
    public EncounterDocumentInfoDetails details;
}
