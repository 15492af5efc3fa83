/*
 * Shows a PIN entry screen for the phone number passed from the previous step, sends the PIN to
 * the server and routes the user by the role in the reply. Both outgoing requests run through
 * HttpAgent with this fragment as listener. onHttpCompletion tells them apart by tag:
 * "user_register_phone" for a resent SMS and "verify_user" for the PIN check. A 60-second
 * CountDownTimer shows the remaining time and keeps the resend button disabled; it is built and
 * started for each new view and cancelled when that view is destroyed. A verified user with a
 * known role is saved to the "msbooks_prefs" preferences and sent to that role's main activity; a
 * user without a role goes on to account registration.
 */
package com.gardevel.msbooks.fragments.common.registration;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.navigation.Navigation;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.activities.deliveryboy.MainActivityDeliveryBoy;
import com.gardevel.msbooks.activities.shopkeeper.MainActivityShopkeeper;
import com.gardevel.msbooks.activities.student.MainActivityStudent;
import com.gardevel.msbooks.activities.teacher.MainActivityTeacher;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PinVerificationFragment extends BaseRegistrationFragment implements View.OnClickListener {

    /**
     * Built in initTimer, which must run before startTimer or cancelTimer; onCreateView does this
     * for every view it creates.
     */
    private CountDownTimer mCountDownTimer;
    private TextView mCountDownTimerText, mPinDescriptionText;

    private EditText mPinNumberTextField;

    private Button mVerifyPinButton;

    private Button mResendSmsButton;

    /**
     * The international number with no "+", read from "argPhoneNumber". It is sent as strUserName
     * in both requests and forwarded to account registration.
     */
    private String mPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, so this fragment has to be reached with the
        // argument Bundle that the previous screen builds.
        mPhoneNumber = getArguments().getString("argPhoneNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pin_verification, null);

        mCountDownTimerText = view.findViewById(R.id.countDownTimerLabel);
        mPinDescriptionText = view.findViewById(R.id.pinDescriptionText);
        mPinNumberTextField = view.findViewById(R.id.pinNumberTextField);
        mResendSmsButton = view.findViewById(R.id.resendSmsButton);
        mVerifyPinButton = view.findViewById(R.id.registerButton);

        mResendSmsButton.setOnClickListener(this);

        // Appends "+" and the number to the label text from the layout, for example ending in
        // "+923001234567".
        mPinDescriptionText.setText(mPinDescriptionText.getText() + "+" + mPhoneNumber);
        // Only the countdown's onFinish enables this button again.
        mResendSmsButton.setEnabled(false);

        ((Button) view.findViewById(R.id.registerButton)).setOnClickListener(this);

        //Initiate the timer
        initTimer();
        startTimer();

        //Hide the keyboard if user clicks on the blank background
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registerButton:
                // Exactly six characters are required, counted before trimming. Surrounding spaces
                // therefore count toward the length, while the code that is sent is trimmed.
                if (mPinNumberTextField.getText().length() == 6) {
                    hideKeyboard();
                    Map<String, String> params = new HashMap<>();
                    params.put("strUserName", mPhoneNumber);
                    params.put("strValidCode", mPinNumberTextField.getText().toString().trim());
                    HttpRequest request = new HttpRequest("verify_user", HttpRequest.Method.POST, params);
                    HttpAgent httpAgent = new HttpAgent(request, this);
                    httpAgent.start();
                    // Re-enabled when the "verify_user" response arrives, whether it succeeded or
                    // failed, or when no response arrives.
                    mVerifyPinButton.setEnabled(false);
                } else {
                    new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                            .setTitle("")
                            .setMessage("Please enter valid pin number")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
                break;
            // Sends the same request the number screen sent, and its reply goes to the
            // "user_register_phone" branch below. The button itself is left enabled here; only a
            // successful reply disables it.
            case R.id.resendSmsButton:
                Map<String, String> params = new HashMap<>();
                params.put("strUserName", mPhoneNumber);
                HttpRequest request = new HttpRequest("user_register_phone", HttpRequest.Method.POST, params);
                HttpAgent httpAgent = new HttpAgent(request, this);
                httpAgent.start();
                break;
        }
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // A reply can arrive after the fragment has left its activity (a rotation), and every
        // branch below needs the activity.
        if (getActivity() == null) return;

        if (response != null) {
            if (response.getTag().equals("user_register_phone")) {
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to request the PIN.");
                } else {
                    // Only a successful resend locks the button and restarts the 60-second window.
                    // On an error the button stays enabled, so the user can retry at once.
                    mResendSmsButton.setEnabled(false);
                    startTimer();
                }
            } else if (response.getTag().equals("verify_user")) {
                mVerifyPinButton.setEnabled(true);
                if (response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to verify the PIN.");
                } else {
                    JSONObject data = response.getDataObject();
                    // optInt returns -1 when a key is missing or not numeric, so a reply without a
                    // role lands in the unregistered branch below.
                    int userId = data.optInt("intUserID", -1);
                    int roleId = data.optInt("intRoleID", -1);
                    int userGroupId = data.optInt("intUserGroupID", -1);
                    // -1 (missing) or 0 means the number is verified but has no account yet. Any
                    // stored userId is dropped, and the user goes to account registration with the
                    // student role preselected.
                    if (roleId == -1 || roleId == 0) {
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).edit();
                        editor.remove("userId");
                        editor.apply();
                        Bundle args = new Bundle();
                        args.putString("argPhoneNumber", mPhoneNumber);
                        args.putInt("argUserId", userId);
                        args.putInt("argUserGroupId", userGroupId);
                        args.putInt("argRoleId", Constants.STUDENT_ID);
                        if (getView() != null) {
                            Navigation.findNavController(getView()).navigate(R.id.pin_verification_to_account_registration, args);
                        }
                    } else {
                        // Each known role saves the same three ids, and only the student,
                        // shopkeeper and teacher branches also set "showToast".
                        if (roleId == Constants.DELIVERY_BOY_ID) {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).edit();
                            editor.putInt("userId", userId);
                            editor.putInt("userGroupId", userGroupId);
                            editor.putInt("roleId", Constants.DELIVERY_BOY_ID);
                            editor.apply();
                            // finishAffinity finishes this activity and those below it in the
                            // task, so the role's main activity starts as the only screen.
                            // setResult(200) and finish() then act on that same activity.
                            ActivityCompat.finishAffinity(getActivity());
                            getActivity().setResult(200);
                            startActivity(new Intent(getActivity(), MainActivityDeliveryBoy.class));
                            getActivity().finish();
                        } else if (roleId == Constants.STUDENT_ID) {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).edit();
                            editor.putInt("userId", userId);
                            editor.putInt("userGroupId", userGroupId);
                            editor.putInt("roleId", Constants.STUDENT_ID);
                            editor.putBoolean("showToast", true);
                            editor.apply();
                            ActivityCompat.finishAffinity(getActivity());
                            getActivity().setResult(200);
                            startActivity(new Intent(getActivity(), MainActivityStudent.class));
                            getActivity().finish();
                        } else if (roleId == Constants.SHOPKEEPER_ID) {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).edit();
                            editor.putInt("userId", userId);
                            editor.putInt("userGroupId", userGroupId);
                            editor.putInt("roleId", Constants.SHOPKEEPER_ID);
                            editor.putBoolean("showToast", true);
                            editor.apply();
                            ActivityCompat.finishAffinity(getActivity());
                            getActivity().setResult(200);
                            startActivity(new Intent(getActivity(), MainActivityShopkeeper.class));
                            getActivity().finish();
                        } else if (roleId == Constants.TEACHER_ID) {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).edit();
                            editor.putInt("userId", userId);
                            editor.putInt("userGroupId", userGroupId);
                            editor.putInt("roleId", Constants.TEACHER_ID);
                            editor.putBoolean("showToast", true);
                            editor.apply();
                            ActivityCompat.finishAffinity(getActivity());
                            getActivity().setResult(200);
                            startActivity(new Intent(getActivity(), MainActivityTeacher.class));
                            getActivity().finish();
                        } else {
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("msbooks_prefs", Context.MODE_PRIVATE).edit();
                            editor.remove("userId");
                            editor.apply(); new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                    .setTitle("")
                                    .setMessage("Invalid user role identified. Please contact support.")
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
        } else {
            // A null response carries no tag, so it cannot show which request failed; the verify
            // button is unlocked in any case.
            mVerifyPinButton.setEnabled(true);
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown updates this view's labels; a new view starts its own in onCreateView.
        cancelTimer();
    }

    private void initTimer() {
        // Counts down 60 seconds in total and ticks once per second.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // The remaining time is at most 60000 ms, so the int cast cannot overflow. For
                // example, 59000 gives 0 minutes and 59 seconds, shown as "00:59", and 60000 would
                // show "01:00".
                int remainingMillis = (int) millisUntilFinished;

                int mins = remainingMillis / 60000;
                int seconds = remainingMillis % 60000 / 1000;

                String minsPlaceholder = mins < 10 ? "0" + mins : mins + "";
                String secsPlaceholder = seconds < 10 ? "0" + seconds : seconds + "";

                mCountDownTimerText.setText(minsPlaceholder + ":" + secsPlaceholder);
            }

            // Sets the label to zero explicitly rather than relying on a last tick. This is the
            // only place where the resend button is enabled.
            public void onFinish() {
                mCountDownTimerText.setText("00:00");
                mResendSmsButton.setEnabled(true);
            }
        };
    }

    /**
     * Called once in onCreateView and again after each successful resend.
     */
    private void startTimer() {
        mCountDownTimer.start();
    }

    /**
     * Stops pending ticks so that neither the label nor the resend button is updated after the
     * view is gone.
     */
    private void cancelTimer() {
        mCountDownTimer.cancel();
    }
}
