/*
 * Shows an application that was sent back and sends the documents uploaded for it. onCreateView
 * reads the status answer from the arguments, shows its application number and status, and fills
 * the shared GOTServicesApplication.uploadKeyLabels map with one UploadFile for each document
 * asked for. populateUploadLayout and isValidUploads come from Parent and are called after that
 * map is filled. Submit then posts each document's file id, keyed by the document's name, together
 * with the application number and the status request's session id. onFinish shows the server's
 * message.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads again the documents that the department sent an application back for (opened from
 * MyTransactionsAdapter when the upload status has isreviewstate "Y"). The arguments carry the
 * service's title, its service and subservice, and the status answer ("response") with the
 * documents asked for and the session id of that status request.
 */
public class ReuploadDocument extends Parent {
    private TAppFolio activity;
    private OnFragmentInteractionListener mListener;
    private String serviceTitle;
    private String service;
    private String subService;
    /**
     * The status answer. After onCreateView it is never null: an empty object replaces it when the
     * argument is missing or getJsonObj gives null.
     */
    private JSONObject response;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListener.onFragmentInteraction(serviceTitle, null, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] lang = activity.getResources().getStringArray(R.array.lang_locale);
        // The locale is set again before inflating, so the layout's strings follow the stored
        // language index, which picks an entry of lang_locale.
        Utils.setLocale(activity, lang[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.fragment_reupload_document, container, false);
        // documents uploaded again are checked as re-uploads (Parent.isInSizeLimits)
        ((GOTServicesApplication) activity.getApplication()).setreUpload("ReUpload");
        if (getArguments() != null) {
            serviceTitle = getArguments().getString("serviceTitle");
            service = getArguments().getString("service");
            subService = getArguments().getString("subservice");
            response = Utils.getJsonObj(getArguments().getString("response"));
        }
        if (response == null) {
            response = new JSONObject();
        }
        ((TextView) view.findViewById(R.id.applicationNumberTV)).setText(Utils.getString(response, "applicationno"));
        ((TextView) view.findViewById(R.id.statusDescTV)).setText(Utils.getString(response, "status_Desc"));

        // The map is static and shared, so it is emptied before this application's documents go
        // in.
        GOTServicesApplication.uploadKeyLabels.clear();
        JSONArray documents = response.optJSONArray("documents");
        // A missing documents array leaves the map empty. Names are the keys, so of two documents
        // with the same name only the later one is kept.
        for (int i = 0; documents != null && i < documents.length(); i++) {
            JSONObject document = documents.optJSONObject(i);
            String docName = Utils.getString(document, "docName");
            // A mandatory value of "M", in any case, uses the three-argument constructor; any
            // other value, or none, uses the constructor that takes true first.
            UploadFile uploadFile = "M".equalsIgnoreCase(Utils.getString(document, "mandatory"))
                    ? new UploadFile(docName, docName, docName) : new UploadFile(true, docName, docName, docName);
            uploadFile.setSERVICE(service);
            GOTServicesApplication.uploadKeyLabels.put(docName, uploadFile);
        }
        populateUploadLayout((LinearLayout) view.findViewById(R.id.proofsLayout));
        view.findViewById(R.id.reuploadSubmitButton).setOnClickListener(v -> onSubmitClicked());
        return view;
    }

    private void onSubmitClicked() {
        // Nothing is sent unless isValidUploads passes.
        if (isValidUploads()) {
            submitReupload();
        }
    }

    /** The file ids of the documents, under their names, for the application sent back. */
    private void submitReupload() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        // The post is signed and sent as JSON to the domain property, with Service set from the
        // arguments and Action set to "reupload".
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", service);
        headers.setAttribute("Action", "reupload");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject object = new JSONObject();
        try {
            // tid is the current time in milliseconds, sent as a string.
            object.put("tid", "" + System.currentTimeMillis());
            // If no mobile number is stored, an empty string is sent.
            object.put("mobileNo", APIDao.getInstance(activity).getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("applicationno", Utils.getString(response, "applicationno"));
            object.put("subservice", subService);
            object.put("sessionid", Utils.getString(response, "sessionid"));
            // One body field per document, keyed by the document's name and holding that
            // UploadFile's file id; a null entry is left out.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadFile != null) {
                    object.put(key, uploadFile.getFileId());
                }
            }
        } catch (Exception e) {
            // A failure while building the body is logged, and the request still goes out with the
            // fields put so far.
            TraceUtils.logException(e);
        }
        task.userRequest(activity.getString(R.string.please_wait), 1, url, object.toString());
    }

    @Override
    public void onFinish(Object results, int requestId) {
        // A null or unparseable answer is dropped without any message.
        JSONObject object = results == null ? null : Utils.getJsonObj(results.toString());
        if (object == null) {
            return;
        }
        // the documents went in: the message closes this screen
        activity.showResDescMsg(object, "resDesc", "000".equalsIgnoreCase(object.optString("resCode")));
    }

    @Override
    public void onError(String message, int requestId) {
        // An error only shows the message as a toast, and the screen stays open.
        activity.showToast(activity, message);
    }
}
