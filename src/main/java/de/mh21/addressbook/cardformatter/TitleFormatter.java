/*
 * Produces the three centred lines of the title page: a heading with the owner's name when one is
 * set, the number of addresses, and today's date. The card argument is ignored, so callers may
 * pass null. The owner and count are fixed when the formatter is built, while the date is taken
 * each time layout runs.
 */
package de.mh21.addressbook.cardformatter;

import de.mh21.addressbook.AddressBookTextAttribute;
import de.mh21.common.FancyAttributedString;
import de.mh21.common.vcard.VCard;

import java.text.AttributedCharacterIterator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TitleFormatter
	implements
		CardFormatter
{
	private final int count;
	private final String owner;

	public TitleFormatter(
			String owner,
			int count)
	{
		this.owner = owner;
		this.count = count;
	}

	@Override
	public List<AttributedCharacterIterator> layout(
			VCard card)
	{
		List<AttributedCharacterIterator> result = new ArrayList<AttributedCharacterIterator>();

		FancyAttributedString
			text
			= new FancyAttributedString(
					owner != null
						? String.format(
								"Address Book of %s",
								owner)
						: "Address Book");

		// Each of the three lines receives the same centre attribute and value.
		text
			.addAttribute(
					AddressBookTextAttribute.VCARD_ALIGN_CENTER,
					0.5f);
		result.add(
				text
					.getIterator());

		text
			= new FancyAttributedString(
				String.format(
						"Addresses: %d",
						count));

		text
			.addAttribute(
					AddressBookTextAttribute.VCARD_ALIGN_CENTER,
					0.5f);
		result.add(
				text
					.getIterator());

		// DateFormat.getDateInstance() uses the default locale and the default date style, so the
		// printed form depends on where the program runs.
		text
			= new FancyAttributedString(
				DateFormat
					.getDateInstance()
						.format(
								new Date()));

		text
			.addAttribute(
					AddressBookTextAttribute.VCARD_ALIGN_CENTER,
					0.5f);
		result.add(
				text
					.getIterator());

		return result;
	}
}
