/*
 * Looks up the status of a grievance by its reference number and shows the result as label/value
 * rows. onCreateView builds the form once. The Continue button and the keyboard's Done both go
 * through onContinueClicked, which checks for input and posts a signed JSON request with callback
 * id 100. On a "000" response, onFinish stores status_data, and loadStatusData fills two ordered
 * maps keyed by the same four field names. showStatusDetails then turns those maps into rows in
 * that order. back() asks for confirmation whenever the reference field holds text.
 */
package com.galbevel.gotservices.fragment.dharani;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class DharaniGrievanceStatusCheck extends Parent {

    private View rootView;
    private TAppFolio activity;
    private Parent.OnFragmentInteractionListener listener;
    private APIDao dao;
    private String serviceTitle, deptTitle;
    private int serviceId;
    private EditText trackIdEditText;
    private View statusDetailView;
    private LinearLayout statusDetailsParent;
    /**
     * Maps each field key to its display label; because it is a LinkedHashMap, rows appear in
     * insertion order: reference, raised on, resolution date, status.
     */
    private final LinkedHashMap<String, String> keyLabelMapData = new LinkedHashMap<>();
    /**
     * Maps each field key to its value from the latest response; putting the same keys again
     * overwrites the values without changing the order.
     */
    private final LinkedHashMap<String, String> statusDataMap = new LinkedHashMap<>();
    /**
     * The status_data object of the last successful response; optJSONObject leaves it null when
     * the response lacks that key.
     */
    private JSONObject jsonResponseData;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.activity = (TAppFolio) context;
        this.listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied before inflation on every call, including when the cached view is
        // reused.
        String codes[] = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, codes[APIDao.getInstance(activity).getLocaleIndex()]);
        // Built only once; later calls return the same view, so the entered reference and any
        // shown status persist.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_dharani_grievance_status_check, container, false);
        setHasOptionsMenu(true);
        dao = APIDao.getInstance(activity);
        if (getArguments() != null) {
            // Read from the serviceID argument, defaulting to 0; it feeds the prerequisites and
            // description block built below.
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        View statusView = rootView.findViewById(R.id.statusView);
        trackIdEditText = statusView.findViewById(R.id.refNumberET);
        // Typed letters are upper-cased as they are entered, so the request carries an upper-case
        // reference.
        trackIdEditText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        setOnEditorActionListner(trackIdEditText);
        statusView.findViewById(R.id.viewStatusContinueButton)
                .setOnClickListener(view -> onContinueClicked(view));

        statusDetailView = rootView.findViewById(R.id.statusDetailsView);
        statusDetailsParent = rootView.findViewById(R.id.statusDetailsLayout);

        return rootView;
    }

    @Override
    public boolean back() {
        if (this.isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Only the reference field is tracked; the status rows take no part in the dirty check.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(trackIdEditText);
        return getCurrentText(viewList);
    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // There is no startup snapshot here: the collected text is compared with an empty
            // string, and the inherited flag can force true.
            if (!"".equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return false;
    }

    private void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(editText, v, actionId, event));
    }

    private boolean handleEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.refNumberET) {
                // Done goes through the same empty check that the Continue button makes.
                onContinueClicked(v);
            }
        }
        // Consumes every editor action, including non-Done ones, so the keyboard's default
        // handling never runs for this field.
        return true;
    }

    private void onContinueClicked(View view) {
        // Whitespace-only input counts as empty; the error message is built from p_e with the
        // field's hint as its argument.
        if (TextUtils.isEmpty(trackIdEditText.getText().toString().trim())) {
            trackIdEditText.setError(activity.getString(R.string.p_e, trackIdEditText.getHint()));
            trackIdEditText.requestFocus();
            return;
        }
        // Hides the previous result before a new lookup, so an old status is not left beside a new
        // reference while waiting or after a failed lookup.
        if (statusDetailView.getVisibility() == View.VISIBLE) {
            statusDetailView.setVisibility(View.GONE);
        }
        submitStatusRequest();
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listener.onFragmentInteraction(serviceTitle, deptTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    private void submitStatusRequest() {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        // These Service and Action values go on top of the common headers; the body carries only
        // the reference and the user's identity.
        headers.setAttribute("Service", "STAMPS");
        headers.setAttribute("Action", "54");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", dao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("complaintnumber", trackIdEditText.getText().toString().trim());
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String reqBody = jsonObject.toString();
        // 100 must match the id that onFinish checks.
        task.userRequest(activity.getString(R.string.please_wait), 100, url, reqBody);
    }

    /**
     * This method is called on result ready after user request submit
     *
     * @param result             Object returned by the task
     * @param callbackIdentifier Callback id along with success and error response
     */
    @Override
    public void onFinish(Object result, int callbackIdentifier) {
        if (result == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result.toString());
            // Parsing happens before the id check, so an unparsable result is logged and dropped
            // whatever its id.
            if (callbackIdentifier == 100) {
                if ("000"
                        .equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    jsonResponseData = jsonObject.optJSONObject("status_data");
                    // The maps must be filled before rows are built, and the container is made
                    // visible last.
                    loadStatusData();
                    showStatusDetails();
                    statusDetailView.setVisibility(View.VISIBLE);
                } else {
                    // Any resCode other than "000" shows the server's resDesc and leaves the
                    // details hidden.
                    activity.showResDescMsg(jsonObject, "resDesc");
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    private void showStatusDetails() {
        try {
            // Cleared first so a repeated lookup replaces the rows instead of appending a second
            // set.
            statusDetailsParent.removeAllViews();
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            for (Map.Entry<String, String> entry : keyLabelMapData.entrySet()) {
                String key = entry.getKey();
                View rowView = layoutInflater.inflate(R.layout.item_key_value, null, false);
                TextView label = rowView.findViewById(R.id.label);
                TextView labelValue = rowView.findViewById(R.id.labelvalue);
                label.setText(keyLabelMapData.get(key));
                // A key missing from statusDataMap yields a null value for that row.
                labelValue.setText(statusDataMap.get(key));
                statusDetailsParent.addView(rowView);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    private void loadStatusData() {
        try {
            // The same four keys are rewritten on every response, so the label map never grows.
            keyLabelMapData.put("complaintNumber", activity.getString(R.string.ref_no));
            keyLabelMapData.put("posteddate", activity.getString(R.string.raised_on));
            keyLabelMapData.put("updatedon", activity.getString(R.string.resolution_date));
            keyLabelMapData.put("status", activity.getString(R.string.status));

            // Values are read from status_data under the same keys as the labels, which is what
            // lets showStatusDetails pair each label with its value.
            statusDataMap.put("complaintNumber", Utils.getString(jsonResponseData, "complaintNumber"));
            statusDataMap.put("posteddate", Utils.getString(jsonResponseData, "posteddate"));
            statusDataMap.put("updatedon", Utils.getString(jsonResponseData, "updatedon"));
            statusDataMap.put("status", Utils.getString(jsonResponseData, "status"));
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onError(String message, int callbackIdentifier) {
        try {
            // Errors only show a toast; the reference stays in the field for another try.
            activity.showToast(activity, message);
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again does not rerun onViewCreated, so the titles are re-announced
        // here.
        if (!hidden) {
            listener.onFragmentInteraction(serviceTitle, deptTitle, false);
        }
    }
}
