/*
 * The order number is read once in onCreate from the arguments set by the order-info screen. It is
 * then used both for the label and as the argOrderCode argument of the details navigation. The
 * second button finishes the hosting activity, then asks it, cast to BaseActivity, to start the
 * main screen for the role id saved in preferences.
 */
package com.gardevel.msbooks.fragments.student.cart;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.BaseActivity;

/**
 * Shows the order number returned after checkout. Offers the order details or a fresh start of the
 * main screen of the saved role.
 */
public class OrderSuccessFragment extends Fragment {

    private String mOrderNumber;

    public OrderSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // argOrderNumber is the key OrderInfoFragment puts after a successful order.
        mOrderNumber = getArguments().getString("argOrderNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_success, null);
        TextView orderNumberLabel = view.findViewById(R.id.orderNumberLabel);
        orderNumberLabel.setText(mOrderNumber);
        Button btnOrderDetail = view.findViewById(R.id.btnOrderDetail);
        btnOrderDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The details screen takes the same number under a different key, argOrderCode.
                bundle.putString("argOrderCode", mOrderNumber);
                Navigation.findNavController(view).navigate(R.id.action_order_success_dest_to_order_nav_host,bundle);
            }
        });
        Button btnOrderMore = view.findViewById(R.id.btnOrderMore);
        btnOrderMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so getActivity() still returns the activity
                // for the two calls that follow.
                getActivity().finish();
                // -1 is passed when no role was saved.
                int roleId = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).getInt("roleId", -1);
                ((BaseActivity) getActivity()).startMainActivityForRoleId(roleId);

            }
        });
        return view;
    }
}
