/*
 * Provides static helpers that format byte sizes and counts, build a 128-space string, check
 * whether a path exists, and start activities. The activity and file helpers swallow any Throwable
 * instead of reporting it.
 */
package it.medieval.dualfm_xt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public final class FileUtils {

    private static final String[] units = { "bytes", "KiB", "MiB", "GiB", "TiB", "PiB", "EiB", "ZiB", "YiB" };

    /**
     * Returns 128 spaces. The loop bound is the buffer's capacity, which stays 128 because the
     * appends never exceed it.
     */
    public static final String spaces() {
        StringBuffer spaces = new StringBuffer(128);
        for (int i = 0; i < spaces.capacity(); ++i)
            spaces.append(' ');
        return spaces.toString();
    }

    public static final String formatSize(long size) {
        long unshifted = size;
        int unitIndex = 0;

        // Uses a strict greater-than, so exactly 1024 stays "1024 bytes". For example, 1536 shifts
        // once to 1 with unshifted 1536. Its low ten bits, 512, times 1/1024 add 0.5, giving "1.50
        // KiB".
        while (size > 1024) {
            unitIndex += 1;
            unshifted = size;
            size >>>= 10;
        }

        // Only the ten bits dropped by the last shift form the fraction; earlier bits are lost.
        return unitIndex > 0 ? String.format("%1.2f %s", (unshifted & 0x3ff) * 0.0009765625 + size, units[unitIndex]) : String.format("%d %s", size, units[unitIndex]);
    }

    public static final void startActivityForResultSafely(final Activity activity, final Intent intent) {
        try {
            // The request code is always 1, and failures are silent.
            activity.startActivityForResult(intent, 1);
        }

        catch (Throwable t) {
        }
    }

    public static final void startActivitySafely(final Context context, final Intent intent) {
        try {
            // Outside an Activity, Android requires FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (context instanceof Activity == false)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }

        catch (Throwable t) {
        }
    }

    public static final boolean fileExists(final String path) {
        boolean result = false;
        try {
            result = new File(path).exists();
        }

        catch (Throwable t) {
        }

        return result;
    }

    /**
     * Formats with grouping separators and the "bytes" label. For example, 12345 becomes "12,345
     * bytes" in an English locale.
     */
    public static final String formatCount(final long count) {
        return new StringBuilder(String.format("%,d", count)).append(" ").append(units[0]).toString();
    }
}
