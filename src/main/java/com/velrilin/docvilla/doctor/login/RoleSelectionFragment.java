/*
 * Shows the roles the signed-in provider holds as a list, and switches the current role when one
 * is tapped. On creation it starts LoadRolesTask, which calls getRolesMapping off the main thread
 * and gives the returned list to the adapter. A tap stores the item in selectedRole and starts
 * ChangeRoleTask, which sends changeCurrentRole with that item's role and place. On success,
 * ChangeRoleTask updates the shared DoctorSession and reconnects the video chat manager. Both
 * tasks return a code and message pair: 0 for success, -1 when offline or on any unexpected
 * failure, and other codes as the server sends them.
 */
package com.velrilin.docvilla.doctor.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import app.api.ApiConstants;
import app.ui.BaseFragment;
import app.video.VideoChatManager;

import com.velrilin.docvilla.common.request.BaseRequest;
import com.velrilin.docvilla.common.video.VideoCallManager;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.models.ProviderRoleMapping;
import com.velrilin.docvilla.doctor.request.ProviderRoleChangeRequest;
import com.velrilin.docvilla.doctor.response.GetProviderRolesMappingResp;
import com.velrilin.docvilla.doctor.response.ProviderRoleChangeResponse;

import java.util.ArrayList;

public class RoleSelectionFragment extends BaseFragment {
	private Context mContext;
	private FragmentActivity activity;
	private DoctorSession session;

	/**
	 * LoadRolesTask replaces this list as a whole on its worker thread, so the adapter keeps the
	 * older list until setRoles is called in onPostExecute.
	 */
	private ArrayList<ProviderRoleMapping> roles;
	private ProviderRoleAdapter roleAdapter;
	/**
	 * Written by the list click handler and read by ChangeRoleTask, both for the request fields
	 * and for the session's new current role.
	 */
	private ProviderRoleMapping selectedRole;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_select_role, container, false);

		// Both fields hold the host activity; mContext serves dialogs and the adapter, and
		// activity is later used to restart the screen after a role change.
		this.mContext = getActivity();
		this.activity = getActivity();
		this.session = DoctorSession.getInstance();
		this.roles = new ArrayList<ProviderRoleMapping>();
		this.selectedRole = new ProviderRoleMapping();
		this.progressDialog = new ProgressDialog(this.mContext);

		// The host's title and icon are set here, and the cast only succeeds when the host is a
		// HomeActivity.
		if (getActivity() != null)
			((HomeActivity)getActivity()).setStatus(getString(R.string.assigned_roles), R.drawable.options);

		ListView lstView = view.findViewById(R.id.lstDoctorRoles);
		// The adapter starts with the still-empty list; rows appear only after LoadRolesTask
		// succeeds.
		roleAdapter = new ProviderRoleAdapter(mContext, roles);
		lstView.setAdapter(roleAdapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A null item starts no task, so selectedRole keeps whatever the null check left.
				selectedRole = roleAdapter.getItem(position);
				if(selectedRole!=null)
				{
					new ChangeRoleTask().execute(null, null, null);
				}
			}
		});

		new LoadRolesTask().execute(null, null, null);

		setHasOptionsMenu(true);
		return view;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// The toolbar Up button is routed through onNavigateUp, and every other item goes
				// to the base class.
				return this.onNavigateUp();

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onNavigateUp() {

		return super.onNavigateUp();
	}

	private class LoadRolesTask extends ProgressTask {
		@Override
		protected void onPreExecute() {
			// When the fragment is detached, the base class's pre-execute step is skipped.
			if(!isAdded()) return;
			super.onPreExecute();
		}

		@Override
		protected Pair<Integer, String> doInBackground(String... params) {
			// Without a network, the server is never called, and the -1 code makes onPostExecute
			// show this text in an alert.
			if (!networkAvailable)
				return new Pair<Integer, String>(-1,
						"Please check your internet connection!");

			try {
				BaseRequest req = new BaseRequest(21,
						"YOUR_APP_KEY", session);

				GetProviderRolesMappingResp response = ApiClient
						.getInstance()
						.sendRequest("getRolesMapping", req, GetProviderRolesMappingResp.class);

				if (response != null) {
					if (response.getScode() == 0) {
						// Only the field is swapped on this worker thread; the list reaches the
						// adapter later, on the main thread.
						roles = response.rolesList;

						return new Pair<Integer, String>(response.getScode(), "Success");

					} else
						return new Pair<Integer, String>(response.getScode(),
								response.getSdesc());
				}
			} catch (Exception ex) {
				// any failure falls through to the generic error below
			}

			// Reached on a null response or any exception, so the caller always gets a pair with
			// code -1 and the generic message.
			return new Pair<Integer, String>(-1, ApiConstants.unexpectedErrorMessage);
		}

		@Override
		protected void onPostExecute(Pair<Integer, String> result) {
			super.onPostExecute(result);
			if(!isAdded()) return;

			// For example, code 0 fills the list, while a server code such as 3 shows its sdesc
			// text and -1 shows the offline or generic message.
			if (result.first == 0) {
				roleAdapter.setRoles(roles);
			} else {
				showAlert(mContext, result.second, null);
			}
		}
	}

	private class ChangeRoleTask extends ProgressTask {
		@Override
		protected void onPreExecute() {
			if(!isAdded()) return;
			super.onPreExecute();
		}

		@Override
		protected Pair<Integer, String> doInBackground(String... params) {
			if (!networkAvailable)
				return new Pair<Integer, String>(-1,
						"Please check your internet connection!");

			try {
				ProviderRoleChangeRequest req = new ProviderRoleChangeRequest(21,
						"YOUR_APP_KEY", session);
				req.roleID =  selectedRole.role;
				// A null placeID throws here inside the try block, so the result becomes the
				// generic -1 error.
				req.placeID = selectedRole.placeID.toString();

				ProviderRoleChangeResponse response = ApiClient
						.getInstance()
						.sendRequest("changeCurrentRole", req, ProviderRoleChangeResponse.class);

				if (response != null) {
					if (response.getScode() == 0) {
						// The session is reset first and then given the new auth token and current
						// role, and the video chat setup below reads those values back from the
						// session.
						session.resetSessionDetails();
						session.authToken = response.newAuthToken;
						session.doctorInfo.currentRole = selectedRole.role;

						// The video chat manager is set up again as a provider with the session's
						// user id and new token, then reconnected to the session's web socket URL.
						VideoChatManager videoChatManager = VideoChatManager.getInstance();
						videoChatManager.setUserId(session.doctorInfo.id);
						videoChatManager.setAuthToken(session.getAuthToken());
						videoChatManager.setProvider(true);
						videoChatManager.connect(session.webSocketUrl, session.userName);

						// The call manager is fetched with this context and then released before
						// the socket data is updated for the user name.
						VideoCallManager videoCallManager = VideoCallManager.getInstance(mContext, true);
						videoCallManager.release();
						videoChatManager.updateSocketData(session.userName);

						return new Pair<Integer, String>(response.getScode(), "Success");

					} else
						return new Pair<Integer, String>(response.getScode(),
								response.getSdesc());
				}
			} catch (Exception ex) {
				// any failure falls through to the generic error below
			}

			return new Pair<Integer, String>(-1, ApiConstants.unexpectedErrorMessage);
		}

		@Override
		protected void onPostExecute(Pair<Integer, String> result) {
			// Restarts the host by finishing it and starting its own intent again; only the
			// success alert uses this listener.
			DialogInterface.OnClickListener listener= new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = activity.getIntent();
					activity.finish();
					startActivity(intent);
				}
			};

			super.onPostExecute(result);
			if(!isAdded()) return;

			// Besides code 0 and code 41, every code, including -1, shows the message carried in
			// the pair.
			switch (result.first) {
				case 0:
					showAlert(mContext, "The role was changed successfully", listener);
					break;
				// the provider already holds the selected role
				case 41:
					showAlert(mContext, "You are already in this role", null);
					break;
				default:
					showAlert(mContext, result.second, null);
					break;
			}
		}
	}
}
