/*
 * Builds a card's main entry as two columns paired line by line. The left column holds the name
 * with the first email attached, then address lines, non-empty notes and remaining emails; the
 * right column holds phones, then mobiles, then messenger ids. Each piece carries an attribute
 * naming its kind, and right-hand pieces are also marked for right alignment. A shorter column
 * simply leaves the later lines without that side.
 */
package de.mh21.addressbook.cardformatter;

import de.mh21.addressbook.AddressBookTextAttribute;
import de.mh21.common.FancyAttributedString;
import de.mh21.common.vcard.VCard;
import de.mh21.common.vcard.VCardAddress;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class MainFormatter
	implements
		CardFormatter
{
	@Override
	public List<AttributedCharacterIterator> layout(
			VCard card)
	{
		List<FancyAttributedString> left = new ArrayList<FancyAttributedString>();
		List<FancyAttributedString> right = new ArrayList<FancyAttributedString>();
		List<AttributedCharacterIterator> result = new ArrayList<AttributedCharacterIterator>();

		// The emails are copied so that removing the first one below changes only this local list
		// and not the card.
		List<String>
			emails
				= new ArrayList<String>(
						card
							.getEmails());

		FancyAttributedString
			name
				= new FancyAttributedString(
						card
							.getName()
							.toString());
		/* do not style the name if it is empty */
		if (!name.isEmpty())
			name
				.addAttribute(
						AddressBookTextAttribute.VCARD_NAME,
						true);
		// The first email joins the name line after a space and is removed from the list, so the
		// loop further down does not print it again; with two emails, the name line ends with the
		// first and the second gets a line of its own.
		if (emails.size() > 0)
		{
			AttributedString email = new AttributedString(
					" " + emails.get(0));
			emails
				.remove(0);
			email.addAttribute(
					AddressBookTextAttribute.VCARD_EMAIL,
					true);
			name
				.append(
						email.getIterator());
		}
		left.add(
				name);

		Collection<VCardAddress>
			addresses = card.getAddresses();
		for (VCardAddress address : addresses)
		{
			// Each address contributes one left line per address line, in the order
			// getAddressLines returns them.
			List<String>
				lines = address.getAddressLines();
			for (String line : lines)
			{
				FancyAttributedString
					addrString
						= new FancyAttributedString(
								line);
				addrString
					.addAttribute(
							AddressBookTextAttribute.VCARD_ADDRESS,
							true);
				left.add(
						addrString);
			}
		}

		Collection<String>
			notes
				= card.getNotes();
		// getNotes may return null; empty notes are skipped so they do not leave blank lines.
		if (notes != null)
			for (String note : notes)
			{
				if (note.length() == 0)
					continue;
				FancyAttributedString
					noteString
						= new FancyAttributedString(
								note);
				left.add(
						noteString);
			}

		for (String email : emails)
		{
			FancyAttributedString emailString = new FancyAttributedString(
					email);
			emailString.addAttribute(
					AddressBookTextAttribute.VCARD_EMAIL,
					true);
			left.add(
					emailString);
		}

		// Phones come before mobiles in the right column, with no label to tell them apart.
		List<String> allPhones = new ArrayList<String>();
		allPhones.addAll(card.getPhones());
		allPhones.addAll(card.getMobiles());
		for (String phone : allPhones)
		{
			FancyAttributedString
				phoneString
					= new FancyAttributedString(
							phone);
			phoneString
				.addAttribute(
						AddressBookTextAttribute.VCARD_PHONE,
						true);
			right.add(
					phoneString);
		}

		for (String im : card.getMessengerIds())
		{
			FancyAttributedString imString = new FancyAttributedString(
					im);
			imString
				.addAttribute(
							AddressBookTextAttribute.VCARD_IM,
							true);
			right.add(
					imString);
		}

		// Pairing example: three left pieces and five right pieces give five lines, the last two
		// carrying only a right-hand entry.
		Iterator<FancyAttributedString> leftIter = left.iterator(), rightIter = right
				.iterator();
		while (leftIter.hasNext() || rightIter.hasNext())
		{
			FancyAttributedString line = new FancyAttributedString();
			if (leftIter.hasNext())
				line.append(leftIter.next().getIterator());
			if (rightIter.hasNext())
			{
				FancyAttributedString temp = rightIter.next();
				// The attribute is added to the string held in the right list itself, so it is not
				// reapplied to a fresh copy.
				temp.addAttribute(
						AddressBookTextAttribute.VCARD_ALIGN_RIGHT,
						AddressBookTextAttribute.VCARD_ALIGN_RIGHT_EDGE);
				line.append(temp.getIterator());
			}
			result.add(line.getIterator());
		}

		return result;
	}
}
