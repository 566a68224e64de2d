/*
 * Shows the service list for one department as a fragment: onCreate reads the Department, category
 * and child id from the arguments, onCreateView builds the header (icon, title, description,
 * disclaimer, prerequisites), and loadServices then fetches services from ServicesDao, filters
 * them by stored flags, and picks a list or grid layout and an adapter. For the temple category
 * the adapter is first built with no configuration, and onFinish replaces it once the
 * configuration response arrives, also caching that response through APIDao. The inflated view is
 * kept in rootView until onDestroyView or onDestroy clears it. appFolio and listener come from the
 * host in onAttach, so onAttach must run before any view or callback code.
 */
package com.galbevel.gotservices.fragment.meeseva;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.DisclaimerAdapter;
import com.galbevel.gotservices.adapter.MeeSevaServicesOthersAdapter;
import com.galbevel.gotservices.adapter.MeeSevaServicesTempleBookingAdapter;
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.controls.ExpandableTextViewNew;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.Department;
import com.galbevel.gotservices.dto.MeeSevaService;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public class MeesevaServiceList extends Parent {
    /**
     * Bound to the looper of the thread creating the fragment; used to delay applyDescription
     * until the header icon has a measured width.
     */
    private final Handler handler = new Handler();
    /**
     * Set by loadServices and reused by onFinish to rebuild the temple adapter with the same
     * items.
     */
    ArrayList<MeeSevaService> services = null;
    private TAppFolio appFolio;
    private View rootView;
    private Department department;
    /**
     * Id of the Department object from the arguments, not the child_dept_id value; the header and
     * adapter choices branch on it.
     */
    private int deptId;
    /**
     * Both come from Bundle.getInt in onCreate, so an absent key gives 0 rather than null; a
     * childDeptId other than 0 selects the query that ignores the category in loadServices.
     */
    private Integer categoryType, childDeptId;
    private String titleName;
    private RecyclerView serviceRecyclerView;
    private Parent.OnFragmentInteractionListener listener;
    private APIDao apiDao;

    /**
     * Fills the stamps disclaimer list from a string array resource; nested scrolling is off so
     * the list scrolls with the outer NestedScrollView. Only called for department 2014.
     */
    private void setupDisclaimerList() {
        RecyclerView disclaimerList = rootView.findViewById(R.id.rv_disclaimer);
        disclaimerList.setNestedScrollingEnabled(false);
        disclaimerList.setLayoutManager(new LinearLayoutManager(appFolio));
        DisclaimerAdapter adapter = new DisclaimerAdapter(appFolio);
        adapter.setItems(new JSONArray(Arrays.asList(appFolio.getResources().getStringArray(R.array.array_disclaimer_sale_of_stamps_new))));
        disclaimerList.setAdapter(adapter);
    }

    /**
     * Expands the view when it is not visible, otherwise collapses it; exceptions from the
     * animation helpers are logged, not thrown.
     */
    private static void toggleCollapse(View view, View v) {
        try {
            if (view.getVisibility() == View.VISIBLE) {
                Utils.collapse(view);
            } else {
                Utils.expand(view);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Indents the first four description lines by the icon width plus a medium margin, so the text
     * flows beside the icon and later lines use the full width. For example, a 96 px icon and a 16
     * px margin give a 112 px indent. It runs from a delayed post because getWidth returns 0
     * before layout.
     */
    private void applyDescription(ImageView serviceIcon, final ExpandableTextViewNew descriptionTV) {
        try {
            int margin = serviceIcon.getWidth() + (int) appFolio.getResources().getDimension(R.dimen.medium_margin);
            SpannableString span;
            // Department 2014 uses a fixed string resource; every other department uses its own
            // localized description.
            if (2014 == deptId) {
                span = new SpannableString(appFolio.getString(R.string.desc_stamps));
            } else {
                span = new SpannableString(department.getLocaleDesc());
            }

            // The span covers the whole text; MyLeadingMarginSpan2 decides which lines get the
            // margin.
            span.setSpan(new MyLeadingMarginSpan2(4, margin), 0, span.length(), 0);

            descriptionTV.setText(span);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Loads the services in one of two ways and filters them, then shows the empty-state text when
     * nothing is left. It then picks a layout manager and an adapter. Any exception is logged and
     * leaves the list as it was.
     */
    @SuppressLint("WrongConstant")
    private void loadServices(View view) {
        try {
            // A non-zero child id loads every service of the department; otherwise the query is
            // narrowed to categoryType.
            if (null != childDeptId && 0 != childDeptId) {
                services = ServicesDao.getInstance(appFolio).getAllMeesevaServicesByDepartment(deptId);
                String fline = apiDao.getString("fline_dashboard", "no");
                // Service 197 is dropped unless fline_dashboard holds a value other than no;
                // because the default is no, it is also dropped when the key was never stored.
                if (TextUtils.isEmpty(fline) || !TextUtils.isEmpty(fline) && fline.equalsIgnoreCase("no")) {
                    // Iterator.remove deletes entries during the walk without a
                    // ConcurrentModificationException.
                    Iterator<MeeSevaService> iterator = services.iterator();
                    while (iterator.hasNext()) {
                        MeeSevaService srv = iterator.next();
                        if (srv.getId() == 197) {
                            iterator.remove();
                        }
                    }
                }
            } else {
                services = ServicesDao.getInstance(appFolio).getAllMeesevaServicesByDepartmentAndCategory(deptId, categoryType);
                // For category 184 while aadhar_login_type is OPERATOR (also the default), only
                // entries with id 191 remain.
                if (categoryType == 184 && apiDao.getString("aadhar_login_type", "OPERATOR").equals("OPERATOR")) {
                    Iterator<MeeSevaService> iterator = services.iterator();
                    while (iterator.hasNext()) {
                        MeeSevaService srv = iterator.next();
                        if (srv.getId() != 191) {
                            iterator.remove();
                        }
                    }
                }
            }

            TextView textView = view.findViewById(R.id.noDataTv);
            // The empty-state text appears for both a null and an empty list.
            if (services == null || services.isEmpty()) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            GridLayoutManager mGridLayoutManager = null;
            // Category 1007 gets a single vertical column except in department 2007; every other
            // case uses a three-column grid. For example, category 1007 with department 2007 ends
            // up in the grid and, through the next check, with the Others adapter.
            if (1007 == categoryType && 2007 != deptId) {
                serviceRecyclerView.setLayoutManager(new LinearLayoutManager(appFolio));
                ((LinearLayoutManager) serviceRecyclerView.getLayoutManager()).setOrientation(LinearLayoutManager.VERTICAL);
            } else {
                mGridLayoutManager = new GridLayoutManager(appFolio, 3);
                serviceRecyclerView.setLayoutManager(mGridLayoutManager);
                serviceRecyclerView.setItemAnimator(new DefaultItemAnimator());
            }

            // The department list is checked before the category, so these departments get
            // MeeSevaServicesOthersAdapter even for category 1007.
            if (2007 == deptId ||
                    2000 == deptId ||
                    2004 == deptId ||
                    2003 == deptId ||
                    45 == deptId ||
                    2001 == deptId) {
                serviceRecyclerView.setAdapter(new MeeSevaServicesOthersAdapter(services, appFolio));
            } else if (1007 == categoryType) {
                // Requests the temple configuration with this fragment as the callback, and
                // meanwhile shows the temple adapter with a null configuration; onFinish swaps in
                // a new adapter when the response comes back.
                appFolio.getTempleConfigurations(this);
                MeeSevaServicesTempleBookingAdapter adapter = new MeeSevaServicesTempleBookingAdapter(services, null, appFolio);
                serviceRecyclerView.setAdapter(adapter);
                TraceUtils.logE("Temples List", services.toString());
            } else {
                serviceRecyclerView.setAdapter(new MeeSevaServicesOthersAdapter(services, appFolio));
            }

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Packs the arguments for onCreate. The deptId parameter is stored as child_dept_id, while the
     * department object supplies the fragment's deptId. categoryType and deptId are unboxed by
     * putInt, so null for either throws.
     */
    public static MeesevaServiceList newInstance(String dept, String titleName, Integer categoryType, Department department, Integer deptId) {
        MeesevaServiceList fragment = new MeesevaServiceList();
        Bundle args = new Bundle();
        args.putSerializable("dept_id", department);
        args.putInt("child_dept_id", deptId);
        args.putString("dept", dept);
        args.putString("titleName", titleName);
        args.putInt("activeCategoryType", categoryType);
        fragment.setArguments(args);
        return fragment;
    }

    public MeesevaServiceList() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Sets the toolbar title through the host listener and hides the soft keyboard once the
        // activity exists.
        super.onActivityCreated(savedInstanceState);
        listener.onFragmentInteraction(titleName, null, false);
        appFolio.hideOnlySoftKeyboard();
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // The host context must be a TAppFolio that also implements OnFragmentInteractionListener,
        // otherwise these casts throw ClassCastException.
        appFolio = (TAppFolio) context;
        listener = (Parent.OnFragmentInteractionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // department is dereferenced right away, so the arguments must hold a non-null
            // dept_id.
            department = (Department) getArguments().getSerializable("dept_id");
            deptId = department.getId();
            titleName = getArguments().getString("titleName");
            categoryType = getArguments().getInt("activeCategoryType");
            childDeptId = getArguments().getInt("child_dept_id");
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The locale is reapplied on every call, even before a kept view is returned, using the
        // index stored in APIDao into the lang_locale array.
        String[] langs = appFolio.getResources().getStringArray(R.array.lang_locale);
        // apiDao is first assigned here; loadServices and onFinish use it, so they depend on
        // onCreateView having run.
        apiDao = APIDao.getInstance(appFolio);
        Utils.setLocale(appFolio, langs[apiDao.getLocaleIndex()]);

        // Returns the view already held; since onDestroyView clears rootView, a destroyed view is
        // not returned again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_meeseva_service_list, container, false);
        try {
            NestedScrollView nestedScrollView = rootView.findViewById(R.id.mainScroll);
            View titleView = rootView.findViewById(R.id.cardTitleView);
            serviceRecyclerView = rootView.findViewById(R.id.meeSevaServiceRecyclerView);
            nestedScrollView.setNestedScrollingEnabled(false);
            serviceRecyclerView.setNestedScrollingEnabled(false);

            ImageView serviceIcon = rootView.findViewById(R.id.serviceIcon);
            TextView title = rootView.findViewById(R.id.titleLabel);
            ExpandableTextViewNew desc = rootView.findViewById(R.id.descriptionTV);
            LinearLayout llStampsDisclaimer = rootView.findViewById(R.id.llStampsDisclaimer);
            TextView prerequisitesTV = rootView.findViewById(R.id.prerequisitesTV);
            View parentLayout = rootView.findViewById(R.id.fragmentSubContainer);
            // Loads the department's prerequisites fragment into fragmentSubContainer, whose
            // visibility the prerequisites label toggles.
            appFolio.launchDeptPrequisites(R.id.fragmentSubContainer, getChildFragmentManager(), deptId);
            prerequisitesTV.setOnClickListener(v -> toggleCollapse(parentLayout, v));
            title.setText(department.getLocaleName());
            // Header icon and title card visibility depend on the department
            if (51 == deptId) {
                serviceIcon.setImageResource(R.drawable.t_logo);
            } else if (56 == deptId) {
                serviceIcon.setImageResource(R.drawable.icici_logo);
            } else if (47 == deptId || 48 == deptId) {
                titleView.setVisibility(View.GONE);
                serviceIcon.setImageResource(R.drawable.t_logo);
            } else if (45 == deptId) {
                serviceIcon.setImageResource(R.drawable.t_logo);
            } else if (212 == deptId) {
                serviceIcon.setImageResource(R.drawable.ic_metro);
            } else if (2004 == deptId) {
                serviceIcon.setImageResource(R.drawable.ic_agricultural);
            } else if (2005 == deptId) {
                serviceIcon.setImageResource(R.drawable.ic_heatwave);
            } else if (2000 == deptId ||
                    2001 == deptId ||
                    204 == deptId ||
                    206 == deptId ||
                    214 == deptId ||
                    356 == deptId ||
                    2007 == deptId ||
                    2010 == deptId ||
                    2011 == deptId) {
                // These departments hide the title card and keep the icon from the layout.
                titleView.setVisibility(View.GONE);
            } else if (2012 == deptId) {
                titleView.setVisibility(View.VISIBLE);
                serviceIcon.setImageResource(R.drawable.ic_pensioner_life_authentication);
            } else if (2013 == deptId) {
                serviceIcon.setImageResource(R.drawable.ic_challan_pay);

            } else if (2022 == deptId) {
                serviceIcon.setImageResource(R.drawable.ic_aadhaar_logo);
            } else if (55 == deptId) {
                serviceIcon.setImageResource(R.drawable.ic_home_rta);
            } else if (366 == deptId) {
                serviceIcon.setImageResource(R.drawable.ic_driving_lisence);
            } else if (368 == deptId) {
                serviceIcon.setImageResource(R.drawable.ic_home_rta);
            } else if (320 == deptId) {
                serviceIcon.setImageResource(R.drawable.t_logo_home);
            } else if (1014 == deptId) {
                serviceIcon.setImageResource(R.drawable.ic_trscl);
            } else if (2023 == deptId || 355 == deptId || 361 == deptId){
                titleView.setVisibility(View.GONE);
            } else {
                // Departments not matched above take their icon from Utils.getDrwableBasedOnID;
                // the first matching branch wins.
                serviceIcon.setImageResource(Utils.getDrwableBasedOnID(deptId));
            }

            if (2014 == deptId) {
                llStampsDisclaimer.setVisibility(View.VISIBLE);
                setupDisclaimerList();
            } else {
                llStampsDisclaimer.setVisibility(View.GONE);
            }

            // Only department 225 shows the prerequisites label, with its HTML parsed in legacy
            // mode; otherwise the label keeps its visibility from the layout.
            if (deptId == 225) {
                prerequisitesTV.setVisibility(View.VISIBLE);
                prerequisitesTV.setText(HtmlCompat.fromHtml(appFolio.getString(R.string.prereq_faq_info_faqs), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

            // The 20 ms delay lets layout run first, so the icon width is non-zero when the margin
            // is computed.
            handler.postDelayed(() -> applyDescription(serviceIcon, desc), 20L);

            // Services load after the header is set up; any exception in this block is logged and
            // the partly set-up view is still returned.
            loadServices(rootView);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the view makes the next onCreateView inflate again.
        rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onDetach() {
        try {
            super.onDetach();
            listener = null;
            if (handler != null) {
                handler.removeCallbacks(null);
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onFinish(Object result, int method) {
        // Acts only on method code 901 with a non-null result. A resCode of 000 counts as success.
        // lst and lstDonationServices are cached only when non-empty, so an empty reply keeps the
        // earlier cache.
        if (method == 901 && null != result) {
            try {
                JSONObject jsonResult = new JSONObject(result.toString());
                String statusCode = jsonResult.optString("resCode");
                if ("000".equalsIgnoreCase(statusCode)) {
                    JSONArray lst = Utils.getJsonArray(jsonResult.optString("lst"));
                    JSONArray lstDonationServices = Utils.getJsonArray(jsonResult.optString("lstDonationServices"));
                    if (null != lst && 0 < lst.length()) {
                        apiDao.storeString("templeConfig", lst.toString());
                    }
                    if (null != lstDonationServices && 0 < lstDonationServices.length()) {
                        apiDao.storeString("donationConfig", lstDonationServices.toString());
                    }
                    // optString returns an empty string for a missing key, so the stored limits
                    // are only overwritten when the response carries them.
                    if (!TextUtils.isEmpty(jsonResult.optString("donation_min_amount"))) {
                        apiDao.storeLong("donation_min_amount", jsonResult.optLong("donation_min_amount"));
                    }
                    if (!TextUtils.isEmpty(jsonResult.optString("donation_max_amount"))) {
                        apiDao.storeLong("donation_max_amount", jsonResult.optLong("donation_max_amount"));
                    }

                    // Replaces the placeholder adapter from loadServices with one holding the
                    // configuration list, which is still null if lst was absent or unparsable.
                    MeeSevaServicesTempleBookingAdapter adapter = new MeeSevaServicesTempleBookingAdapter(services, lst, appFolio);
                    serviceRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                TraceUtils.logException(e);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Repeats the title update from onActivityCreated and logs a screen view each time the
        // fragment is shown again.
        if (!hidden) {
            listener.onFragmentInteraction(titleName, null, false);
            AppAnalytic.getInstance(appFolio).analyticScreen(appFolio, titleName);
        }
    }

}
