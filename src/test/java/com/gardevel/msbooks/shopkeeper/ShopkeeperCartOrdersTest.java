/*
 * Drives MainActivityShopkeeper's cart and orders tabs against the test server; the activity is
 * opened through ShopkeeperScreens.open before each test. The cart tests change the quantity and
 * remove a row, then compare the row labels, the bottom-navigation badge and the server's cart.
 * They also walk checkout through the payment, shipping address, review and success destinations
 * in the cart tab's nav host. The orders test opens a list row and compares the detail screen with
 * the server's get_order_detail reply. screenAt and destination read a tab host's nav controller,
 * and settled advances the main looper from inside waitFor conditions.
 */
package com.gardevel.msbooks.shopkeeper;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.Screens.ask;
import static com.gardevel.msbooks.Screens.current;
import static com.gardevel.msbooks.Screens.dialogMessage;
import static com.gardevel.msbooks.Screens.laidOut;
import static com.gardevel.msbooks.Screens.press;
import static com.gardevel.msbooks.Screens.text;
import static com.gardevel.msbooks.shopkeeper.ShopkeeperScreens.row;
import static com.gardevel.msbooks.shopkeeper.ShopkeeperScreens.serverCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.shopkeeper.MainActivityShopkeeper;
import com.gardevel.msbooks.adapters.PaymentMethodListAdapter;
import com.gardevel.msbooks.adapters.ShippingAddressListAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The cart and orders tabs, as shopkeeper 2 (cart: 2 x "A4 Notebook Pack (50)"; one order, SO-00004). */
@RunWith(RobolectricTestRunner.class)
public class ShopkeeperCartOrdersTest {

    /**
     * Set once in setUp; the activity built after "Order more" is not stored here.
     */
    private MainActivityShopkeeper activity;

    @Before
    public void setUp() {
        ErpTestServer.start();
        activity = ShopkeeperScreens.open();
    }

    @Test
    public void cartRowsPlusMinusAndRemove() throws Exception {
        RecyclerView rows = cartTab();
        View row = row(rows, "A4 Notebook Pack (50)");
        assertNotNull(row);
        // Unit price Rs.4500 at quantity 2, which later gives the subtotal 2 × 4500 = 9000.
        assertEquals("Rs.4500", text(row, R.id.priceLabel));
        assertEquals("2", text(row, R.id.quantityLabel));
        // The badge counts units (2), not rows (1).
        assertEquals(2, bottomNav().getBadge(R.id.menu_shopkeeper_cart).getNumber());

        row.findViewById(R.id.plusButton).performClick();
        waitFor(() -> text(row(rows, "A4 Notebook Pack (50)"), R.id.quantityLabel).equals("3"));
        // serverCart reads the server's copy, so the new quantity reached the server and not just
        // the label.
        assertEquals("108x3", serverCart());
        assertEquals(3, bottomNav().getBadge(R.id.menu_shopkeeper_cart).getNumber());

        row(rows, "A4 Notebook Pack (50)").findViewById(R.id.minusButton).performClick();
        waitFor(() -> text(row(rows, "A4 Notebook Pack (50)"), R.id.quantityLabel).equals("2"));
        assertEquals("108x2", serverCart());

        row(rows, "A4 Notebook Pack (50)").findViewById(R.id.trashImageButton).performClick();
        // Trash asks for confirmation first, and nothing is removed until the positive button is
        // pressed.
        assertEquals("Do you want to remove item from Cart?", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // After removal the list has no rows, and the server's cart reads as an empty string.
        waitFor(() -> laidOut(rows).getChildCount() == 0);
        assertEquals("", serverCart());
    }

    @Test
    public void checkoutThroughPaymentShippingAndReviewToSuccess() throws Exception {
        cartTab();
        current(activity, R.id.navigation_Shopkeeper_Cart).getView().findViewById(R.id.checkoutButton).performClick();
        Fragment payment = screenAt(R.id.payment_method_dest);
        PaymentMethodListAdapter methods = (PaymentMethodListAdapter) ((RecyclerView) payment.getView().findViewById(R.id.recyclerView)).getAdapter();
        // settled always returns true, so it only advances the looper 50 ms on each poll; the wait
        // ends when the list has picked its first method.
        waitFor(() -> settled() && methods.getSelectedPaymentMethod() != null);
        assertEquals("Cash on Delivery", methods.getSelectedPaymentMethod().getDescription());

        payment.getView().findViewById(R.id.nextButton).performClick();
        Fragment shipping = screenAt(R.id.shipping_address_dest);
        // The shopkeeper's cart toolbar carries the add-address item.
        assertNotNull(cartToolbar().getMenu().findItem(R.id.add));
        ShippingAddressListAdapter addresses = (ShippingAddressListAdapter) ((RecyclerView) shipping.getView().findViewById(R.id.recyclerView)).getAdapter();
        waitFor(() -> settled() && addresses.getSelectedShippingAddress() != null);
        // A single saved address, which is selected by default.
        assertEquals(1, addresses.getItemCount());

        shipping.getView().findViewById(R.id.nextButton).performClick();
        Fragment review = screenAt(R.id.order_info_dest);
        // Shipping arrives with the review data; the total is 9000 + 250 = 9250.
        waitFor(() -> text(review.getView(), R.id.shippingAmountLabel).equals("Rs. 250"));
        assertEquals("Rs. 9000", text(review.getView(), R.id.subTotalAmoutLabel));
        assertEquals("Rs. 9250", text(review.getView(), R.id.totalAmountLabel));

        review.getView().findViewById(R.id.checkoutButton).performClick();
        Fragment success = screenAt(R.id.order_success_dest);
        // The first order in the server's list is taken as the one just placed.
        JSONObject placed = ask("get_user_orders_list", "intUserID=2").getJSONObject("data").getJSONArray("orders_list").getJSONObject(0);
        assertEquals(placed.getString("strCode"), text(success.getView(), R.id.orderNumberLabel));
        // Checkout empties both the server's cart and the app's in-memory cart.
        assertEquals("", serverCart());
        assertEquals(0, MyApplication.getInstance().getCart().getCartItemCount());

        // "Order more" opens the shopkeeper's own main screen again, and the role stays.
        success.getView().findViewById(R.id.btnOrderMore).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityShopkeeper.class.getName(), next.getComponent().getClassName());
        // Builds the started activity so it runs its startup; roleId is still 6 afterwards.
        Robolectric.buildActivity(MainActivityShopkeeper.class, next).setup();
        assertEquals(6, activity.getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).getInt("roleId", -1));
    }

    @Test
    public void ordersTabListsTheOrdersAndOpensOnesDetail() throws Exception {
        // Switches to the orders tab and idles so the tab's fragment is shown.
        bottomNav().findViewById(R.id.menu_shopkeeper_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment orders = current(activity, R.id.navigation_Shopkeeper_Orders);
        RecyclerView list = orders.getView().findViewById(R.id.rvOrderList);
        waitFor(() -> row(list, "SO-00004") != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // The orders badge counts the shopkeeper's one order.
        assertEquals(1, bottomNav().getBadge(R.id.menu_shopkeeper_order).getNumber());
        assertEquals("Orders", ((Toolbar) activity.findViewById(R.id.toolbar_Shopkeeper_Orders)).getTitle().toString());

        row(list, "SO-00004").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail opens inside the orders tab's own nav host.
        assertEquals(R.id.orderDetailFragment, destination(R.id.navigation_Shopkeeper_Orders));
        Fragment detail = current(activity, R.id.navigation_Shopkeeper_Orders);
        RecyclerView lines = detail.getView().findViewById(R.id.rvOrderDetail);
        // The detail shows one line, and its header fields match the server's get_order_detail
        // reply.
        waitFor(() -> laidOut(lines).getChildCount() == 1);
        JSONObject order = ask("get_order_detail", "strCode=SO-00004").getJSONObject("data").getJSONObject("order");
        assertEquals("SO-00004", text(detail.getView(), R.id.txtOrderCode));
        assertEquals(order.getString("strCustomerDesc"), text(detail.getView(), R.id.txtCustomer));
        assertEquals("Bank Transfer", text(detail.getView(), R.id.txtMode));
        assertNotNull(row(lines, "A4 Notebook Pack (50)"));
    }

    /** Opens the cart tab and waits for the stored cart. */
    private RecyclerView cartTab() {
        bottomNav().findViewById(R.id.menu_shopkeeper_cart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cart is page 1 of main_pager.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.main_pager)).getCurrentItem());
        RecyclerView rows = current(activity, R.id.navigation_Shopkeeper_Cart).getView().findViewById(R.id.cartRecyclerView);
        // One distinct item in the app's cart and its row on screen, so the stored cart has
        // loaded.
        waitFor(() -> MyApplication.getInstance().getCart().getCartItemCount() == 1 && row(rows, "A4 Notebook Pack (50)") != null);
        return rows;
    }

    private Fragment screenAt(int destination) {
        // Both the destination and its view are needed, because each step navigates only after a
        // server reply and the view appears after that.
        waitFor(() -> destination(R.id.navigation_Shopkeeper_Cart) == destination
                && current(activity, R.id.navigation_Shopkeeper_Cart).getView() != null);
        // A showing dialog here would mean the step reported an error instead of moving on.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return current(activity, R.id.navigation_Shopkeeper_Cart);
    }

    /** Lets posted work and frames run: the lists select their first row on a short delay. */
    private static boolean settled() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    private int destination(int navHostId) {
        // The id of the destination currently shown by the nav controller of that host.
        return Navigation.findNavController(activity, navHostId).getCurrentDestination().getId();
    }

    private Toolbar cartToolbar() {
        return activity.findViewById(R.id.toolbar_Shopkeeper_Cart);
    }

    private BottomNavigationView bottomNav() {
        return activity.findViewById(R.id.bottom_nav);
    }
}
