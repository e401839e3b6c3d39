/*
 * Response holding a list of session summaries and a paging state string, beside BaseResponse
 * fields.
 */
package com.velrilin.docvilla.doctor.response;

import com.velrilin.docvilla.common.models.session.SessionSummary;
import com.velrilin.docvilla.common.response.BaseResponse;

import java.util.ArrayList;

public class GetSessionsResponse extends BaseResponse {

	public ArrayList<SessionSummary> sessionList;
	public String pagingStateInfo;
}
