/*
 * Collects a lead for a bank product (a savings account or a loan), validates it and posts it as a
 * signed JSON request. The form is prefilled from the stored profile. onCreateView builds the form
 * once, hides the loan-only fields for savings, and snapshots the field text so back() can ask
 * before edits are discarded. The submit button, or Done on the PIN field, runs onClick, which
 * calls isValidLeadEntry and then submitLead. The reply comes back through onFinish under callback
 * id 122. The purpose spinner is picked through a search screen that reports the chosen index back
 * via selectedPosition.
 */
package com.galbevel.gotservices.fragment.banking;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class ICICILeadGenerate extends Parent
        implements TimePickerDialog.OnTimeSetListener, SpinnerCallback {

    private final String className = ICICILeadGenerate.class.getName();
    private View rootView;
    private TAppFolio activity;
    private OnFragmentInteractionListener listener;
    private String serviceTitle, deptTitle;
    /**
     * Handed to the search screen so the chosen index comes back to selectedPosition; it is set to
     * this on every onCreateView, before the cached-view early return.
     */
    private SpinnerCallback spinnerCallback;
    /**
     * Chooses the form variant: the savings constant hides purpose, salary and city, and the loan
     * constant makes those three required.
     */
    private int serviceId = 0;
    /**
     * Field text captured at the end of the first onCreateView; isDirty compares against it, so it
     * must be taken after the profile prefill.
     */
    private String initialData = "";

    private Spinner purposeSpinner;
    private Button submitButton;
    private EditText nameField, mobileField, salaryField, emailField, cityField, pinField;

    @Override
    public void onAttach(@NotNull Context context) {
        // The hosting context must be a TAppFolio that also implements
        // OnFragmentInteractionListener; otherwise these casts throw ClassCastException.
        super.onAttach(context);
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the saved language before any view is inflated, so strings resolved during
        // inflation use that locale; this runs even when the cached view is returned.
        String codes[] = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, codes[APIDao.getInstance(activity).getLocaleIndex()]);
        spinnerCallback = this;
        // The view and its field bindings are built only once; a later call reuses the same view,
        // so typed values and listeners survive.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_icici_lead_generate, container, false);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceId");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        purposeSpinner = rootView.findViewById(R.id.purposeOfApplySpinner);

        submitButton = rootView.findViewById(R.id.submitButton);
        // The fragment's own onClick handles this, and it reacts only to the submit button's id.
        submitButton.setOnClickListener(this);

        TextView headerTextView = rootView.findViewById(R.id.sectionTitleTV);
        headerTextView.setText(serviceTitle);

        TextInputLayout cityNameIL = rootView.findViewById(R.id.cityNameIL);
        TextInputLayout salaryIL = rootView.findViewById(R.id.salaryIL);

        nameField = rootView.findViewById(R.id.applicantNameET);
        mobileField = rootView.findViewById(R.id.mobileNumberET);
        salaryField = rootView.findViewById(R.id.salaryET);
        emailField = rootView.findViewById(R.id.emailET);
        cityField = rootView.findViewById(R.id.cityNameET);
        pinField = rootView.findViewById(R.id.pinET);
        // Prefills contact details from stored preferences; the snapshot at the end is taken after
        // this, so the prefill alone does not count as an edit.
        mobileField.setText(apiDao.getString("userMobileNumber", ""));
        emailField.setText(apiDao.getString("email", ""));
        nameField.setText(apiDao.getString("firstname", ""));

        // Savings account leads don't need purpose, salary or city
        if (serviceId == Constants.SERVICE_ICICI_SAVINGS_APPLY) {
            purposeSpinner.setVisibility(View.GONE);
            salaryIL.setVisibility(View.GONE);
            cityNameIL.setVisibility(View.GONE);
        }
        // Filled in both variants; for savings the spinner is hidden and is neither validated nor
        // sent.
        Utils.setSpinnerValues(activity, purposeSpinner,
                getResources().getStringArray(R.array.array_icici_select_purpose_of_apply));

        // Only these three fields get the keyboard handler; mobile, email and city have no
        // listener set here.
        setOnEditorActionListner(nameField);
        setOnEditorActionListner(pinField);
        setOnEditorActionListner(salaryField);

        // A view laid over the spinner takes the taps; its tag stores the spinner id so
        // onClickListener can find which spinner to open in search.
        View purposeOfApply_Spinner = rootView.findViewById(R.id.purposeOfApplySpinnerTrans);
        purposeOfApply_Spinner.setTag(purposeSpinner.getId());
        purposeOfApply_Spinner.setOnClickListener(onClickListener);

        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        return rootView;
    }

    @Override
    public boolean back() {
        // An unchanged form returns false; otherwise the result of displayGoBackConfirmation is
        // passed up.
        if (this.isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    public String getViewsDataForPrimary() {
        // The snapshot and every later read must list the same views in the same order for the
        // string comparison in isDirty to mean anything.
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(purposeSpinner);
        viewList.add(cityField);
        viewList.add(salaryField);
        viewList.add(nameField);
        viewList.add(mobileField);
        viewList.add(emailField);
        viewList.add(pinField);
        return getCurrentText(viewList);
    }

    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            // The comparison ignores case, so a change only in letter case is not an edit; the
            // inherited isDirty flag can force true on its own.
            if (!initialData.equalsIgnoreCase(modifiedData) || isDirty) {
                return true;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return false;
    }

    public void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(editText, v, actionId, event));
    }

    private boolean handleEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        // Done submits only from the PIN field, and it does so by clicking the button so the same
        // validation path runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (editText.getId() == R.id.pinET) {
                submitButton.callOnClick();
            }
        } else if (actionId == EditorInfo.IME_ACTION_NEXT) {
            if (editText.getId() == R.id.applicantNameET) {
                // From the name field, Next goes to city on the loan form; on any other form city
                // is skipped and the PIN is next.
                if (serviceId == Constants.SERVICE_ICICI_APPLY_LOAN) {
                    cityField.requestFocus();
                } else {
                    pinField.requestFocus();
                }
            } else if (editText.getId() == R.id.salaryET) {
                pinField.requestFocus();
            } else {
                // Every branch consumes the action, so the keyboard's own focus move never
                // overrides these explicit requestFocus calls.
                return true;
            }
        }
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public void onClick(View v) {
        try {
            // The keyboard is hidden on every click, even one that then fails validation.
            activity.hideOnlySoftKeyboard();
            if (v.getId() == R.id.submitButton) {
                if (isValidLeadEntry()) {
                    submitLead();
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    public boolean isValidLeadEntry() {
        // Loan-only checks run first; on the savings form the hidden purpose, city and salary
        // fields are never checked.
        if (serviceId == Constants.SERVICE_ICICI_APPLY_LOAN) {
            // Position 0 is the list's prompt entry and -1 means nothing is selected, so both
            // count as no purpose chosen.
            if (purposeSpinner.getSelectedItemPosition() <= 0) {
                activity.showToast(activity, activity.getString(R.string.p_s_icici_purpose_of_apply));
                return false;
            } else if (TextUtils.isEmpty(cityField.getText().toString().trim())) {
                cityField.setError(activity.getString(R.string.p_e_city));
                cityField.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(salaryField.getText().toString().trim())) {
                salaryField.setError(activity.getString(R.string.p_e_income));
                salaryField.requestFocus();
                return false;
            }
        }
        // Checks stop at the first failure, which alone gets the error and focus; for example, an
        // empty name plus a bad email flags only the name.
        if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
            nameField.setError(activity.getString(R.string.p_e_name));
            nameField.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileField.getText().toString().trim())) {
            mobileField.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileField.requestFocus();
            return false;
        } else if (!Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
            emailField.setError(activity.getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(pinField.getText().toString().trim())) {
            pinField.setError(activity.getString(R.string.p_e_pin_code));
            pinField.requestFocus();
            return false;
        } else if (!Utils.isPINValid(pinField.getText().toString().trim())) {
            pinField.setError(activity.getString(R.string.p_e_valid_pin_code));
            pinField.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private void submitLead() {
        // The endpoint is the domain property; the Service and Action headers are added on top of
        // the common request headers.
        String url = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "icici");
        headers.setAttribute("Action", "1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(className, "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // tid is the current epoch time in milliseconds, as text.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            // mobileNo is the logged-in user's stored number, while number is whatever was typed,
            // so the two can differ.
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("number", mobileField.getText().toString().trim());
            jsonObject.put("name", nameField.getText().toString().trim());
            jsonObject.put("email", emailField.getText().toString().trim());
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("pincode", pinField.getText().toString().trim());
            // product depends on the variant; for loans it is the spinner's selected text, for
            // example the second array entry when position 1 is selected.
            if (serviceId == Constants.SERVICE_ICICI_SAVINGS_APPLY) {
                jsonObject.put("product", "Savings Account");
            } else if (serviceId == Constants.SERVICE_ICICI_APPLY_LOAN) {
                jsonObject.put("city", cityField.getText().toString().trim());
                jsonObject.put("income", salaryField.getText().toString().trim());
                jsonObject.put("product", purposeSpinner.getSelectedItem().toString());
            }
        } catch (JSONException ex) {
            TraceUtils.logException(ex);
        }
        String reqBody = jsonObject.toString();
        // 122 is the callback id that onFinish checks to recognise this response.
        task.userRequest(activity.getString(R.string.please_wait), 122, url, reqBody);
    }

    @Override
    public void onFinish(Object result, int callbackIdentifier) {
        // Null results and other callback ids are ignored.
        if (callbackIdentifier == 122 && result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result.toString());
                // resCode "000" means success; any other code shows the server's resDesc and keeps
                // the form open.
                if ("000".equalsIgnoreCase(jsonObject
                        .optString("resCode"))) {
                    MessageDialog.newInstance(activity.getString(R.string.message), "",
                            activity.getString(R.string.thank_you_msg_icici))
                            .show(activity.getSupportFragmentManager(),
                                    "msgDetailDialog");
                    // Pops this form off the back stack once the thank-you dialog is shown, so
                    // back does not return to a lead already sent.
                    activity.clearOneFragmentBackStack();
                } else {
                    MessageDialog.newInstance(activity.getString(R.string.message), "",
                            activity.getResDescMsg(jsonObject, "resDesc"))
                            .show(activity.getSupportFragmentManager(),
                                    "msgDetailDialog");
                }
            } catch (Exception ex) {
                TraceUtils.logException(ex);
            }
        }
    }

    @Override
    public void onError(String message, int callbackIdentifier) {
        // Errors only show a toast; the form keeps its entries for another try.
        activity.showToast(activity, message);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not repeat onActivityCreated, so the titles are restored
        // here.
        if (!hidden) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Not used
    }

    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            // Applies the index returned from the search screen; a null spinner is ignored.
            spinner.setSelection(position);
        }
    }

    /**
     * Relies on the tag set in onCreateView; a missing tag or an adapter that is not a
     * CustomSpinnerAdapter throws, and the catch only logs it.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int viewId = (int) view.getTag();
                Spinner spinnerView = rootView.findViewById(viewId);
                if (spinnerView != null) {
                    // Item 0, the prompt text, becomes the search screen's title; a null item
                    // stops the launch.
                    Object title = spinnerView.getItemAtPosition(0);
                    if (title == null) return;
                    activity.launchSearch(title.toString(),
                            Utils.getJsonArrayFromStringArrayList(
                                    ((CustomSpinnerAdapter) spinnerView.getAdapter()).getItems()),
                            spinnerCallback, spinnerView);
                }
            } catch (Exception ex) {
                TraceUtils.logException(ex);
            }
        }
    };
}
