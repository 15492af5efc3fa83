/*
 * Collects a phone number, converts it to an international form and asks the server to register
 * it, then passes the number on to the PIN screen. A tap on Continue checks the field and stores
 * the converted number in phoneNumberWithCountryCode. It then starts an HttpAgent with this
 * fragment as listener. onHttpCompletion reads that same field when the "user_register_phone"
 * reply arrives. Continue stays disabled from a valid tap until a reply comes back, so only one
 * request from this screen can be pending.
 */
package com.gardevel.msbooks.fragments.common.registration;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.navigation.Navigation;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class NumberVerificationFragment extends BaseRegistrationFragment implements View.OnClickListener {

    private EditText mPhoneNumberTextField;
    private Button mContinueButton;

    /**
     * Written in onClick just before the request is sent and read in onHttpCompletion, so it holds
     * the number of the latest request.
     */
    String phoneNumberWithCountryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number_verification, null);

        ((Button) view.findViewById(R.id.continueButton)).setOnClickListener(this);
        mPhoneNumberTextField = view.findViewById(R.id.phoneNumberTextField);
        mContinueButton = view.findViewById(R.id.continueButton);

        // A tap on the empty background hides the soft keyboard.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        return view;
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // This runs before any branch, so every outcome unlocks the button again, including a null
        // response or a reply with another tag.
        mContinueButton.setEnabled(true);
        if (response != null) {
            if (response.getTag().equals("user_register_phone")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to complete phone number verification. Please try again later.");
                } else {
                    View view = getView();
                    // The view can be gone if the reply arrives after the fragment has left the
                    // screen; in that case navigation is skipped without any message.
                    if (view != null) {
                        Bundle args = new Bundle();
                        // The PIN screen reads this key in its onCreate and shows the number after
                        // a leading "+".
                        args.putString("argPhoneNumber", phoneNumberWithCountryCode);
                        Navigation.findNavController(view).navigate(R.id.number_verification_to_pin_verification, args);
                    }
                }
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete phone number verification. Please try again later.");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.continueButton) {
            mContinueButton.setEnabled(false);
            // The allowed length is 10 to 15 characters inclusive. It is counted on the raw text,
            // before any leading zero is dropped.
            if (mPhoneNumberTextField.getText().length() >= 10 & mPhoneNumberTextField.getText().length() <= 15) {
                hideKeyboard();
                String phoneNumber = mPhoneNumberTextField.getText().toString();
                String countryCode = "92";
                // One leading zero is replaced by the country code; otherwise the code is simply
                // prefixed. So "03001234567" and "3001234567" both become "923001234567".
                phoneNumberWithCountryCode = countryCode + (phoneNumber.startsWith("0") ? phoneNumber.substring(1) : phoneNumber);
                Map<String, String> params = new HashMap<>();
                params.put("strUserName", phoneNumberWithCountryCode);
                HttpRequest request = new HttpRequest("user_register_phone", HttpRequest.Method.POST, params);
                HttpAgent httpAgent = new HttpAgent(request, this);
                httpAgent.start();
            } else {
                // No request is sent, so the button must be usable again
                mContinueButton.setEnabled(true);
                new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                        .setTitle("")
                        .setMessage("Please enter valid phone number")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }
}
