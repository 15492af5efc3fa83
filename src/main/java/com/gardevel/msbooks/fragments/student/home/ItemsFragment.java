/*
 * Shows the items of a chosen subcategory as a searchable list, or of a sub-subcategory when one
 * is passed. Loading, the shared adapter and click handling live in BaseItemListFragment. This
 * class supplies the arguments it reads in onCreate, the request parameters built from them, a
 * search box that filters the adapter, and the navigation to item details, marked as reached from
 * the home tab.
 */
package com.gardevel.msbooks.fragments.student.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.Navigation;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.fragments.student.common.BaseItemListFragment;
import com.gardevel.msbooks.models.Category;
import com.gardevel.msbooks.models.Subcategory;

import java.util.HashMap;
import java.util.Map;

public class ItemsFragment extends BaseItemListFragment implements SearchView.OnQueryTextListener {

    private Category mCategory;
    private Subcategory mSubcategory;
    private Subcategory mSubSubcategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mCategory = getArguments().getParcelable("argCategory");
        mSubcategory = getArguments().getParcelable("argSubcategory");
        // The key's spelling must match the sender. SubcategoriesFragment puts "argSubcategory"
        // and "argSubSubCategory" for this screen, but "argSubCategory" for its own nested screen.
        if (getArguments().containsKey("argSubSubCategory")) {
            mSubSubcategory = getArguments().getParcelable("argSubSubCategory");
        }
        // The progress bar belongs to the hosting activity's layout, not to this fragment's view.
        mProgressBar = (ProgressBar) getActivity().findViewById(R.id.home_nav_progress_bar);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_home);
        // The title stays the subcategory's even when a sub-subcategory is being listed.
        toolbar.setTitle(mSubcategory.getDescription());

        View fragmentView = inflater.inflate(R.layout.fragment_items, null);

        SearchView searchView = fragmentView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);
        return fragmentView;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Each keystroke re-filters the same adapter. Returning false leaves the SearchView's
        // default handling in place.
        mItemListAdapter.filter(s);
        return false;
    }

    @Override
    protected Map getRequestParams() {
        Map params = new HashMap();
        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intCategoryID", mCategory.getId());
        params.put("intSubCategoryID", mSubcategory.getId());
        // The same request serves both depths. The sub-subcategory ID is added only when onCreate
        // found one.
        if (mSubSubcategory != null) {
            params.put("intSubSubCategoryID", mSubSubcategory.getId());
        }
        return params;
    }

    @Override
    protected void navigate(View view, Bundle args) {
        // The home root marker lets the detail screen know which tab it was opened from.
        args.putInt("argRootNavigation", Constants.NAV_HOME);
        Navigation.findNavController(view).navigate(R.id.category_items_to_item_detail, args);
    }
}
