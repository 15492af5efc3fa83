/*
 * Base for role main screens that show one fragment per page in a pager kept in step with a bottom
 * navigation bar. Subclasses supply the fragments and a parallel list of menu item ids, where
 * index i of each list describes page i. Selecting a tab moves the pager, and paging selects the
 * matching tab. Reselecting a tab tells that page's fragment to pop to its root, and back presses
 * go first to the current page's fragment. When this onCreate runs, the layout with bottom_nav and
 * main_pager must already be set.
 */
package com.gardevel.msbooks.activities.common;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.fragments.common.BaseEntityFragment;
import com.gardevel.msbooks.views.NonSwipingViewPager;

import java.util.ArrayList;

public abstract class MainActivityBase extends BaseActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemReselectedListener,
        ViewPager.OnPageChangeListener {

    protected BottomNavigationView mBottomNav;

    private NonSwipingViewPager mMainPager;
    private ArrayList<Integer> mPageOrder;
    private ArrayList<BaseEntityFragment> mFragments;

    /**
     * The default null makes onCreate throw at mFragments.size(), so subclasses must override this
     * and getPageOrder with lists of equal length.
     */
    protected ArrayList<BaseEntityFragment> getFragments() {
        return null;
    }

    protected ArrayList<Integer> getPageOrder() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setup bottom nav
        mBottomNav = findViewById(R.id.bottom_nav);
        mBottomNav.setOnNavigationItemSelectedListener(this);
        mBottomNav.setOnNavigationItemReselectedListener(this);

        mPageOrder = getPageOrder();

        mFragments = getFragments();

        mMainPager = findViewById(R.id.main_pager);
        mMainPager.addOnPageChangeListener(this);
        mMainPager.setAdapter(new ViewPageAdapter());
        // A limit equal to the page count keeps every page's fragment alive once it is created, so
        // switching tabs does not destroy a page's state.
        mMainPager.setOffscreenPageLimit(mFragments.size());
    }

    @Override
    public void onBackPressed() {
        // Let the current page's fragment handle the back press first

        if (!mFragments.get(mMainPager.getCurrentItem()).onBackPressed()) {
            // Reached only when the fragment returns false, meaning it did not consume the press.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int pageIndex = indexOfElementFromArray(mPageOrder, item.getItemId());

        // When the pager does move, onPageSelected sees this item already selected and does not
        // set it again, so the two listeners don't call each other in a loop.
        if (mMainPager.getCurrentItem() != pageIndex) {
            setItem(pageIndex);
        }
        return true;
    }

    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        int pageIndex = indexOfElementFromArray(mPageOrder, item.getItemId());
        // Every menu item id must appear in the page order, because an unknown id gives -1 and
        // get(-1) throws.
        mFragments.get(pageIndex).popToRoot();
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // Nothing to be done here
    }

    @Override
    public void onPageSelected(int position) {
        Integer resId = mPageOrder.get(position);
        // A null entry in the page order falls back to the home item.
        if (resId == null) resId = R.id.home;

        // This check ends the round trip, because setSelectedItemId triggers
        // onNavigationItemSelected, which then finds the pager already on this page.
        if (mBottomNav.getSelectedItemId() != resId) {
            mBottomNav.setSelectedItemId(resId);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Nothing to be done here
    }


    private void setItem(int position) {
        mMainPager.setCurrentItem(position);
    }

    /**
     * Linear search by position. For ids [a, b, c] and element b it returns 1, and for an absent
     * id it returns -1.
     */
    private int indexOfElementFromArray(ArrayList<Integer> array, int element) {
        int index = 0;

        for (Integer item : array) {
            // Compares by value because item is unboxed against the int, so a null entry in the
            // list makes this line throw.
            if (item == element) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Serves pages straight from mFragments, so the pager's count and page order always match the
     * indexes used in the page order list.
     */
    public final class ViewPageAdapter extends FragmentPagerAdapter {

        public ViewPageAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
