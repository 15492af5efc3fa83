/*
 * Drives the student app's Teacher's Resources and Custom Past Papers screens through Robolectric
 * against the test ERP server, tapping and typing as a user would and checking both the screens
 * and the server's cart. Each test logs in (or stays a guest), opens the student main screen
 * through Ui, navigates by tapping visible text, and then waits on server replies before
 * asserting. The past-paper tests read the five pickers' displayed values and the description and
 * price labels, which the screen recomputes whenever a picker or the variant button changes. Two
 * tests edit server data or settings before acting, to reach the empty-years and missing-item
 * cases.
 */
package com.gardevel.msbooks.catalogue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.SearchView;
import android.widget.TextView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.common.RegistrationActivity;
import com.gardevel.msbooks.activities.student.MainActivityStudent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

/**
 * The tall 480 by 2400 dp screen lets more list rows lay out at once, so texts() and find() can
 * see the rows these tests assert on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class TeachersAndPastPapersTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test sets up its own login or settings on top of a
        // started server.
        ErpTestServer.start();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void teachersResourcesListsTeachersWithAFilterAndAddsTheirItemsWithTheTeachersName() throws Exception {
        // The first argument is the same 3 that serverCart(3) reads later in this test.
        ErpTestServer.logIn(3, 8, 1);
        MainActivityStudent activity = Ui.openStudent();
        View list = Ui.go(activity, R.id.nav_host_home, "Teacher's Resources");
        // The list is filled by a server reply, so asserting before its adapter has rows would see
        // an empty list.
        Ui.waitFor(() -> Ui.rows(list) > 0);
        assertEquals(Arrays.asList("Dr. Imran Qureshi", "Nadia Hussain", "Tariq Jameel", "Farah Siddiqui"),
                Ui.texts(list.findViewById(R.id.recyclerView)));
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("nadia", false);
        Ui.idle();
        assertEquals(Arrays.asList("Nadia Hussain"), Ui.texts(list.findViewById(R.id.recyclerView)));
        ((SearchView) list.findViewById(R.id.searchView)).setQuery("", false);
        Ui.idle();

        // touch() is used instead of tap() because this list takes its taps from a touch listener
        // on the RecyclerView rather than from click listeners on its rows.
        Ui.touch(list, "Dr. Imran Qureshi");
        // Waits until the nav host's current fragment shows a different view, so detail is read
        // from the new screen and not from the teacher list.
        Ui.waitFor(() -> Screens.current(activity, R.id.nav_host_home).getView() != list);
        View detail = Screens.current(activity, R.id.nav_host_home).getView();
        Ui.waitFor(() -> Ui.rows(detail) > 0);
        assertEquals("Dr. Imran Qureshi", text(detail, R.id.teacherNameLabel));
        assertEquals(View.GONE, detail.findViewById(R.id.showSchedules).getVisibility());
        // The texts alternate as title then price for each of the teacher's items.
        assertEquals(Arrays.asList("A Level Physics Coursebook", "Rs.1450", "Physics Practical Workbook", "Rs.550"),
                Ui.texts(detail.findViewById(R.id.recyclerView)));

        Ui.card(detail, "Physics Practical Workbook").findViewById(R.id.addToCartImageButton).performClick();
        Ui.waitForDialog("Item has been added to your cart");
        Ui.ok();
        // The cart line's remarks hold the teacher's name, so the server line reads item id,
        // quantity 1, then that name.
        assertTrue(Ui.serverCart(3).contains("102 x1 Dr. Imran Qureshi"));

        // Tapping a title on the detail screen opens that item's own screen, whose price must
        // match the Rs.1450 shown in the list.
        View item = Ui.go(activity, R.id.nav_host_home, "A Level Physics Coursebook");
        assertEquals("Rs.1450", text(item, R.id.priceLabel));
    }

    /** Turns a picker as the user would, so its change listener runs. */
    private static void turn(View screen, int picker, int index) {
        // NumberPicker.setValue does not notify its change listener, so the internal setter is
        // called by reflection with notify set to true, which runs the screen's recalculation.
        ReflectionHelpers.callInstanceMethod(screen.findViewById(picker), "setValueInternal",
                ClassParameter.from(int.class, index), ClassParameter.from(boolean.class, true));
        Ui.idle();
    }

    private static String[] values(View screen, int picker) {
        return ((NumberPicker) screen.findViewById(picker)).getDisplayedValues();
    }

    @Test
    public void customPastPapersLoadInTurnPriceByPagesAndGoIntoTheCartOnce() throws Exception {
        ErpTestServer.logIn(3, 8, 1);
        MainActivityStudent activity = Ui.openStudent();
        View papers = Ui.go(activity, R.id.nav_host_home, "Custom Past Papers");
        TextView price = papers.findViewById(R.id.customPastPaperPriceLabel);
        TextView description = papers.findViewById(R.id.customPastPaperDescriptionLabel);
        // A non-empty price means the whole picker chain has loaded, so the displayed values read
        // below are final.
        Ui.waitFor(() -> price.length() > 0);
        assertArrayEquals(new String[]{"O Level", "A Level"}, values(papers, R.id.customPastPaperClassPickerView));
        assertArrayEquals(new String[]{"Physics", "Chemistry"}, values(papers, R.id.customPastPaperSubjectPickerView));
        assertArrayEquals(new String[]{"Paper 1", "Paper 2"}, values(papers, R.id.customPastPaperPaperPickerView));
        assertArrayEquals(new String[]{"2018", "2019", "2020"}, values(papers, R.id.customPastPaperFromPickerView));
        // The description is built as class, subject, paper, variant, then from-year TO to-year;
        // ALL is the default variant.
        assertEquals("O Level, Physics, Paper 1, ALL, 2018 TO 2018", description.getText().toString());
        // 2018 alone is 12 pages, and at Rs.10 a page that gives 120.
        assertEquals("Price : 120", price.getText().toString());

        // 12 + 14 + 13 pages at Rs.10 a page.
        turn(papers, R.id.customPastPaperToPickerView, 2);
        assertEquals("O Level, Physics, Paper 1, ALL, 2018 TO 2020", description.getText().toString());
        assertEquals("Price : 390", price.getText().toString());
        // From 2020 and To 2018 make a reversed range, which replaces the description with a
        // message and blanks the price.
        turn(papers, R.id.customPastPaperFromPickerView, 2);
        turn(papers, R.id.customPastPaperToPickerView, 0);
        assertEquals("Please select correct range for From and To", description.getText().toString());
        assertEquals("", price.getText().toString());

        Button variant = papers.findViewById(R.id.customPastPaperVariantButton);
        assertEquals("All Variants", variant.getText().toString());
        // The variant toggle reloads the years, and the Pakistan variant has two, so the wait ends
        // once the From picker has two values.
        variant.performClick();
        Ui.waitFor(() -> values(papers, R.id.customPastPaperFromPickerView).length == 2);
        assertEquals("Pakistan Variant", variant.getText().toString());
        assertEquals("O Level, Physics, Paper 1, PK, 2018 TO 2018", description.getText().toString());
        // 2018 in the Pakistan variant prices at 40, which is 4 pages at Rs.10.
        assertEquals("Price : 40", price.getText().toString());

        papers.findViewById(R.id.customPastPaperAddToCartButton).performClick();
        Ui.waitForDialog("Custom Past Paper has been added to your cart");
        Ui.ok();
        // The quantity 4 matches those 4 pages, and the remarks repeat the description.
        assertTrue(Ui.serverCart(3).contains("900 x4 O Level, Physics, Paper 1, PK, 2018 TO 2018"));
        // The app's local cart count follows the server, so this wait makes sure the add has
        // finished before the duplicate add is tried.
        Ui.waitFor(() -> MyApplication.getInstance().getCart().getCartItemCount() == 3);

        // Adding the same range again is refused in a dialog, and the server cart stays at 3
        // lines.
        papers.findViewById(R.id.customPastPaperAddToCartButton).performClick();
        Ui.idle();
        assertEquals("The selected range of papers already exists in your cart, please select another range of papers.", Ui.dialog());
        assertEquals(3, Ui.serverCart(3).size());
    }

    @Test
    public void aPaperWithoutYearsBlanksThePriceAndRepliesAfterLeavingAreDropped() throws Exception {
        ErpTestServer.logIn(3, 8, 1);
        MainActivityStudent activity = Ui.openStudent();
        View papers = Ui.go(activity, R.id.nav_host_home, "Custom Past Papers");
        TextView price = papers.findViewById(R.id.customPastPaperPriceLabel);
        Ui.waitFor(() -> price.length() > 0);
        // O Level Physics Paper 1 loses its years; the variant toggle reloads them.
        ErpTestServer.db().getJSONArray("pastPapers").getJSONObject(0).put("years", new JSONArray());
        papers.findViewById(R.id.customPastPaperVariantButton).performClick();
        // With no years the From picker has no displayed values, and the description and price are
        // both blanked.
        Ui.waitFor(() -> values(papers, R.id.customPastPaperFromPickerView) == null);
        assertEquals("", text(papers, R.id.customPastPaperDescriptionLabel));
        assertEquals("", price.getText().toString());

        // Back while the years load again, then in once more: the late reply comes first.
        papers.findViewById(R.id.customPastPaperVariantButton).performClick();
        activity.onBackPressed();
        View again = Ui.go(activity, R.id.nav_host_home, "Custom Past Papers");
        // The new screen must still fill its pickers even though the stale reply arrives first.
        Ui.waitFor(() -> values(again, R.id.customPastPaperPaperPickerView) != null);
    }

    @Test
    public void withoutTheCustomPastPaperItemNoPriceIsShown() throws Exception {
        // The setting points at item 999, so getCustomPastPaperItem() is expected to stay null.
        ErpTestServer.setting("appCustomPastPaperItemID", "999");
        // Ui.openStudent() would wait for getCustomPastPaperItem() to become non-null, which never
        // happens here, so the activity is built directly and the test waits for the menu text
        // instead.
        MainActivityStudent activity = Robolectric.buildActivity(MainActivityStudent.class).setup().get();
        Ui.waitFor(() -> Ui.find(Screens.current(activity, R.id.nav_host_home).getView(), "Custom Past Papers") != null);
        View papers = Ui.go(activity, R.id.nav_host_home, "Custom Past Papers");
        Ui.waitFor(() -> values(papers, R.id.customPastPaperFromPickerView) != null);
        assertArrayEquals(new String[]{"2018", "2019", "2020"}, values(papers, R.id.customPastPaperFromPickerView));
        // The years still load, but no price is shown without the item.
        assertEquals("", text(papers, R.id.customPastPaperPriceLabel));
    }

    @Test
    public void aGuestAddingPastPapersIsOfferedTheLogin() {
        // No logIn is done, so the user is a guest.
        MainActivityStudent activity = Ui.openStudent();
        View papers = Ui.go(activity, R.id.nav_host_home, "Custom Past Papers");
        Ui.waitFor(() -> ((TextView) papers.findViewById(R.id.customPastPaperPriceLabel)).length() > 0);
        papers.findViewById(R.id.customPastPaperAddToCartButton).performClick();
        Ui.idle();
        assertEquals("You need to Register or Login before adding Items in the Cart. Do you want to continue?", Ui.dialog());
        Ui.ok();
        // Confirming the login prompt starts RegistrationActivity.
        assertEquals(RegistrationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
