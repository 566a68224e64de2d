/*
 * Shows the child services of one parent service as swipeable pages with a matching tab strip and
 * left/right arrow buttons. onCreateView reads the parent service and an optional preselected id
 * from the arguments and loads that service's children from ServicesDao. populatePages turns each
 * recognised child id into a page fragment and records its name in pageTitles. setupWithViewPager
 * then builds custom tabs from those titles, keeps tabs and pager in step both ways, tints the
 * arrows on page changes and opens the preselected page. pageTitles must stay aligned with adapter
 * positions, because tabs are titled by position.
 */
package com.galbevel.gotservices.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galbevel.gotservices.R;
import com.galbevel.gotservices.TAppFolio;
import com.galbevel.gotservices.adapter.ViewPagerAdapter;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.ServiceDto;
import com.galbevel.gotservices.fragment.prepaid.PrepaidRecharge;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * The host context must be both a TAppFolio and an OnFragmentInteractionListener, because onAttach
 * casts it to each.
 */
public class SubServiceList extends Parent {

    public SubServiceList() {
    }

    /**
     * Set in onAttach and used for resources, locale, the intro and the inflater, so it is only
     * valid after attach.
     */
    private TAppFolio activity;

    private OnFragmentInteractionListener listener;
    private View rootView;
    private TabLayout tabLayout;
    private ViewPagerAdapter pagerAdapter;

    /**
     * Zero means no page was requested, so the pager stays on page 0; otherwise it is the child
     * service id whose page should open first.
     */
    private int selectedServiceId = 0;
    private ArrayList<ServiceDto> services;
    /**
     * Holds one entry per page actually added, in adapter order; services that add no page add no
     * title.
     */
    private final ArrayList<String> pageTitles = new ArrayList<>();
    private String serviceTitle;
    private ImageView rightArrow;
    private ImageView leftArrow;
    private ViewPager viewPager;


    /**
     * Anchors the bill payments intro on the left arrow, so it needs the arrows found in
     * onCreateView first.
     */
    private void showPaymentsIntro() {
        activity.showBillPaymentsIntro(leftArrow);
    }

    /**
     * Maps ids to pages: 53, 54 and 5 give TelephoneBill with mobile, landline or internet; 4
     * gives WaterBill; 8 gives ElectricityBillNew; 40, 42 and 43 give PrepaidRecharge with mobile,
     * DTH or Datacard; 120 gives TrafficChallan; any other id adds nothing.
     */
    private void populatePages(View view, ArrayList<ServiceDto> childServices) {
        try {
            viewPager = view.findViewById(R.id.viewpager);
            int currentPage = 0;
            viewPager.setOffscreenPageLimit(0);
            tabLayout = view.findViewById(R.id.tabLayout);
            tabLayout.setVisibility(View.VISIBLE);
            // The adapter is built on the child fragment manager, so the page fragments belong to
            // this fragment rather than to the activity.
            pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

            int index = 0;
            if (childServices != null) {
                for (ServiceDto serviceDto : childServices) {
                    if (serviceDto != null && (53 == serviceDto.getId()
                            || 54 == serviceDto.getId()
                            || 5 == serviceDto.getId())) {
                        Bundle args = new Bundle();
                        String hintText = serviceDto.getSubTitle();
                        String selectionType = "mobile";
                        // Id 53 never enters this block, so it keeps the default "mobile".
                        if (serviceDto.getId() != 53) {
                            if (serviceDto.getId() == 54) {
                                selectionType = "landline";
                            } else if (serviceDto.getId() == 5) {
                                selectionType = "internet";
                            }
                        }
                        args.putString("selectionType", selectionType);
                        args.putString("title", hintText);
                        args.putString("titleActionBar", serviceTitle);
                        args.putString("desc", serviceDto.getDescription());
                        pagerAdapter.addFrag(TelephoneBill.newInstance(args), serviceDto.getName());
                    } else if (serviceDto != null && 4 == serviceDto.getId()) {
                        String hintText = serviceDto.getSubTitle();
                        Bundle args = new Bundle();
                        args.putString("title", hintText);
                        args.putString("titleActionBar", serviceTitle);
                        args.putString("desc", serviceDto.getDescription());
                        pagerAdapter.addFrag(WaterBill.newInstance(args), serviceDto.getName());
                    } else if (serviceDto != null && 8 == serviceDto.getId()) {
                        String hintText = serviceDto.getSubTitle();
                        Bundle args = new Bundle();
                        args.putString("title", hintText);
                        args.putString("titleActionBar", serviceTitle);
                        args.putString("desc", serviceDto.getDescription());
                        pagerAdapter.addFrag(ElectricityBillNew.newInstance(args), serviceDto.getName());
                    }else if (40 == serviceDto.getId() || 42 == serviceDto.getId() || 43 == serviceDto.getId()) {
                        String selectionType = "";
                        if (40 == serviceDto.getId())
                            selectionType = "mobile";
                        else if (42 == serviceDto.getId())
                            selectionType = "DTH";
                        else if (43 == serviceDto.getId())
                            selectionType = "Datacard";
                        // Prepaid pages take name, subtitle and locale description directly
                        // instead of a Bundle, and get no action bar title.
                        pagerAdapter.addFrag(PrepaidRecharge.newInstance(serviceDto.getName(), serviceDto.getSubTitle(), serviceDto.getLocaleDescription(), selectionType), serviceDto.getName());
                    } else if (120 == serviceDto.getId()) {
                        String hintText = serviceDto.getSubTitle();
                        Bundle args = new Bundle();
                        args.putString("title", hintText);
                        args.putString("titleActionBar", serviceTitle);
                        args.putString("desc", serviceDto.getDescription());
                        pagerAdapter.addFrag(TrafficChallan.newInstance(args), serviceDto.getName());
                    }
                    // This test is true only when this pass added a page. For children [8, 99, 4]:
                    // 8 adds page 0 and its title, and index becomes 1; 99 adds nothing, so 1 < 1
                    // fails; 4 adds page 1, 1 < 2 passes, and a selectedServiceId of 4 makes
                    // currentPage 1.
                    if (index < pagerAdapter.getCount()) {
                        if (selectedServiceId != 0 && selectedServiceId == serviceDto.getId()) {
                            currentPage = index;
                        }
                        pageTitles.add(serviceDto.getName());
                    }
                    // The index counts only the pages actually added, so services that added no
                    // page are not counted.
                    index = pagerAdapter.getCount();
                }

            }
            // The adapter is set only after every page is added, so the pager sees the full count
            // from the start.
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();

            // Tabs are built after the adapter is set, because setupWithViewPager returns early
            // when the pager has no adapter.
            setupWithViewPager(viewPager, currentPage);
        } catch (Exception e) {
            // Any failure is only logged, which can leave the pager partly filled or without tabs.
            TraceUtils.logException(e);
        }
    }

    @Override
    public boolean back() {
        // A back press goes first to the page under the selected tab; only when that page does not
        // handle it does the default back handling run.
        int tabPosition = tabLayout.getSelectedTabPosition();
        Parent fragment = pagerAdapter.getItem(tabPosition);
        if (fragment.back()) {
            return true;
        }
        return super.back();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sends the host the action bar title each time the activity is created.
        listener.onFragmentInteraction(serviceTitle, null, false);
        final SubServiceList subServiceList = this;
        // The intro is posted on the root view with a 50 ms delay instead of being shown inline.
        rootView.postDelayed(() -> {
            subServiceList.showPaymentsIntro();
        }, 50);

    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException when the host lacks either type.
        activity = (TAppFolio) context;
        listener = (OnFragmentInteractionListener) context;
    }


    @Override
    public void onClick(View v) {
        try {
            // The arrows move one page at a time; the left arrow does nothing on page 0.
            switch (v.getId()) {
                case R.id.leftArrow:
                    int currentItem = viewPager.getCurrentItem();
                    if (currentItem > 0) {
                        viewPager.setCurrentItem(currentItem - 1);
                    }
                    break;
                case R.id.rightArrow:
                    currentItem = viewPager.getCurrentItem();
                    // The pager's current item is compared with the adapter's page count.
                    if (currentItem < viewPager.getAdapter().getCount()) {
                        viewPager.setCurrentItem(currentItem + 1);
                    }
                    break;
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The saved locale is applied on every call, even when the cached view is returned below.
        String[] lngLocale = activity.getResources().getStringArray(R.array.lang_locale);
        Utils.setLocale(activity, lngLocale[APIDao.getInstance(activity).getLocaleIndex()]);
        // The view is kept across view recreation, so pages and titles are built only once and
        // pageTitles is not appended to again.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.fragment_sub_service_list, container, false);
        setHasOptionsMenu(true);
        Bundle args = getArguments();

        leftArrow = rootView.findViewById(R.id.leftArrow);
        rightArrow = rootView.findViewById(R.id.rightArrow);
        CustomTextView poweredBy = rootView.findViewById(R.id.poweredByText);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        try {
            ImageView bannerIV = rootView.findViewById(R.id.bannerTopImage);
            APIDao.getInstance(activity).getLocaleIndex();
            bannerIV.setImageResource(R.drawable.banner_bill_payment_blue);

            // The arguments must hold a "service" entry; if it or the arguments are missing, the
            // exception is logged and the screen stays empty.
            ServiceDto serviceDto = (ServiceDto) args.getSerializable("service");
            // Zero when absent, which leaves the pager on its first page.
            selectedServiceId = args.getInt("selectedServiceId", 0);
            serviceTitle = args.getString("serviceTitle", "");
            // Children are fetched by the parent's id, and their order becomes the page order.
            services = ServicesDao.getInstance(activity).getAllChildServicesWithId(activity, serviceDto.getId());
            // The left arrow starts greyed out, as on the first page; a preselected page tints the
            // arrows as it is selected.
            leftArrow.setColorFilter(activity.getResources().getColor(R.color.light_grey));
            populatePages(rootView, services);
            // The powered-by text is handed to the activity after the pages are built.
            activity.openGalbeVel(poweredBy);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, its title is sent back to the host, since another
        // screen may have changed it.
        super.onHiddenChanged(hidden);
        if (!hidden)
            listener.onFragmentInteraction(serviceTitle, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds every tab from scratch; it reads pageTitles by position, so a title list shorter
     * than the adapter count throws, and the error is logged with the remaining tabs left out.
     */
    public void setTabsFromPagerAdapter(@NonNull final PagerAdapter adapter) {
        try {
            tabLayout.removeAllTabs();

            for (int i = 0, count = adapter.getCount(); i < count; i++) {

                LayoutInflater inflater = LayoutInflater.from(activity);
                // Each tab uses a custom view whose title comes from the names of the services
                // that added pages, at the same position.
                View tabCustomView = inflater.inflate(R.layout.template_custom_tab, null);

                ((TextView) tabCustomView.findViewById(R.id.tabTitleTV)).setText(pageTitles.get(i));
                tabLayout.addTab(tabLayout.newTab().setCustomView(tabCustomView));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Order matters here: tabs are built first, then listeners are linked both ways, and only then
     * is the start page selected.
     */
    public void setupWithViewPager(@NonNull final ViewPager viewPager, int page) {
        try {
            final PagerAdapter adapter = viewPager.getAdapter();

            if (adapter == null) {
                return;
            }

            // Populate the tabs from the pager adapter
            setTabsFromPagerAdapter(adapter);

            // Makes the tab strip follow swipes and page changes made in code.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Tints by position: with three pages, position 0 greys the left arrow, 1
                    // darkens both, and 2 greys the right one. With a single page, only the first
                    // branch runs and the right arrow is not changed.
                    if (viewPager.getCurrentItem() == 0) {
                        leftArrow.setColorFilter(activity.getResources().getColor(R.color.light_grey));
                    } else if (viewPager.getCurrentItem() > 0 && viewPager.getAdapter().getCount() - 1 != position) {
                        leftArrow.setColorFilter(activity.getResources().getColor(R.color.detail_values_text_color));
                        rightArrow.setColorFilter(activity.getResources().getColor(R.color.detail_values_text_color));
                    } else if (viewPager.getAdapter().getCount() - 1 == position) {
                        leftArrow.setColorFilter(activity.getResources().getColor(R.color.detail_values_text_color));
                        rightArrow.setColorFilter(activity.getResources().getColor(R.color.light_grey));
                    }
                }
            });


            // Tapping a tab moves the pager to that page.
            final TabLayout.ViewPagerOnTabSelectedListener vpOnTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
            tabLayout.addOnTabSelectedListener(vpOnTabSelectedListener);

            // Smoothly scrolls to the chosen page, which fires the listeners above so the tab and
            // arrow tints match it.
            viewPager.setCurrentItem(page, true);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
