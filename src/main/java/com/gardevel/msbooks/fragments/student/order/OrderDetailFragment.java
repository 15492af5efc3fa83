/*
 * Shows one order's header and its line items. onCreate reads the order code and the Order parcel
 * chosen in the order list. onCreateView binds the text views and at once requests
 * "get_order_detail" for that code. When the reply arrives, onHttpCompletion fills the header from
 * the "order" object, except for the status, which comes from the passed Order. It then parses
 * "order_detail" into OrderItem rows and only then attaches the adapter and layout manager to the
 * RecyclerView.
 */
package com.gardevel.msbooks.fragments.student.order;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.OrderItemListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Order;
import com.gardevel.msbooks.models.OrderItem;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailFragment extends Fragment implements HttpAgent.HttpListener {

    /**
     * Sent as strCode in the detail request; it comes from the "argOrderCode" argument.
     */
    private String mOrderCode;
    private OrderItemListAdapter mOrderItemListAdapter;

    /**
     * Parcel passed from the order list; here it is read only for the status text.
     */
    private Order mUserOrder;
    RecyclerView recyclerView;
    /**
     * Bound in onCreateView and written only when the detail reply arrives; until then they show
     * their layout defaults.
     */
    private TextView txtOrderCode,txtCustomer,txtAddress,txtMode,txtStatus,txtTotal;

    @Override
    public void onCreate( final Bundle savedInstanceState ) {

        // OrderListkFragment.onClickOrder sets both keys; they are read before super.onCreate.
        mUserOrder = getArguments().getParcelable("userOrder");
        mOrderCode = getArguments().getString( "argOrderCode" );
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view =inflater.inflate( R.layout.fragment_order_detail, container, false );

        // A new adapter is made each time the view is created, so a rebuilt view starts empty
        // until the request below fills it.
        mOrderItemListAdapter = new OrderItemListAdapter();

        txtOrderCode =  view.findViewById( R.id.txtOrderCode );
        txtCustomer  =  view.findViewById( R.id.txtCustomer );
        txtAddress   =  view.findViewById( R.id.txtAddress );
        txtMode      =  view.findViewById( R.id.txtMode );
        txtStatus    =  view.findViewById( R.id.txtStatus );
        txtTotal     =  view.findViewById( R.id.txtTotal );
        recyclerView = view.findViewById(R.id.rvOrderDetail);

        // Sent after the views are bound because the reply writes straight into them; each time
        // the view is recreated, a new request goes out.
        fetchOrderDetail( mOrderCode );

        return  view;
    }

    private void fetchOrderDetail( String orderCode ) {

        Map params = new HashMap();
        params.put( "intCompanyID", Constants.COMPANY_ID );
        params.put( "strCode", orderCode );

        HttpRequest httpRequest = new HttpRequest( "get_order_detail", HttpRequest.Method.GET, params );
        HttpAgent httpAgent = new HttpAgent( httpRequest, this );
        httpAgent.start();
    }

    @Override
    public void onHttpCompletion( HttpResponse resp ) {

        if ( resp != null ) {

            // Matches the tag built in fetchOrderDetail.
            if ( resp.getTag().equals( "get_order_detail" )) {

                if ( resp.getError() != null ) {

                    AppUtils.showAlert( getActivity(), "Error", "Unable to get order details." );
                } else {

                    JSONObject jsonObject = resp.getDataObject();
                    JSONObject obj = jsonObject.optJSONObject("order");
                    // The fields are set in order. If one getString or getInt throws, earlier
                    // fields keep their new text and later ones keep their layout defaults. The
                    // exception is dropped, so item parsing below still runs.
                    try {

                        txtOrderCode.setText(obj.getString("strCode"));
                        txtCustomer.setText(obj.getString("strCustomerDesc"));
                        txtAddress.setText(obj.getString("strCustomerShipmentAddress"));
                        // Mode 0 shows "Cash"; any other value, such as 1 or 2, shows "Bank
                        // Transfer".
                        txtMode.setText( obj.getInt("intOrderMode") == 0 ? "Cash" : "Bank Transfer" );
                        // The status comes from the Order passed in by the list, not from this
                        // response.
                        txtStatus.setText(mUserOrder.getmOrderStatus());
                        // The grand total is shown as the server sent it with " PKR" appended, so
                        // "1500.0" becomes "1500.0 PKR".
                        txtTotal.setText(obj.getString("dblGrandTotal")+ " PKR");


                        }
                    catch (JSONException e){

                    }

                    ArrayList<OrderItem> orderItems = new ArrayList<>();
                    JSONArray jsonArray = jsonObject.optJSONArray("order_detail");
                    // A row that lacks any of the nine fields throws on that field and is logged
                    // and skipped; the other rows still become OrderItems.
                    for ( int i = 0; i < jsonArray.length(); i++ ) {

                        JSONObject jsonObject1 = (JSONObject) jsonArray.opt( i );
                        try {

                            String itemCode = jsonObject1.getString("strItemCode");
                            String itemDesc = jsonObject1.getString( "strItemDesc" );
                            String itemCategoryId = jsonObject1.getString( "intCategoryID" );
                            String itemCategory = jsonObject1.getString( "strItemCategory" );
                            String itemSubCategoryId = jsonObject1.getString( "intSubCategoryID" );
                            String itemSubCategory = jsonObject1.getString( "strItemSubCategory" );
                            String itemQty = jsonObject1.getString( "dblItemQty" );
                            String itemPrice = jsonObject1.getString( "dblItemPrice" );
                            String itemRemarks = jsonObject1.getString( "strItemRemarks" );


                            // Every value, quantity and price included, is passed as the string
                            // read from the JSON.
                            OrderItem orderItem = new OrderItem(itemCode, itemDesc, itemCategoryId,itemCategory,itemSubCategoryId,itemSubCategory,itemQty,itemPrice,itemRemarks);
                            orderItems.add(orderItem);

                            Log.i("city id is",jsonObject1.getString("strItemCode"));

                        } catch ( JSONException e ) {

                            e.printStackTrace();
                        }
                    }

                    mOrderItemListAdapter.setOrderItem(orderItems);
                    // The adapter is attached only after its data is set. The layout manager is
                    // also set here, so the list has none until the first successful reply.
                    recyclerView.setAdapter(mOrderItemListAdapter);

                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(layoutManager);
                }
            }
        } else {

            AppUtils.showAlert( getActivity(), "Error", "Unable to complete the request." );
        }
    }

    @Override
    public void showProgressBar( boolean value ) {

        // Uses the orders-tab progress bar from the host activity, not the home one.
        ProgressBar bar = getActivity().findViewById( R.id.orders_nav_progress_bar );
        bar.setVisibility( value ? View.VISIBLE : View.GONE );
    }
}
