/*
 * Description and remote file name of an encounter document, nested inside EncounterDocumentInfo.
 */
package com.velrilin.docvilla.common.models.documents;

public class EncounterDocumentInfoDetails {
    public String description;
    public String remoteFileName;
}
