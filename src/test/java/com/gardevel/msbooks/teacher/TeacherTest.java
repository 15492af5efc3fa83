/*
 * Exercises the teacher's app under Robolectric against the ERP test server. It covers routing
 * from the splash screen and PIN entry, the home tiles and featured items, appointments,
 * schedules, the sales report, the wishlist heart, and navigation between the home and the other
 * tabs. Most tests start from openAsTeacher, open a tile with TeacherScreens.openTile and read
 * each list row as its texts joined by " | ". Expected values are read back from the server with
 * erp and erpArray, so the checks follow its data. setUp restarts the server before each test, and
 * the reference in server is replaced whenever a test starts it again.
 */
package com.gardevel.msbooks.teacher;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.Screens.current;
import static com.gardevel.msbooks.Screens.erp;
import static com.gardevel.msbooks.Screens.erpArray;
import static com.gardevel.msbooks.teacher.TeacherScreens.alert;
import static com.gardevel.msbooks.teacher.TeacherScreens.answer;
import static com.gardevel.msbooks.teacher.TeacherScreens.clickInRow;
import static com.gardevel.msbooks.teacher.TeacherScreens.current;
import static com.gardevel.msbooks.teacher.TeacherScreens.openTile;
import static com.gardevel.msbooks.teacher.TeacherScreens.rows;
import static com.gardevel.msbooks.teacher.TeacherScreens.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.common.RegistrationActivity;
import com.gardevel.msbooks.activities.common.SplashActivity;
import com.gardevel.msbooks.activities.login.MainLoginActivity;
import com.gardevel.msbooks.activities.teacher.MainActivityTeacher;
import com.gardevel.msbooks.fragments.common.registration.PinVerificationFragment;
import com.gardevel.msbooks.fragments.teacher.home.TeacherHomeFragment;
import com.gardevel.msbooks.fragments.teacher.home.appointments.TeacherAppointmentsFragment;
import com.gardevel.msbooks.fragments.teacher.home.salesReport.TeacherSalesReportFragment;
import com.gardevel.msbooks.fragments.teacher.home.schedules.TeacherSchedulesFragment;
import com.gardevel.msbooks.ErpTestServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import erpstub.ErpServer;

/** Issue 8: the teacher app, as seed teacher 1 (login user 6, phone 923001000006). */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {

    private ErpServer server;
    /**
     * Set by openAsTeacher so a test can destroy the activity it opened.
     */
    private ActivityController<MainActivityTeacher> controller;

    @Before
    public void setUp() {
        server = ErpTestServer.start();
    }

    /**
     * The app's preferences file, read to check the saved role and the welcome flag.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE);
    }

    /** The teacher's main screen, logged in as seed teacher 1, once its home has loaded. */
    private MainActivityTeacher openAsTeacher() {
        // Logs in as user 6 with role 9 and group 1, the argument order ShopkeeperScreens also
        // uses.
        ErpTestServer.logIn(6, 9, 1);
        controller = Robolectric.buildActivity(MainActivityTeacher.class).setup();
        MainActivityTeacher main = controller.get();
        // Waits for three things: the home fragment in the home nav host, the custom past paper
        // item on the application, and at least one featured row. After that, callers can click
        // tiles and rows at once.
        waitFor(() -> current(main) instanceof TeacherHomeFragment && MyApplication.getInstance().getCustomPastPaperItem() != null
                && ((RecyclerView) current(main).requireView().findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * Returns the named list of the current home-host screen once its adapter is set; the list may
     * still be empty.
     */
    private static RecyclerView list(MainActivityTeacher main, int id) {
        RecyclerView rv = current(main).requireView().findViewById(id);
        waitFor(() -> rv.getAdapter() != null);
        return rv;
    }

    /**
     * Finds one of user 6's schedules by its intID string, or null when the server no longer lists
     * it, which is how a cancellation is checked.
     */
    private static JSONObject schedule(String id) throws Exception {
        JSONArray all = erpArray("get_teacher_schedule", "intUserID=6");
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getString("intID").equals(id)) return all.getJSONObject(i);
        return null;
    }

    @Test
    public void splashAndTeachersPinOpenTheTeacherScreenWithFiveTabsAndTheWelcome() {
        // With a teacher login saved, the splash goes straight to the teacher screen.
        ErpTestServer.logIn(6, 9, 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivityTeacher.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Clearing the preferences drops everything logIn saved, so the registration below starts
        // with no user.
        prefs().edit().clear().commit();
        RegistrationActivity login = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) current(login, R.id.nav_host_registration).requireView().findViewById(R.id.phoneNumberTextField)).setText("03001000006");
        current(login, R.id.nav_host_registration).requireView().findViewById(R.id.continueButton).performClick();
        waitFor(() -> current(login, R.id.nav_host_registration) instanceof PinVerificationFragment);
        ((EditText) current(login, R.id.nav_host_registration).requireView().findViewById(R.id.pinNumberTextField)).setText(server.lastPin("923001000006"));
        current(login, R.id.nav_host_registration).requireView().findViewById(R.id.registerButton).performClick();
        // The registration screen finishes once the PIN is accepted, and only then are the next
        // intent and the saved role 9 read.
        waitFor(login::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityTeacher.class.getName(), next.getComponent().getClassName());
        assertEquals(9, prefs().getInt("roleId", -1));

        MainActivityTeacher main = Robolectric.buildActivity(MainActivityTeacher.class, next).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        assertEquals(Arrays.asList(R.id.menu_teacher_home, R.id.menu_teacher_cart, R.id.menu_teacher_search, R.id.menu_teacher_wishlist, R.id.menu_teacher_order),
                Arrays.asList(nav.getMenu().getItem(0).getItemId(), nav.getMenu().getItem(1).getItemId(), nav.getMenu().getItem(2).getItemId(),
                        nav.getMenu().getItem(3).getItemId(), nav.getMenu().getItem(4).getItemId()));
        assertEquals(5, ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter().getCount());
        // No toast yet right after setup; the welcome appears only after two more seconds of
        // main-looper time.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Welcome to MS Books\nNow you may put your items in the cart", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getBoolean("showToast", true));
        waitFor(() -> current(main) instanceof TeacherHomeFragment);
        // The teacher home is a top-level screen: the toolbar has the Login item and no Up arrow.
        Toolbar toolbar = main.findViewById(R.id.toolbar_home);
        assertNull(toolbar.getNavigationIcon());
        assertNotNull(toolbar.getMenu().findItem(R.id.login));
    }

    @Test
    public void teacherHomeShowsItsTilesAndFeaturedItemsAndAddsOneToTheCart() throws Exception {
        MainActivityTeacher main = openAsTeacher();

        List<String> expected = new ArrayList<>(Arrays.asList("Teacher's Resources", "Appointments", "Schedules"));
        JSONArray categories = erpArray("get_category", "");
        for (int i = 0; i < categories.length(); i++) expected.add(categories.getJSONObject(i).getString("strDesc"));
        expected.addAll(Arrays.asList("Sales Report", "Custom Past Papers"));
        // The fixed tiles come first, then one tile per server category in server order, then the
        // last two fixed tiles; building the list from get_category keeps the check true for any
        // categories the server holds.
        assertEquals(expected, tiles(current(main)));

        RecyclerView featured = list(main, R.id.recyclerView);
        JSONArray featuredItems = erpArray("get_items", "btIsFeatured=1");
        List<String> rows = rows(featured);
        // There is one row per item returned for btIsFeatured=1, and only the first row's text is
        // checked against the first item.
        assertEquals(featuredItems.length(), featured.getAdapter().getItemCount());
        assertTrue(rows.get(0), rows.get(0).contains(featuredItems.getJSONObject(0).getString("strDesc")));

        clickInRow(featured, 0, R.id.addToCartImageButton);
        answer("Item has been added to your cart", AlertDialog.BUTTON_POSITIVE);
        JSONArray cart = erpArray("get_user_cart", "intUserID=6");
        assertEquals(1, cart.length());
        // Adding the first featured item creates a single server cart line holding that item's id.
        assertEquals(featuredItems.getJSONObject(0).getInt("intID"), cart.getJSONObject(0).getJSONObject("item").getInt("intID"));
        // The reply reached the local cart too: a second tap is refused there.
        clickInRow(featured, 0, R.id.addToCartImageButton);
        answer("Item already exists in your cart.", AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void withoutServerCategoriesOrATeachersResourcesImageTheHomeLoadsAndStopsItsBannerWhenClosed() throws Exception {
        // With no categories and an empty category header, the home is expected to drop both the
        // category tiles and the Teacher's Resources tile.
        ErpTestServer.db().put("categories", new JSONArray());
        ErpTestServer.setting("sCategoryHeader", "");
        // Counts timer threads before the screen opens, so the wait at the end can check that the
        // banner's timer was stopped.
        long timers = Screens.timerThreads();
        ErpTestServer.logIn(6, 9, 1);
        ActivityController<MainActivityTeacher> controller = Robolectric.buildActivity(MainActivityTeacher.class).setup();
        waitFor(() -> MyApplication.getInstance().getCustomPastPaperItem() != null);
        // Lets the remaining home requests finish before the tiles are read.
        ErpTestServer.waitForRequests();
        assertEquals(Arrays.asList("Appointments", "Schedules", "Sales Report", "Custom Past Papers"), tiles(current(controller.get())));
        controller.pause().stop().destroy();
        // After destroy, the timer thread count must fall back to at most its count before
        // opening.
        waitFor(() -> Screens.timerThreads() <= timers);
    }

    @Test
    public void appointmentsAreListedApprovedCancelledAndReloaded() throws Exception {
        // Books a request for student 5 on schedule 1 before opening, so it shows as the newest
        // row.
        erp("book_appointment", "intStudentUserID=5&intScheduleID=1");
        MainActivityTeacher main = openAsTeacher();
        openTile(main, "Appointments", TeacherAppointmentsFragment.class);
        RecyclerView rv = list(main, R.id.recyclerViewTeacherAppointments);
        // Newest first: Sara's new request, Hamza's cancelled one, Ayesha's pending and approved ones.
        List<String> rows = rows(rv);
        assertEquals(4, rows.size());
        // A pending row ends with its Reject and Accept buttons; a handled row ends with its
        // status text instead.
        assertTrue(rows.get(0), rows.get(0).startsWith("Sara Malik | 2 - 1 | 2025-07-05 | 16:00:00 - 17:30:00 | Gulberg III, Lahore | Reject | Accept"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Hamza Ali") && rows.get(1).endsWith("REJECTED"));
        assertTrue(rows.get(2), rows.get(2).startsWith("Ayesha Khan") && rows.get(2).endsWith("Accept"));
        assertTrue(rows.get(3), rows.get(3).endsWith("APPROVED"));

        clickInRow(rv, 0, R.id.btnAcceptAppointment);
        answer("Appointment Approved.", AlertDialog.BUTTON_POSITIVE);
        // Accepting the top row turns its status to APPROVED; rows are re-read until that shows.
        waitFor(() -> rows(rv).get(0).endsWith("APPROVED"));
        clickInRow(rv, 2, R.id.btnRejectAppointment);
        answer("Appointment Cancelled.", AlertDialog.BUTTON_POSITIVE);
        // Rejecting the third row, a pending one, turns it to REJECTED.
        waitFor(() -> rows(rv).get(2).endsWith("REJECTED"));
        JSONArray stored = erpArray("get_teacher_appointments", "intTeacherUserID=6");
        // The server stores status 1 for an approval and status 5 with the remark "Disapproved By
        // Teacher" for a rejection, in the same row order as the screen.
        assertEquals("1", stored.getJSONObject(0).getString("intStatusID"));
        assertEquals("5", stored.getJSONObject(2).getString("intStatusID"));
        assertEquals("Disapproved By Teacher", stored.getJSONObject(2).getString("strCancelRemarks"));

        erp("book_appointment", "intStudentUserID=4&intScheduleID=2");
        Toolbar toolbar = main.findViewById(R.id.toolbar_home);
        toolbar.getMenu().performIdentifierAction(R.id.reloadTeacherAppointments, 0);
        // A booking made after the list loaded shows only after the toolbar's Reload item,
        // bringing the rows to five with the new one on top.
        waitFor(() -> rows(rv).size() == 5);
        assertTrue(rows(rv).get(0).startsWith("Hamza Ali | 1 - 1 | 2025-07-12"));

        // Back on the home, Reload is gone and the home's Login item is there and opens the login.
        main.onBackPressed();
        waitFor(() -> current(main) instanceof TeacherHomeFragment);
        // The Reload item belongs to the appointments screen and leaves the toolbar once the home
        // is back.
        assertNull(toolbar.getMenu().findItem(R.id.reloadTeacherAppointments));
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.login, 0));
        assertEquals(MainLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anApprovalAnsweredAfterTheScreenIsDestroyedIsStoredAndDropped() throws Exception {
        MainActivityTeacher main = openAsTeacher();
        openTile(main, "Appointments", TeacherAppointmentsFragment.class);
        RecyclerView rv = list(main, R.id.recyclerViewTeacherAppointments);
        // Lets the list's own requests finish, so the approval is the only request pending when
        // the activity goes.
        ErpTestServer.waitForRequests();
        // Ayesha's pending request is approved, and the screen goes before the reply comes.
        clickInRow(rv, 1, R.id.btnAcceptAppointment);
        controller.pause().stop().destroy();
        ErpTestServer.waitForRequests();
        // The server still records status 1 for the second row: the approval was stored although
        // no screen was left for its reply.
        assertEquals("1", erpArray("get_teacher_appointments", "intTeacherUserID=6").getJSONObject(1).getString("intStatusID"));
    }

    @Test
    public void schedulesAreListedAddedRescheduledAndCancelled() throws Exception {
        MainActivityTeacher main = openAsTeacher();
        TeacherSchedulesFragment screen = openTile(main, "Schedules", TeacherSchedulesFragment.class);
        RecyclerView rv = list(main, R.id.recyclerViewTeacherSchedules);
        // Each row reads class - subject | date | from - to | --- | place | button text, in the
        // server's order.
        assertEquals(Arrays.asList(
                "2 - 1 | 2025-07-05 | 16:00:00 - 17:30:00 | --- | Gulberg III, Lahore | Reschedule / Cancel",
                "1 - 1 | 2025-07-12 | 10:00:00 - 11:00:00 | --- | Online (video call) | Reschedule / Cancel"), rows(rv));

        // Add: Grade 8, English, on 1 August from 09:00 to 10:30 in the library.
        screen.requireView().findViewById(R.id.addSchedule).performClick();
        // The add form is an alert; waiting for its date field tells it apart from other alerts.
        waitFor(() -> alert() != null && alert().findViewById(R.id.scheduleDateField) != null);
        AlertDialog form = alert();
        ((Spinner) form.findViewById(R.id.scheduleClassSpinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.scheduleSubjectSpinner)).setSelection(3);
        ((EditText) form.findViewById(R.id.scheduleDateField)).setText("2025-08-01");
        ((EditText) form.findViewById(R.id.scheduleTimeFromField)).setText("09:00");
        ((EditText) form.findViewById(R.id.scheduleTimeToField)).setText("10:30");
        ((EditText) form.findViewById(R.id.schedulePlaceField)).setText("School library");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer("Schedule Added.", AlertDialog.BUTTON_POSITIVE);
        // The new schedule is appended as the third row.
        waitFor(() -> rows(rv).size() == 3);
        // Spinner positions 2 and 3 come back as class 3 and subject 4, shown as "3 - 4"; times
        // typed as hours and minutes are shown with seconds added.
        assertEquals("3 - 4 | 2025-08-01 | 09:00:00 - 10:30:00 | --- | School library | Reschedule / Cancel", rows(rv).get(2));
        // Looks up the added schedule by id 7 to check its stored class and subject ids.
        JSONObject added = schedule("7");
        assertEquals("3", added.getString("intClassID"));
        assertEquals("4", added.getString("intSubjectID"));

        // Reschedule the first: the form starts from its values; only the end time changes.
        clickInRow(rv, 0, R.id.btnRescheduleOrCancel);
        // On this question the positive button leads to the reschedule form; the negative one,
        // used further down, cancels the schedule.
        answer("Reschedule or cancel the schedule of 2025-07-05?", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> alert() != null && alert().findViewById(R.id.scheduleDateField) != null);
        form = alert();
        // The form starts from the first schedule's values: its class, subject, date and start
        // time.
        assertEquals("A Level", ((Spinner) form.findViewById(R.id.scheduleClassSpinner)).getSelectedItem().toString());
        assertEquals("Physics", ((Spinner) form.findViewById(R.id.scheduleSubjectSpinner)).getSelectedItem().toString());
        assertEquals("2025-07-05", ((TextView) form.findViewById(R.id.scheduleDateField)).getText().toString());
        assertEquals("16:00:00", ((TextView) form.findViewById(R.id.scheduleTimeFromField)).getText().toString());
        ((EditText) form.findViewById(R.id.scheduleTimeToField)).setText("18:00");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer("Schedule Updated.", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> rows(rv).get(0).contains("16:00:00 - 18:00:00"));
        // The stored end time joins the schedule's date to the new time plus seconds; the class id
        // stays 2.
        assertEquals("2025-07-05 18:00:00", schedule("1").getString("dtScheduleTimeTo"));
        assertEquals("2", schedule("1").getString("intClassID"));

        // Cancel the second.
        clickInRow(rv, 1, R.id.btnRescheduleOrCancel);
        answer("Reschedule or cancel the schedule of 2025-07-12?", AlertDialog.BUTTON_NEGATIVE);
        answer("Schedule Cancelled.", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> rows(rv).size() == 2);
        // After cancelling, the row is gone and the server no longer lists schedule 2.
        assertNull(schedule("2"));
    }

    @Test
    public void salesReportShowsTheTeachersItemsAndTotals() {
        MainActivityTeacher main = openAsTeacher();
        TeacherSalesReportFragment screen = openTile(main, "Sales Report", TeacherSalesReportFragment.class);
        RecyclerView rv = list(main, R.id.recyclerViewTeacherSalesReport);
        // Teacher 1 (10% commission) sold item 101 twice at 1450 and item 102 once at 550; the seed
        // gives an opening balance of 500 and 200 paid.
        assertEquals(Arrays.asList(
                "BK-PHY-AL-01 | Sales:  | 2 | Profit:  | 290 | A Level Physics Coursebook",
                "BK-PHY-AL-02 | Sales:  | 1 | Profit:  | 55 | Physics Practical Workbook"), rows(rv));
        // The figures add up as follows: sales 2 + 1 = 3; profit 2 x 1450 x 10% = 290 plus 1 x 550
        // x 10% = 55, giving 345.
        assertEquals("3", ((TextView) screen.requireView().findViewById(R.id.txtNumberOfSales)).getText().toString());
        assertEquals("345", ((TextView) screen.requireView().findViewById(R.id.txtTotalProfit)).getText().toString());
        assertEquals("200", ((TextView) screen.requireView().findViewById(R.id.txtReceivedAmount)).getText().toString());
        // The total 645 equals the opening 500 plus the 345 profit less the 200 received.
        assertEquals("645", ((TextView) screen.requireView().findViewById(R.id.txtTotalAmount)).getText().toString());
    }

    @Test
    public void featuredWishlistRepliesAreHandedOnAsCartRepliesAre() throws Exception {
        MainActivityTeacher main = openAsTeacher();
        RecyclerView featured = list(main, R.id.recyclerView);
        // The second featured item's id is used to check both the local and the server wishlists.
        int itemId = erpArray("get_items", "btIsFeatured=1").getJSONObject(1).getInt("intID");

        clickInRow(featured, 1, R.id.heartImageButton);
        answer("Item has been added to your wishlist", AlertDialog.BUTTON_POSITIVE);
        assertTrue(MyApplication.getInstance().getWishlist().isWishlistItem(itemId));
        assertEquals(1, erpArray("get_user_wishlist", "intUserID=6").length());
        // The heart shows as selected once the row is rebound with the item in the wishlist.
        waitFor(() -> Screens.laidOut(featured).getChildAt(1).findViewById(R.id.heartImageButton).isSelected());

        clickInRow(featured, 1, R.id.heartImageButton);
        answer("Item has been removed from your wishlist", AlertDialog.BUTTON_POSITIVE);
        assertFalse(MyApplication.getInstance().getWishlist().isWishlistItem(itemId));
        // A second tap removes the item from both the local and the server wishlists.
        assertEquals(0, erpArray("get_user_wishlist", "intUserID=6").length());
    }

    @Test
    public void refusedOrUnsentScheduleChangesShowAnErrorAndChangeNothing() {
        MainActivityTeacher main = openAsTeacher();
        TeacherSchedulesFragment screen = openTile(main, "Schedules", TeacherSchedulesFragment.class);
        RecyclerView rv = list(main, R.id.recyclerViewTeacherSchedules);
        assertEquals(2, rows(rv).size());

        // A tap on the row outside its button offers nothing.
        Screens.laidOut(rv).getChildAt(0).performClick();
        // Idling lets any click handler run before checking that no alert was shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alert());

        // The stand-in refuses a schedule that ends before it starts; the reason is shown.
        screen.requireView().findViewById(R.id.addSchedule).performClick();
        waitFor(() -> alert() != null && alert().findViewById(R.id.scheduleDateField) != null);
        AlertDialog form = alert();
        ((EditText) form.findViewById(R.id.scheduleDateField)).setText("2025-08-01");
        ((EditText) form.findViewById(R.id.scheduleTimeFromField)).setText("11:00");
        ((EditText) form.findViewById(R.id.scheduleTimeToField)).setText("10:00");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server refuses an end time of 10:00 after a start of 11:00, and the app shows its
        // reason after its own text.
        answer("Unable to add the schedule. The schedule must end after it starts", AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, erpArray("get_teacher_schedule", "intUserID=6").length());
        // The refusal changes neither the server's two schedules nor the list.
        assertEquals(2, rows(rv).size());

        // With the server gone, the form does not open and the schedule stays as it was.
        ErpTestServer.stop();
        // The finally restarts the server even if an expected alert never comes, so the count
        // check below can still query it.
        try {
            clickInRow(rv, 0, R.id.btnRescheduleOrCancel);
            answer("Reschedule or cancel the schedule of 2025-07-05?", AlertDialog.BUTTON_NEGATIVE);
            // With the server stopped, choosing cancel ends in the request error and no form
            // opens.
            answer("Unable to complete the request.", AlertDialog.BUTTON_POSITIVE);
        } finally {
            server = ErpTestServer.start();
        }
        assertEquals(2, erpArray("get_teacher_schedule", "intUserID=6").length());
    }

    @Test
    public void teacherScreensGoUpToTheHomeAndTheTabsShowTheSharedPages() {
        MainActivityTeacher main = openAsTeacher();
        Toolbar toolbar = main.findViewById(R.id.toolbar_home);
        openTile(main, "Sales Report", TeacherSalesReportFragment.class);
        assertEquals("Sales Report", toolbar.getTitle().toString());
        // On a screen below the home, the toolbar shows that screen's title and an Up arrow.
        assertNotNull(toolbar.getNavigationIcon());
        main.onBackPressed();
        waitFor(() -> current(main) instanceof TeacherHomeFragment);
        // Back on the home, the Up arrow is gone.
        assertNull(toolbar.getNavigationIcon());

        // Reselecting the home tab pops back to the teacher home.
        openTile(main, "Schedules", TeacherSchedulesFragment.class);
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // Reselecting the home tab while Schedules is shown pops back to the teacher home.
        nav.setSelectedItemId(R.id.menu_teacher_home);
        waitFor(() -> current(main) instanceof TeacherHomeFragment);

        nav.setSelectedItemId(R.id.menu_teacher_cart);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        // The cart tab is pager page 1 and shows the student CartFragment class, with no Up arrow
        // on its toolbar.
        assertEquals(com.gardevel.msbooks.fragments.student.cart.CartFragment.class, current(main, R.id.nav_host_cart).getClass());
        assertNull(((Toolbar) main.findViewById(R.id.toolbar_cart)).getNavigationIcon());
    }
}
