/*
 * Shows one delivery to the delivery user and lets them mark it delivered or go on to reject it.
 * The arguments supply a Delivery parcelable and a type, and the view is built from them. A GET
 * request keyed by the delivery id then fills the detail fields when onHttpCompletion receives the
 * response. Confirming posts a delivery confirmation; on success it notifies the application-wide
 * delivery order notifier and navigates to the delivered screen. Every request reports to this one
 * listener, so each response is routed by its tag, and the same listener shows and hides a
 * blocking progress HUD.
 */
package com.gardevel.msbooks.fragments.deliveryboy;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Delivery;
import com.gardevel.msbooks.models.DeliveryOrderDetails;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderDeliveryFragment extends Fragment implements HttpAgent.HttpListener {

    private KProgressHUD mProgressHud;
    /**
     * Tag of the detail request; onHttpCompletion compares each response's tag with it to pick the
     * branch that fills the fields.
     */
    private String apiDeliveryTag = "get_delivery_detail";
    /**
     * Copied from the argCode argument; fetchOrderDetail receives it but keys its request on the
     * delivery id, and the cancel branch forwards it under argCode.
     */
    private String mOrderCode = "";
    /**
     * Block made visible only once the detail response succeeds.
     */
    LinearLayout LLNO;
    /**
     * From the DeliveryOrderType argument, default 0; only the value 1 shows the Delivered and
     * Reject buttons.
     */
    int mDeliveryOrderType;
    TextView txtDeliveryOrderId, txtNumberOfItems, txtOrderDate, txtDeliveryDate;
    LinearLayout deliveryRejectionReasonLayout;
    TextView txtDeliveryRejectionReason, txtCustomerName, txtShipmentAddress, txtPhoneNumber, txtCustomerAlternateNumber;
    TextView txtPaymentMode, txtDeliveryAmount;
    Button btnDelivered, btnReject;
    /**
     * Logged-in user id from shared preferences, or -1 when none is stored.
     */
    int userid;

    /**
     * Built from the detail response; null until it arrives.
     */
    DeliveryOrderDetails mDeliveryOrderDetails;
    /**
     * Delivery passed in by the list screen under orderDelivered; it must be non-null, since
     * onCreateView reads its phone number and rejection reason directly, and it is handed on to
     * the reject screen.
     */
    Delivery mDeliveredOrder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; getArguments() must be non-null here, so this
        // fragment works only when opened with a bundle.
        mOrderCode = getArguments().getString("argCode");
        mDeliveredOrder = getArguments().getParcelable("orderDelivered");
        mDeliveryOrderType = getArguments().getInt("DeliveryOrderType", 0);

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_delivery, container, false);
        SharedPreferences pref = this.getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        userid = pref.getInt("userId", -1);
        LLNO = (LinearLayout) view.findViewById(R.id.LLNO);
        txtDeliveryOrderId = view.findViewById(R.id.deliveryOrderDetails_DeliveryId);
        txtNumberOfItems = view.findViewById(R.id.deliveryOrderDetails_NumberOfDeliveryItems);
        txtOrderDate = view.findViewById(R.id.deliveryOrderDetails_OrderDate);
        txtDeliveryDate = view.findViewById(R.id.deliveryOrderDetails_DeliveryDate);
        deliveryRejectionReasonLayout = view.findViewById(R.id.deliveryOrderDetails_DeliveryRejectionReasonLayout);
        txtDeliveryRejectionReason = view.findViewById(R.id.deliveryOrderDetails_DeliveryRejectionReason);
        txtCustomerName = view.findViewById(R.id.deliveryOrderDetails_CustomerName);
        txtShipmentAddress = view.findViewById(R.id.deliveryOrderDetails_ShipmentAddress);
        txtPhoneNumber = view.findViewById(R.id.deliveryOrderDetails_CustomerPhoneNumber);
        txtPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Dials the phone number from the passed-in Delivery, not the text shown,
                    // which the detail response replaces. ACTION_DIAL only opens the dialer with
                    // the number filled in, so no call permission is needed; an empty number does
                    // nothing.
                    if (!mDeliveredOrder.customerPhone.isEmpty()) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + mDeliveredOrder.customerPhone));
                        startActivity(callIntent);
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle("Error")
                            .setMessage("You device doesn't supports making a call.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });

        txtCustomerAlternateNumber = view.findViewById(R.id.deliveryOrderDetails_CustomerAlternateNumber);
        txtCustomerAlternateNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Unlike the primary number, this dials whatever text the view shows, so
                    // clicks do nothing until the detail response has set the text.
                    if (!txtCustomerAlternateNumber.getText().toString().isEmpty()) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + txtCustomerAlternateNumber.getText().toString()));
                        startActivity(callIntent);
                    }
                } catch (android.content.ActivityNotFoundException ex) {
                    new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle("Error")
                            .setMessage("You device doesn't supports making a call.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });

        txtPaymentMode = view.findViewById(R.id.deliveryOrderDetails_PaymentMode);
        txtDeliveryAmount = view.findViewById(R.id.deliveryOrderDetails_TotalDeliveryAmount);
        btnDelivered = view.findViewById(R.id.deliveryOrderDetails_DeliveredButton);
        btnReject = view.findViewById(R.id.deliveryOrderDetails_RejectButton);

        btnDelivered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmDeliveryClicked();
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the same Delivery to the rejection screen, which reads it under the same
                // orderDelivered key to show the order fields and send the cancellation.
                Bundle bundle = new Bundle();
                bundle.putParcelable("orderDelivered", mDeliveredOrder);
                Navigation.findNavController(view).navigate(R.id.action_orderDeliveryFragment_to_orderRejectedFragment, bundle);
            }
        });

        // Type 1 is the only type that shows the buttons; the list screens below pass 3 and 4,
        // which open this screen read-only.
        if (mDeliveryOrderType == 1) {
            btnDelivered.setVisibility(View.VISIBLE);
            btnReject.setVisibility(View.VISIBLE);
        } else {
            btnDelivered.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        }
        // Only the visibility is decided here, from the passed Delivery; the reason text itself is
        // filled in when the detail response arrives.
        if (mDeliveredOrder.deliveryRejectionReason.isEmpty()) {
            deliveryRejectionReasonLayout.setVisibility(View.GONE);
        } else {
            deliveryRejectionReasonLayout.setVisibility(View.VISIBLE);
        }

        // Started last so every view is bound before the response can write into it.
        fetchOrderDetail(mOrderCode);
        return view;
    }

    /**
     * Asks for confirmation first; only the Confirm button sends the request, and No just cancels
     * the dialog.
     */
    public void onConfirmDeliveryClicked() {
        new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                .setTitle("Confirmation")
                .setMessage("Please confirm if the order is to be marked as delivered?")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doConfirmDelivery();
                        dialog.dismiss();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    private void doConfirmDelivery() {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        // Reads the user id from preferences again instead of using the userid field; -1 when none
        // is stored.
        params.put("intUserID", getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).getInt("userId", -1));
        // The delivery id, not the order code, identifies the delivery to confirm.
        params.put("intID", mDeliveredOrder.deliveryId);

        HttpRequest request = new HttpRequest("confirm_delivery", HttpRequest.Method.POST, params);
        (new HttpAgent(request, this)).start();
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // A null response means the request produced nothing and gets a generic alert; otherwise
        // the tag decides which request this response answers.
        if (response != null) {
            if (response.getTag().equals(apiDeliveryTag)) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get delivery details.");
                } else {
                    // Most fields come from the detail object, but the rejection reason still
                    // comes from the passed-in Delivery.
                    JSONObject jsonData = response.getDataObject();
                    mDeliveryOrderDetails = new DeliveryOrderDetails(jsonData);

                    txtDeliveryOrderId.setText(mDeliveryOrderDetails.salesOrderCode);
                    txtNumberOfItems.setText(mDeliveryOrderDetails.deliveryItems);
                    txtOrderDate.setText(mDeliveryOrderDetails.salesOrderDate);
                    txtDeliveryDate.setText(mDeliveryOrderDetails.deliveryDate);
                    txtDeliveryRejectionReason.setText(mDeliveredOrder.deliveryRejectionReason);
                    txtCustomerName.setText(mDeliveryOrderDetails.customerName);
                    txtShipmentAddress.setText(mDeliveryOrderDetails.shipmentAddress);
                    txtPhoneNumber.setText(mDeliveryOrderDetails.customerPhone);
                    txtCustomerAlternateNumber.setText(mDeliveryOrderDetails.customerAlternatePhone);
                    txtPaymentMode.setText(mDeliveryOrderDetails.paymentMode);
                    txtDeliveryAmount.setText(mDeliveryOrderDetails.salesOrderAmount);

                    // Revealed only on success, so after an error the detail block keeps its
                    // previous visibility.
                    LLNO.setVisibility(View.VISIBLE);
                }
            } else if (response.getTag().equals("confirm_delivery")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to confirm the delivery.");
                } else {
                    // Notified before navigating so that screens listening for delivery state
                    // changes can refresh their lists.
                    MyApplication.getInstance().getDeliveryOrderNotifier().notifyDeliveryOrderStateChanged();
                    Navigation.findNavController(getView()).navigate(R.id.action_orderDeliveryFragment_to_orderDeliveredFragment);
                }
            } else if (response.getTag().equals("cancel_delivery")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to cancel the delivery.");
                } else {
                    // Forwards the order code under argCode to the rejected screen.
                    Bundle bundle = new Bundle();
                    bundle.putString("argCode", mOrderCode);
                    Navigation.findNavController(getView()).navigate(R.id.action_orderDeliveryFragment_to_orderRejectedFragment, bundle);
                }
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }

    }

    private void fetchOrderDetail(String orderCode) {

        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        // The request is keyed by the delivery id of the passed-in Delivery, together with the
        // company id from Constants.
        params.put("intID", mDeliveredOrder.deliveryId);

        HttpRequest request = new HttpRequest(apiDeliveryTag, HttpRequest.Method.GET, params);
        (new HttpAgent(request, this)).start();
    }

    /**
     * Listener callback: true shows the HUD and false hides it.
     */
    @Override
    public void showProgressBar(boolean isWait) {
        if (isWait) {
            showProgressHud("");
        } else {
            hideProgressHud();
        }
    }

    private void showProgressHud(String message) {

        // Each call builds a new HUD and overwrites mProgressHud, so hideProgressHud dismisses
        // only the most recent one. The user cannot cancel it, and it dims the screen behind it by
        // half.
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
        // Guards against a hide call that comes before any show.
        if (mProgressHud != null) {
            mProgressHud.dismiss();
        }
    }

}
