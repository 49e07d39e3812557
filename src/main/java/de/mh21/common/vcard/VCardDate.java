package de.mh21.common.vcard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * a date parsed from a vCard property such as BDAY, with or without a year
 */
public final class VCardDate
{
	/** a full date, with or without dashes, maybe followed by a time: 1980-05-17, 19800517, 1980-05-17T10:00:00Z */
	private static final Pattern FULL_DATE = Pattern.compile("(\\d{4})-?(\\d{2})-?(\\d{2})(T.*)?");

	/** a date without a year: --05-17 or --0517 */
	private static final Pattern NO_YEAR = Pattern.compile("--(\\d{2})-?(\\d{2})");

	/** the year, 0 if unknown */
	private final int year;

	/** the month, 1 to 12 */
	private final int month;

	/** the day of month */
	private final int day;

	/**
	 * constructor
	 * 
	 * @param value the property value
	 * @throws IllegalArgumentException if the value is no date in a known form
	 */
	public VCardDate(final String value)
	{
		Matcher m = FULL_DATE.matcher(value);
		if (m.matches())
		{
			year = Integer.parseInt(m.group(1));
			month = Integer.parseInt(m.group(2));
			day = Integer.parseInt(m.group(3));
			return;
		}
		m = NO_YEAR.matcher(value);
		if (m.matches() == false)
			throw new IllegalArgumentException("Date not understood: " + value);
		year = 0;
		month = Integer.parseInt(m.group(1));
		day = Integer.parseInt(m.group(2));
	}

	/**
	 * @return the year, or 0 when the date has none
	 */
	public int getYear()
	{
		return year;
	}

	/**
	 * @return the month, 1 to 12
	 */
	public int getMonth()
	{
		return month;
	}

	/**
	 * @return the day of month
	 */
	public int getDay()
	{
		return day;
	}

	/**
	 * @return the date as 17.05.1980, or 17.05. without a year
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		if (year == 0)
			return String.format("%02d.%02d.", day, month);
		return String.format("%02d.%02d.%04d", day, month, year);
	}
}
