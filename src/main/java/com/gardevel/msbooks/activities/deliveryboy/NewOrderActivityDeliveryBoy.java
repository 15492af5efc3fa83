/*
 * Loads one order from the server, fills a detail panel, and sends a confirm or cancel request for
 * that order. onCreate binds the views and wires both buttons, then starts the detail request.
 * Each request is a background HttpAgent with this activity as listener. A successful confirm or
 * cancel closes this screen and opens the matching result screen. The panel stays hidden until a
 * detail response has been parsed.
 */
package com.gardevel.msbooks.activities.deliveryboy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.BaseActivity;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.OrderItem;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one order, looked up by the code passed in the "argCode" extra, and lets the delivery
 * person confirm or reject the delivery. Every request reports back to
 * onHttpCompletion, which tells them apart by tag.
 */
public class NewOrderActivityDeliveryBoy extends BaseActivity implements HttpAgent.HttpListener {

    LinearLayout LLNO;
    TextView txtCode, txtItems, txtDate, txtDeliveryDate, txtNumber, txtAltNumber, txtPayment, txtAmount, txtName, txtAddress;
    Button btnDelivered, btnReject;
    /**
     * Read from "msbooks_prefs" with -1 when nothing is stored, and sent as intUserID with the
     * confirm and cancel requests.
     */
    int userid;
    /**
     * Sent as strCode in the detail request and as intID in the confirm and cancel requests.
     */
    private String mOrderCode = "";
    /**
     * Request tag used only by getOrderDetail.
     */
    private String apiDeliveryTag = "get_delivery_detail";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order_delivery_boy);

        SharedPreferences pref = getSharedPreferences("msbooks_prefs", MODE_PRIVATE);
        userid = pref.getInt("userId",-1);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // The order code is the screen's only input: it becomes the title and the key of every
        // request this screen sends.
        this.mOrderCode = extras.getString("argCode");
        setTitle(mOrderCode);

        LLNO = (LinearLayout) findViewById(R.id.LLNO);
        txtCode = (TextView) findViewById(R.id.txtCode);
        txtItems = (TextView) findViewById(R.id.txtItems);
        txtDate = (TextView) findViewById(R.id.txtDate);
        txtDeliveryDate = (TextView) findViewById(R.id.txtDeliveryDate);
        txtName = (TextView) findViewById(R.id.txtName);
        txtNumber = (TextView) findViewById(R.id.txtNumber);
        txtAltNumber = (TextView) findViewById(R.id.txtAltNumber);
        txtPayment = (TextView) findViewById(R.id.txtPayment);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtAddress = (TextView) findViewById(R.id.txtAddress);

        btnDelivered = (Button) findViewById(R.id.btnDelivered);
        btnReject = (Button) findViewById(R.id.btnReject);

        btnDelivered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the field when clicked, so it uses the code set earlier in
                // onCreate.
                orderDelivered(mOrderCode);
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OrderRejectedActivity opens once the server has cancelled the delivery.
                orderRejected(mOrderCode);
            }
        });

        // The fetch starts only after every view is bound, so the response handler can write into
        // them.
        fetchOrderDetail(mOrderCode);
    }

    /**
     * Posts confirm_delivery with user, company and order code; the result comes back through
     * onHttpCompletion.
     */
    private void orderDelivered(String code)
    {

        final Map<String, Object> m = new HashMap<>();

        m.put("intUserID", userid);
        m.put("intCompanyID", Constants.COMPANY_ID);
        m.put("intID", code);


        // The same name is checked against response.getTag() in onHttpCompletion to pick the
        // handling branch.
        final HttpRequest req = new HttpRequest("confirm_delivery", HttpRequest.Method.POST, m);

        new HttpAgent(req, this).start();



    }
    /**
     * Same as orderDelivered, but sends cancel_delivery so the response routes to the cancel
     * branch.
     */
    private void orderRejected(String code)
    {

        final Map<String, Object> m = new HashMap<>();

        m.put("intUserID", userid);
        m.put("intCompanyID", Constants.COMPANY_ID);
        m.put("intID", code);


        final HttpRequest req = new HttpRequest("cancel_delivery", HttpRequest.Method.POST, m);

        new HttpAgent(req, this).start();



    }

    /**
     * GET request keyed by strCode; its tag selects the detail branch of onHttpCompletion.
     */
    private void fetchOrderDetail(String id) {

        final Map<String, Object> m = new HashMap<>();

        m.put("intCompanyID", Constants.COMPANY_ID);
        m.put("strCode", id);

        final HttpRequest req = new HttpRequest("get_order_detail", HttpRequest.Method.GET, m);

        new HttpAgent(req, this).start();

    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // A null response takes the generic alert; a non-null one goes only to the branch whose
        // tag matches.
        if(response != null) {

            if(response.getTag().equals("get_order_detail")){
                if(response.getError() != null) {
                    AppUtils.showAlert(this, "Error", "Unable to get order details.");
                    return;
                }

                JSONObject dataObj = response.getDataObject();
                // Header fields come from the "order" object; the fields set to "-" are not read
                // from the response.
                JSONObject mainOrder = dataObj.optJSONObject("order");

                // If any header field is missing, the alert is shown and the method returns before
                // the items are parsed or the panel is shown.
                try {
                    txtCode.setText(mainOrder.getString("strCode"));
                    txtDate.setText("-");
                    txtDeliveryDate.setText("-");
                    txtName.setText(mainOrder.getString("strCustomerDesc"));
                    txtAddress.setText(mainOrder.getString("strCustomerShipmentAddress"));
                    txtNumber.setText("-");
                    txtAltNumber.setText("-");
                    txtPayment.setText("-");
                    txtAmount.setText(mainOrder.getString("dblGrandTotal"));
                } catch (JSONException e) {
                    AppUtils.showAlert(this, "Error", "Unable to get order details.");
                    return;
                }

                // The items are parsed into OrderItem objects, but only their count is shown.
                ArrayList orderItems = new ArrayList();
                JSONObject obj;
                OrderItem orderItem;

                JSONArray orderItemArray = dataObj.optJSONArray("order_detail");
                for (int i = 0; i < orderItemArray.length(); i++) {

                    obj = (JSONObject) orderItemArray.opt(i);

                    // A malformed item is logged and skipped, so the count covers only parsed
                    // items: for example, three items with one missing strItemRemarks show 2.
                    try {
                        orderItem = new OrderItem(obj.getString("strItemCode"), obj.getString("strItemDesc"), obj.getString("intCategoryID"), obj.getString("strItemCategory"), obj.getString("intSubCategoryID"), obj.getString("strItemSubCategory"), obj.getString("dblItemQty"), obj.getString("dblItemPrice"), obj.getString("strItemRemarks"));
                        orderItems.add(orderItem);
                        Log.i("city id is", obj.getString("strItemCode"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                txtItems.setText(String.valueOf(orderItems.size()));
                // The panel becomes visible only after both the header and the items have been
                // handled.
                LLNO.setVisibility(View.VISIBLE);

            }
            else if(response.getTag().equals("confirm_delivery")){
                if(response.getError() != null) {
                    AppUtils.showAlert(this, "Error", "Unable to confirm delivery.");
                    return;
                }

                // Finishing first removes this order from the back stack, so leaving the result
                // screen does not return to it.
                finish();

                Intent intent = new Intent(this, OrderDeliveredActivity.class);
                startActivity(intent);

            }
            else if(response.getTag().equals("cancel_delivery")){
                if(response.getError() != null) {
                    AppUtils.showAlert(this, "Error", "Unable to cancel delivery.");
                    return;
                }

                // Same ordering as the confirm branch: this screen closes, then the rejection
                // screen opens.
                finish();

                Intent intent = new Intent(this, OrderRejectedActivity.class);
                startActivity(intent);

            }

        } else {
            AppUtils.showAlert(this, "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean flag) {
        // The progress bar is looked up on every call instead of being cached in a field.
        ProgressBar progressBar = findViewById(R.id.nav_progress_bar);
        progressBar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }


    /**
     * Detail request that sends the code as intID under apiDeliveryTag instead of strCode under
     * get_order_detail.
     */
    private void getOrderDetail(String id)
    {

        final Map<String, Object> m = new HashMap<>();

        m.put("intCompanyID", Constants.COMPANY_ID);
        m.put("intID", id);


        final HttpRequest req = new HttpRequest(this.apiDeliveryTag, HttpRequest.Method.GET, m);

        new HttpAgent(req, this).start();



    }
}
