/*
 * Gates app start-up behind a two-second splash: after the delay it turns away rooted devices and
 * emulators, then posts a configuration request whose reply arrives through the IItemHandler
 * callbacks onFinish or onError under request id 10010. A successful reply is written into APIDao
 * preferences and may stop the flow with a service-status dialog or a version-update dialog.
 * Otherwise DataLoadTask fills local tables and then routes to the login options or the folio
 * screen. The static visibility flag kept by onPause and onResume decides whether navigation runs
 * now or is repeated in onResume once versionRequested and dataLoaded are both true.
 */
package com.galbevel.gotservices;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.common.AESEncryptionDecryption;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dialogfragments.MessageOkDialog;
import com.galbevel.gotservices.dialogfragments.VersionUpdateDialog;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.RootUtil;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Splash extends AppCompatActivity implements IItemHandler, View.OnClickListener {

    GOTServicesApplication app;
    /**
     * Kept so the button handlers can dismiss the update dialog; it stays null until the reply
     * reports a newer version.
     */
    private VersionUpdateDialog versionDialog;
    /**
     * versionRequested is set once the config request is sent. forceUpdate becomes true when the
     * reply marks the update mandatory, and then makes the cancel button show a toast instead of
     * continuing.
     */
    private boolean versionRequested, forceUpdate = false;
    /**
     * Set only in DataLoadTask.onPostExecute; together with versionRequested it lets onResume
     * finish a navigation that was skipped while the activity was hidden.
     */
    private boolean dataLoaded = false;
    /**
     * Holds the delayed device check so onDestroy can cancel it if the activity closes within the
     * splash delay.
     */
    private Handler handler = null;
    /**
     * Deep-link payload from the launching intent, forwarded unchanged to whichever screen comes
     * next.
     */
    private String deeplinkData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars for the splash; IMMERSIVE_STICKY lets a swipe
        // reveal them briefly without leaving fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
       getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        app = (GOTServicesApplication) getApplicationContext();
        // The stored locale index selects an entry of lang_locale; applying it before
        // setContentView makes the inflated layout use that language.
        Utils.setLocale(this, getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(this).getLocaleIndex()]);
        setContentView(R.layout.activity_splash);
        app.setreUpload("Upload");


        final ImageView splashImg = findViewById(R.id.splash);
        //Handling splash image as per the dimensions
        final Splash activity = this;
        // Posting with zero delay moves the ratio check to a later pass of the main looper instead
        // of running it inside onCreate.
        splashImg.postDelayed(() -> activity.setSplashImage(splashImg), 0);
        try {
            // A WebView is built only to read the platform's default user-agent string, which is
            // cached under user_agent; later launches skip this while the stored value is
            // non-empty. Any failure is only logged and start-up continues.
            if (TextUtils.isEmpty(APIDao.getInstance(this).getUserAgent())) {
                android.webkit.WebView webView = new android.webkit.WebView(this);
                String userAgent = webView.getSettings().getUserAgentString();
                APIDao.getInstance(this).storeString("user_agent", userAgent);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        //Analytics
        AppAnalytic.getInstance(this).analyticScreen(this,"Splash Screen");
        if (getIntent() != null) {
            if (getIntent().hasExtra("deeplinkObj")) {
                deeplinkData = getIntent().getStringExtra("deeplinkObj");
            }
        }
        // After 2000 ms the handler runs checkDeviceAndProceed, which starts the rest of the flow;
        // onDestroy removes this callback if the activity goes away first.
        long splashDelayTime = 2000;
        handler = new Handler();
        handler.postDelayed(this::checkDeviceAndProceed, splashDelayTime);
    }

    /**
     * Sends the config request only when online, and its reply comes back to onFinish or onError
     * under id 10010. Offline, any earlier msgDetailDialog is removed so only one is shown, and
     * the flow stops there with no retry in this class.
     */
    private void getVersionUpdateDetails() {
        if (Utils.isOnline(this)) {
            // Set before the reply arrives, so the check in onResume then waits only on
            // dataLoaded.
            versionRequested = true;
            HTTPPostTask httpPostTask = new HTTPPostTask(Splash.this, this);
            httpPostTask.setSignatureEnable(true);
            httpPostTask.disableSslPinning();
            httpPostTask.disableProgress();
            httpPostTask.setHeaders(APIConstants.getReqHeaders(this));
            // The URL is read from the version_info property; id 10010 is the value onFinish and
            // onError switch on.
            httpPostTask.userRequest("", 10010, Utils.getPropertyValue(this, "version_info"), "");
        } else {
            removeMessageDialogFragByTag();
            MessageDialog newMessage = MessageDialog.newInstance(getString(R.string.message),
                    "", getString(R.string.no_internet), false);
            newMessage.show(getSupportFragmentManager(), "msgDetailDialog");
        }
    }

    /**
     * Runs only while the visibility flag is true; when it is false nothing happens here and
     * onResume calls navigateAfterSplash again later. CLEAR_TOP with SINGLE_TOP reuses a TAppFolio
     * already on the back stack instead of stacking a second copy.
     */
    private void startFolioActivity() {
        if (GOTServicesApplication.isInterestingActivityVisible()) {
            Intent folioIntent = new Intent(Splash.this, TAppFolio.class);
            folioIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            folioIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!TextUtils.isEmpty(deeplinkData)) {
                folioIntent.putExtra("deeplinkObj", deeplinkData);
            }
            // Splash finishes so that pressing back on the next screen does not return to it.
            Splash.this.finish();
            Splash.this.startActivity(folioIntent);
        }
    }
    /**
     * Compares height divided by width with 1.9: 1080 x 2340 gives about 2.17, so splashnew
     * replaces the layout image, while 1080 x 1920 gives about 1.78 and the layout image stays.
     */
    private void setSplashImage(ImageView splashImg) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        TraceUtils.logE("Splash","Splash: width x height: " + width + " x " + height);
        float displayRatio = (float)height / (float)width;
        //taller screens get the splash image made for that ratio
        if(displayRatio > 1.9d)
            splashImg.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.splashnew));
    }

    /**
     * Rooted devices get a toast and the activity closes. Emulators get a message dialog and the
     * flow stops without a network call. Only other devices go on to the config request.
     */
    private void checkDeviceAndProceed() {
        if (RootUtil.isDeviceRooted()) {
            showToast(getString(R.string.rooted));
            Splash.this.finish();
        } else if (isEmulator()) {
            MessageDialog newMessage = MessageDialog.newInstance(getString(R.string.message),
                    "", getString(R.string.app_not_support_emulator), false);
            newMessage.show(getSupportFragmentManager(), "msgDetailDialog");
        } else {
            getVersionUpdateDetails();
        }
    }
    /**
     * The isNriUser flag picks which stored value counts as the user name: the default N reads
     * userMobileNumber, and any other value reads email. An empty value sends the user to login
     * options, otherwise to the folio screen.
     */
    private void navigateAfterSplash() {
        //skip registration screen only if user_name available
        String user_name_key;
        if(APIDao.getInstance(Splash.this).getString("isNriUser", "N").equalsIgnoreCase("N"))
            user_name_key = "userMobileNumber";
        else
            user_name_key = "email";
        if (TextUtils.isEmpty(APIDao.getInstance(Splash.this).getString(user_name_key, ""))) {
            startLoginOptions();
        } else {
            startFolioActivity();
        }
    }

    /**
     * Removes a previous msgDetailDialog before a new one is shown. A plain commit is used while
     * the activity is visible; otherwise commitAllowingStateLoss avoids the IllegalStateException
     * that commit throws after state has been saved.
     */
    private void removeMessageDialogFragByTag() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag("msgDetailDialog");
        if (prev != null) {
            boolean isInterested = GOTServicesApplication.isInterestingActivityVisible();
            FragmentTransaction ft = fm.beginTransaction().remove(prev);
            if (isInterested) {
                ft.commit();
            } else {
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Matches common emulator build values in fingerprint, model, manufacturer, brand with device,
     * and product; any one match returns true. If reading Build fields throws, the exception is
     * logged and false is returned.
     */
    public boolean isEmulator() {
        boolean rtnVal = false;
        try {
            rtnVal = (Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.startsWith("unknown")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                    || "google_sdk".equals(Build.PRODUCT));
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
        return rtnVal;
    }
    /**
     * Uses the application context, so the toast is not tied to this activity, which the
     * rooted-device path finishes right after calling this.
     */
    public void showToast(String str) {
        try {
            Toast toast = Toast.makeText(
                    getApplicationContext(), str, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }



    /**
     * Removing all callbacks with a null token cancels the pending device check so it cannot run
     * after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Only the config request (id 10010) is handled: any earlier message dialog is removed, the
     * error text is shown in a new one, and the flow stops there.
     */
    @Override
    public void onError(String result, int id) {
        switch (id) {
            case 10010:
                TraceUtils.logE("Splash Error","Err:"+result);
                removeMessageDialogFragByTag();
                MessageDialog newMessage = MessageDialog.newInstance(getString(R.string.message),
                        "", result, false);
                newMessage.show(getSupportFragmentManager(), "msgDetailDialog");
                break;
        }
    }

    /**
     * Handles the config reply. A null result does nothing, and any parsing exception is logged,
     * which also skips starting DataLoadTask, so the splash stays up.
     */
    @Override
    public void onFinish(Object result, int id) {
        switch (id) {
            case 10010:
                if (result != null) {
                    try {
                        String updateResponse = result.toString();
                        JSONObject jObj = new JSONObject(updateResponse);
                        String status = jObj.optString("resCode");
                        // When resCode matches, the reply's settings go to APIDao; optString
                        // returns an empty string for absent fields, so missing keys are passed to
                        // storeString as empty strings.
                        if ("000".equalsIgnoreCase(status)) {
                            // Records when the config was last fetched, in epoch milliseconds.
                            APIDao.getInstance(this).storeLong("versionRequestedAt", System.currentTimeMillis());
                            APIDao.getInstance(this).storeString("liveness_sdk", jObj.optString("liveness_sdk"));
                            APIDao.getInstance(this).storeString("enable_talambralu", jObj.optString("enable_talambralu"));
                            APIDao.getInstance(this).storeString("ceritificateversion", jObj.optString("ceritificateversion"));
                            APIDao.getInstance(this).storeString("enable_ssl_pinning", jObj.optString("enable_ssl_pinning"));
                            // This field is passed through AESEncryptionDecryption.decrypt before
                            // it is stored.
                            APIDao.getInstance(this).storeString("public_key_hash_android", AESEncryptionDecryption.decrypt(jObj.optString("public_key_hash_android")));
                            APIDao.getInstance(this).storeString("razor_key_id", jObj.optString("razor_key_id"));
                            APIDao.getInstance(this).storeString("razor_key_secret", jObj.optString("razor_key_secret"));

                            // Each validation entry stores its trimmed value as an int under its
                            // key, e.g. key k with value " 12 " stores 12. Empty values are
                            // skipped, and a non-numeric value is logged without stopping the
                            // other entries.
                            if (jObj.has("validation")) {
                                JSONArray att = jObj.getJSONArray("validation");
                                if (att.length() > 0) {
                                    for (int j = 0; j < att.length(); j++) {
                                        JSONObject attIt = (JSONObject) att.get(j);
                                        String val = attIt.optString("value");
                                        if (!TextUtils.isEmpty(val)) {
                                            try {
                                                APIDao.getInstance(this).storeInt(attIt.optString("key"), Integer.parseInt(val.trim()));
                                            } catch (Exception ne) {
                                                TraceUtils.logException(ne);
                                            }
                                        }
                                    }
                                }
                            }
                            // The whole services array is cached under serviceInfo. The first
                            // entry whose server is SDC and whose status is "0" shows its message,
                            // msg_E for locale index 0 and msg_T otherwise, then returns, so
                            // neither the version check nor DataLoadTask runs.
                            if (jObj.has("services")) {
                                JSONArray services = jObj.getJSONArray("services");
                                if (services.length() > 0) {
                                    APIDao.getInstance(this).storeString("serviceInfo", services.toString());
                                    for (int i = 0; i < services.length(); i++) {
                                        JSONObject serviceObjjj = (JSONObject) services.get(i);
                                        if (serviceObjjj.has("server") && "SDC".equalsIgnoreCase(Utils.getString(serviceObjjj, "server"))) {
                                            if ("0".equalsIgnoreCase(Utils.getString(serviceObjjj, "status"))) {
                                                if (APIDao.getInstance(this).getLocaleIndex() == 0) {
                                                    MessageOkDialog newMessageDialog = MessageOkDialog.newInstance("", Utils.getString(serviceObjjj, "msg_E"), true);
                                                    newMessageDialog.show(getSupportFragmentManager(), "msgOkDialog");
                                                    return;
                                                } else {
                                                    MessageOkDialog newMessageDialog = MessageOkDialog.newInstance("", Utils.getString(serviceObjjj, "msg_T"), true);
                                                    newMessageDialog.show(getSupportFragmentManager(), "msgOkDialog");
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // A mandatory value of Y sets forceUpdate before the comparison. The
                            // update dialog appears only when compareVersions returns a positive
                            // value for the server version against the installed version name, and
                            // returning there leaves DataLoadTask to the cancel button. A
                            // comparison error is logged and start-up continues.
                            String appVersionStr = Utils.getString(jObj, "appVersion");
                            try {
                                if (!TextUtils.isEmpty(appVersionStr)) {
                                    appVersionStr = appVersionStr.trim();
                                    if ("Y".equalsIgnoreCase(Utils.getString(jObj, "mandatory"))) {
                                        forceUpdate = true;
                                    }
                                    if (Utils.compareVersions(appVersionStr, Utils.applicationVName(Splash.this)) > 0) {
                                        versionDialog = VersionUpdateDialog.newInstance("" + appVersionStr, Utils.getString(jObj, "mandatory"));
                                        versionDialog.show(getSupportFragmentManager(), "versionUpdateDialog");
                                        return;
                                    }
                                }
                            } catch (Exception ed) {
                                TraceUtils.logException(ed);
                            }
                        } else {
                            // For any other resCode these two settings are stored as N, and
                            // start-up still continues to the data load.
                            APIDao.getInstance(this).storeString("ceritificateversion", "N");
                            APIDao.getInstance(this).storeString("enable_ssl_pinning", "N");
                        }
                        // Reached only when no dialog returned early; loading ends in
                        // onPostExecute, which navigates.
                        new DataLoadTask().execute();
                    } catch (Exception ex) {
                        TraceUtils.logException(ex);
                    }
                }
                break;
        }
    }



    /**
     * okButton finishes the activity. cancelButton continues start-up with DataLoadTask unless
     * forceUpdate is set, in which case a toast says the update is mandatory and the dialog stays
     * open. updateButton opens the store and then dismisses the dialog.
     */
    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.okButton:
                    finish();
                    break;
                case R.id.cancelButton:
                    if (forceUpdate) {
                        showToast(getString(R.string.update_is_mandatory));
                    } else {
                        if (versionDialog != null) {
                            versionDialog.dismiss();
                        }
                        new DataLoadTask().execute();
                    }
                    break;
                case R.id.updateButton:
                    onUpdateButtonClicked();
                    if (versionDialog != null) {
                        versionDialog.dismiss();
                    }
                    break;
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    /**
     * Clearing the static flag makes both navigation methods skip starting activities and makes
     * dialog removal use commitAllowingStateLoss.
     */
    @Override
    protected void onPause() {
        super.onPause();
        GOTServicesApplication.isInterestingActivityVisible = false;
    }

    /**
     * If loading finished while the activity was hidden, navigation was skipped then; with both
     * flags true it is repeated here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        GOTServicesApplication.isInterestingActivityVisible = true;
        if (versionRequested && dataLoaded) {
            navigateAfterSplash();
        }
    }

    /**
     * Runs the banner request and the local table fills off the main thread, then navigates on the
     * main thread in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        /**
         * Posts to the domain property URL with Service user and Action 17 headers and a body such
         * as {"tid":"<current millis>","channel":"ANDROID"}. The cache parameter includes the
         * locale code, so each language has its own cached banner entry. Replies under id 101 are
         * not matched by the switch in onFinish.
         */
        private void requestHomeBanners(){
            final String url = Utils.getPropertyValue(Splash.this, "domain");
            HTTPPostTask httpPostTask = new HTTPPostTask(Splash.this,Splash.this);
            httpPostTask.disableProgress();
            httpPostTask.setCacheParam("home_banners_info_new"+APIDao.getInstance(Splash.this).getLocaleCode());
            httpPostTask.setCacheType(0);
            httpPostTask.setSignatureEnable(true);
            Item headers = APIConstants.getReqHeaders(Splash.this);//bannerHeaders
            headers.setAttribute("Service", "user");
            headers.setAttribute("Action", "17");
            headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
            httpPostTask.setHeaders(headers);
            httpPostTask.setContentType("application/json");
            JSONObject jObj = new JSONObject();
            try {
                jObj.put("tid", "" + System.currentTimeMillis());
                jObj.put("channel", "ANDROID");
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
            String postData=jObj.toString();
            httpPostTask.userRequest(getString(R.string.please_wait), 101, url,postData);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Each of the departments, services and meeseva_services tables is filled only when
         * isServiceAvailable returns false for its name. An exception stops the remaining fills
         * but is only logged, and null is returned either way, so onPostExecute still runs.
         */
        @Override
        protected Void doInBackground(Void[] objects) {
            try {
                requestHomeBanners();//Get Home banner details

                ServicesDao servicesDao = ServicesDao.getInstance(getApplicationContext());
                if (servicesDao.isServiceAvailable("departments")) {
                    TraceUtils.logE("DATA NOT STORING", "DATASTORE:DATA NOT STORING: " + "departments");
                } else {
                    TraceUtils.logE("DATA STORING", "DATASTORE:DATA STORING: " + "departments");
                    Utils.saveDepartmentListintoTable(getApplicationContext(), null);
                }
                if (servicesDao.isServiceAvailable("services")) {
                    TraceUtils.logE("DATA NOT STORING", "DATASTORE:DATA NOT STORING: " + "services");
                } else {
                    TraceUtils.logE("DATA STORING", "DATASTORE:DATA STORING: " + "services");
                    Utils.saveServiceListintoServicesTable(getApplicationContext(), null);
                }
                if (servicesDao.isServiceAvailable("meeseva_services")) {
                    TraceUtils.logE("DATA NOT STORING", "DATASTORE:DATA NOT STORING: " + "meeseva_services");
                } else {
                    TraceUtils.logE("DATA STORING", "DATASTORE:DATA STORING: " + "meeseva_services");
                    Utils.saveMeeSevaServiceListIntoTable(getApplicationContext(), null);
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
            return null;
        }

        /**
         * Marks loading done before navigating, so if navigation is skipped because the activity
         * is hidden, onResume can repeat it.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                super.onPostExecute(aVoid);
                dataLoaded = true;
                navigateAfterSplash();
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    /**
     * Finishes the splash, then opens the store details page through the market scheme; if
     * starting that intent throws, the same intent is retried with the web URL.
     */
    public void onUpdateButtonClicked() {
        finish();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse("market://details?id=com.tfolio.telangana.gov"));
            startActivity(intent);
        } catch (Exception e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.tfolio.telangana.gov"));
            startActivity(intent);
        }
    }

    /**
     * Same visibility check and deep-link forwarding as startFolioActivity, but it targets
     * LoginOptions with CLEAR_TOP and CLEAR_TASK.
     */
    public void startLoginOptions() {
        if (GOTServicesApplication.isInterestingActivityVisible()) {
            Intent intent = new Intent(Splash.this, LoginOptions.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (!TextUtils.isEmpty(deeplinkData)) {
                intent.putExtra("deeplinkObj", deeplinkData);
            }
            Splash.this.finish();
            Splash.this.startActivity(intent);
        }
    }
}
