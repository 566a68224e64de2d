/*
 * Runs a temple room booking form made of several sections: room type and date, a room list,
 * devotee details, applicant relation, an ID proof upload and a payment summary. onCreateView
 * wires the views and starts lookup requests. Every reply comes back through onFinish with a
 * numeric query id and fills a spinner plus a JSON array. Later steps index that array by spinner
 * position minus one. Choosing a room requests its charges, and that reply opens the devotee
 * section; each Continue button then opens the next section once its checks pass. Proceed to pay
 * rechecks everything, and submitPayment builds the booking JSON for the payment chooser.
 */
package com.galbevel.gotservices.fragment.endowment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.CustomSpinnerAdapter;
import com.galbevel.gotservices.adapter.RoomsListRecyclerViewAdapter;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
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
 * Registers the same instance as click handler, spinner listener, date picker callback and
 * SpinnerCallback, so every user event on the form ends up in one of the overrides below.
 */
public class MeeSevaTempleBookingForRoom extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Fully qualified class name, used only as the log tag in this class.
     */
    private final String className = MeeSevaTempleBookingForRoom.class.getName();
    /**
     * Host activity, cast in onAttach; dialogs, toasts, strings, lookup requests and the payment
     * hand-off all go through it, so it must be set before onCreateView runs.
     */
    private TAppFolio appFolio;
    /**
     * Inflated once and returned again on later onCreateView calls, which keeps the entered
     * values, loaded lists and section visibility across view recreation.
     */
    private View rootView;
    private RecyclerView roomsRecyclerView;
    /**
     * Form sections in display order; devotee details appear when room charges arrive, and the
     * applicant, upload and payment sections appear as each preceding Continue button passes
     * validation.
     */
    private View devoteeDetailsView, applicantRelationDetailsView, uploadProofsView, paymentDetailsView;
    private EditText devoteeNameField, mobileNumberField, emailField, idProofNumberField;
    /**
     * Charge views inside the devotee section; showRoomCharges writes the total here and
     * clearCharges blanks all four.
     */
    private TextView sevaChargeLabelView, userChargeView, gstChargesView, totalChargeView;
    private EditText applicantNameField, applicationNumberField, stateNameField, districtNameField, mandalNameField, villageNameField;
    private Spinner stateSpinner, districtSpinner, mandalSpinner, villageSpinner, identityProofSpinner, relationShipSpinner, roomTypeSpinner;
    private Button bookingContinueButton, devoteeDetailsContinueButton, applicantDetailsContinueButton, uploadDocContinueButton;
    private TextInputLayout mobileNumberLayout, emailLayout, idProofDescLayout, idProofNumberLayout;
    private CheckBox termsCheckBox;
    private RadioGroup genderRadioGroup;
    private APIDao apiDao;
    private String deptTitle;
    private EditText roomBookingDateField;
    private TextView roomBookedInfoView;
    private TextView roomDetailsTitleView;
    private boolean emailVisible = false;
    /**
     * Lookup lists taken from server replies in onFinish. Each matching spinner shows a prompt at
     * position 0 followed by these entries, so spinner position p corresponds to array index p -
     * 1.
     */
    private JSONArray districts, mandals, villages, proofOfDocuments, roomTypes, relationDetails;
    /**
     * templeDetails holds the whole temple reply and is read for templeId; selectedRoom and
     * selectedRoomDate are stored by selectRoom and supply the room id, name and date for display
     * and submission.
     */
    private JSONObject templeDetails, selectedRoom, selectedRoomDate, documentList;
    /**
     * Latest confirm dialog created by showConfirmationDialog; the continueSubmitTV click closes
     * it before building the payment request.
     */
    private ConfirmDetailsDialog confirmDetailsDialog;
    private Parent.OnFragmentInteractionListener fragmentListener;
    /**
     * Read from the arguments (0 when absent) and passed only to the prerequisites layout builder.
     */
    private int serviceId;
    /**
     * Payment section charge views. submitPayment parses their text back into numbers by stripping
     * the rupee prefix, so the text written by showRoomCharges (prefix, space, two decimals) must
     * stay in that shape.
     */
    private TextView paymentSevaCharge, paymentUserCharge, paymentGstCharge, summarySevaCharge;
    private TextView summaryUserCharge, paymentTotalCharge;
    /**
     * Static, so the value taken from the arguments is shared by every instance of this fragment;
     * room search, the application number request, the payment body and the payment description
     * all read it.
     */
    private static String serviceName = "";
    private String serviceTitle;

    /**
     * Dropdown address rows versus free-text address rows; onItemSelected shows one and hides the
     * other depending on the state spinner.
     */
    private LinearLayout spinnersAddressLayout, othersAddressLayout;

    /**
     * Snapshot of the room type and date section taken at the end of the first onCreateView;
     * isDirty compares against it.
     */
    private String initialData = "";

    /**
     * Passes only the room type spinner and the booking date field to getCurrentText, so edits in
     * later sections do not change this string.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<>();
        views.add(roomTypeSpinner);
        views.add(roomBookingDateField);
        return getCurrentText(views);
    }

    /**
     * Reports changes when the current snapshot differs from initialData, ignoring case, or when
     * the inherited isDirty flag is set; onClick sets that flag as soon as a room search is sent.
     * An exception here is logged and counts as no changes.
     */
    public boolean isDirty() {

        try {
            String str = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + str);
            return !(initialData.equalsIgnoreCase(str)) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return false;
    }

    /**
     * Only a dirty form asks displayGoBackConfirmation for the answer; an unchanged form returns
     * false without any prompt.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }

        return false;
    }

    /**
     * Requests the room types offered for serviceCode as query 21; onFinish case 21 fills
     * roomTypeSpinner and roomTypes. The cache key includes the service code, so each service gets
     * its own key.
     */
    private void loadRoomTypes(String serviceCode) {
        String targetURL = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.setCacheType(1);
        httpPostTask.setCacheParam("meeseva_endowment_populate_room_types_"+serviceCode);
        httpPostTask.disableProgress();

        // The Service and Action headers pick the server operation: action 46 here, 47 in bookRoom
        // and 49 in fetchRoomDates. The signature flag, JSON content type and body fields are
        // built the same way in all three methods.
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "46");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("MeesevaTempleBookingForRoom", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject body = new JSONObject();
        try {
            // tid is the current epoch milliseconds as text; mobileNo is the stored user mobile
            // number, or an empty string when none is stored.
            body.put("tid", "" + System.currentTimeMillis());
            body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
            body.put("service", serviceCode);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String bodyString = body.toString();
        // Query id 21 routes the reply to the matching onFinish case; failures come back to
        // onError on this same fragment.
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 21, targetURL, bodyString);
    }

    /**
     * Asks for the rooms of one room type at one temple as query 22; a successful reply passes
     * roomsDetail to showRooms. The chosen booking date is not in this body; showRooms hands it to
     * the room list adapter instead.
     */
    private void bookRoom(String templId, String service, String roomTypeId) {
        String targetURL = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "47");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("MeesevaTempleBookingForRoom", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject body = new JSONObject();
        try {
            body.put("tid", "" + System.currentTimeMillis());
            body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
            body.put("service", service);
            body.put("templeid", templId);
            body.put("roomTypeId", roomTypeId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String bodyString = body.toString();
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 22, targetURL, bodyString);
    }

    /**
     * Requests the charges for the room chosen in the list as query 23; a successful reply goes to
     * showRoomCharges, which also opens the devotee section.
     */
    private void fetchRoomDates(String templeId, String roomId) {
        String targetURL = Utils.getPropertyValue(appFolio, "domain");

        HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
        httpPostTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "49");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        TraceUtils.logE("MeesevaTempleBookingForRoom", "Request Headers: " + headers);
        httpPostTask.setContentType("application/json");
        JSONObject body = new JSONObject();
        try {
            body.put("tid", "" + System.currentTimeMillis());
            body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            body.put("channel", "ANDROID");
            body.put("templeid", templeId);
            body.put("roomid", roomId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        String bodyString = body.toString();
        httpPostTask.userRequest(appFolio.getString(R.string.please_wait), 23, targetURL, bodyString);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, serviceTitle);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        appFolio = (TAppFolio) context;
        fragmentListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            appFolio.hideOnlySoftKeyboard();
            if (v.getId() == R.id.iAcceptAllTermsAndConditionsTV) {
                MessageDialog termsConditionsDialog = MessageDialog.newInstance(appFolio.getString(R.string.terms_and_conditions), appFolio.getString(R.string.temple_room_terms_n_conditions1), appFolio.getString(R.string.temple_room_terms_n_conditions2));
                termsConditionsDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
            } else if (v.getId() == R.id.rommBookingContinueButton) {
                try {
                    // Passes only with a real room type (position above 0) and a non-empty date.
                    // Setting isDirty makes back navigation prompt from now on. The room type id
                    // comes from roomTypes at position minus one; for example, spinner position 2
                    // reads roomTypes[1].
                    if (validateRoomBooking()) {
                        isDirty = true;
                        bookRoom(Utils.getString(templeDetails, "templeId"), serviceName, Utils.getString((JSONObject) roomTypes.get(roomTypeSpinner.getSelectedItemPosition() - 1), "id"));
                        // Right after the search is sent, this empties the previous room list,
                        // hides the booked-room line and blanks all charges. Totals left from an
                        // earlier room therefore cannot satisfy validateRoomSelected for the new
                        // search.
                        resetRoomsSection();
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            } else if (v.getId() == R.id.darshanDetailsContinueButton) {
                // Only hides the room search button; this id runs no validation and opens no
                // section.
                bookingContinueButton.setVisibility(View.GONE);
            } else if (v.getId() == R.id.devoteeDetailsContinueButton) {
                // Each Continue step validates only its own section, then hides its own button and
                // reveals the next section; on failure the button stays visible and nothing else
                // changes.
                if (!validateDevoteeDetails()) {
                    return;
                }
                devoteeDetailsContinueButton.setVisibility(View.GONE);
                applicantRelationDetailsView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.applicantDetailsContineButton) {
                if (!validateApplicant()) {
                    return;
                }
                applicantDetailsContinueButton.setVisibility(View.GONE);
                uploadProofsView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.uploadDocContinueButton) {
                if (!isValidUploads()) {
                    return;
                }
                uploadDocContinueButton.setVisibility(View.GONE);
                paymentDetailsView.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.roomBookingDateET) {
                // The dialog opens on today's year, month and day, which are read before now is
                // moved. The earliest pickable day is midnight eight days ahead, and the latest is
                // the current moment sixty days ahead. The month is zero based here, and onDateSet
                // adds one back.
                Calendar now = Calendar.getInstance();
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);     //Note: zero based!
                int day = now.get(Calendar.DAY_OF_MONTH);
                now.add(Calendar.DATE, 8);
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);

                DatePickerDialog datePickerDialog = new DatePickerDialog(appFolio, this, year, month, day);
                datePickerDialog.getDatePicker().setMinDate(now.getTime().getTime());

                Calendar s = Calendar.getInstance();
                s.add(Calendar.DATE, 60);

                datePickerDialog.getDatePicker().setMaxDate(s.getTime().getTime());

                datePickerDialog.show();
            } else if (v.getId() == R.id.infoDocumentListIV) {
                // The info icon next to the uploads opens the document list dialog with
                // documentList.
                appFolio.showDocumentListDialog(documentList);
            } else if (v.getId() == R.id.continueSubmitTV) {
                // Closes the confirm dialog held in confirmDetailsDialog first, then builds and
                // hands off the payment request.
                appFolio.closeDialog(confirmDetailsDialog);
                submitPayment();
            } else if (v.getId() == R.id.proceedToPayButton) {
                // Rechecks every section in order and stops at the first failure, because earlier
                // sections stay visible and editable after their Continue buttons are hidden. With
                // an empty application number, one is requested again through the host; otherwise
                // the confirm dialog opens.
                if (validateDevoteeDetails() && validateApplicant() && isValidUploads() && validateTerms() && validateRoomSelected()) {

                    if (TextUtils.isEmpty(applicationNumberField.getText().toString().trim())) {
                        appFolio.getApplicationNumberDetails(1, serviceName, true, this);
                    } else
                        showConfirmationDialog();

                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Blocks payment with a toast until the terms check box is ticked.
     */
    private boolean validateTerms() {
        if (!termsCheckBox.isChecked()) {
            appFolio.showToast(appFolio, R.string.please_agree_terms_n_conditions);
            return false;
        }
        return true;
    }

    /**
     * Requires a non-blank applicant name and a relationship past the prompt at position 0. The
     * name gets an inline error and focus; the spinner failure can only be reported as a toast.
     */
    private boolean validateApplicant() {
        if (TextUtils.isEmpty(applicantNameField.getText().toString().trim())) {
            applicantNameField.setError(appFolio.getString(R.string.p_e_informant_name));
            applicantNameField.requestFocus();
            return false;
        }
        if (relationShipSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_relation_with_applicant));
            return false;
        }
        return true;
    }

    /**
     * Maps the ID proof spinner to the numeric id of the matching proofOfDocuments entry. Any
     * failure gives 0: the prompt at position 0 asks for index -1, which JSONArray.get rejects
     * with a JSONException, and a non-numeric id throws NumberFormatException.
     */
    private int getIdProofId() {
        try {
            return Integer.parseInt(Utils.getString((JSONObject) proofOfDocuments.get(identityProofSpinner.getSelectedItemPosition() - 1), "id"));
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        return 0;
    }

    /**
     * Checks fields from top to bottom and returns at the first problem, so only one error is
     * raised per attempt. Each text error also moves focus to the offending field.
     */
    private boolean validateDevoteeDetails() {

        if (TextUtils.isEmpty(devoteeNameField.getText().toString().trim())) {
            devoteeNameField.setError(appFolio.getString(R.string.p_e_devotee_name));
            devoteeNameField.requestFocus();
            return false;
        }

        // Mobile and email are checked only while their layouts are visible. An empty mobile
        // number gets the enter-number message; a non-empty but invalid one gets the valid-number
        // message.
        if ((mobileNumberLayout.getVisibility() == View.VISIBLE) && !Utils.isMobileNumberValid(mobileNumberField.getText().toString().trim())) {
            mobileNumberField.setError(TextUtils.isEmpty(mobileNumberField.getText().toString().trim()) ? appFolio.getString(R.string.p_e_mobile_number) : appFolio.getString(R.string.p_e_valid_mobile_number));
            mobileNumberField.requestFocus();
            return false;
        }

        if ((emailLayout.getVisibility() == View.VISIBLE) && !Utils.isEmailAddressValid(emailField.getText().toString().trim())) {
            emailField.setError(appFolio.getString(R.string.error_invalid_email));
            emailField.requestFocus();
            return false;
        }

        // Position 0 is the prompt and fails. Position 1 requires real district, mandal and
        // village selections, matching the dropdown layout onItemSelected shows for it. Position 2
        // requires the four free-text names. Any other position skips the address checks.
        if (stateSpinner.getSelectedItemPosition() == 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_state));
            return false;
        }
        else if (stateSpinner.getSelectedItemPosition() == 1) {
            if (districtSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_district));
                return false;
            }
            if (mandalSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_mandal));
                return false;
            }
            if (villageSpinner.getSelectedItemPosition() <= 0) {
                appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_village_ward));
                return false;
            }
        }
        else if (stateSpinner.getSelectedItemPosition() == 2) {
            if (TextUtils.isEmpty(stateNameField.getText().toString().trim())) {
                stateNameField.setError(appFolio.getString(R.string.p_e_state));
                stateNameField.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(districtNameField.getText().toString().trim())) {
                districtNameField.setError(appFolio.getString(R.string.p_e_district));
                districtNameField.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(mandalNameField.getText().toString().trim())) {
                mandalNameField.setError(appFolio.getString(R.string.p_e_mandal));
                mandalNameField.requestFocus();
                return false;
            }
            if (TextUtils.isEmpty(villageNameField.getText().toString().trim())) {
                villageNameField.setError(appFolio.getString(R.string.p_e_village_ward));
                villageNameField.requestFocus();
                return false;
            }
        }
        // The ID proof number is checked against the proof type id from getIdProofId. The field's
        // hint, which onItemSelected sets to the proof name plus a number label, is inserted into
        // both error messages.
        if (identityProofSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_id_proof));
            return false;
        }

        if (TextUtils.isEmpty(idProofNumberField.getText().toString().trim())) {
            idProofNumberField.setError(appFolio.getString(R.string.p_e_id_proof_no_replacable, idProofNumberField.getHint()));
            idProofNumberField.requestFocus();
            return false;
        }

        if (!Utils.isValidIDProof(getIdProofId(), idProofNumberField.getText().toString().trim())) {
            idProofNumberField.setError(appFolio.getString(R.string.p_e_valid_id_proof_no_replacable, idProofNumberField.getHint()));
            idProofNumberField.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Uses the payment total text as the marker that a room's charges loaded: showRoomCharges
     * fills it and clearCharges empties it.
     */
    private boolean validateRoomSelected() {
        if (TextUtils.isEmpty(paymentTotalCharge.getText().toString().trim())) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.please_select_room));
            return false;
        }
        return true;
    }

    /**
     * Gate for the room search: a room type past the prompt and a date already set by the picker.
     */
    private boolean validateRoomBooking() {
        if (roomTypeSpinner.getSelectedItemPosition() <= 0) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_room_type));
            return false;
        }
        if (TextUtils.isEmpty(roomBookingDateField.getText().toString())) {
            appFolio.showToast(appFolio, appFolio.getString(R.string.p_s_room_booking_date));
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        String appLocale = appFolio.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(appFolio).getLocaleIndex()];
        Utils.setLocale(appFolio, appLocale);

        spinnerCallback = this;
        // Reusing rootView skips all wiring and lookup requests below, so a recreated view keeps
        // its earlier selections and loaded lists.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_endowment_room_book, container, false);
        apiDao = APIDao.getInstance(appFolio);

        this.setHasOptionsMenu(true);

        View roomDetailsView = rootView.findViewById(R.id.roomDetailsView);
        devoteeDetailsView = rootView.findViewById(R.id.devoteeDetailsView);
        applicantRelationDetailsView = rootView.findViewById(R.id.applicantRelationDetailsView);
        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        LinearLayout termsAndConditionsLayout = paymentDetailsView.findViewById(R.id.termsAndConditionsLayout);

        termsCheckBox = paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
        paymentDetailsView.findViewById(R.id.iAcceptAllTermsAndConditionsTV).setOnClickListener(MeeSevaTempleBookingForRoom.this);

        termsAndConditionsLayout.setVisibility(View.VISIBLE);

        // Without arguments, serviceId stays 0 and the titles and the static serviceName keep
        // whatever values they already had.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceName = getArguments().getString("serviceName");
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        appFolio.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

        LinearLayout proofsLinearLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        ImageView infoDocumentListIV = uploadProofsView.findViewById(R.id.infoDocumentListIV);
        infoDocumentListIV.setOnClickListener(MeeSevaTempleBookingForRoom.this);

        // uploadKeyLabels is a static map on the application class. Clearing it drops entries left
        // by other forms, and submitPayment later walks it to add each file id to the document
        // block.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("docidproof", new UploadFile("docidproof", appFolio.getString(R.string.uploadIDProof), R.string.uploadIDProof));

        populateUploadLayout(proofsLinearLayout);

        bookingContinueButton = roomDetailsView.findViewById(R.id.rommBookingContinueButton);
        bookingContinueButton.setOnClickListener(MeeSevaTempleBookingForRoom.this);

        roomBookingDateField = roomDetailsView.findViewById(R.id.roomBookingDateET);
        roomBookingDateField.setOnClickListener(MeeSevaTempleBookingForRoom.this);
        // Long press and the text cursor are turned off on the date field; a click opens the date
        // picker in onClick, and onDateSet or printDifference writes the chosen date.
        roomBookingDateField.setLongClickable(false);
        roomBookingDateField.setCursorVisible(false);

        roomBookedInfoView = roomDetailsView.findViewById(R.id.roomBookedInfoTV);

        mobileNumberLayout = devoteeDetailsView.findViewById(R.id.mobileNumberIL);

        emailLayout = devoteeDetailsView.findViewById(R.id.emailIL);
        idProofDescLayout = devoteeDetailsView.findViewById(R.id.idProofDescIL);
        idProofNumberLayout = devoteeDetailsView.findViewById(R.id.idProofNumberIL);

        devoteeNameField = devoteeDetailsView.findViewById(R.id.devoteeNameET);
        mobileNumberField = devoteeDetailsView.findViewById(R.id.mobileNumberET);
        emailField = devoteeDetailsView.findViewById(R.id.emailET);
        idProofNumberField = devoteeDetailsView.findViewById(R.id.idProofNumberET);

        sevaChargeLabelView = devoteeDetailsView.findViewById(R.id.sevaChargeTV);
        userChargeView = devoteeDetailsView.findViewById(R.id.userChargeTV);
        gstChargesView = devoteeDetailsView.findViewById(R.id.gstChargesTV_new);
        totalChargeView = devoteeDetailsView.findViewById(R.id.totalChargeTV);

        // The devotee and payment sections both contain views with these ids, so each lookup runs
        // on its own section view to reach that section's copy.
        TextView amountLabel = devoteeDetailsView.findViewById(R.id.sevaChargesLabel);
        TextView payAmountLabel = paymentDetailsView.findViewById(R.id.sevaChargesLabel);
        paymentSevaCharge = paymentDetailsView.findViewById(R.id.sevaChargeTV);
        paymentUserCharge = paymentDetailsView.findViewById(R.id.userChargeTV);
        paymentGstCharge = paymentDetailsView.findViewById(R.id.gstChargesTV_new);
        summarySevaCharge = paymentDetailsView.findViewById(R.id.sevaChargeTV);
        summaryUserCharge = paymentDetailsView.findViewById(R.id.userChargeTV);
        amountLabel.setText(appFolio.getString(R.string.room_rent));
        payAmountLabel.setText(appFolio.getString(R.string.prompt_service_endo_room_amount));
        summarySevaCharge.setText(appFolio.getString(R.string.room_rent));
        paymentTotalCharge = paymentDetailsView.findViewById(R.id.totalChargeTV);

        ((TextView) paymentDetailsView.findViewById(R.id.titleTV)).setVisibility(View.VISIBLE);

        // The payment section's proceed button drives the final validation and payment branch in
        // onClick.
        Button proceedToPay = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout).setVisibility(View.VISIBLE);
        proceedToPay.setOnClickListener(MeeSevaTempleBookingForRoom.this);
        proceedToPay.setVisibility(View.VISIBLE);

        devoteeDetailsContinueButton = devoteeDetailsView.findViewById(R.id.devoteeDetailsContinueButton);
        devoteeDetailsContinueButton.setOnClickListener(MeeSevaTempleBookingForRoom.this);

        applicantDetailsContinueButton = applicantRelationDetailsView.findViewById(R.id.applicantDetailsContineButton);
        applicantDetailsContinueButton.setOnClickListener(MeeSevaTempleBookingForRoom.this);

        uploadDocContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setOnClickListener(MeeSevaTempleBookingForRoom.this);

        genderRadioGroup = devoteeDetailsView.findViewById(R.id.radioGroupGender);
        Spinner countrySpinner = devoteeDetailsView.findViewById(R.id.countrySpinner);
        stateSpinner = devoteeDetailsView.findViewById(R.id.stateSpinner);
        districtSpinner = devoteeDetailsView.findViewById(R.id.districtSpinner);
        mandalSpinner = devoteeDetailsView.findViewById(R.id.mandalSpinner);
        villageSpinner = devoteeDetailsView.findViewById(R.id.villageSpinner);
        stateNameField = devoteeDetailsView.findViewById(R.id.stateNameET);
        districtNameField = devoteeDetailsView.findViewById(R.id.districtNameET);
        mandalNameField = devoteeDetailsView.findViewById(R.id.mandalNameET);
        villageNameField = devoteeDetailsView.findViewById(R.id.villageNameET);
        identityProofSpinner = devoteeDetailsView.findViewById(R.id.identityProofSpinner);
        spinnersAddressLayout = devoteeDetailsView.findViewById(R.id.spinnersAddressLayout);
        othersAddressLayout = devoteeDetailsView.findViewById(R.id.othersAddressLayout);

        countrySpinner.setOnItemSelectedListener(MeeSevaTempleBookingForRoom.this);
        stateSpinner.setOnItemSelectedListener(MeeSevaTempleBookingForRoom.this);
        districtSpinner.setOnItemSelectedListener(MeeSevaTempleBookingForRoom.this);
        mandalSpinner.setOnItemSelectedListener(MeeSevaTempleBookingForRoom.this);
        villageSpinner.setOnItemSelectedListener(MeeSevaTempleBookingForRoom.this);
        identityProofSpinner.setOnItemSelectedListener(MeeSevaTempleBookingForRoom.this);

        applicantNameField = applicantRelationDetailsView.findViewById(R.id.applicantNameET);
        relationShipSpinner = applicantRelationDetailsView.findViewById(R.id.relationShipSpinner);
        relationShipSpinner.setOnItemSelectedListener(MeeSevaTempleBookingForRoom.this);

        ((TextView) rootView.findViewById(R.id.formTitleTV)).setText(serviceTitle);

        applicationNumberField = roomDetailsView.findViewById(R.id.appliationNumberET);
        roomDetailsTitleView = roomDetailsView.findViewById(R.id.roomDetailsTitleTV);
        roomsRecyclerView = roomDetailsView.findViewById(R.id.roomsRecyclerView);
        NestedScrollView mainScrollView = rootView.findViewById(R.id.mainScrollView);
        roomsRecyclerView.setNestedScrollingEnabled(false);
        mainScrollView.setNestedScrollingEnabled(false);

        Spinner noOfDaysSpinner = roomDetailsView.findViewById(R.id.noOfDaysSpinner);
        roomTypeSpinner = roomDetailsView.findViewById(R.id.roomTypeSpinner);
        roomTypeSpinner.setOnItemSelectedListener(MeeSevaTempleBookingForRoom.this);
        noOfDaysSpinner.setOnItemSelectedListener(MeeSevaTempleBookingForRoom.this);

        // Static prompt arrays fill each spinner at first; the matching lookup replies in onFinish
        // later replace the district, mandal, village, relation, ID proof and room type entries.
        Utils.setSpinnerValues(appFolio, roomTypeSpinner, getResources().getStringArray(R.array.array_select_room_type));
        Utils.setSpinnerValues(appFolio, noOfDaysSpinner, getResources().getStringArray(R.array.array_select_no_of_days));

        // Starts the host lookups; their replies come back to onFinish on this fragment and fill
        // the lookup arrays that later steps index.
        appFolio.getApplicationNumberDetails(1, serviceName, true, this);
        Utils.setSpinnerValues(appFolio, relationShipSpinner, getResources().getStringArray(R.array.array_select_applicant_relation));
        Utils.setSpinnerValues(appFolio, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appFolio, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
        Utils.setSpinnerValues(appFolio, villageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appFolio, stateSpinner, getResources().getStringArray(R.array.array_select_state));
        Utils.setSpinnerValues(appFolio, countrySpinner, getResources().getStringArray(R.array.array_select_country));
        Utils.setSpinnerValues(appFolio, identityProofSpinner, getResources().getStringArray(R.array.array_select_id_proof));

        // State position 1 is the default, which selects the dropdown address branch in
        // validateDevoteeDetails, onItemSelected and submitPayment.
        stateSpinner.setSelection(1);
        appFolio.getMeesevaDistrictDetails(this);
        appFolio.getMeeSevaEndowmentRelations(this);
        appFolio.getMeeSevaEndowmentIdProofs(this);

        loadRoomTypes(serviceName);

        // The email row is shown only when emailVisible is true; otherwise validateDevoteeDetails
        // skips the email check because of its visibility test.
        if(emailVisible)
            emailLayout.setVisibility(View.VISIBLE);

        // Sets DONE as the IME action on the mobile field. The ID proof field gets a listener that
        // turns DONE into a devotee Continue click.
        mobileNumberField.setImeOptions(EditorInfo.IME_ACTION_DONE);

        setOnEditorActionListner(idProofNumberField);

        // Each transparent overlay carries its spinner's view id as tag; the shared
        // onClickListener looks the spinner up by that tag and opens a search list over its items.
        View relationShipSpinnerTrans = rootView.findViewById(R.id.relationShipSpinnerTrans);
        relationShipSpinnerTrans.setTag(relationShipSpinner.getId());
        relationShipSpinnerTrans.setOnClickListener(onClickListener);

        View mandalSpinnerTrans = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalSpinnerTrans.setTag(mandalSpinner.getId());
        mandalSpinnerTrans.setOnClickListener(onClickListener);

        View districtSpinnerTrans = rootView.findViewById(R.id.districtSpinnerTrans);
        districtSpinnerTrans.setTag(districtSpinner.getId());
        districtSpinnerTrans.setOnClickListener(onClickListener);

        View villageSpinnerTrans = rootView.findViewById(R.id.villageSpinnerTrans);
        villageSpinnerTrans.setTag(villageSpinner.getId());
        villageSpinnerTrans.setOnClickListener(onClickListener);

        View identityProofSpinnerTrans = rootView.findViewById(R.id.identityProofSpinnerTrans);
        identityProofSpinnerTrans.setTag(identityProofSpinner.getId());
        identityProofSpinnerTrans.setOnClickListener(onClickListener);

        View roomTypeSpinnerTrans = rootView.findViewById(R.id.roomTypeSpinnerTrans);
        roomTypeSpinnerTrans.setTag(roomTypeSpinner.getId());
        roomTypeSpinnerTrans.setOnClickListener(onClickListener);

        View noOfDaysSpinnerTrans = rootView.findViewById(R.id.noOfDaysSpinnerTrans);
        noOfDaysSpinnerTrans.setTag(noOfDaysSpinner.getId());
        noOfDaysSpinnerTrans.setOnClickListener(onClickListener);

        // Taken once the room type spinner holds its prompt and the date field is still empty, so
        // any later room type or date choice makes isDirty report changes.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        // Prefills mobile and email from stored values, or empty text when nothing is stored;
        // neither field is part of the dirty snapshot.
        mobileNumberField.setText(apiDao.getString("userMobileNumber", ""));
        emailField.setText(APIDao.getInstance(appFolio).getString("email", ""));

        return rootView;
    }

    /**
     * Uses the spinner's position 0 item, its prompt, as the search title and the adapter's items
     * as the choices. The chosen position comes back through selectedPosition. A view without an
     * Integer tag throws while unboxing, and the exception is logged.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                Spinner selSpinner = rootView.findViewById((Integer) view.getTag());

                if (selSpinner != null) {

                    Object spinnerValue = selSpinner.getItemAtPosition(0);
                    if (spinnerValue != null) {
                        appFolio.launchSearch(spinnerValue.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) selSpinner.getAdapter()).getItems()), spinnerCallback, selSpinner);
                    }
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Builds the picked date without zero padding; for example, day 5 with zero-based month 6
        // gives "5/7/" followed by the year. The lenient dd/MM/yyyy parse below still reads it.
        String endDate = dayOfMonth + "/" + (month + 1) + "/" + year;

        // Formatting today and parsing it back drops the time of day, so both dates are at
        // midnight and their difference is a whole number of days.
        String startDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {
            Date d1 = dateFormat.parse(startDate);
            Date d2 = dateFormat.parse(endDate);
            // The picked date goes in as startDate and today as endDate, so printDifference sees a
            // positive day count only for a day before today.
            printDifference(d2, d1, endDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Returns true for every editor action, so the field consumes them all; only DONE on the ID
     * proof field also triggers the devotee Continue click, which runs its validation.
     */
    private boolean onIdProofEditorAction(EditText editText, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && editText.getId() == R.id.idProofNumberET) {
            devoteeDetailsContinueButton.callOnClick();
        }
        return true;
    }

    @Override
    public void onError(String message, int queryId) {
        try {
            if (queryId == 501)
                appFolio.showResDescMsg(message, true);
            else
                appFolio.showToast(appFolio, message);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private void setApplicationNumber(String applicationNo) {
        applicationNumberField.setText(applicationNo);
    }

    /**
     * Example: userCharge empty, roomAmount "500", gsT_Amount "90" gives 0 + 500 + 90, so 590.00
     * is shown with the rupee prefix in both total views. The booked-room line and the toast name
     * the room and date stored by selectRoom.
     */
    private void showRoomCharges(JSONObject details) {
        roomBookedInfoView.setVisibility(View.VISIBLE);
        appFolio.showToast(appFolio, String.format("%s: %s On %s", appFolio.getString(R.string.selected_room), Utils.getString(selectedRoom, "name"), Utils.getString(selectedRoomDate, "date")));
        roomBookedInfoView.setText(String.format("%s: %s On %s", appFolio.getString(R.string.selected_room), Utils.getString(selectedRoom, "name"), Utils.getString(selectedRoomDate, "date")));
        try {
            // An empty or missing userCharge is written back as "0" into the reply object before
            // the amounts are read.
            if(TextUtils.isEmpty(details.optString("userCharge")))
                details.put("userCharge", "0");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        // Each amount falls back to 0 when its key is missing or empty, so the sum below never
        // includes a missing value.
        Double userCharges = TextUtils.isEmpty(details.optString("userCharge")) ? 0 : details.optDouble("userCharge");
        Double roomRent = TextUtils.isEmpty(details.optString("roomAmount")) ? 0 : details.optDouble("roomAmount");
        Double gstAmount = TextUtils.isEmpty(details.optString("gsT_Amount")) ? 0 : details.optDouble("gsT_Amount");

        devoteeDetailsView.setVisibility(View.VISIBLE);

        String formattedAmount = "";
        try{
            double totalAmt = userCharges + roomRent + gstAmount;
            paymentUserCharge.setText(String.format("%s %s", appFolio.getString(R.string.rupee_symbol), String.format(Locale.US, "%.2f", userCharges)));
            paymentSevaCharge.setText(String.format("%s %s", appFolio.getString(R.string.rupee_symbol), String.format(Locale.US, "%.2f", roomRent)));
            paymentGstCharge.setText(String.format("%s %s", appFolio.getString(R.string.rupee_symbol), String.format(Locale.US, "%.2f", gstAmount)));
            formattedAmount = String.format(Locale.US, "%.2f", totalAmt);
        }catch (Exception e){
            TraceUtils.logException(e);
        }

        // The total goes to both the devotee summary and the payment section; if formatting
        // failed, formattedAmount stays empty and only the prefix is shown.
        totalChargeView.setText(String.format("%s %s", appFolio.getString(R.string.rupee_symbol), formattedAmount));
        paymentTotalCharge.setText(String.format("%s %s", appFolio.getString(R.string.rupee_symbol), formattedAmount));
    }

    @SuppressLint("WrongConstant")
    private void showRooms(JSONArray roomsArray) {

        roomDetailsTitleView.setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(appFolio);// set LayoutManager to RecyclerView
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        roomsRecyclerView.setLayoutManager(layoutManager);
        try {
            String templeId = Utils.getString(templeDetails, "templeId");
            String roomTypeId = Utils.getString((JSONObject) roomTypes.get(roomTypeSpinner.getSelectedItemPosition() - 1), "id");

            RoomsListRecyclerViewAdapter customAdapter = new RoomsListRecyclerViewAdapter(roomsArray, appFolio, this, templeId, roomTypeId, roomBookingDateField.getText().toString(), serviceName);
            roomsRecyclerView.setAdapter(customAdapter);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Blanks every charge view in both sections, including paymentTotalCharge, which makes
     * validateRoomSelected fail until new charges arrive.
     */
    private void clearCharges() {
        paymentSevaCharge.setText("");
        paymentUserCharge.setText("");
        paymentGstCharge.setText("");
        summarySevaCharge.setText("");
        summaryUserCharge.setText("");
        sevaChargeLabelView.setText("");
        userChargeView.setText("");
        gstChargesView.setText("");
        paymentTotalCharge.setText("");
    }

    /**
     * Returns the room area to its pre-search state: no booked-room line, an empty list, no
     * charges and no list title.
     */
    private void resetRoomsSection() {
        roomBookedInfoView.setVisibility(View.GONE);
        showRooms(new JSONArray());
        clearCharges();
        roomDetailsTitleView.setVisibility(View.GONE);
    }

    /**
     * Builds the full booking request from the form and passes it to launchPaymentModeOptions with
     * service type MESEVA and action 50; this method sends nothing itself. Spinner-backed ids are
     * read at position minus one from the lookup arrays. If any read or parse throws, the
     * exception is logged and no payment screen opens.
     */
    private void submitPayment() {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("tid", ""+System.currentTimeMillis());
            bodyJson.put("mobileNo", apiDao.getString("userMobileNumber",""));
            bodyJson.put("channel", "ANDROID");
            bodyJson.put("service", serviceName);
            // The application number from the form is sent as both the document reference and the
            // application number.
            bodyJson.put("documentrefnumbers", applicationNumberField.getText().toString());
            bodyJson.put("applicationno", applicationNumberField.getText().toString());
            bodyJson.put("templeid", Utils.getString(templeDetails, "templeId"));
            bodyJson.put("applicantname", applicantNameField.getText().toString());
            bodyJson.put("roomid", Utils.getString(selectedRoom, "id"));
            bodyJson.put("roomtype", Utils.getString((JSONObject) roomTypes.get(roomTypeSpinner.getSelectedItemPosition() - 1), "id"));
            bodyJson.put("roombookingdate", Utils.getString(selectedRoomDate, "date"));
            bodyJson.put("deliverytype", "01");

            JSONObject profile = new JSONObject();
            profile.put("countryid", "01");
            JSONObject charges = new JSONObject();

            // State position 1 sends the district, mandal and village ids; any other position
            // sends the four typed names. validateDevoteeDetails has already required real
            // selections for position 1, so the minus-one indexes are at least 0.
            if (stateSpinner.getSelectedItemPosition() == 1) {
                profile.put("stateId", "02");
                JSONObject selDistrict = districts.getJSONObject(districtSpinner.getSelectedItemPosition() - 1);
                JSONObject selMandal = mandals.getJSONObject(mandalSpinner.getSelectedItemPosition() - 1);
                JSONObject selVillage = villages.getJSONObject(villageSpinner.getSelectedItemPosition() - 1);

                TraceUtils.logE(className, "Selected Address JSONS: District: " + selDistrict + "\nMandal: " + selMandal + "\nVillage: " + selVillage);

                profile.put("district", Utils.getString(selDistrict, "id"));
                profile.put("Mandal", Utils.getString(selMandal, "id"));
                profile.put("Village", Utils.getString(selVillage, "id"));
            } else {
                profile.put("stateId", "99");
                profile.put("statename", stateNameField.getText().toString());
                profile.put("districtname", districtNameField.getText().toString());
                profile.put("mandalname", mandalNameField.getText().toString());
                profile.put("villagename", villageNameField.getText().toString());
            }
            profile.put("applicantrelation", Utils.getString(relationDetails.getJSONObject(relationShipSpinner.getSelectedItemPosition() - 1), "id"));
            profile.put("devoteename", devoteeNameField.getText().toString());
            profile.put("emailID", emailField.getText().toString());
            profile.put("phoneNo", mobileNumberField.getText().toString());
            // Any checked radio id other than maleRadioButton, including no selection, is sent as
            // "F".
            profile.put("Gender", genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");

            // Each charge is read back from the view text: the rupee prefix and space are removed,
            // the rest is parsed and rounded. For example, "500.00" gives 500 and "18.50" gives
            // 19.
            String rupee = appFolio.getString(R.string.rupee_symbol) + " ";
            charges.put("roomamount", Math.round(Double.parseDouble(paymentSevaCharge.getText().toString().replaceAll(rupee,""))));
            charges.put("usercharges", Math.round(Double.parseDouble(paymentUserCharge.getText().toString().replaceAll(rupee,""))));
            charges.put("GSTAmt", Math.round(Double.parseDouble(paymentGstCharge.getText().toString().replaceAll(rupee,""))));
            // The total stays as the formatted text, such as "590.00", rather than a rounded
            // number; the same string becomes the amount to be paid below.
            charges.put("totalamount", paymentTotalCharge.getText().toString().replaceAll(rupee,""));

            JSONObject document = new JSONObject();
            // The proof id and name come from proofOfDocuments at the ID proof spinner position
            // minus one, and the number comes from the typed field.
            String supportingDocumentName = Utils.getString((JSONObject) proofOfDocuments.get(identityProofSpinner.getSelectedItemPosition() - 1), "name");
            document.put("proofdocumentid", Utils.getString((JSONObject) proofOfDocuments.get(identityProofSpinner.getSelectedItemPosition() - 1), "id"));
            document.put("proofdocumentnumber", idProofNumberField.getText().toString());
            document.put("proofdocumentname", supportingDocumentName);
            document.put("docapplicationform", "");

            // Adds one entry per upload key, mapped to its file id; keys whose value is null are
            // skipped.
            for( String key : GOTServicesApplication.uploadKeyLabels.keySet()) {
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if(uploadFile != null) {
                    document.put(key, uploadFile.getFileId());
                }
            }

            bodyJson.put("Profile", profile);
            bodyJson.put("Charge", charges);
            bodyJson.put("Document", document);

            TraceUtils.logE(className, "Complete Json for Room Book Transaction number: \n" + bodyJson.toString());

            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(paymentTotalCharge.getText().toString().replaceAll(rupee,""));
            paymentValues.setBodyJson(bodyJson.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setActionId("50");
            paymentValues.setDescValue(serviceName);
            appFolio.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object respObj, int queryId) {
        try {
            switch (queryId) {
                case 501:
                    // On success the application number fills the form, and only then is the
                    // temple request made, so templeDetails is requested from this point only.
                    if (respObj != null) {
                        JSONObject response = new JSONObject(respObj.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            setApplicationNumber(Utils.getString(response, "applicationNo"));
                            appFolio.getMeeSevaEndowmentPopulateTemples(serviceName, this);
                        } else {
                            Utils.logServiceBlockToFirebase(appFolio, serviceTitle);
                            appFolio.showResDescMsg(response, "resDesc", true);
                        }
                    }
                    break;

                case 502:
                    if (respObj != null) {
                        TraceUtils.logE(className, "District list: " + respObj.toString());
                        JSONObject response = new JSONObject(respObj.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            // The prompt is inserted at index 0, so districts[i - 1] matches
                            // district spinner position i; the mandal, village, ID proof, relation
                            // and room type cases follow the same layout.
                            districts = response.optJSONArray("districtdetails");//get array here
                            List<String> distStrList = Utils.getStringListFromJson(districts, "name");
                            distStrList.add(0, appFolio.getString(R.string.district_star));
                            Utils.setSpinnerValues(appFolio, districtSpinner, distStrList);
                        } else {
                            // On failure removeMessageDialogFragByTag is called before a new
                            // message dialog is shown under the same tag.
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog addPinDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(response, "resDesc"));
                            addPinDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 503:
                    if (respObj != null) {
                        TraceUtils.logE(className, "Mandal list: " + respObj.toString());
                        JSONObject response = new JSONObject(respObj.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            mandals = response.optJSONArray("mandals");//get array here
                            List<String> mandalStrList = Utils.getStringListFromJson(mandals, "name");
                            mandalStrList.add(0, appFolio.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appFolio, mandalSpinner, mandalStrList);
                        } else {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog addPinDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(response, "resDesc"));
                            addPinDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 505:
                    if (respObj != null) {
                        TraceUtils.logE(className, "Village list: " + respObj.toString());
                        JSONObject response = new JSONObject(respObj.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            villages = response.optJSONArray("villages");//get array here
                            List<String> villageStrList = Utils.getStringListFromJson(villages, "name");
                            villageStrList.add(0, appFolio.getString(R.string.select_village));
                            Utils.setSpinnerValues(appFolio, villageSpinner, villageStrList);
                        } else {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog addPinDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(response, "resDesc"));
                            addPinDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 525:
                    if (respObj != null) {
                        JSONObject response = new JSONObject(respObj.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            proofOfDocuments = response.optJSONArray("proofOfDocuments");//get array here
                            List<String> proofStrList = Utils.getStringListFromJson(proofOfDocuments, "name");
                            proofStrList.add(0, appFolio.getString(R.string.select_select_id_proof));
                            Utils.setSpinnerValues(appFolio, identityProofSpinner, proofStrList);
                        } else {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog addPinDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(response, "resDesc"));
                            addPinDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 520:
                    if (respObj != null) {
                        TraceUtils.logE(className, "Relations list: " + respObj.toString());
                        JSONObject response = new JSONObject(respObj.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            relationDetails = response.optJSONArray("relationDetail");

                            List<String> relationStrList = Utils.getStringListFromJson(relationDetails, "name");
                            relationStrList.add(0, appFolio.getString(R.string.select_relationship_with_applicant));
                            Utils.setSpinnerValues(appFolio, relationShipSpinner, relationStrList);
                        } else {
                            appFolio.removeMessageDialogFragByTag();
                            MessageDialog addPinDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(response, "resDesc"));
                            addPinDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 521:
                    if (respObj != null) {
                        // templeDetails is stored even when resCode is not "000"; then only the
                        // message dialog is shown, and later templeId reads come from that reply.
                        templeDetails = new JSONObject(respObj.toString());
                        if (!"000".equalsIgnoreCase(templeDetails.optString("resCode"))) {
                            MessageDialog addPinDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(templeDetails, "resDesc"));
                            addPinDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 21:
                    if (respObj != null) {
                        JSONObject response = new JSONObject(respObj.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            // Fills roomTypes and the room type spinner; onClick, showRooms and
                            // submitPayment all read roomTypes at spinner position minus one.
                            roomTypes = response.optJSONArray("roomTypes");//get array here
                            List<String> roomTypesList = Utils.getStringListFromJson(roomTypes, "name");
                            roomTypesList.add(0, appFolio.getString(R.string.select_room_type));
                            Utils.setSpinnerValues(appFolio, roomTypeSpinner, roomTypesList);
                        } else {
                            MessageDialog addPinDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(response, "resDesc"));
                            addPinDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 22:
                    if (respObj != null) {
                        JSONObject response = new JSONObject(respObj.toString());
                        TraceUtils.logE(className, "Seva Details: " + response);

                        // On success the rooms array, which may be null if the key is missing,
                        // goes to showRooms for the list.
                        JSONArray rooms = response.optJSONArray("roomsDetail");//get array here
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            showRooms(rooms);
                        } else {
                            MessageDialog addPinDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(response, "resDesc"));
                            addPinDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                        }
                    }
                    break;

                case 23:
                    if (respObj != null) {
                        JSONObject response = new JSONObject(respObj.toString());
                        if ("000".equalsIgnoreCase(response.optString("resCode"))) {
                            // Moves focus to the devotee name first, then showRoomCharges reveals
                            // the devotee section and fills every charge view.
                            devoteeNameField.requestFocus();
                            showRoomCharges(response);
                        } else {
                            MessageDialog addPinDialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(response, "resDesc"));
                            addPinDialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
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

        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            TraceUtils.logE(className, "Spinner position: " + i + ", id: " + l + ", TAG: " + adapterView.getTag());

            if (adapterView.getId() == R.id.roomTypeSpinner) {
                if (i > 0) {
                    TraceUtils.logE(className, "Room Type spinner value: " + roomTypes.get(i - 1).toString() + ", id: " + l);
                }
            } else if (adapterView.getId() == R.id.stateSpinner) {
                // Position 1 loads districts and shows the dropdown address rows; position 2 shows
                // the free-text rows; the prompt resets the district spinner to its static prompt
                // array and leaves the layouts unchanged.
                if (i == 1) {
                    appFolio.getMeesevaDistrictDetails(this);
                    spinnersAddressLayout.setVisibility(View.VISIBLE);
                    othersAddressLayout.setVisibility(View.GONE);
                } else if (i == 2) {
                    spinnersAddressLayout.setVisibility(View.GONE);
                    othersAddressLayout.setVisibility(View.VISIBLE);
                } else {
                    Utils.setSpinnerValues(appFolio, districtSpinner, getResources().getStringArray(R.array.array_select_distrcit));
                }
            } else if (adapterView.getId() == R.id.districtSpinner) {
                // A real district requests its mandals as query 503 using districts[i - 1];
                // choosing the prompt resets both the mandal and village spinners to their
                // prompts.
                if (i > 0) {
                    TraceUtils.logE(className, "Districts spinner value: " + districts.get(i - 1).toString() + ", id: " + l);
                    appFolio.getMeesevaMandalDetails(Utils.getString((JSONObject) districts.get(i - 1), "id"), 503, this);
                } else {
                    Utils.setSpinnerValues(appFolio, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(appFolio, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
            } else if (adapterView.getId() == R.id.mandalSpinner) {
                // Reads the district spinner's current position again to pair the district id with
                // the mandal id for the village request, query 505. It also asks the host for the
                // relations list again.
                if (i > 0) {
                    String distId = Utils.getString((JSONObject) districts.get(districtSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) mandals.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
                    appFolio.getMeesevaVillageDetails(distId, mandalId, 505, this);

                    appFolio.getMeeSevaEndowmentRelations(this);
                } else {
                    Utils.setSpinnerValues(appFolio, villageSpinner, getResources().getStringArray(R.array.array_select_village));
                }
            } else if (adapterView.getId() == R.id.identityProofSpinner) {
                // A real proof type enables the number field, clears it, sets hints from the proof
                // name and lets setTypeToEdtText configure input for that proof id. The prompt
                // disables and clears the field and restores the default hints.
                if (i > 0) {
                    idProofNumberField.setEnabled(true);
                    String idProofDocument  = Utils.getString((JSONObject) proofOfDocuments.get(identityProofSpinner.getSelectedItemPosition() - 1), "name");
                    int id = getIdProofId();
                    idProofNumberLayout.setHint(idProofDocument + " " + appFolio.getString(R.string.number));
                    idProofDescLayout.setHint(idProofDocument);
                    idProofNumberField.setText("");
                    Utils.setTypeToEdtText(idProofNumberField, id);
                } else {
                    idProofNumberField.setEnabled(false);
                    idProofNumberField.setText("");
                    idProofNumberLayout.setHint(appFolio.getString(R.string.prompt_endo_seva_id_proof_number));
                    idProofDescLayout.setHint(appFolio.getString(R.string.prompt_endo_seva_id_proof));
                }
            }
        }catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Shows a toast when the picked date lies before today, otherwise puts it into the booking date field.
     */
    public void printDifference(Date startDate, Date endDate, String formattedDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        // 86,400,000 ms per day. For example, a pick three days before today gives 3, so the toast
        // shows; today or any later day gives 0 or less, and the unpadded date text is stored in
        // the field.
        long elapsedDays = different / (24 * 60 * 60 * 1000);
        TraceUtils.logE(className, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);

        if (elapsedDays > 0)
            appFolio.showToast(appFolio, appFolio.getString(R.string.date_should_in_future));
        else {

            roomBookingDateField.setText(formattedDate);
        }
    }

    @Override
    public void selectRoom(JSONObject selectedRoomInfo, JSONObject selectedRoomDates) {
        this.selectedRoom = selectedRoomInfo;
        this.selectedRoomDate = selectedRoomDates;

        TraceUtils.logE(className, "Selected Room: " + selectedRoomInfo + "\n Selected Room Date: " + selectedRoomDates);

        fetchRoomDates(Utils.getString(templeDetails, "templeId"), Utils.getString(selectedRoomInfo, "id"));
    }

    /**
     * Set to this fragment in onCreateView and passed to launchSearch by the overlay listener, so
     * search results return to selectedPosition.
     */
    private SpinnerCallback spinnerCallback;

    @Override
    public void selectedPosition(Integer position, Spinner selectedSpinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
        if(selectedSpinner != null) {
            selectedSpinner.setSelection(position);
        }
    }

    /**
     * Routes editor actions on the given field to onIdProofEditorAction, which also checks the
     * field id.
     */
    public void setOnEditorActionListner(final EditText editText) {
        editText.setOnEditorActionListener((v, actionId, event) -> onIdProofEditorAction(editText, v, actionId, event));
    }

    /**
     * Creates a new confirm dialog on each call and keeps it in confirmDetailsDialog, so the
     * continueSubmitTV branch closes the most recent one; the dialog gets this fragment as parent.
     */
    public void showConfirmationDialog() {

        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appFolio.getSupportFragmentManager(), "confirmDialog");

    }

}
