package com.pelnebex.pockupation.util;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Date texts shown in the job lists and the job header.
 */
public class PCDateUtils {

    /**
     * The start time relative to now with the time of day, e.g. "in 2 days, 14:30". Times more
     * than a week away show the date instead.
     */
    public static String getOurRelativeDateTimeString(Context context, long time) {
        CharSequence text = DateUtils.getRelativeDateTimeString(context, time,
                DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
        return text.toString();
    }
}
