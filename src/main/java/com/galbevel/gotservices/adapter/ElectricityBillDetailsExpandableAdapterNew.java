/*
 * Builds the electricity bill screen as an expandable list with one child per group: an optional
 * customer-details group at position 0 and a bill-details group after it, which holds a read-only
 * amount field and the pay button. The constructor decides once whether customer details are
 * shown, and that flag then drives the group count, which layout each position gets and the header
 * text. Each child view is inflated on first request and cached in a field, so later calls return
 * the same view with its listeners already attached. Pressing the pay button, or Done on the
 * amount field, packs the amount, a request body and the bill JSON into a PaymentValues and hands
 * it to the folio's payment mode launcher.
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
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONObject;

/**
 * Expandable list showing the customer details group (when allowed) and the bill details group
 * with the pay button for an electricity bill.
 */
public class ElectricityBillDetailsExpandableAdapterNew extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Raw bill response; every displayed field and the payment detail JSON are read from it.
     */
    private JSONObject billData;
    /**
     * Assigned only when the bill-details view is inflated; onClick reads the amount to pay from
     * it.
     */
    private EditText amountEditText;
    /**
     * Holds the mobileNumber constructor argument; it is sent as both the number and the target
     * number when paying.
     */
    private String consumerNumber;
    private ExpandableListView listView;
    Context context;
    /**
     * Cached child views: once inflated, getChildView returns them as they are and ignores
     * convertView.
     */
    private View customerDetailsView;
    private View billDetailsView;
    private APIDao apiDao;
    /**
     * One-shot flags: each group is expanded automatically the first time its header is drawn
     * collapsed, and then the flag is cleared.
     */
    private boolean customerAutoExpand = true;
    /**
     * Ensures the dummy focus view is given focus only on the first build of the bill view.
     */
    private boolean focusRequested;
    private String prefilledAmount;
    /**
     * When false there is a single group, and the bill details sit at position 0 instead of 1.
     */
    private boolean showCustomerDetails = true;
    private boolean billAutoExpand = true;
    /**
     * Bounds read from the folio; a bill balance outside them hides the pay button unless an
     * amount was prefilled.
     */
    private int minAmount,maxAmount;
    private TAppFolio folio;
    private String discom = "";

    public ElectricityBillDetailsExpandableAdapterNew(JSONObject billData, TAppFolio folio, ExpandableListView listView, String loginType, String discom, String mobileNumber, String prefilledAmount) {

        context = folio;
        this.billData = billData;
        this.prefilledAmount = prefilledAmount;
        this.listView = listView;
        focusRequested = false;
        this.discom = discom;
        showCustomerDetails = true;
        this.folio = folio;
        consumerNumber = mobileNumber;
        apiDao = APIDao.getInstance(folio);
       
        // For mobile login, customer details stay shown when no consumer number is given;
        // otherwise they are shown only when it matches the stored user mobile number, ignoring
        // case, so a lookup for a different number hides them. Other logins hide them only for one
        // discom value.
        if("mobile".equalsIgnoreCase(loginType)){
       	 if(!TextUtils.isEmpty(consumerNumber)){
       		 String userMobile = APIDao.getInstance(context).getString("userMobileNumber", "");
       		showCustomerDetails = consumerNumber.equalsIgnoreCase(userMobile);
       	 }
        }else{
        	showCustomerDetails = !discom.equals("TSSPDCL");
        }
        
        // Limits are read under fixed keys, so the same range applies whatever discom was passed.
        this.minAmount = folio.getMinValue("tsspdcl_min");
        this.maxAmount = folio.getMaxValue("tsspdcl_max");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Each group has exactly one child, so the group position serves as the child object and
        // id.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Position 0 is customer details only when they are shown; otherwise position 0, like
        // position 1, falls through to the bill branch.
        if (groupPosition == 0 && showCustomerDetails) {

            if(showCustomerDetails){
                // Returning the cached view keeps its filled text; the view is built once per
                // adapter.
                if (customerDetailsView != null) return customerDetailsView;
                customerDetailsView = inflater.inflate(R.layout.layout_user_details_electricity, parent, false);
                // Starts visible so the filled details below are shown.
                customerDetailsView.setVisibility(View.VISIBLE);

                // Name precedence: name beats customerName, which beats consumername (itself
                // falling back to the consumerName key), because each non-empty value overwrites
                // the one set before it; e.g. customerName "A" and name "B" shows "B".
                String consumername = billData.optString("consumername");
                String customerName = billData.optString("customerName");
                if (TextUtils.isEmpty(consumername)) {
                    consumername = billData.optString("consumerName");
                }
                String name = billData.optString("name");
                String address = Utils.getString(billData, "address");

                String email =  Utils.getString(billData,"email");
                String address1 = Utils.getString(billData, "address1");
                String address2 = Utils.getString(billData, "address2");
                String address3 = Utils.getString(billData, "address3");
                String district = Utils.getString(billData, "district");
                String state = Utils.getString(billData, "state");
                String city = Utils.getString(billData, "country");

                TextView customerNameValue = (TextView) customerDetailsView.findViewById(R.id.customerNameValue);

                if (!TextUtils.isEmpty(consumername)) {
                    customerNameValue.setText(consumername);
                }
                if (!TextUtils.isEmpty(customerName)) {
                    customerNameValue.setText(customerName);
                }
                if (!TextUtils.isEmpty(name)) {
                    customerNameValue.setText(name);
                }

                View mobileNumberLayout = customerDetailsView.findViewById(R.id.mobileNumberLabelLayout);
                View emailLayout = customerDetailsView.findViewById(R.id.emailLayout);
                TextView emailValue = (TextView) customerDetailsView.findViewById(R.id.emailValue);

                View addressLayout = customerDetailsView.findViewById(R.id.addressLayout);
                TextView addressValue = (TextView) customerDetailsView.findViewById(R.id.addressValue);

                // The mobile number row is always hidden in this layout; email goes to the helper
                // that sets text and visibility together.
                mobileNumberLayout.setVisibility(View.GONE);
                Utils.setTextAndHandleVisibility(emailLayout,emailValue,email);

                // Joins the non-empty parts with ", " in a fixed order, adding the separator only
                // once something precedes it; e.g. address empty, address1 "Flat 2" and district
                // "North" give "Flat 2, North". The country value is appended last.
                String fullAddress = "";

                if(!TextUtils.isEmpty(address)){
                    fullAddress = fullAddress + (TextUtils.isEmpty(fullAddress)?"":", ") + address ;
                }

                if(!TextUtils.isEmpty(address1)){
                    fullAddress = fullAddress + (TextUtils.isEmpty(fullAddress)?"":", ") + address1 ;
                }

                if(!TextUtils.isEmpty(address2)){
                    fullAddress = fullAddress + (TextUtils.isEmpty(fullAddress)?"":", ") + address2 ;
                }

                if(!TextUtils.isEmpty(address3)){
                    fullAddress = fullAddress + (TextUtils.isEmpty(fullAddress)?"":", ") + address3 ;
                }

                if(!TextUtils.isEmpty(district)){
                    fullAddress = fullAddress + (TextUtils.isEmpty(fullAddress)?"":", ") + district ;
                }

                if(!TextUtils.isEmpty(state)){
                    fullAddress = fullAddress + (TextUtils.isEmpty(fullAddress)?"":", ") + state ;
                }

                if(!TextUtils.isEmpty(city)){
                    fullAddress = fullAddress + (TextUtils.isEmpty(fullAddress)? "":", ") +city;
                }

                Utils.setTextAndHandleVisibility(addressLayout,addressValue,fullAddress);

                return customerDetailsView;
            }else{
                return new View(context);
            }

        } else if(groupPosition == 1 || (groupPosition == 0 && showCustomerDetails == false)){

            // Returning the cache means the listeners attached below are added only once.
            if (billDetailsView != null) return billDetailsView;
            billDetailsView = inflater.inflate(R.layout.layout_bill_details_electricity_new, parent, false);

            String ukscno = billData.optString("ukscno");
            String scno = billData.optString("scno");
            // netBal feeds both the pay range check and the default amount; billAmount reads the
            // same key through Utils for the displayed total.
            final String netBal = billData.optString("netBal");
            String customerName = Utils.getString(billData, "customerName");
            String customerAddress = Utils.getString(billData, "customerAddress");
            String billDate = Utils.getString(billData, "billDate");
            String dueDate = Utils.getString(billData, "dueDate");
            String billAmount = Utils.getString(billData, "netBal");

            // The displayed total is the rupee symbol, a space and the balance text as received.
            String totalAmountDue = context.getString(R.string.rupee_symbol) + " " + billAmount;

            Button payBillButton = (Button) billDetailsView.findViewById(R.id.payNowButton);
            View dummyFocusView = billDetailsView.findViewById(R.id.dummyFocusView);

            TextView info = (TextView) billDetailsView.findViewById(R.id.noteTV);

            View uniqueServiceNumberLayout = billDetailsView.findViewById(R.id.ll_uniqueServiceNumber);
            TextView uniqueServiceNumberValue = (TextView) billDetailsView.findViewById(R.id.tv_uniqueServiceNumber);

            View serviceNumberLayout = billDetailsView.findViewById(R.id.ll_serviceNumber);
            TextView serviceNumberValue = (TextView) billDetailsView.findViewById(R.id.tv_serviceNumber);

            View customerNameLayout = billDetailsView.findViewById(R.id.ll_customerName);
            TextView customerNameValue = (TextView) billDetailsView.findViewById(R.id.tv_customerName);

            View customerAddressLayout = billDetailsView.findViewById(R.id.ll_customerAddress);
            TextView customerAddressValue = (TextView) billDetailsView.findViewById(R.id.tv_customerAddress);

            View billDateLayout = billDetailsView.findViewById(R.id.ll_billDate);
            TextView billDateValue = (TextView) billDetailsView.findViewById(R.id.tv_billDate);

            View dueDateLayout = billDetailsView.findViewById(R.id.ll_dueDate);
            TextView dueDateValue = (TextView) billDetailsView.findViewById(R.id.tv_dueDate);

            View totalAmountDueLayout = billDetailsView.findViewById(R.id.ll_totalAmountDue);
            TextView totalAmountDueValue = (TextView) billDetailsView.findViewById(R.id.tv_totalAmountDue);

            amountEditText = (EditText) billDetailsView.findViewById(R.id.amountToBePayableET);

            // With customer details hidden and a discom other than the one that always hides them,
            // every row is given an empty string instead of its field; otherwise each row gets its
            // value.
            if(showCustomerDetails == false && !discom.equals("TSSPDCL")){

                Utils.setTextAndHandleVisibility(uniqueServiceNumberLayout,uniqueServiceNumberValue,"");
                Utils.setTextAndHandleVisibility(serviceNumberLayout,serviceNumberValue,"");
                Utils.setTextAndHandleVisibility(customerNameLayout,customerNameValue,"");
                Utils.setTextAndHandleVisibility(customerAddressLayout,customerAddressValue,"");
                Utils.setTextAndHandleVisibility(billDateLayout,billDateValue,"");
                Utils.setTextAndHandleVisibility(dueDateLayout,dueDateValue,"");
                Utils.setTextAndHandleVisibility(totalAmountDueLayout,totalAmountDueValue,"");

            }else{

                Utils.setTextAndHandleVisibility(uniqueServiceNumberLayout,uniqueServiceNumberValue,ukscno);
                Utils.setTextAndHandleVisibility(serviceNumberLayout,serviceNumberValue,scno);
                Utils.setTextAndHandleVisibility(customerNameLayout,customerNameValue,customerName);
                Utils.setTextAndHandleVisibility(customerAddressLayout,customerAddressValue,customerAddress);
                Utils.setTextAndHandleVisibility(billDateLayout,billDateValue,billDate);
                Utils.setTextAndHandleVisibility(dueDateLayout,dueDateValue,dueDate);
                Utils.setTextAndHandleVisibility(totalAmountDueLayout,totalAmountDueValue,totalAmountDue);

            }

            // A missing or non-numeric balance counts as zero; e.g. "12a" throws while parsing and
            // becomes 0, which hides the pay button whenever minAmount is above zero.
            double netBalValue = 0;
            try{
                if(!TextUtils.isEmpty(netBal)){
                    netBalValue = Double.parseDouble(netBal);
                }
            }catch (Exception exp){
                netBalValue = 0;
            }

            // The range is inclusive: with minAmount 10 and maxAmount 20000, a balance of 10 or
            // 20000 shows the button and 20000.5 hides it.
            if(netBalValue < minAmount || netBalValue > maxAmount){
                payBillButton.setVisibility(View.GONE);
            }else{
                payBillButton.setVisibility(View.VISIBLE);
            }

            // The amount field is disabled, so its text comes only from the code below.
            amountEditText.setEnabled(false);
            // A zero or negative balance shows the zero-amount note; otherwise the max-amount note
            // is shown with its placeholder replaced by maxAmount.
            if(netBalValue <=0 ){
                info.setText(context.getString(R.string.note_bill_payments_amount_zero));
                info.setVisibility(View.VISIBLE);
            }else{
                info.setVisibility(View.VISIBLE);
                info.setText(context.getString(R.string.note_max_amount_20000).replace("!MAX_AMOUNT!",""+maxAmount));
            }
            // A prefilled amount bypasses the range check by forcing the button visible, and
            // because the field is then non-empty the balance is not copied into it.
            if(!TextUtils.isEmpty(prefilledAmount)){
                payBillButton.setVisibility(View.VISIBLE);
                amountEditText.setText(prefilledAmount);
            }

            payBillButton.setOnClickListener(this);

            if (TextUtils.isEmpty(amountEditText.getText().toString())) {
                amountEditText.setText(netBal);
            }

            // Done on the keyboard triggers the same click handler as the pay button.
            amountEditText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(payBillButton, v, actionId, event));

            // The watcher is added after the initial text is set, so the prefilled amount or
            // balance is not trimmed by it; only later changes are.
            amountEditText.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    // Limit the amount to two decimal places
                    try{
                        if(!TextUtils.isEmpty(s)){
                            int posDecPoint = s.toString().indexOf(".");
                            // Keeps at most two digits after the point; e.g. for "12.345" the
                            // point is at 2 and length 6 exceeds 5, so the text becomes "12.34"
                            // with the caret at the end. setText re-enters this method, but the
                            // shorter text no longer exceeds the limit, so the recursion stops.
                            if(posDecPoint != -1 && s.length() > (posDecPoint+3)){
                                s = s.subSequence(0, posDecPoint+3);
                                amountEditText.setText(s);
                                amountEditText.setSelection(s.length());
                            }
                        }
                    }catch (Exception exp){

                    }

                }
            });

            // Focus goes to the dummy view only on the first build.
            if (!focusRequested) {
                dummyFocusView.requestFocus();
                focusRequested = true;
            }

            return billDetailsView;
        } else {

            return new View(context);
        }

    }
    
    /**
     * Done fires the pay button's click; false is returned in every case, so the event is not
     * marked as consumed.
     */
    private static boolean handleEditorAction(Button mPayBillButton, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            mPayBillButton.callOnClick();
            return false;
        }
        return false;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return groupPosition;
    }

    @Override
    public int getGroupCount() {

        // The group count follows the constructor's flag: 1 when customer details are hidden, else
        // 2.
        if(!showCustomerDetails)
            return 1;
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Headers reuse convertView, unlike child views, which are cached per group.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.electric_bill_details_header, parent, false);
        }
        TextView headingTv = (TextView) convertView.findViewById(R.id.billGroupTitle);
        ImageView indicatorIcon = (ImageView) convertView.findViewById(R.id.indicatorIcon);

        // When the header is drawn collapsed and its auto-expand flag is still set, the flag is
        // cleared before expandGroup, so later draws follow the real state. ic_expand marks an
        // expanded group and ic_collapse a collapsed one.
        if (groupPosition == 0 && showCustomerDetails) {
            headingTv.setText(context.getResources().getString(R.string.customer_details));

            if (isExpanded == false && customerAutoExpand) {
                customerAutoExpand = false;
                listView.expandGroup(0);
                indicatorIcon.setImageResource(R.drawable.ic_expand);
            } else if (isExpanded == false) {
                indicatorIcon.setImageResource(R.drawable.ic_collapse);
            } else {
                indicatorIcon.setImageResource(R.drawable.ic_expand);
            }
        } else if (groupPosition == 1 || discom.equals("TSSPDCL")) {
            headingTv.setText(context.getResources().getString(R.string.bill_details));
            if (isExpanded == false && billAutoExpand) {
                billAutoExpand = false;
                listView.expandGroup(groupPosition);
                indicatorIcon.setImageResource(R.drawable.ic_expand);
            } else if (isExpanded == false) {
                indicatorIcon.setImageResource(R.drawable.ic_collapse);
            } else {
                indicatorIcon.setImageResource(R.drawable.ic_expand);
            }
        }
        headingTv.setTag(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        // Ids are group positions, which stay fixed because the group count never changes after
        // construction.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    @Override
    public void onClick(View v) {
        // Any failure, including a non-numeric amount, is caught below and nothing is launched.
        try {
            if (v.getId() == R.id.payNowButton) {
                String amount = amountEditText.getText().toString();
                if (!TextUtils.isEmpty(amount)) {
                    JSONObject bodyObj = new JSONObject();
                    PaymentValues values = new PaymentValues();
                    // Zero or negative amounts stop here, before any payment values are set.
                    if (Double.parseDouble(amount)<=0) {
                        return;
                    }
                    // tid is the current time in milliseconds as a string; mobileNo is the stored
                    // user number with an empty default.
                    bodyObj.put("tid", "" + System.currentTimeMillis());
                    bodyObj.put("number", consumerNumber);
                    bodyObj.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                    bodyObj.put("channel", "ANDROID");
                    bodyObj.put("amount", amount);
                    bodyObj.put("billRefNo", Utils.getString(billData, "reqid"));
                    String actionName;

                    // Each recognised discom sets its own action id and name, and one of them also
                    // sets a description; any other discom gets an empty action name and no action
                    // id.
                    if(discom.contains("TSSPDCL")){
                        values.setActionId("92");
                        values.setDescValue("TSSPDCL");
                        actionName = "TSSPDCL";
                    }else if(discom.contains("TSNPDCL")){
                        values.setActionId("73");
                        actionName = "TSNPDCL";
                    }else{
                        actionName = "";
                    }

                    // The entered amount, the request body and the whole bill JSON travel together
                    // to the folio, which takes over the payment flow.
                    values.setAmountToBePaid(amount);
                    values.setBodyJson(bodyObj.toString());
                    values.setDetailJson(billData.toString());
                    values.setTargetNumber(consumerNumber);
                    values.setActionName(actionName);
                    values.setServiceType("ESEVA");
                    folio.launchPaymentModeOptions(values);
                }
            }
        } catch (Exception exp) {

        }

    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        super.onGroupExpanded(groupPosition);
    }
}
