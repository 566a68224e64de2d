/*
 * Drives a booking form in steps. On first creation it fetches the temple's sevas; a seva picked
 * through the search sets the charge and fetches that seva's dates; the calendar fills the date;
 * and the pay button validates and hands a PaymentValues to the activity's payment options. Both
 * fetches go through request, which adds the shared tid, mobile number and channel and sends under
 * Service "meseva". Replies come back to onFinish as 522 for sevas and 102 for dates, and sevas
 * and sevaDates hold the latest of each. Spinner positions run one ahead of sevas indices because
 * a prompt sits at position 0.
 */
package com.galbevel.gotservices.fragment.endowment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.CalendarDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * The online seva booking of a temple picked in MeeSevaEndowmentOnlineSeva (its entry of the temples'
 * configuration comes as "templeConfig"): a seva of the temple, a date from the seva's dates
 * (CalendarDialog, which answers through onSelectedDate), the devotee's name, then the payment.
 */
public class MeeSevaEndowmentOnlineSevaBooking extends Parent implements SpinnerCallback {

    private static final String TAG = MeeSevaEndowmentOnlineSevaBooking.class.getName();
    private OnFragmentInteractionListener fragmentListener;
    private TAppFolio appActivity;
    private APIDao apiDao;
    private View rootView;
    private Spinner sevaNameSpinner;
    private EditText sevaNameEditText, sevaBookingDateEditText, devoteeNameEditText;
    private TextView sevaChargeTextView;
    /**
     * The last sevas list from request 522; spinner position p maps to sevas entry p - 1.
     */
    private JSONArray sevas;
    /**
     * The whole 102 reply for the selected seva, or null until one has arrived; the date field
     * opens the calendar only when it is set.
     */
    private JSONObject sevaDates;
    private String serviceName, serviceTitle, deptTitle, templeId;
    /**
     * position is an optional preselected spinner position from the arguments; 0 means none.
     */
    private int serviceId, position;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appActivity = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // deptTitle and serviceTitle are read in onCreateView, which runs before this, so the
        // header gets the values from the arguments.
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appActivity).analyticScreen(appActivity, serviceTitle);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused, so the sevas are fetched only on first creation and
        // the form keeps its entries when the fragment returns.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_mee_seva_endowment_online_seva_booking, container, false);
        apiDao = APIDao.getInstance(appActivity);
        if (getArguments() != null) {
            serviceName = getArguments().getString("serviceName");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
            serviceId = getArguments().getInt("serviceID", 0);
            position = getArguments().getInt("position", 0);
            try {
                // A missing templeConfig parses as an empty object; a malformed one is logged and
                // leaves templeId null.
                templeId = Utils.getString(new JSONObject(getArguments().getString("templeConfig", "{}")), "temple_id");
            } catch (JSONException e) {
                TraceUtils.logException(e);
            }
        }
        appActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, false);
        sevaNameSpinner = rootView.findViewById(R.id.sevaNameSpinner);
        sevaNameEditText = rootView.findViewById(R.id.sevaNameET);
        sevaBookingDateEditText = rootView.findViewById(R.id.sevaBookingDateET);
        devoteeNameEditText = rootView.findViewById(R.id.devoteeNameET);
        sevaChargeTextView = rootView.findViewById(R.id.sevaChargeTV);
        sevaNameEditText.setOnClickListener(this);
        sevaBookingDateEditText.setOnClickListener(this);
        rootView.findViewById(R.id.proceedToPayButton).setOnClickListener(this);
        // The devotee name starts as the stored first name and can be edited.
        devoteeNameEditText.setText(apiDao.getString("firstname", ""));
        fetchSevas();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        try {
            appActivity.hideOnlySoftKeyboard();
            int id = view.getId();
            if (id == R.id.sevaNameET) {
                // Position 0 holds the select-seva prompt, which is passed as the search screen's
                // title; the search answers through selectedPosition.
                Object title = sevaNameSpinner.getItemAtPosition(0);
                if (title != null) {
                    appActivity.launchSearch(title.toString(), sevas, this, sevaNameSpinner, "name");
                }
            } else if (id == R.id.sevaBookingDateET) {
                // Until the 102 reply for the chosen seva arrives, taps on the date field do
                // nothing.
                if (sevaDates != null) {
                    // The calendar is offered only the "date" values of the reply's dates array. A
                    // reply without that array throws, and the catch below logs it.
                    CalendarDialog dialog = CalendarDialog.newInstance(this,
                            Utils.getStringListFromJson(sevaDates.getJSONArray("dates"), "date"));
                    dialog.show(appActivity.getSupportFragmentManager(), "calendarDialog");
                }
            } else if (id == R.id.proceedToPayButton) {
                if (validate()) {
                    proceedToPayment();
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /** The date picked in CalendarDialog (dd/MM/yyyy), one of the seva's dates. */
    public void onSelectedDate(String date) {
        // A null date clears the field, which validate then rejects.
        sevaBookingDateEditText.setText(date == null ? "" : date);
    }

    @Override
    public void selectedPosition(Integer selected, Spinner spinner) {
        // Position 0 is the prompt and is ignored, as are null inputs.
        if (spinner == null || selected == null || selected < 1) {
            return;
        }
        spinner.setSelection(selected);
        try {
            // Spinner position 2, for example, is sevas entry 1, because the prompt occupies
            // position 0.
            JSONObject seva = sevas.getJSONObject(selected - 1);
            sevaNameEditText.setText(Utils.getString(seva, "name"));
            // Both the date and the cached dates belonged to the previous seva, so they are
            // cleared and cannot be carried over to a seva that may not offer that date.
            sevaBookingDateEditText.setText("");
            // Formatted with Locale.US and two decimals, so a sevaAmount of 150 shows as the rupee
            // symbol followed by 150.00, and a missing amount shows as 0.00.
            sevaChargeTextView.setText(String.format(Locale.US, "%s %.2f",
                    appActivity.getString(R.string.rupee_symbol), seva.optDouble("sevaAmount", 0)));
            sevaDates = null;
            fetchSevaDates(Utils.getString(seva, "id"));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object response, int requestCode) {
        try {
            if (response == null) {
                return;
            }
            JSONObject json = new JSONObject(response.toString());
            // Any reply other than "000", whichever request it answers, shows resDesc in a
            // MessageDialog and leaves the form unchanged.
            if (!"000".equalsIgnoreCase(json.optString("resCode"))) {
                MessageDialog dialog = MessageDialog.newInstance(appActivity.getString(R.string.message), "",
                        appActivity.getResDescMsg(json, "resDesc"));
                dialog.show(appActivity.getSupportFragmentManager(), "msgDetailDialog");
                return;
            }
            if (requestCode == 522) {
                sevas = json.optJSONArray("sevas");
                List<String> names = Utils.getStringListFromJson(sevas, "name");
                // The prompt is inserted first so that spinner positions equal sevas indices plus
                // one.
                names.add(0, appActivity.getString(R.string.select_seva_name));
                Utils.setSpinnerValues(appActivity, sevaNameSpinner, names);
                // A preselected position, for example 3, picks sevas entry 2 and at once fetches
                // its dates, just as a user's pick would.
                if (position > 0) {
                    selectedPosition(position, sevaNameSpinner);
                }
            } else if (requestCode == 102) {
                // Kept whole; onClick reads its dates array when the calendar is opened.
                sevaDates = json;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onError(String errorMessage, int requestCode) {
        appActivity.showToast(appActivity, errorMessage);
    }

    private boolean validate() {
        // Checks run in form order and stop at the first failure, showing one toast for it.
        if (sevaNameSpinner.getSelectedItemPosition() < 1) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.select_seva_name));
            return false;
        }
        // A value of only spaces counts as empty, here and in the name check below.
        if (TextUtils.isEmpty(sevaBookingDateEditText.getText().toString().trim())) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.please_select_seva_booking_date));
            return false;
        }
        if (TextUtils.isEmpty(devoteeNameEditText.getText().toString().trim())) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_e_devotee_name));
            return false;
        }
        return true;
    }

    /** The booking goes to the payment with the seva, the date and the devotee (MESEVA, Action "43"). */
    private void proceedToPayment() throws JSONException {
        // The seva is read again from the spinner at pay time, so the amount charged belongs to
        // the seva currently shown.
        JSONObject seva = sevas.getJSONObject(sevaNameSpinner.getSelectedItemPosition() - 1);
        // Locale.US keeps the decimal point whatever the device language, so 150 becomes "150.00",
        // the same text shown on screen. This one string is both the body's totalamount and the
        // amount to pay.
        String amount = String.format(Locale.US, "%.2f", seva.optDouble("sevaAmount", 0));
        JSONObject body = new JSONObject();
        body.put("tid", "" + System.currentTimeMillis());
        body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
        body.put("channel", "ANDROID");
        body.put("service", serviceName);
        body.put("templeid", templeId);
        body.put("sevaid", Utils.getString(seva, "id"));
        // The date is sent as the field holds it, in the calendar's dd/MM/yyyy form.
        body.put("sevabookingdate", sevaBookingDateEditText.getText().toString());
        body.put("devoteename", devoteeNameEditText.getText().toString().trim());
        body.put("totalamount", amount);
        PaymentValues paymentValues = new PaymentValues();
        paymentValues.setAmountToBePaid(amount);
        paymentValues.setBodyJson(body.toString());
        paymentValues.setServiceType("MESEVA");
        paymentValues.setActionId("43");
        paymentValues.setDescValue(serviceName);
        // Nothing is booked here; the payment flow the activity starts carries the body and the
        // amount onward.
        appActivity.launchPaymentModeOptions(paymentValues);
    }

    /** The temple's online sevas (Service "meseva", Action "39"), answered as request 522. */
    private void fetchSevas() {
        JSONObject body = new JSONObject();
        try {
            body.put("service", serviceName);
            body.put("templeid", templeId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        request("39", 522, body);
    }

    /** The dates of a seva (Action "117"), answered as request 102. */
    private void fetchSevaDates(String sevaId) {
        JSONObject body = new JSONObject();
        try {
            body.put("service", serviceName);
            body.put("templeid", templeId);
            body.put("sevaid", sevaId);
            body.put("batchId", "");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        request("117", 102, body);
    }

    private void request(String action, int requestCode, JSONObject body) {
        HTTPPostTask httpPostTask = new HTTPPostTask(appActivity, this);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        try {
            // The common fields are added here, so each caller puts only its own fields into body;
            // every call gets a fresh tid from the current time in milliseconds.
            body.put("tid", "" + System.currentTimeMillis());
            body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        // The reply reaches onFinish or onError under the given requestCode, which is how 522 and
        // 102 are told apart.
        httpPostTask.userRequest(appActivity.getString(R.string.please_wait), requestCode,
                Utils.getPropertyValue(appActivity, "domain"), body.toString());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the header when this fragment is shown again after being hidden.
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }
}
