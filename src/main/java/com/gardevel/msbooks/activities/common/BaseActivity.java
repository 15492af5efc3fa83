/*
 * Base for the app's activities. It maps the toolbar's home (up) button to the back action and
 * installs the layout's toolbar as the action bar. It also shows or hides a progress bar and opens
 * the main screen that matches a user role. setToolbarWithBackButton and showProgress look views
 * up by id, so call them only after the subclass has set a content view that contains those views.
 */
package com.gardevel.msbooks.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.deliveryboy.MainActivityDeliveryBoy;
import com.gardevel.msbooks.activities.shopkeeper.MainActivityShopkeeper;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.activities.teacher.MainActivityTeacher;
import com.gardevel.msbooks.constants.Constants;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Only the home item is consumed here and every other item goes to the superclass, so
     * subclasses that override this and call super keep the up-button behaviour.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With false, the toolbar still becomes the action bar but shows no up arrow, and the home
     * item never reaches onOptionsItemSelected.
     */
    protected void setToolbarWithBackButton(boolean terminateWithBackPress) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        if (terminateWithBackPress) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes up no space in the layout.
     */
    protected void showProgress(boolean show) {
        ProgressBar progressBar = findViewById(R.id.nav_progress_bar);

        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Compares roleId with the four role constants in turn and starts only the first match. The
     * branches set the same flags and differ only in the target activity.
     */
    public void startMainActivityForRoleId(int roleId) {
        // Role ids: 8 = student, 1 = delivery boy, 6 = shopkeeper, 9 = teacher
        if (roleId == Constants.STUDENT_ID) {
            Intent intent = new Intent(this, MainActivityStudent.class);
            // Clearing the task makes the new main screen the only activity, so back cannot return
            // to the screen that called this. Any role id other than 8, 1, 6 or 9 starts nothing.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (roleId == Constants.DELIVERY_BOY_ID) {
            Intent intent = new Intent(this, MainActivityDeliveryBoy.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (roleId == Constants.SHOPKEEPER_ID) {
            Intent intent = new Intent(this, MainActivityShopkeeper.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (roleId == Constants.TEACHER_ID) {
            Intent intent = new Intent(this, MainActivityTeacher.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }
}
