/*
 * Drives the student main screen under Robolectric against ErpTestServer: it opens home tiles to
 * reach the Teachers With Schedule list, a teacher's schedules and the student's own appointments,
 * then checks row texts, status icons and dialogs. The helpers chain together. openTile builds a
 * fresh activity and taps a tile. list waits for an adapter with an exact row count and lays it
 * out. schedulesOf filters the teacher list and taps through to one teacher's schedules. Each
 * openTile call replaces main and controller, so screen() always reads the latest activity. Tests
 * that need a session log in before opening anything, and the guest test does not.
 */
package com.gardevel.msbooks.registration;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.Screens.current;
import static com.gardevel.msbooks.Screens.dialogMessage;
import static com.gardevel.msbooks.Screens.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.common.RegistrationActivity;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.fragments.student.appointments.StudentAppointmentsFragment;
import com.gardevel.msbooks.fragments.student.teachersWithSchedule.Schedules.TeacherSchedulesForStudentFragment;
import com.gardevel.msbooks.fragments.student.teachersWithSchedule.TeachersWithScheduleListFragment;
import com.gardevel.msbooks.models.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.stream.Collectors;

/** Issue 7: teachers with schedules, booking an appointment, the student's appointments. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

    /**
     * Reassigned by every openTile call, so after a second tile is opened, screen() and
     * started-activity checks refer to the newer activity.
     */
    private MainActivityStudent main;
    /**
     * Kept so a test can drive the lifecycle (pause, stop, destroy) of the activity while a
     * request is still in flight.
     */
    private ActivityController<MainActivityStudent> controller;

    @Before
    public void setUp() {
        // Runs before each test; the expected rows, names and dates below all come from the data
        // this server answers with.
        ErpTestServer.start();
    }

    /** Opens the student main screen and taps the home tile with that title. */
    private Fragment openTile(String title) {
        // setup() takes the activity through create, start and resume, so the nav host and the
        // tile container exist before they are searched.
        controller = Robolectric.buildActivity(MainActivityStudent.class).setup();
        main = controller.get();
        ViewGroup tiles = main.findViewById(R.id.applicationCatagories);
        // Tiles arrive from a server reply, so the tap must wait until the titled tile exists;
        // tile() returns null until then.
        waitFor(() -> tile(tiles, title) != null);
        tile(tiles, title).performClick();
        // Returns whatever fragment the home nav host shows after the tap; callers check its type
        // themselves.
        return screen();
    }

    /**
     * Matches on the Category stored as the child's tag, not on visible text; children with
     * another tag or none are skipped, and null comes back when nothing matches.
     */
    private static View tile(ViewGroup tiles, String title) {
        for (int i = 0; i < tiles.getChildCount(); i++) {
            Object tag = tiles.getChildAt(i).getTag();
            if (tag instanceof Category && ((Category) tag).getDescription().equals(title)) return tiles.getChildAt(i);
        }
        return null;
    }

    private Fragment screen() {
        // Reads the fragment in nav_host_home of main, so it follows whichever activity openTile
        // built last.
        return current(main, R.id.nav_host_home);
    }

    /**
     * Waits until the adapter is set and holds exactly rows items, then lays the list out so
     * getChildAt returns real row views.
     */
    private static RecyclerView list(Fragment screen, int id, int rows) {
        RecyclerView rv = screen.requireView().findViewById(id);
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows);
        return laidOut(rv);
    }

    /** Opens a teacher's schedules from the Teachers With Schedule list, through its filter. */
    private RecyclerView schedulesOf(String filter, String teacher, int rows) {
        Fragment teachers = openTile("Teachers With Schedule");
        assertTrue(teachers instanceof TeachersWithScheduleListFragment);
        // All three teachers must be loaded before filtering, or the filter would run on an empty
        // list.
        RecyclerView rv = list(teachers, R.id.recyclerView, 3);
        ((SearchView) teachers.requireView().findViewById(R.id.searchView)).setQuery(filter, false);
        // Checked without waiting, so the filter has already applied by the time setQuery returns.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(teacher, rowText(laidOut(rv).getChildAt(0)));
        // A touch sequence instead of performClick, because this list reacts to touches on the
        // RecyclerView rather than to row clicks.
        tap(rv, 0);
        // Navigation to the schedules screen happens after the tap is handled, so the test polls
        // for the new fragment.
        waitFor(() -> screen() instanceof TeacherSchedulesForStudentFragment);
        return list(screen(), R.id.recyclerViewTeacherSchedules, rows);
    }

    @Test
    public void teachersWithSchedulesAndATeachersOpenSchedules() {
        Fragment teachers = openTile("Teachers With Schedule");
        RecyclerView rv = list(teachers, R.id.recyclerView, 3);
        assertEquals("Dr. Imran Qureshi", rowText(rv.getChildAt(0)));
        assertEquals("Nadia Hussain", rowText(rv.getChildAt(1)));
        assertEquals("Tariq Jameel", rowText(rv.getChildAt(2)));

        // Tariq Jameel has no login user, so his schedules are asked for by teacher id.
        RecyclerView schedules = schedulesOf("TARIQ", "Tariq Jameel", 2);
        // A student viewing a teacher's schedules must not see the add-schedule control.
        assertEquals(View.GONE, screen().requireView().findViewById(R.id.addSchedule).getVisibility());
        assertEquals("1 - 2 | 2025-07-08 | 18:00:00 - 19:00:00 | --- | PECHS, Karachi | Request Appointment",
                rowText(schedules.getChildAt(0)));
        assertEquals("1 - 2 | 2025-07-15 | 18:00:00 - 19:30:00 | --- | PECHS, Karachi | Request Appointment",
                rowText(schedules.getChildAt(1)));
    }

    @Test
    public void loggedInStudentRequestsAnAppointmentAndSeesItPending() {
        // Logged in before any activity is built, so the screens read the session when they start.
        ErpTestServer.logIn(5, 8, 1);
        RecyclerView schedules = schedulesOf("imran", "Dr. Imran Qureshi", 2);
        // The first row's button sends the request for that schedule; the reply comes back
        // asynchronously.
        schedules.getChildAt(0).findViewById(R.id.btnRescheduleOrCancel).performClick();
        waitFor(() -> "Appointment has been requested.".equals(dialogMessage()));
        // A second request for the same schedule is refused, and the refusal is what shows.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        schedules.getChildAt(0).findViewById(R.id.btnRescheduleOrCancel).performClick();
        waitFor(() -> "Unable to request the appointment. An appointment for this schedule has already been requested"
                .equals(dialogMessage()));

        // Builds a second MainActivityStudent, which replaces main and controller.
        Fragment mine = openTile("Student Appointments");
        RecyclerView rows = list(mine, R.id.appointmentsRecyclerView, 2);
        // The Requested column holds the day the booking is made, so it is matched as any
        // yyyy-mm-dd. The row text is passed as the failure message to show what was actually
        // rendered.
        assertTrue(rowText(rows.getChildAt(0)), rowText(rows.getChildAt(0)).matches(
                "Dr\\. Imran Qureshi \\| 2 - 1 \\| Requested: \\| \\d{4}-\\d{2}-\\d{2} \\| Day: \\| 2025-07-05 \\| Time: \\| "
                        + "16:00:00 - 17:30:00 \\| Gulberg III, Lahore \\| Pending"));
        // Pending appointments use the undelivered-mark image.
        assertEquals(R.drawable.undelivered_mark_image, icon(rows.getChildAt(0)));
    }

    @Test
    public void aBookingAnsweredAfterTheScreenIsDestroyedIsStoredAndDropped() {
        ErpTestServer.logIn(5, 8, 1);
        RecyclerView schedules = schedulesOf("imran", "Dr. Imran Qureshi", 2);
        // Drains the schedule-list requests first, so the only call left in flight is the booking.
        ErpTestServer.waitForRequests();
        schedules.getChildAt(0).findViewById(R.id.btnRescheduleOrCancel).performClick();
        // The activity is destroyed while the booking request is outstanding, and its reply lands
        // after that.
        controller.pause().stop().destroy();
        ErpTestServer.waitForRequests();
        // The server still stored the booking: user 5 now has two appointments, and the late reply
        // did not crash the test.
        assertEquals(2, Screens.erpArray("get_student_appointments", "intStudentUserID=5").length());
    }

    @Test
    public void guestIsOfferedTheLoginAndHasNoAppointments() {
        // No logIn here, so the tap runs as a guest.
        RecyclerView schedules = schedulesOf("nadia", "Nadia Hussain", 1);
        schedules.getChildAt(0).findViewById(R.id.btnRescheduleOrCancel).performClick();
        // The login offer appears without a server call, so it is read straight away with no
        // waiting.
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to Register or Login before adding Items in the Cart. Do you want to continue?", dialogMessage());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run, which starts RegistrationActivity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());

        Fragment mine = openTile("Student Appointments");
        assertTrue(mine instanceof StudentAppointmentsFragment);
        // Gives any request two seconds to finish; the adapter stays null because a guest gets no
        // appointment list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(((RecyclerView) mine.requireView().findViewById(R.id.appointmentsRecyclerView)).getAdapter());
    }

    @Test
    public void myAppointmentsShowTeacherDatesPlaceAndStatus() throws Exception {
        ErpTestServer.logIn(3, 8, 1);
        // The student's appointment with Tariq Jameel is cancelled beforehand, as the teacher would.
        post("cancel_appointment", "intUserID=3&intAppointmentID=4&strCancelRemarks=Away");

        // The three rows appear in this order, with the cancelled one first and status icons
        // matching each status text.
        RecyclerView rows = list(openTile("Student Appointments"), R.id.appointmentsRecyclerView, 3);
        assertEquals("Tariq Jameel | 1 - 2 | Requested: | 2025-06-13 | Day: | 2025-07-08 | Time: | 18:00:00 - 19:00:00 | PECHS, Karachi | Cancelled",
                rowText(rows.getChildAt(0)));
        assertEquals(R.drawable.cross_circle_image, icon(rows.getChildAt(0)));
        assertEquals("Dr. Imran Qureshi | 1 - 1 | Requested: | 2025-06-11 | Day: | 2025-07-12 | Time: | 10:00:00 - 11:00:00 | Online (video call) | Pending",
                rowText(rows.getChildAt(1)));
        assertEquals(R.drawable.undelivered_mark_image, icon(rows.getChildAt(1)));
        assertEquals("Dr. Imran Qureshi | 2 - 1 | Requested: | 2025-06-10 | Day: | 2025-07-05 | Time: | 16:00:00 - 17:30:00 | Gulberg III, Lahore | Approved",
                rowText(rows.getChildAt(2)));
        assertEquals(R.drawable.tick_circle_image, icon(rows.getChildAt(2)));
    }

    /**
     * Returns the resource id the status drawable was built from; the non-null check first makes a
     * missing image fail clearly instead of inside shadowOf.
     */
    private static int icon(View row) {
        ImageView image = row.findViewById(R.id.statusImageView);
        assertNotNull(image.getDrawable());
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The texts of a row's visible TextViews, trimmed, joined by " | ". */
    private static String rowText(View row) {
        // For example, texts "Tariq Jameel " and "Cancelled" give "Tariq Jameel | Cancelled".
        return Screens.texts(row).stream().map(String::trim).collect(Collectors.joining(" | "));
    }

    /** Taps a row as a finger would (down, up), for lists that listen to touches. */
    private static void tap(RecyclerView rv, int position) {
        View row = laidOut(rv).getChildAt(position);
        // The row's centre in the RecyclerView's own coordinates, because getLeft and getTop are
        // relative to the parent that receives the events.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Down at 0 ms and up at 10 ms, well inside the long-press timeout, so the pair counts as
        // a tap.
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A request to the stand-in straight from the test, for state another user would make. */
    private static void post(String tag, String body) {
        // The reply must contain "status":1; otherwise the test fails with the reply text as its
        // message.
        String reply = Screens.post(tag, body);
        assertTrue(reply, reply.contains("\"status\":1"));
    }
}
