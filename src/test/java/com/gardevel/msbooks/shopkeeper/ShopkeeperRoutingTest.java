/*
 * Checks how the shopkeeper reaches the main screen. One path goes from the splash screen with a
 * saved login; the other starts at the toolbar's Login item and goes through phone and PIN entry.
 * The first test also checks that each of the three tabs has its own nav host and start
 * destination. The second checks the ids saved at login and the welcome toast, which a later start
 * no longer shows because the showToast preference is cleared. Both rely on the server started in
 * setUp, which also supplies the PIN.
 */
package com.gardevel.msbooks.shopkeeper;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.common.SplashActivity;
import com.gardevel.msbooks.activities.login.MainLoginActivity;
import com.gardevel.msbooks.activities.shopkeeper.MainActivityShopkeeper;
import com.gardevel.msbooks.fragments.common.registration.PinVerificationFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import erpstub.ErpServer;

@RunWith(RobolectricTestRunner.class)
public class ShopkeeperRoutingTest {

    /**
     * Kept so the login test can call lastPin on the running server.
     */
    private ErpServer server;

    @Before
    public void setUp() {
        server = ErpTestServer.start();
    }

    @Test
    public void splashOpensTheShopkeeperScreenWithItsThreeTabs() {
        ErpTestServer.logIn(ShopkeeperScreens.USER, 6, ShopkeeperScreens.GROUP);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances two seconds of main-looper time so any delayed work of the splash runs before
        // its started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityShopkeeper.class.getName(), next.getComponent().getClassName());

        // The intent the splash started is reused to build the main screen.
        MainActivityShopkeeper main = Robolectric.buildActivity(MainActivityShopkeeper.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getMenu();
        assertEquals(3, tabs.size());
        assertEquals("Home", tabs.getItem(0).getTitle().toString());
        assertEquals("Cart", tabs.getItem(1).getTitle().toString());
        assertEquals("Orders", tabs.getItem(2).getTitle().toString());
        // The pager has one page per tab, three in all.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter().getCount());
        // Each tab's own nav host is checked to start on its destination.
        assertEquals(R.id.shopkeeper_home_dest, Navigation.findNavController(main, R.id.navigation_Shopkeeper_Home).getCurrentDestination().getId());
        assertEquals(R.id.shopkeeper_cart_dest, Navigation.findNavController(main, R.id.navigation_Shopkeeper_Cart).getCurrentDestination().getId());
        assertEquals(R.id.orderListkFragment, Navigation.findNavController(main, R.id.navigation_Shopkeeper_Orders).getCurrentDestination().getId());
        assertEquals("Cart", ((Toolbar) main.findViewById(R.id.toolbar_Shopkeeper_Cart)).getTitle().toString());
    }

    @Test
    public void loginItemAndPinOpenTheShopkeeperScreenWithAWelcomeOnce() {
        MainActivityShopkeeper before = ShopkeeperScreens.open();
        Toolbar toolbar = before.findViewById(R.id.toolbar_Shopkeeper_Home);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.login, 0));
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());

        MainLoginActivity loginScreen = Robolectric.buildActivity(MainLoginActivity.class, login).setup().get();
        // screen re-reads the login nav host's current fragment on every call, so the same
        // expression follows the switch to PinVerificationFragment.
        type(screen(loginScreen), R.id.phoneNumberTextField, "03001000002");
        screen(loginScreen).requireView().findViewById(R.id.continueButton).performClick();
        waitFor(() -> screen(loginScreen) instanceof PinVerificationFragment);
        // The PIN is whatever lastPin returns for the number typed above.
        type(screen(loginScreen), R.id.pinNumberTextField, server.lastPin("923001000002"));
        screen(loginScreen).requireView().findViewById(R.id.registerButton).performClick();
        // The login screen finishes once the PIN is accepted; only then are the preferences and
        // the next intent read.
        waitFor(loginScreen::isFinishing);

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
        // The saved ids are user 2, role 6 and group 2, matching USER, ROLE and GROUP in
        // ShopkeeperScreens.
        assertEquals(2, prefs.getInt("userId", -1));
        assertEquals(6, prefs.getInt("roleId", -1));
        assertEquals(2, prefs.getInt("userGroupId", -1));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityShopkeeper.class.getName(), next.getComponent().getClassName());

        ShadowToast.reset();
        Robolectric.buildActivity(MainActivityShopkeeper.class, next).setup();
        // No toast after 1900 ms and the welcome after a further 200 ms place its delay between
        // 1900 and 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Welcome to MS Books\nNow you may put your items in the cart", ShadowToast.getTextOfLatestToast());
        // The flag is cleared once the welcome has shown; the start below relies on this.
        assertFalse(prefs.getBoolean("showToast", true));

        // Opening the screen again (a later start) greets no more.
        ShadowToast.reset();
        // Built without the login's intent, as a later start would be.
        Robolectric.buildActivity(MainActivityShopkeeper.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static Fragment screen(MainLoginActivity activity) {
        return Screens.current(activity, R.id.nav_host_login);
    }
}
