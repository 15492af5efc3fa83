/*
 * Walks the student's home tab through nested categories down to item lists, checking the list
 * texts, the toolbar title, the search filter and the empty-list label. Each test starts the test
 * ERP server and opens the student screen. open() taps a title and waits until the next screen has
 * finished loading.
 */
package com.gardevel.msbooks.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.fragments.student.home.ItemsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class BrowseTest {

    private MainActivityStudent mActivity;

    @Before
    public void setUp() {
        ErpTestServer.start();
        mActivity = Ui.openStudent();
    }

    /** Taps the text on the home tab and waits for the next screen's list (or its empty label). */
    private View open(String text) {
        View screen = Ui.go(mActivity, R.id.nav_host_home, text);
        View label = screen.findViewById(R.id.noRecordsFoundLabel);
        // Waits for either outcome, rows in the list or the no-records label shown; the null check
        // covers screens that have no such label.
        Ui.waitFor(() -> Ui.rows(screen) > 0 || label != null && label.getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * setQuery with false only sets the text without submitting it, so these checks rely on the
     * screen filtering as the text changes.
     */
    private static void filter(View screen, String text) {
        ((SearchView) screen.findViewById(R.id.searchView)).setQuery(text, false);
        Ui.idle();
    }

    private String title() {
        return ((Toolbar) mActivity.findViewById(R.id.toolbar_home)).getTitle().toString();
    }

    @Test
    public void browseSubcategoriesAtAnyDepthThenItemsWithFilters() {
        View level1 = open("A Levels");
        assertEquals("A Levels", title());
        assertEquals(Arrays.asList("Physics", "Mathematics"), Ui.texts(level1.findViewById(R.id.recyclerView)));
        filter(level1, "math");
        // The filter ignores case: math keeps Mathematics and drops Physics.
        assertEquals(Arrays.asList("Mathematics"), Ui.texts(level1.findViewById(R.id.recyclerView)));

        // Mathematics has children: the same screen one level down.
        View level2 = open("Mathematics");
        assertEquals(Arrays.asList("Pure Mathematics", "Statistics"), Ui.texts(level2.findViewById(R.id.recyclerView)));

        View items = open("Pure Mathematics");
        assertTrue(Screens.current(mActivity, R.id.nav_host_home) instanceof ItemsFragment);
        // On an item list the toolbar shows the parent category, Mathematics, not the tapped Pure
        // Mathematics.
        assertEquals("Mathematics", title());
        assertEquals(Arrays.asList("Pure Mathematics 1", "Rs.1250", "Pure Mathematics 2", "Rs.1300"),
                Ui.texts(items.findViewById(R.id.recyclerView)));
        assertEquals(View.INVISIBLE, items.findViewById(R.id.noRecordsFoundLabel).getVisibility());
        filter(items, "2");
        // Only Pure Mathematics 2 stays, though the other row's price Rs.1250 also contains a 2,
        // so the filter does not match the price.
        assertEquals(Arrays.asList("Pure Mathematics 2", "Rs.1300"), Ui.texts(items.findViewById(R.id.recyclerView)));
    }

    @Test
    public void aFirstLevelLeafListsItsItemsAndAnEmptyOneShowsTheNoRecordsLabel() {
        open("A Levels");
        View items = open("Physics");
        // Physics sits directly under A Levels, and here the title is the leaf's own name.
        assertEquals("Physics", title());
        assertEquals(Arrays.asList("A Level Physics Coursebook", "Rs.1450", "Physics Practical Workbook", "Rs.550"),
                Ui.texts(items.findViewById(R.id.recyclerView)));

        // Settling before the back press and idling after it let pending replies land and the
        // previous screen return before the next tap.
        Ui.settle();
        mActivity.onBackPressed();
        Ui.idle();
        open("Mathematics");
        View empty = open("Statistics");
        // Statistics has no items, so the list is hidden and the label is shown in its place.
        assertEquals(0, Ui.rows(empty));
        TextView label = empty.findViewById(R.id.noRecordsFoundLabel);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("No records found", label.getText().toString());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.recyclerView).getVisibility());
    }
}
