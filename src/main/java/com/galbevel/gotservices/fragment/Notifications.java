/*
 * Lists the user's notifications and lets the user open or delete them through signed JSON POST
 * requests to the configured domain. The three request builders share the same header setup,
 * differ in Action header, body and request code (1 fetch, 2 mark read, 3 delete), and
 * HTTPPostTask hands that code back to onFinish or onError as from. A successful delete triggers a
 * fresh fetch, so the list redraws from server data instead of being edited locally. Lifecycle
 * order matters: onAttach sets folioActivity before onCreate reads the title, and onCreateView
 * must bind progressBar and emptyView before the first fetch, which it starts itself.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.NotificationsAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.common.Item;
import com.galbevel.gotservices.constants.APIConstants;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.tasks.HTTPPostTask;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications extends Parent {

    /**
     * Screen title, read in onCreate and reused whenever the host title bar has to be refreshed.
     */
    private String title;
    private TAppFolio folioActivity;
    private OnFragmentInteractionListener interactionListener;
    private NotificationsAdapter notificationsAdapter;
    private TextView emptyView;
    private ProgressBar progressBar;

    public static Notifications newInstance() {
        return new Notifications();
    }

    /**
     * delete particular notification in api
     *
     * @param transId is like unique id for notification
     */
    public void deleteNotification(String transId) {

        // A null or empty id returns before the spinner is shown or any request is built.
        if (TextUtils.isEmpty(transId))
            return;

        // The task's own progress dialog is disabled just below, so this inline spinner is the
        // only loading cue.
        showProgress(true);

        String url = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(folioActivity, this);
        httpPostTask.disableProgress();
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "notifications");
        // Action 9 is shared with updateReadNotification; only the status field tells the server
        // whether to delete (4) or mark read (2).
        headers.setAttribute("Action", "9");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");

        JSONObject req = new JSONObject();

        try {
            req.put("transid", transId);
            req.put("status", "4");  //delete
            // Locale.US keeps the digits ASCII whatever the device locale; the pattern gives a
            // four-digit year and a 24-hour clock.
            req.put("transdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String params = req.toString();

        // Request code 3 routes the reply to the delete case of onFinish, which reloads the list
        // on success.
        httpPostTask.userRequest(folioActivity.getString(R.string.please_wait), 3, url, params);
        folioActivity.analyticEventWithBundle("ESEVA", "Delete Notifiction: " + transId, null);
    }

    /**
     * Get unread notification details from api
     */
    public void getUnreadNotificationsInfo() {
        showProgress(true);

        String url = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(folioActivity, this);
        httpPostTask.disableProgress();
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "notifications");
        // Action 1 with status 0 and type 2 asks for the user's notification list; the reply
        // carries both the list and an unread count.
        headers.setAttribute("Action", "1");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");

        JSONObject req = new JSONObject();

        try {
            // The mobile number comes from apiDao under the key userMobileNumber, with a default
            // passed for when nothing is stored.
            req.put("msisdn", apiDao.getString("userMobileNumber",""));
            req.put("status", "0");
            req.put("type", "2");
            req.put("channel", "ANDROID");
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String params = req.toString();

        // Request code 1 sends the reply to the list case of onFinish and a failure to onError,
        // which then shows the empty view.
        httpPostTask.userRequest(folioActivity.getString(R.string.please_wait), 1, url, params);
        folioActivity.analyticEventWithBundle("ESEVA", "Get Notifictions", null);
    }

    /**
     * Set notification status to read
     *
     * @param transId is like unique id for notification
     */
    public void updateReadNotification(String transId) {

        // Unlike the other two requests this one shows no spinner, so marking a notification read
        // happens in the background.
        if (TextUtils.isEmpty(transId))
            return;

        String url = Utils.getPropertyValue(folioActivity, "domain");
        HTTPPostTask httpPostTask = new HTTPPostTask(folioActivity, this);
        httpPostTask.disableProgress();
        httpPostTask.setSignatureEnable(true);
        Item headers = APIConstants.getReqHeaders(folioActivity);
        headers.setAttribute("Service", "notifications");
        headers.setAttribute("Action", "9");
        headers.setAttribute("X-FORWARDIP", Utils.getLocalIpAddress());
        httpPostTask.setHeaders(headers);
        httpPostTask.setContentType("application/json");

        JSONObject req = new JSONObject();

        try {
            req.put("transid", transId);
            req.put("status", "2"); //read
            req.put("transdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        } catch (JSONException e) {
            TraceUtils.logException(e);
        }

        String params = req.toString();

        // Request code 2 replies are only logged in onFinish; the list is not reloaded.
        httpPostTask.userRequest(folioActivity.getString(R.string.please_wait), 2, url, params);
        folioActivity.analyticEventWithBundle("ESEVA", "Update Read Notifiction: " + transId, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        interactionListener.onFragmentInteraction(title, null, false);

        AppAnalytic.getInstance(folioActivity).
                analyticScreen(folioActivity, title);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        this.folioActivity = (TAppFolio) context;
        this.interactionListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so folioActivity is already set; onActivityCreated and
        // onHiddenChanged both push this title to the host.
        title = folioActivity.getResources().getString(R.string.action_notifications);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View notificationsView = inflater.inflate(R.layout.fragment_notifications, container,
                false);
        setHasOptionsMenu(true);

        RecyclerView notificationsRV = (RecyclerView) notificationsView.findViewById(R.id.rv_notifications);
        emptyView = (TextView) notificationsView.findViewById(R.id.emptyTV);
        progressBar = (ProgressBar) notificationsView.findViewById(R.id.progressBar);

        // Vertical list with nested scrolling off so it scrolls together with its enclosing
        // container.
        notificationsRV.setLayoutManager(new LinearLayoutManager(folioActivity, RecyclerView.VERTICAL, false));
        notificationsRV.setNestedScrollingEnabled(false);
        notificationsAdapter = new NotificationsAdapter();
        notificationsRV.setAdapter(notificationsAdapter);
        // Row taps and delete-icon taps from the adapter both arrive in itemClickListener.
        notificationsAdapter.setOnClickListener(itemClickListener);

        CustomTextView poweredByText = (CustomTextView) notificationsView.findViewById(R.id.poweredByText);
        openGalbeVel(poweredByText);

        AppAnalytic.getInstance(folioActivity).analyticScreen(folioActivity, "Notifications Screen");

        // The first fetch starts here, after progressBar and emptyView are bound above, because
        // showProgress and onError use them.
        getUnreadNotificationsInfo();

        try {
            // Clears the launcher badge count to 0 when the screen opens; any exception is logged
            // and the view is still returned.
            ShortcutBadger.applyCount(folioActivity, 0);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return notificationsView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onError(String error, int from) {
        super.onError(error, from);
        showProgress(false);
        // Only a failed list fetch shows the empty view; failed read or delete requests just hide
        // the spinner.
        if (from == 1)
            emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinish(Object response, int from) {
        try {
            showProgress(false);
            switch (from) {
                case 1: //notification details
                    if (response != null) {
                        JSONObject res = new JSONObject(response.toString());
                        TraceUtils.logE("Notifications", "Notifications info: " + response.toString());
                        // A resCode of "000", compared ignoring case, counts as success; anything
                        // else shows the empty view, and a null response leaves the view
                        // unchanged.
                        if ("000".equalsIgnoreCase(res.optString("resCode"))) {
                            Integer unReadCount = Utils.getInteger(res, "unReadCount");
                            JSONArray notifications = res.optJSONArray("userNotifications");
                            // The adapter gets the array and the empty view together, then the
                            // unread count from the same reply updates the host's count.
                            notificationsAdapter.setItems(notifications, emptyView);
                            notificationsAdapter.notifyDataSetChanged();
                            folioActivity.updateNotificationCount(unReadCount);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 2: //mark as read
                    if (response != null) {
                        TraceUtils.logE("Notifications", "Notifications update info: " + response.toString());
                    }
                    break;
                case 3: //delete
                    if (response != null) {
                        JSONObject res = new JSONObject(response.toString());
                        TraceUtils.logE("Notifications", "Notifications delete info: " + response.toString());
                        if ("000".equalsIgnoreCase(res.optString("resCode"))) {
                            // A confirmed delete fetches the list again so the removed item
                            // disappears.
                            getUnreadNotificationsInfo();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(title, null, false);
        }
    }

    public void openGalbeVel(TextView poweredByText) {
        Spanned t;
        // Before Android N the one-argument fromHtml is used; from N on, flags 0 are passed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            t = Html.fromHtml(getString(R.string.powered_by_new_text) + " <font color='#39832E'><a href=https://vendor.example/>" + getString(R.string.ta) + "</a></font>");
        } else {
            t = Html.fromHtml(getString(R.string.powered_by_new_text) + " <font color='#39832E'><a href=https://vendor.example/>" + getString(R.string.ta) + "</a></font>", 0);
        }

        Spannable s = new SpannableString(t);
        try {
            URLSpan[] spans = s.getSpans(0, t.length(), URLSpan.class);
            for (URLSpan span : spans) {
                int start = s.getSpanStart(span);
                int end = s.getSpanEnd(span);
                // Each link range gets an extra span whose draw-state update switches underlining
                // off, so the link text shows without an underline.
                s.setSpan(new UnderlineSpan() {
                    @Override
                    public void updateDrawState(@NotNull TextPaint ds) {
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        poweredByText.setText(s);
        // LinkMovementMethod is needed for the anchor in the spanned text to respond to taps.
        poweredByText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Show/hide progress bar
     * @param show boolean
     */
    public void showProgress(boolean show) {
        // Showing turns indeterminate mode on; hiding turns it off and sets the bar to GONE so it
        // takes no space.
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.rl_notifications:
                        JSONArray items = notificationsAdapter.getItems();
                        if (items != null && items.length() > 0) {
                            // The tapped view's tag is cast to Integer and used as the index into
                            // the adapter's array; a non-Integer tag throws and is logged below.
                            JSONObject item = items.getJSONObject((Integer) v.getTag());
                            // Only items whose status is not "2" get a read update, so opening an
                            // already read item sends no request.
                            if (!"2".equalsIgnoreCase(Utils.getString(item, "status"))) {
                                updateReadNotification(Utils.getString(item, "transid"));
                            }
                            // The item is passed to the activity for every tap, read or unread,
                            // and the adapter then restyles the row matching its transid.
                            folioActivity.onBannerClicked(item);
                            notificationsAdapter.changeItemBackground(Utils.getString(item, "transid"));
                        }
                        break;
                    case R.id.iv_noti_delete:
                        JSONArray itemsDel = notificationsAdapter.getItems();
                        if (itemsDel != null && itemsDel.length() > 0) {
                            // The delete icon resolves its item by the same tag index and sends a
                            // delete, which reloads the list once the server confirms.
                            JSONObject item = itemsDel.getJSONObject((Integer) v.getTag());
                            deleteNotification(Utils.getString(item, "transid"));
                        }
                        break;
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    };
}
