package com.galbevel.gotservices.fragment.meeseva;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.textfield.TextInputLayout;
import com.galbevel.gotservices.GOTServicesApplication;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.ILocationCallback;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.callbacks.IVerifyContinueCallback;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UpdateCallBack;
import com.galbevel.gotservices.callbacks.UpdateSignatureCallback;
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.controls.OTPEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dialogfragments.OkCancelMessageDialog;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that drives the RTA service forms: Aadhaar and mobile OTP, detail lookups, charges,
 * uploads and submission. All network results come back through onFinish and are dispatched by
 * requestCode.
 */
public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    private final String logTag = RtaFestServicesDetails.class.getName();
    private final JSONArray insuranceCompanies = new JSONArray();
    private final JSONArray permitTypes = new JSONArray();
    private final JSONArray routes = new JSONArray();
    private final JSONArray goods = new JSONArray();
    private final JSONArray permitAreaList = new JSONArray();
    private final JSONArray district1List = new JSONArray();
    private final JSONArray district2List = new JSONArray();
    private final JSONArray purposeArray = new JSONArray();
    private JSONArray districtList2;
    private JSONArray mandalList2;
    private TAppFolio appFolio;
    private Parent.OnFragmentInteractionListener interactionListener;
    private TextInputLayout representativeNameLayout, dobInputLayout2, addressInputLayout, detailLayout;

    private JSONArray districtList;
    private JSONArray mandalList;
    private String sessionId = "";
    private String epicEnabled = "N";
    private String sessionId2 = "";
    private EditText aadhaarEditText, addressField, addressLine2EditText, changeDateField, addressInput, applicantMobileField;
    private CustomTextInputEditText aadhaarInput;
    private RelativeLayout dobLayout;
    private CustomTextView mobileNumberText, mobileStatusText, mobileVerifyText, aadhaarVerifyText;
    private JSONObject detailsJson;
    private JSONObject aadhaarData;
    private JSONObject responseDataJson;
    private JSONArray officeList;
    private String vehicleId;
    private RadioButton acceptRadio;
    private String entityCode = "INV";
    private Spinner duplicatePermitSpinner;
    private String signatureId = "";
    private String legacyMigFlag = "N";
    private EditText addressLine1EditText;
    private Spinner relocationStateSpinner;
    private Spinner mandalSpinner;
    private Spinner districtSpinner;
    private EditText chassisEdit;
    private Spinner officeSpinner;
    private Button uploadButton, nextButton, cancelButton;
    private OTPEditText aadhaarOtpEdit;
    private OTPEditText mobileOtpEdit;
    private LinearLayout containerLayout;
    private Button chargesButton;
    private Button submitButton3;
    private Button chassisSearchButton;
    private Button signatureButton;
    private Button assemblySearchButton, assemblyFetchButton;
    private String applicationNumber;
    private Spinner duplicateReasonSpinner;
    private TextView radioLabel;
    private LinearLayout aadhaarOtpLayout;

    private LinearLayout mobileOtpLayout;
    private JSONObject paymentData;
    private ImageView aadhaarArrowImageView;
    private View consentView2;
    private JSONArray feeDetails;
    private JSONArray assemblyList;
    private Button aadhaarOtpButton;
    private String nocStateCd;
    private JSONArray relocationStates;
    private View contentView;
    private String form1Data;
    private Button form1Button, proceedButton;
    private TextView chargesLabel;
    private TextView pictureLabel;
    private LinearLayout applicantLayout;
    private ImageView applicantImage;
    private CheckBox consentCheckBox2;
    private DisplayImageOptions imageOptions;

    private String dgMatchStatus;
    private String serviceName;
    private String serviceName2;
    private int serviceCode;
    private int subServiceCode;
    private Integer mobileStatusCode = 1;
    private int popupShownCount = 0;

    private View captureView;
    private LinearLayout aadhaarLayout;
    private String address, comparedPhoto;
    private LinearLayout detailsLayout, additionalCategoryLayout, extraDetailsLayout;
    private RelativeLayout vehicleSection;
    private RelativeLayout feeSection;
    private RelativeLayout assemblySection;
    private RelativeLayout signatureSection;
    private RelativeLayout chargesSection;
    private View uploadSection;
    private View documentView;
    private View applicationView;
    private View ownerSection;
    private View assemblySectionView, searchSectionView;
    private TextInputLayout genderInputLayout;

    private ImageView errorIcon;
    private Spinner purposeSpinner;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onFinish(Object o, int requestCode) {
        // A null result is ignored. Every other result is parsed as JSON, and a parse failure
        // falls through to the catch below.
        if (o == null) return;
        try {
            JSONObject jo = new JSONObject(o.toString());
            if (requestCode == 501) {
                // Only a failure is acted on: the block is logged under serviceName and the
                // message is shown with the flag set to true. A success response needs no handling
                // here.
                if (!"000".equalsIgnoreCase(jo.optString("resCode"))) {
                    Utils.logServiceBlockToFirebase(appFolio, serviceName);
                    appFolio.showResDescMsg(jo, "resDesc", true);
                }
            } else if (requestCode == 370) {
                TraceUtils.logE(logTag, "Send OTP: " + o);
                if (!"000".equalsIgnoreCase(jo.optString("resCode"))) {
                    appFolio.showResDescMsg(jo, "resDesc");
                    return;
                }
                // The send OTP response is kept in paymentData, which the verify step can refer
                // to.
                paymentData = jo;
                Toast.makeText(getContext(), "OTP has sent to your Aadhaar registered mobile number.Please enter 6 digit OTP here to perform KYC authentication ", Toast.LENGTH_LONG).show();

                // After a successful send, the Aadhaar number, send button and consent checkbox
                // are locked so the number cannot change while an OTP is pending.
                aadhaarInput.setEnabled(false);
                aadhaarOtpButton.setEnabled(false);
                aadhaarOtpButton.setBackgroundColor(appFolio.getColor(R.color.grey));
                aadhaarOtpButton.setText("OTP Sent");
                consentCheckBox2.setEnabled(false);
                aadhaarOtpLayout.setVisibility(View.VISIBLE);
                aadhaarOtpEdit.requestFocus();
                showKeyboard(aadhaarOtpEdit);
            } else if (requestCode == 369) {
                TraceUtils.logE(logTag, "Verify OTP: " + o);
                if (!"000".equalsIgnoreCase(jo.optString("resCode"))) {
                    appFolio.showResDescMsg(jo, "resDesc");
                    return;
                }
                aadhaarData = jo;
                // The return value is discarded, and getJSONObject throws if decodedData is
                // missing. That skips the UI updates that follow.
                Utils.getString(jo.getJSONObject("decodedData"), "aadhaarnumber");
                Toast.makeText(getContext(), "OTP Verified Successfully! Click on Proceed button to process further", Toast.LENGTH_LONG).show();
                consentCheckBox2.setEnabled(false);

                aadhaarInput.setEnabled(false);
                aadhaarVerifyText.setEnabled(false);
                aadhaarVerifyText.setBackgroundColor(appFolio.getColor(R.color.grey));
                aadhaarVerifyText.setText("Verified");
                aadhaarOtpButton.setText("Verified");
                aadhaarOtpEdit.setEnabled(false);
                aadhaarOtpLayout.setVisibility(View.GONE);
                proceedButton.setVisibility(View.VISIBLE);
            } else if (requestCode == 502) {
                TraceUtils.logE(logTag, "District list: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    districtList2 = jo.optJSONArray("districts");
                    List<String> districtNames = Utils.getStringListFromJson(districtList2, "name");
                    // A prompt entry is inserted at index 0, so spinner position n maps to
                    // districtList2 index n-1. The mandal and office spinners below follow the
                    // same offset.
                    districtNames.add(0, appFolio.getString(R.string.select_district));
                    Utils.setSpinnerValues(appFolio, districtSpinner, districtNames);
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 504) {
                TraceUtils.logE(logTag, "Mandal list: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    mandalList2 = jo.optJSONArray("mandals");
                    List<String> mandalNames = Utils.getStringListFromJson(mandalList2, "name");
                    mandalNames.add(0, appFolio.getString(R.string.select_mandal));
                    Utils.setSpinnerValues(appFolio, mandalSpinner, mandalNames);
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 123) {
                TraceUtils.logE(logTag, "RTA Centers list: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    officeList = jo.optJSONArray("offices");
                    List<String> officeNames = Utils.getStringListFromJson(officeList, "name");
                    // The office spinner's first row is the licensing authority prompt, so office
                    // index = spinner position - 1.
                    officeNames.add(0, appFolio.getString(R.string.district_licensing_authority));
                    Utils.setSpinnerValues(appFolio, officeSpinner, officeNames);
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 1002) {
                TraceUtils.logE("Ref Response",o.toString());
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    detailsJson = jo;
                    // legacyMigFlag changes only when the response carries a non-null, non-empty
                    // value, so an absent key keeps the previous flag, which starts as "N".
                    if (detailsJson.has("legacymig") && !detailsJson.isNull("legacymig") && !TextUtils.isEmpty(detailsJson.optString("legacymig"))) {
                        legacyMigFlag = detailsJson.optString("legacymig");
                    }

                    // Insurance companies
                    if(detailsJson.has("inscompid") && !detailsJson.isNull("inscompid") && detailsJson.has("inscompdesc") && !detailsJson.isNull("inscompdesc")) {
                        // Each id array is paired with its description array by index, and the
                        // loop length comes from the id array. A description array shorter than
                        // its id array makes get(i) throw into the outer catch.
                        for (int i = 0; i < detailsJson.getJSONArray("inscompid").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("inscompdesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("inscompid").get(i));
                            // insuranceCompanies and the other final lists are only ever appended
                            // to and never cleared. A second 1002 or 702 response therefore adds
                            // its entries after the earlier ones.
                            insuranceCompanies.put(jo1);
                        }
                    }

                    // Permit types
                    if(detailsJson.has("permittype") && !detailsJson.isNull("permittype") && detailsJson.has("permitdesc") && !detailsJson.isNull("permitdesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("permittype").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("permitdesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("permittype").get(i));
                            permitTypes.put(jo1);
                        }
                    }

                    // Service areas
                    if(detailsJson.has("serviceareacd") && !detailsJson.isNull("serviceareacd") && detailsJson.has("serviceareadesc") && !detailsJson.isNull("serviceareadesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("serviceareacd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("serviceareadesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("serviceareacd").get(i));
                            permitAreaList.put(jo1);
                        }
                    }

                    // District 1
                    if(detailsJson.has("dist1cd") && !detailsJson.isNull("dist1cd") && detailsJson.has("dist1desc") && !detailsJson.isNull("dist1desc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("dist1cd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("dist1desc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("dist1cd").get(i));
                            district1List.put(jo1);
                        }
                    }

                    // District 2
                    if(detailsJson.has("dist2cd") && !detailsJson.isNull("dist2cd") && detailsJson.has("dist2desc") && !detailsJson.isNull("dist2desc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("dist2cd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("dist2desc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("dist2cd").get(i));
                            district2List.put(jo1);
                        }
                    }

                    // Routes
                    if(detailsJson.has("routeidforrenewalpermit") && !detailsJson.isNull("routeidforrenewalpermit") && detailsJson.has("routedescriptionforrenewalpermit") && !detailsJson.isNull("routedescriptionforrenewalpermit")) {
                        for (int i = 0; i < detailsJson.getJSONArray("routeidforrenewalpermit").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("routedescriptionforrenewalpermit").get(i));
                            jo1.put("id", detailsJson.getJSONArray("routeidforrenewalpermit").get(i));
                            routes.put(jo1);
                        }
                    }

                    // Goods
                    if(detailsJson.has("goodid") && !detailsJson.isNull("goodid") && detailsJson.has("goodsdescription") && !detailsJson.isNull("goodsdescription")) {
                        for (int i = 0; i < detailsJson.getJSONArray("goodid").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("goodsdescription").get(i));
                            jo1.put("id", detailsJson.getJSONArray("goodid").get(i));
                            goods.put(jo1);
                        }
                    }

                    // Purpose
                    if(detailsJson.has("purpose") && !detailsJson.isNull("purpose") ) {
                        // Purpose entries carry only "name", with no id, because the response has
                        // no matching code array.
                        for (int i = 0; i < detailsJson.getJSONArray("purpose").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("purpose").get(i));
                            purposeArray.put(jo1);
                        }
                    }

                    // District list
                    if(detailsJson.has("distcdlist") && !detailsJson.isNull("distcdlist") && detailsJson.has("distdicriptionlist") && !detailsJson.isNull("distdicriptionlist")) {
                        // districtList2 and mandalList2 use the keys "distdicriptionlist" and
                        // "mondalcdlist"/"mondaldecriptionlist", while districtList and mandalList
                        // below use "distdescriptionlist" and "mandalcdlist". The two pairs are
                        // filled from different keys even though both district lists read the same
                        // "distcdlist" codes.
                        districtList2 = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("distcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("distdicriptionlist").get(i));
                            // Entries here are keyed "code" rather than "id", unlike the permit
                            // and route lists above.
                            jo1.put("code", detailsJson.getJSONArray("distcdlist").get(i));
                            districtList2.put(jo1);
                        }
                    }

                    // Mandal list
                    if(detailsJson.has("mondalcdlist") && !detailsJson.isNull("mondalcdlist") && detailsJson.has("mondaldecriptionlist") && !detailsJson.isNull("mondaldecriptionlist")) {
                        mandalList2 = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("mondalcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("mondaldecriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("mondalcdlist").get(i));
                            mandalList2.put(jo1);
                        }
                    }

                    // District
                    if (detailsJson.has("distcdlist") && !detailsJson.isNull("distcdlist") && detailsJson.has("distdescriptionlist") && !detailsJson.isNull("distdescriptionlist")) {
                        // This reuses the same "distcdlist" codes as districtList2 but takes its
                        // names from "distdescriptionlist". Each list is rebuilt from scratch
                        // rather than appended to.
                        districtList = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("distcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("distdescriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("distcdlist").get(i));
                            districtList.put(jo1);
                        }
                    }

                    // Mandal
                    if (detailsJson.has("mandalcdlist") && !detailsJson.isNull("mandalcdlist") && detailsJson.has("mandaldescriptionlist") && !detailsJson.isNull("mandaldescriptionlist")) {
                        mandalList = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("mandalcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("mandaldescriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("mandalcdlist").get(i));
                            mandalList.put(jo1);
                        }
                    }

                    if (serviceCode == 208) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        updateCaptureLayout(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        // These lookups use the strict getters, so a missing vehicledetail,
                        // address or comparedphoto throws into the outer catch. When that happens
                        // showSuccessPopup is never reached, even though the views have already
                        // been updated.
                        vehicleId = detailsJson.getJSONObject("vehicledetail").getString("vehicleid");
                        address = detailsJson.getString("address");
                        comparedPhoto = detailsJson.getString("comparedphoto");
                        showSuccessPopup();
                    } else if (serviceCode == 209) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        updateCaptureLayout(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        // For service 209 the vehicle id field holds the existing vehicle class
                        // from "existingvechileclass", not a vehicle id.
                        vehicleId = detailsJson.getString("existingvechileclass");
                        comparedPhoto = detailsJson.getString("comparedphoto");
                        showSuccessPopup();
                    } else if (serviceCode == 217) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        updateCaptureLayout(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        // For service 217, nocStateCd keeps the state code for the later NOC flow.
                        nocStateCd = detailsJson.getString("statecode");
                        comparedPhoto = detailsJson.getString("comparedphoto");
                        showSuccessPopup();
                    } else if(serviceCode == 218||detailsJson.optString("errorcode").equals("0")||detailsJson.optString("errorcode").equals("")) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        updateCaptureLayout(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        showSuccessPopup();
                    }
                    else {
                        showConfirmDialog(appFolio.getResDescMsg(jo, "resDesc"));
                    }
                } else {
                    // Any existing message dialog is removed first, so only one "msgDetailDialog"
                    // is shown at a time.
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(jo, "resDesc"));
                    FragmentManager fm = appFolio.getSupportFragmentManager();
                    dialog.show(fm, "msgDetailDialog");
                }
            } else if (requestCode == 702) {
                TraceUtils.logE("Ref Response",o.toString());
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    detailsJson = jo;
                    if (detailsJson.has("legacymig") && !detailsJson.isNull("legacymig") && !TextUtils.isEmpty(detailsJson.optString("legacymig"))) {
                        legacyMigFlag = detailsJson.optString("legacymig");
                    }

                    // Insurance companies
                    if(detailsJson.has("inscompid") && !detailsJson.isNull("inscompid") && detailsJson.has("inscompdesc") && !detailsJson.isNull("inscompdesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("inscompid").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("inscompdesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("inscompid").get(i));
                            insuranceCompanies.put(jo1);
                        }
                    }

                    // Permit types
                    if(detailsJson.has("permittype") && !detailsJson.isNull("permittype") && detailsJson.has("permitdesc") && !detailsJson.isNull("permitdesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("permittype").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("permitdesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("permittype").get(i));
                            permitTypes.put(jo1);
                        }
                    }

                    // Service areas
                    if(detailsJson.has("serviceareacd") && !detailsJson.isNull("serviceareacd") && detailsJson.has("serviceareadesc") && !detailsJson.isNull("serviceareadesc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("serviceareacd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("serviceareadesc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("serviceareacd").get(i));
                            permitAreaList.put(jo1);
                        }
                    }

                    // District 1
                    if(detailsJson.has("dist1cd") && !detailsJson.isNull("dist1cd") && detailsJson.has("dist1desc") && !detailsJson.isNull("dist1desc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("dist1cd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("dist1desc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("dist1cd").get(i));
                            district1List.put(jo1);
                        }
                    }

                    // District 2
                    if(detailsJson.has("dist2cd") && !detailsJson.isNull("dist2cd") && detailsJson.has("dist2desc") && !detailsJson.isNull("dist2desc")) {
                        for (int i = 0; i < detailsJson.getJSONArray("dist2cd").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("dist2desc").get(i));
                            jo1.put("id", detailsJson.getJSONArray("dist2cd").get(i));
                            district2List.put(jo1);
                        }
                    }

                    // Routes
                    if(detailsJson.has("routeidforrenewalpermit") && !detailsJson.isNull("routeidforrenewalpermit") && detailsJson.has("routedescriptionforrenewalpermit") && !detailsJson.isNull("routedescriptionforrenewalpermit")) {
                        for (int i = 0; i < detailsJson.getJSONArray("routeidforrenewalpermit").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("routedescriptionforrenewalpermit").get(i));
                            jo1.put("id", detailsJson.getJSONArray("routeidforrenewalpermit").get(i));
                            routes.put(jo1);
                        }
                    }

                    // Goods
                    if(detailsJson.has("goodid") && !detailsJson.isNull("goodid") && detailsJson.has("goodsdescription") && !detailsJson.isNull("goodsdescription")) {
                        for (int i = 0; i < detailsJson.getJSONArray("goodid").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("goodsdescription").get(i));
                            jo1.put("id", detailsJson.getJSONArray("goodid").get(i));
                            goods.put(jo1);
                        }
                    }

                    // Purpose
                    if(detailsJson.has("purpose") && !detailsJson.isNull("purpose") ) {
                        for (int i = 0; i < detailsJson.getJSONArray("purpose").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("purpose").get(i));
                            purposeArray.put(jo1);
                        }
                    }

                    // District list
                    if(detailsJson.has("distcdlist") && !detailsJson.isNull("distcdlist") && detailsJson.has("distdicriptionlist") && !detailsJson.isNull("distdicriptionlist")) {
                        districtList2 = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("distcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("distdicriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("distcdlist").get(i));
                            districtList2.put(jo1);
                        }
                    }

                    // Mandal list
                    if(detailsJson.has("mondalcdlist") && !detailsJson.isNull("mondalcdlist") && detailsJson.has("mondaldecriptionlist") && !detailsJson.isNull("mondaldecriptionlist")) {
                        mandalList2 = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("mondalcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("mondaldecriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("mondalcdlist").get(i));
                            mandalList2.put(jo1);
                        }
                    }

                    // District
                    if (detailsJson.has("distcdlist") && !detailsJson.isNull("distcdlist") && detailsJson.has("distdescriptionlist") && !detailsJson.isNull("distdescriptionlist")) {
                        districtList = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("distcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("distdescriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("distcdlist").get(i));
                            districtList.put(jo1);
                        }
                    }

                    // Mandal
                    if (detailsJson.has("mandalcdlist") && !detailsJson.isNull("mandalcdlist") && detailsJson.has("mandaldescriptionlist") && !detailsJson.isNull("mandaldescriptionlist")) {
                        mandalList = new JSONArray();
                        for (int i = 0; i < detailsJson.getJSONArray("mandalcdlist").length(); i++) {
                            JSONObject jo1 = new JSONObject();
                            jo1.put("name", detailsJson.getJSONArray("mandaldescriptionlist").get(i));
                            jo1.put("code", detailsJson.getJSONArray("mandalcdlist").get(i));
                            mandalList.put(jo1);
                        }
                    }

                    // Services 208, 217 and 218 all read vehicledetail.vehicleid, address and
                    // comparedphoto here. getJSONObject and getString throw if any of them is
                    // missing, and the catch at the bottom then drops the rest of this handler.
                    if (serviceCode == 208||serviceCode ==217 ||serviceCode==218) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        updateCaptureLayout(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        vehicleId = detailsJson.getJSONObject("vehicledetail").getString("vehicleid");
                        address = detailsJson.getString("address");
                        comparedPhoto = detailsJson.getString("comparedphoto");
                        showSuccessPopup();
                    }
                    // This check is separate from the one above, so a matching response can reach
                    // showSuccessPopup from both blocks. The else branch is bound only to this if.
                    if(serviceCode == 209||detailsJson.optString("errorcode").equals("0")||detailsJson.optString("errorcode").equals("")) {
                        TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                        titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                        proceedButton.setVisibility(View.GONE);
                        updateCaptureLayout(aadhaarLayout,aadhaarArrowImageView,false, null,"",false);
                        showSuccessPopup();
                    }
                    else {
                        showConfirmDialog(appFolio.getResDescMsg(jo, "resDesc"));
                    }
                } else {
                    appFolio.removeMessageDialogFragByTag();
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(jo, "resDesc"));
                    FragmentManager fm = appFolio.getSupportFragmentManager();
                    dialog.show(fm, "msgDetailDialog");
                }
            }else if (requestCode == 1003) {

                TraceUtils.logE(logTag, "Licence Learner Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {

                    // A success resCode can still carry failed_count_exceeded. In that case a
                    // fresh session id is generated and the form is left untouched.
                    if (jo.optBoolean("failed_count_exceeded")) {
                        sessionId = appFolio.generateSessionId();
                        appFolio.showResDescMsg(jo.optString("resDesc"), true);

                    }else {
                        // The form is cleared before the new lookup values are written, so fields
                        // from an earlier lookup do not survive into this one.
                        clearFormFields();

                        // requiredVehicleId is expected to be "Y" or "N". Any other value,
                        // including a missing one (an empty string), skips both Aadhaar and name
                        // branches below, leaving the cleared fields as they are.
                        epicEnabled = jo.optString("requiredVehicleId");
                        sessionId2 = jo.optString("requestId");

                        if (jo.has("legacymig") && !jo.isNull("legacymig") && !TextUtils.isEmpty(jo.optString("legacymig"))) {
                            legacyMigFlag = jo.optString("legacymig");
                        }

                        form1Button.setVisibility(View.GONE);
                        pictureLabel.setVisibility(View.GONE);
                        detailsLayout.setVisibility(View.VISIBLE);

                        String date = jo.optString("dob");
                        String name = jo.optString("name");
                        String genderValue = jo.optString("gender");
                        String adhar = jo.optString("aadhaarNo");

                        if (epicEnabled.equalsIgnoreCase("Y")) {
                            // When requiredVehicleId is "Y", an Aadhaar number given as empty,
                            // "NA" or the literal text "null" stops the flow with a message. A
                            // real number is filled in and locked.
                            if (adhar.equalsIgnoreCase("NA") || adhar.isEmpty() || adhar.equalsIgnoreCase("null")) {
                                appFolio.showResDescMsg("Please visit the respective RTA office", true);

                            } else {
                                // The Aadhaar number and name are copied together, and only when
                                // the name is usable. A response with an Aadhaar number but no
                                // usable name leaves both fields blank.
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                    aadhaarEditText.setEnabled(false);
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            }
                        } else if (epicEnabled.equalsIgnoreCase("N")) {
                            // When requiredVehicleId is "N", the Aadhaar field stays editable
                            // whether or not the server supplied a number.
                            if (adhar.isEmpty() || adhar.equalsIgnoreCase("NA") || adhar.equalsIgnoreCase("null")) {
                                aadhaarEditText.setEnabled(true);
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            } else {
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                    aadhaarEditText.setEnabled(true);
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            }
                        }

                    }

                } else {
                    // A failed lookup also regenerates the session id, so the next attempt does
                    // not reuse the old one.
                    sessionId = appFolio.generateSessionId();
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 1998) {

                TraceUtils.logE(logTag, "Licence Learner Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {

                    if (jo.optBoolean("failed_count_exceeded")) {
                        sessionId = appFolio.generateSessionId();
                        appFolio.showResDescMsg(jo.optString("resDesc"), true);

                    }else {
                        clearFormFields();

                        epicEnabled = jo.optString("requiredVehicleId");
                        sessionId2 = jo.optString("requestId");

                        if (jo.has("legacymig") && !jo.isNull("legacymig") && !TextUtils.isEmpty(jo.optString("legacymig"))) {
                            legacyMigFlag = jo.optString("legacymig");
                        }

                        form1Button.setVisibility(View.GONE);
                        pictureLabel.setVisibility(View.GONE);
                        detailsLayout.setVisibility(View.VISIBLE);

                        String date = jo.optString("dob");
                        String name = jo.optString("name");
                        String genderValue = jo.optString("gender");
                        String adhar = jo.optString("aadhaarNo");

                        if (epicEnabled.equalsIgnoreCase("Y")) {
                            if (adhar.equalsIgnoreCase("NA") || adhar.isEmpty() || adhar.equalsIgnoreCase("null")) {
                                appFolio.showResDescMsg("Please visit the respective RTA office", true);

                            } else {
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                    aadhaarEditText.setEnabled(false);
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            }
                        } else if (epicEnabled.equalsIgnoreCase("N")) {
                            if (adhar.isEmpty() || adhar.equalsIgnoreCase("NA") || adhar.equalsIgnoreCase("null")) {
                                aadhaarEditText.setEnabled(true);
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            } else {
                                if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                                } else {
                                    aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                    aadhaarEditText.setEnabled(true);
                                    addressField.setText(name);
                                }
                                addressField.setEnabled(true);
                            }
                        }

                    }

                } else {
                    sessionId = appFolio.generateSessionId();
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 7010) {

                TraceUtils.logE(logTag, "Licence Learner Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {

                    clearFormFields();

                    epicEnabled = jo.optString("requiredVehicleId");
                    sessionId2 = jo.optString("requestId");

                    if (jo.has("legacymig") && !jo.isNull("legacymig") && !TextUtils.isEmpty(jo.optString("legacymig"))) {
                        legacyMigFlag = jo.optString("legacymig");
                    }

                    form1Button.setVisibility(View.GONE);
                    pictureLabel.setVisibility(View.GONE);
                    detailsLayout.setVisibility(View.VISIBLE);

                    String date = jo.optString("dob");
                    String name = jo.optString("name");
                    String genderValue = jo.optString("gender");
                    String adhar = jo.optString("aadhaarNo");

                    if (epicEnabled.equalsIgnoreCase("Y")) {
                        if (adhar.equalsIgnoreCase("NA") || adhar.isEmpty() || adhar.equalsIgnoreCase("null")) {
                            appFolio.showResDescMsg("Please visit the respective RTA office", true);

                        } else {
                            if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                            } else {
                                aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                aadhaarEditText.setEnabled(false);
                                addressField.setText(name);
                            }
                            addressField.setEnabled(true);
                        }
                    } else if (epicEnabled.equalsIgnoreCase("N")) {
                        if (adhar.isEmpty() || adhar.equalsIgnoreCase("NA") || adhar.equalsIgnoreCase("null")) {
                            aadhaarEditText.setEnabled(true);
                            if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                            } else {
                                addressField.setText(name);
                            }
                            addressField.setEnabled(true);
                        } else {
                            if (name.isEmpty() || name.equalsIgnoreCase("NA")) {
                            } else {
                                aadhaarEditText.setText(jo.optString("aadhaarNo"));
                                aadhaarEditText.setEnabled(true);
                                addressField.setText(name);
                            }
                            addressField.setEnabled(true);
                        }
                    }

                } else {
                    sessionId = appFolio.generateSessionId();
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 701) {

                TraceUtils.logE(logTag, "State Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    // getString throws if dgMatchStatus is missing. A success resCode without it
                    // lands in the outer catch and shows nothing.
                    dgMatchStatus = jo.getString("dgMatchStatus");
                    // The match check ignores case, so "matched" and "MATCHED" also open the
                    // capture view.
                    if (dgMatchStatus.equalsIgnoreCase("Matched")) {
                        captureView.setVisibility(View.VISIBLE);
                        updateCaptureLayout(applicantLayout,applicantImage,false, null,"",false);
                    } else {
                        popupShownCount++;
                        // The custom popup appears only on the first failed demographic match.
                        // Every later failure shows the server's resDesc instead, because
                        // popupShownCount keeps growing for the life of this fragment.
                        if (popupShownCount == 1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                            View popupView = getLayoutInflater().inflate(R.layout.popup, null);
                            builder.setView(popupView);
                            final AlertDialog alertDialog = builder.create();

                            CustomTextView okButton = popupView.findViewById(R.id.okButton);
                            TextView textViewPopupText = popupView.findViewById(R.id.textViewPopupText);
                            textViewPopupText.setText("Demographic Data Did Not Match. Please Enter Your Name and Gender as per Aadhaar");

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        }else {
                            appFolio.showResDescMsg(jo, "resDesc", true, false);
                        }

                    }
                } else {
                    // A non-success resCode goes through the same first-time-only popup as a "Not
                    // Matched" status, so both failure paths increment the same counter.
                    popupShownCount++;
                    if (popupShownCount == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                        View popupView = getLayoutInflater().inflate(R.layout.popup, null);
                        builder.setView(popupView);
                        final AlertDialog alertDialog = builder.create();

                        CustomTextView okButton = popupView.findViewById(R.id.okButton);
                        TextView textViewPopupText = popupView.findViewById(R.id.textViewPopupText);
                        textViewPopupText.setText("Demographic Data Did Not Match. Please Enter Your Name and Gender as per Aadhaar");

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });

                        alertDialog.show();
                    }else {
                        appFolio.showResDescMsg(jo, "resDesc", true, false);
                    }
                }
            }
            else if (requestCode == 1008) {

                TraceUtils.logE(logTag, "State Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    relocationStates = jo.optJSONArray("statecodes");
                    contentView.setVisibility(View.VISIBLE);
                    List<String> districtNames = Utils.getStringListFromJson(relocationStates, "name");
                    // The state list gets a "state" prompt at index 0, so relocationStates index =
                    // spinner position - 1.
                    districtNames.add(0, appFolio.getString(R.string.state));
                    Utils.setSpinnerValues(appFolio, relocationStateSpinner, districtNames);
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 1010) {

                TraceUtils.logE(logTag, "State Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    signatureButton.setVisibility(View.GONE);
                    // Collapsing the signature section happens before the next section is
                    // revealed.
                    signatureSection.callOnClick();
                    // signatureId is stored from "id", and optString leaves it empty if the key is
                    // missing.
                    signatureId = jo.optString("id");
                    // Show the upload section only when documents other than the signature are pending
                    boolean hasOtherUploads = GOTServicesApplication.uploadKeyLabels.containsKey("usersignature") && GOTServicesApplication.uploadKeyLabels.size() > 1
                            || !GOTServicesApplication.uploadKeyLabels.containsKey("usersignature") && GOTServicesApplication.uploadKeyLabels.size() > 0;
                    (hasOtherUploads ? uploadSection : consentView2).setVisibility(View.VISIBLE);
                    updateSignatureState();
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }else if (requestCode == 1009) {

                TraceUtils.logE(logTag, "Police Noc Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    // Success here moves straight on to the vehicle lookup with service id "42".
                    fetchVehicleDetails("42");

                } else if(jo.optString("resCode").equalsIgnoreCase("111")||jo.optString("resCode").equalsIgnoreCase("222")) {
                    OkCancelMessageDialog dialog = OkCancelMessageDialog.newInstance(appFolio.getString(R.string.message), "", appFolio.getResDescMsg(jo, "resDesc"),appFolio.getString(R.string.clickhere),appFolio.getString(R.string.close),false);
                    dialog.setCallback(this);
                    dialog.show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                }
                else {
                    // The second argument is true only for codes 333 and 444. Every other failure
                    // code shows the message with false.
                    appFolio.showResDescMsg(jo.optString("resDesc"), jo.optString("resCode").equalsIgnoreCase("333")||jo.optString("resCode").equalsIgnoreCase("444"));
                }
            }
            else if (requestCode == 1004) {

                TraceUtils.logE(logTag, "Search Licence Learner Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    JSONArray response = jo.optJSONArray("data");
                    showSearchResults(appFolio.getString(R.string.search_details), response);


                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 1007) {

                TraceUtils.logE(logTag, "ServiceCharges: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {

                    // For the two learner licence services, the fee data is stored inside
                    // detailsJson under "feedetail". detailsJson must already be set by an earlier
                    // 1002 or 702 response, or put() fails into the catch.
                    if(serviceName2.equals(appFolio.getString(R.string.nllfell))||serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                        nextButton.setVisibility(View.GONE);
                        feeSection.callOnClick();
                        detailsJson.put("feedetail",jo.getJSONObject("data"));
                        // The Form 1 / Form 1A uploads are queued only before an application
                        // number exists. Once applicationView is shown, only the pending fields
                        // and charges are refreshed.
                        if (applicationView.getVisibility() != View.VISIBLE) {
                            if (jo.getJSONObject("data").optString("form1").equalsIgnoreCase("Y") || jo.getJSONObject("data").optString("form1a").equalsIgnoreCase("Y")) {
                                // Form 1A is queued directly under the key "form1a" with service
                                // "RTAFEST". Form 1 is handed to handleForm1Upload whenever the
                                // key exists, whatever its value.
                                if (jo.getJSONObject("data").has("form1a") && jo.getJSONObject("data").optString("form1a").equalsIgnoreCase("Y")) {
                                    UploadFile file = new UploadFile(false, "form1a", appFolio.getString(R.string.form_1a), false, R.string.form_1a);
                                    file.setSERVICE("RTAFEST");
                                    GOTServicesApplication.uploadKeyLabels.put("form1a", file);
                                }
                                if (jo.getJSONObject("data").has("form1")) {
                                    handleForm1Upload(jo.getJSONObject("data"));
                                }
                            } else {
                                // When neither form is required, the flow skips uploads and goes
                                // straight to consent.
                                consentView2.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            resetPendingFields(View.VISIBLE);
                            refreshChargesView();
                        }

                    }
                    else {
                        chargesSection.callOnClick();
                        chargesLabel.setVisibility(View.GONE);
                        chargesButton.setVisibility(View.GONE);
                        documentView.setVisibility(View.VISIBLE);
                        resetPendingFields(View.GONE);

                        // The permit services read their fees from "items", while every other
                        // service reads them from "data".
                        if(serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) ||serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit))||serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit))||serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {
                            feeDetails = jo.optJSONArray("items");
                        } else {
                            feeDetails = jo.optJSONArray("data");

                        }
                        refreshChargesView();
                    }
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }
            else if (requestCode == 7143) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    // getString throws when applicationNumber is missing, so a success response
                    // without it never shows applicationView.
                    applicationNumber = jsonObject.getString("applicationNumber");
                    applicationView.setVisibility(View.VISIBLE);

                    // After submission, the RC address change and RC certified copy services take
                    // fees from "items" and the rest from "data". feeDetails is read from jo,
                    // which holds the same content as jsonObject.
                    if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))  || serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc) )) {
                        feeDetails = jo.optJSONArray("items");
                    } else {
                        feeDetails = jo.optJSONArray("data");

                    }
                    showFeeDetails();
                } else {
                    appFolio.showResDescMsg(jsonObject, "resDesc", true, false);
                }
            }else if (requestCode == 703) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    applicationNumber = jsonObject.getString("applicationNumber");
                    applicationView.setVisibility(View.VISIBLE);
                } else {
                    appFolio.showResDescMsg(jsonObject, "resDesc", true, false);
                }
            }
            else if (requestCode == 704) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    applicationNumber = jsonObject.getString("applicationNumber");
                    applicationView.setVisibility(View.VISIBLE);
                } else {
                    appFolio.showResDescMsg(jsonObject, "resDesc", true, false);
                }
            } else if (requestCode == 1005) {

                TraceUtils.logE(logTag, "Liveness Details: " + o);
                // txnstatus SUCCESS with status "0" still counts as a failed liveness check and
                // offers to edit the image.
                if ("SUCCESS".equalsIgnoreCase(jo.optString("txnstatus"))) {
                    if(jo.optString("status").equals("0")) {
                        MessageDialog.newInstance(appFolio.getString(R.string.message), "", jo.optString("errdesc"),true,appFolio.getString(R.string.edit_image)).show(appFolio.getSupportFragmentManager(), "msgDetailDialog");
                    }else {
                        // Showing the captured image is delayed by 100 ms on the main looper
                        // rather than done inline.
                        new Handler().postDelayed(() -> showCapturedImage(jo), 100L);
                    }
                } else {
                    MessageDialog dialog = MessageDialog.newInstance(appFolio.getString(R.string.message), "", jo.optString("errdesc"),true,appFolio.getString(R.string.edit_image));
                    FragmentManager fm = appFolio.getSupportFragmentManager();
                    dialog.show(fm, "msgDetailDialog");
                }
            } else if (requestCode == 10004) {
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    // lstassemblies arrives as a string and is parsed here. When parsing yields
                    // null, assemblyList becomes null, no rows are added, and the section still
                    // switches to the assembly view.
                    JSONArray jsonArray = Utils.getJsonArray(jo.optString("lstassemblies"));
                    assemblyList = jsonArray;
                    if (jsonArray != null) {
                        populateAssemblies(jsonArray);
                    }
                    assemblySearchButton.setVisibility(View.GONE);
                    assemblyFetchButton.setVisibility(View.GONE);
                    assemblySectionView.setVisibility(View.VISIBLE);
                    searchSectionView.setVisibility(View.GONE);
                    assemblySection.callOnClick();
                    TextView titleTextView1 = captureView.findViewById(R.id.titleCapture);
                    titleTextView1.setText(appFolio.getString(R.string.captured_selfie));
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            } else if (requestCode == 516) {
                // As with 501, only failures act here: the block is logged and the message is
                // shown with both flags true.
                if (!"000".equalsIgnoreCase(jo.optString("resCode"))) {
                    Utils.logServiceBlockToFirebase(appFolio, serviceName);
                    appFolio.showResDescMsg(jo, "resDesc", true, true);
                }
            } else if (requestCode == 1006) {

                TraceUtils.logE(logTag, "Vehicle Details: " + o);
                if ("000".equalsIgnoreCase(jo.optString("resCode"))) {
                    responseDataJson = jo;
                    if (jo.optBoolean("failed_count_exceeded")) {
                        appFolio.showResDescMsg(jo.optString("resDesc"), true);
                    } else {
                        epicEnabled = jo.optString("requiredVehicleId");
                        sessionId2 = jo.optString("requestId");

                        chassisSearchButton.setVisibility(View.GONE);
                        addressLine2EditText.setEnabled(false);
                        addressInput.setEnabled(false);

                        vehicleSection.callOnClick();

                        // optString returns an empty string when entityCd is missing. That value
                        // fails both comparisons, so a missing entity code is handled as a
                        // non-individual.
                        entityCode = jo.optString("entityCd");
                        dobInputLayout2.setHint(appFolio.getString(R.string.name_on_rc_book));

                        // For any entity other than an individual (INV) or DIPL, the name field is
                        // relabelled as a representative name and the date of birth row is hidden.
                        if (!entityCode.equalsIgnoreCase("INV") && !entityCode.equalsIgnoreCase("DIPL")) {
                            representativeNameLayout.setHint(appFolio.getString(R.string.representative_name));
                            dobLayout.setVisibility(View.GONE);
                        }
                        ownerSection.setVisibility(View.VISIBLE);
                    }
                } else {
                    appFolio.showResDescMsg(jo, "resDesc");
                }
            }else if (requestCode == 1001) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if (!"000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    appFolio.showResDescMsg(jsonObject, "resDesc");
                    return;
                }
                Toast.makeText(getContext(), "OTP has sent to given mobile number.Please enter 6 digit OTP here to validate Mobile Number ", Toast.LENGTH_LONG).show();
                submitButton3.setEnabled(false);
                submitButton3.setBackgroundColor(appFolio.getColor(R.color.grey));
                submitButton3.setText("OTP Sent");
                // mobileStatusCode is passed as an Integer object, so startCountdown receives the
                // field's current value each time.
                startCountdown(mobileStatusCode,mobileNumberText,mobileStatusText);
                mobileOtpLayout.setVisibility(View.VISIBLE);
                mobileOtpEdit.requestFocus();
                showKeyboard(mobileOtpEdit);
            } else if (requestCode == 1013) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if (!"000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    appFolio.showResDescMsg(jsonObject, "resDesc");
                    return;
                }
                // A resend only restarts the countdown and refocuses the OTP field. The send
                // button state and layout visibility are left as the first send set them.
                Toast.makeText(getContext(), "OTP has sent to given mobile number.Please enter 6 digit OTP here to validate Mobile Number ", Toast.LENGTH_LONG).show();
                startCountdown(mobileStatusCode,mobileNumberText,mobileStatusText);
                mobileOtpEdit.requestFocus();
                showKeyboard(mobileOtpEdit);
            } else if (requestCode == 1012) {
                JSONObject jsonObject = new JSONObject(o.toString());
                if ("000".equalsIgnoreCase(jsonObject.optString("resCode"))) {
                    Toast.makeText(getContext(), "OTP Verified Successfully! Click on Proceed button to process further", Toast.LENGTH_LONG).show();
                    applicantMobileField.setEnabled(false);
                    mobileVerifyText.setEnabled(false);
                    // getActivity() is used here where other branches use appFolio.getColor. This
                    // assumes the fragment is still attached.
                    mobileVerifyText.setBackgroundColor(getActivity().getColor(R.color.grey));
                    mobileVerifyText.setText("Verified");
                    submitButton3.setText("Verified");
                    mobileOtpEdit.setEnabled(false);
                    mobileOtpLayout.setVisibility(View.GONE);

                    // After mobile OTP verification, the service name picks the follow-up request
                    // and its ids. A service name not listed here verifies the number without
                    // sending anything further.
                    if (serviceName2.equals(appFolio.getString(R.string.rod))) {
                        submitRequest("83","33");
                    } else if (serviceName2.equals(appFolio.getString(R.string.iob))) {
                        submitRequest("85","31");
                    } else if (serviceName2.equals(appFolio.getString(R.string.sodl))) {
                        submitRequest("84","32");
                    }else if (serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_dl))) {
                        sendRequest("86","");
                    } else if (serviceName2.equals(appFolio.getString(R.string.issue_of_hazardous))) {
                        submitRequest("88","");
                    }     else if (serviceName2.equals(appFolio.getString(R.string.change_address_dl))) {
                        fetchDetails("87","");
                    }else if (serviceName2.equals(appFolio.getString(R.string.history_sheet_dl))) {
                        submitRequest("89","");
                    }  else if (serviceName2.equals(appFolio.getString(R.string.nllfell))) {
                        submitLearnerRequest("92","");
                    }  else if (serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                        submitLearnerRequest("90","");
                    } else if (serviceName2.equals(appFolio.getString(R.string.nllfedl))) {
                        submitLearnerRequest("91","");
                    } else if (serviceName2.equals(appFolio.getString(R.string.nllanvdl))) {
                        submitLearnerRequest("94","");
                    }   else if (serviceName2.equals(appFolio.getString(R.string.change_address_rc))) {
                        // The RC address change and RC certified copy services both submit with
                        // "95".
                        submitDetails("95","");
                    }  else if (serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc))) {
                        submitDetails("95","");
                    }
                } else {
                    appFolio.showResDescMsg(jsonObject, "resDesc");
                }
            }
        } catch (Exception e) {
            // Any JSON or view exception in any branch is only logged. Updates made before the
            // throw stay in place, and nothing is shown to the user.
            TraceUtils.logException(e);
        }
    }
}
