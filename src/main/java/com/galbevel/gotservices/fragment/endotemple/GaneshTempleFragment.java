/*
 * Runs a multi-step temple seva booking form inside the host TAppFolio activity. On view creation
 * it uses the cached temple config, or fetches it first (request 901), and then fetches the temple
 * list (902). Picking a temple fetches its services (903), and picking a service fetches dates,
 * time, capacity and charges (904). The continue button fetches devotee details (1005) and reveals
 * the devotee section. Proceed-to-pay validates the form and shows a confirmation dialog, which
 * sends the booking (6001); a successful booking hands off to payment. Every response arrives in
 * onFinish keyed by request id, and fields such as templesArray, poojaItems, poojaDetails,
 * shortCode and dailyPoojaId carry data from one step to the next.
 */
package com.galbevel.gotservices.fragment.endotemple;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both the platform and the material date-set callbacks; the booking date field opens
 * the material picker with this fragment as listener, so only the material onDateSet writes the
 * chosen date.
 */
public class GaneshTempleFragment extends Parent implements AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener, SpinnerCallback,
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener {

    private static final String TAG = GaneshTempleFragment.class.getName();

    /**
     * Section containers that are revealed in order (seva, devotee, payment) by visibility changes
     * in onClick and onFinish, rather than by navigation.
     */
    private View rootView, darshanamDetailsView, devoteeDetailsView, applicantDetailsView, paymentDetailsView;
    private TAppFolio activity;
    private APIDao apiDao;
    /**
     * Both start empty and are filled from the 904 pooja response; submitBooking sends them as
     * DailyPoojaId and ShortCode, so a booking sent before a successful 904 carries empty values.
     */
    String dailyPoojaId = "", shortCode = "";
    /**
     * Snapshot of the form taken at the end of onCreateView; isDirty compares the current snapshot
     * against it to decide whether leaving needs confirmation.
     */
    private String initialData = "";
    /**
     * Static, so there is one value shared by every instance of this fragment; onCreateView
     * overwrites it from the arguments, and it is used for the temple config lookup and as the
     * payment service and description.
     */
    private static String serviceName = "";
    private Parent.OnFragmentInteractionListener fragmentListener;
    private String serviceTitle;
    private int serviceID;
    private Spinner sevaNameSpinner, sevaBatchSpinner, relationSpinner, templeSpinner, sevaSpinner;
    private RadioGroup genderGroup;
    private EditText devoteeNameEdit, mobileNumberEdit, emailEdit, gothramEdit, ticketsEdit, maxTicketsEdit;
    private Button darshanContinueButton, devoteeContinueButton, applicantContinueButton;
    /**
     * Days the booking date picker allows; stays null until a 904 response yields at least one
     * parsable date, and keeps its last value if a later response yields none.
     */
    private Calendar[] selectableDates;
    private ConfirmDetailsDialog confirmDialog;
    private TextView darshanUserChargeTV, darshanSevaChargeTV, darshanTotalChargeTV,
    paymentUserChargeTV, paymentSevaChargeTV, paymentTotalChargeTV;
    /**
     * Price string of the selected seva entry, written by loadSelectedSevaTimings.
     */
    private String priceText;
    /**
     * The "items" object of the 904 response; updateChargeViews reads its userService and
     * poojaPrice values, and the tickets text watcher re-reads it on every non-blank edit.
     */
    private JSONObject poojaDetails;
    /**
     * sevaArray is indexed by the seva name spinner position minus one; datesArray holds the
     * "dates" array of the latest 904 response and is what parseBookingDates actually parses.
     */
    private JSONArray sevaArray, datesArray;
    private LinearLayout chargesLayout;
    private JSONObject templeObj;
    private EditText applicantNameEdit, bookingDateEdit;
    private TextInputLayout mobileNumberLayout, emailLayout;
    private SpinnerCallback mspinnerCallback;
    private CheckBox termsCheckBox;
    private String deptTitle;
    /**
     * Filled by the 903 and 902 responses; each spinner shows a prompt row at position 0, so
     * spinner position p maps to array index p - 1.
     */
    private JSONArray poojaItems, templesArray;

    public GaneshTempleFragment() {

    }

    /**
     * The host must be a TAppFolio that also implements the fragment interaction listener;
     * otherwise either cast throws ClassCastException while the fragment is attaching.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.activity = (TAppFolio) context;
        fragmentListener = (Parent.OnFragmentInteractionListener) this.activity;
    }

    /**
     * Single click handler for every view that registers this fragment; it dispatches on view id,
     * hides the soft keyboard first, and logs any exception instead of letting it reach the UI.
     */
    @Override
    public void onClick(View buttonView) {
        try {

            activity.hideOnlySoftKeyboard();
            final int viewId = buttonView.getId();
            if (viewId == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog.newInstance(activity.getString(R.string.terms_and_conditions),
                        activity.getString(R.string.temple_seva_terms_n_conditions1),
                        activity.getString(R.string.temple_seva_terms_n_conditions2)).
                        show(activity.getSupportFragmentManager(), "msgDetailDialog");
            } else if (viewId == R.id.darshanDetailsContinueButton) {
                // Only validates here; the devotee section becomes visible later, in the 1005
                // branch of onFinish, once the devotee details request answers.
                if (isDarshanSelectionValid()) {
                    getDevoteeDetails();
                }
            } else if (viewId == R.id.devoteeDetailsContinueButton) {
                if (isDevoteeDetailsValid()) {

                    // Goes straight from the devotee section to the payment section; the applicant
                    // section is not revealed on this path.
                    devoteeContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                    applicantNameEdit.requestFocus();
                }
            } else if (viewId == R.id.applicantDetailsContineButton) {
                if (isApplicantDetailsValid()) {
                    applicantContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (viewId == R.id.sevaBookingDateET) {
                try {
                    final Calendar calendar = Calendar.getInstance();
                    com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(GaneshTempleFragment.this,
                            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dpd.setSelectableDays(selectableDates);
                    dpd.show(requireFragmentManager(), "Datepickerdialog");
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (viewId == R.id.continueSubmitTV) {
                // Closes the stored confirmation dialog before sending the booking, so it is gone
                // when the 6001 response or its error arrives.
                activity.closeDialog(confirmDialog);
                submitBooking();
            } else if (viewId == R.id.proceedToPayButton) {
                // Re-checks the seva and devotee sections and then the terms box; &&
                // short-circuits, so only the first failing check shows its message and the dialog
                // opens only when all three pass.
                if (isDarshanSelectionValid() && isDevoteeDetailsValid() && isTermsAccepted())
                    showConfirmationDialog();

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    // Returns the pooja id of the selected service
    private String getSelectedPoojaId() {
        // With the prompt row selected, position 0 gives index -1 and JSONArray.get throws; the
        // exception is logged and the empty string is returned, and the same happens when
        // poojaItems has not been loaded.
        try {
            final JSONObject jsonObject = (JSONObject) poojaItems.get(sevaSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(jsonObject, "poojaId");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    // Returns the temple id of the selected temple
    private String getSelectedTempleId() {
        try {
            // Same position minus one lookup into templesArray; the prompt row or a missing list
            // yields the empty string. submitBooking uses this method.
            final JSONObject jsonObject = (JSONObject) templesArray.get(templeSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(jsonObject, "templeId");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Identical lookup to getSelectedTempleId; the spinner handlers use this one when requesting
     * services and pooja timings.
     */
    private String getTempleIdFromSpinner() {
        try {
            final JSONObject jsonObject = (JSONObject) templesArray.get(templeSpinner.getSelectedItemPosition() - 1);
            return Utils.getString(jsonObject, "templeId");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Sends a signed JSON POST with service TEMPLES and action 32, cacheable with cache type 1;
     * the body carries only fixed service, temple and category values along with the user's
     * number, and the response comes back to onFinish as request 902.
     */
    private void requestTempleInfo(String id, final Parent ui) {
        final String selectedDomain = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(activity, ui);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "TEMPLES");
        headers.setAttribute("Action", "32");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            // tid is the current time in milliseconds as a string, so requests made in different
            // milliseconds carry different values.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            // The user's number comes from stored preferences and is the empty string when none
            // has been saved.
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("service", "GANESH_SEVA");
            jsonObject.put("GaneshTempleId", "GTSec");
            jsonObject.put("CategoryId", "1");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 902, selectedDomain, postData);
    }

    /**
     * First request when no temple config is cached: it shows no progress and sets no cache type,
     * unlike the other lookups; its 901 response stores the config and then chains into
     * requestTempleInfo.
     */
    private void requestTempleConfig(final Parent ui) {
        final String selectedDomain = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(activity, ui);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.disableProgress();
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "TEMPLES");
        headers.setAttribute("Action", "1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: "+headers);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 901, selectedDomain, postData);
    }

    /**
     * Same request shape as requestTempleInfo with action 33 and the chosen TempleId added; the
     * 903 response replaces the service spinner items.
     */
    private void requestServiceList(String templeId, final Parent ui) {
        final String selectedDomain = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(activity, ui);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "TEMPLES");
        headers.setAttribute("Action", "33");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("service", "GANESH_SEVA");
            jsonObject.put("GaneshTempleId", "GTSec");
            jsonObject.put("CategoryId", "1");
            jsonObject.put("TempleId", templeId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 903, selectedDomain, postData);
    }

    /**
     * Adds the chosen TempleId and PoojaId and a fixed poojaTypeId of "0"; the 904 response fills
     * dates, time, capacity and charges.
     */
    private void requestPoojaTimings(String templeId, String poojaId, final Parent ui) {
        final String selectedDomain = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(activity, ui);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "TEMPLES");
        headers.setAttribute("Action", "34");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("GaneshTempleId", "GTSec");
            jsonObject.put("CategoryId", "1");
            jsonObject.put("TempleId", templeId);
            jsonObject.put("PoojaId", poojaId);
            jsonObject.put("poojaTypeId", "0");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 904, selectedDomain, postData);
    }

    /**
     * Reads the seva entry at the seva name spinner position minus one, stores its price, and
     * copies its max_persons value into the capacity field; its "timings" value is a JSON string
     * parsed into an array, and null is returned when any step throws.
     */
    private JSONArray loadSelectedSevaTimings() {
        try {
            final JSONObject sevaJsonObject = sevaArray.getJSONObject(sevaNameSpinner.getSelectedItemPosition() - 1);
            priceText = sevaJsonObject.optString("price");
            maxTicketsEdit.setText(sevaJsonObject.optString("max_persons"));
            return Utils.getJsonArray(sevaJsonObject.optString("timings"));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return null;
    }

    private boolean isTermsAccepted() {
        if (!termsCheckBox.isChecked()) {
            activity.showToast(activity, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    /**
     * Checks the applicant name first and the relation second; relation position 0 is the prompt
     * row and counts as not chosen.
     */
    private boolean isApplicantDetailsValid() {
        if (TextUtils.isEmpty(applicantNameEdit.getText().toString().trim())) {
            applicantNameEdit.setError(activity.getString(R.string.p_e_applicant_name));
            applicantNameEdit.requestFocus();
            return false;
        } else if (relationSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s, activity.getString(R.string.applicant_relation_with_devotee)));
            return false;
        }
        return true;
    }

    /**
     * Checks run temple, then service, then booking date; only the first missing one is reported,
     * through a single toast.
     */
    private boolean isDarshanSelectionValid() {
        String message = "";
        if (templeSpinner.getSelectedItemPosition() <= 0) {
            message = activity.getString(R.string.please) + " " + activity.getString(R.string.select_temple_name);
        } else if (sevaSpinner.getSelectedItemPosition() <= 0) {
            message = activity.getString(R.string.please) + " " + activity.getString(R.string.select_service);
        } else if (TextUtils.isEmpty(bookingDateEdit.getText().toString().trim())) {
            message = activity.getString(R.string.please_select_seva_booking_date);
        } else {
            return true;
        }
        activity.showToast(activity, message);
        return false;
    }

    /**
     * Checks name, gothram, mobile and email in that order, with mobile and email checked only
     * while their layouts are visible; every failing branch sets viewToBeFocused, so it is never
     * null when focus is requested below.
     */
    private boolean isDevoteeDetailsValid() {
        EditText viewToBeFocused = null;
        if (TextUtils.isEmpty(devoteeNameEdit.getText().toString().trim())) {
            devoteeNameEdit.setError(activity.getString(R.string.p_e_devotee_name));
            viewToBeFocused = devoteeNameEdit;
        } else if (TextUtils.isEmpty(gothramEdit.getText().toString().trim())) {
            gothramEdit.setError(activity.getString(R.string.p_e_gothram));
            viewToBeFocused = gothramEdit;
        } else if (mobileNumberLayout.getVisibility() == View.VISIBLE &&
                !Utils.isMobileNumberValid(mobileNumberEdit.getText().toString().trim())) {
            // A blank number and a malformed number get different error texts, although both fail
            // the same validity test.
            if (TextUtils.isEmpty(mobileNumberEdit.getText().toString().trim())) {
                mobileNumberEdit.setError(activity.getString(R.string.p_e_mobile_number));
            } else {
                mobileNumberEdit.setError(activity.getString(R.string.p_e_valid_mobile_number));
            }
            viewToBeFocused = mobileNumberEdit;
        } else if (emailLayout.getVisibility() == View.VISIBLE &&
                !Utils.isEmailAddressValid(emailEdit.getText().toString().trim())) {
            emailEdit.setError(activity.getString(R.string.error_invalid_email));
            viewToBeFocused = emailEdit;
        } else {
            return true;
        }
        viewToBeFocused.requestFocus();
        return false;
    }

    /**
     * Done on the time field clicks the seva continue button, and Done on the email field clicks
     * the devotee continue button; it returns true in every case, so every editor action,
     * including non-Done ones, is consumed.
     */
    private boolean handleEditorAction(EditText textView, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (textView.getId() == R.id.et_tickets) {
                darshanContinueButton.performClick();
                return true;
            } else if (textView.getId() == R.id.emailET) {
                devoteeContinueButton.performClick();
            }
        }
        return true;
    }

    /**
     * optDouble yields NaN for a missing key, and "%.2f" then prints NaN; a null object throws and
     * is logged, leaving the views unchanged. Example: userService 20 and poojaPrice 100 give
     * "20.00", "100.00" and a total of "120.00", each after the rupee symbol and a space.
     */
    private void updateChargeViews(JSONObject object) {
        try {
            Double price, userCharges;
            userCharges = object.optDouble("userService");
            price = object.optDouble("poojaPrice");

            darshanUserChargeTV.setText(String.format("%s %s", activity.getResources().getString(R.string.rupee_symbol), String.format(Locale.US, "%.2f", userCharges)));
            darshanSevaChargeTV.setText(String.format("%s %s", activity.getResources().getString(R.string.rupee_symbol), String.format(Locale.US, "%.2f", price)));

            Double totalCharges = price + userCharges;

            paymentUserChargeTV.setText(String.format("%s %s", activity.getResources().getString(R.string.rupee_symbol), String.format(Locale.US, "%.2f", userCharges)));
            paymentSevaChargeTV.setText(String.format("%s %s", activity.getResources().getString(R.string.rupee_symbol), String.format(Locale.US, "%.2f", price)));

            // Locale.US fixes a dot as the decimal separator, which submitBooking relies on when
            // it parses these texts back with Double.parseDouble.
            final String totalChargesString = String.format(Locale.US, "%.2f", totalCharges);
            darshanTotalChargeTV.setText(String.format("%s %s", activity.getResources().getString(R.string.rupee_symbol), totalChargesString));
            paymentTotalChargeTV.setText(String.format("%s %s", activity.getResources().getString(R.string.rupee_symbol), totalChargesString));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void showChargesPanel() {
        chargesLayout.setVisibility(View.VISIBLE);
    }

    private void hideChargesPanel() {
        chargesLayout.setVisibility(View.GONE);
    }

    /**
     * The loop count comes from the argument, but each string is read from datesArray at the same
     * index; the 904 handler passes the same array it has just stored in datesArray. Strings must
     * match dd-MM-yyyy, and the first one that fails aborts the whole loop, so selectableDates
     * keeps its previous value.
     */
    private void parseBookingDates(JSONArray jObject) {
        try {
            int date;
            List<Calendar> leaveDays = new ArrayList<Calendar>();
            if (jObject != null && jObject.length() > 0) {
                JSONObject mObject;
                for (int i = 0; i < jObject.length(); i++) {
                    mObject = jObject.optJSONObject(i);
                    date = i;
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                    Date dddd = sdf.parse(datesArray.getString(date));
                    calendar.setTime(dddd);
                    leaveDays.add(calendar);
                }
            }
            // An empty result leaves selectableDates unchanged rather than clearing it.
            if (!leaveDays.isEmpty()) {
                selectableDates = leaveDays.toArray(new Calendar[leaveDays.size()]);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Gathers the spinners, contact fields and gender group and lets Parent.getCurrentText turn
     * them into one comparable string.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> viewArrayList = new ArrayList<>();
        viewArrayList.add(templeSpinner);
        viewArrayList.add(sevaSpinner);
        viewArrayList.add(sevaBatchSpinner);
        viewArrayList.add(sevaNameSpinner);
        viewArrayList.add(mobileNumberEdit);
        viewArrayList.add(emailEdit);
        viewArrayList.add(genderGroup);

        return getCurrentText(viewArrayList);
    }

    /**
     * The comparison ignores case; the inherited isDirty flag also forces true once the 1005
     * response has opened the devotee section, and any exception makes the form count as clean.
     */
    public boolean isDirty() {
        try {
            final String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports the department and service titles to the host activity, then records a screen
        // view under the service title.
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Applies the stored locale on every call, before the cached-view check, so a returning
        // view also gets it.
        final String[] localeArray = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, localeArray[APIDao.getInstance(activity).getLocaleIndex()]);
        mspinnerCallback = this;
        // A view built earlier is returned as is, so the wiring and the first network requests
        // below run only once per instance.
        if (rootView != null)
            return rootView;
        rootView = inflater.inflate(R.layout.fragment_ganesh_temple, container, false);
        apiDao = APIDao.getInstance(activity);
        setHasOptionsMenu(true);
        darshanamDetailsView = rootView.findViewById(R.id.sevaDetailsView);
        devoteeDetailsView = rootView.findViewById(R.id.devoteeDetailsView);
        applicantDetailsView = rootView.findViewById(R.id.applicantRelationDetailsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        LinearLayout termsAndConditionsLayout = paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        termsCheckBox = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView termsAndConditionsTV = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        termsAndConditionsTV.setOnClickListener(this);
        termsAndConditionsLayout.setVisibility(View.VISIBLE);

        // Without arguments, serviceID stays 0 and the title fields keep their prior values, which
        // the title text and host calls then use.
        if ((getArguments() != null)) {
            serviceID = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");

        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceID, serviceTitle, true);
        final TextView titleTV = rootView.findViewById(R.id.formTitleTV);
        titleTV.setText(serviceTitle);

        darshanContinueButton = darshanamDetailsView.findViewById(R.id.darshanDetailsContinueButton);
        darshanContinueButton.setOnClickListener(this);
        mobileNumberLayout = devoteeDetailsView.findViewById(R.id.mobileNumberIL);
        emailLayout = devoteeDetailsView.findViewById(R.id.emailIL);
        devoteeNameEdit = devoteeDetailsView.findViewById(R.id.devoteeNameET);
        mobileNumberEdit = devoteeDetailsView.findViewById(R.id.mobileNumberET);
        emailEdit = devoteeDetailsView.findViewById(R.id.emailET);
        // ticketsEdit ends up showing the pooja time range from the 904 response, and
        // maxTicketsEdit shows the pooja's maximum persons.
        ticketsEdit = darshanamDetailsView.findViewById(R.id.et_tickets);
        maxTicketsEdit = darshanamDetailsView.findViewById(R.id.et_max_tickets);
        gothramEdit = devoteeDetailsView.findViewById(R.id.gothramNameEdt);
        // The charge texts share ids with the payment section's texts, so each is looked up from
        // its own section container to get two distinct TextViews.
        darshanSevaChargeTV = devoteeDetailsView.findViewById(R.id.sevaChargeTV);
        darshanUserChargeTV = devoteeDetailsView.findViewById(R.id.userChargeTV);
        darshanTotalChargeTV = devoteeDetailsView.findViewById(R.id.totalChargeTV);
        paymentSevaChargeTV = paymentDetailsView.findViewById(R.id.sevaChargeTV);
        paymentUserChargeTV = paymentDetailsView.findViewById(R.id.userChargeTV);
        paymentTotalChargeTV = paymentDetailsView.findViewById(R.id.totalChargeTV);
        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        final View totalPayView = paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout);
        totalPayView.setVisibility(View.VISIBLE);
        proceedToPayButton.setOnClickListener(this);
        proceedToPayButton.setVisibility(View.VISIBLE);
        final View paymentTitleTV = paymentDetailsView.findViewById(R.id.titleTV);
        paymentTitleTV.setVisibility(View.VISIBLE);
        devoteeContinueButton = devoteeDetailsView.findViewById(R.id.devoteeDetailsContinueButton);
        devoteeContinueButton.setOnClickListener(this);
        applicantContinueButton = applicantDetailsView.findViewById(R.id.applicantDetailsContineButton);
        applicantContinueButton.setOnClickListener(this);
        genderGroup = devoteeDetailsView.findViewById(R.id.radioGroupGender);
        templeSpinner = darshanamDetailsView.findViewById(R.id.templeNameSpinner);
        sevaSpinner = darshanamDetailsView.findViewById(R.id.serviceNameSpinner);
        applicantNameEdit = applicantDetailsView.findViewById(R.id.applicantNameET);
        relationSpinner = applicantDetailsView.findViewById(R.id.relationShipSpinner);
        relationSpinner.setOnItemSelectedListener(this);
        chargesLayout = darshanamDetailsView.findViewById(R.id.darshanamDetailsTotalLayout);
        sevaNameSpinner = darshanamDetailsView.findViewById(R.id.sevaNameSpinner);
        sevaBatchSpinner = darshanamDetailsView.findViewById(R.id.sevaBatchSpinner);
        bookingDateEdit = darshanamDetailsView.findViewById(R.id.sevaBookingDateET);
        bookingDateEdit.setOnClickListener(this);
        sevaNameSpinner.setOnItemSelectedListener(this);
        sevaBatchSpinner.setOnItemSelectedListener(this);
        templeSpinner.setOnItemSelectedListener(this);
        sevaSpinner.setOnItemSelectedListener(this);

        // Each spinner starts with a resource array whose first row is the prompt; the server
        // lists later replace these, again with a prompt at position 0.
        Utils.setSpinnerValues(activity, sevaNameSpinner, getResources().getStringArray(R.array.array_select_seva));
        Utils.setSpinnerValues(activity, sevaBatchSpinner, getResources().getStringArray(R.array.array_select_seva_timimgs));
        Utils.setSpinnerValues(activity, relationSpinner, getResources().getStringArray(R.array.array_select_applicant_relation_with_devotee));
        Utils.setSpinnerValues(activity, templeSpinner, getResources().getStringArray(R.array.array_select_temple_name));
        Utils.setSpinnerValues(activity, sevaSpinner, getResources().getStringArray(R.array.array_select_seva));

        emailLayout.setVisibility(View.VISIBLE);
        // Transparent overlay views carry their spinner's id as a tag, so the shared
        // onClickListener can find the spinner and open the host's search screen instead of the
        // spinner dropdown.
        final View sevaNameSpinnerTrans = rootView.findViewById(R.id.sevaNameSpinnerTrans);
        sevaNameSpinnerTrans.setTag(sevaNameSpinner.getId());
        sevaNameSpinnerTrans.setOnClickListener(onClickListener);
        final View sevaBatchSpinnerTrans = rootView.findViewById(R.id.sevaBatchSpinnerTrans);
        sevaBatchSpinnerTrans.setTag(sevaBatchSpinner.getId());
        final View relationShipSpinnerTrans = rootView.findViewById(R.id.relationShipSpinnerTrans);
        relationShipSpinnerTrans.setTag(relationSpinner.getId());
        relationShipSpinnerTrans.setOnClickListener(onClickListener);
        final View templeNameSpinnerTrans = rootView.findViewById(R.id.templeNameSpinnerTrans);
        templeNameSpinnerTrans.setTag(templeSpinner.getId());
        templeNameSpinnerTrans.setOnClickListener(onClickListener);
        final View serviceNameSpinnerTrans = rootView.findViewById(R.id.serviceNameSpinnerTrans);
        serviceNameSpinnerTrans.setTag(sevaSpinner.getId());
        serviceNameSpinnerTrans.setOnClickListener(onClickListener);

        setOnEditorActionListner(gothramEdit);
        setOnEditorActionListner(ticketsEdit);
        // Taken after the spinners are seeded and before any server data arrives, so the baseline
        // matches the untouched form.
        initialData = getViewsDataForPrimary();

        // With a cached config the 901 request is skipped; both paths end in requestTempleInfo
        // using the temple_id found for serviceName.
        String templeConfig = apiDao.getString("templeConfig", "");
        if (TextUtils.isEmpty(templeConfig)) {
            requestTempleConfig(this);
        } else {
            templeObj = activity.getTempleObj(serviceName, Utils.getJsonArray(templeConfig));
            String temple_id = Utils.getString(templeObj, "temple_id");
            requestTempleInfo(temple_id, this);
        }

        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        ticketsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text is ignored; setting the time range in the 904 branch also fires this
                // watcher, so the charges are recomputed from poojaDetails right after it is
                // stored.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    updateChargeViews(poojaDetails);
                }
            }
        });
        return rootView;
    }

    /**
     * Sends the booking as request 6001 with action 35, taking each value from the current views;
     * any exception, such as a charge text that does not parse, is logged and no request is sent.
     */
    private void submitBooking() {
        final JSONObject jsonObject = new JSONObject();
        try {
            final HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
            httpPostTask.setSignatureEnable(true);

            Item headers = APIConstants.getReqHeaders(activity);
            headers.setAttribute("Service", "TEMPLES");
            headers.setAttribute("Action", "35");
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpPostTask.setHeaders(headers);
            TraceUtils.logE("TAppFolio", "Request Headers: "+headers);
            httpPostTask.setContentType("application/json");

            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            // Fixed GaneshTempleId and CategoryId values match those in the lookup requests.
            jsonObject.put("GaneshTempleId", "GTSec");
            // Either id is the empty string if its spinner is on the prompt row or its list is
            // missing.
            jsonObject.put("temple_id", getSelectedTempleId());
            jsonObject.put("CategoryId", "1");
            jsonObject.put("PoojaId", getSelectedPoojaId());
            jsonObject.put("PoojaTypeId", "0");
            jsonObject.put("maxpersons", maxTicketsEdit.getText().toString());
            jsonObject.put("gothram", gothramEdit.getText().toString());
            jsonObject.put("DailyPoojaId", dailyPoojaId);
            jsonObject.put("seva_name", sevaSpinner.getSelectedItem().toString());
            jsonObject.put("seva_date", bookingDateEdit.getText().toString());
            // seva_time is taken from the time range field that the 904 response filled.
            jsonObject.put("seva_time", ticketsEdit.getText().toString());
            jsonObject.put("devotee_name", devoteeNameEdit.getText().toString());
            jsonObject.put("devotee_email", emailEdit.getText().toString());
            jsonObject.put("devotee_mobileno", mobileNumberEdit.getText().toString());
            final String currencySymbol = activity.getString(R.string.rupee_symbol) + " ";
            // The prefix "<symbol> " is stripped and the rest parsed and rounded; "100.00" becomes
            // 100, and 99.50 would become 100. replaceAll treats the prefix as a regular
            // expression.
            jsonObject.put("seva_amount", Math.round(Double.parseDouble(paymentSevaChargeTV.getText().toString().replaceAll(currencySymbol, ""))));
            jsonObject.put("user_charges", Math.round(Double.parseDouble(paymentUserChargeTV.getText().toString().replaceAll(currencySymbol, ""))));
            // The total is sent as its formatted string, such as "120.00", not rounded like the
            // two amounts above.
            jsonObject.put("total_amount", paymentTotalChargeTV.getText().toString().replaceAll(currencySymbol, ""));
            jsonObject.put("ShortCode", shortCode);
            String postData = jsonObject.toString();
            final String selectedDomain = Utils.getPropertyValue(activity, "domain");
            httpPostTask.userRequest(activity.getString(R.string.please_wait), 6001, selectedDomain, postData);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Builds the payment request body around the booking's transrefid and the displayed total,
     * wraps it in PaymentValues with service TEMPLES and action 36, and hands it to the host's
     * payment mode screen.
     */
    private void startPayment(String transRefId) {
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("service", serviceName);
            jsonObject.put("transrefid", transRefId);
            final String currencySymbol = activity.getString(R.string.rupee_symbol) + " ";
            // The same "120.00"-style text is used both in the body and as the amount to be paid.
            jsonObject.put("totalamount", paymentTotalChargeTV.getText().toString().replaceAll(currencySymbol, ""));
            TraceUtils.logE(TAG, "Complete Json for Seva Book Transaction number: \n" + jsonObject.toString());
            final PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(paymentTotalChargeTV.getText().toString().replaceAll(currencySymbol, ""));
            paymentValues.setBodyJson(jsonObject.toString());
            paymentValues.setServiceType("TEMPLES");
            paymentValues.setActionId("36");
            paymentValues.setDescValue(serviceName);
            activity.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Error code 501 goes through the host's response description message, and every other code is
     * shown as a toast.
     */
    @Override
    public void onError(String errorMessage, int customErrorCode) {
        try {
            if (customErrorCode == 501) {
                activity.showResDescMsg(errorMessage, true);

            } else {
                activity.showToast(activity, errorMessage);

            }
        } catch (Exception e) {
            TraceUtils.logException(e);

        }
    }

    /**
     * Routes each response by the request id given when it was sent; a null response is ignored.
     * Within a case, only a resCode of "000" takes the populate path, and other codes show the
     * server's resDesc in a message dialog.
     */
    @Override
    public void onFinish(Object responseObject, int requestId) {
        try {
            if (responseObject == null) {
                return;
            }
            MessageDialog messageDialog;
            FragmentManager fragmentManager;
            switch (requestId) {
                case 520:
                    try {
                        TraceUtils.logE(TAG, "Relations list: " + responseObject.toString());
                        JSONObject jsonObject = new JSONObject(responseObject.toString());
                        String error = jsonObject.optString("resCode");
                        if ("000".equalsIgnoreCase(error)) {
                            // Relation names get the prompt row inserted at index 0, so relation
                            // position 0 keeps meaning nothing chosen.
                            List<String> names = Utils.getStringListFromJson(jsonObject.optJSONArray("relationDetail"), "name");
                            names.add(0, activity.getString(R.string.applicant_relation_with_devotee));
                            Utils.setSpinnerValues(activity, relationSpinner, names);
                        } else {
                            activity.removeMessageDialogFragByTag();
                            messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                            fragmentManager = activity.getSupportFragmentManager();
                            messageDialog.show(fragmentManager, "msgDetailDialog");
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                // Both outcomes hide the continue button, reveal the devotee section and mark the
                // form dirty; success pre-fills from the response, and otherwise the stored mobile
                // number and email are used and focus moves to the name field.
                case 1005:
                    try {
                        if (responseObject != null) {
                            JSONObject datatObj = new JSONObject(responseObject.toString());
                            String error = datatObj.optString("resCode");
                            if ("000".equalsIgnoreCase(error)) {
                                darshanContinueButton.setVisibility(View.GONE);
                                mobileNumberEdit.setText(datatObj.optString("devotee_Mobile_No"));
                                emailEdit.setText(datatObj.optString("devotee_Email"));
                                devoteeNameEdit.setText(datatObj.optString("devotee_Name"));
                                gothramEdit.setText(datatObj.optString("gothram"));
                                devoteeDetailsView.setVisibility(View.VISIBLE);
                                isDirty = true;
                            } else {
                                isDirty = true;
                                darshanContinueButton.setVisibility(View.GONE);
                                mobileNumberEdit.setText(apiDao.getString("userMobileNumber", ""));
                                emailEdit.setText(APIDao.getInstance(activity).getString(
                                        "email", ""));
                                devoteeNameEdit.requestFocus();
                                devoteeDetailsView.setVisibility(View.VISIBLE);
                            }
                        }
                    }catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;
                case 901:
                    if (responseObject != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObject.toString());
                            String error = jsonObject.optString("resCode");
                            if ("000".equalsIgnoreCase(error)) {
                                // "lst" and "lstDonationServices" arrive as JSON strings; each is
                                // stored only when non-empty, and only a non-empty temple list
                                // triggers the temple info request.
                                JSONArray templeConfigArray = Utils.getJsonArray(jsonObject.optString("lst"));
                                JSONArray donationConfigArray = Utils.getJsonArray(jsonObject.optString("lstDonationServices"));
                                if (templeConfigArray != null && templeConfigArray.length() > 0) {
                                    apiDao.storeString("templeConfig", templeConfigArray.toString());
                                    templeObj = activity.getTempleObj(serviceName, templeConfigArray);
                                    String temple_id = Utils.getString(templeObj, "temple_id");
                                    requestTempleInfo(temple_id, this);
                                }
                                if (donationConfigArray != null && donationConfigArray.length() > 0) {
                                    apiDao.storeString("donationConfig", donationConfigArray.toString());
                                }
                                // The limits are stored only when present as non-empty text;
                                // optLong gives 0 for a value that is not numeric.
                                if (!TextUtils.isEmpty(jsonObject.optString("donation_min_amount"))) {
                                    apiDao.storeLong("donation_min_amount", jsonObject.optLong("donation_min_amount"));
                                }
                                if (!TextUtils.isEmpty(jsonObject.optString("donation_max_amount"))) {
                                    apiDao.storeLong("donation_max_amount", jsonObject.optLong("donation_max_amount"));
                                }
                            }
                        } catch (Exception e) {
                            TraceUtils.logException(e);
                        }
                    }
                    break;
                case 902:
                    if (responseObject != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObject.toString());
                            String error = jsonObject.optString("resCode");
                            if ("000".equalsIgnoreCase(error)) {
                                // Prompt row at index 0 means temple spinner row i+1 maps to
                                // templesArray index i, which the id lookups rely on.
                                templesArray = jsonObject.optJSONArray("templesInfo");
                                List<String> names = Utils.getStringListFromJson(templesArray, "templeName");
                                names.add(0, activity.getString(R.string.select_temple_name));
                                Utils.setSpinnerValues(activity, templeSpinner, names);
                            } else {
                                messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                                fragmentManager = activity.getSupportFragmentManager();
                                messageDialog.show(fragmentManager, "msgDetailDialog");
                            }
                        } catch (Exception e) {
                            TraceUtils.logException(e);
                        }
                    }
                    break;
                case 903:
                    if (responseObject != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObject.toString());
                            String error = jsonObject.optString("resCode");
                            if ("000".equalsIgnoreCase(error)) {
                                // Replaces the service spinner items; the same index offset
                                // applies to poojaItems.
                                poojaItems = jsonObject.optJSONArray("items");
                                List<String> names = Utils.getStringListFromJson(poojaItems, "poojaName");
                                names.add(0, activity.getString(R.string.select_seva));
                                Utils.setSpinnerValues(activity, sevaSpinner, names);
                            } else {
                                messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                                fragmentManager = activity.getSupportFragmentManager();
                                messageDialog.show(fragmentManager, "msgDetailDialog");
                            }
                        } catch (Exception e) {
                            TraceUtils.logException(e);
                        }
                    }
                    break;
                case 904:
                    if (responseObject != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObject.toString());
                            String error = jsonObject.optString("resCode");
                            if ("000".equalsIgnoreCase(error)) {
                                // getString throws when maxPersons or shortCode is absent; the
                                // exception is caught below and everything after it in this branch
                                // is skipped.
                                poojaDetails = jsonObject.optJSONObject("items");
                                String poojaTickets = poojaDetails.getString("maxPersons");
                                maxTicketsEdit.setText(poojaTickets);
                                shortCode = poojaDetails.getString("shortCode");
                                datesArray = jsonObject.optJSONObject("items").optJSONArray("dates");
                                // Clears any date picked for a previous service before the new
                                // selectable dates are loaded.
                                bookingDateEdit.setText("");
                                if (datesArray != null)
                                    parseBookingDates(jsonObject.optJSONObject("items").optJSONArray("dates"));
                                final JSONArray timingsArray = jsonObject.optJSONObject("items").optJSONArray("poojaTimings");
                                // Only the first timing entry is used; if it is missing, the
                                // fallback text is not valid JSON, parsing throws, and the time,
                                // charges and panel are left as they were.
                                JSONObject poojaObj = new JSONObject(timingsArray.optString(0, "fromTime"));
                                String fromTime = poojaObj.getString("fromTime");
                                dailyPoojaId = poojaObj.getString("dailyPoojaId");
                                String toTime = poojaObj.getString("toTime");
                                // Shown as fromTime and toTime joined by a space, with the field
                                // disabled so it cannot be edited.
                                String pujaTicketTime = fromTime + " " + toTime;
                                ticketsEdit.setText(pujaTicketTime);
                                ticketsEdit.setEnabled(false);
                                updateChargeViews(poojaDetails);
                                showChargesPanel();
                            } else {
                                // A failed timing lookup clears the time, capacity and date and
                                // hides the charges so no stale values remain for submission.
                                ticketsEdit.setText("");
                                maxTicketsEdit.setText("");
                                bookingDateEdit.setText("");
                                hideChargesPanel();
                                messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                                fragmentManager = activity.getSupportFragmentManager();
                                messageDialog.show(fragmentManager, "msgDetailDialog");
                            }
                        } catch (Exception e) {
                            TraceUtils.logException(e);
                        }
                    }
                    break;
                case 6001:
                    if (responseObject != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseObject.toString());
                            String error = jsonObject.optString("resCode");
                            if ("000".equalsIgnoreCase(error)) {
                                // A successful booking passes its transrefid to startPayment; the
                                // payment itself is launched from there.
                                startPayment(Utils.getString(jsonObject, "transrefid"));
                            } else {
                                messageDialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(jsonObject, "resDesc"));
                                fragmentManager = activity.getSupportFragmentManager();
                                messageDialog.show(fragmentManager, "msgDetailDialog");
                            }
                        } catch (Exception e) {
                            TraceUtils.logException(e);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-announces the titles to the host whenever the fragment becomes visible again.
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }


    /**
     * Routes by spinner id, and position 0, the prompt, is ignored except that the seva name
     * spinner always resets its batch spinner. Temple and service picks reset their dependent
     * spinners before requesting the next list.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view,
                               final int position, final long id) {
        try {
            TraceUtils.logE(TAG, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.sevaNameSpinner) {
                Utils.setSpinnerValues(activity, sevaBatchSpinner, getResources().getStringArray(R.array.array_select_seva_timimgs));
                if (position > 0) {
                    TraceUtils.logE(TAG, "Seva spinner value: " + sevaArray.get(position - 1).toString() + ", id: " + id);
                    sevaBatchSpinner.setSelection(0);
                    // The timings of the chosen seva entry become the batch spinner items, behind
                    // a prompt row at index 0.
                    final List<String> seva_timings = Utils.getStringListFromJson(loadSelectedSevaTimings(), "value");
                    seva_timings.add(0, activity.getString(R.string.select_seva_time));
                    Utils.setSpinnerValues(activity, sevaBatchSpinner, seva_timings);
                    updateChargeViews(poojaDetails);
                    showChargesPanel();
                }
            } else if (parent.getId() == R.id.sevaBatchSpinner) {
                if (position > 0) {
                    TraceUtils.logE(TAG, "Batch spinner value: " + id + " + id");
                }
            } else if (parent.getId() == R.id.templeNameSpinner) {
                if (position > 0) {
                    sevaSpinner.setSelection(0);
                    sevaNameSpinner.setSelection(0);
                    sevaBatchSpinner.setSelection(0);
                    // The service list request uses the temple at the new spinner position, minus
                    // one for the prompt.
                    requestServiceList(getTempleIdFromSpinner(), this);

                }
            } else if (parent.getId() == R.id.serviceNameSpinner) {
                if (position > 0) {
                    sevaNameSpinner.setSelection(0);
                    sevaBatchSpinner.setSelection(0);
                    requestPoojaTimings(getTempleIdFromSpinner(), getSelectedPoojaId(), this);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Shared by the transparent overlay views: their tag holds a spinner id. The spinner's row 0
     * becomes the search title, and all adapter items are passed to the host search, which reports
     * the choice back through selectedPosition.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int spinnerId = (Integer) v.getTag();
                Spinner spinner = (Spinner) rootView.findViewById(spinnerId);
                if (spinner != null) {
                    final Object selectedItem = spinner.getItemAtPosition(0);
                    if (selectedItem != null) {
                        activity.launchSearch(selectedItem.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), mspinnerCallback, spinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }

        }
    };

    /**
     * Writes the given date, or clears the field when it is null or empty.
     */
    public void onSelectedDate(String selectedDate) {

        if (!TextUtils.isEmpty(selectedDate)) {
            bookingDateEdit.setText(selectedDate);
        } else {
            bookingDateEdit.setText("");
        }

    }

    /**
     * Whole days are counted by integer division by 86,400,000 ms, truncating toward zero: an end
     * 2 days after the start gives 2 and a toast, while an end less than a day later, or one
     * earlier, gives 0 or less and sets the date.
     */
    public void printDifference(Date startDate, Date endDate, String selectedDate) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long elapsedDays = different / (24 * 60 * 60 * 1000);
        TraceUtils.logE(TAG, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        if (elapsedDays > 0) {
            activity.showToast(activity, activity.getString(R.string.date_should_in_future));
        } else {
            bookingDateEdit.setText(selectedDate);
        }
    }

    /**
     * A new dialog is created on each call and kept in confirmDialog so the continue click in
     * onClick can close it.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    @Override
    public boolean back() {
        // With unsaved changes, the result of the go-back confirmation is returned; otherwise
        // false is returned.
        if (isDirty())
            return displayGoBackConfirmation();

        else {
            return false;
        }
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog dpd,
                          int year, int month,
                          int day) {
        String selectedDate = "";
        // month is zero-based, so one is added. Day and month are padded to two digits, giving the
        // dd-MM-yyyy form that parseBookingDates also uses; for example day 5 and month 8 give
        // 05-09 followed by the year.
        String calendarDate = day + "-" + (month + 1) + "-" + year;
        if (day < 10 || (month + 1) < 10) {
            if (day < 10 && (month + 1) < 10) {
                calendarDate = "0" + day + "-0" + (month + 1) + "-" + year;
            } else if (day < 10) {
                calendarDate = "0" + day + "-" + (month + 1) + "-" + year;
            } else if ((month + 1) < 10) {
                calendarDate = day + "-0" + (month + 1) + "-" + year;
            }
        }
        selectedDate = calendarDate;
        try {
            if (!TextUtils.isEmpty(selectedDate)) {
                bookingDateEdit.setText(selectedDate);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Requests the devotee's saved details with action 39 as request 1005; this body uses the key
     * MobileNo, while the other requests use mobileNo.
     */
    public void getDevoteeDetails() {
        final String selectedDomain = Utils.getPropertyValue(activity, "domain");
        final HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
        httpPostTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "TEMPLES");
        headers.setAttribute("Action", "39");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String postData = jsonObject.toString();
        httpPostTask.userRequest(activity.getString(R.string.please_wait), 1005, selectedDomain, postData);
    }

    public void setOnEditorActionListner(final EditText editText) {
        // Binds the field itself into the callback so handleEditorAction can tell which field
        // reported the action.
        editText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(editText, v, actionId, event));
    }

    /**
     * Applies the position chosen in the host search screen; the spinner's selection change then
     * lets onItemSelected run the same follow-up requests as a direct pick.
     */
    @Override
    public void selectedPosition(Integer position, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (spinner != null) {
            spinner.setSelection(position);
        }
    }
}
