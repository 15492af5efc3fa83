package com.gardevel.msbooks.catalogue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.ErpTestServer;
import com.gardevel.msbooks.MyApplication;
import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;
import com.gardevel.msbooks.activities.student.MainActivityStudent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.time.Duration;

/** What the catalogue tests do as a user: open the student screen, find texts, tap, read dialogs. */
final class Ui {

    private Ui() {
    }

    /** Starts the student main screen against the stand-in and waits for the home chain to finish. */
    static MainActivityStudent openStudent() {
        MainActivityStudent activity = Robolectric.buildActivity(MainActivityStudent.class).setup().get();
        waitFor(() -> MyApplication.getInstance().getCustomPastPaperItem() != null);
        return activity;
    }

    static void tab(MainActivityStudent activity, int itemId) {
        activity.findViewById(R.id.bottom_nav).findViewById(itemId).performClick();
        idle();
    }

    /** Runs what is due, then lets a few frames pass so lists lay out their rows. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for server replies, then lets the screen lay out. */
    static void waitFor(BooleanSupplier condition) {
        ErpTestServer.waitFor(condition);
        idle();
    }

    /** Waits until no request is in flight and every reply has been delivered. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Every shown, non-empty text under the view, in tree order. */
    static List<String> texts(View view) {
        return Screens.texts(view).stream().filter(t -> !t.isEmpty()).collect(Collectors.toList());
    }

    static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The card, tile or row that shows this text and reacts to a tap. */
    static View card(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text + " in " + texts(root), v);
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** Taps the text on the tab's screen and waits for the next screen to show. */
    static View go(MainActivityStudent activity, int navHostId, String text) {
        Fragment before = Screens.current(activity, navHostId);
        tap(before.getView(), text);
        waitFor(() -> Screens.current(activity, navHostId) != before && Screens.current(activity, navHostId).getView() != null);
        return Screens.current(activity, navHostId).getView();
    }

    /** Rows the screen's list holds (its recyclerView). */
    static int rows(View screen) {
        return ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    static void tap(View root, String text) {
        card(root, text).performClick();
        idle();
    }

    /** Taps a row of a list whose taps come from a touch listener on the RecyclerView. */
    static void touch(View root, String text) {
        View row = card(root, text);
        RecyclerView rv = (RecyclerView) row.getParent();
        float x = row.getLeft() + 2, y = row.getTop() + 2;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The message of the dialog on screen, or "". */
    static String dialog() {
        String message = Screens.dialogMessage();
        return message == null ? "" : message;
    }

    static void waitForDialog(String message) {
        waitFor(() -> dialog().contains(message));
    }

    /** Presses a button of the dialog on screen. */
    static void press(int which) {
        Screens.press(which);
        idle();
    }

    static void ok() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The user's cart lines on the stand-in, as "itemId x qty remarks". */
    static List<String> serverCart(int userId) throws Exception {
        JSONArray data = Screens.erpArray("get_user_cart", "intUserID=" + userId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject l = data.getJSONObject(i);
            out.add(l.getJSONObject("item").getInt("intID") + " x" + l.getInt("dblItemQty") + " " + l.getString("strItemRemarks"));
        }
        return out;
    }

    static List<Integer> serverWishlist(int userId) throws Exception {
        JSONArray data = Screens.erpArray("get_user_wishlist", "intUserID=" + userId);
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) out.add(data.getJSONObject(i).getInt("intID"));
        return out;
    }
}
