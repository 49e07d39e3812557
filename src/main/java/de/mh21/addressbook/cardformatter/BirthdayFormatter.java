/*
 * Formats one card for the birthday list as a single line with the short name on the left and the
 * birthday text on the right, tagged for right alignment. The left and right lists are paired line
 * by line in the same way as the other formatters, so further entries on either side would each
 * add a line.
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

public final class BirthdayFormatter
	implements
		CardFormatter
{
	@Override
	public List<AttributedCharacterIterator> layout(
			VCard card)
	{
		List<AttributedString> left = new ArrayList<AttributedString>();
		List<AttributedString> right = new ArrayList<AttributedString>();
		List<AttributedCharacterIterator> result = new ArrayList<AttributedCharacterIterator>();

		// Vcf2Pdf only passes cards for which hasBirthday() held, so getBirthday() is expected to
		// return a value.
		left.add(
				new AttributedString(
						card
							.getName()
							.getShortName()));

		right.add(
				new AttributedString(
						card
							.getBirthday()
							.toString()));

		Iterator<AttributedString>
			leftIter = left.iterator(),
			rightIter = right.iterator();
		// The loop runs while either side still has entries; with one entry on each side it yields
		// exactly one line.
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
				// The alignment attribute covers the whole right-hand string before it is appended
				// after the left text.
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
