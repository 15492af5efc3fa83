/*
 * Launch checks for the student side under Robolectric with the test ERP server started before
 * each test. The first test lets the splash screen run, reads the intent it started and builds the
 * student main screen from that same intent. It also checks that a role id was stored. The second
 * test builds the student screen directly and drives its bottom navigation, which must move a
 * pager and keep a separate navigation stack per tab.
 */
package com.gardevel.msbooks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.viewpager.widget.ViewPager;

import com.gardevel.msbooks.activities.common.SplashActivity;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        ErpTestServer.start();
    }

    @Test
    public void firstStartStoresStudentRoleAndOpensStudentMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper two simulated seconds so work the splash posts with a delay
        // runs before the started intent is read; without it next would be null and the next line
        // would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityStudent.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing roleId fail the check instead of matching.
        assertEquals(8, RuntimeEnvironment.getApplication()
                .getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).getInt("roleId", -1));

        MainActivityStudent main = Robolectric.buildActivity(MainActivityStudent.class, next).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // Menu and pager must both hold 5 entries so each tab has its own page.
        assertEquals(5, nav.getMenu().size());
        assertEquals(5, ((ViewPager) main.findViewById(R.id.main_pager)).getAdapter().getCount());
    }

    @Test
    public void selectingATabShowsItsPageAndReselectingPopsItToItsStart() {
        MainActivityStudent main = Robolectric.buildActivity(MainActivityStudent.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        ViewPager pager = main.findViewById(R.id.main_pager);

        // Selecting a tab must move the pager: wishlist to page 3, home back to page 0.
        nav.setSelectedItemId(R.id.wishlist);
        assertEquals(3, pager.getCurrentItem());
        nav.setSelectedItemId(R.id.home);
        assertEquals(0, pager.getCurrentItem());

        NavController home = Navigation.findNavController(main, R.id.nav_host_home);
        home.navigate(R.id.student_home_to_teachers_list);
        // navigate() can leave work queued on the main looper; idling first makes the current
        // destination the teachers list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.teachers_list_dest, home.getCurrentDestination().getId());
        // Selecting home again while already on home must pop the home host back to its start
        // destination.
        nav.setSelectedItemId(R.id.home);
        assertEquals(R.id.student_home_dest, home.getCurrentDestination().getId());
    }
}
