/*
 * Cart-tab tests for student users against the test ERP server. Each test opens a student screen
 * through open, waits for the stored cart to load, then presses buttons and answers dialogs. After
 * each change it checks both the app's shared Cart and the server's copy, which is read back
 * through get_user_cart. Totals are checked as formatted labels, so every expected amount follows
 * from the seed lines plus any lines added with add_user_cart_item before the screen opens. The
 * last test has a shopkeeper screen replace the shared cart while a student screen is still open.
 */
package com.gardevel.msbooks.cart;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.ErpTestServer.waitForRequests;
import static com.gardevel.msbooks.Screens.ask;
import static com.gardevel.msbooks.Screens.erp;
import static com.gardevel.msbooks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.shopkeeper.MainActivityShopkeeper;
import com.gardevel.msbooks.models.Cart;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cart tab of the seed student 3: 1 x item 103 (Rs.1250) and the custom past paper 900 (26 x Rs.10). */
@RunWith(RobolectricTestRunner.class)
public class CartTest extends CartTestBase {

    /**
     * Reads the server's cart lines for the user; the checks below take index 0 as the same line
     * as the first screen row.
     */
    private static JSONArray serverCart(int userId) throws Exception {
        return (JSONArray) erp("get_user_cart", "intUserID=" + userId);
    }

    @Test
    public void cartShowsStoredLinesAndChangesThem() throws Exception {
        open(3, R.id.cart);
        // Waits until both seed lines are in the shared Cart before any label is read.
        Fragment cart = cartWith(2);
        Cart local = MyApplication.getInstance().getCart();
        View screen = cart.getView();
        assertEquals("2 items", text(screen, R.id.cartCountLabel));
        // Rs.1510 is 1 x Rs.1250 for item 103 plus 26 x Rs.10 = Rs.260 for past paper 900.
        assertEquals("Rs.1510", text(screen, R.id.totalAmountLabel));
        // The badge number equals the 2 cart lines here.
        assertEquals(2, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getBadge(R.id.cart).getNumber());

        RecyclerView rv = list(cart, R.id.cartRecyclerView);
        View book = row(rv, 0);
        assertEquals("Pure Mathematics 1", text(book, R.id.titleLabel));
        assertEquals("1", text(book, R.id.quantityLabel));
        View paper = row(rv, 1);
        assertEquals("O Level, Physics, Paper 1, ALL, 2018 TO 2019", text(paper, R.id.authorLabel));
        assertEquals("Rs.260", text(paper, R.id.priceLabel));
        // The past paper row hides its plus and minus controls, so only the book line's quantity
        // can change.
        assertEquals(View.GONE, paper.findViewById(R.id.incrementerAndDecrementerLayout).getVisibility());

        // Plus, then minus twice: the second minus (at 1) sends nothing.
        book.findViewById(R.id.plusButton).performClick();
        // Waits on the local quantity before reading labels; then 2 x 1250 + 260 gives Rs.2760.
        waitFor(() -> local.getCartItem(0).getQuantity() == 2);
        assertEquals("Rs.2760", text(screen, R.id.totalAmountLabel));
        assertEquals(2, serverCart(3).getJSONObject(0).getInt("dblItemQty"));
        // Rows are fetched again through row() after every change instead of reusing book, since
        // the list may rebind its views.
        row(rv, 0).findViewById(R.id.minusButton).performClick();
        waitFor(() -> local.getCartItem(0).getQuantity() == 1);
        row(rv, 0).findViewById(R.id.minusButton).performClick();
        // Nothing should change, so there is nothing to wait for; settle gives any reply time to
        // land, and both copies must still hold 1.
        settle();
        assertEquals(1, local.getCartItem(0).getQuantity());
        assertEquals(1, serverCart(3).getJSONObject(0).getInt("dblItemQty"));

        // The heart puts the line's item in the wishlist.
        row(rv, 0).findViewById(R.id.wishlistImageButton).performClick();
        ok("Item has been added to your wishlist");
        // The add is checked in three places: the app wishlist, the server wishlist JSON and the
        // heart's selected state.
        assertTrue(MyApplication.getInstance().getWishlist().isWishlistItem(103));
        assertTrue(erp("get_user_wishlist", "intUserID=3").toString().contains("\"intID\":103"));
        assertTrue(row(rv, 0).findViewById(R.id.wishlistImageButton).isSelected());

        // The trash asks first; Yes removes the line.
        row(rv, 0).findViewById(R.id.trashImageButton).performClick();
        // Two dialogs come in turn: first the confirmation, whose positive button removes the
        // line, then the notice.
        ok("Do you want to remove item from Cart?");
        ok("Item has been removed from your cart");
        assertEquals(1, local.getCartItemCount());
        // The one server line left must be past paper 900, which shows the book line was the one
        // removed.
        assertEquals(900, serverCart(3).getJSONObject(0).getJSONObject("item").getInt("intID"));
        assertEquals(1, serverCart(3).length());

        screen.findViewById(R.id.clearCartButton).performClick();
        // No dialog is pressed here; the wait ends once the shared cart is empty.
        waitFor(() -> local.getCartItemCount() == 0);
        assertEquals(0, serverCart(3).length());
        // With no lines the label reads "0 item", the total Rs.0, the clear button turns invisible
        // and the badge loses its number.
        assertEquals("0 item", text(screen, R.id.cartCountLabel));
        assertEquals("Rs.0", text(screen, R.id.totalAmountLabel));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.clearCartButton).getVisibility());
        assertFalse(((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getBadge(R.id.cart).hasNumber());
    }

    @Test
    public void checkoutLoadsPaymentMethodsAndTheSelectedOnesDetails() throws Exception {
        // 3 x Rs.649.5 make Rs.1948.5: the total keeps its fraction.
        ask("add_user_cart_item", "intUserID=3&intItemID=105&dblItemQty=3&strItemRemarks=");
        open(3, R.id.cart);
        // Rs.3458.5 is the seed Rs.1510 plus 3 x Rs.649.5 = Rs.1948.5, so the cart must reach 3
        // lines.
        assertEquals("Rs.3458.5", text(cartWith(3).getView(), R.id.totalAmountLabel));
        // paymentMethods taps Checkout and waits for 2 methods with the first already selected.
        Fragment payment = paymentMethods();
        assertEquals(R.id.payment_method_dest, destination(R.id.nav_host_cart));
        RecyclerView rv = list(payment, R.id.recyclerView);
        assertEquals("Cash on Delivery", text(row(rv, 0), R.id.paymentMethodLabel));
        // Cash on delivery has no details: the panel stays hidden.
        assertEquals(View.GONE, payment.getView().findViewById(R.id.infoLayout).getVisibility());

        // The wait covers the panel turning visible after the tap; the detail text and the
        // adapter's selection, id 2, are checked afterwards.
        row(rv, 1).performClick();
        waitFor(() -> payment.getView().findViewById(R.id.infoLayout).getVisibility() == View.VISIBLE);
        assertTrue(text(payment.getView(), R.id.paymentMethodDetailLabel).startsWith("Transfer the order total to"));
        assertEquals(2, ((com.gardevel.msbooks.adapters.PaymentMethodListAdapter) rv.getAdapter()).getSelectedPaymentMethod().getId());
    }

    @Test
    public void checkoutRefusesAnEmptyCartAndATotalUnder500() throws Exception {
        // Student 4 has an empty cart.
        open(4, R.id.cart);
        settle();
        // Student 4's cart is empty, so Checkout must show the empty-cart dialog and stay on
        // cart_dest.
        screen(R.id.nav_host_cart).getView().findViewById(R.id.checkoutButton).performClick();
        ok("Cart is empty");
        assertEquals(R.id.cart_dest, destination(R.id.nav_host_cart));

        // 2 notebooks at Rs.180 make Rs.360.
        ask("add_user_cart_item", "intUserID=5&intItemID=107&dblItemQty=2&strItemRemarks=");
        // Student 5 now has one line of 2 x Rs.180 = Rs.360, below the 500 minimum named in the
        // dialog.
        open(5, R.id.cart);
        Fragment cart = cartWith(1);
        assertEquals("Rs.360", text(cart.getView(), R.id.totalAmountLabel));
        cart.getView().findViewById(R.id.checkoutButton).performClick();
        ok("Your cart amount is less than the minimum order amount (Minimum Total Amount: PKR 500), "
                + "please add more items in your cart to complete the order.");
        assertEquals(R.id.cart_dest, destination(R.id.nav_host_cart));
    }

    @Test
    public void theOpenStudentCartFollowsTheCartAfterAShopkeeperLogsIn() {
        open(3, R.id.cart);
        View screen = cartWith(2).getView();
        // A shopkeeper logs in: the PIN screen stores the role and opens the shopkeeper screen,
        // whose cart (2 x item 108) replaces the app's while the student screen is still open.
        ErpTestServer.logIn(2, 6, 2);
        // Building the shopkeeper screen loads its cart, one line of 2 x item 108, into the same
        // shared Cart the student screen uses.
        Robolectric.buildActivity(MainActivityShopkeeper.class).setup();
        // The wait ends when the shared cart holds the single shopkeeper line; waitForRequests
        // then lets the other replies land before the student label is read.
        waitFor(() -> MyApplication.getInstance().getCart().getCartItemCount() == 1);
        waitForRequests();
        // The student label expects 2 items, the two units of the shopkeeper's one line.
        assertEquals("2 items", text(screen, R.id.cartCountLabel));
    }
}
