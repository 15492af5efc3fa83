/*
 * Main screen for the student role, with five tab fragments supplied to MainActivityBase in the
 * order given by getPageOrder's menu ids. On creation it stores the student role id in shared
 * preferences. If a login flag is set, it clears the flag and schedules a welcome toast.
 */
package com.gardevel.msbooks.activities.student;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.MainActivityBase;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.fragments.common.BaseEntityFragment;
import com.gardevel.msbooks.fragments.student.StudentFragment;

import java.util.ArrayList;

public class MainActivityStudent extends MainActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with this
        // layout already in place.
        setContentView(R.layout.activity_main_student);
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("msbooks_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("roleId", Constants.STUDENT_ID);
        // The flag is cleared in the same edit that shows the toast, so one login produces one
        // welcome message.
        if (preferences.getBoolean("showToast", false)) {
            editor.putBoolean("showToast", false);
            onUserLoggedIn();
        }
        // apply writes the role id and the cleared flag together, in the background.
        editor.apply();
    }

    @Override
    protected ArrayList<BaseEntityFragment> getFragments() {
        // Fragments are listed in the same order as the menu ids in getPageOrder: home, cart,
        // search, wishlist, orders.
        ArrayList<BaseEntityFragment> fragments = new ArrayList<>();
        fragments.add(StudentFragment.newInstance(R.layout.navigation_home_content, R.id.toolbar_home, R.id.nav_host_home, "StudentHome"));
        fragments.add(StudentFragment.newInstance(R.layout.navigation_cart_content, R.id.toolbar_cart, R.id.nav_host_cart, "StudentCart"));
        fragments.add(StudentFragment.newInstance(R.layout.navigation_search_content, R.id.toolbar_search, R.id.nav_host_search, "StudentSearch"));
        fragments.add(StudentFragment.newInstance(R.layout.navigation_wishlist_content, R.id.toolbar_wishlist, R.id.nav_host_wishlist, "StudentWishlist"));
        fragments.add(StudentFragment.newInstance(R.layout.navigation_orders_content, R.id.toolbar_orders, R.id.nav_host_orders, "StudentOrders"));
        return fragments;
    }

    @Override
    protected ArrayList<Integer> getPageOrder() {
        ArrayList<Integer> pageOrder = new ArrayList<>();
        pageOrder.add(R.id.home);
        pageOrder.add(R.id.cart);
        pageOrder.add(R.id.search);
        pageOrder.add(R.id.wishlist);
        pageOrder.add(R.id.order);
        return pageOrder;
    }

    public void onUserLoggedIn() {
        // A no-argument Handler posts to the current thread's looper, here the main thread. The
        // toast appears about 2000 ms later, near the top of the screen, 150 px down.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(),
                        "Welcome to MS Books\nNow you may put your items in the cart", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                toast.show();
            }
        }, 2000);
    }
}
