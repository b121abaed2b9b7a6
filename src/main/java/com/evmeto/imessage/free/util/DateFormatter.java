package com.evmeto.imessage.free.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time texts for the lists, and hiding the soft keyboard when a screen part is left.
 */
public class DateFormatter {

    /**
     * For example "Dec 12, 2026".
     */
    public static String formatDate(long millis) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. Month
        // names follow the default locale.
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 24-hour time, for example "09:46".
     */
    public static String formatTime(long millis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * True when the two moments fall on different calendar days (local time).
     */
    public static boolean isDifferentDay(long first, long second) {
        // YEAR is compared as well as DAY_OF_YEAR, because January 1 of two different years are
        // both day 1. Both dates use the default time zone.
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) != b.get(Calendar.YEAR) || a.get(Calendar.DAY_OF_YEAR) != b.get(Calendar.DAY_OF_YEAR);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
