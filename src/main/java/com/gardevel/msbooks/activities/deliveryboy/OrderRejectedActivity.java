/*
 * Shows the rejection layout after a delivery is cancelled; the activity wires no buttons or
 * behaviour of its own.
 */
package com.gardevel.msbooks.activities.deliveryboy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevel.msbooks.R;

public class OrderRejectedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_rejected);
    }
}
