/*
 * Runs a staged temple seva booking form. Server lists feed a chain of spinners (sub-temple,
 * service, seva, time slot), and then the devotee, applicant and payment sections appear one at a
 * time as each Continue button passes validation. Each request built here goes through
 * HTTPPostTask with this fragment as listener, and onFinish routes every reply by its numeric
 * request id to fill the next spinner or section. The arrays templeList, serviceList and sevaList
 * are read at spinner position minus one, because row zero is a prompt inserted before the server
 * names. Charges come from the chosen seva's price and the ticket count and are written to two
 * sets of views. They are parsed back from the payment views when the booking is submitted and
 * handed to the payment screen.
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

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.CalendarDialog;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.ParseException;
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
 * Serves as its own spinner item listener, date listener and search SpinnerCallback, so user
 * events and server replies all arrive at this one instance.
 */
public class TempleBookingForSeva extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener,
        SpinnerCallback {

    /**
     * Inflated once and kept; onCreateView hands back this same view on later calls, so entered
     * data survives the view being requested again.
     */
    private View rootView;
    /**
     * Host activity, cast in onAttach; it supplies strings, dialogs, toasts, the search screen and
     * the HTTPPostTask context.
     */
    private TAppFolio appFolio;
    private OnFragmentInteractionListener fragmentListener;
    private EditText devoteeNameEdt, devoteeMobileEdt, emailEdt,
            applicantNameEdt, sevaDateEdt;
    private EditText ticketsEdt, maxTicketsEdt, gothramEdt;
    private RadioGroup genderGroup;
    private Button devoteeContinueButton, applicantContinueButton, darshanContinueButton;
    private TextView devoteeSevaChargeView, devoteeUserChargeView, devoteeTotalChargeView;
    private TextView paymentSevaChargeView, paymentUserChargeView, paymentTotalChargeView;
    /**
     * Unit price of the selected seva as text, set by loadSevaTimings. While it is still null,
     * updateCharges fails to parse and leaves the charge views unchanged.
     */
    private String price;
    private View devoteeDetailsView, paymentDetailsView, applicantRelationView;

    /**
     * Config entry picked for this service from the stored or fetched temple config; supplies
     * temple_id, cutoff_hour, cutoff_days, arp_days, temple_type and service_usercharges.
     */
    private JSONObject temple;
    /**
     * Server arrays behind the temple, service and seva spinners; entry i matches spinner row i+1
     * because row zero is the prompt.
     */
    private JSONArray templeList, serviceList, sevaList;
    private String serviceTitle, deptTitle;
    private int serviceId;
    private APIDao apiDao;

    private TextInputLayout mobileLayout;
    private TextInputLayout emailLayout;
    private LinearLayout totalLayout;
    private CheckBox acceptTermsCheckBox;
    /**
     * Static, so it is shared by every instance. It holds the serviceName argument from the latest
     * first inflation that had arguments, and launchPayment sends it as the service.
     */
    private static String serviceName = "";
    private static final String className = TempleBookingForSeva.class.getName();
    /**
     * Points at this fragment; launchSearch receives it, so a pick on the search screen returns
     * through selectedPosition.
     */
    private SpinnerCallback spinnerCallback;
    private Spinner templeSpinner, serviceSpinner, relationSpinner;
    private Spinner sevaSpinner, sevaBatchSpinner;
    /**
     * Kept so the continueSubmitTV branch of onClick can close this same dialog before submitting.
     */
    private ConfirmDetailsDialog confirmDialog;
    /**
     * Snapshot of the watched views, taken when the form is first built; isDirty compares later
     * snapshots against it.
     */
    private String initialData = "";

    @Override
    public void onAttach(@NotNull Context context) {
        // Both casts below throw ClassCastException unless the host activity is a TAppFolio that
        // also implements OnFragmentInteractionListener.
        super.onAttach(context);
        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, this pushes the department and service titles
        // back to the host so its header matches this form.
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already filled deptTitle and serviceTitle from the arguments by now.
        // The analytics screen view is recorded under the service title.
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
    }

    @Override
    public void onFinish(Object response, int id) {
        // A resCode of "000" marks success. For most ids, a failure shows the server's resDesc in
        // a message dialog, while 901 and 1005 handle failure differently. Any JSON error is
        // caught by the outer try and only logged.
        try {
            switch (id) {
                case 520:
                    // Returning here ends the whole method, which has the same effect as break
                    // because nothing follows the switch.
                    if (response == null) return;
                    TraceUtils.logE(className, "Relations list: " + response.toString());
                    JSONObject locationObj = new JSONObject(response.toString());
                    if ("000".equalsIgnoreCase(locationObj.optString("resCode"))) {
                        JSONArray arrayList = locationObj.optJSONArray("relationDetail");
                        List<String> relationsList = Utils.getStringListFromJson(arrayList, "name");
                        // The prompt row goes first, so validateApplicant can treat position zero
                        // as no relation chosen.
                        relationsList.add(0, appFolio.getString(R.string.applicant_relation_with_devotee));
                        Utils.setSpinnerValues(appFolio, relationSpinner, relationsList);
                    } else {
                        appFolio.removeMessageDialogFragByTag();
                        MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message)
                                , "", appFolio.getResDescMsg(locationObj, "resDesc"));
                        messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case 901:
                    if (response != null) {
                        JSONObject resObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(resObj.optString("resCode"))) {
                            // These lists arrive as JSON text inside string fields, so
                            // Utils.getJsonArray parses them a second time.
                            JSONArray jsonArray = Utils.getJsonArray(resObj.optString("lst"));
                            JSONArray servicesArray = Utils.getJsonArray(resObj.optString("lstDonationServices"));
                            if (jsonArray != null && jsonArray.length() > 0) {
                                // With the config cached, onCreateView skips the 901 request next
                                // time and goes straight to fetchTempleDetails.
                                apiDao.storeString("templeConfig", jsonArray.toString());
                                // Picks the entry matching serviceName and requests its sub-temple
                                // list, which is answered as id 902.
                                temple = appFolio.getTempleObj(serviceName, jsonArray);
                                String templeId = Utils.getString(temple, "temple_id");
                                fetchTempleDetails(templeId, this);
                            }
                            if (servicesArray != null && servicesArray.length() > 0) {
                                apiDao.storeString("donationConfig", servicesArray.toString());
                            }
                            // Limits are stored only when present. A missing key gives an empty
                            // optString and leaves any earlier stored value in place.
                            if (!TextUtils.isEmpty(resObj.optString("donation_min_amount"))) {
                                apiDao.storeLong("donation_min_amount", resObj.optLong("donation_min_amount"));
                            }
                            if (!TextUtils.isEmpty(resObj.optString("donation_max_amount"))) {
                                apiDao.storeLong("donation_max_amount", resObj.optLong("donation_max_amount"));
                            }
                        }
                    }
                    break;
                case 6001:
                    if (response != null) {
                        JSONObject resObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(resObj.optString("resCode"))) {
                            // The booking was accepted, so the server's transaction reference
                            // starts the payment step.
                            launchPayment(Utils.getString(resObj, "transrefid"));
                        } else {
                            MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message)
                                    , "", appFolio.getResDescMsg(resObj, "resDesc"));
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
                case 902:
                    if (response != null) {
                        JSONObject resObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(resObj.optString("resCode"))) {
                            // The raw array is kept so getSubTempleId can map the selected row
                            // back to its id.
                            templeList = resObj.optJSONArray("lst");
                            List<String> templeNamesList = Utils.getStringListFromJson(templeList, "english_title");
                            templeNamesList.add(0, appFolio.getString(R.string.select_temple_name));
                            Utils.setSpinnerValues(appFolio, templeSpinner, templeNamesList);
                        } else {
                            MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message)
                                    , "", appFolio.getResDescMsg(resObj, "resDesc"));
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
                case 903:
                    if (response != null) {
                        JSONObject resObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(resObj.optString("resCode"))) {
                            // Unlike 901, the list here is a real JSON array under data.services.
                            // A missing data object throws, and the outer catch logs it.
                            JSONObject data = resObj.optJSONObject("data");
                            serviceList = data.optJSONArray("services");
                            List<String> servicesList = Utils.getStringListFromJson(serviceList, "english_title");
                            servicesList.add(0, appFolio.getString(R.string.select_service));
                            Utils.setSpinnerValues(appFolio, serviceSpinner, servicesList);
                        } else {
                            MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message)
                                    , "", appFolio.getResDescMsg(resObj, "resDesc"));
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
                case 904:
                    if (response != null) {
                        JSONObject resObj = new JSONObject(response.toString());
                        if ("000".equalsIgnoreCase(resObj.optString("resCode"))) {
                            JSONObject data = resObj.optJSONObject("data");
                            // Sevas come in the same shape as services; loadSevaTimings and
                            // getSevaId read sevaList again by spinner row.
                            sevaList = data.optJSONArray("services");
                            List<String> servicesList = Utils.getStringListFromJson(sevaList, "english_title");
                            servicesList.add(0, appFolio.getString(R.string.select_seva));
                            Utils.setSpinnerValues(appFolio, sevaSpinner, servicesList);
                        } else {
                            MessageDialog messageDialog = MessageDialog.newInstance(appFolio.getString(R.string.message)
                                    , "", appFolio.getResDescMsg(resObj, "resDesc"));
                            messageDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;
                case 1005:
                    // On success, the form is prefilled from the returned profile; otherwise the
                    // device's stored mobile number and email are used. Either way, the seva
                    // Continue button is hidden, the devotee section is shown and charges are
                    // refreshed.
                    try {
                        if (response != null) {
                            JSONObject devoteeObj = new JSONObject(response.toString());
                            if ("000".equalsIgnoreCase(devoteeObj.optString("resCode"))) {
                                darshanContinueButton.setVisibility(View.GONE);
                                devoteeMobileEdt.setText(devoteeObj.optString("devotee_Mobile_No"));
                                emailEdt.setText(devoteeObj.optString("devotee_Email"));
                                devoteeNameEdt.setText(devoteeObj.optString("devotee_Name"));
                                gothramEdt.setText(devoteeObj.optString("gothram"));
                                devoteeDetailsView.setVisibility(View.VISIBLE);
                                // Any gender code other than "M", including an empty one, selects
                                // the female button.
                                if (devoteeObj.optString("devotee_Gender").equals("M")) {
                                    genderGroup.check(R.id.maleRadioButton);
                                } else {
                                    genderGroup.check(R.id.femaleRadioButton);
                                }
                                // Set so back() asks for confirmation even if the watched views
                                // still match initialData.
                                isDirty = true;
                                updateCharges(temple);
                            } else {
                                isDirty = true;
                                darshanContinueButton.setVisibility(View.GONE);
                                devoteeMobileEdt.setText(apiDao.getString("userMobileNumber", ""));
                                emailEdt.setText(APIDao.getInstance(appFolio).getString("email", ""));
                                devoteeNameEdt.requestFocus();
                                devoteeDetailsView.setVisibility(View.VISIBLE);
                                updateCharges(temple);
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                    break;

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private ArrayList<String> buildDateList(int cutOffDays) {
        // Returns arp_days consecutive dates in dd/MM/yyyy, starting cutOffDays days after today.
        // For example, arp_days 30 and cutOffDays 2 give offsets 2 through 31, which is thirty
        // dates. A non-numeric arp_days makes parseInt throw to the caller.
        String cutoffDays = Utils.getString(temple, "arp_days");
        int endCount = Integer.parseInt(cutoffDays) + cutOffDays;
        ArrayList<String> dateList = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        for (int i = cutOffDays; i < endCount; i++) {
            // A fresh Calendar per iteration keeps each offset relative to now instead of
            // accumulating.
            Calendar curCal = Calendar.getInstance();
            curCal.add(Calendar.DAY_OF_MONTH, i);
            try {
                String dateStr = format.format(curCal.getTime());
                dateList.add(dateStr);
            } catch (Exception e) {
                TraceUtils.logException(e);
            }

        }
        return dateList;
    }

    @Override
    public void onError(String error, int id) {
        try {
            // Errors for request id 501 go through the host's resDesc display; every other id
            // becomes a toast.
            if (id == 501) {
                appFolio.showResDescMsg(error, true);
            } else {
                appFolio.showToast(appFolio, error);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    /**
     * Shared click handler for the transparent overlays placed over the spinners. Each overlay's
     * tag holds its spinner's view id, so the spinner is looked up and its items are sent to the
     * search screen. The pick comes back through selectedPosition on spinnerCallback.
     */
    public View.OnClickListener onClickListener = view -> {
        try {

            // The cast needs an Integer tag; onCreateView sets one on every overlay that uses this
            // handler.
            int tag = (int) view.getTag();
            Spinner selectedSpinner = rootView.findViewById(tag);
            if (selectedSpinner != null) {
                // Row zero, the prompt text, becomes the title of the search screen.
                Object defaultVal = selectedSpinner.getItemAtPosition(0);
                if (defaultVal != null)
                    appFolio.launchSearch(defaultVal.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) selectedSpinner.getAdapter()).getItems()),
                            spinnerCallback, selectedSpinner);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    };

    private String getServiceId() {
        String serviceTypeId = "";
        try {
            // Subtracting one skips the prompt row. With the prompt selected the index is -1,
            // JSONArray.get throws, and an empty string is returned after logging. A null
            // serviceList ends the same way.
            int position = serviceSpinner.getSelectedItemPosition() - 1;
            serviceTypeId = Utils.getString((JSONObject) serviceList.get(position), "id");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return serviceTypeId;
    }

    private String getSevaId() {
        String serviceTypeId = "";
        try {
            // Same row-to-id lookup as getServiceId, run against sevaList.
            int position = sevaSpinner.getSelectedItemPosition() - 1;
            serviceTypeId = Utils.getString((JSONObject) sevaList.get(position), "id");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return serviceTypeId;
    }

    private String getSubTempleId() {
        String subTempleId = "";
        try {
            // Same lookup against templeList; the id it returns is the sub-temple id that
            // fetchServices, fetchSevas and submitBooking send.
            int position = templeSpinner.getSelectedItemPosition() - 1;
            subTempleId = Utils.getString((JSONObject) templeList.get(position), "id");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return subTempleId;
    }

    private void fetchTempleDetails(String templeId, Parent parent) {
        // Requests the sub-temple list for the chosen temple (Action 2); the reply reaches the
        // given parent's onFinish as id 902.
        String URL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appFolio, parent);
        postTask.setSignatureEnable(true);
        postTask.setCacheType(1);
        Item item = APIConstants.getReqHeaders(appFolio);
        item.setAttribute("Service", "TEMPLES");
        item.setAttribute("Action", "2");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(item);
        postTask.setContentType("application/json");
        JSONObject jo = new JSONObject();
        try {
            // The tid field is the current time in milliseconds, written as text.
            jo.put("tid", System.currentTimeMillis() + "");
            jo.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jo.put("channel", "ANDROID");
            jo.put("templeid", templeId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = jo.toString();
        postTask.userRequest(appFolio.getString(R.string.please_wait), 902, URL, body);
    }

    private void fetchTemples(Parent parent) {
        // Fetches the temple configuration (Action 1) without a progress indicator. Its reply, id
        // 901, caches the config and then chains into fetchTempleDetails.
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appFolio, parent);
        postTask.setSignatureEnable(true);
        postTask.disableProgress();
        Item item = APIConstants.getReqHeaders(appFolio);
        item.setAttribute("Service", "TEMPLES");
        item.setAttribute("Action", "1");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(item);
        TraceUtils.logE("TAppFolio", "Request Headers: " + item);
        postTask.setContentType("application/json");
        JSONObject jo = new JSONObject();
        try {
            jo.put("tid", System.currentTimeMillis() + "");
            jo.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jo.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = jo.toString();
        postTask.userRequest(appFolio.getString(R.string.please_wait), 901, url, body);
    }

    private void fetchServices(String subTempleId, Parent parent) {
        // Requests the services of one sub-temple (Action 3), answered as id 903.
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appFolio, parent);
        postTask.setSignatureEnable(true);
        postTask.setCacheType(1);
        Item item = APIConstants.getReqHeaders(appFolio);
        item.setAttribute("Service", "TEMPLES");
        item.setAttribute("Action", "3");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(item);
        postTask.setContentType("application/json");
        JSONObject jo = new JSONObject();
        try {
            jo.put("tid", System.currentTimeMillis() + "");
            jo.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jo.put("channel", "ANDROID");
            jo.put("templeid", subTempleId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = jo.toString();
        postTask.userRequest(appFolio.getString(R.string.please_wait), 903, url, body);
    }

    private void fetchSevas(String subTempleId, String serviceId, Parent parent) {
        // Requests the sevas for a sub-temple and service pair (Action 4), answered as id 904.
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appFolio, parent);
        postTask.setSignatureEnable(true);
        postTask.setCacheType(1);
        Item item = APIConstants.getReqHeaders(appFolio);
        item.setAttribute("Service", "TEMPLES");
        item.setAttribute("Action", "4");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(item);
        postTask.setContentType("application/json");
        JSONObject jo = new JSONObject();
        try {
            jo.put("tid", System.currentTimeMillis() + "");
            jo.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jo.put("channel", "ANDROID");
            jo.put("templeid", subTempleId);
            jo.put("serviceid", serviceId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = jo.toString();
        postTask.userRequest(appFolio.getString(R.string.please_wait), 904, url, body);
    }


    @Override
    public boolean back() {
        // Only a dirty form turns the back press into the confirmation prompt; otherwise false is
        // returned.
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Runs the spinner cascade. Choosing a temple clears service, seva and time and then
        // fetches services. Choosing a service clears seva and time and then fetches sevas.
        // Choosing a seva rebuilds its time slots and refreshes charges. relationSpinner also
        // reports here but matches no branch.
        try {
            TraceUtils.logE(className, "Spinner position: " + position + ", id: " + id + ", TAG: " + adapterView.getTag());
            if (adapterView.getId() == R.id.sevaNameSpinner) {
                // The time slots are reset first, so moving the seva spinner back to its prompt
                // also drops slots left from an earlier seva.
                Utils.setSpinnerValues(appFolio, sevaBatchSpinner, getResources().getStringArray(R.array.array_select_seva_timimgs));
                if (position > 0) {
                    TraceUtils.logE(className, "Seva spinner value: " + sevaList.get(position - 1).toString() + ", id: " + id);
                    sevaBatchSpinner.setSelection(0);
                    // loadSevaTimings also sets price and the max tickets field, which the
                    // updateCharges call just below depends on.
                    List<String> batchTiming = Utils.getStringListFromJson(loadSevaTimings(), "value");
                    batchTiming.add(0, appFolio.getString(R.string.select_seva_time));
                    Utils.setSpinnerValues(appFolio, sevaBatchSpinner, batchTiming);
                    updateCharges(temple);
                    showTotalLayout();
                }
            } else if (adapterView.getId() == R.id.sevaBatchSpinner) {
                if (position > 0) {
                    TraceUtils.logE(className, "Batch spinner value: " + id + " + id");
                }
            } else if (adapterView.getId() == R.id.templeNameSpinner) {
                if (position > 0) {
                    // Resetting the downstream spinners keeps an earlier service, seva or time
                    // from staying selected after the temple changes.
                    serviceSpinner.setSelection(0);
                    sevaSpinner.setSelection(0);
                    sevaBatchSpinner.setSelection(0);
                    // Services are requested for the row picked in the temple spinner.
                    fetchServices(getSubTempleId(), this);
                }
            } else if (adapterView.getId() == R.id.serviceNameSpinner) {
                if (position > 0) {
                    sevaSpinner.setSelection(0);
                    sevaBatchSpinner.setSelection(0);
                    // Both ids are read from the current spinner rows, so the request carries
                    // whichever temple is selected at that moment.
                    fetchSevas(getSubTempleId(), getServiceId(), this);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    private JSONArray loadSevaTimings() {
        try {
            // Reads the selected seva, stores its price and copies max_persons into the max
            // tickets field. Returns the timings parsed from a JSON string, or null after logging
            // when the row is the prompt or the lookup fails.
            int position = sevaSpinner.getSelectedItemPosition() - 1;
            JSONObject sevaObj = sevaList.getJSONObject(position);
            price = sevaObj.optString("price");
            maxTicketsEdt.setText(sevaObj.optString("max_persons"));
            String timings = sevaObj.optString("timings");
            return Utils.getJsonArray(timings);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        try {
            // Every button and clickable field comes through here, and the soft keyboard is hidden
            // first. Each Continue validates its own section and reveals the next, so the form
            // opens in the order seva, devotee, applicant, payment.
            appFolio.hideOnlySoftKeyboard();
            if (view.getId() == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.terms_and_conditions),
                        appFolio.getString(R.string.temple_seva_terms_n_conditions1),
                        appFolio.getString(R.string.temple_seva_terms_n_conditions2));
                dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
            } else if (view.getId() == R.id.darshanDetailsContinueButton) {
                // The devotee section is not shown here; it appears only when the lookup reply, id
                // 1005, arrives.
                if (validateBooking()) {
                    getDevoteeDetails();
                }
            } else if (view.getId() == R.id.devoteeDetailsContinueButton) {
                if (validateDevotee()) {
                    devoteeContinueButton.setVisibility(View.GONE);
                    applicantRelationView.setVisibility(View.VISIBLE);
                    applicantNameEdt.requestFocus();
                }
            } else if (view.getId() == R.id.applicantDetailsContineButton) {
                if (validateApplicant()) {
                    applicantContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                }
            } else if (view.getId() == R.id.sevaBookingDateET) {
                try {
                    ArrayList<String> datesList;
                    // After the temple's cutoff hour, the first bookable day moves one day further
                    // out. With cutoff_hour 18 and cutoff_days 1, a tap at 19:00 starts the list
                    // two days from today, and a tap before 18:00 starts it one day from today.
                    int currentHours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    int arpHours = Integer.parseInt(Utils.getString(temple, "cutoff_hour"));
                    int cutOffDays = Integer.parseInt(Utils.getString(temple, "cutoff_days"));
                    TraceUtils.logE("Hours", currentHours + "===" + arpHours + "===" + cutOffDays);
                    if (currentHours >= arpHours) {
                        int currentCutOff = cutOffDays + 1;
                        datesList = buildDateList(currentCutOff);
                    } else {
                        datesList = buildDateList(cutOffDays);
                    }
                    // An empty list, for example when arp_days is 0, shows a toast instead of the
                    // calendar.
                    if (datesList != null && !datesList.isEmpty()) {
                        CalendarDialog calendarDialog = CalendarDialog.newInstance(this, datesList);
                        calendarDialog.show(appFolio.getSupportFragmentManager(), "calendarDialog");
                    } else {
                        appFolio.showToast(appFolio, R.string.no_date_available);
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (view.getId() == R.id.continueSubmitTV) {
                // Closes the dialog stored by showConfirmationDialog, then sends the booking.
                appFolio.closeDialog(confirmDialog);
                submitBooking();
            } else if (view.getId() == R.id.proceedToPayButton) {
                // Rechecks every section in order; short-circuit && stops at the first failure, so
                // only one message shows.
                if (validateBooking() && validateDevotee() && validateApplicant() && validateTerms()) {
                    showConfirmationDialog();
                }

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The stored locale index selects an entry of the lang_locale array. It is applied on
        // every call, before the cached view is returned.
        String locale = appFolio.getResources()
                .getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).
                getLocaleIndex()];
        Utils.setLocale(appFolio, locale);
        spinnerCallback = this;
        // Returning early skips all wiring and fetches; spinnerCallback is assigned above so it is
        // set either way.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_new_seva_temple, container, false);
        apiDao = APIDao.getInstance(appFolio);
        setHasOptionsMenu(true);

        View sevaDetailsLayout = rootView.findViewById(R.id.sevaDetailsView);
        devoteeDetailsView = rootView.findViewById(R.id.devoteeDetailsView);
        applicantRelationView = rootView.findViewById(R.id.applicantRelationDetailsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
        LinearLayout termsAndConditionsLayout = paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);
        acceptTermsCheckBox = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        TextView termsAndConditionsTV = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
        termsAndConditionsTV.setOnClickListener(this);
        termsAndConditionsLayout.setVisibility(View.VISIBLE);

        // Arguments are optional. Without them, serviceId stays 0, the titles stay null and the
        // static serviceName keeps its earlier value.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }
        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        TextView titleTV = rootView.findViewById(R.id.formTitleTV);
        titleTV.setText(serviceTitle);


        darshanContinueButton = sevaDetailsLayout.findViewById(R.id.darshanDetailsContinueButton);
        darshanContinueButton.setOnClickListener(this);

        mobileLayout = devoteeDetailsView.findViewById(R.id.mobileNumberIL);
        emailLayout = devoteeDetailsView.findViewById(R.id.emailIL);

        devoteeNameEdt = devoteeDetailsView.findViewById(R.id.devoteeNameET);
        devoteeMobileEdt = devoteeDetailsView.findViewById(R.id.mobileNumberET);
        emailEdt = devoteeDetailsView.findViewById(R.id.emailET);

        ticketsEdt = sevaDetailsLayout.findViewById(R.id.et_tickets);
        maxTicketsEdt = sevaDetailsLayout.findViewById(R.id.et_max_tickets);
        gothramEdt = devoteeDetailsView.findViewById(R.id.gothramNameEdt);
        devoteeSevaChargeView = devoteeDetailsView.findViewById(R.id.sevaChargeTV);
        devoteeUserChargeView = devoteeDetailsView.findViewById(R.id.userChargeTV);
        devoteeTotalChargeView = devoteeDetailsView.findViewById(R.id.totalChargeTV);
        paymentSevaChargeView = paymentDetailsView.findViewById(R.id.sevaChargeTV);
        paymentUserChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        paymentTotalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        Button proceedTOPayBtn = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        proceedTOPayBtn.setOnClickListener(this);
        proceedTOPayBtn.setVisibility(View.VISIBLE);
        paymentDetailsView.findViewById(R.id.titleTV).setVisibility(View.VISIBLE);

        devoteeContinueButton = devoteeDetailsView.findViewById(R.id.devoteeDetailsContinueButton);
        devoteeContinueButton.setOnClickListener(this);

        applicantContinueButton = applicantRelationView.findViewById(R.id.applicantDetailsContineButton);
        applicantContinueButton.setOnClickListener(this);

        //Gender mode
        genderGroup = devoteeDetailsView.findViewById(R.id.radioGroupGender);
        templeSpinner = sevaDetailsLayout.findViewById(R.id.templeNameSpinner);
        serviceSpinner = sevaDetailsLayout.findViewById(R.id.serviceNameSpinner);

        applicantNameEdt = applicantRelationView.findViewById(R.id.applicantNameET);
        relationSpinner = applicantRelationView.findViewById(R.id.relationShipSpinner);
        relationSpinner.setOnItemSelectedListener(this);

        totalLayout = sevaDetailsLayout.findViewById(R.id.darshanamDetailsTotalLayout);
        sevaSpinner = sevaDetailsLayout.findViewById(R.id.sevaNameSpinner);
        sevaBatchSpinner = sevaDetailsLayout.findViewById(R.id.sevaBatchSpinner);
        sevaDateEdt = sevaDetailsLayout.findViewById(R.id.sevaBookingDateET);
        sevaDateEdt.setOnClickListener(this);
        sevaSpinner.setOnItemSelectedListener(this);
        sevaBatchSpinner.setOnItemSelectedListener(this);
        templeSpinner.setOnItemSelectedListener(this);
        serviceSpinner.setOnItemSelectedListener(this);

        // Each spinner starts with its default resource array until server data replaces it.
        Utils.setSpinnerValues(appFolio, sevaSpinner, getResources().getStringArray(R.array.array_select_seva));
        Utils.setSpinnerValues(appFolio, sevaBatchSpinner, getResources().getStringArray(R.array.array_select_seva_timimgs));
        Utils.setSpinnerValues(appFolio, relationSpinner, getResources().getStringArray(R.array.array_select_applicant_relation_with_devotee));

        Utils.setSpinnerValues(appFolio, templeSpinner, getResources().getStringArray(R.array.array_select_temple_name));
        Utils.setSpinnerValues(appFolio, serviceSpinner, getResources().getStringArray(R.array.array_select_service));
        // Calls the host's relations lookup with this fragment as listener; the handler for id 520
        // fills relationSpinner.
        appFolio.getMeeSevaEndowmentRelations(this);
        emailLayout.setVisibility(View.VISIBLE);
        View sevaNameTrans = rootView.findViewById(R.id.sevaNameSpinnerTrans);
        // Each overlay carries its spinner's id as tag, so onClickListener can find the spinner to
        // search.
        sevaNameTrans.setTag(sevaSpinner.getId());
        sevaNameTrans.setOnClickListener(onClickListener);
        View sevaBatchTrans = rootView.findViewById(R.id.sevaBatchSpinnerTrans);
        sevaBatchTrans.setTag(sevaBatchSpinner.getId());
        sevaBatchTrans.setOnClickListener(onClickListener);
        View relationNameTrans = rootView.findViewById(R.id.relationShipSpinnerTrans);
        relationNameTrans.setTag(relationSpinner.getId());
        relationNameTrans.setOnClickListener(onClickListener);
        View templeNameTrans = rootView.findViewById(R.id.templeNameSpinnerTrans);
        templeNameTrans.setTag(templeSpinner.getId());
        templeNameTrans.setOnClickListener(onClickListener);
        View serviceNameTrans = rootView.findViewById(R.id.serviceNameSpinnerTrans);
        serviceNameTrans.setTag(serviceSpinner.getId());
        serviceNameTrans.setOnClickListener(onClickListener);

        setOnEditorActionListner(gothramEdt);
        setOnEditorActionListner(ticketsEdt);
        // Taken once the watched views hold their default content; isDirty compares against this
        // text later.
        initialData = getViewsDataForPrimary();
        String templeConfig = apiDao.getString("templeConfig", "");
        // A cached config avoids the 901 request. Both paths end in fetchTempleDetails for the
        // entry that matches serviceName.
        if (TextUtils.isEmpty(templeConfig)) {
            fetchTemples(this);
        } else {
            JSONArray array = Utils.getJsonArray(templeConfig);
            temple = appFolio.getTempleObj(serviceName, array);
            String templeId = Utils.getString(temple, "temple_id");
            fetchTempleDetails(templeId, this);
        }
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        ticketsEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Charges follow each edit of the ticket count. Clearing the field skips the
                // update and leaves the last amounts shown.
                if (!TextUtils.isEmpty(editable.toString().trim())) {
                    updateCharges(temple);
                }
            }
        });
        return rootView;
    }


    // Recalculates seva, user and total charges for the entered number of tickets.
    private void updateCharges(JSONObject jsonObject) {
        // The seva charge is price times tickets, and the user charge is a flat amount from the
        // temple entry. With price 100, 3 tickets and service_usercharges 20, the views show
        // 300.00, 20.00 and 320.00. An unparsable price or count throws before any view changes. A
        // missing service_usercharges gives NaN from optDouble.
        try {
            Double charges = jsonObject.optDouble("service_usercharges");
            Double ticketCharges = Double.parseDouble(price) * Double.parseDouble(ticketsEdt.getText().toString().trim());
            devoteeUserChargeView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol),
                    String.format(Locale.US, "%.2f", charges)));
            devoteeSevaChargeView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol),
                    String.format(Locale.US, "%.2f", ticketCharges)));
            Double totalCharges = ticketCharges + charges;
            paymentUserChargeView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol),
                    String.format(Locale.US, "%.2f", charges)));
            paymentSevaChargeView.setText(String.format("%s %s",
                    appFolio.getResources().getString(R.string.rupee_symbol),
                    String.format(Locale.US, "%.2f", ticketCharges)));
            // Both sections show the same two-decimal text, which submitBooking and launchPayment
            // later parse back.
            String total = String.format(Locale.US, "%.2f", totalCharges);
            devoteeTotalChargeView.setText(String.format("%s %s", appFolio.getResources().getString(R.string.rupee_symbol), total));
            paymentTotalChargeView.setText(String.format("%s %s", appFolio.getResources().getString(R.string.rupee_symbol), total));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void showTotalLayout() {
        // Reveals the charges block of the seva section once a seva is chosen.
        totalLayout.setVisibility(View.VISIBLE);
    }

    private void submitBooking() {
        // Builds the booking body (Action 5) from the form and the temple entry and posts it; the
        // reply is id 6001. Spinner choices are sent as their displayed text, and ids go through
        // the row lookups. If building fails, the failure is logged and nothing is sent.
        JSONObject jo = new JSONObject();
        try {
            HTTPPostTask postTask = new HTTPPostTask(appFolio, this);
            postTask.setSignatureEnable(true);
            Item item = APIConstants.getReqHeaders(appFolio);
            item.setAttribute("Service", "TEMPLES");
            item.setAttribute("Action", "5");
            item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            postTask.setHeaders(item);
            TraceUtils.logE("TAppFolio", "Request Headers: " + item);
            postTask.setContentType("application/json");
            jo.put("tid", System.currentTimeMillis() + "");
            jo.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jo.put("channel", "ANDROID");
            jo.put("temple_type", temple.optString("temple_type"));
            jo.put("temple_id", Utils.getString(temple, "temple_id"));
            jo.put("nooftickets", ticketsEdt.getText().toString());
            jo.put("maxpersons", maxTicketsEdt.getText().toString());
            jo.put("gothram", gothramEdt.getText().toString());
            jo.put("sub_temple_id", getSubTempleId());
            jo.put("service_id", getServiceId());
            jo.put("seva_id", getSevaId());
            jo.put("seva_name", sevaSpinner.getSelectedItem().toString());
            jo.put("service_name", serviceSpinner.getSelectedItem().toString());
            jo.put("seva_date", sevaDateEdt.getText().toString());
            jo.put("seva_time", sevaBatchSpinner.getSelectedItem().toString());
            jo.put("applicant_relation", relationSpinner.getSelectedItem().toString());
            jo.put("devotee_name", devoteeNameEdt.getText().toString());
            jo.put("applicant_name", applicantNameEdt.getText().toString());
            jo.put("devotee_email", emailEdt.getText().toString());
            jo.put("devotee_mobileno", devoteeMobileEdt.getText().toString());
            // Any state other than the male button checked, including no button, is sent as F.
            jo.put("devotee_gender", genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");
            String rupee = appFolio.getString(R.string.rupee_symbol) + " ";
            // Removing the symbol-and-space prefix leaves the formatted number; for 300.00,
            // Math.round gives 300. The total below is sent as the two-decimal text instead. Text
            // that does not parse throws, and no request goes out.
            jo.put("seva_amount", Math.round(Double.parseDouble(paymentSevaChargeView.getText().toString().replaceAll(rupee, ""))));
            jo.put("user_charges", Math.round(Double.parseDouble(paymentUserChargeView.getText().toString().replaceAll(rupee, ""))));
            jo.put("total_amount", paymentTotalChargeView.getText().toString().replaceAll(rupee, ""));
            TraceUtils.logE(className, "Complete Json for Seva Book Transaction number: \n" + jo.toString());
            String body = jo.toString();
            String URL = Utils.getPropertyValue(appFolio, "domain");
            postTask.userRequest(appFolio.getString(R.string.please_wait), 6001, URL, body);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * launch the payment screen when the transaction is successful
     */
    private void launchPayment(String transactionRefID) {
        // Packages the transaction reference and the displayed total into PaymentValues for the
        // host's payment mode screen, with service TEMPLES and Action 6 for the next request.
        JSONObject jo = new JSONObject();
        try {
            jo.put("tid", System.currentTimeMillis() + "");
            jo.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jo.put("channel", "ANDROID");
            jo.put("service", TempleBookingForSeva.serviceName);
            jo.put("transrefid", transactionRefID);
            String rupee = appFolio.getString(R.string.rupee_symbol) + " ";
            jo.put("totalamount", paymentTotalChargeView.getText().toString().replaceAll(rupee, ""));
            TraceUtils.logE(className, "Complete Json for Seva Book Transaction number: \n" + jo.toString());
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(paymentTotalChargeView.getText().toString().replaceAll(rupee, ""));
            paymentValues.setBodyJson(jo.toString());
            paymentValues.setServiceType("TEMPLES");
            paymentValues.setActionId("6");
            paymentValues.setDescValue(TempleBookingForSeva.serviceName);
            appFolio.launchPaymentModeOptions(paymentValues);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }


    public void onSelectedDate(String selectedDate) {
        // A null or empty date clears the field; any other string is shown as given.
        if (!TextUtils.isEmpty(selectedDate)) {
            sevaDateEdt.setText(selectedDate);
        } else {
            sevaDateEdt.setText("");
        }
    }

    public void getDevoteeDetails() {
        // Looks up the stored profile for the logged-in mobile number (Action 39). The reply, id
        // 1005, prefills and reveals the devotee section. The body key is MobileNo with a capital
        // M.
        String URL = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appFolio, this);
        postTask.setSignatureEnable(true);

        Item item = APIConstants.getReqHeaders(appFolio);
        item.setAttribute("Service", "TEMPLES");
        item.setAttribute("Action", "39");
        item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(item);
        postTask.setContentType("application/json");
        JSONObject jo = new JSONObject();
        try {
            jo.put("tid", System.currentTimeMillis() + "");
            jo.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            jo.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String body = jo.toString();
        postTask.userRequest(appFolio.getString(R.string.please_wait), 1005, URL, body);
    }


    private boolean validateTerms() {
        // Blocks the payment step until the terms checkbox is ticked.
        if (!acceptTermsCheckBox.isChecked()) {
            appFolio.showToast(appFolio, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    private boolean validateApplicant() {
        // The applicant name must be non-blank and takes focus on error. A relation other than the
        // prompt row must also be chosen.
        if (TextUtils.isEmpty(applicantNameEdt.getText().toString().trim())) {
            applicantNameEdt.setError(appFolio.getString(R.string.p_e_applicant_name));
            applicantNameEdt.requestFocus();
            return false;
        } else if (relationSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s, appFolio.getString(R.string.applicant_relation_with_devotee)));
            return false;
        }
        return true;
    }

    private boolean validateBooking() {
        // Checks the seva section from the top and toasts the first problem: temple, service,
        // seva, date, time slot, then ticket count. Only a count from 1 to 99 returns true; 0
        // fails with the minimum message and 120 with the maximum one. Every other path reaches
        // the single toast at the end.
        String error = "";
        if (templeSpinner.getSelectedItemPosition() <= 0) {
            error = this.appFolio.getString(R.string.please)
                    + " " + this.appFolio.getString(R.string.select_temple_name);
        } else if (serviceSpinner.getSelectedItemPosition() <= 0) {
            error = this.appFolio.getString(R.string.please)
                    + " " + this.appFolio.getString(R.string.select_service);
        } else if (sevaSpinner.getSelectedItemPosition() > 0) {
            if (TextUtils.isEmpty(sevaDateEdt.getText().toString().trim())) {
                error = appFolio.getString(R.string.please_select_seva_booking_date);
            } else if (sevaBatchSpinner.getSelectedItemPosition() <= 0) {
                error = this.appFolio.getString(R.string.please)
                        + " " + this.appFolio.getString(R.string.select_seva_time);
            } else {
                String tickets = ticketsEdt.getText().toString().trim();
                if (!TextUtils.isEmpty(tickets)) {
                    if (Integer.parseInt(tickets) <= 0) {
                        error = appFolio.getString(R.string.min_tickets_exceed, 1);
                    } else if (Integer.parseInt(tickets) > 99) {
                        error = appFolio.getString(R.string.max_tickets_exceed, 99);
                    } else {
                        return true;
                    }
                } else {
                    error = appFolio.getString(R.string.prompt_pent);
                }
            }
        } else {
            error = this.appFolio.getString(R.string.please)
                    + " " + this.appFolio.getString(R.string.select_seva);
        }
        appFolio.showToast(appFolio, error);
        return false;
    }

    private boolean validateDevotee() {
        // Checks name, then mobile, then email, stopping at the first failure and focusing that
        // field. Mobile and email are checked only while their input layouts are visible, and
        // onCreateView makes the email layout visible.
        View focusView = null;
        if (TextUtils.isEmpty(devoteeNameEdt.getText().toString().trim())) {
            devoteeNameEdt.setError(appFolio.getString(R.string.p_e_devotee_name));
            focusView = devoteeNameEdt;
        } else if (mobileLayout.getVisibility() == View.VISIBLE
                && !Utils.isMobileNumberValid(devoteeMobileEdt.getText().toString().trim())) {
            // An empty number and a malformed one get different messages.
            if (TextUtils.isEmpty(devoteeMobileEdt.getText().toString().trim())) {
                devoteeMobileEdt.setError(appFolio.getString(R.string.p_e_mobile_number));
            } else {
                devoteeMobileEdt.setError(appFolio.getString(R.string.p_e_valid_mobile_number));
            }
            focusView = devoteeMobileEdt;
        } else if (emailLayout.getVisibility() == View.VISIBLE
                && !Utils.isEmailAddressValid(emailEdt.getText().toString().trim())) {
            emailEdt.setError(appFolio.getString(R.string.error_invalid_email));
            focusView = emailEdt;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    public void printDifference(Date startDate, Date endDate, String selectedDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        // Milliseconds in a day: 24 × 60 × 60 × 1000.
        long daysInMilli = 86400000;
        long elapsedDays = different / daysInMilli;
        TraceUtils.logE(className, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        if (elapsedDays > 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.date_should_in_future));
        } else {
            sevaDateEdt.setText(selectedDate);
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker's month is zero-based, hence the +1. Both today and the picked day are parsed
        // with the same pattern, so each lands at midnight and only whole days differ.
        String selectedDate = day + "/" + (month + 1) + "/" + year;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String stringFormat = sdf.format(new Date());
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date startDate = format.parse(stringFormat);
            Date endDate = format.parse(selectedDate);
            printDifference(endDate, startDate, selectedDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void selectedPosition(Integer position, Spinner emptyType) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if (emptyType != null) {
            emptyType.setSelection(position);
        }
    }


    public void setOnEditorActionListner(EditText emailEdt) {
        // Makes the Done key on the given field act like its section's Continue button.
        emailEdt.setOnEditorActionListener((v, actionId, event) -> onEditorAction(emailEdt, v, actionId, event));
    }

    private boolean onEditorAction(EditText emailEdt, TextView v, int actionId, KeyEvent event) {
        // Only Done on the ticket and gothram fields clicks a button. Returning true consumes
        // every editor action on the field either way.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (emailEdt.getId() == R.id.et_tickets) {
                darshanContinueButton.performClick();
            } else if (emailEdt.getId() == R.id.gothramNameEdt) {
                devoteeContinueButton.performClick();
            }
        }
        return true;
    }

    /**
     * shows the confirmation dialog.
     */
    public void showConfirmationDialog() {
        // Must run before continueSubmitTV is clicked, since that branch of onClick closes the
        // dialog through this field.
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");
    }

    //Method calls  when editing any content,it returns the view content.
    public String getViewsDataForPrimary() {
        // Only the spinners, mobile, email and gender are captured; other fields are not part of
        // this snapshot.
        ArrayList<View> currentViews = new ArrayList<>();
        currentViews.add(templeSpinner);
        currentViews.add(serviceSpinner);
        currentViews.add(sevaBatchSpinner);
        currentViews.add(sevaSpinner);
        currentViews.add(devoteeMobileEdt);
        currentViews.add(emailEdt);
        currentViews.add(genderGroup);
        return getCurrentText(currentViews);
    }

    //Checks  the content of Initial data & modified data
    public boolean isDirty() {
        try {
            // The form counts as dirty when the watched views differ from initialData, compared
            // ignoring case, or when the isDirty flag is set, as the devotee reply does. An error
            // while reading counts as clean.
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }
}
