/*
 * Shows the signed-in user's wish list as a two-column grid, and keeps the item count label, the
 * clear button and the bottom navigation badges in step with it. The list itself lives in the
 * application-wide Wishlist object. The fragment registers on it as a change listener, and on the
 * current user as a state listener, in onCreate, and removes both in onDestroy. Server data
 * arrives through onHttpCompletion: a fetch replaces the shared wish list contents, a clear
 * empties it, and any other reply tag goes to the base class. The user id sent with each request
 * is read from the "msbooks_prefs" shared preferences.
 */
package com.gardevel.msbooks.fragments.student.wishlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.BaseItemListAdapter;
import com.gardevel.msbooks.adapters.WishlistAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.decorations.GridSpacingItemDecoration;
import com.gardevel.msbooks.fragments.student.common.ItemCommonActionsFragment;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Item;
import com.gardevel.msbooks.models.User;
import com.gardevel.msbooks.models.Wishlist;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistFragment extends ItemCommonActionsFragment implements
        View.OnClickListener,
        BaseItemListAdapter.ItemClickListener,
        Wishlist.WishlistChangeListener,
        User.UserStateChangedListener
{

    /**
     * Created in onCreate, before any view exists, so it is ready when onCreateView attaches it to
     * the RecyclerView. Each row shows the trash button and reports its clicks back to this
     * fragment.
     */
    private WishlistAdapter mWishlistAdapter;
    /**
     * Set in onCreateView. updateItemCountAndClearButton writes to this label and the button
     * below, so it can only run once the view has been created.
     */
    private TextView mItemCountLabel;
    private Button mClearWishlistButton;

    public WishlistFragment() {
     }

   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed only in onDestroy, so the fragment hears wish list and login
        // changes for its whole lifetime, including while its view is destroyed.
        MyApplication.getInstance().getWishlist().addOnWishlistChangeListner( this);
        MyApplication.getInstance().getCurrentUser().addOnUserStateChangedListener( this);

       mWishlistAdapter = new WishlistAdapter();
        mWishlistAdapter.setItemClickListener( this);
        mWishlistAdapter.setRightButton(Constants.TRASH_BUTTON);

       SharedPreferences sharePrefs = this.getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        // -1 is the default when no user id has been stored, and it is read as no one being logged
        // in. A later login is covered by onUserLoggedIn.
        int userId = sharePrefs.getInt("userId", -1);
        if (userId != -1) {
            // User was logged in. Fetch wish list
            fetchWishlist();
        }
    }

    /**
     * Sets the same count on both the wishlist and menu_teacher_wishlist badges of the activity's
     * bottom navigation. With 0 items the number is cleared instead of showing 0. getOrCreateBadge
     * creates each badge on first use.
     */
    private void updateBadgeCount() {
        if (MyApplication.getInstance().getWishlist().getWishlistItemCount() == 0) {
            BottomNavigationView nav = getActivity().findViewById(R.id.bottom_nav);
            BadgeDrawable badge = nav.getOrCreateBadge(R.id.wishlist);
            badge.clearNumber();
            nav.getOrCreateBadge(R.id.menu_teacher_wishlist).clearNumber();
        } else {
            BottomNavigationView nav = getActivity().findViewById(R.id.bottom_nav);
            BadgeDrawable badge = nav.getOrCreateBadge(R.id.wishlist);
            badge.setNumber(MyApplication.getInstance().getWishlist().getWishlistItemCount());

            nav.getOrCreateBadge(R.id.menu_teacher_wishlist).setNumber(MyApplication.getInstance().getWishlist().getWishlistItemCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().getWishlist().removeOnWishlistChangeListener( this);
        MyApplication.getInstance().getCurrentUser().removeOnUserStateChangedListener(this);
    }

    /////////////////////////////////////////////////
    // Wishlist change listener
    /////////////////////////////////////////////////
    @Override
    public void onWishlistChanged() {
        // Runs for any change to the shared wish list, whether from a reply below, from this
        // screen or from another screen, and refreshes the grid, the count label and the badges
        // together.
        mWishlistAdapter.notifyDataSetChanged();
        updateItemCountAndClearButton();
        updateBadgeCount();
    }

    @Override
    public void onUserLoggedIn() {
        // A login that happens after onCreate gets its wish list here, because onCreate only
        // fetches when a user id was already stored.
        fetchWishlist();
    }

    /////////////////////////////////////////////////
    // Fragment override
    /////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wishlist, null);

        mClearWishlistButton = v.findViewById(R.id.clearWishlistButton);
        mClearWishlistButton.setOnClickListener( this);

        mItemCountLabel = v.findViewById(R.id.wishlistCountLabel);
        // Sets the label and button from the adapter's current count, since the view can be
        // created again after the wish list has already loaded.
        updateItemCountAndClearButton();

        // Set up the wish list RecyclerView
        RecyclerView recyclerView = v.findViewById(R.id.wishListRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mWishlistAdapter);

        int spanCount = 2; // 2 columns
        int spacing = 30; // 30px
        boolean includeEdge = true;
        recyclerView.setLayoutManager(new GridLayoutManager(this.getContext(), spanCount));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        return v;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.clearWishlistButton) {
            // Clear all wish list items
            SharedPreferences sharePrefs = this.getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

            // Build HTTP request
            Map<String, Object> params = new HashMap<>();
            // Only the request is sent here. The local list is emptied in onHttpCompletion after
            // the server reports success, so a failed clear leaves it unchanged. If no id is
            // stored, -1 is sent.
            params.put("intUserID", sharePrefs.getInt("userId", -1));

            HttpRequest httpRequest = new HttpRequest("empty_user_wishlist", HttpRequest.Method.POST, params);
            HttpAgent httpAgent = new HttpAgent(httpRequest, this);
            httpAgent.start();
        }
    }

    @Override
    public void onClickItem(View view, int position) {
        // Item clicked in the recycler view
        Item clickedItem = mWishlistAdapter.getItem(position);
        Bundle args = new Bundle();
        args.putParcelable("argItem", clickedItem);
        args.putInt("argRootNavigation", Constants.NAV_WISHLIST);
        // The item and NAV_WISHLIST travel as arguments to the item detail destination.
        Navigation.findNavController(view).navigate(R.id.wishlist_to_item_detail, args);
    }

    @Override
    public void onRemoveItem(View view, int position) {
        // Reads the item by position from the shared wish list rather than from the adapter. It
        // passes false to the base class handler, the same flag the home screen passes when its
        // wishlist button is deselected.
        onItemToWishlist(MyApplication.getInstance().getWishlist().getItem(position), false);
    }

    @Override
    public void onItemToWishList(View view, int position, boolean isSelected) {

    }

    @Override
    public void onAddItemToCart(View view, int position) {
        // Like onRemoveItem, this takes the item from the shared wish list at the clicked
        // position.
        onItemToCart(MyApplication.getInstance().getWishlist().getItem(position), true, "");
    }

    /**
     * Callback method called when HTTP request was completed
     *
     * @param response is the HttpResponse object representing the result of the request.
     */
    @Override
    public void onHttpCompletion(HttpResponse response) {
        // A null response gets only the generic alert at the end.
        if (response != null) {
            if (response.getTag().equals("get_user_wishlist")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get user wish list.");
                } else {
                    ArrayList<Item> items = new ArrayList<>();
                    JSONArray itemsArray = response.getDataArray();
                    for (int i = 0; i < itemsArray.length(); i++) {
                        JSONObject itemJson = (JSONObject)itemsArray.opt(i);
                        // Null entries are skipped, and an entry the Item constructor rejects is
                        // only logged, so the remaining items still load.
                        if (itemJson != null) {
                            try {
                                Item wishlistItem = new Item(itemJson);
                                items.add(wishlistItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Clearing before adding makes the server list replace the local one instead
                    // of merging with it, so items from an earlier fetch cannot pile up.
                    MyApplication.getInstance().getWishlist().removeAllItems();
                    MyApplication.getInstance().getWishlist().addItems(items);
                    updateBadgeCount();
                }
            }
            else if (response.getTag().equals("empty_user_wishlist")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to clear user wish list.");
                } else {
                    MyApplication.getInstance().getWishlist().removeAllItems();
                    updateBadgeCount();
                }
            }
            else {
                // This response is not for us. Pass this to base class for any generic processing
                super.onHttpCompletion(response);
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        // The progress bar lives in the activity layout, not in this fragment's view.
        ProgressBar progressBar = getActivity().findViewById(R.id.wishlist_nav_progress_bar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateItemCountAndClearButton() {
        // Example: 0 gives "0 item" and hides the button while keeping its space (INVISIBLE); 1
        // gives "1 item"; 3 gives "3 items" with the button shown.
        int count = mWishlistAdapter.getItemCount();
        String countTitle;
        if (count > 1) {
            countTitle = count + " items";
        } else {
            countTitle = count + " item";
        }
        mItemCountLabel.setText(countTitle);
        mClearWishlistButton.setVisibility( (count>0)?View.VISIBLE:View.INVISIBLE);
    }

    private void fetchWishlist() {
        SharedPreferences sharePrefs = this.getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        // Build HTTP request
        Map<String, Object> params = new HashMap<>();
        // Sent as a GET with the stored user id, or -1 if none. The reply is handled under the
        // get_user_wishlist tag.
        params.put("intUserID", sharePrefs.getInt("userId", -1));

        HttpRequest httpRequest = new HttpRequest("get_user_wishlist", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

}
