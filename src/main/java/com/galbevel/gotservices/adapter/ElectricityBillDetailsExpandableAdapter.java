/*
 * Shows an electricity bill as an expandable list with up to two one-child groups: customer
 * details and bill details with an amount field and a pay button. The constructor sets isSameUser,
 * which decides both the group count and which section each group position maps to in getGroupView
 * and getChildView. Each section's child view is inflated once and cached in a field, so its
 * bindings and listeners are set up only on the first call. Tapping pay runs onClick, which reads
 * the amount field, builds a request JSON plus a PaymentValues, and passes them to
 * appFolio.launchPaymentModeOptions.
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
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONObject;

public class ElectricityBillDetailsExpandableAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Holds the same object as appFolio; used for inflating layouts and reading string resources.
     */
    Context context;

    /**
     * Used only to call expandGroup when a group header first renders collapsed.
     */
    private ExpandableListView listView;

    private JSONObject billJson;

    private TAppFolio appFolio;

    /**
     * Makes the bill view's dummy focus view request focus just once, on the first build of that
     * view.
     */
    private boolean focusRequested;

    /**
     * One-shot flags consumed in getGroupView: each section is expanded automatically the first
     * time its header renders collapsed, and never again.
     */
    private boolean autoExpandCustomer = true;

    private boolean autoExpandBill = true;

    /**
     * Stays true unless the account type is mobile and a non-empty consumer number differs from
     * the stored mobile number. When false, there is one group, group 0 becomes bill details, and
     * the bill-identifying rows get empty text.
     */
    private boolean isSameUser = true;

    private int connectionType;

    /**
     * Assigned when the bill details view is first built; onClick reads the amount from it.
     */
    private EditText amountEditText;

    /**
     * Cached child views, returned on later getChildView calls in place of convertView, so later
     * changes to billJson are not shown.
     */
    private View customerDetailsView;

    private View billDetailsView;

    /**
     * When non-empty, fills the amount field and forces the pay button visible, whatever the net
     * amount.
     */
    private String initialAmount;

    /**
     * Inclusive bounds for showing the pay button; maxAmount is also put into the note text. Both
     * are read from the tsspdcl keys for every discom code.
     */
    private int minAmount;

    private int maxAmount;

    private String consumerNumber;

    private String discomCode;

    private APIDao apiDao;

    public ElectricityBillDetailsExpandableAdapter(JSONObject billJson,
                                                   TAppFolio appFolio,
                                                   ExpandableListView listView,
                                                   int connectionType,
                                                   String accountType,
                                                   String discomCode,
                                                   String consumerNumber,
                                                   String initialAmount) {

        this.context = appFolio;

        this.billJson = billJson;

        this.initialAmount = initialAmount;

        this.listView = listView;

        this.connectionType = connectionType;

        this.focusRequested = false;

        this.discomCode = discomCode;

        this.appFolio = appFolio;

        this.consumerNumber = consumerNumber;

        this.apiDao = APIDao.getInstance(appFolio);

        // For mobile-number accounts, customer details are shown only when the number
        // matches the registered mobile number.
        if ("mobile".equalsIgnoreCase(accountType)) {
            // An empty consumer number leaves isSameUser at true. The comparison ignores case, and
            // a missing stored number reads as "".
            if (!TextUtils.isEmpty(consumerNumber)) {
                String preStoredMobileNumber = APIDao.getInstance(context).getString("userMobileNumber", "");
                isSameUser = consumerNumber.equalsIgnoreCase(preStoredMobileNumber);
            }
        }

        this.minAmount = appFolio.getMinValue("tsspdcl_min");
        this.maxAmount = appFolio.getMaxValue("tsspdcl_max");

    }

    /**
     * Each group has exactly one child, so the group position alone identifies the child and its
     * id.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return groupPosition;
    }

    /**
     * The Done action fires the pay button's click listener through callOnClick. Returning false
     * leaves the event unconsumed, so the editor's default handling still runs.
     */
    private static boolean handleEditorAction(Button btn,
                                              TextView textView, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            btn.callOnClick();
        }
        return false;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Group 0 is customer details only for the same user; otherwise group 0 falls through to
        // the bill details branch.
        if (groupPosition == 0 && isSameUser) {

            if (isSameUser) {

                // Once built, the view is reused, so the JSON lookups and text bindings below run
                // only on the first call.
                if (customerDetailsView != null) {
                    return customerDetailsView;
                }

                customerDetailsView = inflater.inflate(R.layout.layout_user_details_electricity, parent, false);

                // Name resolution: consumername falls back to consumerName, then customerName and
                // name override it in that order, because the last non-empty setText wins. For
                // example, consumername "A" with name "B" shows "B"; if all are empty, the
                // layout's text is left as is.
                String custNameKey1 = billJson.optString("consumername");
                String custNameKey21 = billJson.optString("customerName");
                if (TextUtils.isEmpty(custNameKey1)) {
                    custNameKey1 = billJson.optString("consumerName");
                }
                String custNameKey22 = billJson.optString("name");

                String address = Utils.getString(billJson, "address");
                String email = Utils.getString(billJson, "email");
                String address1 = Utils.getString(billJson, "address1");
                String address2 = Utils.getString(billJson, "address2");
                String address3 = Utils.getString(billJson, "address3");
                String district = Utils.getString(billJson, "district");
                String state = Utils.getString(billJson, "state");
                String country = Utils.getString(billJson, "country");

                TextView customerNameValue = (TextView) customerDetailsView.findViewById(R.id.customerNameValue);

                if (!TextUtils.isEmpty(custNameKey1)) {
                    customerNameValue.setText(custNameKey1);
                }

                if (!TextUtils.isEmpty(custNameKey21)) {
                    customerNameValue.setText(custNameKey21);
                }

                if (!TextUtils.isEmpty(custNameKey22)) {
                    customerNameValue.setText(custNameKey22);
                }

                View mobileNumberLabelLayout = customerDetailsView.findViewById(R.id.mobileNumberLabelLayout);
                View emailLayout = customerDetailsView.findViewById(R.id.emailLayout);
                TextView emailValue = (TextView) customerDetailsView.findViewById(R.id.emailValue);

                View addressLayout = customerDetailsView.findViewById(R.id.addressLayout);
                TextView addressValue = (TextView) customerDetailsView.findViewById(R.id.addressValue);

                // The mobile number row is always hidden in this view.
                mobileNumberLabelLayout.setVisibility(View.GONE);

                Utils.setTextAndHandleVisibility(emailLayout, emailValue, email);

                // Joins the non-empty address parts in a fixed order with ", ", adding the
                // separator only once fullAddr has content. For example, empty address, address1
                // "X" and district "Y" give "X, Y".
                String fullAddr = "";
                if (!TextUtils.isEmpty(address)) {
                    fullAddr = fullAddr
                            + (TextUtils.isEmpty(fullAddr) ? "" : ", ")
                            + address;

                }

                if (!TextUtils.isEmpty(address1)) {
                    fullAddr = fullAddr
                            + (TextUtils.isEmpty(fullAddr) ? "" : ", ")
                            + address1;

                }

                if (!TextUtils.isEmpty(address2)) {
                    fullAddr = fullAddr
                            + (TextUtils.isEmpty(fullAddr) ? "" : ", ")
                            + address2;

                }

                if (!TextUtils.isEmpty(address3)) {
                    fullAddr = fullAddr
                            + (TextUtils.isEmpty(fullAddr) ? "" : ", ")
                            + address3;
                }

                if (!TextUtils.isEmpty(district)) {
                    fullAddr = fullAddr
                            + (TextUtils.isEmpty(fullAddr) ? "" : ", ")
                            + district;
                }

                if (!TextUtils.isEmpty(state)) {
                    fullAddr = fullAddr
                            + (TextUtils.isEmpty(fullAddr) ? "" : ", ")
                            + state;
                }

                if (!TextUtils.isEmpty(country)) {
                    fullAddr = fullAddr
                            + (TextUtils.isEmpty(fullAddr) ? "" : ", ")
                            + country;
                }

                Utils.setTextAndHandleVisibility(addressLayout, addressValue, fullAddr);

                return customerDetailsView;
            } else {
                return new View(context);
            }

        } else if ((groupPosition == 0 && !isSameUser) ||
                groupPosition == 1) {

            // Same caching as the customer view: the first build, along with the listeners it
            // attaches, serves every later call.
            if (billDetailsView != null) {
                return billDetailsView;
            }

            billDetailsView = inflater.inflate(R.layout.layout_bill_details_electricity, parent, false);

            // The amount comes from netAmount, falling back to billTotalAmount. The bill and due
            // dates likewise try the lowercase key first, then the camel-case one.
            String ukscNo = billJson.optString("ukscno");
            String netAmount = billJson.optString("netAmount");
            if (TextUtils.isEmpty(netAmount)) {
                netAmount = billJson.optString("billTotalAmount");
            }
            String billNumber = Utils.getString(billJson,"billno");
            String billDate = Utils.getString(billJson, "billdate");
            if (TextUtils.isEmpty(billDate)) {
                billDate = Utils.getString(billJson, "billDate");
            }
            String dueDate = Utils.getString(billJson, "duedate");
            if (TextUtils.isEmpty(dueDate)) {
                dueDate = Utils.getString(billJson, "billDueDate");
            }
            String userCharges = Utils.getString(billJson, "usercharges");
            // Rupee-prefixed text, used only when userCharges is non-empty.
            String userChargesActual = context.getString(R.string.rupee_symbol) + " " + userCharges;

            Button payNowButton = (Button) billDetailsView.findViewById(R.id.payNowButton);

            TextView noteTV = (TextView) billDetailsView.findViewById(R.id.noteTV);

            View dummyFocusView = billDetailsView.findViewById(R.id.dummyFocusView);

            View billNumberLayout = billDetailsView.findViewById(R.id.billNumberLayout);
            TextView billNumberValue = (TextView) billDetailsView.findViewById(R.id.billNumberValue);
            View categoryLayout = billDetailsView.findViewById(R.id.categoryLayout);
            TextView categoryValue = (TextView) billDetailsView.findViewById(R.id.categoryValue);

            View billDateLayout = billDetailsView.findViewById(R.id.billDateLayout);
            TextView billDateValue = (TextView) billDetailsView.findViewById(R.id.billDateValue);
            View dueDateLayout = billDetailsView.findViewById(R.id.dueDateLayout);
            TextView dueDateValue = (TextView) billDetailsView.findViewById(R.id.dueDateValue);
            View userChargesLayout = billDetailsView.findViewById(R.id.userChargesLayout);
            TextView userChargesValue = (TextView) billDetailsView.findViewById(R.id.userChargesValue);

            TextView scNumberValue = (TextView) billDetailsView.findViewById(R.id.scNumberValue);
            TextView eroValue = (TextView) billDetailsView.findViewById(R.id.eroValue);

            // The service number and ERO rows are filled for every user; the other bill rows get
            // real values only for the same user.
            scNumberValue.setText(consumerNumber);
            eroValue.setText(Utils.getString(billJson, "eroName"));

            amountEditText = (EditText) billDetailsView.findViewById(R.id.amountToBePayableET);
            if (isSameUser) {
                Utils.setTextAndHandleVisibility(categoryLayout, categoryValue, ukscNo);
                Utils.setTextAndHandleVisibility(billNumberLayout, billNumberValue, billNumber);
                Utils.setTextAndHandleVisibility(billDateLayout, billDateValue, billDate);
                Utils.setTextAndHandleVisibility(dueDateLayout, dueDateValue, dueDate);

                if (!TextUtils.isEmpty(userCharges)) {
                    Utils.setTextAndHandleVisibility(userChargesLayout, userChargesValue, userChargesActual);
                } else {
                    Utils.setTextAndHandleVisibility(userChargesLayout, userChargesValue, "");
                }

            } else {
                Utils.setTextAndHandleVisibility(categoryLayout, categoryValue, "");
                Utils.setTextAndHandleVisibility(billNumberLayout, billNumberValue, "");
                Utils.setTextAndHandleVisibility(billDateLayout, billDateValue, "");
                Utils.setTextAndHandleVisibility(dueDateLayout, dueDateValue, "");
                Utils.setTextAndHandleVisibility(userChargesLayout, userChargesValue, "");
            }

            // Stays 0 when netAmount is empty or cannot be parsed, since the parse exception is
            // swallowed.
            double netAmountD = 0d;

            try {
                if (!TextUtils.isEmpty(netAmount)) {
                    netAmountD = Double.parseDouble(netAmount);
                }
            } catch (Exception e) {
                //Ignore
            }

            // Shows the button when minAmount <= net <= maxAmount, inclusive at both ends. With
            // min 1 and max 5000, 5000 shows it and 5000.01 hides it; a parsed NaN fails both
            // comparisons, so it also shows the button.
            if (!(netAmountD < minAmount)
                    && !(netAmountD > maxAmount)) {
                payNowButton.setVisibility(View.VISIBLE);
            } else {
                payNowButton.setVisibility(View.GONE);
            }

            // The field is not editable by the user; its value comes from initialAmount or,
            // failing that, netAmount.
            amountEditText.setEnabled(false);
            // A zero or negative net amount shows the zero-amount note. Otherwise the max-amount
            // note is shown with its !MAX_AMOUNT! placeholder replaced by maxAmount.
            if (netAmountD <= 0) {
                noteTV.setText(context.getString(R.string.note_bill_payments_amount_zero));
                noteTV.setVisibility(View.VISIBLE);
            } else {
                noteTV.setVisibility(View.VISIBLE);
                String noteText = context.getString(R.string.note_max_amount_20000);
                noteText = noteText.replace("!MAX_AMOUNT!", "" + maxAmount);
                noteTV.setText(noteText);
            }

            // Runs before the netAmount fallback below, so a non-empty initialAmount wins and
            // keeps the button visible even outside the min/max range.
            if (!TextUtils.isEmpty(initialAmount)) {
                payNowButton.setVisibility(View.VISIBLE);
                amountEditText.setText(initialAmount);
            }
            payNowButton.setOnClickListener(this);

            if (TextUtils.isEmpty(amountEditText.getText().toString())) {
                amountEditText.setText(netAmount);
            }

            final Button payNowButtonRef = payNowButton;
            // The final copy lets the lambda reach the button; Done on the keyboard behaves like
            // tapping pay.
            amountEditText.setOnEditorActionListener((textView, actionId, event) -> handleEditorAction(payNowButtonRef, textView, actionId, event));

            amountEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }


                // Limits the amount to two decimal places
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps at most two digits after the first dot. For "12.345", ind is 2 and the
                    // length 6 exceeds 5, so the text becomes "12.34" with the cursor at the end.
                    // The setText re-enters this method, but the shortened text passes unchanged.
                    try {
                        if (!TextUtils.isEmpty(s)) {
                            String text = s.toString();
                            int ind = text.indexOf(".");
                            if (ind != -1) {
                                int len = s.length();
                                if (len > (ind + 3)) {
                                    CharSequence newVal = s.subSequence(0, ind + 3);
                                    amountEditText.setText(newVal);
                                    amountEditText.setSelection(newVal.length());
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

            // Runs only on the first bill view build; later calls return the cached view before
            // reaching here.
            if (!focusRequested) {
                dummyFocusView.requestFocus();
                focusRequested = true;
            }

            return billDetailsView;

        }

        return new View(context);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    /**
     * Must agree with the position mapping in getGroupView and getChildView: one group (bill) for
     * another user, two (customer, bill) for the same user.
     */
    @Override
    public int getGroupCount() {
        if (!isSameUser) {
            return 1;
        }
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        // Unlike the cached child views, headers reuse convertView and are rebound on every call.
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflator.inflate(R.layout.electric_bill_details_header, parent, false);
        }

        TextView elecBillSectionTitle = (TextView) convertView.findViewById(R.id.billGroupTitle);

        ImageView indicatorIcon = (ImageView) convertView.findViewById(R.id.indicatorIcon);

        if (groupPosition == 0 && isSameUser) {
            elecBillSectionTitle.setText(context.getResources().getString(R.string.customer_details));
            // The first collapsed render triggers expandGroup(0) and sets ic_expand right away,
            // because the group is about to open; ic_expand marks expanded and ic_collapse marks
            // collapsed.
            if (!isExpanded && autoExpandCustomer) {
                // Auto-expand the customer details group the first time it is shown.
                autoExpandCustomer = false;
                listView.expandGroup(0);
                indicatorIcon.setImageResource(R.drawable.ic_expand);
            } else if (!isExpanded) {
                indicatorIcon.setImageResource(R.drawable.ic_collapse);
            } else {
                indicatorIcon.setImageResource(R.drawable.ic_expand);
            }
        } else if (((groupPosition == 0 && !isSameUser) ||
                groupPosition == 1)) {
            elecBillSectionTitle.setText(context.getResources().getString(R.string.bill_details));
            if (!isExpanded && autoExpandBill) {
                autoExpandBill = false;
                // Expands whichever position holds the bill section: 0 for another user, 1 for the
                // same user.
                listView.expandGroup(groupPosition);
                indicatorIcon.setImageResource(R.drawable.ic_expand);
            } else if (!isExpanded) {
                indicatorIcon.setImageResource(R.drawable.ic_collapse);
            } else {
                indicatorIcon.setImageResource(R.drawable.ic_expand);
            }
        }

        // The header title carries its group position as a tag.
        elecBillSectionTitle.setTag(groupPosition);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids equal positions and the group set is fixed once constructed, so ids stay stable.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View view) {

        try {
            try {
                // Only the pay button registers this listener; other ids are ignored.
                if (view.getId() == R.id.payNowButton) {
                    String amount = amountEditText.getText().toString();
                    if (TextUtils.isEmpty(amount)) {
                        return;
                    }
            /*field1:tid
            field2:number
            field3: mobileNo (get it from pre-stored key USER_MOBILE_NUMBER)
            field4: channel - value = ANDROID
            field5: amount (from the landing page, use the not-editable amount to be paid text box data)
            field6: billrefNo*/

                    String tsspdclId = "TSSPDCL";
                    String actionName = "";

                    // Non-numeric text throws NumberFormatException, which is caught and logged
                    // below; amounts <= 0 return without launching payment.
                    if (Double.parseDouble(amount) <= 0) {
                        return;
                    }

                    JSONObject body = new JSONObject();
                    // The tid is the current epoch milliseconds as a string. billRefNo comes from
                    // the bill JSON's reqId, and mobileNo from the stored user mobile number.
                    body.put("tid", "" + System.currentTimeMillis());

                    body.put("number", consumerNumber);
                    body.put("mobileNo", apiDao.getString("userMobileNumber", ""));
                    body.put("channel", "ANDROID");
                    body.put("amount", amount);
                    body.put("billRefNo", Utils.getString(billJson, "reqId"));

                    PaymentValues paymentValues = new PaymentValues();

                    // Substring match on discomCode, checked for TSSPDCL first. Only TSSPDCL adds
                    // accountNo to the body. If neither code matches, no action id is set and
                    // actionName stays "", but payment still launches. A null discomCode throws
                    // here, and the exception is logged.
                    if (discomCode.contains(tsspdclId)) {
                        paymentValues.setActionId("18");
                        actionName = tsspdclId;
                        body.put("accountNo", Utils.getString(billJson, "accountNo"));
                    } else if (discomCode.contains("TSNPDCL")) {
                        paymentValues.setActionId("73");
                        actionName = "TSNPDCL";
                    }

                    paymentValues.setAmountToBePaid(amount);
                    paymentValues.setBodyJson(body.toString());
                    paymentValues.setDetailJson(billJson.toString());
                    paymentValues.setTargetNumber(consumerNumber);
                    paymentValues.setActionName(actionName);

                    // Carries the amount, the request body, the full bill JSON and the target
                    // number to the payment mode screen.
                    paymentValues.setServiceType("ESEVA");
                    appFolio.launchPaymentModeOptions(paymentValues);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        super.onGroupExpanded(groupPosition);
    }
}
