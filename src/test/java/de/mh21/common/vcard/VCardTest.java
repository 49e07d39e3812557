/*
 * Tests VCardDate's accepted date forms and how VCardCollection reads vCard files written into a
 * JUnit temporary directory. The checks cover names, index letters, folded lines, escapes, address
 * layout, phone types, notes, sort order and the refusal of a non-vCard file.
 */
package de.mh21.common.vcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VCardTest
{
	@TempDir
	File dir;

	@Test
	void datesInTheFormsVCardFilesUse()
	{
		// These are the extended date, the basic date and a date-time, and all three give the same
		// fields and day.month.year text.
		for (final String value : new String[] {"1980-05-17", "19800517", "1980-05-17T10:00:00Z"})
		{
			final VCardDate date = new VCardDate(value);
			assertEquals(Arrays.asList(1980, 5, 17), Arrays.asList(date.getYear(), date.getMonth(), date.getDay()), value);
			assertEquals("17.05.1980", date.toString());
		}
		// The year-less forms yield year 0, and their text drops the year.
		for (final String value : new String[] {"--05-17", "--0517"})
		{
			final VCardDate date = new VCardDate(value);
			assertEquals(Arrays.asList(0, 5, 17), Arrays.asList(date.getYear(), date.getMonth(), date.getDay()), value);
			assertEquals("17.05.", date.toString());
		}
		final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new VCardDate("17 May 1980"));
		assertTrue(e.getMessage().contains("17 May 1980"));
	}

	@Test
	void cardsAreReadWithFoldedLinesEscapesNamesAndPhoneTypes() throws Exception
	{
		final File input = new File(dir, "cards.vcf");
		// "  Kingdom" starts with whitespace, so it continues the ADR line; with one leading space
		// dropped, "United" and " Kingdom" join to "United Kingdom".
		Files.writeString(input.toPath(), String.join("\n",
				"BEGIN:VCARD", "N:Berger;Anna;Maria;Dr.;PhD", "NICKNAME:Annie",
				"ADR:;;Flat 3\\, Rose Court;London;;SW1A 1AA;United", "  Kingdom",
				"TEL;TYPE=HOME:1", "TEL:2", "TEL;TYPE=FAX:3", "TEL;TYPE=CELL:4", "TEL;TYPE=CAR:5",
				"NOTE:first\\nsecond", "END:VCARD", "", "BEGIN:VCARD", "N:;;;;", "END:VCARD", ""));

		final List<VCard> cards = new VCardCollection(input).getCards();
		assertEquals(2, cards.size());
		final VCard card = cards.get(0);
		// The N parts family;given;additional;prefix;suffix come out as prefix, given, additional,
		// quoted nickname, family, then ", suffix".
		assertEquals("Dr. Anna Maria \"Annie\" Berger, PhD", card.getName().toString());
		// "A" is the initial of the given name Anna, not of the family name Berger.
		assertEquals("A", card.getIndexChar());
		// The address is laid out as the street, then postal code before locality, then country;
		// the empty region is left out, and the escaped comma is unescaped.
		assertEquals(Arrays.asList("Flat 3, Rose Court", "SW1A 1AA London", "United Kingdom"),
				card.getAddresses().iterator().next().getAddressLines());
		// HOME and untyped numbers count as phones, CELL and CAR as mobiles, and the FAX number
		// appears in neither.
		assertEquals(Arrays.asList("1", "2"), new ArrayList<String>(card.getPhones()));
		assertEquals(Arrays.asList("4", "5"), new ArrayList<String>(card.getMobiles()));
		// The "\n" escape splits the note into two entries.
		assertEquals(Arrays.asList("first", "second"), new ArrayList<String>(card.getNotes()));
		// a card whose name is empty sorts first and files under a blank
		assertEquals(" ", cards.get(1).getIndexChar());
		assertTrue(cards.get(1).compareTo(card) < 0);
	}

	@Test
	void anEscapedSemicolonDoesNotSplitAddressesOrNotes() throws Exception
	{
		final File input = new File(dir, "jane.vcf");
		Files.writeString(input.toPath(), String.join("\n",
				"BEGIN:VCARD", "N:Doe;Jane;;;", "NOTE:Met in Rome\\, 2019\\; likes tea",
				"ADR;TYPE=HOME:;;Main St. 1\\; rear;Berlin;;10115;Germany", "END:VCARD", ""));

		final VCard card = new VCardCollection(input).getCards().get(0);
		// The escaped semicolons stay literal inside a component rather than splitting it.
		assertEquals(Arrays.asList("Main St. 1; rear", "10115 Berlin", "Germany"),
				card.getAddresses().iterator().next().getAddressLines());
		assertEquals(Arrays.asList("Met in Rome, 2019; likes tea"), new ArrayList<String>(card.getNotes()));
	}

	@Test
	void aFileThatIsNoVCardIsRefused() throws Exception
	{
		final File input = new File(dir, "notes.txt");
		Files.writeString(input.toPath(), "Shopping list\n");
		final IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> new VCardCollection(input));
		// The message carries the offending first line.
		assertTrue(e.getMessage().contains("Shopping list"));
	}
}
