/*
 * Static helpers: format a number with a DecimalFormat pattern, show a themed Material alert whose
 * OK button dismisses it, and split a "date time" string at spaces into its date or time part.
 */
package com.gardevel.msbooks.utils;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.gardevel.msbooks.R;

import java.text.DecimalFormat;

public class AppUtils {
    public static String formatNumber(double value, String format) {
        // An invalid pattern makes the DecimalFormat constructor throw IllegalArgumentException.
        return new DecimalFormat(format).format(value);
    }

    public static void showAlert(Context context, String title, String message) {
        new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }
    public static String getDate(String time) {
        String[] split = time.split(" ");
        // Input must split into exactly two parts; "x y z" or a string with no space returns ""
        // instead of a part.
        if (split.length != 2) {
            return "";
        }
        return split[0];
    }
    public static String getTime(String time) {
        String[] split = time.split(" ");
        if (split.length != 2) {
            return "";
        }
        return split[1];
    }
}
