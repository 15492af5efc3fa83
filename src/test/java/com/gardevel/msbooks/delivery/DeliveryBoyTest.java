/*
 * Exercises the delivery boy's app with Robolectric against the test ERP server: splash routing,
 * phone-and-PIN login, the three tab lists with their badges, the delivery detail, and the deliver
 * and reject flows, including refusals, device rotation and an unreachable server. Each tab has
 * its own nav host, so the helpers take a nav host id and find that tab's list, current
 * destination or row inside the page. Tests call ErpTestServer.logIn before building
 * MainActivityDeliveryBoy, and they assign main before any helper runs, because every helper reads
 * its views through main. Changes made from other devices are sent with post(), and waitFor polls
 * until the server's replies have reached the screen.
 */
package com.gardevel.msbooks.delivery;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.Screens.current;
import static com.gardevel.msbooks.Screens.dialogMessage;
import static com.gardevel.msbooks.Screens.laidOut;
import static com.gardevel.msbooks.Screens.press;
import static com.gardevel.msbooks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.common.SplashActivity;
import com.gardevel.msbooks.activities.deliveryboy.MainActivityDeliveryBoy;
import com.gardevel.msbooks.activities.deliveryboy.NewOrderActivityDeliveryBoy;
import com.gardevel.msbooks.activities.login.MainLoginActivity;
import com.gardevel.msbooks.fragments.common.registration.PinVerificationFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import erpstub.ErpServer;

/** The delivery boy app as the seed delivery boy (user 1) uses it, against the ERP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryBoyTest {

    /**
     * The nav host ids double as keys for each tab's page, so the page, nav, rows and row helpers
     * all take one of these three values.
     */
    private static final int NEW = R.id.nav_host_new_deliveries;
    private static final int DELIVERED = R.id.nav_host_delivered_deliveries;
    private static final int REJECTED = R.id.nav_host_rejected_deliveries;

    /**
     * Kept from setUp so tests can read the PIN the server issued and lock its store object.
     */
    private ErpServer server;
    /**
     * Null until a test assigns it; page, nav, menu, assertBadges and assertDialled all
     * dereference it, so it must be set first and reassigned after each recreate.
     */
    private MainActivityDeliveryBoy main;

    @Before
    public void setUp() {
        server = ErpTestServer.start();
    }

    @Test
    public void splashAndPinOpenTheDeliveryBoyScreenWithThreeTabs() {
        ErpTestServer.logIn(1, 1, 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Gives the splash screen two seconds of main-looper time, so its pending work has run and
        // the next activity has been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityDeliveryBoy.class.getName(), next.getComponent().getClassName());

        // The splash's own intent is passed on, so the main screen starts as the splash launched
        // it.
        main = Robolectric.buildActivity(MainActivityDeliveryBoy.class, next).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        assertEquals(3, nav.getMenu().size());
        assertEquals(R.id.new_deliveries, nav.getMenu().getItem(0).getItemId());
        assertEquals(R.id.delivered_deliveries, nav.getMenu().getItem(1).getItemId());
        assertEquals(R.id.rejected_deliveries, nav.getMenu().getItem(2).getItemId());
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter().getCount());
        assertEquals("New Deliveries", ((Toolbar) main.findViewById(R.id.toolbar_new_deliveries)).getTitle().toString());

        // Login from the toolbar, then the delivery boy's phone and PIN.
        assertTrue(menu(R.id.toolbar_new_deliveries, R.id.login));
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), login.getComponent().getClassName());
        MainLoginActivity loginScreen = Robolectric.buildActivity(MainLoginActivity.class, login).setup().get();
        Fragment number = current(loginScreen, R.id.nav_host_login);
        ((EditText) number.requireView().findViewById(R.id.phoneNumberTextField)).setText("03001000001");
        number.requireView().findViewById(R.id.continueButton).performClick();
        waitFor(() -> current(loginScreen, R.id.nav_host_login) instanceof PinVerificationFragment);
        View pin = current(loginScreen, R.id.nav_host_login).requireView();
        ((EditText) pin.findViewById(R.id.pinNumberTextField)).setText(server.lastPin("923001000001"));
        pin.findViewById(R.id.registerButton).performClick();
        // A one-element array lets the lambda keep the intent, because getNextStartedActivity
        // hands each intent out once, and the intent checked below must be the one that ended the
        // wait.
        Intent[] started = new Intent[1];
        // The intent is read from the application because the login activity may start the main
        // screen from a context other than loginScreen.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivityDeliveryBoy.class.getName(), started[0].getComponent().getClassName());
        // The stored roleId of 1 shows that the login recorded the delivery boy role.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).getInt("roleId", -1));
    }

    @Test
    public void listsShowNewestFirstWithBadgesAndReloadShowsAStudentsNewOrder() throws IOException {
        openMain();
        // Each tab lists its deliveries with the highest order code first.
        assertRows(NEW, "SO-00004", "SO-00002");
        assertRows(DELIVERED, "SO-00005", "SO-00001");
        assertRows(REJECTED, "SO-00006", "SO-00003");
        View row = row(NEW, 0);
        assertEquals("2025-06-06 09:30:00", text(row, R.id.dateLabel));
        assertEquals("Kashif Stationers", text(row, R.id.customerLabel));
        assertEquals("Shop 4, Urdu Bazar, Karachi, Pakistan", text(row, R.id.customerAddress));
        assertMark(NEW, R.drawable.new_mark_image);
        assertMark(DELIVERED, R.drawable.delivered_mark_image);
        assertMark(REJECTED, R.drawable.rejected_mark_image);
        // Each badge equals the row count of its tab: 2, 2 and 2.
        assertBadges(2, 2, 2);

        // Student 3 checks out her cart; Reload (from any tab) brings the new delivery in.
        post("add_user_cart_order", "intUserID=3&intShipmentAddressID=1&intPaymentModeID=1");
        // Reload is fired from the Delivered tab's toolbar, yet the New tab's list grows, so one
        // reload refreshes every tab.
        assertTrue(menu(R.id.toolbar_delivered_deliveries, R.id.reload));
        waitFor(() -> rows(NEW) == 3);
        assertRows(NEW, "SO-00007", "SO-00004", "SO-00002");
        assertEquals("Ayesha Khan", text(row(NEW, 0), R.id.customerLabel));
        // Only the New badge rises, from 2 to 3.
        assertBadges(3, 2, 2);
    }

    @Test
    public void detailShowsTheDeliveryAndTappingAPhoneDials() {
        openMain();
        View detail = openDetail(NEW, 0);
        assertEquals("SO-00004", text(detail, R.id.deliveryOrderDetails_DeliveryId));
        assertEquals("1", text(detail, R.id.deliveryOrderDetails_NumberOfDeliveryItems));
        assertEquals("2025-06-06 09:30:00", text(detail, R.id.deliveryOrderDetails_OrderDate));
        assertEquals("2025-06-06 09:30:00", text(detail, R.id.deliveryOrderDetails_DeliveryDate));
        assertEquals("Kashif Stationers", text(detail, R.id.deliveryOrderDetails_CustomerName));
        assertEquals("Shop 4, Urdu Bazar, Karachi, Pakistan", text(detail, R.id.deliveryOrderDetails_ShipmentAddress));
        assertEquals("03001000002", text(detail, R.id.deliveryOrderDetails_CustomerPhoneNumber));
        assertEquals("03211000002", text(detail, R.id.deliveryOrderDetails_CustomerAlternateNumber));
        assertEquals("Bank Transfer", text(detail, R.id.deliveryOrderDetails_PaymentMode));
        assertEquals("13750", text(detail, R.id.deliveryOrderDetails_TotalDeliveryAmount));
        // The rejection-reason section is hidden for a delivery that has not been rejected.
        assertEquals(View.GONE, detail.findViewById(R.id.deliveryOrderDetails_DeliveryRejectionReasonLayout).getVisibility());
        assertTrue(detail.findViewById(R.id.deliveryOrderDetails_DeliveredButton).isShown());
        assertTrue(detail.findViewById(R.id.deliveryOrderDetails_RejectButton).isShown());

        // Tapping either phone label starts a dial intent, which assertDialled reads from main.
        detail.findViewById(R.id.deliveryOrderDetails_CustomerPhoneNumber).performClick();
        assertDialled("tel:03001000002");
        detail.findViewById(R.id.deliveryOrderDetails_CustomerAlternateNumber).performClick();
        assertDialled("tel:03211000002");
    }

    @Test
    public void deliverConfirmsThenDismissReturnsToTheListAndTheDeliveryMovesToDelivered() {
        openMain();
        View detail = openDetail(NEW, 0);
        detail.findViewById(R.id.deliveryOrderDetails_DeliveredButton).performClick();
        assertEquals("Please confirm if the order is to be marked as delivered?", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming moves the New tab's nav host to the delivered screen, which replaces the
        // detail.
        waitFor(() -> destination(NEW) == R.id.orderDeliveredFragment);

        // btnDismiss belongs to the delivered screen inside the New tab's page, and looking it up
        // on main searches the whole window.
        main.findViewById(R.id.btnDismiss).performClick();
        // rows returns -1 until the list screen is back, so the destination and the counts are
        // waited on together.
        waitFor(() -> destination(NEW) == R.id.new_deliveries_dest && rows(NEW) == 1 && rows(DELIVERED) == 3);
        assertRows(NEW, "SO-00002");
        // Ordered by delivery id, so the confirmed delivery 4 sits below delivery 5.
        assertRows(DELIVERED, "SO-00005", "SO-00004", "SO-00001");
        // The badges follow the move: New down to 1 and Delivered up to 3.
        assertBadges(1, 3, 2);
    }

    @Test
    public void rejectWithAReasonAndCommentsMovesTheDeliveryToRejected() {
        openMain();
        openDetail(NEW, 0).findViewById(R.id.deliveryOrderDetails_RejectButton).performClick();
        // reasons() is null until the rejection form is shown, and the reason list fills from a
        // server reply, so both are checked.
        waitFor(() -> reasons() != null && reasons().getAdapter().getItemCount() == 3);
        View form = page(NEW);
        assertEquals("SO-00004", text(form, R.id.orderRejectedFragment_DeliveryId));
        assertEquals("1", text(form, R.id.orderRejectedFragment_NumberOfItems));
        assertEquals("2025-06-06 09:30:00", text(form, R.id.orderRejectedFragment_OrderDate));

        // Rows are read as child views, so the list is laid out first.
        RecyclerView reasons = laidOut(reasons());
        assertEquals("Wrong address", text(reasons.getChildAt(1), R.id.OrderCancelReasonLabel));
        reasons.getChildAt(1).performClick();
        // The tap rebinds the rows, and laying out again picks up the new radio images.
        laidOut(reasons);
        // Only the tapped reason shows the selected mark.
        assertEquals(R.drawable.selected_order_reason, markOf(reasons.getChildAt(1), R.id.radioImageView));
        assertEquals(R.drawable.unselected_order_reason, markOf(reasons.getChildAt(0), R.id.radioImageView));
        ((EditText) form.findViewById(R.id.orderRejectedFragment_CommentsText)).setText("Shop closed");
        form.findViewById(R.id.orderRejectedFragment_DoneButton).performClick();
        assertEquals("Please confirm if the order is to be marked undelivered?", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> destination(NEW) == R.id.new_deliveries_dest && rows(NEW) == 1 && rows(REJECTED) == 3);
        // Back from the list does not lead to the rejection form again.
        assertFalse(nav(NEW).navigateUp());
        assertRows(REJECTED, "SO-00006", "SO-00004", "SO-00003");
        assertBadges(1, 2, 3);

        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.rejected_deliveries);
        // Position 1 of the Rejected list is SO-00004, per the order asserted above.
        View detail = openDetail(REJECTED, 1);
        assertTrue(detail.findViewById(R.id.deliveryOrderDetails_DeliveryRejectionReasonLayout).isShown());
        // The shown reason joins the chosen reason and the comments with ": ".
        assertEquals("Wrong address: Shop closed", text(detail, R.id.deliveryOrderDetails_DeliveryRejectionReason));
        assertEquals(View.GONE, detail.findViewById(R.id.deliveryOrderDetails_DeliveredButton).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.deliveryOrderDetails_RejectButton).getVisibility());
    }

    @Test
    public void closingADeliveryThatCannotBeClosedShowsAnAlertAndChangesNothing() throws IOException {
        openMain();
        View detail = openDetail(NEW, 0);

        // Done without picking a reason: nothing reaches the server.
        detail.findViewById(R.id.deliveryOrderDetails_RejectButton).performClick();
        waitFor(() -> reasons() != null && reasons().getAdapter().getItemCount() == 3);
        page(NEW).findViewById(R.id.orderRejectedFragment_DoneButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The refusal comes after the confirmation, and the form stays open.
        waitFor(() -> "Unable to complete the request.".equals(dialogMessage()));
        assertEquals(R.id.orderRejectedFragment, destination(NEW));
        // Clears the alert so the later wait for a dialog message checks the next alert and not
        // this one.
        dismissDialogs();

        // Meanwhile the delivery is confirmed elsewhere; Delivered here is refused.
        post("confirm_delivery", "intCompanyID=1&intUserID=1&intID=4");
        // Goes back from the rejection form to the detail, whose Delivered button is tried next.
        nav(NEW).navigateUp();
        waitFor(() -> destination(NEW) == R.id.orderDeliveryFragment);
        page(NEW).findViewById(R.id.deliveryOrderDetails_DeliveredButton).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Unable to confirm the delivery.".equals(dialogMessage()));
        // After a refused confirm the detail stays open, and nothing moves to the delivered
        // screen.
        assertEquals(R.id.orderDeliveryFragment, destination(NEW));
    }

    @Test
    public void rejectOnTheOrderScreenShowsTheServersRefusalInsteadOfTheRejectedScreen() {
        ErpTestServer.logIn(1, 1, 1);
        // argCode selects the order this screen loads.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewOrderActivityDeliveryBoy.class).putExtra("argCode", "SO-00004");
        NewOrderActivityDeliveryBoy order = Robolectric.buildActivity(NewOrderActivityDeliveryBoy.class, open).setup().get();
        // LLNO is shown once the order has loaded.
        waitFor(() -> order.findViewById(R.id.LLNO).isShown());
        // Confirmed on another device meanwhile, so the server refuses to cancel it.
        post("confirm_delivery", "intCompanyID=1&intUserID=1&intID=4");
        order.findViewById(R.id.btnReject).performClick();
        waitFor(() -> "Unable to cancel delivery.".equals(dialogMessage()));
        // No activity is started, so the refusal did not open the rejected screen.
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    @Test
    public void turningTheDeviceWhileAReplyIsOnItsWayDoesNotCrash() {
        ErpTestServer.logIn(1, 1, 1);
        ActivityController<MainActivityDeliveryBoy> screen;
        // The device turns while the settings and the lists are still on their way: the stand-in
        // answers only afterwards.
        synchronized (ReflectionHelpers.getField(server, "store")) {
            screen = Robolectric.buildActivity(MainActivityDeliveryBoy.class).setup();
            // recreate destroys the first activity, so main is reassigned and the helpers read the
            // new one.
            main = screen.recreate().get();
        }
        waitFor(() -> rows(NEW) == 2 && rows(DELIVERED) == 2 && rows(REJECTED) == 2);
        // Reload, and the device turns before the lists' replies arrive.
        assertTrue(menu(R.id.toolbar_new_deliveries, R.id.reload));
        main = screen.recreate().get();
        waitFor(() -> rows(NEW) == 2 && rows(DELIVERED) == 2 && rows(REJECTED) == 2);
        // Waits until no request is left in flight, so no stray reply from the reload reaches the
        // steps below.
        ErpTestServer.waitForRequests();

        // Confirm on the rejection form sends the cancel (its handler is the next task), and the
        // device turns before the reply arrives.
        openDetail(NEW, 0).findViewById(R.id.deliveryOrderDetails_RejectButton).performClick();
        waitFor(() -> reasons() != null && reasons().getAdapter().getItemCount() == 3);
        laidOut(reasons()).getChildAt(1).performClick();
        page(NEW).findViewById(R.id.orderRejectedFragment_DoneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs exactly one main-looper task, which sends the cancel, without running the reply's
        // callback before the recreate.
        shadowOf(Looper.getMainLooper()).runOneTask();
        main = screen.recreate().get();
        // Lets the late cancel reply arrive after the recreate, so a crash in its handler fails
        // this test.
        ErpTestServer.waitForRequests();
    }

    @Test
    public void unreachableServerShowsAnAlertAndEmptyLists() {
        // The server is stopped first, so every request from the screen fails.
        ErpTestServer.stop();
        ErpTestServer.logIn(1, 1, 1);
        main = Robolectric.buildActivity(MainActivityDeliveryBoy.class).setup().get();
        waitFor(() -> "Unable to complete the request.".equals(dialogMessage()));
        assertEquals(0, rows(NEW));
        // An empty list shows no badge at all, rather than a badge with zero.
        assertNull(((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getBadge(R.id.new_deliveries));
    }

    // ---- helpers ----

    private void openMain() {
        ErpTestServer.logIn(1, 1, 1);
        main = Robolectric.buildActivity(MainActivityDeliveryBoy.class).setup().get();
        waitFor(() -> rows(NEW) == 2 && rows(DELIVERED) == 2 && rows(REJECTED) == 2);
    }

    private View page(int navHost) {
        return main.findViewById(navHost);
    }

    private NavController nav(int navHost) {
        return Navigation.findNavController(main, navHost);
    }

    private int destination(int navHost) {
        return nav(navHost).getCurrentDestination().getId();
    }

    /** Row count of the tab's list, or -1 while another screen of the tab is shown. */
    private int rows(int navHost) {
        RecyclerView rv = page(navHost).findViewById(R.id.deliveriesRecyclerView);
        // -1 separates "list not on screen" from an empty list, which waits rely on while a tab
        // shows another screen.
        return rv == null ? -1 : rv.getAdapter().getItemCount();
    }

    private View row(int navHost, int position) {
        // The position is a child index, so it matches an adapter position only while every row up
        // to it is on screen.
        return laidOut(page(navHost).findViewById(R.id.deliveriesRecyclerView)).getChildAt(position);
    }

    private RecyclerView reasons() {
        return page(NEW).findViewById(R.id.orderRejectedFragment_CancellationReasonsRecyclerView);
    }

    private void assertRows(int navHost, String... orderCodes) {
        // The count is checked first, so a missing row fails here with counts rather than with a
        // null row.
        assertEquals(orderCodes.length, rows(navHost));
        for (int i = 0; i < orderCodes.length; i++) {
            // Each row's label is "Order ID: " followed by the order code.
            assertEquals("Order ID: " + orderCodes[i], text(row(navHost, i), R.id.orderIdLabel));
        }
    }

    private void assertMark(int navHost, int drawable) {
        assertEquals(drawable, markOf(row(navHost, 0), R.id.deliveryStatusImage));
    }

    private void assertBadges(int pending, int delivered, int rejected) {
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        assertEquals(pending, nav.getBadge(R.id.new_deliveries).getNumber());
        assertEquals(delivered, nav.getBadge(R.id.delivered_deliveries).getNumber());
        assertEquals(rejected, nav.getBadge(R.id.rejected_deliveries).getNumber());
    }

    private View openDetail(int navHost, int position) {
        row(navHost, position).performClick();
        // LLNO only exists on the detail screen, so it is checked for null before asking whether
        // it is shown.
        waitFor(() -> page(navHost).findViewById(R.id.LLNO) != null && page(navHost).findViewById(R.id.LLNO).isShown());
        return page(navHost);
    }

    private void assertDialled(String uri) {
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(uri, dial.getDataString());
    }

    private boolean menu(int toolbar, int item) {
        return ((Toolbar) main.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    private static int markOf(View row, int imageId) {
        // Compares resource ids, read from the drawable's shadow, instead of comparing Drawable
        // objects.
        return shadowOf(((ImageView) row.findViewById(imageId)).getDrawable()).getCreatedFromResId();
    }

    private static void dismissDialogs() {
        // Each shown dialog is dismissed, and the looper is then idled so the dismissals take
        // effect.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A request from another device (the student's phone, another session) to the stand-in. */
    private static void post(String tag, String form) {
        String reply = Screens.post(tag, form);
        // A reply holding a "message" key counts as a failure, and the reply becomes the assertion
        // message.
        assertFalse(reply, reply.contains("\"message\""));
    }
}
