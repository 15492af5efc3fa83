/*
 * Hosts the teacher's main screen by supplying the base activity with five teacher pages and their
 * matching menu ids. On creation it records the teacher role in the "msbooks_prefs" preferences
 * and consumes a one-shot "showToast" flag. When that flag is set, onUserLoggedIn shows a delayed
 * welcome toast. getFragments and getPageOrder return parallel lists, so their orders must stay in
 * step.
 */
package com.gardevel.msbooks.activities.teacher;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.MainActivityBase;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.fragments.common.BaseEntityFragment;
import com.gardevel.msbooks.fragments.teacher.TeacherFragment;

import java.util.ArrayList;

public class MainActivityTeacher extends MainActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The teacher layout is set before the base onCreate runs, so the base setup works against
        // this content view rather than an empty window.
        setContentView(R.layout.activity_main_teacher);

        super.onCreate(savedInstanceState);

        SharedPreferences sharedPreferences = getSharedPreferences("msbooks_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("roleId", Constants.TEACHER_ID);

        // The flag defaults to false, so the welcome only appears when something earlier stored
        // true, and it is reset here so it shows once.
        boolean showToast = sharedPreferences.getBoolean("showToast", false);
        if (showToast) {
            editor.putBoolean("showToast", false);
            onUserLoggedIn();
        }

        // A single apply writes the role id and, when set, the cleared flag together; it commits
        // in the background and does not block onCreate.
        editor.apply();
    }


    @Override
    protected ArrayList<BaseEntityFragment> getFragments() {
        // Kept in the same order as getPageOrder: home, cart, search, wishlist, orders. Every page
        // is a TeacherFragment told apart by layout, toolbar, host and tag.
        ArrayList<BaseEntityFragment> fragments = new ArrayList<BaseEntityFragment>();
        fragments.add(TeacherFragment.newInstance(R.layout.navigation_teacher_home_content, R.id.toolbar_home, R.id.nav_host_home, "TeacherHome"));
        fragments.add(TeacherFragment.newInstance(R.layout.navigation_cart_content, R.id.toolbar_cart, R.id.nav_host_cart, "TeacherCart"));
        fragments.add(TeacherFragment.newInstance(R.layout.navigation_search_content, R.id.toolbar_search, R.id.nav_host_search, "TeacherSearch"));
        fragments.add(TeacherFragment.newInstance(R.layout.navigation_wishlist_content, R.id.toolbar_wishlist, R.id.nav_host_wishlist, "TeacherWishlist"));
        fragments.add(TeacherFragment.newInstance(R.layout.navigation_orders_content, R.id.toolbar_orders, R.id.nav_host_orders, "TeacherOrders"));
        return fragments;
    }


    /**
     * Index i of this list names the menu item for fragment i in getFragments, so adding a page
     * means adding to both lists at the same position.
     */
    @Override
    protected ArrayList<Integer> getPageOrder() {
        ArrayList<Integer> pageOrder = new ArrayList<Integer>();
        pageOrder.add(R.id.menu_teacher_home);
        pageOrder.add(R.id.menu_teacher_cart);
        pageOrder.add(R.id.menu_teacher_search);
        pageOrder.add(R.id.menu_teacher_wishlist);
        pageOrder.add(R.id.menu_teacher_order);
        return pageOrder;
    }


    /**
     * The toast is posted 2000 ms later on a Handler bound to the calling thread's looper, which
     * is the main thread when reached from onCreate. The application context keeps the toast
     * independent of this activity's window.
     */
    public void onUserLoggedIn() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(MainActivityTeacher.this.getApplicationContext(), "Welcome to MS Books\nNow you may put your items in the cart", Toast.LENGTH_LONG);
                // The toast is anchored top-centre and shifted 150 pixels down from the top edge.
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 150);
                toast.show();
            }
        }, 2000);
    }
}
