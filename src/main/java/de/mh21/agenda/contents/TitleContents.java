/*
 * Builds the title page: a block of three centred lines giving the owner ("Agenda" alone when
 * owner is null), the birthday count, and today's date in the default locale's format. Blank lines
 * placed before the block push it towards the vertical middle of the available lines.
 */
package de.mh21.agenda.contents;

import de.mh21.agenda.AgendaPage;
import de.mh21.agenda.AgendaTextAttribute;
import de.mh21.common.FancyAttributedString;

import java.text.AttributedCharacterIterator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Layouter for the title page. */
public final class TitleContents implements Contents {
    private final String owner;
    private final int count;

	public TitleContents(final String owner, final int count) {
		this.owner = owner;
		this.count = count;
	}

	public AgendaPage layout(final int lines) {
		final List<AttributedCharacterIterator> layout =
			new ArrayList<AttributedCharacterIterator>();
		// Example: 40 lines gives (40-3)/2 = 18 blanks before the 3 text lines. A lines value
		// below 2 makes the count negative, and Collections.nCopies rejects it with
		// IllegalArgumentException.
		layout.addAll(Collections.nCopies((lines - 3) / 2, new FancyAttributedString().getIterator()));

		FancyAttributedString text =
			new FancyAttributedString(owner != null
					? String.format("Agenda of %s", owner)
					: "Agenda");
		// 0.5 puts the middle of the text at the middle of the column width.
		text.addAttribute(AgendaTextAttribute.VCARD_ALIGN_CENTER, 0.5f);
		layout.add(text.getIterator());
		text = new FancyAttributedString(String.format("Birthdays: %d", count));
		text.addAttribute(AgendaTextAttribute.VCARD_ALIGN_CENTER, 0.5f);
		layout.add(text.getIterator());
		text = new FancyAttributedString(DateFormat.getDateInstance().format(new Date()));
		text.addAttribute(AgendaTextAttribute.VCARD_ALIGN_CENTER, 0.5f);
		layout.add(text.getIterator());

		// The empty label is passed as the watermark.
		return new AgendaPage("", layout);
	}
}
