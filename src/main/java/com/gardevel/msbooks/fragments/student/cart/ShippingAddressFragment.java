/*
 * The second cart step loads the user's saved shipping addresses and lets the user pick, edit or
 * delete one. It then forwards the chosen address, together with the payment method from the
 * previous screen, to order info. An add item sits on the activity's toolbar while the fragment is
 * resumed and is cleared when it pauses. Load and delete requests both report to onHttpCompletion,
 * which routes on the request tag. A delete carries the removed address in the request's user
 * info, so the reply can drop that row.
 */
package com.gardevel.msbooks.fragments.student.cart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.ShippingAddressListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.decorations.RowSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.PaymentMethod;
import com.gardevel.msbooks.models.ShippingAddress;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShippingAddressFragment extends Fragment implements
        HttpAgent.HttpListener,
        View.OnClickListener,
        Toolbar.OnMenuItemClickListener,
        ShippingAddressListAdapter.ShippingAddressListActionListener {

    /**
     * Set to this in onCreate, so it refers to the most recently created instance; getInstance
     * returns it.
     */
    private static ShippingAddressFragment mInstance;
    private Toolbar mToolbar;
    private ShippingAddressListAdapter mShippingAddressListAdapter;
    /**
     * Received from the payment screen and only passed through to order info.
     */
    private PaymentMethod mSelectedPaymentMethod;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        // argPaymentMethod is the key PaymentMethodFragment puts.
        mSelectedPaymentMethod = getArguments().getParcelable("argPaymentMethod");

        SharedPreferences sp = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        int roleID = sp.getInt("roleId", -1);
        // Shopkeepers use a different toolbar in the host activity. Any other role, or a missing
        // one (-1), gets the default cart toolbar. Either way, this fragment handles the menu
        // clicks.
        if (roleID == Constants.SHOPKEEPER_ID) {
            mToolbar = getActivity().findViewById(R.id.toolbar_Shopkeeper_Cart);
            mToolbar.setOnMenuItemClickListener(this);
        } else {
            mToolbar = getActivity().findViewById(R.id.toolbar_cart);
            mToolbar.setOnMenuItemClickListener(this);
        }

        mShippingAddressListAdapter = new ShippingAddressListAdapter();
        mShippingAddressListAdapter.setShippingAddressActionListener(this);
        fetchShipmentAddresses();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is added on resume and cleared on pause, so the add item shows only while this
        // screen is in front and is never inflated twice.
        mToolbar.inflateMenu(R.menu.menu_shipping_address);
    }

    @Override
    public void onPause() {
        super.onPause();
        mToolbar.getMenu().clear();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Add opens the address form with an empty bundle. Edit uses the same action with
        // argShippingAddress set.
        if (item.getItemId() == R.id.add) {
            Bundle args = new Bundle();
            NavController navController = Navigation.findNavController(getView());
            navController.navigate(R.id.shipping_address_to_add_shipping_address, args);
            return true;
        }
        return false;
    }

    // MARK:- Shipping Address List Delegates

    @Override
    public void onRemoveShippingAddress(View v, int position) {
        // The address object itself goes into the request's user info. The reply then removes this
        // exact row, whatever position it has by then.
        ShippingAddress shippingAddress = mShippingAddressListAdapter.getShippingAddress(position);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        Map<String, Object> param = new HashMap<>();
        param.put("intID", shippingAddress.getId());
        // The saved user id is sent, or -1 if none was saved.
        param.put("intUserID", sharedPreferences.getInt("userId", -1));

        Map<String, Object> userInfo = new HashMap<>();
        userInfo.put("address", shippingAddress);

        HttpRequest httpRequest = new HttpRequest("delete_user_shipment_address", HttpRequest.Method.POST, param, userInfo, "");
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    @Override
    public void onEditShippingAddress(View v, int position) {
        // The form receives the address to prefill. Its change comes back through
        // onUpdateShippingAddress.
        ShippingAddress shippingAddress = mShippingAddressListAdapter.getShippingAddress(position);
        Bundle args = new Bundle();
        args.putParcelable("argShippingAddress", shippingAddress);

        NavController navController = Navigation.findNavController(v);
        navController.navigate(R.id.shipping_address_to_add_shipping_address, args);
    }

    @Override
    public void onClickShippingAddress(View v, int position) {
        // Called by a row tap, and by the deferred first selection with a null view and position
        // 0. Only the adapter's selection changes; nothing is sent.
        ShippingAddress address = mShippingAddressListAdapter.getShippingAddress(position);
        mShippingAddressListAdapter.setSelectedShippingAddress(address);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shipping_address, null);

        ImageButton nextButton = (ImageButton) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(mShippingAddressListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RowSpacingItemDecoration(20));

        return view;
    }

    @Override
    public void onClick(View v) {
        // Null until an address is selected, for example when the list is empty or still loading.
        ShippingAddress selectedShippingAddress = mShippingAddressListAdapter.getSelectedShippingAddress();

        if (selectedShippingAddress == null) {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme);
            alertDialog.setTitle("");
            alertDialog.setMessage("Please select shipping address");

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else {
            Bundle args = new Bundle();
            args.putParcelable("argShippingAddress", selectedShippingAddress);
            // Both choices travel together. OrderInfoFragment reads them under these same keys.
            args.putParcelable("argPaymentMethod", mSelectedPaymentMethod);

            NavController navController = Navigation.findNavController(v);
            navController.navigate(R.id.shipping_address_to_order_info, args);
        }

    }

    @Override
    public void onHttpCompletion(HttpResponse httpResponse) {
        // Replies can arrive after the user has left this screen.
        if (getActivity() == null) return;

        if (httpResponse != null) {
            if (httpResponse.getTag().equals("get_user_shipment_address")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get shipping addresses.");
                    return;
                }

                ArrayList<ShippingAddress> shippingAddresses = new ArrayList<>();
                JSONArray data = httpResponse.getDataArray();

                // Non-object entries are skipped. Each remaining object is parsed by the
                // ShippingAddress constructor.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject shipmentAddress = data.optJSONObject(i);
                    if (shipmentAddress != null) {
                        shippingAddresses.add(new ShippingAddress(shipmentAddress));
                    }
                }
                // Replaces the whole list. This is also how onAddShippingAddress refreshes the
                // screen after an add.
                mShippingAddressListAdapter.setShippingAddresses(shippingAddresses);
                if (shippingAddresses.size() > 0) {
                    // select the first address
                    try {
                        // Same deferred choice as the payment list. The row may not be laid out
                        // yet, so the first address is selected as a tap on its row would.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onClickShippingAddress(null, 0);
                            }
                        }, 1);

                    } catch (Exception e) {

                    }
                }
            } else if (httpResponse.getTag().equals("delete_user_shipment_address")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to remove shipping address.");
                    return;
                }

                // Looks up the address that onRemoveShippingAddress put in the request's user
                // info. If the map or the entry is absent, the list stays as it is.
                Map<String, Object> userInfo = httpResponse.getUserInfo();

                if (userInfo != null) {
                    ShippingAddress shippingAddress = (ShippingAddress) userInfo.get("address");

                    if (shippingAddress != null) {
                        mShippingAddressListAdapter.removeShippingAddress(shippingAddress);
                    }
                }
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean shouldShow) {
        if (getActivity() == null) return;
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.cart_nav_progress_bar);
        progressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    // MARK: Public methods

    public void onAddShippingAddress() {
        // Does a full reload rather than a local insert, so the list shows the addresses as the
        // server returns them.
        fetchShipmentAddresses();
    }

    public void onUpdateShippingAddress(ShippingAddress shippingAddress) {
        // Replaces one row in the adapter without any server call.
        mShippingAddressListAdapter.updateShippingAddress(shippingAddress);
    }

    public static ShippingAddressFragment getInstance() {
        // Returns null until an instance has gone through onCreate.
        return mInstance;
    }

    private void fetchShipmentAddresses() {
        // Needs an attached activity for the preferences. It is called from onCreate and from
        // onAddShippingAddress.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        Map<String, Object> param = new HashMap<>();
        param.put("intUserID", sharedPreferences.getInt("userId", -1));

        HttpRequest httpRequest = new HttpRequest("get_user_shipment_address", HttpRequest.Method.GET, param);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }
}
