/*
 * Lets the user pick a temple from a server-supplied list, then fetches that temple's
 * configuration and opens the online seva booking screen for it. onCreateView inflates the view
 * once, reads the serviceID and serviceTitle arguments, and posts the temples-list request;
 * onFinish handles its reply as code 101 and fills the spinner behind a prompt row at position 0.
 * Tapping the name field opens a search, and the choice comes back through selectedPosition, which
 * selects the spinner row and copies the temple description into the field. The continue button
 * validates the field and posts the config request; onFinish handles its reply as code 901,
 * matches the selected temple's id, launches booking and stores donation settings. Because of the
 * prompt row, spinner position i always maps to templesArray index i-1.
 */
package com.galbevel.gotservices.fragment.endowment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeeSevaEndowmentOnlineSeva extends Parent implements SpinnerCallback {

    private static final String logTag = MeeSevaEndowmentOnlineSeva.class.getName();
    private OnFragmentInteractionListener fragmentListener;
    private TAppFolio appActivity;
    private Spinner templeNameSpinner;
    private EditText templeNameEditText;
    private SpinnerCallback spinnerCallback;
    private APIDao apiDao;
    private View rootView;
    /**
     * Holds the "temples" array from the list response. Spinner position i corresponds to index
     * i-1 here.
     */
    private JSONArray templesArray;
    private String serviceTitle;
    /**
     * Comes from the "serviceID" argument and stays 0 if there are no arguments. It is the
     * fallback booking id when a temple type maps to no service.
     */
    private int serviceId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(serviceTitle, "", false);
        AppAnalytic.getInstance(appActivity).analyticScreen(appActivity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appActivity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            appActivity.hideOnlySoftKeyboard();
            // Any exception thrown while handling a click is swallowed.
            switch (view.getId()){
                case R.id.templeDetailsContinueButton:
                    // The config request goes out only when the name field is non-empty after
                    // trimming.
                    if (validateTempleName()) {
                        requestTempleConfig(this);
                    }
                    break;

                case R.id.templeNameET:
                    // Position 0 holds the prompt string and is passed to launchSearch. Before the
                    // list has loaded, the spinner has no adapter, getItemAtPosition returns null,
                    // and nothing happens.
                    Object templeItem = templeNameSpinner.getItemAtPosition(0);
                    if (templeItem != null) {
                        appActivity.launchSearch(templeItem.toString(), templesArray, spinnerCallback, templeNameSpinner,
                                "templedescription");
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String lang[] = this.appActivity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appActivity, lang[APIDao.getInstance(appActivity).getLocaleIndex()]);
        spinnerCallback = this;
        // If the view tree already exists, it is returned as it is: nothing is re-inflated and the
        // list is not requested again, so the chosen temple and field text survive. The callback
        // is set above so it stays current either way.
        if (null != rootView) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_endowment_online_seva, container, false);
        apiDao = APIDao.getInstance(appActivity);

        templeNameEditText = rootView.findViewById(R.id.templeNameET);
        templeNameEditText.setOnClickListener(this);
        templeNameSpinner = rootView.findViewById(R.id.templeNameSpinner);
        Button backButton = rootView.findViewById(R.id.templeDetailsContinueButton);
        backButton.setOnClickListener(this);


        // Without arguments, serviceId stays 0 and serviceTitle stays null, and both are passed on
        // as such.
        if(getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
        }
        appActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, false);
        requestTemplesList();
        return rootView;
    }

    @Override
    public void onError(String errDescription, int requestCode) {
        try {
            // A failed temple-list request is shown through showResDescMsg; a failure of any other
            // request becomes a toast.
            if (requestCode == 101) {
                appActivity.showResDescMsg(errDescription, true);
            } else {
                appActivity.showToast(appActivity, errDescription);

            }
        } catch (Exception e) {
        }
    }



    @Override
    public void onFinish(Object object, int requestCode) {
        JSONObject jsonObject;
        try {
            // 101: temples list, 901: temple config
            if(requestCode == 101){
                if(object != null) {
                    TraceUtils.logE(logTag, "Pooja temples list: " + object.toString());
                    jsonObject = new JSONObject(object.toString());
                    // "000" marks success. Any other code removes an existing message dialog, then
                    // shows a new one with the response's resDesc.
                    if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                        templesArray = jsonObject.optJSONArray("temples");
                        List<String> templeArrayValues = Utils.getStringListFromJson(templesArray, "templedescription");
                        // Inserting the prompt at index 0 shifts every temple down by one:
                        // templesArray[0] appears at spinner position 1.
                        templeArrayValues.add(0, appActivity.getString(R.string.select_temple_name));
                        Utils.setSpinnerValues(appActivity, templeNameSpinner, templeArrayValues);
                    } else {
                        appActivity.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(appActivity.getString(R.string.message), "", appActivity.getResDescMsg(jsonObject, "resDesc"));
                        messageDialog.show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } else if (requestCode == 901) {
                if(object != null) {
                    jsonObject = new JSONObject(object.toString());
                    if("000".equalsIgnoreCase(jsonObject.optString("resCode"))){
                        // Both lists arrive as string values and are parsed into arrays by
                        // Utils.getJsonArray.
                        JSONArray templeConfigArray = Utils.getJsonArray(jsonObject.optString("lst"));
                        JSONArray polArray = Utils.getJsonArray(jsonObject.optString("lstDonationServices"));
                        if (templeConfigArray != null && templeConfigArray.length() > 0) {
                            int serviceID = 0;
                            // The whole config list is stored under "templeConfig" before any
                            // matching is done.
                            apiDao.storeString("templeConfig", templeConfigArray.toString());
                            JSONObject config, selectedTemple;
                            for (int k = 0; k < templeConfigArray.length(); k++) {
                                config = (JSONObject) templeConfigArray.get(k);
                                // The selected temple is the spinner position minus one; position
                                // 1 gives templesArray[0].
                                selectedTemple = (JSONObject) templesArray.get(templeNameSpinner.getSelectedItemPosition() - 1);
                                // The first config whose temple_id equals the selected templeid
                                // launches booking, and the loop stops. With no match, nothing is
                                // launched, but the donation settings below are still stored.
                                if(Utils.getString(selectedTemple, "templeid").equalsIgnoreCase(config.optString("temple_id"))){
                                    // A serviceID of 0 means the temple type maps to no service.
                                    // In that case templeName stays empty and falls back to the
                                    // config's own name field.
                                    serviceID = appActivity.getServiceIdByTempleType(config.optString("temple_type"));
                                    String templeName = "";
                                    if(serviceID != 0){
                                        templeName = ServicesDao.getInstance(appActivity).getMeesevaServiceWithId(serviceID).getName();
                                    }
                                    // Example: with locale "en" and serviceID 0, the name comes
                                    // from name_eng and booking receives the argument serviceId.
                                    // With a non-zero serviceID, both the name and the id come
                                    // from that service.
                                    if(APIDao.getInstance(appActivity).getLocaleCode().equalsIgnoreCase("en")){
                                        templeName = templeName.equals("") ? config.optString("name_eng") : templeName;
                                        appActivity.launchEndowmentOnlineSevaBookingFragment("ONLINE_POOJA", templeName,
                                                appActivity.getString(R.string.online_seva_bookings), (serviceID == 0) ? serviceId : serviceID , 0 , config);
                                    } else {
                                        templeName = templeName.equals("") ? config.optString("name_te") : templeName;
                                        appActivity.launchEndowmentOnlineSevaBookingFragment("ONLINE_POOJA", templeName,
                                                appActivity.getString(R.string.online_seva_bookings), (serviceID == 0) ? serviceId : serviceID , 0 , config);
                                    }
                                    break;
                                }
                            }
                        }
                        // Donation services are stored only when the list is present and
                        // non-empty.
                        if (polArray != null && polArray.length() > 0) {
                            apiDao.storeString("donationConfig", polArray.toString());
                        }
                        // Each limit is stored only when its string is non-empty. optLong yields 0
                        // when the value is not numeric.
                        if(!TextUtils.isEmpty(jsonObject.optString("donation_min_amount"))){
                            apiDao.storeLong("donation_min_amount", jsonObject.optLong("donation_min_amount"));
                        }
                        if(!TextUtils.isEmpty(jsonObject.optString("donation_max_amount"))){
                            apiDao.storeLong("donation_max_amount", jsonObject.optLong("donation_max_amount"));
                        }

                    }
                }
            }

        } catch (Exception e) {
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(serviceTitle, "", false);
        }
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        // The position arrives as a spinner index that includes the prompt row. Position 0 makes
        // templesArray.get(-1) throw; the exception is swallowed, and the field is left unchanged
        // while the spinner still moves.
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
            try {
                if (spinner.getId() == R.id.templeNameSpinner) {
                    templeNameEditText.setText(Utils.getString((JSONObject) templesArray.get(position - 1), "templedescription"));
                }

            } catch (Exception ex) {
            }
        }
    }

    /**
     * Posts a signed JSON request to the "domain" property URL, with headers Service MESEVA,
     * Action 195 and the local IP. The body holds tid, the stored mobile number and the channel.
     * The reply reaches onFinish or onError under code 101.
     */
    private void requestTemplesList(){
        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "195");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject request = new JSONObject();
        try {
            request.put("tid", "" + System.currentTimeMillis());
            request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("channel", "ANDROID");
        } catch (JSONException ignored) {
        }

        String reqString = request.toString();

        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 101, url, reqString);
    }

    /**
     * When the trimmed field is empty, shows a toast built from the p_s string and the field's
     * hint, and returns false.
     */
    private Boolean validateTempleName(){
        if(TextUtils.isEmpty(templeNameEditText.getText().toString().trim())){
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s, templeNameEditText.getHint()));
            return false;
        }
        return true;
    }

    /**
     * Only the temple name field counts towards unsaved input.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(templeNameEditText);
        return (getCurrentText(views));
    }

    /**
     * True when the name field has text or the inherited isDirty flag is set. Exceptions are
     * swallowed and count as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            if (!"".equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    @Override
    public boolean back() {
        // Asks for go-back confirmation only when isDirty is true; otherwise returns false.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Same request shape as requestTemplesList, but with headers Service TEMPLES and Action 1. The
     * reply goes to the given parent (this fragment, when called from onClick) under code 901.
     */
    private void requestTempleConfig(Parent parent) {
        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, parent);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "TEMPLES");
        headers.setAttribute("Action", "1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: "+headers);
        httpPostTask.setContentType("application/json");
        JSONObject request = new JSONObject();
        try {
            request.put("tid", "" + System.currentTimeMillis());
            request.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            request.put("channel", "ANDROID");
        } catch (JSONException ignored) {
        }

        String reqString = request.toString();

        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), 901, url, reqString);
    }
}
