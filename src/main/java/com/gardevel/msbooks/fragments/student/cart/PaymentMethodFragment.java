/*
 * The first cart step lists the payment modes from the server, shows the details text of the
 * chosen one, and passes that choice on to the shipping-address screen. The list request starts in
 * onCreate. When it returns, the first mode is selected through the same handler a row tap uses,
 * which also requests that mode's details. Detail requests go through the single mAgent field, so
 * only the latest one can report back. The next button reads the adapter's current selection and
 * navigates only when there is one.
 */
package com.gardevel.msbooks.fragments.student.cart;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.PaymentMethodListAdapter;
import com.gardevel.msbooks.decorations.RowSpacingItemDecoration;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.PaymentMethod;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentMethodFragment extends Fragment implements
        View.OnClickListener,
        HttpAgent.HttpListener,
        PaymentMethodListAdapter.PaymentMethodListActionListener {

    /**
     * This panel wraps the details text and is hidden when a mode has no details.
     */
    private ConstraintLayout mInfoLayout;
    private TextView mPaymentMethodDetailLabel;
    private RecyclerView recyclerView;
    private PaymentMethodListAdapter mPaymentMethodListAdapter;

    /**
     * Only the detail request is kept here; the list request is not stored.
     */
    private HttpAgent mAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPaymentMethodListAdapter = new PaymentMethodListAdapter();
        mPaymentMethodListAdapter.setPaymentMethodListActionListener(this);
        // The adapter is created before the request starts, so the reply always has a list to
        // fill.
        fetchPaymentMethods();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_method, null);

        ImageButton nextButton = (ImageButton) view.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(this);

        mInfoLayout = (ConstraintLayout) view.findViewById(R.id.infoLayout);
        mPaymentMethodDetailLabel = (TextView) view.findViewById(R.id.paymentMethodDetailLabel);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(mPaymentMethodListAdapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RowSpacingItemDecoration(20));

        return view;
    }

    @Override
    public void onClick(View v) {

        // The selection lives in the adapter, where onClickPaymentMethod sets it. It stays null
        // until the list has loaded and a mode is chosen.
        PaymentMethod selectedPaymentMethod = mPaymentMethodListAdapter.getSelectedPaymentMethod();

        if (selectedPaymentMethod == null) {
            MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme);
            alertDialog.setTitle("");
            alertDialog.setMessage("Please select payment method");

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else {
            Bundle args = new Bundle();
            // Only the payment method is passed on. The shipping screen adds the address and
            // forwards both to order info.
            args.putParcelable("argPaymentMethod", selectedPaymentMethod);

            NavController navController = Navigation.findNavController(v);
            navController.navigate(R.id.payment_method_to_shipping_address, args);
        }
    }

    @Override
    public void onClickPaymentMethod(View v, int position) {
        // Called by the adapter for a row tap, and by the deferred first selection with a null
        // view and position 0. The view is not used.
        PaymentMethod paymentMethod = mPaymentMethodListAdapter.getPaymentMethod(position);
        mPaymentMethodListAdapter.setSelectedPaymentMethod(paymentMethod);
        // Every selection, a repeated tap on the same row included, starts a new detail request.
        fetchDetailsForPaymentMethod(paymentMethod.getId());
    }

    @Override
    public void onHttpCompletion(HttpResponse httpResponse) {
        // Replies can arrive after the user has left this screen.
        if (getActivity() == null) return;

        if (httpResponse != null) {
            if (httpResponse.getTag().equals("get_payment_modes")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch payment modes.");
                    return;
                }

                ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();

                JSONArray data = httpResponse.getDataArray();

                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array. Missing fields fall back to the defaults of optInt and optString.
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = (JSONObject) data.opt(i);
                    if (jsonObject != null) {
                        paymentMethods.add(new PaymentMethod(jsonObject.optInt("intID"), jsonObject.optString("strDesc")));
                    }
                }
                // The adapter gets the whole new list, which replaces any earlier one.
                mPaymentMethodListAdapter.setPaymentMethods(paymentMethods);

                // With an empty list nothing is selected, so the next button keeps showing the
                // prompt.
                if (paymentMethods.size() > 0) {
                    // select the first payment method
                    try {
                        // The row may not be laid out yet (e.g. the app is in the background), so
                        // the first method is chosen as a tap on its row would choose it: it is
                        // selected and its details are fetched.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Position 0 is the first element of the list just handed to the
                                // adapter.
                                onClickPaymentMethod(null, 0);
                            }
                        }, 1);

                    } catch (Exception e) {

                    }


                }


            } else if (httpResponse.getTag().equals("get_payment_mode_detail")) {
                if (httpResponse.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch payment mode details.");
                    return;
                }
                try {
                    // If no data object comes back, the exception is caught and reported as an
                    // error; the panel and text stay as they were.
                    JSONObject data = httpResponse.getDataObject();
                    String strDetails = data.optString("strDetails");

                    // A missing strDetails gives zero-length text, which hides the panel. Any
                    // other text shows it.
                    mInfoLayout.setVisibility(strDetails.length() > 0 ? View.VISIBLE : View.GONE);
                    mPaymentMethodDetailLabel.setText(strDetails);

                } catch (Exception e) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch payment mode details.");
                }


            }
        } else {
            // A null response has no tag to route on, so the alert is generic.
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean shouldShow) {
        // Guarded because a request may report back after the fragment has left its activity.
        if (getActivity() == null) return;
        ProgressBar progressBar = (ProgressBar) getActivity().findViewById(R.id.cart_nav_progress_bar);
        progressBar.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    // MARK: Private methods

    private void fetchPaymentMethods() {
        Map<String, Object> param = new HashMap<>();
        // The company id goes as the string "1", as in the other cart requests.
        param.put("intCompanyID", "1");

        HttpRequest httpRequest = new HttpRequest("get_payment_modes", HttpRequest.Method.GET, param);
        HttpAgent httpAgent = new HttpAgent(httpRequest, this);
        httpAgent.start();
    }

    private void fetchDetailsForPaymentMethod(int id) {
        Log.i("Log_PaymentID", String.valueOf(id));

        Map<String, Object> param = new HashMap<>();
        param.put("intCompanyID", "1");
        // The mode id is sent as an int, while the company id is sent as a string.
        param.put("intPaymentModeID", id);

        HttpRequest httpRequest = new HttpRequest("get_payment_mode_detail", HttpRequest.Method.GET, param);
        // Each tap starts a new detail request stored in mAgent. The earlier one is cancelled, so
        // its late reply cannot show another method's details.
        if (mAgent != null) {
            mAgent.cancel();
        }
        mAgent = new HttpAgent(httpRequest, this);
        mAgent.start();
    }
}
