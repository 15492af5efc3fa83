package com.gardevel.msbooks.teacher;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Small helpers for the teacher's screens: the home tab's screen, tiles, rows, dialogs, the stand-in. */
final class TeacherScreens {

    private TeacherScreens() {
    }

    /** The screen shown in the home tab's nav host. */
    static Fragment current(FragmentActivity activity) {
        return current(activity, R.id.nav_host_home);
    }

    /** The screen shown by that nav host, searched through nested fragment managers. */
    static Fragment current(FragmentActivity activity, int navHostId) {
        NavHostFragment host = findHost(activity.getSupportFragmentManager(), navHostId);
        assertNotNull("no nav host", host);
        host.getChildFragmentManager().executePendingTransactions();
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static NavHostFragment findHost(FragmentManager fm, int id) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof NavHostFragment && f.getId() == id) return (NavHostFragment) f;
            NavHostFragment inner = findHost(f.getChildFragmentManager(), id);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The home screen's tile titles, in order. */
    static List<String> tiles(Fragment home) {
        LinearLayout tiles = home.requireView().findViewById(R.id.applicationCatagories);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            out.add(((TextView) tiles.getChildAt(i).findViewById(R.id.categoryTitle)).getText().toString());
        }
        return out;
    }

    /** Taps the home tile with that title and waits for the screen of the given type. */
    static <T extends Fragment> T openTile(FragmentActivity activity, String title, Class<T> type) {
        LinearLayout tiles = current(activity).requireView().findViewById(R.id.applicationCatagories);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            View tile = tiles.getChildAt(i);
            if (((TextView) tile.findViewById(R.id.categoryTitle)).getText().toString().equals(title)) tile.performClick();
        }
        waitFor(() -> type.isInstance(current(activity)));
        return type.cast(current(activity));
    }

    /** Lays out a list so its rows are bound, as on a 1080x1920 screen. */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The texts of every visible TextView of each row (buttons included), rows in order. */
    static List<String> rows(RecyclerView rv) {
        laidOut(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collect(rv.getChildAt(i), row);
            out.add(row.toString());
        }
        return out;
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !(v instanceof EditText)) {
            if (out.length() > 0) out.append(" | ");
            out.append(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Clicks a view of the row at that position. */
    static void clickInRow(RecyclerView rv, int position, int id) {
        laidOut(rv).getChildAt(position).findViewById(id).performClick();
    }

    /** The newest alert on screen, or null. */
    static AlertDialog alert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) return (AlertDialog) dialogs.get(i);
        }
        return null;
    }

    static String alertMessage() {
        AlertDialog alert = alert();
        TextView message = alert == null ? null : alert.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for an alert with that message and presses its button (an AlertDialog.BUTTON_* constant). */
    static void answer(String message, int button) {
        waitFor(() -> message.equals(alertMessage()));
        alert().getButton(button).performClick();
    }

    /** Calls the stand-in directly (test set-up and state checks), returning its data. */
    static Object erp(String tag, String query) {
        try {
            URL url = new URL(System.getProperty("msbooks.host") + "app/msbooks/weberp_api.php?mask=msbooks&intCompanyID=1&tag=" + tag + "&" + query);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = con.getInputStream()) {
                in.transferTo(body);
            }
            return new JSONObject(body.toString(StandardCharsets.UTF_8.name())).get("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static JSONArray erpArray(String tag, String query) {
        return (JSONArray) erp(tag, query);
    }
}
