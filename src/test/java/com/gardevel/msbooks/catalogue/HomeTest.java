/*
 * Checks the student home screen against the test ERP server: its category tiles, featured items,
 * banner and preloaded custom past paper item. It also covers what happens when the server is
 * down, reports a newer app version, or answers only after the screen is closed. setUp keeps the
 * server it starts so one test can hold its store lock. tearDown starts the server again, as some
 * tests stop it or change its settings.
 */
package com.gardevel.msbooks.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.student.MainActivityStudent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import erpstub.ErpServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class HomeTest {

    private ErpServer mServer;

    @Before
    public void setUp() {
        mServer = ErpTestServer.start();
    }

    @After
    public void tearDown() {
        ErpTestServer.start();
    }

    @Test
    public void homeShowsTheCategoryTilesAndFeaturedItemsOfTheStandIn() {
        MainActivityStudent activity = Ui.openStudent();
        View home = Screens.current(activity, R.id.nav_host_home).getView();

        ViewGroup tiles = home.findViewById(R.id.applicationCatagories);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            titles.add(((TextView) tiles.getChildAt(i).findViewById(R.id.categoryTitle)).getText().toString());
        }
        // Local tiles as the settings enable them, then the server's top categories for everyone.
        assertEquals(Arrays.asList("Teacher's Resources", "Student Appointments", "Teachers With Schedule",
                "A Levels", "O Levels", "Stationery", "Custom Past Papers"), titles);

        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // There are four featured items; containsAll checks their texts without fixing the order
        // the grid shows them in.
        assertEquals(4, grid.getAdapter().getItemCount());
        List<String> shown = Ui.texts(grid);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("A Level Physics Coursebook", "Rs.1450",
                "Physics Practical Workbook", "Rs.550", "Pure Mathematics 1", "Rs.1250", "English Grammar in Practice", "Rs.649.5")));
        assertTrue(Ui.texts(home).containsAll(Arrays.asList("Categories", "Featured Items")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.bannerImageView).getVisibility());
        // The custom past paper item is preloaded with its per-page price.
        assertEquals(10.0, MyApplication.getInstance().getCustomPastPaperItem().getPrice(), 0);
        // An empty dialog text means the loads raised no alert.
        assertEquals("", Ui.dialog());
    }

    @Test
    public void withTheStandInStoppedHomeShowsTheAppsErrorAlert() {
        ErpTestServer.stop();
        MainActivityStudent activity = Robolectric.buildActivity(MainActivityStudent.class).setup().get();

        Ui.waitForDialog("Unable to complete the request.");
        View home = Screens.current(activity, R.id.nav_host_home).getView();
        // With every load failed, no tiles are added and the featured title stays hidden.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.applicationCatagories)).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.featuredItemsTitle).getVisibility());
    }

    @Test
    public void withoutATeachersResourcesImageTheOtherLocalTilesStillComeFirst() throws Exception {
        // With this setting emptied, the Teacher's Resources tile is left out while the other
        // tiles keep their order.
        ErpTestServer.setting("sCategoryHeader", "");
        ViewGroup tiles = Screens.current(Ui.openStudent(), R.id.nav_host_home).getView().findViewById(R.id.applicationCatagories);
        assertEquals(Arrays.asList("Student Appointments", "Teachers With Schedule", "A Levels", "O Levels", "Stationery",
                "Custom Past Papers"), Ui.texts(tiles));
    }

    @Test
    public void aClosedHomeDropsLateRepliesAndStopsItsBannerTimer() {
        // The number of timer threads before any home screen runs, used as the baseline.
        long timers = Screens.timerThreads();
        // Closed while its loads are under way: the stand-in answers only afterwards.
        synchronized (ReflectionHelpers.getField(mServer, "store")) {
            Robolectric.buildActivity(MainActivityStudent.class).setup().pause().stop().destroy();
        }
        // Lets the held-back replies reach the destroyed screen before a fresh one opens; any
        // error from them would fail the test here.
        ErpTestServer.waitForRequests();

        ActivityController<MainActivityStudent> controller = Robolectric.buildActivity(MainActivityStudent.class).setup();
        // The custom past paper item being set shows the fresh screen's chain of loads has run
        // through.
        Ui.waitFor(() -> MyApplication.getInstance().getCustomPastPaperItem() != null);
        ErpTestServer.waitForRequests();
        // The live screen runs at least one more timer thread, its banner's.
        assertTrue(Screens.timerThreads() > timers);
        controller.pause().stop().destroy();
        // Destroying the screen must let that thread end, bringing the count back to the baseline.
        Ui.waitFor(() -> Screens.timerThreads() <= timers);
    }

    @Test
    public void aNewerServerVersionShowsTheUpdateDialogAndStopsTheChain() throws Exception {
        // The server now reports a newer app version than the one running.
        ErpTestServer.setting("appAndroidVersion", "18");
        MainActivityStudent activity = Robolectric.buildActivity(MainActivityStudent.class).setup().get();

        Ui.waitForDialog("You are using an older version of Application, You need to update it to latest version.");
        View home = Screens.current(activity, R.id.nav_host_home).getView();
        // The alert stops the chain: no tiles are added and the custom past paper item never
        // loads.
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.applicationCatagories)).getChildCount());
        assertEquals(null, MyApplication.getInstance().getCustomPastPaperItem());
    }
}
