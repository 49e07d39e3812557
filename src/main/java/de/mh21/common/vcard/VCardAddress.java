package de.mh21.common.vcard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * container class for one address parsed from ADR property of a VCard
 */
public final class VCardAddress
{
	/** first line of address */
	private final String address;

	/** second line of address */
	private final String moreAddress;

	/** the street */
	private final String street;

	/** the post code */
	private final String postalCode;

	/** the town */
	private final String town;

	/** the region or state */
	private final String region;

	/** the country */
	private final String country;

	/**
	 * constructor
	 * 
	 * @param values address components in the order: address, more address, street, town, region, postal code, country
	 */
	public VCardAddress(final Iterable<String> values)
	{
		// The iterable must yield at least seven values, in this order: town fourth, region fifth,
		// postal code sixth. Extra values are ignored.
		final Iterator<String> it = values.iterator();
		this.address = it.next();
		this.moreAddress = it.next();
		this.street = it.next();
		this.town = it.next();
		this.region = it.next();
		this.postalCode = it.next();
		this.country = it.next();
	}

	/**
	 * generate the full address line (converted from format)
	 * 
	 * @return String representation of address
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		boolean first = true;
		final List<String> lines = getAddressLines();
		final StringBuilder result = new StringBuilder();
		for (final String l : lines)
		{
			if (first)
				first = false;
			else
				result.append("\n");
			result.append(l);
		}
		return result.toString();
	}

	/**
	 * create lines for pretty printing the address
	 * 
	 * @return list of lines
	 */
	public List<String> getAddressLines()
	{
		List<String> result = new ArrayList<String>();

		// nicely format the address
		appendNotEmpty(result, null, this.address);
		appendNotEmpty(result, null, this.moreAddress);
		appendNotEmpty(result, null, this.street);
		// Postal code and town share one line, region and country another; empty parts are dropped
		// together with their delimiter. Example: "12345" and "Town" give "12345 Town"; only a
		// country gives just the country.
		appendNotEmpty(result, " ", this.postalCode, this.town);
		appendNotEmpty(result, ", ", this.region, this.country);
		result = Collections.unmodifiableList(result);

		return result;
	}

	/**
	 * appends the parts to the list if not empty
	 * 
	 * @param list the list to which the result should be appended to
	 * @param delimiter delimiter between different items
	 * @param parts one or more parts
	 */
	private void appendNotEmpty(final List<String> list, final String delimiter, final String... parts)
	{
		final StringBuilder item = new StringBuilder();
		// The null delimiter of single-part calls is never appended, since a delimiter only goes
		// before a second non-empty part.
		for (String part : parts)
		{
			if (part == null || part.length() == 0)
				continue;

			// split lines
			final String[] lines = part.split("\n");

			// append delimiter
			if (item.length() > 0)
				item.append(delimiter);

			// append first line
			item.append(lines[0]);

			// append all other lines
			if (lines.length > 1)
			{
				for (int i = 1; i < lines.length; i++)
				{
					// add to list and clear buffer
					list.add(item.toString());
					item.setLength(0);

					// start with one line
					item.append(lines[i]);
				}
			}
		}
		// Nothing is added when all parts are empty.
		if (item.length() > 0)
			list.add(item.toString());
	}

	/**
	 * @return the address
	 */
	public String getAddress()
	{
		return this.address;
	}

	/**
	 * @return the moreAddress
	 */
	public String getMoreAddress()
	{
		return this.moreAddress;
	}

	/**
	 * @return the street
	 */
	public String getStreet()
	{
		return this.street;
	}

	/**
	 * @return the postalCode
	 */
	public String getPostalCode()
	{
		return this.postalCode;
	}

	/**
	 * @return the town
	 */
	public String getTown()
	{
		return this.town;
	}

	/**
	 * @return the region
	 */
	public String getRegion()
	{
		return this.region;
	}

	/**
	 * @return the country
	 */
	public String getCountry()
	{
		return this.country;
	}
}
