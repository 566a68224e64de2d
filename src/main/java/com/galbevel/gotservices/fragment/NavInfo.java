/*
 * Shows a static information screen whose rows open in-app web pages (FAQ, terms, refund policy,
 * disclaimer, privacy, contact, about) or a version dialog. onAttach must run first: it casts the
 * host context into both the activity and the title listener that the later callbacks use.
 * onCreateView applies the stored locale, inflates the layout and routes every row's clicks to
 * onClick. onClick picks a page title and a URL property key by view id and, for most rows, by
 * locale index, then hands both to the activity's internal web view. The host title is pushed on
 * activity creation and again whenever the fragment is unhidden.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dialogfragments.VersionInfoDialog;
import com.galbevel.gotservices.utils.Utils;

import org.jetbrains.annotations.NotNull;

public class NavInfo extends Parent {

    /**
     * Both fields come from the same host context in onAttach; interactionListener is cleared
     * again in onDetach.
     */
    private TAppFolio folioActivity;
    private OnFragmentInteractionListener interactionListener;

    public NavInfo() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the host title to the info label with no subtitle and no back button;
        // onHiddenChanged repeats this for fragments that are hidden and shown again without being
        // recreated.
        interactionListener.onFragmentInteraction(folioActivity.getString(R.string.nav_info), null, false);

        AppAnalytic.getInstance(folioActivity).
                analyticScreen(folioActivity, folioActivity.getString(R.string.nav_info));
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host must implement both the listener and TAppFolio, otherwise these casts throw
        // ClassCastException during attach.
        interactionListener = (OnFragmentInteractionListener) context;
        this.folioActivity = (TAppFolio) context;
    }

    @Override
    public void onClick(View v) {
        try {
            // Both stay empty until a case fills them; the cases that break out of the switch
            // share the single launch call after it.
            String url = "";
            String title = "";
            switch (v.getId()) {
                case R.id.faqLayout:
                    // Locale index 0 selects the base property key and index 1 the "_te" key; for
                    // any other index url keeps its initial value.
                    if (APIDao.getInstance(folioActivity).getLocaleIndex() == 0) {
                        url = Utils.getPropertyValue(folioActivity, "faq_url");
                    } else if (APIDao.getInstance(folioActivity).getLocaleIndex() == 1) {
                        url = Utils.getPropertyValue(folioActivity, "faq_url_te");
                    }
                    title = folioActivity.getString(R.string.faq);
                    break;
                case R.id.termsAndConditionsLayout:
                    if (APIDao.getInstance(folioActivity).getLocaleIndex() == 0) {
                        url = Utils.getPropertyValue(folioActivity, "terms_n_conditions_url");
                    } else if (APIDao.getInstance(folioActivity).getLocaleIndex() == 1) {
                        url = Utils.getPropertyValue(folioActivity, "terms_n_conditions_url_te");
                    }
                    title = folioActivity.getString(R.string.terms_and_conditions);
                    break;
                // Refund policy and disclaimer have one property key for every locale and launch
                // straight away, then return, which has the same effect as breaking to the shared
                // launch.
                case R.id.refundPolicyLayout:
                    url = Utils.getPropertyValue(folioActivity, "refund_policy_url");
                    title = folioActivity.getString(R.string.refund_policy);
                    folioActivity.launchInternalWebView(title, url);
                    return;
                case R.id.desclaimerLayout:
                    url = Utils.getPropertyValue(folioActivity, "disclaimer_policy_url");
                    title = folioActivity.getString(R.string.disclaimer);
                    folioActivity.launchInternalWebView(title, url);
                    return;
                case R.id.privacyPolicyLayout:
                    if (APIDao.getInstance(folioActivity).getLocaleIndex() == 0) {
                        url = Utils.getPropertyValue(folioActivity, "privacy_policy_url");
                    } else if (APIDao.getInstance(folioActivity).getLocaleIndex() == 1) {
                        url = Utils.getPropertyValue(folioActivity, "privacy_policy_url_te");
                    }
                    title = folioActivity.getString(R.string.privacy_policy);
                    break;
                case R.id.contactusLayout:
                    if (APIDao.getInstance(folioActivity).getLocaleIndex() == 0) {
                        url = Utils.getPropertyValue(folioActivity, "contact_us_url");
                    } else if (APIDao.getInstance(folioActivity).getLocaleIndex() == 1) {
                        url = Utils.getPropertyValue(folioActivity, "contact_us_url_te");
                    }
                    title = folioActivity.getString(R.string.contact_us);
                    break;
                case R.id.aboutLayout:
                    if (APIDao.getInstance(folioActivity).getLocaleIndex() == 0) {
                        url = Utils.getPropertyValue(folioActivity, "about_us_url");
                    } else if (APIDao.getInstance(folioActivity).getLocaleIndex() == 1) {
                        url = Utils.getPropertyValue(folioActivity, "about_us_url_te");
                    }
                    title = folioActivity.getString(R.string.about);
                    break;
                case R.id.appVersionLayout:
                    // The version row opens a dialog instead of a web page and returns so that no
                    // web view is launched.
                    VersionInfoDialog.newInstance().show(folioActivity.getSupportFragmentManager(), "versionInfoDialog");
                    return;
                // Clicks from views without a case here do nothing.
                default:
                    return;
            }

            folioActivity.launchInternalWebView(title, url);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String[] langValue = folioActivity.getResources().getStringArray(R.array.lang_locale);
        // The stored locale is applied before inflating so the inflated strings use that language;
        // the index selects an entry of lang_locale, e.g. index 1 picks the second entry, and an
        // index past the array's end throws.
        Utils.setLocale(folioActivity, langValue[APIDao.getInstance(folioActivity).getLocaleIndex()]);

        View navInfoView = inflater.inflate(R.layout.fragment_nav_info, container, false);
        setHasOptionsMenu(true);
        // All eight rows share this fragment as their listener, so onClick tells them apart only
        // by view id.
        navInfoView.findViewById(R.id.faqLayout).setOnClickListener(this);
        navInfoView.findViewById(R.id.termsAndConditionsLayout).setOnClickListener(this);
        navInfoView.findViewById(R.id.refundPolicyLayout).setOnClickListener(this);
        navInfoView.findViewById(R.id.desclaimerLayout).setOnClickListener(this);
        navInfoView.findViewById(R.id.privacyPolicyLayout).setOnClickListener(this);
        navInfoView.findViewById(R.id.contactusLayout).setOnClickListener(this);
        navInfoView.findViewById(R.id.aboutLayout).setOnClickListener(this);
        navInfoView.findViewById(R.id.appVersionLayout).setOnClickListener(this);
        return navInfoView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener keeps the fragment from holding on to the activity once detached.
        interactionListener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            interactionListener.onFragmentInteraction(folioActivity.getString(R.string.nav_info), null, false);
        }
    }

}
