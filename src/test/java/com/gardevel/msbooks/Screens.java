package com.gardevel.msbooks;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the area tests share: the shown screen, laid-out lists, texts, dialogs, the ERP stand-in. */
public final class Screens {

    private Screens() {
    }

    /** The screen the nav host with that id shows now, searched through nested fragment managers. */
    public static Fragment current(FragmentActivity activity, int navHostId) {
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

    /** Lays out a list so its rows are bound, as on a 1080x1920 screen. */
    public static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** The running java.util.Timer threads. */
    public static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Fragment screen, int id, String text) {
        ((EditText) screen.requireView().findViewById(id)).setText(text);
    }

    /** The texts of the visible TextViews (not EditTexts) under the view, in tree order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !(v instanceof EditText)) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A row's texts joined by " | ". */
    public static String rowText(View row) {
        return String.join(" | ", texts(row));
    }

    /** The message of the newest showing dialog that has one, or null. */
    public static String dialogMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView message = dialogs.get(i).findViewById(android.R.id.message);
            if (dialogs.get(i).isShowing() && message != null) return message.getText().toString();
        }
        return null;
    }

    /** Presses a button (DialogInterface.BUTTON_*) of the newest showing alert, then runs what is due. */
    public static void press(int which) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (!d.isShowing()) continue;
            if (d instanceof AlertDialog) ((AlertDialog) d).getButton(which).performClick();
            else if (d instanceof android.app.AlertDialog) ((android.app.AlertDialog) d).getButton(which).performClick();
            else continue;
            shadowOf(Looper.getMainLooper()).idle();
            return;
        }
        throw new AssertionError("no alert showing");
    }

    /** The stand-in's whole reply to a tag, asked straight from the test. */
    public static JSONObject ask(String tag, String params) {
        try {
            URL url = new URL(System.getProperty("msbooks.host") + "app/msbooks/weberp_api.php?mask=msbooks&intCompanyID=1&tag=" + tag + "&" + params);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            return new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The data of the stand-in's reply. */
    public static Object erp(String tag, String params) {
        Object data = ask(tag, params).opt("data");
        if (data == null) throw new AssertionError("no data for " + tag);
        return data;
    }

    public static JSONArray erpArray(String tag, String params) {
        return (JSONArray) erp(tag, params);
    }

    /** Posts a form to the stand-in (state another user or device would make) and returns its reply. */
    public static String post(String tag, String form) {
        try {
            URL url = new URL(System.getProperty("msbooks.host") + "app/msbooks/weberp_api.php?mask=msbooks&intCompanyID=1&tag=" + tag);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = con.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
