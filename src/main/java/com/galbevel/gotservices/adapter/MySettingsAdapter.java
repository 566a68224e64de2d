/*
 * Builds the settings screen as an expandable list in which each group has one child: a PIN change
 * form, a language choice and a reminder yes/no choice, with the last one hidden for NRI users.
 * Each form's button validates its input and sends a signed JSON POST through HTTPPostTask. This
 * adapter is passed as the IItemHandler, so replies come back to onFinish or onError keyed by
 * request id 1 (PIN), 2 (language) or 3 (reminder). The fields isTelugu, isReminder, changeRG and
 * radioGroup carry the requested choice and its radio group from the click to the reply, so a
 * failed or cancelled request can flip the radios back. Only one group stays open at a time, and
 * the PIN group opens itself on first draw.
 */
package com.galbevel.gotservices.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.common.ODPRC4;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONObject;

public class MySettingsAdapter extends BaseExpandableListAdapter implements View.OnClickListener, IItemHandler {
    /**
     * Stays true until the first draw of group 0, so that group is expanded once at start and
     * later collapses by the user are left alone.
     */
    private boolean initialExpandPending = true;
    /**
     * Cipher that encrypts the three PIN values before they go into the request body.
     */
    private final ODPRC4 odprc4 = new ODPRC4("RC4_KEY_PLACEHOLDER");
    private final Context context;
    private final ExpandableListView eLV;
    private final TAppFolio tAppFolio;
    /**
     * Language radio group of the most recently built child view; onError and onFinish check the
     * opposite button in it to undo a failed change.
     */
    private RadioGroup changeRG;
    /**
     * Reminder radio group of the most recently built child view, used the same way for request 3.
     */
    private RadioGroup radioGroup;
    /**
     * Reminder value last sent, "Y" or "N"; onFinish stores it on success, and both reply handlers
     * use it to pick the button to restore.
     */
    private String isReminder = "";
    /**
     * Language last requested, true for Telugu. It is set from the stored locale when the language
     * child is built and again on click, then read by the reply handlers.
     */
    private boolean isTelugu;
    /**
     * Group currently open; it starts at 0, which matches the group expanded on first draw.
     */
    private int lastExpandedPosition;

    /**
     * The parent fragment's activity must be a TAppFolio or the cast fails; it supplies the
     * request headers, the stored user data and the UI helpers used in replies.
     */
    public MySettingsAdapter(FragmentActivity activity, ExpandableListView eLV, Parent parent) {
        context = activity;
        this.eLV = eLV;
        tAppFolio = (TAppFolio) parent.getActivity();
    }

    /**
     * Sends request 2 with the chosen language code. NRI users are identified by their stored
     * email and get a different Action header; other users are identified by their stored mobile
     * number. The stored locale changes only in onFinish after a success reply.
     */
    private void changeLanguage(String lanCode) {
        String url = Utils.getPropertyValue(tAppFolio, "domain");
        boolean isNRI = tAppFolio.isNriUser();
        HTTPPostTask pt = new HTTPPostTask(tAppFolio, this);
        pt.setSignatureEnable(true);
        Item iot = APIConstants.getReqHeaders(tAppFolio);
        iot.setAttribute("Service", "user");
        iot.setAttribute("Action", isNRI ? "39" : "4");
        iot.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        pt.setHeaders(iot);
        TraceUtils.logE("MySettingsAdapter", "Request Headers: " + iot);
        pt.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            // tid is the current time in milliseconds, sent as a string.
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("language", lanCode);
            if (isNRI)
                jsonObject.put("email", APIDao.getInstance(tAppFolio).getString("email", ""));
            else
                jsonObject.put("mobileNo", APIDao.getInstance(tAppFolio).getString("userMobileNumber", ""));
        } catch (Exception e) {
            // no op
        }
        String body = jsonObject.toString();
        // The 2 is the request id echoed back to onFinish and onError; the string is the progress
        // message shown while waiting.
        pt.userRequest(tAppFolio.getString(R.string.please_wait), 2, url, body);
    }

    /**
     * Sends request 1 and is called only from submitPinChange after every check passes. All three
     * PINs are encrypted with odprc4 and never sent as plain text, and a success reply logs the
     * user out.
     */
    private void changePin(String currentMPin, String newMpin, String confirmPin) {
        String url = Utils.getPropertyValue(tAppFolio, "domain");
        HTTPPostTask pt = new HTTPPostTask(tAppFolio, this);
        pt.setSignatureEnable(true);
        Item iot = APIConstants.getReqHeaders(tAppFolio);
        iot.setAttribute("Service", "user");
        iot.setAttribute("Action", tAppFolio.isNriUser() ? "44" : "6");
        iot.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        pt.setHeaders(iot);
        pt.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("oldpwd", odprc4.encrypt(currentMPin));
            jsonObject.put("newpwd", odprc4.encrypt(newMpin));
            jsonObject.put("confirmpwd", odprc4.encrypt(confirmPin));
            if (tAppFolio.isNriUser())
                jsonObject.put("email", APIDao.getInstance(tAppFolio).getString("email", ""));
            else
                jsonObject.put("mobileNo", APIDao.getInstance(tAppFolio).getString("userMobileNumber", ""));
        } catch (Exception e) {
            // no op
        }
        String body = jsonObject.toString();
        pt.userRequest(tAppFolio.getString(R.string.please_wait), 1, url, body);
    }

    /**
     * Sends request 3 with "Y" or "N". Unlike the other requests it always identifies the user by
     * mobile number, which matches getGroupCount hiding this group from NRI users.
     */
    private void updateReminder(String reminderValue) {
        String url = Utils.getPropertyValue(tAppFolio, "domain");
        HTTPPostTask pt = new HTTPPostTask(tAppFolio, this);
        pt.setSignatureEnable(true);
        Item iot = APIConstants.getReqHeaders(tAppFolio);
        iot.setAttribute("Service", "user");
        iot.setAttribute("Action", "30");
        iot.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        pt.setHeaders(iot);
        TraceUtils.logE("MySettingsAdapter", "Request Headers: " + iot);
        pt.setContentType("application/json");

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("tid", System.currentTimeMillis() + "");
            jsonObject.put("channel", "ANDROID");
            jsonObject.put("reminders", reminderValue);
            jsonObject.put("mobileNo", APIDao.getInstance(tAppFolio).getString("userMobileNumber", ""));
        } catch (Exception e) {
            // no op
        }
        String body = jsonObject.toString();
        pt.userRequest(tAppFolio.getString(R.string.please_wait), 3, url, body);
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
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(tAppFolio);
        if (groupPosition == 0) {
            View pinChangeTV = inflater.inflate(R.layout.template_change_pin, parent, false);
            EditText currentMPinET = pinChangeTV.findViewById(R.id.currentPInET);
            EditText newMPinET = pinChangeTV.findViewById(R.id.newPInET);
            EditText confirmMPinET = pinChangeTV.findViewById(R.id.confirmPInET);
            // Pressing Done on the confirm field submits the form through the same click path.
            // Returning true consumes every editor action from that field, not only Done.
            confirmMPinET.setOnEditorActionListener((textView, i, keyEvent) -> {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    pinChangeTV.findViewById(R.id.changePINTextView).callOnClick();
                }
                return true;
            });
            TextView changePinTV = pinChangeTV.findViewById(R.id.changePINTextView);
            changePinTV.setOnClickListener(view -> submitPinChange(currentMPinET, newMPinET, confirmMPinET, view));
            return pinChangeTV;
        } else if (groupPosition == 1) {
            View childView = inflater.inflate(R.layout.layout_change_language, parent, false);
            changeRG = childView.findViewById(R.id.languageChangeRadioGroup);
            RadioButton teluguRB = childView.findViewById(R.id.teluguRadioButton);
            RadioButton englishRB = childView.findViewById(R.id.englishRadioButton);
            // Locale index 1 means Telugu, which is what onFinish stores after a successful
            // change; any other index shows English.
            if (APIDao.getInstance(tAppFolio).getLocaleIndex() == 1) {
                teluguRB.setChecked(true);
                isTelugu = true;
            } else {
                englishRB.setChecked(true);
                isTelugu = false;
            }
            TextView changeLanguageTV = childView.findViewById(R.id.changeLanguageTextView);
            changeLanguageTV.setOnClickListener(view -> onLanguageToggled(teluguRB, view));
            return childView;
        } else if (groupPosition == 2) {
            View childView = inflater.inflate(R.layout.layout_set_remainder, parent, false);
            radioGroup = childView.findViewById(R.id.yesNoChangeRadioGroup);
            RadioButton yesRB = childView.findViewById(R.id.yesRadioButton);
            RadioButton noRB = childView.findViewById(R.id.noRadioButton);
            String remainderValue = APIDao.getInstance(tAppFolio).getString("reminder", "");
            // Only "Y", in any case, shows Yes; an empty or missing stored value shows No.
            if ("Y".equalsIgnoreCase(remainderValue))
                yesRB.setChecked(true);
            else
                noRB.setChecked(true);

            TextView changeRemainderTV = childView.findViewById(R.id.yesNoReminderTextView);
            changeRemainderTV.setOnClickListener(this::onReminderToggled);

            return childView;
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

    @Override
    public int getGroupCount() {
        // NRI users get only the PIN and language groups, so the reminder group at position 2 is
        // not shown to them.
        return tAppFolio.isNriUser() ? 2 : 3;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(tAppFolio);
                convertView = inflater.inflate(R.layout.settings_header, parent, false);
            }
            TextView groupTitle = convertView.findViewById(R.id.groupTitle);
            ImageView indicatorIcon = convertView.findViewById(R.id.indicatorIcon);
            if (groupPosition == 0) {
                groupTitle.setText(context.getResources().getString(R.string.change_pin_txt));
                // On the first draw of group 0, while it is still collapsed, the group is expanded
                // in code and the flag is cleared so this happens only once. For example, if the
                // user later collapses group 0, the flag is already false and the else branch just
                // shows ic_collapse.
                if (initialExpandPending && !isExpanded) {
                    initialExpandPending = false;
                    eLV.expandGroup(0);
                    indicatorIcon.setImageResource(R.drawable.ic_expand);
                } else {
                    // A closed group shows ic_collapse and an open one shows ic_expand; every
                    // group follows the same rule.
                    if (!isExpanded)
                        indicatorIcon.setImageResource(R.drawable.ic_collapse);
                    else
                        indicatorIcon.setImageResource(R.drawable.ic_expand);
                }
            } else if (groupPosition == 1) {
                groupTitle.setText(context.getResources().getString(R.string.change_language));
                if (!isExpanded)
                    indicatorIcon.setImageResource(R.drawable.ic_collapse);
                else
                    indicatorIcon.setImageResource(R.drawable.ic_expand);
            } else if (groupPosition == 2) {
                groupTitle.setText(context.getResources().getString(R.string.remainders));
                if (!isExpanded)
                    indicatorIcon.setImageResource(R.drawable.ic_collapse);
                else
                    indicatorIcon.setImageResource(R.drawable.ic_expand);
            }
            groupTitle.setTag(groupPosition);
        } catch (Exception e) {
            // no op
        }
        return convertView != null ? convertView : new View(context);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions, which never change because the set of groups is fixed.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Checks run in order and stop at the first failure, which marks that field and focuses it.
     * The current and new PINs need at least 6 characters, and the new and confirm PINs must not
     * parse to zero, so "000000" is rejected. The new PIN must also differ from the current one
     * and equal the confirmation. For example, current "123456" with new "123456" fails the
     * difference check on the new field. The id check means only the change button submits.
     */
    private void submitPinChange(EditText currentMPinET, EditText newMPinET, EditText confirmMPinET, View view) {
        try {
            if (view.getId() == R.id.changePINTextView) {
                String currentMPin = currentMPinET.getText().toString();
                String newMpin = newMPinET.getText().toString();
                String confirmPin = confirmMPinET.getText().toString();

                if (TextUtils.isEmpty(currentMPin)) {
                    currentMPinET.setError(context.getString(R.string.please_enter_current_pin));
                    currentMPinET.requestFocus();
                } else if (currentMPin.length() < 6) {
                    currentMPinET.setError(context.getString(R.string.please_enter_valid_6_digit_mpin));
                    currentMPinET.requestFocus();
                } else if (TextUtils.isEmpty(newMpin)) {
                    newMPinET.setError(context.getString(R.string.please_enter_new_pin));
                    newMPinET.requestFocus();
                } else if (newMpin.length() < 6 || Integer.parseInt(newMpin) == 0) {
                    newMPinET.setError(context.getString(R.string.please_enter_valid_6_digit_mpin));
                    newMPinET.requestFocus();
                } else if (newMpin.equalsIgnoreCase(currentMPin)) {
                    newMPinET.setError(context.getString(R.string.doest_not_same_current_n_new_pin));
                    newMPinET.requestFocus();
                } else if (TextUtils.isEmpty(confirmPin)) {
                    confirmMPinET.setError(context.getString(R.string.please_enter_confirm_pin));
                    confirmMPinET.requestFocus();
                } else if (confirmPin.length() < 6 || Integer.parseInt(confirmPin) == 0) {
                    confirmMPinET.setError(context.getString(R.string.please_enter_valid_6_digit_mpin));
                    confirmMPinET.requestFocus();
                } else if (!newMpin.equalsIgnoreCase(confirmPin)) {
                    confirmMPinET.setError(context.getString(R.string.doest_not_match_confirm_pin));
                    confirmMPinET.requestFocus();
                } else {
                    changePin(currentMPin, newMpin, confirmPin);
                }
            }
        } catch (Exception e) {
            // no op
        }
    }

    /**
     * The Telugu button's checked state decides the code sent: checked gives "telugu", otherwise
     * "english". isTelugu is set before sending so the reply handlers know what was requested.
     */
    private void onLanguageToggled(RadioButton changeLanguageRB, View view) {
        try {
            String languageCode;
            if (changeLanguageRB.isChecked()) {
                languageCode = "telugu";
                isTelugu = true;
            } else {
                languageCode = "english";
                isTelugu = false;
            }
            changeLanguage(languageCode);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the checked button of radioGroup, the group in the newest reminder view; Yes gives
     * "Y", and anything else, including no selection, gives "N".
     */
    private void onReminderToggled(View view) {
        try {
            int selectedRadioBId = radioGroup.getCheckedRadioButtonId();
            isReminder = (selectedRadioBId == R.id.yesRadioButton) ? "Y" : "N";
            updateReminder(isReminder);
        } catch (Exception e) {
            // no op
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Only a reply matching the req_cancelled text is handled. The language or reminder radios are
     * flipped to the opposite of the requested value, which restores the previous selection, and
     * the list is refreshed. Other errors, and any error for request 1, leave the screen
     * unchanged.
     */
    @Override
    public void onError(String responseFrom, int requestId) {
        TraceUtils.logE(responseFrom, requestId + "=======" + isTelugu);
        if (requestId == 2) {
            if (responseFrom.equalsIgnoreCase(context.getString(R.string.req_cancelled))) {
                if (changeRG != null) {
                    if (isTelugu)
                        changeRG.check(R.id.englishRadioButton);
                    else
                        changeRG.check(R.id.teluguRadioButton);
                    notifyDataSetChanged();
                }
            }
        } else if (requestId == 3) {
            if (responseFrom.equalsIgnoreCase(context.getString(R.string.req_cancelled))) {
                if (radioGroup != null) {
                    if ("Y".equalsIgnoreCase(isReminder))
                        radioGroup.check(R.id.noRadioButton);
                    else
                        radioGroup.check(R.id.yesRadioButton);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Replies are parsed as JSON, and success means a resCode of "000" in any case; a null reply
     * or a parse error does nothing.
     */
    @Override
    public void onFinish(Object responseObject, int requestId) {
        // On a successful PIN change, a toast is shown and the user is logged out.
        if (requestId == 1) {
            try {
                if (responseObject == null) return;
                JSONObject detailsObj = new JSONObject(responseObject.toString());
                if (detailsObj.has("resCode") && "000".equalsIgnoreCase(detailsObj.optString("resCode"))) {
                    tAppFolio.showToast(tAppFolio, tAppFolio.getResources().getString(R.string.successfully_changed_mpin));
                    tAppFolio.logoutClicked();
                } else {
                    tAppFolio.showResDescMsg(detailsObj, "resDesc");
                }
            } catch (Exception ignored) {
            }
        } else if (requestId == 2) {
            // On success, locale index 1 is stored for Telugu or 0 for English, then the activity
            // restarts. On failure the radios are flipped back as in onError and the server's
            // resDesc is shown.
            try {
                if (responseObject == null) return;
                JSONObject detailsObj = new JSONObject(responseObject.toString());
                if (detailsObj.has("resCode") && "000".equalsIgnoreCase(detailsObj.optString("resCode"))) {
                    String resDesc = Utils.getString(detailsObj, "resDesc");
                    tAppFolio.showToast(tAppFolio, resDesc);
                    if (isTelugu)
                        APIDao.getInstance(tAppFolio).setLocaleIndex(1);
                    else
                        APIDao.getInstance(tAppFolio).setLocaleIndex(0);
                    tAppFolio.restartActivity();
                } else {
                    if (changeRG != null) {
                        if (isTelugu)
                            changeRG.check(R.id.englishRadioButton);
                        else
                            changeRG.check(R.id.teluguRadioButton);
                        notifyDataSetChanged();
                    }
                    tAppFolio.showResDescMsg(detailsObj, "resDesc");
                }
            } catch (Exception ignored) {
            }
        } else if (requestId == 3) {
            // On success, "Y" or "N" is stored under the same "reminder" key that getChildView
            // reads; on failure the radios are reverted.
            try {
                if (responseObject == null) return;
                JSONObject detailsObj = new JSONObject(responseObject.toString());
                if (detailsObj.has("resCode") && "000".equalsIgnoreCase(detailsObj.optString("resCode"))) {
                    tAppFolio.showToast(tAppFolio, Utils.getString(detailsObj, "resDesc"));
                    if ("Y".equalsIgnoreCase(isReminder))
                        APIDao.getInstance(tAppFolio).storeString("reminder", "Y");
                    else
                        APIDao.getInstance(tAppFolio).storeString("reminder", "N");
                } else {
                    tAppFolio.showResDescMsg(detailsObj, "resDesc");
                    if (radioGroup != null) {
                        if ("Y".equalsIgnoreCase(isReminder))
                            radioGroup.check(R.id.noRadioButton);
                        else
                            radioGroup.check(R.id.yesRadioButton);
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        if (groupPosition != lastExpandedPosition) {
            eLV.collapseGroup(lastExpandedPosition);
        }
        super.onGroupExpanded(groupPosition);
        lastExpandedPosition = groupPosition;
    }
}
