/*
 * Shows one order's header and its item list, identified by an order code passed in the intent.
 * onCreate reads the code, sets the title and requests "get_order_detail". When the response
 * arrives, onHttpCompletion fills the customer, address and total fields from its "order" object.
 * It also turns each "order_detail" entry into an OrderItem shown in the RecyclerView.
 */
package com.gardevel.msbooks.activities.student;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.BaseActivity;
import com.gardevel.msbooks.adapters.OrderItemListAdapter;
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

public class OrderDetailActivity extends BaseActivity implements HttpAgent.HttpListener, View.OnClickListener {


    private OrderItemListAdapter mOrderItemListAdapter;
    /**
     * Taken from the "argOrderCode" extra; it is used both in the title and as strCode in the
     * request.
     */
    private String mOrderCode;
    private TextView txtCustomer;
    private TextView txtAddress;
    private TextView txtTotal;
    private TextView txtStatus;
    private TextView txtMode;
    RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        mOrderCode = getIntent().getExtras().getString("argOrderCode");
        mOrderItemListAdapter = new OrderItemListAdapter();

        setTitle("Order Details: " + mOrderCode);

        txtCustomer = (TextView)findViewById(R.id.txtCustomer);
        txtAddress = (TextView)findViewById(R.id.txtAddress);
        txtMode = (TextView)findViewById(R.id.txtMode);
        txtStatus= (TextView)findViewById(R.id.txtCustomer);
        txtTotal = (TextView)findViewById(R.id.txtTotal);
        recyclerView = (RecyclerView)findViewById(R.id.rvOrderDetail);
        // disable nested scrolling
        recyclerView.setNestedScrollingEnabled(false);

        fetchOrderDetail(mOrderCode);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        if (response != null) {
            if (response.getTag().equals("get_order_detail")) {
                if (response.getError() == null) {
                    JSONObject data = response.getDataObject();
                    // optJSONObject returns null when "order" is absent, instead of throwing.
                    JSONObject order = data.optJSONObject("order");
                    // getString throws on the first missing key, so the remaining header fields
                    // stay unset. For example, with no strCustomerShipmentAddress, the customer is
                    // shown but the address and total are not.
                    try {
                        txtCustomer.setText(order.getString("strCustomerDesc"));
                        txtAddress.setText(order.getString("strCustomerShipmentAddress"));
                        txtTotal.setText(order.getString("dblGrandTotal"));
                    } catch (JSONException e) {
                    }
                    ArrayList<OrderItem> orderItemArrayList = new ArrayList<>();
                    JSONArray orderItemArray = data.optJSONArray("order_detail");
                    // One OrderItem is built per array entry; the loop bound comes from the
                    // "order_detail" array in the response.
                    for (int i = 0; i < orderItemArray.length(); i++) {
                        JSONObject obj = (JSONObject) orderItemArray.opt(i);
                        // If any of the nine keys is missing, only that entry is skipped; the loop
                        // continues with the next item.
                        try {
                            String code = obj.getString("strItemCode");
                            String desc = obj.getString("strItemDesc");
                            String categoryId = obj.getString("intCategoryID");
                            String category = obj.getString("strItemCategory");
                            String subCategoryId = obj.getString("intSubCategoryID");
                            String subCategory = obj.getString("strItemSubCategory");
                            String qty = obj.getString("dblItemQty");
                            String price = obj.getString("dblItemPrice");
                            String remarks = obj.getString("strItemRemarks");
                            orderItemArrayList.add(new OrderItem(code, desc, categoryId, category, subCategoryId, subCategory, qty, price, remarks));
                            Log.i("city id is", obj.getString("strItemCode"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter gets the whole list at once and is attached only after the
                    // response, so the list stays empty until the data arrives.
                    mOrderItemListAdapter.setOrderItem(orderItemArrayList);
                    recyclerView.setAdapter(mOrderItemListAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
                    recyclerView.setLayoutManager(layoutManager);
                } else {
                    AppUtils.showAlert(this, "Error", "Unable to fetch order details.");
                }
            }
        } else {
            AppUtils.showAlert(this, "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean visible) {

        showProgress(visible);
    }

    /**
     * Sent as a GET with the company id and the order code; onHttpCompletion handles the result
     * under the "get_order_detail" tag.
     */
    private void fetchOrderDetail(String code) {

        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("strCode", code);
        HttpRequest request = new HttpRequest("get_order_detail", HttpRequest.Method.GET, params);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }
}
