package com.torrotix.commons.util;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * A SimpleDateFormat that several threads may share.
 */
public class SynchronizedDateFormat extends SimpleDateFormat {

    private static final long serialVersionUID = 1L;

    public static SynchronizedDateFormat getInstance(String pattern) {
        return new SynchronizedDateFormat(pattern);
    }

    public static SynchronizedDateFormat getInstance(String pattern, TimeZone timeZone) {
        SynchronizedDateFormat result = new SynchronizedDateFormat(pattern);
        result.setTimeZone(timeZone);
        return result;
    }

    protected SynchronizedDateFormat(String pattern) {
        super(pattern);
    }

    @Override
    public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        return super.format(date, toAppendTo, pos);
    }

    @Override
    public synchronized Date parse(String text, ParsePosition pos) {
        return super.parse(text, pos);
    }

    @Override
    public synchronized void setTimeZone(TimeZone zone) {
        super.setTimeZone(zone);
    }
}
