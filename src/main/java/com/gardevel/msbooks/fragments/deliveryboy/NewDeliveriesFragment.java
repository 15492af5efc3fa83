/*
 * Lists pending deliveries and also checks the app version when created. onCreate lets the base
 * class start the deliveries fetch, sets the adapter type to 1, then requests get_appsettings.
 * onHttpCompletion handles the settings tag itself and passes every other tag to the base class.
 * If the server's version number is higher than the app_current_version string, a dialog appears
 * whose two buttons both end the process, the Update button first opening the store listing.
 * Otherwise the settings' customPaperItemId is stored on the application.
 */
package com.gardevel.msbooks.fragments.deliveryboy;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.navigation.Navigation;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.constants.Constants;
import com.gardevel.msbooks.http.HttpAgent;
import com.gardevel.msbooks.http.HttpRequest;
import com.gardevel.msbooks.http.HttpResponse;
import com.gardevel.msbooks.models.ApplicationSettings;
import com.gardevel.msbooks.models.Delivery;
import com.gardevel.msbooks.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class NewDeliveriesFragment extends BaseDeliveriesFragment {

    //region Private Variables

    private ApplicationSettings mApplicationSettings;

    //endregion

    //region Overrides

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDeliveryListAdapter.setDeliveryType(1);

        // This request and the deliveries request share this listener. Routing by tag in
        // onHttpCompletion lets the two responses be handled in either order.
        fetchApplicationSettings();
    }

    public void onClickDelivery(View v, int position) {
        Delivery delivery = mDeliveryListAdapter.getDelivery(position);

        Bundle bundle = new Bundle();
        bundle.putString("argCode", delivery.deliveryCode);
        bundle.putString("argOrderType", "delivered");
        bundle.putParcelable("orderDelivered", delivery);
        // Order type 1 tells the order screen that this row came from the pending list; the
        // delivered list passes 2.
        bundle.putInt("DeliveryOrderType", 1);

        Navigation.findNavController(v).navigate(R.id.NewDeliveries_To_DeliveryOrderDetails, bundle);
    }

    protected void updateBadgeCount() {
        if(mDeliveryListAdapter.getItemCount() == 0) {
            ((BottomNavigationView)getActivity().findViewById(R.id.bottom_nav)).getOrCreateBadge(R.id.new_deliveries).clearNumber();
        } else {
            ((BottomNavigationView)getActivity().findViewById(R.id.bottom_nav)).getOrCreateBadge(R.id.new_deliveries).setNumber(mDeliveryListAdapter.getItemCount());
        }
    }

    //endregion

    //region Public Interface

    @Override
    public String getDeliveryApiServiceTag() {
        return "get_delivery_pending";
    }

    //endregion

    //region HTTP API Calls

    public void fetchApplicationSettings() {
        Map<String, Object> params = new HashMap<>();
        params.put("intCompanyID", Constants.COMPANY_ID);
        params.put("intAppID", 21);

        HttpRequest req = new HttpRequest("get_appsettings", HttpRequest.Method.GET, params);
        HttpAgent agent = new HttpAgent(req, this);
        agent.start();
    }

    @Override
    public void onHttpCompletion(HttpResponse response) {
        // Late responses are dropped once the fragment has no activity.
        if (getActivity() == null) return;
        if(response != null) {
            // Only the settings tag is handled here; everything else goes to the base list
            // handling below.
            if(response.getTag().equals("get_appsettings")) {
                if(response.getError() != null) {
                    AppUtils.showAlert(getActivity(), "Error", "Unable to get latest application version information.");
                } else {
                    JSONArray jsonarray = response.getDataArray();
                    mApplicationSettings = new ApplicationSettings(jsonarray);

                    // Both versions must be plain integers, or parseInt throws. For example,
                    // server "12" and app "11" give 11 < 12, so the update dialog is shown.
                    int currentVersion  = Integer.parseInt(mApplicationSettings.applicationAndroidVersion);
                    int appVersion = Integer.parseInt(getString(R.string.app_current_version));
                    if(appVersion < currentVersion) {
                        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getActivity(), R.style.AlertDialogTheme)
                                .setTitle("Information").setMessage("You are using an older version of Application, You need to update it to latest version.").setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        Process.killProcess(Process.myPid());
                                    }
                                }).setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        final String appPackageName = getContext().getPackageName();
                                        // Tries the store app's market scheme first; if no app
                                        // handles it, ActivityNotFoundException triggers the web
                                        // listing fallback.
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }

                                        // The process ends even after the store opens, so the old
                                        // version does not continue.
                                        Process.killProcess(Process.myPid());
                                    }
                                });
                        materialAlertDialogBuilder.show();
                    } else {
                        // Reached only when the app is current, so the custom paper id is set only
                        // for up-to-date builds.
                        MyApplication.getInstance().setCustomPastPaperIdentifier(mApplicationSettings.customPaperItemId);
                    }

                    // Hides the HUD after either branch of the version check.
                    showProgressBar(false);
                }
            } else {
                // Sends the delivery list responses on to the base class parsing.
                super.onHttpCompletion(response);
            }
        } else {
            AppUtils.showAlert(getActivity(), "Error", "Unable to complete the request.");
        }
    }

    //endregion
}
