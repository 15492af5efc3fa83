/*
 * Shows the searchable item list in the search tab on top of a shared list base class. It supplies
 * the layout with its search box, filters the loaded list as the user types, requests items with
 * just the company ID, and opens item details through the search navigation graph.
 */
package com.gardevel.msbooks.fragments.student.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SearchView;

import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.fragments.student.common.BaseItemListFragment;

import java.util.HashMap;
import java.util.Map;

public class SearchFragment extends BaseItemListFragment implements SearchView.OnQueryTextListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        //get the progress bar
        mProgressBar = getActivity().findViewById(R.id.search_nav_progress_bar);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_search, null);
        //set query listener for search view
        SearchView searchView = view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);
        return view;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Filters on every keystroke rather than on submit; returning false leaves the
        // SearchView's default suggestion handling in place.
        mItemListAdapter.filter(query);
        return false;
    }

    @Override
    protected Map getRequestParams() {
        Map<String, Object> params = new HashMap<>();
        // The company ID is the only request parameter, so the search list is not narrowed by
        // anything the user types; narrowing happens locally through filter.
        params.put("intCompanyID", Constants.COMPANY_ID);
        return params;
    }

    @Override
    protected void navigate(View v, Bundle bundle) {
        // Writes into the caller's bundle, so the detail screen receives the search tab as its
        // root navigation alongside whatever the base class already put there.
        bundle.putInt("argRootNavigation", Constants.NAV_SEARCH);
        NavController navController = Navigation.findNavController(v);
        navController.navigate(R.id.search_to_item_detail, bundle);
    }
}
