/*
 * Common reply base holding a status code and description; an empty description falls back to the
 * shared unexpected-error message.
 */
package com.velrilin.docvilla.common.response;

import app.api.ApiConstants;
import app.api.CommonUtils;

public class BaseResponse  {
    protected int scode;

    protected String sdesc;

    public int getScode() {
        return scode;
    }

    public String getSdesc() {
        return  CommonUtils.isNonEmpty(sdesc) ? sdesc : ApiConstants.unexpectedErrorMessage;
    }
}
