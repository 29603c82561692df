package com.orange.labs.mdcadvanced.utils;

import com.orange.labs.mdcadvanced.model.Constants;

import java.util.Calendar;

public class UtilsDatePeriods {

    /**
     * Returns the unique period reference for a calendar day
     * @param calendar calendar in desired day
     * @return unique period reference
     */
    public static long getPeriodRefDay(Calendar calendar) {
        // Day of year is at most 366, so 1000 * year cannot collide. Day 45 of 2024 gives 2024045.
        return 1000 * calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the monthly period dates given a monthly period start day and a date in the middle
     * of a given month.
     * @param inputCalendarMonth date in the middle of the desired month
     * @param periodStartDay period start day
     * @return 2 element array of Calendars (copies of those passed as parameters!), created with
     * the start date at index 0 and end date at index 1.
     */
    public static Calendar[] getMonthlyPeriodDates(Calendar inputCalendarMonth, int periodStartDay) {
        Calendar periodStartDate = (Calendar)inputCalendarMonth.clone();
        // Move to day 1 before any month arithmetic so that adding or subtracting months never
        // clamps. Jan 31 plus one month would otherwise land on Feb 28/29 and shift the period.
        periodStartDate.set(Calendar.DATE, 1);
        // A day before the start day belongs to the period that began in the previous month.
        if(inputCalendarMonth.get(Calendar.DATE) < periodStartDay) {
            // input month before period start day -> adjust periodStartDate
            periodStartDate.add(Calendar.MONTH, -1);
        }
        Calendar periodEndDate = (Calendar)periodStartDate.clone();
        periodEndDate.add(Calendar.MONTH, 1);
        // This checks against the start month's length. If the start day does not exist in that
        // month, the period starts on the 1st of the next month.
        if(periodStartDay > periodStartDate.getActualMaximum(Calendar.DATE)) {
            // period start day is after month end. actual start date must be next month start
            // ex: period start day 31 -> actual start date March 1 (normally February 31)
            periodStartDate.add(Calendar.MONTH, 1);
        } else {
            periodStartDate.set(Calendar.DATE, periodStartDay);
        }
        // This checks against the end month's length. With start day 31, a period starting Feb 1
        // ends Feb 28 rather than an overflowing Feb 30.
        if(periodStartDay-1 > periodEndDate.getActualMaximum(Calendar.DATE)) {
            // day before period start day is after month end. actual end date must be month end
            // ex: period start day 31 -> actual end date February 28 (normally February 30)
            periodEndDate.set(Calendar.DATE, periodEndDate.getActualMaximum(Calendar.DATE));
        } else {
            periodEndDate.set(Calendar.DATE, periodStartDay);
            periodEndDate.add(Calendar.DATE, -1);
        }
        set0h0m0s(periodStartDate);
        set0h0m0s(periodEndDate);
        return new Calendar[]{periodStartDate, periodEndDate};
    }

    /**
     * Returns the start and end date for the weekly period, given a weekly period start day and
     * a date in the middle of a given week.
     * @param inputCalendarWeek date in the middle of the desired week
     * @param periodStartDay first day of a weekly period
     * @return 2 element array of Calendars, with start date at index 0 and end-date at index 1
     */
    public static Calendar[] getWeeklyPeriodDates(Calendar inputCalendarWeek, int periodStartDay) {
        // Converts the 0 = Sunday .. 6 = Saturday convention to Calendar.DAY_OF_WEEK (1 = Sunday
        // .. 7 = Saturday), so 0 becomes 1 and 6 becomes 7. An input of 7 also maps to 1.
        periodStartDay = (periodStartDay % 7) + 1;

        // The step back below is (7 + today - startDay) % 7, which is always 0..6. For example,
        // Wednesday (4) with a Monday start (2) moves back 2 days, and a Monday start on a Monday
        // stays put.
        Calendar periodStartDate = (Calendar)inputCalendarWeek.clone();
        // Calendar.DAY_OF_WEEK counts from 1 = Sunday to 7 = Saturday
        periodStartDate.add(Calendar.DATE,
                -(7 + inputCalendarWeek.get(Calendar.DAY_OF_WEEK) - periodStartDay)%7);
        Calendar periodEndate = (Calendar)periodStartDate.clone();
        periodEndate.add(Calendar.DATE, 6);
        set0h0m0s(periodStartDate);
        set0h0m0s(periodEndate);
        return new Calendar[]{periodStartDate, periodEndate};
    }

    /**
     * periodStartDay is a day of the month when monthly, otherwise 0 = Sunday .. 6 = Saturday.
     */
    public static Calendar[] getPeriodDates(Calendar inputCalendarPeriodMiddle, int periodStartDay,
                                            boolean periodIsMonthly) {
        return periodIsMonthly ? getMonthlyPeriodDates(inputCalendarPeriodMiddle, periodStartDay)
                : getWeeklyPeriodDates(inputCalendarPeriodMiddle, periodStartDay);
    }

    /**
     * Returns the unique period reference for a monthly period starting at a periodStartDay and
     * ending in the day before the same day of the following month. The reference is a long
     * formatted as YYYYMMDDYYYYMMDD where the first 8 digits are the year-month-day of start of
     * period and the last 8 are the year-month-day for the end of the period.
     * @param inputCalendarMonth calendar pointing in the middle of the desired month
     * @param periodStartDay number of the day of the month where period starts. For example,
     *                       if 11, period goes from one month day 11 to the next month day 10
     * @return unique period reference
     */
    public static long getPeriodMonth(Calendar inputCalendarMonth, int periodStartDay) {
        Calendar[] monthlyPeriodDates = getMonthlyPeriodDates(inputCalendarMonth, periodStartDay);
        return getPeriod(monthlyPeriodDates[0], monthlyPeriodDates[1]);
    }

    /**
     * Returns the unique period reference for a weekly period starting at a periodStartDay.
     * The reference is a long formatted as YYYYMMDDYYYYMMDD where the first 8 digits are the
     * year-month-day of start of period and the last 8 are the year-month-day for the end of
     * the period.
     * @param inputCalendarWeek calendar pointing in the middle of the desired week
     * @param periodStartDay day of the week where period starts 0 - SUNDAY ... 6 - SATURDAY
     * @return unique period reference
     */
    public static long getPeriodWeek(Calendar inputCalendarWeek, int periodStartDay) {
        Calendar[] weeklyPeriodDates = getWeeklyPeriodDates(inputCalendarWeek, periodStartDay);
        return getPeriod(weeklyPeriodDates[0], weeklyPeriodDates[1]);
    }

    /**
     * Returns a unique reference for a period, given the start and end date of the period
     * @param calendarStartDate start date of the period
     * @param calendarEndDate end date of the period
     * @return unique period reference -> YYYYMMDDYYYYMMDD
     */
    public static long getPeriod(Calendar calendarStartDate, Calendar calendarEndDate) {
        // Calendar.MONTH is 0-based, hence the +1. Jan 11 to Feb 10 of 2024 gives
        // 2024011120240210, which fits easily in a long.
        return (long) calendarStartDate.get(Calendar.YEAR) * 1000000000000l + // YYYY000000000000
                (long) (calendarStartDate.get(Calendar.MONTH) + 1) * 10000000000l + // YYYYMM0000000000
                (long) calendarStartDate.get(Calendar.DATE) * 100000000l + // YYYYMMDD00000000
                (long) calendarEndDate.get(Calendar.YEAR) * 10000l + // YYYYMMDDYYYY0000
                (long) (calendarEndDate.get(Calendar.MONTH) + 1) * 100l + // YYYYMMDDYYYYMM00
                (long) calendarEndDate.get(Calendar.DATE); // YYYYMMDDYYYYMMDD
    }

    /**
     * Returns the percent of the consumption period which has already passed
     * @param periodStartDay defined as number of day in a month {1..31} or day in a week {0,.. 6}
     * @param periodResetPolicy either MONTHLY or WEEKLY
     * @return current percent {0..1} of period passed
     */
    public static double currentPercentOfPeriod(int periodStartDay, Constants.ResetPolicy periodResetPolicy) {
        Calendar[] periodDates =
                (periodResetPolicy == Constants.ResetPolicy.MONTHLY)
                        ? getMonthlyPeriodDates(Calendar.getInstance(), periodStartDay)
                        : getWeeklyPeriodDates(Calendar.getInstance(), periodStartDay);
        // The end date is midnight at the start of the last day, so one day is added to cover it.
        // A weekly period spans 6 + 1 = 7 days.
        long periodLengthMillis = Constants.TWENTY_FOUR_HOUR + periodDates[1].getTimeInMillis() - periodDates[0].getTimeInMillis();
        return 1.0 * (Calendar.getInstance().getTimeInMillis() -
                periodDates[0].getTimeInMillis()) / periodLengthMillis;
    }

    /**
     * Returns the time left until start of the next period
     * @param periodStartDay start of the period as a day of a month e.g. 12 or day of a week e.g. 1
     * @param periodResetPolicy enum either MONTHLY or WEEKLY
     * @return time left in milliseconds until start of the next period
     */
    public static long timeLeftUntilNextReset(int periodStartDay, Constants.ResetPolicy periodResetPolicy) {
        Calendar[] periodDates =
                (periodResetPolicy == Constants.ResetPolicy.MONTHLY)
                        ? getMonthlyPeriodDates(Calendar.getInstance(), periodStartDay)
                        : getWeeklyPeriodDates(Calendar.getInstance(), periodStartDay);
        // Midnight of the last day plus one day is the start of the next period.
        return Constants.TWENTY_FOUR_HOUR + periodDates[1].getTimeInMillis() -
                Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Returns the first date of the period to which the input monthly period reference belongs
     * @param monthlyPeriod unique period reference of a monthly period
     * @return calendar set to the 0h0m0s of date corresponding to the start date of the period
     */
    public static Calendar extractMonthlyPeriodStartDate(long monthlyPeriod) {
        // YYYYMMDDYYYYMMDD/100000000 = YYYYMMDD (start date)
        long monthlyPeriodStartDate = monthlyPeriod / 100000000;
        // The end-date extractor reads only the lowest 8 digits, so it also decodes the start date
        // once that has been shifted down.
        return extractMonthlyPeriodEndDate(monthlyPeriodStartDate);
    }

    /**
     * Returns the last day of the period to which the input monthly period reference belongs
     * @param monthlyPeriod unique period reference of a monthly period
     * @return calendar set to the 0h0m0s of date corresponding to the end date of the period
     */
    public static Calendar extractMonthlyPeriodEndDate(long monthlyPeriod) {
        // Starts from the current instant and overwrites year, month and day. The time is then
        // cleared by set0h0m0s.
        Calendar date = Calendar.getInstance();
        // YYYYMMDDYYYYMMDD/10000) % 10000 -> Y Y Y Y
        date.set(Calendar.YEAR, (int)((monthlyPeriod / 10000) % 10000));
        // YYYYMMDDYYYYMMDD/100) % 100 -> M M
        date.set(Calendar.MONTH, (int)((monthlyPeriod / 100) % 100) - 1);
        // YYYYMMDDYYYYMMDD % 100 -> D D
        date.set(Calendar.DATE, (int)(monthlyPeriod % 100));
        set0h0m0s(date);
        return date;
    }

    /**
     * Returns the week reference of a calendar. The first week of the year is the one which
     * contains the first day of the year, and weeks start on the given period start day.
     * @param calendarWeek calendar pointing in the desired week
     * @param periodStartDay week start day expressed as Calendar.DAY_OF_WEEK
     * @return week reference formatted as YYYYWW
     */
    public static int getPeriodRefWeek(Calendar calendarWeek, int periodStartDay) {
        // The clone keeps the caller's week settings unchanged.
        Calendar calendar = (Calendar) calendarWeek.clone();
        // Unlike the weekly methods above, periodStartDay here is already a Calendar.DAY_OF_WEEK
        // value (1..7).
        calendar.setFirstDayOfWeek(periodStartDay);
        // With a minimum of one day, the week containing January 1 is always week 1.
        calendar.setMinimalDaysInFirstWeek(1);
        int year = calendar.get(Calendar.YEAR);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // Late-December days in that week belong to the next year's week 1.
        if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            year++;
        }
        return 100 * year + week; // YYYY00 + WW
    }

    /**
     * Sets the time to the start of the day: hour, minute, second and millisecond cleared.
     */
    static void set0h0m0s(Calendar date) {
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
    }
}
