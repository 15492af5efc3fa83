/*
 * Supplies what registration fragments need around HttpAgent requests. HttpAgent calls
 * showProgressBar, which shows or dismisses one progress HUD held in mProgressHud. The default
 * onHttpCompletion shows an alert when a response is null or carries an error, and subclasses that
 * override it take over that handling.
 */
package com.gardevel.msbooks.fragments.common.registration;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.utils.AppUtils;

/**
 * A common base for registration fragments that hides the soft keyboard, displays a progress HUD
 * and shows a generic alert on failed requests for the interface {@link HttpAgent.HttpListener}.
 *
 * */
public abstract class BaseRegistrationFragment extends Fragment implements HttpAgent.HttpListener {

    /**
     * The HUD shown most recently; hideProgressHud dismisses this one.
     */
    private KProgressHUD mProgressHud;

    /**
     * Needs an attached activity for the system service, and does nothing when the fragment has no
     * view yet.
     */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getView();
        if (view != null) {
            // Hide soft keyboard
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The user cannot cancel the HUD, and it dims the screen behind it by half.
     */
    private void showProgressHud(String message) {
        mProgressHud = KProgressHUD.create(getContext())
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Please wait")
                .setDetailsLabel(message)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .show();
    }

    private void hideProgressHud() {
        if (mProgressHud != null) {
            mProgressHud.dismiss();
        }
    }

    private void showProgress(boolean show) {
        if (show) {
            // Shown with the fixed "Please wait" label and an empty details line.
            showProgressHud("");
        } else {
            hideProgressHud();
        }
    }

    @Override
    public void showProgressBar(boolean show) {
        showProgress(show);
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // AccountRegistrationFragment overrides this without calling super, so for it this alert
        // is never shown.
        if (response == null || response.getError() != null) {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }
}
