package de.mh21.common.vcard;

import java.util.Comparator;

/**
 * comparator based on month and day of a date of VCard objects
 */
public abstract class VCardAnniversaryComparator implements Comparator<VCard>
{
	/**
	 * get the date
	 * 
	 * @param card the card
	 * @return the date
	 */
	protected abstract VCardDate getField(final VCard card);

	/**
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(final VCard one, final VCard two)
	{
		final VCardDate date1 = getField(one);
		final VCardDate date2 = getField(two);

		// compare: month first, then day
		int result = date1.getMonth() - date2.getMonth();
		if (result == 0)
			result = date1.getDay() - date2.getDay();

		return result;
	}
}
