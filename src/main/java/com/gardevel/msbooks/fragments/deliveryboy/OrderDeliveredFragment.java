/*
 * Shows the confirmation screen after an order is delivered. Its single button leaves this screen
 * by popping the navigation back stack, rather than by pushing a new destination.
 */
package com.gardevel.msbooks.fragments.deliveryboy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.gardevel.msbooks.R;

public class OrderDeliveredFragment extends Fragment {

    //region Overrides

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with false lets the layout's root parameters apply, while the
        // fragment manager does the actual attaching.
        View contentView = inflater.inflate(R.layout.fragment_order_delivered, container, false);

        Button dismissButtton = contentView.findViewById(R.id.btnDismiss);
        // The listener captures contentView to find the NavController when the button is clicked.
        dismissButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops back to the graph's start destination, the deliveries list the confirmed
                // delivery came from; false keeps that destination on the stack.
                NavController navController = Navigation.findNavController(contentView);
                navController.popBackStack(navController.getGraph().getStartDestination(), false);
            }
        });

        return contentView;
    }

    //endregion

}
