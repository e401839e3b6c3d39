/*
 * onCreateView reads the encounter id and three service method names from the arguments, wires the
 * list and the add button, and starts a DocumentsTask to load the list. DocumentsTask lists or
 * adds depending on which method name it receives, and on success hands the returned list to the
 * adapter. Tapping an item runs OpenDocumentTask, which posts to the doctor service for an image
 * and shows it in the image view. Both tasks check isAdded before touching the UI and show
 * failures as an alert with the status text.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.adapters.EncounterDocumentAdapter;
import app.api.ApiConstants;

import com.velrilin.docvilla.common.models.documents.EncounterDocumentInfo;
import com.velrilin.docvilla.common.request.AddConsultDocumentRequest;
import com.velrilin.docvilla.common.request.GetDocumentsListByEncounterRequest;
import com.velrilin.docvilla.common.request.GetSessionDocumentRequest;
import com.velrilin.docvilla.common.response.GetEncounterDocumentsListResponse;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;
import com.velrilin.docvilla.doctor.app.HomeActivity;

import java.util.ArrayList;

/**
 * Lists the documents of one encounter, shows one when tapped and adds one. The arguments name the
 * encounter and the three service calls: apiName lists, dataFetchApiName fetches one and
 * documentAddApiName adds one.
 */
public class DocumentsFragment extends BaseFragment {

    private Context context;
    private DoctorSession session;
    private String encounterId;
    private String apiName;
    private String dataFetchApiName;
    private String documentAddApiName;

    /**
     * The adapter is built over this list. Later updates go through the adapter's
     * replaceDocuments, and this field is never reassigned.
     */
    private ArrayList<EncounterDocumentInfo> documents;
    private EncounterDocumentAdapter documentAdapter;
    private ImageView documentView;
    /**
     * OpenDocumentTask writes this on its background thread and reads it in its onPostExecute.
     * Each tap overwrites it.
     */
    private Bitmap documentBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_documents, container, false);
        context = getActivity();
        session = DoctorSession.getInstance();

        Bundle arguments = getArguments();
        // Assumes the fragment was created with an arguments bundle; without one, this line throws
        // NullPointerException.
        encounterId = arguments.getString("encounterID");
        apiName = arguments.getString("apiName");
        dataFetchApiName = arguments.getString("dataFetchApiName");
        documentAddApiName = arguments.getString("documentAddApiName");

        // The cast assumes the host activity is a HomeActivity.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).setStatus(getString(R.string.documents), R.drawable.documents);
        }

        documentView = view.findViewById(R.id.imgDocument);
        documents = new ArrayList<>();
        documentAdapter = new EncounterDocumentAdapter(context, documents);
        ListView lstDocuments = view.findViewById(R.id.lstDocuments);
        lstDocuments.setAdapter(documentAdapter);
        lstDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item's documentID becomes params[0] of OpenDocumentTask.
                new OpenDocumentTask().execute(documentAdapter.getItem(position).documentID);
            }
        });

        view.findViewById(R.id.btnAddDocument).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing documentAddApiName makes DocumentsTask take its add branch.
                new DocumentsTask().execute(documentAddApiName);
            }
        });

        // Initial load through the list call named by apiName.
        new DocumentsTask().execute(apiName);
        return view;
    }

    /**
     * Lists (apiName) or adds (documentAddApiName); both replies carry the whole list.
     */
    private class DocumentsTask extends ProgressTask {
        private ArrayList<EncounterDocumentInfo> result;

        @Override
        protected Pair<Integer, String> doInBackground(String... params) {
            // Without a connection the task returns -1 and never calls the service.
            if (!networkAvailable) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            GetEncounterDocumentsListResponse response;
            // The branch is chosen by comparing the argument with documentAddApiName. If apiName
            // held the same string, the initial load would also add.
            if (params[0].equals(documentAddApiName)) {
                AddConsultDocumentRequest request = new AddConsultDocumentRequest(21, "YOUR_APP_KEY", session, encounterId, 1);
                response = ApiClient.getInstance().sendRequest(params[0], request, GetEncounterDocumentsListResponse.class);
            } else {
                GetDocumentsListByEncounterRequest request = new GetDocumentsListByEncounterRequest(21, "YOUR_APP_KEY", session, encounterId);
                response = ApiClient.getInstance().sendRequest(params[0], request, GetEncounterDocumentsListResponse.class);
            }

            // A null reply means the call itself failed, so the generic message is shown.
            if (response == null) {
                return new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
            }
            // A non-zero code passes the service's own code and description through to the alert.
            if (response.getScode() != 0) {
                return new Pair<>(response.getScode(), response.getSdesc());
            }
            // A missing list becomes an empty one, so the adapter never receives null.
            result = response.documentsList != null ? response.documentsList : new ArrayList<EncounterDocumentInfo>();
            return new Pair<>(0, "Success");
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> status) {
            super.onPostExecute(status);
            // The fragment may have been detached while the task ran. Without this check,
            // showAlert and the adapter update would run against a fragment with no activity.
            if (!isAdded()) return;

            if (status.first == 0) {
                documentAdapter.replaceDocuments(result);
            } else {
                showAlert(context, status.second, null);
            }
        }
    }

    private class OpenDocumentTask extends ProgressTask {

        @Override
        protected Pair<Integer, String> doInBackground(String... params) {
            if (!networkAvailable) {
                return new Pair<>(-1, "Please check your internet connection!");
            }

            GetSessionDocumentRequest request = new GetSessionDocumentRequest(21, "YOUR_APP_KEY", session, encounterId, params[0]);
            documentBitmap = ApiClient.getInstance().loadBitmap(ApiConstants.getDoctorServiceUrl() + dataFetchApiName, request, 480, 480);
            return documentBitmap != null ? new Pair<>(0, "Success") : new Pair<>(-1, ApiConstants.unexpectedErrorMessage);
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> status) {
            super.onPostExecute(status);
            if (!isAdded()) return;

            if (status.first == 0) {
                // The image view becomes visible only after a successful fetch.
                documentView.setImageBitmap(documentBitmap);
                documentView.setVisibility(View.VISIBLE);
            } else {
                showAlert(context, status.second, null);
            }
        }
    }
}
