/*
 * Shows the departments of one service category as swipeable pages with a matching tab strip, each
 * page a `MeesevaServiceList` for one department. `onCreateView` reads the category, department
 * and child-department ids from the arguments. It loads either every department in the category or
 * just the child department, then builds the pager and tabs and opens on the page whose department
 * matches `deptId`. It also picks a locale-specific banner and sets the static
 * `TAppFolio.activeCategoryType`, which the banner choice then reads. The inflated view is cached
 * in `rootView` and reused until `onDestroyView` clears it.
 */
package com.galbevel.gotservices.fragment.meeseva;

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
import com.galbevel.gotservices.common.AppAnalytic;
import com.galbevel.gotservices.customview.CustomTextView;
import com.galbevel.gotservices.dao.APIDao;
import com.galbevel.gotservices.dao.ServicesDao;
import com.galbevel.gotservices.dto.Department;
import com.galbevel.gotservices.fragment.Parent;
import com.galbevel.gotservices.utils.TraceUtils;
import com.galbevel.gotservices.utils.Utils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class MeesevaPickDepartmentService extends Parent {
    /**
     * Department whose tab is selected at start; 0 means the first tab.
     */
    private int departmentId;
    /**
     * 0 or -1 loads every department of the category; any other id limits the pager to that one
     * department. It is also handed to each page.
     */
    private int childDepartmentId;
    private TabLayout tabLayout;
    /**
     * Order matches the pager pages and tabs; `setTabsFromPagerAdapter` reads tab titles from it
     * by position. Stays null if the child-department lookup finds nothing.
     */
    private ArrayList<Department> departments;
    private ViewPager viewPager;
    private ImageView leftArrow, rightArrow;
    private TAppFolio activity;
    /**
     * Host activity cast as a listener. It receives the category name when the view is created and
     * whenever this fragment is shown again.
     */
    private OnFragmentInteractionListener listener;
    private View rootView;
    private String categoryName;
    private int categoryType;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        activity = (TAppFolio) context;
        // A host that does not implement `OnFragmentInteractionListener` throws
        // `ClassCastException` here.
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.hideOnlySoftKeyboard();
            int i = v.getId();
            if (i == R.id.leftArrow) {
                int tabPosition = viewPager.getCurrentItem();
                // The left arrow stops at the first page.
                if (tabPosition > 0) {
                    viewPager.setCurrentItem(tabPosition - 1);
                }

            } else if (i == R.id.rightArrow) {
                int tabPosition = viewPager.getCurrentItem();
                if (tabPosition < viewPager.getAdapter().getCount()) {
                    viewPager.setCurrentItem(tabPosition + 1);
                }

            }
        } catch (Exception e) {
            // Click failures are logged and the current page stays as it was.
            TraceUtils.logException(e);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String[] locales = activity.getResources().getStringArray(R.array.lang_locale);
        // The saved locale is applied on every call, including when the cached view is returned.
        // It is chosen by indexing `lang_locale` with the stored locale index.
        Utils.setLocale(activity, locales[APIDao.getInstance(activity).getLocaleIndex()]);

        // A cached view skips argument reading and all setup below.
        if (this.rootView != null) {
            return this.rootView;
        }
        this.rootView = inflater.inflate(R.layout.fragment_meeseva_pick_department_new, container, false);
        try {
            if (getArguments() != null) {
                categoryType = getArguments().getInt("catType", 0);
                // Written to a static field shared through `TAppFolio`; the banner branches below
                // read it back.
                TAppFolio.activeCategoryType = categoryType;

                categoryName = getArguments().getString("catName", "");
                departmentId = getArguments().getInt("deptId", 0);
                childDepartmentId = getArguments().getInt("childDeptId", 0);
            }
            ImageView bannerImageView = this.rootView.findViewById(R.id.bannerTopImage);
            leftArrow = this.rootView.findViewById(R.id.leftArrow);
            rightArrow = this.rootView.findViewById(R.id.rightArrow);
            CustomTextView poweredByTV = this.rootView.findViewById(R.id.poweredByText);


            leftArrow.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
            // The left arrow starts grey; `onPageSelected` re-tints both arrows as pages change.
            leftArrow.setColorFilter(activity.getResources().getColor(R.color.light_grey));
            setHasOptionsMenu(true);


            ServicesDao servicesDao = ServicesDao.getInstance(activity);
            if (childDepartmentId == 0 || childDepartmentId == -1) {
                departments = servicesDao.getAllMeesevaDepartmentsByCategory(categoryType);
            } else {
                Department department = servicesDao.getDepartmentWithId(childDepartmentId);
                if (department != null) {
                    departments = new ArrayList<Department>();
                    departments.add(department);
                }
            }

            // With three or fewer departments the arrows are hidden. A null list leaves them
            // visible.
            if (departments != null && departments.size() <= 3) {
                leftArrow.setVisibility(View.GONE);
                rightArrow.setVisibility(View.GONE);
            }

            setupPagerAdapter(rootView, departments);

            int index = APIDao.getInstance(activity).getLocaleIndex();
            int subId = this.childDepartmentId;

            // The category type is checked first; the third branch also matches on
            // child-department ids. Locale index 0 picks the base drawable and any other index the
            // "_te" one, so category 1004 with index 1 shows `banner_tax_te`.
            if (TAppFolio.activeCategoryType == 1006 || TAppFolio.activeCategoryType == 1010) {
                if (index == 0) {
                    bannerImageView.setImageResource(R.drawable.banner_rta);
                } else {
                    bannerImageView.setImageResource(R.drawable.banner_rta_te);
                }

            } else if (TAppFolio.activeCategoryType == 1007) {
                if (index == 0) {
                    bannerImageView.setImageResource(R.drawable.banner_booking);
                } else {
                    bannerImageView.setImageResource(R.drawable.banner_booking_te);
                }

            } else if (TAppFolio.activeCategoryType == 1001 || TAppFolio.activeCategoryType == 1011 || subId == 203 || subId == 205 || subId == 204 || subId == 206 || subId == 214 || subId == 350 || subId == 33 || subId == 356) {
                if (index == 0) {
                    bannerImageView.setImageResource(R.drawable.banner_app_certificate);
                } else {
                    bannerImageView.setImageResource(R.drawable.banner_app_certificate_te);
                }

            } else if (TAppFolio.activeCategoryType == 1002 || TAppFolio.activeCategoryType == 1013) {
                bannerImageView.setImageResource(R.drawable.banner_info_blue);

            } else if (TAppFolio.activeCategoryType == 1004) {
                if (index == 0) {
                    bannerImageView.setImageResource(R.drawable.banner_tax);
                } else {
                    bannerImageView.setImageResource(R.drawable.banner_tax_te);
                }

            } else if (TAppFolio.activeCategoryType == 139) {
                if (index == 0) {
                    bannerImageView.setImageResource(R.drawable.ic_banner_police);
                } else {
                    bannerImageView.setImageResource(R.drawable.ic_banner_police_te);
                }

            } else if (TAppFolio.activeCategoryType == 1003 || TAppFolio.activeCategoryType == 344 || TAppFolio.activeCategoryType == 1012) {
                // These categories show no banner at all.
                bannerImageView.setVisibility(View.GONE);

            } else if (TAppFolio.activeCategoryType == 1008) {
                // Banner is left unchanged for this category

            } else {
                if (index == 0) {
                    bannerImageView.setImageResource(R.drawable.banner_others);
                } else {
                    bannerImageView.setImageResource(R.drawable.banner_others_te);
                }

            }
            activity.openGalbeVel(poweredByTV);

        } catch (Exception e) {
            TraceUtils.logException(e);
        }
        return rootView;


    }

    private void setupPagerAdapter(View view, ArrayList<Department> parentList) {
        try {
            this.viewPager = view.findViewById(R.id.viewpager);
            // Keeps up to five pages on each side of the current one alive, so swiping back does
            // not rebuild them.
            viewPager.setOffscreenPageLimit(5);

            View tabCardView = view.findViewById(R.id.tabCardView);
            this.tabLayout = view.findViewById(R.id.tabLayout);
            tabLayout.setVisibility(View.VISIBLE);

            // A single department hides the tab strip and its card.
            if (departments != null && departments.size() == 1) {
                tabLayout.setVisibility(View.GONE);
                tabCardView.setVisibility(View.GONE);
            }

            ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());

            int index = 0;
            int selectedIndex = 0;

            // `selectedIndex` becomes the position of the department matching `departmentId`; it
            // stays 0 if none matches. With `deptId` equal to the third department's id, it ends
            // at 2.
            if (parentList != null)
                for (Department department : parentList) {
                    viewPagerAdapter.addFrag(MeesevaServiceList.newInstance(department.getLocaleName(), categoryName, categoryType, department, childDepartmentId), department.getLocaleName());
                    if (departmentId != 0 && departmentId == department.getId()) {
                        selectedIndex = index;
                    }
                    index++;
                }
            viewPager.setAdapter(viewPagerAdapter);
            // The adapter is set before the tabs are built, because `setupWithViewPager` reads the
            // page count from it.
            viewPagerAdapter.notifyDataSetChanged();

            setupWithViewPager(this.viewPager, selectedIndex);

        } catch (Throwable e) {
            // Catches `Throwable`, so even errors from building the pages are logged instead of
            // crashing the screen.
            TraceUtils.logThrowable(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.rootView != null)
            this.rootView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache here makes the next `onCreateView` inflate and set up a fresh view.
        if (this.rootView != null)
            this.rootView = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the category title in the host each time this fragment becomes visible again.
        if (!hidden) {
            listener.onFragmentInteraction(categoryName, null, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the host title, records the screen under the category name, hides the keyboard and
        // restores the menu each time a view is created.
        listener.onFragmentInteraction(categoryName, null, false);
        AppAnalytic.getInstance(activity).analyticScreen(activity, categoryName);
        activity.hideOnlySoftKeyboard();
        activity.restoreMenu();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Replaces all tabs with one custom tab per adapter page, titled from `departments` at the
     * same index. If the adapter has more pages than `departments`, the index error is caught and
     * logged, leaving only the tabs already added.
     */
    public void setTabsFromPagerAdapter(@NonNull PagerAdapter adapter) {
        try {
            this.tabLayout.removeAllTabs();
            for (int i = 0, count = adapter.getCount(); i < count; i++) {
                View v = View.inflate(activity, R.layout.template_custom_tab_for_revenue_dept, null);
                TextView tabTitleTV = v.findViewById(R.id.tabTitleTV);
                tabTitleTV.setText(departments.get(i).getLocaleName());
                tabTitleTV.setAllCaps(true);
                this.tabLayout.addTab(this.tabLayout.newTab().setCustomView(v));
            }
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }

    /**
     * Links pager and tabs both ways: swipes select tabs, tab taps move the pager, and a further
     * listener tints the arrows. The tabs are rebuilt from the adapter already set on the pager.
     */
    public void setupWithViewPager(@NonNull final ViewPager viewPager, int selectedTabPosition) {
        try {
            setTabsFromPagerAdapter(viewPager.getAdapter());
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // With four pages: position 0 greys the left arrow, positions 1 and 2 darken
                    // both arrows, and position 3 greys the right arrow. With one page the first
                    // branch wins, since position 0 is also the last.
                    if (viewPager.getCurrentItem() == 0) {
                        leftArrow.setColorFilter(activity.getResources().getColor(R.color.light_grey));
                    } else if (viewPager.getCurrentItem() > 0 && viewPager.getAdapter().getCount() - 1 != position) {
                        leftArrow.setColorFilter(activity.getResources().getColor(R.color.detail_values_text_color));
                        rightArrow.setColorFilter(activity.getResources().getColor(R.color.detail_values_text_color));
                    } else if (viewPager.getAdapter().getCount() - 1 == position) {
                        leftArrow.setColorFilter(activity.getResources().getColor(R.color.detail_values_text_color));
                        rightArrow.setColorFilter(activity.getResources().getColor(R.color.light_grey));
                    } else {
                        return;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            // Scrolls to the department chosen from `deptId` once all listeners are attached, so
            // the tab and arrows follow the move.
            viewPager.setCurrentItem(selectedTabPosition, true);
        } catch (Exception e) {
            TraceUtils.logException(e);
        }
    }
}
