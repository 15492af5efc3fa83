package com.gardevel.msbooks.shopkeeper;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.shopkeeper.MainActivityShopkeeper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What the shopkeeper tests share: opening the screen, finding rows, the cart on the stand-in. */
final class ShopkeeperScreens {

    static final int USER = 2, ROLE = 6, GROUP = 2;

    private ShopkeeperScreens() {
    }

    static MainActivityShopkeeper open() {
        return openController().get();
    }

    static ActivityController<MainActivityShopkeeper> openController() {
        ErpTestServer.logIn(USER, ROLE, GROUP);
        ActivityController<MainActivityShopkeeper> controller = Robolectric.buildActivity(MainActivityShopkeeper.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The bound row whose view tree shows the given text, or null. */
    static View row(RecyclerView rv, String text) {
        Screens.laidOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (Screens.texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        return null;
    }

    static void dismissDialog() {
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        ShadowDialog.reset();
    }

    /** The shopkeeper's cart lines as the stand-in holds them: item id to quantity, in order. */
    static String serverCart() throws Exception {
        JSONArray lines = Screens.erpArray("get_user_cart", "intUserID=" + USER);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            out.append(out.length() == 0 ? "" : ",").append(line.getJSONObject("item").getInt("intID"))
                    .append('x').append(line.getInt("dblItemQty"));
        }
        return out.toString();
    }
}
