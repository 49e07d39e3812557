package de.mh21.agenda;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * provides required week information
 */
public class AgendaYear {
    /** the year represented by this object */
    private final int year;
    /** the number of weeks in this year */
    private final int weeks;
    /** the first day of the year */
    private final Calendar firstDayOfYear;
    /** the first day of the first week */
    private final Calendar firstDayOfFirstWeek;
    /** the last day of the year */
    private final Calendar lastDayOfYear;
    /** the last day of the last week */
    private final Calendar lastDayOfLastWeek;

    /**
     * Calculates various dates
     * @param year the year for which the page shall be generated
     */
    public AgendaYear(final int year) {
        // Month 0 is January.
        this(new GregorianCalendar(year, 0, 1));
    }

    /**
     * Calculates various dates
     * @param calendar a calendar pointing to the target year
     */
    public AgendaYear(final Calendar calendar) {
        year = calendar.get(Calendar.YEAR);

        // Only the year is kept, so the clones below start at 1 January, midnight. Week numbering
        // follows the calendar's locale rules.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // This is 52 or 53, depending on those rules.
        weeks = calendar.getActualMaximum(Calendar.WEEK_OF_YEAR);
        firstDayOfFirstWeek = (Calendar) calendar.clone();
        // Week 1 may start in the previous December.
        firstDayOfFirstWeek.set(Calendar.WEEK_OF_YEAR, 1);
        firstDayOfFirstWeek.set(Calendar.DAY_OF_WEEK, firstDayOfFirstWeek.getFirstDayOfWeek());
        firstDayOfYear = (Calendar) calendar.clone();
        firstDayOfYear.set(Calendar.DAY_OF_YEAR, 1);
        lastDayOfYear = (Calendar) calendar.clone();
        lastDayOfYear.set(Calendar.DAY_OF_YEAR, lastDayOfYear.getActualMaximum(Calendar.DAY_OF_YEAR));
        lastDayOfLastWeek = (Calendar) calendar.clone();
        lastDayOfLastWeek.set(Calendar.WEEK_OF_YEAR, lastDayOfLastWeek.getActualMaximum(Calendar.WEEK_OF_YEAR));
        lastDayOfLastWeek.set(Calendar.DAY_OF_WEEK, lastDayOfLastWeek.getFirstDayOfWeek());
        // Rolling stays inside the week and gives its last day, for example Monday to Sunday. That
        // day may lie in the next January.
        lastDayOfLastWeek.roll(Calendar.DAY_OF_WEEK, 6);
    }

    /**
     * Get the first day of the desired week
     * 
     * @param week the week number whose first day shall be returned
     * @return the calendar pointing to the requested date
     */
    public final Calendar getFirstDayOfWeek(final int week) {
        // The clone leaves the shared field unchanged. Week 1 returns the first day itself.
        final Calendar result = (Calendar) firstDayOfFirstWeek.clone();
        result.add(Calendar.WEEK_OF_YEAR, week - 1);
        return result;
    }

    /**
     * Determine the weeks for the given date in the current year
     * 
     * @param dayOfMonth the day of month to search for
     * @param month the month to search for (0-11)
     * @return the weeks in the current year represented by day / month
     */
    public final Set<Integer> getWeeks(final int dayOfMonth, final int month) {
        final Set<Integer> result = new HashSet<Integer>();

        final Calendar calendar = (Calendar) firstDayOfYear.clone();
        // The calendar is lenient, so 29 February in a non-leap year becomes 1 March.
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.MONTH, month);

        // The date is tried in each year the displayed weeks touch, so 30 December can map both to
        // week 1 and to the last week.
        for (int testYear = firstDayOfFirstWeek.get(Calendar.YEAR); testYear <= lastDayOfLastWeek.get(Calendar.YEAR); testYear++) {
            calendar.set(Calendar.YEAR, testYear);
            if (calendar.before(firstDayOfFirstWeek) || calendar.after(lastDayOfLastWeek)) {
                continue;
            }
            result.add(calendar.get(Calendar.WEEK_OF_YEAR));
        }
        return result;
    }

    /**
     * Get the number of weeks in this year
     * 
     * @return the number of weeks in this year
     */
    public final int getNumberOfWeeks() {
        return weeks;
    }

    /**
     * Get this year's number
     * 
     * @return this year's number
     */
    public final int getYear() {
        return year;
    }
}
