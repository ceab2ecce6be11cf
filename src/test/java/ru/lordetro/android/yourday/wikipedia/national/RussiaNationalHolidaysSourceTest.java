/*
 * Each test builds calendars through day() with a chosen first weekday, then asks one holiday of
 * RussiaNationalHolidaysSource whether that date is its day. The dates are picked so that a date's
 * week of the month differs from how many times its weekday has occurred so far.
 */
package ru.lordetro.android.yourday.wikipedia.national;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Holiday date tests on calendars with given week rules; plain JUnit, no Android classes. */
public class RussiaNationalHolidaysSourceTest {

    @Test
    public void lastSundayOfNovemberFollowsTheRequestedYear() {
        Holiday holiday = new RussiaNationalHolidaysSource.HolidayNovLastSunday();

        // the fourth Sunday is the last one in 2024, the fifth in 2026
        assertTrue(holiday.isYourDay(day(2024, Calendar.NOVEMBER, 24, Calendar.MONDAY)));
        assertTrue(holiday.isYourDay(day(2026, Calendar.NOVEMBER, 29, Calendar.MONDAY)));
        // November 2026 has five Sundays (1, 8, 15, 22, 29), so the 22nd is only the fourth.
        assertFalse(holiday.isYourDay(day(2026, Calendar.NOVEMBER, 22, Calendar.MONDAY)));
    }

    @Test
    public void secondSaturdayOfAugustStartingOnSunday() {
        Holiday holiday = new RussiaNationalHolidaysSource.HolidayAug2ndSaturday();

        // August 2021 begins on a Sunday that forms a Monday-first week on its own. So the 7th,
        // its first Saturday, lies in week 2, and the second Saturday is the 14th.
        assertFalse(holiday.isYourDay(day(2021, Calendar.AUGUST, 7, Calendar.MONDAY)));
        assertTrue(holiday.isYourDay(day(2021, Calendar.AUGUST, 14, Calendar.MONDAY)));
    }

    @Test
    public void fourthSaturdayOfJulyStartingOnSunday() {
        Holiday holiday = new RussiaNationalHolidaysSource.HolidayJul4thSaturday();

        // July 2018 also begins on a Sunday. The 21st lies in the fourth Monday-first week but is
        // the third Saturday.
        assertFalse(holiday.isYourDay(day(2018, Calendar.JULY, 21, Calendar.MONDAY)));
        assertTrue(holiday.isYourDay(day(2018, Calendar.JULY, 28, Calendar.MONDAY)));
    }

    @Test
    public void thirdSundayWithSundayFirstWeeks() {
        Holiday holiday = new RussiaNationalHolidaysSource.HolidayAug3rdSunday();

        // August 2022 begins on a Monday
        assertFalse(holiday.isYourDay(day(2022, Calendar.AUGUST, 14, Calendar.SUNDAY)));
        assertTrue(holiday.isYourDay(day(2022, Calendar.AUGUST, 21, Calendar.SUNDAY)));
    }

    /** A calendar on that day whose weeks start on firstDayOfWeek, one day making a first week. */
    private static Calendar day(int year, int month, int dayOfMonth, int firstDayOfWeek) {
        Calendar cal = Calendar.getInstance();
        // Clears the current time, so only the date set below counts.
        cal.clear();
        cal.setFirstDayOfWeek(firstDayOfWeek);
        cal.setMinimalDaysInFirstWeek(1);
        cal.set(year, month, dayOfMonth);
        return cal;
    }
}
