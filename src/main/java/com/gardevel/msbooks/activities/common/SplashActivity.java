/*
 * Shows a splash layout for a fixed delay, then reads the stored user and role ids and opens the
 * main screen for that role. It finishes itself afterwards, so the splash screen does not stay in
 * the back stack. When no user id is stored, or the role matches none of the four constants, it
 * opens the student screen and updates the stored preferences.
 */
package com.gardevel.msbooks.activities.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.deliveryboy.MainActivityDeliveryBoy;
import com.gardevel.msbooks.activities.shopkeeper.MainActivityShopkeeper;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.activities.teacher.MainActivityTeacher;
import com.gardevel.msbooks.constants.Constants;

public class SplashActivity extends BaseActivity {

    int roleId;
    int userId;
    SharedPreferences sharedPreferences;

    /**
     * Delay in milliseconds before the splash screen is replaced.
     */
    private static int SPLASH_TIME_OUT = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_splash);
        // The Runnable below reads this local variable, which shadows the sharedPreferences field
        // of the same name.
        SharedPreferences sharedPreferences = getSharedPreferences("msbooks_prefs", MODE_PRIVATE);
        // Both ids default to -1 when nothing has been saved, and run treats a userId of -1 as no
        // stored user.
        roleId = sharedPreferences.getInt("roleId", -1);
        userId = sharedPreferences.getInt("userId", -1);

        Log.i("Log_SP", String.valueOf(userId) + "-" + String.valueOf(roleId));
        getSupportActionBar().hide();

        // Role ids: 8 = student, 1 = delivery boy, 6 = shopkeeper, 9 = teacher
        new Handler().postDelayed(new Runnable() {
            // The Handler is created on the main thread, so run executes on the UI thread once the
            // delay has passed.
            @Override
            public void run() {
                if (userId == -1)
                {
                    // With no stored user, it saves student as the role and false for showToast,
                    // then opens the student screen.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("userId");
                    editor.putInt("roleId", Constants.STUDENT_ID);
                    editor.putBoolean("showToast", false);
                    // apply updates the in-memory preferences at once and writes them to disk in
                    // the background.
                    editor.apply();
                    startActivity(new Intent(SplashActivity.this, MainActivityStudent.class));
                }
                else if (roleId == Constants.STUDENT_ID)
                {
                    // These intents carry no task flags. It is the finish call after the branches
                    // that removes this screen from the back stack.
                    startActivity(new Intent(SplashActivity.this, MainActivityStudent.class));
                }
                else if(roleId == Constants.DELIVERY_BOY_ID)
                {
                    startActivity(new Intent(SplashActivity.this, MainActivityDeliveryBoy.class));
                }
                else if(roleId == Constants.SHOPKEEPER_ID)
                {
                    startActivity(new Intent(SplashActivity.this, MainActivityShopkeeper.class));
                }
                else if(roleId == Constants.TEACHER_ID)
                {
                    startActivity(new Intent(SplashActivity.this, MainActivityTeacher.class));
                }
                else
                    {
                    // An unknown role drops the stored user id, so the next launch takes the
                    // userId == -1 branch and saves student as the role.
                    sharedPreferences.edit().remove("userId").apply();
                    startActivity(new Intent(SplashActivity.this, MainActivityStudent.class));
                }

                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }
}
