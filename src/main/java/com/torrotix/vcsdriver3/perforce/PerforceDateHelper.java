package com.torrotix.vcsdriver3.perforce;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PerforceDateHelper {
    
    /**
     * Shifts the date by the given (possibly fractional) number of hours.
     */
    public static Date actuateDate(Date date, double timezoneDifference) {
        Date result = date;
        if (date != null) {
            // For a null date or a zero offset, the same Date instance is returned.
            if (timezoneDifference != 0d) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.HOUR_OF_DAY, (int) timezoneDifference);
                int minDiff = (int) (timezoneDifference * 60.0) % 60;
                if (minDiff != 0) {
                    calendar.add(Calendar.MINUTE, minDiff);
                }
                result = calendar.getTime();
            }
        }
        return result;
    }
    
    @Deprecated
    public static Date getLocalDate(Date remoteDate, TimeZone remoteTimezone) {
        Date result = remoteDate;
        
        TimeZone localTimezone = Calendar.getInstance().getTimeZone();
        
        if (!localTimezone.equals(remoteTimezone)) {
            Calendar remote = Calendar.getInstance(remoteTimezone);
            remote.setTime(remoteDate);
            
            Calendar local = Calendar.getInstance();
            local.setTimeInMillis(remote.getTimeInMillis());
            
            result = local.getTime();
        }
        return result;
    }
    
    /**
     * Get the date difference in hours
     */
    public static double getHourDifference(long base, long target) {
        double result = 0;
        boolean negative = false;
        double hoursCorrection = 0d;
        
        // to begin, take the difference in hours, ignoring minutes
        result = (int) ((base - target) / (60 * 60 * 1000));
        
        int minuteDiff = (int) ((base - target) / 1000 / 60 % 60);
        
        // get minutes so we can deal with timezones that aren't in whole numbers
        if (minuteDiff < 0) {
            negative = true;
            minuteDiff = -1 * minuteDiff; // set to a positive number
        }
        
        if ((30 - minuteDiff < 5) && (30 - minuteDiff > -5)) {
            // set to +/- .5 if within +/-5 minutes of 30
            hoursCorrection = 0.5d;
        } 
        else if (minuteDiff > 55) {
            // set to +1 if above 55 minutes
            hoursCorrection = 1.d;
        }
        if (hoursCorrection != 0) {
            result += ((negative ? -1 : 1) * hoursCorrection);
        }
        
        return result;
    }
}
