/*
 * Builds the "More" options screen hosted in HomeActivity: it shows the app's version data and
 * wires rows for password change, role change, terms, privacy policy and logout. The password row
 * opens a dialog whose checked input is sent by ChangePasswordTask, which reports every outcome in
 * an alert. Role change and logout are both refused while VideoChatManager reports a connection
 * state other than CLOSED. The fragment casts its host to HomeActivity to set the toolbar status
 * and swap in RoleSelectionFragment, so it has to be attached to that activity.
 */
package com.velrilin.docvilla.doctor.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.api.ApiConstants;
import app.ui.BaseFragment;
import app.video.VideoChatManager;

import com.velrilin.docvilla.common.response.BaseResponse;
import com.velrilin.docvilla.common.video.VideoState;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;
import com.velrilin.docvilla.doctor.request.ChangePasswordRequest;

public class MoreFragment extends BaseFragment {
    /**
     * Set from getActivity() in onCreateView and kept for the click listeners, which run after
     * that method returns.
     */
    private Context context;
    private FragmentActivity activity;
    private DoctorSession session;

    /**
     * Defaults stay in place when the package lookup fails; an empty name or a zero code leaves
     * the matching label unchanged.
     */
    private String versionName = "";
    private int versionCode = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_more, container, false);
        context = getActivity();
        activity = getActivity();
        progressDialog = new ProgressDialog(context);

        session = DoctorSession.getInstance();

        // The cast requires the host to be a HomeActivity; it sets the toolbar title and icon for
        // this screen.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setStatus(getString(R.string.more_options), R.drawable.options);
        }

        RelativeLayout rlChangePassword = rootView.findViewById(R.id.rlUpdatePassword);
        RelativeLayout rlTermsConditions = rootView.findViewById(R.id.rlTermsConditions);
        RelativeLayout privacyPolicy = rootView.findViewById(R.id.rlPrivacyPolicy);
        RelativeLayout rlChangeRole = rootView.findViewById(R.id.rlChangeRole);

        TextView txtVersion = rootView.findViewById(R.id.txtVersion);
        TextView txtBuild = rootView.findViewById(R.id.txtBuild);

        TextView txtLogout = rootView.findViewById(R.id.txtLogOut);

        try {
            // Flags 0 request only the basic package data, which includes the version name and
            // code.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // txtBuild gets the version name and txtVersion gets the integer code; for example name
        // "1.4" and code 12 give "<build> 1.4" and "<version> 12".
        if (hasText(versionName)) {
            txtBuild.setText(String.format("%s %s", getString(R.string.build), versionName));
        }
        if (versionCode > 0) {
            txtVersion.setText(String.format("%s %s", getString(R.string.version), String.valueOf(versionCode)));
        }

        rlChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog view is inflated on each click, so the fields always start empty.
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_change_password, null);
                final TextView title = dialogView.findViewById(R.id.txt);
                final EditText edtPassword = dialogView.findViewById(R.id.edtPassword);
                final EditText edtConfirmPassword = dialogView.findViewById(R.id.edtConfirmPassword);

                title.setText(getText(R.string.enter_new_password));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.update_password);
                builder.setView(dialogView);

                // Empty input is rejected first, then a mismatch with the confirmation; only a
                // non-empty matching pair reaches the task. The dialog closes on either error, so
                // the user has to reopen it to retry.
                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String passToCheck = edtPassword.getText().toString();
                        String confPassToCheck = edtConfirmPassword.getText().toString();

                        if (!hasText(passToCheck)) {
                            showAlert(context, "Please enter a new password", null);
                        } else if (!passToCheck.equals(confPassToCheck)) {
                            showAlert(context, "Passwords do not match", null);
                        } else {

                            // Only the first argument is read by doInBackground, as the new
                            // password.
                            new ChangePasswordTask().execute(passToCheck, null, null);
                        }
                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });

        rlChangeRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Changing role is refused while a video connection is in any state other than
                // CLOSED.
                if (VideoChatManager.getInstance().connectionState != VideoState.CLOSED) {
                    showAlert(context, "Currently video call is active..\nPlease disconnect the call first..", null);
                } else {

                    // The role picker replaces this screen through HomeActivity under the
                    // "tag_frag_more" tag.
                    RoleSelectionFragment roleSelectionFragment = new RoleSelectionFragment();
                    ((HomeActivity) activity).showFragment("tag_frag_more", roleSelectionFragment, true);
                }
            }
        });

        rlTermsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                // These key names are the extras WebActivity reads and must change together.
                intent.putExtra("url", getString(R.string.url_terms_conditions));
                intent.putExtra("title", getString(R.string.terms_and_conditions));

                // The web page opens only while the host is a HomeActivity.
                if (activity instanceof HomeActivity) {
                    startActivity(intent);
                }
            }
        });

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", getString(R.string.url_privacy_policy));
                intent.putExtra("title", getString(R.string.privacy_policy));

                if (activity instanceof HomeActivity) {
                    startActivity(intent);
                }
            }
        });

        txtLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same video-call guard as role change: logout is refused until the connection
                // state is CLOSED.
                if (VideoChatManager.getInstance().connectionState != VideoState.CLOSED) {
                    showAlert(context, "Currently video call is active..\nPlease disconnect the call first..", null);
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.log_out);
                    builder.setMessage("Are you sure to log out.?");
                    builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The session is cleared before MainActivity starts, and MainActivity
                            // picks home or login from hasSessionToken().
                            session.clearSession();
                            // CLEAR_TOP with NEW_TASK starts MainActivity from this context, and
                            // finishing the host below removes the home screen from the back
                            // stack.
                            startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            activity.finish();
                        }
                    });
                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                }
            }
        });

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item defers to onNavigateUp(), which returns false, so the press is
                // reported as not handled.
                return onNavigateUp();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigateUp() {
        return false;
    }

    // Background Task
    private class ChangePasswordTask extends ProgressTask {

        @Override
        protected Pair<Integer, String> doInBackground(String... creds) {

            if (!networkAvailable) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            try {
                // The request carries the fixed value 21, the client key, the current session and
                // the new password from creds[0].
                ChangePasswordRequest request = new ChangePasswordRequest(21, "YOUR-CLIENT-KEY", session, creds[0]);
                BaseResponse resp = ApiClient.getInstance().sendRequest("changePassword", request, BaseResponse.class);

                if (resp != null) {
                    // A server code of 0 becomes "Success"; any other code is returned together
                    // with the server's description for the alert.
                    if (resp.getScode() == 0) {
                        return new Pair<>(resp.getScode(), "Success");

                    } else {
                        return new Pair<>(resp.getScode(), resp.getSdesc());
                    }
                }

            } catch (Exception ignored) {
            }
            // Reached when the response is null or any exception is thrown, and reported as -1
            // with the general error message.
            return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> status) {
            super.onPostExecute(status);
            // Success and failure both end in a plain alert; nothing on screen changes after a
            // successful update.
            showAlert(context, status.second, null);
        }

        @Override
        protected void onPreExecute() {
            if (isAdded()) {
                // A fresh ProgressDialog is made for each run, and the base pre-execute step runs
                // only while the fragment is still attached.
                progressDialog = new ProgressDialog(context);
                super.onPreExecute();
            }
        }
    }

}
