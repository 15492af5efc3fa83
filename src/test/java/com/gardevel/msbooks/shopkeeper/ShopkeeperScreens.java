package com.gardevel.msbooks.shopkeeper;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.activities.shopkeeper.MainActivityShopkeeper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** What the shopkeeper tests share: opening the screen, finding rows and dialogs, asking the stand-in. */
final class ShopkeeperScreens {

    static final int USER = 2, ROLE = 6, GROUP = 2;

    private ShopkeeperScreens() {
    }

    static MainActivityShopkeeper open() {
        ErpTestServer.logIn(USER, ROLE, GROUP);
        // Robolectric creates manifest providers lazily; the order review's images need Picasso's.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MainActivityShopkeeper activity = Robolectric.buildActivity(MainActivityShopkeeper.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The screen a page's nav host shows now. */
    static Fragment current(Activity activity, int navHostId) {
        Fragment host = FragmentManager.findFragment(activity.findViewById(navHostId));
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The bound row whose view tree shows the given text, or null. */
    static View row(RecyclerView rv, String text) {
        laidOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (shows(rv.getChildAt(i), text)) return rv.getChildAt(i);
        }
        return null;
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void dismissDialog() {
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        ShadowDialog.reset();
    }

    /** The shopkeeper's cart lines as the stand-in holds them: item id to quantity, in order. */
    static String serverCart() throws Exception {
        JSONArray lines = ask("get_user_cart&intUserID=" + USER).getJSONArray("data");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            out.append(out.length() == 0 ? "" : ",").append(line.getJSONObject("item").getInt("intID"))
                    .append('x').append(line.getInt("dblItemQty"));
        }
        return out.toString();
    }

    static JSONObject ask(String tagAndParams) throws Exception {
        URL url = new URL(System.getProperty("msbooks.host") + "app/msbooks/weberp_api.php?mask=msbooks&intCompanyID=1&tag=" + tagAndParams);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.hasNext() ? s.next() : "");
        } finally {
            connection.disconnect();
        }
    }
}
