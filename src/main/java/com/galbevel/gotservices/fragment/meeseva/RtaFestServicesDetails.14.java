package com.galbevel.gotservices.fragment.meeseva;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.controls.CustomAutoCompleteTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback,
		DatePickerDialog.OnDateSetListener ,
		UpdateCallBack , UpdateSignatureCallback, IOkCancelCallback,
		ILocationCallback, IVerifyContinueCallback {

	/**
	 * Static, so the value is shared by every instance of this screen and outlives any single one.
	 * It is sent as "subservice" in fetchVehicleDetails.
	 */
	private static String subService = "";
	private Spinner goodsSpinner;
	private JSONArray assembliesArray;
	private Spinner purposeSpinner;
	private Spinner insuranceCompanySpinner;
	private CustomAutoCompleteTextView assemblyConstNameInput;
	private EditText applicantMobileField;
	private Spinner migDistrictSpinner;
	private Spinner migMandalSpinner;
	private TextInputLayout textInputLayout;
	private CheckBox consentCheckBox;
	private TextView statusText;
	private LinearLayout checkboxGroupLayout;
	private Button consentContinueButton;
	private ImageView capturedImageView;
	private Bitmap capturedBitmap;
	private EditText licenseNumberInput;
	private DisplayImageOptions imageOptions;
	private String capturedImageId;
	private Button captureButton;
	private EditText duplicateReasonEdit;
	private TAppFolio appFolio;
	private APIDao apiDao;
	private Button newAddressButton;
	private SpinnerCallback spinnerCallback;
	private EditText addressLine2EditText;
	private Button chassisSearchButton;
	private EditText addressInput;
	private String serviceName2;
	private LinearLayout applicantLayout;
	private LinearLayout captureLayout;
	private View captureView;
	private LinearLayout aadhaarSection;
	private View ownerSection;
	private EditText ownerEdit;
	private LinearLayout aadhaarLayout;
	private EditText durationEdit;
	private LinearLayout detailsSection;
	private View constituencyContainer;
	private View assemblySectionView;
	private EditText extraEdit;
	private LinearLayout containerLayout;
	private EditText changeDateField;
	private View consentView2;
	private EditText changeAddressLine1EditText;
	private JSONArray relocationStates;
	private Button form1Button;
	private Button submitButton;
	private LinearLayout additionalCategoryLayout;
	private JSONArray districtList;
	private Button captureButton2;
	private ImageView applicantImage;
	private JSONArray mandalList;
	private View applicationView;
	private JSONArray districtList2;
	private ImageView captureImage;
	private JSONArray officeList;
	private ImageView consentIcon;
	private JSONArray mandalList2;
	private ImageView aadhaarArrowImageView;
	private RadioButton yesRadio;
	private TextView pictureLabel;
	private ImageView detailsArrowImage;
	private RadioButton acceptRadio;
	private TextView captureHintText;
	private Spinner districtSpinner;
	private Spinner officeSpinner;
	private Button nextButton;
	private Spinner duplicateReasonSpinner;
	private Button cancelButton;
	private Spinner districtSpinner2;
	private Button submitButton3;
	private Spinner mandalSpinner;
	private Spinner relocationStateSpinner;
	private LinearLayout formLayout;
	private Spinner relocationDistrictSpinner;
	private Spinner registeringAuthoritySpinner;
	private Spinner duplicatePermitSpinner;
	private Spinner permitAreaSpinner;
	private Spinner permitTypeSpinner;
	private RelativeLayout assemblySection;
	private Spinner dist1Spinner;
	private Spinner routeSpinner;
	private Spinner dist2Spinner;
	private final JSONArray insuranceCompanies = new JSONArray();
	private final JSONArray permitTypes = new JSONArray();
	private final JSONArray routes = new JSONArray();
	private final JSONArray goods = new JSONArray();
	private final JSONArray permitAreaList = new JSONArray();
	private final JSONArray district1List = new JSONArray();
	private final JSONArray district2List = new JSONArray();
	private final JSONArray purposeArray = new JSONArray();
	private String sessionId = "";
	private String epicEnabled = "N";

	/**
	 * Routes clicks by view id. Most search fields pass the spinner's first item as the search
	 * title. If the spinner has no item at position 0, the click does nothing.
	 */
	private void handleClick(View view){

		if (view.getId() == R.id.consentContinueButton) {

			if (!consentCheckBox.isChecked()) {

				appFolio.showResDescMsg(appFolio.getString(R.string.consent_missed), false);
				return;
			}
			consentContinueButton.setVisibility(View.GONE);
			consentView2.setVisibility(View.VISIBLE);
			return;
		}
		if (view.getId() == R.id.etDistrictsTypeChange) {
			Object districtsTypeName = districtSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
			appFolio.launchSearch(districtsTypeName.toString(), districtList2, spinnerCallback, districtSpinner);
		} else if (view.getId() == R.id.etNewAddressDistrictTypeChange) {
			Object districtsTypeName = districtSpinner2.getItemAtPosition(0);
			if (districtsTypeName == null) return;
			// The change-address-RC service searches districtList and mandalList. Every other
			// service uses districtList2 and mandalList2 for the same fields.
			if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
				appFolio.launchSearch(districtsTypeName.toString(), districtList, spinnerCallback, districtSpinner2);
			} else {
				appFolio.launchSearch(districtsTypeName.toString(), districtList2, spinnerCallback, districtSpinner2);
			}
		} else if (view.getId() == R.id.etNewAddressMandalTypeChange) {
			Object mandalsTypeName = mandalSpinner.getItemAtPosition(0);
			if (mandalsTypeName == null) return;
			if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
				appFolio.launchSearch(mandalsTypeName.toString(), mandalList, spinnerCallback, mandalSpinner);
			} else {
				appFolio.launchSearch(mandalsTypeName.toString(), mandalList2, spinnerCallback, mandalSpinner);
			}
		} else if (view.getId()==R.id.etDuplicateReason){
			// The spinner's first item acts only as a guard here. The search title comes from the
			// EditText hint instead.
			String mandalsTypeName = duplicateReasonSpinner.getItemAtPosition(0) != null ? duplicateReasonSpinner.getItemAtPosition(0).toString() : null;
			if (mandalsTypeName == null) return;
			// The reason list is rebuilt from the string array on every click, with each entry
			// wrapped as {"name": reason}. A put failure is logged and the empty object is still
			// added.
			JSONArray reasonsArray = new JSONArray();
			String[] reasons = getResources().getStringArray(R.array.array_select_duplicate_reasons);
			for (String reason : reasons) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("name", reason);
				} catch (JSONException e) {
					TraceUtils.logException(e);
				}
				reasonsArray.put(obj);
			}
			String hint = duplicateReasonEdit.getHint().toString().trim();
			appFolio.launchSearch(hint, reasonsArray, spinnerCallback, duplicateReasonSpinner);
		}
		else if (view.getId() == R.id.etRtaCenter) {
			Object districtsTypeName = officeSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), officeList, spinnerCallback, officeSpinner);
		}
		else if (view.getId() == R.id.relocationStateNameET) {
			Object districtsTypeName = relocationStateSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), relocationStates, spinnerCallback, relocationStateSpinner);
		}
		else if (view.getId() == R.id.relocationDistrictNameET) {
			Object districtsTypeName = relocationDistrictSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), districtList2, spinnerCallback, relocationDistrictSpinner);
		}
		else if (view.getId() == R.id.updateDistrictET) {
			Object districtsTypeName = migDistrictSpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), districtList, spinnerCallback, migDistrictSpinner);
		} else if (view.getId() == R.id.updateMandalET) {
			Object mandalsTypeName = migMandalSpinner.getItemAtPosition(0);
			if (mandalsTypeName == null) return;
				appFolio.launchSearch(mandalsTypeName.toString(), mandalList, spinnerCallback, migMandalSpinner);
		} else if (view.getId() == R.id.registeringAuthorityET) {
			Object districtsTypeName = registeringAuthoritySpinner.getItemAtPosition(0);
			if (districtsTypeName == null) return;
				appFolio.launchSearch(districtsTypeName.toString(), officeList, spinnerCallback, registeringAuthoritySpinner);
		}
		else if (view.getId() == R.id.insuranceCompanyNameET) {
			Object insuranceTypeName = insuranceCompanySpinner.getItemAtPosition(0);
			if (insuranceTypeName == null) return;
			appFolio.launchSearch(insuranceTypeName.toString(), insuranceCompanies, spinnerCallback, insuranceCompanySpinner);
		}
		else if (view.getId() == R.id.typeOfPermitET) {
			Object  typeOfPermitName = permitTypeSpinner.getItemAtPosition(0);
			if (typeOfPermitName == null) return;
			appFolio.launchSearch(typeOfPermitName.toString(), permitTypes, spinnerCallback, permitTypeSpinner);
		}
		else if (view.getId() == R.id.serviceAreaET){
			Object  serviceAreaName = permitAreaSpinner.getItemAtPosition(0);
			if (serviceAreaName == null) return;
				appFolio.launchSearch(serviceAreaName.toString(), permitAreaList, spinnerCallback, permitAreaSpinner);

		} else if (view.getId() == R.id.district1ET){
			Object  district1Name = dist1Spinner.getItemAtPosition(0);
			if (district1Name == null) return;
			appFolio.launchSearch(district1Name.toString(), district1List, spinnerCallback, dist1Spinner);

		} else if (view.getId() == R.id.district2ET){
			Object district2Name = dist2Spinner.getItemAtPosition(0);
			if (district2Name == null) return;

			appFolio.launchSearch(district2Name.toString(), district2List, spinnerCallback, dist2Spinner);

		}
		else if (view.getId() == R.id.purposeET){

			Object purposeToCarryName = purposeSpinner.getItemAtPosition(0);
			if (purposeToCarryName == null) return;

			appFolio.launchSearch(purposeToCarryName.toString(), purposeArray, spinnerCallback,purposeSpinner);
		}
		else if (view.getId() == R.id.routeRequiredET){
			Object routeName =routeSpinner.getItemAtPosition(0);
			if ( routeName == null )return;

			appFolio.launchSearch(routeName.toString(), routes, spinnerCallback, routeSpinner);

		}
		else if (view.getId() == R.id.goodsToCarryET){
			Object goodsName =goodsSpinner.getItemAtPosition(0);
			if (goodsName == null) return;
			appFolio.launchSearch(goodsName.toString(), goods, spinnerCallback, goodsSpinner);
		}
		else if (view.getId()==R.id.duplicatePermitReasonET){
			Object selectedReason = duplicatePermitSpinner.getItemAtPosition(0);
			String mandalsTypeName = selectedReason != null ? selectedReason.toString() : null;
			if (mandalsTypeName == null) return;
			appFolio.launchSearch(mandalsTypeName, buildDuplicatePermitArray(), spinnerCallback, duplicatePermitSpinner);
		} else if(view.getId() == R.id.cd_capture) {
			launchFaceCapture();
		} else if (view.getId() == R.id.proceedBtnGlobal) {
			// The flag is compared case-insensitively, and anything other than "Y" takes the
			// liveness branch. It defaults to "N".
			if (epicEnabled.equalsIgnoreCase("Y")) {
				String constituencies = apiDao.getString("constuiencyList", "");
				// If no constituency list is cached, it is fetched with request code 10004.
				// Otherwise the cached list is shown at once and the assembly picker is opened.
				if (TextUtils.isEmpty(constituencies)) {
					appFolio.getConstuiencies(this, 10004);
				} else {
					JSONArray jsonArray = Utils.getJsonArray(constituencies);
					populateConstituencies(jsonArray);
					captureButton2.setVisibility(View.GONE);
					captureButton.setVisibility(View.GONE);
					assemblySectionView.setVisibility(View.VISIBLE);
					constituencyContainer.setVisibility(View.GONE);
					// Simulates a tap so the assembly section expands without user input.
					assemblySection.callOnClick();
					TextView title = captureView.findViewById(R.id.titleCapture);
					title.setText(appFolio.getString(R.string.captured_selfie));
				}
			} else {
				// A missing "liveness_sdk" setting defaults to "S", which dispatches the service
				// directly. Any other value uploads the profile image first.
				String string = apiDao.getString("liveness_sdk", "S");
				if (string.equalsIgnoreCase("S")) {
					dispatchService();
				} else {
					uploadProfileImage();
				}
			}

		}else if (view.getId() == R.id.applicantTxtRL) {

			toggleSection(applicantLayout, applicantImage, false, null, "", false);

		} else if (view.getId() == R.id.captureTxtRL) {

			toggleSection(captureLayout, captureImage, false, null, "", false);

		} else if (view.getId() == R.id.voterIdTxtRL) {

			toggleSection(aadhaarSection, consentIcon, false, null, "", false);

		} else if (view.getId() == R.id.aadhaarIdTxtRL) {

			toggleSection(aadhaarLayout, aadhaarArrowImageView, false, null, "", false);

		} else if (view.getId() == R.id.userDetailsTxtRL) {

			toggleSection(detailsSection, detailsArrowImage, false, null, "", false);

		} else if (view.getId() == R.id.btnSignature) {

			// SDK_INT above 32 means API 33 or later, where READ_MEDIA_IMAGES replaces
			// WRITE_EXTERNAL_STORAGE. The request codes 8002 and 101 tell the two cases apart.
			if (Build.VERSION.SDK_INT > 32) {
				if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.READ_MEDIA_IMAGES)
						!= PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 8002);
					// Returns without opening signature capture, so capture starts here only when
					// the permission is already granted.
					return;
				}
			} else {
				if (ContextCompat.checkSelfPermission(appFolio, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
					return;
				}
			}

			openSignatureCapture();
		}
	}

	//OTP Valdiation
	private void submitOtpRequest(String requestUrl, int urlType, String otp){
		String domainUrl = Utils.getPropertyValue(appFolio, "domain");
		HTTPPostTask task = new HTTPPostTask(appFolio, this);
		task.setSignatureEnable(true);
		Item reqHeaders = APIConstants.getReqHeaders(appFolio);
		reqHeaders.setAttribute("Service", "RTAFEST");
		task.setContentType("application/json");
		JSONObject params = new JSONObject();
		try {
			// The transaction id is the current epoch time in milliseconds, sent as a string.
			params.put("tid", System.currentTimeMillis() + "");
			params.put("channel", "ANDROID");
			params.put("MobileNo", apiDao.getString("userMobileNumber", ""));
			params.put("ApplicantMobileNo",applicantMobileField.getText().toString().trim());
			params.put("otp",otp);
		} catch (Exception e) {
			TraceUtils.logException(e);
		}
		reqHeaders.setAttribute("Action", requestUrl);
		task.setHeaders(reqHeaders);
		String requestBody = params.toString();
		task.userRequest(appFolio.getString(R.string.fetching_detilas), urlType, domainUrl, requestBody);
	}

	/**
	 * Choosing anything but Yes hides the category checkboxes and unchecks all of them, so stale
	 * choices are not sent later.
	 */
	private void onYesNoChanged(RadioGroup group, int checkedId) {
		TextView statusTextView = this.statusText;
		LinearLayout checkboxGroup = this.checkboxGroupLayout;
		if (checkedId == R.id.rbYes) {
			statusTextView.setVisibility(View.VISIBLE);
			checkboxGroup.setVisibility(View.VISIBLE);
		} else {
			statusTextView.setVisibility(View.GONE);
			checkboxGroup.setVisibility(View.GONE);
			int childCount = checkboxGroup.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = checkboxGroup.getChildAt(i);
				if (child instanceof CheckBox) {
					CheckBox cb = (CheckBox) child;
					cb.setChecked(false);
				}
			}
		}
		// Re-sends only while the application view is showing. Choosing Yes needs a valid category
		// selection first, while any other choice re-sends straight away.
		if (applicationView.getVisibility() == View.VISIBLE) {
			if (checkedId != R.id.rbYes || validateAdditionalCategory()) {
				String serviceType = null;
				// Only the two named services map to a service type, "4" or "37". Any other
				// service returns without sending.
				if (this.serviceName2.equals(this.appFolio.getString(R.string.nllfell))) {
					serviceType = "4";
				} else if (this.serviceName2.equals(this.appFolio.getString(R.string.nllanvdl))) {
					serviceType = "37";
				} else {
					return;
				}
				sendRequest(serviceType);
			}
		}
	}

	/**
	 * When focus leaves the field, the typed name is matched case-insensitively against the
	 * assemblies. A match stores its id in the tag. No match clears both text and tag, so free
	 * text is never kept. Empty input, or a missing or empty list, leaves the field as it is.
	 */
	private void onNameFocusChanged(View v, boolean hasFocus) {
		if (!hasFocus) {
			String currentName = assemblyConstNameInput.getText().toString().trim();
			if (!TextUtils.isEmpty(currentName) && assembliesArray != null && assembliesArray.length() > 0) {
				for (int i = 0; i < assembliesArray.length(); i++) {
					try {
						JSONObject appSubmissionServices = assembliesArray.getJSONObject(i);
						String name = appSubmissionServices.optString("name");
						if (name.equalsIgnoreCase(currentName)) {
							assemblyConstNameInput.setTag(appSubmissionServices.optString("id"));
							return;
						}
					} catch (JSONException e) {
						TraceUtils.logException(e);
					}
				}
				assemblyConstNameInput.setText("");
				assemblyConstNameInput.setTag("");
			}
		}
	}

	private boolean onSubmitEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			if (newAddressButton != null) {
				newAddressButton.callOnClick();
			}
		}
		// Returns false so the IME still performs its default handling after the click.
		return false;
	}

	private void showCapturedImage(JSONObject imageResponse) {

		// Keeps the server's image id from the upload response. The bitmap shown below is the
		// locally captured one, not one downloaded again.
		capturedImageId = imageResponse.optString("imageid");

		TextView heading = captureView.findViewById(R.id.titleCapture);
		heading.setText(appFolio.getString(R.string.pcicpic));
		captureHintText.setVisibility(View.GONE);

		// After a capture, the primary button becomes submit and the secondary becomes edit image.
		captureButton.setText(appFolio.getString(R.string.submit));
		captureButton.setVisibility(View.VISIBLE);
		captureButton2.setText(appFolio.getString(R.string.edit_image));

		capturedImageView.setImageBitmap(capturedBitmap);
	}

	private void onFellCheckChanged(CompoundButton buttonView, boolean isChecked) {
		// Ignored unless the current service is the one this checkbox group belongs to.
		if (this.serviceName2.equals(this.appFolio.getString(R.string.nllfell))) {
			if (validateAdditionalCategory()) {
				// The request is sent automatically only while the next button is hidden. If the
				// category becomes invalid, pending fields are reset and hidden.
				if (this.nextButton.getVisibility() == View.GONE) {
					sendRequest("4");
				}
			} else {
				resetPendingFields(View.GONE);
			}
		}
	}

	private void onAnvdlCheckChanged(CompoundButton buttonView, boolean isChecked) {
		if (this.serviceName2.equals(this.appFolio.getString(R.string.nllanvdl))) {
			if (validateAdditionalCategory()) {
				if (this.nextButton.getVisibility() == View.GONE) {
					sendRequest("37");
				}
			} else {
				resetPendingFields(View.GONE);
			}
		}
	}

	/**
	 * %s turns a missing name into the text "null". The tag takes the raw id object.
	 */
	private void applyChosenItem(HashMap chosenItem, int position) {
		this.assemblyConstNameInput.setText(String.format("%s", chosenItem.get("name")));
		this.assemblyConstNameInput.setTag(chosenItem.get("id"));
		this.assemblyConstNameInput.dismissDropDown();
	}

	/**
	 * Returns true for every action, so the IME never applies its default handling. Done on an
	 * unmapped field is consumed and does nothing.
	 */
	private boolean onDoneEditorAction(EditText et, TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			int id = et.getId();

			Button btnToClick = null;
			 if (id == R.id.licenceNumberET) {
				btnToClick = form1Button;
			} else if (id == R.id.vehicleChassisNoET) {
				btnToClick = chassisSearchButton;
			} else {
				return true;
			}
			btnToClick.callOnClick();
		}
		return true;
	}

	/**
	 * Moves focus to nextEditText once the trimmed text reaches exactly maxLength. With
	 * shouldValidate, the text is parsed as an int and must be non-zero and within
	 * rangeStart..rangeEnd inclusive. For example, with maxLength 2 and range 1..12, "13" and "00"
	 * are rejected and cleared, while "07" advances focus.
	 */
	private void addAutoAdvanceWatcher(EditText editText, EditText nextEditText, int maxLength, String errorMsg, int rangeStart, int rangeEnd, Boolean shouldValidate) {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputText = editText.getText().toString().trim();
				// Shorter or longer input does nothing, so focus only moves at the exact length.
				if (inputText.length() == maxLength) {
					if (shouldValidate) {
						int value = Integer.parseInt(editText.getText().toString().trim());
						if (value == 0 || value < rangeStart || value > rangeEnd) {
							appFolio.showToast(appFolio, errorMsg);
							// Clearing the field fires this watcher again with empty text. That
							// empty text matches maxLength only if maxLength is 0.
							editText.setText("");
							return;
						}
						if (nextEditText != null) {
							// Puts the cursor after the trimmed existing text in the next field
							// before focusing it.
							nextEditText.setSelection(nextEditText.getText().toString().trim().length());
							nextEditText.requestFocus();
						}
						return;
					}
					if (nextEditText != null) {
						nextEditText.setSelection(nextEditText.getText().toString().trim().length());
						nextEditText.requestFocus();
					}
				}
			}
		});
	}

	private void showKeyboard2(EditText focusedEditText) {
		// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
		InputMethodManager imm = (InputMethodManager) this.appFolio.getSystemService("input_method");
		if (imm != null) {
			imm.showSoftInput(focusedEditText, 0);
		}
	}

	@SuppressLint("DefaultLocale")
	private void fetchVehicleDetails(String action) {
		String appBaseUrl = Utils.getPropertyValue(appFolio, "domain");
		HTTPPostTask httpPostTask = new HTTPPostTask(appFolio, this);
		httpPostTask.setSignatureEnable(true);
		Item reqHeaders = APIConstants.getReqHeaders(appFolio);
		reqHeaders.setAttribute("Service", "RTAFEST");
		reqHeaders.setAttribute("Action", action);
		// Unlike the OTP request, this call also sends the device's local IP as X-FORWARDIP.
		reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
		httpPostTask.setHeaders(reqHeaders);
		httpPostTask.setContentType("application/json");

		JSONObject requestData = new JSONObject();
		try {
			requestData.put("tid", System.currentTimeMillis() + "");
			requestData.put("mobileNo", apiDao.getString("userMobileNumber", ""));
			requestData.put("channel", "ANDROID");
			// Both registration and chassis numbers are sent trimmed, and either may be empty. The
			// session id is empty until it is set elsewhere.
			requestData.put("vehicleregno", addressLine2EditText.getText().toString().trim());
			requestData.put("chasisno", addressInput.getText().toString().trim());
			requestData.put("subservice", subService);
			requestData.put("sessionid", sessionId);
		} catch (JSONException e) {
			TraceUtils.logException(e);
		}
		String requestBody = requestData.toString();

		// Request code 1006 identifies the vehicle-details response. The message flag is set only
		// for this call.
		httpPostTask.setConsiderMessage(true);
		httpPostTask.userRequest(appFolio.getString(R.string.fetching_detilas), 1006, appBaseUrl, requestBody);

	}

}
