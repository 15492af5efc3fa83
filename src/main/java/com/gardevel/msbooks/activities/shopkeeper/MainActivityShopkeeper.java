/*
 * Builds the shopkeeper's main screen on MainActivityBase with three ShopkeeperFragment pages
 * (home, cart and orders) and their menu IDs in matching order. On creation it records the
 * shopkeeper role in "msbooks_prefs". If the one-shot "showToast" flag is set, it clears the flag
 * and schedules a welcome toast two seconds later.
 */
package com.gardevel.msbooks.activities.shopkeeper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.MainActivityBase;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.fragments.common.BaseEntityFragment;
import com.gardevel.msbooks.fragments.shopkeeper.ShopkeeperFragment;

import java.util.ArrayList;

public class MainActivityShopkeeper extends MainActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class finds it in place.
        setContentView(R.layout.activity_main_shopkeeper);
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPref = getSharedPreferences("msbooks_prefs", MODE_PRIVATE);
        // One editor collects the role and the flag reset, and the single apply at the end saves
        // both.
        SharedPreferences.Editor editor = sharedPref.edit();

        // Save the user role in Shared Preferences
        editor.putInt("roleId", Constants.SHOPKEEPER_ID);

        // If the user comes from login page, we show toast message to indicate successful user login
        boolean showToast = sharedPref.getBoolean("showToast", false);
        if (showToast) {
            // Clearing the flag makes the welcome toast appear once each time the flag is set, not
            // on every later creation of this screen.
            editor.putBoolean("showToast", false);
            onUserLoggedIn();
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    @Override
    protected ArrayList<BaseEntityFragment> getFragments() {
        ArrayList<BaseEntityFragment> fragments = new ArrayList<BaseEntityFragment>();

        // Each page gets its own layout, toolbar ID, navigation ID and tag; the order here matches
        // getPageOrder.
        fragments.add(
                ShopkeeperFragment.newInstance(
                        R.layout.navigation_shopkeeper_home,
                        R.id.toolbar_Shopkeeper_Home,
                        R.id.navigation_Shopkeeper_Home,
                        "ShopkeeperHome"
                )
        );

        fragments.add(
                ShopkeeperFragment.newInstance(
                        R.layout.navigation_shopkeeper_cart,
                        R.id.toolbar_Shopkeeper_Cart,
                        R.id.navigation_Shopkeeper_Cart,
                        "ShopkeeperCart"
                )
        );

        fragments.add(
                ShopkeeperFragment.newInstance(
                        R.layout.navigation_shopkeeper_orders,
                        R.id.toolbar_Shopkeeper_Orders,
                        R.id.navigation_Shopkeeper_Orders,
                        "ShopkeeperOrders"
                )
        );

        return fragments;
    }

    @Override
    protected ArrayList<Integer> getPageOrder() {
        ArrayList<Integer> pageOrder = new ArrayList<Integer>();

        pageOrder.add(R.id.menu_shopkeeper_home);
        pageOrder.add(R.id.menu_shopkeeper_cart);
        pageOrder.add(R.id.menu_shopkeeper_order);

        return pageOrder;
    }

    /**
     * The no-argument Handler posts to the calling thread's looper; since onCreate calls this, the
     * toast runs on the main thread after 2000 ms.
     */
    public void onUserLoggedIn() {
        // Delay the execution of this block for 2 seconds and show toast message.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast apart from this activity, which may have
                // finished before the delayed task runs.
                Toast toast = Toast.makeText(
                        MainActivityShopkeeper.this.getApplicationContext(),
                        "Welcome to MS Books\nNow you may put your items in the cart",
                        Toast.LENGTH_LONG
                );

                // Show Toast at the top center
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
                // The 150 offset is a vertical shift down from the top edge, in pixels.
                toast.show();
            }
        }, 2000);
    }
}
