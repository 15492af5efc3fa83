/*
 * Drives the student's saved shipping addresses end to end against the test ERP server, covering
 * the cart's address list, the add and update form, and the server's own copy read back through
 * erp. Each test opens the cart of student 3 and reaches the list, then starts the form from the
 * toolbar's add item or a row's edit button. form() picks up the intent the list screen started,
 * so it must run right after that tap. save() returns only once the form closes. The second test
 * walks the form's checks in order, showing which empty field it names first.
 */
package com.gardevel.msbooks.cart;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.ErpTestServer.waitForRequests;
import static com.gardevel.msbooks.Screens.erp;
import static com.gardevel.msbooks.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.student.AddShippingAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Student 3 has two addresses: 1 (Ayesha Khan, Lahore, 54700) and 2 (hostel, Islamabad, no postal code). */
@RunWith(RobolectricTestRunner.class)
public class ShippingAddressTest extends CartTestBase {

    /** Opens the address form the way the list screen just asked for. */
    private AddShippingAddressActivity form() {
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each tap
        // that opens the form is matched by exactly one form() call.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AddShippingAddressActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the started intent keeps whatever the list screen put in it,
        // which is how the edit form arrives filled in.
        AddShippingAddressActivity form = Robolectric.buildActivity(AddShippingAddressActivity.class, started).setup().get();
        Spinner countries = form.findViewById(R.id.countrySpinner);
        // The blank first position plus two countries: Pakistan at position 1, and the one whose
        // cities include Dubai at position 2.
        waitFor(() -> countries.getCount() == 3);
        // The saved country's cities may be fetched more than once; a pick before the last reply is undone.
        waitForRequests();
        return form;
    }

    private static void type(AddShippingAddressActivity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    private static void pick(AddShippingAddressActivity form, int spinnerId, int position) {
        ((Spinner) form.findViewById(spinnerId)).setSelection(position);
        // settle() follows each pick so the selection's effects, such as a city load, run before
        // the next step.
        settle();
    }

    /** The stand-in's address of student 3 with this street, or null. */
    private static JSONObject address(String street) throws Exception {
        // Reads the server's current list for user 3 on each call, so a lookup after a save sees
        // the saved state; if two addresses share a street, the first one wins.
        JSONArray all = (JSONArray) erp("get_user_shipment_address", "intUserID=3");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("strShipmentAddress").equals(street)) return all.getJSONObject(i);
        }
        return null;
    }

    /**
     * The form closes only after a save it accepts, so waiting on isFinishing is how the test
     * knows the save went through.
     */
    private void save(AddShippingAddressActivity form) {
        form.findViewById(R.id.saveButton).performClick();
        waitFor(form::isFinishing);
    }

    @Test
    public void savedAddressesCanBeAddedEditedAndDeleted() throws Exception {
        open(3, R.id.cart);
        cartWith(2);
        Fragment screen = shippingAddresses();
        RecyclerView rv = list(screen, R.id.recyclerView);
        View first = row(rv, 0);
        assertEquals("Ayesha Khan", text(first, R.id.contactPersonLabel));
        assertEquals("45-B Model Town", text(first, R.id.addressLabel));
        assertEquals("Lahore, Pakistan", text(first, R.id.cityCountryLabel));
        assertEquals("54700", text(first, R.id.postalCodeLabel));
        // The second row is the hostel address, which has no postal code, so its label is hidden
        // rather than left empty.
        assertEquals(View.GONE, row(rv, 1).findViewById(R.id.postalCodeLabel).getVisibility());

        // Add: the toolbar's add item opens the empty form; a country brings its cities.
        Toolbar toolbar = main.findViewById(R.id.toolbar_cart);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.add, 0));
        AddShippingAddressActivity add = form();
        assertEquals("Add Shipping Address", add.getTitle().toString());
        Spinner cities = add.findViewById(R.id.citySpinner);
        // Choosing the second country first and then Pakistan checks that a new country replaces
        // the city list rather than adding to it: 3 entries with Dubai, then 4 with Karachi at
        // position 2.
        pick(add, R.id.countrySpinner, 2);
        waitFor(() -> cities.getCount() == 3 && "Dubai".equals(cities.getItemAtPosition(1).toString()));
        pick(add, R.id.countrySpinner, 1);
        waitFor(() -> cities.getCount() == 4 && "Karachi".equals(cities.getItemAtPosition(2).toString()));
        // City position 2 is Karachi, which the server stores as city ID 2, as asserted below.
        pick(add, R.id.citySpinner, 2);
        type(add, R.id.fullNameTextField, "Ayesha Khan (home)");
        type(add, R.id.addressTextField, "9 Sea View");
        type(add, R.id.postalCodeTextField, "75500");
        type(add, R.id.phoneNumberTextField, "03001234567");
        save(add);
        // The new address is appended, so it shows as the third row.
        waitFor(() -> count(rv) == 3);
        assertEquals("Karachi, Pakistan", text(row(rv, 2), R.id.cityCountryLabel));
        assertEquals(2, address("9 Sea View").getInt("intShipmentCityID"));

        // Edit: the form comes filled in, with the saved country and city chosen.
        row(rv, 0).findViewById(R.id.editImageButton).performClick();
        AddShippingAddressActivity edit = form();
        assertEquals("Update Shipping Address", edit.getTitle().toString());
        assertEquals("Ayesha Khan", ((EditText) edit.findViewById(R.id.fullNameTextField)).getText().toString());
        Spinner editCities = edit.findViewById(R.id.citySpinner);
        // The saved city is selected only after the cities arrive, so the test waits for position
        // 1, Lahore, before reading either spinner.
        waitFor(() -> editCities.getSelectedItemPosition() == 1);
        assertEquals("Pakistan", ((Spinner) edit.findViewById(R.id.countrySpinner)).getSelectedItem().toString());
        assertEquals("Lahore", editCities.getSelectedItem().toString());
        // Position 3 is Islamabad, which is saved as city ID 3.
        pick(edit, R.id.citySpinner, 3);
        type(edit, R.id.addressTextField, "46-B Model Town");
        save(edit);
        settle();
        assertEquals("46-B Model Town", text(row(rv, 0), R.id.addressLabel));
        assertEquals("Islamabad, Pakistan", text(row(rv, 0), R.id.cityCountryLabel));
        // The edited record keeps ID 1, so the save updated address 1 instead of adding a new one.
        assertEquals(1, address("46-B Model Town").getInt("intID"));
        assertEquals(3, address("46-B Model Town").getInt("intShipmentCityID"));

        // Delete the hostel address.
        row(rv, 1).findViewById(R.id.trashImageButton).performClick();
        // With the hostel row gone, 9 Sea View moves up from row 2 to row 1.
        waitFor(() -> count(rv) == 2);
        assertEquals("9 Sea View", text(row(rv, 1), R.id.addressLabel));
        assertNull(address("Room 12, Girls Hostel, H-12"));
    }

    @Test
    public void theFormNamesTheFirstEmptyField() {
        open(3, R.id.cart);
        cartWith(2);
        shippingAddresses();
        ((Toolbar) main.findViewById(R.id.toolbar_cart)).getMenu().performIdentifierAction(R.id.add, 0);
        AddShippingAddressActivity form = form();

        // Nothing is filled in yet, so the first check, the full name, is the one reported.
        form.findViewById(R.id.saveButton).performClick();
        ok("Please enter full name");
        // A name made only of spaces still counts as empty.
        type(form, R.id.fullNameTextField, "  ");
        form.findViewById(R.id.saveButton).performClick();
        ok("Please enter full name");
        type(form, R.id.fullNameTextField, "Ayesha Khan");
        form.findViewById(R.id.saveButton).performClick();
        ok("Please enter address");
        type(form, R.id.addressTextField, "45-B Model Town");
        form.findViewById(R.id.saveButton).performClick();
        ok("Please select country");
        // Country position 1 is Pakistan; its four city entries must load before the city check
        // can be reached.
        pick(form, R.id.countrySpinner, 1);
        Spinner cities = form.findViewById(R.id.citySpinner);
        waitFor(() -> cities.getCount() == 4);
        form.findViewById(R.id.saveButton).performClick();
        ok("Please select city");
        // Position 1 is Lahore.
        pick(form, R.id.citySpinner, 1);
        form.findViewById(R.id.saveButton).performClick();
        ok("Please enter postal code");
        type(form, R.id.postalCodeTextField, "54700");
        form.findViewById(R.id.saveButton).performClick();
        ok("Please enter phone number");
        type(form, R.id.phoneNumberTextField, "03001000003");
        // Another country: Lahore does not stay chosen, a city of the new country is asked for.
        pick(form, R.id.countrySpinner, 2);
        waitFor(() -> "Dubai".equals(cities.getItemAtPosition(1).toString()));
        settle();
        form.findViewById(R.id.saveButton).performClick();
        ok("Please select city");
        // The city spinner is back at its blank first position, which is why the city is asked for
        // again.
        assertEquals(0, cities.getSelectedItemPosition());
        // Back to the blank country: the country is asked for again.
        pick(form, R.id.countrySpinner, 0);
        form.findViewById(R.id.saveButton).performClick();
        ok("Please select country");
        // Every save in this test was rejected, so the form is still open.
        assertFalse(form.isFinishing());
    }
}
