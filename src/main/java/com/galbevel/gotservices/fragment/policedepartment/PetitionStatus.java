/*
 * Runs a one-field form that looks up a petition's status by its id. The check button runs
 * validateInput, then requestPetitionStatus, which posts signed JSON with Action 7 under request
 * code 1003. onFinish shows a dialog that combines the entered id with the petitionStatus from the
 * response. The resCode decides whether the dialog's callback clears the field. The host
 * activity's title is set when the fragment is created and again each time it becomes visible.
 */
package com.galbevel.gotservices.fragment.policedepartment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.facesdk.Dialogs;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PetitionStatus extends Parent {
    private TAppFolio appFolio;
    private APIDao apiDao;
    private EditText petitionIdEditText;
    private TextInputLayout inputLayout;
    private OnFragmentInteractionListener fragmentListener;

    /**
     * The whole build-and-send sequence is wrapped in a try, so a failure while building headers
     * or sending is logged here and not passed back to onClick.
     */
    private void requestPetitionStatus() {
        try {
            String url = Utils.getPropertyValue(appFolio, "domain");
            HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
            httpPostTask.setSignatureEnable(true);
            Item headers = APIConstants.getReqHeaders(appFolio);
            headers.setAttribute("Service", "POLICESTATIONS");
            headers.setAttribute("Action", "7");
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpPostTask.setHeaders(headers);

            httpPostTask.setContentType("application/json");

            JSONObject obj = new JSONObject();

            try {
                obj.put("tid", "" + System.currentTimeMillis());
                obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                obj.put("channel", "ANDROID");
                // The id is trimmed the same way as in validateInput, so the value that passed
                // validation is the value that gets sent.
                obj.put("petitionid", petitionIdEditText.getText().toString().trim());

            } catch (JSONException jex) {
                TraceUtils.logException(jex);
            }

            String params = obj.toString();
            httpPostTask.setConsiderMessage(true);
            // Request code 1003 is the only code onFinish handles; a reply under any other code is
            // ignored.
            httpPostTask.userRequest(appFolio.getString(R.string.fetching_detilas), 1003, url, params);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private boolean validateInput() {
        if (TextUtils.isEmpty(petitionIdEditText.getText().toString().trim())) {
            petitionIdEditText.setError(inputLayout.getHint());
            petitionIdEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Only a successful result clears the id, so after a failure the user can correct it and check
     * again.
     */
    private void resetForm(boolean success, AlertDialog dialog) {
        if (success) {
            petitionIdEditText.setText("");
        }
    }

    /**
     * The lambda captures success, so the reset decision is made when the dialog's callback runs.
     */
    private void showResultDialog(String msg, boolean success) {
        Dialogs.showSuccessDialog(appFolio, msg, dialog -> resetForm(success, dialog), -1L);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(appFolio.getString(R.string.petition_status), appFolio.getString(R.string.police), false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, appFolio.getString(R.string.petition_status));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener,
        // or these casts throw; later callbacks use both fields.
        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            // The && short-circuits, so only the check button triggers validation and the request.
            if (v.getId() == R.id.btnCheckSttaus && validateInput()) {
                requestPetitionStatus();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The stored locale index selects the language, and it is applied before inflation so the
        // layout text matches it.
        String language = appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()];
        Utils.setLocale(appFolio, language);
        View rootView = inflater.inflate(R.layout.layout_petition_status_check, container, false);
        apiDao = APIDao.getInstance(appFolio);
        setHasOptionsMenu(true);

        // Get views from XML by findViewById()
        petitionIdEditText = rootView.findViewById(R.id.optionEdt);
        inputLayout = rootView.findViewById(R.id.tilOption);
        Button btnCheckStatus = rootView.findViewById(R.id.btnCheckSttaus);
        btnCheckStatus.setOnClickListener(this);

        // Arguments are optional; when present they add the prerequisites and description section
        // for the given service, with the id defaulting to 0.
        if (getArguments() != null) {
            int serviceID = getArguments().getInt("serviceID", 0);
            String serviceTitle = getArguments().getString("serviceTitle");
            appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceID, serviceTitle, true);
        }

        return rootView;
    }

    @Override
    public void onError(String errMsg, int reqType) {
        // Transport or server errors show only a toast, and the form is left unchanged.
        appFolio.showToast(appFolio, errMsg);
    }

    @Override
    public void onFinish(Object response, int requestType) {
        switch (requestType) {
            case 1003:
                try {
                    if (null != response) {
                        TraceUtils.logE("Ref Response", response.toString());
                        JSONObject obj = new JSONObject(response.toString());
                        // The dialog appears whatever the resCode is, and petitionStatus becomes
                        // an empty string if the key is absent; a resCode of "000", compared
                        // ignoring case, only decides whether the field is cleared afterwards.
                        showResultDialog(appFolio.getString(R.string.petition_status_res,
                                petitionIdEditText.getText().toString().trim(),
                                obj.optString("petitionStatus")),
                                "000".equalsIgnoreCase(obj.optString("resCode")));
                    }
                } catch (Exception jex) {
                    TraceUtils.logException(jex);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The heading is restored only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            fragmentListener.onFragmentInteraction(appFolio.getString(R.string.petition_status), appFolio.getString(R.string.police), false);
        }
    }
}
