/*
 * Runs an FIR lookup form where the user picks a police station and enters an FIR number. When the
 * view is created, the station spinner is filled with a resource placeholder list and a
 * station-list request (code 101) is sent; onFinish then replaces the spinner items with a prompt
 * followed by the returned station names, and keeps the JSON array in policeStations. Tapping the
 * check button validates the form and posts a status request (code 100) whose station id is read
 * from policeStations at the spinner position minus one. A transparent overlay on the spinner
 * opens a search screen, and the chosen row comes back through selectedPosition.
 */
package com.galbevel.gotservices.fragment.policedepartment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.facesdk.Dialogs;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FIRPrint extends Parent implements AdapterView.OnItemSelectedListener, SpinnerCallback {
    private View rootView;
    private TAppFolio appFolio;
    private APIDao apiDao;
    private EditText firNoEditText;
    private TextInputLayout inputLayout;
    private OnFragmentInteractionListener fragmentListener;
    /**
     * Holds the station objects from the code 101 response, in the same order as the spinner rows
     * but shifted by one, because the prompt occupies row 0; it stays null until a successful
     * station response arrives.
     */
    private JSONArray policeStations;
    private Spinner policeStationSpinner;
    /**
     * Set to this fragment and handed to launchSearch, so a choice made on the search screen is
     * applied through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    /**
     * Sends a signed JSON POST with Action 9 under request code 100, so the reply is handled by
     * the first branch of onFinish; it expects validateInput to have passed.
     */
    private void requestFirStatus() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "POLICESTATIONS");
        headers.setAttribute("Action", "9");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);

        httpPostTask.setContentType("application/json");

        JSONObject obj = new JSONObject();

        try {
            // The transaction id is the current epoch time in milliseconds, as a string.
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("email", apiDao.getString("email", ""));
            obj.put("channel", "ANDROID");
            obj.put("firno", firNoEditText.getText().toString().trim());
            // Spinner row minus one gives the policeStations index, e.g. row 3 maps to element 2;
            // if the index has no element, the JSONException is logged and the request still goes
            // out without psid.
            obj.put("psid", Utils.getString((JSONObject) policeStations.get(policeStationSpinner.getSelectedItemPosition() - 1), "id"));

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String params = obj.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.userRequest(appFolio.getString(R.string.fetching_detilas), 100, url, params);
    }

    /**
     * Uses Action 8 and request code 101 with the progress indicator disabled, so the station list
     * loads in the background while the form is already usable.
     */
    private void requestPoliceStations() {
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "POLICESTATIONS");
        headers.setAttribute("Action", "8");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);

        httpPostTask.setContentType("application/json");

        JSONObject obj = new JSONObject();

        try {
            obj.put("tid", "" + System.currentTimeMillis());
            obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            obj.put("channel", "ANDROID");

        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String params = obj.toString();
        httpPostTask.setConsiderMessage(true);
        httpPostTask.disableProgress();
        httpPostTask.userRequest(appFolio.getString(R.string.fetching_detilas), 101, url, params);
    }

    /**
     * The station is checked first, so a tap reports at most one problem; a position of 0 or below
     * covers both the prompt row and no selection.
     */
    private boolean validateInput() {
        if (policeStationSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.select_police_stattion));
            return false;
        }
        if (TextUtils.isEmpty(firNoEditText.getText().toString().trim())) {
            // The hint of the surrounding input layout is reused as the field's error text.
            firNoEditText.setError(inputLayout.getHint());
            firNoEditText.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Clears the inputs only after a successful lookup, so a failed lookup keeps them for a retry;
     * selection 0 puts the spinner back on the prompt.
     */
    private void resetForm(boolean success, AlertDialog dialog) {
        if (success) {
            firNoEditText.setText("");
            policeStationSpinner.setSelection(0);
        }
    }

    private void showResultDialog(String msg, boolean success) {
        // The lambda captures success, so the dialog's callback knows whether to reset the form.
        Dialogs.showSuccessDialog(appFolio, msg, dialog -> resetForm(success, dialog), -1L);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the screen title and section to the host activity; onHiddenChanged repeats this so
        // the heading comes back when the fragment is shown again.
        fragmentListener.onFragmentInteraction(appFolio.getString(R.string.fir_print), appFolio.getString(R.string.police), false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, appFolio.getString(R.string.fir_print));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener,
        // or these casts throw; onCreateView relies on appFolio being set here first.
        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            // The && short-circuits, so validation and the request run only for the check button.
            if (v.getId() == R.id.btnCheckSttaus && validateInput()) {
                requestFirStatus();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved locale is applied before inflating, so the layout's strings resolve in the
        // chosen language.
        String language = appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()];
        Utils.setLocale(appFolio, language);
        rootView = inflater.inflate(R.layout.layout_fir_print, container, false);
        apiDao = APIDao.getInstance(appFolio);
        setHasOptionsMenu(true);

        // Register callback
        spinnerCallback = this;

        // Get views from XML by findViewById()
        firNoEditText = rootView.findViewById(R.id.firNoEdt);
        inputLayout = rootView.findViewById(R.id.tilOption);
        Button btnCheckStatus = rootView.findViewById(R.id.btnCheckSttaus);
        btnCheckStatus.setOnClickListener(this);

        // Police station chooser; the overlay view opens a search over the spinner's items
        policeStationSpinner = rootView.findViewById(R.id.policeSpinner);
        policeStationSpinner.setTag("policeSpinner");
        policeStationSpinner.setOnItemSelectedListener(this);
        View transPolice = rootView.findViewById(R.id.policeSpinnerTrans);
        // The overlay's tag carries the spinner's view id; onClickListener reads it back to find
        // which spinner to search.
        transPolice.setTag(policeStationSpinner.getId());
        transPolice.setOnClickListener(onClickListener);
        // This resource list stays in the spinner until a successful code 101 response replaces
        // it.
        ArrayList<String> policeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.array_select_police_sttaion)));
        Utils.setSpinnerValues(appFolio, policeStationSpinner, policeList);
        requestPoliceStations();

        // Arguments are optional; the service id defaults to 0 when it is missing.
        if (getArguments() != null) {
            int serviceID = getArguments().getInt("serviceID", 0);
            String serviceTitle = getArguments().getString("serviceTitle");
            appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceID, serviceTitle, true);
        }

        return rootView;
    }

    @Override
    public void onError(String errMsg, int reqType) {
        appFolio.showToast(appFolio, errMsg);
    }

    @Override
    public void onFinish(Object response, int requestType) {
        switch (requestType) {
            case 100:
                try {
                    if (null != response) {
                        JSONObject obj = new JSONObject(response.toString());
                        // A resCode of "000", compared ignoring case, counts as success, and the
                        // message uses the FIR number still in the field; any other code shows
                        // resDesc. A null response shows nothing.
                        if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
                            showResultDialog(appFolio.getString(R.string.fir_status, firNoEditText.getText().toString().trim()), true);
                        } else {
                            showResultDialog(obj.optString("resDesc"), false);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;

            case 101:
                try {
                    if (null != response) {
                        JSONObject obj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(obj.optString("resCode"))) {
                            // The prompt is inserted at index 0 ahead of the names, which creates
                            // the offset of one that requestFirStatus undoes; if resCode is not
                            // "000", the placeholder list and policeStations stay as they were.
                            policeStations = Utils.getJsonArray(obj.optString("policeStations"));
                            List<String> ids = Utils.getStringListFromJson(policeStations, "name");
                            ids.add(0, appFolio.getString(R.string.select_police_stattion));
                            Utils.setSpinnerValues(appFolio, policeStationSpinner, ids);
                        }
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(appFolio.getString(R.string.fir_print), appFolio.getString(R.string.police), false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void selectedPosition(Integer position, Spinner view) {
        // Applies the row picked on the search screen as a direct spinner index.
        if (view != null) {
            view.setSelection(position);
        }
    }

    /**
     * Uses the spinner's row 0 (the prompt) as the search title and passes every adapter item,
     * prompt included, to the search as a JSON array.
     */
    public View.OnClickListener onClickListener = v -> {
        try {
            int id = ((int) v.getTag());
            Spinner spinner = rootView.findViewById(id);
            if (spinner != null) {
                Object object = spinner.getItemAtPosition(0);
                if (object != null) {
                    CustomSpinnerAdapter adapter = (CustomSpinnerAdapter) spinner.getAdapter();
                    appFolio.launchSearch(object.toString(), Utils.getJsonArrayFromStringArrayList(adapter.getItems()),
                            spinnerCallback, spinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    };
}
