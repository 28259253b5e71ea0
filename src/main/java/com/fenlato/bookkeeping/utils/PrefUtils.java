/*
 * Static helpers over one private SharedPreferences file that store a last-period-start string and
 * a first-run flag; each call reopens the file by name through the given Context.
 */
package com.fenlato.bookkeeping.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    private static final String PREF_NAME = "duomi_prefs";
    private static final String KEY_LAST_PERIOD_START = "last_period_start";
    private static final String KEY_FIRST_RUN = "first_run";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk later, so a read right after
     * already sees the new value.
     */
    public static void setLastPeriodStart(Context context, String lastTime) {
        getPrefs(context).edit().putString(KEY_LAST_PERIOD_START, lastTime).apply();
    }

    public static String getLastPeriodStart(Context context) {
        // Returns an empty string, not null, when nothing has been stored.
        return getPrefs(context).getString(KEY_LAST_PERIOD_START, "");
    }

    public static void setFirstRun(Context context, boolean isFirst) {
        getPrefs(context).edit().putBoolean(KEY_FIRST_RUN, isFirst).apply();
    }

    public static boolean isFirstRun(Context context) {
        // Defaults to true, so a fresh install reports a first run until setFirstRun(context,
        // false) is called.
        return getPrefs(context).getBoolean(KEY_FIRST_RUN, true);
    }
}
