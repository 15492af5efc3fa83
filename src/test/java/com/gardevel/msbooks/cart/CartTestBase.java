package com.gardevel.msbooks.cart;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.adapters.PaymentMethodListAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Opens the student screen against the stand-in and drives the cart tab as a user would. */
abstract class CartTestBase {

    protected MainActivityStudent main;

    @Before
    public void startServer() {
        ErpTestServer.start();
    }

    /** Logs in the seed student and opens the student screen on the given tab. */
    protected void open(int userId, int tabId) {
        ErpTestServer.logIn(userId, 8, 1);
        main = Robolectric.buildActivity(MainActivityStudent.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(tabId);
        settle();
    }

    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    protected Fragment screen(int hostId) {
        NavHostFragment host = FragmentManager.findFragment(main.findViewById(hostId));
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    protected int destination(int hostId) {
        NavHostFragment host = FragmentManager.findFragment(main.findViewById(hostId));
        return host.getNavController().getCurrentDestination().getId();
    }

    protected static RecyclerView list(Fragment screen, int id) {
        return Screens.laidOut(screen.getView().findViewById(id));
    }

    protected static View row(RecyclerView rv, int position) {
        return Screens.laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
    }

    protected static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Waits for a dialog showing this message (server replies can come first) and presses OK. */
    protected static void ok(String message) {
        waitFor(() -> message.equals(Screens.dialogMessage()));
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        settle();
    }

    /** The cart tab with the stored cart loaded. */
    protected Fragment cartWith(int lines) {
        waitFor(() -> MyApplication.getInstance().getCart().getCartItemCount() == lines);
        return screen(R.id.nav_host_cart);
    }

    /** Cart, Checkout, then the payment methods with the first one selected. */
    protected Fragment paymentMethods() {
        screen(R.id.nav_host_cart).getView().findViewById(R.id.checkoutButton).performClick();
        settle();
        Fragment payment = screen(R.id.nav_host_cart);
        PaymentMethodListAdapter adapter = (PaymentMethodListAdapter) list(payment, R.id.recyclerView).getAdapter();
        waitFor(() -> adapter.getItemCount() == 2 && adapter.getSelectedPaymentMethod() != null);
        return payment;
    }

    /** Payment, Next, then the saved addresses with the first one selected. */
    protected Fragment shippingAddresses() {
        paymentMethods().getView().findViewById(R.id.nextButton).performClick();
        settle();
        assertEquals(R.id.shipping_address_dest, destination(R.id.nav_host_cart));
        Fragment addresses = screen(R.id.nav_host_cart);
        waitFor(() -> count(list(addresses, R.id.recyclerView)) == 2);
        settle();
        return addresses;
    }
}
