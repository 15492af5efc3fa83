/*
 * Drives the teacher home screen through a chain of server requests, each started from the
 * previous reply in onHttpCompletion: application settings, then categories, then featured items,
 * then the custom past paper item. The settings reply decides whether the app is out of date; if
 * it is, a dialog ends the process. Otherwise the reply stores the custom past paper id and starts
 * a timer that cycles banner images. The category reply merges server categories with locally
 * defined ones into a horizontal strip, and the featured items fill a two-column grid whose rows
 * can go to the cart or the wish list. The fragment also listens to the shared wish list so it can
 * redraw that grid.
 */
package com.gardevel.msbooks.fragments.teacher.home;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.BaseItemListAdapter;
import com.gardevel.msbooks.adapters.ItemListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.decorations.GridSpacingItemDecoration;
import com.gardevel.msbooks.fragments.student.common.ItemCommonActionsFragment;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.ApplicationSettings;
import com.gardevel.msbooks.models.Category;
import com.gardevel.msbooks.models.Item;
import com.gardevel.msbooks.models.Wishlist;
import com.gardevel.msbooks.utils.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherHomeFragment extends ItemCommonActionsFragment implements
        HttpAgent.HttpListener, Wishlist.WishlistChangeListener,
        BaseItemListAdapter.ItemClickListener {

    /**
     * Created in onCreate, so the grid built in onCreateView always has an adapter. Rows show the
     * heart button and report their clicks back to this fragment.
     */
    protected ItemListAdapter mFeaturedItemsListAdapter;


    private TextView categoriesTitleView;
    private TextView featuredItemsTitleView;
    private LinearLayout mApplicationCatagoriesLayout;
    private ImageView bannerImageView;
    /**
     * Index of the next banner URL to show. updateBannerImage wraps it to 0 once it passes the end
     * of the list.
     */
    private int _currentBannerImageIndex;

    /**
     * Null until the category reply arrives. While it is null, onCreateView hides the title and
     * populateApplicationCategories leaves the strip empty.
     */
    private ArrayList<Category> mCategories;
    /**
     * Null until the first featured items reply. After that, the same list is cleared and refilled
     * on each reply.
     */
    private ArrayList<Item> mFeaturedItems;

    /**
     * Fallback images for server categories, picked by position modulo the list size.
     */
    private  ArrayList<Integer> mImageDrawableResourceIds;

    /**
     * The featured items request and the custom past paper request both use the get_items tag.
     * This flag is true only while the featured request is outstanding, and it tells
     * onHttpCompletion which of the two replies it has received.
     */
    private boolean mFetchingFeaturedItems = false;

    /**
     * Created only when the settings include banner images. It is cancelled in onDestroy so its
     * thread stops posting updates.
     */
    private Timer bannerUpdateTimer;
    /**
     * Set by a successful settings reply. The category handling reads it, which works because
     * categories are only requested after that reply.
     */
    private ApplicationSettings mApplicationSettings;

    public TeacherHomeFragment() {
    }

    /////////////////////////////////////////////////
    // Fragment override
    /////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MyApplication.getInstance().getWishlist().addOnWishlistChangeListner( this);

        mFeaturedItemsListAdapter = new ItemListAdapter();
        mFeaturedItemsListAdapter.setRightButton(Constants.HEART_BUTTON);
        mFeaturedItemsListAdapter.setItemClickListener( this);

        mImageDrawableResourceIds = new ArrayList<>();
        // Four drawables, which server categories cycle through in order.
        mImageDrawableResourceIds.add(R.drawable.type_alevels);
        mImageDrawableResourceIds.add(R.drawable.type_olevels);
        mImageDrawableResourceIds.add(R.drawable.type_cambridge_checkpoints);
        mImageDrawableResourceIds.add(R.drawable.type_teacher_resources);

        // The request chain starts here, once per fragment instance rather than on each view
        // creation, so a recreated view reuses the cached categories and featured items.
        fetchApplicationSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().getWishlist().removeOnWishlistChangeListener( this);
        // Still null when settings never arrived or carried no banner images.
        if (bannerUpdateTimer != null) {
            bannerUpdateTimer.cancel();
        }
    }

    public void fetchApplicationSettings() {
        // Build HTTP request
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intAppID", 21) ;

        // Fetch the application settings first
        HttpRequest httpRequest = new HttpRequest("get_appsettings", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_teacher, null);

        mApplicationCatagoriesLayout = v.findViewById(R.id.applicationCatagories);

        categoriesTitleView = v.findViewById(R.id.categoryTitle);
        // The titles are shown only when data was already loaded, for example when the view is
        // created again after the replies came in.
        categoriesTitleView.setVisibility(mCategories == null ? View.GONE : View.VISIBLE);

        featuredItemsTitleView = v.findViewById(R.id.featuredItemsTitle);
        featuredItemsTitleView.setVisibility(mFeaturedItems == null || mFeaturedItems.isEmpty() ? View.GONE : View.VISIBLE);

        bannerImageView = v.findViewById(R.id.bannerImageView);
        // Stays hidden until updateBannerImage shows the first image.
        bannerImageView.setVisibility(View.GONE);

        // Set up the featured items RecyclerView
        RecyclerView featuredItemsRecyclerView = v.findViewById(R.id.recyclerView);
        featuredItemsRecyclerView.setHasFixedSize(true);
        featuredItemsRecyclerView.setAdapter(mFeaturedItemsListAdapter);

        int spanCount = 2; // 2 columns
        int spacing = 30; // 30px
        boolean includeEdge = true;
        featuredItemsRecyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), spanCount));
        featuredItemsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));


        // Rebuilds the category strip from mCategories. With no categories yet, it just leaves the
        // strip empty.
        populateApplicationCategories();

        return v;
    }

    private void updateBannerImage() {
        // Timer tasks run on the timer's own thread, but Android requires view work on the main
        // thread, so that work is posted there.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Example with three URLs: successive calls show indexes 0, 1 and 2, then index 3
                // is reset to 0 and the cycle repeats.
                if (_currentBannerImageIndex >= mApplicationSettings.bannerSliderImages.size()) {
                    _currentBannerImageIndex = 0;
                }
                bannerImageView.setVisibility(View.VISIBLE);
                String imgUrl = mApplicationSettings.bannerSliderImages.get(_currentBannerImageIndex);
                // Picasso shows the app logo until the download finishes, loading into the same
                // view each time.
                Picasso.get().load(imgUrl).placeholder(R.drawable.app_logo).into(bannerImageView);
                _currentBannerImageIndex++;
            }
        });
     }

    /////////////////////////////////////////////////
    // HttpAgent.HttpListener implementation
    /////////////////////////////////////////////////
    @Override
    public void onHttpCompletion(HttpResponse response) {
        // Replies can arrive after the fragment has left its activity, and every step below needs
        // the activity.
        if (getActivity() == null) return;

        // Process response
        if (response != null) {
            if (response.getTag().equals("get_appsettings")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get latest application version information.");
                } else {
                    JSONArray appSettings = response.getDataArray();
                    mApplicationSettings = new ApplicationSettings(appSettings);
                    // Both versions must be plain integers, because Integer.parseInt throws
                    // NumberFormatException on anything else. Example: current 12 with latest 13
                    // opens the dialog; 13 with 13 continues normally.
                    int latestAppVersion = Integer.parseInt(mApplicationSettings.applicationAndroidVersion);
                    int currentAppVersion = Integer.parseInt(getString(R.string.app_current_version));
                    if (currentAppVersion < latestAppVersion) {
                        // Neither button lets the user keep using this version: OK ends the
                        // process, and Update opens the store page first and then ends it.
                        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle("Information")
                                .setMessage("You are using an older version of Application, You need to update it to latest version.")
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        Process.killProcess(Process.myPid());
                                    }
                                })
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        final String appPackageName = getContext().getPackageName();
                                        try {
                                            // The market: scheme opens the Play Store app. If no
                                            // activity can handle it, the
                                            // ActivityNotFoundException leads to the web page for
                                            // the same package.
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        Process.killProcess(Process.myPid());
                                    }
                                })
                                .show();
                    } else {
                        // Stored here, before fetchCustomPastPaperItem reads it at the end of the
                        // chain.
                        MyApplication.getInstance().setCustomPastPaperIdentifier(mApplicationSettings.customPaperItemId);

                        // Current version is the latest one.
                        // Setup banner timer to update banner images every 10 seconds.
                        if (mApplicationSettings.bannerSliderImages.size() > 0) {
                            _currentBannerImageIndex = 0;
                            // Shows the first image at once instead of waiting for the first timer
                            // run.
                            updateBannerImage();
                            bannerUpdateTimer = new Timer();
                            // The first run waits one period, as the call above shows the first image.
                            long bannerDelay = 10000;
                            long bannerPeriod = 10000;
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    updateBannerImage();
                                }
                            };
                            bannerUpdateTimer.scheduleAtFixedRate(task, bannerDelay,bannerPeriod);
                        }

                        // Fetch the app's categories from server
                        fetchCategories();
                    }
                }
            } else if (response.getTag().equals("get_category")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get categories.");
                } else {
                    ArrayList<Category> categories = new ArrayList<>();
                    JSONArray cs = response.getDataArray();
                    for (int j = 0; j < cs.length(); j++) {
                        JSONObject category = (JSONObject)cs.opt(j);
                        if (category != null) {
                            // Example: with four drawables, the sixth category (j = 5) gets 5 % 4
                            // = 1, the second drawable.
                            int resIndex = j % mImageDrawableResourceIds.size();
                            int resid = mImageDrawableResourceIds.get(resIndex);
                            // Missing fields fall back to id 0 and empty strings. Every server
                            // category navigates to the subcategories screen.
                            Category c = new Category(
                                    category.optInt("intID", 0),
                                    category.optString("strDesc", ""),
                                    resid,
                                    category.optString("strImage", ""),
                                    "",
                                    R.id.teacher_home_to_subcategories);
                            categories.add(c);
                        }
                    }

                    // Add teacher resources category at start of the application categories
                    int localCategoryIndex = 0;
                    // Each local category is added only when the settings carry an image URL for
                    // it.
                    if (mApplicationSettings.teacherResourcedCategoryImage.isEmpty() == false) {
                        Category teacherResourceCategory = new Category(
                                0,
                                "Teacher's Resources",
                                R.drawable.teacher_resource   ,
                                mApplicationSettings.teacherResourcedCategoryImage,
                                "",
                                R.id.teacher_home_to_teachers_list);
                        // These inserts go in this order ahead of the server categories, so those
                        // present of Teacher's Resources, Appointments and Schedules come first.
                        categories.add(localCategoryIndex++, teacherResourceCategory);
                    }

                    // Add Appointments category after the local categories above
                    if (mApplicationSettings.appointmentsCategoryImage.isEmpty() == false) {
                        Category appointmentsCategory = new Category(
                                0,
                                "Appointments",
                                R.drawable.teacher_student_appointments,
                                mApplicationSettings.appointmentsCategoryImage,
                                "",
                                R.id.teacher_home_to_teacher_appointment);
                        categories.add(localCategoryIndex++, appointmentsCategory);
                    }

                    // Add Schedule category after the local categories above
                    if (mApplicationSettings.scheduleCategoryImage.isEmpty() == false) {
                        Category scheduleCategory = new Category(
                                0,
                                "Schedules",
                                R.drawable.teacher_with_schedules,
                                mApplicationSettings.scheduleCategoryImage,
                                "",
                                R.id.teacher_home_to_teacher_schedules);
                        categories.add(localCategoryIndex++, scheduleCategory);
                    }

                    // Add Sales Report category at end of the application categories
                        Category salesReportCategory = new Category(
                                0,
                                "Sales Report",
                                R.drawable.teacher_with_schedules,
                                mApplicationSettings.scheduleCategoryImage,
                                "",
                                R.id.teacher_home_to_teacher_sales_report);
                        // Added with no condition, after the server categories, and it uses the
                        // schedule image URL. If that URL is empty, populateApplicationCategories
                        // loads the local drawable instead. Example with all local images present
                        // and three server categories: Teacher's Resources, Appointments,
                        // Schedules, the three server categories, Sales Report, Custom Past
                        // Papers.
                        categories.add(categories.size(), salesReportCategory);


                    // Add Custom Past Papers category at end of the application categories
                    if (mApplicationSettings.customPastPaperCategoryImage.isEmpty() == false) {
                        Category customPastPapersCategory = new Category(
                                0,
                                "Custom Past Papers",
                                R.drawable.custom_past_papers   ,
                                mApplicationSettings.customPastPaperCategoryImage,
                                "",
                                R.id.teacher_home_to_custom_past_papers);
                        // Goes last, after Sales Report, whenever its image URL is present.
                        categories.add(categories.size(), customPastPapersCategory);
                    }

                    mCategories = categories;

                    categoriesTitleView.setVisibility(View.VISIBLE);
                    // The title and strip are refreshed now. On a later view creation,
                    // onCreateView rebuilds them from mCategories.
                    populateApplicationCategories();

                    // Now that we have application categories defined we fetch featured items
                    fetchFeaturedItems();
                }
            } else if (response.getTag().equals("get_items")) {
                if (mFetchingFeaturedItems) {
                    // Cleared first, so the next get_items reply is read as the custom past paper
                    // item even when this one failed.
                    mFetchingFeaturedItems = false;
                    if (response.getError() != null) {
                        AppUtils.showAlert(getActivity(), "Error", "Unable to get featured items.");
                    } else {
                        if (mFeaturedItems == null) {
                            mFeaturedItems = new ArrayList<>();
                        }
                        // Reusing and clearing the list drops any items from an earlier reply.
                        mFeaturedItems.clear();

                        JSONArray items = response.getDataArray();
                        // With no items, the adapter and title are left as they were, but the
                        // chain still continues to the custom past paper item.
                        if (items.length() > 0) {
                            for (int j = 0; j < items.length(); j++) {
                                JSONObject itemObj = (JSONObject)items.opt(j);
                                if (itemObj != null) {
                                    try {
                                        Item item = new Item(itemObj);
                                        mFeaturedItems.add(item);
                                    } catch (JSONException e) {
                                        // An item that fails to parse is skipped, and the rest are
                                        // kept.
                                        continue;
                                    }
                                }
                            }
                            featuredItemsTitleView.setVisibility(View.VISIBLE);
                            mFeaturedItemsListAdapter.setItems(mFeaturedItems);
                        }

                        // Fetch the Custom past paper item object
                        fetchCustomPastPaperItem();
                    }
                }
                else {
                    if (response.getError() != null) {
                        AppUtils.showAlert(getActivity(), "Error", "Unable to get items.");
                    } else {
                        JSONArray items = response.getDataArray();
                        if (items.length() > 0) {
                            try {
                                // Only the first returned item is used, since the request names a
                                // single id.
                                JSONObject itemObj = (JSONObject) items.opt(0);
                                Item customSetupItem = new Item(itemObj);
                                // Stored on the shared application object rather than in this
                                // fragment.
                                MyApplication.getInstance().setCustomPastPaperItem(customSetupItem);
                            } catch (JSONException e) {
                                AppUtils.showAlert(getActivity(), "Error", "Unable to get items.");
                            }
                        }
                    }
                }
            } else {
                // Any other tag (cart and wishlist replies) is passed to the base class handler.
                super.onHttpCompletion(response);
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        // Same guard as in onHttpCompletion; the progress bar lives in the activity layout.
        if (getActivity() == null) return;
        ProgressBar progressBar = getActivity().findViewById(R.id.home_nav_progress_bar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void fetchCategories() {
        // Build HTTP request
        Map<String, Object> params = new HashMap<>();
        // Only the company id is sent, and the reply comes back tagged get_category.
        params.put("intCompanyID", Constants.COMPANY_ID);

        HttpRequest httpRequest = new HttpRequest("get_category", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    public void fetchFeaturedItems() {
        // Set before the request starts, so that this reply, tagged get_items like the custom past
        // paper request, is recognised as the featured list.
        mFetchingFeaturedItems = true;
        // Fetch the teacher's featured items
        // Build HTTP request
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("btIsFeatured", "1");

        HttpRequest httpRequest = new HttpRequest("get_items", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    public void fetchCustomPastPaperItem() {
        // Clears the flag so this get_items reply goes to the custom past paper branch.
        mFetchingFeaturedItems = false;
        // Fetch the Custom past paper item object
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        // Uses the id stored from the settings reply.
        params.put("intID", MyApplication.getInstance().getCustomPastPaperIdentifier());

        HttpRequest httpRequest = new HttpRequest("get_items", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }


    /////////////////////////////////////////////////
    // Application and other UI navigation methods
    /////////////////////////////////////////////////
    void populateApplicationCategories() {

        // First remove all views that were added before
        mApplicationCatagoriesLayout.removeAllViews();

        // If mCategory is null then we don't have category info.
        if (mCategories == null) { return; }

        // Each category gets its own inflated view, added to the strip in list order.
        for (Category category : mCategories) {
            View categoryItem = LayoutInflater.from(getContext()).inflate(R.layout.item_application_category, null);

            ImageView iv = categoryItem.findViewById(R.id.categoryImage);
            TextView tv = categoryItem.findViewById(R.id.categoryTitle);

            tv.setText(category.getDescription());
            // A non-empty image URL takes precedence over the local drawable.
            if (category.getmImagePath().equals("") == false) {
                Picasso.get().load(category.getmImagePath()).into(iv);
            } else {
                Picasso.get().load(category.getImageResourceId()).into(iv);
            }

            // The category is kept in the view's tag so the click listener can read it back from
            // the tapped view.
            categoryItem.setTag(category);

            // The width is the physical screen width divided by 2.5 and truncated, e.g. 1080 px
            // gives 432 px, with a 5 px margin on each side.
            int windowWidth = (int)(Resources.getSystem().getDisplayMetrics().widthPixels / 2.5);
            LinearLayout.LayoutParams rp = new LinearLayout.LayoutParams(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            rp.setMargins(5, 0, 5, 0);

            categoryItem.setLayoutParams(rp);
            categoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Category category = (Category) view.getTag();

                    Bundle args = new Bundle();
                    args.putParcelable("argCategory", category);
                    // Each category carries its own destination, so one listener serves server
                    // categories, local ones and Sales Report alike.
                    Navigation.findNavController(view).navigate(category.navigationResourceIdentifier, args);
                }
            });

            mApplicationCatagoriesLayout.addView(categoryItem);
        }
    }

    /////////////////////////////////////////////////
    // Wishlist change listener
    /////////////////////////////////////////////////
    @Override
    public void onWishlistChanged() {
        // Redraws every featured row whenever the shared wish list changes, including changes made
        // on other screens.
        mFeaturedItemsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickItem(View view, int position) {
        // Item clicked in the recycler view
        Item clickedItem = mFeaturedItemsListAdapter.getItem(position);
        Bundle args = new Bundle();
        args.putParcelable("argItem", clickedItem);
        args.putInt("argRootNavigation", Constants.NAV_HOME);
        // Passes the item, with NAV_HOME as the root navigation, to the item details destination.
        Navigation.findNavController(view).navigate(R.id.teacher_home_to_item_details, args);
    }

    @Override
    public void onRemoveItem(View view, int position) {

    }

    @Override
    public void onAddItemToCart(View view, int position) {
        Item itemToCart = mFeaturedItemsListAdapter.getItem(position);
        onItemToCart(itemToCart, true, "");
    }

    @Override
    public void onItemToWishList(View view, int position, boolean isSelected) {
        Item itemToWishlist = mFeaturedItemsListAdapter.getItem(position);
        // isSelected comes from the adapter and is passed straight through to the base class
        // handler.
        onItemToWishlist(itemToWishlist, isSelected);
    }
}
