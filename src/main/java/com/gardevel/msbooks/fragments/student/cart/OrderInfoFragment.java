/*
 * Shows the final checkout summary and places the order. The shipping address and payment method
 * chosen on the earlier screens arrive as navigation arguments, and the cart comes from the
 * application-wide cart. A shipping-rate request starts as soon as the fragment is created, and
 * its reply writes the shipping and total labels that onCreateView built. Tapping checkout posts
 * the order. A successful reply empties the cart and navigates to the success screen with the
 * returned order number. Both requests report to onHttpCompletion, which tells them apart by their
 * request tag.
 */
package com.gardevel.msbooks.fragments.student.cart;

import android.content.Context;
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
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.PaymentMethod;
import com.gardevel.msbooks.models.ShippingAddress;
import com.gardevel.msbooks.sections.CartItemsSection;
import com.gardevel.msbooks.sections.PaymentMethodSection;
import com.gardevel.msbooks.sections.ShippingAddressSection;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderInfoFragment extends Fragment implements HttpAgent.HttpListener, View.OnClickListener {

    /**
     * Holds three sections: cart items, shipping address and payment method. It is created in
     * onCreate and filled in onCreateView.
     */
    private SectionedRecyclerViewAdapter mSectionedAdapter;
    /**
     * Both selections come from the arguments put by ShippingAddressFragment and are read again by
     * onCreateView, onClick and fetchShippingRate.
     */
    private ShippingAddress mSelectedShippingAddress;
    private PaymentMethod mSelectedPaymentMethod;
    private TextView mShippingAmountLabel;
    private TextView mTotalAmountLabel;
    private Button mCheckoutButton;

    private HttpAgent mPlaceOrderHttpAgent;
    /**
     * The order agent is replaced on each checkout tap, while this one is set once from onCreate.
     */
    private HttpAgent mShippingRateHttpAgent;

    public OrderInfoFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSectionedAdapter = new SectionedRecyclerViewAdapter();
        // The arguments must carry both parcelables. fetchShippingRate reads the address's city,
        // so the address has to be read before that call.
        mSelectedShippingAddress = getArguments().getParcelable("argShippingAddress");
        mSelectedPaymentMethod = getArguments().getParcelable("argPaymentMethod");
        // Started here rather than in onCreateView, so the rate is requested once per fragment
        // instance and not each time the view is rebuilt.
        fetchShippingRate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both requests are kept in fields and cancelled here, so neither reply reaches this
        // fragment once it is gone.
        if (mPlaceOrderHttpAgent != null) {
            mPlaceOrderHttpAgent.cancel();
        }
        if (mShippingRateHttpAgent != null) {
            mShippingRateHttpAgent.cancel();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order_info, null);

        TextView subTotalAmountLabel = (TextView) view.findViewById(R.id.subTotalAmoutLabel);
        // The subtotal is the cart total alone. The shipping and total labels stay as laid out
        // until the shipping-rate reply arrives.
        subTotalAmountLabel.setText(
                "Rs. " + AppUtils.formatNumber(MyApplication.getInstance().getCart().getCartTotalAmount(), "#.##")
        );

        mShippingAmountLabel = (TextView) view.findViewById(R.id.shippingAmountLabel);
        mTotalAmountLabel = (TextView) view.findViewById(R.id.totalAmountLabel);

        mCheckoutButton = (Button) view.findViewById(R.id.checkoutButton);

        mCheckoutButton.setOnClickListener(this);

        // add sections
        String cartHeader = "Cart: " + MyApplication.getInstance().getCart().getTotalItemsInCart() + " items";
        // The header counts items as the cart reports them, e.g. "Cart: 3 items".
        CartItemsSection cartItemsSection = new CartItemsSection(cartHeader, MyApplication.getInstance().getCart().getCartItems());
        mSectionedAdapter.addSection(cartItemsSection);

        // The address and payment sections each get a one-element list holding the single choice
        // made earlier, so the screen shows what will be submitted.
        ArrayList<ShippingAddress> shippingAddresses = new ArrayList<>();
        shippingAddresses.add(mSelectedShippingAddress);

        ShippingAddressSection shippingAddressSection = new ShippingAddressSection("Shipping Address", shippingAddresses);
        mSectionedAdapter.addSection(shippingAddressSection);

        ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
        paymentMethods.add(mSelectedPaymentMethod);
        PaymentMethodSection paymentMethodSection = new PaymentMethodSection("Payment Method", paymentMethods);
        mSectionedAdapter.addSection(paymentMethodSection);

        RecyclerView orderInfoRecyclerView = (RecyclerView) view.findViewById(R.id.orderInfoRecyclerView);
        orderInfoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        orderInfoRecyclerView.setAdapter(mSectionedAdapter);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.checkoutButton) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

            Map<String, Object> param = new HashMap<>();
            // The saved user id is sent, or -1 if none was saved.
            param.put("intUserID", sharedPreferences.getInt("userId", -1));
            // The company id goes as the string "1", while the other ids go as ints.
            param.put("intCompanyID", "1");
            param.put("intShipmentAddressID", mSelectedShippingAddress.getId());
            param.put("intPaymentModeID", mSelectedPaymentMethod.getId());
            param.put("strRemarks", "");

            // Cancelling only drops the client side of a request, so the button is also disabled
            // until the reply arrives: a repeated tap cannot place a second order.
            if (mPlaceOrderHttpAgent != null) {
                mPlaceOrderHttpAgent.cancel();
            }
            // The tag "add_user_cart_order" is what onHttpCompletion matches to route this reply.
            HttpRequest httpRequest = new HttpRequest("add_user_cart_order", HttpRequest.Method.POST, param);
            mPlaceOrderHttpAgent = new HttpAgent(httpRequest, this);
            mPlaceOrderHttpAgent.start();
            mCheckoutButton.setEnabled(false);
        }
    }

    @Override
    public void onHttpCompletion(HttpResponse httpResponse) {
        if (httpResponse != null) {
            if (httpResponse.getTag().equals("get_shipment_rate_city")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get shipping rate for the city.");
                    return;
                }

                JSONObject data = httpResponse.getDataObject();
                if (data != null) {
                    // A missing rate counts as 0, so the total then equals the subtotal. For
                    // example, a cart of 1200 and a rate of 150 give a total of 1350.
                    double shippingAmount = data.optDouble("dblShipmentFlatRate", 0);
                    double totalAmount = MyApplication.getInstance().getCart().getCartTotalAmount() + shippingAmount;

                    mShippingAmountLabel.setText("Rs. " + AppUtils.formatNumber(shippingAmount, "#.##"));
                    mTotalAmountLabel.setText("Rs. " + AppUtils.formatNumber(totalAmount, "#.##"));
                }
            } else if (httpResponse.getTag().equals("add_user_cart_order")) {
                // Re-enabled for every outcome, because onClick disabled it before sending.
                mCheckoutButton.setEnabled(true);
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to add item to cart.");
                    return;
                }

                JSONObject data = httpResponse.getDataObject();
                if (data != null) {
                    // The cart is emptied only after a data object comes back. An error or an
                    // empty reply keeps the items for another attempt.
                    MyApplication.getInstance().getCart().removeAllCartItems();

                    String orderNo = data.optString("OrderNo");

                    Bundle args = new Bundle();
                    // The success screen reads the number under this same key in its onCreate.
                    args.putString("argOrderNumber", orderNo);

                    NavController navController = Navigation.findNavController(getView());
                    navController.navigate(R.id.order_info_to_order_success, args);
                }
            }
        } else {
            // A null response is reported with a generic alert, for either request. It may be the
            // order's, so checkout can be tapped again.
            mCheckoutButton.setEnabled(true);
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean shouldShow) {
        // The progress bar belongs to the hosting activity. Each cart fragment here looks it up by
        // the same id.
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.cart_nav_progress_bar);
        progressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    // MARK:- private methods

    private void fetchShippingRate() {
        // Uses the city of the selected address, so mSelectedShippingAddress must already be set,
        // as it is in onCreate.
        Map<String, Object> param = new HashMap<>();
        param.put("intCompanyID", "1");
        param.put("intCityID", mSelectedShippingAddress.getCity().getId());

        HttpRequest httpRequest = new HttpRequest("get_shipment_rate_city", HttpRequest.Method.GET, param);
        mShippingRateHttpAgent = new HttpAgent(httpRequest, this);
        mShippingRateHttpAgent.start();
    }
}
