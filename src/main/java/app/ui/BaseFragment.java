/*
 * Base fragment that supplies alert, confirm and settings dialogs, a shared progress dialog and an
 * AsyncTask base class that shows and hides it. The progress dialog is built in onCreate and
 * dismissed in onDestroyView, and every helper that touches it checks isAdded() first.
 * ProgressTask is an inner class, so its callbacks read and write this fragment's networkAvailable
 * and progressDialog fields. onNavigateUp lets the first fragment in the manager handle up
 * navigation and pops the back stack when it does not.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.api.CommonUtils;
import app.api.ConnectivityChecker;

public class BaseFragment extends Fragment implements ConnectivityChecker {

    /**
     * Set by ProgressTask.onPreExecute before background work starts; false until a task has run.
     */
    protected boolean networkAvailable;
    /**
     * Created once in onCreate and shared by showProgress, dismissProgress and every ProgressTask.
     */
    protected ProgressDialog progressDialog;
   
    protected void showAlert(Context context,String message,DialogInterface.OnClickListener listener) {

        // Each dialog helper shows nothing unless isAdded() is true.
        if(isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            // A null listener gets a default OK button that only dismisses the dialog.
            if (listener == null) {
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            } else {
                builder.setNeutralButton("OK", listener);
            }

            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    protected void showConfirmAlert(Context context,String message,String positiveText,String negativeText,DialogInterface.OnClickListener listener) {
        if(isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            // One listener serves both buttons; it tells them apart by its which argument,
            // BUTTON_POSITIVE or BUTTON_NEGATIVE.
            builder.setPositiveButton(positiveText, listener);
            builder.setNegativeButton(negativeText, listener);
            AlertDialog dialog = builder.create();
            dialog.show();

        }

    }


    /**
     * context is final so the Yes listener can capture it.
     */
    protected void showSettingsPrompt(String message,final Context context){

        if(isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(message);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the system's details screen for this app, found through a package URI
                    // built from the context's package name.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });


            builder.show();
        }
    }

    protected  String textOrEmpty(String text){
        // Null and empty become ""; any other string, whitespace included, comes back unchanged.
        if(!hasText(text)){
            return "";
        }


    return  text;
    }

    @Override
    public void onDestroyView() {
        // A dialog still showing is closed when the view goes away, while the dialog object is
        // kept for a later view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the hosting activity, once per fragment instance.
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
    }
   

    protected boolean hasText(String s) {
        return CommonUtils.isNonEmpty(s);
    }
   
    protected void dismissProgress(){
        if(isAdded()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
   
    protected void showProgress(){
        if(isAdded()) {
            // Does nothing while already showing, so repeated calls neither reset the message nor
            // stack dialogs.
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.setMessage("Processing...\nPlease wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    /**
     * The base doInBackground throws AbstractMethodError, so a subclass must override it and
     * return a Pair of an Integer and a String. Progress shows from onPreExecute until
     * onPostExecute or onCancelled.
     */
    public class ProgressTask extends AsyncTask<String,String,Pair<Integer,String>>{

        protected ProgressTask() {}

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isAdded()){
                // When getActivity() is null, the network is assumed available.
                networkAvailable=getActivity()!=null ? CommonUtils.isNetworkAvailable(getActivity().getApplicationContext()): true;

                if(progressDialog!=null && !progressDialog.isShowing()){
                    progressDialog.setMessage("Processing...\nPlease wait...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }

        @Override
        protected Pair<Integer, String> doInBackground(String... params) {
            throw new AbstractMethodError();
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> response) {
            super.onPostExecute(response);
            // Only closes the dialog; a subclass handling the response must call super or the
            // dialog stays up.
            if(isAdded()){
                if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }

            }

        }

        @Override
        protected void onCancelled() {
            // Cancellation runs this instead of onPostExecute, so the dialog also closes on that
            // path.
            super.onCancelled();
            if(isAdded()){
                if(progressDialog!=null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
            }
        }
    }



    @Override
    public boolean onNavigateUp() {
        // Returns false when getContext() is null or getBackStackEntryCount() is 0. Otherwise it always returns true.
        if(getContext()==null){
            return false;
        }

        FragmentManager fragmentManager = getFragmentManager();
        if(fragmentManager.getBackStackEntryCount()==0){
            return false;
        }

          // The first entry of getFragments() must implement ConnectivityChecker, or this cast throws
          // ClassCastException.
          ConnectivityChecker root= (ConnectivityChecker) fragmentManager.getFragments().get(0);
        // The root fragment decides first; when it returns true, nothing is popped.
        if(!root.onNavigateUp()){
            // If the root reports false, popBackStack() is called and true is still returned.
            fragmentManager.popBackStack();
            return  true;
        }
    return true;
    }
}
