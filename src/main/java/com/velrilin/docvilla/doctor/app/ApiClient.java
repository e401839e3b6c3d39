/*
 * Sends each doctor-service call as a JSON POST and turns the reply into a typed response object.
 * The URL is the service base plus the method name, and the request body is the Gson serialization
 * of the request. The reply body is parsed into a class chosen by the method name and then cast to
 * the caller's type. A call that fails for any reason returns null, so callers must check for
 * null.
 */
package com.velrilin.docvilla.doctor.app;

import com.google.gson.GsonBuilder;

import app.api.ApiConstants;
import app.api.BaseApiClient;

import com.velrilin.docvilla.common.request.BaseRequest;
import com.velrilin.docvilla.common.response.BaseResponse;
import com.velrilin.docvilla.common.response.GetChatMessageDetailsResponse;
import com.velrilin.docvilla.common.response.GetChatMessageSummaryResponse;
import com.velrilin.docvilla.common.response.GetEncounterDocumentsListResponse;
import com.velrilin.docvilla.common.response.GetSimpleIDResponse;
import com.velrilin.docvilla.common.response.GetVideoAuthorizationResponse;
import com.velrilin.docvilla.doctor.response.GetProviderRolesMappingResp;
import com.velrilin.docvilla.doctor.response.GetSessionDetailsResponse;
import com.velrilin.docvilla.doctor.response.GetSessionHistoryClinicInfoResponse;
import com.velrilin.docvilla.doctor.response.GetSessionHistoryHealthInfoResponse;
import com.velrilin.docvilla.doctor.response.GetSessionsResponse;
import com.velrilin.docvilla.doctor.response.LoginResponse;
import com.velrilin.docvilla.doctor.response.ProviderRoleChangeResponse;
import com.velrilin.docvilla.doctor.response.SecondFactorAuthResponse;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ApiClient extends BaseApiClient {
	/**
	 * Created eagerly when the class loads. The constructor is private, so getInstance is the only
	 * way to reach this object.
	 */
	private static final ApiClient instance=new ApiClient();
	
	private ApiClient() {
		// gson is inherited from BaseApiClient. The same instance serializes requests and parses
		// replies.
		gson=new GsonBuilder().create();
	}
	
	public static ApiClient getInstance() {return instance;}
	
	@Override
	public <T extends BaseResponse>T sendRequest(String methodName,BaseRequest request,Class<T> responseType) {
		// A new client is made for every call, so no connection state is carried from one request
		// to the next.
		HttpClient httpClient=new DefaultHttpClient();
		
		// For example, "performHeartBeat" is appended directly to the doctor service base URL. The
		// method name must therefore match the server's endpoint path exactly.
		String url=ApiConstants.getDoctorServiceUrl()+methodName;
		HttpPost post=new HttpPost(url);
		
		// try to send request and handle responses
		try {
			InputStream stream; HttpEntity entity; HttpResponse response; String reqStr; String responseString; T finalResponse=null;
			
			post.setHeader("Content-Type", "application/json");
			
			reqStr=gson.toJson(request);
			// The body is the JSON text of the request, encoded as UTF-8.
			StringEntity se=new StringEntity(reqStr,"UTF8");
			post.setEntity(se);
			
			response=httpClient.execute(post); // get response
		    entity=response.getEntity();
		    
		    // With no entity, finalResponse stays null and null is returned.
		    if(entity!=null) {
		    	stream=entity.getContent();
		    	responseString=readStream(stream);
		    	// If readStream throws, close is skipped and control goes to the catch, which
		    	// returns null.
		    	stream.close();
		    	
		    	// The class that is parsed depends on methodName, not on responseType. The cast
		    	// throws if responseType is not a supertype of that class, and the catch turns
		    	// this into null. For example, "addConsultDocument" parses as
		    	// GetEncounterDocumentsListResponse. A method name with no case here also yields
		    	// null.
		    	switch(methodName) {
		    	case "validateLogin": finalResponse=responseType.cast(gson.fromJson(responseString,LoginResponse.class)); break;
		    	case "forgotPassword": finalResponse=responseType.cast(gson.fromJson(responseString,BaseResponse.class)); break;
		    	case "getSessionHistoryClinicInfo": finalResponse=responseType.cast(gson.fromJson(responseString,GetSessionHistoryClinicInfoResponse.class)); break;
		    	case "getActiveEncounters": finalResponse=responseType.cast(gson.fromJson(responseString,GetSessionsResponse.class)); break;
		    	case "getSessionDetails": finalResponse=responseType.cast(gson.fromJson(responseString,GetSessionDetailsResponse.class)); break;
		    	case "getCompletedEncounters": finalResponse=responseType.cast(gson.fromJson(responseString,GetSessionsResponse.class)); break;
		    	case "performHeartBeat": finalResponse=responseType.cast(gson.fromJson(responseString,BaseResponse.class)); break;
		    	case "getSessionHistoryHealthInfo": finalResponse=responseType.cast(gson.fromJson(responseString,GetSessionHistoryHealthInfoResponse.class)); break;
		    	case "changePassword": finalResponse=responseType.cast(gson.fromJson(responseString,BaseResponse.class)); break;
		    	case "acceptSession": finalResponse=responseType.cast(gson.fromJson(responseString,BaseResponse.class)); break;
		    	case "declineSession": finalResponse=responseType.cast(gson.fromJson(responseString,BaseResponse.class)); break;
		    	case "getSessionVideoAuthorization": finalResponse=responseType.cast(gson.fromJson(responseString,GetVideoAuthorizationResponse.class)); break;
		    	case "requestForPatientSessionHistory": finalResponse=responseType.cast(gson.fromJson(responseString,BaseResponse.class)); break;
		    	case "getChatMessagesSummary": finalResponse=responseType.cast(gson.fromJson(responseString,GetChatMessageSummaryResponse.class)); break;
		    	case "getChatMessagesDetails": finalResponse=responseType.cast(gson.fromJson(responseString,GetChatMessageDetailsResponse.class)); break;
		    	case "addChatMessage": finalResponse=responseType.cast(gson.fromJson(responseString,GetSimpleIDResponse.class)); break;
		    	case "getRolesMapping": finalResponse=responseType.cast(gson.fromJson(responseString,GetProviderRolesMappingResp.class)); break;
		    	case "changeCurrentRole": finalResponse=responseType.cast(gson.fromJson(responseString,ProviderRoleChangeResponse.class)); break;
		    	case "verifySecondFactorAuth": finalResponse=responseType.cast(gson.fromJson(responseString,SecondFactorAuthResponse.class)); break;
		    	case "getConsultDocumentsList": finalResponse=responseType.cast(gson.fromJson(responseString,GetEncounterDocumentsListResponse.class)); break;
		    	case "addConsultDocument": finalResponse=responseType.cast(gson.fromJson(responseString,GetEncounterDocumentsListResponse.class)); break;
		    	}
		    }
		    
		    return finalResponse;
		} catch(Exception e) {
			return null;
		}
	}
}
