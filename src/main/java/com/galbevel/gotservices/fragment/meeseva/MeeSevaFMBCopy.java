/*
 * Runs a step-by-step request screen for the FMBCOPY service. The user narrows district, mandal,
 * village and survey number through lists loaded one level at a time, looks up that location, then
 * fills the applicant, permanent address and optional courier address sections before charges,
 * confirmation and payment. Every server reply comes back through onFinish and is routed by the
 * integer tag chosen when the request was made. List replies are kept in JSONArray fields where
 * spinner position p maps to entry p-1, since position 0 is a prompt. The lookup reply and the
 * request behind it are stored as a pair and later feed the payment body.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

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
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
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
 * Serves as the listener for its own spinners, the date picker and the searchable-list callback.
 * One instance therefore receives every selection event and tells them apart by view id.
 */
public class MeeSevaFMBCopy extends Parent implements
        AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * The host activity, cast in onAttach. Every request, toast, dialog and payment launch goes
     * through it, so the cast must succeed for anything on this screen to work.
     */
    private TAppFolio appActivity;
    private LinearLayout addressDetailsLayout;
    /**
     * Reply to the application-number request, handled as tag 501. It is kept so the document-list
     * info icon can show it later, and it stays null until that reply arrives.
     */
    private JSONObject documentListJson;
    private OnFragmentInteractionListener fragmentListener;
    private View rootView;
    private int serviceId;
    private String serviceTitle;
    private CheckBox sameAsPermanentCheckBox;
    private CheckBox courierCheckBox;
    private TextView deliveryChargeView;
    private TextView serviceChargeView;
    private TextView totalChargeView;
    private TextView userChargeView;
    private TextView challanChargeView;
    private String deptTitle;
    /**
     * Full reply to the location lookup, handled as tag 13. Its fmbSign and fmbHash values are
     * copied into the payment body.
     */
    private JSONObject fmbResponse;
    // Location sent with the latest FMB details request, and the one that fmbResponse answers.
    private JSONObject pendingFmbRequestJson;
    /**
     * Request body that produced fmbResponse, copied from pendingFmbRequestJson when the reply
     * lands. The transaction then names the location that was actually looked up, even if the
     * spinners changed afterwards.
     */
    private JSONObject fmbRequestJson;
    private View permanentAddressView;
    private View postalAddressView;
    private View postalAddressLayout;
    private View paymentDetailsView;
    /**
     * District list shared by the permanent and postal district spinners. Both are filled from it
     * with the same prompt, so one position means the same district in both sections.
     */
    private JSONArray districtsJson;
    private Spinner permanentDistrictSpinner;
    private Spinner permanentMandalSpinner;
    private Spinner permanentVillageSpinner;
    private Spinner postalDistrictSpinner;
    private Spinner postalMandalSpinner;
    private Spinner postalVillageSpinner;
    private EditText applicationNumberET;
    private EditText applicantNameET;
    private EditText fatherNameET;
    private EditText mobileNumberET;
    private EditText emailET;
    private EditText dobEditText;
    private EditText permanentDoorNumberET;
    private EditText permanentLocalityET;
    private EditText postalDoorNumberET;
    private EditText postalLocalityET;
    private EditText postalPinET;
    private EditText permanentPinET;
    private View userView;
    /**
     * Mandal and village lists for each address section. Position p in the matching spinner maps
     * to entry p-1, and each array is replaced whenever a new reply for its tag arrives.
     */
    private JSONArray permanentMandalsJson;
    private JSONArray permanentVillagesJson;
    private JSONArray postalMandalsJson;
    private JSONArray postalVillagesJson;
    private ConfirmDetailsDialog confirmDetailsDialog;
    private APIDao apiDao;
    private Button permanentContinueButton;
    private Button postalContinueButton;
    /**
     * Marks the permanent-address widgets. onClick compares a button's tag against this value to
     * tell the two continue buttons apart, because both share one view id.
     */
    private final String addressType = "perminant";
    private Spinner deliveryTypeSpinner;
    private SpinnerCallback spinnerCallback;
    /**
     * Delivery code last used for charges or payment. resolveDeliveryTypeCode overwrites it, and
     * it starts at "01", the code also used when courier delivery is off.
     */
    private String deliveryTypeCode = "01";
    /**
     * Text of the survey spinners captured at the end of onCreateView. isDirty compares a fresh
     * capture against it.
     */
    private String initialData="";
    private Spinner suveyNumberSpinner;
    private Spinner adangalVillageSpinner;
    private Spinner adangalMandalSpinner;
    private Spinner adangalDistrictSpinner;
    /**
     * These lists feed the survey-location spinners and are kept separate from the address lists.
     * jarrayFMBSurveyNumbers holds plain strings rather than objects with an id.
     */
    private JSONArray adangalDistrictsJson;
    private JSONArray adangalMandalsJson;
    private JSONArray adangalVillagesJson;
    private JSONArray jarrayFMBSurveyNumbers;
    private Button userContinueButton;
    /**
     * Shared click handler for the overlay views placed over spinners. Each overlay's tag stores
     * the id of the spinner it opens.
     */
    public View.OnClickListener onClickListener = view -> openSpinnerSearch(view);

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        appActivity = (TAppFolio) context;
        fragmentListener = ((OnFragmentInteractionListener) context);
    }

    @Override
    public void onError(final String msg, final int tag) {
        try {
            // Errors for tag 501 go to the response-message dialog with the extra flag set,
            // matching the failure branch of case 501 in onFinish. Errors for every other tag only
            // show a toast.
            if (tag == 501) {
                appActivity.showResDescMsg(msg, true);
            } else {
                appActivity.showToast(appActivity, msg);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public void onFinish(final Object responseInfo, final int tag) {

        try {
            switch (tag) {
                case 7:
                    // FMB COPY CHARGES
                    if (responseInfo == null) return;

                    JSONObject responseJson = new JSONObject(responseInfo.toString());

                    String visionresCode = responseJson.optString("resCode");

                    if ("000".equalsIgnoreCase(visionresCode)) {

                        // Charges are written only on success. validateDeliveryType later relies
                        // on the total text having been filled here.
                        displayCharges(responseJson);

                    } else {
                        appActivity.showResDescMsg(responseJson, "resDesc");
                    }

                    break;
                case 13:
                    if (responseInfo == null) return;

                    TraceUtils.logE("MeeSevaFMBCopy", "FMBCOPY response: " + responseInfo.toString());
                    // Stored before the result check, so a failure reply also replaces an earlier
                    // success. The paired request is captured at the same moment, keeping reply
                    // and location together.
                    fmbResponse = new JSONObject(responseInfo.toString());
                    fmbRequestJson = pendingFmbRequestJson;

                    String fmbResCode = fmbResponse.optString("resCode");

                    if ("000".equalsIgnoreCase(fmbResCode)) {
                        // The applicant section appears only after a successful lookup. A failed
                        // lookup hides it again, even if an earlier one succeeded.
                        userView.setVisibility(View.VISIBLE);
                    } else {
                        appActivity.showResDescMsg(fmbResponse, "resDesc");
                        userView.setVisibility(View.GONE);
                    }

                    break;
                case 501:
                    // application number
                    if (responseInfo == null) return;

                    documentListJson = new JSONObject(responseInfo.toString());

                    String appResCode = documentListJson.optString("resCode");

                    if ("000".equalsIgnoreCase(appResCode)) {
                        // Puts the issued number into the form. It is later sent in both the
                        // lookup body and the transaction body.
                        setApplicationNumber(Utils.getString(documentListJson, "applicationNo"));
                    } else {
                        // On failure, the blocked service is logged before the server message is
                        // shown with the flag set.
                        Utils.logServiceBlockToFirebase(appActivity, serviceTitle);
                        appActivity.showResDescMsg(documentListJson, "resDesc", true);
                    }
                    break;
                case 502:

                    if (responseInfo == null) return;

                    TraceUtils.logE("FMBCopy", "District list: " + responseInfo.toString());

                    JSONObject districtJsonResponse = new JSONObject(responseInfo.toString());

                    String resCode = districtJsonResponse.optString("resCode");

                    if ("000".equalsIgnoreCase(resCode)) {
                        // Both address sections share this array. It must be set before either
                        // district branch in onItemSelected indexes it, or those lookups throw and
                        // are only logged.
                        districtsJson = districtJsonResponse.optJSONArray("districtdetails");
                        List<String> districtIds = Utils.getStringListFromJson(districtsJson, "name");
                        // The prompt inserted at index 0 is why every lookup elsewhere subtracts
                        // one from the spinner position. For example, selecting position 3 reads
                        // entry 2 of districtsJson.
                        districtIds.add(0, appActivity.getString(R.string.district_star));
                        Utils.setSpinnerValues(appActivity, permanentDistrictSpinner, districtIds);
                        Utils.setSpinnerValues(appActivity, postalDistrictSpinner, districtIds);
                    } else {
                        appActivity.showResDescMsg(districtJsonResponse, "resDesc");
                    }

                    break;
                case 503:
                case 504: // 503=Permanent address, 504=Postal address for mandals

                    if (responseInfo == null) return;

                    TraceUtils.logE("FMBCopy", "Mandal list: " + responseInfo.toString());

                    JSONObject mandalJsonResponse = new JSONObject(responseInfo.toString());

                    String mandalResCode = mandalJsonResponse.optString("resCode");

                    if ("000".equalsIgnoreCase(mandalResCode)) {

                        // One reply shape serves both address sections. The tag chosen when the
                        // request was made decides which array and spinner receive it: 503 is the
                        // permanent section and 504 the postal one.
                        if (tag == 503) {
                            permanentMandalsJson = mandalJsonResponse.optJSONArray("mandals");
                            List<String> mandalNames = Utils.getStringListFromJson(permanentMandalsJson, "name");
                            mandalNames.add(0, appActivity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appActivity, permanentMandalSpinner, mandalNames);
                        } else {
                            postalMandalsJson = mandalJsonResponse.optJSONArray("mandals");
                            List<String> mandalNames = Utils.getStringListFromJson(postalMandalsJson, "name");
                            mandalNames.add(0, appActivity.getString(R.string.select_mandal));
                            Utils.setSpinnerValues(appActivity, postalMandalSpinner, mandalNames);
                        }

                    } else {
                        appActivity.showResDescMsg(mandalJsonResponse, "resDesc");
                    }

                    break;

                case 505:
                case 506:

                    if (responseInfo == null) return;

                    TraceUtils.logE("FMBCopy", "Village list: " + responseInfo.toString());

                    JSONObject villageJsonResponse = new JSONObject(responseInfo.toString());

                    String villageResCode = villageJsonResponse.optString("resCode");

                    if ("000".equalsIgnoreCase(villageResCode)) {

                        // 505 fills the permanent village list and 506 the postal one, mirroring
                        // the mandal split above.
                        if (tag == 505) {
                            permanentVillagesJson = villageJsonResponse.optJSONArray("villages");
                            List<String> villageNames = Utils.getStringListFromJson(permanentVillagesJson, "name");
                            villageNames.add(0, appActivity.getString(R.string.select_village));
                            Utils.setSpinnerValues(appActivity, permanentVillageSpinner, villageNames);
                        } else {
                            postalVillagesJson = villageJsonResponse.optJSONArray("villages");
                            List<String> villageNames = Utils.getStringListFromJson(postalVillagesJson, "name");
                            villageNames.add(0, appActivity.getString(R.string.select_village));
                            Utils.setSpinnerValues(appActivity, postalVillageSpinner, villageNames);
                        }

                    } else {
                        appActivity.showResDescMsg(villageJsonResponse, "resDesc");
                    }

                    break;
                case 507:
                    if (responseInfo == null) return;

                    TraceUtils.logE("FMBCopy", "District list for adangal: " + responseInfo.toString());

                    JSONObject adangalDistrictJsonResponse = new JSONObject(responseInfo.toString());

                    String adangalDistrictResCode = adangalDistrictJsonResponse.optString("resCode");

                    if ("000".equalsIgnoreCase(adangalDistrictResCode)) {
                        // Survey-location districts go into their own array, so the survey and
                        // address sections can hold different district lists at the same time.
                        adangalDistrictsJson = adangalDistrictJsonResponse.optJSONArray("districtdetails");
                        List<String> districtNames = Utils.getStringListFromJson(adangalDistrictsJson, "name");
                        districtNames.add(0, appActivity.getString(R.string.district_star));
                        Utils.setSpinnerValues(appActivity, adangalDistrictSpinner, districtNames);
                    } else {
                        appActivity.showResDescMsg(adangalDistrictJsonResponse, "resDesc");
                    }

                    break;
                case 508:
                    // Mandal details
                    if (responseInfo == null) return;

                    TraceUtils.logE("FMBCopy", "Mandal list: " + responseInfo.toString());

                    JSONObject adangalMandalJsonResponse = new JSONObject(responseInfo.toString());

                    String adangalMandalResCode = adangalMandalJsonResponse.optString("resCode");

                    if ("000".equalsIgnoreCase(adangalMandalResCode)) {
                        adangalMandalsJson = adangalMandalJsonResponse.optJSONArray("mandals");
                        List<String> mandalNames = Utils.getStringListFromJson(adangalMandalsJson, "name");
                        mandalNames.add(0, appActivity.getString(R.string.select_mandal));
                        // Mandals for the survey location. Position p in adangalMandalSpinner maps
                        // to entry p-1 of this array.
                        Utils.setSpinnerValues(appActivity, adangalMandalSpinner, mandalNames);
                    } else {
                        appActivity.showResDescMsg(adangalMandalJsonResponse, "resDesc");
                    }

                    break;
                case 509:
                    // village details
                    if (responseInfo == null) return;

                    TraceUtils.logE("FMBCopy", "village list: " + responseInfo.toString());

                    JSONObject adangalVillageJsonResponse = new JSONObject(responseInfo.toString());

                    String adangalVillageResCode = adangalVillageJsonResponse.optString("resCode");

                    if ("000".equalsIgnoreCase(adangalVillageResCode)) {
                        adangalVillagesJson = adangalVillageJsonResponse.optJSONArray("villages");
                        List<String> villageNames = Utils.getStringListFromJson(adangalVillagesJson, "name");
                        villageNames.add(0, appActivity.getString(R.string.select_village));
                        // Villages for the survey location. Position p in adangalVillageSpinner
                        // maps to entry p-1 of this array.
                        Utils.setSpinnerValues(appActivity, adangalVillageSpinner, villageNames);
                    } else {
                        appActivity.showResDescMsg(adangalVillageJsonResponse, "resDesc");
                    }

                    break;
                case 511:
                    if (responseInfo == null) return;

                    TraceUtils.logE("FMBCopy", "Survey number list for adangal: " + responseInfo.toString());

                    JSONObject surveyNumResponseJson = new JSONObject(responseInfo.toString());

                    String fmbSurveyNumResCode = surveyNumResponseJson.optString("resCode");

                    if ("000".equalsIgnoreCase(fmbSurveyNumResCode)) {
                        jarrayFMBSurveyNumbers = surveyNumResponseJson.optJSONArray("surveyNumbers");
                        // Survey numbers are plain strings, so no key is passed.
                        // submitFmbCopyRequest and submitFmbTransaction read them back with
                        // getString at position minus one.
                        List<String> surveyNumbers = Utils.getStringListFromJson(jarrayFMBSurveyNumbers);
                        surveyNumbers.add(0, appActivity.getString(R.string.select_survey_no_adangal));
                        Utils.setSpinnerValues(appActivity, suveyNumberSpinner, surveyNumbers);
                    } else {
                        appActivity.showResDescMsg(surveyNumResponseJson, "resDesc");
                    }

                    break;
            }
        } catch (final Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Applies the stored language before inflating, so resource strings resolve in that
        // language. This runs on every call, even when the cached view is returned below.
        String[] langLocales = appActivity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(appActivity, langLocales[APIDao.getInstance(appActivity).getLocaleIndex()]);
        spinnerCallback = this;

        // Returns the view built on the first call, which keeps the user's entries and avoids
        // repeating the start-up requests. Everything below runs only while rootView is still
        // null.
        if (rootView != null) return rootView;

        rootView = inflater.inflate(R.layout.fragment_mee_seva_fmb_copy, container, false);
        apiDao = APIDao.getInstance(appActivity);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // Without arguments, serviceId stays 0 and both titles stay null.
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        appActivity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        userView = rootView.findViewById(R.id.userView);

        View noteView = rootView.findViewById(R.id.noteView);
        TextView notesTextView = noteView.findViewById(R.id.tvNote);
        // The note text is a resource rendered as HTML in legacy mode, so its markup shows as
        // formatting.
        notesTextView.setText(HtmlCompat.fromHtml(appActivity.getString(R.string.fmb_copy_note), HtmlCompat.FROM_HTML_MODE_LEGACY));

        // Options for the with-crop spinner: a prompt, then two choices. That spinner is hidden
        // further down.
        String radioArray[] = {appActivity.getResources().getString(R.string.select_do_u_want_to_slct_with_crop_adangal), "Yes", "No"};

        userContinueButton = userView.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        LinearLayout dobLayout = userView.findViewById(R.id.dobLayout);
        applicationNumberET = userView.findViewById(R.id.appliationNumberET);
        TextInputLayout aadharLayout = userView.findViewById(R.id.aadharNumIL);
        TextInputLayout fatherNameLayout = userView.findViewById(R.id.fatherNameIL);

        EditText rationCardNumET = userView.findViewById(R.id.rationCardNumET);

        applicantNameET = userView.findViewById(R.id.applicantNameET);
        fatherNameET = userView.findViewById(R.id.fatherNameET);
        mobileNumberET = userView.findViewById(R.id.mobileNumberET);
        emailET = userView.findViewById(R.id.emailET);
        dobEditText = userView.findViewById(R.id.et_dob);
        dobEditText.setOnClickListener(this);

        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);
        postalAddressView = rootView.findViewById(R.id.postalAddressView);
        View adangalView = rootView.findViewById(R.id.adangalView);
        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        permanentDoorNumberET = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        permanentPinET = permanentAddressView.findViewById(R.id.pinETPerminant);
        // Tags on pin fields and spinners mark which address section each widget belongs to.
        permanentPinET.setTag(addressType);
        permanentLocalityET = permanentAddressView.findViewById(R.id.localityETPerminant);

        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);

        // The delivery type spinner is forced visible. Its selections reach onItemSelected, which
        // recomputes the delivery code and fetches charges again.
        deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);

        postalDoorNumberET = postalAddressView.findViewById(R.id.doorNumET);
        postalPinET = postalAddressView.findViewById(R.id.pinET);
        postalPinET.setTag("postal");
        postalLocalityET = postalAddressView.findViewById(R.id.localityET);

        TextView titleTextView = postalAddressView.findViewById(R.id.titleTV);
        titleTextView.setText(appActivity.getString(R.string.mee_seva_postal_addr_details));

        titleTextView = adangalView.findViewById(R.id.titleTV);
        titleTextView.setText(appActivity.getString(R.string.mee_seva_search_criteria));

        // These spinners choose the survey location. All of their selections reach onItemSelected,
        // which loads the next level.
        adangalDistrictSpinner = adangalView.findViewById(R.id.districtSpinnerAdangal);
        adangalMandalSpinner = adangalView.findViewById(R.id.mandalSpinnerAdangal);
        adangalVillageSpinner = adangalView.findViewById(R.id.villageSpinnerAdangal);
        Spinner fasliYearSpinner = adangalView.findViewById(R.id.fasliYearSpinnerAdangal);
        suveyNumberSpinner = adangalView.findViewById(R.id.surveyNumberSpinnerAdangal);
        Spinner withCropSpinner = adangalView.findViewById(R.id.withCropSpinnerAdangal);

        Button getDetailsButton = adangalView.findViewById(R.id.getDetailsButton);
        getDetailsButton.setOnClickListener(this);
        adangalDistrictSpinner.setOnItemSelectedListener(this);
        adangalMandalSpinner.setOnItemSelectedListener(this);
        adangalVillageSpinner.setOnItemSelectedListener(this);
        fasliYearSpinner.setOnItemSelectedListener(this);
        suveyNumberSpinner.setOnItemSelectedListener(this);
        withCropSpinner.setOnItemSelectedListener(this);

        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);

        permanentDistrictSpinner.setTag(addressType);
        postalDistrictSpinner.setTag("postal");

        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);

        permanentMandalSpinner.setTag(addressType);
        postalMandalSpinner.setTag("postal");

        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        permanentVillageSpinner.setOnItemSelectedListener(this);

        // Any edit to the permanent door number, pin or locality clears the same-as-permanent box,
        // so an earlier postal copy cannot silently drift from the permanent address.
        addTextChangeWatcher(permanentDoorNumberET);
        addTextChangeWatcher(permanentPinET);
        addTextChangeWatcher(permanentLocalityET);

        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);

        // Both continue buttons come from layouts with the same id. Their tags are what onClick
        // uses to decide which section to validate.
        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentContinueButton.setTag(addressType);
        permanentContinueButton.setOnClickListener(this);

        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
        sameAsPermanentCheckBox = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);
        postalContinueButton.setTag("postal");
        postalContinueButton.setOnClickListener(this);

        // The payment section's charge views. displayCharges writes them and submitFmbTransaction
        // reads them back as text.
        serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanChargeView = paymentDetailsView.findViewById(R.id.challanTV);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);

        // Starts the screen's first requests with this fragment as the callback. Their replies
        // arrive in onFinish.
        appActivity.getApplicationNumberDetails(1, "FMBCOPY", true, this);
        appActivity.getRevenueDistricts(this);
        appActivity.getMeesevaDistrictDetails(this);

        sameAsPermanentCheckBox.setOnCheckedChangeListener((compoundButton, b) -> toggleAddressDetails(compoundButton, b));

        // A plain ArrayAdapter, not CustomSpinnerAdapter. This spinner has no search overlay, so
        // openSpinnerSearch never casts its adapter.
        ArrayAdapter adapter1 = new ArrayAdapter<>(appActivity, android.R.layout.simple_spinner_item, radioArray);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        withCropSpinner.setAdapter(adapter1);

        // The shared applicant layout's ration card, date of birth, gender and Aadhaar inputs are
        // hidden here. The transaction sends an empty aadhaarNo.
        rationCardNumET.setVisibility(View.GONE);
        dobLayout.setVisibility(View.GONE);

        courierCheckBox = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);

        // Checking courier reveals the postal section and fetches charges for the chosen delivery
        // type. Unchecking fetches charges with code 01 and hides that section.
        courierCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onCourierCheckChanged(compoundButton, b));

        sameAsPermanentCheckBox.setOnCheckedChangeListener((compoundButton, b) -> onSameAsPermanentChanged(compoundButton, b));

        // Prefills mobile, email and name from stored values, using empty strings when a value is
        // absent.
        mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
        emailET.setText(apiDao.getString("email", ""));
        applicantNameET.setText(apiDao.getString("firstname", ""));

        // Every spinner starts with a prompt-only list, so positions stay 0 until real data
        // arrives. List replies in onFinish later replace these.
        Utils.setSpinnerValues(appActivity, adangalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appActivity, adangalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appActivity, adangalVillageSpinner, getResources().getStringArray(R.array.array_select_village_adangal));
        Utils.setSpinnerValues(appActivity, fasliYearSpinner, getResources().getStringArray(R.array.array_select_fasli_year_adangal));
        Utils.setSpinnerValues(appActivity, suveyNumberSpinner, getResources().getStringArray(R.array.array_select_survey_no_adangal));
        Utils.setSpinnerValues(appActivity, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appActivity, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(appActivity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appActivity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(appActivity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appActivity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
        Utils.setSpinnerValues(appActivity, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        withCropSpinner.setVisibility(View.GONE);
        fasliYearSpinner.setVisibility(View.GONE);

        // Gender and Aadhaar inputs are hidden, and the father-name hint is changed to also cover
        // a husband's name.
        TextView genderTextView = userView.findViewById(R.id.applicantGenderTV);
        genderTextView.setVisibility(View.GONE);
        RadioGroup genderRadioGroup = userView.findViewById(R.id.radioGroupGender);
        genderRadioGroup.setVisibility(View.GONE);
        aadharLayout.setVisibility(View.GONE);
        fatherNameLayout.setHint(appActivity.getString(R.string.prompt_father_or_husband_name));

        // Name moves focus to the next field, while father name shows Done on the keyboard.
        applicantNameET.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherNameET.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Done on either pin field presses that section's continue button.
        setOnEditorActionListner(permanentPinET);
        setOnEditorActionListner(postalPinET);

        // Each overlay stores its spinner's id as a tag. Tapping it opens a searchable list for
        // that spinner through openSpinnerSearch.
        View districtSpinnerPermanentTransparent = rootView.findViewById(R.id.districtSpinnerPerminantTras);
        districtSpinnerPermanentTransparent.setTag(permanentDistrictSpinner.getId());
        districtSpinnerPermanentTransparent.setOnClickListener(onClickListener);

        View mandalSpinnerPermanentTransparent = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
        mandalSpinnerPermanentTransparent.setTag(permanentMandalSpinner.getId());
        mandalSpinnerPermanentTransparent.setOnClickListener(onClickListener);

        View villageSpinnerPermanentTransparent = rootView.findViewById(R.id.villageSpinnerPerminantTras);
        villageSpinnerPermanentTransparent.setTag(permanentVillageSpinner.getId());
        villageSpinnerPermanentTransparent.setOnClickListener(onClickListener);

        View districtSpinnerPostalTransparent = rootView.findViewById(R.id.districtSpinnerTrans);
        districtSpinnerPostalTransparent.setTag(postalDistrictSpinner.getId());
        districtSpinnerPostalTransparent.setOnClickListener(onClickListener);

        View mandalSpinnerPostalTransparent = rootView.findViewById(R.id.mandalSpinnerTrans);
        mandalSpinnerPostalTransparent.setTag(postalMandalSpinner.getId());
        mandalSpinnerPostalTransparent.setOnClickListener(onClickListener);

        View villageSpinnerPostalTransparent = rootView.findViewById(R.id.villageSpinnerTrans);
        villageSpinnerPostalTransparent.setTag(postalVillageSpinner.getId());
        villageSpinnerPostalTransparent.setOnClickListener(onClickListener);

        View districtSpinnerAdangalTransparent = rootView.findViewById(R.id.districtSpinnerAdangalTrans);
        districtSpinnerAdangalTransparent.setTag(adangalDistrictSpinner.getId());
        districtSpinnerAdangalTransparent.setOnClickListener(onClickListener);

        View mandalSpinnerAdangalTransparent = rootView.findViewById(R.id.mandalSpinnerAdangalTrans);
        mandalSpinnerAdangalTransparent.setTag(adangalMandalSpinner.getId());
        mandalSpinnerAdangalTransparent.setOnClickListener(onClickListener);

        View villageSpinnerAdangalTransparent = rootView.findViewById(R.id.villageSpinnerAdangalTrans);
        villageSpinnerAdangalTransparent.setTag(adangalVillageSpinner.getId());
        villageSpinnerAdangalTransparent.setOnClickListener(onClickListener);

        View surveyNumberSpinnerAdangalTransparent = rootView.findViewById(R.id.surveyNumberSpinnerAdangalTrans);
        surveyNumberSpinnerAdangalTransparent.setTag(suveyNumberSpinner.getId());
        surveyNumberSpinnerAdangalTransparent.setOnClickListener(onClickListener);
        // Captured after the prompt lists are installed, so the baseline is the prompt text of
        // each survey spinner.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
        return rootView;
    }

    // Opens the searchable list for the spinner whose id is stored in the clicked view's tag
    private void openSpinnerSearch(View view) {
        try {
            int spinnerId = (Integer) view.getTag();
            Spinner spinner = rootView.findViewById(spinnerId);
            if (spinner != null) {
                Object firstItem = spinner.getItemAtPosition(0);
                if (firstItem != null) {
                    appActivity.launchSearch(firstItem.toString(),
                            Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter())
                                    .getItems()), spinnerCallback, spinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Only the four survey-location spinners count toward the unsaved-changes check. Address and
     * applicant edits are not compared.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> views = new ArrayList<View>();

        views.add(adangalDistrictSpinner);
        views.add(adangalMandalSpinner);
        views.add(adangalVillageSpinner);
        views.add(suveyNumberSpinner);
        return getCurrentText(views);
    }

    /**
     * Only afterTextChanged acts. Any change, including text set by code, unchecks the
     * same-as-permanent box.
     */
    private void addTextChangeWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                uncheckSameAsPostal();
            }
        });
    }

    /**
     * Unchecking fires onSameAsPermanentChanged, which re-enables the postal fields. When the box
     * is already unchecked, no listener fires.
     */
    private void uncheckSameAsPostal() {
        sameAsPermanentCheckBox.setChecked(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Updates the host's title for this service and records a screen view.
        super.onActivityCreated(savedInstanceState);
        fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(appActivity).analyticScreen(appActivity, serviceTitle);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }
    }

    @Override
    public void onClick(View v) {

        try {
            appActivity.hideOnlySoftKeyboard();

            int id = v.getId();

            if (id == R.id.getDetailsButton) {

                if (!validateSurveyDetails()) return;

                // The dirty flag is raised only after validation passes, so the back check warns
                // even if the survey spinners are later returned to their prompt texts.
                isDirty = true;
                submitFmbCopyRequest();

            } else if (id == R.id.et_dob) {

                // Opens the picker on today's date. The chosen date comes back through onDateSet.
                Calendar cal = Calendar.getInstance();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(appActivity, this, year, month, day);
                datePickerDialog.show();

            } else if (id == R.id.userContinueButton) {

                if (!validateApplicantDetails()) return;

                // Hides its own button and reveals the permanent address. The applicant fields
                // stay editable and are checked again before payment.
                userContinueButton.setVisibility(View.GONE);
                permanentAddressView.setVisibility(View.VISIBLE);

            } else if (id == R.id.infoDocumentListIV) {

                appActivity.showDocumentListDialog(documentListJson);

            } else if (id == R.id.addressContinueButton) {

                // Both continue buttons share this id, so the tag decides. The permanent tag
                // validates and moves on to the postal step; any other tag is treated as the
                // postal button.
                String tag = (String) v.getTag();
                if (addressType.equalsIgnoreCase(tag)) {

                    if (!validatePermanentAddress()) return;

                    permanentContinueButton.setVisibility(View.GONE);

                    // When the postal step is switched off, the courier option is cleared and
                    // hidden. Clearing a box that was checked fires onCourierCheckChanged.
                    if (Constants.showPostalAddress) {
                        postalAddressLayout.setVisibility(View.VISIBLE);
                        addressDetailsLayout.setVisibility(View.VISIBLE);
                        showPostalAddressViews();
                    } else {
                        courierCheckBox.setChecked(false);
                        courierCheckBox.setVisibility(View.GONE);
                    }

                } else {

                    if (!validatePostalAddress()) return;

                    // Once postal validation passes, the charges and pay button are revealed.
                    postalContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);

                }

            } else if (id == R.id.continueSubmitTV) {

                // Reached from the dialog created in showConfirmationDialog. The dialog is closed
                // before the payment body is built.
                appActivity.closeDialog(confirmDetailsDialog);
                submitFmbTransaction();

            } else if (id == R.id.proceedToPayButton) {

                // Every section is checked again because each stays editable after its continue
                // button and the payment body reads all of them. The first failure stops here and
                // shows its own message.
                if (!validateSurveyDetails()) return;
                if (!validateApplicantDetails()) return;
                if (!validatePermanentAddress()) return;
                if (!validatePostalAddress()) return;
                if (!validateDeliveryType()) return;

                showConfirmationDialog();
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    // returns true if Back is handled
    @Override
    public boolean back() {
        // Returns the confirmation's result when there are changes, telling the caller whether
        // back was consumed. Returning false lets the default back handling run.
        if (isDirty()) {
            return displayGoBackConfirmation();
        } else {
            return false;
        }
    }


    public boolean isDirty() {
        // True when the survey spinner text differs from the snapshot, ignoring case, or after a
        // lookup was submitted. Any exception yields false.
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);

            return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Copies the address by position. This works because both district spinners hold the same
     * list, and the postal mandal and village spinners are refilled from the permanent arrays
     * before their positions are copied. The arrays are shared, not duplicated. For example,
     * permanent mandal position 4 sets postal position 4, which now reads entry 3 of
     * permanentMandalsJson.
     */
    private void copyPermanentAddressToPostal() {
        // When the resulting postal selection events arrive, the box is checked, so the postal
        // branches in onItemSelected skip their reset and refetch.
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());
        postalMandalsJson = permanentMandalsJson;
        List<String> mandalNames = Utils.getStringListFromJson(this.postalMandalsJson, "name");
        mandalNames.add(0, appActivity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(appActivity, postalMandalSpinner, mandalNames);
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());
        postalVillagesJson = permanentVillagesJson;
        List<String> villageNames = Utils.getStringListFromJson(this.postalVillagesJson, "name");
        villageNames.add(0, appActivity.getString(R.string.select_village));
        Utils.setSpinnerValues(appActivity, postalVillageSpinner, villageNames);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());
        postalDoorNumberET.setText(permanentDoorNumberET.getText().toString());
        postalPinET.setText(permanentPinET.getText().toString());
        postalLocalityET.setText(permanentLocalityET.getText().toString());

        // Locks the copied values while the box stays checked. Unchecking unlocks them.
        setPostalAddressEnabled(false);
    }

    private void setPostalAddressEnabled(boolean isEnabled) {
        postalDistrictSpinner.setEnabled(isEnabled);
        postalMandalSpinner.setEnabled(isEnabled);
        postalVillageSpinner.setEnabled(isEnabled);
        postalDoorNumberET.setEnabled(isEnabled);
        postalPinET.setEnabled(isEnabled);
        postalLocalityET.setEnabled(isEnabled);
    }

    /**
     * Sends the chosen survey location with tag 13. Each id is read at spinner position minus one,
     * so validateSurveyDetails must pass first; position 0 would read index -1 and throw a
     * JSONException, which is logged and nothing is sent.
     */
    private void submitFmbCopyRequest() {

        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appActivity, this);

        try {

            String district = Utils.getString((JSONObject) adangalDistrictsJson.get(adangalDistrictSpinner.getSelectedItemPosition() - 1), "id");
            String mandal = Utils.getString((JSONObject) adangalMandalsJson.get(adangalMandalSpinner.getSelectedItemPosition() - 1), "id");
            String village = Utils.getString((JSONObject) adangalVillagesJson.get(adangalVillageSpinner.getSelectedItemPosition() - 1), "id");
            String surveyNumber = jarrayFMBSurveyNumbers.getString(suveyNumberSpinner.getSelectedItemPosition() - 1);

            postTask.setSignatureEnable(true);

            Item headers = APIConstants.getReqHeaders(appActivity);
            headers.setAttribute("Service", "meseva");
            // Action 34 is this lookup. The charges request uses 5, the survey list 33 and the
            // payment step 35.
            headers.setAttribute("Action", "34");
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            postTask.setHeaders(headers);

            TraceUtils.logE("MeeSevaFMBCopy", "Request Headers: " + headers);

            postTask.setContentType("application/json");

            JSONObject jsonObject = new JSONObject();
            // The current time in milliseconds, as a string, serves as the transaction id.
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("applicationNo", applicationNumberET.getText().toString());
            jsonObject.put("districtId", district);
            jsonObject.put("mandalId", mandal);
            jsonObject.put("villageId", village);
            jsonObject.put("surveyNo", surveyNumber);
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("service", "FMBCOPY");

            String jsonForApi = jsonObject.toString();

            TraceUtils.logE("MeeSevaFMBCopy", "FMBCOPY details Json: " + jsonForApi);
            // Saved before sending. onFinish pairs it with the reply so the later transaction uses
            // this exact location.
            pendingFmbRequestJson = jsonObject;

            postTask.userRequest(appActivity.getString(R.string.please_wait), 13, url, jsonForApi);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

    }

    private void setApplicationNumber(String applicationNumber) {
        applicationNumberET.setText(applicationNumber);
    }

    /**
     * Missing amounts read as 0 through optInt. The total is the sum of all four: service 20, user
     * 10, challan 5 and delivery 40 give 75, shown after the rupee symbol and a space.
     * submitFmbTransaction strips that prefix again.
     */
    private void displayCharges(JSONObject jobj) {
        if (jobj == null) return;

        int serviceAmount = jobj.optInt("serviceAmount");
        int userCharges = jobj.optInt("userCharges");
        int postalCharges = jobj.optInt("deliveryCharges");
        int challanCharges = jobj.optInt("challanAmount");

        serviceChargeView.setText(String.format(Locale.US, "%s %d", appActivity.getString(R.string.rupee_symbol), serviceAmount));
        challanChargeView.setText(String.format(Locale.US, "%s %d", appActivity.getString(R.string.rupee_symbol), challanCharges));
        deliveryChargeView.setText(String.format(Locale.US, "%s %d", appActivity.getString(R.string.rupee_symbol), postalCharges));
        userChargeView.setText(String.format(Locale.US, "%s %d", appActivity.getString(R.string.rupee_symbol), userCharges));

        int totalCharges = userCharges + challanCharges + serviceAmount + postalCharges;
        totalChargeView.setText(String.format(Locale.US, "%s %d", appActivity.getString(R.string.rupee_symbol), totalCharges));
    }

    /**
     * Sets the date only when it is at least one whole day before the end date. Both inputs are at
     * midnight, so the difference divides exactly: yesterday gives 86,400,000 ms, which is one
     * day, and fills the field, while today gives 0 and shows a toast.
     */
    public void printDifference(Date startDate, Date endDate, String date) {
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        // 86,400,000 fits in an int before it is widened to long, so the product does not
        // overflow.
        long daysInMilli = 1000 * 60 * 60 * 24;

        long elapsedDays = different / daysInMilli;

        if (elapsedDays > 0) {
            dobEditText.setText(date);
        } else {
            appActivity.showToast(appActivity, appActivity.getString(R.string.yasbmttw));
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // DatePicker months are zero-based, so one is added. The string has no leading zeros,
        // which the dd/MM/yyyy parser still accepts.
        String date = day + "/" + (month + 1) + "/" + year;

        Date cdate = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Formatting today and parsing it back drops the time of day, so both compared dates fall
        // at midnight.
        String cDate = formatter.format(cdate);

        SimpleDateFormat sdfr = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        try {

            Date currentDate = sdfr.parse(cDate);
            Date newDate = sdfr.parse(date);

            printDifference(newDate, currentDate, date);

        } catch (ParseException e) {
            TraceUtils.logException(e);
        }


    }

    /**
     * Reveals the postal form, its checkbox and its continue button. The button stays hidden once
     * payment is already showing, so that step is not offered again.
     */
    private void showPostalAddressViews() {
        postalAddressView.setVisibility(View.VISIBLE);
        sameAsPermanentCheckBox.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);

        if (paymentDetailsView.getVisibility() == View.VISIBLE)
            postalContinueButton.setVisibility(View.GONE);
    }

    /**
     * Builds the payment body from every section and hands it to the payment screen. Any
     * exception, such as an index of -1 from a spinner left at its prompt, is logged and payment
     * does not launch.
     */
    private void submitFmbTransaction() {
        JSONObject jsonBody = new JSONObject();
        // The delivery code is recomputed from the current courier state, not reused from the last
        // charges request.
        deliveryTypeCode = resolveDeliveryTypeCode();

        try {
            jsonBody.put("tid", "" + System.currentTimeMillis());
            jsonBody.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonBody.put("Channel", "ANDROID");
            jsonBody.put("service", "FMBCOPY");
            jsonBody.put("applicationNo", applicationNumberET.getText().toString());
            jsonBody.put("applicantName", applicantNameET.getText().toString());
            jsonBody.put("deliveryType", deliveryTypeCode);

            // Both values come from the last lookup reply stored by onFinish.
            jsonBody.put("fmbSign", Utils.getString(fmbResponse, "fmbSign"));
            jsonBody.put("fmbHash", Utils.getString(fmbResponse, "fmbHash"));

            JSONObject profileJson = new JSONObject();
            profileJson.put("fatherName", fatherNameET.getText().toString());
            profileJson.put("emailID", emailET.getText().toString());
            profileJson.put("phoneNo", mobileNumberET.getText().toString());
            profileJson.put("aadhaarNo", "");

            profileJson.put("permanentDoorNo", permanentDoorNumberET.getText().toString());
            profileJson.put("permanentLocality", permanentLocalityET.getText().toString());
            profileJson.put("permanentPincode", permanentPinET.getText().toString());
            // Permanent ids are read at spinner position minus one from the arrays that filled
            // those spinners.
            JSONObject district = districtsJson.getJSONObject(permanentDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject mandal = permanentMandalsJson.getJSONObject(permanentMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject village = permanentVillagesJson.getJSONObject(permanentVillageSpinner.getSelectedItemPosition() - 1);
            profileJson.put("permanentDistrict", Utils.getString(district, "id"));
            profileJson.put("permanentMandal", Utils.getString(mandal, "id"));
            profileJson.put("permanentVillage", Utils.getString(village, "id"));
            // Both state fields are sent as the fixed code 02.
            profileJson.put("permanentState", "02");
            profileJson.put("postalState", "02");

            // AddressFlag is Y only when courier delivery uses the permanent address, and then the
            // postal fields repeat the permanent values. Without courier, the postal fields are
            // sent empty. With courier and a separate address, they come from the postal spinners
            // and text fields.
            if (courierCheckBox.isChecked() && sameAsPermanentCheckBox.isChecked()) {

                jsonBody.put("AddressFlag", "Y");

                profileJson.put("postalDoorNo", permanentDoorNumberET.getText().toString());
                profileJson.put("postalLocality", permanentLocalityET.getText().toString());
                profileJson.put("postalPincode", permanentPinET.getText().toString());
                profileJson.put("postalDistrict", Utils.getString(district, "id"));
                profileJson.put("postalMandal", Utils.getString(mandal, "id"));
                profileJson.put("postalVillage", Utils.getString(village, "id"));

            } else {

                jsonBody.put("AddressFlag", "N");

                if (!courierCheckBox.isChecked()) {
                    profileJson.put("postalDoorNo", "");
                    profileJson.put("postalLocality", "");
                    profileJson.put("postalPincode", "");
                    profileJson.put("postalDistrict", "");
                    profileJson.put("postalMandal", "");
                    profileJson.put("postalVillage", "");
                } else {
                    JSONObject postalDistrict = districtsJson.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    JSONObject postalMandal = postalMandalsJson.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                    JSONObject postalVillage = postalVillagesJson.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);

                    profileJson.put("postalDoorNo", postalDoorNumberET.getText().toString());
                    profileJson.put("postalLocality", postalLocalityET.getText().toString());
                    profileJson.put("postalPincode", postalPinET.getText().toString());
                    profileJson.put("postalDistrict", Utils.getString(postalDistrict, "id"));
                    profileJson.put("postalMandal", Utils.getString(postalMandal, "id"));
                    profileJson.put("postalVillage", Utils.getString(postalVillage, "id"));
                }
            }

            JSONObject charge = new JSONObject();
            String rs = appActivity.getString(R.string.rupee_symbol) + " ";
            // Amounts are recovered from the displayed text by removing the symbol and space that
            // displayCharges added, so the displayed total of 75 is sent as "75".
            charge.put("serviceCharge", serviceChargeView.getText().toString().replaceAll(rs, ""));
            charge.put("userCharge", userChargeView.getText().toString().replaceAll(rs, ""));
            charge.put("challanCharge", challanChargeView.getText().toString().replaceAll(rs, ""));
            charge.put("postalCharge", deliveryChargeView.getText().toString().replaceAll(rs, ""));
            charge.put("totalAmount", totalChargeView.getText().toString().replaceAll(rs, ""));

            JSONObject document = new JSONObject();
            // Reading these positions throws if a survey spinner has gone back to its prompt,
            // which stops the payment.
            JSONObject fmbDistrict = adangalDistrictsJson.getJSONObject(adangalDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject fmbMandal = adangalMandalsJson.getJSONObject(adangalMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject fmbVillage = adangalVillagesJson.getJSONObject(adangalVillageSpinner.getSelectedItemPosition() - 1);
            String fmbSurveyNo = jarrayFMBSurveyNumbers.getString(suveyNumberSpinner.getSelectedItemPosition() - 1);

            TraceUtils.logE("MeeSevaFMBCopy", "Selected FMB DOC JSONS: District: " + fmbDistrict + "\nMandal: " +
                    fmbMandal + "\nVillage: " + fmbVillage);

            // The ids sent come from fmbRequestJson, not the current spinners, so they match the
            // location whose record was fetched.
            jsonBody.put("fmbDistrict", Utils.getString(fmbRequestJson, "districtId"));
            jsonBody.put("fmbMandal", Utils.getString(fmbRequestJson, "mandalId"));
            jsonBody.put("fmbVillage", Utils.getString(fmbRequestJson, "villageId"));
            jsonBody.put("fmbSurveyNo", Utils.getString(fmbRequestJson, "surveyNo"));

            // The document entry carries an empty application form field.
            document.put("docApplicationform", "");

            jsonBody.put("profile", profileJson);
            jsonBody.put("charge", charge);
            jsonBody.put("document", document);

            TraceUtils.logE("MeeSevaFMBCopy", "Complete Json for FMB Transaction number: \n" + jsonBody.toString());

            // The amount to pay is the displayed total with its prefix removed, the same value
            // sent as totalAmount in the body.
            String getPayAmount = totalChargeView.getText().toString().replaceAll(rs, "");
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(getPayAmount);
            paymentValues.setBodyJson(jsonBody.toString());
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setApplicationNumber(applicationNumberET.getText().toString());
            paymentValues.setServiceType("MESEVA");
            // Action 35 goes to the payment step together with the service type and the full body.
            paymentValues.setActionId("35");

            appActivity.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Checks only that the total text is not empty. displayCharges fills it after a successful
     * charges reply.
     */
    private boolean validateDeliveryType() {
        if (TextUtils.isEmpty(totalChargeView.getText())) {
            appActivity.showToast(appActivity, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Checks fields in screen order, stops at the first failure and focuses that field. Name and
     * father name must be non-blank after trimming, and mobile and email go through the Utils
     * validators. Email is not trimmed and is reported by toast rather than as a field error.
     */
    private boolean validateApplicantDetails() {

        if (TextUtils.isEmpty(applicantNameET.getText().toString().trim())) {
            applicantNameET.setError(appActivity.getString(R.string.p_e_applicant_name));
            applicantNameET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(fatherNameET.getText().toString().trim())) {
            fatherNameET.setError(appActivity.getString(R.string.p_e_father_husband_name));
            fatherNameET.requestFocus();
            return false;
        } else if (!Utils.isMobileNumberValid(mobileNumberET.getText().toString().trim())) {
            mobileNumberET.setError(appActivity.getString(R.string.p_e_valid_mobile_number));
            mobileNumberET.requestFocus();
            return false;
        } else if (!Utils.isEmailAddressValid(emailET.getText().toString())) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.error_invalid_email));
            emailET.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * District, mandal and village must each be past their prompt. The door number needs a digit,
     * the locality a character, and the pin must pass Utils.isPINValid, checked in that order.
     */
    private boolean validatePermanentAddress() {

        if (permanentDistrictSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_district));
            return false;
        } else if (permanentMandalSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_mandal));
            return false;
        } else if (permanentVillageSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_village_ward));
            return false;
        } else if (TextUtils.isEmpty(permanentDoorNumberET.getText().toString().trim())) {
            permanentDoorNumberET.setError(appActivity.getString(R.string.p_e_door_number));
            permanentDoorNumberET.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneDigit(permanentDoorNumberET.getText().toString().trim())) {
            permanentDoorNumberET.setError(appActivity.getString(R.string.door_number_shld_have_atlst_1_number));
            permanentDoorNumberET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(permanentLocalityET.getText().toString().trim())) {
            permanentLocalityET.setError(appActivity.getString(R.string.p_e_landmark_locality));
            permanentLocalityET.requestFocus();
            return false;
        } else if (!Utils.isHavingAtleaseOneChar(permanentLocalityET.getText().toString().trim())) {
            permanentLocalityET.setError(appActivity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            permanentLocalityET.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(permanentPinET.getText().toString().trim())) {
            permanentPinET.setError(appActivity.getString(R.string.p_e_pin_code));
            permanentPinET.requestFocus();
            return false;
        } else if (!Utils.isPINValid(permanentPinET.getText().toString().trim())) {
            permanentPinET.setError(appActivity.getString(R.string.p_e_valid_pin_code));
            permanentPinET.requestFocus();
            return false;
        }

        return true;

    }

    private boolean validatePostalAddress() {
        // Postal details are required only for courier delivery. The field checks run only when
        // the address is not copied from the permanent one, since a copy already passed the
        // permanent checks.
        if (!courierCheckBox.isChecked()) return true;

        if (deliveryTypeSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_delivery_type));
            return false;
        }

        if (!sameAsPermanentCheckBox.isChecked()) {
            if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
                appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_district));
                return false;
            } else if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
                appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_mandal));
                return false;
            } else if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
                appActivity.showToast(appActivity, appActivity.getString(R.string.p_e_village_ward));
                return false;
            } else if (TextUtils.isEmpty(postalDoorNumberET.getText().toString().trim())) {
                postalDoorNumberET.setError(appActivity.getString(R.string.p_e_door_number));
                postalDoorNumberET.requestFocus();
                return false;
            } else if (!Utils.isHavingAtleaseOneDigit(postalDoorNumberET.getText().toString().trim())) {
                postalDoorNumberET.setError(appActivity.getString(R.string.door_number_shld_have_atlst_1_number));
                postalDoorNumberET.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(postalLocalityET.getText().toString().trim())) {
                postalLocalityET.setError(appActivity.getString(R.string.p_e_landmark_locality));
                postalLocalityET.requestFocus();
                return false;
            } else if (!Utils.isHavingAtleaseOneChar(postalLocalityET.getText().toString().trim())) {
                postalLocalityET.setError(appActivity.getString(R.string.landmark_locality_should_have_atlease_one_character));
                postalLocalityET.requestFocus();
                return false;
            } else if (TextUtils.isEmpty(postalPinET.getText().toString().trim())) {
                postalPinET.setError(appActivity.getString(R.string.p_e_pin_code));
                postalPinET.requestFocus();
                return false;
            } else if (!Utils.isPINValid(postalPinET.getText().toString().trim())) {
                postalPinET.setError(appActivity.getString(R.string.p_e_valid_pin_code));
                postalPinET.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Each survey spinner must be past its prompt at position 0. This keeps the later minus-one
     * lookups in range.
     */
    private boolean validateSurveyDetails() {
        if (adangalDistrictSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_district));
            return false;
        } else if (adangalMandalSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_mandal));
            return false;
        } else if (adangalVillageSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_village_ward));
            return false;
        } else if (suveyNumberSpinner.getSelectedItemPosition() <= 0) {
            appActivity.showToast(appActivity, appActivity.getString(R.string.p_s_survey_number));
            return false;
        }
        return true;
    }

    @Override
    public void selectedPosition(Integer toSelectedPosition, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + toSelectedPosition);
        if (spinner != null) {
            spinner.setSelection(toSelectedPosition);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        try {
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                // A new delivery type recomputes the code and fetches charges again, so the total
                // shown matches it.
                deliveryTypeCode = resolveDeliveryTypeCode();
                fetchDeliveryCharges(deliveryTypeCode);
            } else if (parent.getId() == R.id.districtSpinnerAdangal) {

                Utils.setSpinnerValues(appActivity, adangalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(appActivity, adangalVillageSpinner, getResources().getStringArray(R.array.array_select_village_adangal));
                Utils.setSpinnerValues(appActivity, suveyNumberSpinner, getResources().getStringArray(R.array.array_select_survey_no_adangal));

                if (position <= 0) return;

                String districtId = Utils.getString((JSONObject) adangalDistrictsJson.get(position - 1), "id");
                appActivity.getRevenueMandals(districtId, this);

            } else if (parent.getId() == R.id.mandalSpinnerAdangal) {

                Utils.setSpinnerValues(appActivity, adangalVillageSpinner, getResources().getStringArray(R.array.array_select_village_adangal));
                Utils.setSpinnerValues(appActivity, suveyNumberSpinner, getResources().getStringArray(R.array.array_select_survey_no_adangal));

                // Returning at the prompt leaves the lower lists at their prompts, with no request
                // sent.
                if (position <= 0) return;

                String district = Utils.getString((JSONObject) adangalDistrictsJson.get(adangalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                String mandal = Utils.getString((JSONObject) adangalMandalsJson.get(adangalMandalSpinner.getSelectedItemPosition() - 1), "id");

                appActivity.getRevenueVillages(district, mandal, this);

            } else if (parent.getId() == R.id.villageSpinnerAdangal) {

                Utils.setSpinnerValues(appActivity, suveyNumberSpinner, getResources().getStringArray(R.array.array_select_survey_no_adangal));

                if (position <= 0) return;

                String district = Utils.getString((JSONObject) adangalDistrictsJson.get(adangalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                String mandal = Utils.getString((JSONObject) adangalMandalsJson.get(adangalMandalSpinner.getSelectedItemPosition() - 1), "id");
                String village = Utils.getString((JSONObject) adangalVillagesJson.get(adangalVillageSpinner.getSelectedItemPosition() - 1), "id");

                // Survey numbers for the chosen village are requested and come back with tag 511.
                getSurveyNumberDetailsFMB(district, mandal, village);
            } else if (parent.getId() == R.id.districtSpinnerPerminant) {

                Utils.setSpinnerValues(appActivity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(appActivity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                // Changing the permanent location unchecks same-as-permanent, so the postal copy
                // is not left stale.
                uncheckSameAsPostal();

                if (position <= 0) return;

                String districtCode = Utils.getString((JSONObject) districtsJson.get(position - 1), "id");
                // Tag 503 routes the reply into the permanent mandal list. The postal branch below
                // uses 504.
                appActivity.getMeesevaMandalDetails(districtCode, 503, this);

            } else if (parent.getId() == R.id.districtSpinner) {

                // While the postal address mirrors the permanent one, its spinners keep the copied
                // lists and nothing new is fetched.
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(appActivity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(appActivity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                if (position <= 0) return;

                if (!isSameAsPostalChecked()) {
                    String districtCode = Utils.getString((JSONObject) districtsJson.get(position - 1), "id");
                    appActivity.getMeesevaMandalDetails(districtCode, 504, this);
                }

            } else if (parent.getId() == R.id.mandalSpinnerPerminant) {

                Utils.setSpinnerValues(appActivity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                uncheckSameAsPostal();

                if (position <= 0) return;

                String districtCode = Utils.getString((JSONObject) districtsJson.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id");
                String mandalCode = Utils.getString((JSONObject) permanentMandalsJson.get(permanentMandalSpinner.getSelectedItemPosition() - 1), "id");

                appActivity.getMeesevaVillageDetails(districtCode, mandalCode, 505, this);
            } else if (parent.getId() == R.id.mandalSpinner) {

                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(appActivity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village));
                }

                if (position <= 0) return;

                // These ids are read before the checkbox test, so a postal mandal selection made
                // while copied still indexes the shared arrays.
                String districtCode = Utils.getString((JSONObject) districtsJson.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                String mandalCode = Utils.getString((JSONObject) postalMandalsJson.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");

                if (!isSameAsPostalChecked()) {
                    appActivity.getMeesevaVillageDetails(districtCode, mandalCode, 506, this);
                }

            } else if (parent.getId() == R.id.villageSpinnerPerminant) {
                // A village change needs no request but still breaks the postal copy.
                uncheckSameAsPostal();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Maps the courier state and spinner position to a code: no courier or the prompt gives 01,
     * position 1 gives 02, position 2 gives 03. Any other position keeps the code already stored.
     * The field is updated as well as returned.
     */
    private String resolveDeliveryTypeCode() {
        if (!courierCheckBox.isChecked() || deliveryTypeSpinner.getSelectedItemPosition() == 0) {
            deliveryTypeCode = "01";
        } else {
            if (deliveryTypeSpinner.getSelectedItemPosition() == 1) {
                deliveryTypeCode = "02";
            } else if (deliveryTypeSpinner.getSelectedItemPosition() == 2) {
                deliveryTypeCode = "03";
            }
        }

        return deliveryTypeCode;
    }

    /**
     * Requests charges for a delivery code with action 5. The reply comes back as tag 7 and is
     * shown by displayCharges. A JSON error while building the body still sends whatever fields
     * were already put.
     */
    private void fetchDeliveryCharges(String deliveryType) {

        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appActivity, this);
        postTask.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "5");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(headers);

        TraceUtils.logE("MeeSevaFMBCopy", "Request Headers: " + headers);

        postTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("Service", "FMBCOPY");
            jsonObject.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonForApi = jsonObject.toString();

        postTask.userRequest(appActivity.getString(R.string.please_wait), 7, url, jsonForApi);
    }

    public void showConfirmationDialog() {
        // A new dialog is created each time and kept in a field, so the confirm branch of onClick
        // can close it.
        confirmDetailsDialog = new ConfirmDetailsDialog();
        confirmDetailsDialog.setParent(this);
        confirmDetailsDialog.show(appActivity.getSupportFragmentManager(), "confirmDialog");
    }

    private void onSameAsPermanentChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking copies the permanent address into the postal form and locks it. Unchecking
        // unlocks it but keeps the copied values for editing. The details layout is shown in both
        // cases.
        TraceUtils.logE("MeeSevaFMBCopy", "sameAsPerminantAddrCheckBox: " + isChecked);
        if (isChecked) {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            copyPermanentAddressToPostal();
        } else {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalAddressEnabled(true);
        }
    }

    private void onCourierCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Charges are fetched again on every toggle, with the selected delivery code when checked
        // and 01 when not. Unchecking hides the postal form and goes straight to payment.
        if (isChecked) {
            showPostalAddressViews();
            deliveryTypeCode = resolveDeliveryTypeCode();
            fetchDeliveryCharges(deliveryTypeCode);
        } else {
            deliveryTypeCode = "01";
            fetchDeliveryCharges(deliveryTypeCode);
            postalAddressView.setVisibility(View.GONE);
            sameAsPermanentCheckBox.setVisibility(View.GONE);
            postalContinueButton.setVisibility(View.GONE);
            paymentDetailsView.setVisibility(View.VISIBLE);
        }
    }

    private void toggleAddressDetails(CompoundButton compoundButton, boolean b) {
        addressDetailsLayout.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    /**
     * Used by the postal spinner branches to leave copied values untouched.
     */
    public boolean isSameAsPostalChecked() {
        return sameAsPermanentCheckBox.isChecked();
    }

    public void setOnEditorActionListner(EditText editText) {
        // Returns true for every action, so this listener consumes them all. Only Done on the two
        // pin fields has an effect.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (editText.getId() == R.id.pinETPerminant) {
                    permanentContinueButton.callOnClick();
                } else if (editText.getId() == R.id.pinET) {
                    postalContinueButton.callOnClick();
                }
            }
            return true;
        });
    }

    /**
     * Requests survey numbers for one village with action 33, and the reply comes back as tag 511.
     * The cache key joins the three ids: district 4, mandal 12 and village 7 give
     * meeseva_fmb_survey_no_33_4_12_7, so each village's list is cached separately.
     */
    public void getSurveyNumberDetailsFMB(String district, String mandal, String village) {

        String url = Utils.getPropertyValue(appActivity, "domain");
        HTTPPostTask postTask = new HTTPPostTask(appActivity, this);
        postTask.setSignatureEnable(true);
        postTask.setCacheType(1);
        postTask.setCacheParam("meeseva_fmb_survey_no_33_" + district + "_" + mandal + "_" + village);

        Item headers = APIConstants.getReqHeaders(appActivity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "33");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        postTask.setHeaders(headers);

        TraceUtils.logE("FMBCopy", "Request Headers: " + headers);

        postTask.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", "" + System.currentTimeMillis());
            jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("districtId", district);
            jsonObject.put("mandalId", mandal);
            jsonObject.put("villageId", village);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonForApi = jsonObject.toString();

        postTask.userRequest(appActivity.getString(R.string.please_wait), 511, url, jsonForApi);
    }
}
