/*
 * Order tests for student 3, covering checkout from the cart through payment, shipping and review
 * to placing an order, plus the orders tab and its detail screen. Most tests reach the review step
 * through orderReview, which chains the base-class steps and waits for the Rs. 150 shipping rate.
 * orders() reads the server's order list, which starts with two seed orders; its length is how the
 * tests check whether an order was created. Some tests press Back or destroy the activity while a
 * request is still out, then let its reply arrive.
 */
package com.gardevel.msbooks.cart;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.ErpTestServer.waitForRequests;
import static com.gardevel.msbooks.Screens.ask;
import static com.gardevel.msbooks.Screens.erp;
import static com.gardevel.msbooks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.activities.student.OrderDetailActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Student 3 checks out the seed cart (Rs.1510) to the Lahore address (shipping Rs.150) by cash. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest extends CartTestBase {

    /**
     * The lines argument is the cart line count to wait for, which grows when a test adds items
     * first; waiting for the shipping label means the rate is shown before any total is read.
     */
    private Fragment orderReview(int lines) {
        open(3, R.id.cart);
        cartWith(lines);
        shippingAddresses().getView().findViewById(R.id.nextButton).performClick();
        settle();
        assertEquals(R.id.order_info_dest, destination(R.id.nav_host_cart));
        Fragment review = screen(R.id.nav_host_cart);
        waitFor(() -> text(review.getView(), R.id.shippingAmountLabel).equals("Rs. 150"));
        return review;
    }

    @Test
    public void orderReviewShowsTheSectionsShippingRateAndTotal() throws Exception {
        ask("add_user_cart_item", "intUserID=3&intItemID=105&dblItemQty=3&strItemRemarks=");
        Fragment review = orderReview(3);
        View screen = review.getView();
        // Subtotal 1510 + 1948.5 = 3458.5; adding the Rs. 150 shipping gives 3608.5.
        assertEquals("Rs. 3458.5", text(screen, R.id.subTotalAmoutLabel));
        assertEquals("Rs. 3608.5", text(screen, R.id.totalAmountLabel));

        RecyclerView rv = list(review, R.id.orderInfoRecyclerView);
        // The 8 rows are a cart header, 3 lines, a shipping header, the address, a payment header
        // and the method.
        assertEquals(8, count(rv));
        // 5 items is 1 book + 1 past paper + 3 of item 105, so the paper counts once here, not 26
        // times.
        assertEquals("Cart: 5 items", text(row(rv, 0), R.id.sectionTitle));
        assertEquals("Pure Mathematics 1", text(row(rv, 1), R.id.titleLabel));
        assertEquals("Quantity: 1", text(row(rv, 1), R.id.quantityLabel));
        assertEquals("Rs.1250", text(row(rv, 1), R.id.priceLabel));
        assertEquals("O Level, Physics, Paper 1, ALL, 2018 TO 2019", text(row(rv, 2), R.id.authorLabel));
        assertEquals("Rs.260", text(row(rv, 2), R.id.priceLabel));
        // 3 x Rs.649.5: the line keeps its fraction.
        assertEquals("Rs.1948.5", text(row(rv, 3), R.id.priceLabel));
        assertEquals("Shipping Address", text(row(rv, 4), R.id.sectionTitle));
        assertEquals("Lahore, Pakistan", text(row(rv, 5), R.id.cityCountryLabel));
        assertEquals("Payment Method", text(row(rv, 6), R.id.sectionTitle));
        assertEquals("Cash on Delivery", text(row(rv, 7), R.id.textLabel));
    }

    @Test
    public void scrolledCartLinesShowTheirOwnTexts() {
        // Adds items 104 to 110, one of each; with the two seed lines the cart has 9 lines, as
        // orderReview(9) expects.
        for (int id = 104; id <= 110; id++) ask("add_user_cart_item", "intUserID=3&intItemID=" + id + "&dblItemQty=1&strItemRemarks=");
        RecyclerView rv = orderReview(9).getView().findViewById(R.id.orderInfoRecyclerView);
        // A short screen: scrolling down binds the past paper's row to the lines below it.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 200);
        // 60 steps of 40 pixels scroll up to 2400 pixels, and every row on screen is checked after
        // each step.
        for (int step = 0; step < 60; step++) {
            rv.scrollBy(0, 40);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View line = rv.getChildAt(i);
                // The filter picks rows with an author label and a quantity starting with
                // Quantity; those must show an empty author, so author text left over from the
                // past paper row fails here, with the title as the message.
                if (line.findViewById(R.id.authorLabel) != null && text(line, R.id.quantityLabel).startsWith("Quantity")) {
                    assertEquals(text(line, R.id.titleLabel), "", text(line, R.id.authorLabel));
                }
            }
        }
    }

    @Test
    public void placingTheOrderShowsItsNumberAndDetail() throws Exception {
        Fragment review = orderReview(2);
        View checkout = review.getView().findViewById(R.id.checkoutButton);
        checkout.performClick();
        // A second tap while the order is with the server (a tap reaches only an enabled button).
        for (long end = System.currentTimeMillis() + 15000; orders().length() < 3 && System.currentTimeMillis() < end; ) {
            // The poll ends once the server lists a third order or after 15 seconds, so the second
            // tap comes after the order has reached the server.
            Thread.sleep(20);
        }
        // Either way the server must end with exactly 3 orders, so a repeat tap adds none.
        if (checkout.isEnabled()) checkout.performClick();
        waitFor(() -> destination(R.id.nav_host_cart) == R.id.order_success_dest);
        settle();
        assertEquals(3, orders().length());

        // Index 0 is taken as the order just placed, as the orders tab lists the newest first.
        JSONObject placed = orders().getJSONObject(0);
        Fragment success = screen(R.id.nav_host_cart);
        assertEquals(placed.getString("strCode"), text(success.getView(), R.id.orderNumberLabel));
        // A placed order empties both the shared cart and the server cart.
        assertEquals(0, MyApplication.getInstance().getCart().getCartItemCount());
        assertEquals(0, ((JSONArray) erp("get_user_cart", "intUserID=3")).length());

        // Order detail opens the order in its own screen.
        success.getView().findViewById(R.id.btnOrderDetail).performClick();
        // The detail opens as a separate activity that carries the order code in argOrderCode.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(placed.getString("strCode"), started.getStringExtra("argOrderCode"));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, started).setup().get();
        RecyclerView lines = detail.findViewById(R.id.rvOrderDetail);
        waitFor(() -> count(lines) == 2);
        assertEquals("Order Details: " + placed.getString("strCode"), detail.getTitle().toString());
        assertEquals("Ayesha Khan", text(detail.getWindow().getDecorView(), R.id.txtCustomer));
        // 1660 is the cart's Rs.1510 plus Rs.150 shipping.
        assertEquals("1660", text(detail.getWindow().getDecorView(), R.id.txtTotal));
        assertEquals("Pure Mathematics 1", text(row(lines, 0), R.id.txtItemDesc));
        assertEquals("Price: 260PKR", text(row(lines, 1), R.id.txtUnitPrice));

        // Order more starts the student screen afresh.
        success.getView().findViewById(R.id.btnOrderMore).performClick();
        // Order more finishes this student screen and starts a new MainActivityStudent.
        assertTrue(main.isFinishing());
        assertEquals(MainActivityStudent.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedOrderKeepsTheCartAndTheReview() throws Exception {
        Fragment review = orderReview(2);
        // The cart was emptied elsewhere (another device): the server refuses the order.
        ask("empty_user_cart", "intUserID=3");
        review.getView().findViewById(R.id.checkoutButton).performClick();
        ok("Unable to add item to cart.");
        assertEquals(R.id.order_info_dest, destination(R.id.nav_host_cart));
        // After the refusal the review stays open, the local cart keeps its 2 lines and the server
        // still lists only the 2 seed orders.
        assertEquals(2, MyApplication.getInstance().getCart().getCartItemCount());
        assertEquals(2, orders().length());
        // Checkout can be tapped again after the refusal.
        assertTrue(review.getView().findViewById(R.id.checkoutButton).isEnabled());
    }

    @Test
    public void backBeforeAStepsReplyArrivesLeavesTheCheckoutWorking() {
        open(3, R.id.cart);
        cartWith(2);
        // Each step below is opened and left with Back before its reply; the screen must end on
        // the previous step, and the flow must still move on afterwards.
        screen(R.id.nav_host_cart).getView().findViewById(R.id.checkoutButton).performClick();
        backBeforeTheReply(R.id.cart_dest);
        shippingAddresses().getView().findViewById(R.id.nextButton).performClick();
        backBeforeTheReply(R.id.shipping_address_dest);
        // Back from shipping addresses leads to payment methods, whose Next is then tapped to test
        // that step too.
        main.onBackPressed();
        settle();
        screen(R.id.nav_host_cart).getView().findViewById(R.id.nextButton).performClick();
        backBeforeTheReply(R.id.payment_method_dest);
    }

    /** Opens the step just asked for and goes Back at once, before its request is answered. */
    private void backBeforeTheReply(int previous) {
        // current runs the pending fragment transactions, so the new step's screen exists before
        // Back is pressed.
        Screens.current(main, R.id.nav_host_cart);
        main.onBackPressed();
        // This runs the pop as well, so the earlier step is showing when the reply lands.
        Screens.current(main, R.id.nav_host_cart);
        // The outstanding reply arrives only after Back; the assertion then checks that it did not
        // move the host off the previous step.
        waitForRequests();
        assertEquals(previous, destination(R.id.nav_host_cart));
    }

    private static JSONArray orders() throws Exception {
        // The server's order list for student 3, which holds the 2 seed orders until one is
        // placed.
        return ((JSONObject) erp("get_user_orders_list", "intUserID=3")).getJSONArray("orders_list");
    }

    @Test
    public void leavingTheAppBeforeTheOrdersArriveIsQuiet() {
        ErpTestServer.logIn(3, 8, 1);
        // The controller is kept so the activity can be paused, stopped and destroyed below.
        ActivityController<MainActivityStudent> app = Robolectric.buildActivity(MainActivityStudent.class).setup();
        main = app.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.order);
        Fragment orders = screen(R.id.nav_host_orders);
        waitFor(() -> count(list(orders, R.id.rvOrderList)) == 2);
        // Opening the first order's detail and letting its requests finish sets up the later Back
        // to the list.
        row(list(orders, R.id.rvOrderList), 0).performClick();
        settle();
        waitForRequests();
        // Back on the list, which asks for the orders again, the user leaves the app.
        main.onBackPressed();
        assertEquals(R.id.orderListkFragment, destination(R.id.nav_host_orders));
        // current makes the list screen exist again, so its new request for the orders is still
        // out when the activity is torn down.
        Screens.current(main, R.id.nav_host_orders);
        app.pause().stop().destroy();
        // The reply arrives after destroy; no assertion follows, so the test passes only if
        // handling that late reply fails nothing.
        waitForRequests();
    }

    @Test
    public void ordersTabListsTheOrdersAndOpensOnesDetail() {
        open(3, R.id.order);
        Fragment orders = screen(R.id.nav_host_orders);
        waitFor(() -> count(list(orders, R.id.rvOrderList)) == 2);
        // The orders badge number equals the 2 seed orders.
        assertEquals(2, ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getBadge(R.id.order).getNumber());
        RecyclerView rv = list(orders, R.id.rvOrderList);
        View newest = row(rv, 0);
        assertEquals("SO-00002", text(newest, R.id.txtCode));
        assertEquals("Ayesha Khan", text(newest, R.id.txtCustomerDesc));
        assertEquals("2025-06-04 18:40:00", text(newest, R.id.txtDate));
        // The status is read from the list instead of being fixed, and the detail screen must show
        // the same value.
        String status = text(newest, R.id.txtOrderStatus);
        assertEquals("SO-00001", text(row(rv, 1), R.id.txtCode));

        newest.performClick();
        settle();
        // Tapping a row opens the detail inside the orders tab's own host, unlike the
        // order-success button, which starts OrderDetailActivity.
        assertEquals(R.id.orderDetailFragment, destination(R.id.nav_host_orders));
        Fragment detail = screen(R.id.nav_host_orders);
        waitFor(() -> count(list(detail, R.id.rvOrderDetail)) == 2);
        View screen = detail.getView();
        assertEquals("SO-00002", text(screen, R.id.txtOrderCode));
        assertEquals("Bank Transfer", text(screen, R.id.txtMode));
        assertEquals(status, text(screen, R.id.txtStatus));
        assertEquals("1110 PKR", text(screen, R.id.txtTotal));
        RecyclerView lines = list(detail, R.id.rvOrderDetail);
        // The custom past paper line shows its remarks, one unit and the line's price.
        assertEquals("A Level, Physics, Paper 1, ALL, 2019 TO 2020", text(row(lines, 0), R.id.txtCategory));
        assertEquals("Quantity: 1", text(row(lines, 0), R.id.txtQty));
        assertEquals("Price: 360PKR", text(row(lines, 0), R.id.txtUnitPrice));
        assertEquals("Physics Practical Workbook", text(row(lines, 1), R.id.txtItemDesc));
    }
}
