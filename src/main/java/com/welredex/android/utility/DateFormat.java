/*
 * Turns a past date into a short label relative to the current time: now, a count of minutes or
 * hours, yesterday, a weekday name, or a full date. Unit words come from the context's string
 * resources, so each label can be localised. The full date comes from the DateConvertor helper
 * with the pattern "MMM d, yyyy".
 */
package com.welredex.android.utility;

import android.content.Context;

import com.welredex.android.R;

import java.util.Calendar;
import java.util.Date;

public class DateFormat {
    public static String dateToString(Context context, Date historicalDate) {
        Date today = new Date();
        // Elapsed milliseconds. A future date gives a negative diff, which lands in the first
        // branch and reads as now.
        long diff = today.getTime() - historicalDate.getTime();
        // Equals 86,400,000 ms, which still fits in int before it is widened to long, so oneDay *
        // 6 is computed in long.
        long oneDay = 1000 * 60 * 60 * 24;
        String historicalDateString;
        if (diff < 1000 * 60) {
            historicalDateString = context.getString(R.string.unit_time_now);
        } else if (diff < 1000 * 60 * 60) {
            // Integer division truncates, so 150,000 ms gives 2 minutes.
            int minutes = (int)(diff / (1000 * 60));
            historicalDateString = minutes + " ";
            // Only a count of exactly one takes the singular unit. Zero never reaches here because
            // anything under a minute reads as now.
            if (minutes == 1) historicalDateString += context.getString(R.string.unit_time_minute);
            else historicalDateString += context.getString(R.string.unit_time_minutes);
        } else if (diff < oneDay) {
            int hours = (int)(diff / (1000 * 60 * 60));
            historicalDateString = hours + " ";
            if (hours == 1) historicalDateString += context.getString(R.string.unit_time_hour);
            else historicalDateString += context.getString(R.string.unit_time_hours);
        } else if (diff < oneDay * 6) {
            // This branch only covers one to six days of elapsed time, so an item from 20 hours
            // ago shows hours even if it fell on the previous calendar day. Here calendar days are
            // compared instead of elapsed time.
            Calendar historicalCalendar = Calendar.getInstance();
            historicalCalendar.setTime(historicalDate);
            Calendar yesterdayCalendar = Calendar.getInstance();
            // Year and day-of-year must both match, so the same day-of-year in another year
            // doesn't count as yesterday.
            yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
            if (historicalCalendar.get(Calendar.YEAR) == yesterdayCalendar.get(Calendar.YEAR)
                    && historicalCalendar.get(Calendar.DAY_OF_YEAR) == yesterdayCalendar.get(Calendar.DAY_OF_YEAR))
                historicalDateString = context.getString(R.string.unit_day_yesterday);
            else {
                // DAY_OF_WEEK is 1–7, so every value hits a named case. The default would leave an
                // empty label.
                switch (historicalCalendar.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.MONDAY:
                        historicalDateString = context.getString(R.string.unit_day_mon);
                        break;
                    case Calendar.TUESDAY:
                        historicalDateString = context.getString(R.string.unit_day_tue);
                        break;
                    case Calendar.WEDNESDAY:
                        historicalDateString = context.getString(R.string.unit_day_wed);
                        break;
                    case Calendar.THURSDAY:
                        historicalDateString = context.getString(R.string.unit_day_thu);
                        break;
                    case Calendar.FRIDAY:
                        historicalDateString = context.getString(R.string.unit_day_fri);
                        break;
                    case Calendar.SATURDAY:
                        historicalDateString = context.getString(R.string.unit_day_sat);
                        break;
                    case Calendar.SUNDAY:
                        historicalDateString = context.getString(R.string.unit_day_sun);
                        break;
                    default:
                        historicalDateString = "";
                        break;
                }
            }
        } else historicalDateString = DateConvertor.dateToString(historicalDate, "MMM d, yyyy");
        return historicalDateString;
    }
}
