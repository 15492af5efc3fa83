/*
 * Lets the delivery user record why a delivery was not completed. onCreate creates the reason
 * adapter and starts fetching the cancellation reasons into it, so the list can be filled even
 * before the view exists. onCreateView shows the order fields from the Delivery passed as
 * orderDelivered. Tapping a reason stores its description and id, and Done asks for confirmation
 * before posting the cancellation with the description and the typed comments. A successful
 * cancellation notifies the delivery order notifier and pops the navigation stack back to the
 * graph's start destination.
 */
package com.gardevel.msbooks.fragments.deliveryboy;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.OrderReasonAdapter;
import com.gardevel.msbooks.decorations.RowSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Delivery;
import com.gardevel.msbooks.models.OrderCancelReason;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRejectedFragment extends Fragment implements HttpAgent.HttpListener, OrderReasonAdapter.OrderCancelReasonListActionListener {

    private OrderReasonAdapter mOrderReasonAdapter;
    private RecyclerView cancellationReasonsRecyclerView;
    private KProgressHUD mProgressHud;
    /**
     * Delivery handed over by the details screen; it must be present in the arguments, since
     * onCreateView reads its fields without a null check.
     */
    Delivery mDeliveredOrder;
    TextView txtDeliveryId, txtNumberOfItems, txtOrderDate, txtDeliveryDate;
    EditText txtCancellationComments;
    /**
     * Set by onClickOrderCancelReason; both stay null until a reason is tapped, and only the title
     * is sent with the cancellation.
     */
    String cancellationReasonId, cancellationReasonTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeliveredOrder = getArguments().getParcelable("orderDelivered");
        mOrderReasonAdapter = new OrderReasonAdapter();
        mOrderReasonAdapter.setOrderCancelReasonListActionListener(this);
        // Fetched in onCreate rather than onCreateView, so the request runs once per fragment
        // instance and does not repeat when the view is recreated.
        fetchOrderCancellationReasons();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a HUD that is still showing if the fragment is destroyed mid-request.
        hideProgressHud();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_rejected, container, false);

        cancellationReasonsRecyclerView = view.findViewById(R.id.orderRejectedFragment_CancellationReasonsRecyclerView);
        // The adapter may already hold reasons if the fetch finished before the view was created.
        cancellationReasonsRecyclerView.setAdapter(mOrderReasonAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        cancellationReasonsRecyclerView.setLayoutManager(layoutManager);
        RowSpacingItemDecoration rowSpacingItemDecoration = new RowSpacingItemDecoration(20);
        cancellationReasonsRecyclerView.addItemDecoration(rowSpacingItemDecoration);

        txtDeliveryId = view.findViewById(R.id.orderRejectedFragment_DeliveryId);
        // Order fields come straight from the passed Delivery; this screen makes no detail
        // request.
        txtDeliveryId.setText(mDeliveredOrder.salesOrderCode);

        txtNumberOfItems = view.findViewById(R.id.orderRejectedFragment_NumberOfItems);
        txtNumberOfItems.setText(mDeliveredOrder.deliveryItems);

        txtOrderDate = view.findViewById(R.id.orderRejectedFragment_OrderDate);
        txtOrderDate.setText(mDeliveredOrder.salesOrderDate);

        txtDeliveryDate = view.findViewById(R.id.orderRejectedFragment_DeliveryDate);
        txtDeliveryDate.setText(mDeliveredOrder.deliveryDate);

        txtCancellationComments = view.findViewById(R.id.orderRejectedFragment_CommentsText);

        Button btnSubmit = view.findViewById(R.id.orderRejectedFragment_DoneButton);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelDeliveryClicked();
            }
        });

        return view;
    }

    public void onCancelDeliveryClicked() {
        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("Confirmation")
                .setMessage("Please confirm if the order is to be marked undelivered?")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doCancelDelivery();
                        dialog.dismiss();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    private void doCancelDelivery() {
        Map<String, Object> params = new HashMap<>();
        // Company id is sent here as the string 1, while the details screen uses
        // Constants.COMPANY_ID.
        params.put("intCompanyID", "1");
        params.put("intUserID", getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).getInt("userId", -1));
        params.put("intID", mDeliveredOrder.deliveryId);
        // Only the reason description goes to the server; the id kept in cancellationReasonId is
        // not sent.
        params.put("strCancelReasons", cancellationReasonTitle);
        params.put("strComments", txtCancellationComments.getText());

        HttpRequest request = new HttpRequest("cancel_delivery", HttpRequest.Method.POST, params);
        (new HttpAgent(request, this)).start();
    }

    @Override
    public void onClickOrderCancelReason(View view, int position) {
        // Marks the tapped reason as selected in the adapter and remembers it; tapping another
        // reason replaces both values.
        OrderCancelReason orderReason = mOrderReasonAdapter.getOrderCancelReason(position);
        mOrderReasonAdapter.setSelectedOrderCancelReason(orderReason);

        cancellationReasonTitle = orderReason.getDescription();
        cancellationReasonId = String.valueOf(orderReason.getId());
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // Responses can arrive after the fragment is detached; without an activity there is
        // nothing to alert or navigate from, so the response is dropped.
        if (getActivity() == null) return;
        if (response != null) {

            if (response.getTag().equals("get_cacnel_reasons")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch cancel reasons.");
                } else {
                    ArrayList<OrderCancelReason> reasons = new ArrayList<>();
                    JSONArray jsonData = response.getDataArray();

                    // Each array entry becomes a reason built from intID and strDesc, which
                    // default to 0 and an empty string when absent; entries for which opt returns
                    // null are skipped.
                    for (int i = 0; i < jsonData.length(); i++) {

                        JSONObject obj = (JSONObject) jsonData.opt(i);

                        if (obj != null) {
                            OrderCancelReason orderReason = new OrderCancelReason(
                                    obj.optInt("intID"),
                                    obj.optString("strDesc")
                            );

                            reasons.add(orderReason);
                        }
                    }

                    // Replaces the adapter's list with the parsed reasons.
                    mOrderReasonAdapter.setOrderCancelReasons(reasons);
                }
            } else if (response.getTag().equals("cancel_delivery")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to cancel delivery.");
                } else {
                    MyApplication.getInstance().getDeliveryOrderNotifier().notifyDeliveryOrderStateChanged();
                    NavController navController = Navigation.findNavController(getView());
                    // Pops every screen above the start destination, which stays because inclusive
                    // is false, so the user returns to the graph's first screen rather than to the
                    // details screen.
                    navController.popBackStack(navController.getGraph().getStartDestination(), false);
                }
            }

        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    private void fetchOrderCancellationReasons() {

        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", "1");

        HttpRequest request = new HttpRequest("get_cacnel_reasons", HttpRequest.Method.GET, params);
        (new HttpAgent(request, this)).start();
    }

    @Override
    public void showProgressBar(boolean isWait) {
        if (isWait) {
            showProgressHud("");
        } else {
            hideProgressHud();
        }
    }

    private void showProgressHud(String message) {

        // Same HUD setup as the details screen: each call replaces mProgressHud, and the HUD
        // cannot be cancelled and dims the screen by half.
        mProgressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel(message)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideProgressHud() {
        if (mProgressHud != null) {
            mProgressHud.dismiss();
        }
    }
}
