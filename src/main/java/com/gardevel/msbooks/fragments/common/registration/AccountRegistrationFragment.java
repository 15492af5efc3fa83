/*
 * Collects a new user's profile to finish registration. onCreate reads the phone number, user id
 * and role id from the arguments and asks for the city list. onCreateView builds the form with the
 * phone number locked and a city spinner backed by mCities. Tapping the create button validates
 * the fields and posts them as update_user_profile. Both replies come back through
 * onHttpCompletion, told apart by tag: the city reply refills the spinner, and a successful
 * profile update stores the ids in preferences and restarts into the student main activity.
 */
package com.gardevel.msbooks.fragments.common.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.City;
import com.gardevel.msbooks.models.Country;
import com.gardevel.msbooks.utils.AppUtils;
import com.gardevel.msbooks.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountRegistrationFragment extends BaseRegistrationFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText mFirstNameTextField;
    private EditText mLastNameTextField;
    private EditText mEmailTextField;
    private EditText mAddressTextField;
    private EditText mAlternatePhoneNumberTextField;
    private Button mDismissKeypad;
    private Spinner mCitySpinner;
    private String mPhoneNumber;
    private Country mSelectedCountry;
    /**
     * Null until a real city is picked; the placeholder entry maps back to null in onItemSelected.
     */
    private City mSelectedCity;
    private ArrayList<Country> mCountries;
    /**
     * Backs mCitySpinnerAdapter directly; once cities have loaded, index 0 holds the empty
     * placeholder.
     */
    private ArrayList<City> mCities;
    private ArrayAdapter<City> mCitySpinnerAdapter;
    private int mUserId;
    private int mRoleId;
    /**
     * Sent as intDeviceType with the profile update and never changed.
     */
    private int mDeviceType = 1;
    private String mEmailPattern = "[a-zA-Z0-9._-]+@([a-zA-Z0-9-]+\\.)+[a-zA-Z]+";


    /**
     * When the model already starts with the manufacturer, only the model is used, so the
     * manufacturer is not repeated. Otherwise manufacturer "acme" and model "x1" give "Acme x1",
     * since the model is not capitalised in that branch.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter at the start and after each whitespace. Non-letters do not use
     * up the flag, so "ab cd" gives "Ab Cd" and "1a" gives "1A". Null or empty input is returned
     * as it is.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                // Skips the plain append below so the uppercased letter is not added twice.
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCountries = new ArrayList<>();
        mCities = new ArrayList<>();
        // The adapter wraps mCities itself, so refilling that list and calling
        // notifyDataSetChanged updates the spinner. It is built here, before the view exists, and
        // the spinner is attached to it in onCreateView.
        mCitySpinnerAdapter = new ArrayAdapter<City>(getActivity(), R.layout.support_simple_spinner_dropdown_item, mCities);
        mCitySpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        // Requires an arguments bundle; a missing int key reads as 0.
        mPhoneNumber = getArguments().getString("argPhoneNumber");
        mUserId = getArguments().getInt("argUserId");
        mRoleId = getArguments().getInt("argRoleId");

        // The request goes out before the view is built; its reply fills mCities whenever it
        // arrives.
        fetchCities();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root view's layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_account_registration, null);

        mFirstNameTextField = view.findViewById(R.id.firstNameTextField);
        mLastNameTextField = view.findViewById(R.id.lastNameTextField);
        mEmailTextField = view.findViewById(R.id.emailTextField);
        mAddressTextField = view.findViewById(R.id.addressTextField);
        mAlternatePhoneNumberTextField = view.findViewById(R.id.alternatePhoneNumberTextField);
        EditText phoneNumberTextField = view.findViewById(R.id.phoneNumberTextField);
        // Shown for reference only; the phone number is not among the fields sent in the profile
        // update.
        phoneNumberTextField.setEnabled(false);
        phoneNumberTextField.setText(mPhoneNumber);
        mCitySpinner = view.findViewById(R.id.citySpinner);
        mCitySpinner.setAdapter(mCitySpinnerAdapter);
        mCitySpinner.setOnItemSelectedListener(this);
        Button createAccountButton = view.findViewById(R.id.createAccountButton);
        createAccountButton.setOnClickListener(this);

        mDismissKeypad = view.findViewById(R.id.dismissKeypad);
        mDismissKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        // Shows the dismiss button only while the soft keyboard is up.
        KeyboardUtils.addKeyboardToggleListener(getActivity(), new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (isVisible) {
                    mDismissKeypad.setVisibility(View.VISIBLE);
                } else {
                    mDismissKeypad.setVisibility(View.GONE);
                }
            }
        });
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mCitySpinner) {
            mSelectedCity = mCities.get(position);
            // The placeholder at index 0 counts as no selection, so validation asks for a city.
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
        if (view.getId() == R.id.createAccountButton) {
            // On failure, passFieldValidation has already shown a dialog naming the first bad
            // field.
            if (passFieldValidation()) {
                hideKeyboard();
                Map<String, Object> params = new HashMap<>();
                params.put("intUserID", mUserId);
                // First and last name are each trimmed and joined with one space.
                params.put("strFullName", mFirstNameTextField.getText().toString().trim() + " " + mLastNameTextField.getText().toString().trim());
                params.put("strAlternateContactNo", mAlternatePhoneNumberTextField.getText().toString().trim());
                params.put("intRoleID", mRoleId);
                params.put("strEmail", mEmailTextField.getText().toString().trim());
                // Not null here, because passFieldValidation rejects a missing or empty city.
                params.put("intCityID", mSelectedCity.getId());
                params.put("strAddress", mAddressTextField.getText().toString().trim());
                params.put("intDeviceType", mDeviceType);
                params.put("strPlatform", getDeviceName());
                // onHttpCompletion looks for a reply tagged with this same name.
                HttpRequest request = new HttpRequest("update_user_profile", HttpRequest.Method.POST, params);
                // This fragment is the listener, so BaseRegistrationFragment's showProgressBar and
                // this class's onHttpCompletion receive the callbacks.
                HttpAgent httpAgent = new HttpAgent(request, this);
                httpAgent.start();
            } else {
                Log.i("Log_btnAccount","Error");
            }
        }

    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // A reply can arrive after the fragment has left its activity (a rotation), and every
        // branch below needs the activity.
        if (getActivity() == null) return;

        if (response != null) {
            if (response.getTag().equals("get_city")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to fetch cities list.");
                } else {
                    // The list is cleared first. An empty reply therefore leaves the spinner empty
                    // with no placeholder, and the adapter is still notified below.
                    mCities.clear();
                    JSONArray citiesListJsonArray = response.getDataArray();
                    if (citiesListJsonArray.length() > 0) {
                        for (int i = 0; i < citiesListJsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) citiesListJsonArray.opt(i);
                            if (jsonObject != null) {
                                // Missing fields fall back to id 0 and an empty description.
                                int id = jsonObject.optInt("intID", 0);
                                String description = jsonObject.optString("strDesc", "");
                                City city = new City(id, description);
                                mCities.add(city);
                            }
                        }
                        // Add empty city entry to the beginning of the list to display prompt
                        City city = new City();
                        // Inserted at index 0 after the real cities, so the spinner starts on the
                        // prompt and onItemSelected turns it into null.
                        mCities.add(0, city);
                    }

                    mCitySpinnerAdapter.notifyDataSetChanged();
                }
            } else if (response.getTag().equals("update_user_profile")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to update user profile.");
                } else {
                    // Stores the ids and a flag to show a toast, for the next screen to read from
                    // the shared preferences file.
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences(Constants.APP_PREFS, Context.MODE_PRIVATE).edit();
                    editor.putInt(Constants.USER_ID, mUserId);
                    editor.putInt(Constants.ROLE_ID, mRoleId);
                    editor.putBoolean(Constants.SHOW_TOAST, true);
                    editor.apply();
                    // Finishes this activity and those below it in the task, then opens
                    // MainActivityStudent whatever mRoleId holds.
                    ActivityCompat.finishAffinity(getActivity());
                    getActivity().setResult(200);
                    Intent intent = new Intent(getActivity(), MainActivityStudent.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        } else {
            // A null response means the request itself did not complete.
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    private void fetchCountries() {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);

        HttpRequest request = new HttpRequest("get_country", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    /**
     * Asks for the company's cities; the reply comes back tagged get_city.
     */
    private void fetchCities() {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);

        HttpRequest request = new HttpRequest("get_city", HttpRequest.Method.GET, params);
        HttpAgent httpAgent = new HttpAgent(request, this);
        httpAgent.start();
    }

    /**
     * Checks the fields in order and stops at the first failure, so only one message is shown.
     * Returns true only when every field passes.
     */
    private boolean passFieldValidation() {
        String message = null;
        if (mFirstNameTextField.getText().toString().trim().length() == 0) {
            message = "Please enter first name";
        } else if (mLastNameTextField.getText().toString().trim().length() == 0) {
            message = "Please enter last name";
        } else if (mEmailTextField.getText().toString().trim().length() == 0) {
            message = "Please enter email";
        } else if (!mEmailTextField.getText().toString().trim().matches(mEmailPattern)){
            message = "Please enter valid email";
        } else if (mAlternatePhoneNumberTextField.getText().toString().trim().length() == 0) {
            message = "Please enter alternate phone number";
        } else if (mAddressTextField.getText().toString().trim().length() == 0) {
            message = "Please enter address";
        } else if (mSelectedCity == null || mSelectedCity.isEmpty()) {
            message = "Please select city";
        }
        if (message != null) {
            // The dialog has an empty title, and OK only closes it.
            new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                    .setTitle("")
                    .setMessage(message)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .show();
            return false;
        } else {
            return true;
        }
    }
}
