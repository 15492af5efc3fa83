/*
 * Lists the child categories of a category, or of a subcategory when one is passed, and lets the
 * user drill down. onCreate creates the adapter and starts the "get_category" request; the reply
 * fills the adapter, and the search box filters it. A tapped row that has children opens this same
 * screen one level deeper. A row without children opens the items screen with the category path
 * that screen reads.
 */
package com.gardevel.msbooks.fragments.student.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.SubcategoryListAdapter;
import com.gardevel.msbooks.decorations.RowSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Category;
import com.gardevel.msbooks.models.Subcategory;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubcategoriesFragment extends Fragment implements SubcategoryListAdapter.SubcategoryClickListener, HttpAgent.HttpListener, SearchView.OnQueryTextListener {
    SubcategoryListAdapter mSubcategoryListAdapter;
    Category mCategory;
    Subcategory mSubCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategory = getArguments().getParcelable("argCategory");
        // Present only when this screen was opened from itself for a row that has children.
        if (getArguments().containsKey("argSubCategory")) {
            mSubCategory = getArguments().getParcelable("argSubCategory");
        }

        // Created before the fetch, so a reply that lands before the view exists still has an
        // adapter to fill.
        mSubcategoryListAdapter = new SubcategoryListAdapter();
        mSubcategoryListAdapter.setSubcategoryClickListener(this);

        fetchSubcategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Toolbar toolbar = getActivity().findViewById(R.id.toolbar_home);
        toolbar.setTitle(mCategory.getDescription());

        View fragmentView = inflater.inflate(R.layout.fragment_subcategories, null);
        SearchView searchView = fragmentView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        RecyclerView recyclerView = fragmentView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(mSubcategoryListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        recyclerView.addItemDecoration(new RowSpacingItemDecoration(20));


        return fragmentView;
    }

    //
    // QueryChangeListener
    //
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        mSubcategoryListAdapter.filter(s);
        return false;
    }

    //
    //SubcategoryClickListener
    //

    @Override
    public void onClickSubcategory(View view, int position) {
        Subcategory subcategory = mSubcategoryListAdapter.getSubcategory(position);
        // Only the exact string "1" counts as having children. Any other value, including the "0"
        // default, is treated as a leaf.
        if (subcategory.getHasChildCategory().compareTo("1") == 0) {
            // Navigate to the sub-subcategories
            Bundle args = new Bundle();
            args.putParcelable("argCategory", mCategory);
            args.putParcelable("argSubCategory", subcategory);

            // The new instance gets the tapped row as mSubCategory, so its fetch uses that row's
            // ID as the parent.
            Navigation.findNavController(view).navigate(R.id.SubCategories_To_SubCategories, args);
        } else {
            Bundle args = new Bundle();
            args.putParcelable("argCategory", mCategory);

            // If this has a subcategory assigned then it means we need to add Subcategory and SubSubcategory
            // otherwise only add Subcategory as we have it and then proceed to display items

            if (mSubCategory != null) {
                // At a nested level the parent row goes out as the subcategory and the tapped row
                // as the sub-subcategory. Example: Category, then A (has children), then B (leaf)
                // gives the items screen A and B. Only the immediate parent is kept, so deeper
                // paths pass at most two levels.
                args.putParcelable("argSubcategory", mSubCategory);
                args.putParcelable("argSubSubCategory", subcategory);
            } else {
                args.putParcelable("argSubcategory", subcategory);
            }
            Navigation.findNavController(view).navigate(R.id.subcategories_to_items, args);
        }
    }

    //
    // Http Listener
    //

    @Override
    public void onHttpCompletion(HttpResponse response) {
        if (response != null) {
            // Replies with other tags are ignored.
            if (response.getTag().equals("get_category")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch the categories, please try later.");
                    return;
                }
                ArrayList<Subcategory> subcategories = new ArrayList<>();
                JSONArray data = response.getDataArray();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject object = (JSONObject) data.opt(i);
                    if (object != null) {
                        Subcategory sc = new Subcategory(object.optInt("intID", 0),
                                object.optString("strDesc", ""),
                                object.optString("btHasChildCategory", "0"),
                                R.id.subcategories_to_items);
                        subcategories.add(sc);
                    }
                }
                // Replaces the adapter's whole list with this reply's rows.
                mSubcategoryListAdapter.setSubcategories(subcategories);
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete fetch categories request.");
        }
    }

    @Override
    public void showProgressBar(boolean flag) {
        ProgressBar progressBar = getActivity().findViewById(R.id.home_nav_progress_bar);
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    //
    // Private API
    //

    private void fetchSubcategories() {
        Map params = new HashMap();
        params.put("intCompanyID", "1");
        // The parent is the subcategory when one was passed, otherwise the top-level category.
        if (mSubCategory != null) {
            params.put("intParentID", mSubCategory.getId());
        } else {
            params.put("intParentID", mCategory.getId());
        }

        HttpRequest request = new HttpRequest("get_category", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }
}
