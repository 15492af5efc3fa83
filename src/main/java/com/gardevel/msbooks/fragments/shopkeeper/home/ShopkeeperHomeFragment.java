/*
 * Shows the shopkeeper home screen's category list, but only after checking the installed build
 * against the server. onCreate sends a get_appsettings request, and onHttpCompletion routes every
 * reply by its tag. That reply either blocks an outdated build with an update dialog or stores the
 * settings and sends get_category. The category reply becomes Category rows, each given a cycling
 * drawable, and goes to the adapter the RecyclerView shows. Tapping a row navigates to the
 * subcategory screen with that category as an argument.
 */
package com.gardevel.msbooks.fragments.shopkeeper.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.CategoryListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.decorations.RowSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.ApplicationSettings;
import com.gardevel.msbooks.models.Category;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for its own HTTP requests and for taps on category rows.
 */
public class ShopkeeperHomeFragment extends Fragment implements HttpAgent.HttpListener, CategoryListAdapter.CategoryClickListener {

    private Toolbar mToolbar;

    private CategoryListAdapter mCategoryListAdapter;
    /**
     * Drawables handed out to categories in turn by list position; filled in onCreate.
     */
    private ArrayList<Integer> mImageDrawableResourceIds;
    /**
     * Settings from the last get_appsettings reply; set just before the version comparison.
     */
    private ApplicationSettings mApplicationSettings;

    public ShopkeeperHomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is made here rather than in onCreateView, so it exists before any reply
        // arrives and is reused when the view is recreated.
        mCategoryListAdapter = new CategoryListAdapter();
        mCategoryListAdapter.setCategoryClickListener(this);

        // Four images; the category loop picks one by position modulo this list's size.
        mImageDrawableResourceIds = new ArrayList<>();
        mImageDrawableResourceIds.add(R.drawable.type_alevels);
        mImageDrawableResourceIds.add(R.drawable.type_olevels);
        mImageDrawableResourceIds.add(R.drawable.type_cambridge_checkpoints);
        mImageDrawableResourceIds.add(R.drawable.type_teacher_resources);

        //Check the app version before the categories are fetched
        fetchApplicationSettings();
    }

    /**
     * Requests the app settings; the reply comes back through onHttpCompletion under the tag
     * get_appsettings.
     */
    public void fetchApplicationSettings() {
        Map<String, Object> data = new HashMap<>();
        data.put("intCompanyID", Constants.COMPANY_ID);
        data.put("intAppID", 21);

        // The first argument is the same string that onHttpCompletion compares with getTag() to
        // route the reply.
        HttpRequest httpRequest = new HttpRequest("get_appsettings", HttpRequest.Method.GET, data);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the layout's root element are ignored.
        View rootView = inflater.inflate(R.layout.fragment_home_shopkeeper, null);

        //Setup Recycler View for Categories List
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(mCategoryListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RowSpacingItemDecoration(20));

        return rootView;
    }
    @Override
    public void onHttpCompletion(HttpResponse httpResponse) {
        // The reply can arrive after the fragment has left its activity, which every step needs.
        if (getActivity() == null) return;
        if (httpResponse != null) {
            // Settings reply: an error returns here, so categories are never requested.
            if (httpResponse.getTag().equals("get_appsettings")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get latest application version information.");
                    return;
                }
                JSONArray jsonArray = httpResponse.getDataArray();
                mApplicationSettings = new ApplicationSettings(jsonArray);
                // Both versions are parsed as integers and compared: a build at 12 against a
                // server value of 14 gets the update dialog, while a build at 14 or higher
                // continues.
                int currentVersion = Integer.parseInt(mApplicationSettings.applicationAndroidVersion);
                int appCurrentVersion = Integer.parseInt(getString(R.string.app_current_version));
                if(appCurrentVersion < currentVersion) {
                    new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle("Information")
                            .setMessage("You are using an older version of Application, You need to update it to latest version.")
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // OK ends the app's process, so an outdated build never
                                    // reaches the category list.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object
                                    // Tries the store app's market: link first; if no activity can
                                    // handle it, the web listing is opened instead.
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                    // The process is ended after launching the store page as well.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                            .show();
                } else {
                    // Stores the settings' custom paper identifier on the application singleton,
                    // then requests categories.
                    MyApplication.getInstance().setCustomPastPaperIdentifier(mApplicationSettings.customPaperItemId);
                    fetchCategories();
                }
            } else if (httpResponse.getTag().equals("get_category")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch the categories.");
                } else {
                    ArrayList<Category> categories = new ArrayList<>();
                    JSONArray jsonArray = httpResponse.getDataArray();
                    // Entries that are not JSON objects are skipped but still advance i, so the
                    // image cycle follows raw array positions.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        if (jsonObject != null) {
                            // With four drawables, positions 0 to 3 take one each, and position 4
                            // wraps back to index 0, type_alevels.
                            int index = i % mImageDrawableResourceIds.size();
                            int imageDrawableResourceId = mImageDrawableResourceIds.get(index);
                            // Missing fields fall back to id 0 and empty strings; every row
                            // navigates through shopkeeper_home_to_subcategories.
                            Category category = new Category(jsonObject.optInt("intID", 0), jsonObject.optString("strDesc", ""), imageDrawableResourceId, jsonObject.optString("strImage", ""), "", R.id.shopkeeper_home_to_subcategories);
                            categories.add(category);
                        }
                    }

                    // Replaces the adapter's list with the parsed categories.
                    mCategoryListAdapter.setCategories(categories);
                }
            }
        } else {
            // A null response gets a generic error, whatever the request was.
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        // The progress bar belongs to the hosting activity's layout, so it is looked up there
        // rather than in this fragment's view.
        if (getActivity() == null) return;
        Activity activity = getActivity();
        ProgressBar progressBar = activity.findViewById(R.id.home_nav_progress_bar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClickCategory(View v, int position) {
        // The category goes under argCategory, the key ShopkeeperSubcategoriesFragment reads in
        // onCreate.
        Category category = mCategoryListAdapter.getCategory(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("argCategory", category);
        Navigation.findNavController(v).navigate(category.navigationResourceIdentifier, bundle);
    }

    /**
     * Needs an attached activity for its preferences; it is only called from onHttpCompletion
     * after that check.
     */
    private void fetchCategories() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        // userGroupId defaults to -1 when nothing has been stored under that key.
        int userGroupId = sharedPreferences.getInt("userGroupId", -1);
        Map<String, Object> data = new HashMap<>();
        data.put("intCompanyID", Constants.COMPANY_ID);
        data.put("intUserGroupID", userGroupId);
        HttpRequest httpRequest = new HttpRequest("get_category", HttpRequest.Method.GET, data);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }
}
