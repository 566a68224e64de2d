/*
 * Runs a multi-step form for an agricultural income certificate, where each section's Continue
 * button validates its section, hides itself and reveals the next: user, permanent address, postal
 * and courier, land entries, purpose and remarks, uploads, payment. Lookup replies are handled in
 * onFinish by request id, which stores returned JSON arrays in fields and fills spinners whose
 * position 0 is a hint, so position p maps to array index p - 1. Proceed to pay re-checks the
 * sections, then a confirmation leads to submitApplication, which packs everything into one JSON
 * body for the payment flow.
 */
package com.galbevel.gotservices.fragment.meeseva;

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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.galbevel.gotservices.GOTServicesApplication;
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
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dto.LandSectionField;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, spinner selections, date picks, search-picker
 * results and HTTP replies, so most handlers below dispatch on a view id or a request id rather
 * than holding separate listener objects.
 */
public class MeeSevaAgricultureIncomeCertificate extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

    /**
     * Sent as the "Service" value in the charge request and in the submitted body; the
     * application-number requests pass the same text as a literal.
     */
    public static final String SERVICE_NAME = "AGRI_INCOME";
    private final String logTag = MeeSevaAgricultureIncomeCertificate.class.getName();
    /**
     * Tag values that tell the two address blocks apart: both blocks use the same continue-button
     * id, so onClick and onPinEditorAction read this tag to know which block was acted on.
     */
    private final String permanentTag = "perminant";
    private final String postalTag = "postal";
    /**
     * Used only by overlay views whose tag holds the id of the spinner to open; openSpinnerSearch
     * looks that spinner up again by id.
     */
    public View.OnClickListener onClickListener = view -> openSpinnerSearch(view);
    private View rootView;
    private TAppFolio activity;
    private APIDao apiDao;
    private OnFragmentInteractionListener interactionListener;
    private String serviceTitle;
    private int serviceId;
    private String deptTitle;
    private TextView permanentTitleView;
    private TextView postalTitleView;
    private LinearLayout addressDetailsLayout;
    private Button userContinueButton;
    private EditText applicationNumber;
    private EditText aadhaarNumber;
    private EditText applicantName;
    private EditText fatherName;
    private EditText mobileNumber;
    private EditText email;
    private EditText dob;
    private RadioGroup genderGroup;
    private Spinner relationSpinner;
    private EditText relationName;
    private Spinner permanentDistrictSpinner;
    private Spinner postalDistrictSpinner;
    private Spinner permanentMandalSpinner;
    private Spinner postalMandalSpinner;
    private Spinner permanentVillageSpinner;
    private Spinner postalVillageSpinner;
    private EditText permanentDoorNo;
    private EditText permanentLocality;
    private EditText permanentPin;
    private EditText postalDoorNo;
    private EditText postalLocality;
    private EditText postalPin;
    private View postalAddressView;
    private Button otherDetailsContinueButton;
    private View otherDetailsView;
    private View permanentAddressView;
    private View postalAddressLayout;
    private View landDetailsView;
    private Button landDetailsContinueButton;
    private EditText surveyNo;
    private EditText extent;
    private EditText ppbDocNo;
    private EditText income;
    private View uploadProofsView;
    private LinearLayout landItemsLayout;
    private ScrollView scrollView;
    /**
     * Land entries added so far, in display order; renderLandFields redraws from this list and
     * submitApplication sends it as Agridetails, so it is the single source of the land section.
     */
    private final ArrayList<LandSectionField> landFields = new ArrayList<>();
    private RadioGroup addressTypeGroup, courierGroup;
    private TextView courierNoteView;
    private EditText purposeEdt, remarksEdt;
    private Button uploadDocContinueButton;
    private View paymentDetailsView;
    private TextView serviceChargeView, deliveryChargeView, totalChargeView, userChargeView, challanView;
    private Button permanentContinueButton;
    private Button postalContinueButton;
    /**
     * "01" for no courier and "02" for courier, as returned by getDeliveryType; refreshed before
     * each charge request.
     */
    private String deliveryType = "01";
    /**
     * Arrays from the lookup replies; a spinner's selected position p reads element p - 1 because
     * position 0 holds the hint text. The mandal and village arrays are set to null whenever their
     * parent selection changes.
     */
    private JSONArray districts, mandals, postalMandals, villages, postalVillages, relations;
    private RadioButton courierRadio;
    private SpinnerCallback spinnerCallback;
    private EditText pattadarName;
    /**
     * Snapshot of the primary user fields taken at the end of view creation; isDirty compares
     * against it.
     */
    private String initialData = "";
    private RadioButton sameAsPermanentRadio, differentAddressRadio;
    /**
     * Result of the last pincode reply for the postal pin; only onFinish sets it, and
     * validatePostalAddress refuses a courier address at a different place while it is false.
     */
    private boolean pincodeValid = false;
    /**
     * Created on the first failed pincode reply and then reused, so repeated failures show the
     * same dialog instead of stacking new ones.
     */
    private MessageDialog messageDialog;

    /**
     * Last reply to the application-number request; the document-list info icon passes it to the
     * activity, so it is null until that reply arrives.
     */
    private JSONObject lastResponse;

    /**
     * Checks the five land inputs in screen order and stops at the first empty one with an error
     * and focus on it. Only when all five hold text is a new entry appended, the list redrawn and
     * the inputs cleared for the next entry.
     */
    private void addLandField() {
        if (TextUtils.isEmpty(pattadarName.getText().toString())) {
            pattadarName.setError(activity.getString(R.string.p_e_pattadar_name));
            pattadarName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(surveyNo.getText().toString())) {
            surveyNo.setError(activity.getString(R.string.p_e_, surveyNo.getHint()));
            surveyNo.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(extent.getText().toString())) {
            extent.setError(activity.getString(R.string.p_e_extent));
            extent.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(ppbDocNo.getText().toString())) {
            ppbDocNo.setError(activity.getString(R.string.p_e_ppb_doc));
            ppbDocNo.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(income.getText().toString())) {
            income.setError(activity.getString(R.string.p_e_income));
            income.requestFocus();
            return;
        }

        LandSectionField landField = new LandSectionField();
        landField.setName(pattadarName.getText().toString());
        landField.setSurveyNo(surveyNo.getText().toString());
        landField.setExtent(extent.getText().toString());
        landField.setPfbOrDocNo(ppbDocNo.getText().toString());
        landField.setIncome(income.getText().toString());


        landFields.add(landField);
        renderLandFields();

        clearLandFields();
        // Posted rather than called directly so the scroll runs after the newly added row has been
        // laid out; scrolling at once would use the old content height and stop short of the new
        // row.
        scrollView.post(() -> scrollToBottom());

    }

    private void scrollToBottom() {
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * Any edit to a permanent address field flips the postal choice to "different address", so a
     * postal block filled earlier by copyPermanentToPostal is no longer marked as matching the
     * permanent address.
     */
    private void watchAddressText(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                selectDifferentAddress();
            }
        });
    }

    /**
     * Central click handler: hides the soft keyboard, then branches on the view id. Any exception
     * thrown along the way is logged and swallowed, so a failed step leaves the screen as it was.
     */
    @Override
    public void onClick(View view) {
        try {
            activity.hideOnlySoftKeyboard();
            int i = view.getId();
            // The add-more button only appends a land entry; it reveals no section.
            if (i == R.id.addMoreButton) {
                addLandField();
            } else {


                // Section flow: each continue branch runs its own validator, returns on failure,
                // and otherwise hides its button and shows the next section, giving the order
                // user, permanent address, postal, land, other details, uploads, payment.
                if (i == R.id.landDetailsContinueButton) {
                    if (!validateLandDetails()) return;

                    landDetailsContinueButton.setVisibility(View.GONE);
                    otherDetailsView.setVisibility(View.VISIBLE);
                } else if (i == R.id.districtSpinnerPerminantTras) {
                    // The transparent overlays above the location spinners open the activity's
                    // search picker, titled with the spinner's hint row and fed the matching JSON
                    // array; a null hint means the spinner has no items, so nothing opens.
                    Object hint = permanentDistrictSpinner.getItemAtPosition(0);
                    if (hint == null) return;
                    activity.launchSearch(hint.toString(), districts, spinnerCallback, permanentDistrictSpinner);
                } else if (i == R.id.mandalSpinnerPerminantTras) {
                    Object hint = permanentMandalSpinner.getItemAtPosition(0);
                    if (hint == null) return;
                    activity.launchSearch(hint.toString(), mandals, spinnerCallback, permanentMandalSpinner);
                } else if (i == R.id.villageSpinnerPerminantTras) {
                    Object hint = permanentVillageSpinner.getItemAtPosition(0);
                    if (hint == null) return;
                    activity.launchSearch(hint.toString(), villages, spinnerCallback, permanentVillageSpinner);
                } else if (i == R.id.districtSpinnerTrans) {
                    Object hint = postalDistrictSpinner.getItemAtPosition(0);
                    if (hint == null) return;
                    activity.launchSearch(hint.toString(), districts, spinnerCallback, postalDistrictSpinner);
                } else if (i == R.id.mandalSpinnerTrans) {
                    Object hint = postalMandalSpinner.getItemAtPosition(0);
                    if (hint == null) return;
                    // The postal mandal and village overlays use the postal arrays, which
                    // copyPermanentToPostal points at the permanent arrays while the same-address
                    // option is on.
                    activity.launchSearch(hint.toString(), postalMandals, spinnerCallback, postalMandalSpinner);
                } else if (i == R.id.villageSpinnerTrans) {
                    Object hint = postalVillageSpinner.getItemAtPosition(0);
                    if (hint == null) return;
                    activity.launchSearch(hint.toString(), postalVillages, spinnerCallback, postalVillageSpinner);

                } else if (i == R.id.et_dob) {
                    // The picker opens on today, but its maximum is yesterday, so today and later
                    // dates can't be chosen. The minimum reuses the same calendar with only the
                    // year changed to 1900, so it falls on yesterday's day and month in that year.
                    final Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog dpd = new DatePickerDialog(activity, this, year, month, day);
                    Calendar future_date = Calendar.getInstance();
                    future_date.add(Calendar.DATE, -1);
                    dpd.getDatePicker().setMaxDate(future_date.getTime().getTime());
                    future_date.set(Calendar.YEAR, 1900);
                    dpd.getDatePicker().setMinDate(future_date.getTime().getTime());
                    dpd.show();
                } else if (i == R.id.userContinueButton) {
                    if (!validateUserDetails()) return;
                    // Marks the form as changed through the inherited isDirty flag, so back() asks
                    // for confirmation once the user section has been accepted even if its field
                    // text matches the snapshot.
                    isDirty = true;
                    userContinueButton.setVisibility(View.GONE);
                    permanentAddressView.setVisibility(View.VISIBLE);
                } else if (i == R.id.infoDocumentListIV) {
                    activity.showDocumentListDialog(lastResponse);
                } else if (i == R.id.addressContinueButton) {
                    // Both address blocks share this button id; the tag decides the branch.
                    // Accepting the permanent block reveals the postal block and fetches charges
                    // for the current delivery type, while accepting the postal block reveals the
                    // land section.
                    if (permanentTag.equalsIgnoreCase((String) view.getTag())) {
                        if (!validatePermanentAddress()) return;

                        permanentContinueButton.setVisibility(View.GONE);
                        postalAddressLayout.setVisibility(View.VISIBLE);
                        addressDetailsLayout.setVisibility(View.VISIBLE);
                        showPostalSection();
                    } else {
                        if (!validatePostalAddress()) return;
                        postalContinueButton.setVisibility(View.GONE);
                        landDetailsView.setVisibility(View.VISIBLE);
                    }
                } else if (i == R.id.otherDetailsContinueButton) {
                    if (!validateOtherDetails()) return;
                    otherDetailsContinueButton.setVisibility(View.GONE);
                    uploadProofsView.setVisibility(View.VISIBLE);
                } else if (i == R.id.uploadDocContinueButton) {
                    if (!isValidUploads()) return;
                    uploadDocContinueButton.setVisibility(View.GONE);
                    paymentDetailsView.setVisibility(View.VISIBLE);
                } else if (i == R.id.continueSubmitTV) {
                    // This id belongs to the confirmation dialog's button; the dialog is closed
                    // before the payment request is assembled.
                    activity.closeDialog(confirmDialog);
                    submitApplication();
                } else if (i == R.id.proceedToPayButton) {
                    // Focus moves to the payment title first so the screen scrolls to the payment
                    // block; any validator that fails afterwards requests focus on its own field
                    // instead.
                    paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
                    paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
                    paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
                    // Re-runs the section checks in page order because earlier sections stay
                    // editable after their Continue button is hidden; the first failure stops
                    // here.
                    if (!validateUserDetails()) return;
                    if (!validatePermanentAddress()) return;
                    if (!validatePostalAddress()) return;
                    if (!validateLandDetails()) return;
                    if (!validateOtherDetails()) return;
                    if (!isValidUploads()) return;
                    if (!validateDeliveryType()) return;
                    // Without an application number a new one is requested and the tap ends; the
                    // reply handled as request 501 fills the field, and the user must tap again to
                    // reach the confirmation.
                    if (TextUtils.isEmpty(applicationNumber.getText().toString().trim())) {
                        activity.getApplicationNumberDetails(144, "AGRI_INCOME", true, this);
                        return;
                    }
                    showConfirmationDialog();

                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Requires at least one added land entry; text still sitting in the land inputs without being
     * added is not counted.
     */
    private boolean validateLandDetails() {
        if (landFields.isEmpty()) {
            activity.showToast(activity, R.string.please_add_land_details);
            return false;
        }
        return true;
    }

    /**
     * Purpose and remarks are trimmed first, so fields holding only spaces are rejected.
     */
    private boolean validateOtherDetails() {
        if (TextUtils.isEmpty(purposeEdt.getText().toString().trim())) {
            purposeEdt.setError(activity.getString(R.string.p_e_purpose_of_income));
            purposeEdt.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(remarksEdt.getText().toString().trim())) {
            remarksEdt.setError(activity.getString(R.string.p_e_remarks));
            remarksEdt.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * A selected position of 0 is the hint row and -1 means nothing is selected, so any position
     * <= 0 counts as no choice. Spinner errors use a toast and focus on the block title, since
     * spinners show no inline error.
     */
    private boolean validatePermanentAddress() {
        if (permanentDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            focusPermanentTitle();
            return false;
        }
        if (permanentMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            focusPermanentTitle();
            return false;
        }
        if (permanentVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village));
            focusPermanentTitle();
            return false;
        }
        if (TextUtils.isEmpty(permanentDoorNo.getText().toString().trim())) {
            permanentDoorNo.setError(activity.getString(R.string.p_e_door_number));
            permanentDoorNo.requestFocus();
            return false;
        }
        // Beyond being non-empty, the door number must pass Utils.isHavingAtleaseOneDigit and the
        // locality Utils.isHavingAtleaseOneChar; the pin is checked last, first for presence and
        // then with Utils.isPINValid.
        if (!Utils.isHavingAtleaseOneDigit(permanentDoorNo.getText().toString().trim())) {
            permanentDoorNo.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            permanentDoorNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(permanentLocality.getText().toString().trim())) {
            permanentLocality.setError(activity.getString(R.string.p_e_landmark_locality));
            permanentLocality.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(permanentLocality.getText().toString().trim())) {
            permanentLocality.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            permanentLocality.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(permanentPin.getText().toString().trim())) {
            permanentPin.setError(activity.getString(R.string.p_e_pin_code));
            permanentPin.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(permanentPin.getText().toString().trim())) {
            permanentPin.setError(activity.getString(R.string.p_e_valid_pin_code));
            permanentPin.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Postal checks apply only when courier delivery is chosen and the address differs from the
     * permanent one; in both other cases the permanent checks already cover the data that
     * submitApplication sends as the postal address.
     */
    private boolean validatePostalAddress() {
        if (!courierRadio.isChecked()) {
            return true;
        }

        if (sameAsPermanentRadio.isChecked()) return true;

        if (postalDistrictSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_district));
            focusPostalTitle();
            return false;
        }
        if (postalMandalSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_mandal));
            focusPostalTitle();
            return false;
        }
        if (postalVillageSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_village));
            focusPostalTitle();
            return false;
        }
        if (TextUtils.isEmpty(postalDoorNo.getText().toString().trim())) {
            postalDoorNo.setError(activity.getString(R.string.p_e_door_number));
            postalDoorNo.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneDigit(postalDoorNo.getText().toString().trim())) {
            postalDoorNo.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
            postalDoorNo.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalLocality.getText().toString().trim())) {
            postalLocality.setError(activity.getString(R.string.p_e_landmark_locality));
            postalLocality.requestFocus();
            return false;
        }
        if (!Utils.isHavingAtleaseOneChar(postalLocality.getText().toString().trim())) {
            postalLocality.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
            postalLocality.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(postalPin.getText().toString().trim())) {
            postalPin.setError(activity.getString(R.string.p_e_pin_code));
            postalPin.requestFocus();
            return false;
        }
        if (!Utils.isPINValid(postalPin.getText().toString().trim())) {
            postalPin.setError(activity.getString(R.string.p_e_valid_pin_code));
            postalPin.requestFocus();
            return false;
        }
        // Checked after the local format rules because it depends on the server reply; a
        // six-character pin whose reply has not arrived yet, or was negative, is refused.
        if (!pincodeValid) {
            postalPin.setError(activity.getString(R.string.courier_not_available));
            postalPin.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * The total is written only by showServiceCharges after a successful charge reply, so an empty
     * total means no charges have been received for the chosen delivery type yet.
     */
    private boolean validateDeliveryType() {
        if (TextUtils.isEmpty(totalChargeView.getText())) {
            activity.showToast(activity, R.string.p_s_delivery_type);
            return false;
        }
        return true;
    }

    /**
     * Checks run in screen order and stop at the first failure. The Aadhaar value must be
     * non-empty, at least 12 characters, parse to a positive number, so all zeros fail, and pass
     * Verhoeff.validateVerhoeff.
     */
    private boolean validateUserDetails() {
        if (TextUtils.isEmpty(aadhaarNumber.getText().toString().trim())) {
            aadhaarNumber.setError(activity.getString(R.string.p_e_aadhaar_num));
            aadhaarNumber.requestFocus();
            return false;
        }
        if (aadhaarNumber.getText().toString().trim().length() < 12 || Long.parseLong(aadhaarNumber.getText().toString().trim()) <= 0) {
            aadhaarNumber.setError(activity.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarNumber.requestFocus();
            return false;
        }
        if (!Verhoeff.validateVerhoeff(aadhaarNumber.getText().toString().trim())) {
            aadhaarNumber.setError(activity.getString(R.string.p_e_valid_aadhaar_num));
            aadhaarNumber.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(applicantName.getText().toString().trim())) {
            applicantName.setError(activity.getString(R.string.p_e_applicant_name));
            applicantName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(fatherName.getText().toString().trim())) {
            fatherName.setError(activity.getString(R.string.p_e_father_mother_guardian_name));
            fatherName.requestFocus();
            return false;
        }
        // Mobile and email are checked only through the Utils helpers; an email failure is
        // reported with a toast rather than an inline error.
        if (!Utils.isMobileNumberValid(mobileNumber.getText().toString().trim())) {
            mobileNumber.setError(activity.getString(R.string.p_e_valid_mobile_number));
            mobileNumber.requestFocus();
            return false;
        }
        if (!Utils.isEmailAddressValid(email.getText().toString().trim())) {
            activity.showToast(activity, activity.getString(R.string.error_invalid_email));
            email.requestFocus();
            return false;
        }
        // The date field is filled only by printDifference after a picker choice, so an empty
        // field means no accepted date was picked.
        if (TextUtils.isEmpty(dob.getText().toString().trim())) {
            activity.showToast(activity, activity.getString(R.string.p_s_dob));
            return false;
        }
        if (relationSpinner.getSelectedItemPosition() <= 0) {
            activity.showToast(activity, activity.getString(R.string.p_s_relation));
            return false;
        }
        if (TextUtils.isEmpty(relationName.getText().toString().trim())) {
            relationName.setError(activity.getString(R.string.p_e_relation_name));
            relationName.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The overlay's tag is the target spinner's id. The picker's choices come from the spinner's
     * own adapter items, turned into a JSON array, so this works for the relation spinner whose
     * items may still come from a resource array; the adapter must be a CustomSpinnerAdapter or
     * the cast throws and is logged.
     */
    private void openSpinnerSearch(View v) {
        try {
            int id = (Integer) v.getTag();
            Spinner spinner = rootView.findViewById(id);
            if (spinner != null) {
                Object spinnerTitle = spinner.getItemAtPosition(0);
                if (spinnerTitle != null) {
                    activity.launchSearch(spinnerTitle.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Shows or hides the courier options and the matching note, then recomputes the delivery type
     * and refetches charges. The note first shows "0" as the delivery charge; showServiceCharges
     * rewrites it with the real amount when the reply arrives.
     */
    private void onCourierChanged(LinearLayout availCourier, RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            courierNoteView.setText(activity.getString(R.string.courier_yes_hint, "0"));
            availCourier.setVisibility(View.VISIBLE);
        } else {
            courierNoteView.setText(activity.getString(R.string.courier_no_hint));
            availCourier.setVisibility(View.GONE);
        }

        deliveryType = getDeliveryType();
        fetchServiceCharges(deliveryType);
    }

    /**
     * Any state other than the courier option being checked, including no option checked, yields
     * "01".
     */
    private String getDeliveryType() {
        if (courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
            return "02";
        }
        return "01";
    }

    /**
     * Maps the selected relation position p to relations[p - 1] and returns its id. It returns an
     * empty string when the hint row is selected, and when the lookup fails, for instance because
     * relations has not loaded, the exception is logged first.
     */
    private String getRelationId() {
        try {
            if (relationSpinner != null && relationSpinner.getSelectedItemPosition() > 0) {
                JSONObject relation = (JSONObject) relations.get(relationSpinner.getSelectedItemPosition() - 1);
                return Utils.getString(relation, "id");
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return "";
    }

    /**
     * Sends a signed JSON request for the charges of one delivery type with request id 7; onFinish
     * case 7 passes a successful reply to showServiceCharges. The tid is the current time in
     * milliseconds as text, and the mobile number comes from stored user data.
     */
    private void fetchServiceCharges(String deliveryType) {
        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask reqs = new HTTPPostTask(activity, this);
        reqs.setSignatureEnable(true);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "148");
        headers.setAttribute("purpose", "Get Service charges");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        reqs.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);

        reqs.setContentType("application/json");
        JSONObject jsonToBeSent = new JSONObject();
        try {
            jsonToBeSent.put("tid", System.currentTimeMillis() + "");
            jsonToBeSent.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonToBeSent.put("channel", "ANDROID");
            jsonToBeSent.put("Service", SERVICE_NAME);
            jsonToBeSent.put("deliveryType", deliveryType);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String otpValue = jsonToBeSent.toString();

        String mgs = activity.getString(R.string.please_wait);
        reqs.userRequest(mgs, 7, url, otpValue);
    }

    /**
     * Enabling or disabling the spinners alone is not enough, because the overlays above them open
     * the search picker on their own; their click listeners are attached or removed together with
     * the spinner state.
     */
    private void setPostalFieldsEnabled(boolean toEnable) {
        postalDistrictSpinner.setEnabled(toEnable);
        postalMandalSpinner.setEnabled(toEnable);
        postalVillageSpinner.setEnabled(toEnable);

        View districtSpinnerTras = rootView.findViewById(R.id.districtSpinnerTrans);
        if (toEnable) {
            districtSpinnerTras.setOnClickListener(this);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);
        } else {
            districtSpinnerTras.setOnClickListener(null);
            rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(null);
            rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(null);
        }


        postalDoorNo.setEnabled(toEnable);
        postalPin.setEnabled(toEnable);
        postalLocality.setEnabled(toEnable);
    }


    /**
     * Copies the permanent address into the postal block and locks it. The postal mandal and
     * village arrays are pointed at the same arrays as the permanent ones, so the copied spinner
     * positions index matching data in submitApplication. The postal onItemSelected branches check
     * isSameAsPostalChecked, so the selection callbacks fired by these setSelection calls neither
     * clear the copied lists nor refetch them.
     */
    private void copyPermanentToPostal() {
        postalDistrictSpinner.setSelection(permanentDistrictSpinner.getSelectedItemPosition());

        postalMandals = mandals;
        List<String> mandalList = Utils.getStringListFromJson(postalMandals, "name");
        mandalList.add(0, activity.getString(R.string.select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, mandalList);
        postalMandalSpinner.setSelection(permanentMandalSpinner.getSelectedItemPosition());

        postalVillages = villages;
        List<String> villageList = Utils.getStringListFromJson(postalVillages, "name");
        villageList.add(0, activity.getString(R.string.select_village));
        Utils.setSpinnerValues(activity, postalVillageSpinner, villageList);
        postalVillageSpinner.setSelection(permanentVillageSpinner.getSelectedItemPosition());

        postalDoorNo.setText(permanentDoorNo.getText().toString());
        // Setting the postal pin text fires its watcher, so a six-character copied pin is checked
        // with the server; a failed check switches the choice back to a different address.
        postalPin.setText(permanentPin.getText().toString());
        postalLocality.setText(permanentLocality.getText().toString());

        setPostalFieldsEnabled(false);
    }


    /**
     * Both branches show the address details; only the same-address option copies and locks the
     * fields, while the other option unlocks them and keeps whatever values they hold.
     */
    private void onAddressTypeChanged(RadioGroup radioGroup, int checkedId) {
        if (R.id.sameAsPerminantAddrCheckBox == checkedId) {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            copyPermanentToPostal();
        } else {
            addressDetailsLayout.setVisibility(View.VISIBLE);
            setPostalFieldsEnabled(true);
        }
    }

    /**
     * Fetches the relation list as request 8 without a progress dialog, with cache type 1 and a
     * fixed cache key; onFinish case 8 replaces the resource-based relation items with the reply's
     * names.
     */
    private void loadRelations() {
        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask reqs = new HTTPPostTask(activity, this);
        reqs.setSignatureEnable(true);
        reqs.setCacheType(1);
        reqs.setCacheParam("meeseva_agricult_relations_150");
        reqs.disableProgress();

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "meseva");
        headers.setAttribute("Action", "150");
        headers.setAttribute("purpose", "Populate Relations");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        reqs.setHeaders(headers);
        TraceUtils.logE("TAppFolio", "Request Headers: " + headers);

        reqs.setContentType("application/json");
        JSONObject jsonToBeSent = new JSONObject();
        try {
            jsonToBeSent.put("tid", System.currentTimeMillis() + "");
            jsonToBeSent.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonToBeSent.put("channel", "ANDROID");
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String otpValue = jsonToBeSent.toString();

        String mgs = activity.getString(R.string.please_wait);
        reqs.userRequest(mgs, 8, url, otpValue);
    }


    /**
     * On the Done action, a field with id pinET triggers the continue button chosen by its tag, so
     * finishing the pin advances the section as a tap would. It returns true for every action, so
     * the keyboard's default handling never runs for these fields.
     */
    private boolean onPinEditorAction(EditText editText, TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (R.id.pinET == editText.getId()) {
                if (permanentTag.equalsIgnoreCase((String) editText.getTag())) {
                    permanentContinueButton.callOnClick();
                } else if (postalTag.equalsIgnoreCase((String) editText.getTag())) {
                    postalContinueButton.callOnClick();
                }
            }
            return true;
        }
        return true;
    }

    /**
     * The delete icon's tag is the entry it was drawn for; ArrayList.remove(Object) removes the
     * first element equal to it, and the list is redrawn whether or not anything was removed.
     */
    private void onDeleteLandField(View view) {
        try {
            if (view != null && view.getTag() != null) {
                landFields.remove(view.getTag());
            }
            renderLandFields();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    private static void onEditLandField(View view) {

    }

    private void setApplicationNumber(String applicationNumber) {
        this.applicationNumber.setText(applicationNumber);
    }

    /**
     * Rebuilds every row from landFields each time instead of updating rows in place, so the
     * screen always matches the list. Each row's icons carry the entry itself as their tag for the
     * delete handler.
     */
    private void renderLandFields() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        landItemsLayout.removeAllViews();
        for (LandSectionField field : landFields) {
            View view = layoutInflater.inflate(R.layout.item_agricultural_land_detail_view, null, false);
            ImageView editImage = view.findViewById(R.id.editSection);
            ImageView deleteImage = view.findViewById(R.id.deleteSection);
            editImage.setTag(field);
            deleteImage.setTag(field);
            editImage.setOnClickListener(MeeSevaAgricultureIncomeCertificate::onEditLandField);
            deleteImage.setOnClickListener(this::onDeleteLandField);
            TextView name = view.findViewById(R.id.nameValue);
            TextView surveyNo = view.findViewById(R.id.surveyNoValue);
            TextView extent = view.findViewById(R.id.extentValue);
            TextView pfbOrDocNo = view.findViewById(R.id.ppb_docValue);
            TextView income = view.findViewById(R.id.incomeValue);

            // Each value is shown after the empty_colon string and a space.
            name.setText(String.format("%s %s", activity.getString(R.string.empty_colon), field.getName()));
            surveyNo.setText(String.format("%s %s", activity.getString(R.string.empty_colon), field.getSurveyNo()));
            extent.setText(String.format("%s %s", activity.getString(R.string.empty_colon), field.getExtent()));
            pfbOrDocNo.setText(String.format("%s %s", activity.getString(R.string.empty_colon), field.getPfbOrDocNo()));
            income.setText(String.format("%s %s", activity.getString(R.string.empty_colon), field.getIncome()));

            landItemsLayout.addView(view);

        }
    }

    /**
     * Clears only the input boxes; entries already added to landFields stay.
     */
    private void clearLandFields() {
        pattadarName.setText("");
        surveyNo.setText("");
        extent.setText("");
        ppbDocNo.setText("");
        income.setText("");
    }


    /**
     * Missing keys read as 0 through optInt. The total is the sum of the four amounts: service 25,
     * user 10, challan 0 and delivery 35 give 70. Each value is shown as the rupee_symbol string,
     * a space and the number, formatted with Locale.US so the digits stay ASCII and
     * submitApplication can strip the prefix back off.
     */
    private void showServiceCharges(JSONObject serviceChargesResponse) {
        if (serviceChargesResponse != null) {
            int serviceCharges = serviceChargesResponse.optInt("serviceAmount");
            int userCharges = serviceChargesResponse.optInt("userCharges");
            int deliveryCharges = serviceChargesResponse.optInt("deliveryCharges");
            int challan = serviceChargesResponse.optInt("challanAmount");

            // The courier note is rewritten here because onCourierChanged shows a placeholder
            // charge of "0" until this reply arrives.
            if (courierGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
                courierNoteView.setText(activity.getString(R.string.courier_yes_hint, deliveryCharges + ""));
            } else {
                courierNoteView.setText(activity.getString(R.string.courier_no_hint));
            }

            serviceChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharges));
            challanView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challan));
            deliveryChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), deliveryCharges));
            userChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharges));
            totalChargeView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), (serviceCharges + userCharges + challan + deliveryCharges)));
        }
    }


    /**
     * Titles are not focusable by default; making them focusable lets requestFocus move the
     * enclosing ScrollView to the block that failed validation.
     */
    private void focusPermanentTitle() {
        permanentTitleView.setFocusable(true);
        permanentTitleView.setFocusableInTouchMode(true);
        permanentTitleView.requestFocus();
    }

    private void focusPostalTitle() {
        postalTitleView.setFocusable(true);
        postalTitleView.setFocusableInTouchMode(true);
        postalTitleView.requestFocus();
    }

    /**
     * Revealing the postal block also requests charges for the current delivery type, so the
     * payment block has totals even if the courier choice is never touched.
     */
    private void showPostalSection() {
        postalAddressView.setVisibility(View.VISIBLE);
        postalContinueButton.setVisibility(View.VISIBLE);
        deliveryType = getDeliveryType();
        fetchServiceCharges(deliveryType);
    }

    /**
     * Once the host activity exists, passes the department and service titles to it and records
     * the screen for analytics.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
    }

    /**
     * The host must be a TAppFolio that also implements OnFragmentInteractionListener; any other
     * host makes these casts throw.
     */
    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * The locale is applied and spinnerCallback assigned on every call, but when a view already
     * exists it is returned as is, so entered data survives and the wiring below runs only once
     * per fragment instance.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String locale = activity.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(activity).getLocaleIndex()];
        Utils.setLocale(activity, locale);

        spinnerCallback = this;
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_mee_seva_agriculture_income_certificate, container, false);
        setHasOptionsMenu(true);

        apiDao = APIDao.getInstance(activity);

        // Without arguments the service id stays 0 and the titles stay null.
        if (getArguments() != null) {
            serviceId = getArguments().getInt("serviceID", 0);
            serviceTitle = getArguments().getString("serviceTitle");
            deptTitle = getArguments().getString("deptTitle");
        }

        activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);
        View noteView = rootView.findViewById(R.id.noteView);
        TextView tv = noteView.findViewById(R.id.tvNote);
        tv.setText(HtmlCompat.fromHtml(activity.getResources().getString(R.string.agriculture_income_cert_note), 0));

        View userLayout = rootView.findViewById(R.id.userView);

        otherDetailsView = rootView.findViewById(R.id.otherDetailsView);

        permanentAddressView = rootView.findViewById(R.id.perminantAddressView);

        postalAddressLayout = rootView.findViewById(R.id.postalAddressViewLayout);

        postalAddressView = rootView.findViewById(R.id.postalAddressView);

        landDetailsView = rootView.findViewById(R.id.landDetailsView);

        paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

        userContinueButton = userLayout.findViewById(R.id.userContinueButton);
        userContinueButton.setOnClickListener(this);

        purposeEdt = rootView.findViewById(R.id.purposeEdt);
        remarksEdt = rootView.findViewById(R.id.remarksEdt);

        otherDetailsContinueButton = rootView.findViewById(R.id.otherDetailsContinueButton);
        otherDetailsContinueButton.setOnClickListener(this);

        landItemsLayout = rootView.findViewById(R.id.landItemDetailsLayout);
        rootView.findViewById(R.id.addMoreButton).setOnClickListener(this);

        landDetailsContinueButton = rootView.findViewById(R.id.landDetailsContinueButton);
        landDetailsContinueButton.setOnClickListener(this);

        scrollView = rootView.findViewById(R.id.scrollView);

        uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
        LinearLayout uploadProofLayout = uploadProofsView.findViewById(R.id.proofsLayout);
        uploadDocContinueButton = uploadProofsView.findViewById(R.id.uploadDocContinueButton);
        uploadDocContinueButton.setOnClickListener(this);
        // The upload labels live in an application-wide map; it is cleared and seeded with the
        // single Aadhaar entry before the upload layout is built from it, and submitApplication
        // later reads the file ids back from the same map.
        GOTServicesApplication.uploadKeyLabels.clear();
        GOTServicesApplication.uploadKeyLabels.put("Docaadhar", new UploadFile("Docaadhar", activity.getString(R.string.id_proof_aadhaar_card), R.string.id_proof_aadhaar_card));
        populateUploadLayout(uploadProofLayout);

        applicationNumber = userLayout.findViewById(R.id.appliationNumberET);
        aadhaarNumber = userLayout.findViewById(R.id.aadharNumET);
        applicantName = userLayout.findViewById(R.id.applicantNameET);
        fatherName = userLayout.findViewById(R.id.fatherNameET);
        mobileNumber = userLayout.findViewById(R.id.mobileNumberET);
        email = userLayout.findViewById(R.id.emailET);
        dob = userLayout.findViewById(R.id.et_dob);
        genderGroup = userLayout.findViewById(R.id.radioGroupGender);

        relationName = rootView.findViewById(R.id.relationShipNameET);

        dob.setOnClickListener(this);

        relationSpinner = rootView.findViewById(R.id.relationShipSpinner);
        relationSpinner.setOnItemSelectedListener(this);
        // The relation spinner starts from a resource array and is replaced by the server list
        // when reply 8 succeeds.
        Utils.setSpinnerValues(activity, relationSpinner, getResources().getStringArray(R.array.array_select_relation));
        View relationSpinnerTrans = rootView.findViewById(R.id.relationShipSpinnerTrans);
        // The overlay's tag holds the spinner id that openSpinnerSearch resolves.
        relationSpinnerTrans.setTag(relationSpinner.getId());
        relationSpinnerTrans.setOnClickListener(onClickListener);

        permanentDoorNo = permanentAddressView.findViewById(R.id.doorNumETPerminant);
        permanentPin = permanentAddressView.findViewById(R.id.pinETPerminant);
        permanentPin.setTag(permanentTag);
        permanentLocality = permanentAddressView.findViewById(R.id.localityETPerminant);
        // Edits to any of these three permanent fields switch the postal choice to a different
        // address.
        watchAddressText(permanentDoorNo);
        watchAddressText(permanentPin);
        watchAddressText(permanentLocality);

        postalDoorNo = postalAddressView.findViewById(R.id.doorNumET);
        postalPin = postalAddressView.findViewById(R.id.pinET);
        postalPin.setTag(postalTag);
        postalLocality = postalAddressView.findViewById(R.id.localityET);
        postalTitleView = postalAddressView.findViewById(R.id.titleTV);
        LinearLayout addressProofTypeLayout = postalAddressView.findViewById(R.id.llAvailCourier);
        courierGroup = postalAddressView.findViewById(R.id.radioGroupCourier);
        addressTypeGroup = postalAddressView.findViewById(R.id.radioGroupAddress);
        courierNoteView = postalAddressView.findViewById(R.id.courierNoteTv);
        // The courier layout is captured by the lambda so onCourierChanged can show or hide it
        // without a field.
        courierGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onCourierChanged(addressProofTypeLayout, radioGroup, checkedId));
        addressTypeGroup.setOnCheckedChangeListener((radioGroup, checkedId) -> onAddressTypeChanged(radioGroup, checkedId));

        permanentDistrictSpinner = permanentAddressView.findViewById(R.id.districtSpinnerPerminant);
        postalDistrictSpinner = postalAddressView.findViewById(R.id.districtSpinner);

        // The spinner tags are only printed in the selection log; branching in onItemSelected uses
        // view ids.
        permanentDistrictSpinner.setTag(permanentTag);
        postalDistrictSpinner.setTag(postalTag);

        permanentDistrictSpinner.setOnItemSelectedListener(this);
        postalDistrictSpinner.setOnItemSelectedListener(this);

        permanentMandalSpinner = permanentAddressView.findViewById(R.id.mandalSpinnerPerminant);
        postalMandalSpinner = postalAddressView.findViewById(R.id.mandalSpinner);

        permanentMandalSpinner.setTag(permanentTag);
        postalMandalSpinner.setTag(postalTag);

        permanentMandalSpinner.setOnItemSelectedListener(this);
        postalMandalSpinner.setOnItemSelectedListener(this);

        permanentVillageSpinner = permanentAddressView.findViewById(R.id.villageSpinnerPerminant);
        permanentVillageSpinner.setOnItemSelectedListener(this);
        postalVillageSpinner = postalAddressView.findViewById(R.id.villageSpinner);

        // Its selection position is ignored: onItemSelected only recomputes the delivery type from
        // the courier radio group and refetches charges.
        Spinner deliveryTypeSpinner = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
        deliveryTypeSpinner.setVisibility(View.VISIBLE);
        deliveryTypeSpinner.setOnItemSelectedListener(this);

        permanentContinueButton = permanentAddressView.findViewById(R.id.addressContinueButton);
        permanentContinueButton.setTag(permanentTag);

        permanentContinueButton.setOnClickListener(this);

        // Same id as the permanent continue button but inside the postal block; the postal tag set
        // below lets onClick tell the two apart.
        postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);

        sameAsPermanentRadio = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
        differentAddressRadio = postalAddressView.findViewById(R.id.rbNoSameAddress);

        addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);

        postalContinueButton.setTag(postalTag);
        postalContinueButton.setOnClickListener(this);

        serviceChargeView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
        deliveryChargeView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
        totalChargeView = paymentDetailsView.findViewById(R.id.totalChargeTV);
        userChargeView = paymentDetailsView.findViewById(R.id.userChargeTV);
        challanView = paymentDetailsView.findViewById(R.id.challanTV);

        Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
        proceedToPayButton.setOnClickListener(this);


        // Starts the application-number and district lookups; onFinish fills the application
        // number field and both district spinners from the replies with ids 501 and 502.
        activity.getApplicationNumberDetails(144, "AGRI_INCOME", true, this);
        activity.getDistrictDetailsNew(this);

        courierRadio = postalAddressLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);

        // Prefilled from stored user data before the snapshot below, so these values don't count
        // as edits.
        mobileNumber.setText(apiDao.getString("userMobileNumber", ""));
        email.setText(apiDao.getString("email", ""));

        applicantName.setText(apiDao.getString("firstname", ""));
        aadhaarNumber.setText(apiDao.getString("aadhar", ""));


        // Placeholder lists shown until the lookup replies arrive; each has its hint at position
        // 0.
        Utils.setSpinnerValues(activity, permanentDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
        Utils.setSpinnerValues(activity, postalDistrictSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));

        Utils.setSpinnerValues(activity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
        Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
        Utils.setSpinnerValues(activity, deliveryTypeSpinner, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

        permanentTitleView = permanentAddressView.findViewById(R.id.titleTV);

        applicantName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        fatherName.setImeOptions(EditorInfo.IME_ACTION_DONE);

        setOnEditorActionListner(permanentPin);
        setOnEditorActionListner(postalPin);

        // When the postal pin reaches exactly six characters it is sent for validation; at any
        // other non-empty length the status icon is cleared. Clearing the field returns early and
        // leaves the icon as it was.
        postalPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (s == null || TextUtils.isEmpty(s.toString())) return;
                    if (s.toString().length() == 6) {
                        validatePincode(s.toString());
                    } else {
                        postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } catch (Exception e) {
                    TraceUtils.logException(e);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The overlays sit above the location spinners and route their taps to onClick, which
        // opens the search picker.
        rootView.findViewById(R.id.districtSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerPerminantTras).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerPerminantTras).setOnClickListener(this);

        rootView.findViewById(R.id.districtSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.mandalSpinnerTrans).setOnClickListener(this);
        rootView.findViewById(R.id.villageSpinnerTrans).setOnClickListener(this);

        pattadarName = rootView.findViewById(R.id.pattadarNameEdt);
        surveyNo = rootView.findViewById(R.id.surveyNoEdt);
        extent = rootView.findViewById(R.id.extentEdt);
        ppbDocNo = rootView.findViewById(R.id.ppbEdt);
        income = rootView.findViewById(R.id.incomeEdt);

        // Taken after all prefills, so isDirty reports only what the user changed in the primary
        // fields.
        initialData = getViewsDataForPrimary();
        TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

        loadRelations();
        renderLandFields();
        return rootView;
    }

    /**
     * The picker's month is zero-based, so day 5 with month index 0 becomes "5/1/" plus the year.
     * Today is formatted and parsed back in the same pattern so both dates sit at midnight and the
     * difference is whole days; a parse failure is logged and leaves the field unchanged.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String curDate = dayOfMonth + "/" + (month + 1) + "/" + year;

        String endDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date start, end;
            end = sdf.parse(endDate);
            start = sdf.parse(curDate);
            printDifference(start, end, curDate);
        } catch (ParseException e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Errors for the application-number request go to a message dialog; every other failed request
     * gets a toast.
     */
    @Override
    public void onError(String error, int reqId) {
        try {
            if (reqId == 501) {
                activity.showResDescMsg(error, true);
            } else {
                activity.showToast(activity, error);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Each reply is parsed as JSON and acted on only when resCode is "000"; otherwise the server's
     * resDesc text is shown. Parse errors and any other exception are logged and swallowed,
     * leaving the screen unchanged.
     */
    @Override
    public void onFinish(Object result, int reqId) {
        try {
            switch (reqId) {
                case 501:
                    if (result != null) {
                        lastResponse = new JSONObject(result.toString());
                        String responseCode = lastResponse.optString("resCode");
                        if ("000".equalsIgnoreCase(responseCode)) {
                            setApplicationNumber(Utils.getString(lastResponse, "applicationNo"));
                        } else {
                            // A failed application-number reply is recorded as a blocked service
                            // before its message is shown.
                            Utils.logServiceBlockToFirebase(activity, serviceTitle);
                            activity.showResDescMsg(lastResponse, "resDesc", true);
                        }
                    }
                    break;
                case 502:
                    if (result != null) {
                        TraceUtils.logE(logTag, "District list: " + result.toString());
                        JSONObject resp = new JSONObject(result.toString());
                        String responseCode = resp.optString("resCode");
                        if ("000".equalsIgnoreCase(responseCode)) {
                            // One district array serves both district spinners, so both positions
                            // index the same data.
                            districts = resp.optJSONArray("districtdetails");
                            List<String> districtList = Utils.getStringListFromJson(districts, "name");
                            districtList.add(0, activity.getString(R.string.district_star));
                            Utils.setSpinnerValues(activity, permanentDistrictSpinner, districtList);
                            Utils.setSpinnerValues(activity, postalDistrictSpinner, districtList);
                        } else {
                            activity.showResDescMsg(resp, "resDesc");
                        }
                    }
                    break;
                case 503:
                case 504:
                    if (result != null) {
                        TraceUtils.logE(logTag, "Mandal list: " + result.toString());
                        JSONObject resp = new JSONObject(result.toString());
                        String responseCode = resp.optString("resCode");
                        if ("000".equalsIgnoreCase(responseCode)) {
                            // Request 503 carries permanent mandals and 504 postal mandals; each
                            // fills only its own array and spinner.
                            if (reqId == 503) {
                                mandals = resp.optJSONArray("mandals");
                                List<String> mandalList = Utils.getStringListFromJson(mandals, "name");
                                mandalList.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, permanentMandalSpinner, mandalList);
                            } else {
                                postalMandals = resp.optJSONArray("mandals");
                                List<String> mandalList = Utils.getStringListFromJson(postalMandals, "name");
                                mandalList.add(0, activity.getString(R.string.select_mandal));
                                Utils.setSpinnerValues(activity, postalMandalSpinner, mandalList);
                            }
                        } else {
                            activity.showResDescMsg(resp, "resDesc");
                        }
                    }
                    break;
                case 505:
                case 506:
                    if (result != null) {
                        TraceUtils.logE(logTag, "Village list: " + result.toString());
                        JSONObject resp = new JSONObject(result.toString());
                        String responseCode = resp.optString("resCode");
                        if ("000".equalsIgnoreCase(responseCode)) {
                            // Request 505 carries permanent villages and 506 postal villages.
                            if (reqId == 505) {
                                villages = resp.optJSONArray("villages");
                                List<String> villageList = Utils.getStringListFromJson(villages, "name");
                                villageList.add(0, activity.getString(R.string.prompt_village));
                                Utils.setSpinnerValues(activity, permanentVillageSpinner, villageList);
                            } else {
                                postalVillages = resp.optJSONArray("villages");
                                List<String> villageList = Utils.getStringListFromJson(postalVillages, "name");
                                villageList.add(0, activity.getString(R.string.prompt_village));
                                Utils.setSpinnerValues(activity, postalVillageSpinner, villageList);
                            }
                        } else {
                            activity.showResDescMsg(resp, "resDesc");
                        }
                    }
                    break;
                case 7:
                    if (result != null) {
                        TraceUtils.logE(logTag, "ServiceCharges: " + result.toString());
                        JSONObject resp = new JSONObject(result.toString());
                        String responseCode = resp.optString("resCode");
                        if ("000".equalsIgnoreCase(responseCode)) {
                            showServiceCharges(resp);
                        } else {
                            activity.showResDescMsg(resp, "resDesc");
                        }
                    }
                    break;
                case 8:
                    if (result == null) return;
                    TraceUtils.logE(logTag, "Relations list: " + result.toString());
                    JSONObject resp = new JSONObject(result.toString());
                    String responseCode = resp.optString("resCode");
                    if ("000".equalsIgnoreCase(responseCode)) {
                        // Relation names fill the spinner after the relation hint, keeping the p -
                        // 1 mapping that getRelationId uses.
                        relations = resp.optJSONArray("relationDetail");
                        List<String> relationList = Utils.getStringListFromJson(relations, "name");
                        relationList.add(0, activity.getString(R.string.relation));
                        Utils.setSpinnerValues(activity, relationSpinner, relationList);
                    } else {
                        // A failed relation lookup removes any earlier message dialog before
                        // showing a new one with the server's text.
                        activity.removeMessageDialogFragByTag();
                        MessageDialog dialog = MessageDialog.newInstance(activity.getString(R.string.message), "", activity.getResDescMsg(resp, "resDesc"));
                        dialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    break;
                case Constants.PINCODE_VALIDATOR:
                    if (result != null) {
                        TraceUtils.logE(logTag, "Pincode Response: " + result.toString());
                        JSONObject resJson = new JSONObject(result.toString());
                        // Success sets the flag, clears any error and shows a tick on the postal
                        // pin.
                        if ("000".equalsIgnoreCase(resJson.optString("resCode"))) {
                            pincodeValid = true;
                            postalPin.setError(null);
                            postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
                        } else {
                            // A failed pin while the same-address option is checked switches to a
                            // different address, which unlocks the postal fields so another pin
                            // can be entered.
                            if (addressTypeGroup.getCheckedRadioButtonId() == R.id.sameAsPerminantAddrCheckBox) {
                                selectDifferentAddress();
                            }
                            postalPin.setError(null);
                            postalPin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
                            if (messageDialog == null)
                                messageDialog = activity.showResDescMsgs(resJson, "resDesc");
                            // The dialog is shown only when it is not already visible, so replies
                            // arriving back to back don't show it twice.
                            if (!messageDialog.isVisible())
                                messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
                            pincodeValid = false;
                        }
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
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(deptTitle, serviceTitle, false);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        TraceUtils.logE("Income certificate: ", "onSaveInstanceState: ");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Cascading resets: choosing a permanent district resets mandals and villages to placeholders
     * and nulls their arrays before fetching mandals with request 503. Choosing a permanent mandal
     * resets villages and fetches them with 505. The postal branches skip both resets and fetches
     * while the same-address option is on, so a copied postal address keeps its lists.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            TraceUtils.logE(logTag, "Spinner position: " + position + ", id: " + id + ", TAG: " + parent.getTag());
            if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
                deliveryType = getDeliveryType();
                fetchServiceCharges(deliveryType);
            } else if (parent.getId() == R.id.districtSpinnerPerminant) {
                Utils.setSpinnerValues(activity, permanentMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                mandals = null;
                villages = null;
                if (position > 0) {
                    String distrId = Utils.getString((JSONObject) districts.get(position - 1), "id");
                    activity.getMandalDetailsNew(distrId, 503, this);
                    // Changing the permanent district, mandal or village switches the postal
                    // choice to a different address, like the text watchers on the permanent
                    // fields.
                    selectDifferentAddress();
                }
            } else if (parent.getId() == R.id.districtSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalMandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                    postalMandals = null;
                    postalVillages = null;
                }

                if (position > 0 && !isSameAsPostalChecked() && !isSameAsPostalChecked()) {
                    String distrId = Utils.getString((JSONObject) districts.get(position - 1), "id");
                    activity.getMandalDetailsNew(distrId, 504, this);
                }
            } else if (parent.getId() == R.id.mandalSpinnerPerminant) {
                Utils.setSpinnerValues(activity, permanentVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                villages = null;
                selectDifferentAddress();
                if (position > 0) {
                    // Both ids come from the current selections minus the hint offset; mandals
                    // must already be loaded, otherwise the lookup throws and the exception is
                    // logged.
                    String distrId = Utils.getString((JSONObject) districts.get(permanentDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalId = Utils.getString((JSONObject) mandals.get(permanentMandalSpinner.getSelectedItemPosition() - 1), "id");
                    activity.getMeesevaVillageDetails(distrId, mandalId, 505, this);
                }
            } else if (parent.getId() == R.id.mandalSpinner) {
                if (!isSameAsPostalChecked()) {
                    Utils.setSpinnerValues(activity, postalVillageSpinner, getResources().getStringArray(R.array.array_select_village_only));
                    postalVillages = null;
                }
                if (position > 0) {
                    String distrName = Utils.getString((JSONObject) districts.get(postalDistrictSpinner.getSelectedItemPosition() - 1), "id");
                    String mandalName = Utils.getString((JSONObject) postalMandals.get(postalMandalSpinner.getSelectedItemPosition() - 1), "id");
                    if (!isSameAsPostalChecked()) {
                        activity.getVillageDetailsNew(distrName, mandalName, 506, this);
                    }
                }
            } else if (parent.getId() == R.id.villageSpinnerPerminant) {
                selectDifferentAddress();
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Checking the different-address radio fires the radio group's listener, which unlocks the
     * postal fields; if it is already checked nothing changes and no callback runs.
     */
    private void selectDifferentAddress() {
        sameAsPermanentRadio.setChecked(false);
        differentAddressRadio.setChecked(true);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Whole days between the chosen date and today, using integer division by 86,400,000 ms: a
     * date exactly one day back gives 1 and is accepted. Zero or a negative count, meaning today
     * or later, shows a toast and leaves the field unchanged.
     */
    public void printDifference(Date startDate, Date endDate, String date) {
        long different = endDate.getTime() - startDate.getTime();

        long secondsInMilli = 1000;

        long elapsedDays = different / (24 * 60 * 60 * secondsInMilli);
        TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
        if (elapsedDays > 0) {
            dob.setText(date);
        } else {
            activity.showToast(activity, activity.getString(R.string.yasbmttw));
        }
    }

    /**
     * Sends the six-character pin as a signed request with cache type 1 and a cache key of
     * serviceId, "validate_pincode_" and the pin, so service 12 and pin 123456 give
     * "12validate_pincode_123456". The reply arrives in onFinish under
     * Constants.PINCODE_VALIDATOR.
     */
    private void validatePincode(String text) {
        String url = Utils.getPropertyValue(activity, "domain");

        HTTPPostTask reqs = new HTTPPostTask(activity, this);
        reqs.setSignatureEnable(true);
        reqs.setCacheType(1);
        reqs.setCacheParam(serviceId + "validate_pincode_" + text);

        Item headers = APIConstants.getReqHeaders(activity);
        headers.setAttribute("Service", "MESEVA");
        headers.setAttribute("Action", "151");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        reqs.setHeaders(headers);
        TraceUtils.logE(logTag, "Request Headers: " + headers);

        reqs.setContentType("application/json");
        JSONObject jsonToBeSent = new JSONObject();
        try {
            jsonToBeSent.put("tid", System.currentTimeMillis() + "");
            jsonToBeSent.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            jsonToBeSent.put("channel", "ANDROID");
            jsonToBeSent.put("pincode", text);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }

        String otpValue = jsonToBeSent.toString();

        String mgs = activity.getString(R.string.please_wait);
        reqs.userRequest(mgs, Constants.PINCODE_VALIDATOR, url, otpValue);
    }

    /**
     * Called by the search picker with the chosen position; setSelection then triggers
     * onItemSelected, so a choice made in the picker runs the same cascade as one made in the
     * spinner.
     */
    @Override
    public void selectedPosition(Integer distrPos, Spinner spinner) {
        TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + distrPos);
        spinner.setSelection(distrPos);
    }

    /**
     * Returns the confirmation helper's result when the form has changes, and false otherwise.
     */
    @Override
    public boolean back() {
        if (isDirty()) {
            return displayGoBackConfirmation();
        }
        return false;
    }

    /**
     * Changed means the primary fields differ from the snapshot, compared case-insensitively so
     * case-only edits don't count, or the inherited isDirty flag is set. Any exception reports the
     * form as unchanged.
     */
    public boolean isDirty() {
        try {
            String modifiedData = getViewsDataForPrimary();
            TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
            return (!initialData.equalsIgnoreCase(modifiedData)) || isDirty;
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /**
     * Only these six views feed the snapshot; address, land and payment edits count as changes
     * only through the isDirty flag.
     */
    public String getViewsDataForPrimary() {
        ArrayList<View> fieldArray = new ArrayList<>();
        fieldArray.add(aadhaarNumber);
        fieldArray.add(applicantName);
        fieldArray.add(fatherName);
        fieldArray.add(mobileNumber);
        fieldArray.add(email);
        fieldArray.add(genderGroup);

        return getCurrentText(fieldArray);
    }

    public boolean isSameAsPostalChecked() {
        return sameAsPermanentRadio.isChecked();
    }

    /**
     * Routes the Done action of a pin field through onPinEditorAction.
     */
    public void setOnEditorActionListner(EditText etPin) {
        etPin.setOnEditorActionListener((textView, actionId, keyEvent) -> onPinEditorAction(etPin, textView, actionId, keyEvent));
    }

    private ConfirmDetailsDialog confirmDialog;

    /**
     * A new dialog is created on every call; the field keeps it so onClick can close it when its
     * continue button is tapped.
     */
    public void showConfirmationDialog() {
        confirmDialog = new ConfirmDetailsDialog();
        confirmDialog.setParent(this);
        confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
    }

    /**
     * Builds the submission body from the current screen. It relies on the validators having
     * passed: every location position is above 0, so each p - 1 index is valid. The application
     * number is written under three keys, gender is "M" only for the male radio and "F" for
     * anything else, and StateId is fixed at "02". Any exception is logged and the payment flow
     * does not start.
     */
    private void submitApplication() {


        JSONObject bodyJson = new JSONObject();
        String deliveryType = getDeliveryType();
        try {
            bodyJson.put("tid", "" + System.currentTimeMillis());
            bodyJson.put("MobileNo", apiDao.getString("userMobileNumber", ""));
            bodyJson.put("Channel", "ANDROID");
            bodyJson.put("Service", MeeSevaAgricultureIncomeCertificate.SERVICE_NAME);
            bodyJson.put("DocumentRefNumbers", applicationNumber.getText().toString());
            bodyJson.put("ApplicationNo1", applicationNumber.getText().toString());
            bodyJson.put("ApplicationNo", applicationNumber.getText().toString());
            bodyJson.put("ApplicantName", applicantName.getText().toString());

            JSONObject profileObject = new JSONObject();

            profileObject.put("FatherName", fatherName.getText().toString());
            profileObject.put("DateOfBirth", dob.getText().toString());
            profileObject.put("EmailID", email.getText().toString());
            profileObject.put("phone", mobileNumber.getText().toString());
            profileObject.put("Relation", getRelationId());
            profileObject.put("RelationName", relationName.getText().toString());
            profileObject.put("Purpose", purposeEdt.getText().toString());
            profileObject.put("Remarks", remarksEdt.getText().toString());
            profileObject.put("AadhaarNo", aadhaarNumber.getText().toString());

            profileObject.put("PermanentDoorNo", permanentDoorNo.getText().toString());
            profileObject.put("PermanentLocality", permanentLocality.getText().toString());
            profileObject.put("PermanentPincode", permanentPin.getText().toString());
            JSONObject selectedPermanentDistrictJson = districts.getJSONObject(permanentDistrictSpinner.getSelectedItemPosition() - 1);
            JSONObject selectedPermanentMandalJson = mandals.getJSONObject(permanentMandalSpinner.getSelectedItemPosition() - 1);
            JSONObject selectedPermanentVillageJson = villages.getJSONObject(permanentVillageSpinner.getSelectedItemPosition() - 1);
            profileObject.put("PermanentDistrict", Utils.getString(selectedPermanentDistrictJson, "id"));
            profileObject.put("PermanentMandal", Utils.getString(selectedPermanentMandalJson, "id"));
            profileObject.put("PermanentVillage", Utils.getString(selectedPermanentVillageJson, "id"));
            profileObject.put("StateId", "02");
            profileObject.put("RationCardNo", "");
            profileObject.put("Gender", genderGroup.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");
            // Three address cases: courier with the same address sends AddressFlag "Y" and the
            // permanent data as postal; courier with a different address sends "N" and the postal
            // spinners and fields; no courier sends "N" but still repeats the permanent data as
            // postal.
            if (courierRadio.isChecked() && sameAsPermanentRadio.isChecked()) {
                // postal address same as permanent
                bodyJson.put("AddressFlag", "Y");
                JSONObject selectedPostalDistrictJson = selectedPermanentDistrictJson;
                JSONObject selectedPostalMandalJson = selectedPermanentMandalJson;
                JSONObject selectedPostalVillageJson = selectedPermanentVillageJson;

                profileObject.put("PostalDoorNo", permanentDoorNo.getText().toString());
                profileObject.put("PostalLocality", permanentLocality.getText().toString());
                profileObject.put("PostalPincode", permanentPin.getText().toString());

                TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + selectedPostalDistrictJson + "\nMandal: " + selectedPostalMandalJson + "\nVillage: " + selectedPostalVillageJson);

                profileObject.put("PostalDistrict", Utils.getString(selectedPostalDistrictJson, "id"));
                profileObject.put("PostalMandal", Utils.getString(selectedPostalMandalJson, "id"));
                profileObject.put("PostalVillage", Utils.getString(selectedPostalVillageJson, "id"));

            } else {
                bodyJson.put("AddressFlag", "N");

                if (courierRadio.isChecked()) {
                    // other address
                    JSONObject selectedPostalDistrictJson;
                    JSONObject selectedPostalMandalJson;
                    JSONObject selectedPostalVillageJson;

                    selectedPostalDistrictJson = districts.getJSONObject(postalDistrictSpinner.getSelectedItemPosition() - 1);
                    selectedPostalMandalJson = postalMandals.getJSONObject(postalMandalSpinner.getSelectedItemPosition() - 1);
                    selectedPostalVillageJson = postalVillages.getJSONObject(postalVillageSpinner.getSelectedItemPosition() - 1);

                    profileObject.put("PostalDoorNo", postalDoorNo.getText().toString());
                    profileObject.put("PostalLocality", postalLocality.getText().toString());
                    profileObject.put("PostalPincode", postalPin.getText().toString());

                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + selectedPostalDistrictJson + "\nMandal: " + selectedPostalMandalJson + "\nVillage: " + selectedPostalVillageJson);
                    profileObject.put("PostalDistrict", Utils.getString(selectedPostalDistrictJson, "id"));
                    profileObject.put("PostalMandal", Utils.getString(selectedPostalMandalJson, "id"));
                    profileObject.put("PostalVillage", Utils.getString(selectedPostalVillageJson, "id"));
                } else {
                    JSONObject selectedPostalDistrictJson = selectedPermanentDistrictJson;
                    JSONObject selectedPostalMandalJson = selectedPermanentMandalJson;
                    JSONObject selectedPostalVillageJson = selectedPermanentVillageJson;

                    profileObject.put("PostalDoorNo", permanentDoorNo.getText().toString());
                    profileObject.put("PostalLocality", permanentLocality.getText().toString());
                    profileObject.put("PostalPincode", permanentPin.getText().toString());

                    TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + selectedPostalDistrictJson + "\nMandal: " + selectedPostalMandalJson + "\nVillage: " + selectedPostalVillageJson);
                    profileObject.put("PostalDistrict", Utils.getString(selectedPostalDistrictJson, "id"));
                    profileObject.put("PostalMandal", Utils.getString(selectedPostalMandalJson, "id"));
                    profileObject.put("PostalVillage", Utils.getString(selectedPostalVillageJson, "id"));
                }
            }
            // Uses the local value recomputed from the radio group at the top of this method.
            profileObject.put("DeliveryType", deliveryType);


            // Each land entry becomes one object in the order it was added; null entries are
            // skipped.
            JSONArray agridetails = new JSONArray();
            if (!landFields.isEmpty()) {
                for (LandSectionField sectionField : landFields) {
                    if (sectionField != null) {
                        JSONObject fieldJson = new JSONObject();
                        fieldJson.put("Pattadarname", sectionField.getName());
                        fieldJson.put("SurveyNo", sectionField.getSurveyNo());
                        fieldJson.put("Extent", sectionField.getExtent());
                        fieldJson.put("PPBTD", sectionField.getPfbOrDocNo());
                        fieldJson.put("Income", sectionField.getIncome());
                        agridetails.put(fieldJson);
                    }
                }
            }

            // The charge views hold the rupee_symbol string, a space and the amount; removing that
            // prefix leaves the bare number, so "70" is sent for a total of 70.
            JSONObject chargeObject = new JSONObject();
            String rupeeSymbol = activity.getString(R.string.rupee_symbol) + " ";
            chargeObject.put("ServiceCharge", serviceChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            chargeObject.put("UserCharge", userChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            chargeObject.put("PostalCharge", deliveryChargeView.getText().toString().replaceAll(rupeeSymbol, ""));
            chargeObject.put("TotalAmount", totalChargeView.getText().toString().replaceAll(rupeeSymbol, ""));

            // Starts with two empty document keys, then adds the file id of every entry in the
            // shared upload map; an entry using one of these two keys would overwrite its empty
            // value.
            JSONObject docObjects = new JSONObject();
            docObjects.put("DocApplicationform", "");
            docObjects.put("DocIDProof", "");
            Iterator<String> iterator = GOTServicesApplication.uploadKeyLabels.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
                if (uploadFile != null) {
                    docObjects.put(key, uploadFile.getFileId());
                }
            }

            bodyJson.put("Profile", profileObject);
            bodyJson.put("Agridetails", agridetails);
            bodyJson.put("Charge", chargeObject);
            bodyJson.put("Document", docObjects);

            TraceUtils.logE(logTag, "Complete Json for Income Transaction number: \n" + bodyJson.toString());

            // The amount to pay is the same stripped total text sent as TotalAmount.
            String amountToBePaid = totalChargeView.getText().toString().replaceAll(rupeeSymbol, "");

            // Hands the serialized body to the activity's payment flow with service type "MESEVA",
            // description "AGRI_INCOME" and action id "149".
            PaymentValues paymentValues = new PaymentValues();
            paymentValues.setAmountToBePaid(amountToBePaid);
            paymentValues.setBodyJson(bodyJson.toString());
            paymentValues.setServiceType("MESEVA");
            paymentValues.setServiceNameValue(serviceTitle);
            paymentValues.setDescValue("AGRI_INCOME");
            paymentValues.setApplicationNumber(applicationNumber.getText().toString());
            paymentValues.setActionId("149");

            activity.launchPaymentModeOptions(paymentValues);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

}
