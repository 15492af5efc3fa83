/*
 * Confirmation screen shown after a delivery is confirmed; its dismiss button finishes it, and the
 * order screen has already closed, so the user returns to what was below it.
 */
package com.gardevel.msbooks.activities.deliveryboy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevel.msbooks.R;

public class OrderDeliveredActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_delivered);

        Button dismiss = (Button) findViewById(R.id.btnDismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
