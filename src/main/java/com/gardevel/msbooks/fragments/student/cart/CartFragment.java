/*
 * Shows the shared application cart and sends changes to it to the server. The list, labels and
 * badges read the cart held by MyApplication; this fragment registers for cart, wishlist, user and
 * application data changes in onCreate and reacts when they fire. Quantity steps and clearing are
 * sent as HTTP requests, and the local cart is changed only in onHttpCompletion once the reply
 * with that request's tag succeeds. Loading the cart needs the custom past paper item id first, so
 * fetchCartItems may go through a settings request whose reply calls it again.
 */
package com.gardevel.msbooks.fragments.student.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.CartListAdapter;
import com.gardevel.msbooks.adapters.ShopkeeperCartListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.fragments.student.common.ItemCommonActionsFragment;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.ApplicationSettings;
import com.gardevel.msbooks.models.Cart;
import com.gardevel.msbooks.models.CartItem;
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

public class CartFragment extends ItemCommonActionsFragment implements
        View.OnClickListener,
        Cart.CartChangeListener,
        Wishlist.WishlistChangeListener,
        CartListAdapter.CartItemListener,
        User.UserStateChangedListener,
        ShopkeeperCartListAdapter.ShopkeeperCartItemListener,
        MyApplication.ApplicationDataChangeListener
{
    private TextView mCartItemCountLabel;
    private TextView mTotalAmountLabel;
    private Button mClearCartButton;
    private CartListAdapter mCartListAdapter;
    private ShopkeeperCartListAdapter mShopkeeperCartListAdapter;
    /**
     * Holds settings parsed from the last "get_appsettings" reply; only its custom paper item id
     * is used here.
     */
    ApplicationSettings mApplicationSettings;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are added in onCreate and removed in onDestroy. Callbacks can therefore arrive
        // while no view exists.
        MyApplication.getInstance().getCart().addOnCartChangeListner(this);
        MyApplication.getInstance().getWishlist().addOnWishlistChangeListner(this);
        MyApplication.getInstance().getCurrentUser().addOnUserStateChangedListener(this);
        MyApplication.getInstance().addApplicationDataChangeListner(this);

        SharedPreferences prefs = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        // -1 when no role is stored, which selects the regular cart adapter below.
        int roleId = prefs.getInt("roleId", -1);

        // Shopkeepers (role 6) get their own cart list layout
        if (roleId == Constants.SHOPKEEPER_ID){
            // Only one of the two adapter fields is ever set, and the other stays null.
            // onCartChanged, onWishlistChanged and onCreateView pick the adapter that is set, as
            // the stored role can change while this fragment lives.
            mShopkeeperCartListAdapter = new ShopkeeperCartListAdapter();
            mShopkeeperCartListAdapter.setCartItemListener(this);
        } else {
            mCartListAdapter = new CartListAdapter();
            mCartListAdapter.setCartItemListener(this);
        }

        int userId = prefs.getInt("userId", -1);

        // With no stored user nothing is loaded now; onUserLoggedIn starts the load later.
        if (userId != -1) fetchCartItems();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all four listeners added in onCreate keeps the shared objects from holding and
        // calling a destroyed fragment.
        MyApplication.getInstance().getCart().removeOnCartChangeListener(this);
        MyApplication.getInstance().getWishlist().removeOnWishlistChangeListener(this);
        MyApplication.getInstance().getCurrentUser().removeOnUserStateChangedListener(this);
        MyApplication.getInstance().removeApplicationDataChangeListner(this);
    }

    @Override
    public void onCustomPastPapperItemUpdated() {
        onCartChanged();
    }

    @Override
    public void onCartChanged() {
        // The badge update below needs the activity.
        if (getActivity() == null) return;

        // notifyDataSetChanged rebinds every row from the shared cart, since the callback does not
        // say which line changed.
        if (mShopkeeperCartListAdapter != null) mShopkeeperCartListAdapter.notifyDataSetChanged();
        else mCartListAdapter.notifyDataSetChanged();

        updateCartAggregateData();

        // INVISIBLE rather than GONE keeps the button's space in the layout while the cart is
        // empty.
        mClearCartButton.setVisibility(MyApplication.getInstance().getCart().getCartItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);

        updateBadgeCount();
    }

    /**
     * Writes the same cart total to the badges of three cart menu items, creating each badge if it
     * does not exist yet.
     */
    private void updateBadgeCount(){
        // With zero items the number is cleared rather than set to 0.
        if (MyApplication.getInstance().getCart().getTotalItemsInCart() == 0) {
            BottomNavigationView bottom_view = getActivity().findViewById(R.id.bottom_nav);
            bottom_view.getOrCreateBadge(R.id.cart).clearNumber();
            bottom_view.getOrCreateBadge(R.id.menu_shopkeeper_cart).clearNumber();
            bottom_view.getOrCreateBadge(R.id.menu_teacher_cart).clearNumber();

        } else {
            BottomNavigationView bottom_view = getActivity().findViewById(R.id.bottom_nav);
            // The total is read again for each badge; for example a total of 4 puts 4 on all
            // three.
            bottom_view.getOrCreateBadge(R.id.cart).setNumber(MyApplication.getInstance().getCart().getTotalItemsInCart());
            bottom_view.getOrCreateBadge(R.id.menu_shopkeeper_cart).setNumber(MyApplication.getInstance().getCart().getTotalItemsInCart());
            bottom_view.getOrCreateBadge(R.id.menu_teacher_cart).setNumber(MyApplication.getInstance().getCart().getTotalItemsInCart());

        }
    }

    @Override
    public void onWishlistChanged() {
        // Rows are rebound so their wishlist state follows the shared wishlist; totals and badges
        // are left as they are.
        if (mShopkeeperCartListAdapter != null) mShopkeeperCartListAdapter.notifyDataSetChanged();
        else mCartListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserLoggedIn() {
        // Goes through fetchCartItems, so a missing custom paper id is fetched before the cart.
        fetchCartItems();
    }

    @Override
    public void onRemoveItemFromCart(View view, int position) {
        // Null when the position has no cart line; then no dialog appears.
        CartItem cartItem = MyApplication.getInstance().getCart().getCartItem(position);
        if (cartItem == null)
            return;

        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("Confirmation")
                .setMessage("Do you want to remove item from Cart?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The line is read before the dialog opens, and its item and remarks, not
                        // the position, are passed to the inherited removeItemFromCart.
                        removeItemFromCart(cartItem.getItem(), cartItem.getRemarks());
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onItemToWishList(View view, int position, boolean isInWishlist) {
        CartItem cartItem = MyApplication.getInstance().getCart().getCartItem(position);
        if (cartItem == null)
            return;

        // Hands the line's item and its current wishlist state to the inherited wishlist toggle.
        onItemToWishlist(cartItem.getItem(), isInWishlist);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The labels and clear button kept in fields here are the ones the change callbacks update
        // later.
        View rootView = inflater.inflate(R.layout.fragment_cart, null);

        mCartItemCountLabel = (TextView)rootView.findViewById(R.id.cartCountLabel);
        mTotalAmountLabel = (TextView) rootView.findViewById(R.id.totalAmountLabel);

        Button checkoutButton = rootView.findViewById(R.id.checkoutButton);
        mClearCartButton = rootView.findViewById(R.id.clearCartButton);

        checkoutButton.setOnClickListener(this);
        mClearCartButton.setOnClickListener(this);

        RecyclerView recyclerView = rootView.findViewById(R.id.cartRecyclerView);

        // Attaches whichever adapter onCreate chose by role; that same instance keeps receiving
        // change notifications while views come and go.
        if (mShopkeeperCartListAdapter != null)
            recyclerView.setAdapter(mShopkeeperCartListAdapter);
        else
            recyclerView.setAdapter(mCartListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Fills the labels from the cart as it stands; the clear button's visibility is set only
        // later, by onCartChanged.
        updateCartAggregateData();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.checkoutButton:
                // Checkout needs at least one cart line and a total of at least 500. The total is
                // cast to int first, dropping the fraction, so 499.99 becomes 499 and is refused
                // while 500.40 becomes 500 and passes.
                if (MyApplication.getInstance().getCart().getCartItemCount() > 0){
                    int minOrderAmount = 500;
                    int totalAmount = (int) MyApplication.getInstance().getCart().getCartTotalAmount();
                    if (totalAmount < minOrderAmount){
                        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle("Information")
                                .setMessage("Your cart amount is less than the minimum order amount (Minimum Total Amount: PKR "+ minOrderAmount +"), please add more items in your cart to complete the order.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        return;
                    }
                    Navigation.findNavController(v).navigate(R.id.cart_to_payment_method);
                } else {
                    new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle("")
                            .setMessage("Cart is empty")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                break;
            case R.id.clearCartButton:
                // Sends the stored user id, or -1 when none is stored, to empty the cart on the
                // server; the local cart is emptied only when that reply succeeds.
                SharedPreferences prefs = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
                Map<String, Object> postParams = new HashMap<>();
                postParams.put("intUserID", prefs.getInt("userId", -1));

                HttpRequest httpRequest = new HttpRequest("empty_user_cart", HttpRequest.Method.POST, postParams);
                HttpAgent ha = new HttpAgent(httpRequest, this);
                ha.start();
        }
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // Replies can arrive after the fragment has left its activity, e.g. the user left the
        // screen while a request was under way.
        if (getActivity() == null) return;

        if (response == null){
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
        else {
            // Each reply is routed by the tag of the request that produced it.
            if (response.getTag().equals("get_user_cart")){
                if (response.getError() != null){
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch cart items.");
                } else {
                    ArrayList<CartItem> cartItems = new ArrayList<>();

                    JSONArray data = response.getDataArray();

                    // Lines that fail to parse are dropped without notice, so the cart can show
                    // fewer lines than the server sent.
                    for (int i = 0; i < data.length(); i++){
                        JSONObject obj = (JSONObject) data.opt(i);
                        if (obj == null){
                            continue;
                        }
                        try {
                            CartItem cartItem = new CartItem(obj);
                            cartItems.add(cartItem);
                        } catch (JSONException je){
                        }
                    }

                    // The fetched lines replace those of the shared application cart, so a new
                    // load shows each once.
                    MyApplication.getInstance().getCart().resetCartItems(cartItems);
                    updateBadgeCount();
                }

            } else if (response.getTag().equals("empty_user_cart")){
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to clear user cart.");
                } else {
                    // The shared cart is emptied only after the server confirmed the request.
                    MyApplication.getInstance().getCart().removeAllCartItems();
                    updateBadgeCount();
                }

            } else if (response.getTag().equals("update_user_cart_item")) {

                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to modify user cart.");
                    return;
                }

                // Expected to hold the item and new quantity that updateItemQuantityInCart
                // attached to the request.
                Map<String, Object> userInfo = response.getUserInfo();

                // Without that map the quantity cannot be applied locally, so only the badges are
                // redrawn.
                if (userInfo == null) {
                    updateBadgeCount();
                    return;
                }

                Item item = (Item) userInfo.get("item");
                // Unboxes the Integer stored under "itemQty"; a null item below leaves the cart
                // unchanged.
                int itemQty = (int) userInfo.get("itemQty");

                if (item != null)
                    MyApplication.getInstance().getCart().updateItemQuantity(item, itemQty);
                updateBadgeCount();
            } else if (response.getTag().equals("get_appsettings")){
                if (response.getError() != null){
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch application settings.");
                } else {
                    JSONArray data = response.getDataArray();
                    // Stores the custom paper item id on the application, then calls
                    // fetchCartItems again to continue the cart load.
                    mApplicationSettings = new ApplicationSettings(data);
                    MyApplication.getInstance().setCustomPastPaperIdentifier(mApplicationSettings.customPaperItemId);
                    fetchCartItems();
                }
            }
            else {
                // Tags not handled here are passed to the superclass.
                super.onHttpCompletion(response);
            }

        }
    }

    @Override
    public void onPlusItemQuantityInCart(View view, int position) {
        // Asks for one more of the line's item, so a quantity of 2 becomes a request for 3; the
        // cart itself changes only when the reply is handled.
        CartItem cartItem = MyApplication.getInstance().getCart().getCartItem(position);
        updateItemQuantityInCart(cartItem, cartItem.getQuantity() + 1);
    }

    @Override
    public void onMinusItemQuantityInCart(View view, int position) {
        CartItem cartItem = MyApplication.getInstance().getCart().getCartItem(position);
        int qty = cartItem.getQuantity();
        // Quantities never drop below 1 here: at 1 the tap does nothing, at 3 a request for 2 is
        // sent; removing a line goes through onRemoveItemFromCart.
        if (qty > 1) updateItemQuantityInCart(cartItem, qty - 1);
    }

    @Override
    public void showProgressBar(boolean visibility) {
        if (getActivity() == null) return;
        // The progress bar is looked up in the activity, not in this fragment's view.
        ProgressBar pb = getActivity().findViewById(R.id.cart_nav_progress_bar);
        pb.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void updateItemQuantityInCart(CartItem cartItem, int qty){
        SharedPreferences prefs = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        Map<String, Object> postParams = new HashMap<>();
        postParams.put("intUserID", prefs.getInt("userId", -1));
        postParams.put("intItemID", cartItem.getItem().getId());
        postParams.put("dblItemQty", qty);
        postParams.put("strItemRemarks", cartItem.getRemarks());

        // Travels with the request so that the reply handler can read back which item to change
        // and to what quantity.
        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("item", cartItem.getItem());
        userInfo.put("itemQty", qty);

        HttpRequest httpRequest = new HttpRequest("update_user_cart_item", HttpRequest.Method.POST, postParams, userInfo,"");
        HttpAgent ha = new HttpAgent(httpRequest, this);
        ha.start();
    }

    private void updateCartAggregateData(){
        int numItems = MyApplication.getInstance().getCart().getTotalItemsInCart();
        // Counts items, not lines: 1 gives "1 item", 3 gives "3 items", and 0 gives "0 item",
        // since only counts above 1 take the s.
        mCartItemCountLabel.setText(numItems + " " + "item" + (numItems > 1 ? "s" : ""));
        mTotalAmountLabel.setText("Rs." + AppUtils.formatNumber(MyApplication.getInstance().getCart().getCartTotalAmount(), "#.##"));
    }

    public void fetchCustomPastPaperIdentifier(){
        Map<String, Object> queryParams = new HashMap<String, Object>();
        queryParams.put("intCompanyID", Constants.COMPANY_ID);
        queryParams.put("intAppID", 21);

        // The reply is handled under the "get_appsettings" tag, whose success continues the cart
        // load.
        HttpRequest httpRequest = new HttpRequest("get_appsettings", HttpRequest.Method.GET, queryParams);
        HttpAgent ha = new HttpAgent(httpRequest, this);
        ha.start();
    }

    private void fetchCartItems(){
        // The cart can only be loaded once the custom past paper item id is known
        if (MyApplication.getInstance().getCustomPastPaperIdentifier() == null){
            fetchCustomPastPaperIdentifier();
            return;
        }
        int userId;
        SharedPreferences prefs = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        // -1 when no user is stored; it is sent unchanged.
        userId = prefs.getInt("userId", -1);

        Map<String,Object> queryParams = new HashMap<>();
        queryParams.put("intUserID", userId);

        // The reply is handled under "get_user_cart", where it replaces the shared cart's lines
        // and redraws the badges.
        HttpRequest httpRequest = new HttpRequest("get_user_cart", HttpRequest.Method.GET, queryParams);
        HttpAgent ha = new HttpAgent(httpRequest, this);
        ha.start();
    }
}
