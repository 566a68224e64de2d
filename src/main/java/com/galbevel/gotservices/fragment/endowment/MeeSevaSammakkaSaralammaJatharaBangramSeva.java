/*
 * Collects a devotee's details, a delivery address and the devotee's weight in three steps,
 * fetches the charges for that weight, and hands a payment request to the host activity.
 * onCreateView wires the sections and asks the activity for an application number. Each Continue
 * click validates its section, locks it and reveals the next. The weight step posts a charges
 * request whose reply reaches onFinish with code 100, which fills the payment section. The pay
 * click re-checks everything, makes sure an application number is held, and shows a confirmation
 * dialog whose continue click builds the payment body.
 */
package com.galbevel.gotservices.fragment.endowment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.ExpandableTextViewNew;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.meeseva.MeeSevaPreRequisites;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the HTTP callback target, since onFinish and onError receive request codes 100 and
 * 501.
 */
public class MeeSevaSammakkaSaralammaJatharaBangramSeva extends Parent implements AdapterView.OnItemSelectedListener {

    private static final String TAG = MeeSevaSammakkaSaralammaJatharaBangramSeva.class.getName();
    /**
     * Cached after the first inflation, so onCreateView returns the same view tree when it runs
     * again.
     */
    private View rootView;
    /**
     * Set in onAttach by casting the context, so the host must be a TAppFolio.
     */
    private TAppFolio activity;
    /**
     * The same host context, so it must also implement OnFragmentInteractionListener.
     */
    private OnFragmentInteractionListener listener;
    private APIDao apiDao;
    private EditText devoteeNameET, bangaramDevoteeNameET, gothramET, nakshathramET;
    private Button devoteeDetailsContinueButton, addressDetailsContinueButton, weightOfDevoteeContinueButton;
    private EditText mobileNumberET, emailET, doorNoET, localityET, landmarkET, villageNameET, mandalNameET, districtNameET, stateNameET, pincodeET;
    private EditText weightOfDevoteeET;
    private TextView bangaramAmountTV, courierChargeTV, userChargeTV, totalChargeTV;
    private View paymentDetailsView, weightOfDevoteeView, addressDetailsView;
    /**
     * Static, so every instance shares it; it is empty until onCreateView reads it from the
     * arguments.
     */
    private static String serviceName = "";
    private String serviceTitle, deptTitle;
    private int serviceId;
    private ConfirmDetailsDialog confirmDetailsDialog;
    /**
     * Null until a charges reply with resCode "000" arrives; showCharges and proceedToPayment both
     * read it.
     */
    private JSONObject chargesResponse;
    private RadioGroup radioGroup;
    private SpinnerCallback spinnerCallback;
    /**
     * Null or empty until the application-number reply succeeds; the pay click tests it to choose
     * between requesting it again and confirming.
     */
    private String applicationNumber;

    // Opens a searchable list for the spinner whose id is stored in the clicked view's tag.
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // The tag must be an Integer view id, otherwise the cast throws and the catch
                // below only logs it.
                int spinnerId = (Integer) view.getTag();
                Spinner spinner = rootView.findViewById(spinnerId);
                if (spinner != null) {
                    // The spinner's first entry is passed as the search title, and the adapter
                    // must be a CustomSpinnerAdapter for the item list to be read.
                    Object firstItem = spinner.getItemAtPosition(0);
                    if (firstItem != null) {
                        activity.launchSearch(firstItem.toString(),
                                Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()),
                                spinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    /**
     * Locks the address after it passes validation; landmark, mobile and email are not disabled
     * here and stay editable.
     */
    private void disableAddressFields() {
        doorNoET.setEnabled(false);
        localityET.setEnabled(false);
        districtNameET.setEnabled(false);
        mandalNameET.setEnabled(false);
        villageNameET.setEnabled(false);
        stateNameET.setEnabled(false);
        pincodeET.setEnabled(false);
    }

    /**
     * Locks the devotee section once validateDevoteeDetails passes, so the values shown are the
     * ones that pass to the next step.
     */
    private void disableDevoteeFields() {
        devoteeNameET.setEnabled(false);
        bangaramDevoteeNameET.setEnabled(false);
        gothramET.setEnabled(false);
        nakshathramET.setEnabled(false);
    }

    /**
     * Code 501 is the application-number request, whose errors use the response-description
     * dialog; any other code only gets a toast.
     */
    public void onError(String paramString, int paramInt) {
        try {
            if (paramInt == 501) {
                activity.showResDescMsg(paramString, true);
            } else {
                activity.showToast(activity, paramString);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    // 100: charges for the given weight, 501: application number.
    public void onFinish(Object paramObject, int paramInt) {
        // Code 100 takes the else branch (charges); only 501 is handled among the other codes, and
        // any other code is ignored.
        if (paramInt != 100) {
            if (paramInt == 501 && paramObject != null) {
                try {
                    JSONObject response = new JSONObject(paramObject.toString());
                    // "000" is the success resCode here, compared case-insensitively.
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        // Stored for the pay click, which shows the confirmation dialog once this
                        // is non-empty.
                        applicationNumber = response.optString("applicationNo");
                    } else {
                        activity.showResDescMsg(response, "resDesc", true);
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }
        } else {
            try {
                if (paramObject != null) {
                    TraceUtils.logE(TAG, "Medaram charges: " + paramObject.toString());
                    JSONObject response = new JSONObject(paramObject.toString());
                    if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                        // Must be stored before showCharges, which reads this field rather than a
                        // parameter.
                        chargesResponse = response;
                        // Hides the weight Continue button while charges are shown; the weight
                        // text watcher brings it back and hides the payment section on any later
                        // non-empty edit.
                        weightOfDevoteeContinueButton.setVisibility(View.GONE);
                        paymentDetailsView.setVisibility(View.VISIBLE);
                        showCharges();
                    } else {
                        // Clears any message dialog already tagged before showing a new one with
                        // the server's resDesc.
                        activity.removeMessageDialogFragByTag();
                        MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(response, "resDesc")).show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Only logs the selection; no form state depends on spinner choices.
     */
    public void onItemSelected(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        try {
            TraceUtils.logE(TAG, "Spinner position: " + paramInt + ", id: " + paramLong + ", TAG: " + paramAdapterView.getTag());
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public void onNothingSelected(AdapterView<?> paramAdapterView) {
    }

    /**
     * Posts a signed JSON request to the configured "domain" with request code 100, so the reply
     * lands in the charges branch of onFinish.
     */
    private void fetchCharges(String weightOfDevotee) {
        String str = Utils.getPropertyValue(activity, "domain");
        HTTPPostTask task = new HTTPPostTask(activity, this);
        task.setSignatureEnable(true);

        Item header = APIConstants.getReqHeaders(this.activity);
        header.setAttribute("Service", "MESEVA");
        // Action 279 is the charges lookup; the payment body built later uses action 278.
        header.setAttribute("Action", "279");
        header.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

        task.setHeaders(header);
        TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: " + header);
        task.setContentType("application/json");

        JSONObject localJSONObject = new JSONObject();
        try {
            // The transaction id is the current time in milliseconds as a string.
            localJSONObject.put("tid", System.currentTimeMillis() + "");
            localJSONObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            localJSONObject.put("channel", "ANDROID");
            localJSONObject.put("service", "SSJ_BANGARAM_SEVA");
            // The weight is sent as the trimmed text the user typed, after validateWeightOfDevotee
            // has accepted it.
            localJSONObject.put("weightofDevotee", weightOfDevotee);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        task.userRequest(activity.getString(R.string.please_wait), 100, str, localJSONObject.toString());
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, setting an error on that
     * field and focusing it; landmark and email are never checked. Example: door "12", locality
     * "Main Road", empty village gives the village error and focus, and mandal onward is not
     * examined.
     */
    private boolean validateAddressDetails() {
        View localObject;
        if (TextUtils.isEmpty(this.doorNoET.getText().toString().trim())) {
            this.doorNoET.setError(activity.getString(R.string.p_e, doorNoET.getHint()));
            localObject = this.doorNoET;
        } else if (Utils.isHavingAtleaseOneDigit(this.doorNoET.getText().toString().trim())) {
            if (TextUtils.isEmpty(this.localityET.getText().toString().trim())) {
                this.localityET.setError(activity.getString(R.string.p_e, localityET.getHint()));
                localObject = this.localityET;
            } else if (Utils.isHavingAtleaseOneChar(this.localityET.getText().toString().trim())) {
                if (TextUtils.isEmpty(this.villageNameET.getText().toString().trim())) {
                    this.villageNameET.setError(activity.getString(R.string.p_e_, villageNameET.getHint()));
                    localObject = this.villageNameET;
                } else if (TextUtils.isEmpty(this.mandalNameET.getText().toString().trim())) {
                    this.mandalNameET.setError(activity.getString(R.string.p_e_, mandalNameET.getHint()));
                    localObject = this.mandalNameET;
                } else if (TextUtils.isEmpty(this.districtNameET.getText().toString().trim())) {
                    this.districtNameET.setError(activity.getString(R.string.p_e_, districtNameET.getHint()));
                    localObject = this.districtNameET;
                } else if (TextUtils.isEmpty(this.stateNameET.getText().toString().trim())) {
                    this.stateNameET.setError(activity.getString(R.string.p_e_, stateNameET.getHint()));
                    localObject = this.stateNameET;
                } else if (TextUtils.isEmpty(this.pincodeET.getText().toString().trim())) {
                    this.pincodeET.setError(activity.getString(R.string.p_e_pin_code));
                    localObject = this.pincodeET;
                } else if (Utils.isPINValidIndia(this.pincodeET.getText().toString().trim())) {
                    // The mobile number is checked last, though it sits in the address section,
                    // and must be present and pass isMobileNumberValid.
                    if (TextUtils.isEmpty(this.mobileNumberET.getText().toString().trim())) {
                        this.mobileNumberET.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.required_str));
                        localObject = this.mobileNumberET;
                    } else if (!Utils.isMobileNumberValid(this.mobileNumberET.getText().toString().trim())) {
                        this.mobileNumberET.setError(activity.getString(R.string.prompt_mobile) + " " + activity.getString(R.string.invalid_str));
                        localObject = this.mobileNumberET;
                    } else {
                        return true;
                    }
                } else {
                    this.pincodeET.setError(activity.getString(R.string.p_e_valid_pin_code_india));
                    localObject = this.pincodeET;
                }
            } else {
                this.localityET.setError(activity.getString(R.string.locality_street_name_should_have_atlease_one_character));
                localObject = this.localityET;
            }
        } else {
            this.doorNoET.setError(activity.getString(R.string.house_number_shld_have_atlst_1_number));
            localObject = this.doorNoET;
        }
        // Single exit for every failure branch, so the focused field is always the one that got
        // the error.
        localObject.requestFocus();
        return false;
    }

    /**
     * Only the devotee name and the bangaram devotee name are required; gothram and nakshathram
     * may be empty.
     */
    private boolean validateDevoteeDetails() {
        View localObject;

        if (TextUtils.isEmpty(this.devoteeNameET.getText().toString().trim())) {
            this.devoteeNameET.setError(activity.getString(R.string.p_e_devotee_name));
            localObject = this.devoteeNameET;
        } else if (TextUtils.isEmpty(this.bangaramDevoteeNameET.getText().toString().trim())) {
            this.bangaramDevoteeNameET.setError(activity.getString(R.string.p_e_bangaram_devotee_name));
            localObject = this.bangaramDevoteeNameET;
        } else {
            return true;
        }

        localObject.requestFocus();
        return false;
    }

    private Boolean validateWeightOfDevotee() {
        View localObject;
        // The text is parsed with Integer.parseInt, so it must be whole-number text; "0" or "-5"
        // gets the error. Text such as "60.5" makes parseInt throw, and the calling onClick's
        // catch logs it.
        if (TextUtils.isEmpty(this.weightOfDevoteeET.getText().toString().trim()) || Integer.parseInt(this.weightOfDevoteeET.getText().toString().trim()) <= 0) {
            this.weightOfDevoteeET.setError(activity.getString(R.string.p_e_v_weight_of_devotee));
            localObject = this.weightOfDevoteeET;
        } else {
            return true;
        }

        localObject.requestFocus();
        return false;
    }

    /**
     * Used by the prerequisites label's click listener to show or hide the sub-container that
     * holds the prerequisites fragment.
     */
    private static void togglePrerequisitesView(View container, View clickedView) {
        // A visible container collapses and any other state expands it.
        if (container.getVisibility() == View.VISIBLE) {
            Utils.collapse(container);
        } else {
            Utils.expand(container);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showCharges() {
        try {
            // The bangaram amount is read from the reply's "weightOfDevotee" key.
            double bangaramAmount = chargesResponse.optDouble("weightOfDevotee");
            double userChargeValue = chargesResponse.optDouble("userCharges");
            double courierChargeValue = chargesResponse.optDouble("courierCharges");

            String dCharges = String.format(Locale.US, "%.2f", bangaramAmount);
            String uCharges = String.format(Locale.US, "%.2f", userChargeValue);
            String cCharges = String.format(Locale.US, "%.2f", courierChargeValue);

            double parsedUserCharges = Double.parseDouble(uCharges);
            double parsedBangaramAmount = Double.parseDouble(dCharges);
            double parsedCourierCharges = Double.parseDouble(cCharges);

            // This total is computed locally for display; the payment body uses the server's
            // "totalAmount" instead.
            double total = parsedUserCharges + parsedBangaramAmount + parsedCourierCharges;

            bangaramAmountTV.setText(activity.getResources().getString(R.string.rupee_symbol)+" "+dCharges);
            courierChargeTV.setText(activity.getResources().getString(R.string.rupee_symbol)+" "+cCharges);
            userChargeTV.setText(activity.getResources().getString(R.string.rupee_symbol)+" "+uCharges);

            String str = String.format(Locale.US, "%.2f", total);

            totalChargeTV.setText(activity.getResources().getString(R.string.rupee_symbol)+" "+str);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the payment body from the form fields and the stored charges, then passes it to the
     * activity's payment-mode screen. It relies on chargesResponse being set, which the pay flow
     * ensures before the confirmation dialog.
     */
    private void proceedToPayment() {
        JSONObject localJSONObject = new JSONObject();
        try {
            localJSONObject.put("tid", System.currentTimeMillis() + "");
            localJSONObject.put("mobileNo", this.apiDao.getString("userMobileNumber", ""));
            localJSONObject.put("channel", "ANDROID");
            localJSONObject.put("service", "SSJ_BANGARAM_SEVA");
            localJSONObject.put("applicationno", applicationNumber);
            localJSONObject.put("name", devoteeNameET.getText().toString().trim());
            // Gender is always sent as an empty string.
            localJSONObject.put("gender", "");
            localJSONObject.put("mobileNumber", mobileNumberET.getText().toString().trim());
            localJSONObject.put("emailID", emailET.getText().toString().trim());
            localJSONObject.put("doorno", doorNoET.getText().toString().trim());
            localJSONObject.put("street", localityET.getText().toString().trim());
            localJSONObject.put("landmark", landmarkET.getText().toString().trim());
            localJSONObject.put("district", districtNameET.getText().toString().trim());
            localJSONObject.put("mandal", mandalNameET.getText().toString().trim());
            localJSONObject.put("village", villageNameET.getText().toString().trim());
            localJSONObject.put("state", stateNameET.getText().toString().trim());
            localJSONObject.put("pincode", pincodeET.getText().toString().trim());
            // Charges are copied as the server's strings, not the two-decimal values shown on
            // screen.
            localJSONObject.put("serviceCharges", chargesResponse.optString("weightOfDevotee"));
            localJSONObject.put("usercharges", chargesResponse.optString("userCharges"));
            localJSONObject.put("couriercharges", chargesResponse.optString("courierCharges"));
            localJSONObject.put("totalamount", chargesResponse.optString("totalAmount"));
            localJSONObject.put("weightofDevotee", weightOfDevoteeET.getText().toString().trim());
            localJSONObject.put("gothram", gothramET.getText().toString().trim());
            localJSONObject.put("nakshathram", nakshathramET.getText().toString().trim());
            localJSONObject.put("whoseNameoffered", bangaramDevoteeNameET.getText().toString().trim());

            // The amount charged is the server's totalAmount, not the locally summed total.
            String str2 = chargesResponse.optString("totalAmount");
            PaymentValues object1 = new PaymentValues();
            object1.setAmountToBePaid(str2);
            object1.setBodyJson(localJSONObject.toString());
            object1.setServiceType("MESEVA");
            object1.setServiceNameValue(this.serviceTitle);
            // Action 278 is the submission, unlike the 279 used to fetch charges.
            object1.setActionId("278");
            object1.setDescValue("SSJ_BANGARAM_SEVA");
            activity.launchPaymentModeOptions(object1);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows the go-back confirmation only when isDirty reports changes, and returns that dialog's
     * result; otherwise it returns false.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Fills the service header with its icon and title. The flag controls both the visibility of
     * the prerequisites row and whether the prerequisites fragment is added as a child.
     */
    public void createPrequisitesAndDescriptionLayout(View paramView, Parent paramParent, Integer paramInteger, String paramString, boolean paramBoolean) {
        try {
            View localView = paramView.findViewById(R.id.serviceInfoView);
            LinearLayout localLinearLayout = localView.findViewById(R.id.prerequisitesLayout);
            ImageView localImageView = localView.findViewById(R.id.serviceIcon);
            TextView localTextView1 = localView.findViewById(R.id.titleLabel);
            TextView localTextView2 = localView.findViewById(R.id.prerequisitesTV);
            View localdView = localView.findViewById(R.id.fragmentSubContainer);
            localImageView.setImageResource(Utils.getDrwableBasedOnID(paramInteger));
            if (!paramBoolean) {
                localLinearLayout.setVisibility(View.GONE);
            } else {
                localLinearLayout.setVisibility(View.VISIBLE);
            }
            // The label toggles the sub-container that launchPrequisites fills.
            localTextView2.setOnClickListener(view -> togglePrerequisitesView(localdView, view));
            localTextView1.setText(paramString);
            ExpandableTextViewNew descriptionView = localView.findViewById(R.id.descriptionTV);
            descriptionView.setVisibility(View.GONE);
            String description = activity.getString(R.string.bangara_seva_desc);
            // An empty description is replaced by three spaces, so the expandable view always gets
            // non-empty text.
            Utils.drawExpandableTextView(activity, localImageView, descriptionView, TextUtils.isEmpty(description) ? "   " : description);
            if (paramBoolean) {
                launchPrequisites(R.id.fragmentSubContainer, paramParent.getChildFragmentManager(), paramInteger);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Gathers the name, radio group, mobile and email views and lets Parent.getCurrentText turn
     * them into one string for isDirty.
     */
    public String getViewsDataForPrimary() {
        ArrayList localArrayList = new ArrayList();
        localArrayList.add(devoteeNameET);
        localArrayList.add(radioGroup);
        localArrayList.add(mobileNumberET);
        localArrayList.add(emailET);
        return getCurrentText(localArrayList);
    }

    public boolean isDirty() {
        try {
            String str = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + str);
            // Dirty when the collected text is non-empty or the inherited isDirty flag is set.
            return ((!"".equalsIgnoreCase(str)) || (isDirty));
        } catch (Exception localException) {
            TraceUtils.logException(localException);
            // On any failure it reports clean, so back() then skips the confirmation.
            return false;
        }
    }

    /**
     * Adds the prerequisites fragment for the service with the given id into the container and
     * puts it on the "preRequisites" back stack.
     */
    public void launchPrequisites(int paramInt, FragmentManager paramFragmentManager, Integer paramInteger) {
        Fragment localFragment = new MeeSevaPreRequisites();
        Bundle localBundle = new Bundle();
        localBundle.putSerializable("service", ServicesDao.getInstance(activity).getMeesevaServiceWithId(paramInteger));
        localFragment.setArguments(localBundle);
        FragmentTransaction transaction = paramFragmentManager.beginTransaction();
        transaction.add(paramInt, localFragment);
        transaction.addToBackStack("preRequisites");
        // A plain commit after the activity has saved its state throws IllegalStateException, so
        // commitAllowingStateLoss is used when the activity is not reported visible.
        if (GOTServicesApplication.isInterestingActivityVisible()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Runs after onCreateView has read the titles from the arguments, so the host and analytics
     * receive the service's titles.
     */
    public void onActivityCreated(@Nullable Bundle paramBundle) {
        super.onActivityCreated(paramBundle);
        this.listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    public void onAttach(@NotNull Context paramContext) {
        super.onAttach(paramContext);
        // Both casts throw ClassCastException if the host activity lacks the expected types.
        this.activity = ((TAppFolio) paramContext);
        this.listener = ((OnFragmentInteractionListener) paramContext);
    }

    @Override
    public void onClick(View paramView) {
        try {
            activity.hideOnlySoftKeyboard();
            int i1 = paramView.getId();
            // Dispatches on the clicked view's id; each Continue step returns early if its
            // validation fails, leaving the next section hidden.
            if (i1 == R.id.devoteeDetailsContinueButton) {
                if (!validateDevoteeDetails()) {
                    return;
                }
                // The section is locked and its button hidden before the next section is revealed,
                // so the steps move forward only.
                disableDevoteeFields();
                devoteeDetailsContinueButton.setVisibility(View.GONE);
                addressDetailsView.setVisibility(View.VISIBLE);
            } else if (i1 == R.id.applicantAddressDetailsContinueButton) {
                if (!validateAddressDetails()) {
                    return;
                }
                disableAddressFields();
                addressDetailsContinueButton.setVisibility(View.GONE);
                weightOfDevoteeView.setVisibility(View.VISIBLE);
            } else if (i1 == R.id.weightOfdevoteeContineButton) {
                if (!validateWeightOfDevotee()) return;
                // The charges reply comes back through onFinish with code 100.
                fetchCharges(weightOfDevoteeET.getText().toString().trim());
            } else if (i1 == R.id.continueSubmitTV) {
                // The confirmation dialog receives this fragment through setParent; its continue
                // click closes it before the payment body is built.
                activity.closeDialog(confirmDetailsDialog);
                proceedToPayment();
            } else if (i1 == R.id.proceedToPayButton) {

                // Every section is validated again because weight and some contact fields stay
                // editable after their step.
                if (!validateDevoteeDetails()) return;
                if (!validateAddressDetails()) return;

                if (!validateWeightOfDevotee()) return;

                // If the application number was not received at startup, it is requested again
                // from this click. Otherwise the confirmation dialog is shown.
                if (TextUtils.isEmpty(applicationNumber))
                    activity.getApplicationNumberDetails(1, serviceName, true, this);
                else
                    showConfirmationDialog();
            }
        } catch (Exception localException) {
            TraceUtils.logException(localException);
        }
    }

    public View onCreateView(@NonNull LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // The locale is applied on every call, even when the cached view is returned below.
        String str = activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, str);
        // Lookups, listeners and the application-number request below run only on the first
        // creation of the view.
        if (this.rootView != null) {
            return this.rootView;
        }
        this.rootView = paramLayoutInflater.inflate(R.layout.fragment_mee_seva_sammakka_saralamma_jathara_banagarm_seva, paramViewGroup, false);
        apiDao = APIDao.getInstance(activity);
        View devoteeDetailsView = this.rootView.findViewById(R.id.devoteeDetailsView);
        devoteeNameET = devoteeDetailsView.findViewById(R.id.devoteenameET);
        bangaramDevoteeNameET = devoteeDetailsView.findViewById(R.id.bangaramdevoteenameET);
        gothramET = devoteeDetailsView.findViewById(R.id.gothramET);
        nakshathramET = devoteeDetailsView.findViewById(R.id.nakshathramET);
        devoteeDetailsContinueButton = devoteeDetailsView.findViewById(R.id.devoteeDetailsContinueButton);
        devoteeDetailsContinueButton.setOnClickListener(this);
        addressDetailsView = this.rootView.findViewById(R.id.applicantAddressDetailsView);
        doorNoET = addressDetailsView.findViewById(R.id.doorNoET);
        localityET = addressDetailsView.findViewById(R.id.localityET);
        landmarkET = addressDetailsView.findViewById(R.id.landmarkET);
        pincodeET = addressDetailsView.findViewById(R.id.pincodeET);
        districtNameET = addressDetailsView.findViewById(R.id.districtNameET);
        mandalNameET = addressDetailsView.findViewById(R.id.mandalNameET);
        villageNameET = addressDetailsView.findViewById(R.id.villageNameET);
        stateNameET = addressDetailsView.findViewById(R.id.stateNameET);
        mobileNumberET = addressDetailsView.findViewById(R.id.mobileNumberET);
        emailET = addressDetailsView.findViewById(R.id.emailET);
        addressDetailsContinueButton = addressDetailsView.findViewById(R.id.applicantAddressDetailsContinueButton);
        addressDetailsContinueButton.setOnClickListener(this);
        // The mobile, email and devotee name are prefilled from stored user values.
        mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
        emailET.setText(apiDao.getString("email", ""));
        devoteeNameET.setText(apiDao.getString("firstname", ""));

        weightOfDevoteeView = this.rootView.findViewById(R.id.weightofdevoteeView);
        weightOfDevoteeET = weightOfDevoteeView.findViewById(R.id.weightOfdevoteeET);
        weightOfDevoteeContinueButton = weightOfDevoteeView.findViewById(R.id.weightOfdevoteeContineButton);
        weightOfDevoteeContinueButton.setOnClickListener(this);

        // Any non-empty edit of the weight restores the Continue button and hides the charges, so
        // charges must be fetched again for the new weight; clearing the field leaves the current
        // state.
        weightOfDevoteeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(weightOfDevoteeET.getText().toString().trim())) {
                    return;
                }
                weightOfDevoteeContinueButton.setVisibility(View.VISIBLE);
                paymentDetailsView.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        paymentDetailsView = this.rootView.findViewById(R.id.paymentDetailsView);
        bangaramAmountTV = paymentDetailsView.findViewById(R.id.bangaramamountTV);
        courierChargeTV = paymentDetailsView.findViewById(R.id.courierChargeTV);
        userChargeTV = paymentDetailsView.findViewById(R.id.userChargeTV);
        totalChargeTV = paymentDetailsView.findViewById(R.id.totalChargeTV);
        Button proceedButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        View localLinearLayout = paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout);
        // The total-amount row and pay button are made visible inside the payment section, which
        // stays hidden until charges arrive.
        localLinearLayout.setVisibility(View.VISIBLE);
        proceedButton.setOnClickListener(this);
        proceedButton.setVisibility(View.VISIBLE);
        // Without arguments, serviceId stays 0 and the titles stay null.
        if (getArguments() != null) {
            this.serviceId = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            this.serviceTitle = getArguments().getString("serviceTitle");
            this.deptTitle = getArguments().getString("deptTitle");

        }
        // Passes true, so the prerequisites row is shown and the prerequisites fragment is added.
        createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        // Asks for the application number at startup with this fragment as the callback; the 501
        // branch of onFinish stores it.
        activity.getApplicationNumberDetailsBangaramSeva(1, serviceName, true, this);
        return this.rootView;
    }

    public void onHiddenChanged(boolean paramBoolean) {
        super.onHiddenChanged(paramBoolean);
        // When the fragment is shown again, the host gets the titles back.
        if (!paramBoolean) {
            listener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    /**
     * A new dialog is created on each call and kept in the field, so the continue click can close
     * this instance.
     */
    public void showConfirmationDialog() {
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

}
