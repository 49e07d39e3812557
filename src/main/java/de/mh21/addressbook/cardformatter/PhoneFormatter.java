/*
 * Formats one card for the phone or the mobile list. The short name takes the left side of the
 * first line, and each number of the chosen kind takes the right side of a line of its own, so the
 * first number shares the name's line. A card with no numbers of that kind yields just the name
 * line.
 */
package de.mh21.addressbook.cardformatter;

import de.mh21.addressbook.AddressBookTextAttribute;
import de.mh21.common.FancyAttributedString;
import de.mh21.common.vcard.VCard;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PhoneFormatter
	implements
		CardFormatter
{
	/**
	 * Set once per formatter; Vcf2Pdf builds one formatter with true and one with false.
	 */
	private final boolean mobile;

	public PhoneFormatter(
			boolean mobile)
	{
		this.mobile = mobile;
	}

	@Override
	public List<AttributedCharacterIterator> layout(
			VCard card)
	{
		List<AttributedString> left = new ArrayList<AttributedString>();
		List<AttributedString> right = new ArrayList<AttributedString>();
		List<AttributedCharacterIterator> result = new ArrayList<AttributedCharacterIterator>();

		left.add(
				new AttributedString(
						card
							.getName()
							.getShortName()));

		// The flag chooses between getMobiles() and getPhones(), matching the list the caller
		// picked.
		for (String phone : mobile ? card.getMobiles() : card.getPhones())
			right.add(
					new AttributedString(
							phone));

		Iterator<AttributedString>
			leftIter = left.iterator(),
			rightIter = right.iterator();
		// Example: a card with two mobiles gives two lines, the name with the first number, then
		// the second number alone on the right.
		while (leftIter.hasNext() || rightIter.hasNext())
		{
			FancyAttributedString line = new FancyAttributedString();

			if (leftIter.hasNext())
				line.append(
						leftIter.next().getIterator());

			if (rightIter.hasNext())
			{
				AttributedString
					temp = rightIter.next();
				temp.addAttribute(
						AddressBookTextAttribute.VCARD_ALIGN_RIGHT,
						AddressBookTextAttribute.VCARD_ALIGN_RIGHT_EDGE);
				line.append(
						temp.getIterator());
			}

			result.add(
					line.getIterator());
		}

		return result;
	}
}
