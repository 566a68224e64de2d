package com.galbevel.gotservices.fragment.meeseva;
import android.app.DatePickerDialog;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.galbevel.gotservices.controls.CustomTextInputEditText;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.service.LocationAPI;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.galbevel.gotservices.utils.Verhoeff;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {
    private final String logTag = RtaFestServicesDetails.class.getName();

    private static String subService = "";
    private String capturedImageId, comparedPhoto, serviceName2, sessionId = "", sessionId2 = "";
    private String pucFromStart, pucFromEnd, pucToStart, pucToEnd;
    private String insuranceFromStart, insuranceFromEnd, insuranceToStart, insuranceToEnd;
    private ImageLoader imageLoader;
    private APIDao apiDao;
    private Button submitButton, cancelButton;
    private ImageView capturedImageView, detailImageView, pucFromIcon, pucToIcon, insuranceFromIcon, insuranceToIcon;
    private JSONObject detailsJson;
    private JSONArray districtList2, officeList;
    private LinearLayout aadhaarDetailsLayout, detailsLayout2, containerLayout;
    private TextInputLayout districtLayout2, dist1Layout, dist2Layout, dateLayout;
    private CheckBox consentCheckBox2;
    private CustomTextInputEditText aadhaarInput;
    private Spinner permitAreaSpinner, districtSpinner2, permitTypeSpinner;
    private EditText nameField, fatherNameField, mobileInput, duplicateReasonEdit, changeDateField, fromDate, toDate, rtaCenterField;
    private EditText districtField, chassisNoField, licenseNumberInput, epicEditText, extraInput1, extraInput2, extraInput3, extraInput4;
    private EditText pucFromDay, pucFromMonth, pucFromYear, pucToDay, pucToMonth, pucToYear, insuranceFromDay, insuranceToDay, insuranceFromMonth, insuranceFromYear, insuranceToMonth, insuranceToYear;
    private Double amount = 0.0;
    private DisplayImageOptions imageOptions;
    private final LinkedHashMap<String, String> feeLabels = new LinkedHashMap<>(), extraFields = new LinkedHashMap<>();
    private RadioGroup additionalCategoryRadio;
    private TAppFolio appFolio;
    private TextView radioLabel;
    private final JSONArray permitTypes = new JSONArray();
    private final JSONArray permitAreaList = new JSONArray();
    private Parent.OnFragmentInteractionListener interactionListener;

    /**
     * Server dates win: "pucvalidto" first, then "pucto". Values that are empty or "NA" fall
     * through. A server date fills the fields with FALSE and returns "". Otherwise the fields get
     * TRUE and the result is the allowed window "start~end".
     */
    private String getPucToRange() {
        try {
            if (detailsJson.has("pucvalidto") && !TextUtils.isEmpty(detailsJson.getString("pucvalidto")) && !detailsJson.getString("pucvalidto").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, pucToDay, pucToMonth, pucToYear, pucToIcon, detailsJson.getString("pucvalidto"));
                return "";
            } else if (detailsJson.has("pucto") && !TextUtils.isEmpty(detailsJson.getString("pucto")) && !detailsJson.getString("pucto").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, pucToDay, pucToMonth, pucToYear, pucToIcon, detailsJson.getString("pucto"));
                return "";
            } else {
                // Month is parsed, reduced by one, and then restored, so the text is 1-based and
                // unpadded. For example, "05/03/yyyy" becomes "5/3/yyyy".
                String[] split = Utils.getDate("today", "dd/MM/yyyy").split("/");
                int parseInt = Integer.parseInt(split[0]);
                int parseInt2 = Integer.parseInt(split[1]) - 1;
                int parseInt3 = Integer.parseInt(split[2]);
                // The window for the PUC "to" date runs from today to one period (type 1) ahead.
                String[] split2 = Utils.getDateAfterPeriod(1, 1, "dd/MM/yyyy").split("/");
                int parseInt4 = Integer.parseInt(split2[0]);
                int parseInt5 = Integer.parseInt(split2[1]) - 1;
                int parseInt6 = Integer.parseInt(split2[2]);
                this.pucToStart = parseInt + "/" + (parseInt2 + 1) + "/" + parseInt3;
                this.pucToEnd = parseInt4 + "/" + (parseInt5 + 1) + "/" + parseInt6;
                setDateFields(Boolean.TRUE, pucToDay, pucToMonth, pucToYear, pucToIcon, "");
                return this.pucToStart + "~" + this.pucToEnd;
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    /**
     * This checks "pucvalidfrom" before "pucfrom". A missing, empty or "NA" value falls back to a
     * picker window ending today.
     */
    private String getPucFromRange() {
        try {
            if (detailsJson.has("pucvalidfrom") && !TextUtils.isEmpty(detailsJson.getString("pucvalidfrom")) && !detailsJson.getString("pucvalidfrom").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, pucFromDay, pucFromMonth, pucFromYear, pucFromIcon, detailsJson.getString("pucvalidfrom"));
                return "";
            } else if (detailsJson.has("pucfrom") && !TextUtils.isEmpty(detailsJson.getString("pucfrom")) && !detailsJson.getString("pucfrom").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, pucFromDay, pucFromMonth, pucFromYear, pucFromIcon, detailsJson.getString("pucfrom"));
                return "";
            } else {
                Calendar calendar = Calendar.getInstance();
                // The window starts one period (type 1) back.
                String[] split = Utils.getDateAfterPeriod(1, -1, "dd/MM/yyyy").split("/");
                int parseInt = Integer.parseInt(split[0]);
                int parseInt2 = Integer.parseInt(split[1]) - 1;
                int parseInt3 = Integer.parseInt(split[2]);
                // Calendar fields 5, 2 and 1 are DAY_OF_MONTH, the 0-based MONTH, and YEAR. The +1
                // below makes the month 1-based.
                int i = calendar.get(5);
                int i2 = calendar.get(2);
                int i3 = calendar.get(1);
                this.pucFromStart = parseInt + "/" + (parseInt2 + 1) + "/" + parseInt3;
                this.pucFromEnd = i + "/" + (i2 + 1) + "/" + i3;
                setDateFields(Boolean.TRUE, pucFromDay, pucFromMonth, pucFromYear, pucFromIcon, "");
                return this.pucFromStart + "~" + this.pucFromEnd;
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    /**
     * This checks "insurancevalidfrom" before "insurancefrom". Without either, the window runs
     * from five periods back to today.
     */
    private String getInsuranceFromRange() {
        try {
            if (detailsJson.has("insurancevalidfrom") && !TextUtils.isEmpty(detailsJson.getString("insurancevalidfrom")) && !detailsJson.getString("insurancevalidfrom").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, insuranceFromDay, insuranceFromMonth, insuranceFromYear, insuranceFromIcon, detailsJson.getString("insurancevalidfrom"));
                return "";
            } else if (detailsJson.has("insurancefrom") && !TextUtils.isEmpty(detailsJson.getString("insurancefrom")) && !detailsJson.getString("insurancefrom").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, insuranceFromDay, insuranceFromMonth, insuranceFromYear, insuranceFromIcon, detailsJson.getString("insurancefrom"));
                return "";
            } else {
                String[] split = Utils.getDateAfterPeriod(1, -5, "dd/MM/yyyy").split("/");
                int parseInt = Integer.parseInt(split[0]);
                int parseInt2 = Integer.parseInt(split[1]) - 1;
                int parseInt3 = Integer.parseInt(split[2]);
                String[] split2 = Utils.getDate("today", "dd/MM/yyyy").split("/");
                int parseInt4 = Integer.parseInt(split2[0]);
                int parseInt5 = Integer.parseInt(split2[1]) - 1;
                int parseInt6 = Integer.parseInt(split2[2]);
                this.insuranceFromStart = parseInt + "/" + (parseInt2 + 1) + "/" + parseInt3;
                this.insuranceFromEnd = parseInt4 + "/" + (parseInt5 + 1) + "/" + parseInt6;
                setDateFields(Boolean.TRUE, insuranceFromDay, insuranceFromMonth, insuranceFromYear, insuranceFromIcon, "");
                return this.insuranceFromStart + "~" + this.insuranceFromEnd;
            }
        } catch (JSONException exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    /**
     * This checks "insurancevalidto" before "insuranceto". Without either, the window runs from
     * today to five periods ahead.
     */
    private String getInsuranceToRange() {
        try {
            if (detailsJson.has("insurancevalidto") && !TextUtils.isEmpty(detailsJson.getString("insurancevalidto")) && !detailsJson.getString("insurancevalidto").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, insuranceToDay, insuranceToMonth, insuranceToYear, insuranceToIcon, detailsJson.getString("insurancevalidto"));
                return "";
            } else if (detailsJson.has("insuranceto") && !TextUtils.isEmpty(detailsJson.getString("insuranceto")) && !detailsJson.getString("insuranceto").equalsIgnoreCase("NA")) {
                setDateFields(Boolean.FALSE, insuranceToDay, insuranceToMonth, insuranceToYear, insuranceToIcon, detailsJson.getString("insuranceto"));
                return "";
            } else {
                String[] split = Utils.getDate("today", "dd/MM/yyyy").split("/");
                int parseInt = Integer.parseInt(split[0]);
                int parseInt2 = Integer.parseInt(split[1]) - 1;
                int parseInt3 = Integer.parseInt(split[2]);
                String[] split2 = Utils.getDateAfterPeriod(1, 5, "dd/MM/yyyy").split("/");
                int parseInt4 = Integer.parseInt(split2[0]);
                int parseInt5 = Integer.parseInt(split2[1]) - 1;
                int parseInt6 = Integer.parseInt(split2[2]);
                this.insuranceToStart = parseInt + "/" + (parseInt2 + 1) + "/" + parseInt3;
                this.insuranceToEnd = parseInt4 + "/" + (parseInt5 + 1) + "/" + parseInt6;
                setDateFields(Boolean.TRUE, insuranceToDay, insuranceToMonth, insuranceToYear, insuranceToIcon, "");
                return this.insuranceToStart + "~" + this.insuranceToEnd;
            }
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    private void resetOptionalFields() {
        // Each optional layout is hidden and its input cleared, so the values are not carried into
        // the next selection.
        this.districtLayout2.setVisibility(View.GONE);
        this.extraInput1.setText("");
        this.dist1Layout.setVisibility(View.GONE);
        this.extraInput2.setText("");
        this.dist2Layout.setVisibility(View.GONE);
        this.extraInput3.setText("");
        this.dateLayout.setVisibility(View.GONE);
        this.extraInput4.setText("");
    }

    /**
     * The method is static, so the timer holds only the two views and the count, not the fragment.
     */
    private static void startCountdown(final int i, final CustomTextView customView, final CustomTextView customView2) {
        // The timer runs 60 seconds and ticks once per second, so the label counts down from 59s
        // or 60s.
        new CountDownTimer(60000L, 1000L) {
            @Override // android.os.CountDownTimer
            public void onTick(long j) {
                try {
                    customView.setVisibility(View.VISIBLE);
                    customView.setText(String.format(Locale.US, "%s %ds", "Time Left", j / 1000));
                    // The second view stays hidden while the countdown runs.
                    customView2.setVisibility(View.INVISIBLE);
                } catch (Exception exception) {
                    TraceUtils.logException(exception);
                }
            }

            @Override // android.os.CountDownTimer
            public void onFinish() {
                try {
                    customView.setVisibility(View.GONE);
                    // When the count passed in is above 2, the second view stays hidden after the
                    // timer ends. Otherwise it reappears.
                    if (i > 2) {
                        customView2.setVisibility(View.INVISIBLE);
                    } else {
                        customView2.setVisibility(View.VISIBLE);
                    }
                } catch (Exception exception) {
                    TraceUtils.logException(exception);
                }
            }
        }.start();
    }

    private void setMandalNoteLink(TextView view) {
        String string = this.appFolio.getString(R.string.mandal_note);
        // The link text is searched in lower case, so the note string must contain the lower-cased
        // "click here" resource for the span to land on it.
        int indexOf = string.indexOf(this.appFolio.getString(R.string.click_here).toLowerCase());
        int length = this.appFolio.getString(R.string.click_here).length() + indexOf;
        SpannableString spannableString = new SpannableString(string);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override // android.text.style.ClickableSpan
            public void onClick(@NotNull View view2) {
                // One back stack entry is popped before the mandal screen opens.
                RtaFestServicesDetails.this.appFolio.clearOneFragmentBackStack();
                RtaFestServicesDetails.this.openMandalScreen();
            }
        };
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE. Bold covers everything from the start of the note
        // through the end of the link text.
        spannableString.setSpan(new StyleSpan(1), 0, length, 33);
        spannableString.setSpan(clickableSpan, indexOf, length, 33);
        // -65536 is opaque red (0xFFFF0000).
        spannableString.setSpan(new ForegroundColorSpan(-65536), indexOf, length, 33);
        view.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String getCodeForSpinner(Spinner spinner) {
        try {
            // The list is offset by one for the placeholder row. Position 0, or any index past the
            // list, falls into the catch and yields "".
            return Utils.getString((JSONObject) this.districtList2.get(spinner.getSelectedItemPosition() - 1), "code");
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    private String getSelectedCode() {
        try {
            // This uses the same offset as getCodeForSpinner, but always reads districtSpinner2.
            return Utils.getString((JSONObject) this.districtList2.get(this.districtSpinner2.getSelectedItemPosition() - 1), "code");
        } catch (Exception exception) {
            TraceUtils.logException(exception);
            return "";
        }
    }

    private boolean isExistingVehicleClass(String str) {
        // When the key is missing, optString gives "". Without a comma, the single value is
        // compared on its own.
        String optString = this.detailsJson.optString("existingvechileclass");
        String[] split = new String[1];
        if (optString.contains(",")) {
            split = optString.split(",");
        } else {
            split[0] = optString;
        }
        for (String str2 : split) {
            // Entries are compared only on the part after the first '#', ignoring case. Both the
            // argument and every listed entry must contain '#'. Otherwise split("#")[1] throws,
            // and nothing here catches it.
            if (str.split("#")[1].equalsIgnoreCase(str2.split("#")[1])) {
                return true;
            }
        }
        return false;
    }

    private void sendRequest(String str) {
        final String propertyValue = Utils.getPropertyValue(this.appFolio, "domain");
        HTTPPostTask hTTPPostTask = new HTTPPostTask(this.appFolio, this);
        hTTPPostTask.setSignatureEnable(true);
        Item reqHeaders = APIConstants.getReqHeaders(this.appFolio);
        reqHeaders.setAttribute("Service", "RTAFEST");
        reqHeaders.setAttribute("Action", str);
        reqHeaders.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        hTTPPostTask.setHeaders(reqHeaders);
        TraceUtils.logE(logTag, "Request Headers: " + reqHeaders);
        hTTPPostTask.setContentType("application/json");
        JSONObject jSONObject = new JSONObject();
        try {
            // The current time in milliseconds serves as the transaction id, so two requests
            // within the same millisecond share it.
            jSONObject.put("tid", "" + System.currentTimeMillis());
            jSONObject.put("mobileNo", this.apiDao.getString("userMobileNumber", ""));
            jSONObject.put("channel", "ANDROID");
            // Action codes "4", "37", "44" and "49" each need their own payload
            int c = -1;
            // The hash code only narrows the match and equals() confirms it. Any action other than
            // "4", "37", "44" or "49" leaves c at -1, so neither a classofvehicle nor a subservice
            // key is added.
            int hashCode = str.hashCode();
            if (hashCode != 52) {
                if (hashCode != 1636) {
                    if (hashCode != 1664) {
                        if (hashCode == 1669 && str.equals("49")) {
                            c = 3;
                        }
                    } else if (str.equals("44")) {
                        c = 2;
                    }
                } else if (str.equals("37")) {
                    c = 1;
                }
            } else if (str.equals("4")) {
                c = 0;
            }
            // Actions "4" and "37" send a vehicle class list under "classofvehicle". Actions "44"
            // and "49" send the sub-service under "subservice".
            String str2 = (c == 0 || c == 1) ? "classofvehicle" : "subservice";
            Object obj = "";
            if (c == 0) {
                obj = getExistingVehicleClasses(false);
            } else if (c != 1) {
                if (c != 2) {
                    if (c == 3) {
                        jSONObject.put("vehicleregno", this.detailsJson.optString("regnno"));
                        jSONObject.put("referenceno", this.detailsJson.optString("refno"));
                        // Spinner positions are offset by one because index 0 is a placeholder
                        // row. If the placeholder is still selected, get(-1) throws JSONException.
                        // That is caught below, and the request is still posted with whatever
                        // fields were already put.
                        if (this.detailsJson.optString("vvhcclsid").equalsIgnoreCase("COCP") && Utils.getString((JSONObject) this.permitTypes.get(this.permitTypeSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("CCP")) {
                            obj = this.detailsJson.optString("permitareatype");
                            jSONObject.put("permitareatype", obj);
                        } else if (this.detailsJson.optString("vvhcclsid").equalsIgnoreCase("COCT") && Utils.getString((JSONObject) this.permitTypes.get(this.permitTypeSpinner.getSelectedItemPosition() - 1), "id").equalsIgnoreCase("CCP")) {
                            String string = Utils.getString((JSONObject) this.permitAreaList.get(this.permitAreaSpinner.getSelectedItemPosition() - 1), "id");
                            jSONObject.put("permitareatype", string);
                            obj = string;
                        } else {
                            jSONObject.put("permitareatype", "");
                        }
                        // Only new and temporary permits take the permit type from the spinner.
                        // Renewals reuse the server's permitdescriptionforrenewal.
                        if (!this.serviceName2.equals(this.appFolio.getString(R.string.issue_of_new_permit)) && !this.serviceName2.equals(this.appFolio.getString(R.string.issue_of_temporary_permit))) {
                            jSONObject.put("permittyperenewal", this.detailsJson.optString("permitdescriptionforrenewal"));
                        } else {
                            jSONObject.put("permittyperenewal", Utils.getString((JSONObject) this.permitTypes.get(this.permitTypeSpinner.getSelectedItemPosition() - 1), "id"));
                            if (this.serviceName2.equals(this.appFolio.getString(R.string.issue_of_temporary_permit))) {
                                jSONObject.put("permitvfdt", getDetailValue("permitValidityFrom"));
                                jSONObject.put("permitvtdt", getDetailValue("permitValidityTo"));
                            }
                        }
                        // This overwrites any permitareatype value held in obj, so "subservice"
                        // always carries subService for action "49".
                        obj = subService;
                    }
                } else {
                    jSONObject.put("vehicleregno", this.detailsJson.optString("regno"));
                    jSONObject.put("referenceno", this.detailsJson.optString("referenceno"));
                    jSONObject.put("transfertype", this.detailsJson.optString("transfertype"));
                    if (this.serviceName2.equals(this.appFolio.getString(R.string.change_address_rc))) {
                        jSONObject.put("wef", getDetailValue("addressChangedDate"));
                    }
                    obj = subService;
                }
            } else {
                obj = getVehicleClasses(str);
            }
            if (c != -1) {
                jSONObject.put(str2, obj);
            }
            // Actions "4" and "37" use sessionId2. Every other action uses sessionId.
            jSONObject.put("sessionid", (str.equalsIgnoreCase("4") || str.equalsIgnoreCase("37")) ? this.sessionId2 : this.sessionId);
        } catch (JSONException exception) {
            TraceUtils.logException(exception);
        }
        // The post goes out even if building the JSON failed part-way, because the catch above
        // only logs.
        hTTPPostTask.userRequest(this.appFolio.getString(R.string.please_wait), 1007, propertyValue, jSONObject.toString());
    }

    private void setExtraVisibility(int i) {
        this.detailsLayout2.setVisibility(i);
        // Child views are removed so that content rebuilt for a new selection does not stack on
        // top of the old views.
        this.detailsLayout2.removeAllViews();
    }

    private void resetPendingFields(int i) {
        this.aadhaarDetailsLayout.setVisibility(i);
        this.aadhaarDetailsLayout.removeAllViews();
        // The fee and extra-field maps are cleared together with their layout so their entries
        // match the views rebuilt in it.
        this.feeLabels.clear();
        this.extraFields.clear();
    }

    private void showFieldError(EditText editText, String msg) {
        // The error is cleared first so that setting the same message again shows the popup anew.
        editText.setError(null);
        editText.clearFocus();
        editText.setError(msg);
        editText.requestFocus();
        showKeyboard(editText);
    }

    /**
     * The consent checkbox is checked before the number. An unchecked box shows a message and
     * returns false without touching the input.
     */
    private boolean validateConsentAndUid(int i) {
        if (!this.consentCheckBox2.isChecked()) {
            this.appFolio.showResDescMsg(this.appFolio.getString(R.string.consent_missed), false);
            return false;
        }
        if (TextUtils.isEmpty(this.aadhaarInput.getText().toString().trim())) {
            if (this.aadhaarInput.getText().toString().trim().length() < 12 || Long.parseLong(this.aadhaarInput.getText().toString().trim()) <= 0) {
                this.aadhaarInput.setError(" " + this.appFolio.getString(R.string.entervaliduidno));
                this.aadhaarInput.requestFocus();
                return false;
            }
            if (Verhoeff.validateVerhoeff(this.aadhaarInput.getText().toString().trim())) {
                this.aadhaarInput.setError(" " + this.appFolio.getString(R.string.entervaliduidno));
                this.aadhaarInput.requestFocus();
                return false;
            }
        }
        // To pass, the trimmed input needs at least 12 characters, must parse to a positive long,
        // and must satisfy the Verhoeff check. Any other input sets the field error and returns
        // false. Non-numeric text makes Long.parseLong throw NumberFormatException, which is not
        // caught here.
        if (this.aadhaarInput.getText().toString().trim().length() >= 12 && Long.parseLong(this.aadhaarInput.getText().toString().trim()) > 0) {
            if (!Verhoeff.validateVerhoeff(this.aadhaarInput.getText().toString().trim())) {
                this.aadhaarInput.setError(" " + this.appFolio.getString(R.string.entervaliduidno));
                this.aadhaarInput.requestFocus();
                return false;
            }
            return true;
        }
        this.aadhaarInput.setError(" " + this.appFolio.getString(R.string.entervaliduidno));
        this.aadhaarInput.requestFocus();
        return false;
    }

    /**
     * The location result comes back through this fragment's ILocationCallback methods.
     */
    private void fetchLocation() {
        LocationAPI locationAPI = new LocationAPI(this.appFolio);
        locationAPI.initialize(this.appFolio);
        locationAPI.getLocation(this);
    }
}
