/*
 * Checks TimestampConvertor's duration arithmetic, text formats and calendar-month helpers against
 * hand-worked values, and UsernameUtil's cleaning of usernames.
 */
package com.pelnebex.pockupation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.pelnebex.pockupation.util.TimestampConvertor;
import com.pelnebex.pockupation.util.UsernameUtil;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UtilTest extends AppTestCase {

    private static final long DAY = 24 * HOUR;

    @Test
    public void timestampConvertorSplitsDurationsAndMonths() {
        assertEquals(2 * DAY, TimestampConvertor.getDaysInMillis(2));
        // 1 h 2 min 3 s is 3600 + 120 + 3 = 3723 s, or 3723000 ms.
        assertEquals(3723000, TimestampConvertor.hmsToTimestamp(1, 2, 3));
        // A year counts as 365 days and a month as 30, so 1 y 2 m 3 d is 365 + 60 + 3 days.
        assertEquals((365 + 60 + 3) * DAY, TimestampConvertor.ymdToTimestamp(1, 2, 3));
        // The extra hour is dropped because only whole days are split into years, months and days.
        assertArrayEquals(new long[]{1, 2, 3}, TimestampConvertor.timeStampToYMD((365 + 60 + 3) * DAY + HOUR));
        // 90061999 ms is 1 day + 1 h + 1 min + 1 s + 999 ms, and the milliseconds are dropped.
        assertArrayEquals(new long[]{1, 1, 1, 1}, TimestampConvertor.timeStampToDHMS(90061999));
        // 90000000 ms is 25 h; without a day field the hours do not wrap.
        assertArrayEquals(new long[]{25, 0, 0}, TimestampConvertor.timeStampToHMS(90000000));
        assertEquals("1d 01:01:01", TimestampConvertor.timestampToText(90061000));
        // 86399000 ms is one second short of a day, so no day prefix is written.
        assertEquals("23:59:59", TimestampConvertor.timestampToText(86399000));
        assertEquals("01.02.03", TimestampConvertor.timestampToText(3723000, "."));

        long time = new GregorianCalendar(2023, Calendar.DECEMBER, 15, 13, 45, 30).getTimeInMillis() + 123;
        assertEquals(15, TimestampConvertor.getDayFromTimestamp(time));
        assertEquals("Dec", TimestampConvertor.getShortMonthFromTimestamp(time));
        assertEquals("December", TimestampConvertor.getLongMonthFromTimestamp(time));
        assertEquals("2023", TimestampConvertor.getYearFromTimestamp(time));
        assertEquals("December 2023", TimestampConvertor.getMonthAndYearFromTimestamp(time));
        assertEquals(new GregorianCalendar(2023, Calendar.DECEMBER, 1).getTimeInMillis(),
                TimestampConvertor.getBeginningOfMonthTimestamp(time));
        // The end of a month is the first instant of the next month, here crossing into the next
        // year.
        assertEquals(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTimeInMillis(),
                TimestampConvertor.getEndOfMonthTimestamp(time));
    }

    @Test
    public void usernameUtilMakesChannelSafeNames() {
        // Dots and the at sign become hyphens, while letters, digits, underscores and hyphens are
        // kept, as the second case shows.
        assertEquals("ann-lee-mail-example-com", UsernameUtil.sanitizeUsername("ann.lee@mail.example.com"));
        assertEquals("plain_name-1", UsernameUtil.sanitizeUsername("plain_name-1"));
    }
}
