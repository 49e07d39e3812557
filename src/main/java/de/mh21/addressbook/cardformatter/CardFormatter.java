package de.mh21.addressbook.cardformatter;

import de.mh21.common.vcard.VCard;

import java.text.AttributedCharacterIterator;
import java.util.List;

/*
 * formatter of vcard entries - formats a vcard entry into lines with a left and a right aligned part
 */
public interface CardFormatter
{
	/**
	 * Returns one iterator per output line. The card may be null when the formatter, like
	 * TitleFormatter, does not use it.
	 */
	public List<AttributedCharacterIterator>
		layout(
				VCard card);
}
