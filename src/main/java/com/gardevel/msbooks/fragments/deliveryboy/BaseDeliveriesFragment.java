/*
 * Shows a list of deliveries for the delivery user. The list is loaded over HTTP and reloaded
 * whenever the app-wide delivery order notifier reports a status change or asks for a reload.
 * onCreate builds the adapter, registers with the notifier and starts the first fetch.
 * onHttpCompletion turns the response array into sorted Delivery rows, gives them to the adapter,
 * then calls updateBadgeCount. Subclasses pick the request through getDeliveryApiServiceTag, which
 * also filters the responses, and may override updateBadgeCount and onClickDelivery; onDestroy
 * unregisters the listener and dismisses the progress HUD.
 */
package com.gardevel.msbooks.fragments.deliveryboy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.DeliveryListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.decorations.RowSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Delivery;
import com.gardevel.msbooks.models.DeliveryOrderNotifier;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseDeliveriesFragment  extends Fragment implements HttpAgent.HttpListener, DeliveryListAdapter.DeliveryClickListener, DeliveryOrderNotifier.DeliveryOrderListener {

    //region Private Variables
    private KProgressHUD mProgressHud;
    //endregion

    //region Protected Variables

    protected DeliveryListAdapter mDeliveryListAdapter;

    //endregion

    //region Overrides

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDeliveryListAdapter = new DeliveryListAdapter();
        mDeliveryListAdapter.setDeliveryClickListener(this);

        // Paired with the removal in onDestroy, so the registration spans the fragment's whole
        // life, not just its view's.
        MyApplication.getInstance().getDeliveryOrderNotifier().addDeliveryOrderListener(this);

        // The first load; its result arrives later through onHttpCompletion.
        fetchDeliveries();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.getInstance().getDeliveryOrderNotifier().removeDeliveryOrderListener(this);
        hideProgressHud();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_deliveries, null);

        RecyclerView deliveriesRecyclerView = contentView.findViewById(R.id.deliveriesRecyclerView);
        deliveriesRecyclerView.setAdapter(mDeliveryListAdapter);
        deliveriesRecyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        deliveriesRecyclerView.addItemDecoration(new RowSpacingItemDecoration(20));

        return contentView;
    }

    //endregion

    //region Public Interface

    public String getDeliveryApiServiceTag() {
        // Used both as the request tag in fetchDeliveries and as the response filter in
        // onHttpCompletion, so an override changes both together.
        return "";
    }

    /**
     * Both notifier callbacks refetch the whole list rather than patching rows.
     */
    @Override
    public void onDeliveryOrderStatusChanged() {
        fetchDeliveries();
    }

    @Override
    public void onReloadDeliveryOrders() {
        fetchDeliveries();
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // A response that arrives after the fragment has left its activity is dropped, since
        // alerts and badge updates need the activity.
        if (getActivity() == null) return;
        if (response != null) {
            // Responses for any other tag fall through with no effect here.
            if (response.getTag().equals(getDeliveryApiServiceTag())) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch the assigned deliveries.");
                } else {
                    // Each successful response builds a fresh list from the returned array.
                    ArrayList<Delivery> deliveries = new ArrayList<>();
                    // Each row's label follows the list that fetched it, in the server's words for
                    // an order's status.
                    String status = response.getTag().equals("get_delivery_confirmed") ? "Delivered"
                            : response.getTag().equals("get_delivery_rejected") ? "Rejected" : "Pending";
                    JSONArray jsonArray = response.getDataArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Entries that come back null are skipped instead of becoming rows.
                        JSONObject obj = (JSONObject)jsonArray.opt(i);
                        if (obj != null) {
                            Delivery delivery = new Delivery(obj, status);
                            deliveries.add(delivery);
                        }
                    }

                    // Sorting happens before the hand-off so adapter positions follow the
                    // comparator's order, which onClickDelivery relies on through
                    // getDelivery(position).
                    Collections.sort(deliveries, new Delivery.DeliveryComparator());
                    mDeliveryListAdapter.setDeliveries(deliveries);

                    // Runs after setDeliveries so an overriding subclass reads the new item count.
                    updateBadgeCount();
                }
            }
        } else {
            // A null response shows a generic alert and leaves the current rows as they are.
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    //endregion

    //region Private Interface

    private void fetchDeliveries() {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);

        // Needs an attached activity; it is reached from onCreate and from notifier callbacks.
        SharedPreferences preferences = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);

        // If no user id is stored, -1 is sent as the user id.
        int userId = preferences.getInt("userId", -1);
        params.put("intUserID", userId);

        HttpRequest req = new HttpRequest(getDeliveryApiServiceTag(), HttpRequest.Method.GET, params);
        HttpAgent agent = new HttpAgent(req, this);
        agent.start();
    }

    //endregion

    //region DeliveryListAdapter Listener

    @Override
    public void onClickDelivery(View v, int position) {
        Delivery delivery = mDeliveryListAdapter.getDelivery(position);

        Bundle bundle = new Bundle();
        bundle.putString("argCode", delivery.deliveryCode);
        bundle.putString("argOrderType", "delivered");
        bundle.putParcelable("orderDelivered", delivery);

        // Subclasses override this click to navigate through their own action ids and add an order
        // type.
        Navigation.findNavController(v).navigate(R.id.orderDeliveryFragment, bundle);
    }

    //endregion


    //region Helper Functions

    @Override
    public void showProgressBar(boolean show) {
        // Listener hook that maps the flag onto the HUD.
        if (show) {
            showProgressHud("");
        } else {
            hideProgressHud();
        }
    }

    private void showProgressHud(String title) {
        // Prevents a second HUD from stacking on top of one that is already visible.
        if(mProgressHud != null && mProgressHud.isShowing()) {
            return;
        }

        // setCancellable(false) means only hideProgressHud can remove the overlay.
        mProgressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel(title)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideProgressHud() {
        // The null check covers the case where the HUD was never shown.
        if(mProgressHud != null) {
            mProgressHud.dismiss();
        }
    }

    /**
     * Does nothing by default; it is called after every successful list load.
     */
    protected void updateBadgeCount() {
        // Virtual
    }

    //endregion
}
