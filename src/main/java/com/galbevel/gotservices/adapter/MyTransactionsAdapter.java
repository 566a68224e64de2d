/*
 * Shows a list of payment transactions as RecyclerView rows and turns row button taps into signed
 * JSON POST requests whose replies are shown in dialogs. onBindViewHolder reads each JSON record
 * to set the row's status text, colours and visible actions, and tags the action views with that
 * record. onClick reads the tag, saves it in currentItem and calls one of the request builders,
 * each of which passes this adapter as the handler along with its own request code. onFinish uses
 * that code to pick which dialog to show, reading currentItem for fields the reply lacks. For
 * documents under review, the reply is kept in pendingResponse until the user confirms, and then
 * openReuploadDocument forwards it together with the sessionId made when the request was built.
 */
package com.galbevel.gotservices.adapter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.callbacks.IItemHandler;
import com.galbevel.gotservices.callbacks.IOkCancelCallback;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.CheckStatusDialog;
import com.galbevel.gotservices.dialogfragments.MessageDialog;
import com.galbevel.gotservices.dialogfragments.OkCancelMessageDialog;
import com.galbevel.gotservices.dialogfragments.TempleReceiptDialog;
import com.galbevel.gotservices.dialogfragments.UploadBaseDialog;
import com.galbevel.gotservices.fragment.meeseva.ReuploadDocument;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list adapter, as the click listener for the receipt and check-status views in every
 * row, as the handler passed to HTTPPostTask, and as the callback of the reupload confirmation
 * dialog. All of these share the state fields below.
 */
public class MyTransactionsAdapter extends RecyclerView.Adapter<MyTransactionsAdapter.ViewHolder>  implements View.OnClickListener, IItemHandler, IOkCancelCallback {
    private static final String TAG = MyTransactionsAdapter.class.getName();
    /**
     * One shared SecureRandom is used by every instance and is only read by generateSessionId.
     */
    private static final Random random = new SecureRandom();

    private TAppFolio folioApp;
    /**
     * Starts empty rather than null. getItems returns this same instance, so records a caller adds
     * through it are what the adapter binds once the caller notifies the change.
     */
    private JSONArray items = new JSONArray();
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * The record of the last tapped check-status view. Replies arrive later, so onFinish and
     * openReuploadDocument read it to get consumerNo, deptTransId, service and description.
     */
    private JSONObject currentItem;
    private String uploadReference;
    /**
     * Set on each requestUploadDocuments call and copied into pendingResponse when the reupload
     * screen opens, so that screen gets the same value that was sent in the request.
     */
    private String sessionId;
    /**
     * Holds the code-22 reply only when it reports isreviewstate Y. onOkClicked later reads it
     * through openReuploadDocument.
     */
    private JSONObject pendingResponse;

    /**
     * Uses the default icon while loading, for an empty URL and on failure. Caching in memory and
     * on disk lets rows that scroll back into view reuse images. RGB_565 takes 2 bytes per pixel
     * instead of the 4 used by ARGB_8888. The global ImageLoader singleton is set up with the
     * default configuration, with folioApp as the Context.
     */
    public MyTransactionsAdapter(TAppFolio folioApp) {
        this.folioApp = folioApp;
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_icon)
                .showImageForEmptyUri(R.drawable.ic_default_icon)
                .showImageOnFail(R.drawable.ic_default_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(folioApp));
    }
    /**
     * nextInt(900000) returns 0 to 899999, so the result always has six digits: a draw of 0 gives
     * 100000 and a draw of 899999 gives 999999.
     */
    private static int generateSessionId() {
        return 100000 + random.nextInt(900000);
    }

    /**
     * Builds a signed JSON POST to the URL stored under the "domain" property, with Service set to
     * the row's service and Action "8". The reply comes back to onFinish under request code 20.
     */
    private void requestCheckStatus(String consumerNo, String service) {
        String url = Utils.getPropertyValue(folioApp, "domain");
        HTTPPostTask task = new HTTPPostTask(folioApp, this);
        task.setSignatureEnable(true);
        String action = "8";
        Item headers = APIConstants.getReqHeaders(folioApp);
        headers.setAttribute("Service", service);
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(TAG, "Request Headers: " + headers);
        task.setContentType("application/json");
        JSONObject object = new JSONObject();
        try {
            // tid is the current epoch milliseconds, sent as a string.
            object.put("tid", "" + System.currentTimeMillis());
            // NRI users are identified by their stored login email and all other users by their
            // stored mobile number, so the body carries only one of the two keys.
            if (folioApp.isNriUser()) {
                object.put("login_email", APIDao.getInstance(folioApp).getString("email", ""));
            } else {
                object.put("mobileNo", APIDao.getInstance(folioApp).getString("userMobileNumber", ""));
            }
            object.put("channel",   "ANDROID");
            object.put("applicationNo", consumerNo);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String message = object.toString();
        task.userRequest(folioApp.getString(R.string.please_wait), 20, url, message);
    }
    /**
     * Same shape as requestCheckStatus, but with Action "203", the department transaction id under
     * "appreqno", and request code 23 for the reply.
     */
    private void requestAppRequestStatus(String service, String appRequestNo) {
        String url = Utils.getPropertyValue(folioApp, "domain");
        HTTPPostTask task = new HTTPPostTask(folioApp, this);
        task.setSignatureEnable(true);
        String action = "203";

        Item headers = APIConstants.getReqHeaders(folioApp);
        headers.setAttribute("Service", service);
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(TAG, "Request Headers: " + headers);

        task.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            if (folioApp.isNriUser()) {
                object.put("login_email", APIDao.getInstance(folioApp).getString("email", ""));
            } else {
                object.put("mobileNo", APIDao.getInstance(folioApp).getString("userMobileNumber", ""));
            }
            object.put("channel",   "ANDROID");
            object.put("appreqno", appRequestNo);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String message = object.toString();
        task.userRequest(folioApp.getString(R.string.please_wait), 23, url, message);
    }
    /**
     * Sends Action "55" with the application number and subservice, under request code 22. Unlike
     * the status requests, it always sends the mobile number, even for NRI users.
     */
    private void requestUploadDocuments(String service, String subService, String deptTransId) {
        String url = Utils.getPropertyValue(folioApp, "domain");
        HTTPPostTask task = new HTTPPostTask(folioApp, this);
        task.setSignatureEnable(true);
        String action = "55";
        Item headers = APIConstants.getReqHeaders(folioApp);
        headers.setAttribute("Service", service);
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(TAG, "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", APIDao.getInstance(folioApp).getString("userMobileNumber", ""));
            object.put("channel", "ANDROID");
            object.put("applicationno", deptTransId);
            object.put("subservice", subService);
            // A new six-digit value replaces the field on every call, so only the value from the
            // latest upload-documents request reaches the reupload screen.
            sessionId = "" + generateSessionId();
            object.put("sessionid",""+sessionId);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String message = object.toString();
        task.userRequest(folioApp.getString(R.string.please_wait), 22, url, message);
    }
    /**
     * Asks the server for one transaction's receipt details. Service is fixed to "USER" rather
     * than taken from the row, Action is "33" and the reply arrives under request code 21.
     */
    private void requestTransactionDetails(String transactionId) {
        String url = Utils.getPropertyValue(folioApp, "domain");
        HTTPPostTask task = new HTTPPostTask(folioApp, this);
        task.setSignatureEnable(true);
        String action = "33";
        Item headers = APIConstants.getReqHeaders(folioApp);
        headers.setAttribute("Service", "USER");
        headers.setAttribute("Action", action);
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        task.setHeaders(headers);
        TraceUtils.logE(TAG, "Request Headers: " + headers);
        task.setContentType("application/json");

        JSONObject object = new JSONObject();
        try {
            object.put("tid", "" + System.currentTimeMillis());
            object.put("mobileNo", APIDao.getInstance(folioApp).getString("userMobileNumber", ""));
            object.put("channel",   "ANDROID");
            object.put("transid", transactionId);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        String message = object.toString();
        task.userRequest(folioApp.getString(R.string.please_wait), 21, url, message);
    }
    /**
     * Runs only after a code-22 reply with isreviewstate Y has set pendingResponse and a
     * check-status tap has set currentItem. It writes sessionid into the stored reply, so that
     * object changes too, then passes the title, service, subservice and whole reply as Bundle
     * strings to the fragment that replaces the current one.
     */
    private void openReuploadDocument() {
        try {
            Bundle bundle = new Bundle();
            ReuploadDocument fragment = new ReuploadDocument();
            // This must happen before the toString below, or the serialized reply would lack the
            // session id.
            pendingResponse.put("sessionid",sessionId);
            bundle.putString("serviceTitle", currentItem.optString("desc"));
            bundle.putString("service", currentItem.optString("service"));
            bundle.putString("subservice", Utils.getString(currentItem,"subService"));
            bundle.putString("response", pendingResponse.toString());
            fragment.setArguments(bundle);
            folioApp.replaceFragment(fragment, "reuploadDocument");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }
    }


    @Override
    public int getItemCount() {
        // Returns zero for a null array, so a caller replacing the array with null does not cause
        // a crash.
        return items == null ? 0 : items.length();
    }

    public JSONArray getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            JSONObject object = items.getJSONObject(position);
            holder.orderNoText.setText(String.format("%s %s", folioApp.getString(R.string.transaction_id), Utils.getString(object, "transId")));
            holder.refNoText.setVisibility(View.GONE);
            // Rows alternate in colour: position 0 gets background_color, position 1 white,
            // position 2 background_color again.
            if (position % 2 == 0) {
                holder.rootView.setBackgroundColor(ContextCompat.getColor(folioApp, R.color.background_color));
            } else {
                holder.rootView.setBackgroundColor(ContextCompat.getColor(folioApp, R.color.white));
            }
            // The description falls back to the subservice code when desc reads as empty.
            if (!Utils.getString(object, "desc").equals("")) {
                holder.descriptionText.setText(Utils.getString(object, "desc"));

            } else {

                holder.descriptionText.setText(Utils.getString(object, "subService"));
            }
            // MESEVA rows hide the consumer number and show the check-status action, except for
            // the five listed donation and talambralu subservices. The two CDMA subservices label
            // the action as download, and all others label it check status.
            if ("MESEVA".equalsIgnoreCase(Utils.getString(object, "service"))) {

                holder.consumerNumberText.setVisibility(View.GONE);
                holder.checkStatusText.setVisibility(View.VISIBLE);
                if (Utils.getString(object, "subService").equalsIgnoreCase("SRRV_DONATION")||Utils.getString(object, "subService").equalsIgnoreCase("SGS_DONATION")||
                        Utils.getString(object, "subService").equalsIgnoreCase("SSR_DONATION")||
                        Utils.getString(object, "subService").equalsIgnoreCase("SSR_TALAMBRALU_SEVA") || Utils.getString(object, "subService").equalsIgnoreCase("TEMPLE_DONATION")) {
                    holder.checkStatusText.setVisibility(View.GONE);

                }
                else if(Utils.getString(object, "subService").equalsIgnoreCase("CDMA_BIRTH_NA")||Utils.getString(object, "subService").equalsIgnoreCase("CDMA_DEATH_NA")) {
                    holder.checkStatusText.setText(folioApp.getString(R.string.download));
                }else{
                    holder.checkStatusText.setText(folioApp.getString(R.string.check_status_str));
                }
            } else {
                // For other services, check-status is shown only for the listed subservices. This
                // list must match the first branch of onClick, which sends these rows to
                // requestUploadDocuments.
                holder.consumerNumberText.setVisibility(View.VISIBLE);
                if(Utils.getString(object, "subService").equalsIgnoreCase("HAZARDOUS_DL")||Utils.getString(object, "subService").equalsIgnoreCase("RENEW_DL")||Utils.getString(object, "subService").equalsIgnoreCase("RENEW_LL")||
                        Utils.getString(object, "subService").equalsIgnoreCase("LL_EXPIRED_DL") || Utils.getString(object, "subService").equalsIgnoreCase("ADD_COV_DL")||
                        Utils.getString(object, "subService").equalsIgnoreCase("ADDRESS_CHANGE_RC")  || Utils.getString(object, "subService").equalsIgnoreCase("ADDRESS_CHANGE_DL") ||
                        Utils.getString(object, "subService").equalsIgnoreCase("ISSUE_OF_NOC_CC") || Utils.getString(object, "subService").equalsIgnoreCase("RENEWAL_OF_PERMIT")  ||
                        Utils.getString(object, "subService").equalsIgnoreCase("DUPLICATE_PERMIT")   || Utils.getString(object, "subService").equalsIgnoreCase("NEW_PERMIT")  || Utils.getString(object, "subService").equalsIgnoreCase("TEMP_SPEC_PERMIT")||
                        Utils.getString(object, "subService").equalsIgnoreCase("RTAFEST_TOW"))  {
                    holder.checkStatusText.setVisibility(View.VISIBLE);
                }else{
                    holder.checkStatusText.setVisibility(View.GONE);
                }
            }
            // Only SUCCESS and PENDING rows get the row record as the tag and this adapter as the
            // listener on both actions. Each occurrence of !AMOUNT! in the status string is
            // replaced with the row's amount.
            if ("SUCCESS".equalsIgnoreCase(Utils.getString(object, "status"))) {
                String status = folioApp.getString(R.string.your_order_is_successfull).replaceAll("!AMOUNT!", Utils.getString(object, "amount"));
                holder.statusText.setText(status);
                holder.statusText.setTextColor(ContextCompat.getColor(folioApp, R.color.green));
                holder.receiptButton.setVisibility(View.VISIBLE);
                holder.receiptButton.setTag(object);
                holder.receiptButton.setOnClickListener(this);
                holder.checkStatusText.setTag(object);
                holder.checkStatusText.setOnClickListener(this);
                holder.pgStatusText.setVisibility(View.GONE);
            } else if ("PENDING".equalsIgnoreCase(Utils.getString(object, "status"))) {
                String status = folioApp.getString(R.string.your_order_is_pending).replaceAll("!AMOUNT!", Utils.getString(object, "amount"));
                holder.statusText.setText(status);
                holder.statusText.setTextColor(ContextCompat.getColor(folioApp, R.color.green));
                holder.receiptButton.setVisibility(View.VISIBLE);
                holder.receiptButton.setTag(object);
                holder.receiptButton.setOnClickListener(this);
                holder.checkStatusText.setTag(object);
                holder.checkStatusText.setOnClickListener(this);
                holder.receiptButton.setVisibility(View.GONE);
                holder.pgStatusText.setVisibility(View.GONE);
            } else {
                // Any other status, including an empty one, counts as failed. An AADHAR row whose
                // pgStatus is "6" uses the cancelled text instead. Both actions are hidden and the
                // gateway status text is shown in red.
                String status = folioApp.getString(R.string.your_payment_failed);
                if (Utils.getString(object, "service").equals("AADHAR") && Utils.getString(object, "pgStatus").equals("6")) {
                    status = folioApp.getString(R.string.your_payment_cancelled);
                }
                status = status.replaceAll("!AMOUNT!", Utils.getString(object, "amount"));
                holder.statusText.setTextColor(ContextCompat.getColor(folioApp, R.color.red));
                holder.statusText.setText(status);
                holder.receiptButton.setVisibility(View.GONE);
                holder.checkStatusText.setVisibility(View.GONE);
                holder.pgStatusText.setVisibility(View.VISIBLE);
                holder.pgStatusText.setText(String.format("%s: %s", folioApp.getString(R.string.pg_status), Utils.getString(object, "pgStatusText")));
            }
            // Turns a 12-hour stamp with an AM/PM marker into a 24-hour stamp with a three-letter
            // month, so 02 PM becomes 14. Locale.US keeps the month names and AM/PM markers in
            // English on any device. If parsing fails, the raw text is shown.
            String dateString = Utils.getString(object, "transDate");
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US);
                Date date = sdf.parse(dateString);
                sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.US);
                String dateString1 = sdf.format(date);
                holder.transactionDateText.setText(dateString1);
            } catch (Exception e) {
                TraceUtils.logException(e);
                holder.transactionDateText.setText(dateString);
            }
            // The consumer line is hidden when consumerNo is empty. Otherwise only its text is set
            // here, so MESEVA rows, hidden earlier, stay hidden.
            if (TextUtils.isEmpty(Utils.getString(object, "consumerNo"))) {
                holder.consumerNumberText.setVisibility(View.GONE);
            } else {
                // DOST rows show deptTransId under the dost_id label in bold, not the consumer
                // number.
                if ("DOST".equalsIgnoreCase(Utils.getString(object, "service"))) {
                    holder.consumerNumberText.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.consumerNumberText.setText(String.format("%s: %s",
                            folioApp.getString(R.string.dost_id), Utils.getString(object, "deptTransId")));
                } else {
                    holder.consumerNumberText.setText(String.format("%s: %s",
                            folioApp.getString(R.string.consumer_number), Utils.getString(object, "consumerNo")));
                }
            }
            // A row with an empty image URL starts no image load.
            String imageUrl = Utils.getString(object, "img");
            if (!TextUtils.isEmpty(imageUrl)) {
                imageLoader.displayImage(imageUrl, holder.operatorImage, displayOptions);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.getReceiptTV:
                    JSONObject object = (JSONObject) view.getTag();
                    // This is a substring test against one comma-joined string, so any subService
                    // text found inside it selects the server lookup. That includes an empty one,
                    // since every string contains the empty string. Rows on this path fetch
                    // details under code 21, and all other rows open the local receipt dialog.
                    if("SSRSVD_SEVA,SSRSVD_ROOM,SRR_SEVA,SRR_ROOM,SLNS_SEVA,SLNS_ROOM,SUM_SEVA,SYP_SEVA,SGS_SEVA,SGS_ROOM,SKH_SEVA,SBK_SEVA,SPD_SEVA,SLND_SEVA,SKA_SEVA,SMK_SEVA,SSR_TALAMBRALU_SEVA".contains(object.optString("subService").trim())) {
                          requestTransactionDetails(object.optString("transId"));
                    } else {
                        folioApp.showReceiptInfoDialog(object);
                    }
                    break;
                case R.id.checkStatusTV:
                    // Saved before any request is sent, because onFinish reads this record when
                    // the asynchronous reply arrives.
                    currentItem = (JSONObject) view.getTag();
                    // Document-upload subservices, the same list that makes the action visible for
                    // non-MESEVA rows, go to requestUploadDocuments, which uses code 22.
                    if(Utils.getString(currentItem, "subService").equalsIgnoreCase("HAZARDOUS_DL")||Utils.getString(currentItem, "subService").equalsIgnoreCase("RENEW_DL")||Utils.getString(currentItem, "subService").equalsIgnoreCase("RENEW_LL")||
                            Utils.getString(currentItem, "subService").equalsIgnoreCase("LL_EXPIRED_DL") || Utils.getString(currentItem, "subService").equalsIgnoreCase("ADD_COV_DL")||
                            Utils.getString(currentItem, "subService").equalsIgnoreCase("ADDRESS_CHANGE_RC")  || Utils.getString(currentItem, "subService").equalsIgnoreCase("ADDRESS_CHANGE_DL") ||
                            Utils.getString(currentItem, "subService").equalsIgnoreCase("ISSUE_OF_NOC_CC") || Utils.getString(currentItem, "subService").equalsIgnoreCase("RENEWAL_OF_PERMIT")  ||
                            Utils.getString(currentItem, "subService").equalsIgnoreCase("DUPLICATE_PERMIT")   || Utils.getString(currentItem, "subService").equalsIgnoreCase("NEW_PERMIT")  || Utils.getString(currentItem, "subService").equalsIgnoreCase("TEMP_SPEC_PERMIT") ||
                            Utils.getString(currentItem, "subService").equalsIgnoreCase("RTAFEST_TOW")){
                        requestUploadDocuments(Utils.getString(currentItem, "service"),Utils.getString(currentItem, "subService"),Utils.getString(currentItem, "deptTransId"));

                    }else if(Utils.getString(currentItem, "subService").equalsIgnoreCase("POLICE_NOC_RC")||Utils.getString(currentItem, "subService").equalsIgnoreCase("MISSING_LOST_DOC")
                            || Utils.getString(currentItem, "subService").equalsIgnoreCase("POLICE_IOC")||Utils.getString(currentItem, "subService").equalsIgnoreCase("POLICE_EBB")){
                        // Police-related subservices query the application request status, using
                        // deptTransId as appreqno (code 23).
                        requestAppRequestStatus(Utils.getString(currentItem, "service"), Utils.getString(currentItem, "deptTransId"));


                    } else if(Utils.getString(currentItem, "subService").equalsIgnoreCase("CDMA_BIRTH_NA")||Utils.getString(currentItem, "subService").equalsIgnoreCase("CDMA_DEATH_NA")){
                       // The two CDMA subservices are passed to folioApp with consumerNo,
                       // subService and tid. No request code is used here, so onFinish is not
                       // involved.
                       folioApp.fetchcertificateCDMA_NA(Utils.getString(currentItem, "consumerNo"),Utils.getString(currentItem, "subService"),Utils.getString(currentItem, "tid"));
                    }  else{
                        // All other subservices send a plain status check with consumerNo as the
                        // application number (code 20).
                        requestCheckStatus(Utils.getString(currentItem, "consumerNo"), Utils.getString(currentItem, "service"));
                    }

                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves attaching the row to the RecyclerView, while the
        // parent still supplies the layout parameters.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onError(String message, int requestCode) {

    }

    @Override
    public void onFinish(Object response, int requestCode) {

        try {
            JSONObject object = new JSONObject(response.toString());
            if (requestCode == 20) {
                if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                    // A successful status check shows the consumer number and department id from
                    // the tapped record next to the status returned by the server.
                    CheckStatusDialog dialog = CheckStatusDialog.newInstance(folioApp.getString(R.string.application_status),
                            Utils.getString(currentItem, "consumerNo"), Utils.getString(currentItem, "deptTransId"), Utils.getString(object, "status"));
                    dialog.show(folioApp.getSupportFragmentManager(), "checkStatusDialog");
                } else {
                    CheckStatusDialog dialog = CheckStatusDialog.newInstance("", Utils.getString(object, "resDesc"));
                    dialog.show(folioApp.getSupportFragmentManager(), "checkStatusDialog");
                }
            } else if (requestCode == 21) {
                if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                    // Successful detail replies flagged isauthtrans open the temple receipt dialog
                    // with the full reply. The others use the app's general receipt dialog.
                    if (object.optBoolean("isauthtrans")) {

                        TempleReceiptDialog dialog1 =TempleReceiptDialog.newInstance(folioApp.getString(R.string.application_status),object);
                        dialog1.show(folioApp.getSupportFragmentManager(), "TempleReceiptDialog");

                    } else {
                        folioApp.showReceiptInfoDialog(object);
                    }
                } else {
                    MessageDialog dialog = MessageDialog.newInstance("", Utils.getString(object, "resDesc"));
                    dialog.show(folioApp.getSupportFragmentManager(), "MessageDialog");
                }
            }  else if (requestCode == 22) {

                if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                    // optString returns an empty string when the key is missing, so only an
                    // explicit Y leads to the reupload prompt. That prompt's callback is this
                    // adapter, so confirming it runs onOkClicked.
                    String isreviewstate = object.optString("isreviewstate");
                    if(isreviewstate.equalsIgnoreCase("Y")) {
                        pendingResponse = object;
                        OkCancelMessageDialog dialog2 = OkCancelMessageDialog.newInstance(folioApp.getString(R.string.message), "", Utils.getString(object, "status_Desc"),
                                folioApp.getString(R.string.reupload), folioApp.getString(R.string.ok),false);
                        dialog2.setCallback(this);
                        dialog2.show(folioApp.getSupportFragmentManager(), "msgDetailDialog");
                    }
                    else{
                        // Both the non-review success case and the failure case show status_Desc,
                        // not resDesc as the other request codes do.
                        MessageDialog dialog = MessageDialog.newInstance("", Utils.getString(object, "status_Desc"));
                        dialog.show(folioApp.getSupportFragmentManager(), "MessageDialog");
                    }

                } else {
                    MessageDialog dialog = MessageDialog.newInstance("", Utils.getString(object, "status_Desc"));
                    dialog.show(folioApp.getSupportFragmentManager(), "MessageDialog");
                }
            }else if (requestCode == 23) {
                if (!TextUtils.isEmpty(response.toString())) {
                    // The reply's status_Desc is shown with the tapped row's deptTransId and a
                    // blank consumer field. Failures show resDesc.
                    if ("000".equalsIgnoreCase(object.optString("resCode"))) {


                        CheckStatusDialog dialog = CheckStatusDialog.newInstance(folioApp.getString(R.string.application_status),
                                "", Utils.getString(currentItem, "deptTransId"), Utils.getString(object, "status_Desc"));
                        dialog.show(folioApp.getSupportFragmentManager(), "checkStatusDialog");
                    } else {

                        CheckStatusDialog dialog = CheckStatusDialog.newInstance("", Utils.getString(object, "resDesc"));
                        dialog.show(folioApp.getSupportFragmentManager(), "checkStatusDialog");
                    }
                }
            }else if (requestCode == 5241) {

                // getJSONArray throws when "documents" is missing, and the outer catch then logs
                // the error so no dialog opens.
                if ("000".equalsIgnoreCase(object.optString("resCode"))) {
                    //Show popup

                    String documents = object.getJSONArray("documents").toString();
                    UploadBaseDialog dialog = UploadBaseDialog.newInstance(Utils.getString(currentItem, "consumerNo"), documents,uploadReference);
                    dialog.show(folioApp.getSupportFragmentManager(), "uploadBaseDialog");
                } else {
                    MessageDialog dialog = MessageDialog.newInstance("", Utils.getString(object, "resDesc"));
                    dialog.show(folioApp.getSupportFragmentManager(), "MessageDialog");
                }
            }
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }

    @Override
    public void onOkClicked() {
        openReuploadDocument();
    }

    @Override
    public void onCancelClicked() {

    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so binding a recycled row
     * needs no findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private ImageView operatorImage;
        private final TextView orderNoText;
        private final TextView refNoText;
        private final TextView transactionDateText;
        private final TextView descriptionText;
        private final TextView consumerNumberText;
        private final TextView statusText;
        private final TextView receiptButton;
        private final TextView checkStatusText;
        private final TextView pgStatusText;

        public ViewHolder(View view) {
            super(view);
            rootView = view;
            operatorImage = (ImageView) view.findViewById(R.id.operatorIV);
            orderNoText = (TextView) view.findViewById(R.id.orderNoTV);
            refNoText = (TextView) view.findViewById(R.id.refNoTV);
            transactionDateText = (TextView) view.findViewById(R.id.transactionDateTV);
            descriptionText = (TextView) view.findViewById(R.id.transactionDescriptionTV);
            consumerNumberText = (TextView) view.findViewById(R.id.consumerNumberTV);
            statusText = (TextView) view.findViewById(R.id.transactionStatusTV);
            receiptButton = (TextView) view.findViewById(R.id.getReceiptTV);
            checkStatusText = (TextView) view.findViewById(R.id.checkStatusTV);
            pgStatusText = (TextView) view.findViewById(R.id.pgStatusTV);
        }

        @NotNull
        @Override
        public String toString() {
            return super.toString() + " ''";
        }
    }
}
