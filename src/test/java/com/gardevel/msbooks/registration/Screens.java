package com.gardevel.msbooks.registration;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Small test helpers for the registration area's screens. */
final class Screens {

    private Screens() {
    }

    /** The fragment shown by the NavHostFragment with that id, searched through nested managers. */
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

    static void type(Fragment screen, int id, String text) {
        ((EditText) screen.requireView().findViewById(id)).setText(text);
    }

    static void click(Fragment screen, int id) {
        screen.requireView().findViewById(id).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the newest dialog on screen that has one (alerts), or null. */
    static String dialogMessage() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            TextView message = dialogs.get(i).findViewById(android.R.id.message);
            if (dialogs.get(i).isShowing() && message != null) return message.getText().toString();
        }
        return null;
    }

    /** Lays out a list so its rows are bound, as on a 1080x1920 screen. */
    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    /** Taps a row as a finger would (down, up), for lists that listen to touches. */
    static void tap(RecyclerView rv, int position) {
        View row = laidOut(rv).getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts of every visible TextView in a row, top to bottom, trimmed, joined by " | ". */
    static String rowText(View row) {
        StringBuilder out = new StringBuilder();
        collect(row, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && !(v instanceof EditText)) {
            if (out.length() > 0) out.append(" | ");
            out.append(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
