/*
 * Resolves a Firebase Dynamic Link from the launching intent, forwards it to the right screen,
 * then closes itself. onCreate starts the asynchronous lookup. On success handleDynamicLink passes
 * the link to routeDeeplink; on failure the error is logged and the activity finishes.
 * routeDeeplink reads the action query parameter and starts TAppFolio when a mobile number is
 * stored, or Splash otherwise. Either way it passes the link as the intent data and the action in
 * a small JSON extra.
 */
package com.galbevel.gotservices.firebaseservices;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.galbevel.gotservices.Splash;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.utils.TraceUtils;

import org.json.JSONObject;

public class FirebaseDeeplinking extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both listeners are registered against this activity, so the Task API removes them when
        // the activity stops.
        FirebaseDeeplinking deeplinking = this;
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this,
                        dynamicLink -> {
                            deeplinking.handleDynamicLink(dynamicLink);
                        })
                .addOnFailureListener(this, e -> {
                    TraceUtils.logException(e);
                    finish();
                });
    }

    private void handleDynamicLink(PendingDynamicLinkData dynamicLink) {
        Uri deepLink;
        // A null result means the intent carried no dynamic link. In that case nothing is routed
        // and the activity just finishes.
        if (dynamicLink != null) {
            deepLink = dynamicLink.getLink();
            routeDeeplink(deepLink);
        } else {
            finish();
        }
    }

    private void routeDeeplink(Uri deepLink) {
        try {
            if (deepLink != null) {
                TraceUtils.logE("Dynamic link", deepLink.toString() + "=====");
                String action = deepLink.getQueryParameter("action");
                // deeplinkObj carries only the action: a link ending in ?action=x gives
                // {"action":"x"}.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("action", action);
                // A link without an "action" parameter is not routed; this activity just
                // finishes.
                if (TextUtils.isEmpty(action)) {
                    finish();
                    return;
                }
                // A stored userMobileNumber decides the target screen; an empty or missing value
                // sends the link through Splash.
                String userId = APIDao.getInstance(this).getString("userMobileNumber", "");
                if (!TextUtils.isEmpty(userId)) {
                    Intent i = new Intent(FirebaseDeeplinking.this, TAppFolio.class);
                    i.setData(deepLink);
                    i.putExtra("deeplinkObj", jsonObject.toString());
                    i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    // Builds the same intent as the branch above; only the target class differs.
                    Intent i = new Intent(FirebaseDeeplinking.this, Splash.class);
                    i.setData(deepLink);
                    i.putExtra("deeplinkObj", jsonObject.toString());
                    i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
            }
            // Reached both after starting the target and when deepLink is null, so the activity
            // closes in both cases.
            finish();
        } catch (Exception ex) {
            TraceUtils.logException(ex);
        }
    }
}
