/*
 * Checks the item detail screen reached from the home and search tabs: the fields it shows, its
 * related items, the PDF preview, the picture pager, and the item kept in its arguments through a
 * Parcel. detail() opens an item by title and waits for the related items, so later assertions
 * read the server's copy. pictures() taps the detail's picture and returns the pager's page count.
 * Most back presses come between settle or idle calls so pending replies land before the next
 * step.
 */
package com.gardevel.msbooks.catalogue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.fragments.student.common.ItemDetailFragment;
import com.gardevel.msbooks.fragments.student.common.ItemPicturesFragment;
import com.gardevel.msbooks.models.Item;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class ItemDetailTest {

    private MainActivityStudent mActivity;

    @Before
    public void setUp() {
        ErpTestServer.start();
        mActivity = Ui.openStudent();
    }

    /** Opens the detail from the tab's current screen and waits for the server copy (related items). */
    private View detail(int navHost, String title) {
        View detail = Ui.go(mActivity, navHost, title);
        assertTrue(Screens.current(mActivity, navHost) instanceof ItemDetailFragment);
        // The section turning visible marks the server's copy as loaded.
        Ui.waitFor(() -> detail.findViewById(R.id.relatedItemsSection).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the detail's picture and returns the number of picture pages shown. */
    private int pictures(int navHost) {
        ItemDetailFragment before = (ItemDetailFragment) Screens.current(mActivity, navHost);
        before.getView().findViewById(R.id.imageView).performClick();
        // Both the screen switch and the adapter are awaited, since the pager may get its adapter
        // after the screen has changed.
        Ui.waitFor(() -> Screens.current(mActivity, navHost) instanceof ItemPicturesFragment
                && ((ViewPager) Screens.current(mActivity, navHost).getView().findViewById(R.id.view_pager)).getAdapter() != null);
        return ((ViewPager) Screens.current(mActivity, navHost).getView().findViewById(R.id.view_pager)).getAdapter().getCount();
    }

    @Test
    public void itemDetailShowsTheItemOpensRelatedItemsThePdfPreviewAndThePictures() {
        View detail = detail(R.id.nav_host_home, "A Level Physics Coursebook");
        // The detail clears the toolbar title.
        assertEquals("", ((Toolbar) mActivity.findViewById(R.id.toolbar_home)).getTitle().toString());
        // The title and subtitle labels show the item's category path, while its name goes in the
        // description label.
        assertEquals("A Levels", text(detail, R.id.titleLabel));
        assertEquals("Physics", text(detail, R.id.subtitleLabel));
        assertEquals("Rs.1450", text(detail, R.id.priceLabel));
        assertEquals("A Level Physics Coursebook", text(detail, R.id.descriptionLabel));
        assertTrue(Ui.texts(detail.findViewById(R.id.attributesSection)).containsAll(Arrays.asList(
                "Author", "Dr. Imran Qureshi", "Binding", "Paperback", "Year", "2024", "Pages", "512")));
        assertEquals(Arrays.asList("Physics Practical Workbook", "Rs.550", "Pure Mathematics 1", "Rs.1250"),
                Ui.texts(detail.findViewById(R.id.relatedItemsList)));
        // No student is logged in here, so the heart starts unselected.
        assertFalse(detail.findViewById(R.id.wishlistButton).isSelected());

        detail.findViewById(R.id.previewPDFLayout).performClick();
        // The preview is handed on as a view intent pointing at the item's PDF file.
        Intent preview = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertTrue(preview.getDataString(), preview.getDataString().endsWith("/app/files/item-101-preview.pdf"));

        // Item 101 has two pictures.
        assertEquals(2, pictures(R.id.nav_host_home));
        Ui.settle();
        mActivity.onBackPressed();
        Ui.idle();
        // The detail fetches its related items again as it resumes.
        Ui.settle();

        // Physics Practical Workbook is opened from the first item's related list.
        View related = detail(R.id.nav_host_home, "Physics Practical Workbook");
        assertEquals("Rs.550", text(related, R.id.priceLabel));
        // This item has no preview, so the preview row is hidden.
        assertEquals(View.GONE, related.findViewById(R.id.previewPDFLayout).getVisibility());
        // An attribute with no value (Edition) gets no row.
        assertEquals(Arrays.asList("Author", "Binding", "Dr. Imran Qureshi", "Spiral"),
                Ui.texts(related.findViewById(R.id.attributesSection)).stream().sorted().collect(java.util.stream.Collectors.toList()));
        // This item has a single picture.
        assertEquals(1, pictures(R.id.nav_host_home));

        // Back from the pictures before they arrive: the late reply finds no screen.
        Ui.settle();
        mActivity.onBackPressed();
        Ui.settle();
        Screens.current(mActivity, R.id.nav_host_home).getView().findViewById(R.id.imageView).performClick();
        assertTrue(Screens.current(mActivity, R.id.nav_host_home) instanceof ItemPicturesFragment);
        mActivity.onBackPressed();
        assertTrue(Screens.current(mActivity, R.id.nav_host_home) instanceof ItemDetailFragment);
        // The final settle lets that late reply run, so any error from it would fail this test.
        Ui.settle();
    }

    @Test
    public void theDetailsItemKeepsItsCodePictureAndAttributesThroughAParcel() {
        detail(R.id.nav_host_home, "A Level Physics Coursebook");
        Bundle args = Screens.current(mActivity, R.id.nav_host_home).getArguments();
        // The item handed to the screen under argItem.
        Item shown = args.getParcelable("argItem");
        // While the app's process is gone the system keeps a screen's arguments as a Parcel.
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading back with Item's class loader builds a new object from the parcel's bytes, so
        // equal fields show the item writes and reads them in matching order.
        Item kept = parcel.readBundle(Item.class.getClassLoader()).getParcelable("argItem");
        assertEquals(shown.getSKUCode(), kept.getSKUCode());
        assertEquals(shown.getThumbnailImageUrl(), kept.getThumbnailImageUrl());
        assertEquals(shown.getAttributes(), kept.getAttributes());
        // Lets the detail's pending loads finish before the test ends.
        Ui.settle();
    }

    @Test
    public void searchTabListsAllItemsFiltersThemAndOpensDetailsAndPicturesInItsOwnTab() {
        Ui.tab(mActivity, R.id.search);
        View search = Screens.current(mActivity, R.id.nav_host_search).getView();
        Ui.waitFor(() -> Ui.rows(search) > 0);
        // All eight items are listed before any filter is applied.
        assertEquals(8, Ui.rows(search));

        ((SearchView) search.findViewById(R.id.searchView)).setQuery("PHYSICS", false);
        Ui.idle();
        // PHYSICS in capitals still matches both items, so the filter ignores case.
        assertEquals(Arrays.asList("A Level Physics Coursebook", "Rs.1450", "Physics Practical Workbook", "Rs.550"),
                Ui.texts(search.findViewById(R.id.recyclerView)));

        View detail = detail(R.id.nav_host_search, "Physics Practical Workbook");
        // The search tab's own toolbar is cleared, as the home tab's is for a detail.
        assertEquals("", ((Toolbar) mActivity.findViewById(R.id.toolbar_search)).getTitle().toString());
        assertEquals("Rs.550", text(detail, R.id.priceLabel));

        // A related item stays in the search tab, and its pictures open there too.
        View related = detail(R.id.nav_host_search, "A Level Physics Coursebook");
        assertEquals("Rs.1450", text(related, R.id.priceLabel));
        // Two pictures, the same as for this item opened from the home tab.
        assertEquals(2, pictures(R.id.nav_host_search));
    }
}
