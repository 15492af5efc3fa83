/*
 * Displays the login layout; the activity itself adds nothing beyond inflating it.
 */
package com.gardevel.msbooks.activities.login;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.gardevel.msbooks.R;

public class MainLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_login);
    }
}
