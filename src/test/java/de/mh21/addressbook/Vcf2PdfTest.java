/*
 * runs the address book program end to end on a two-card vCard file in a temporary directory, then
 * reads back the PDF written next to the input and checks its page count and the text strings
 * found on its pages.
 */
package de.mh21.addressbook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.pdf.PdfReader;

import de.mh21.common.PdfStrings;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Vcf2PdfTest
{
	@TempDir
	File dir;

	@Test
	void writesTheAddressBookBesideTheInput() throws Exception
	{
		final File input = new File(dir, "contacts.vcf");
		Files.writeString(input.toPath(), String.join("\n",
				"BEGIN:VCARD", "N:Berger;Anna;;Dr.;", "TEL;TYPE=HOME:+49 40 1234567", "TEL;TYPE=CELL:+49 170 1234567",
				"EMAIL:anna@example.org", "BDAY:1980-05-17", "END:VCARD",
				"BEGIN:VCARD", "N:Baker;Bob", "TEL:+1 217 555 0100", "END:VCARD", ""));

		// -n supplies the owner whose name the test expects in the title "Address Book of Some
		// Owner", and the last argument is the input file.
		Vcf2Pdf.main(new String[] {"-q", "-n", "Some Owner", input.getPath()});

		final PdfReader reader = new PdfReader(new File(dir, "contacts.pdf").getPath());
		// title, A, B, birthdays, mobiles, phones: 6 small pages, folded into one sheet
		assertEquals(2, reader.getNumberOfPages());
		// the strings of both sheets are pooled, so each expected text is checked only for
		// presence, not for its page or its order.
		final List<String> strings = new ArrayList<String>(PdfStrings.of(reader, 1));
		strings.addAll(PdfStrings.of(reader, 2));
		for (final String expected : new String[] {"Address Book of Some Owner", "Addresses: 2", "Dr. Anna Berger", " anna@example.org",
				"+49 170 1234567", "Bob Baker", "17.05.1980", "A", "B", "*", "#"})
			assertTrue(strings.contains(expected), expected + " in " + strings);
	}
}
