/*
 * Drives the shopkeeper's home tab under Robolectric against the ERP test server. It covers the
 * category list, the drill-down into subcategory screens with their button rows and item lists,
 * search, and the cart controls on each item row. A test either opens the activity through
 * ShopkeeperScreens or, when it must destroy it later, keeps the ActivityController in controller.
 * After every click that navigates, openedSubcategories must run before the new screen is read,
 * because it polls until that screen has items. Cart changes are checked in the rows and also
 * through serverCart, which reads the server's copy of the cart.
 */
package com.gardevel.msbooks.shopkeeper;

import static com.gardevel.msbooks.Screens.current;
import static com.gardevel.msbooks.Screens.dialogMessage;
import static com.gardevel.msbooks.Screens.text;
import static com.gardevel.msbooks.Screens.texts;
import static com.gardevel.msbooks.shopkeeper.ShopkeeperScreens.dismissDialog;
import static com.gardevel.msbooks.shopkeeper.ShopkeeperScreens.row;
import static com.gardevel.msbooks.shopkeeper.ShopkeeperScreens.serverCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.shopkeeper.MainActivityShopkeeper;
import com.gardevel.msbooks.fragments.shopkeeper.home.ShopkeeperSubcategoriesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShopkeeperHomeTest {

    private MainActivityShopkeeper activity;
    /**
     * Set only by openALevels; tests that open the screen with ShopkeeperScreens.open leave it
     * null and cannot destroy their activity.
     */
    private ActivityController<MainActivityShopkeeper> controller;

    @Before
    public void setUp() {
        ErpTestServer.start();
    }

    @After
    public void tearDown() {
        ErpTestServer.start();
    }

    @Test
    public void categoriesSubcategoriesItemsAndSearch() {
        activity = ShopkeeperScreens.open();
        RecyclerView categories = homeList();
        // The adapter must report exactly four categories before the names are checked, so a
        // longer or shorter list makes the wait run out.
        ErpTestServer.waitFor(() -> categories.getAdapter().getItemCount() == 4);
        // Group 2 also sees the wholesale category.
        for (String name : new String[] {"A Levels", "O Levels", "Stationery", "Wholesale Packs"}) {
            assertNotNull(name, row(categories, name));
        }

        row(categories, "A Levels").performClick();
        // Null as the previous screen means any subcategory screen that has items counts as
        // opened.
        Fragment aLevels = openedSubcategories(null);
        assertEquals("A Levels", toolbarTitle());
        // Buttons are read in layout order and joined with commas, so this also checks the order
        // of the subcategories.
        assertEquals("Physics,Mathematics", buttons(aLevels));
        View physics = itemRow(aLevels, "A Level Physics Coursebook");
        assertEquals("Rs.1450", text(physics, R.id.priceLabel));
        assertEquals("SKU: BK-PHY-AL-01", text(physics, R.id.skuLabel));
        assertNotNull(itemRow(aLevels, "Physics Practical Workbook"));

        // Mathematics has children, so it opens the next level, with the first one's items.
        button(aLevels, "Mathematics").performClick();
        // Passing aLevels makes the wait skip the screen already shown, so it ends only once the
        // Mathematics level has replaced it.
        Fragment maths = openedSubcategories(aLevels);
        assertEquals("Mathematics", toolbarTitle());
        assertEquals("Pure Mathematics,Statistics", buttons(maths));
        assertNotNull(itemRow(maths, "Pure Mathematics 1"));
        RecyclerView items = itemList(maths);
        assertEquals(2, items.getAdapter().getItemCount());

        ((SearchView) maths.getView().findViewById(R.id.searchView)).setQuery("matics 2", false);
        // The query matches part of a title: "matics 2" keeps Pure Mathematics 2 and drops Pure
        // Mathematics 1, so two items become one.
        assertEquals(1, items.getAdapter().getItemCount());
        assertNotNull(row(items, "Pure Mathematics 2"));
        assertNull(row(items, "Pure Mathematics 1"));
        ((SearchView) maths.getView().findViewById(R.id.searchView)).setQuery("", false);
        // Clearing the query restores the full list of two.
        assertEquals(2, items.getAdapter().getItemCount());

        // Statistics has no items: none of Pure Mathematics' stay listed.
        button(maths, "Statistics").performClick();
        // waitForRequests lets the Statistics item request finish before counting; items still
        // refers to the list taken from the Mathematics screen.
        ErpTestServer.waitForRequests();
        assertEquals(0, items.getAdapter().getItemCount());
    }

    @Test
    public void refusedSettingsShowAnErrorAndNoCategories() {
        // failTag makes the server fail the get_appsettings request; the test expects the version
        // error dialog and an empty category list.
        ErpTestServer.start().failTag("get_appsettings");
        activity = ShopkeeperScreens.open();
        ErpTestServer.waitForRequests();
        // Any dialog shown so far passes if its view tree contains the message, whatever its
        // position among the shown dialogs.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView())
                .contains("Unable to get latest application version information.")));
        assertEquals(0, homeList().getAdapter().getItemCount());
    }

    @Test
    public void itemsArrivingAfterTheScreenIsDestroyedAreDropped() {
        Fragment screen = openALevels();
        ErpTestServer.waitForRequests();
        button(screen, "Physics").performClick();
        // Destroying the activity right after the click leaves the Physics items request in
        // flight; waitForRequests then delivers its reply with no screen to show it, and the test
        // passes only if that causes no exception.
        controller.pause().stop().destroy();
        ErpTestServer.waitForRequests();
        // The fragment no longer has an activity once its host has been destroyed.
        assertNull(screen.getActivity());
    }

    @Test
    public void itemCartControlsChangeTheCart() throws Exception {
        Fragment screen = openALevels();
        View row = itemRow(screen, "A Level Physics Coursebook");
        // Before the item is in the cart, the row shows only the add button and keeps the quantity
        // controls hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.addToCartButton).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.cartManipulationContainerView).getVisibility());

        row.findViewById(R.id.addToCartButton).performClick();
        ErpTestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Item has been added to your cart", dialogMessage());
        dismissDialog();
        // serverCart lists item id x quantity per line, in order: the 108 line was there when the
        // screen opened, and the add appended item 101 with quantity 1.
        assertEquals("108x2,101x1", serverCart());
        // The row is looked up again because, after the cart change, the list may bind the item to
        // another child view.
        row = itemRow(screen, "A Level Physics Coursebook");
        assertEquals(View.GONE, row.findViewById(R.id.addToCartButton).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.trashImageButton).getVisibility());
        assertEquals("1", text(row, R.id.quantityLabel));

        row.findViewById(R.id.plusButton).performClick();
        // Plus raises the quantity to 2 in the row and in the server's cart line.
        waitForQuantity(screen, "2");
        assertEquals("108x2,101x2", serverCart());

        itemRow(screen, "A Level Physics Coursebook").findViewById(R.id.minusButton).performClick();
        waitForQuantity(screen, "1");
        assertEquals("108x2,101x1", serverCart());

        // Minus stops at 1: removing goes through the trash button.
        itemRow(screen, "A Level Physics Coursebook").findViewById(R.id.minusButton).performClick();
        itemRow(screen, "A Level Physics Coursebook").findViewById(R.id.trashImageButton).performClick();
        ErpTestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Item has been removed from your cart", dialogMessage());
        // Only the line that was already in the cart before the test remains.
        assertEquals("108x2", serverCart());
        row = itemRow(screen, "A Level Physics Coursebook");
        // With the item removed, the row goes back to its first state: add button shown, trash and
        // quantity controls hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.addToCartButton).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.trashImageButton).getVisibility());
    }

    @Test
    public void unreachableServerLeavesTheCartAsItWas() {
        Fragment screen = openALevels();
        // With the server stopped, the add request cannot be completed.
        ErpTestServer.stop();

        itemRow(screen, "Physics Practical Workbook").findViewById(R.id.addToCartButton).performClick();
        ErpTestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Unable to complete the request.", dialogMessage());
        View row = itemRow(screen, "Physics Practical Workbook");
        assertEquals(View.VISIBLE, row.findViewById(R.id.addToCartButton).getVisibility());
        // The local cart still holds just the one line loaded at open; the failed add left it
        // unchanged.
        assertEquals(1, MyApplication.getInstance().getCart().getCartItemCount());
    }

    /**
     * Opens the activity through a kept controller, waits for the A Levels row and for the
     * one-line cart, then enters A Levels, so cart checks start from a known cart.
     */
    private Fragment openALevels() {
        controller = ShopkeeperScreens.openController();
        activity = controller.get();
        RecyclerView categories = homeList();
        ErpTestServer.waitFor(() -> row(categories, "A Levels") != null);
        // The cart page loads the shopkeeper's cart as the screen opens.
        ErpTestServer.waitFor(() -> MyApplication.getInstance().getCart().getCartItemCount() == 1);
        row(categories, "A Levels").performClick();
        return openedSubcategories(null);
    }

    private RecyclerView homeList() {
        return current(activity, R.id.navigation_Shopkeeper_Home).getView().findViewById(R.id.recyclerView);
    }

    /**
     * Polls until the home nav host shows a ShopkeeperSubcategoriesFragment other than previous
     * that has a view and at least one item; assertNotSame repeats the identity check on the
     * fragment fetched after the wait.
     */
    private Fragment openedSubcategories(Fragment previous) {
        ErpTestServer.waitFor(() -> {
            Fragment f = current(activity, R.id.navigation_Shopkeeper_Home);
            return f instanceof ShopkeeperSubcategoriesFragment && f != previous && f.getView() != null
                    && itemList(f).getAdapter().getItemCount() > 0;
        });
        Fragment screen = current(activity, R.id.navigation_Shopkeeper_Home);
        assertNotSame(previous, screen);
        return screen;
    }

    private String toolbarTitle() {
        return ((Toolbar) activity.findViewById(R.id.toolbar_Shopkeeper_Home)).getTitle().toString();
    }

    private static RecyclerView itemList(Fragment screen) {
        return screen.getView().findViewById(R.id.recyclerView);
    }

    /**
     * Unlike row, which returns null, this fails at once with the title as the message when no
     * bound row shows the title.
     */
    private static View itemRow(Fragment screen, String title) {
        View row = row(itemList(screen), title);
        assertNotNull(title, row);
        return row;
    }

    /**
     * The row is found again on every poll, so the check reads whichever view shows the coursebook
     * after the quantity change.
     */
    private static void waitForQuantity(Fragment screen, String quantity) {
        ErpTestServer.waitFor(() -> text(itemRow(screen, "A Level Physics Coursebook"), R.id.quantityLabel).equals(quantity));
    }

    /**
     * The scroll view's first child is taken as the layout that holds the subcategory buttons.
     */
    private static LinearLayout buttonRow(Fragment screen) {
        return (LinearLayout) ((HorizontalScrollView) screen.getView().findViewById(R.id.categoriesScrollView)).getChildAt(0);
    }

    /**
     * For buttons Physics and Mathematics this gives "Physics,Mathematics": no comma goes before
     * the first.
     */
    private static String buttons(Fragment screen) {
        StringBuilder out = new StringBuilder();
        LinearLayout buttons = buttonRow(screen);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            out.append(i == 0 ? "" : ",").append(((Button) buttons.getChildAt(i)).getText());
        }
        return out.toString();
    }

    /**
     * Returns the first button whose texts include the title; when none does, it throws an
     * AssertionError naming the title instead of returning null.
     */
    private static Button button(Fragment screen, String title) {
        LinearLayout buttons = buttonRow(screen);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (texts(buttons.getChildAt(i)).contains(title)) return (Button) buttons.getChildAt(i);
        }
        throw new AssertionError("no button " + title);
    }
}
