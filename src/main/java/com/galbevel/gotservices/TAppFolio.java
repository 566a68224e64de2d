package com.galbevel.gotservices;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.callbacks.SpinnerCallback;
import com.galbevel.gotservices.callbacks.UploadCallback;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.MessageOkDialog;
import com.galbevel.gotservices.dialogfragments.PDFListingDialog;
import com.galbevel.gotservices.dto.ServiceDto;
import com.galbevel.gotservices.dto.UploadFile;
import com.galbevel.gotservices.fragment.ComingSoon;
import com.galbevel.gotservices.fragment.DigilockerWeb;
import com.galbevel.gotservices.dialogfragments.VersionUpdateDialog;
import com.galbevel.gotservices.dto.Digilocker;
import com.galbevel.gotservices.fragment.Home;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.fragment.informational.Search;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The main activity: hosts the home screen and every service screen (each a {@link Parent}
 * fragment) in R.id.fragmentContainer below its own toolbar.
 */
public class TAppFolio extends AppCompatActivity implements Parent.OnFragmentInteractionListener,
        View.OnClickListener, IItemHandler {

    public static final String TAG = "TAppFolio";
    /** Index into R.array.lang_locale: 0 English, 1 Telugu. */
    public static int currentLocale = 0;
    /** The category that the service lists were opened from. */
    public static int activeCategoryType;
    /** The Digilocker request in progress, kept while its web view is open. */
    public Digilocker tmpDigilocker;
    /** Set while the home button asks to leave a screen, read by ConfirmGoBackDialog. */
    public boolean homeButtonClick;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentLocale = APIDao.getInstance(this).getLocaleIndex();
        Utils.setLocale(this, getResources().getStringArray(R.array.lang_locale)[currentLocale]);
        setContentView(R.layout.activity_t_app_folio);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmentContainer, new Home(), "home");
            transaction.commit();
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showToast(Context context, String message) {
        try {
            Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    public void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId));
    }

    public boolean isNriUser() {
        return "Y".equalsIgnoreCase(APIDao.getInstance(this).getString("isNriUser", "N"));
    }

    /** Closes the screen on top, back to the one below it. */
    public void clearOneFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
    }

    /** Closes every screen above the home screen. */
    public void clearFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void hideOnlySoftKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Opens a web page in the app's own web view, with the given title. */
    public void goToWebScreen(String url, String title) {
        Intent intent = new Intent(this, WebView.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /** The "powered by" line opens its maker's page. */
    public void openGalbeVel(TextView poweredByView) {
        poweredByView.setOnClickListener(v -> goToWebScreen(Utils.getPropertyValue(this, "imi_url"),
                poweredByView.getText().toString()));
    }

    @Override
    public void onFragmentInteraction(int position, String value, boolean flag) {
        onFragmentInteraction(getString(position), value, flag);
    }

    /** A screen reports its title; flag is true for the home screen. */
    @Override
    public void onFragmentInteraction(String key, String value, boolean flag) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(key);
            getSupportActionBar().setDisplayHomeAsUpEnabled(!flag);
        }
    }

    public void expandToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void restoreMenu() {
        invalidateOptionsMenu();
    }

    public void analyticEventWithBundle(String category, String action, Bundle bundle) {
        Bundle params = bundle == null ? new Bundle() : bundle;
        params.putString("action", action);
        AppAnalytic.getInstance(this).analyticEventWithBundle(category, params);
    }

    /**
     * True when the gateway's status list (stored by Splash as "serviceInfo") marks the service
     * as down ("status" "0"); its message is shown when asked.
     */
    public boolean getServiceStatus(int serviceId, boolean showMessage) {
        try {
            JSONArray services = new JSONArray(APIDao.getInstance(this).getString("serviceInfo", "[]"));
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.getJSONObject(i);
                if (String.valueOf(serviceId).equals(Utils.getString(service, "serviceId"))
                        && "0".equalsIgnoreCase(Utils.getString(service, "status"))) {
                    if (showMessage) {
                        MessageOkDialog.newInstance("", Utils.getString(service, currentLocale == 1 ? "msg_T" : "msg_E"), false)
                                .show(getSupportFragmentManager(), "msgOkDialog");
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return false;
    }

    /** Opens a screen above the current one; back returns to it. */
    public void replaceFragment(Fragment fragment, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment current = fm.findFragmentById(R.id.fragmentContainer);
        if (current != null) {
            transaction.hide(current);
        }
        transaction.add(R.id.fragmentContainer, fragment, tag);
        transaction.addToBackStack(tag);
        if (GOTServicesApplication.isInterestingActivityVisible()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
    }

    /** A category of the home screen: the screens for its services come in with their parts. */
    public void launchSubServices(ServiceDto service) {
        replaceFragment(new ComingSoon(), "service" + service.getId());
    }

    /** The searchable picker for a spinner: the items are listed and searched by "name". */
    public void launchSearch(String title, JSONArray items, SpinnerCallback callback, Spinner spinner) {
        launchSearch(title, items, callback, spinner, "name");
    }

    /** The searchable picker for a spinner, listing and searching the items by the property. */
    public void launchSearch(String title, JSONArray items, SpinnerCallback callback, Spinner spinner, String property) {
        Search search = new Search();
        Bundle bundle = new Bundle();
        bundle.putString("serviceTitle", title);
        bundle.putString("property", property);
        search.setArguments(bundle);
        search.setItems(items);
        search.setCallback(callback);
        search.setSpinner(spinner);
        replaceFragment(search, "search");
    }

    /** Screens without notifications hide the menu's notification item. */
    public void hideNotificationMenuItem() {
        invalidateOptionsMenu();
    }

    /** Deletes a saved bill at the gateway; the answer goes back to the screen that listed it. */
    public void getDeletePreviousBillWithAPICall(JSONObject bill, Parent callBack) {
        HTTPPostTask httpPostTask = new HTTPPostTask(this, callBack);
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "user");
        headers.setAttribute("Action", "deleteBill");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        httpPostTask.userRequest(getString(R.string.please_wait), 1003, Utils.getPropertyValue(this, "domain"), bill.toString());
    }

    /** Back to the home screen. */
    public void revertToHome() {
        clearFragmentBackStack();
    }

    /** The Digilocker page for a document upload; the fetched document goes back to the screen. */
    public void launchDigilockerWebView(Digilocker digilocker, Parent parent) {
        DigilockerWeb fragment = new DigilockerWeb();
        Bundle bundle = new Bundle();
        bundle.putSerializable("digilocker", digilocker);
        fragment.setArguments(bundle);
        fragment.setParent(parent);
        replaceFragment(fragment, "digilockerWeb");
    }

    /** Lists the PDF files on the device for an upload. */
    public void showPDFListDialog(String uploadKey, UploadFile uploadFile, UploadCallback callback) {
        PDFListingDialog dialog = PDFListingDialog.newInstance();
        dialog.setUploadKey(uploadKey);
        dialog.setUploadFile(uploadFile);
        dialog.setCallBack(callback);
        dialog.show(getSupportFragmentManager(), "pdfListDialog");
    }

    /** Asks the gateway for the user's unread notifications (as the Notifications screen does). */
    public void getUnreadNotificationsInfo() {
        HTTPPostTask httpPostTask = new HTTPPostTask(this, this);
        httpPostTask.disableProgress();
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "notifications");
        headers.setAttribute("Action", "1");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            req.put("msisdn", APIDao.getInstance(this).getString("userMobileNumber", ""));
            req.put("status", "0");
            req.put("type", "2");
            req.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("", 1001, Utils.getPropertyValue(this, "domain"), req.toString());
    }

    /** The unread count, kept for the menu and shown on the launcher icon. */
    public void updateNotificationCount(Integer unreadCount) {
        int count = unreadCount == null ? 0 : unreadCount;
        APIDao.getInstance(this).storeInt("unReadCount", count);
        ShortcutBadger.applyCount(this, count);
        invalidateOptionsMenu();
    }

    /** Sends the push token that the messaging service stored, once, to the gateway. */
    public void updateFirebaseToken() {
        APIDao apiDao = APIDao.getInstance(this);
        String token = apiDao.getString("pushtoken", "");
        if (TextUtils.isEmpty(token) || "true".equalsIgnoreCase(apiDao.getString("pushregistered", "false"))) {
            return;
        }
        HTTPPostTask httpPostTask = new HTTPPostTask(this, this);
        httpPostTask.disableProgress();
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(this);
        headers.setAttribute("Service", "notifications");
        headers.setAttribute("Action", "2");
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");
        JSONObject req = new JSONObject();
        try {
            req.put("msisdn", apiDao.getString("userMobileNumber", ""));
            req.put("pushtoken", token);
            req.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
        httpPostTask.userRequest("", 1002, Utils.getPropertyValue(this, "domain"), req.toString());
    }

    /** The buttons of the version update dialog. */
    @Override
    public void onClick(View view) {
        Fragment versionDialog = getSupportFragmentManager().findFragmentByTag("versionUpdateDialog");
        if (versionDialog instanceof DialogFragment) {
            ((DialogFragment) versionDialog).dismiss();
        }
        if (view.getId() == R.id.updateButton) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                intent.setData(Uri.parse("market://details?id=com.tfolio.telangana.gov"));
                startActivity(intent);
            } catch (Exception e) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tfolio.telangana.gov"));
                startActivity(intent);
            }
        }
    }

    /** Asks the gateway for the version information again (request 10010, as Splash does). */
    public void getVersionUpdateDetails() {
        HTTPPostTask httpPostTask = new HTTPPostTask(this, this);
        httpPostTask.setSignatureEnable(true);
        httpPostTask.disableSslPinning();
        httpPostTask.disableProgress();
        httpPostTask.setHeaders(APIConstants.getReqHeaders(this));
        httpPostTask.userRequest("", 10010, Utils.getPropertyValue(this, "version_info"), "");
    }

    @Override
    public void onFinish(Object results, int requestId) {
        JSONObject jObj = results == null ? null : Utils.getJsonObj(results.toString());
        if (jObj == null || !"000".equalsIgnoreCase(jObj.optString("resCode"))) {
            return;
        }
        if (requestId == 1001) {
            updateNotificationCount(Utils.getInteger(jObj, "unReadCount"));
        } else if (requestId == 1002) {
            APIDao.getInstance(this).storeString("pushregistered", "true");
        } else if (requestId == 10010) {
            APIDao.getInstance(this).storeLong("versionRequestedAt", System.currentTimeMillis());
            String appVersion = Utils.getString(jObj, "appVersion").trim();
            if (!TextUtils.isEmpty(appVersion) && Utils.compareVersions(appVersion, Utils.applicationVName(this)) > 0) {
                VersionUpdateDialog.newInstance(appVersion, Utils.getString(jObj, "mandatory"))
                        .show(getSupportFragmentManager(), "versionUpdateDialog");
            }
        }
    }

    @Override
    public void onError(String errorCode, int requestId) {
        TraceUtils.logE(TAG, "Request " + requestId + " failed: " + errorCode);
    }

    public View getSearchView() {
        return null;
    }

    public ImageButton getNavButtonView() {
        return null;
    }
}
