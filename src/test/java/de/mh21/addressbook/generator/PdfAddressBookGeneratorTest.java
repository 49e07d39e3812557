/*
 * checks the PDF address book generator in two layouts, a two-column birthday page whose right
 * column starts with a one-letter name, and a centred title page that must follow a test page;
 * both tests read the written PDF back and inspect the strings of a page.
 */
package de.mh21.addressbook.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import de.mh21.addressbook.cardformatter.BirthdayFormatter;
import de.mh21.addressbook.cardformatter.TitleFormatter;
import de.mh21.addressbook.pagelayouter.CenterLayouter;
import de.mh21.addressbook.pagelayouter.NColumnPageLayouter;
import de.mh21.common.PdfStrings;
import de.mh21.common.vcard.VCard;

import java.io.File;
import java.text.AttributedCharacterIterator;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfAddressBookGeneratorTest
{
	@TempDir
	File dir;

	@Test
	void aOneLetterNameInTheRightColumnStaysApartFromItsDate() throws Exception
	{
		final File output = new File(dir, "birthdays.pdf");
		// margins that leave four lines, so the fifth birthday opens the right column
		final PdfAddressBookGenerator generator = new PdfAddressBookGenerator(output, false, 10, 90, 90);
		// getLines gives the number of text lines that fit between the given margins, and the
		// column split below relies on it being 4.
		assertEquals(4, generator.getLines());
		// a LinkedHashMap keeps the cards in insertion order, so Q is the fifth entry and the
		// first one past the left column.
		final Map<VCard, List<AttributedCharacterIterator>> layouts = new LinkedHashMap<VCard, List<AttributedCharacterIterator>>();
		for (final String name : new String[] {"Anna", "Bob", "Carl", "Dora", "Q"})
		{
			final VCard card = new VCard(Arrays.asList("N:" + name, "BDAY:1999-12-24"));
			layouts.put(card, new BirthdayFormatter().layout(card));
		}
		new NColumnPageLayouter(2, "*", generator).layout(layouts);
		generator.close();

		final List<String> strings = PdfStrings.of(new PdfReader(output.getPath()), 1);
		// the first line holds Anna on the left and Q on the right, each with a date
		final int first = strings.indexOf("Anna");
		// if the one-letter name and its date did not come out as separate strings, this sublist
		// of four would not match.
		assertEquals(Arrays.asList("Anna", "24.12.1999", "Q", "24.12.1999"), strings.subList(first, first + 4));
	}

	@Test
	void theTestPageTakesTheFirstSheetAndTheBookFollows() throws Exception
	{
		final File output = new File(dir, "test.pdf");
		final PdfAddressBookGenerator generator = new PdfAddressBookGenerator(output, true, 10, 10, 10);
		// the title is laid out without a card, so the map's only key is null.
		new CenterLayouter(generator).layout(Collections.<VCard, List<AttributedCharacterIterator>>singletonMap(null,
				new TitleFormatter("Some Owner", 0).layout(null)));
		generator.close();

		final PdfReader reader = new PdfReader(output.getPath());
		// with the test page switched on, the first sheet holds only the test page and the title
		// moves to the second, giving three pages in all.
		assertEquals(3, reader.getNumberOfPages());
		assertTrue(PdfStrings.of(reader, 1).contains("Test page"));
		assertFalse(PdfStrings.of(reader, 1).contains("Address Book of Some Owner"));
		assertTrue(PdfStrings.of(reader, 2).contains("Address Book of Some Owner"));
	}
}
