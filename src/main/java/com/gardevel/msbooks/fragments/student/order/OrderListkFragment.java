/*
 * Lists the signed-in user's orders and opens an order's detail screen on tap. The user id saved
 * in the "msbooks_prefs" preferences decides whether onCreateView sends the "get_user_orders_list"
 * request, and it is also sent as a parameter. The reply is parsed into Order objects, handed to
 * the adapter and attached to the RecyclerView. Its count is then copied onto three
 * bottom-navigation badges. The adapter calls back into onClickOrder, which passes the order's
 * code and the Order itself to the detail screen.
 */
package com.gardevel.msbooks.fragments.student.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.adapters.OrderListAdapter;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.Order;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListkFragment extends Fragment implements HttpAgent.HttpListener, OrderListAdapter.OrderClickListener {

    RecyclerView recyclerView;
    /**
     * Created in onCreate, so it outlives view recreation; onCreate also registers this fragment
     * as its click listener.
     */
    private OrderListAdapter mOrderListAdapter;

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );

        mOrderListAdapter = new OrderListAdapter();
        mOrderListAdapter.setOrderClickListener(this);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        View view = inflater.inflate( R.layout.fragment_order_listk, container,false );

        recyclerView = view.findViewById( R.id.rvOrderList );

        // fetching USER ID
        SharedPreferences prefs = getActivity().getSharedPreferences( "msbooks_prefs", Context.MODE_PRIVATE );
        // -1 is the default when no user id is stored. In that case no request is sent, and the
        // RecyclerView gets no adapter.
        int userId = prefs.getInt( "userId", -1 );
        if ( userId != -1 ) {

            // Sent on every view creation, so a rebuilt view loads the list again.
            fetchOrderList();
        }

        return view;
    }

    /**
     * Reads the adapter's item count, so it has to run after setOrder has filled the adapter.
     */
    private void updateBadgeCount() {

        // A count of zero clears the badge number instead of showing 0. Any other count is written
        // to all three menu items, so 4 orders shows 4 on each.
        if ( mOrderListAdapter.getItemCount() == 0 ) {

            BottomNavigationView bottomNav = getActivity().findViewById( R.id.bottom_nav );
            bottomNav.getOrCreateBadge( R.id.order ).clearNumber();
            bottomNav.getOrCreateBadge( R.id.menu_shopkeeper_order ).clearNumber();
            bottomNav.getOrCreateBadge( R.id.menu_teacher_order ).clearNumber();
        } else {

            BottomNavigationView bottomNav = getActivity().findViewById( R.id.bottom_nav );
            bottomNav.getOrCreateBadge( R.id.order ).setNumber( mOrderListAdapter.getItemCount() );
            bottomNav.getOrCreateBadge( R.id.menu_shopkeeper_order ).setNumber( mOrderListAdapter.getItemCount() );
            bottomNav.getOrCreateBadge( R.id.menu_teacher_order ).setNumber( mOrderListAdapter.getItemCount() );
        }
    }

    private void fetchOrderList() {

        SharedPreferences prefs = getActivity().getSharedPreferences( "msbooks_prefs", Context.MODE_PRIVATE );

        Map params = new HashMap();
        params.put( "intCompanyID", Constants.COMPANY_ID );
        // Reads the id again instead of taking it as an argument; the only caller runs when the
        // stored id is not -1.
        params.put( "intUserID", prefs.getInt( "userId", -1 ) );

        HttpRequest httpRequest = new HttpRequest( "get_user_orders_list", HttpRequest.Method.GET, params );
        HttpAgent httpAgent = new HttpAgent( httpRequest, this );
        httpAgent.start();
    }

    @Override
    public void onHttpCompletion( HttpResponse resp ) {

        // The reply can arrive after the fragment has left its activity.
        if ( getActivity() == null ) return;

        if ( resp != null ) {

            if ( resp.getTag().equals( "get_user_orders_list" ) ) {

                if ( resp.getError() != null ) {

                    AppUtils.showAlert( getActivity(), "Error", "Unable to get order list." );
                } else {

                    ArrayList<Order> orderList = new ArrayList<>();
                    // The array sits under "orders_list" inside the data object rather than at the
                    // top level.
                    JSONArray jsonArray = resp.getDataObject().optJSONArray( "orders_list" );
                    for ( int i = 0; i < jsonArray.length(); i++ ) {

                        JSONObject obj = jsonArray.optJSONObject( i );
                        // Entries read as null, and entries lacking a field, are skipped.
                        if ( obj != null ) {

                            Order order = null;
                            try {

                                // If any of the five fields is missing or of the wrong type, getX
                                // throws, and that entry is logged and left out. For example, 3
                                // entries where one lacks dtDate give 2 orders.
                                int id = obj.getInt( "intID" );
                                String code = obj.getString( "strCode" );
                                String date = obj.getString( "dtDate" );
                                String customerDesc = obj.getString( "strCustomerDesc" );
                                String orderStatus = obj.getString( "strOrderStatus" );

                                order = new Order( id, code, date, customerDesc, orderStatus );
                                orderList.add( order );
                            } catch ( JSONException e ) {

                                e.printStackTrace();
                            }
                        }
                    }

                    mOrderListAdapter.setOrder(orderList);
                    // The adapter and layout manager are attached here on each successful reply,
                    // not in onCreateView.
                    recyclerView.setAdapter(mOrderListAdapter);

                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(layoutManager);

                    // update badge count
                    updateBadgeCount();
                }
            }
        } else {

            // A null reply means the request did not complete at all, which is separate from a
            // server error in a non-null reply.
            AppUtils.showAlert( getActivity(), "Error", "Unable to get complete the request." );
        }
    }

    @Override
    public void showProgressBar( boolean value ) {

        // With no activity there is no progress bar to look up, so the call does nothing.
        if ( getActivity() == null ) return;

        ProgressBar bar = getActivity().findViewById( R.id.orders_nav_progress_bar );
        bar.setVisibility( value ? View.VISIBLE : View.GONE );
    }

    @Override
    public void onClickOrder( View view, int position ) {

        Log.i( "Log_","Order" );

        // The position is resolved against the adapter's current list of orders.
        Order order = mOrderListAdapter.getOrder(position);

        Bundle args = new Bundle();
        // The code becomes strCode in the detail request; the Order parcel supplies the status
        // shown there.
        args.putString( "argOrderCode", order.getmCode() );
        args.putParcelable("userOrder", order);

        Navigation.findNavController( view ).navigate( R.id.action_orderListkFragment_to_orderDetailFragment, args );
    }
}
