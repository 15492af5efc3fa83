/*
 * An order-tab screen built on the shared item list base. It points the inherited progress bar at
 * the orders bar before the base onCreate runs, and it supplies fragment_order as its layout.
 */
package com.gardevel.msbooks.fragments.student.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.fragments.student.common.BaseItemListFragment;

public class OrderFragment extends BaseItemListFragment {

    @Override
    public void onCreate( final Bundle savedInstanceState ) {

        mProgressBar = getActivity().findViewById( R.id.orders_nav_progress_bar );

        super.onCreate( savedInstanceState );
    }

    @Override
    protected View onCreateView( LayoutInflater inflater ) {

        return inflater.inflate( R.layout.fragment_order, null);
    }
}
