/*
 * Checks adding to the cart and toggling the wishlist from item cards, from the item detail and
 * from the wishlist tab, comparing the app's own cart and wishlist with what the test ERP server
 * holds. cart() and wishlist() read the application object, so their contents outlive any one
 * screen. Tests either log in a student before opening the main screen or open it as a guest. They
 * then tap a card's button through press(), wait for the reply's dialog and dismiss it before the
 * next tap.
 */
package com.gardevel.msbooks.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.common.RegistrationActivity;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.models.Cart;
import com.gardevel.msbooks.models.Wishlist;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class CartWishlistTest {

    @Before
    public void setUp() {
        ErpTestServer.start();
    }

    /**
     * The application object's cart, shared by every screen in the process.
     */
    private static Cart cart() {
        return MyApplication.getInstance().getCart();
    }

    private static Wishlist wishlist() {
        return MyApplication.getInstance().getWishlist();
    }

    /** Logs in the seed student 3 (cart: 103 and a past-paper line; wishlist: 101, 105). */
    private static MainActivityStudent student() {
        ErpTestServer.logIn(3, 8, 1);
        MainActivityStudent activity = Ui.openStudent();
        // Both lists load after the screen opens, and student 3 starts with two lines in each, so
        // the tests wait for both counts before tapping anything.
        Ui.waitFor(() -> cart().getCartItemCount() == 2 && wishlist().getWishlistItemCount() == 2);
        return activity;
    }

    private static void press(View screen, String title, int button) {
        Ui.card(screen, title).findViewById(button).performClick();
        Ui.idle();
    }

    @Test
    public void aStudentAddsToCartAndTogglesTheWishlistFromTheGridAndFromTheDetail() throws Exception {
        MainActivityStudent activity = student();
        View home = Screens.current(activity, R.id.nav_host_home).getView();
        // Item 101 is in the seed wishlist, so its heart starts selected.
        assertTrue(Ui.card(home, "A Level Physics Coursebook").findViewById(R.id.heartImageButton).isSelected());

        press(home, "Physics Practical Workbook", R.id.addToCartImageButton);
        Ui.waitForDialog("Item has been added to your cart");
        // A server cart line reads as the item ID, then x and the quantity: here item 102 with
        // quantity 1. The local count goes from 2 to 3.
        assertTrue(Ui.serverCart(3).contains("102 x1 "));
        assertEquals(3, cart().getCartItemCount());
        Ui.ok();

        press(home, "Physics Practical Workbook", R.id.heartImageButton);
        Ui.waitForDialog("Item has been added to your wishlist");
        Ui.ok();
        // The new wishlist item is appended after the two seed items.
        assertEquals(Arrays.asList(101, 105, 102), Ui.serverWishlist(3));
        assertTrue(Ui.card(home, "Physics Practical Workbook").findViewById(R.id.heartImageButton).isSelected());

        // An item already in the local cart is not sent again.
        press(home, "Pure Mathematics 1", R.id.addToCartImageButton);
        Ui.waitForDialog("Item already exists in your cart.");
        Ui.ok();
        // Item 103 is already in the seed cart, so the server still holds a single line for it.
        assertEquals(1, Ui.serverCart(3).stream().filter(l -> l.startsWith("103 ")).count());

        // English Grammar in Practice is item 105, the second seed wishlist entry, opened here on
        // its detail screen.
        View detail = Ui.go(activity, R.id.nav_host_home, "English Grammar in Practice");
        View heart = detail.findViewById(R.id.wishlistButton);
        assertTrue(heart.isSelected());
        heart.performClick();
        Ui.waitForDialog("Item has been removed from your wishlist");
        Ui.ok();
        // Removing from the detail clears the heart and drops 105 from the server's list.
        assertFalse(heart.isSelected());
        assertEquals(Arrays.asList(101, 102), Ui.serverWishlist(3));

        detail.findViewById(R.id.addToCartButton).performClick();
        Ui.waitForDialog("Item has been added to your cart");
        assertTrue(Ui.serverCart(3).contains("105 x1 "));
        // A third addition on top of the two seed lines brings the count to 4.
        assertEquals(4, cart().getCartItemCount());
    }

    @Test
    public void anAddAnsweredAfterTheListWasLeftStillReachesTheCart() throws Exception {
        MainActivityStudent activity = student();
        View levels = Ui.go(activity, R.id.nav_host_home, "A Levels");
        Ui.waitFor(() -> Ui.rows(levels) == 2);
        View items = Ui.go(activity, R.id.nav_host_home, "Physics");
        Ui.waitFor(() -> Ui.rows(items) == 2);
        // The add is tapped and the list is left at once, before the server answers.
        Ui.card(items, "Physics Practical Workbook").findViewById(R.id.addToCartImageButton).performClick();
        activity.onBackPressed();
        Screens.current(activity, R.id.nav_host_home);
        Ui.settle();
        // The reply still updates both the server cart and the local count, though the screen that
        // asked for it is gone.
        assertTrue(Ui.serverCart(3).contains("102 x1 "));
        assertEquals(3, cart().getCartItemCount());
    }

    @Test
    public void aGuestIsOfferedTheLoginAndTheActionRunsOnceRegistrationSucceeds() throws Exception {
        // No logIn call is made, so the screen opens for a guest.
        MainActivityStudent activity = Ui.openStudent();
        View home = Screens.current(activity, R.id.nav_host_home).getView();

        press(home, "A Level Physics Coursebook", R.id.heartImageButton);
        assertTrue(Ui.dialog().startsWith("You need to Register or Login before adding Items in the Wishlist."));
        Ui.press(DialogInterface.BUTTON_NEGATIVE);
        // Declining the wishlist prompt starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        press(home, "Physics Practical Workbook", R.id.addToCartImageButton);
        assertEquals("You need to Register or Login before adding Items in the Cart. Do you want to continue?", Ui.dialog());
        Ui.ok();
        // Accepting the cart prompt starts registration for a result, and that intent is handed
        // back below.
        Intent registration = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());

        // Registration logs the user in and reports 200: the pending add goes through.
        ErpTestServer.logIn(4, 8, 1);
        // Student 4 is logged in before the result arrives, so the pending add lands in user 4's
        // cart, which ends up with only that line.
        shadowOf(activity).receiveResult(registration, 200, null);
        Ui.waitForDialog("Item has been added to your cart");
        assertEquals(Arrays.asList("102 x1 "), Ui.serverCart(4));
    }

    @Test
    public void wishlistTabShowsTheSavedItemsAndOpensAddsRemovesAndClearsThem() throws Exception {
        student();
        // A second main screen in the same process loads the cart and the wishlist again.
        MainActivityStudent activity = Ui.openStudent();
        // Waits for the second screen's own loads; the count staying at 2 shows the reload
        // replaced the lists instead of adding to them.
        ErpTestServer.waitForRequests();
        assertEquals(2, cart().getCartItemCount());
        Ui.tab(activity, R.id.wishlist);
        View tab = Screens.current(activity, R.id.nav_host_wishlist).getView();
        TextView count = tab.findViewById(R.id.wishlistCountLabel);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_nav);
        // The label, the tab badge and the list all show the same two items.
        assertEquals("2 items", count.getText().toString());
        assertEquals(2, nav.getBadge(R.id.wishlist).getNumber());
        // Prices keep their fraction, as in Rs.649.5.
        assertEquals(Arrays.asList("A Level Physics Coursebook", "Rs.1450", "English Grammar in Practice", "Rs.649.5"),
                Ui.texts(tab.findViewById(R.id.wishListRecyclerView)));

        View detail = Ui.go(activity, R.id.nav_host_wishlist, "English Grammar in Practice");
        assertEquals("Rs.649.5", ((TextView) detail.findViewById(R.id.priceLabel)).getText().toString());
        Ui.settle();
        activity.onBackPressed();
        Ui.idle();
        // The tab's views are rebuilt on return, so the screen and its count label are looked up
        // again, while the badge belongs to the activity and keeps its reference.
        tab = Screens.current(activity, R.id.nav_host_wishlist).getView();
        count = tab.findViewById(R.id.wishlistCountLabel);

        press(tab, "English Grammar in Practice", R.id.addToCartImageButton);
        Ui.waitForDialog("Item has been added to your cart");
        Ui.ok();
        assertTrue(Ui.serverCart(3).contains("105 x1 "));

        press(tab, "A Level Physics Coursebook", R.id.trashImageButton);
        Ui.waitForDialog("Item has been removed from your wishlist");
        Ui.ok();
        // With one item left, the label uses the singular.
        assertEquals("1 item", count.getText().toString());
        assertEquals(1, nav.getBadge(R.id.wishlist).getNumber());
        assertEquals(Arrays.asList(105), Ui.serverWishlist(3));

        tab.findViewById(R.id.clearWishlistButton).performClick();
        Ui.waitFor(() -> wishlist().getWishlistItemCount() == 0);
        // Zero also uses the singular form, and the clear button hides once the list is empty.
        assertEquals("0 item", count.getText().toString());
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.clearWishlistButton).getVisibility());
        assertEquals(Arrays.asList(), Ui.serverWishlist(3));
    }
}
