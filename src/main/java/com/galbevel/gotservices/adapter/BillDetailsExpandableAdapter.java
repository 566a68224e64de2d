/*
 * Shows a fetched bill as an expandable list with a customer-details group and a bill-details
 * group, each having one child, all filled from a single bill JSON object. The constructor uses
 * the service type and phone number to decide whether the customer group exists, which fixes the
 * group count and the position of each group. Child views are built once and cached. The bill view
 * holds the amount field and pay button; this adapter handles the click, checks the amount against
 * the limits and hands a payment request to the hosting activity. Each group opens automatically
 * the first time its header is drawn.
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

import androidx.fragment.app.FragmentActivity;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.constants.Constants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.PaymentValues;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONObject;

public class BillDetailsExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {
    /**
     * Source of every displayed and submitted value; several values are looked up under more than
     * one key spelling.
     */
    private JSONObject billJson;
    private String operator;
    /**
     * Inclusive bounds for a payable amount: onClick rejects only values below minAmount or above
     * maxAmount; both also fill placeholders in the note text.
     */
    private int minAmount, maxAmount;
    Context context;

    private ExpandableListView listView;
    private String serviceType;
    /**
     * Assigned while building the bill child view; onClick reads the amount to pay from this
     * field.
     */
    private EditText amountEditText;

    /**
     * These child views are built on first request and returned as-is afterwards, so changes to
     * billJson after the first build are not shown.
     */
    private View customerDetailsView;
    private View billDetailsView;
    private TAppFolio activity;
    private String consumerMobile;
    private String preFilledAmount;
    private APIDao apiDao;
    /**
     * One-shot flags that start true; the first time a group header is drawn collapsed,
     * getGroupView expands it and clears the flag, so later collapses by the user stay collapsed.
     */
    private boolean customerGroupExpanded = true;
    /**
     * Decides whether the customer group exists; starts true and is changed only by the
     * constructor's service-type checks.
     */
    private boolean isOwnMobile = true;
    private boolean billGroupExpanded = true;

    public BillDetailsExpandableAdapter(JSONObject billJson, FragmentActivity fragmentActivity, ExpandableListView lv
            , String serviceType, String operator, String consumerMobile, Parent f, String preFilledAmount, int minAmount, int maxAmount) {
        context = fragmentActivity;
        this.billJson = billJson;
        this.preFilledAmount = preFilledAmount;
        listView = lv;
        this.serviceType = serviceType;
        this.operator = operator;
        activity = (TAppFolio) f.getActivity();
        this.consumerMobile = consumerMobile;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        apiDao = APIDao.getInstance(fragmentActivity);
        // For a mobile service, the customer group is kept only when the number matches the stored
        // user number, ignoring case. An internet service never has it. An empty number or any
        // other service type returns early with isOwnMobile still true, so both groups appear.
        if ("mobile".equalsIgnoreCase(serviceType)) {
            if (TextUtils.isEmpty(consumerMobile)) {
                return;
            } else {
                isOwnMobile = consumerMobile.equalsIgnoreCase(APIDao.getInstance(context).getString("userMobileNumber", ""));
            }
        } else if ("internet".equalsIgnoreCase(serviceType)) {
            isOwnMobile = false;
        } else {
            return;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Group 0 is customer details only when isOwnMobile; otherwise group 0 is the bill and no
        // customer view is built.
        if (groupPosition == 0 && isOwnMobile) {
            if (!isOwnMobile) {
                return new View(context);
            } else if (customerDetailsView != null) {
                return customerDetailsView;
            }
            customerDetailsView = infalInflater.inflate(R.layout.layout_user_details, parent, false);
            String consumerName = billJson.optString("consumername");
            String customerName = billJson.optString("customerName");
            // The name is tried as consumername first, then consumerName.
            if (TextUtils.isEmpty(consumerName)) {
                consumerName = billJson.optString("consumerName");
            }
            String name = billJson.optString("name");
            String mobileNo = Utils.getString(billJson, "mobileno");
            String mobileNo2 = Utils.getString(billJson, "mobileNo");
            String address = Utils.getString(billJson, "address");
            String email = Utils.getString(billJson, "email");
            String address1 = Utils.getString(billJson, "address1");
            String address2 = Utils.getString(billJson, "address2");
            String address3 = Utils.getString(billJson, "address3");
            String district = Utils.getString(billJson, "district");
            String state = Utils.getString(billJson, "state");
            String country = Utils.getString(billJson, "country");

            TextView customerNameTV = customerDetailsView.findViewById(R.id.customerNameValue);
            // Each later non-empty value overwrites the earlier one, so name wins over
            // customerName, which wins over consumername or consumerName.
            if (!TextUtils.isEmpty(consumerName)) {
                customerNameTV.setText(consumerName);
            }
            if (!TextUtils.isEmpty(customerName)) {
                customerNameTV.setText(customerName);
            }
            if (!TextUtils.isEmpty(name)) {
                customerNameTV.setText(name);
            }
            View mobileLayout = customerDetailsView.findViewById(R.id.mobileNumberLabelLayout);
            TextView mobileNumberTV = customerDetailsView.findViewById(R.id.mobileNumberValue);
            View emailLayout = customerDetailsView.findViewById(R.id.emailLayout);
            TextView emailTV = customerDetailsView.findViewById(R.id.emailValue);
            View addressLayout = customerDetailsView.findViewById(R.id.addressLayout);
            TextView addressTV = customerDetailsView.findViewById(R.id.addressValue);
            mobileLayout.setVisibility(View.GONE);

            // mobileno is shown when present; otherwise mobileNo is shown.
            Utils.setTextAndHandleVisibility(mobileLayout, mobileNumberTV, TextUtils.isEmpty(mobileNo) ? mobileNo2 : mobileNo);
            Utils.setTextAndHandleVisibility(emailLayout, emailTV, email);
            // Non-empty parts are joined in a fixed order; address and address1 are joined with ",
            // " and later parts with ",", e.g. address "A", address1 "B", state "C" gives "A,
            // B,C".
            String newAddress = "";
            if (!TextUtils.isEmpty(address)) {
                newAddress = newAddress + (TextUtils.isEmpty(newAddress) ? "" : ", ") + address;
            }
            if (!TextUtils.isEmpty(address1)) {
                newAddress = newAddress + (TextUtils.isEmpty(newAddress) ? "" : ", ") + address1;
            }
            if (!TextUtils.isEmpty(address2)) {
                newAddress = newAddress + (TextUtils.isEmpty(newAddress) ? "" : ",") + address2;
            }
            if (!TextUtils.isEmpty(address3)) {
                newAddress = newAddress + (TextUtils.isEmpty(newAddress) ? "" : ",") + address3;
            }
            if (!TextUtils.isEmpty(district)) {
                newAddress = newAddress + (TextUtils.isEmpty(newAddress) ? "" : ",") + district;
            }
            if (!TextUtils.isEmpty(state)) {
                newAddress = newAddress + (TextUtils.isEmpty(newAddress) ? "" : ",") + state;
            }
            if (!TextUtils.isEmpty(country)) {
                newAddress = newAddress + (TextUtils.isEmpty(newAddress) ? "" : ",") + country;
            }
            Utils.setTextAndHandleVisibility(addressLayout, addressTV, newAddress);
            return customerDetailsView;

        } else if ((groupPosition == 0 && !isOwnMobile) || groupPosition == 1) {
            if (billDetailsView != null) {
                return billDetailsView;
            }
            billDetailsView = infalInflater.inflate(R.layout.layout_bill_details, parent, false);
            String canNo = billJson.optString("canNo");
            String category = billJson.optString("category");
            String amount = billJson.optString("amount");
            //billamount
            String billAmount = billJson.optString("netAmount");
            if (TextUtils.isEmpty(billAmount)) {
                billAmount = billJson.optString("billAmount");
            }
            // For the one operator matched by name, billamount replaces whatever was found above,
            // even when it is empty.
            if ("HATHWAY".equalsIgnoreCase(operator)) {
                billAmount = billJson.optString("billamount");
            }
            //bill number
            String billNo = Utils.getString(billJson, "billno");
            if(TextUtils.isEmpty(billNo)){
                billNo = Utils.getString(billJson, "billNo");
            }
            String period = Utils.getString(billJson, "period");
            //account number
            String accountNo = Utils.getString(billJson, "accountNo");
            if (TextUtils.isEmpty(accountNo)) {
                accountNo = Utils.getString(billJson, "accountno");
            }
            String billDate = Utils.getString(billJson, "billdate");
            if (TextUtils.isEmpty(billDate)) {
                billDate = Utils.getString(billJson, "billDate");
            }
            String dueDate = Utils.getString(billJson, "duedate");
            String disconnectionDate = Utils.getString(billJson, "discondate");
            String userCharges = Utils.getString(billJson, "usercharges");

            Button payButton = billDetailsView.findViewById(R.id.payNowButton);
            View periodLayout = billDetailsView.findViewById(R.id.periodLayout);
            TextView periodTV = billDetailsView.findViewById(R.id.periodValue);
            TextView noteTV = billDetailsView.findViewById(R.id.noteTV);
            View accountLayout = billDetailsView.findViewById(R.id.accountNumberLayout);
            TextView accountNumberTV = billDetailsView.findViewById(R.id.accountNumberValue);
            View billNumberLayout = billDetailsView.findViewById(R.id.billNumberLayout);
            TextView billNumberTV = billDetailsView.findViewById(R.id.billNumberValue);
            View canLayout = billDetailsView.findViewById(R.id.canNumberLayout);
            TextView canNumberTV = billDetailsView.findViewById(R.id.canNumberValue);
            View categoryLayout = billDetailsView.findViewById(R.id.categoryLayout);
            TextView categoryTV = billDetailsView.findViewById(R.id.categoryValue);
            View billDateLayout = billDetailsView.findViewById(R.id.billDateLayout);
            TextView billDateTV = billDetailsView.findViewById(R.id.billDateValue);
            View dueDateLayout = billDetailsView.findViewById(R.id.dueDateLayout);
            TextView dueDateTV = billDetailsView.findViewById(R.id.dueDateValue);
            View disconntionDateLayout = billDetailsView.findViewById(R.id.disconnectionDateLayout);
            TextView disconnectionDateTV = billDetailsView.findViewById(R.id.disconnectionDateValue);
            View userChargesLayout = billDetailsView.findViewById(R.id.userChargesLayout);
            TextView userChargesTV = billDetailsView.findViewById(R.id.userChargesValue);

            View totalAmountLayout = billDetailsView.findViewById(R.id.totalAmountToBePaidLayout);
            TextView totalAmountTV = billDetailsView.findViewById(R.id.totalAmountToBePaidValue);
            amountEditText = billDetailsView.findViewById(R.id.amountToBePayableET);
            // A bill for the user's own mobile shows every detail row; otherwise each row is given
            // an empty string, except the account number for an internet service.
            if (isOwnMobile) {
                Utils.setTextAndHandleVisibility(canLayout, canNumberTV, canNo);
                Utils.setTextAndHandleVisibility(categoryLayout, categoryTV, category);
                Utils.setTextAndHandleVisibility(billNumberLayout, billNumberTV, billNo);
                Utils.setTextAndHandleVisibility(periodLayout, periodTV, period);
                Utils.setTextAndHandleVisibility(accountLayout, accountNumberTV, accountNo);
                Utils.setTextAndHandleVisibility(billDateLayout, billDateTV, billDate);
                Utils.setTextAndHandleVisibility(dueDateLayout, dueDateTV, dueDate);
                Utils.setTextAndHandleVisibility(disconntionDateLayout, disconnectionDateTV, disconnectionDate);
                Utils.setTextAndHandleVisibility(userChargesLayout, userChargesTV, userCharges);
            } else {
                Utils.setTextAndHandleVisibility(canLayout, canNumberTV, "");
                Utils.setTextAndHandleVisibility(categoryLayout, categoryTV, "");
                Utils.setTextAndHandleVisibility(billNumberLayout, billNumberTV, "");
                Utils.setTextAndHandleVisibility(periodLayout, periodTV, "");
                if ("internet".equalsIgnoreCase(serviceType)) {
                    Utils.setTextAndHandleVisibility(accountLayout, accountNumberTV, accountNo);
                } else {
                    Utils.setTextAndHandleVisibility(accountLayout, accountNumberTV, "");
                }
                Utils.setTextAndHandleVisibility(billDateLayout, billDateTV, "");
                Utils.setTextAndHandleVisibility(dueDateLayout, dueDateTV, "");
                Utils.setTextAndHandleVisibility(disconntionDateLayout, disconnectionDateTV, "");
                Utils.setTextAndHandleVisibility(userChargesLayout, userChargesTV, "");
            }
            // A non-empty bill amount takes precedence over the amount key, both for the minimum
            // check and for the total shown.
            if (!TextUtils.isEmpty(billAmount)) {
                amount = billAmount;
            }
            // billAmt stays 0.0 when the amount is empty or not a number; that hides the pay
            // button whenever minAmount is above zero and adds the zero-amount note.
            double billAmt = 0.0;
            try {
                if (!TextUtils.isEmpty(amount)) {
                    billAmt = Double.parseDouble(amount);
                }
            } catch (Exception e2) {
                TraceUtils.logException(e2);
            }
            // With minAmount 10, an amount of "5" hides the pay button and disables the field,
            // while "10" shows the button and enables the field.
            if (billAmt < minAmount) {
                payButton.setVisibility(View.GONE);
                amountEditText.setEnabled(false);
            } else {
                payButton.setVisibility(View.VISIBLE);
                amountEditText.setEnabled(true);
            }
            String noteStrOne = context.getResources().getString(R.string.note_bill_payments);
            // Placeholders are filled from the limits, e.g. minAmount 10 and maxAmount 20000
            // replace !MIN_AMOUNT! with "10" and !MAX_AMOUNT! with "20000".
            noteStrOne = noteStrOne.replace("!MIN_AMOUNT!", minAmount + "").replace("!MAX_AMOUNT!", maxAmount + "");
            if (billAmt <= 0.0) {
                noteStrOne = context.getString(R.string.note_bill_payments_amount_zero) + "\n\n" + noteStrOne;
            }
            noteTV.setText(noteStrOne);
            // For an internet service this overrides the enablement set above: the field is
            // editable only for the operator matched by name, whatever the bill amount.
            if ("internet".equalsIgnoreCase(serviceType)) {
                amountEditText.setEnabled("HATHWAY".equalsIgnoreCase(operator));
            }
            // A prefilled amount always shows the pay button, even below minAmount. It is written
            // before the bill amount, so the empty check below leaves it in place.
            if (!TextUtils.isEmpty(preFilledAmount)) {
                payButton.setVisibility(View.VISIBLE);
                amountEditText.setText(preFilledAmount);
            }
            payButton.setOnClickListener(BillDetailsExpandableAdapter.this);
            // The total shown is the bill amount, not the field text, so it does not change when
            // the user edits the amount.
            String payableAmount = context.getString(R.string.rupee_symbol) + " " + amount;
            if (TextUtils.isEmpty(amountEditText.getText().toString())) {
                amountEditText.setText(amount);
            }
            Utils.setTextAndHandleVisibility(totalAmountLayout, totalAmountTV, payableAmount);
            // Pressing Done on the keyboard clicks the pay button, so it runs the same checks as
            // tapping the button.
            amountEditText.setOnEditorActionListener(((v, actionId, event) -> BillDetailsExpandableAdapter.onDoneActionClick(payButton, v, actionId, event)));
            amountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    // keep at most two digits after the decimal point
                    try {
                        if (!TextUtils.isEmpty(text)) {
                            int index = text.toString().indexOf(".");
                            if (index != -1) {
                                if (text.length() > index + 3) {
                                    text = text.subSequence(0, index + 3);
                                    amountEditText.setText(text);
                                    amountEditText.setSelection(text.length());
                                }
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
            return billDetailsView;
        }
        return new View(context);
    }

    /**
     * Clicks the button only for the Done action and returns false in every case, so the key event
     * is reported as not consumed.
     */
    private static boolean onDoneActionClick(Button browsePlanButton, final TextView v, final int actionId, final KeyEvent keyEvent) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            browsePlanButton.callOnClick();
        }
        return handled;
    }

    @Override
    public int getChildrenCount(int groupPosititon) {
        // Every group has exactly one child, the cached detail view for that group.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupCount() {
        // With no customer group there is one group, the bill at position 0; otherwise there are
        // two, customer at 0 and bill at 1.
        if (isOwnMobile == false) {
            return 1;
        }
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Group headers, unlike children, reuse convertView and are inflated only when none is
        // given.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.electric_bill_details_header, parent, false);
        }

        TextView groupTitle = convertView.findViewById(R.id.billGroupTitle);
        ImageView indicatorImageView = convertView.findViewById(R.id.indicatorIcon);
        if (groupPosition == 0 && isOwnMobile) {
            groupTitle.setText(context.getResources().getString(R.string.customer_details));
            // On its first draw collapsed, the group is expanded and its flag cleared; after that
            // the icon only reflects the current state.
            if (!isExpanded && customerGroupExpanded) {
                customerGroupExpanded = false;
                listView.expandGroup(0);
                indicatorImageView.setImageResource(R.drawable.ic_expand);
            } else if (!isExpanded) {
                indicatorImageView.setImageResource(R.drawable.ic_collapse);
            } else {
                indicatorImageView.setImageResource(R.drawable.ic_expand);
            }
        } else if ((groupPosition == 0 && !isOwnMobile) || groupPosition == 1) {
            groupTitle.setText(context.getResources().getString(R.string.bill_details));
            if (!isExpanded && billGroupExpanded) {
                billGroupExpanded = false;
                listView.expandGroup(groupPosition);
                indicatorImageView.setImageResource(R.drawable.ic_expand);
            } else if (!isExpanded) {
                indicatorImageView.setImageResource(R.drawable.ic_collapse);
            } else {
                indicatorImageView.setImageResource(R.drawable.ic_expand);
            }
        }
        // The title is tagged with its group position so code holding the view can tell which
        // group it belongs to.
        groupTitle.setTag(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // IDs are the group positions, which stay fixed for the adapter's lifetime because the
        // group count depends only on isOwnMobile.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public void onClick(View v) {
        try {
            JSONObject reqObject = null;
            // This listener is registered only on the pay button; clicks from any other view are
            // ignored.
            if (v.getId() != R.id.payNowButton) {
                return;
            }
            String amountToBePaid = amountEditText.getText().toString();
            // An empty field is treated as "0", which then fails the minimum check whenever
            // minAmount is above zero.
            if (TextUtils.isEmpty(amountToBePaid)) {
                amountToBePaid = "0";
            }
            if (TextUtils.isEmpty(amountToBePaid)) {
                return;
            }
            reqObject = new JSONObject();
            try {
                double enteredAmount = Double.parseDouble(amountToBePaid);
                // The operator matched by name also has to meet its own bill amount: with
                // billamount "350" and an entry of 300, the error shows "350.0", because a double
                // is concatenated.
                if ("HATHWAY".equalsIgnoreCase(operator)) {
                    String minAmount = Utils.getString(billJson, "billamount");
                    double minAmt = 0.0;
                    minAmt = Double.parseDouble(TextUtils.isEmpty(minAmount) ? "0" : minAmount);
                    if (enteredAmount < minAmt) {
                        String errorMessage = activity.getResources().getString(R.string.min_amount_should_be_10);
                        errorMessage = errorMessage.replace("!MIN_AMOUNT!", minAmt + "");
                        amountEditText.setError(errorMessage);
                        amountEditText.requestFocus();
                        return;
                    }
                }
                // With minAmount 10 and maxAmount 20000, an entry of 9 shows the minimum error,
                // 25000 shows the maximum error, and 10 or 20000 pass.
                if (enteredAmount < minAmount) {
                    String errorMessage = activity.getResources().getString(R.string.min_amount_should_be_10);
                    errorMessage = errorMessage.replace("!MIN_AMOUNT!", minAmount + "");
                    amountEditText.setError(errorMessage);
                    amountEditText.requestFocus();
                    return;
                } else if (enteredAmount > maxAmount) {
                    String errorMessage = activity.getResources().getString(R.string.plz_enter_min_amount_should_be_20000);
                    errorMessage = errorMessage.replace("!MAX_AMOUNT!", maxAmount + "");
                    amountEditText.setError(errorMessage);
                    amountEditText.requestFocus();
                    return;
                }

                // tid is the current time in milliseconds, as a string.
                reqObject.put("tid", System.currentTimeMillis() + "");
                reqObject.put("number", consumerMobile);
                reqObject.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                reqObject.put("channel", "ANDROID");
                // The amount is sent as the text the user typed, not as the parsed double.
                reqObject.put("amount", amountToBePaid);
                // The operator matched by name uses its own key names and a billRefNo field, while
                // others send accountNo and use reqId as the reference.
                if ("HATHWAY".equalsIgnoreCase(operator)) {
                    reqObject.put("hathwayMobileno", com.galbevel.gotservices.utils.Utils.getString(billJson, "mobileNo"));
                    reqObject.put("accountno", Utils.getString(billJson, "accountno"));
                    reqObject.put("billrefno", com.galbevel.gotservices.utils.Utils.getString(billJson, "billRefNo"));
                } else {
                    reqObject.put("accountNo", Utils.getString(billJson, "accountNo"));
                    reqObject.put("billRefNo", com.galbevel.gotservices.utils.Utils.getString(billJson, "reqId"));
                }
                PaymentValues paymentValues = new PaymentValues();
                reqObject.put("network", operator);
                // The action id is looked up in OPERATOR_PAY_ACTIONS with the operator name as the
                // key.
                paymentValues.setActionId(Constants.OPERATOR_PAY_ACTIONS.get(operator));
                paymentValues.setAmountToBePaid(amountToBePaid);
                paymentValues.setBodyJson(reqObject.toString());
                paymentValues.setDetailJson(billJson.toString());
                paymentValues.setTargetNumber(consumerMobile);
                paymentValues.setActionName(operator);
                paymentValues.setServiceType("ESEVA");
                // The activity cast in the constructor receives the completed request; nothing
                // else is sent from here.
                activity.launchPaymentModeOptions(paymentValues);

            } catch (Exception e) {
                // A number that cannot be parsed ends up here: it is logged, and no payment is
                // launched.
                TraceUtils.logException(e);
            }
        } catch (Exception e2) {
            TraceUtils.logException(e2);
        }
    }


    @Override
    public void onGroupExpanded(int groupPosition) {
        // Only calls the base class; automatic expansion happens in getGroupView.
        super.onGroupExpanded(groupPosition);
    }


}
