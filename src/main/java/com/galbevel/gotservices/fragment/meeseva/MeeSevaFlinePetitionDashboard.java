/*
 * Shows a dashboard of petition counts for a chosen district, mandal and date range. When the view
 * is first inflated, it asks the host activity for the district list. The district and mandal
 * lists come back through onFinish under tags 502 and 504 and fill spinners whose position 0 is a
 * placeholder, so a list index always equals the spinner position minus one. Picking a district
 * through the search callback clears the mandal state and requests that district's mandals. Once
 * both dates and both spinners are set, validateInputs gates submitDashboardRequest, whose reply
 * under tag 100 is drawn as label and value rows in the results card.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is the click listener for the four inputs and the search button, the receiver of
 * HTTP results through onFinish and onError, and the SpinnerCallback that the search dialog
 * reports a pick to through selectedPosition.
 */
public class MeeSevaFlinePetitionDashboard extends Parent implements
        AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Inflated once and cached; onCreateView hands back the same view on later calls, so typed
     * dates, loaded lists and results survive view re-creation.
     */
    private View rootView;

    private TAppFolio activity;
    private int serviceId;
    private String logTag = MeeSevaFlinePetitionDashboard.class.getName(), deptTitle, serviceTitle;
    public static final String SERVICE_NAME = "meseva";
    private OnFragmentInteractionListener fragmentListener;
    private EditText fromDateInput, toDateInput, districtInput, mandalInput;
    private Spinner districtSpinner, mandalSpinner;
    private Button searchButton;
    /**
     * Raw district and mandal arrays from the server. Element i belongs to spinner position i + 1,
     * because onFinish puts a placeholder at position 0. mandals is set back to null whenever a
     * new district is picked.
     */
    private JSONArray districts, mandals;
    /**
     * Set to this fragment in onCreateView and passed to the search dialog, so a pick made there
     * comes back through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Id of the date field that opened the picker. onDateSet fills the from-date only when this
     * matches; any other value, including the starting 0, fills the to-date.
     */
    private int selectedDateFieldId = 0;
    private CardView resultsCard;
    private LinearLayout resultsLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //Click On Listener
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The clicked view's tag must hold an Integer spinner id; a missing or non-Integer
                // tag throws, and the exception is only logged.
                int spinnerId = (int) v.getTag();
                Spinner s = rootView.findViewById(spinnerId);
                if (s != null) {
                    Object title = s.getItemAtPosition(0);
                    if (title != null) {
                        activity.launchSearch(title.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) s.getAdapter()).getItems()), spinnerCallback, s);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    @Override
    public void onFinish(Object data, int tag) {
        JSONObject jObj;
        List<String> districtList;
        List<String> mandalList;
        switch (tag) {
            case 502:
                try {
                    if (data == null)
                        return;
                    TraceUtils.logE(logTag, "District list: " + data.toString());
                    jObj = new JSONObject(data.toString());
                    if ("000".equalsIgnoreCase(jObj.optString("resCode"))) {
                        districts = jObj.optJSONArray("districtdetails");
                        districtList = Utils.getStringListFromJson(districts, "name");
                        // The hint goes in at position 0, which is why spinner position p maps to
                        // districts index p - 1 and position 0 means no district chosen.
                        districtList.add(0, activity.getString(R.string.district_star));
                        Utils.setSpinnerValues(activity, districtSpinner, districtList);
                    } else {
                        activity.showResDescMsg(jObj, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            case 504:
                try {
                    if (data == null)
                        return;
                    TraceUtils.logE(logTag, "Mandal list: " + data.toString());
                    jObj = new JSONObject(data.toString());
                    if ("000".equalsIgnoreCase(jObj.optString("resCode"))) {
                        mandals = jObj.optJSONArray("mandals");
                        mandalList = Utils.getStringListFromJson(mandals, "name");
                        // Same placeholder rule as the districts: mandal position p is mandals
                        // index p - 1.
                        mandalList.add(0, activity.getString(R.string.select_mandal));
                        Utils.setSpinnerValues(activity, mandalSpinner, mandalList);
                    } else {
                        activity.showResDescMsg(jObj, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            case 100:
                try {
                    if (data == null)
                        return;

                    TraceUtils.logE(logTag, "Dashboard Details: " + data.toString());
                    jObj = new JSONObject(data.toString());
                    if ("000".equalsIgnoreCase(jObj.optString("resCode"))) {
                        // The search button stays hidden until a district change, or a date pick
                        // that fails validation, brings it back.
                        searchButton.setVisibility(View.GONE);
                        resultsCard.setVisibility(View.VISIBLE);
                        // Clears rows left by an earlier search before rendering. If the reply has
                        // no flinesubdivdbdet array, the results layout stays hidden and empty.
                        setResultsVisibility(View.GONE);
                        renderDashboardDetails(jObj.optJSONArray("flinesubdivdbdet"));
                    } else {
                        activity.showResDescMsg(jObj, "resDesc");
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(String message, int tag) {
        try {
            activity.showToast(activity, message);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void submitDashboardRequest() {
        // Posts a signed JSON request to the configured domain. The headers name the service and
        // action, and the reply comes back to onFinish under tag 100.
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item reqHeaders = APIConstants.getReqHeaders(activity);
        reqHeaders.setAttribute("Service", SERVICE_NAME);
        reqHeaders.setAttribute("Action", "186");
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(reqHeaders);
        TraceUtils.logE("TAppFolio", "Request Headers: " + reqHeaders);

        task.setContentType("application/json");

        JSONObject dataObj = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds, as a string.
            dataObj.put("tid", System.currentTimeMillis() + "");

            String mobileNo = apiDao.getString("userMobileNumber", "");
            dataObj.put("mobileNo", mobileNo);
            dataObj.put("channel", "ANDROID");

            // Spinner position p picks districts index p - 1; validateInputs has already made sure
            // p is at least 1.
            String districtId = Utils.getString((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1), "id");
            dataObj.put("district", districtId);

            // Same offset as the district lookup: mandal position p is mandals index p - 1.
            // validateInputs has already rejected a null mandals list, which happens while the 504
            // response for a newly chosen district has not arrived yet.
            String mandalId = Utils.getString((JSONObject) mandals.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
            dataObj.put("mandal", mandalId);

            // Both dates are sent exactly as shown, in the dd/MM/yyyy form that onDateSet writes.
            dataObj.put("fromdate", fromDateInput.getText().toString().trim());
            dataObj.put("todate", toDateInput.getText().toString().trim());

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String data = dataObj.toString();
        task.userRequest(activity.getString(R.string.please_wait),
                100, url, data);
    }

    /**
     * Runs the checks in order, and the first failure shows its toast and returns false. Both
     * dates are parsed with the same pattern onDateSet writes. A from-date later than the to-date
     * is rejected, for example 05/03 against 04/03. Equal dates pass, because after is strict.
     */
    private boolean validateInputs() {
        if (TextUtils.isEmpty(fromDateInput.getText().toString().trim())) {
            activity.showToast(activity, activity.getString(R.string.p_s_from_date));
        } else if (TextUtils.isEmpty(toDateInput.getText().toString().trim())) {
            activity.showToast(activity, activity.getString(R.string.p_s_to_date));
        } else {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                Date fromDate = sdf.parse(fromDateInput.getText().toString());
                Date toDate = sdf.parse(toDateInput.getText().toString());

                Calendar from = Calendar.getInstance();
                Calendar to = Calendar.getInstance();
                from.setTime(fromDate);
                to.setTime(toDate);

                if (from.after(to)) {
                    activity.showToast(activity, activity.getString(R.string.from_date_diffe));
                    return false;
                }
            } catch (ParseException e) {
                TraceUtils.logException(e);
            }
            if (districtSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.p_s_district));
            } else if (mandals == null || mandalSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Merges the key and value pairs of every object into two insertion-ordered maps keyed by the
     * raw key. A key repeated in a later object keeps its first row position but takes the later
     * value. One item_key_value row is then inflated per key.
     */
    private void renderDashboardDetails(JSONArray jArr) {
        if (jArr == null) return;
        try {
            setResultsVisibility(View.VISIBLE);
            LinkedHashMap<String, String> displayParams = new LinkedHashMap<>();
            LinkedHashMap<String, String> dashboardResultValues = new LinkedHashMap<>();
            JSONObject jObj;
            String key;
            String value;
            for (int i = 0; i < jArr.length(); i++) {
                jObj = jArr.getJSONObject(i);
                Iterator<?> iterator = jObj.keys();
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    value = jObj.getString(key);
                    // For example, "approvedapplications" loses "applications", becomes "approved"
                    // and shows R.string.approved. A key that matches none of the words is shown
                    // with only "applications" removed. The checks run in order, so a key holding
                    // both "total" and "pending" gets the total label.
                    String keyText = key.replace("applications", "");
                    if (keyText.toLowerCase().contains("total")) {
                        keyText = activity.getString(R.string.total_applications);
                    } else if (keyText.toLowerCase().contains("approved")) {
                        keyText = activity.getString(R.string.approved);
                    } else if (keyText.toLowerCase().contains("pending")) {
                        keyText = activity.getString(R.string.pending);
                    } else if (keyText.toLowerCase().contains("rejected")) {
                        keyText = activity.getString(R.string.rejected);
                    }
                    displayParams.put(key, keyText);
                    dashboardResultValues.put(key, value);
                }
            }

            LayoutInflater linf = LayoutInflater.from(activity);
            View view;
            TextView label;
            TextView labelValue;
            String text;
            for (Map.Entry<String, String> keyValuePair : displayParams.entrySet()) {
                key = keyValuePair.getKey();
                view = linf.inflate(R.layout.item_key_value, null, false);
                label = view.findViewById(R.id.label);
                labelValue = view.findViewById(R.id.labelvalue);
                text = displayParams.get(key);
                value = dashboardResultValues.get(key);
                // The font color attribute receives the color resource as its decimal int value.
                label.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.black) +
                        ">" + text));
                labelValue.setText(Html.fromHtml("<font color=" + activity.getResources().getColor(R.color.black) + "><b>" +
                        value));
                resultsLayout.addView(view);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Always removes the existing rows, whatever visibility is passed in, so hiding and showing
     * both start from an empty layout.
     */
    private void setResultsVisibility(int visibility) {
        resultsLayout.setVisibility(visibility);
        resultsLayout.removeAllViews();
    }

    /**
     * Gathers the two date inputs and the district and mandal text fields; Parent's getCurrentText
     * turns them into the text that isDirty compares against empty.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewsArr = new ArrayList<>();
        viewsArr.add(fromDateInput);
        viewsArr.add(toDateInput);
        viewsArr.add(districtInput);
        viewsArr.add(mandalInput);
        return getCurrentText(viewsArr);
    }

    /**
     * Returns true when that gathered text is not empty or the inherited isDirty flag is set. If
     * an exception is thrown, it is logged and the method returns false.
     */
    public boolean isDirty() {
        try {
            String modifiedData;
            modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !"".equalsIgnoreCase(modifiedData) || isDirty;

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, before the cached-view early return, so strings
        // follow the stored language index each time the view is requested.
        String[] langs = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, langs[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_fline_petition_dashboard, container, false);
        setHasOptionsMenu(true);

        // Arguments are optional; without them, serviceId stays 0 and both titles stay null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        activity.createPrequisitesAndDescriptionLayout(
                rootView, this, serviceId, serviceTitle, true);

        View searchLayout = rootView.findViewById(R.id.searchView);
        districtSpinner = searchLayout.findViewById(R.id.districtsSpinner);
        mandalSpinner = searchLayout.findViewById(R.id.mandalsSpinner);

        districtInput = searchLayout.findViewById(R.id.etDistrictsTypeChange);
        districtInput.setOnClickListener(this);

        mandalInput = searchLayout.findViewById(R.id.etMandalsTypeChange);
        mandalInput.setOnClickListener(this);

        fromDateInput = searchLayout.findViewById(R.id.et_from_date);
        fromDateInput.setOnClickListener(this);

        toDateInput = searchLayout.findViewById(R.id.et_to_date);
        toDateInput.setOnClickListener(this);

        searchButton = searchLayout.findViewById(R.id.searchContinueButton);
        searchButton.setOnClickListener(this);

        resultsLayout = rootView.findViewById(R.id.dashboardDetailsLayout);
        resultsCard = rootView.findViewById(R.id.cvDashboardResults);

        // Districts are requested only when the view is first inflated; returning the cached view
        // does not fetch them again.
        activity.getMeesevaDistrictDetails(this);

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        TraceUtils.logE("Income certificate: ", "onSaveInstanceState: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int vId = v.getId();
            if (vId == R.id.etDistrictsTypeChange) {
                // getItemAtPosition returns null while the spinner has no adapter, so tapping the
                // field does nothing until the district list has arrived.
                Object title = districtSpinner.getItemAtPosition(0);
                if (title == null) {
                    return;
                }
                activity.launchSearch(title.toString(), districts, spinnerCallback, districtSpinner);
            } else if (vId == R.id.etMandalsTypeChange) {
                Object title = mandalSpinner.getItemAtPosition(0);
                if (title == null) {
                    return;
                }
                activity.launchSearch(title.toString(), mandals, spinnerCallback, mandalSpinner);
            } else if (vId == R.id.et_from_date || vId == R.id.et_to_date) {
                // Records which field opened the picker, so onDateSet knows whether to fill the
                // from-date or the to-date.
                selectedDateFieldId = v.getId();
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity, this, year, month, day);
                // The maximum date is one day before today, so neither today nor any future date
                // can be picked. The same Calendar is then moved to a fixed earlier day and used
                // as the minimum.
                calendar.add(Calendar.DATE, -1);
                datePickerDialog.getDatePicker().setMaxDate(calendar.getTime().getTime());
                calendar.set(Calendar.DAY_OF_MONTH, 10);
                calendar.set(Calendar.MONTH, Calendar.OCTOBER);
                calendar.set(Calendar.YEAR, 2016);
                datePickerDialog.getDatePicker().setMinDate(calendar.getTime().getTime());
                datePickerDialog.show();
            } else if (vId == R.id.searchContinueButton) {
                if (validateInputs()) {
                    submitDashboardRequest();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        month += 1;
        String monthRep = month + "";
        String dayRep = dayOfMonth + "";
        if (month < 10)
            monthRep = "0" + monthRep;
        if (dayOfMonth < 10)
            dayRep = "0" + dayRep;
        if (selectedDateFieldId == R.id.et_from_date) {
            fromDateInput.setText(dayRep + "/" + monthRep + "/" + year);
        } else {
            toDateInput.setText(dayRep + "/" + monthRep + "/" + year);
        }

        // Once both dates and both spinners are set, picking a date submits straight away. If
        // validation fails, the search button comes back and stale results are hidden.
        if (!TextUtils.isEmpty(fromDateInput.getText().toString().trim()) &&
                !TextUtils.isEmpty(toDateInput.getText().toString().trim()) &&
                districtSpinner.getSelectedItemPosition() > 0 && mandalSpinner.getSelectedItemPosition() > 0) {
            if (validateInputs()) {
                submitDashboardRequest();
            } else {
                if (searchButton.getVisibility() == View.GONE) {
                    searchButton.setVisibility(View.VISIBLE);
                    resultsCard.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) throws JSONException {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        spinner.setSelection(position);
        if (spinner.getId() == R.id.districtsSpinner) {
            districtInput.setText(Utils.getString((JSONObject) districts.get(position - 1), "name"));
            // Clearing the mandal text and nulling mandals blocks submission until the new
            // district's mandal list arrives under tag 504.
            mandalInput.setText("");
            mandals = null;
            String districtId = Utils.getString((JSONObject) districts.get(position - 1), "id");
            activity.getMeesevaMandalDetails(districtId, 504, this);

            if (searchButton.getVisibility() == View.GONE) {
                searchButton.setVisibility(View.VISIBLE);
                resultsCard.setVisibility(View.GONE);
            }
        } else if (spinner.getId() == R.id.mandalsSpinner) {
            mandalInput.setText(Utils.getString((JSONObject) mandals.get(position - 1), "name"));
            // After a mandal pick, the request is submitted at once if both dates and both
            // spinners are filled and validation passes.
            if (!TextUtils.isEmpty(fromDateInput.getText().toString().trim()) &&
                    !TextUtils.isEmpty(toDateInput.getText().toString().trim()) &&
                    districtSpinner.getSelectedItemPosition() > 0 && mandalSpinner.getSelectedItemPosition() > 0) {
                if (validateInputs()) {
                    submitDashboardRequest();
                }
            }
        }
    }
}
