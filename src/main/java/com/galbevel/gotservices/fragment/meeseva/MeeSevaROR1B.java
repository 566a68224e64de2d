/*
 * Runs a multi-step form for an ROR request. The user first picks a district, mandal and village
 * and enters a khata number to fetch record rows. Next come applicant details, a permanent address
 * and an optional courier postal address, and the last step hands a JSON request to the payment
 * flow. Each section appears only after the previous continue button passes validation, and
 * proceed-to-pay re-runs every check in the same order. Requests go out through the host activity
 * or HTTPPostTask, and the answers come back to onFinish keyed by a numeric id; each stored JSON
 * list is offset by one from its spinner, whose position 0 is a placeholder.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeeSevaROR1B extends Parent implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, SpinnerCallback {

	private static final String logTag = MeeSevaROR1B.class.getName();
	/**
	 * Host activity, set in onAttach. All strings, toasts, dialogs and network requests go through
	 * it, so it must be set before onCreateView runs.
	 */
	private TAppFolio activity;
	/**
	 * Set to this fragment in onCreateView and passed to the search screen, so a pick made there
	 * comes back through selectedPosition.
	 */
	private SpinnerCallback spinnerCallback;

	private View rootView, userView, paymentDetailsView, perminantAddressView, postalAddressView, postalAddressViewLayout;
	private int serviceId;
	private String serviceTitle, deptTitle;

	private LinearLayout detailsLayout, addressDetailsLayout;
	private Button okButton, userContinueButton, perminantContinueButton, postalContinueButton, getDetailsButton;

	/**
	 * Maps each JSON key of a record row to its display label. A LinkedHashMap keeps insertion
	 * order, so the column order in showAdangalDetails is the order of the puts in
	 * initDetailLabels.
	 */
	private final LinkedHashMap<String, String> detailLabels = new LinkedHashMap<>();

	private EditText applicationNumberEditText, aadharEditText, mobileEditText, emailEditText, applicantNameEditText, fatherNameEditText, dobEditText;
	private RadioGroup genderRadioGroup;

	private Spinner districtSpinner, mandalSpinner, villageSpinner;

	private EditText doorNumberEditText, pinEditText, localityEditText;

	private TextView serviceChargeTextView, deliveryChargeTextView, totalChargeTextView, userChargeTextView, challanTextView;

	private OnFragmentInteractionListener fragmentListener;

	private CheckBox iWishToReceiveCertificateByCourierCheckBox, sameAsPerminantAddrCheckBox;
	/**
	 * Both address continue buttons share one view id. This tag, compared case-insensitively
	 * against the clicked button's tag, tells the permanent button apart from the postal one.
	 */
	private final String perminantTag = "perminant";
	private Spinner districtSpinnerPerminant, mandalSpinnerPerminant, villageSpinnerPerminant,
			districtSpinnerPostal, mandalSpinnerPostal, villageSpinnerPostal, deliveryTypeSpinnerPostal;
	/**
	 * Last resolved delivery code. It starts at "01", which is also the code used whenever courier
	 * delivery is not chosen.
	 */
	private String deliveryTypeCode = "01";

	private ConfirmDetailsDialog confirmDetailsDialog;
	private APIDao apiDao;

	private EditText doorNumberEditTextPerminant, pinEditTextPerminant, localityEditTextPerminant;
	private EditText khataNumberEditText;

	/**
	 * Lists backing the permanent spinners. Element i backs spinner position i + 1 because
	 * position 0 is a placeholder. The postal district spinner shows this same district list, so
	 * postal district lookups also read it.
	 */
	private JSONArray perminantDistrictsJson,
			perminantMandalsJson,
			perminantVillagesJson;

	/**
	 * Sent as the Service value in the charge and submission bodies, and used when requesting an
	 * application number.
	 */
	private final String serviceName = "ROR";

	/**
	 * Snapshot of the record-selection inputs taken at the end of onCreateView. isDirty compares
	 * the current inputs against it.
	 */
	private String initialData = "";

	/**
	 * Reports the same-as-permanent box. The postal spinner handlers read it to skip resetting and
	 * refetching while the postal fields mirror the permanent ones.
	 */
	public boolean isSameAsPostalChecked() {
		return sameAsPerminantAddrCheckBox.isChecked();
	}

	/**
	 * With unsaved changes, the result of displayGoBackConfirmation is returned. Otherwise it
	 * returns false without prompting.
	 */
	@Override
	public boolean back() {
		if(isDirty()){
			return displayGoBackConfirmation();
		} else {
			return false;
		}
	}

	/**
	 * Only the record-selection district, mandal, village and khata inputs are collected.
	 * Applicant and address fields do not take part in the dirty check.
	 */
	public String getViewsDataForPrimary() {
		ArrayList<View> views = new ArrayList<>();
		views.add(districtSpinner);
		views.add(mandalSpinner);
		views.add(villageSpinner);
		views.add(khataNumberEditText);
		return getCurrentText(views);
	}

	/**
	 * The form counts as dirty when the current text differs from the snapshot, ignoring case, or
	 * when the inherited isDirty flag was set by a get-details click. Any exception is logged and
	 * the form reads as clean.
	 */
	public boolean isDirty() {
		try {
			String copy = getViewsDataForPrimary();
			TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + copy);
			return !initialData.equalsIgnoreCase(copy) || isDirty;
		} catch(Exception e) {
			TraceUtils.logException(e);
		}
		return false;
	}

	/**
	 * Lists backing the postal mandal and village spinners. They are filled by the 504 and 506
	 * responses, or copied from the permanent lists when the same-as box is checked.
	 */
	private JSONArray postalDistrictsJson,
			postalMandalsJson,
			postalVillagesJson;

	/**
	 * Lists backing the record-selection spinners, filled by the 507, 508 and 509 cases.
	 * fetchAdangalDetails and the submission look up ids in them by position minus one.
	 */
	private JSONArray adangalDistrictsJson,
			adangalMandalsJson,
			adangalVillagesJson;

	/**
	 * Response stored by the 501 case and shown by the document info icon. It stays null until
	 * that response arrives.
	 */
	private JSONObject documentListJson;

	/**
	 * Any edit in a permanent address field unchecks the same-as box. That re-enables the postal
	 * fields so a copied postal address is not left silently out of step.
	 */
	private void watchEditText(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				uncheckSameAsPerminant();
			}
		});
	}

	/**
	 * CompoundButton notifies its listener only on a real change, so this fires
	 * onSameAsPerminantChecked(false) only when the box was checked.
	 */
	private void uncheckSameAsPerminant() {
		sameAsPerminantAddrCheckBox.setChecked(false);
	}

	/**
	 * The postal spinners receive the permanent JSON arrays and lists before their selections are
	 * copied. A permanent position then means the same item in the postal spinner. Setting the
	 * selection before the list would index the placeholder-only list instead. The postal handlers
	 * in onItemSelected see the box checked, so they neither reset these lists nor request new
	 * ones.
	 */
	private void copyPerminantAddress() {
		districtSpinnerPostal.setSelection(districtSpinnerPerminant.getSelectedItemPosition());

		postalMandalsJson = perminantMandalsJson;
		List<String> mandals = Utils.getStringListFromJson(postalMandalsJson, "name");
		mandals.add(0, activity.getString(R.string.select_mandal));
		Utils.setSpinnerValues(activity, mandalSpinnerPostal, mandals);

		mandalSpinnerPostal.setSelection(mandalSpinnerPerminant.getSelectedItemPosition());

		postalVillagesJson = perminantVillagesJson;
		List<String> villages = Utils.getStringListFromJson(postalVillagesJson, "name");
		villages.add(0, activity.getString(R.string.select_village));
		Utils.setSpinnerValues(activity, villageSpinnerPostal, villages);

		villageSpinnerPostal.setSelection(villageSpinnerPerminant.getSelectedItemPosition());

		doorNumberEditText.setText(doorNumberEditTextPerminant.getText().toString());
		pinEditText.setText(pinEditTextPerminant.getText().toString());
		localityEditText.setText(localityEditTextPerminant.getText().toString());

		// The postal fields stay locked while they mirror the permanent address. Unchecking the
		// box unlocks them and leaves the copied values in place.
		setPostalFieldsEnabled(false);
	}

	private void setPostalFieldsEnabled(boolean enabled) {
		districtSpinnerPostal.setEnabled(enabled);
		mandalSpinnerPostal.setEnabled(enabled);
		villageSpinnerPostal.setEnabled(enabled);
		doorNumberEditText.setEnabled(enabled);
		pinEditText.setEnabled(enabled);
		localityEditText.setEnabled(enabled);
	}

	/**
	 * Fetches the record rows for the chosen district, mandal, village and khata. It is only
	 * called after validateAdangalSelection passes, so each position is at least 1 and the lookups
	 * at position minus one stay in range. The response comes back to onFinish under id 13, which
	 * shows the rows. A JSONException while building the body is logged and no request is sent.
	 */
	private void fetchAdangalDetails() {
		String domain = Utils.getPropertyValue(activity, "domain");
		HTTPPostTask userHTTPPostTask = new HTTPPostTask(activity, this);

		try {
			String districtId = Utils.getString((JSONObject) adangalDistrictsJson.get(districtSpinner.getSelectedItemPosition() - 1), "id");
			String mandalId = Utils.getString((JSONObject) adangalMandalsJson.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
			String villageId = Utils.getString((JSONObject) adangalVillagesJson.get(villageSpinner.getSelectedItemPosition() - 1), "id");

			userHTTPPostTask.setSignatureEnable(true);

			Item itemHeaders = APIConstants.getReqHeaders(activity);
			itemHeaders.setAttribute("Service", "meseva");
			itemHeaders.setAttribute("Action", "51");
			itemHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

			userHTTPPostTask.setHeaders(itemHeaders);
			TraceUtils.logE(logTag, "Request Headers: " + itemHeaders);

			userHTTPPostTask.setContentType("application/json");

			JSONObject jsonObject = new JSONObject();
			// The current time in milliseconds, as a string, gives each request its own tid value.
			jsonObject.put("tid", "" + System.currentTimeMillis());
			jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			jsonObject.put("applicationNo", applicationNumberEditText.getText().toString());
			jsonObject.put("districtId", districtId);
			jsonObject.put("mandalId", mandalId);
			jsonObject.put("villageId", villageId);
			jsonObject.put("kathaNo", khataNumberEditText.getText().toString().trim());
			jsonObject.put("channel", "ANDROID");
			jsonObject.put("service", "ROR");

			String jsonString = jsonObject.toString();

			TraceUtils.logE(logTag, "Adangal details Json: " + jsonString);

			// 13 is the callback id that onFinish uses to route this response to
			// showAdangalDetails.
			userHTTPPostTask.userRequest(activity.getString(R.string.please_wait), 13, domain, jsonString);
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * The keyboard is hidden before acting on any click. The whole switch sits in a try, so a
	 * failure in any branch is logged rather than thrown to the framework.
	 */
	@Override
	public void onClick(View view) {
		try {
			activity.hideOnlySoftKeyboard();

			switch(view.getId()) {
				// Once the record rows have been shown, this reveals the applicant section and
				// hides the button.
				case R.id.okButton: {
					okButton.setVisibility(View.GONE);
					userView.setVisibility(View.VISIBLE);
					break;
				}

				case R.id.getDetailsButton: {
					if(validateAdangalSelection()) {
						// The inherited flag makes back() prompt even if the selection later
						// matches the snapshot again.
						isDirty = true;
						fetchAdangalDetails();
					}
					break;
				}

				case R.id.userContinueButton: {
					if(validateApplicantDetails()) {
						userContinueButton.setVisibility(View.GONE);
						perminantAddressView.setVisibility(View.VISIBLE);
					}
					break;
				}

				// The picker opens at today's date, and the chosen date is handled in onDateSet.
				case R.id.et_dob: {
					final Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
					int mMonth = c.get(Calendar.MONTH);
					int mDay = c.get(Calendar.DAY_OF_MONTH);

					DatePickerDialog dialog = new DatePickerDialog(activity, MeeSevaROR1B.this, mYear, mMonth, mDay);
					dialog.show();
					break;
				}

				case R.id.infoDocumentListIV: {
					activity.showDocumentListDialog(documentListJson);
					break;
				}

				// Both continue buttons have this id, so the tag decides which section was
				// confirmed.
				case R.id.addressContinueButton: {
					if(perminantTag.equalsIgnoreCase((String)view.getTag())) {
						if(validatePerminantAddress()) {
							perminantContinueButton.setVisibility(View.GONE);
							// This flag decides whether the courier section is offered at all.
							// When it is off, the courier box is forced unchecked and hidden, so
							// resolveDeliveryType yields "01".
							if(Constants.showPostalAddress) {
								postalAddressViewLayout.setVisibility(View.VISIBLE);
								addressDetailsLayout.setVisibility(View.VISIBLE);
								showPostalSection();
							} else {
								iWishToReceiveCertificateByCourierCheckBox.setChecked(false);
								iWishToReceiveCertificateByCourierCheckBox.setVisibility(View.GONE);
							}
						}
					} else {
						if(validatePostalAddress()) {
							postalContinueButton.setVisibility(View.GONE);
							paymentDetailsView.setVisibility(View.VISIBLE);
						}
					}
					break;
				}

				// Confirm button of the confirmation dialog: the dialog is closed first, then the
				// submission is built and handed to payment.
				case R.id.continueSubmitTV: {
					activity.closeDialog(confirmDetailsDialog);
					submitRorApplication();
					break;
				}

				// Every section is checked again in page order, so an edit made to an earlier
				// section after continuing is still caught. The first failing check shows its
				// message and stops the chain. The delivery check comes last because it needs the
				// charge response to have arrived.
				case R.id.proceedToPayButton: {
					if(validateAdangalSelection()) {
						if(validateApplicantDetails()) {
							if(validatePerminantAddress()) {
								if(validatePostalAddress()) {
									if(validateDeliveryType()) {
										showConfirmationDialog();
									}
								}
							}
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * Courier checked with position 1 gives "02" and position 2 gives "03". Courier unchecked, or
	 * position 0, gives "01". Any other position keeps the previous code. For example, checking
	 * courier with the spinner on its placeholder returns "01" until a type is picked.
	 */
	private String resolveDeliveryType() {
		if (iWishToReceiveCertificateByCourierCheckBox.isChecked() && deliveryTypeSpinnerPostal.getSelectedItemPosition() != 0) {
			if(deliveryTypeSpinnerPostal.getSelectedItemPosition() == 1){
				deliveryTypeCode = "02";
			} else if(deliveryTypeSpinnerPostal.getSelectedItemPosition() == 2) {
				deliveryTypeCode = "03";
			}
		} else {
			deliveryTypeCode = "01";
		}
		return deliveryTypeCode;
	}

	/**
	 * Posts the delivery type with Action 5. The response comes back under callback id 7, whose
	 * handler fills the charge labels. A JSONException while filling the body is only logged, and
	 * the request is still sent with the fields already put.
	 */
	private void sendDeliveryType(String deliveryType) {
		String domain = Utils.getPropertyValue(activity, "domain");

		HTTPPostTask userHTTPPostTask = new HTTPPostTask(activity, this);
		userHTTPPostTask.setSignatureEnable(true);

		Item reqHeader = APIConstants.getReqHeaders(activity);
		reqHeader.setAttribute("Service", "meseva");
		reqHeader.setAttribute("Action", "5");
		reqHeader.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());

		userHTTPPostTask.setHeaders(reqHeader);
		TraceUtils.logE(logTag, "Request Headers: " + reqHeader);

		userHTTPPostTask.setContentType("application/json");
		JSONObject object = new JSONObject();
		try {
			object.put("tid", "" + System.currentTimeMillis());
			object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			object.put("channel", "ANDROID");
			object.put("Service", serviceName);
			object.put("deliveryType", deliveryType);
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}

		String sendData = object.toString();

		userHTTPPostTask.userRequest(activity.getString(R.string.please_wait), 7, domain, sendData);
	}

	/**
	 * Checks run in order: district, mandal and village must be past their placeholders, and then
	 * door number, locality and PIN are checked. Each text field is first checked for being
	 * non-empty after trimming, then for format. For example, a door number of "A" passes the
	 * empty check but fails the at-least-one-digit check.
	 */
	private boolean validatePerminantAddress() {
		if (districtSpinnerPerminant.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_district));
			return false;
		}
		if (mandalSpinnerPerminant.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_mandal));
			return false;
		}
		if (villageSpinnerPerminant.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
			return false;
		}
		if (TextUtils.isEmpty(doorNumberEditTextPerminant.getText().toString().trim())) {
			doorNumberEditTextPerminant.setError(activity.getString(R.string.p_e_door_number));
			doorNumberEditTextPerminant.requestFocus();
			return false;
		}
		if (!Utils.isHavingAtleaseOneDigit(doorNumberEditTextPerminant.getText().toString().trim())) {
			doorNumberEditTextPerminant.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
			doorNumberEditTextPerminant.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(localityEditTextPerminant.getText().toString().trim())) {
			localityEditTextPerminant.setError(activity.getString(R.string.p_e_landmark_locality));
			localityEditTextPerminant.requestFocus();
			return false;
		}
		if (!Utils.isHavingAtleaseOneChar(localityEditTextPerminant.getText().toString().trim())) {
			localityEditTextPerminant.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
			localityEditTextPerminant.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(pinEditTextPerminant.getText().toString().trim())) {
			pinEditTextPerminant.setError(activity.getString(R.string.p_e_pin_code));
			pinEditTextPerminant.requestFocus();
			return false;
		}
		if (!Utils.isPINValid(pinEditTextPerminant.getText().toString().trim())) {
			pinEditTextPerminant.setError(activity.getString(R.string.p_e_valid_pin_code));
			pinEditTextPerminant.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Without courier delivery, no postal check applies. With courier, a delivery type is
	 * required. When the same-as box is checked the copied fields are accepted as they are;
	 * otherwise the postal fields get the same checks as the permanent ones.
	 */
	private boolean validatePostalAddress() {
		if(!iWishToReceiveCertificateByCourierCheckBox.isChecked()) {
			return true;
		}

		if (deliveryTypeSpinnerPostal.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_delivery_type));
			return false;
		}
		if(sameAsPerminantAddrCheckBox.isChecked()) {
			return true;
		}

		if (districtSpinnerPostal.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_district));
			return false;
		}
		if (mandalSpinnerPostal.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_mandal));
			return false;
		}
		if (villageSpinnerPostal.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_e_village_ward));
			return false;
		}
		if (TextUtils.isEmpty(doorNumberEditText.getText().toString().trim())) {
			doorNumberEditText.setError(activity.getString(R.string.p_e_door_number));
			doorNumberEditText.requestFocus();
			return false;
		}
		if (!Utils.isHavingAtleaseOneDigit(doorNumberEditText.getText().toString().trim())) {
			doorNumberEditText.setError(activity.getString(R.string.door_number_shld_have_atlst_1_number));
			doorNumberEditText.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(localityEditText.getText().toString().trim())) {
			localityEditText.setError(activity.getString(R.string.p_e_landmark_locality));
			localityEditText.requestFocus();
			return false;
		}
		if (!Utils.isHavingAtleaseOneChar(localityEditText.getText().toString().trim())) {
			localityEditText.setError(activity.getString(R.string.landmark_locality_should_have_atlease_one_character));
			localityEditText.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(pinEditText.getText().toString().trim())) {
			pinEditText.setError(activity.getString(R.string.p_e_pin_code));
			pinEditText.requestFocus();
			return false;
		}
		if (!Utils.isPINValid(pinEditText.getText().toString().trim())) {
			pinEditText.setError(activity.getString(R.string.p_e_valid_pin_code));
			pinEditText.requestFocus();
			return false;
		}

		return true;
	}

	/**
	 * Position 0 on any spinner means nothing was picked. The khata number must be non-empty and
	 * must not equal "0" after trimming. For example, " 0 " is rejected while "00" passes.
	 */
	private boolean validateAdangalSelection() {
		if (districtSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_district));
			return false;
		}
		if (mandalSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_mandal));
			return false;
		}
		if (villageSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_village_ward));
			return false;
		}
		if (TextUtils.isEmpty(khataNumberEditText.getText().toString())) {
			khataNumberEditText.setError(activity.getString(R.string.p_e_khata_number));
			khataNumberEditText.requestFocus();
			return false;
		}
		if (khataNumberEditText.getText().toString().trim().equalsIgnoreCase("0")) {
			khataNumberEditText.setError(activity.getString(R.string.p_e_valid_khata_number));
			khataNumberEditText.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * The total label stays empty until a charge response with resCode "000" has filled it. An
	 * empty total therefore means no delivery type has been priced yet.
	 */
	private boolean validateDeliveryType() {
		if(TextUtils.isEmpty(totalChargeTextView.getText())) {
			activity.showToast(activity, R.string.p_s_delivery_type);
			return false;
		}
		return true;
	}

	/**
	 * A new dialog is created on each call and kept in the field so the confirm case in onClick
	 * can close it.
	 */
	public void showConfirmationDialog() {
		confirmDetailsDialog = new ConfirmDetailsDialog();
		confirmDetailsDialog.setParent(this);
		confirmDetailsDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
	}

	/**
	 * Aadhaar, applicant name, parent name, mobile and email are checked in that order, and the
	 * first failure stops the chain. The Aadhaar check happens inside Utils and reports its own
	 * error. The email check receives the untrimmed text.
	 */
	private boolean validateApplicantDetails() {
		if (!Utils.isValidAadhaar(activity, aadharEditText, false)) {
			return false;
		}
		else if (TextUtils.isEmpty(applicantNameEditText.getText().toString().trim())) {
			applicantNameEditText.setError(activity.getString(R.string.p_e_applicant_name));
			applicantNameEditText.requestFocus();
			return false;
		}
		else if (TextUtils.isEmpty(fatherNameEditText.getText().toString().trim())) {
			fatherNameEditText.setError(activity.getString(R.string.p_e_father_mother_guardian_name));
			fatherNameEditText.requestFocus();
			return false;
		}
		else if (!Utils.isMobileNumberValid(mobileEditText.getText().toString().trim())) {
			mobileEditText.setError(activity.getString(R.string.p_e_mobile_number));
			mobileEditText.requestFocus();
			return false;
		}
		else if (!Utils.isEmailAddressValid(emailEditText.getText().toString())) {
			activity.showToast(activity, activity.getString(R.string.error_invalid_email));
			emailEditText.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * The context must be a TAppFolio that also implements OnFragmentInteractionListener;
	 * otherwise the casts throw ClassCastException. Both fields are set here, before onCreateView
	 * uses them.
	 */
	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);

		activity = (TAppFolio) context;
		fragmentListener = (OnFragmentInteractionListener) context;
	}

	/**
	 * Hides the postal address fields while the same-as box is checked.
	 */
	private void onAddressDetailsToggled(CompoundButton compoundButton, boolean isChecked) {
		addressDetailsLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
	}

	/**
	 * Checking courier shows the postal section, resolves the delivery code from the spinner and
	 * requests charges for it. Unchecking requests charges for "01", hides the postal section and
	 * goes straight to the payment section.
	 */
	private void onCourierChecked(CompoundButton compoundButton, boolean isChecked) {
		if(isChecked) {
			showPostalSection();
			deliveryTypeCode = resolveDeliveryType();
			sendDeliveryType(deliveryTypeCode);
		} else {
			deliveryTypeCode = "01";
			sendDeliveryType(deliveryTypeCode);

			postalAddressView.setVisibility(View.GONE);
			sameAsPerminantAddrCheckBox.setVisibility(View.GONE);
			postalContinueButton.setVisibility(View.GONE);
			paymentDetailsView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both branches keep the address fields visible. Checking copies the permanent address and
	 * locks the fields; unchecking only unlocks them.
	 */
	private void onSameAsPerminantChecked(CompoundButton compoundButton, boolean isChecked) {
		TraceUtils.logE(logTag, "sameAsPerminantAddrCheckBox: " + isChecked);
		if (isChecked) {
			addressDetailsLayout.setVisibility(View.VISIBLE);
			copyPerminantAddress();
		} else {
			addressDetailsLayout.setVisibility(View.VISIBLE);
			setPostalFieldsEnabled(true);
		}
	}

	/**
	 * Pressing Done on a PIN or khata field clicks the continue or get-details button of that
	 * section. It returns true in every case, so the editor action is always consumed.
	 */
	private boolean onEditorAction(EditText view, TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if(view.getId() == R.id.pinETPerminant){
				perminantContinueButton.callOnClick();
			} else if(view.getId() == R.id.pinET){
				postalContinueButton.callOnClick();
			} else if(view.getId() == R.id.khataNumberET) {
				getDetailsButton.callOnClick();
			}
		}
		return true;
	}

	/**
	 * Handles every spinner by its view id. A parent change resets the child spinners to
	 * placeholder lists before new data is requested, so an old child pick is never paired with a
	 * new parent. Ids 503 to 506 passed to the activity route each response to the matching
	 * spinner.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		try {
			TraceUtils.logE(logTag, "Spinner position: " + pos + ", id: " + id + ", TAG: " + parent.getTag());

			// Each delivery type pick re-resolves the code and requests charges for it.
			if (parent.getId() == R.id.deliveryTypeSpinnerPostal) {
				deliveryTypeCode = resolveDeliveryType();
				sendDeliveryType(deliveryTypeCode);
			}

			else if (parent.getId() == R.id.districtSpinnerAdangal) {
				Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
				Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village_adangal));
				String district_id = Utils.getString((JSONObject)adangalDistrictsJson.get(pos-1), "id");
				activity.getRevenueMandals(district_id, this);
			}

			else if (parent.getId() == R.id.mandalSpinnerAdangal) {
				Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village_adangal));
				if (pos > 0) {
					String district_id = Utils.getString((JSONObject)adangalDistrictsJson.get(districtSpinner.getSelectedItemPosition() - 1), "id");
					String mandal_id = Utils.getString((JSONObject)adangalMandalsJson.get(mandalSpinner.getSelectedItemPosition() - 1), "id");
					activity.getRevenueVillages(district_id, mandal_id, this);
				}
			}


			else if (parent.getId() == R.id.districtSpinnerPerminant) {
				Utils.setSpinnerValues(activity, mandalSpinnerPerminant, getResources().getStringArray(R.array.array_select_mandal));
				Utils.setSpinnerValues(activity, villageSpinnerPerminant, getResources().getStringArray(R.array.array_select_village));
				uncheckSameAsPerminant();
				if (pos > 0) {
					String district_id = Utils.getString((JSONObject) perminantDistrictsJson.get(pos - 1), "id");
					activity.getMeesevaMandalDetails(district_id, 503, this);
				}
			}

			else if (parent.getId() == R.id.districtSpinner) {
				if(!isSameAsPostalChecked()) {
					Utils.setSpinnerValues(activity, mandalSpinnerPostal, getResources().getStringArray(R.array.array_select_mandal));
					Utils.setSpinnerValues(activity, villageSpinnerPostal, getResources().getStringArray(R.array.array_select_village));
				}
				if (pos > 0 && !isSameAsPostalChecked()) {
					// The postal district list is the same list as the permanent one, so the
					// district id is read from perminantDistrictsJson. Mandals come back under id
					// 504.
					String district_id = Utils.getString((JSONObject) perminantDistrictsJson.get(pos - 1), "id");
					activity.getMeesevaMandalDetails(district_id, 504, this);
				}
			}


			else if (parent.getId() == R.id.mandalSpinnerPerminant) {
				Utils.setSpinnerValues(activity, villageSpinnerPerminant, getResources().getStringArray(R.array.array_select_village));
				uncheckSameAsPerminant();
				if (pos > 0) {
					String district_id = Utils.getString((JSONObject) perminantDistrictsJson.get(districtSpinnerPerminant.getSelectedItemPosition() - 1), "id");
					String mandal_id = Utils.getString((JSONObject) perminantMandalsJson.get(mandalSpinnerPerminant.getSelectedItemPosition() - 1), "id");
					activity.getMeesevaVillageDetails(district_id, mandal_id, 505, this);
				}
			}


			else if (parent.getId() == R.id.mandalSpinner) {
				if(!isSameAsPostalChecked()) {
					Utils.setSpinnerValues(activity, villageSpinnerPostal, getResources().getStringArray(R.array.array_select_village));
				}
				if (pos > 0) {
					String district_id = Utils.getString((JSONObject) perminantDistrictsJson.get(districtSpinnerPostal.getSelectedItemPosition() - 1), "id");
					String mandal_id = Utils.getString((JSONObject) postalMandalsJson.get(mandalSpinnerPostal.getSelectedItemPosition() - 1), "id");
					if(!isSameAsPostalChecked()) {
						activity.getMeesevaVillageDetails(district_id, mandal_id, 506, this);
					}
				}
			}

			else if (parent.getId() == R.id.villageSpinnerPerminant) {
				uncheckSameAsPerminant();
			}

			else if (parent.getId() == R.id.villageSpinner) {
				uncheckSameAsPerminant();
			}
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}


	/**
	 * The record rows are rebuilt from scratch. Each element of "details" becomes a horizontal row
	 * with one cell per label key. Labels show only on the first row, which makes it the header.
	 * For example, two detail objects give row 0 with labels and values and row 1 with values
	 * only. The OK button is shown even when the response has no "details".
	 */
	private void showAdangalDetails(JSONObject jObj) {
		detailsLayout.removeAllViews();

		LayoutInflater detailsInflater = LayoutInflater.from(activity);

		okButton.setVisibility(View.VISIBLE);

		if(jObj != null && jObj.has("details")) {
			try {
				JSONArray detailsArray = jObj.getJSONArray("details");
				for(int i=0; i<detailsArray.length(); i++) {
					LinearLayout itemLayout = new LinearLayout(activity);
					itemLayout.setOrientation(LinearLayout.HORIZONTAL);

					JSONObject detailObj = detailsArray.getJSONObject(i);
					for (Map.Entry<String, String> entry : detailLabels.entrySet()) {
						String key = entry.getKey();

						View itemDetailView = detailsInflater.inflate(R.layout.item_adangal_detail_horizontal, null, false);

						TextView labelTextView = itemDetailView.findViewById(R.id.labelId);
						TextView labelValueTextView = itemDetailView.findViewById(R.id.labelValue);

						if(i != 0) {
							labelTextView.setVisibility(View.GONE);
						}

						labelTextView.setText(detailLabels.get(key));
						labelValueTextView.setText(Utils.getString(detailObj, key));

						itemLayout.addView(itemDetailView);
					}
					detailsLayout.addView(itemLayout);
				}
			} catch (JSONException e) {
				TraceUtils.logException(e);
			}
		}
	}

	/**
	 * The keys must match the JSON keys of each detail object. Their order here is the column
	 * order on screen.
	 */
	private void initDetailLabels() {
		detailLabels.put("serialNo", activity.getString(R.string.adangal_serial_num));
		detailLabels.put("pattadarName", activity.getString(R.string.adangal_pattadar_name));
		detailLabels.put("pattadarFatherName", activity.getString(R.string.adangal_pattadar_father_name));
		detailLabels.put("khataNumber", activity.getString(R.string.adangal_khata_number));
		detailLabels.put("surveyno", activity.getString(R.string.adangal_survey_no));
		detailLabels.put("landClassification", activity.getString(R.string.adangal_land_classification));
		detailLabels.put("totalExtent", activity.getString(R.string.adangal_total_extent));
		detailLabels.put("tax", activity.getString(R.string.adangal_tax));
		detailLabels.put("uncultivatedLand", activity.getString(R.string.adangal_total_uncultivable));
		detailLabels.put("cultivatableLand", activity.getString(R.string.adangal_cultivable_land));
		detailLabels.put("landNature", activity.getString(R.string.adangal_land_nature));
		detailLabels.put("waterResource", activity.getString(R.string.adangal_water_resource));
		detailLabels.put("waterSourceDesc", activity.getString(R.string.adangal_water_source_desc));
		detailLabels.put("occupantExtent", activity.getString(R.string.adangal_occupant_extent));
		detailLabels.put("enjoymentNature", activity.getString(R.string.adangal_enjoyment_nature));

		detailLabels.put("baseSurveyNo", activity.getString(R.string.adangal_base_survey_no));
		detailLabels.put("landExtentUnits", activity.getString(R.string.adangal_land_extent_units));
		detailLabels.put("passbookNumber", activity.getString(R.string.adangal_passbook_number));
		detailLabels.put("fasaliyear", activity.getString(R.string.adangal_fasali_year));
		detailLabels.put("pahaniyear", activity.getString(R.string.adangal_pahani_year));
	}

	private void setApplicationNumber(String applicationNumber) {
		applicationNumberEditText.setText(applicationNumber);
	}

	/**
	 * Passes the department and service titles to the host and records the screen for analytics.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
		AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
	}

	/**
	 * When the fragment is shown again, the host's title is set back to this service.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
		}
	}

	/**
	 * A missing amount reads as 0 through optInt. The total is service + user + challan +
	 * delivery. For example, 100, 30, 20 and 50 give a total of 200, shown as the rupee symbol, a
	 * space and then 200. submitRorApplication later strips that prefix back off.
	 */
	private void showChargeDetails(JSONObject jsonObject) {
		if(jsonObject != null) {
			int serviceCharge = jsonObject.optInt("serviceAmount");
			int userCharge = jsonObject.optInt("userCharges");
			int deliveryCharge = jsonObject.optInt("deliveryCharges");
			int challan = jsonObject.optInt("challanAmount");
			int totalCharge = serviceCharge + userCharge + challan + deliveryCharge;

			serviceChargeTextView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), serviceCharge));
			challanTextView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), challan));
			deliveryChargeTextView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), deliveryCharge));
			userChargeTextView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), userCharge));
			totalChargeTextView.setText(String.format(Locale.US, "%s %d", activity.getString(R.string.rupee_symbol), totalCharge));
		}
	}

	/**
	 * If the payment section is already visible, the postal continue button is hidden again
	 * because that step was already passed.
	 */
	private void showPostalSection() {
		postalAddressView.setVisibility(View.VISIBLE);
		sameAsPerminantAddrCheckBox.setVisibility(View.VISIBLE);
		postalContinueButton.setVisibility(View.VISIBLE);

		if(paymentDetailsView.getVisibility() == View.VISIBLE) {
			postalContinueButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The locale is applied on every call, even when the cached view is returned, so strings
	 * loaded afterwards follow the stored language.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String[] localeStrings = activity.getResources().getStringArray(R.array.lang_locale);
		Utils.setLocale(activity, localeStrings[APIDao.getInstance(activity).getLocaleIndex()]);

		spinnerCallback = this;
		// Views are inflated and wired once. Later calls reuse the same root and keep all entered
		// values.
		if (rootView != null) return rootView;
		rootView = inflater.inflate(R.layout.fragment_mee_seva_ror_1b, container, false);

		apiDao = APIDao.getInstance(activity);

		setHasOptionsMenu(true);

		Bundle bundle = getArguments();
		if(bundle != null) {
			serviceId = bundle.getInt("serviceID", 0);
			serviceTitle = bundle.getString("serviceTitle");
			deptTitle = bundle.getString("deptTitle");
		}

		activity.createPrequisitesAndDescriptionLayout(rootView, this, serviceId, serviceTitle, true);

		View cl = rootView.findViewById(R.id.noteView);
		TextView theNoteTV = cl.findViewById(R.id.tvNote);
		String theNote = activity.getString(R.string.ror_1b_doc_note);
		theNoteTV.setText(Html.fromHtml(theNote));

		userView = rootView.findViewById(R.id.userView);
		LinearLayout dobLayout = userView.findViewById(R.id.dobLayout);
		View detailsView = rootView.findViewById(R.id.ror1bDetailsView);
		detailsLayout = detailsView.findViewById(R.id.ror1bVerticalLayout);
		okButton = detailsView.findViewById(R.id.okButton);
		okButton.setOnClickListener(this);

		userContinueButton = userView.findViewById(R.id.userContinueButton);
		userContinueButton.setOnClickListener(this);

		initDetailLabels();

		applicationNumberEditText = userView.findViewById(R.id.appliationNumberET);
		aadharEditText = userView.findViewById(R.id.aadharNumET);
		EditText rationCardEditText = userView.findViewById(R.id.rationCardNumET);
		applicantNameEditText = userView.findViewById(R.id.applicantNameET);
		fatherNameEditText = userView.findViewById(R.id.fatherNameET);

		mobileEditText = userView.findViewById(R.id.mobileNumberET);
		emailEditText = userView.findViewById(R.id.emailET);
		dobEditText = userView.findViewById(R.id.et_dob);
		genderRadioGroup = userView.findViewById(R.id.radioGroupGender);

		dobEditText.setOnClickListener(this);

		perminantAddressView = rootView.findViewById(R.id.perminantAddressView);
		postalAddressView = rootView.findViewById(R.id.postalAddressView);
		View adangalEntryView = rootView.findViewById(R.id.ror1bEntryView);
		paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);

		doorNumberEditTextPerminant = perminantAddressView.findViewById(R.id.doorNumETPerminant);
		pinEditTextPerminant = perminantAddressView.findViewById(R.id.pinETPerminant);
		// The permanent PIN field carries the same tag as the permanent continue button.
		pinEditTextPerminant.setTag(perminantTag);
		localityEditTextPerminant = perminantAddressView.findViewById(R.id.localityETPerminant);

		postalAddressViewLayout = rootView.findViewById(R.id.postalAddressViewLayout);
		// The delivery type spinner is always made visible here; the postal section around it
		// decides whether it shows.
		deliveryTypeSpinnerPostal = postalAddressView.findViewById(R.id.deliveryTypeSpinnerPostal);
		deliveryTypeSpinnerPostal.setVisibility(View.VISIBLE);
		deliveryTypeSpinnerPostal.setOnItemSelectedListener(this);

		doorNumberEditText = postalAddressView.findViewById(R.id.doorNumET);
		pinEditText = postalAddressView.findViewById(R.id.pinET);
		pinEditText.setTag("postal");
		localityEditText = postalAddressView.findViewById(R.id.localityET);

		TextView postalTitleTV = postalAddressView.findViewById(R.id.titleTV);
		postalTitleTV.setText(activity.getString(R.string.mee_seva_postal_addr_details));

		districtSpinner = adangalEntryView.findViewById(R.id.districtSpinnerAdangal);
		mandalSpinner = adangalEntryView.findViewById(R.id.mandalSpinnerAdangal);
		villageSpinner = adangalEntryView.findViewById(R.id.villageSpinnerAdangal);
		khataNumberEditText = adangalEntryView.findViewById(R.id.khataNumberET);
		getDetailsButton = adangalEntryView.findViewById(R.id.getDetailsButton);

		getDetailsButton.setOnClickListener(this);

		districtSpinner.setOnItemSelectedListener(this);
		mandalSpinner.setOnItemSelectedListener(this);
		villageSpinner.setOnItemSelectedListener(this);

		districtSpinnerPerminant = perminantAddressView.findViewById(R.id.districtSpinnerPerminant);
		districtSpinnerPostal = postalAddressView.findViewById(R.id.districtSpinner);

		districtSpinnerPerminant.setTag("perminant");
		districtSpinnerPostal.setTag("postal");

		districtSpinnerPerminant.setOnItemSelectedListener(this);
		districtSpinnerPostal.setOnItemSelectedListener(this);

		mandalSpinnerPerminant = perminantAddressView.findViewById(R.id.mandalSpinnerPerminant);
		mandalSpinnerPostal = postalAddressView.findViewById(R.id.mandalSpinner);

		mandalSpinnerPerminant.setTag("perminant");
		mandalSpinnerPostal.setTag("postal");

		mandalSpinnerPerminant.setOnItemSelectedListener(this);
		mandalSpinnerPostal.setOnItemSelectedListener(this);

		villageSpinnerPerminant = perminantAddressView.findViewById(R.id.villageSpinnerPerminant);
		villageSpinnerPerminant.setOnItemSelectedListener(this);

		watchEditText(doorNumberEditTextPerminant);
		watchEditText(pinEditTextPerminant);
		watchEditText(localityEditTextPerminant);

		villageSpinnerPostal = postalAddressView.findViewById(R.id.villageSpinner);

		perminantContinueButton = perminantAddressView.findViewById(R.id.addressContinueButton);
		perminantContinueButton.setTag("perminant");
		perminantContinueButton.setOnClickListener(this);

		postalContinueButton = postalAddressView.findViewById(R.id.addressContinueButton);
		sameAsPerminantAddrCheckBox = postalAddressView.findViewById(R.id.sameAsPerminantAddrCheckBox);
		addressDetailsLayout = postalAddressView.findViewById(R.id.addressDetailsLayout);

		postalContinueButton.setTag("postal");
		postalContinueButton.setOnClickListener(this);

		serviceChargeTextView = paymentDetailsView.findViewById(R.id.serviceChargeTV);
		deliveryChargeTextView = paymentDetailsView.findViewById(R.id.deliveryChargeTV);
		totalChargeTextView = paymentDetailsView.findViewById(R.id.totalChargeTV);
		userChargeTextView = paymentDetailsView.findViewById(R.id.userChargeTV);
		challanTextView = paymentDetailsView.findViewById(R.id.challanTV);

		Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
		proceedToPayButton.setOnClickListener(this);

		// Requests the application number and both district lists. Their responses arrive through
		// onFinish.
		activity.getApplicationNumberDetails(1, serviceName, true, this);

		activity.getRevenueDistricts(this);
		activity.getMeesevaDistrictDetails(this);

		sameAsPerminantAddrCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onAddressDetailsToggled(compoundButton, isChecked));

		rationCardEditText.setVisibility(View.GONE);
		dobLayout.setVisibility(View.GONE);

		iWishToReceiveCertificateByCourierCheckBox = postalAddressViewLayout.findViewById(R.id.iWishToReceiveCertificateByCourierCheckBox);

		iWishToReceiveCertificateByCourierCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCourierChecked(compoundButton, isChecked));
		// A CompoundButton keeps a single change listener, so this one, set last, is the handler
		// that runs for the same-as box.
		sameAsPerminantAddrCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> onSameAsPerminantChecked(compoundButton, isChecked));

		// The applicant fields are prefilled from the stored profile. Missing values become empty
		// strings.
		mobileEditText.setText(apiDao.getString("userMobileNumber", ""));
		emailEditText.setText(apiDao.getString("email", ""));
		applicantNameEditText.setText(apiDao.getString("firstname", ""));
		aadharEditText.setText(apiDao.getString("aadhar", ""));

		// Every spinner starts with a placeholder-only list, so position 0 exists before any data
		// arrives and the validators can treat it as no pick.
		Utils.setSpinnerValues(activity, districtSpinner, getResources().getStringArray(R.array.array_select_district_meeseva));
		Utils.setSpinnerValues(activity, mandalSpinner, getResources().getStringArray(R.array.array_select_mandal));
		Utils.setSpinnerValues(activity, villageSpinner, getResources().getStringArray(R.array.array_select_village_adangal));

		Utils.setSpinnerValues(activity, districtSpinnerPerminant, getResources().getStringArray(R.array.array_select_district_meeseva));
		Utils.setSpinnerValues(activity, districtSpinnerPostal, getResources().getStringArray(R.array.array_select_district_meeseva));

		Utils.setSpinnerValues(activity, mandalSpinnerPerminant, getResources().getStringArray(R.array.array_select_mandal));
		Utils.setSpinnerValues(activity, mandalSpinnerPostal, getResources().getStringArray(R.array.array_select_mandal));

		Utils.setSpinnerValues(activity, villageSpinnerPerminant, getResources().getStringArray(R.array.array_select_village));
		Utils.setSpinnerValues(activity, villageSpinnerPostal, getResources().getStringArray(R.array.array_select_village));

		Utils.setSpinnerValues(activity, deliveryTypeSpinnerPostal, getResources().getStringArray(R.array.array_select_delivery_types_meeseva));

		applicantNameEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		fatherNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

		// Done on these three fields triggers their section's button through onEditorAction.
		setOnEditorActionListner(khataNumberEditText);
		setOnEditorActionListner(pinEditTextPerminant);
		setOnEditorActionListner(pinEditText);

		// Each transparent overlay is tagged with the id of the spinner it covers. onClickListener
		// reads that id to open the search screen for that spinner.
		View viewDistrictSpinnerPerminant = rootView.findViewById(R.id.districtSpinnerPerminantTras);
		viewDistrictSpinnerPerminant.setTag(districtSpinnerPerminant.getId());
		viewDistrictSpinnerPerminant.setOnClickListener(onClickListener);

		View viewMandalSpinnerPerminant = rootView.findViewById(R.id.mandalSpinnerPerminantTras);
		viewMandalSpinnerPerminant.setTag(mandalSpinnerPerminant.getId());
		viewMandalSpinnerPerminant.setOnClickListener(onClickListener);

		View viewVillageSpinnerPerminant = rootView.findViewById(R.id.villageSpinnerPerminantTras);
		viewVillageSpinnerPerminant.setTag(villageSpinnerPerminant.getId());
		viewVillageSpinnerPerminant.setOnClickListener(onClickListener);

		View viewDistrictSpinnerPostal = rootView.findViewById(R.id.districtSpinnerTrans);
		viewDistrictSpinnerPostal.setTag(districtSpinnerPostal.getId());
		viewDistrictSpinnerPostal.setOnClickListener(onClickListener);

		View viewMandalSpinnerPostal = rootView.findViewById(R.id.mandalSpinnerTrans);
		viewMandalSpinnerPostal.setTag(mandalSpinnerPostal.getId());
		viewMandalSpinnerPostal.setOnClickListener(onClickListener);

		View viewVillageSpinnerPostal = rootView.findViewById(R.id.villageSpinnerTrans);
		viewVillageSpinnerPostal.setTag(villageSpinnerPostal.getId());
		viewVillageSpinnerPostal.setOnClickListener(onClickListener);

		View viewDistrictSpinner = rootView.findViewById(R.id.districtSpinnerAdangalTrans);
		viewDistrictSpinner.setTag(districtSpinner.getId());
		viewDistrictSpinner.setOnClickListener(onClickListener);

		View viewMandalSpinner = rootView.findViewById(R.id.mandalSpinnerAdangalTrans);
		viewMandalSpinner.setTag(mandalSpinner.getId());
		viewMandalSpinner.setOnClickListener(onClickListener);

		View viewVillageSpinner = rootView.findViewById(R.id.villageSpinnerAdangalTrans);
		viewVillageSpinner.setTag(villageSpinner.getId());
		viewVillageSpinner.setOnClickListener(onClickListener);

		// The snapshot is taken last, after every spinner holds its placeholder list, so the later
		// comparison starts from the untouched form.
		initialData = getViewsDataForPrimary();

		TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);

		return rootView;
	}

	// The tag of the clicked overlay holds the id of the spinner whose items are offered in the search screen
	public View.OnClickListener onClickListener = view -> {
		try {
			int id = (int) view.getTag();
			Spinner spinner = rootView.findViewById(id);
			if (spinner != null) {
				// The placeholder at position 0 becomes the search screen's title, and the
				// adapter's full item list is offered. The cast needs a CustomSpinnerAdapter; any
				// other adapter throws, and the exception is logged.
				Object spinnerZeroPos = spinner.getItemAtPosition(0);
				if (spinnerZeroPos != null) {
					activity.launchSearch(spinnerZeroPos.toString(), Utils.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner.getAdapter()).getItems()), spinnerCallback, spinner);
				}
			}
		} catch (Exception ex) {
			TraceUtils.logException(ex);
		}
	};

	@Override
	public void onDateSet(DatePicker datePicker, int y, int m, int d) {
		// The month from the picker is zero-based, hence + 1. The day and month are not
		// zero-padded, which the parse with the dd/MM pattern still accepts.
		String date = d + "/" + (m + 1) + "/" + y;

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		String currentDate = dateFormat.format(new Date());

		SimpleDateFormat format1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		try {
			Date dateObj1 = format1.parse(currentDate);
			Date dateObj2 = format1.parse(date);

			// The picked date goes in as the start and today as the end, so the day difference is
			// today minus the picked date.
			printDifference(dateObj2, dateObj1, date);
		} catch (ParseException e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * Id 501 errors go through showResDescMsg with its flag set. All other ids show the message as
	 * a toast.
	 */
	@Override
	public void onError(String method, int id) {
		try {
			if (id == 501) {
				activity.showResDescMsg(method, true);
			}

			else {
				activity.showToast(activity, method);
			}
		} catch (Exception ex) {
			TraceUtils.logException(ex);
		}
	}

	@Override
	public void onFinish(Object method, int id) {
		// Every case treats resCode "000" as success and otherwise shows resDesc. A parse error in
		// any case is logged by the outer catch.
		try {
			switch (id) {
				// Stores the response for the document info icon, then either fills the
				// application number or logs a service block and shows the description.
				case 501: {
					if (method != null) {
						documentListJson = new JSONObject(method.toString());
						if ("000".equalsIgnoreCase(documentListJson.optString("resCode"))) {
							setApplicationNumber(Utils.getString(documentListJson, "applicationNo"));
						} else {
							Utils.logServiceBlockToFirebase(activity, serviceTitle);
							activity.showResDescMsg(documentListJson,"resDesc", true);
						}
					}

					break;
				}

				// The same district list fills both the permanent and postal district spinners,
				// which is why the postal lookups use perminantDistrictsJson.
				case 502:
					if (method != null) {
						TraceUtils.logE(logTag, "District list: " + method.toString());
						JSONObject responseObject = new JSONObject(method.toString());
						if ("000".equalsIgnoreCase(responseObject.optString("resCode"))) {
							perminantDistrictsJson = responseObject.optJSONArray("districtdetails");
							List<String> districts = Utils.getStringListFromJson(perminantDistrictsJson, "name");
							districts.add(0, activity.getString(R.string.district_star));
							Utils.setSpinnerValues(activity, districtSpinnerPerminant, districts);
							Utils.setSpinnerValues(activity, districtSpinnerPostal, districts);
						} else {
							activity.showResDescMsg(responseObject, "resDesc");
						}
					}
					break;

				case 503:
				// 503 fills the permanent mandal spinner and 504 fills the postal one, each
				// storing its own JSON list for later id lookups.
				case 504: {
					if (method != null) {
						TraceUtils.logE(logTag, "Mandal list: " + method.toString());
						JSONObject object = new JSONObject(method.toString());
						if ("000".equalsIgnoreCase(object.optString("resCode"))) {
							if(id == 503) {
								perminantMandalsJson = object.optJSONArray("mandals");
								List<String> mandals = Utils.getStringListFromJson(perminantMandalsJson, "name");
								mandals.add(0, activity.getString(R.string.select_mandal));
								Utils.setSpinnerValues(activity, mandalSpinnerPerminant, mandals);
							} else {
								postalMandalsJson = object.optJSONArray("mandals");
								List<String> mandals = Utils.getStringListFromJson(postalMandalsJson, "name");
								mandals.add(0, activity.getString(R.string.select_mandal));
								Utils.setSpinnerValues(activity, mandalSpinnerPostal, mandals);
							}
						} else {
							activity.showResDescMsg(object, "resDesc");
						}
					}
					break;
				}

				case 505:
				// 505 fills the permanent village spinner and 506 fills the postal one.
				case 506:
				{
					if (method != null) {
						TraceUtils.logE(logTag, "Village list: " + method.toString());
						JSONObject object = new JSONObject(method.toString());
						if ("000".equalsIgnoreCase(object.optString("resCode"))) {
							if(id == 505) {
								perminantVillagesJson = object.optJSONArray("villages");
								List<String> villages = Utils.getStringListFromJson(perminantVillagesJson, "name");
								villages.add(0, activity.getString(R.string.select_village));
								Utils.setSpinnerValues(activity, villageSpinnerPerminant, villages);
							} else {
								postalVillagesJson = object.optJSONArray("villages");
								List<String> villages = Utils.getStringListFromJson(postalVillagesJson, "name");
								villages.add(0, activity.getString(R.string.select_village));
								Utils.setSpinnerValues(activity, villageSpinnerPostal, villages);
							}
						} else {
							activity.showResDescMsg(object, "resDesc");
						}
					}
					break;
				}

				// Fills the record-selection district spinner with a placeholder at position 0.
				case 507: {
					if (method != null) {
						TraceUtils.logE(logTag, "District list for adangal: " + method.toString());
						JSONObject responseObject = new JSONObject(method.toString());
						if ("000".equalsIgnoreCase(responseObject.optString("resCode"))) {
							adangalDistrictsJson = responseObject.optJSONArray("districtdetails");
							List<String> districts = Utils.getStringListFromJson(adangalDistrictsJson, "name");
							districts.add(0, activity.getString(R.string.district_star));
							Utils.setSpinnerValues(activity, districtSpinner, districts);
						} else {
							activity.showResDescMsg(responseObject, "resDesc");
						}
					}
					break;
				}


				// Fills the record-selection mandal spinner and stores the list that
				// fetchAdangalDetails and the submission read.
				case 508: {
					if (method != null) {
						TraceUtils.logE(logTag, "Mandal list: " + method.toString());
						JSONObject object = new JSONObject(method.toString());
						if ("000".equalsIgnoreCase(object.optString("resCode"))) {
							adangalMandalsJson = object.optJSONArray("mandals");
							List<String> mandals = Utils.getStringListFromJson(adangalMandalsJson, "name");
							mandals.add(0, activity.getString(R.string.select_mandal));
							Utils.setSpinnerValues(activity, mandalSpinner, mandals);
						} else {
							activity.showResDescMsg(object, "resDesc");
						}
					}
					break;
				}

				// Fills the record-selection village spinner.
				case 509: {
					if (method != null) {
						TraceUtils.logE(logTag, "village list: " + method.toString());
						JSONObject object = new JSONObject(method.toString());
						if ("000".equalsIgnoreCase(object.optString("resCode"))) {
							adangalVillagesJson = object.optJSONArray("villages");
							List<String> villages = Utils.getStringListFromJson(adangalVillagesJson, "name");
							villages.add(0, activity.getString(R.string.select_village));
							Utils.setSpinnerValues(activity, villageSpinner, villages);
						} else {
							activity.showResDescMsg(object, "resDesc");
						}
					}
					break;
				}

				// Charge response from sendDeliveryType. On success it fills the charge labels.
				case 7: {
					if (method == null) return;
					JSONObject jsonObject = new JSONObject(method.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						showChargeDetails(jsonObject);
					} else {
						activity.showResDescMsg(jsonObject, "resDesc");
					}
					break;
				}

				// Response from fetchAdangalDetails. On success it toasts resDesc and draws the
				// record rows.
				case 13: {
					if (method == null) return;
					TraceUtils.logE(logTag, "ROR response: " + method.toString());
					JSONObject jsonObject = new JSONObject(method.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						activity.showToast(activity, jsonObject.optString("resDesc"));
						showAdangalDetails(jsonObject);
					} else {
						activity.showResDescMsg(jsonObject, "resDesc");
					}
					break;
				}
			}
		} catch (Exception ex) {
			TraceUtils.logException(ex);
		}
	}

	/**
	 * The difference is truncated to whole days by integer division, so anything under 24 hours
	 * counts as 0. For example, a date two days back gives 2 and is accepted, while today gives 0
	 * and shows the toast. Only a positive difference writes the date into the field.
	 */
	public void printDifference(Date dateObj1, Date dateObj2, String date) {
		long differenceInMilliSeconds = dateObj2.getTime() - dateObj1.getTime();
		long differenceInDays = (differenceInMilliSeconds / (1000L * 60 * 60 * 24));
		TraceUtils.logE(logTag, "Elapsed days: " + differenceInDays + ", Start: " + dateObj1 + ", End: " + dateObj2);
		if (differenceInDays > 0) {
			dobEditText.setText(date);
		} else {
			activity.showToast(activity, activity.getString(R.string.yasbmttw));
		}
	}

	private void submitRorApplication() {
		JSONObject requestObject = new JSONObject();
		// The delivery code is re-resolved from the current courier box and spinner, so the value
		// sent matches the screen.
		deliveryTypeCode = resolveDeliveryType();

		try {
			requestObject.put("tid", "" + System.currentTimeMillis());
			requestObject.put("MobileNo", apiDao.getString("userMobileNumber", ""));
			requestObject.put("createdBy", apiDao.getString("userMobileNumber", ""));
			requestObject.put("Channel", "ANDROID");
			requestObject.put("Service", serviceName);
			requestObject.put("DocumentRefNumbers", applicationNumberEditText.getText().toString());
			requestObject.put("ApplicationNo", applicationNumberEditText.getText().toString());
			requestObject.put("ApplicantName", applicantNameEditText.getText().toString());
			requestObject.put("DeliveryType", deliveryTypeCode);

			JSONObject profileJson = new JSONObject();
			profileJson.put("applicantFatherName", fatherNameEditText.getText().toString());
			profileJson.put("DateOfBirth", dobEditText.getText().toString());
			profileJson.put("EmailID", emailEditText.getText().toString());
			profileJson.put("PhoneNo", mobileEditText.getText().toString());
			profileJson.put("applicantState", "02");
			profileJson.put("AadhaarNo", aadharEditText.getText().toString());
			profileJson.put("PermanentDoorNo", doorNumberEditTextPerminant.getText().toString());
			profileJson.put("PermanentLocality", localityEditTextPerminant.getText().toString());
			profileJson.put("pinCode", pinEditTextPerminant.getText().toString());

			// validatePerminantAddress has passed before the confirmation dialog, so each position
			// is at least 1 here.
			JSONObject perminantDistrict = perminantDistrictsJson.getJSONObject(districtSpinnerPerminant.getSelectedItemPosition()-1);
			JSONObject perminantMandal = perminantMandalsJson.getJSONObject(mandalSpinnerPerminant.getSelectedItemPosition()-1);
			JSONObject perminantVillage = perminantVillagesJson.getJSONObject(villageSpinnerPerminant.getSelectedItemPosition()-1);

			TraceUtils.logE(logTag, "Selected Perminant JSONS: District: " + perminantDistrict + "\nMandal: " + perminantMandal + "\nVillage: " + perminantVillage);

			profileJson.put("ApplicantDistrict", Utils.getString(perminantDistrict, "id"));
			profileJson.put("ApplicantMandal", Utils.getString(perminantMandal, "id"));
			profileJson.put("ApplicantVillage", Utils.getString(perminantVillage, "id"));
			profileJson.put("Perstate", "02");
			profileJson.put("PostalState", "02");

			// Any choice other than the male button, including no choice (-1), is sent as "F".
			profileJson.put("Gender", (genderRadioGroup.getCheckedRadioButtonId() == R.id.maleRadioButton) ? "M" : "F");

			// With courier and same-as both checked, the flag is "Y" and the postal fields repeat
			// the permanent ones. Otherwise the flag is "N", and the postal values come from the
			// postal fields with courier, or are empty strings without it.
			if(iWishToReceiveCertificateByCourierCheckBox.isChecked() && sameAsPerminantAddrCheckBox.isChecked()) {
				requestObject.put("AddressFlag", "Y");
				profileJson.put("PostalDoorNo", doorNumberEditTextPerminant.getText().toString());
				profileJson.put("PostalLocality", localityEditTextPerminant.getText().toString());
				profileJson.put("PostalPincode", pinEditTextPerminant.getText().toString());

				TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + perminantDistrict + "\nMandal: " + perminantMandal + "\nVillage: " + perminantVillage);

				profileJson.put("PostalDistrict", Utils.getString(perminantDistrict, "id"));
				profileJson.put("PostalMandal", Utils.getString(perminantMandal, "id"));
				profileJson.put("PostalVillage", Utils.getString(perminantVillage, "id"));
			} else {
				requestObject.put("AddressFlag", "N");
				if (iWishToReceiveCertificateByCourierCheckBox.isChecked()) {
					// The postal district id is looked up in the permanent district list, which is
					// the list that filled the postal district spinner.
					JSONObject postalDistrict = perminantDistrictsJson.getJSONObject(districtSpinnerPostal.getSelectedItemPosition()-1);
					JSONObject postalMandal = postalMandalsJson.getJSONObject(mandalSpinnerPostal.getSelectedItemPosition()-1);
					JSONObject postalVillage = postalVillagesJson.getJSONObject(villageSpinnerPostal.getSelectedItemPosition()-1);

					profileJson.put("PostalDoorNo", doorNumberEditText.getText().toString());
					profileJson.put("PostalLocality", localityEditText.getText().toString());
					profileJson.put("PostalPincode", pinEditText.getText().toString());

					TraceUtils.logE(logTag, "Selected Postal JSONS: District: " + postalDistrict + "\nMandal: " + postalMandal + "\nVillage: " + postalVillage);

					profileJson.put("PostalDistrict", Utils.getString(postalDistrict, "id"));
					profileJson.put("PostalMandal", Utils.getString(postalMandal, "id"));
					profileJson.put("PostalVillage", Utils.getString(postalVillage, "id"));
				} else {
					profileJson.put("PostalDoorNo", "");
					profileJson.put("PostalLocality", "");
					profileJson.put("PostalPincode", "");

					profileJson.put("PostalDistrict", "");
					profileJson.put("PostalMandal", "");
					profileJson.put("PostalVillage", "");
				}
			}

			// Amounts are read back from the charge labels with the rupee prefix removed, so they
			// match what the user saw.
			JSONObject chargeJson = new JSONObject();
			String rupeePrefix = activity.getString(R.string.rupee_symbol) + " ";
			chargeJson.put("ServiceCharge", serviceChargeTextView.getText().toString().replaceAll(rupeePrefix, ""));
			chargeJson.put("UserCharge", userChargeTextView.getText().toString().replaceAll(rupeePrefix, ""));
			chargeJson.put("PostalCharge", deliveryChargeTextView.getText().toString().replaceAll(rupeePrefix, ""));
			chargeJson.put("TotalAmount", totalChargeTextView.getText().toString().replaceAll(rupeePrefix, ""));

			JSONObject docJson = new JSONObject();

			JSONObject adangalDistrict = adangalDistrictsJson.getJSONObject(districtSpinner.getSelectedItemPosition()-1);
			JSONObject adangalMandal = adangalMandalsJson.getJSONObject(mandalSpinner.getSelectedItemPosition()-1);
			JSONObject adangalVillage = adangalVillagesJson.getJSONObject(villageSpinner.getSelectedItemPosition()-1);

			TraceUtils.logE(logTag, "Selected Adangal DOC JSONS: District: " + adangalDistrict + "\nMandal: " + adangalMandal + "\nVillage: " + adangalVillage);

			docJson.put("DocDistrictId", Utils.getString(adangalDistrict, "id"));
			docJson.put("DocMandalId", Utils.getString(adangalMandal, "id"));
			docJson.put("DocVillageId", Utils.getString(adangalVillage, "id"));

			docJson.put("docKhataNo", khataNumberEditText.getText().toString().trim());

			docJson.put("DocApplicationform", "");

			requestObject.put("Profile", profileJson);
			requestObject.put("Charge", chargeJson);
			requestObject.put("Document", docJson);

			TraceUtils.logE(logTag, "Complete Json for ROR-1B Transaction number: \n" + requestObject.toString());

			String amountToPay = totalChargeTextView.getText().toString().replaceAll(rupeePrefix, "");

			// The full request body travels inside PaymentValues with action "52". It is sent only
			// when the payment flow launched here goes ahead.
			PaymentValues paymentValues = new PaymentValues();
			paymentValues.setAmountToBePaid(amountToPay);
			paymentValues.setServiceNameValue(serviceTitle);
			paymentValues.setApplicationNumber(applicationNumberEditText.getText().toString());
			paymentValues.setBodyJson(requestObject.toString());
			paymentValues.setServiceType("MESEVA");
			paymentValues.setActionId("52");

			activity.launchPaymentModeOptions(paymentValues);
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	@Override
	public void selectedPosition(Integer id, Spinner spinner) {
		TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + id);
		if (spinner != null) {
			spinner.setSelection(id);
		}
	}

	/**
	 * The field itself is captured so onEditorAction can tell which field's Done was pressed by
	 * its id.
	 */
	public void setOnEditorActionListner(EditText editText) {
		editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(editText, v, actionId, event));
	}
}
