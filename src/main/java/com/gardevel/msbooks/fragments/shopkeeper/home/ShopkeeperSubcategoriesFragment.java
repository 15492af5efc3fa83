/*
 * Shows one level of a category tree for the shopkeeper: a horizontal row of subcategory buttons
 * above a searchable item list with cart controls. onCreate reads the category, and optionally a
 * parent subcategory, from the arguments and requests the children. The reply fills subCategories,
 * and pupolateSubCategoriesAndUpdateUI builds the buttons and loads items for the first one. A
 * button with child categories opens this same fragment one level deeper; otherwise it loads that
 * subcategory's items. Cart add, remove and quantity changes go to the server first, and the
 * shared cart in MyApplication changes only when the matching reply succeeds.
 */
package com.gardevel.msbooks.fragments.shopkeeper.home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.ShopkeeperItemsListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.decorations.RowSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.CartItem;
import com.gardevel.msbooks.models.Category;
import com.gardevel.msbooks.models.Item;
import com.gardevel.msbooks.models.Subcategory;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every HTTP reply, search keystroke and cart action on an item row is routed back into this
 * class.
 */
public class ShopkeeperSubcategoriesFragment extends Fragment implements HttpAgent.HttpListener, SearchView.OnQueryTextListener, ShopkeeperItemsListAdapter.ShopkeeperItemListener {

    /**
     * Hosts the subcategory buttons; given a new single LinearLayout child each time the list is
     * populated.
     */
    HorizontalScrollView mCategoriesScrollView;
    /**
     * The top-level category, passed on unchanged when a deeper level is opened.
     */
    Category mCategory;
    /**
     * Non-null only when this screen was opened from a subcategory button; it then decides the
     * title and the ids sent to the server.
     */
    Subcategory mSubCategory;
    /**
     * Stays null until the get_category reply arrives, which keeps
     * pupolateSubCategoriesAndUpdateUI from doing anything before then.
     */
    ArrayList<Subcategory> subCategories;
    ShopkeeperItemsListAdapter mShopkeeperCategoriesItemsListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // argCategory is required: the title, every request and the navigation all read mCategory.
        mCategory = getArguments().getParcelable("argCategory");
        // argSubCategory is present only on nested levels, where the subcategory button handler
        // adds it.
        if (getArguments().containsKey("argSubCategory")) {
            mSubCategory = getArguments().getParcelable("argSubCategory");
        }

        mShopkeeperCategoriesItemsListAdapter = new ShopkeeperItemsListAdapter();
        mShopkeeperCategoriesItemsListAdapter.setShopkeeperItemListener(this);
        // Sent before any view exists; the reply is applied by pupolateSubCategoriesAndUpdateUI,
        // which onResume also calls.
        fetchSubcategories();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar lives in the activity's layout; it shows the nested subcategory's name when
        // there is one, else the category's.
        Toolbar toolbar =  getActivity().findViewById(R.id.toolbar_Shopkeeper_Home);
        if (mSubCategory != null) {
            toolbar.setTitle(mSubCategory.getDescription());
        } else {
            toolbar.setTitle(mCategory.getDescription());
        }
        View rootView = inflater.inflate(R.layout.fragment_subcategories_shopkeeper, null);

        //Setup Search view
        SearchView searchView = rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(this);

        //Setup Sub-categories
        mCategoriesScrollView =  rootView.findViewById(R.id.categoriesScrollView);
        //Setup Recycler View for Items List
        RecyclerView itemsRecyclerView = rootView.findViewById(R.id.recyclerView);
        // Declares that adapter changes don't alter the RecyclerView's own size, so it need not
        // lay itself out again on them.
        itemsRecyclerView.setHasFixedSize(true);
        itemsRecyclerView.setAdapter(mShopkeeperCategoriesItemsListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        itemsRecyclerView.setLayoutManager(layoutManager);
        itemsRecyclerView.addItemDecoration(new RowSpacingItemDecoration(20));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the buttons and reloads the first subcategory's items on each resume, for
        // example when returning from a deeper level.
        pupolateSubCategoriesAndUpdateUI();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke; returning false leaves the SearchView's default behaviour in
        // place.
        mShopkeeperCategoriesItemsListAdapter.filter(newText);
        return false;
    }

    @Override
    public void onHttpCompletion(HttpResponse httpResponse) {
        // The reply can arrive after the fragment has left its activity, which every step needs.
        if (getActivity() == null) return;
        if (httpResponse != null) {
            if (httpResponse.getTag().equals("get_category")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch categories.");
                } else {
                    // A new list replaces any earlier one, so repeated replies don't accumulate
                    // buttons.
                    subCategories = new ArrayList<>();
                    JSONArray jsonArray = httpResponse.getDataArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                        if (jsonObject != null) {
                            // A missing btHasChildCategory defaults to "0", so such a subcategory
                            // is treated as a leaf and its items load on tap.
                            Subcategory subcategory = new Subcategory(jsonObject.optInt("intID", 0), jsonObject.optString("strDesc", ""), jsonObject.optString("btHasChildCategory", "0"), R.id.SubCategories_To_SubCategories);
                            subCategories.add(subcategory);
                        }
                    }

                    pupolateSubCategoriesAndUpdateUI();
                }
            } else if (httpResponse.getTag().equals("get_items")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get category items.");
                } else {
                    ArrayList<Item> items = new ArrayList<>();

                    JSONArray jsonArray = httpResponse.getDataArray();
                    // An empty array empties the list, so no items of the subcategory shown before
                    // stay on screen.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            if (jsonObject != null) {
                                // An object that Item cannot parse is left out, and the rest are
                                // still shown.
                                try {
                                    Item item = new Item(jsonObject);
                                    items.add(item);
                                }
                                catch (JSONException ignored) {
                                }
                            }
                        }
                    }
                    mShopkeeperCategoriesItemsListAdapter.setItems(items);
                }
            } else if (httpResponse.getTag().equals("add_user_cart_item")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to add item in cart.");
                } else {
                    // Item and remarks come from the userInfo attached in onItemToCart, not from
                    // the server's data.
                    Item item = getItemFromResponse(httpResponse);
                    String remarks = getItemRemarksFromResponse(httpResponse);
                    if (item != null) {
                        // The shared cart gains the item only after the server accepted it.
                        MyApplication.getInstance().getCart().addItemToCart(item, remarks);
                    }
                    String msg = httpResponse.getError() == null ? "Item has been added to your cart" : "Error while adding item to your cart";
                    showAlertDialog(msg);

                    // Rebinds the rows so their cart controls reflect the new cart contents.
                    mShopkeeperCategoriesItemsListAdapter.reload();
                }
            } else if (httpResponse.getTag().equals("update_user_cart_item")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to update user cart item.");
                } else {
                    // itemQty is the new quantity set in updateItemQuantityInCart; the local cart
                    // takes it as is.
                    Map userInfo = httpResponse.getUserInfo();
                    if (userInfo != null) {
                        Item item = (Item)userInfo.get("item");
                        int quantiy = (Integer)userInfo.get("itemQty");
                        if (item != null) {
                            MyApplication.getInstance().getCart().updateItemQuantity(item, quantiy);
                        }
                    }

                    mShopkeeperCategoriesItemsListAdapter.reload();
                }
            } else if (httpResponse.getTag().equals("delete_user_cart_item")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to remove item from cart.");
                } else {
                    // The item to remove is the one stored in userInfo by onRemoveItemFromCart.
                    Item item = getItemFromResponse(httpResponse);
                    if (item != null) {
                        MyApplication.getInstance().getCart().removeItemFromCart(item);
                    }
                    String msg = httpResponse.getError() == null ? "Item has been removed from your cart" : "Error while removing item from your cart";
                    showAlertDialog(msg);

                    mShopkeeperCategoriesItemsListAdapter.reload();
                }
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    /**
     * Returns null when the reply has an error, carries no userInfo or has no item entry.
     */
    private Item getItemFromResponse(HttpResponse httpResponse) {
        Item item = null;
        if (httpResponse.getError() == null) {
            Map userInfo = httpResponse.getUserInfo();
            if (userInfo != null) {
                item = (Item)userInfo.get("item");
            }
        }
        return item;
    }

    /**
     * Returns an empty string on error or missing userInfo; otherwise it returns the stored entry,
     * which onItemToCart sets to an empty string.
     */
    private String getItemRemarksFromResponse(HttpResponse httpResponse) {
        String remarks = "";
        if (httpResponse.getError() == null) {
            Map userInfo = httpResponse.getUserInfo();
            if (userInfo != null) {
                remarks = (String)userInfo.get("strItemRemarks");
            }
        }
        return remarks;
    }

    /**
     * Confirmation dialog with an empty title and one OK button that just closes it.
     */
    private void showAlertDialog(String msg) {
        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Returns at once until subcategories are known, so calls from onResume before the reply do
     * nothing.
     */
    private void pupolateSubCategoriesAndUpdateUI() {
        if (subCategories == null || subCategories.size() == 0)  {
            return;
        }

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < subCategories.size(); i++) {
            Subcategory subcategory = subCategories.get(i);
            Button button = new Button(getContext());
            button.setText(subcategory.getDescription());
            // Each button carries its Subcategory as its tag, which the click handler reads back
            // from the clicked view.
            button.setTag(subcategory);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Subcategory subcategory = (Subcategory)v.getTag();
                    // Only the exact string "1" opens a deeper level; any other value loads items.
                    if (subcategory.getHasChildCategory().compareTo("1") == 0) {
                        Bundle bundle = new Bundle();
                        // The top-level category is passed on unchanged, and the tapped
                        // subcategory becomes argSubCategory of the new instance.
                        bundle.putParcelable("argCategory", mCategory);
                        bundle.putParcelable("argSubCategory", subcategory);
                        Navigation.findNavController(v).navigate(R.id.SubCategories_To_SubCategories, bundle);
                    } else {
                        fetchItemsForSubcategory(subcategory);
                    }
                }
            });
            linearLayout.addView(button);
        }

        //A HorizontalScrollView can host only one direct child
        mCategoriesScrollView.removeAllViews();
        mCategoriesScrollView.addView(linearLayout);

        if (subCategories.size() > 0) {
            // Items for the first subcategory load automatically; a later tap replaces them.
            fetchItemsForSubcategory(subCategories.get(0));
        }

    }
    @Override
    public void showProgressBar(boolean show) {
        // Uses the activity-level progress bar, the same one the home screen toggles; skipped once
        // detached.
        if (getActivity() == null) return;
        Activity activity = getActivity();
        ProgressBar progressBar = activity.findViewById(R.id.home_nav_progress_bar);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * The parent id is the nested subcategory when present, else the category; opened from
     * subcategory 7, for example, it asks for 7's children.
     */
    private void fetchSubcategories() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        int userGroupId = sharedPreferences.getInt("userGroupId", -1);
        Map<String, Object> data = new HashMap<>();
        data.put("intCompanyID", "1");
        data.put("intUserGroupID", userGroupId);
        if (mSubCategory != null) {
            data.put("intParentID", mSubCategory.getId());
        } else {
            data.put("intParentID", mCategory.getId());
        }

        HttpRequest httpRequest = new HttpRequest("get_category", HttpRequest.Method.GET, data);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    /**
     * The top-level category is always intCategoryID. At the first level the tapped subcategory is
     * intSubCategoryID; one level deeper the current subcategory fills that slot and the tapped
     * one becomes intSubSubCategoryID, e.g. 3, 7 and 12.
     */
    private void fetchItemsForSubcategory(Subcategory subcategory) {
        Map<String, Object> data = new HashMap<>();
        data.put("intCompanyID", Constants.COMPANY_ID);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        int userGroupId = sharedPreferences.getInt("userGroupId", -1);
        data.put("intUserGroupID", userGroupId);
        data.put("intCategoryID", mCategory.getId());
        if (mSubCategory != null) {
            data.put("intSubCategoryID", mSubCategory.getId());
            data.put("intSubSubCategoryID", subcategory.getId());
        } else {
            data.put("intSubCategoryID", subcategory.getId());
        }

        HttpRequest httpRequest = new HttpRequest("get_items", HttpRequest.Method.GET, data);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    @Override
    public void onItemToCart(View v, int position) {
        // Adds one unit with empty remarks; the same item and remarks travel in userInfo so the
        // add_user_cart_item reply can update the local cart.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        Item item = mShopkeeperCategoriesItemsListAdapter.getItem(position);

        Map<String, Object> data = new HashMap<>();
        // userId defaults to -1 when none is stored.
        data.put("intUserID", sharedPreferences.getInt("userId", -1));
        data.put("intItemID", item.getId());
        data.put("strItemRemarks", "");
        data.put("dblItemQty", 1);

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("item", item);
        userInfo.put("strItemRemarks", "");

        HttpRequest httpRequest = new HttpRequest("add_user_cart_item", HttpRequest.Method.POST, data, userInfo, "");
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    @Override
    public void onRemoveItemFromCart(View v, int position) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        Item item = mShopkeeperCategoriesItemsListAdapter.getItem(position);
        // Nothing is sent for an item the local cart doesn't hold.
        if (!MyApplication.getInstance().getCart().itemAlreadyExists(item)) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("intUserID", sharedPreferences.getInt("userId", -1));
        data.put("intItemID", item.getId());

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("item", item);

        HttpRequest httpRequest = new HttpRequest("delete_user_cart_item", HttpRequest.Method.POST, data, userInfo, "");
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    @Override
    public void onPlusItemQuantityInCart(View v, int position) {
        // Sends the local cart quantity plus one, e.g. 2 becomes 3; the cart itself changes only
        // when the reply succeeds.
        Item item = mShopkeeperCategoriesItemsListAdapter.getItem(position);
        CartItem cartItem = MyApplication.getInstance().getCart().getCartItemForItem(item);
        int qty = cartItem.getQuantity();
        updateItemQuantityInCart(cartItem.getItem(), qty+1);
    }

    @Override
    public void onMinusItemQuantityInCart(View v, int position) {
        Item item = mShopkeeperCategoriesItemsListAdapter.getItem(position);
        CartItem cartItem = MyApplication.getInstance().getCart().getCartItemForItem(item);
        int qty = cartItem.getQuantity();
        // Stops at 1: from 3 it sends 2, but from 1 nothing is sent, so taking an item out goes
        // through the separate remove action.
        if (qty > 1) {
            updateItemQuantityInCart(cartItem.getItem(), qty - 1);
        }
    }

    /**
     * Posts the absolute new quantity, not a difference, and passes item and quantity in userInfo
     * for the update_user_cart_item handler.
     */
    private void updateItemQuantityInCart(Item item, int qty) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        Map<String, Object> data = new HashMap<>();
        data.put("intUserID", sharedPreferences.getInt("userId", -1));
        data.put("intItemID", item.getId());
        data.put("dblItemQty", qty);

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("item", item);
        userInfo.put("itemQty", qty);

        HttpRequest httpRequest = new HttpRequest("update_user_cart_item", HttpRequest.Method.POST, data, userInfo, "");
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }
}
