/*
 * Drives a multi-step form for booking a temple offering and paying for it. onCreateView inflates
 * the layout, wires the views to this fragment as click, date and spinner-search listener, and
 * asks the host activity for application details; the reply reaches onFinish, which stores the
 * application number and the allowed booking date window. The user moves forward in stages.
 * Applicant details are validated and locked, then the offering and address details are validated
 * and posted, and the pid 100 reply stores the charges and reveals the payment section.
 * Proceed-to-pay then opens a confirmation dialog, and its continue click builds the payment
 * request from the form and the stored charges.
 */
package com.galbevel.gotservices.fragment.endowment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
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
 * Serves as its own HTTP result receiver (onFinish and onError), click handler, date-set listener
 * and SpinnerCallback. It passes itself to the activity and to HTTPPostTask so that replies and
 * selections come back to this instance.
 */
public class MeeSevaBonaluOfferingService extends Parent implements
		AdapterView.OnItemSelectedListener,
		DatePickerDialog.OnDateSetListener, SpinnerCallback {

	private static final String className = MeeSevaBonaluOfferingService.class
			.getName();
	/**
	 * Static, so one value is shared by every instance and keeps the last value set. onCreateView
	 * overwrites it from the arguments, and the proceed-to-pay branch reuses it when it asks again
	 * for application details.
	 */
	private static String serviceName = "";
	/**
	 * Spinners behind the district, mandal and village text fields. Their item 0 is used as the
	 * heading of the search dialog, and their positions are offset by one from the server arrays.
	 */
	private Spinner districtSpinner, mandalSpinner, villageSpinner;
	private ScrollView scrollView;
	private LinearLayout sevaDetailsInnerLL;
	private APIDao apiDao;
	private Button applicantDetailsContinueButton, applicantAddressContinueButton,
			packetDetailsContinueButton;
	private View rootView;
	/**
	 * Raw server lists stored by onFinish. Element i matches spinner position i + 1, because
	 * onFinish inserts a placeholder at position 0.
	 */
	private JSONArray districtsArray;
	private JSONArray mandalsArray;
	private JSONArray villagesArray;
	private View applicantAddressDetailsView;
	private View packetsView;
	private View paymentDetailsView;
	private EditText applicantNameET, mobileNumberET, emailET;

	private RadioGroup genderRadioGroup;
	private EditText districtNameET, mandalNameET, villageNameET, stateNameET;
	private EditText doorNoET, localityET, landmarkET, pincodeET;
	private EditText noOfPacketsET;
	private TextView packetChargeTV, courierChargeTV, userChargeTV,
			totalChargeTV;
	private OnFragmentInteractionListener fragmentListener;
	private TAppFolio activity;
	/**
	 * Set to this in onCreateView and handed to launchSearch, so the chosen search result arrives
	 * in selectedPosition.
	 */
	private SpinnerCallback spinnerCallback;
	private CustomTextInputEditText applicationNumberInput, devoteeNameInput,
			gothramNameInput, sevaBookingDateInput, nakshatramInput,
			rasiInput;
	private RelativeLayout applicantDetailsTxtRL;
	private CustomTextView applicantDetailsTitleTV;
	private ImageView applicantDetailsArrow;
	private LinearLayout applicantDetailsInnerLL;
	private TextInputLayout applicationNumberIL, devoteeNameIL, gothramNameIL,
			nakshatramIL, rasiIL;
	private Spinner sevaNameSpinner;
	private EditText applicationNumberET;
	private LinearLayout sevaBookingDateLayout;
	private CustomTextView sevaBookingDateTV, noteText, note1Text, note2Text,
			note3Text;
	/**
	 * Shared click handler for views whose tag holds a spinner id. It finds that spinner under
	 * rootView, uses its item 0 as the search title and opens the activity's search over the
	 * adapter's items. The Integer tag and the CustomSpinnerAdapter cast are required; any
	 * failure, including a missing tag, is caught and logged.
	 */
	public View.OnClickListener onClickListener = v -> {
		try {
			int selectedSpinnerId = (Integer) v.getTag();
			Spinner spinner = rootView.findViewById(selectedSpinnerId);
			if (spinner != null) {
				Object title = spinner.getItemAtPosition(0);
				if (title != null) {
					activity.launchSearch(title.toString(), Utils
							.getJsonArrayFromStringArrayList(((CustomSpinnerAdapter) spinner
									.getAdapter()).getItems()), spinnerCallback,
							spinner);
				}
			}
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
	};
	/**
	 * Read only by isTermsAccepted before the proceed-to-pay flow continues.
	 */
	private CheckBox termsCheckBox;
	private String serviceTitle;
	private int serviceId;
	private String deptTitle;
	private ConfirmDetailsDialog confirmDialog;

	/**
	 * Position 0 is the placeholder that validateAddressDetails rejects. The selected text is sent
	 * as TempleName in launchPayment.
	 */
	String[] templeNames = {
			"Select Temple",
			"Sri Ujjaini Mahakali Temple,Secunderabad",
			"Sri Yellamma Pochamma Temple,Balkampet"
	};
	/**
	 * Whole reply of the pid 100 request, stored only when resCode is "000". It stays null until
	 * then, and both showPaymentCharges and launchPayment read it.
	 */
	private JSONObject chargesJson;
	/**
	 * Booking window in dd/MM/yyyy, filled by onFinish case 501 and parsed when the date field is
	 * clicked.
	 */
	String startDate = "";
	String endDate = "";

	public MeeSevaBonaluOfferingService() {
		// Required empty public constructor
	}

	/**
	 * Called once charges arrive, so the offering, address and contact fields cannot change
	 * between the charges request and launchPayment, which reads them again.
	 */
	private void disableSevaFields() {
		sevaNameSpinner.setEnabled(false);
		devoteeNameInput.setEnabled(false);
		sevaBookingDateInput.setEnabled(false);
		gothramNameInput.setEnabled(false);
		nakshatramInput.setEnabled(false);
		rasiInput.setEnabled(false);
		doorNoET.setEnabled(false);
		localityET.setEnabled(false);
		landmarkET.setEnabled(false);
		districtNameET.setEnabled(false);
		mandalNameET.setEnabled(false);
		villageNameET.setEnabled(false);
		stateNameET.setEnabled(false);
		pincodeET.setEnabled(false);
		mobileNumberET.setEnabled(false);
		emailET.setEnabled(false);
	}

	/**
	 * Locks the applicant name, the contact fields and every gender option once
	 * validateApplicantDetails passes. The loop is needed because disabling a RadioGroup does not
	 * disable its child buttons.
	 */
	private void disableApplicantFields() {
		applicantNameET.setEnabled(false);
		mobileNumberET.setEnabled(false);
		emailET.setEnabled(false);
		for (int i = 0; i < genderRadioGroup.getChildCount(); i++) {
			(genderRadioGroup.getChildAt(i)).setEnabled(false);
		}
	}

	/**
	 * Posts the charges request. The 100 passed to userRequest is the id matched by onFinish case
	 * 100, where a "000" reply becomes chargesJson.
	 */
	private void requestApplicationNumber() {
		String domain = Utils.getPropertyValue(activity, "domain");
		HTTPPostTask httpPostTask = new HTTPPostTask(activity, this);
		httpPostTask.setSignatureEnable(true);
		Item item = APIConstants.getReqHeaders(activity);
		item.setAttribute("Service", "meseva");
		item.setAttribute("Action", "251");
		item.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		httpPostTask.setHeaders(item);
		TraceUtils.logE("MeeSevaResidenceCertificate", "Request Headers: "
				+ item);
		httpPostTask.setContentType("application/json");

		JSONObject obj = new JSONObject();
		try {
			// The tid is the current epoch milliseconds as text, so each call sends a fresh value.
			obj.put("tid", System.currentTimeMillis() + "");
			obj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			obj.put("channel", "ANDROID");
			obj.put("service", "BONALU_OFFERING_SEVA");
			obj.put("Countrycode", "01");
		} catch (JSONException jse) {
			TraceUtils.logException(jse);
		}

		String bodyJson = obj.toString();
		httpPostTask.userRequest(
				activity.getString(R.string.please_wait), 100,
				domain, bodyJson);
	}

	/**
	 * Shows its own toast when the box is unchecked, so callers only need the returned boolean.
	 */
	private boolean isTermsAccepted() {
		if (!termsCheckBox.isChecked()) {
			activity.showToast(activity,
					R.string.please_agree_terms_n_conditions);
			return false;
		}
		return true;
	}

	/**
	 * Checks the offering and address section in screen order and stops at the first failure,
	 * putting an error on that field and focusing it. It returns true only when every check
	 * passes.
	 */
	private boolean validateAddressDetails() {
		EditText requestFocus;
		String errorMsg;

		// Position 0 is the "Select Temple" placeholder, so anything <= 0 is rejected, including
		// -1 when nothing is selected.
		if (sevaNameSpinner.getSelectedItemPosition() <= 0) {
			activity.showToast(activity, activity.getString(R.string.p_s_temple));
			return false;
		}

		if (TextUtils.isEmpty(devoteeNameInput.getText().toString().trim())) {
			devoteeNameInput.setError(activity.getString(R.string.p_e_devotee_name));
			requestFocus = devoteeNameInput;
			requestFocus.requestFocus();
			return false;
		}
		// Instead of an inline error, this asks the activity's collapseExpandDetails to expand
		// sevaDetailsInnerLL within scrollView and point at the date field with the message.
		if (TextUtils.isEmpty(sevaBookingDateInput.getText().toString().trim())) {
			activity.collapseExpandDetails(scrollView,
					sevaDetailsInnerLL, applicantDetailsArrow, true,
					sevaBookingDateInput,
					activity.getString(R.string.please_select_bonam_booking_date),
					true);
			return false;
		}
		if (TextUtils.isEmpty(gothramNameInput.getText().toString().trim())) {
			gothramNameInput.setError(activity.getString(R.string.p_e_gothram));
			requestFocus = gothramNameInput;
			requestFocus.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(doorNoET.getText().toString().trim())) {
			errorMsg = activity.getString(R.string.p_e, doorNoET.getHint());
			doorNoET.setError(errorMsg);
			requestFocus = doorNoET;
			requestFocus.requestFocus();
			return false;
		}
		// A second check on the same field runs only after the emptiness check passes, so the user
		// sees one message at a time.
		if (!Utils.isHavingAtleaseOneDigit(doorNoET.getText().toString().trim())) {
			errorMsg = activity
					.getString(R.string.house_number_shld_have_atlst_1_number);
			doorNoET.setError(errorMsg);
			requestFocus = doorNoET;
			requestFocus.requestFocus();
			return false;
		}
		if (TextUtils.isEmpty(localityET.getText().toString().trim())) {
			errorMsg = activity.getString(R.string.p_e, localityET.getHint());
			localityET.setError(errorMsg);
			requestFocus = localityET;
			requestFocus.requestFocus();
			return false;
		}
		if (!Utils.isHavingAtleaseOneChar(localityET.getText().toString()
				.trim())) {
			errorMsg = activity
					.getString(R.string.locality_street_name_should_have_atlease_one_character);
			localityET.setError(errorMsg);
			requestFocus = localityET;
			requestFocus.requestFocus();
			return false;
		}

		// These text fields are filled by selectedPosition from the server lists; emptiness is the
		// only check made on them.
		if (TextUtils.isEmpty(villageNameET.getText().toString().trim())) {
			errorMsg = activity
					.getString(R.string.p_e_, villageNameET.getHint());
			villageNameET.setError(errorMsg);
			requestFocus = villageNameET;
			requestFocus.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(districtNameET.getText().toString().trim())) {
			errorMsg = activity
					.getString(R.string.p_e_, districtNameET.getHint());
			districtNameET.setError(errorMsg);
			requestFocus = districtNameET;
			requestFocus.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(stateNameET.getText().toString().trim())) {
			errorMsg = activity
					.getString(R.string.p_e_, stateNameET.getHint());
			stateNameET.setError(errorMsg);
			requestFocus = stateNameET;
			requestFocus.requestFocus();
			return false;
		}
		// Empty and badly formed PINs get different messages; the format check runs only on
		// non-empty text.
		if (TextUtils.isEmpty(pincodeET.getText().toString().trim())) {
			errorMsg = activity.getString(R.string.p_e_pin_code);
			pincodeET.setError(errorMsg);
			requestFocus = pincodeET;
			requestFocus.requestFocus();
			return false;
		}
		else if (!Utils.isPINValidIndia(pincodeET.getText().toString().trim())) {
			errorMsg = activity.getString(R.string.p_e_valid_pin_code_india);
			pincodeET.setError(errorMsg);
			requestFocus = pincodeET;
			requestFocus.requestFocus();
			return false;
		}
		// onCreateView prefills this field with the stored user mobile number, so this check
		// usually fails only if the user cleared it.
		if (TextUtils.isEmpty(mobileNumberET.getText().toString().trim())) {
			errorMsg = activity.getString(R.string.prompt_mobile) + " "
					+ activity.getString(R.string.required_str);
			mobileNumberET.setError(errorMsg);
			requestFocus = mobileNumberET;
			requestFocus.requestFocus();
			return false;
		}
		if (!Utils.isMobileNumberValid(mobileNumberET.getText().toString()
				.trim())) {
			errorMsg = activity.getString(R.string.prompt_mobile) + " "
					+ activity.getString(R.string.invalid_str);
			mobileNumberET.setError(errorMsg);
			requestFocus = mobileNumberET;
			requestFocus.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Walks an else-if chain, so exactly one field gets an error. Every failing branch assigns
	 * requestFocus, which gives a single focus-and-return-false exit. Email is required here.
	 */
	private boolean validateApplicantDetails() {
		EditText requestFocus;
		String errorMsg;
		if (TextUtils.isEmpty(applicantNameET.getText().toString().trim())) {
			errorMsg = activity.getString(R.string.p_e_name);
			applicantNameET.setError(errorMsg);
			requestFocus = applicantNameET;
		} else if (TextUtils.isEmpty(mobileNumberET.getText().toString().trim())) {
			errorMsg = activity.getString(R.string.prompt_mobile) + " "
					+ activity.getString(R.string.required_str);
			mobileNumberET.setError(errorMsg);
			requestFocus = mobileNumberET;
		} else if (!Utils.isMobileNumberValid(mobileNumberET.getText()
				.toString().trim())) {
			errorMsg = activity.getString(R.string.prompt_mobile) + " "
					+ activity.getString(R.string.invalid_str);
			mobileNumberET.setError(errorMsg);
			requestFocus = mobileNumberET;
		} else if (TextUtils.isEmpty(emailET.getText().toString().trim())) {

			errorMsg = activity.getString(R.string.prompt_email) + " "
					+ activity.getString(R.string.required_str);

			emailET.setError(errorMsg);
			requestFocus = emailET;
		} else if (!Utils.isEmailAddressValid(emailET.getText().toString()
				.trim())) {
			errorMsg = activity.getString(R.string.error_invalid_email);
			emailET.setError(errorMsg);
			requestFocus = emailET;
		} else {
			return true;
		}
		requestFocus.requestFocus();
		return false;

	}

	/**
	 * Fills the seva and user charge rows and their sum from chargesJson, rounding each amount to
	 * two decimals before adding. For example, service_Amount 100 and tAppCharges 25.5 give
	 * "100.00", "25.50" and a total of "125.50". A missing key yields NaN from optDouble, which
	 * formats as "NaN" and makes the total NaN. Any exception is logged and leaves the rows
	 * unchanged.
	 */
	@SuppressLint("SetTextI18n")
	private void showPaymentCharges() {
		try {
			String packetValue, userChargesValue, totalPrice;
			// Locale.US keeps a dot as the decimal separator, so Double.parseDouble can read the
			// formatted strings back when the total is computed.
			Locale locale = Locale.US;
			packetValue = String.format(locale, "%.2f", chargesJson.optDouble("service_Amount"));
			userChargesValue = String.format(locale, "%.2f", chargesJson.optDouble("tAppCharges"));
			totalPrice = String.format(locale, "%.2f",
					Double.parseDouble(userChargesValue) + Double.parseDouble(packetValue));

			packetChargeTV.setText(String.format("%s %s", activity.getResources()
					.getString(R.string.rupee_symbol), packetValue));
			userChargeTV.setText(String.format("%s %s", activity.getResources()
					.getString(R.string.rupee_symbol), userChargesValue));

			totalChargeTV.setText(String.format("%s %s", activity.getResources()
					.getString(R.string.rupee_symbol), totalPrice));

		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	private void setApplicationNumber(String applicationNo) {
		applicationNumberET.setText(applicationNo);
	}

	/**
	 * Builds the payment body from the current form values and chargesJson, then hands a
	 * PaymentValues to the activity's payment-mode screen. The amount to pay is the server's
	 * totalAmount string, not the sum computed by showPaymentCharges. If chargesJson is null, the
	 * optString calls throw; the exception is logged and nothing is launched.
	 */
	private void launchPayment() {
		// Validation before the confirmation dialog requires a temple above position 0, so the
		// selected item is present here.
		String sevaValue = sevaNameSpinner.getSelectedItem().toString();

		JSONObject innerObject = new JSONObject();
		try {
			innerObject.put("tid", System.currentTimeMillis() + "");
			innerObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			innerObject.put("email", apiDao.getString("email", ""));
			innerObject.put("channel", "ANDROID");
			innerObject.put("subservice", "BONALU_OFFERING_SEVA");
			innerObject.put("applicationno", applicationNumberET.getText().toString());
			innerObject.put("TempleName", sevaValue);
			innerObject.put("DevoteeName", devoteeNameInput.getText().toString());
			innerObject.put("BonamDate", sevaBookingDateInput.getText().toString());
			innerObject.put("Gothram", gothramNameInput.getText().toString());
			innerObject.put("Nakshathram", nakshatramInput.getText().toString());
			innerObject.put("Rassi", rasiInput.getText().toString());
			innerObject.put("HouseNo", doorNoET.getText().toString().trim());
			innerObject.put("Street", localityET.getText().toString().trim());
			innerObject.put("LandMark", landmarkET.getText().toString().trim());
			innerObject.put("Village", villageNameET.getText().toString().trim());
			innerObject.put("District", districtNameET.getText().toString().trim());
			innerObject.put("State", stateNameET.getText().toString().trim());
			innerObject.put("Country", "India");
			innerObject.put("Pincode", pincodeET.getText().toString().trim());
			innerObject.put("MobileNumber", mobileNumberET.getText().toString().trim());
			innerObject.put("EmailID", emailET.getText().toString().trim());
			innerObject.put("SevaAmount", chargesJson.optString("service_Amount"));
			innerObject.put("UserCharges", chargesJson.optString("tAppCharges"));
			innerObject.put("CourierCharges", chargesJson.optString("courierCharges"));
			innerObject.put("TotalAmount", chargesJson.optString("totalAmount"));

			String totalAmountRaw = chargesJson.optString("totalAmount");
			PaymentValues values = new PaymentValues();
			values.setAmountToBePaid(totalAmountRaw);
			values.setBodyJson(innerObject.toString());
			values.setServiceType("meseva");
			values.setServiceNameValue(serviceTitle);
			values.setActionId("252");
			values.setDescValue("BONALU_OFFERING_SEVA");
	    	activity.launchPaymentModeOptions(values);
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
	}

	/**
	 * When isDirty reports changes, returns whatever displayGoBackConfirmation returns; otherwise
	 * returns false.
	 */
	@Override
	public boolean back() {
		if (isDirty()) {
			return displayGoBackConfirmation();
		}
		return false;
	}

	/**
	 * Collects only the applicant section views. Parent's getCurrentText turns them into one
	 * string, which isDirty compares with "".
	 */
	public String getViewsDataForPrimary() {
		ArrayList<View> viewArrayList = new ArrayList<>();
		viewArrayList.add(applicantNameET);
		viewArrayList.add(genderRadioGroup);
		viewArrayList.add(mobileNumberET);
		viewArrayList.add(emailET);

		return getCurrentText(viewArrayList);
	}

	/**
	 * True when getCurrentText returns any non-empty string or the inherited isDirty flag is set.
	 * If reading the views throws, it logs the exception and reports false.
	 */
	public boolean isDirty() {
		try {
			String modifiedData = getViewsDataForPrimary();
			TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
			return !("".equalsIgnoreCase(modifiedData)) || isDirty;
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
		return false;
	}

	/**
	 * Tells the host which department and service are shown and records a screen view under
	 * serviceTitle. Both use the titles that onCreateView read from the arguments, and
	 * onCreateView runs before this callback.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
		AppAnalytic.getInstance(activity).analyticScreen(activity, serviceTitle);
	}

	/**
	 * The host must be both TAppFolio and OnFragmentInteractionListener; otherwise one of these
	 * casts throws ClassCastException.
	 */
	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);
		this.activity = (TAppFolio) context;
		fragmentListener = (OnFragmentInteractionListener) context;
	}

	/**
	 * Single dispatcher, chosen by view id, for all views wired with setOnClickListener(this). The
	 * soft keyboard is hidden first on every click. An exception in any branch is logged and the
	 * click has no further effect.
	 */
	@Override
	public void onClick(View v) {
		try {
			activity.hideOnlySoftKeyboard();
			int id = v.getId();

			if (id == R.id.iAcceptAllTermsAndConditionsTV) {
				MessageDialog.newInstance(
						activity.getString(R.string.terms_and_conditions),
						activity.getString(R.string.temple_service_terms_n_conditions1),
						activity.getString(R.string.temple_service_terms_n_conditions2))
						.show(activity.getSupportFragmentManager(), "msgDetailDialog");

			} else if (id == R.id.applicantDetailsContinueButton) {
				// Passing the applicant checks locks that section, hides its continue button and
				// reveals the address section.
				if (validateApplicantDetails()) {
					disableApplicantFields();
					applicantDetailsContinueButton.setVisibility(View.GONE);
					applicantAddressDetailsView.setVisibility(View.VISIBLE);
				}
			} else if (id == R.id.applicantAddressDetailsContinueButton) {
				// The charges request is posted only after the address section validates; its
				// reply is handled in onFinish case 100.
				if (validateAddressDetails()) {
					requestApplicationNumber();
				}
			} else if (id == R.id.continueSubmitTV) {
				activity.closeDialog(confirmDialog);
				launchPayment();
			} else if (id == R.id.districtNameET) {
				Object object = districtSpinner.getItemAtPosition(0);
				if (null == object) {
					return;
				}
				activity.launchSearch(object.toString(), districtsArray, spinnerCallback, districtSpinner);
			} else if (id == R.id.mandalNameET) {
				Object object = mandalSpinner.getItemAtPosition(0);
				if (object == null) return;
				activity.launchSearch(object.toString(), mandalsArray, spinnerCallback, mandalSpinner);
			} else if (id == R.id.villageNameET) {
				Object object = villageSpinner.getItemAtPosition(0);
				if (object == null) return;
				activity.launchSearch(object.toString(), villagesArray, spinnerCallback, villageSpinner);
			} else if (id == R.id.sevaBookingDateET) {
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
					String startDate = this.startDate;
					String endDate = this.endDate;
					Date minDate = dateFormat.parse(startDate);
					Date maxDate = dateFormat.parse(endDate);

					final Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = c.get(Calendar.MONTH);
					int day = c.get(Calendar.DAY_OF_MONTH);
					c.add(Calendar.DAY_OF_MONTH, 1);
					c.set(Calendar.HOUR_OF_DAY, 0);
					c.set(Calendar.MINUTE, 0);
					c.set(Calendar.SECOND, 0);

					DatePickerDialog dialog = new DatePickerDialog(activity, this,
							year, month, day);
					dialog.getDatePicker().setMinDate(minDate.getTime());
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DATE, 60);
					dialog.getDatePicker().setMaxDate(maxDate.getTime());
					dialog.show();
				} catch (Exception e) {
					TraceUtils.logException(e);
				}
			} else if (id == R.id.proceedToPayButton) {
				if (validateAddressDetails()) {
					if (isTermsAccepted()) {
						if (TextUtils.isEmpty(applicationNumberET.getText().toString().trim())) {
							activity.getApplicationNumberDetails(1, serviceName, true, this);
						} else {
							showConfirmationDialog();
						}
					}
				}
			}
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
	}

	/**
	 * Reapplies the saved locale on every call, then returns the cached rootView when one exists.
	 * As a result, the lookups and listeners below are set up only once per instance.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// The index from APIDao selects an entry of lang_locale; an index outside the array
		// throws.
		String localeInfo[] = activity.getResources().getStringArray(R.array.lang_locale);
		Utils.setLocale(activity, localeInfo[APIDao.getInstance(activity).getLocaleIndex()]);
		spinnerCallback = this;
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_mee_seva_bonalu_offering_service, container, false);
		apiDao = APIDao.getInstance(activity);

		View view = rootView.findViewById(R.id.applicantDetailsView);
		// applicationNumberET and applicationNumberInput are looked up by the same id, so both
		// refer to one view.
		applicationNumberET = view.findViewById(R.id.applicationNumberET);
		applicantNameET = view.findViewById(R.id.applicantNameET);
		genderRadioGroup = view.findViewById(R.id.radioGroupGender);
		scrollView = rootView.findViewById(R.id.scrollView);
		applicantDetailsTxtRL = view.findViewById(R.id.applicantDetailsTxtRL);
		applicantDetailsTitleTV = view.findViewById(R.id.applicantDetailsTitleTV);
		applicantDetailsArrow = view.findViewById(R.id.applicantDetailsViewArrow);
		applicantDetailsInnerLL = view.findViewById(R.id.applicantDetailsViewInnerLL);
		applicationNumberIL = view.findViewById(R.id.applicationNumberIL);
		applicationNumberInput = view.findViewById(R.id.applicationNumberET);
		noteText = view.findViewById(R.id.note_txt);
		note1Text = view.findViewById(R.id.note1_txt);
		note2Text = view.findViewById(R.id.note2_txt);
		note3Text = view.findViewById(R.id.note3_txt);

		sevaDetailsInnerLL = view.findViewById(R.id.sevaDetailsViewInnerLL);
		sevaNameSpinner = view.findViewById(R.id.sevaNameSpinner);
		// Backed by the fixed templeNames array, so the temple choices come from this class and
		// not from the server.
		ArrayAdapter<String> aa1 = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, templeNames);
		aa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sevaNameSpinner.setAdapter(aa1);
		devoteeNameIL = view.findViewById(R.id.devoteeNameIL);
		devoteeNameInput = view.findViewById(R.id.devoteeNameET);
		sevaBookingDateLayout = view.findViewById(R.id.sevaBookingDateLayout);
		sevaBookingDateTV = view.findViewById(R.id.sevaBookingDateTV);
		sevaBookingDateInput = view.findViewById(R.id.sevaBookingDateET);
		sevaBookingDateInput.setOnClickListener(this);
		gothramNameIL = view.findViewById(R.id.gothramNameIL);
		gothramNameInput = view.findViewById(R.id.gothramNameET);
		nakshatramIL = view.findViewById(R.id.nakshatramIL);
		nakshatramInput = view.findViewById(R.id.nakshatramET);
		rasiIL = view.findViewById(R.id.rasiIL);
		rasiInput = view.findViewById(R.id.rasiET);

		applicantDetailsContinueButton = view.findViewById(R.id.applicantDetailsContinueButton);
		applicantDetailsContinueButton.setOnClickListener(this);
		applicantAddressDetailsView = rootView.findViewById(R.id.applicantAddressDetailsView);
		doorNoET = applicantAddressDetailsView.findViewById(R.id.doorNoET);
		localityET = applicantAddressDetailsView.findViewById(R.id.localityET);
		landmarkET = applicantAddressDetailsView.findViewById(R.id.landmarkET);
		pincodeET = applicantAddressDetailsView.findViewById(R.id.pincodeET);

		districtSpinner = applicantAddressDetailsView.findViewById(R.id.districtSpinner);
		mandalSpinner = applicantAddressDetailsView.findViewById(R.id.mandalSpinner);
		villageSpinner = applicantAddressDetailsView.findViewById(R.id.villageSpinner);
		districtNameET = applicantAddressDetailsView
				.findViewById(R.id.districtNameET);
		mandalNameET = applicantAddressDetailsView
				.findViewById(R.id.mandalNameET);
		villageNameET = applicantAddressDetailsView
				.findViewById(R.id.villageNameET);
		stateNameET = applicantAddressDetailsView.findViewById(R.id.stateNameET);
		mobileNumberET = applicantAddressDetailsView
				.findViewById(R.id.mobileNumberET);
		// Prefilled with the stored user mobile number, the same value sent as mobileNo in the
		// requests.
		mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
		emailET = applicantAddressDetailsView.findViewById(R.id.emailET);
		applicantAddressContinueButton = applicantAddressDetailsView
				.findViewById(R.id.applicantAddressDetailsContinueButton);
		applicantAddressContinueButton.setOnClickListener(this);

		packetsView = rootView.findViewById(R.id.packetsView);
		noOfPacketsET = packetsView.findViewById(R.id.noOfPacketsET);
		packetDetailsContinueButton = packetsView.findViewById(R.id.packetDetailsContineButton);
		packetDetailsContinueButton.setOnClickListener(this);
		// Accepts whole numbers 1 to 5; any other number clears the field and shows a toast.
		// Typing 6 clears the field, while 3 stays. Clearing triggers afterTextChanged again,
		// which returns at the empty check, so the watcher does not loop.
		noOfPacketsET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(noOfPacketsET.getText().toString().trim())) {
					return;
				}
				int noOfPackets = Integer.parseInt(noOfPacketsET.getText().toString().trim());
				if (noOfPackets <= 0 || noOfPackets >= 6) {
					noOfPacketsET.setText("");
					activity.showToast(activity, activity.getString(R.string.max_5_packets));
				}
			}
		});

		paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
		packetChargeTV = paymentDetailsView
				.findViewById(R.id.packetChargeTV);
		courierChargeTV = paymentDetailsView
				.findViewById(R.id.courierChargeTV);
		userChargeTV = paymentDetailsView.findViewById(R.id.userChargeTV);
		totalChargeTV = paymentDetailsView.findViewById(R.id.totalChargeTV);

		// Prepares the pay button, total row and terms controls inside paymentDetailsView;
		// onFinish case 100 is where the section itself is set visible.
		Button proceedToPayButton = paymentDetailsView.findViewById(R.id.proceedToPayButton);
		((View) paymentDetailsView.findViewById(R.id.totalAmountToBePaidLayout))
				.setVisibility(View.VISIBLE);
		proceedToPayButton.setOnClickListener(this);
		proceedToPayButton.setVisibility(View.VISIBLE);
		LinearLayout termsAndConditionsLayout = paymentDetailsView
				.findViewById(R.id.termsAndConditionsLayout);
		termsCheckBox = paymentDetailsView
				.findViewById(R.id.iAcceptAllTermsAndConditionsCheckBox);
		TextView acceptTermsAndConditionsTV = paymentDetailsView
				.findViewById(R.id.iAcceptAllTermsAndConditionsTV);
		acceptTermsAndConditionsTV.setOnClickListener(this);
		termsAndConditionsLayout.setVisibility(View.VISIBLE);

		// Fills each spinner from its resource array. selectedPosition restores the same arrays
		// for the lower levels when a higher level returns to position 0.
		Utils.setSpinnerValues(activity, districtSpinner, getResources()
				.getStringArray(R.array.array_select_distrcit));
		Utils.setSpinnerValues(activity, mandalSpinner, getResources()
				.getStringArray(R.array.array_select_mandal));
		Utils.setSpinnerValues(activity, villageSpinner, getResources()
				.getStringArray(R.array.array_select_village));

		// Without arguments, serviceId stays 0, the titles stay null and serviceName keeps its
		// previous static value.
		if (getArguments() != null) {
			serviceId = getArguments().getInt("serviceID", 0);
			serviceName = getArguments().getString("serviceName");
			serviceTitle = getArguments().getString("serviceTitle");
			deptTitle = getArguments().getString("deptTitle");
		}
		activity.createPrequisitesAndDescriptionLayout(rootView, this,
				serviceId, serviceTitle, true);
		// Asks the activity for this service's application details, passing this fragment to
		// receive the reply.
		activity.getApplicationNumberDetails(245, serviceName, true, this);
		return rootView;
	}

	/**
	 * Builds the chosen date as d/M/yyyy without zero padding; month is 0-based, hence the + 1.
	 * For example, dayOfMonth 5 and month 2 give "5/3/" followed by the year, which the dd/MM/yyyy
	 * parser still accepts. Today is formatted and re-parsed with the same pattern, so both dates
	 * sit at midnight before printDifference compares them. The unpadded string is what goes into
	 * the field.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		String todaysDate = dayOfMonth + "/" + (month + 1) + "/" + year;
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		String currentDateandTime = sdf1.format(new Date());
		String todaysDate1 = currentDateandTime;
		CharSequence strDate = todaysDate;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		try {
			Date date1 = sdf.parse(todaysDate1);
			Date date2 = sdf.parse(strDate.toString());
			printDifference(date2, date1, strDate.toString());
		} catch (ParseException e) {
			TraceUtils.logException(e);
		}

	}

	/**
	 * Error code 501 is shown through showResDescMsg; every other code is shown as a toast.
	 */
	@Override
	public void onError(String message, int errorcode) {
		try {
			switch (errorcode) {

				case 501:
					activity.showResDescMsg(message, true);
					break;

				default:
					activity.showToast(activity, message);
					break;
			}
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
	}

	/**
	 * Routes each reply by pid. A reply counts as success only when resCode equals "000", ignoring
	 * case; otherwise resDesc is shown to the user. A null result is ignored, unknown pids fall
	 * through, and any parse or view exception is logged.
	 */
	@Override
	public void onFinish(Object result, int pid) {
		try {
			MessageDialog messageDialog;
			switch (pid) {
				// On success, stores the application number in the form and the booking window
				// used by the date picker. On failure, it also logs a service block through Utils
				// before showing resDesc.
				case 501: {
					if (result != null) {
						JSONObject resultObject = new JSONObject(result
								.toString());
						if ("000".equalsIgnoreCase(resultObject
								.optString("resCode"))) {
							setApplicationNumber(Utils.getString(resultObject, "applicationNo"));
							startDate = Utils.getString(resultObject, "startdate");
							endDate = Utils.getString(resultObject, "enddate");
						} else {
							Utils.logServiceBlockToFirebase(activity, serviceTitle);
							activity.showResDescMsg(resultObject, "resDesc", true);
						}
					}
					break;
				}
				// Server districts become spinner items after a placeholder at position 0, which
				// is why selectedPosition subtracts one.
				case 502: {
					if (result != null) {
						TraceUtils.logE(className, "District list: "
								+ result.toString());
						JSONObject json = new JSONObject(result.toString());
						String resCode = "000";
						if (resCode.equalsIgnoreCase(json
								.optString("resCode"))) {
							districtsArray = json
									.optJSONArray("districtdetails");
							List<String> districtNamesList = Utils
									.getStringListFromJson(districtsArray,
											"name");
							districtNamesList.add(0, activity
									.getString(R.string.district_star));
							Utils.setSpinnerValues(activity, districtSpinner,
									districtNamesList);
						} else {
							// Removes any existing message dialog before showing a new one under
							// the same tag.
							activity.removeMessageDialogFragByTag();
							messageDialog = MessageDialog
									.newInstance(activity
													.getString(R.string.message),
											"",
											activity.getResDescMsg(json,
													"resDesc"));
							messageDialog.show(activity
									.getSupportFragmentManager(), "msgDetailDialog");
							return;
						}
					}
					break;
				}
				// Handled like districts, with the mandal list and its own placeholder.
				case 503: {
					if (result != null) {
						TraceUtils.logE(className, "Mandal list: "
								+ result.toString());
						JSONObject json = new JSONObject(result.toString());
						String resCode = "000";
						if (resCode.equalsIgnoreCase(json
								.optString("resCode"))) {
							mandalsArray = json.optJSONArray("mandals");
							List<String> mandalNamesList = Utils
									.getStringListFromJson(mandalsArray, "name");
							mandalNamesList.add(0, activity
									.getString(R.string.select_mandal));
							Utils.setSpinnerValues(activity, mandalSpinner,
									mandalNamesList);
						} else {
							activity.removeMessageDialogFragByTag();
							messageDialog = MessageDialog
									.newInstance(activity
													.getString(R.string.message),
											"",
											activity.getResDescMsg(json,
													"resDesc"));
							messageDialog.show(activity
									.getSupportFragmentManager(), "msgDetailDialog");
							return;
						}
					}
					break;
				}
				// Handled like districts, with the village list and its own placeholder.
				case 505: {
					if (result == null) {
						return;
					}
					TraceUtils.logE(className, "Village list: "
							+ result.toString());
					JSONObject json = new JSONObject(result.toString());
					String resCode = "000";
					if (resCode.equalsIgnoreCase(json.optString("resCode"))) {
						villagesArray = json.optJSONArray("villages");
						List<String> villageNamesList = Utils
								.getStringListFromJson(villagesArray, "name");
						villageNamesList
								.add(0, activity.getString(R.string.select_village));

						Utils.setSpinnerValues(activity, villageSpinner,
								villageNamesList);
					} else {
						activity.removeMessageDialogFragByTag();
						messageDialog = MessageDialog
								.newInstance(activity
												.getString(R.string.message),
										"",
										activity.getResDescMsg(json,
												"resDesc"));
						messageDialog.show(activity
								.getSupportFragmentManager(), "msgDetailDialog");
						return;
					}
					break;
				}
				// On success, stores the whole reply as chargesJson, hides the address continue
				// button, locks the offering and address fields, and shows the payment section
				// with its charges filled in.
				case 100:
					if (result == null) {
						return;
					}
					TraceUtils.logE(className, "Bonalu charges: "
							+ result.toString());
					JSONObject json = new JSONObject(result.toString());
					if ("000".equalsIgnoreCase(json.optString("resCode"))) {
						chargesJson = json;
						applicantAddressContinueButton.setVisibility(View.GONE);
						disableSevaFields();
						paymentDetailsView.setVisibility(View.VISIBLE);
						showPaymentCharges();
					} else {
						activity.removeMessageDialogFragByTag();
						messageDialog = MessageDialog.newInstance(activity.getString(R.string.message),
								"", activity.getResDescMsg(json, "resDesc"));
						messageDialog.show(activity.getSupportFragmentManager(), "msgDetailDialog");
					}
					break;
			}
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
	}

	/**
	 * Re-sends the titles to the host each time the fragment becomes visible again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			fragmentListener.onFragmentInteraction(deptTitle, serviceTitle, false);
		}
	}

	/**
	 * Only logs. Loading of the district, mandal and village lists is driven by selectedPosition
	 * instead.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {
			TraceUtils.logE(className, "Spinner position: " + position + ", id: " + id + ", TAG: "
					+ parent.getTag());
		} catch (Exception exception) {
			TraceUtils.logException(exception);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Computes whole days by integer division of the millisecond gap; here startDate is the picked
	 * date and endDate is today. Picking the day before today gives 86,400,000 ms, which is 1 day,
	 * and shows a toast. Picking today gives 0 and a later day gives a negative count; both write
	 * strDate into the booking field.
	 */
	public void printDifference(Date startDate, Date endDate, String strDate) {

		long different = endDate.getTime() - startDate.getTime();

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		long elapsedDays = different / daysInMilli;
		TraceUtils.logE(className, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);
		if (elapsedDays > 0) {
			activity.showToast(activity, activity.getString(R.string.date_should_in_future));
		} else {
			sevaBookingDateInput.setText(strDate);
		}
	}

	/**
	 * Receives the position chosen in the search dialog and sets the spinner to it. Position p
	 * maps to array element p - 1 because of the placeholder, so district position 3 reads
	 * districtsArray element 2. A district fills its text field and loads mandals with pid 503. A
	 * mandal loads villages with pid 505, using the selected district and mandal ids. A village
	 * only fills its text field.
	 */
	@Override
	public void selectedPosition(Integer position, Spinner spinner) {
		TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
		if (spinner != null) {
			spinner.setSelection(position);
			try {
				if (spinner.getId() == R.id.districtSpinner) {
					if (position > 0) {
						districtNameET.setText(Utils.getString(districtsArray.getJSONObject(position - 1), "name"));
						activity.getMandalDetailsNew(Utils.getString(districtsArray.getJSONObject(position - 1), "id"),
										503, this);
					} else {
						// Returning the district to position 0 resets both lower spinners. The
						// mandal branch below likewise resets only the village spinner.
						Utils.setSpinnerValues(activity, mandalSpinner,
								getResources().getStringArray(R.array.array_select_mandal));
						Utils.setSpinnerValues(activity, villageSpinner,
								getResources().getStringArray(R.array.array_select_village));
					}
				} else if (spinner.getId() == R.id.mandalSpinner) {
					if (position > 0) {
						mandalNameET.setText(Utils.getString(mandalsArray.getJSONObject(position - 1), "name"));
						String districtCode = Utils.getString(districtsArray.getJSONObject(districtSpinner
								.getSelectedItemPosition() - 1), "id");
						String mandalCode = Utils.getString(
								mandalsArray.getJSONObject(mandalSpinner.getSelectedItemPosition() - 1),
								"id");

						activity.getVillageDetailsNew(districtCode, mandalCode,
								505, this);
					} else {
						Utils.setSpinnerValues(activity, villageSpinner,
								getResources().getStringArray(R.array.array_select_village));
					}
				} else if (spinner.getId() == R.id.villageSpinner) {
					if (position > 0) {
						villageNameET.setText(Utils.getString(villagesArray.getJSONObject(position - 1), "name"));
					}
				}
			} catch (Exception exception) {
				TraceUtils.logException(exception);
			}
		}
	}

	/**
	 * Creates a new dialog on each call and keeps it in confirmDialog, so onClick can close it
	 * when continueSubmitTV is tapped. setParent links the dialog back to this fragment.
	 */
	public void showConfirmationDialog() {
		confirmDialog = new ConfirmDetailsDialog();
		confirmDialog.setParent(this);
		confirmDialog.show(activity.getSupportFragmentManager(), "confirmDialog");
	}

}
