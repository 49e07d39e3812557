/*
 * tests the birthday agenda in three ways: an end-to-end run of the program on a three-card vCard
 * file, the ISO week arithmetic of AgendaYear around New Year, and the lines MainContents lays out
 * for one week; only the first reads back a written PDF.
 */
package de.mh21.agenda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import de.mh21.agenda.contents.MainContents;
import de.mh21.common.PdfStrings;
import de.mh21.common.vcard.VCard;

import java.io.File;
import java.nio.file.Files;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgendaTest
{
	@TempDir
	File dir;

	@Test
	void writesTheWeeklyBirthdayAgendaBesideTheInput() throws Exception
	{
		final File input = new File(dir, "contacts.vcf");
		Files.writeString(input.toPath(), String.join("\n",
				"BEGIN:VCARD", "N:Berger;Anna", "TEL;TYPE=CELL:+49 170 1234567", "BDAY:1980-05-17", "END:VCARD",
				"BEGIN:VCARD", "N:Chen;Li", "BDAY:--03-08", "END:VCARD",
				"BEGIN:VCARD", "N:Baker;Bob", "END:VCARD", ""));

		Agenda.main(new String[] {"-q", "-n", "Some Owner", "-p", "2", input.getPath()});

		// the agenda is built for the current year, so the expected age and the two-digit year of
		// the date are computed from the clock.
		final int year = new GregorianCalendar().get(Calendar.YEAR);
		final PdfReader reader = new PdfReader(new File(dir, "contacts.pdf").getPath());
		// the title and one strip a week, two strips to a sheet
		assertEquals((1 + new AgendaYear(year).getNumberOfWeeks() + 1) / 2, reader.getNumberOfPages());
		final List<String> title = PdfStrings.of(reader, 1);
		assertTrue(title.containsAll(Arrays.asList("Agenda of Some Owner", "Birthdays: 2")), title.toString());
		boolean found = false;
		// the page that holds Anna's birthday depends on the year, so every page is searched and
		// found records that she appeared.
		for (int page = 1; page <= reader.getNumberOfPages(); page++)
		{
			final List<String> strings = PdfStrings.of(reader, page);
			final int name = strings.indexOf("Anna Berger");
			if (name < 0)
				continue;
			found = true;
			// the two strings after her name are her age this year in parentheses with a leading
			// space, then her mobile number.
			assertEquals(Arrays.asList(" (" + (year - 1980) + ")", "+49 170 1234567"), strings.subList(name + 1, name + 3));
			assertTrue(strings.stream().anyMatch(s -> s.endsWith(String.format(" 17.05.%02d", year % 100))), strings.toString());
		}
		assertTrue(found);
	}

	private static AgendaYear isoYear(final int year)
	{
		// a German-locale calendar starts weeks on Monday and needs four days for a first week,
		// which gives ISO week numbers.
		final Calendar calendar = new GregorianCalendar(Locale.GERMANY);
		calendar.set(Calendar.YEAR, year);
		return new AgendaYear(calendar);
	}

	@Test
	void weeksOfTheYearAndBirthdaysNearNewYear()
	{
		// with ISO weeks, 2026 begins on Monday 29.12.2025 and ends with week 53 on 03.01.2027
		final AgendaYear year2026 = isoYear(2026);
		assertEquals(53, year2026.getNumberOfWeeks());
		// getWeeks takes a day and a zero-based month as Calendar does, so (30, 11) is 30
		// December, which lies twice in ISO 2026: in week 1 on 30.12.2025 and in week 53 on
		// 30.12.2026.
		assertEquals(new HashSet<Integer>(Arrays.asList(1, 53)), year2026.getWeeks(30, 11));
		assertEquals(new HashSet<Integer>(Arrays.asList(20)), year2026.getWeeks(17, 4));
		final AgendaYear year2027 = isoYear(2027);
		assertEquals(52, year2027.getNumberOfWeeks());
		// ISO 2027 starts on 04.01.2027, so 30 December falls only in its last week, 52.
		assertEquals(new HashSet<Integer>(Arrays.asList(52)), year2027.getWeeks(30, 11));
	}

	@Test
	void aWeekListsEachBirthdayUnderItsDayWithTheAgeOnlyWhenTheYearIsKnown()
	{
		final VCard noYear = new VCard(Arrays.asList("N:Chen;Li", "BDAY:--12-30"));
		final VCard withYear = new VCard(Arrays.asList("N:Doe;Jane", "BDAY:19900101"));
		final VCard lastYear = new VCard(Arrays.asList("N:Baker;Bob", "BDAY:19751230"));
		// week 1 of 2026 runs from 29.12.2025 to 04.01.2026, so it holds the two birthdays of 30
		// December and Jane's of 1 January.
		final AgendaPage page = new MainContents(isoYear(2026), 1, Arrays.asList(noYear, withYear, lastYear)).layout(40);

		assertEquals("1", page.getWatermark());
		final List<String> lines = new ArrayList<String>();
		for (final AttributedCharacterIterator line : page.getText())
		{
			final StringBuilder text = new StringBuilder();
			for (char c = line.first(); c != AttributedCharacterIterator.DONE; c = line.next())
				text.append(c);
			lines.add(text.toString());
		}
		// each day: its heading, a blank line, then its birthdays; the age is the one reached on
		// that day, so 30.12.25 gives 2025-1975
		assertEquals(7 * 2 + 3, lines.size());
		assertTrue(lines.get(2).endsWith(" 30.12.25"), lines.toString());
		assertEquals(Arrays.asList("Li Chen", "Bob Baker (50)"), lines.subList(4, 6));
		assertTrue(lines.get(8).endsWith(" 01.01.26"), lines.toString());
		// 36 is 2026 minus 1990, the age Jane reaches on 01.01.26.
		assertEquals("Jane Doe (36)", lines.get(10));
	}
}
