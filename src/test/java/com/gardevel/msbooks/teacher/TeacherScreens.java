package com.gardevel.msbooks.teacher;

import static com.gardevel.msbooks.ErpTestServer.waitFor;
import static com.gardevel.msbooks.Screens.dialogMessage;
import static com.gardevel.msbooks.Screens.laidOut;
import static com.gardevel.msbooks.Screens.press;
import static com.gardevel.msbooks.Screens.rowText;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.msbooks.R;
import com.gardevel.msbooks.Screens;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Small helpers for the teacher's screens: the home tab's screen, tiles, rows, alerts. */
final class TeacherScreens {

    private TeacherScreens() {
    }

    /** The screen shown in the home tab's nav host. */
    static Fragment current(FragmentActivity activity) {
        return Screens.current(activity, R.id.nav_host_home);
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

    /** The texts of every visible TextView of each row (buttons included), rows in order. */
    static List<String> rows(RecyclerView rv) {
        laidOut(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rowText(rv.getChildAt(i)));
        return out;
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

    /** Waits for an alert with that message and presses its button (an AlertDialog.BUTTON_* constant). */
    static void answer(String message, int button) {
        waitFor(() -> message.equals(dialogMessage()));
        press(button);
    }
}
