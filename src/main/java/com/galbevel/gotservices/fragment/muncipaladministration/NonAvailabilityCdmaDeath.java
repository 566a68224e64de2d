/*
 * Runs a multi-step application form for a death-record non-availability service: deceased
 * details, informant details, courier choice, document upload and a payment summary, with each
 * section revealed once the one before it validates or its server reply succeeds. Requests go out
 * with a numeric request code, and onFinish routes each reply by that code to fill a spinner list,
 * reveal the next section or show charges. Spinner choices in selectedPosition chain further
 * lookups. Charges from the 514 reply are kept in paymentResponse and the two charge maps, which
 * submitApplication reads to build the payment request.
 */
package com.galbevel.gotservices.fragment.muncipaladministration;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.CustomSpinnerCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.ConfirmDetailsDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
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
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own date-picker, spinner and click listener, and it passes itself to the
 * HTTP tasks and app helpers. Picked dates, spinner choices, clicks and HTTP replies therefore all
 * come back into onDateSet, selectedPosition, onClick and onFinish/onError, and these share the
 * fields declared below.
 */
public class NonAvailabilityCdmaDeath extends Parent implements DatePickerDialog.OnDateSetListener,
		CustomSpinnerCallback {
	/**
	 * The same value is sent as the subservice in the charge request, as the service in the
	 * submission body, as the payment description, and to the application-number lookup in
	 * onCreateView.
	 */
	public static final String SERVICE_NAME = "CDMA_DEATH_NA";
	private final String logTag = NonAvailabilityCdmaDeath.class.getName();

	private TAppFolio app;
	private APIDao apiDao;
	private Parent.OnFragmentInteractionListener listener;
	/**
	 * Holds the getViewsDataForPrimary snapshot taken at the end of the first onCreateView;
	 * isDirty compares the current text against it.
	 */
	private String initialData = "";
	/**
	 * Only the PINCODE_VALIDATOR reply in onFinish sets this. Until the server accepts a courier
	 * pincode it stays false, and validateCourierDetails rejects the courier section.
	 */
	private boolean pincodeValid = false;
	private CustomSpinnerCallback spinnerCallback;
	/**
	 * Reset to 0.0 each time a charge request is sent and set from the reply's totalAmount in
	 * showPaymentDetails. submitApplication formats it with %s, so 150.0 is sent as "150.0".
	 */
	private Double totalAmount = 0.0;
	/**
	 * Stays empty until a successful 501 reply stores applicationNo; it is sent both in the
	 * submission body and in PaymentValues.
	 */
	private String applicationNumber = "";
	/**
	 * Starts as the courier code "02" and changes only when the courier radio selection changes.
	 * submitApplication sends this stored value as Delivery_Type.
	 */
	private String deliveryTypeDefault = "02";

	private View rootView, deceasedDetailsView, informantDetailsView, courierDetailsView, uploadProofsView, paymentDetailsView;
	private ScrollView scrollView;
	private TextInputLayout hospitalNameLayout, hospitalAddress1Layout, hospitalAddress2Layout, hospitalAddress3Layout;
	private Spinner districtSpinner, locationsSpinner, regUnitIdsSpinner, placeOfDeathSpinner, relationshipWithParentSpinner,
			relationShipSpinner, courierDistrictSpinner, courierMandalSpinner, courierVillageSpinner;
	private Button deceasedDetailsButton, informantContinueButton, courierProceedButton, uploadDocContinueButton;
	private TextView courierNoteView;
	private ImageView deceasedArrow, informantArrow, courierArrow;
	private RelativeLayout deceasedDetailsTxtLayout, informantDetailsTxtLayout, courierAddressTxtLayout, uploadProofsTxtLayout;
	private LinearLayout deceasedInnerLayout, informantInnerLayout, courierInnerLayout, availCourierLayout, paymentDetailsLayout;
	private EditText deceasedNameET, deceasedSurNameET, deceasedFatherNameET, deceasedFatherSurNameET, deceasedMotherNameET,
			deceasedMotherSurNameET, relationshipWithParentET, dodDayET, dodMonthET, dodYearET, hospitalNameET, hospitalAddress1ET,
			hospitalAddress2ET, hospitalAddress3ET, districtsTypeChangeET, deceasedLocationET, regUnitIdET, placeOfDeathET;
	private EditText informantNameET, relationShipNameET, informantAddress1ET, informantAddress2ET, informantAddress3ET,
			mobileNumberET, emailET, rationCardNumberET, aadhaarNumberET, informantPincodeET, relationTypeChangeET,
			noOfCopiesET, certificatePurposeET;
	private EditText doorNumberET, localityET, courierPincodeET, courierDistrictET, courierMandalET, courierVillageET;
	private RadioGroup courierRadioGroup;
	/**
	 * Last 514 reply, kept whether or not it succeeded. showPaymentDetails and submitApplication
	 * read charge fields from it, so the submission reflects the most recent charge request.
	 */
	private JSONObject paymentResponse;
	/**
	 * Each array is filled by its onFinish case. Code that reads an item from a spinner subtracts
	 * 1 from the spinner position to get the array index, so spinner position 3 reads array
	 * element 2 and position 0 has no array entry.
	 */
	private JSONArray districtsList, locationsList, regUnitIdsList, deathRelationsList, placeOfBirthList,
			informantRelationsList, mandalsList, villagesList;
	private ConfirmDetailsDialog confirmDialog;
	/**
	 * Both maps are LinkedHashMaps, so showPaymentDetails adds charge rows in the order the keys
	 * are put. Both are cleared whenever a charge request is sent, and proceedToPay uses their
	 * emptiness to decide between refetching charges and confirming.
	 */
	private final LinkedHashMap<String, String> chargeLabels = new LinkedHashMap<>();
	private final LinkedHashMap<String, String> chargeValues = new LinkedHashMap<>();
	private String serviceId = "", serviceTitle, deptTitle;

	/**
	 * Asks the server for registration units with header action 89 and request code 101. The body
	 * carries the district's cdmaId and the location's value, each read at spinner position minus
	 * 1. The 101 case in onFinish fills the registration-unit spinner from the reply. A
	 * JSONException is only logged, and the request is still sent with whatever fields were put
	 * before it.
	 */
	private void fetchRegUnitIds() {
		String url = Utils.getPropertyValue(app, "domain");
		HTTPPostTask task = new HTTPPostTask(app, this);
		task.setSignatureEnable(true);
		Item headerItem = APIConstants.getReqHeaders(app);
		headerItem.setAttribute("Service", "meseva");
		headerItem.setAttribute("Action", "89");
		headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		task.setHeaders(headerItem);
		TraceUtils.logE(logTag, "Request Headers: " + headerItem);
		task.setContentType("application/json");

		JSONObject jsonObject = new JSONObject();
		try {
			// The transaction id is the current time in milliseconds written as a decimal string.
			jsonObject.put("tid", "" + System.currentTimeMillis());
			jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			jsonObject.put("channel", "ANDROID");
			jsonObject.put("districtid", Utils.getString((JSONObject) districtsList.get(districtSpinner.getSelectedItemPosition() - 1), "cdmaId"));
			jsonObject.put("locationtype", Utils.getString((JSONObject) locationsList.get(locationsSpinner.getSelectedItemPosition() - 1), "value"));
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}

		task.userRequest(app.getString(R.string.please_wait), 101, url, jsonObject.toString());
	}

	/**
	 * Returns "02" when the courier radio button is checked and "01" otherwise, which includes
	 * when no button is checked.
	 */
	private String getDeliveryType() {
		if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
			return "02";
		} else {
			return "01";
		}
	}

	/**
	 * Returns "" unless all three parts are non-blank after trimming. With day "05", month "03"
	 * and a four-digit year it returns "05/03/" followed by that year. The parts are joined as
	 * typed, with no padding or range check here.
	 */
	private String getDateOfDeath() {
		String dob = "";
		if (!TextUtils.isEmpty(dodDayET.getText().toString().trim()) && !TextUtils.isEmpty(dodMonthET.getText().toString().trim()) && !TextUtils.isEmpty(dodYearET.getText().toString().trim()))
			dob = dodDayET.getText().toString().trim() + "/" + dodMonthET.getText().toString().trim() + "/" + dodYearET.getText().toString().trim();
		return dob;
	}

	/**
	 * Requests the charges for the chosen delivery type and copy count, with header action 230 and
	 * request code 514. Informant continue, courier radio changes, copy-count edits while the
	 * courier section is visible, and proceedToPay with empty charge maps all lead here.
	 */
	private void fetchPaymentDetails(String _deliveryType, String _noOfCopies) {
		String url = Utils.getPropertyValue(app, "domain");
		// An empty count or a count of 0 skips the request and leaves the shown charges untouched.
		// A count of "2" clears the rows and maps and sends the request.
		if (!TextUtils.isEmpty(_noOfCopies) && Integer.parseInt(_noOfCopies) > 0) {
			// Clearing before the reply arrives means a failed reply leaves the maps empty, so the
			// next proceedToPay click fetches charges again instead of confirming.
			paymentDetailsLayout.removeAllViews();
			chargeLabels.clear();
			chargeValues.clear();
			totalAmount = 0.0;
			HTTPPostTask task = new HTTPPostTask(app, this);
			task.setSignatureEnable(true);
			Item headerItem = APIConstants.getReqHeaders(app);
			headerItem.setAttribute("Service", "meseva");
			headerItem.setAttribute("Action", "230");
			headerItem.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
			task.setHeaders(headerItem);
			TraceUtils.logE(logTag, "Request Headers: " + headerItem);
			task.setContentType("application/json");

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("tid", "" + System.currentTimeMillis());
				jsonObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
				jsonObject.put("channel", "ANDROID");
				jsonObject.put("subservice", SERVICE_NAME);
				// rlbtype is the value of the selected location entry, so a location must be
				// chosen before charges can be fetched.
				jsonObject.put("rlbtype", Utils.getString((JSONObject) locationsList.get(locationsSpinner.getSelectedItemPosition() - 1), "value"));
				jsonObject.put("servicetype", "04");
				jsonObject.put("deliverytype", _deliveryType);
				jsonObject.put("noofcopies", _noOfCopies);
			} catch (JSONException e) {
				TraceUtils.logException(e);
			}

			task.userRequest(app.getString(R.string.please_wait), 514, url, jsonObject.toString());
		}
	}

	/**
	 * Runs its checks only when courier delivery is chosen; otherwise it returns true at once. The
	 * checks run in order: the generic field check over the courier address layout, a digit in the
	 * door number, the PIN format, and finally the server-side pincode result. The first failure
	 * expands the courier section, points at the field and returns false.
	 */
	private boolean validateCourierDetails() {
		if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
			if (!app.validateEditText(availCourierLayout, scrollView, courierInnerLayout, courierArrow)) {
				return false;
			}
			if (!Utils.isHavingAtleaseOneDigit(doorNumberET.getText().toString().trim())) {
				app.collapseExpandDetails(scrollView, courierInnerLayout, courierArrow, true, doorNumberET, app.getString(R.string.shld_have_atlst_1_number, doorNumberET.getHint()), false);
				return false;
			} else if (!Utils.isPINValid(courierPincodeET.getText().toString().trim())) {
				app.collapseExpandDetails(scrollView, courierInnerLayout, courierArrow, true, courierPincodeET, app.getString(R.string.p_e_valid_pin_code), false);
				return false;
			} else if (!pincodeValid) {
				app.collapseExpandDetails(scrollView, courierInnerLayout, courierArrow, true, courierPincodeET, app.getString(R.string.courier_not_available), false);
				return false;
			}
		}
		return true;
	}

	/**
	 * Passes the inner layout both as the container to scan and as the section to expand on
	 * failure, so the generic field check covers every field inside the deceased section.
	 */
	private boolean validateDeceasedDetails() {
		return app.validateEditText(deceasedInnerLayout, scrollView, deceasedInnerLayout, deceasedArrow);
	}

	private boolean validateInformantDetails() {
		if (!app.validateEditText(informantInnerLayout, scrollView, informantInnerLayout, informantArrow)) {
			return false;
		} else if (!Utils.isHavingAtleaseOneDigit(informantAddress1ET.getText().toString().trim())) {
			app.collapseExpandDetails(scrollView, informantInnerLayout, informantArrow, true, informantAddress1ET, app.getString(R.string.shld_have_atlst_1_number, informantAddress1ET.getHint()), false);
			return false;
		} else if (!Utils.isPINValid(informantPincodeET.getText().toString().trim())) {
			app.collapseExpandDetails(scrollView, informantInnerLayout, informantArrow, true, informantPincodeET, app.getString(R.string.p_e_valid_pin_code), false);
			return false;
		} else if (Integer.parseInt(noOfCopiesET.getText().toString().trim()) <= 0) {
			app.collapseExpandDetails(scrollView, informantInnerLayout, informantArrow, true, informantPincodeET, app.getString(R.string.p_e_valid_no_of_copies), false);
			return false;
		} else {
			String aadharNum = aadhaarNumberET.getText().toString().trim();

			// Aadhaar is optional, so empty text passes. A non-empty value is rejected if it has
			// fewer than 12 characters, parses to zero, or fails the Verhoeff check digit. For
			// example, "000000000000" fails the greater-than-zero test.
			if (!TextUtils.isEmpty(aadharNum) && (aadharNum.length() < 12 || !(Long.parseLong(aadharNum) > 0) || !Verhoeff.validateVerhoeff(aadharNum))) {
				app.collapseExpandDetails(scrollView, informantInnerLayout, informantArrow, true, aadhaarNumberET, app.getString(R.string.p_e_valid_aadhaar_num), false);
				return false;
			}
		}
		return true;
	}

	/**
	 * Registered as the radio group's change listener. It shows or hides the courier address
	 * fields, stores the new delivery type and refetches charges for the current copy count.
	 */
	private void onCourierOptionChanged(RadioGroup buttonView, int isChecked) {
		if (isChecked == R.id.iWishToReceiveCertificateByCourierCheckBox) {
			// The courier hint first shows a charge of "0". showPaymentDetails replaces it with
			// the real courier_Charges once the 514 reply arrives.
			courierNoteView.setText(app.getString(R.string.courier_yes_hint, "0"));
			availCourierLayout.setVisibility(View.VISIBLE);
		} else {
			courierNoteView.setText(app.getString(R.string.courier_no_hint));
			availCourierLayout.setVisibility(View.GONE);
		}
		deliveryTypeDefault = getDeliveryType();
		fetchPaymentDetails(deliveryTypeDefault, noOfCopiesET.getText().toString().trim());
	}

	/**
	 * Turns the latest paymentResponse into one label/value row per positive charge inside
	 * paymentDetailsLayout. It relies on fetchPaymentDetails having already removed the old rows
	 * and cleared the maps. The map values are then reused by proceedToPay to decide whether
	 * charges are loaded.
	 */
	private void showPaymentDetails() {
		if (courierRadioGroup.getCheckedRadioButtonId() == R.id.iWishToReceiveCertificateByCourierCheckBox) {
			courierNoteView.setText(app.getString(R.string.courier_yes_hint, paymentResponse.optString("courier_Charges")));
		}
		totalAmount = paymentResponse.optDouble("totalAmount");
		chargeLabels.put("statuary_Charges", app.getString(R.string.prompt_statutary_charge));
		chargeLabels.put("service_Amount", app.getString(R.string.prompt_service_charge));
		chargeLabels.put("user_Charges", app.getString(R.string.user_charges));
		chargeLabels.put("challanAmount", app.getString(R.string.challan_amount));
		chargeLabels.put("courier_Charges", app.getString(R.string.courier_charges));
		chargeLabels.put("totalAmount", app.getString(R.string.prompt_total_charge));

		// optDouble gives NaN for a missing key, and %s formats that as "NaN".
		// Float.parseFloat("NaN") is NaN, and NaN > 0 is false, so a missing charge gets no row.
		chargeValues.put("statuary_Charges", String.format("%s", paymentResponse.optDouble("statuary_Charges")));
		chargeValues.put("service_Amount", String.format("%s", paymentResponse.optDouble("service_Amount")));
		chargeValues.put("user_Charges", String.format("%s", paymentResponse.optDouble("user_Charges")));
		chargeValues.put("challanAmount", String.format("%s", paymentResponse.optDouble("challanAmount")));
		chargeValues.put("courier_Charges", String.format("%s", paymentResponse.optDouble("courier_Charges")));
		chargeValues.put("totalAmount", String.format("%s", paymentResponse.optDouble("totalAmount")));

		LayoutInflater inflater = LayoutInflater.from(app);
		String key;
		Set<Map.Entry<String, String>> entrySet = chargeLabels.entrySet();
		for (Map.Entry<String, String> stringStringEntry : entrySet) {
			key = stringStringEntry.getKey();
			// A fresh row is inflated for each charge key but added to the layout only if its
			// value passes the check below.
			View child = inflater.inflate(R.layout.item_key_value, null, false);
			TextView labelView = (TextView) child.findViewById(R.id.label);
			TextView labelValueView = (TextView) child.findViewById(R.id.labelvalue);
			String value = chargeValues.get(key);
			// Zero and negative charges are skipped. For example, user_Charges 0.0 gets no row,
			// while courier_Charges 40.0 shows the rupee_symbol string, a space, and "40.0".
			if (value != null && !TextUtils.isEmpty(value) && !value.equals("null") && Float.parseFloat(value) > 0) {
				if (key.equalsIgnoreCase("totalAmount")) {
					// The total row is drawn bold in the primary colour through an HTML font tag.
					// The other rows use plain text.
					labelView.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(app, R.color.colorPrimary) + "><b>" + chargeLabels.get(key), HtmlCompat.FROM_HTML_MODE_LEGACY));
					labelValueView.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(app, R.color.colorPrimary) + "><b>" +
							String.format(Locale.US, "%s %s", app.getString(R.string.rupee_symbol), value), HtmlCompat.FROM_HTML_MODE_LEGACY));
				} else {
					labelView.setText(chargeLabels.get(key));
					labelValueView.setText(String.format(Locale.US, "%s %s", app.getString(R.string.rupee_symbol), value));
				}
				paymentDetailsLayout.addView(child);
			}
		}
	}

	/**
	 * Builds the submission body from every section, adds the last fetched charges and the
	 * uploaded file ids, and hands it to the payment-mode screen through PaymentValues. The
	 * continueSubmitTV click after the confirmation dialog is the only caller.
	 */
	private void submitApplication() {
		JSONObject object = new JSONObject();
		// The same timestamp is used as the body's tid and as the PaymentValues tempt id, which
		// ties the payment to this body.
		String temptId = "" + System.currentTimeMillis();
		try {
			object.put("tid", temptId);
			object.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			object.put("channel", "ANDROID");
			object.put("email", apiDao.getString("email", ""));
			object.put("service", SERVICE_NAME);
			object.put("applicationno", applicationNumber);
			// Every spinner must have a real selection here. Position 0 gives index -1, which
			// makes the JSON lookup throw, and the catch below then logs the error and skips the
			// payment launch.
			object.put("District", Utils.getString((JSONObject) districtsList.get(districtSpinner.getSelectedItemPosition() - 1), "cdmaId"));
			object.put("rlbtype", Utils.getString((JSONObject) locationsList.get(locationsSpinner.getSelectedItemPosition() - 1), "value"));
			object.put("RUID", Utils.getString((JSONObject) regUnitIdsList.get(regUnitIdsSpinner.getSelectedItemPosition() - 1), "id"));
			object.put("DeceasedRelation", Utils.getString((JSONObject) deathRelationsList.get(relationshipWithParentSpinner.getSelectedItemPosition() - 1), "value"));
			object.put("Deceasedname", deceasedNameET.getText().toString().trim());
			object.put("DeceasedSurname", deceasedSurNameET.getText().toString().trim());
			object.put("FatherName", deceasedFatherNameET.getText().toString().trim());
			object.put("FatherSurName", deceasedFatherSurNameET.getText().toString().trim());
			object.put("MotherName", deceasedMotherNameET.getText().toString().trim());
			object.put("MotherSurName", deceasedMotherSurNameET.getText().toString().trim());
			// Sent as built by getDateOfDeath, so it is "" if any date part is blank.
			object.put("dateofdeath", getDateOfDeath());
			object.put("PlaceOfDeath", Utils.getString((JSONObject) placeOfBirthList.get(placeOfDeathSpinner.getSelectedItemPosition() - 1), "value"));
			object.put("HospitalName", hospitalNameET.getText().toString().trim());
			object.put("EventAddress1", hospitalAddress1ET.getText().toString().trim());
			object.put("EventAddress2", hospitalAddress2ET.getText().toString().trim());
			object.put("EventAddress3", hospitalAddress3ET.getText().toString().trim());
			object.put("informantName", informantNameET.getText().toString().trim());
			// Surname and remarks have no input fields and are always sent empty.
			object.put("informantsurname", "");
			object.put("informantrelation", Utils.getString((JSONObject) informantRelationsList.get(relationShipSpinner.getSelectedItemPosition() - 1), "id"));
			object.put("informantrelationname", relationShipNameET.getText().toString().trim());
			object.put("informantaddress1", informantAddress1ET.getText().toString().trim());
			object.put("informantaddress2", informantAddress2ET.getText().toString().trim());
			object.put("informantaddress3", informantAddress3ET.getText().toString().trim());
			object.put("informantphone", mobileNumberET.getText().toString().trim());
			object.put("informantEmail", emailET.getText().toString().trim());
			object.put("informantRemarks", "");
			object.put("pincode", informantPincodeET.getText().toString().trim());
			// Takes the stored delivery type from the last radio change, while the postal branch
			// below reads the radio group directly through getDeliveryType.
			object.put("Delivery_Type", deliveryTypeDefault);
			object.put("adhaarcardno", aadhaarNumberET.getText().toString().trim());
			object.put("Rationcardno", rationCardNumberET.getText().toString().trim());
			object.put("Purpose", certificatePurposeET.getText().toString().trim());
			object.put("NoOfCopies", noOfCopiesET.getText().toString().trim());
			// For counter delivery ("01") every postal field is sent as an empty string, so the
			// keys are present for both delivery types.
			if (getDeliveryType().equalsIgnoreCase("01")) {
				object.put("Postal_Door_No", "");
				object.put("Postal_Locality", "");
				object.put("Postal_State", "");
				object.put("Postal_District", "");
				object.put("Postal_Mandal", "");
				object.put("Postal_Village", "");
				object.put("Postal_PinCode", "");
			} else {
				// The courier district, mandal and village are read at spinner position minus 1
				// and sent by their "id" values, unlike the deceased district, which sends cdmaId.
				JSONObject districtObject = districtsList.getJSONObject(courierDistrictSpinner.getSelectedItemPosition() - 1);
				JSONObject mandalObject = mandalsList.getJSONObject(courierMandalSpinner.getSelectedItemPosition() - 1);
				JSONObject villageObject = villagesList.getJSONObject(courierVillageSpinner.getSelectedItemPosition() - 1);
				object.put("Postal_Door_No", doorNumberET.getText().toString().trim());
				object.put("Postal_Locality", localityET.getText().toString().trim());
				object.put("Postal_State", "");
				object.put("Postal_District", Utils.getString(districtObject, "id"));
				object.put("Postal_Mandal", Utils.getString(mandalObject, "id"));
				object.put("Postal_Village", Utils.getString(villageObject, "id"));
				object.put("Postal_PinCode", courierPincodeET.getText().toString().trim());
			}
			// Charges are copied as strings from the last 514 reply under the key names the
			// submission expects. For example, statuary_Charges is sent as printcharge.
			JSONObject chargeObject = new JSONObject();
			chargeObject.put("ChallanCharge", paymentResponse.optString("challanAmount"));
			chargeObject.put("ServiceCharge", paymentResponse.optString("service_Amount"));
			chargeObject.put("UserCharge", paymentResponse.optString("user_Charges"));
			chargeObject.put("printcharge", paymentResponse.optString("statuary_Charges"));
			chargeObject.put("PostalCharge", paymentResponse.optString("courier_Charges"));
			chargeObject.put("TotalAmount", paymentResponse.optString("totalAmount"));
			object.put("Charge", chargeObject);

			// Each upload entry adds its file id to the body under its own key. With only the
			// "supportingdoc" entry seeded in onCreateView, this puts supportingdoc together with
			// its file id, and entries whose value is null are skipped.
			String key;
			Set<Map.Entry<String, UploadFile>> entrySet = GOTServicesApplication.uploadKeyLabels.entrySet();
			for (Map.Entry<String, UploadFile> stringStringEntry : entrySet) {
				key = stringStringEntry.getKey();
				UploadFile uploadFile = GOTServicesApplication.uploadKeyLabels.get(key);
				if (uploadFile != null) {
					object.put(key, uploadFile.getFileId());
				}
			}
			object.put("status", "");
			object.put("ServiceType", "04");
			object.put("CreatedBy", "");

			// The amount to pay comes from the totalAmount field, not from the Charge object,
			// though both come from the same reply.
			String _totalAmount = String.format("%s", totalAmount);

			PaymentValues paymentValues = new PaymentValues();
			paymentValues.setAmountToBePaid(_totalAmount);
			paymentValues.setBodyJson(object.toString());
			paymentValues.setServiceType("MESEVA");
			paymentValues.setServiceNameValue(serviceTitle);
			paymentValues.setDescValue(SERVICE_NAME);
			paymentValues.setActionId("242");
			paymentValues.setTemptId(temptId);
			paymentValues.setApplicationNumber(applicationNumber);
			app.launchPaymentModeOptions(paymentValues);
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * Fills the three date-of-death fields from a picked date only when it is at least one whole
	 * day before today. Otherwise it shows a toast and leaves the fields unchanged.
	 */
	private void printDifference(Date startDate, Date endDate, String inDate) {
		long different = endDate.getTime() - startDate.getTime();
		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		// Integer division drops partial days. Both dates are parsed at midnight, so the day
		// before today gives 86,400,000 ms, which is 1 day, and today gives 0.
		long elapsedDays = different / daysInMilli;

		TraceUtils.logE(logTag, "Elapsed days: " + elapsedDays + ", Start: " + startDate + ", End: " + endDate);

		// Today or a later date gives zero or fewer elapsed days and only shows the toast.
		if (elapsedDays <= 0) {
			app.showToast(app, app.getString(R.string.yasdmttw));
		} else {
			// Single-digit parts get a leading zero so the fields match their two-character
			// length. For example, "5/3/" followed by a year fills "05" and "03". The year is
			// copied as is, and the cursor moves to its end.
			dodDayET.setText(inDate.split("/")[0].length() == 1 ? "0" + inDate.split("/")[0] : inDate.split("/")[0]);
			dodMonthET.setText(inDate.split("/")[1].length() == 1 ? "0" + inDate.split("/")[1] : inDate.split("/")[1]);
			dodYearET.setText(inDate.split("/")[2]);
			dodYearET.setSelection(dodYearET.getText().toString().trim().length());
		}
	}

	/**
	 * Returns the result of the go-back confirmation when the form has changes; otherwise it
	 * returns false and lets the host handle back.
	 */
	@Override
	public boolean back() {
		if (isDirty()) {
			return displayGoBackConfirmation();
		}
		return false;
	}

	/**
	 * Joins the current text of four fields, the deceased, father and mother names and the
	 * relationship-with-parent text, through the inherited getCurrentText. isDirty relies on this
	 * same list for both the snapshot and the comparison.
	 */
	public String getViewsDataForPrimary() {
		ArrayList<View> deceasedViewsList = new ArrayList<>();
		deceasedViewsList.add(deceasedNameET);
		deceasedViewsList.add(deceasedFatherNameET);
		deceasedViewsList.add(deceasedMotherNameET);
		deceasedViewsList.add(relationshipWithParentET);

		// returning all the view's data
		return getCurrentText(deceasedViewsList);

	}

	/**
	 * Reports a change when the four tracked fields differ from the snapshot, or when the
	 * inherited isDirty flag is set. equalsIgnoreCase means a change in letter case alone does not
	 * count. If reading the fields throws, the exception is logged and false is returned.
	 */
	public boolean isDirty() {
		// get current data of views again
		String modifiedData;
		try {
			modifiedData = getViewsDataForPrimary();
			TraceUtils.logE("BACK ALERT", "BACK ALERT modifiedData: " + modifiedData);
			// checking for any change in old data and new data to show dialog
			return !initialData.equalsIgnoreCase(modifiedData) || isDirty;
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
		return false;
	}

	/**
	 * The host context is cast to both TAppFolio and OnFragmentInteractionListener, so attaching
	 * to an activity that is not both throws ClassCastException.
	 */
	@Override
	public void onAttach(@NotNull Context context) {
		super.onAttach(context);

		app = (TAppFolio) context;
		listener = (Parent.OnFragmentInteractionListener) context;
	}

	/**
	 * Handles every click registered with this fragment, including the confirmation dialog's
	 * buttons. An exception from any case, such as a parse error in validation, is logged and the
	 * click does nothing further.
	 */
	@Override
	public void onClick(final View view) {
		try {
			// The keyboard is hidden first so the date pickers and dialogs are not covered.
			app.hideOnlySoftKeyboard();
			switch (view.getId()) {
				// Opens the picker on today's date but limits it to dates up to yesterday, by
				// setting the maximum to now minus one day in milliseconds. printDifference checks
				// the result again.
				case R.id.ivDod: {
					DatePickerDialog datePickerDialog;
					Calendar startDateCal = Calendar.getInstance();
					int startYear = startDateCal.get(Calendar.YEAR);
					int startMonth = startDateCal.get(Calendar.MONTH);
					int startDay = startDateCal.get(Calendar.DAY_OF_MONTH);
					datePickerDialog = new DatePickerDialog(app, this, startYear, startMonth, startDay);
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DATE, -1);
					datePickerDialog.getDatePicker().setMaxDate(cal.getTime().getTime());
					cal.set(Calendar.YEAR, 1900);
					datePickerDialog.show();
				}
				break;
				// This picker has no maximum date, so only the whole-day check in printDifference
				// rejects today or later dates.
				case R.id.bdCorrectionChangedDateET: {
					DatePickerDialog datePickerDialog;
					Calendar startDateCal = Calendar.getInstance();
					int startYear = startDateCal.get(Calendar.YEAR);
					int startMonth = startDateCal.get(Calendar.MONTH);
					int startDay = startDateCal.get(Calendar.DAY_OF_MONTH);
					datePickerDialog = new DatePickerDialog(app, this, startYear, startMonth, startDay);
					datePickerDialog.show();
				}
				break;
				// A valid deceased section triggers the relationship lookup. Only the 526 reply
				// case collapses this section and reveals the informant section.
				case R.id.deceasedDetailsButton: {
					if (validateDeceasedDetails()) {
						app.getRelationShips(this);
					}
					break;
				}

				// The section does not advance here. The successful 514 reply reveals the courier
				// section on its first success.
				case R.id.informantDetailsContinueButton: {
					if (validateInformantDetails()) {
						fetchPaymentDetails(getDeliveryType(), noOfCopiesET.getText().toString().trim());
					}
					break;
				}
				// A valid courier section hides its proceed button, collapses itself by clicking
				// its own header, and reveals the upload section.
				case R.id.courierDetailsProceedButton: {
					if (!validateCourierDetails()) {
						return;
					}
					courierProceedButton.setVisibility(View.GONE);
					courierAddressTxtLayout.callOnClick();
					uploadProofsView.setVisibility(View.VISIBLE);
					break;
				}
				// Builds a JSON object with a "documents" array of {"docName": name} entries from
				// the string array, plus a title, and passes it to the app's document-list dialog.
				case R.id.supportingDocsTV: {
					JSONObject obj = new JSONObject();
					JSONArray docs = new JSONArray();
					String[] supportingDocs = app.getResources().getStringArray(R.array.array_support_docs_non_availability_death_cdma);
					for (String docName : supportingDocs) {
						JSONObject obj1 = new JSONObject();
						try {
							obj1.put("docName", docName);
						} catch (JSONException e) {
							TraceUtils.logException(e);
						}
						docs.put(obj1);
					}
					obj.put("documents", docs);
					obj.put("title", app.getString(R.string.p_u_any_following_docs));
					app.showSupportDocumentListDialog(obj);
					break;
				}
				// isValidUploads is inherited. When it passes, the upload section collapses itself
				// and the payment section appears.
				case R.id.uploadDocContinueButton: {
					if (!isValidUploads()) {
						return;
					}
					uploadDocContinueButton.setVisibility(View.GONE);
					uploadProofsTxtLayout.callOnClick();
					paymentDetailsView.setVisibility(View.VISIBLE);
					break;
				}
				// Closes the confirmation dialog and pops one fragment from the back stack.
				case R.id.verifyTV:
					app.closeDialog(confirmDialog);
					app.clearOneFragmentBackStack();
					break;
				// Focus moves to the payment title before validation. Each section is checked
				// again only if it is visible, in page order, and the first failure stops the
				// click.
				case R.id.proceedToPayButton: {
					paymentDetailsView.findViewById(R.id.titleTV).setFocusable(true);
					paymentDetailsView.findViewById(R.id.titleTV).setFocusableInTouchMode(true);
					paymentDetailsView.findViewById(R.id.titleTV).requestFocus();
					if (deceasedDetailsView.getVisibility() == View.VISIBLE)
						if (!validateDeceasedDetails()) {
							return;
						}
					if (informantDetailsView.getVisibility() == View.VISIBLE)
						if (!validateInformantDetails()) {
							return;
						}
					if (courierDetailsView.getVisibility() == View.VISIBLE)
						if (!validateCourierDetails()) {
							return;
						}
					if (uploadProofsView.getVisibility() == View.VISIBLE)
						if (!isValidUploads()) {
							return;
						}
					// Empty charge maps mean no successful charge reply since the last request, so
					// charges are fetched again instead of confirming. Another click is then
					// needed to reach the dialog.
					if (chargeLabels.isEmpty() || chargeValues.isEmpty()) {
						fetchPaymentDetails(getDeliveryType(), noOfCopiesET.getText().toString().trim());
					} else {
						showConfirmationDialog();
					}
					break;
				}
				// The confirmation dialog's continue button closes the dialog and starts the
				// submission.
				case R.id.continueSubmitTV:
					app.closeDialog(confirmDialog);
					submitApplication();
					break;
			}

		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * Applies the saved language before returning anything, so the locale is set even when the
	 * cached view is reused.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String locale = app.getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(app).getLocaleIndex()];
		Utils.setLocale(app, locale);

		spinnerCallback = this;

		// The inflated view is kept in rootView, so a second onCreateView returns the same view
		// with its entered data and skips all setup below.
		if (rootView != null) {
			return rootView;
		}
		rootView = inflater.inflate(R.layout.fragment_mee_seva_non_availability_death_cdma, container, false);
		setHasOptionsMenu(true);

		apiDao = APIDao.getInstance(app);
		if (getArguments() != null) {
			// The service id arrives as an int argument and is kept as a string, "0" when missing.
			// Integer.parseInt below turns it back into an int.
			serviceId = String.valueOf(getArguments().getInt("serviceID", 0));
			serviceTitle = getArguments().getString("serviceTitle");
			deptTitle = getArguments().getString("deptTitle");
		}
		app.createPrequisitesAndDescriptionLayout(rootView, this, Integer.parseInt(serviceId), serviceTitle, true);

		TextView noteTv = (TextView) rootView.findViewById(R.id.noteView).findViewById(R.id.tvNote);
		noteTv.setText(Html.fromHtml(app.getString(R.string.cdma_death_non_availability_note)));

		scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

		deceasedDetailsView = rootView.findViewById(R.id.deceasedDetailsView);
		deceasedArrow = (ImageView) deceasedDetailsView.findViewById(R.id.deceasedDetailsViewArrow);
		deceasedInnerLayout = (LinearLayout) deceasedDetailsView.findViewById(R.id.llDeceasedDetailsInner);
		deceasedDetailsTxtLayout = (RelativeLayout) deceasedDetailsView.findViewById(R.id.deceasedDetailsTxtRL);
		// Each section header is wired to expand and collapse its inner layout. The later
		// callOnClick calls on these headers rely on this wiring to collapse a finished section.
		app.setOnClickCollapseExpandListener(deceasedDetailsTxtLayout, scrollView, deceasedInnerLayout, deceasedArrow);

		deceasedNameET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedNameET);
		deceasedSurNameET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedSurNameET);
		deceasedFatherNameET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedFatherNameET);
		deceasedFatherSurNameET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedFatherSurNameET);
		deceasedMotherNameET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedMotherNameET);
		deceasedMotherSurNameET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedMotherSurNameET);
		relationshipWithParentET = (EditText) deceasedDetailsView.findViewById(R.id.relationshipWithParentET);
		dodDayET = (EditText) deceasedDetailsView.findViewById(R.id.dodDayET);
		dodMonthET = (EditText) deceasedDetailsView.findViewById(R.id.dodMonthET);
		dodYearET = (EditText) deceasedDetailsView.findViewById(R.id.dodYearET);
		// Day, month and year each get their own listener. The arguments give lengths of 2, 2 and
		// 4 and ranges of 1 to 31, 1 to 12, and 1900 to the current year. The year field passes
		// null where the others pass the next field.
		app.addTextChangeListner(dodDayET, dodMonthET, 2, app.getString(R.string.p_e_valid_id_proof_no_replacable, app.getString(R.string.dod)), 1, 31, true);
		app.addTextChangeListner(dodMonthET, dodYearET, 2, app.getString(R.string.p_e_valid_id_proof_no_replacable, app.getString(R.string.dod)), 1, 12, true);
		app.addTextChangeListner(dodYearET, null, 4, app.getString(R.string.p_e_valid_id_proof_no_replacable, app.getString(R.string.dod)), 1900, Calendar.getInstance().get(Calendar.YEAR), true);
		(deceasedDetailsView.findViewById(R.id.ivDod)).setOnClickListener(this);
		hospitalNameLayout = (TextInputLayout) deceasedDetailsView.findViewById(R.id.deceasedHospitalResidenceOthersNameIL);
		hospitalNameET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedHospitalResidenceOthersNameET);
		hospitalAddress1Layout = (TextInputLayout) deceasedDetailsView.findViewById(R.id.deceasedHospitalResidenceOthersAdd1IL);
		hospitalAddress1ET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedHospitalResidenceOthersAdd1ET);
		hospitalAddress2Layout = (TextInputLayout) deceasedDetailsView.findViewById(R.id.deceasedHospitalResidenceOthersAdd2IL);
		hospitalAddress2ET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedHospitalResidenceOthersAdd2ET);
		hospitalAddress3Layout = (TextInputLayout) deceasedDetailsView.findViewById(R.id.deceasedHospitalResidenceOthersAdd3IL);
		hospitalAddress3ET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedHospitalResidenceOthersAdd3ET);

		districtsTypeChangeET = (EditText) deceasedDetailsView.findViewById(R.id.districtsTypeChangeET);
		deceasedLocationET = (EditText) deceasedDetailsView.findViewById(R.id.deceasedLocationET);
		regUnitIdET = (EditText) deceasedDetailsView.findViewById(R.id.regUnitIdET);
		placeOfDeathET = (EditText) deceasedDetailsView.findViewById(R.id.placeOfDeathET);

		placeOfDeathSpinner = (Spinner) deceasedDetailsView.findViewById(R.id.placeOfDeathSpinner);
		relationshipWithParentSpinner = (Spinner) deceasedDetailsView.findViewById(R.id.relationshipWithParentSpinner);
		districtSpinner = (Spinner) deceasedDetailsView.findViewById(R.id.districtsSpinner);
		locationsSpinner = (Spinner) deceasedDetailsView.findViewById(R.id.locationsSpinner);
		regUnitIdsSpinner = (Spinner) deceasedDetailsView.findViewById(R.id.regUnitIdsSpinner);

		deceasedDetailsButton = (Button) deceasedDetailsView.findViewById(R.id.deceasedDetailsButton);
		deceasedDetailsButton.setOnClickListener(this);

		informantDetailsView = rootView.findViewById(R.id.informantDetailsView);
		informantArrow = (ImageView) informantDetailsView.findViewById(R.id.informantDetailsViewArrow);
		informantInnerLayout = (LinearLayout) informantDetailsView.findViewById(R.id.llInformantDetailsInner);
		informantDetailsTxtLayout = (RelativeLayout) informantDetailsView.findViewById(R.id.informantDetailsTxtRL);
		app.setOnClickCollapseExpandListener(informantDetailsTxtLayout, scrollView, informantInnerLayout, informantArrow);

		informantNameET = (EditText) informantDetailsView.findViewById(R.id.informantNameET);
		relationShipSpinner = (Spinner) informantDetailsView.findViewById(R.id.relationShipSpinner);
		relationTypeChangeET = (EditText) informantDetailsView.findViewById(R.id.relationTypeChangeET);
		relationShipNameET = (EditText) informantDetailsView.findViewById(R.id.relationShipNameET);
		informantAddress1ET = (EditText) informantDetailsView.findViewById(R.id.informantAddress1ET);
		informantAddress2ET = (EditText) informantDetailsView.findViewById(R.id.informantAddress2ET);
		informantAddress3ET = (EditText) informantDetailsView.findViewById(R.id.informantAddress3ET);
		mobileNumberET = (EditText) informantDetailsView.findViewById(R.id.mobileNoET);
		aadhaarNumberET = (EditText) informantDetailsView.findViewById(R.id.aadhaarNumberET);
		rationCardNumberET = (EditText) informantDetailsView.findViewById(R.id.rationCardNumberET);
		emailET = (EditText) informantDetailsView.findViewById(R.id.emailET);
		informantPincodeET = (EditText) informantDetailsView.findViewById(R.id.informantPincodeET);
		certificatePurposeET = (EditText) informantDetailsView.findViewById(R.id.certificatePurposeET);
		noOfCopiesET = (EditText) informantDetailsView.findViewById(R.id.noOfCopiesET);
		// refresh the charges when the number of copies changes once the courier section is shown
		noOfCopiesET.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				if (courierDetailsView.getVisibility() == View.VISIBLE) {
					fetchPaymentDetails(getDeliveryType(), noOfCopiesET.getText().toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			}
		});

		informantContinueButton = (Button) informantDetailsView.findViewById(R.id.informantDetailsContinueButton);
		informantContinueButton.setOnClickListener(this);

		courierDetailsView = rootView.findViewById(R.id.courierDetailsView);
		courierArrow = (ImageView) courierDetailsView.findViewById(R.id.courierAddressViewArrow);
		courierInnerLayout = (LinearLayout) courierDetailsView.findViewById(R.id.llCourierAddressInner);
		courierAddressTxtLayout = (RelativeLayout) courierDetailsView.findViewById(R.id.courierAddressTxtRL);
		app.setOnClickCollapseExpandListener(courierAddressTxtLayout, scrollView, courierInnerLayout, courierArrow);

		courierNoteView = (TextView) courierDetailsView.findViewById(R.id.courierNoteTv);
		availCourierLayout = (LinearLayout) courierDetailsView.findViewById(R.id.llAvailCourier);
		courierRadioGroup = (RadioGroup) courierDetailsView.findViewById(R.id.radioGroupCourier);
		// The method reference sends each radio change to onCourierOptionChanged.
		courierRadioGroup.setOnCheckedChangeListener(this::onCourierOptionChanged);
		courierDistrictSpinner = (Spinner) courierDetailsView.findViewById(R.id.courierDistrictSpinner);
		courierDistrictET = (EditText) courierDetailsView.findViewById(R.id.courierDistrictET);
		courierMandalSpinner = (Spinner) courierDetailsView.findViewById(R.id.courierMandalSpinner);
		courierMandalET = (EditText) courierDetailsView.findViewById(R.id.courierMandalET);
		courierVillageSpinner = (Spinner) courierDetailsView.findViewById(R.id.courierVillageSpinner);
		courierVillageET = (EditText) courierDetailsView.findViewById(R.id.courierVillageET);
		doorNumberET = (EditText) courierDetailsView.findViewById(R.id.doorNumET);
		localityET = (EditText) courierDetailsView.findViewById(R.id.localityET);
		courierPincodeET = (EditText) courierDetailsView.findViewById(R.id.courierPincodeET);
		// Pincode validation is delegated to the app with this fragment as callback. Its reply
		// reaches the PINCODE_VALIDATOR case, which sets pincodeValid.
		app.validateCourierPincode(serviceId, courierPincodeET, this);

		courierProceedButton = (Button) courierDetailsView.findViewById(R.id.courierDetailsProceedButton);
		courierProceedButton.setOnClickListener(this);

		uploadProofsView = rootView.findViewById(R.id.uploadProofsView);
		LinearLayout uploadInnerLayout = (LinearLayout) uploadProofsView.findViewById(R.id.llProofsLayoutInner);
		ImageView uploadArrow = (ImageView) uploadProofsView.findViewById(R.id.uploadProofsViewArrow);
		uploadProofsTxtLayout = (RelativeLayout) uploadProofsView.findViewById(R.id.uploadProofsTxtRL);
		app.setOnClickCollapseExpandListener(uploadProofsTxtLayout, scrollView, uploadInnerLayout, uploadArrow);
		TextView supportingDocsView = (TextView) uploadProofsView.findViewById(R.id.supportingDocsTV);
		supportingDocsView.setVisibility(View.VISIBLE);
		supportingDocsView.setOnClickListener(this);

		uploadDocContinueButton = (Button) uploadProofsView.findViewById(R.id.uploadDocContinueButton);
		LinearLayout proofsLayout = (LinearLayout) uploadProofsView.findViewById(R.id.proofsLayout);
		uploadDocContinueButton.setText(app.getString(R.string.proceed));
		uploadDocContinueButton.setOnClickListener(this);
		// uploadKeyLabels is a static map shared through GOTServicesApplication. It is cleared and
		// seeded with a single "supportingdoc" entry before the upload rows are built, and
		// submitApplication later reads the file ids from it.
		GOTServicesApplication.uploadKeyLabels.clear();
		GOTServicesApplication.uploadKeyLabels.put("supportingdoc",
				new UploadFile("supportingdoc", app.getString(R.string.document), R.string.document));
		populateUploadLayout(proofsLayout);

		paymentDetailsView = rootView.findViewById(R.id.paymentDetailsView);
		paymentDetailsLayout = (LinearLayout) paymentDetailsView.findViewById(R.id.paymentDetailsLayout);
		LinearLayout paymentDetailsInnerLayout = (LinearLayout) paymentDetailsView.findViewById(R.id.llPaymentDetailsInner);
		ImageView paymentDetailsArrow = (ImageView) paymentDetailsView.findViewById(R.id.paymentDetailsViewArrow);
		RelativeLayout paymentDetailsTxtLayout = (RelativeLayout) paymentDetailsView.findViewById(R.id.paymentDetailsTxtRL);
		app.setOnClickCollapseExpandListener(paymentDetailsTxtLayout, scrollView, paymentDetailsInnerLayout, paymentDetailsArrow);
		paymentDetailsView.findViewById(R.id.proceedToPayButton).setOnClickListener(this);

		// store the initial data to detect changes on back
		initialData = getViewsDataForPrimary();
		TraceUtils.logE("BACK ALERT", "BACK ALERT initial data: " + initialData);
		// Requests the application number. The 501 reply case stores it and then calls
		// app.getDetails.
		app.getApplicationNumberDetails(1, SERVICE_NAME, true, this);
		// The mobile number and email are filled after the snapshot. They are not among the four
		// tracked fields, so this prefill never makes the form look changed.
		mobileNumberET.setText(apiDao.getString("userMobileNumber", ""));
		emailET.setText(apiDao.getString("email", ""));

		return rootView;
	}

	/**
	 * The picker's month is zero-based, so month index 2 becomes "3". The day and month are not
	 * padded; for example the 5th of month index 2 gives "5/3/" followed by the year.
	 */
	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		String enteredDate = (dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
		// Formatting today and parsing it back gives today at midnight, which matches the midnight
		// time of the parsed picked date, so printDifference counts whole days.
		String finalDate = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		try {
			Date endDate = format.parse(finalDate);
			Date startDate = format.parse(enteredDate);
			printDifference(startDate, endDate, enteredDate);
		} catch (ParseException e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * Failures for requests 501, 517 and 515 go through showResDescMsg with true. Every other
	 * request code only shows a toast.
	 */
	@Override
	public void onError(String errorMessage, int action) {
		try {
			switch (action) {
				case 501:
				case 517:
				case 515:
					app.showResDescMsg(errorMessage, true);
					break;
				default:
					app.showToast(app, errorMessage);
					break;
			}
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * Routes each reply by request code. Every case returns without action on a null reply and
	 * treats resCode "000" as success. Failures mostly show the reply's resDesc in a message
	 * dialog after removing any earlier one. A parse exception is logged by the outer catch.
	 */
	@Override
	public void onFinish(Object responseObj, int actionId) {
		try {
			JSONObject jsonObject;
			switch (actionId) {
				// Fills the registration-unit spinner. On failure it clears the district and
				// location texts, so both must be chosen again before another lookup.
				case 101: {
					if (responseObj == null)
						return;
					TraceUtils.logE(logTag, "Reg Unit Ids list: " + responseObj.toString());
					jsonObject = new JSONObject(responseObj.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						regUnitIdsList = jsonObject.optJSONArray("ruidDetail");
						app.setSpinnerOnclickListener(regUnitIdET, regUnitIdsSpinner, regUnitIdsList, spinnerCallback, "name");
					} else {
						districtsTypeChangeET.setText("");
						deceasedLocationET.setText("");
						app.removeMessageDialogFragByTag();
						MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc")).
								show(app.getSupportFragmentManager(), "msgDetailDialog");
					}
					break;
				}
				// On success it stores the application number and moves on to loading the form's
				// lookup lists. On failure it logs a service block and shows the reply's message.
				case 501: {
					if (responseObj == null)
						return;
					jsonObject = new JSONObject(responseObj.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						applicationNumber = Utils.getString(jsonObject, "applicationNo");
						app.getDetails(this);
					} else {
						Utils.logServiceBlockToFirebase(app, serviceTitle);
						app.showResDescMsg(jsonObject, "resDesc", true);
					}
					break;
				}
				// Fills the courier mandal spinner for the district chosen in selectedPosition.
				case 504:
					if (responseObj == null)
						return;
					TraceUtils.logE(logTag, "Mandals list: " + responseObj.toString());
					jsonObject = new JSONObject(responseObj.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						mandalsList = jsonObject.optJSONArray("mandals");
						app.setSpinnerOnclickListener(courierMandalET, courierMandalSpinner, mandalsList, spinnerCallback, "name");
					} else {
						app.removeMessageDialogFragByTag();
						MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc")).
								show(app.getSupportFragmentManager(), "msgDetailDialog");
					}
					break;
				// Fills the courier village spinner for the chosen district and mandal.
				case 506:
					if (responseObj == null)
						return;
					TraceUtils.logE(logTag, "Villages list: " + responseObj.toString());
					jsonObject = new JSONObject(responseObj.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						villagesList = jsonObject.optJSONArray("villages");
						app.setSpinnerOnclickListener(courierVillageET, courierVillageSpinner, villagesList, spinnerCallback, "name");
					} else {
						app.removeMessageDialogFragByTag();
						MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc")).
								show(app.getSupportFragmentManager(), "msgDetailDialog");
					}
					break;
				// The first success reveals the courier section, hides the informant continue
				// button and collapses the informant section. Later successes, after a radio or
				// copy-count change, only redraw the charges.
				case 514:
					if (responseObj == null)
						return;
					TraceUtils.logE(logTag, "Payment Details: " + responseObj.toString());
					paymentResponse = new JSONObject(responseObj.toString());
					if ("000".equalsIgnoreCase(paymentResponse.optString("resCode"))) {
						if (courierDetailsView.getVisibility() == View.GONE) {
							informantContinueButton.setVisibility(View.GONE);
							informantDetailsTxtLayout.callOnClick();
							courierDetailsView.setVisibility(View.VISIBLE);
						}
						showPaymentDetails();
					} else {
						app.removeMessageDialogFragByTag();
						MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(paymentResponse, "resDesc")).
								show(app.getSupportFragmentManager(), "msgDetailDialog");
					}
					break;
				// Fills the place-of-death, relationship-with-parent and location spinners from
				// one reply, then requests districts with code 517. The district spinners
				// therefore fill only after this reply succeeds.
				case 515:
					if (responseObj == null)
						return;
					TraceUtils.logE(logTag, "Details list: " + responseObj.toString());
					jsonObject = new JSONObject(responseObj.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						placeOfBirthList = jsonObject.optJSONArray("lstPlaceOfBirth");
						app.setSpinnerOnclickListener(placeOfDeathET, placeOfDeathSpinner, placeOfBirthList, spinnerCallback, "text");
						deathRelationsList = jsonObject.optJSONArray("lstDeathRelation");
						app.setSpinnerOnclickListener(relationshipWithParentET, relationshipWithParentSpinner, deathRelationsList, spinnerCallback, "text");
						locationsList = jsonObject.optJSONArray("lstLocation");
						app.setSpinnerOnclickListener(deceasedLocationET, locationsSpinner, locationsList, spinnerCallback, "text");
						app.getMeesevaDistrictDetailsNew(517, this);
					} else {
						app.removeMessageDialogFragByTag();
						MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc"))
								.show(app.getSupportFragmentManager(), "msgDetailDialog");
					}
					break;
				// The same district array feeds both the deceased district spinner and the courier
				// district spinner.
				case 517:
					if (responseObj == null)
						return;
					TraceUtils.logE(logTag, "Districts list: " + responseObj.toString());
					jsonObject = new JSONObject(responseObj.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						districtsList = jsonObject.optJSONArray("districtdetails");
						app.setSpinnerOnclickListener(districtsTypeChangeET, districtSpinner, districtsList, spinnerCallback, "name");
						app.setSpinnerOnclickListener(courierDistrictET, courierDistrictSpinner, districtsList, spinnerCallback, "name");
					} else {
						app.removeMessageDialogFragByTag();
						MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc")).
								show(app.getSupportFragmentManager(), "msgDetailDialog");
					}
					break;
				// Fills the informant relation spinner, then hides the deceased continue button,
				// collapses that section and reveals the informant section.
				case 526:
					if (responseObj == null)
						return;
					TraceUtils.logE(logTag, "Relation list: " + responseObj.toString());
					jsonObject = new JSONObject(responseObj.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						informantRelationsList = jsonObject.optJSONArray("relationDetail");
						app.setSpinnerOnclickListener(relationTypeChangeET, relationShipSpinner, informantRelationsList, spinnerCallback, "name");
						deceasedDetailsButton.setVisibility(View.GONE);
						deceasedDetailsTxtLayout.callOnClick();
						informantDetailsView.setVisibility(View.VISIBLE);
					} else {
						app.removeMessageDialogFragByTag();
						MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc")).
								show(app.getSupportFragmentManager(), "msgDetailDialog");
					}
					break;
				// Marks the courier pincode with a tick on success and a warning icon on failure.
				// It updates pincodeValid, which validateCourierDetails checks.
				case Constants.PINCODE_VALIDATOR:
					if (responseObj == null)
						return;
					TraceUtils.logE(logTag, "Pincode Response: " + responseObj.toString());
					jsonObject = new JSONObject(responseObj.toString());
					if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
						pincodeValid = true;
						courierPincodeET.setError(null);
						courierPincodeET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_matched_tick, 0);
					} else {
						courierPincodeET.setError(null);
						courierPincodeET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
						app.removeMessageDialogFragByTag();
						MessageDialog.newInstance(app.getString(R.string.message), "", app.getResDescMsg(jsonObject, "resDesc")).
								show(app.getSupportFragmentManager(), "msgDetailDialog");
						pincodeValid = false;
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
	}

	/**
	 * Each time the fragment is shown again, it resends the department and service titles to the
	 * host.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			listener.onFragmentInteraction(deptTitle, serviceTitle, false);
		}
	}

	/**
	 * Sends the titles to the host and records a screen view under the department title.
	 */
	@Override
	public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listener.onFragmentInteraction(deptTitle, serviceTitle, false);
		AppAnalytic analytic = AppAnalytic.getInstance(app);
		analytic.analyticScreen(app, deptTitle);
	}

	/**
	 * Called by the spinner helpers when the user picks an item. It sets the spinner position and
	 * the display text, then resets or loads the lists that depend on the chosen spinner.
	 */
	@Override
	public void selectedPosition(Integer position, Spinner spinner, EditText editText, String desc) throws JSONException {
		TraceUtils.logE("Selected spinner position: ", "Selected spinner position: " + position);
		if (spinner == null)
			return;
		spinner.setSelection(position);
		editText.setText(desc);
		// Each place-of-death choice clears the four place fields and makes them visible. The
		// hints are hospital wording for position 1, residence wording for position 2, and
		// "others" wording for any other position.
		if (spinner.getId() == R.id.placeOfDeathSpinner) {
			hospitalNameLayout.setVisibility(View.VISIBLE);
			hospitalAddress1Layout.setVisibility(View.VISIBLE);
			hospitalAddress2Layout.setVisibility(View.VISIBLE);
			hospitalAddress3Layout.setVisibility(View.VISIBLE);
			hospitalNameET.setText("");
			hospitalAddress1ET.setText("");
			hospitalAddress2ET.setText("");
			hospitalAddress3ET.setText("");
			if (position == 1) {
				hospitalNameLayout.setHint(app.getString(R.string.prompt_hospital_name));
				hospitalAddress1Layout.setHint(app.getString(R.string.hospital_address_line_1));
				hospitalAddress2Layout.setHint(app.getString(R.string.hospital_address_line_2));
				hospitalAddress3Layout.setHint(app.getString(R.string.hospital_address_line_3));
			} else if (position == 2) {
				hospitalNameLayout.setHint(app.getString(R.string.prompt_location_name));
				hospitalAddress1Layout.setHint(app.getString(R.string.residence_address_line_1));
				hospitalAddress2Layout.setHint(app.getString(R.string.residence_address_line_2));
				hospitalAddress3Layout.setHint(app.getString(R.string.residence_address_line_3));
			} else {
				hospitalNameLayout.setHint(app.getString(R.string.others_place));
				hospitalAddress1Layout.setHint(app.getString(R.string.others_address_line_1));
				hospitalAddress2Layout.setHint(app.getString(R.string.others_address_line_2));
				hospitalAddress3Layout.setHint(app.getString(R.string.others_address_line_3));
			}
		} else if (spinner.getId() == R.id.courierDistrictSpinner) {
			mandalsList = null;
			villagesList = null;
			courierMandalET.setText("");
			courierVillageET.setText("");
			app.getMandalDetailsNew(Utils.getString((JSONObject) districtsList.get(position - 1), "id"), 504, this);
		} else if (spinner.getId() == R.id.courierMandalSpinner) {
			// The district and mandal ids are read from the current spinner positions, and the
			// villages are requested with code 506.
			String districtId = Utils.getString((JSONObject) districtsList.get(courierDistrictSpinner.getSelectedItemPosition() - 1), "id");
			String mandalId = Utils.getString((JSONObject) mandalsList.get(courierMandalSpinner.getSelectedItemPosition() - 1), "id");
			villagesList = null;
			courierVillageET.setText("");
			app.getVillageDetailsNew(districtId, mandalId, 506, this);
		} else if (spinner.getId() == R.id.districtsSpinner || spinner.getId() == R.id.locationsSpinner) {
			regUnitIdsList = null;
			if (spinner.getId() == R.id.districtsSpinner) {
				deceasedLocationET.setText("");
				regUnitIdET.setText("");
			} else if (!TextUtils.isEmpty(districtsTypeChangeET.getText().toString().trim()) &&
					!TextUtils.isEmpty(deceasedLocationET.getText().toString().trim())) {
				// Once both district and location texts are filled, the unit text is cleared and a
				// new unit list is requested.
				regUnitIdET.setText("");
				fetchRegUnitIds();
			}
		}
	}

	/**
	 * The confirmation dialog's verifyTV and continueSubmitTV buttons are handled in onClick,
	 * which closes this dialog through confirmDialog.
	 */
	public void showConfirmationDialog() {
		confirmDialog = new ConfirmDetailsDialog();
		confirmDialog.setParent(this);
		confirmDialog.show(app.getSupportFragmentManager(), "confirmDialog");
	}
}
