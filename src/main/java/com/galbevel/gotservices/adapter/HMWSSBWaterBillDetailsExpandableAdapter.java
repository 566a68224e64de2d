/*
 * Feeds an ExpandableListView that shows a water-bill payment screen with one child per group: an
 * optional customer-details group and a bill-details group. The constructor fixes
 * showCustomerDetails. getGroupCount, getGroupView and getChildView branch on it, so group 0 is
 * customer details when they are shown and bill details otherwise. Each child view is inflated
 * once, kept in a field and returned again on later calls, and each header expands its group the
 * first time it is drawn collapsed. The pay button, or the Done key in the amount field, runs
 * onClick, which checks the typed amount against the bill amount and the min/max limits before
 * passing a PaymentValues to appFolio.launchPaymentModeOptions.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONObject;

public class HMWSSBWaterBillDetailsExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    /**
     * Cached bill-details child; once inflated, getChildView returns this same view and does not
     * rebuild it.
     */
    private View billDetailsView;
    private Context context;
    private JSONObject billJson;
    private ExpandableListView listView;
    private int mode;
    /**
     * Set after the first inflation of the bill view so the dummy view requests focus only once
     * per adapter.
     */
    private boolean focusRequested;
    private String type;
    private TAppFolio appFolio;
    private String targetNumber;
    private String referenceNumber;
    private APIDao apiDao;//To retrieve the stored info
    /**
     * Payment limits read in the constructor; they fill the placeholder text of the note and the
     * error messages and bound the amount in onClick.
     */
    private int maxAmount,minAmount;


    /**
     * Cached customer-details child, built on first request and returned unchanged afterwards.
     */
    private View userDetailsView;

    /**
     * Stays true when the type is "mobile" and targetNumber is empty, because the constructor only
     * overwrites it when a number is present.
     */
    private boolean showCustomerDetails = true;
    /**
     * Assigned only when the bill view is inflated; onClick reads it, so the pay flow relies on
     * that view having been built.
     */
    private EditText amountEditText;
    /**
     * Once flags: each header expands its group programmatically the first time it is drawn
     * collapsed, then clears the flag so the user's later collapse is kept.
     */
    private boolean customerExpanded = true;
    private boolean billExpanded = true;
    /**
     * When non-empty, fills the amount field and makes the pay button visible.
     */
    private String prefillAmount;

    /**
     * to receive the various info required as part of the display/operation
     * @param billJson
     * @param appFolio
     * @param listView
     * @param mode
     * @param type
     * @param referenceNumber
     * @param targetNumber
     * @param parent
     * @param prefillAmount
     */
    public HMWSSBWaterBillDetailsExpandableAdapter(JSONObject billJson, TAppFolio appFolio, ExpandableListView listView, int mode, String type, String referenceNumber, String targetNumber, Parent parent, String prefillAmount) {
        // context and appFolio hold the same object, passed in as appFolio.
        this.context = appFolio;
        this.billJson = billJson;
        this.prefillAmount = prefillAmount;
        this.listView = listView;
        this.mode = mode;
        this.focusRequested = false;
        this.type = type;
        this.referenceNumber = referenceNumber;
        this.appFolio = appFolio;
        this.targetNumber = targetNumber;
        this.apiDao = APIDao.getInstance(appFolio);

        // For a mobile lookup, customer details are shown only when the target number matches the
        // stored user mobile number, ignoring case; for other types, only in mode 1.
        if("mobile".equalsIgnoreCase(type)) {
            if(!TextUtils.isEmpty(targetNumber)) {
                showCustomerDetails = targetNumber.equalsIgnoreCase(APIDao.getInstance(context).getString("userMobileNumber", ""));
            }
        } else {
            showCustomerDetails = (mode == 1);
        }



        minAmount = appFolio.getMinValue("hmwssb_min");
        maxAmount = appFolio.getMaxValue("hmwssb_max");
    }

    /**
     * Each group has exactly one child, so the group position serves as both the child object and
     * the child id, and ids stay unique across groups.
     */
    public Object getChild(int groupPosition, int childPosititon) {
        return groupPosition;
    }

    public long getChildId(int parentPosition, int childPosition) {
        return (long) parentPosition;
    }

    /**
     * convertView is ignored; each group's child is inflated once and kept in a field, and any
     * other group gets an empty View.
     */
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (groupPosition == 0  && showCustomerDetails) {
            if (showCustomerDetails) {
                if (userDetailsView != null) {
                    return userDetailsView;
                }

                userDetailsView = infalInflater.inflate(R.layout.layout_user_details, parent, false);

                // Later non-empty names overwrite earlier ones, so the order of precedence is
                // name, then customerName, then consumername or consumerName. For example,
                // consumername "A" with name "B" shows "B".
                String consumerName = billJson.optString("consumername");
                String customerName = billJson.optString("customerName");
                // The lower-case key wins, and the camel-case key is used only when it is empty.
                if (TextUtils.isEmpty(consumerName)) {
                    consumerName = billJson.optString("consumerName");
                }

                String name = billJson.optString("name");

                String mobileNo1 = Utils.getString(billJson, "mobileno");
                String mobileNo2 = Utils.getString(billJson, "mobileNo");


                String address0 = Utils.getString(billJson, "address");

                String email = Utils.getString(billJson, "email");
                String address1 = Utils.getString(billJson, "address1");
                String address2 = Utils.getString(billJson, "address2");
                String address3 = Utils.getString(billJson, "address3");
                String district = Utils.getString(billJson, "district");
                String state = Utils.getString(billJson, "state");
                String country = Utils.getString(billJson, "country");


                TextView customerNameValue = userDetailsView.findViewById(R.id.customerNameValue);

                if (!TextUtils.isEmpty(consumerName)) {
                    customerNameValue.setText(consumerName);
                }

                if (!TextUtils.isEmpty(customerName)) {
                    customerNameValue.setText(customerName);
                }

                if (!TextUtils.isEmpty(name)) {
                    customerNameValue.setText(name);
                }

                View mobileNoLabelLayout = userDetailsView.findViewById(R.id.mobileNumberLabelLayout);
                TextView mobileNoValue = userDetailsView.findViewById(R.id.mobileNumberValue);
                View emailLayout = userDetailsView.findViewById(R.id.emailLayout);
                TextView emailValue = userDetailsView.findViewById(R.id.emailValue);
                View addressLayout = userDetailsView.findViewById(R.id.addressLayout);
                TextView addressValue = userDetailsView.findViewById(R.id.addressValue);

                // The mobile row is hidden before the helper receives the number; "mobileno" is
                // preferred, with "mobileNo" as the fallback.
                mobileNoLabelLayout.setVisibility(View.GONE);
                Utils.setTextAndHandleVisibility(mobileNoLabelLayout, mobileNoValue, TextUtils.isEmpty(mobileNo1) ? mobileNo2 : mobileNo1);

                Utils.setTextAndHandleVisibility(emailLayout, emailValue, email);

                // Non-empty parts are appended in a fixed order, with a separator only after the
                // first part: ", " before address1 and "," before the later parts. For example,
                // address "H1", address1 "Road" and district "X" give "H1, Road,X".
                String finalAddress = "";
                if (!TextUtils.isEmpty(address0)) {
                    finalAddress += TextUtils.isEmpty(finalAddress) ? "" : ", ";
                    finalAddress += address0;
                }
                if (!TextUtils.isEmpty(address1)) {
                    finalAddress += TextUtils.isEmpty(finalAddress) ? "" : ", ";
                    finalAddress += address1;
                }

                if (!TextUtils.isEmpty(address2)) {
                    finalAddress += TextUtils.isEmpty(finalAddress) ? "" : ",";
                    finalAddress += address2;
                }

                if (!TextUtils.isEmpty(address3)) {
                    finalAddress += TextUtils.isEmpty(finalAddress) ? "" : ",";
                    finalAddress += address3;
                }
                if (!TextUtils.isEmpty(district)) {
                    finalAddress += TextUtils.isEmpty(finalAddress) ? "" : ",";
                    finalAddress += district;
                }

                if (!TextUtils.isEmpty(state)) {
                    finalAddress += TextUtils.isEmpty(finalAddress) ? "" : ",";
                    finalAddress += state;
                }

                if (!TextUtils.isEmpty(country)) {
                    finalAddress += (TextUtils.isEmpty(finalAddress) ? "" : ",") + country;
                }

                Utils.setTextAndHandleVisibility(addressLayout, addressValue, finalAddress);

            } else {
                return new View(context);
            }
            return userDetailsView;

        } else if ((groupPosition == 0 && !showCustomerDetails) ||
                groupPosition == 1 ||
                ((mode == 1 || mode == 3) && groupPosition == 1) ) {
            // Returning the cached view keeps the listeners and the text already typed in the
            // amount field across redraws.
            if (billDetailsView != null) {
                return billDetailsView;
            }

            billDetailsView = infalInflater.inflate(R.layout.layout_bill_details_hmwssb_water, parent, false);
            // The bill fields come from the keys "canNo", "category" and "amount".
            String consumerID = billJson.optString("canNo");
            String uniqueIdentification = billJson.optString("category");
            String amountToBePaid = billJson.optString("amount");

            final View dummyFocusView = billDetailsView.findViewById(R.id.dummyFocusView);
            final Button payNowButton = (Button) billDetailsView.findViewById(R.id.payNowButton);
            TextView noteTV = (TextView)billDetailsView.findViewById(R.id.noteTV);

            View consumerNumberLabelLayout = billDetailsView.findViewById(R.id.canNumberLayout);
            TextView consumerNumberValue = billDetailsView.findViewById(R.id.canNumberValue);
            View uniqueIdentificationLabelLayout = billDetailsView.findViewById(R.id.categoryLayout);
            TextView uniqueIdentificationValue = billDetailsView.findViewById(R.id.categoryValue);
            View amountToBePaidLayout = billDetailsView.findViewById(R.id.totalAmountToBePaidLayout);
            TextView amountToBePaidValue = billDetailsView.findViewById(R.id.totalAmountToBePaidValue);

             amountEditText = billDetailsView.findViewById(R.id.amountToBePayableET);

            // When customer details are hidden, the consumer number and category are passed as ""
            // rather than their values.
            if (showCustomerDetails) {
                Utils.setTextAndHandleVisibility(consumerNumberLabelLayout, consumerNumberValue, consumerID);
                Utils.setTextAndHandleVisibility(uniqueIdentificationLabelLayout, uniqueIdentificationValue, uniqueIdentification);
            } else {
                Utils.setTextAndHandleVisibility(consumerNumberLabelLayout, consumerNumberValue, "");
                Utils.setTextAndHandleVisibility(uniqueIdentificationLabelLayout, uniqueIdentificationValue, "");
            }

            // A missing or unparsable amount stays 0, and a parse error is only logged.
            double amount = 0;
            try {
                if(!TextUtils.isEmpty(amountToBePaid)) {
                    amount = Double.parseDouble(amountToBePaid);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
             if(amount <= 0) {
                 // The !MAX_AMOUNT! token in the note is replaced by the configured maximum; for
                 // example, a maximum of 5000 puts "5000" in the text.
                 noteTV.setText(context.getString(R.string.note_max_amount_20000).replace("!MAX_AMOUNT!",maxAmount+""));
             } else {
                 noteTV.setText(context.getString(R.string.note_max_amount_20000).replace("!MAX_AMOUNT!",maxAmount+""));
             }

            noteTV.setVisibility(View.VISIBLE);
            // With a prefill, the pay button is made visible and the field is filled; without one,
            // the button keeps the visibility set in the layout.
            if (!TextUtils.isEmpty(prefillAmount)) {
                payNowButton.setVisibility(View.VISIBLE);
                amountEditText.setText(prefillAmount);
            }
            payNowButton.setOnClickListener(this);
            // The displayed amount gets the rupee symbol and a space prepended; this comes after
            // parsing, so the numeric value is unaffected.
            amountToBePaid = context.getString(R.string.rupee_symbol) + " " + amountToBePaid;


            // The bill amount fills the field only if it is still empty, so a prefill takes
            // precedence.
            if (TextUtils.isEmpty(amountEditText.getText().toString())) {
                amountEditText.setText(billJson.optString("amount"));
            }
            Utils.setTextAndHandleVisibility(amountToBePaidLayout, amountToBePaidValue, amountToBePaid);

            // Pressing Done on the keyboard triggers the same click path as the pay button.
            amountEditText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(payNowButton, v, actionId, event));

            amountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence entered, int start, int before, int count) {
                    try {
                        if (!TextUtils.isEmpty(entered)) {
                            String enteredSubString = entered.toString();
                            int decimalIndex = enteredSubString.indexOf(".");
                            if (decimalIndex != -1 && entered.length() > decimalIndex + 3) {
                                entered = entered.subSequence(0, decimalIndex + 3);
                                amountEditText.setText(entered);
                                amountEditText.setSelection(entered.length());
                            }
                        }
                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            if (!focusRequested) {
                // The dummy view takes the initial focus rather than the amount field.
                dummyFocusView.requestFocus();
                focusRequested = true;
            }
        } else {
            return new View(context);
        }
        return billDetailsView;
    }

    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    /**
     * Two groups when customer details are shown, otherwise only the bill group.
     */
    public int getGroupCount() {
        return showCustomerDetails ? 2 : 1;
    }

    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    /**
     * Reuses convertView for the shared header layout and only sets the title and indicator for
     * the current group.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.electric_bill_details_header, parent, false);
        }

        TextView headerTV = convertView.findViewById(R.id.billGroupTitle);
        ImageView imageView = convertView.findViewById(R.id.indicatorIcon);
        if (groupPosition == 0 && showCustomerDetails) {
            headerTV.setText(context.getResources().getString(R.string.customer_details));
            // The first time the customer header is drawn collapsed, the group is expanded through
            // the list view; after that, the icon follows isExpanded, with ic_expand when open and
            // ic_collapse when closed.
            if (!isExpanded && customerExpanded) {
                customerExpanded = false;
                this.listView.expandGroup(0);
                imageView.setImageResource(R.drawable.ic_expand);
            } else {
                if (!isExpanded) {
                    imageView.setImageResource(R.drawable.ic_collapse);
                } else {
                    imageView.setImageResource(R.drawable.ic_expand);
                }
            }

        } else if ((groupPosition == 0 && !showCustomerDetails) || groupPosition == 1) {
            headerTV.setText(context.getResources().getString(R.string.bill_details));
            if (!isExpanded && billExpanded) {
                billExpanded = false;
                this.listView.expandGroup(groupPosition);
                imageView.setImageResource(R.drawable.ic_expand);
            } else {
                if (!isExpanded) {
                    imageView.setImageResource(R.drawable.ic_collapse);
                } else {
                    imageView.setImageResource(R.drawable.ic_expand);
                }
            }

        }
        // The header tag holds the group position.
        headerTV.setTag(Integer.valueOf(groupPosition));

        return convertView;
    }

    /**
     * Ids equal positions, and the number of groups is fixed for the adapter's life, so they stay
     * stable.
     */
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * click handler of pay button
     * @param v view on which the click event occurred
     */
    public void onClick(View v) {
        try {
            // Only the pay button is handled; clicks from other views fall through the switch and
            // do nothing.
            switch (v.getId()) {
                case R.id.payNowButton:
                    String enteredAmt = amountEditText.getText().toString();
                    String amount = Utils.getString(billJson,"amount");

                    // Empty strings become "0" so they can be parsed. For example, an empty field
                    // with a bill of "450" fails the lesser-than-bill check.
                    if(TextUtils.isEmpty(enteredAmt)) {
                        enteredAmt = "0";
                    }
                    if(TextUtils.isEmpty(amount)) {
                        amount = "0";
                    }

                    TraceUtils.logE("HMWSSB", "HMWSSB AMOUNT PAY: "+amount+", Entered amount: "+enteredAmt);

                    if(TextUtils.isEmpty(amount)) {
                        return;
                    }

                    JSONObject postJson = new JSONObject();

                    try {

                        // The checks run in order and the first failure sets the field error and
                        // returns: below the bill amount, then zero or less, then below the
                        // minimum, then above the maximum. Non-numeric text throws and is only
                        // logged by the catch below, so no field error is shown.
                        if(Double.parseDouble(enteredAmt) < Double.parseDouble(amount)) {
                            amountEditText.setError(appFolio.getString(R.string.cant_pay_lesser_than_bill));
                            amountEditText.requestFocus();
                            return;
                        }

                        if(Double.parseDouble(enteredAmt) <=0 ) {
                            String strError = context.getString(R.string.min_amount_should_be_txt_replace).replace("!MIN_AMOUNT!", minAmount+"");
                            amountEditText.setError(strError);
                            amountEditText.requestFocus();
                            return;
                        }

                        if(Double.parseDouble(enteredAmt) < minAmount) {
                            String strError = context.getString(R.string.min_amount_should_be_txt_replace).replace("!MIN_AMOUNT!", minAmount+"");
                            amountEditText.setError(strError);
                            amountEditText.requestFocus();
                            return;
                        }

                        if(Double.parseDouble(enteredAmt) > maxAmount) {
                            String strError = context.getString(R.string.cant_pay_greater_than_20000).replace("!MAX_AMOUNT!", maxAmount+"");
                            amountEditText.setError(strError);
                            amountEditText.requestFocus();
                            return;
                        }

                        // The transaction id is the current time in milliseconds, as a string.
                        postJson.put("tid", "" + System.currentTimeMillis());
                        postJson.put("number", targetNumber);
                        postJson.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                        postJson.put("channel", "ANDROID");
                        postJson.put("amount", enteredAmt);
                        postJson.put("accountNo", Utils.getString(billJson, "accountNo"));

                        // The request body and the raw bill JSON both go into PaymentValues as
                        // strings, under action id "8" and service type "ESEVA".
                        PaymentValues paymentValues = new PaymentValues();
                        String operatorCode = "HMWSSB";
                        postJson.put("network", operatorCode);
                        paymentValues.setActionId("8");
                        String billRefID = Utils.getString(billJson , "reqId");
                        postJson.put("billRefNo", billRefID);

                        paymentValues.setAmountToBePaid(enteredAmt);
                        paymentValues.setBodyJson(postJson.toString());
                        paymentValues.setDetailJson(billJson.toString());
                        paymentValues.setTargetNumber(targetNumber);
                        paymentValues.setActionName("HMWSSB");
                        paymentValues.setServiceType("ESEVA");

                        // appFolio takes over from here to offer the payment modes.
                        appFolio.launchPaymentModeOptions(paymentValues);

                    } catch (Exception e) {
                        TraceUtils.logException(e);
                    }

                    return;

            }
        } catch (Exception e) {
            TraceUtils.logException(e);
            return;
        }

    }

    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        super.onGroupExpanded(groupPosition);
    }

    /**
     * Returns false so the action is not marked as consumed and the editor's default handling
     * still runs after the click.
     */
    private static boolean handleEditorAction(Button payNowButton, TextView textView, int actionId, KeyEvent key) {
        if(actionId == EditorInfo.IME_ACTION_DONE) {
            payNowButton.callOnClick();
        }
        return false;
    }
}
