/*
 * A base fragment whose layout, activity toolbar, nav host and screen name come in through its
 * arguments bundle. onCreate reads those arguments and builds the app bar configuration from
 * getRootDestinations, and onCreateView inflates the layout. onStart then finds the activity's
 * toolbar, inflates a menu chosen by the screen name and links the toolbar to the nav host's
 * NavController; onPause clears that menu again. Menu clicks either navigate from the named screen
 * to a login destination or ask the delivery order notifier to reload. The navigation helpers all
 * look up the controller afresh through the nav host id.
 */
package com.gardevel.msbooks.fragments.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.constants.Constants;

import java.util.Set;

public abstract class BaseEntityFragment extends Fragment implements Toolbar.OnMenuItemClickListener {

    /**
     * Argument keys that callers put in the bundle: the layout resource, the toolbar view id, the
     * nav host view id and the screen name that reCreateMenu and onMenuItemClick compare against.
     */
    protected static final String KEY_TOOLBAR = "toolbar_key";
    protected static final String KEY_NAV_HOST = "nav_host_key";
    protected static final String KEY_LAYOUT = "layout_key";
    protected static final String KEY_FRAG_NAME = "frag_name_key";

    /**
     * The controller the toolbar was last set up with, compared in onStart so a later start on the
     * same controller does not set the toolbar up again.
     */
    NavController navController;
    Toolbar mToolbar;

    /**
     * -1 marks an id that was not given. Bundle.getInt returns 0 for a missing key, so a bundle
     * that lacks a key leaves 0 there, not -1.
     */
    private final int mDefaultInt = -1;
    private int mLayoutRes = mDefaultInt;
    private int mToolBarId = mDefaultInt;
    private int mNavHostId = mDefaultInt;
    private String mFragName = "";
    private AppBarConfiguration mAppBarConfig;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Build app bar with configuration
        mAppBarConfig = new AppBarConfiguration.Builder(getRootDestinations()).build();

        // Resource initialization with arguments
        Bundle args = getArguments();
        // With no arguments at all the sentinels stay, so onCreateView returns no view and onStart
        // skips the toolbar setup.
        if (args != null) {
            mLayoutRes = args.getInt(KEY_LAYOUT);
            mToolBarId = args.getInt(KEY_TOOLBAR);
            mNavHostId = args.getInt(KEY_NAV_HOST);
            mFragName = args.getString(KEY_FRAG_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No layout id was given, so the fragment has no view.
        if (mLayoutRes == mDefaultInt) {
            return null;
        }
        // Inflate fragment layout with arguments
        return inflater.inflate(mLayoutRes, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences app_prefs = getActivity().getSharedPreferences(Constants.APP_PREFS, Context.MODE_PRIVATE);
        // A toolbar is set up only when both the toolbar id and the nav host id were given, and
        // mToolbar stays null otherwise.
        if (mToolBarId != mDefaultInt && mNavHostId != mDefaultInt) {
            // Setup toolbar
            mToolbar = requireActivity().findViewById(mToolBarId);
            // The menu is inflated on every start, and onPause clears it, so menu items do not
            // pile up across pause and resume.
            reCreateMenu();
            // Setup toolbar with navigation, once per nav controller: each setup adds another
            // destination listener to it.
            NavController controller = Navigation.findNavController(requireActivity(), mNavHostId);
            if (controller != navController) {
                navController = controller;
                NavigationUI.setupWithNavController(mToolbar, navController, mAppBarConfig);
            }
        }
    }

    /**
     * Picks the menu by screen name, and the three delivery screens share one menu. Any other name
     * gets neither a menu nor this fragment as click listener, so onMenuItemClick is never called
     * for it.
     */
    protected void reCreateMenu() {
        if (mFragName.equals("StudentHome")) {
            mToolbar.inflateMenu(R.menu.menu_student_main);
            mToolbar.setOnMenuItemClickListener(this);
        } else if (mFragName.equals("NewDeliveries") || mFragName.equals("DeliveredDeliveries") || mFragName.equals("RejectedDeliveries")) {
            mToolbar.inflateMenu(R.menu.menu_delivery_boy_main);
            mToolbar.setOnMenuItemClickListener(this);
        } else if (mFragName.equals("ShopkeeperHome")) {
            mToolbar.inflateMenu(R.menu.menu_shopkeeper_main);
            mToolbar.setOnMenuItemClickListener(this);
        } else if (mFragName.equals("TeacherHome")) {
            mToolbar.inflateMenu(R.menu.menu_teacher_main);
            mToolbar.setOnMenuItemClickListener(this);
        }
    }


    // MARK: Navigation methods

    protected Set<Integer> getRootDestinations() {
        // Subclasses override this to name the destinations that the AppBarConfiguration treats as
        // top level, where the toolbar shows no Up button.
        return null;
    }

    public final boolean onBackPressed() {
        // Returns whether the controller went up, following mAppBarConfig, so a caller can fall
        // back to default back handling on false.
        NavController navController = Navigation.findNavController(requireActivity(), mNavHostId);
        return NavigationUI.navigateUp(navController, mAppBarConfig);
    }

    public final void popToRoot() {
        NavController navController = Navigation.findNavController(requireActivity(), mNavHostId);
        // Pops back to the graph's start destination; false keeps the start destination itself on
        // the stack.
        navController.popBackStack(navController.getGraph().getStartDestination(), false);
    }

    public final boolean handleDeepLink(Intent intent) {
        NavController navController = Navigation.findNavController(requireActivity(), mNavHostId);
        // Returns whether the nav controller recognised and handled the intent as a deep link.
        return navController.handleDeepLink(intent);
    }

    // Menu Item Listener
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Login navigates from StudentHome, NewDeliveries, ShopkeeperHome or TeacherHome to that
        // screen's login action, and the other delivery screens do nothing. Any exception from the
        // lookup or the navigation is dropped, and the click counts as handled either way.
        if (item.getItemId() == R.id.login) {
            try {
                if (mFragName.equals("StudentHome")) {
                    Navigation.findNavController(requireActivity(), mNavHostId).navigate(R.id.action_student_home_dest_to_mainLoginActivity);
                } else if (mFragName.equals("NewDeliveries")) {
                    Navigation.findNavController(requireActivity(), mNavHostId).navigate(R.id.action_new_deliveries_dest_to_mainLoginActivity2);
                } else if (mFragName.equals("ShopkeeperHome")) {
                    Navigation.findNavController(requireActivity(), mNavHostId).navigate(R.id.action_shopkeeper_home_to_login_signup_activity);
                } else if (mFragName.equals("TeacherHome")) {
                    Navigation.findNavController(requireActivity(), mNavHostId).navigate(R.id.action_teacher_home_dest_to_mainLoginActivity);
                }
            } catch (Exception ignored) {
            }
            return true;
        } else if (item.getItemId() == R.id.reload) {
            try {
                // Reload only acts on the three delivery screens, by notifying whoever listens for
                // delivery order reloads.
                if (mFragName.equals("NewDeliveries") || mFragName.equals("DeliveredDeliveries") || mFragName.equals("RejectedDeliveries")) {
                    MyApplication.getInstance().getDeliveryOrderNotifier().notifyReloadDeliveryOrders();
                }
            } catch (Exception ignored) {
            }
            return true;
        }
        // Other items are left to other handlers.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes what reCreateMenu inflated, since the toolbar belongs to the activity rather
        // than this fragment. Without the toolbar and nav host ids there is no toolbar.
        if (mToolbar != null) {
            mToolbar.getMenu().clear();
        }
    }

}
