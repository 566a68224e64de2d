/*
 * Shows what a user needs before applying for a service, using the `MeeSevaService` and optional
 * sub-service id passed in the arguments. `onCreateView` fills the disclaimer, document list,
 * approval-time and payment sections from `Utils` and `APIDao` lookups, hiding each section that
 * has nothing to show. `onClick` handles the proceed button, the profile link and the FAQ link.
 * `onAttach` must run before either, because both read the activity captured there.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MeeSevaPreRequisites extends Parent {

    /**
     * Host activity cast from the context in `onAttach`; a host that is not a `TAppFolio` throws
     * `ClassCastException` there.
     */
    private TAppFolio activity;
    private MeeSevaService service;

    private LinearLayout docInfoLayout;
    private View docLayout;
    /**
     * Stays 0 unless the "subService" argument is present. When present it, not the service id,
     * picks the document list, and the value 310 hides the disclaimer and approval-time sections.
     */
    private Integer subService = 0;

    public MeeSevaPreRequisites() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int id = v.getId();
            if (id == R.id.proceedButton) {
                // Goes back from this screen first, then opens the apply flow for the same
                // service.
                activity.onBackPressed();
                activity.launchMeeSevaServiceForApply(service);
            } else if (id == R.id.preReqMyProfileTV) {
                activity.launchMyAccountFragment();
            } else if (id == R.id.faqLinkTV) {
                // `faq` stays empty for locale indices other than 0 and 1. Index 1, for example,
                // reads "faq_url_te".
                String faq = "";
                if (APIDao.getInstance(activity).getLocaleIndex() == 0) {
                    faq = Utils.getPropertyValue(activity, "faq_url");
                } else if (APIDao.getInstance(activity).getLocaleIndex() == 1) {
                    faq = Utils.getPropertyValue(activity, "faq_url_te");
                }

                String queryString = Utils.getFaqQueryString(service.getId());
                // With no query string for the service the bare FAQ URL is opened; otherwise it
                // becomes "url?query".
                if (TextUtils.isEmpty(queryString)) {
                    activity.launchInternalWebView(activity.getString(R.string.faq), faq);
                } else {
                    activity.launchInternalWebView(activity.getString(R.string.faq), faq.concat("?").concat(queryString));
                }
            }
        } catch (Exception e) {
            // Failures are only logged, so a failing click leaves the screen unchanged.
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mee_seva_pre_requisites, container, false);
        setHasOptionsMenu(true);

        TextView youNeedToAvailTV = view.findViewById(R.id.pre_req_title_you_need_to_avail);

        TextView faqlink = view.findViewById(R.id.faqLinkTV);
        faqlink.setOnClickListener(this);

        String htmlValue = activity.getString(R.string.label_pre_req_faq_desc);
        // `Html.fromHtml` turns the markup in the string resource into styled text for the link.
        faqlink.setText(new SpannableString(Html.fromHtml(htmlValue)));
        Button proceedButton = view.findViewById(R.id.proceedButton);
        proceedButton.setOnClickListener(this);
        APIDao apiDao = APIDao.getInstance(activity);
        docLayout = view.findViewById(R.id.docLayout);
        docInfoLayout = view.findViewById(R.id.docInfoLayout);
        TextView telugunote = view.findViewById(R.id.note_telugu_txt);

        if (getArguments() != null && getArguments().getSerializable("service") != null) {
            service = (MeeSevaService) getArguments().getSerializable("service");
            if (getArguments().containsKey("subService"))
                subService = getArguments().getInt("subService");
        }

        // Without a service an empty `View` is returned and none of the sections below are set up.
        if (service == null)
            return new View(activity);

        LinearLayout disclaimerLayout = view.findViewById(R.id.dislaimerLayout);
        TextView disclaimerLabel = view.findViewById(R.id.dislaimerDescLabel);

        String disclaimer = Utils.getDisclaimerInfoByService(activity, service.getId());
        disclaimerLabel.setText(disclaimer);

        // The disclaimer shows only when its text is non-empty and the sub-service is not 310.
        if (!TextUtils.isEmpty(disclaimer) && subService != 310) {
            disclaimerLabel.setVisibility(View.VISIBLE);
            disclaimerLayout.setVisibility(View.VISIBLE);
        } else {
            disclaimerLabel.setVisibility(View.GONE);
            disclaimerLayout.setVisibility(View.GONE);
        }

        // `getArguments()` is non-null here, because `service` could only have come from it.
        if (getArguments().containsKey("subService")){
            showDocsList(Utils.getDocsListByService(activity, subService, telugunote), container);
        }
        else {
            showDocsList(Utils.getDocsListByService(activity, service.getId(), telugunote), container);
        }


        LinearLayout slaLayout = view.findViewById(R.id.slaLayout);
        TextView appApprovalTimeValueTV = view.findViewById(R.id.appApprovalTimeValueTV);
        String slaTime = (Utils.getSLATime(activity, service.getId()));
        if (!TextUtils.isEmpty(slaTime) && subService != 310) {
            slaLayout.setVisibility(View.VISIBLE);
            appApprovalTimeValueTV.setText(slaTime);
        } else {
            slaLayout.setVisibility(View.GONE);
        }

        LinearLayout paymentInfoLayout = view.findViewById(R.id.paymentInfoLayout);
        try {
            // A stored value of "true" (any case) under the prerequisite key means documents only:
            // the payment section is hidden and the title switches. The default "" counts as not
            // set.
            if ("true".equalsIgnoreCase(apiDao.getString(Utils.getPrerequisiteKey(activity), ""))) {
                paymentInfoLayout.setVisibility(View.GONE);
                youNeedToAvailTV.setText(activity.getString(R.string.pre_req_title_you_need_to_avail_only_docs));
            } else {
                paymentInfoLayout.setVisibility(View.VISIBLE);

                if ((service.getCategoryType() == 139) || (service.getCategoryType() == 133)||
                        (service.getCategoryType() == 320) || (service.getCategoryType() == 1014) ||
                        (service.getCategoryType() == 184) || (service.getCategoryType() == 157)){
                    // These categories show required details instead of payment info
                    paymentInfoLayout.setVisibility(View.GONE);
                    view.findViewById(R.id.note_txt).setVisibility(View.GONE);
                    TextView docLabel = view.findViewById(R.id.docInfoTV);
                    docLabel.setText(activity.getString(R.string.required_details));
                }
            }
            // These three service ids hide the payment section whatever the flag or category above
            // decided.
            if ((service.getId() == 322) || (service.getId() == 356) || (service.getId() == 357)){
                paymentInfoLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return view;
    }

    /**
     * Adds one row to `docInfoLayout` per entry without removing earlier rows. An empty list hides
     * both document containers instead.
     */
    private void showDocsList(List<String> docs, ViewGroup container) {
        try {
            if (!docs.isEmpty()) {
                docInfoLayout.setVisibility(View.VISIBLE);
                docLayout.setVisibility(View.VISIBLE);

                LayoutInflater layoutInflater;
                // With no container, the activity supplies the inflater.
                if (container == null)
                    layoutInflater = LayoutInflater.from(activity);
                else
                    layoutInflater = LayoutInflater.from(container.getContext());

                for (int i = 0; i < docs.size(); i++) {
                    TextView txtdocInfo = (TextView) layoutInflater.inflate(R.layout.item_preq_doc_info, container, false);
                    // An entry equal to the `any_docs_upload` string is shown as is. Any other
                    // entry gets a dash prefix, so "ID proof" becomes "-  ID proof".
                    txtdocInfo.setText(docs.get(i).equals(activity.getString(R.string.any_docs_upload)) ? docs.get(i) : String.format("-  %s", docs.get(i)));
                    docInfoLayout.addView(txtdocInfo);
                }
            } else {
                docInfoLayout.setVisibility(View.GONE);
                docLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Errors while building rows are logged; rows added before the failure stay on screen.
            TraceUtils.logException(e);
        }

    }
}
