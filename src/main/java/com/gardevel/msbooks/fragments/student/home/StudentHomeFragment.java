/*
 * Builds the student home screen: a rotating banner, a horizontal row of categories and a
 * two-column grid of featured items. onCreate starts a chain of HTTP requests, each started from
 * the completion handler of the one before: app settings, then categories, then featured items,
 * then the custom past paper item. onHttpCompletion tells the replies apart by tag, and tells the
 * two "get_items" replies apart by mFetchingFeaturedItems. If the server reports a newer version
 * than the built-in one, the chain stops at a dialog whose two buttons both end the process.
 * Fetched data is kept in fields so that a recreated view can show it again.
 */
package com.gardevel.msbooks.fragments.student.home;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

public class StudentHomeFragment extends ItemCommonActionsFragment implements HttpAgent.HttpListener, Wishlist.WishlistChangeListener, BaseItemListAdapter.ItemClickListener {
    private LinearLayout mApplicationCatagoriesLayout;
    private ArrayList<Category> mCategories;
    protected ItemListAdapter mFeaturedItemsListAdapter;
    private ArrayList<Item> mFeaturedItems;
    private TextView categoriesTitleView;
    private TextView featuredItemsTitleView;
    /**
     * True from fetchFeaturedItems until that reply is handled. It is the only way to tell the
     * featured reply from the custom past paper reply, since both use the "get_items" tag.
     */
    private boolean mFetchingFeaturedItems = false;

    private ImageView bannerImageView;
    /**
     * Index of the next banner image to load. updateBannerImage wraps it to 0 once it passes the
     * end of the list.
     */
    private int _currentBannerImageIndex;
    /**
     * Created only when the settings list at least one banner image. Stays null otherwise, which
     * is why onDestroy checks it.
     */
    private Timer bannerUpdateTimer;
    /**
     * Null until the "get_appsettings" reply arrives. The "get_category" branch reads it, and
     * categories are requested only after it has been set.
     */
    private ApplicationSettings mApplicationSettings;

    /**
     * Local images that server categories are given in turn, by position.
     */
    private ArrayList<Integer> mImageDrawableResourceIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //
        // We need to listen for Wishlist changes
        //
        Wishlist wishlist = MyApplication.getInstance().getWishlist();
        // Paired with the removal in onDestroy, so the application-wide wishlist stops calling
        // this fragment once it is destroyed.
        wishlist.addOnWishlistChangeListner(this);

        // Created once per fragment rather than per view, so featured items survive the view being
        // recreated.
        mFeaturedItemsListAdapter = new ItemListAdapter();
        mFeaturedItemsListAdapter.setRightButton(Constants.HEART_BUTTON);
        mFeaturedItemsListAdapter.setItemClickListener(this);

        mImageDrawableResourceIds = new ArrayList<>();
        mImageDrawableResourceIds.add(R.drawable.type_alevels);
        mImageDrawableResourceIds.add(R.drawable.type_olevels);
        mImageDrawableResourceIds.add(R.drawable.type_cambridge_checkpoints);
        mImageDrawableResourceIds.add(R.drawable.type_teacher_resources);


        // First get the application settings to see if we need to force upgrade or not
        fetchApplicationSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the timer stops its background thread from posting further banner updates
        // after destruction.
        MyApplication.getInstance().getWishlist().removeOnWishlistChangeListener(this);
        if (bannerUpdateTimer != null) {
            bannerUpdateTimer.cancel();
        }
    }

    public void fetchApplicationSettings() {
        // Prepare parameters
        Map params = new HashMap();

        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intAppID", 21);

        // onHttpCompletion branches on this same string when the reply comes back.
        HttpRequest request = new HttpRequest("get_appsettings", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_home_student, null);

        mApplicationCatagoriesLayout = fragmentView.findViewById(R.id.applicationCatagories);
        this.categoriesTitleView = fragmentView.findViewById(R.id.categoryTitle);
        // On the first creation the title is hidden until categories arrive. On a recreated view
        // the stored list shows it at once.
        this.categoriesTitleView.setVisibility(mCategories == null ? View.GONE : View.VISIBLE);

        this.featuredItemsTitleView = fragmentView.findViewById(R.id.featuredItemsTitle);
        // Shown only when at least one featured item has been stored.
        this.featuredItemsTitleView.setVisibility(mFeaturedItems == null || mFeaturedItems.isEmpty() ? View.GONE : View.VISIBLE);

        this.bannerImageView = fragmentView.findViewById(R.id.bannerImageView);
        // Kept hidden until updateBannerImage shows the first image, so screens without banner
        // images never show it.
        this.bannerImageView.setVisibility(View.GONE);

        RecyclerView recyclerView = fragmentView.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mFeaturedItemsListAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 30, true));

        // Re-fills the row from mCategories when they were already fetched; otherwise this only
        // clears it.
        populateApplicationCategories();

        return fragmentView;
    }

    private void updateBannerImage()
    {
        // The timer calls this from its own thread, so the work is posted to the main looper,
        // where views may be touched.
        android.os.Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The wrap happens before the load. With 3 images, the index goes 0, 1, 2, then 3
                // is reset to 0.
                if(_currentBannerImageIndex >= mApplicationSettings.bannerSliderImages.size()) {
                    _currentBannerImageIndex = 0;
                }

                bannerImageView.setVisibility(View.VISIBLE);
                Picasso
                        .get()
                        .load(mApplicationSettings.bannerSliderImages.get(_currentBannerImageIndex))
                        .placeholder(R.drawable.app_logo)
                        .into(bannerImageView);

                // Advanced after loading, so the next tick shows the following image.
                _currentBannerImageIndex++;
            }
        });
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // Replies can arrive after the fragment has left its activity, and every step below needs
        // the activity.
        if (getActivity() == null) return;

        if (response != null) {
            if (response.getTag().equals("get_appsettings")) {
                if (response.getError() != null) {
                    // Returning here ends the chain, and no categories or items are requested.
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get latest application version information.");
                    return;
                }

                JSONArray data = response.getDataArray();
                mApplicationSettings = new ApplicationSettings(data);


                // Integer.parseInt throws NumberFormatException if either string is not a plain
                // integer. Example: server "12" against built-in "11" gives 11 < 12, so the update
                // dialog is shown.
                int latestAppVersion = Integer.parseInt(mApplicationSettings.applicationAndroidVersion);
                int currentAppVersion = Integer.parseInt(getString(R.string.app_current_version));

                // Only a strictly lower built-in version blocks. Equal or higher goes on to load
                // the screen.
                if(currentAppVersion < latestAppVersion) {
                    new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle("Information")
                            .setMessage("You are using an older version of Application, You need to update it to latest version.")
                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                    // First tries the store app's URI scheme for this package; if
                                    // no activity handles it, the catch opens the same listing in
                                    // a browser.
                                    final String appPackageName = getContext().getPackageName();
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }

                                    // The process is ended right after the store is launched,
                                    // whichever branch opened it.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            })
                            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Declining also ends the process, so an outdated build cannot
                                    // continue.
                                    android.os.Process.killProcess(android.os.Process.myPid());

                                }
                            })
                            .show();
                }

                else {
                    // From here we need to update the slider (if any), get the custom past paper item if any and also get all application categories here
                    MyApplication.getInstance().setCustomPastPaperIdentifier(mApplicationSettings.customPaperItemId);

                    // With an empty list no timer is created and the banner stays hidden.
                    if(mApplicationSettings.bannerSliderImages.size() > 0) {

                        _currentBannerImageIndex = 0;
                        // Shows the first image now instead of waiting for the first timer tick.
                        updateBannerImage();
                        bannerUpdateTimer = new Timer();
                        final TimerTask timerTask =  new TimerTask() {
                            @Override
                            public void run() {
                                updateBannerImage();
                            }
                        };



                        // The timer thread calls updateBannerImage every 10000 ms (10 seconds),
                        // first 10 seconds after the call above has shown the first image.
                        bannerUpdateTimer.scheduleAtFixedRate(timerTask, 10000, 10000);
                    }


                    // Requested only after mApplicationSettings is set, because the "get_category"
                    // branch reads its image paths.
                    fetchCategories();
                }


            } else if (response.getTag().equals("get_category")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get categories.");
                    return;
                }
                ArrayList<Category> categories = new ArrayList<>();
                JSONArray data = response.getDataArray();
                for (int i = 0; i < data.length(); i++) {
                    // Entries for which opt returns null are skipped. The loop index still
                    // advances, so the fallback image choice follows the raw position.
                    JSONObject object = (JSONObject) data.opt(i);
                    if (object != null) {

                        // The drawables cycle by index. With 4 of them, the sixth category (i = 5)
                        // gets 5 % 4 = 1, the second drawable.
                        int imageDrawableIdentifier = mImageDrawableResourceIds.get(i % mImageDrawableResourceIds.size());
                        // Missing fields default to ID 0 and empty strings. Every server category
                        // opens the subcategories screen.
                        Category category = new Category(object.optInt("intID", 0),
                                object.optString("strDesc", ""),
                                imageDrawableIdentifier,
                                object.optString("strImage", ""),
                                "",
                                R.id.student_home_to_subcategories);

                        categories.add(category);

                    }
                }

                // Insert position for the local categories. It advances after each insert, so they
                // stay at the front in the order they are added. With all three present, they fill
                // positions 0 to 2 and the first server category moves to 3.
                int localCategoryIndex = 0;
                // Each local category is added only when the settings give a non-empty image path
                // for it. The path doubles as the on/off switch.
                if (!mApplicationSettings.teacherResourcedCategoryImage.isEmpty()) {
                    // ID 0 because this entry navigates to its own screen instead of being looked
                    // up as a server category.
                    Category teacherResourcesCategory = new Category(0,
                            "Teacher's Resources",
                            R.drawable.teacher_resource,
                            mApplicationSettings.teacherResourcedCategoryImage,
                            "",
                            R.id.student_home_to_teachers_list);

                    // Those present go ahead of the server categories in this order: Teacher's
                    // Resources, appointments, then the schedule entry.
                    categories.add(localCategoryIndex++, teacherResourcesCategory);
                }

                if (!mApplicationSettings.appointmentsCategoryImage.isEmpty()) {
                    Category teacherAppointmentsCategory = new Category(0,
                            "Student Appointments",
                            R.drawable.teacher_student_appointments,
                            mApplicationSettings.appointmentsCategoryImage,
                            "",
                            R.id.student_home_to_student_appointments);

                    categories.add(localCategoryIndex++, teacherAppointmentsCategory);
                }

                if (!mApplicationSettings.tutionsCategoryImage.isEmpty()) {
                    Category teachersWithSchedule = new Category(0,
                            "Teachers With Schedule",
                            R.drawable.teacher_with_schedules,
                            mApplicationSettings.tutionsCategoryImage,
                            "",
                            R.id.student_home_to_teachers_with_schedule);

                    categories.add(localCategoryIndex++, teachersWithSchedule);
                }

                if (!mApplicationSettings.customPastPaperCategoryImage.isEmpty()) {
                    Category customPastPaperCategory = new Category(0,
                            "Custom Past Papers",
                            R.drawable.custom_past_papers,
                            mApplicationSettings.customPastPaperCategoryImage,
                            "",
                            R.id.student_home_to_custom_past_papers);

                    // Unlike the other local categories, this one is appended after all server
                    // categories.
                    categories.add(categories.size(), customPastPaperCategory);
                }



                mCategories = categories;
                // Shown even when the reply held no categories.
                categoriesTitleView.setVisibility(View.VISIBLE);
                populateApplicationCategories();

                // The next step of the chain; it runs only after a successful category reply.
                fetchFeaturedItems();
            } else if (response.getTag().equals("get_items")) {
                if (mFetchingFeaturedItems) {
                    // Cleared before the error check, so a failed featured fetch does not leave a
                    // later "get_items" reply treated as featured.
                    mFetchingFeaturedItems = false;
                    if (response.getError() != null) {
                        AppUtils.showAlert(getActivity(), "Error", "Unable to get featured items.");
                        return;
                    }
                    if (mFeaturedItems == null) {
                        mFeaturedItems = new ArrayList<>();
                    }

                    // The same list object is reused and emptied, so a new reply replaces the old
                    // items instead of adding to them.
                    mFeaturedItems.clear();

                    JSONArray data = response.getDataArray();
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject object = (JSONObject) data.opt(i);
                            if (object != null) {
                                // Entries that the Item constructor rejects are dropped silently.
                                // The rest are still shown.
                                try {
                                    Item item = new Item(object);
                                    mFeaturedItems.add(item);
                                } catch (JSONException ex) {

                                }
                            }
                        }

                        // The title and adapter are updated only when the reply holds at least one
                        // entry.
                        this.featuredItemsTitleView.setVisibility(View.VISIBLE);
                        mFeaturedItemsListAdapter.setItems(mFeaturedItems);

                    }

                    // Now get the custom past paper item

                    fetchCustomPastPaperItem();
                } else {
                    if (response.getError() != null) {
                        AppUtils.showAlert(getActivity(), "Error", "Unable to get items.");
                        return;
                    }

                    JSONArray data = response.getDataArray();
                    // Only the first entry is used as the custom past paper item. An empty reply
                    // leaves the stored item unchanged.
                    if (data.length() > 0) {
                        try {
                            JSONObject object = (JSONObject) data.opt(0);
                            Item customPastPaperItem = new Item(object);
                            MyApplication.getInstance().setCustomPastPaperItem(customPastPaperItem);
                        } catch (JSONException ex) {
                            AppUtils.showAlert(getActivity(), "Error", "Unable to get items.");
                        }
                    }
                }
            } else {
                // Replies with any other tag are passed to ItemCommonActionsFragment.
                super.onHttpCompletion(response);
            }
        } else {
            // A null response is reported as one failed request, whichever request it was.
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean flag) {
        // Can be called after the fragment has left its activity; the bar lives in the activity's
        // layout.
        if (getActivity() == null) return;
        ProgressBar progressBar = getActivity().findViewById(R.id.home_nav_progress_bar);
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    private void fetchCategories() {
        Map params = new HashMap();
        params.put("intCompanyID", Constants.COMPANY_ID);

        HttpRequest request = new HttpRequest("get_category", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    public void fetchFeaturedItems() {
        // Set before the request starts, so the reply is routed to the featured branch.
        mFetchingFeaturedItems = true;
        Map params = new HashMap();
        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("btIsFeatured", "1");

        HttpRequest request = new HttpRequest("get_items", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    public void fetchCustomPastPaperItem() {
        // Cleared so that this reply, which shares the "get_items" tag, takes the custom past
        // paper branch.
        mFetchingFeaturedItems = false;
        Map params = new HashMap();
        params.put("intCompanyID", Constants.COMPANY_ID);
        // The identifier was stored from the settings reply before categories were fetched.
        params.put("intID", MyApplication.getInstance().getCustomPastPaperIdentifier());

        HttpRequest request = new HttpRequest("get_items", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    void populateApplicationCategories() {
        // Cleared first because this runs on every onCreateView and again when categories arrive;
        // without it the cards would be duplicated.
        mApplicationCatagoriesLayout.removeAllViews();
        if (mCategories == null) {
            return;
        }

        for (Category category : mCategories) {
            View categoryView = LayoutInflater.from(getContext()).inflate(R.layout.item_application_category, null);

            ImageView imageView = categoryView.findViewById(R.id.categoryImage);
            TextView titleView = categoryView.findViewById(R.id.categoryTitle);
            titleView.setText(category.getDescription());

            // An empty path means a local drawable; otherwise the remote image is loaded.
            if (category.getmImagePath().equals("")) {
                Picasso.get()
                        .load(category.getImageResourceId())
                        .into(imageView);
            } else {
                Picasso.get().load(category.getmImagePath())
                        .into(imageView);
            }

            // The click listener reads the category back from this tag, so one listener class
            // serves every card.
            categoryView.setTag(category);

            // Each card is the screen width divided by 2.5. Example: 1080 px gives 432 px, so
            // about two and a half cards fit on screen.
            int totalWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / 2.5);

            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(totalWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            layoutParams.setMargins(5, 0, 5, 0);
            categoryView.setLayoutParams(layoutParams);
            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Category category = (Category) view.getTag();
                    Bundle args = new Bundle();
                    args.putParcelable("argCategory", category);

                    // Each category carries its own destination. Server ones go to subcategories;
                    // local ones go to their own screens.
                    Navigation.findNavController(view).navigate(category.navigationResourceIdentifier, args);
                }
            });

            mApplicationCatagoriesLayout.addView(categoryView);
        }
    }

    //
    // Wishlist Change Listener Method
    //

    @Override
    public void onWishlistChanged() {
        // Redraws the grid so each item's heart button reflects the current wishlist.
        mFeaturedItemsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClickItem(View view, int position) {
        Item item = mFeaturedItemsListAdapter.getItem(position);
        Bundle args = new Bundle();
        args.putParcelable("argItem", item);
        args.putInt("argRootNavigation", Constants.NAV_HOME);

        Navigation.findNavController(view).navigate(R.id.student_home_to_item_details, args);
    }

    @Override
    public void onAddItemToCart(View view, int position) {
        Item item = mFeaturedItemsListAdapter.getItem(position);
        // Featured items can be added to the cart from the grid without opening details.
        onItemToCart(item, true, "");
    }

    /**
     * This adapter's rows offer no remove action, so the callback does nothing.
     */
    @Override
    public void onRemoveItem(View view, int position) {
    }

    @Override
    public void onItemToWishList(View view, int position, boolean flag) {
        Item item = mFeaturedItemsListAdapter.getItem(position);
        onItemToWishlist(item, flag);
    }
}
