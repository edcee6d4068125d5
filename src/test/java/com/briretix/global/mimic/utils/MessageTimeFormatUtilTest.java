package com.briretix.global.mimic.utils;

import static org.junit.Assert.assertEquals;

import com.briretix.global.mimic.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MessageTimeFormatUtilTest {

    @Test
    public void ageInSecondsMinutesHoursDaysThenMonthAndDay() {
        AppHost.backend();
        long now = System.currentTimeMillis();
        assertEquals("1s", MessageTimeFormatUtil.format(now + 5000));
        assertEquals("30s", MessageTimeFormatUtil.format(now - 30500));
        assertEquals("44m", MessageTimeFormatUtil.format(now - 44 * 60000 - 500));
        assertEquals("1h", MessageTimeFormatUtil.format(now - 45 * 60000));
        assertEquals("23h", MessageTimeFormatUtil.format(now - 86400000 + 60000));
        assertEquals("29d", MessageTimeFormatUtil.format(now - 29 * 86400000L - 60000));
        assertEquals("Mar-07", MessageTimeFormatUtil.format(new GregorianCalendar(2016, Calendar.MARCH, 7, 12, 0).getTimeInMillis()));
        assertEquals("Sept-30", MessageTimeFormatUtil.format(new GregorianCalendar(2016, Calendar.SEPTEMBER, 30, 23, 0).getTimeInMillis()));
    }
}
