/*
 * Lets the user pick one sub-service of an RTA service and opens its details screen with both ids.
 * The outer service id and titles come from the fragment arguments in onCreateView, which also
 * builds the spinner and the serviceItems list from the same name array. A sub-service is chosen
 * through a search launched from the text field, and the choice comes back through
 * selectedPosition, which writes the name into serviceTypeEdit. On Continue, onClick validates the
 * form, maps the entered name to a numeric sub-service id and hands both ids to
 * openServiceDetails. back and isDirty decide whether leaving needs a confirmation.
 */
package com.galbevel.gotservices.fragment.meeseva;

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
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SpinnerCallback, so search results are routed back into this fragment's form.
 */
public class RtaFestServices extends Parent implements SpinnerCallback {
    private OnFragmentInteractionListener interactionListener;
    private View rootView;
    private TAppFolio appFolio;
    private String deptTitle, serviceTitle;
    /**
     * serviceId is read from the "serviceID" argument and defaults to 0 when absent; subServiceId
     * is set only in onClick.
     */
    private int serviceId, subServiceId;
    /**
     * One JSON object per sub-service, each holding its display text under "name", in the same
     * order as subServiceNames.
     */
    private JSONArray serviceItems;
    private Spinner serviceSpinner;
    private EditText serviceTypeEdit;
    /**
     * Chosen in onCreateView from one of four string arrays by serviceId; it is assigned nowhere
     * else.
     */
    private String[] subServiceNames;
    private SpinnerCallback spinnerCallback;

    /**
     * The outer service is sent along with the chosen sub-service so the details screen gets
     * both ids; the details screen knows the outer service by its RTA department (208 driving
     * licence, 209 learner licence, 217 registration, 218 permit).
     */
    private void openServiceDetails(int subServiceId, String title, String subTitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("serviceID", getDepartmentId(serviceId));
        bundle.putInt("subServiceID", subServiceId);
        bundle.putString("serviceTitle", title);
        bundle.putString("subServiceTitle", subTitle);
        RtaFestServicesDetails fragment = new RtaFestServicesDetails();
        fragment.setArguments(bundle);
        appFolio.replaceFragment(fragment, "festRtaDetailsServices");
    }

    /**
     * Maps a fest RTA service id to the department id the details screen expects; any id outside
     * the four listed cases is passed through unchanged.
     */
    private int getDepartmentId(int serviceId) {
        switch (serviceId) {
            case Constants.SERVICE_FEST_RTA_DRIVING_LICENCE:
                return Constants.DEPT_RTA_DRIVING_LICENCE;
            case Constants.SERVICE_FEST_RTA_LEARNING_LICENCE:
                return Constants.DEPT_RTA_LEARNER_LICENCE;
            case Constants.SERVICE_FEST_RTA_REGISTRATION_SERVICES:
                return Constants.DEPT_RTA_REGISTRATION;
            case Constants.SERVICE_FEST_RTA_PERMIT_SERVICES:
                return Constants.DEPT_RTA_PERMIT;
            default:
                return serviceId;
        }
    }

    /**
     * Checks the spinner before the text, so with both empty only the toast is shown. Position 0
     * is the heading row, so any position at or below it counts as no choice.
     */
    private boolean validateInput() {

        if (serviceSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s, serviceTypeEdit.getHint()));
            return false;
        } else if (TextUtils.isEmpty(serviceTypeEdit.getText().toString().trim())) {
            serviceTypeEdit.setError(appFolio.getString(R.string.p_e, serviceTypeEdit.getHint()));
            serviceTypeEdit.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * When the form holds input, the result of displayGoBackConfirmation is returned; otherwise
     * false is returned without asking.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }

    public String getViewsDataForPrimary() {
        ArrayList<View> viewsList = new ArrayList<>();
        viewsList.add(serviceTypeEdit);
        return getCurrentText(viewsList);

    }

    /**
     * Dirty when the text gathered from serviceTypeEdit is not empty or the inherited isDirty flag
     * is set. Any exception while reading the views is logged and treated as not dirty.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !"".equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Sends the department and service titles to the host and records the screen view under the
     * service title; both fields are filled in onCreateView, which runs first.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
    }

    /**
     * The host activity must be both a TAppFolio and an OnFragmentInteractionListener, or these
     * casts throw a ClassCastException.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        this.interactionListener = (OnFragmentInteractionListener) context;
    }

    /**
     * The keyboard is hidden before either action. Any exception from either branch is logged and
     * the click is otherwise ignored.
     */
    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            switch (v.getId()) {
                case R.id.etServiceChangeType:
                    // The spinner's first item, the heading row, becomes the title of the search
                    // screen. Its list is serviceItems, and spinnerCallback routes the choice back
                    // to selectedPosition.
                    Object firstValue = serviceSpinner.getItemAtPosition(0);
                    if (firstValue != null) {
                        String heading = firstValue.toString();
                        appFolio.launchSearch(heading, serviceItems, spinnerCallback, serviceSpinner);
                    }
                    break;
                case R.id.btnServiceContinue:
                    // The trimmed text is compared case-insensitively with each localized
                    // sub-service name in turn, and the first match sets subServiceId. If nothing
                    // matches, subServiceId keeps the value it already held.
                    if (validateInput()) {
                        if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.rod))) {
                            subServiceId = 198;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                            subServiceId = 199;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.iob))) {
                            subServiceId = 301;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.sodl))) {
                            subServiceId = 302;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.history_sheet_dl))) {
                            subServiceId = 303;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.change_address_dl))) {
                            subServiceId = 306;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.nllfell))) {
                            subServiceId = 195;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.duplicate_ll))) {
                            subServiceId = 305;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.nllfedl))) {
                            subServiceId = 304;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.nllanvdl))) {
                            subServiceId = 307;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.issue_of_hazardous))) {
                            subServiceId = 200;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.change_address_rc))) {
                            subServiceId = 313;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.issue_of_cc_rc))) {
                            subServiceId = 314;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.renewal_of_permit))) {
                            subServiceId = 315;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.issue_of_duplicate_permit))) {
                            subServiceId = 316;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.issue_of_new_permit))) {
                            subServiceId = 317;
                        } else if (serviceTypeEdit.getText().toString().trim().equalsIgnoreCase(appFolio.getString(R.string.issue_of_temporary_permit))) {
                            subServiceId = 318;
                        }

                        // The details screen gets the fixed R.string.fesitd title and, as its
                        // subtitle, the sub-service text exactly as entered after trimming.
                        openServiceDetails(subServiceId, appFolio.getString(R.string.fesitd), serviceTypeEdit.getText().toString().trim());
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The locale is applied on every call, including the early return below, so the strings
        // read here follow the stored language index.
        String[] localeSet = appFolio.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appFolio, localeSet[APIDao.getInstance(appFolio).getLocaleIndex()]);
        // Set before the early return so the callback is in place even when the cached view is
        // reused.
        spinnerCallback = this;
        // reuse the view built on an earlier call
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.layout_fest_rta_services, container, false);
        setHasOptionsMenu(true);
        apiDao = APIDao.getInstance(appFolio);
        // Without arguments, serviceId stays 0 and the titles stay null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        // Builds the shared prerequisites and description section for this service into rootView,
        // with this fragment passed along as well.
        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, false);
        View formLayout = rootView.findViewById(R.id.llServiceDetails);
        formLayout.setVisibility(View.VISIBLE);
        serviceTypeEdit = formLayout.findViewById(R.id.etServiceChangeType);
        serviceTypeEdit.setOnClickListener(this);
        Button continueButton = formLayout.findViewById(R.id.btnServiceContinue);
        continueButton.setOnClickListener(this);
        serviceSpinner = formLayout.findViewById(R.id.spServiceChangeType);
        // Only the four fest RTA service ids choose a name array; the loop below reads
        // subServiceNames directly.
        if (serviceId == Constants.SERVICE_FEST_RTA_DRIVING_LICENCE) {
            subServiceNames = appFolio.getResources().getStringArray(R.array.array_select_driving_licence_services);
        } else if (serviceId == Constants.SERVICE_FEST_RTA_LEARNING_LICENCE) {
            subServiceNames = appFolio.getResources().getStringArray(R.array.array_select_learner_licence_services);
        } else if (serviceId == Constants.SERVICE_FEST_RTA_REGISTRATION_SERVICES) {
            subServiceNames = appFolio.getResources().getStringArray(R.array.array_select_registration_services);
        } else if (serviceId == Constants.SERVICE_FEST_RTA_PERMIT_SERVICES) {
            subServiceNames = appFolio.getResources().getStringArray(R.array.array_select_permit_services);
        }

        // The JSON list is built from the same array as the spinner, so the search and the spinner
        // show the same names in the same order.
        serviceItems = new JSONArray();
        for (String subServiceName : subServiceNames) {
            JSONObject dept = new JSONObject();
            try {
                dept.put("name", subServiceName);
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
            serviceItems.put(dept);
        }
        // The spinner holds the heading and then the sub-services, so its positions line up with
        // serviceItems after the heading.
        ArrayList<String> spinnerNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.array_npdcl_select)));
        spinnerNames.addAll(Arrays.asList(subServiceNames));
        Utils.setSpinnerValues(appFolio, serviceSpinner, spinnerNames);
        return rootView;
    }

    /**
     * A fragment that is hidden and shown again is not recreated, so the titles are sent to the
     * host again each time it becomes visible.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The spinner is moved to the chosen position before the text is filled, so both reflect the
     * same choice.
     */
    @Override
    public void selectedPosition(Integer index, Spinner caller) {
        caller.setSelection(index);
        try {
            switch (caller.getId()) {
                case R.id.spServiceChangeType:
                    // Spinner positions are offset by the heading row. Position 1 reads
                    // serviceItems[0], the first sub-service. Position 0 would read index -1,
                    // which throws; the exception is caught and logged, and the text is left
                    // unchanged.
                    JSONObject dept = (JSONObject) serviceItems.get(index - 1);
                    String name = Utils.getString(dept, "name");
                    serviceTypeEdit.setText(name);
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows ConfirmDetailsDialog under the tag "confirmDialog", with this fragment set as its
     * parent.
     */
    public void showConfirmationDialog() {
        ConfirmDetailsDialog fragment = new ConfirmDetailsDialog();
        fragment.setParent(this);
        fragment.show(appFolio.getSupportFragmentManager(), "confirmDialog");

    }
}
