/*
 * Lets the user enter an application number, posts it as a signed JSON bill request, and on
 * success shows the bill in a child RTABillDetail fragment. The form and the detail are switched
 * through isFormShown and setVisibilityForProceedAndPaymentsDetailsLayout: a successful lookup
 * hides the proceed area and disables the input, and back detaches the detail and restores the
 * form. Replies arrive in onFinish keyed by request id, 3 for the bill lookup and 516 for a result
 * whose non-success code blocks the service. isDirty compares the current input with the text
 * captured when the view was created to decide whether back needs a confirmation.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class RTABill extends Parent {

    private OnFragmentInteractionListener listener;
    /**
     * Starts true so the first view shows the form; showBillDetail clears it and back sets it
     * again, and onCreateView uses it to restore the right layout.
     */
    private boolean isFormShown = true;
    private TAppFolio activity;
    /**
     * initialData holds the input text captured in onCreateView; it starts empty so isDirty can
     * compare before that.
     */
    private String serviceTitle, deptTitle, initialData;
    private int serviceId;
    private RelativeLayout proceedLayout;
    private EditText applicationNumberInput;
    /**
     * Kept so back can detach it; replaced with a new instance each time a bill is shown.
     */
    private RTABillDetail billDetailFragment;

    public RTABill() {
        initialData = "";
    }

    /**
     * Builds a body with a time-based tid, the number, the stored mobile number and channel, then
     * posts it to the "domain" URL with task signing on and headers Service "eSeva" and Action
     * "11". Request id 3 routes the reply to onFinish.
     */
    private void sendBillRequest(String appNumber) {
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item headersItem = APIConstants.getReqHeaders(activity);
        headersItem.setAttribute("Service", "eSeva");
        headersItem.setAttribute("Action", "11");
        headersItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headersItem);
        TraceUtils.logE("RTABill", "Request Headers: " + headersItem);
        task.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            // The current time in milliseconds, as a string, serves as the transaction id.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("number", appNumber);
            jsonObject.put("mobileNo", APIDao.getInstance(activity).getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String request = jsonObject.toString();

        task.userRequest(activity.getString(R.string.please_wait),
                3, url, request);
    }

    /**
     * Adds the detail into fragmentSubContainer1 through the child manager with a back-stack
     * entry, passing the response JSON string and the entered number as arguments.
     */
    private void showBillDetail(JSONObject billJson) {
        isFormShown = false;
        Bundle bundle = new Bundle();
        bundle.putString("jsonObject", billJson.toString());
        bundle.putString("targetNumber", applicationNumberInput.getText().toString());
        billDetailFragment = new RTABillDetail();
        billDetailFragment.setArguments(bundle);
        FragmentTransaction ft2 = getChildFragmentManager().beginTransaction();
        ft2.add(R.id.fragmentSubContainer1, billDetailFragment);
        ft2.addToBackStack("rtaBillDetail");
        // commitAllowingStateLoss is used when the activity is not visible, since commit after
        // state is saved throws IllegalStateException; the change may then be lost on restore.
        if (GOTServicesApplication.isInterestingActivityVisible()) {
            ft2.commit();
        } else {
            ft2.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean back() {
        // Back is handled in order: a visible detail is closed first, then unsaved input asks for
        // confirmation, and false lets the caller perform normal back navigation.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (null != billDetailFragment && billDetailFragment.isVisible()) {
            // Detaching removes the detail's view but keeps the fragment instance in the child
            // manager.
            transaction.detach(billDetailFragment);
            if (GOTServicesApplication.isInterestingActivityVisible()) {
                transaction.commit();
            } else {
                transaction.commitAllowingStateLoss();
            }
            isFormShown = true;
            setVisibilityForProceedAndPaymentsDetailsLayout(true);
            return true;
        } else if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Wraps the single input in a list for Parent's getCurrentText; isDirty compares the result
     * with initialData.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> allViews = new ArrayList<>();
        allViews.add(applicationNumberInput);
        return getCurrentText(allViews);
    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The comparison ignores case, so a change only in letter case counts as unchanged;
            // the isDirty flag set in onClick forces true once a request was sent.
            if (!initialData.equalsIgnoreCase(modifiedData) || isDirty)
                return true;
        } catch (Exception e) {
            // Any exception is treated as not dirty, so back proceeds without confirmation.
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        // Records a screen view under the service title.
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View view) {
        try {
            // The keyboard is hidden before any click is handled.
            activity.hideOnlySoftKeyboard();
            switch (view.getId()) {
                case R.id.proceedButton:
                    // Only an empty string is rejected; the text is sent as typed, without
                    // trimming.
                    if (TextUtils.isEmpty(applicationNumberInput.getText().toString())) {
                        applicationNumberInput.setError(activity.getString(R.string.enter_valid_number));
                        applicationNumberInput.requestFocus();
                    } else {
                        // After a request, back asks for confirmation even if the text is later
                        // restored.
                        isDirty = true;
                        sendBillRequest(applicationNumberInput.getText().toString());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String locales[] = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);
        View view = inflater.inflate(R.layout.fragment_rtabill, container, false);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // serviceId defaults to 0 when the argument is missing.
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        // The host builds the prerequisites and description area for this service inside the
        // inflated view.
        activity.createPrequisitesAndDescriptionLayout(view, this, serviceId, serviceTitle, true);

        Button proceedButton = view.findViewById(R.id.proceedButton);
        applicationNumberInput = view.findViewById(R.id.appliationNumberET);

        View hintAppNumLayout = view.findViewById(R.id.hintApplicationNumLayout);
        View hintServiceLayout = view.findViewById(R.id.hintServiceLayout);

        TextView labelAppNumTV = hintAppNumLayout.findViewById(R.id.labelTextView);
        labelAppNumTV.setText(activity.getString(R.string.rta_application_number));
        TextView labelServiceTV = hintServiceLayout.findViewById(R.id.labelTextView);
        labelServiceTV.setText(activity.getString(R.string.rta_service));

        proceedButton.setOnClickListener(this);

        this.proceedLayout = view.findViewById(R.id.proceedLayout);
        // Restores the form or detail state when the view is rebuilt, since isFormShown outlives
        // the view.
        setVisibilityForProceedAndPaymentsDetailsLayout(isFormShown);

        // Captured before any user input, so isDirty later sees any typed text as a change.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        activity.validateRtaUsers(this);

        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the fragment no longer holds the host.
        listener = null;
    }

    @Override
    public void onError(String errResponse, int id) {
        activity.showToast(activity, errResponse);
    }

    @Override
    public void onFinish(Object response, int id) {
        try {
            if (id == 3) {
                if (null == response)
                    return;
                TraceUtils.logE("RTABill", response.toString());
                JSONObject responseJson = new JSONObject(response.toString());
                // "000" means success; any other code shows the reply's resDesc through the host.
                if ("000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                    setVisibilityForProceedAndPaymentsDetailsLayout(false);
                    showBillDetail(responseJson);
                } else {
                    activity.showResDescMsg(responseJson, "resDesc");
                }
            } else if (id == 516 && null != response) {
                JSONObject responseJson = new JSONObject(response.toString());
                if (!"000".equalsIgnoreCase(responseJson.optString("resCode"))) {
                    Utils.logServiceBlockToFirebase(activity, serviceTitle);
                    activity.showResDescMsg(responseJson, "resDesc", true, true);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only the department title is restored here, without the service title that
            // onActivityCreated passes.
            listener.onFragmentInteraction(deptTitle, null, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * true shows the proceed area and enables the input; false hides it and locks the number so it
     * matches the bill being shown.
     */
    public void setVisibilityForProceedAndPaymentsDetailsLayout(boolean isProceedShow) {
        if (isProceedShow) {
            this.proceedLayout.setVisibility(View.VISIBLE);
            applicationNumberInput.setEnabled(true);

        } else {
            this.proceedLayout.setVisibility(View.GONE);
            applicationNumberInput.setEnabled(false);
        }
    }
}
