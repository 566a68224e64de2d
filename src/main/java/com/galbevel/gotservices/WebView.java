/*
 * Shows a page inside an InternalWbLogin fragment under a toolbar. The url and title arrive as
 * intent extras; the title goes to the action bar and both go to the fragment as arguments. The
 * toolbar's navigation button acts as back.
 */
package com.galbevel.gotservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.fragment.InternalWbLogin;
import com.galbevel.gotservices.utils.Utils;

public class WebView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored locale index picks the language before the layout is inflated, as on the
        // splash screen.
        Utils.setLocale(this, getResources().getStringArray(R.array.lang_locale)[APIDao.getInstance(this).getLocaleIndex()]);
        setContentView(R.layout.activity_web_view_tfolio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Missing extras give a null title and url, which are passed on to the toolbar and
        // fragment unchanged.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        toolbar.setContentInsetStartWithNavigation(0);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        FragmentManager fm = getSupportFragmentManager();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        Fragment fragment = new InternalWbLogin();
        fragment.setArguments(bundle);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.fragmentContainer, fragment, "internalWebView1");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Follows the shared visibility flag: commit while marked visible, otherwise
        // commitAllowingStateLoss, so no exception is thrown if state was already saved.
        if (GOTServicesApplication.isInterestingActivityVisible()) {
            transaction.commit();
        } else {
            transaction.commitAllowingStateLoss();
        }
        //Analytics
        AppAnalytic.getInstance(WebView.this).analyticScreen(WebView.this, "WebView: " + title);
    }

    /**
     * Delegates to onBackPressed, so the toolbar arrow behaves like the system back key.
     */
    private void onNavigationClick(View view) {
        onBackPressed();
    }
}
