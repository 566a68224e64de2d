/*
 * Lists the documents an application needs and sends the uploaded file ids to the server.
 * onCreateView clears the static GOTServicesApplication.uploadKeyLabels map, fills it with one
 * UploadFile per entry of the msg2 JSON array keyed by docName, and hands the layout to
 * populateUploadLayout. Pressing continue calls submitUpload, which builds a JSON body from the
 * application number (msg1), the service name (msg3), the stored mobile number and the file id
 * each map entry holds at that moment, then posts it through HTTPPostTask. The response returns to
 * the activity under request code 2012.
 */
package com.galbevel.gotservices.dialogfragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.facebook.FacebookSdk;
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
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDocumentDialog extends Parent {

    /**
     * Also serves as the click listener for the upload row and as the HTTP task's context and
     * callback target.
     */
    private TAppFolio activity = null;
    private Button continueButton;
    private LinearLayout proofsLayout;
    private String applicationNo;
    private String docsJson;
    private String serviceName;

    /**
     * Assigned in onCreateView from FacebookSdk's application context. That cast throws if the
     * application object is not a GOTServicesApplication.
     */
    GOTServicesApplication appInstance;


    /**
     * Builds a signed request whose headers add Service "MESEVA", Action "297" and the device's
     * local IP address to the common headers.
     */
    private void submitUpload(String applicationNo) {

        String url;
        // The request goes to the "domain" property; the response arrives through activity under
        // request code 2012.
        url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, activity);
        task.setSignatureEnable(true);
        Item hHeaders = APIConstants.getReqHeaders(activity);
        hHeaders.setAttribute("Service", "MESEVA");
        hHeaders.setAttribute("Action", "297");
        hHeaders.setAttribute("X-FORWARDIP",Utils.getLocalIpAddress());
        task.setHeaders(hHeaders);

        TraceUtils.logE("ContentValues", "Request Headers: " + hHeaders);
        task.setContentType("application/json");
        String body = null;

        JSONObject jsonObject = new JSONObject();

        try {
            // The tid is the current time in milliseconds as a decimal string, so it differs
            // between requests made at different times.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", APIDao.getInstance(activity).getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("applicationNo", applicationNo);
            jsonObject.put("service", serviceName);
            // Adds one property per document, named by its docName. For example, an entry
            // "IdProof" whose file id is "f9" adds "IdProof":"f9". Entries with a null value are
            // left out.
            for (String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadFile != null) {
                    jsonObject.put(key, uploadFile.getFileId());
                }
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        body = jsonObject.toString();
        // Shows the please_wait text while the request runs. Request code 2012 lets the activity
        // tell this response apart from others.
        task.userRequest(activity.getString(R.string.please_wait), 2012, url, body);

    }

    private void onContinueClicked(View view) {

        submitUpload(applicationNo);

    }

    /**
     * msg1 is the application number, msg2 the JSON document list and msg3 the service name.
     */
    public static UploadDocumentDialog newInstance(String message1, String message2, String message3) {
        UploadDocumentDialog uploadDocumentDialog = new UploadDocumentDialog();
        Bundle args = new Bundle();
        args.putString("msg1", message1);
        args.putString("msg2", message2);
        args.putString("msg3", message3);
        uploadDocumentDialog.setArguments(args);
        return uploadDocumentDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Context context = getContext();
        // appInstance is reassigned in onCreateView whatever happens here.
        if (context != null && context instanceof GOTServicesApplication) {
            appInstance = (GOTServicesApplication) context.getApplicationContext();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outstate) {

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        activity = (TAppFolio) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        appInstance = (GOTServicesApplication) FacebookSdk.getApplicationContext();
        String[] lang_locale_date = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, lang_locale_date[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.fragment_upload_document_dialog, container, false);
        LinearLayout proofsLayout = (LinearLayout) view.findViewById(R.id.proofsLayout);
        continueButton = (Button) view.findViewById(R.id.uploadDocContinueButton);
        // Only one click listener is kept per view, so the lambda set at the end of this method
        // replaces this one.
        continueButton.setOnClickListener(activity);
        this.proofsLayout = (LinearLayout) view.findViewById(R.id.llProofsLayoutInner);
        RelativeLayout uploadDocumentsLayout = (RelativeLayout) view.findViewById(R.id.uploadProofsTxtRL);
        uploadDocumentsLayout.setOnClickListener(activity);
        // Cleared before refilling so documents from an earlier upload do not end up in this
        // request.
        GOTServicesApplication.uploadKeyLabels.clear();
        appInstance.setreUpload("ReUpload");
        if (getArguments() != null) {
            if (!TextUtils.isEmpty(getArguments().getString("msg1"))) {
                applicationNo = getArguments().getString("msg1");
            }
            if (!TextUtils.isEmpty(getArguments().getString("msg2"))) {
                docsJson = getArguments().getString("msg2");
                try {
                    JSONArray jArray = new JSONArray(docsJson);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        String docId = jObject.getString("docId");
                        String docName = jObject.getString("docName");

                        String mandatory = jObject.getString("mandatory");
                        // A mandatory value of "M", in any case, uses the three-argument
                        // constructor, and every other value uses the form with a leading true.
                        // For example, {"docId":"1","docName":"X","mandatory":"O"} stores
                        // UploadFile(true,"X","X","X"). A repeated docName replaces the earlier
                        // entry.
                        if (mandatory.equalsIgnoreCase("M")) {
                            GOTServicesApplication.uploadKeyLabels.put(docName, new UploadFile(docName, docName, docName));
                        } else {
                            GOTServicesApplication.uploadKeyLabels.put(docName, new UploadFile(true, docName, docName, docName));
                        }

                    }
                } catch (JSONException e) {
                    // Entries parsed before the bad one stay in the map, and the layout below is
                    // still populated from them.
                    e.printStackTrace();
                }
                // This passes the outer proofsLayout local, which shadows the field pointing at
                // the inner llProofsLayoutInner container.
                populateUploadLayout(proofsLayout);
            }
            if (!TextUtils.isEmpty(getArguments().getString("msg3"))) {
                serviceName = getArguments().getString("msg3");
            }
        }

        // Replaces the activity listener set above, so continue runs submitUpload.
        continueButton.setOnClickListener(v -> onContinueClicked(v));
        return view;
    }
}
