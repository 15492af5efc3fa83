/*
 * Lets a user add a new shipping address or edit one passed in the intent, using country and city
 * spinners that are filled from the server. onCreate fills the text fields in edit mode and starts
 * the country fetch. Picking a real country starts a city fetch, and each response is sent through
 * onHttpCompletion by its tag. The save button validates the form, then posts an add or an update.
 * On success the activity notifies ShippingAddressFragment and closes. mCountries and mCities back
 * the two adapters, and mSelectedCountry and mSelectedCity hold the current choice, or null while
 * the blank entry is shown.
 */
package com.gardevel.msbooks.activities.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.common.BaseActivity;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.fragments.student.cart.ShippingAddressFragment;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.City;
import com.gardevel.msbooks.models.Country;
import com.gardevel.msbooks.models.ShippingAddress;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddShippingAddressActivity extends BaseActivity implements HttpAgent.HttpListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Null means add mode and non-null means edit mode; this one field picks the title, the
     * request tag and whether intID is sent.
     */
    private ShippingAddress mShippingAddress;
    private TextView mFullNameTextField;
    private TextView mAddressTextField;
    private TextView mPostalCodeField;
    private TextView mPhoneNumberTextField;
    private Spinner mCountrySpinner;
    private Spinner mCitySpinner;
    /**
     * These exact list objects are handed to the adapters in onCreate, so they must be changed in
     * place and followed by notifyDataSetChanged, never reassigned.
     */
    private ArrayList<Country> mCountries;
    private ArrayList<City> mCities;
    private ArrayAdapter<Country> mCountrySpinnerAdapter;
    private ArrayAdapter<City> mCitySpinnerAdapter;
    /**
     * Null until a real entry is picked; passFieldValidation relies on this to reject a blank
     * choice.
     */
    private Country mSelectedCountry;
    private City mSelectedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shipping_address);
        setToolbarWithBackButton(true);

        // getParcelable returns null when the caller put no "argShippingAddress" extra, which
        // leaves the screen in add mode.
        mShippingAddress = getIntent().getExtras().getParcelable("argShippingAddress");
        mCountries = new ArrayList<>();
        mCities = new ArrayList<>();

        Button btnSave = findViewById(R.id.saveButton);
        btnSave.setOnClickListener(this);

        mFullNameTextField = findViewById(R.id.fullNameTextField);
        mAddressTextField = findViewById(R.id.addressTextField);
        mPostalCodeField = findViewById(R.id.postalCodeTextField);
        mPhoneNumberTextField = findViewById(R.id.phoneNumberTextField);

        // The adapter wraps mCountries itself, so the entries added later in onHttpCompletion
        // appear once notifyDataSetChanged is called.
        mCountrySpinnerAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, mCountries);
        mCountrySpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        mCitySpinnerAdapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, mCities);
        mCitySpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);

        mCountrySpinner = findViewById(R.id.countrySpinner);
        mCountrySpinner.setAdapter(mCountrySpinnerAdapter);
        mCitySpinner = findViewById(R.id.citySpinner);
        mCitySpinner.setAdapter(mCitySpinnerAdapter);

        mCountrySpinner.setOnItemSelectedListener(this);
        mCitySpinner.setOnItemSelectedListener(this);

        if (mShippingAddress != null) {
            setTitle("Update Shipping Address");
            mFullNameTextField.setText(mShippingAddress.getContactPerson());
            mAddressTextField.setText(mShippingAddress.getAddress());
            mPostalCodeField.setText(mShippingAddress.getPostalCode());
            mPhoneNumberTextField.setText(mShippingAddress.getContactNumber());
        }
        else {
            setTitle("Add Shipping Address");
        }

        // Only countries load at start; cities wait until onItemSelected sees a real country,
        // including one preselected in edit mode.
        fetchCountries();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        if (parent == mCountrySpinner) {
            // Positions match mCountries, including the blank Country() inserted at 0. An entry
            // whose isEmpty() is true clears the selection, so validation fails until a real
            // country is picked. Any other entry reloads the cities. A change of country clears
            // the city picked for the previous one and shows the blank city; the spinner also
            // repeats a selection, which keeps the city.
            if (mCountries.get(pos) != mSelectedCountry) {
                mSelectedCity = null;
                if (!mCities.isEmpty()) mCitySpinner.setSelection(0);
            }
            mSelectedCountry = mCountries.get(pos);
            if (!mSelectedCountry.isEmpty()) {
                fetchCities(mSelectedCountry.getId());
            }
            else {
                mSelectedCountry = null;
            }
        }
        else if (parent == mCitySpinner) {
            // pos indexes mCities directly, so the blank City at index 0 maps to a null selection.
            mSelectedCity = mCities.get(pos);
            if (mSelectedCity.isEmpty()) {
                mSelectedCity = null;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View view) {

        if (passFieldValidation()) {
            HttpRequest request;
            String tag;
            Map<String, Object> params = new HashMap<>();
            if (mShippingAddress != null) {
                tag = "update_user_shipment_address";
                // Only an update carries the existing record's id; an add lets the server assign
                // one.
                params.put("intID", mShippingAddress.getId());
            }
            else {
                tag = "add_user_shipment_address";
            }
            SharedPreferences preferences = getSharedPreferences("msbooks_prefs", MODE_PRIVATE);
            // If no userId was stored, -1 is sent as it stands.
            params.put("intUserID", preferences.getInt("userId", -1));
            params.put("strShipmentContactPerson", mFullNameTextField.getText().toString().trim());
            params.put("strShipmentAddress", mAddressTextField.getText().toString().trim());
            // passFieldValidation has already ensured both selections are non-null and not empty,
            // so these getId calls have an object to read.
            params.put("intShipmentCityID", mSelectedCity.getId());
            params.put("intShipmentCountryID", mSelectedCountry.getId());
            params.put("strShipmentPostCode", mPostalCodeField.getText().toString().trim());
            params.put("strShipmentPhone", mPhoneNumberTextField.getText().toString().trim());
            // onHttpCompletion matches the response tag against these same strings to decide how
            // to handle the result.
            request = new HttpRequest(tag, HttpRequest.Method.POST, params);
            HttpAgent agent = new HttpAgent(request, this);
            agent.start();
        }
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {

        if (response != null) {
            if (response.getTag().equals("get_country")) {
                if (response.getError() == null) {
                    JSONArray data = response.getDataArray();
                    // index is the position within the server array, not within mCountries. It is
                    // shifted by one after the blank entry is inserted at 0.
                    int index = -1;
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.optJSONObject(i);
                            if (obj != null) {
                                int id = obj.optInt("intID", 0);
                                mCountries.add(new Country(id, obj.optString("strDesc", "")));
                                // In edit mode, the saved address's country is found by id. For
                                // example, if it is the third object (i = 2), mCountries becomes
                                // [blank, a, b, c] and setSelection(3) picks it.
                                if (mShippingAddress != null && mShippingAddress.getCountry().getId() == id) {
                                    index = i;
                                }
                            }
                        }
                        // The blank entry is added only when the server returned rows, so an empty
                        // response leaves the spinner with no entries.
                        mCountries.add(0, new Country());
                    }
                    mCountrySpinnerAdapter.notifyDataSetChanged();
                    // Selecting the saved country fires onItemSelected, which in turn fetches that
                    // country's cities.
                    if (index != -1) mCountrySpinner.setSelection(index + 1);
                }
                else {
                    AppUtils.showAlert(this, "Error", "Unable to fetch the countries list.");
                }
            }
            else if (response.getTag().equals("get_city")) {
                if (response.getError() == null) {
                    // Cleared because every country change reloads this list; without it, cities
                    // from earlier countries would pile up. The country list is loaded only once,
                    // so it is not cleared.
                    mCities.clear();
                    JSONArray data = response.getDataArray();
                    int index = -1;
                    if (data.length() > 0) {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.optJSONObject(i);
                            if (obj != null) {
                                int id = obj.optInt("intID", 0);
                                mCities.add(new City(id, obj.optString("strDesc", "")));
                                // Matching uses the saved address's city id. After the user
                                // switches to a country that lacks that id, no city is
                                // preselected.
                                if (mShippingAddress != null && mShippingAddress.getCity().getId() == id) {
                                    index = i;
                                }
                            }
                        }
                        mCities.add(0, new City());
                    }
                    mCitySpinnerAdapter.notifyDataSetChanged();
                    // The + 1 skips the blank City at index 0, the same as for countries.
                    if (index != -1) mCitySpinner.setSelection(index + 1);
                }
                else {
                    AppUtils.showAlert(this, "Error", "Unable to fetch the cities list.");
                }
            }
            else if (response.getTag().equals("add_user_shipment_address")) {
                if (response.getError() == null) {
                    // Tells the shared address list a new entry exists before this screen closes.
                    ShippingAddressFragment.getInstance().onAddShippingAddress();
                    finish();
                }
                else {
                    AppUtils.showAlert(this, "Error", "Unable to add shipping address.");
                }
            }
            else if (response.getTag().equals("update_user_shipment_address")) {
                if (response.getError() == null) {
                    // Copies the trimmed field values and current selections into the passed
                    // object, so the fragment can show the change without refetching.
                    mShippingAddress.setContactPerson(mFullNameTextField.getText().toString().trim());
                    mShippingAddress.setAddress(mAddressTextField.getText().toString().trim());
                    mShippingAddress.setCountry(mSelectedCountry);
                    mShippingAddress.setCity(mSelectedCity);
                    mShippingAddress.setPostalCode(mPostalCodeField.getText().toString().trim());
                    mShippingAddress.setContactNumber(mPhoneNumberTextField.getText().toString().trim());

                    ShippingAddressFragment.getInstance().onUpdateShippingAddress(mShippingAddress);
                    finish();
                }
                else {
                    AppUtils.showAlert(this, "Error", "Unable to update shipping address.");
                }
            }
        }
        else {
            AppUtils.showAlert(this, "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void showProgressBar(boolean visible) {
        showProgress(visible);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. For example, if name and
     * address are both blank, only "Please enter full name" is shown, and false is returned after
     * the dialog opens.
     */
    private boolean passFieldValidation() {

        String dialogText = null;
        String strFullName = mFullNameTextField.getText().toString().trim();
        String strAddress = mAddressTextField.getText().toString().trim();
        String strPostalCode = mPostalCodeField.getText().toString().trim();
        String strPhoneNumber = mPhoneNumberTextField.getText().toString().trim();

        if (strFullName.length() == 0) {
            dialogText = "Please enter full name";
        }
        else if (strAddress.length() == 0) {
            dialogText = "Please enter address";
        }
        else if (mSelectedCountry == null || mSelectedCountry.isEmpty()) {
            dialogText = "Please select country";
        }
        else if (mSelectedCity == null || mSelectedCity.isEmpty()) {
            dialogText = "Please select city";
        }
        else if (strPostalCode.length() == 0) {
            dialogText = "Please enter postal code";
        }
        else if (strPhoneNumber.length() == 0) {
            dialogText = "Please enter phone number";
        }

        if (dialogText != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                    .setTitle("")
                    .setMessage(dialogText)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Countries are requested for the company in Constants.COMPANY_ID; the response arrives under
     * the "get_country" tag.
     */
    private void fetchCountries() {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        HttpRequest request = new HttpRequest("get_country", HttpRequest.Method.GET, params);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }

    /**
     * Called again for every real country selection; each "get_city" response replaces the whole
     * city list.
     */
    private void fetchCities(int countryId) {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intCountryID", countryId);
        HttpRequest request = new HttpRequest("get_city", HttpRequest.Method.GET, params);
        HttpAgent agent = new HttpAgent(request, this);
        agent.start();
    }
}
