package com.galbevel.gotservices.fragment.meeseva;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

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
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RtaFestServicesDetails extends Parent implements SpinnerCallback, DatePickerDialog.OnDateSetListener, UpdateCallBack, UpdateSignatureCallback, IOkCancelCallback, ILocationCallback, IVerifyContinueCallback {

    private static final String RTA_ACTION = "RTAFEST";
    private final LinkedHashMap<String, String> feeLabels = new LinkedHashMap<>();
    private final LinkedHashMap<String, String> extraFields = new LinkedHashMap<>();
    private String sessionId = "";
    private DisplayImageOptions imageOptions;
    private LinearLayout containerLayout;
    private String serviceName2;
    private int serviceCode;
    private Button submitButton;
    private Button submitButton3;
    private Button cancelButton;
    private TAppFolio appFolio;
    private APIDao apiDao;
    private EditText nameField;
    private EditText fatherNameField;
    private EditText rtaCenterField;
    private EditText changeDateField, addressField, licenseNumberInput;
    private Spinner officeSpinner;
    private JSONObject detailsJson;
    private LinearLayout aadhaarDetailsLayout;
    private CheckBox checkBox;
    private JSONArray officeList;
    private EditText districtField, aadhaarEditText;
    private Double amount =0.0;
    private TextInputLayout detailLayout, authorityLayout;
    private JSONArray feeDetails;

    /**
     * Fills aadhaarDetailsLayout with one row per fee and then a total row. Any exception ends the
     * method quietly after logging, so a partly built list can stay on screen.
     */
    private void showFeeDetails() {
        try {
            // Clears state left from an earlier call; otherwise fees from a previous service would
            // be shown again.
            resetPendingFields(0);
            String totalFee = "";

            // Parse fee details depending on service type
            if (serviceCode == 208) {
                JSONObject feedetail = detailsJson.getJSONObject("feedetail");
                populateFees(feedetail);
            } else if (serviceCode == 209 || serviceCode == 217 || serviceCode == 218) {


            // For these learner licence services the fees come from the "feedetail" object in the
            // details response, not from the feeDetails array.
            if (serviceName2.equals(appFolio.getString(R.string.nllfell)) ||
                    serviceName2.equals(appFolio.getString(R.string.nllanvdl)) ||
                    serviceName2.equals(appFolio.getString(R.string.nllfedl)) ||
                    serviceName2.equals(appFolio.getString(R.string.duplicate_ll))) {
                    JSONObject feedetail = detailsJson.getJSONObject("feedetail");
                    populateFees(feedetail);
            } else {
                // With no feeDetails array, no fee rows are built and only the total row is added.
                if (feeDetails != null) {
                    for (int i = 0; i < feeDetails.length(); i++) {
                        JSONObject feeDetail = feeDetails.getJSONObject(i);
                        if (serviceName2.equals(appFolio.getString(R.string.change_address_rc)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_cc_rc)) ||
                                serviceName2.equals(appFolio.getString(R.string.renewal_of_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_duplicate_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_new_permit)) ||
                                serviceName2.equals(appFolio.getString(R.string.issue_of_temporary_permit))) {

                            // These services send the fee key as "feetype" in lowercase, while the
                            // others send "feeType". Reading the wrong spelling yields empty keys,
                            // which overwrite each other in the maps.
                            feeLabels.put(feeDetail.optString("feetype"), formatFeeLabel(feeDetail.optString("feetype").replace("_", "")));
                            extraFields.put(feeDetail.optString("feetype"), feeDetail.optString("amount"));

                        } else {
                            feeLabels.put(feeDetail.optString("feeType"), formatFeeLabel(feeDetail.optString("feeType").replace("_", "")));
                            extraFields.put(feeDetail.optString("feeType"), feeDetail.optString("amount"));
                        }
                    }
                }
            }
            }
            // Build UI with fees dynamically
            LayoutInflater inflater = LayoutInflater.from(appFolio);
            // The maps are LinkedHashMaps, so rows appear in the order the server listed the fees.
            // A repeated fee type keeps its first position but takes the last label and amount.
            for (Map.Entry<String, String> entry : feeLabels.entrySet()) {
                String key = entry.getKey();
                // The "rta_total_fee" entry is never shown, neither as a normal row nor as the
                // total.
                if (!key.equalsIgnoreCase("rta_total_fee")) {
                    if (key.replace("_", "").equalsIgnoreCase("totalAmount")) {
                        totalFee = feeLabels.get(key);
                        // Only the key whose underscore-stripped name equals "totalAmount" (any
                        // case) feeds the total row; it is skipped as a normal row. A missing
                        // amount throws here and the outer catch stops all rows that would follow
                        // it.
                        amount = Double.parseDouble(Objects.requireNonNull(extraFields.get(key)));
                        continue;
                    }
                    View itemView = inflater.inflate(R.layout.item_key_value, null, false);
                    TextView label = itemView.findViewById(R.id.label);
                    TextView value = itemView.findViewById(R.id.labelvalue);
                    String content = extraFields.get(key);
                    // Both branches add the same row, so a fee that is empty, the text "null",
                    // zero or negative still shows. Text that is not a number makes parseFloat
                    // throw and stops the loop.
                    if (content != null && !TextUtils.isEmpty(content) && !content.equals("null") && Float.parseFloat(content) > 0) {
                        label.setText(feeLabels.get(key));
                        value.setText(String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), content  ));
                        aadhaarDetailsLayout.addView(itemView);
                    }else{
                        label.setText(feeLabels.get(key));
                        value.setText(String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), content  ));
                        aadhaarDetailsLayout.addView(itemView);
                    }
                }
            }
            View totalView = inflater.inflate(R.layout.item_key_value, null, false);
            TextView totalLabel = totalView.findViewById(R.id.label);
            TextView totalValue = totalView.findViewById(R.id.labelvalue);
            // The total label and value are drawn in the primary colour and in bold. If no total
            // key was found, the label is empty and the amount keeps its last value.
            totalLabel.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.colorPrimary) + "><b>" + totalFee, 0));
            totalValue.setText(HtmlCompat.fromHtml("<font color=" + ContextCompat.getColor(appFolio, R.color.colorPrimary) + "><b>" + String.format(Locale.US, "%s %s", appFolio.getString(R.string.rupee_symbol), amount), 0));
            aadhaarDetailsLayout.addView(totalView);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @SuppressLint("DefaultLocale")
    private void requestDetails(String aadhaar , int reqCode){
        String url = Utils.getPropertyValue(appFolio, "domain");
        HTTPPostTask task = new HTTPPostTask(appFolio, this);
        task.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(appFolio);
        headers.setAttribute("Service", RTA_ACTION);
        headers.setAttribute("Action", aadhaar);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        task.setContentType("application/json");

        JSONObject payload = new JSONObject();

        try {
            // The transaction id is the current time in milliseconds, so two requests made in the
            // same millisecond share an id.
            payload.put("tid", System.currentTimeMillis() + "");
            payload.put("mobileNo", apiDao.getString("userMobileNumber", ""));
            payload.put("channel", "ANDROID");
                payload.put("name", nameField.getText().toString().trim());
                payload.put("fathername", fatherNameField.getText().toString().trim());
                payload.put("dob", getDateValue("dob"));
            payload.put("district", districtField.getText().toString().trim());
            payload.put("licensenumber", licenseNumberInput.getText().toString().trim());
            payload.put("rtacenter", rtaCenterField.getText().toString().trim());
            // The office code is sent only while the authority field is visible and the action is
            // not "1" or "26". The spinner index is shifted by one because position 0 is not an
            // entry in officeList, so selecting that position makes get(-1) throw and the payload
            // goes out without it.
            if (authorityLayout.getVisibility() == View.VISIBLE && !aadhaar.equals("1") && !aadhaar.equals("26")) {
                payload.put("officecd", Utils.getString((JSONObject) officeList.get(officeSpinner.getSelectedItemPosition() - 1), "code"));
            }
            // A fresh session id is made for each request and kept in sessionId so later steps can
            // refer to it.
            sessionId = appFolio.generateSessionId();
            payload.put("sessionid", sessionId);
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String jsonBody = payload.toString();
        task.setConsiderMessage(true);
        task.userRequest(appFolio.getString(R.string.fetching_detilas), reqCode, url + "", jsonBody);
    }


}
