/*
 * Reply carrying a single string value alongside the inherited status fields.
 */
package com.velrilin.docvilla.common.response;

public class GetSimpleIDResponse extends BaseResponse {

    public String value;

}
